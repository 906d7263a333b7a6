/*
 * Backs the order list in each of six order tabs. Each constructor stores its own fragment and
 * sets tabType according to the mapping noted on that field. getView builds every row from
 * scratch: a header, one trade_body view per goods item, the refund state, the total, and up to
 * two action buttons chosen from the order's status flags. Confirm-receipt and cancel go through
 * showConfirmDialog, which forwards to whichever stored fragment is non-null. The return/exchange
 * button stores the order number in lastOrderSn and asks OrderManager for return info. onReply
 * then reads the returned step and opens the matching return screen for that order.
 */
package com.telvevex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.telvevex.R;
import com.telvevex.activity.OrderListDetailActivity;
import com.telvevex.activity.PayActivity;
import com.telvevex.activity.ReturnActivity;
import com.telvevex.activity.ReturnStepFourActivity;
import com.telvevex.activity.ReturnStepThreeActivity;
import com.telvevex.activity.ReturnStepTwoActivity;
import com.telvevex.activity.TakeCommentActivity;
import com.telvevex.data.OrderManager;
import com.telvevex.fragment.OrderAllFragment;
import com.telvevex.fragment.OrderCommentFragment;
import com.telvevex.fragment.OrderObligationFragment;
import com.telvevex.fragment.OrderWaitDeliveryFragment;
import com.telvevex.fragment.OrderWaitShipFragment;
import com.telvevex.fragment.ReturnFragment;
import com.telvevex.object.OrderGoods;
import com.telvevex.object.OrderInfo;
import com.telvevex.object.PAYMENT;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter implements ReplyListener {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The caller's list is kept as is, and each row reads its order from it by position.
     */
    public List<OrderInfo> orders;
    /**
     * Only the all-orders and awaiting-payment constructors supply this. It is forwarded unchanged
     * to the detail and payment screens, and is null in the other tabs.
     */
    private ArrayList<PAYMENT> paymentList;

    /**
     * getView's own position parameter hides this field, so rows pass their row index and not this
     * value to the detail screen.
     */
    public int position;
    private OrderManager orderManager;
    /**
     * Static, so every adapter instance shares it. It must be set before the return-info request
     * because onReply reads the order number only from here.
     */
    private static String lastOrderSn;

    private SharedPreferences userPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Exactly one of these six fragment fields is set, by whichever constructor ran.
     * showConfirmDialog tests them in a fixed order to pick where an action goes.
     */
    private OrderWaitDeliveryFragment deliveryFragment;
    private OrderWaitShipFragment shipFragment;
    private ReturnFragment returnFragment;
    private OrderCommentFragment commentFragment;
    private OrderAllFragment allFragment;
    private OrderObligationFragment obligationFragment;

    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    //0全部 1未付款 2待发货 3待收货 4待评论 5退货
    private int tabType = 0;

    /**
     * A fresh holder is made for every row. It also keeps the four dialog views that
     * showConfirmDialog assigns when the dialog opens from that row.
     */
    class OrderViewHolder {
        private TextView snoText;
        private TextView timeText;
        private TextView stateText;
        private LinearLayout bodyLayout;
        private TextView feeText;
        private TextView redPaperText;
        private TextView scoreText;
        private TextView totalText;
        private Button checkButton;
        private Button okButton;
        private LinearLayout orderLayout;
        private TextView returnStateText;
        private TextView mainOrderText;
        private LinearLayout mainOrderLayout;

        public Button confirmButton;
        public Button cancelButton;
        public TextView titleText;
        public TextView messageText;
    }

    /**
     * For the comment tab. Like every constructor, it records the tab number from the mapping
     * above for the detail screen.
     */
    public OrderAdapter(Context context, List<OrderInfo> orders, OrderCommentFragment commentFragment, int position) {
        this.commentFragment = commentFragment;
        this.context = context;
        this.orders = orders;
        this.position = position;
        this.inflater = LayoutInflater.from(context);
        tabType = 4;
    }

    public OrderAdapter(Context context, List<OrderInfo> orders, OrderWaitDeliveryFragment deliveryFragment, int position) {
        this.deliveryFragment = deliveryFragment;
        this.context = context;
        this.orders = orders;
        this.position = position;
        this.inflater = LayoutInflater.from(context);
        tabType = 3;
    }

    public OrderAdapter(Context context, List<OrderInfo> orders, OrderWaitShipFragment shipFragment, int position) {
        this.shipFragment = shipFragment;
        this.context = context;
        this.orders = orders;
        this.position = position;
        this.inflater = LayoutInflater.from(context);
        tabType = 2;
    }

    public OrderAdapter(Context context, List<OrderInfo> orders, ReturnFragment returnFragment, int position) {
        this.returnFragment = returnFragment;
        this.context = context;
        this.orders = orders;
        this.position = position;
        this.inflater = LayoutInflater.from(context);
        tabType = 5;
    }

    /**
     * The all-orders constructor also takes the payment list, which the pay buttons and detail
     * screen need.
     */
    public OrderAdapter(Context context, List<OrderInfo> orders, ArrayList<PAYMENT> paymentList, OrderAllFragment allFragment, int position) {
        this.allFragment = allFragment;
        this.paymentList = paymentList;
        this.context = context;
        this.orders = orders;
        this.position = position;
        this.inflater = LayoutInflater.from(context);
        tabType = 0;
    }

    public OrderAdapter(Context context, List<OrderInfo> orders, ArrayList<PAYMENT> paymentList, OrderObligationFragment obligationFragment, int position) {
        this.obligationFragment = obligationFragment;
        this.paymentList = paymentList;
        this.context = context;
        this.orders = orders;
        this.position = position;
        this.inflater = LayoutInflater.from(context);
        tabType = 1;
    }

    /**
     * The dialog is shown before its content view is set, so the custom layout replaces the
     * window's default content. Clearing FLAG_ALT_FOCUSABLE_IM lets the input method interact with
     * the window.
     */
    public void showConfirmDialog(
            final String orderSn,
            final OrderViewHolder holder,
            final String action,
            String message
    ) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.order_goods_dialog_layout);
        holder.confirmButton = (Button) window.findViewById(R.id.order_goods_dialog_ok);
        holder.cancelButton = (Button) window.findViewById(R.id.order_goods_dialog_cancel);
        holder.titleText = (TextView) window.findViewById(R.id.order_goods_title);
        holder.messageText = (TextView) window.findViewById(R.id.order_goods_message);
        // Only the confirm-receipt action writes the title and message. For cancel, the message is
        // null and the layout's own texts stay.
        if (action != null && action.equals("确认收货")) {
            holder.titleText.setText(action);
            holder.messageText.setText(message);
        }
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action goes to the first non-null fragment in the order listed. Example: an
                // adapter built for OrderAllFragment sends confirm receipt to
                // allFragment.confirmReceipt. Adapters built for the comment or ship tabs reach
                // none of these branches, and the dialog just closes.
                if (action != null && action.equals("确认收货")) {
                    if (deliveryFragment != null) {
                        deliveryFragment.confirmReceipt(orderSn);
                    } else if (allFragment != null) {
                        allFragment.confirmReceipt(orderSn);
                    } else if (returnFragment != null) {
                        returnFragment.confirmReceipt(orderSn);
                    }
                    dialog.dismiss();
                } else if (action != null && action.equals("取消订单")) {
                    if (shipFragment != null) {
                        shipFragment.cancelOrder(orderSn);
                    } else if (allFragment != null) {
                        allFragment.cancelOrder(orderSn);
                    } else if (obligationFragment != null) {
                        obligationFragment.cancelOrder(orderSn);
                    }
                    dialog.dismiss();
                }
            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onReply(String action, JSONObject response, AjaxStatus serverResponse) {
        // The content object's step value picks which return screen opens: "1" opens
        // ReturnActivity, "2" step two, "3" step three and "4" step four. Any other value opens
        // nothing. Each screen receives lastOrderSn as orderSN.
        String step = response.optJSONObject("content").optString("step");

        if (step.equals("1")) {
            Intent intent = new Intent(context, ReturnActivity.class);
            intent.putExtra("orderSN", lastOrderSn);
            context.startActivity(intent);
        } else if (step.equals("2")) {
            Intent intent = new Intent(context, ReturnStepTwoActivity.class);
            intent.putExtra("orderSN", lastOrderSn);
            context.startActivity(intent);
        } else if (step.equals("4")) {
            Intent intent = new Intent(context, ReturnStepFourActivity.class);
            intent.putExtra("orderSN", lastOrderSn);
            context.startActivity(intent);
        } else if (step.equals("3")) {
            Intent intent = new Intent(context, ReturnStepThreeActivity.class);
            intent.putExtra("orderSN", lastOrderSn);
            context.startActivity(intent);
        }
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * All rows share one layout, so a single view type is reported.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        // A new manager is created and registered on every getView call, so the return button's
        // click uses the manager from the latest bind.
        orderManager = new OrderManager(context);
        orderManager.addResponseListener(this);

        Resources resources = context.getResources();
        final OrderViewHolder holder = new OrderViewHolder();
        // The recycled row is ignored and a fresh one is inflated every time. Goods views are
        // appended to bodyLayout below, so reusing a row would stack them on top of the previous
        // order's items.
        row = inflater.inflate(R.layout.history_cell, null);

        holder.snoText = (TextView) row.findViewById(R.id.trade_item_sno);
        holder.timeText = (TextView) row.findViewById(R.id.trade_item_time);
        holder.mainOrderText = (TextView) row.findViewById(R.id.main_order_text);
        holder.stateText = (TextView) row.findViewById(R.id.trade_item_state);
        holder.bodyLayout = (LinearLayout) row.findViewById(R.id.trade_item_body);
        holder.feeText = (TextView) row.findViewById(R.id.trade_item_fee);
        holder.redPaperText = (TextView) row.findViewById(R.id.trade_item_redPaper);
        holder.scoreText = (TextView) row.findViewById(R.id.trade_item_score);
        holder.totalText = (TextView) row.findViewById(R.id.trade_item_total);
        holder.returnStateText = (TextView) row.findViewById(R.id.return_state);
        holder.checkButton = (Button) row.findViewById(R.id.trade_item_check);
        holder.okButton = (Button) row.findViewById(R.id.trade_item_ok);
        holder.orderLayout = (LinearLayout) row.findViewById(R.id.order_linearLayout);
        holder.mainOrderLayout = (LinearLayout) row.findViewById(R.id.main_order_linear);
        ArrayList<OrderGoods> list = orders.get(position).goods;

        // Adds one trade_body view per goods item, in list order, under the order header.
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.trade_body, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.trade_body_image);
            TextView nameText = (TextView) view.findViewById(R.id.trade_body_text);
            TextView priceText = (TextView) view.findViewById(R.id.trade_body_total);
            TextView numText = (TextView) view.findViewById(R.id.trade_body_num);
            TextView specText = (TextView) view.findViewById(R.id.trade_body_spec);
            holder.bodyLayout.addView(view);

            userPrefs = context.getSharedPreferences(
                    "userInfo",
                    Context.MODE_PRIVATE);
            prefsEditor = userPrefs.edit();

            // Image paths are relative: they are prefixed with Query.root(context) and loaded with
            // displayOptions. Items with a null path keep the layout's default image.
            if (list.get(i).imgUrl != null) {
                imageLoader.displayImage(com.ZalteZa.model.Query.root(context) + list.get(i).imgUrl, imageView, displayOptions);
            }

            priceText.setText("￥ " + list.get(i).goodsPrice);
            numText.setText("x " + list.get(i).goodsNumber);
            nameText.setText(list.get(i).goodsName);
            specText.setText(list.get(i).prdDesc);
        }

        final OrderInfo order = orders.get(position);
        // Codes 1 and 4 show the same text. Values outside 0 to 6 leave whatever text the layout
        // holds.
        switch (order.refundStatus) {
            case 0:
                holder.returnStateText.setText("");
                break;
            case 1:
                holder.returnStateText.setText("退货审核中");
                break;
            case 2:
                holder.returnStateText.setText("退货通过审核");
                break;
            case 3:
                holder.returnStateText.setText("退货没通过审核");
                break;
            case 4:
                holder.returnStateText.setText("退货审核中");
                break;
            case 5:
                holder.returnStateText.setText("退款退货成功");
                break;
            case 6:
                holder.returnStateText.setText("拒绝退款退货");
                break;
        }

        holder.snoText.setText(order.orderSn);
        holder.feeText.setText(order.shippingFee);

        // The amount paid arrives as a string and is shown with exactly two decimals. "12.5"
        // becomes "12.50" and "12" becomes "12.00".
        Double price = Double.valueOf(order.moneyPaid);
        DecimalFormat df1 = new DecimalFormat("0.00");
        String moneyPaid = df1.format(price);

        // The first goods item decides how the total is shown, so the order's goods list must be
        // non-empty here. Type 3 shows scoreDiscount followed by "积分" instead of a money amount.
        if (list.get(0).goodsType == 3) {
            holder.totalText.setText(order.scoreDiscount + "积分");
        } else {
            holder.totalText.setText("￥ " + moneyPaid);
        }

        holder.stateText.setText(order.orderStatusName);

        // Tapping the order body opens its detail screen with the order's raw JSON, this adapter's
        // tab number, the row index and the payment list.
        holder.orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderListDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("order", order.rawJson);
                bundle.putInt("current",tabType);
                bundle.putInt("position",position);
                bundle.putSerializable("payment_list",paymentList);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // The right button shows at most one action, in this priority: confirm receipt, then the
        // pay flag, then the unpaid sub-order test, then comment, otherwise it is hidden. Example:
        // an order with confirmStatus "1" and commentStatus "1" shows only confirm receipt.
        if (order.confirmStatus.equals("1")) {
            holder.okButton.setVisibility(View.VISIBLE);
            holder.okButton.setBackgroundResource(R.drawable.button_all_red);
            holder.okButton.setText("确认收货");
            holder.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(order.orderSn, holder, "确认收货", "是否确认收货");
                }
            });
        } else if (order.payStatus.equals("1")) {
            holder.okButton.setVisibility(View.VISIBLE);
            holder.okButton.setText(resources.getString(R.string.pay));
            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.red);
            holder.okButton.setTextColor(colorStateList);
            holder.okButton.setBackgroundResource(R.drawable.button_around_red);
            holder.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PayActivity.class);
                    Bundle bundle = new Bundle();
                    // The payment screen receives three order numbers: the sub-order number as
                    // m_order_sn, the main order number and the order's own number.
                    bundle.putString("m_order_sn", order.subOrderSn);
                    bundle.putString("main_order_sn", order.mainOrderSn);
                    bundle.putString("order_sn", order.orderSn);
                    bundle.putSerializable("payment_list", paymentList);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else if ((order.orderStatusName.equals("待付款")
                && !(order.payName.equals("货到付款"))
                && !(order.mainOrderSn.equals(order.orderSn)))) {
            holder.okButton.setVisibility(View.VISIBLE);
            holder.okButton.setText(resources.getString(R.string.pay));
            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.red);
            holder.okButton.setTextColor(colorStateList);
            holder.okButton.setBackgroundResource(R.drawable.button_around_red);
            holder.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("m_order_sn", order.subOrderSn);
                    bundle.putString("main_order_sn", order.mainOrderSn);
                    bundle.putString("order_sn", order.orderSn);
                    bundle.putSerializable("payment_list", paymentList);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else if (order.commentStatus.equals("1")) {
            holder.okButton.setVisibility(View.VISIBLE);
            holder.okButton.setText("评价");
            holder.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TakeCommentActivity.class);
                    intent.putExtra("orderSn", order.orderSn);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.okButton.setVisibility(View.GONE);
        }

        // The left button follows its own priority: the cancel flag, then the same unpaid
        // sub-order test used for pay, then the return flag, otherwise it is hidden.
        if (order.cancelStatus.equals("1")) {
            holder.checkButton.setVisibility(View.VISIBLE);
            holder.checkButton.setText(resources.getString(R.string.balance_cancel));
            holder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(order.orderSn, holder, "取消订单", null);
                }
            });
        } else if (order.orderStatusName.equals("待付款")
                && !(order.payName.equals("货到付款"))
                && !(order.mainOrderSn.equals(order.orderSn))) {
            holder.checkButton.setVisibility(View.VISIBLE);
            holder.checkButton.setText(resources.getString(R.string.balance_cancel));
            holder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(order.orderSn, holder, "取消订单", null);
                }
            });
        } else if (order.returnStatus.equals("1")) {
            holder.checkButton.setVisibility(View.VISIBLE);
            holder.checkButton.setText("退/换货");
            holder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order number is stored before the request because the reply, handled in
                    // onReply, needs it to open the right return screen.
                    lastOrderSn = order.orderSn;
                    orderManager.getReturnInfo(order.orderSn);
                }
            });
        } else {
            holder.checkButton.setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * Shared by every row's images: def2 is shown while loading and for an empty URI, images are
     * cached in memory and on disk, RGB_565 uses two bytes per pixel, and power-of-two sampling
     * reduces large images when decoding.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.def2)
            .showImageForEmptyUri(R.drawable.def2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
}
