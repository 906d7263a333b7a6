/*
 * Lists the user's messages through one UserManager whose fields onReply reads. Every reply first
 * stops the pull indicators. It then either reloads the first page, when the reply is a batch
 * action's, or rebinds the list. A tap or a long press sends a batch action by id, and the reply
 * of that action triggers the reload. pageInfo from the model decides whether pull-up loading
 * stays on and which page the next load asks for.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.telvevex.R;
import com.telvevex.adapter.MessageAdapter;
import com.telvevex.data.UserManager;
import com.telvevex.object.UserMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user's messages a page at a time, filled from each response UserManager delivers to
 * a(...). Tapping a message marks it read (batch action 1) and opens its link; a long press deletes
 * it (batch action 2) after a confirm. After a batch action the list is loaded again.
 */
public class MessageActivity extends BaseActivity implements ReplyListener, XListView.IXListViewListener {
    private ImageView backButton;
    private UserManager messageModel;
    private XListView listView;
    private View emptyView;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        listView = (XListView) findViewById(R.id.message_list);
        // Both pulls start on. Pull-up loading is switched again from pageInfo.hasMore after each
        // list reply.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime();
        // The id 1 is handed to the list. The refresh and load callbacks receive it but do not use
        // it.
        listView.setXListViewListener(this, 1);
        listView.setVerticalScrollBarEnabled(false);
        emptyView = findViewById(R.id.null_pager);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserMessage message = (UserMessage) parent.getItemAtPosition(position);
                // Rows that hold no message return null and are skipped.
                if (message == null) {
                    return;
                }
                // Only an unread message (status 0) sends the mark-read action. Opening the link
                // does not wait for that reply.
                if (message.status == 0) {
                    messageModel.getMsgListByIds(1, new JSONArray().put(message.id));
                }
                // The link opens only when it is non-empty, with the message type as the page
                // title.
                if (message.url != null && message.url.length() > 0) {
                    Intent intent = new Intent(MessageActivity.this, WebViewActivity.class);
                    intent.putExtra("weburl", message.url);
                    intent.putExtra("webtitle", message.msgType);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final UserMessage message = (UserMessage) parent.getItemAtPosition(position);
                if (message == null) {
                    return false;
                }
                final com.ZalteZa.view.ConfirmDialog dialog = new com.ZalteZa.view.ConfirmDialog(MessageActivity.this, "删除消息", "确定删除这条消息吗？");
                dialog.a();
                dialog.d.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.b();
                        // The delete is sent only from the dialog's confirm button. The cancel
                        // button just closes the dialog.
                        messageModel.getMsgListByIds(2, new JSONArray().put(message.id));
                    }
                });
                dialog.e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.b();
                    }
                });
                // Returning true consumes the long press, so the tap handler does not also run.
                return true;
            }
        });

        messageModel = new UserManager(MessageActivity.this);
        messageModel.addResponseListener(this);
        messageModel.getMsgList(0);
    }

    @Override
    public void onReply(String url, JSONObject data, AjaxStatus res_data) {
        // Stopped on every reply, whichever request it answers, so no spinner is left running.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime();

        JSONObject content = data.optJSONObject("content");
        // A batch action's reply carries no page of messages: the list is loaded again.
        if (data.optInt("code") == 0 && content != null && !content.has("page")) {
            // Reloads from page 0 so a read or deleted message shows its new state.
            messageModel.getMsgList(0);
            return;
        }

        // The adapter is created once. Later replies swap its list and notify it, which keeps the
        // scroll position.
        if (adapter == null) {
            adapter = new MessageAdapter(this, messageModel.messageList);
            listView.setAdapter(adapter);
        } else {
            adapter.messages = messageModel.messageList;
            adapter.notifyDataSetChanged();
        }
        // An empty list shows the placeholder instead. Both visibilities are set each time, so a
        // later non-empty page restores the list.
        if (messageModel.messageList.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // A pageInfo.hasMore of 0 means there is no further page, so pull-up loading is switched off.
        listView.setPullLoadEnable(messageModel.pageInfo.hasMore != 0);
    }

    @Override
    public void onRefresh(int id) {
        // A pull-down refresh restarts at page 0.
        messageModel.getMsgList(0);
    }

    @Override
    public void onLoadMore(int id) {
        // Passes the page number pageInfo holds from the last list reply.
        messageModel.loadMsgPage(messageModel.pageInfo.curPage, 0);
    }
}
