/*
 * Shows a two-level category browser with a search box above it. onCreateView inflates the layout
 * and keeps the lists hidden behind a refresh panel. It creates the CategoryRequest on first use,
 * starts a load, and registers this fragment for replies. When the category-list reply arrives,
 * OnMessageResponse swaps the panels and builds the top-level adapter from
 * categoryManager.categories, plus a child adapter for the first entry. Tapping a top-level row
 * rebuilds the child adapter from that entry's children. Search and the show-all link both open
 * ProductListActivity with a "filter" extra, and the refresh button or a result with request code
 * 1 reloads the categories.
 */
package com.telvevex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.fragment.BaseFragment;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.CategoryAdapter;
import com.telvevex.adapter.ChildCategoryAdapter;
import com.telvevex.activity.ProductListActivity;
import com.telvevex.data.CategoryRequest;
import com.telvevex.object.CatalogItem;

import org.json.JSONObject;

public class CategoryFragment extends BaseFragment implements //
AdapterView.OnItemClickListener, BusinessResponse {

	private View rootView;
	private EditText searchInput;
	private ImageView searchIcon;
	private ImageView refreshButton;
	private ImageButton voiceButton;
	private CategoryAdapter categoryAdapter;
	private ChildCategoryAdapter subCategoryAdapter;
	private CategoryRequest categoryManager;
	private ListView kindList;
	private ListView kindDetailList;
	/**
	 * Mirrors the row last tapped in the top-level list; onItemClick sets it together with the
	 * adapter's selected position.
	 */
	private int selectedIndex = 0;
	private TextView showAllText;
	private int pageIndex = 0;

	private LinearLayout refreshLayout;
	private LinearLayout listLayout;

	public CategoryFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	/**
	 * Both lists send their clicks to onItemClick, which tells them apart by the parent view's id.
	 */
	private void initListViews(View v) {
		kindList = (ListView) v.findViewById(R.id.kind_list);
		kindList.setOnItemClickListener(this);
		kindDetailList = (ListView) v.findViewById(R.id.kind_detil_list);
		kindDetailList.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {

		rootView = inflater.inflate(R.layout.category, null);

		searchInput = (EditText) rootView.findViewById(R.id.search_input);
		searchIcon = (ImageView) rootView.findViewById(R.id.search_search);
		voiceButton = (ImageButton) rootView.findViewById(R.id.search_voice);
		refreshLayout = (LinearLayout) rootView.findViewById(R.id.refresh_layout);
		listLayout = (LinearLayout) rootView.findViewById(R.id.list_layout);
		refreshButton = (ImageView) rootView.findViewById(R.id.refresh);
		showAllText = (TextView) rootView.findViewById(R.id.tvShowAll);
		
		initListViews(rootView);
		// The refresh panel stays up and the lists stay hidden until a category-list reply
		// arrives, so before the first reply the user sees the refresh button.
		refreshLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the IME search action opens the product list, using the typed text as the
				// filter. Returning false for any other action leaves it to the editor's default
				// handling.
				if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
					Intent intent = new Intent(getActivity(), ProductListActivity.class);
					intent.putExtra("filter", searchInput.getText().toString());
					CategoryFragment.this.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					return true;
				}
				return false;
			}
		});
		
		showAllText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ProductListActivity.class);
				// Passes an empty filter, where the search path passes the typed text. No slide
				// animation is applied on this path.
				intent.putExtra("filter", "");
				CategoryFragment.this.startActivity(intent);
			}			
		});

		// The request object outlives view recreation, so only the first onCreateView starts a
		// load. Later calls reuse the object and reload only through the refresh button or a
		// result with request code 1.
		if (null == categoryManager) {
			categoryManager = new CategoryRequest(this.getActivity());
			categoryManager.loadCategories();
		}

		// Runs on every onCreateView call, whether or not the request object was just created.
		categoryManager.addResponseListener(this);

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				categoryManager.loadCategories();
			}
		});

		return rootView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			categoryManager.loadCategories();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		// Only the top-level list is handled. Taps on the child list match no case and do nothing.
		switch (parent.getId()) {
			case R.id.kind_list: {
				categoryAdapter.setSelectedPosition(position);
				categoryAdapter.notifyDataSetChanged();
				selectedIndex = position;
				categoryAdapter.notifyDataSetChanged();
	
				// The position indexes categoryManager.categories, the same list the top-level
				// adapter was built from, so tapping row 2 shows the children of
				// categories.get(2).
				subCategoryAdapter = new ChildCategoryAdapter(getActivity(),
						categoryManager.categories.get(position).children);
				kindDetailList.setAdapter(subCategoryAdapter);
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject rootJson,
			AjaxStatus response) {
		// Replies for any other URL are ignored.
		if (url.endsWith("c=app_index&m=get_category_list")) {
			
			refreshLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);			
			
			// A new adapter is built from the current categories list on every reply, reloads
			// included, rather than updating the old adapter.
			categoryAdapter = new CategoryAdapter(getActivity(),
					categoryManager.categories);
			kindList.setAdapter(categoryAdapter);

			// Opens the first category's children by default; with no categories the child list
			// is left empty.
			CatalogItem category = categoryManager.categories.isEmpty() ? new CatalogItem() : categoryManager.categories.get(0);
			subCategoryAdapter = new ChildCategoryAdapter(getActivity(),
					category.children);
			kindDetailList.setAdapter(subCategoryAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared on each resume, so the box is empty when the user comes back to this screen.
		searchInput.setText("");
	}
}
