/*
 * One goods cell inflated from XML. bindData looks up its child views on the first call and fills
 * them from a GoodsItem. It then loads the picture and sets a click listener that opens the detail
 * screen with "good_id". The adapters set hidePrice and score before each bindData; both fields
 * are read when the cell is bound, and score again at tap time.
 */
package com.telvevex.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvevex.BuyerApp;
import com.telvevex.R;
import com.telvevex.activity.ProductDetailActivity;
import com.telvevex.activity.ScoreProDetailActivity;
import com.telvevex.object.GoodsItem;

/**
 * One goods of a list: picture, name, price and sales. A tap opens its detail screen (the points
 * detail when score is set).
 */
public class GoodItemLargeCell extends LinearLayout {

	private ImageView goodsImage;
	private TextView goodsName;
	private TextView goodsPrice;
	private TextView goodsSales;

	// 1: prices are hidden until the user signs in
	public int hidePrice;
	// points mall goods
	public boolean score;

	/**
	 * Only the XML constructor is given, so the cell can only be created by inflating a layout.
	 */
	public GoodItemLargeCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindData(final GoodsItem item) {
		// The child views exist only after inflation, so they are found on the first bind and kept
		// for later binds.
		if (goodsImage == null) {
			goodsImage = (ImageView) findViewById(R.id.good_cell_image);
			goodsName = (TextView) findViewById(R.id.good_cell_name);
			goodsPrice = (TextView) findViewById(R.id.good_cell_price);
			goodsSales = (TextView) findViewById(R.id.good_cell_sales);
		}
		goodsName.setText(item.goodsName);
		// hidePrice 1 takes precedence over score: a points goods with hidden prices shows the
		// sign-in text, not points.
		if (hidePrice == 1) {
			goodsPrice.setText("请登录后查看商品价格");
		} else if (score) {
			goodsPrice.setText(item.shopPrice + " 积分");
		} else {
			goodsPrice.setText("￥" + item.shopPrice);
		}
		goodsSales.setText("已售" + item.goodsSaleNum + "件");

		ImageLoader imageLoader = ImageLoader.getInstance();
		// If the loader has not been set up yet, it gets the default configuration, so the cell
		// works even when nothing configured it first.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
		}
		imageLoader.displayImage(com.ZalteZa.model.Query.root(getContext()) + item.goodsImg, goodsImage, BuyerApp.displayOptions);

		// Every bind replaces the listener, so a recycled cell opens the goods it now shows. score
		// is read at tap time, not when the listener is set.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), score ? ScoreProDetailActivity.class : ProductDetailActivity.class);
				intent.putExtra("good_id", item.goodsId);
				getContext().startActivity(intent);
			}
		});
	}
}
