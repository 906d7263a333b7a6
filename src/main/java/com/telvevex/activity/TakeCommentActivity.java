/*
 * Lets the user rate and comment on one goods item of an order. onCreate loads the order's
 * comments through GoodsModel, and each reply rebuilds the goods list and the tag list for the
 * item at position from the model's tagItems and commentTagGroups. Star taps set rating, and the
 * add-tag row opens AddCommentTagActivity, whose result adds new tags to the current group. Submit
 * sends the text, the tags of type 1, the anonymous flag and the rating; the add_comment reply
 * then reloads the comments. Once submit has been tapped, back opens the order pager instead of
 * just closing.
 */
package com.telvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.CommentTagAdapter;
import com.telvevex.adapter.GoodsCommentAdapter;
import com.telvevex.data.GoodsModel;
import com.telvevex.object.CommentTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeCommentActivity extends Activity implements OnClickListener, ReplyListener {
	private TextView titleView;
	private TextView commentHintView;
	private TextView tagHintView;
	private EditText commentEdit;
	private TextView tagView;
	private CommentTagAdapter tagAdapter;
	private CheckBox anonymousBox;
	private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	private ArrayList<CheckBox> selectedBoxes = new ArrayList<CheckBox>();
	private ListView commentListView;
	private ListView tagListView;
	private GoodsCommentAdapter goodsAdapter;
	private ImageView backButton;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private LinearLayout submitLayout;
	private LinearLayout tagLayout;
	private LinearLayout addTagLayout;
	private TextView submitView;
	private ScrollView scrollView;
	private String orderSn;
	/**
	 * Index into requestApi.tagItems and commentTagGroups for the goods being commented on. It
	 * comes from the intent and is changed by selectGoods.
	 */
	private int position = 0;
	private GoodsModel requestApi;
	/**
	 * 0 until submit is first tapped, then 1; onBackPressed reads it. It is set before the input
	 * checks, so a rejected submit still counts.
	 */
	private int submitted ;
	/**
	 * Ranges 1 to 5; showCommentForm sets it to 5, as it fills all five stars.
	 */
	private int rating =  1;
	
	/**
	 * Switches to the editable form: hints hidden, inputs and tag list shown, stars clickable and
	 * all set to star22.
	 */
	public void showCommentForm()
	{
		commentHintView.setVisibility(View.GONE);
		tagHintView.setVisibility(View.GONE);
		
		submitLayout.setVisibility(View.VISIBLE);
		commentEdit.setVisibility(View.VISIBLE);
		anonymousBox.setVisibility(View.VISIBLE);
		addTagLayout.setVisibility(View.VISIBLE);
		tagLayout.setVisibility(View.VISIBLE);
		tagListView.setVisibility(View.VISIBLE);
		
		star1.setClickable(true);
		star2.setClickable(true);
		star3.setClickable(true);
		star4.setClickable(true);
		star5.setClickable(true);
		
		star1.setBackgroundResource(R.drawable.star22);
		star2.setBackgroundResource(R.drawable.star22);
		star3.setBackgroundResource(R.drawable.star22);
		star4.setBackgroundResource(R.drawable.star22);
		star5.setBackgroundResource(R.drawable.star22);
		rating = 5;
	}

	/**
	 * Builds fresh adapters for the item at the given position; the tag adapter gets that item's
	 * tag group.
	 */
	public void selectGoods(int position)
	{
		this.position = position;
		
		goodsAdapter = new GoodsCommentAdapter(TakeCommentActivity.this, this, requestApi.tagItems, position );
		commentListView.setAdapter(goodsAdapter);
				
		tagAdapter = new CommentTagAdapter(this, requestApi.commentTagGroups.get(position));
		tagListView.setAdapter(tagAdapter);
	}
	
	/**
	 * Shows the read-only state: hint texts filled in, inputs hidden, stars locked. The rating
	 * parameter only draws the stars and does not change the field; a value outside 1 to 5 leaves
	 * the star images as they were.
	 */
	public void showResult(String thanks, String name, int rating)
	{
		commentHintView.setText(thanks);
		tagHintView.setText(name);
		
		commentHintView.setVisibility(View.VISIBLE);
		tagHintView.setVisibility(View.VISIBLE);
		
		submitLayout.setVisibility(View.GONE);
		commentEdit.setVisibility(View.GONE);
		anonymousBox.setVisibility(View.GONE);
		addTagLayout.setVisibility(View.GONE);
		tagLayout.setVisibility(View.GONE);
		tagListView.setVisibility(View.GONE);
		
		star1.setClickable(false);
		star2.setClickable(false);
		star3.setClickable(false);
		star4.setClickable(false);
		star5.setClickable(false);
		
		switch (rating) 
		{
		case 1:
			star1.setBackgroundResource(R.drawable.star22);
			star2.setBackgroundResource(R.drawable.star21);
			star3.setBackgroundResource(R.drawable.star21);
			star4.setBackgroundResource(R.drawable.star21);
			star5.setBackgroundResource(R.drawable.star21);
			break;

		case 2:
			star1.setBackgroundResource(R.drawable.star22);
			star2.setBackgroundResource(R.drawable.star22);
			star3.setBackgroundResource(R.drawable.star21);
			star4.setBackgroundResource(R.drawable.star21);
			star5.setBackgroundResource(R.drawable.star21);
			break;
			
		case 3:
			star1.setBackgroundResource(R.drawable.star22);
			star2.setBackgroundResource(R.drawable.star22);
			star3.setBackgroundResource(R.drawable.star22);
			star4.setBackgroundResource(R.drawable.star21);
			star5.setBackgroundResource(R.drawable.star21);
			break;
			
		case 4:
			star1.setBackgroundResource(R.drawable.star22);
			star2.setBackgroundResource(R.drawable.star22);
			star3.setBackgroundResource(R.drawable.star22);
			star4.setBackgroundResource(R.drawable.star22);
			star5.setBackgroundResource(R.drawable.star21);
			break;
			
		case 5:
			star1.setBackgroundResource(R.drawable.star22);
			star2.setBackgroundResource(R.drawable.star22);
			star3.setBackgroundResource(R.drawable.star22);
			star4.setBackgroundResource(R.drawable.star22);
			star5.setBackgroundResource(R.drawable.star22);
			break;
		}
		
	}
	
	@Override
	public void onReply(String url, JSONObject rootObject, AjaxStatus response) 
	{
		// Each comment load, whether the first or one after a submit, rebuilds both adapters for
		// the current position from the model's data and then scrolls to near the top.
		if (url.endsWith("c=app_good&m=mycomment"))
		{		
			goodsAdapter = new GoodsCommentAdapter(TakeCommentActivity.this, this, requestApi.tagItems, position );
			commentListView.setAdapter(goodsAdapter);
					
			tagAdapter = new CommentTagAdapter(this, requestApi.commentTagGroups.get(position));
			tagListView.setAdapter(tagAdapter);
			commentListView.setFocusable(false);
			
			scrollView.smoothScrollTo(0, 20);
		}
		else if (url.endsWith("c=app_good&m=add_comment"))
		{
			requestApi.loadMyComments(orderSn);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 16 is the request code used by the add-tag click. "list" holds tag names separated by
		// full-width commas, and "jo" holds a JSON string whose "content" object maps each name to
		// its id. For example, list "A，B" adds tags A and B, with ids content.A and content.B, to
		// the current group.
		if (requestCode == 16 && data != null){
			String result = data.getStringExtra("jo");
			String tagList = data.getStringExtra("list");
			List<String> tagLists = Arrays.asList(tagList.split("，"));
			try {
				JSONObject jo = new JSONObject(result).optJSONObject("content");
				for (int i = 0; i < tagLists.size(); i++) {
					CommentTag tag = new CommentTag();
					String id = jo.optString(tagLists.get(i));
					tag.name = tagLists.get(i);
					tag.id = id;
					requestApi.commentTagGroups.get(position).add(tag);
				}
			} catch (JSONException e) {
				// Tags added before the exception stay in the group, and the refresh below still
				// runs.
				e.printStackTrace();
			}		
			tagAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Before any submit tap, back just closes the screen; after one, it opens the order pager
		// at current 4 without finishing this activity.
		if (submitted == 0){
			finish();
		} else {
			Intent it = new Intent(this, OrderGoodsViewPagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("current", 4);
			it.putExtras(bundle);
			startActivity(it);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Each star sets rating to its own number and shows star22 up to the tapped star and
		// star21 after it; for example, star 3 gives rating 3, three star22 images and two star21.
		switch (v.getId()) 
		{
			case R.id.comment_star1:
				rating = 1;
				star1.setBackgroundResource(R.drawable.star22);
				star2.setBackgroundResource(R.drawable.star21);
				star3.setBackgroundResource(R.drawable.star21);
				star4.setBackgroundResource(R.drawable.star21);
				star5.setBackgroundResource(R.drawable.star21);
				break;
			case R.id.comment_star2:
				rating = 2;
				star1.setBackgroundResource(R.drawable.star22);
				star2.setBackgroundResource(R.drawable.star22);
				star3.setBackgroundResource(R.drawable.star21);
				star4.setBackgroundResource(R.drawable.star21);
				star5.setBackgroundResource(R.drawable.star21);
				break;
				
			case R.id.comment_star3:
				rating = 3;
				star1.setBackgroundResource(R.drawable.star22);
				star2.setBackgroundResource(R.drawable.star22);
				star3.setBackgroundResource(R.drawable.star22);
				star4.setBackgroundResource(R.drawable.star21);
				star5.setBackgroundResource(R.drawable.star21);
				break;
				
			case R.id.comment_star4:
				rating = 4;
				star1.setBackgroundResource(R.drawable.star22);
				star2.setBackgroundResource(R.drawable.star22);
				star3.setBackgroundResource(R.drawable.star22);
				star4.setBackgroundResource(R.drawable.star22);
				star5.setBackgroundResource(R.drawable.star21);
				break;
				
			case R.id.comment_star5:
				rating = 5;
				star1.setBackgroundResource(R.drawable.star22);
				star2.setBackgroundResource(R.drawable.star22);
				star3.setBackgroundResource(R.drawable.star22);
				star4.setBackgroundResource(R.drawable.star22);
				star5.setBackgroundResource(R.drawable.star22);
				break;
			// Request code 16 ties this launch to onActivityResult; the goods id comes from the
			// item at position.
			case R.id.add_tag:
				Intent it = new Intent(TakeCommentActivity.this, AddCommentTagActivity.class);
				it.putExtra("orderSn", orderSn);
				it.putExtra("position", position);
				it.putExtra("goodId", requestApi.tagItems.get(position).goodsId);
				startActivityForResult(it, 16);
				break;

			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.take_product_comment);
		
		Intent intent = getIntent();
		// position selects which goods item of the order is shown; it defaults to 0.
		orderSn = intent.getStringExtra("orderSn");
		position = intent.getIntExtra("position", 0);

		titleView = (TextView)findViewById(R.id.top_view_text);
		commentHintView = (TextView)findViewById(R.id.comt_text);
		tagHintView = (TextView) findViewById(R.id.comt_tag);
		commentEdit = (EditText)findViewById(R.id.comment_text);
		tagView = (TextView)findViewById(R.id.tag);
		anonymousBox = (CheckBox)findViewById(R.id.comment_anonymous);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		backButton = (ImageView) findViewById(R.id.top_view_back);
		tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
		tagListView = (ListView) findViewById(R.id.tag_list);
		addTagLayout = (LinearLayout) findViewById(R.id.add_tag);
		
		star1 = (ImageView) findViewById(R.id.comment_star1);
		star2 = (ImageView) findViewById(R.id.comment_star2);
		star3 = (ImageView) findViewById(R.id.comment_star3);
		star4 = (ImageView) findViewById(R.id.comment_star4);
		star5 = (ImageView) findViewById(R.id.comment_star5);
		
		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);
		
		addTagLayout.setOnClickListener(this);
		
		commentListView = (ListView) findViewById(R.id.comment_list);
		submitLayout = (LinearLayout) findViewById(R.id.top_right_button);
		submitView = (TextView) findViewById(R.id.top_right_text);
		
		submitLayout.setVisibility(View.VISIBLE);
		titleView.setText("商品评论");
		submitView.setText("提交");
		submitView.setTextSize(15);
		// Submit collects the ids of the current group's tags whose type is 1. It checks the text
		// first and the tag count second, and sends the comment with the rating and an anonymous
		// flag of 0 or 1 only when both checks pass.
		submitLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitted = 1;
				ArrayList<String> checkList = new ArrayList<String>();
				for (int i = 0; i < requestApi.commentTagGroups.get(position).size(); i++) {
					if (requestApi.commentTagGroups.get(position).get(i).type == 1){
						checkList.add(requestApi.commentTagGroups.get(position).get(i).id);
					}
				}
				int anonymous = 0;
				if (anonymousBox.isChecked()) anonymous = 1;
				
				if (commentEdit.getText().toString().equals("")){
					Toast.makeText(TakeCommentActivity.this, "请添加评价", Toast.LENGTH_LONG).show();
				} else if (checkList.size() == 0){
					Toast.makeText(TakeCommentActivity.this, "请添加标签", Toast.LENGTH_LONG).show();
				} else {
					requestApi.submitComment( orderSn, checkList, commentEdit.getText().toString(), requestApi.tagItems.get(position).goodsId, anonymous, rating );
				}
			}
		});
		
		// The back arrow follows the same rule as onBackPressed.
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The model is created after the listeners that use it, which is fine because those only
		// run on later taps; loadMyComments must stay after a(this) so the reply reaches a().
		requestApi = new GoodsModel(this);
		requestApi.addResponseListener(this);
		
		// The first mycomment reply is what creates the adapters, so the lists stay empty until it
		// arrives.
		requestApi.loadMyComments(orderSn);
	}
}
