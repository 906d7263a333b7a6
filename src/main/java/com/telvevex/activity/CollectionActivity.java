/*
 * Lists the user's saved favourites, with pull-to-refresh, paging and an edit mode for removing
 * entries. Loading starts in onResume through CollectionManager. Each list reply updates the
 * paging state and calls refreshView, which switches between the list and an empty view and keeps
 * the adapter in step with the manager's collection. A delete goes from the adapter through
 * removeHandler to the manager, and the matching reply removes the row locally by the index saved
 * in pendingIndex.
 */
package com.telvevex.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.ZalteZa.view.ToastView;
import com.external.maxwin.view.XListView;
import com.telvevex.R;
import com.telvevex.adapter.CollectAdapter;
import com.telvevex.data.CollectionManager;

import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

public class CollectionActivity extends BaseActivity implements ReplyListener,XListView.IXListViewListener{
	private boolean editMode = false;
	private CollectionManager favoriteManager;
	private CollectAdapter favoriteAdapter;
	
	private Button editButton;
	private ImageView backButton;
	/**
	 * Position of the row being deleted. It is set when the delete is requested and read when the
	 * reply arrives, and because it holds a single value it always refers to the latest request.
	 */
	private int pendingIndex;
	private View emptyView;
	private XListView collectList;
	
	/**
	 * Public so the adapter can post delete requests; refreshView hands it to the adapter on every
	 * non-empty refresh.
	 */
	public Handler removeHandler;
	
	public void refreshView() {

		Resources resource = getBaseContext().getResources();
		String favorite_over_string = resource.getString(R.string.no_favorite);
		String favorite_edit_string = resource.getString(R.string.collect_compile);

		// When the list is empty, an existing adapter is still given the empty list so old rows
		// disappear before the list view is hidden.
		if (favoriteManager.collections.size() == 0) {
			ToastView t = new ToastView(this, favorite_over_string);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			editButton.setEnabled(false);
			if (favoriteAdapter != null) {
				favoriteAdapter.items = favoriteManager.collections;
				favoriteAdapter.notifyDataSetChanged();
				editButton.setText(favorite_edit_string);
			}
			
			emptyView.setVisibility(View.VISIBLE);
			collectList.setVisibility(View.GONE);
		} else {
			editButton.setVisibility(View.VISIBLE);
			collectList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			editButton.setEnabled(true);
			// The adapter is created once, on the first non-empty result, and after that only has
			// its items swapped.
			if (favoriteAdapter == null) {
				favoriteAdapter = new CollectAdapter(this,favoriteManager.collections,1);
				collectList.setAdapter(favoriteAdapter);
			} else {
				favoriteAdapter.items = favoriteManager.collections;
				favoriteAdapter.notifyDataSetChanged();
			}

			favoriteAdapter.handler = removeHandler;

		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		
		backButton = (ImageView)findViewById(R.id.collect_back);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		emptyView = findViewById(R.id.null_pager);
		editButton = (Button)findViewById(R.id.collect_edit);
		collectList = (XListView)findViewById(R.id.collect_list);
		collectList.setPullLoadEnable(true);
		collectList.setRefreshTime();
		collectList.setXListViewListener(this,1);
		editButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!(favoriteManager.collections == null)) {
					Resources resource = getBaseContext().getResources();
					String favorite_over_string = resource.getString(R.string.manage2_over);
					String favorite_edit_string = resource.getString(R.string.collect_compile);
					
					// Mode 2 is used for editing and mode 1 for normal display, and the button
					// text switches to match.
					if (editMode == false) {
						favoriteAdapter.mode = 2;
						favoriteAdapter.notifyDataSetChanged();
						editMode = true;
						editButton.setText(favorite_over_string);
					}else{
						favoriteAdapter.mode = 1;
						favoriteAdapter.notifyDataSetChanged();
						editMode = false;
						editButton.setText(favorite_edit_string);
					}
				}
			}
		});
		
		favoriteManager = new CollectionManager(this);
		favoriteManager.addResponseListener(this);
		
		
		removeHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// A message with what 1 carries the collection id in arg1 and the row position in
				// arg2.
				if (msg.what == 1) {
					int sourceId = msg.arg1;
					CollectionActivity.this.pendingIndex = msg.arg2;
					favoriteManager.deleteCollection(""+sourceId);
				}
			};
		};
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here means the list is fetched again every time the screen returns to the
		// foreground.
		favoriteManager.loadCollections();
	}
	
	@Override
	public void onRefresh(int id) {
		favoriteManager.loadCollections();
	}
	@Override
	public void onReply(String url, JSONObject rawData,AjaxStatus responseData) {
		if(url.endsWith("c=app_good&m=collection_list")){
			collectList.setRefreshTime();
			collectList.stopRefresh();
			collectList.stopLoadMore();
			// A hasMore of 0 turns pull-to-load off; any other value turns it on.
			if (favoriteManager.pageResult.hasMore==0) {
				collectList.setPullLoadEnable(false);
			}else {
				collectList.setPullLoadEnable(true);
			}
			refreshView();
		}else if (url.endsWith("c=app_good&m=del_collection")) {
			// The deleted row is removed from the local list instead of reloading the page.
			favoriteManager.collections.remove(pendingIndex);
			refreshView();
		}
	}
	
	@Override
	public void onLoadMore(int id) {
		// Pull-up loading calls loadMoreCollections, while pull-down refresh calls
		// loadCollections; neither uses the id given to setXListViewListener.
		favoriteManager.loadMoreCollections();
	}
}
