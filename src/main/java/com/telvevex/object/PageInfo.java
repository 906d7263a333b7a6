/*
 * Reads paging counters from a list response and works out whether more pages follow.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class PageInfo {

	public int totalRows;    //总计数据条数
	public int rowsPerPage;  //每页数据条数
	public int hasMore;
	public int curPage;

	public void parsePageInfo(JSONObject json){
		if(json != null){
			totalRows = json.optInt("total_rows");
			
			curPage =  json.optInt("curpage");
			
			// hasMore is 0 when curpage equals page_num: curpage 3 with page_num 3 gives 0,
			// curpage 2 gives 1, and both keys missing gives 0.
			if(json.optInt("curpage") == json.optInt("page_num")){		//0 no, 1 yes
				hasMore = 0;
			}else{
				hasMore = 1;
			}
			
			rowsPerPage = json.optInt("rows_per_page");
		}
	}
}
