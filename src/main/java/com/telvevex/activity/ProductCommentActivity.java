/*
 * Shows the comments of one product in a pull-to-refresh list. onCreate reads the product id from
 * the intent and asks a GoodsModel for the first page. Pull-down asks for the first page again,
 * and pull-up asks for the page held in the model's commentPage. Each reply whose URL ends with
 * the comment endpoint stops both list animations, turns pull-up loading on or off from
 * commentPage.hasMore, and redraws the list from the model's comments list, which the model and
 * the adapter share.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.telvevex.R;
import com.telvevex.adapter.CommentListAdapter;
import com.telvevex.data.GoodsModel;

import org.json.JSONObject;

public class ProductCommentActivity extends BaseActivity implements ReplyListener, XListView.IXListViewListener {
    private int productId;

    private TextView titleView;
    private ImageView backButton;

    private XListView commentList;
    private View emptyView;
    private CommentListAdapter commentAdapter;

    private GoodsModel productService;

    /**
     * Builds the adapter on the first non-empty result. After that it only hands the adapter the
     * model's current list and notifies it. With zero comments the list is hidden and the empty
     * placeholder is shown instead.
     */
    public void refreshCommentList() {
        if (productService.comments.size() > 0) {
            commentList.setVisibility(View.VISIBLE);
            if (commentAdapter == null) {
                commentAdapter = new CommentListAdapter(ProductCommentActivity.this, productService.comments);
                commentList.setAdapter(commentAdapter);
            }
            else {
                commentAdapter.comments = productService.comments;
                commentAdapter.notifyDataSetChanged();
            }
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(int id) {
        // The id argument is the listener id registered in onCreate and is not used here.
        productService.loadFirstComments(productId);
    }

    @Override
    public void onLoadMore(int id) {
        // Asks for the page the model last recorded in commentPage, so the model alone tracks
        // paging.
        productService.loadComments(productId, productService.commentPage.curPage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.product_comment);

        Intent intent = getIntent();
        // A missing extra gives 0, and 0 is then sent to the model as the product id.
        productId = intent.getIntExtra("id", 0);

        titleView = (TextView) findViewById(R.id.top_view_text);
        Resources resource = getBaseContext().getResources();
        String titleString = resource.getString(R.string.gooddetail_commit);
        titleView.setText(titleString);

        backButton = (ImageView) findViewById(R.id.top_view_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        emptyView = findViewById(R.id.null_pager);

        commentList = (XListView) this.findViewById(R.id.comment_list);
        commentList.setPullLoadEnable(true);
        commentList.setRefreshTime();
        // Registers this activity for pull callbacks. The id 1 is handed back to onRefresh and
        // onLoadMore.
        commentList.setXListViewListener(this, 1);

        productService = new GoodsModel(this);
        // The listener is added before the first request so that its reply reaches onReply.
        productService.addResponseListener(this);
        productService.loadFirstComments(productId);
    }

    @Override
    public void onReply(String url, JSONObject jo, AjaxStatus status) {
        // Other replies from the same model are ignored. The match is on the exact URL suffix, so
        // the query must end in this order.
        if (url.endsWith("c=app_good&m=get_comment")) {
            commentList.setRefreshTime();
            commentList.stopRefresh();
            commentList.stopLoadMore();
            // hasMore 0 means there is no further page, so pull-up is turned off. Any other value
            // turns it back on, including after a refresh that had turned it off.
            if (productService.commentPage.hasMore == 0) {
                commentList.setPullLoadEnable(false); // disable load more
            }
            else {
                commentList.setPullLoadEnable(true);
            }
            refreshCommentList();
        }
    }
}
