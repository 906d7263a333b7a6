/*
 * Shows goods recommended for one product on a circular menu and opens a product's detail screen
 * when its icon is tapped. onCreate reads the product id, asks GoodsModel to load recommendations
 * and registers as the listener. On reply, setViews attaches the menu callbacks and setItems
 * supplies the icon URLs. The change callback shows the current item's name and price in the text
 * view.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.Utils.DoubleCircleLayout;
import com.ZalteZa.Utils.OnMenuItemClickListener;
import com.ZalteZa.Utils.OnChangeListener;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.GoodsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleActivity extends BaseActivity  implements ReplyListener{
    private DoubleCircleLayout mMenu;
    private TextView textView;
    private List<String> mItemIconUrls;
    private GoodsModel model;
    /**
     * Taken from the "id" extra, and 0 when the launching intent has none.
     */
    private int mGoodsId=0;
    private ImageView image;
    
    private void setViews(){
    	mMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public void a(View view, int pos) {
				Intent intent = new Intent(CircleActivity.this,ProductDetailActivity.class);
				intent.putExtra("good_id",model.recommendedGoods.get(pos).goodsId);
				startActivity(intent);
			}
			
			@Override
			public void b(View view, int pos) {
				Intent intent = new Intent(CircleActivity.this,ProductDetailActivity.class);
				intent.putExtra("good_id", model.recommendedGoods.get(pos).goodsId);
				startActivity(intent);
			}

		});
		// 中间旋转的item点击事件
		mMenu.setOnChangeListener(new OnChangeListener() {

			@Override
			public void a(int pos) {

				// Name and price are joined with no separator between them.
				textView.setText(model.recommendedGoods.get(pos).goodsName + "" +model.recommendedGoods.get(pos).price);
			}

		});
    }
    
    private void setItems(){
    	mItemIconUrls = new ArrayList<String>();

		// Only the first 8 goods get an icon; with fewer than 8, every one is shown.
		for (int i = 0; i < model.recommendedGoods.size() && i< 8; i++) {
			mItemIconUrls.add(model.recommendedGoods.get(i).goodsImg);
		}
		mMenu.setHttpMenuItemIconsAndTexts(mItemIconUrls);
    }
    
	@Override
	public void onReply(String url, JSONObject rawData,AjaxStatus responseData) {
		setViews();
		setItems();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_circle);
		textView = (TextView)findViewById(R.id.recommend_text);
		image = (ImageView)findViewById(R.id.back);
	    mMenu = (DoubleCircleLayout) this.findViewById(R.id.fragment_circle);
	    mGoodsId = getIntent().getIntExtra("id", 0);
	    model = new GoodsModel(this);
		model.addResponseListener(this);
		// The listener is registered before the load starts, so the reply reaches onReply.
		model.loadRecommendGoods(mGoodsId,true);
		image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
