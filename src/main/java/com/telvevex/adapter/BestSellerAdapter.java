/*
 * Supplies a ranked list of best-selling goods, held as Banner entries, to a list view. getView
 * reuses recycled rows through a holder stored in the view's tag, loads each item's picture with
 * the shared ImageLoader, and numbers rows from one. Each row's sign layout opens the product
 * detail screen for that item's goodsId.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevex.R;
import com.telvevex.activity.ProductDetailActivity;
import com.telvevex.object.Banner;

import java.util.List;

public class BestSellerAdapter extends BaseAdapter{

	private Context context;
	
    private LayoutInflater inflater;

    /**
     * getCount, getItem and getView read this list directly; the constructor keeps the caller's
     * reference rather than a copy, so changes show once the owning view is refreshed.
     */
    public List<Banner> goods;
    
    public BestSellerAdapter(Context context,List<Banner> goods){
    	this.context = context;
    	this.goods = goods;
        inflater = LayoutInflater.from(context);
    }

    
	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows a slot in the list, not a particular
		// item.
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Banner item = goods.get(position);
		BestSellerViewHolder holder;
		// Only a null convertView inflates a new row and looks up its child views once. A recycled
		// row gets its holder back through getTag, which works because every row this adapter
		// inflates has a holder set as its tag.
		if (convertView == null) {
			 holder = new BestSellerViewHolder();  
	       	  LayoutInflater l = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	       	  convertView=l.inflate(R.layout.best_seller_cell_layout, null);  
	         holder.photo = (ImageView) convertView.findViewById(R.id.gooditem_sign_photo);
	         holder.bestNo = (TextView) convertView.findViewById(R.id.best_no);
	         holder.desc = (TextView) convertView.findViewById(R.id.good_sign_desc);
	         holder.price = (TextView) convertView.findViewById(R.id.shop_sign_price);
	         holder.sales = (TextView) convertView.findViewById(R.id.seller_num);
	         holder.signLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_sign);
	         convertView.setTag(holder);  
		}else{
        	holder = (BestSellerViewHolder)convertView.getTag();       
        }
        // RGB_565 stores two bytes per pixel instead of four. The def2 drawable is shown both for
        // an empty URI and when loading fails, and loaded images are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()    
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(R.drawable.def2)
			.showImageOnFail(R.drawable.def2)      
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
        ImageLoader imageLoader = ImageLoader.getInstance();
		 // A null imgUrl starts no load, and the image view is left as it is.
		 if(item.imgUrl != null){
			 // The request URL is the string from Query.root(context) followed by imgUrl.
			 imageLoader.displayImage(com.ZalteZa.model.Query.root(context)+item.imgUrl, holder.photo, options);
		 }
		 // The rank is one-based: position 0 shows 1 and position 4 shows 5.
		 holder.bestNo.setText(""+(position+1));
		 holder.desc.setText(item.goodsName);
		 holder.price.setText(item.price +" 元");
		 holder.sales.setText("销量： " + item.saleNum);
		 // A new listener is set on each bind and replaces the one for the row's previous item, so
		 // a reused row opens the item it now shows.
		 holder.signLayout.setOnClickListener(new View.OnClickListener (){
			public void onClick(View v) {
				Intent intent = new Intent(context,ProductDetailActivity.class);
				intent.putExtra("good_id", item.goodsId);
				context.startActivity(intent);
			}
		 });
		return convertView;
	}

	/**
	 * Keeps a row's child views so a reused row skips findViewById.
	 */
	class BestSellerViewHolder{
		private ImageView photo;
		private TextView bestNo;
		private TextView desc;
		private TextView price;
		private TextView sales;
		public LinearLayout signLayout;
	}
}
