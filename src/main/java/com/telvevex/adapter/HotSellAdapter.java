/*
 * Shows a list of Banner items in RecyclerView cells, each with a name, a price and a thumbnail,
 * and routes a thumbnail tap to a product detail screen, a web page or a product list according to
 * the banner's action. onCreateViewHolder hands off to createHolder, which inflates hot_sell_item
 * and caches its three views in a HotSellViewHolder. onBindViewHolder casts to that holder and
 * hands off to bindItem. The adapter keeps the caller's list itself rather than a copy, so the
 * caller's later changes show up once the adapter is notified.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.telvevex.R;
import com.telvevex.activity.ProductDetailActivity;
import com.telvevex.activity.ProductListActivity;
import com.telvevex.object.Banner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HotSellAdapter extends RecyclerView.Adapter {
	private Context context;
	ArrayList<Banner> goods;

	public HotSellAdapter(Context context, ArrayList<Banner> goods){
		this.context = context;
		this.goods = goods;
	}

	@Override
	public int getItemCount() {
		return goods.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createHolder is the only source of holders for this adapter and
		// it returns a HotSellViewHolder.
		bindItem((HotSellViewHolder)holder, position);
	}

	public void bindItem(HotSellViewHolder holder, int position) {
		final Banner banner = this.goods.get(position);
		holder.titleText.setText(banner.goodsName);
		// The price goes after the yuan sign unformatted, so a price of 12.5 shows as "￥12.5".
		holder.priceText.setText("￥" + banner.price);

		// An image is loaded and a tap listener attached only when the URL is non-null and
		// non-empty. Without a URL, the placeholder shows and a tap does nothing.
		if(banner.imgUrl != null && !banner.imgUrl.equals("")) {
			// Each image is resized to 150 by 150 pixels before it is shown, with def2 displayed
			// until it loads.
			Picasso.with(context).load(banner.imgUrl)
				.resize(150,150)
				.placeholder(R.drawable.def2)
				.into(holder.thumbnail);

			holder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each action string selects a target screen and the one banner field it
					// receives: "good" sends goodsId as good_id, "url" sends titleLink as weburl,
					// and "cat" sends catId as category_id. Any other action does nothing.
					if (banner.action.equals("good")) {
						Intent intent = new Intent(context, ProductDetailActivity.class);
						intent.putExtra("good_id", banner.goodsId);
						context.startActivity(intent);
					} else if (banner.action.equals("url")) {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("weburl", banner.titleLink);
						context.startActivity(intent);
					} else if (banner.action.equals("cat")) {
						Intent intent = new Intent(context, ProductListActivity.class);
						intent.putExtra("category_id", banner.catId);
						context.startActivity(intent);
					}
				}
			});
		} else {
			// Loading a null path cancels any earlier Picasso request for this recycled view and
			// puts back the placeholder, so the previous banner's image cannot arrive late.
			Picasso.with(context).load((String) null).placeholder(R.drawable.def2).into(holder.thumbnail);
			// Clearing the listener stops a recycled cell from keeping the previous banner's tap
			// action.
			holder.thumbnail.setOnClickListener(null);
		}
	}

	public HotSellViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_sell_item, parent, false);
		return new HotSellViewHolder(view);
	}

	public static class HotSellViewHolder extends RecyclerView.ViewHolder {

		public ImageView thumbnail;
		public TextView titleText;
		public TextView priceText;

		public HotSellViewHolder(View view) {
			super(view);
			thumbnail = (ImageView) view.findViewById(R.id.img);
			titleText = (TextView) view.findViewById(R.id.title);
			priceText = (TextView) view.findViewById(R.id.price);
		}
	}
}
