/*
 * Shows the user's growth total, grade name and a paged list of growth records. onCreate sets up
 * the XListView and asks UserManager for the first page. Every reply arrives in onReply, which
 * copies growthInfo into the header texts, hands growthList to the adapter and turns pull-up
 * loading on or off from pageInfo.hasMore. Pulling up calls onLoadMore, which asks the same
 * UserManager for another page, so that model is the state shared between requests and the view.
 */
package com.telvevex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.telvevex.R;
import com.telvevex.adapter.GrowthAdapter;
import com.telvevex.data.UserManager;

import org.json.JSONObject;

public class GrowthActivity extends BaseActivity implements ReplyListener, XListView.IXListViewListener {
    private ImageView backButton;
    /**
     * Holds growthInfo, growthList and pageInfo after each reply, and onReply reads all three from
     * here.
     */
    private UserManager growthModel;
    private XListView listView;
    private GrowthAdapter adapter;

    private TextView numText;
    private TextView gradeText;
    private TextView urlText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growth_layout);
        listView = (XListView) findViewById(R.id.growth_list);
        listView.setPullLoadEnable(true);
        // Only pull-up paging is enabled, so onRefresh is not expected to run.
        listView.setPullRefreshEnable(false);
        listView.setRefreshTime();
        listView.setXListViewListener(this, 1);
        listView.setVerticalScrollBarEnabled(false);

        backButton = (ImageView) findViewById(R.id.back);
        numText = (TextView) findViewById(R.id.growth_num);
        gradeText = (TextView) findViewById(R.id.growth_grade);
        urlText = (TextView) findViewById(R.id.growth_url);

        growthModel = new UserManager(GrowthActivity.this);
        growthModel.addResponseListener(this);
        // The listener is registered just before this, so the reply to this first request reaches
        // onReply.
        growthModel.refreshGrowthList();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void onReply(String url, JSONObject data, AjaxStatus res_data) {
        // Both spinners are stopped because a reply can answer either the initial load or a
        // load-more.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime();

        numText.setText(growthModel.growthInfo.totalGrowth);
        gradeText.setText(growthModel.growthInfo.gradeName);

        // The adapter is built on the first reply only. Later replies swap in the model's current
        // list and redraw.
        if (adapter == null) {
            adapter = new GrowthAdapter(this, growthModel.growthList);
            listView.setAdapter(adapter);
        } else {
            adapter.growths = growthModel.growthList;
            adapter.notifyDataSetChanged();
        }

        // A pageInfo.hasMore of 0 means there is no further page, so pull-up loading is switched off;
        // any other value keeps it on.
        if (growthModel.pageInfo.hasMore == 0) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }

    }

    /**
     * Left empty to match the disabled pull-to-refresh.
     */
    @Override
    public void onRefresh(int id) {
    }

    @Override
    public void onLoadMore(int id) {
        // Requests the page after pageInfo.curPage from the most recent response.
        growthModel.loadGrowthPage(growthModel.pageInfo.curPage);
    }
}
