/*
 * Binds a list of orders, showing the order number, status, item count and paid price, a
 * horizontal strip of item images, and a delete icon for deletable orders. The action button
 * decides what to do from the order's status label and status code at click time. It can hand the
 * order to the pay listener, post a status change to the server, or copy the order's items into
 * the local cart through BucketManager and open MainActivity2. Successful server actions post
 * OrderListEvent(0) so the list's owner can reload. Status labels are compared with localized
 * string resources.
 */
package com.solsano.mlyx.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.OrderInfoActivity;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.OrderListBean;
import com.solsano.mlyx.domain.OrderListItemBean;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.event.OrderListEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.ImageOptions;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends CommonAdapter<OrderListBean> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions = ImageOptions.buildDefaultOptions();
    /**
     * Local cart store, used only by buyAgain.
     */
    private BucketManager bucketManager;

    public OrderListAdapter(Context context, List<OrderListBean> items, int layoutId) {
        super(context, items, layoutId);
        bucketManager = new BucketManager(context);
    }

    @Override
    public void convert(final CommonViewHolder holder, final OrderListBean dataBean, final int position) {
        TextView order_sn = holder.findView(R.id.order_sn_tv);//订单号
        final TextView order_status = holder.findView(R.id.order_status_tv);//订单状态
        TextView order_num = holder.findView(R.id.order_count_tv);//订单数量
        TextView order_price = holder.findView(R.id.order_price_tv);//订单价格
        TextView order_handle = holder.findView(R.id.op_btn);//付款
        ImageView deleteIv = holder.findView(R.id.delete_iv);
        LinearLayout orderLi = holder.findView(R.id.hori_layout);
        RelativeLayout opLayout = holder.findView(R.id.opt_layout);//底部布局
        RecyclerView itemList = holder.findView(R.id.item_list);//订单listView
        order_sn.setText("订单号 : " + dataBean.getOrderSn());
        // The bottom action layout is shown only for the waiting-for-payment label and is set GONE
        // for all others, so recycled rows do not keep it.
        if(context.getString(R.string._wait_pay).equals(dataBean.getStatusLabel())){
            opLayout.setVisibility(View.VISIBLE);
            order_handle.setText("去付款");
        } else {
            opLayout.setVisibility(View.GONE);
        }
        // The default color is reset on every bind so that a recycled row does not keep the gray
        // color of a finished order. Only the finished branch changes it.
        order_status.setTextColor(context.getResources().getColor(R.color.stream_shop_title));
        if(context.getString(R.string._wait_for_receive).equals(dataBean.getStatusLabel())){
            order_status.setText("待收货");
        } else if(context.getString(R.string._has_finished).equals(dataBean.getStatusLabel())){
            order_status.setText("已完成");
            order_status.setTextColor(context.getResources().getColor(R.color.gray_53));
        } else if(context.getString(R.string._wait_pay).equals(dataBean.getStatusLabel())){
            order_status.setText("待付款");
        } else {
            // An unrecognized label leaves the status text empty, and that empty text is also what
            // the detail screen receives as ORDER_STATUS.
            order_status.setText("");
        }
        order_handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if(context.getString(R.string._wait_pay).equals(dataBean.getStatusLabel())){
                if(payListener!=null){
                    payListener.onPay(dataBean);
                }
            } else if(context.getString(R.string._wait_for_receive).equals(dataBean.getStatusLabel())){
                //确认收货
                updateOrderStatus(dataBean,"710");
            } else if(context.getString(R.string._has_finished).equals(dataBean.getStatusLabel())){
                // For finished orders the raw status code picks the action: "700" posts an update
                // to "710", "710" runs buyAgain, and any other code does nothing.
                if(TextUtils.equals(dataBean.getStatus(),"700")){
                    updateOrderStatus(dataBean,"710");
                //再次购买
                } else if(TextUtils.equals(dataBean.getStatus(),"710")){
                    buyAgain(dataBean);
                }
            }
            }

        });
        // The delete icon and its confirmation dialog appear only for deletable orders. The
        // positive button runs deleteOrder and the negative button just dismisses the dialog.
        if (dataBean.isDeletable()) {
            deleteIv.setVisibility(View.VISIBLE);
            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(context).setMessage("确认删除订单？")
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteOrder(dataBean);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
                }
            });
        } else{
            deleteIv.setVisibility(View.GONE);
        }
        // Example: an item count of 3 and a real price of 25.00 show "共3件商品 实付款 : " and "￥25.00".
        order_num.setText("共" + dataBean.getItemsCount() + "件商品" + " 实付款 : ");
        order_price.setText("￥"+dataBean.getRealPrice());
        // A fresh image adapter is built per bind from this order's items. The divider is added on
        // the first bind only (no layout manager yet), since a recycled row's list keeps it.
        OrderImageAdapter adapter = new OrderImageAdapter(dataBean.getItems());
        if (itemList.getLayoutManager() == null) {
            itemList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL,R.drawable.transport_item));
        }
        itemList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
        itemList.setAdapter(adapter);
        // Clicks on an image and on the row both open OrderInfoActivity with the same three
        // extras. ORDER_STATUS is read from the status view when clicked.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick() {
                Intent orderIntent = new Intent(context, OrderInfoActivity.class);
                orderIntent.putExtra("ORDER_ID", dataBean.getOrderId());
                orderIntent.putExtra("ORDER_SN", dataBean.getOrderSn());
                orderIntent.putExtra("ORDER_STATUS", order_status.getText().toString());
                context.startActivity(orderIntent);
            }
        });
        orderLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent orderIntent = new Intent(context, OrderInfoActivity.class);
                orderIntent.putExtra("ORDER_ID", dataBean.getOrderId());
                orderIntent.putExtra("ORDER_SN", dataBean.getOrderSn());
                orderIntent.putExtra("ORDER_STATUS", order_status.getText().toString());
                context.startActivity(orderIntent);
            }
        });
    }
    /**
     * Sends buyer_id from SpUtils, the order id and the target status as POST form data. HttpTask
     * receives the progress dialog along with the callbacks.
     */
    private void updateOrderStatus(final OrderListBean dataBean,String status){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("操作中");
        String buyerId = SpUtils.getUserId(context);
        Map<String,String> formData = new HashMap<String,String>();
        formData.put("buyer_id",buyerId);
        formData.put("order_id",String.valueOf(dataBean.getOrderId()));
        formData.put("status",status);
        new HttpTask(context, progressDialog, Request.Method.POST, ApiUrls.UPDATE_ORDER_STATUS_URL, formData, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when "errorno" is missing or not a number, so a response
                    // without it counts as success.
                    int errorCode = jsonObject.optInt("errorno");
                    if(errorCode==0){
                        ToastUtils2.showToast(context, context.getString(R.string._op_success));
                        EventBus.getDefault().post(new OrderListEvent(0));
                    } else {
                        // optString gives an empty string when "message" is missing, so the toast
                        // can be blank.
                        ToastUtils2.showToast(context, "" + jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is only logged, and no toast or event
                    // follows.
                    LogUtil.d(e.getMessage());
                }
            }

            // An error callback shows no message and posts no event.
            @Override
            public void onError(String result, int err) {

            }

            @Override
            public void onFailure(String msg) {
                ToastUtils2.showToast(context,msg);
            }
        },true);
    }
    /**
     * Deletes through a GET to a URL built from the order id and buyer id, and handles the
     * response the same way as updateOrderStatus.
     */
    private void deleteOrder(final OrderListBean dataBean){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在删除");
        String buyerId = SpUtils.getUserId(context);
        new HttpTask(context, progressDialog, Request.Method.GET, ApiUrls.buildMarkEndDeleteUrl(dataBean.getOrderId(), buyerId),
                null, null, new ResultListener() {
            @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errorCode = jsonObject.optInt("errorno");
                        if(errorCode==0){
                            ToastUtils2.showToast(context, context.getString(R.string._op_success));
                            EventBus.getDefault().post(new OrderListEvent(0));
                        } else {
                            ToastUtils2.showToast(context, "" + jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        LogUtil.d(e.getMessage());
                    }
                }

                @Override
                public void onError(String result, int err) {

                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils2.showToast(context,msg);
                }
            },true);
    }

    /**
     * 追加订单
     * @param orders
     */
    public void appendOrders(List<OrderListBean> orders){
        // Appends to the end of the shared item list and redraws all rows. Passing null makes
        // addAll throw NullPointerException.
        items.addAll(orders);
        notifyDataSetChanged();
    }
    /**
     * Makes one image cell per order item. All cells share one click listener, which is not told
     * which item was clicked.
     */
    class OrderImageAdapter extends RecyclerView.Adapter{
        private OnItemClickListener itemClickListener;
        private List<OrderListItemBean> items;
        public OnItemClickListener getItemClickListener(){
            return itemClickListener;
        }
        public void setItemClickListener(OnItemClickListener clickListener){
            itemClickListener = clickListener;
        }
        public OrderImageAdapter(List<OrderListItemBean> items){
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImageHolder((ImageViewHolder) holder, position);
        }

        public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_imgs,null));
        }

        public void bindImageHolder(ImageViewHolder holder, int position) {
            // The click handler reads itemClickListener when clicked, so a listener set after
            // binding still takes effect.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick();
                    }
                }
            });
            OrderListItemBean bean = items.get(position);
            imageLoader.displayImage(bean.getImgUrl(), holder.imageView,imageOptions);
        }

        @Override
        public int getItemCount() {
            // The order's item list must not be null, since its size is read directly.
            return items.size();
        }
    }
    class ImageViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.order_item_image);
        }
    }
    interface OnItemClickListener{
        void onItemClick();
    }
    /**
     * Optional. Without a pay listener, the pay button does nothing.
     */
    private OnPayListener payListener;
    public interface OnPayListener{
        void onPay(OrderListBean orderListBean);
    }
    public void setOnPayListener(OnPayListener payListener){
        this.payListener = payListener;
    }
    /**
     * 再次购买=添加商品到购物车
     */
    private void buyAgain(final OrderListBean listBean) {
        // Existing cart entries, matched by goods id and sku id, are unselected and saved one at a
        // time. Missing items are built as new unselected entries and saved together after the
        // loop.
        List<OrderListItemBean> orderItems = listBean.getItems();
        final List<ShoppingCart> carts = new ArrayList<ShoppingCart>();
        ShoppingCart cart;
        for (OrderListItemBean item : orderItems) {
            ShoppingCart shoppingCart = bucketManager.findByGoodsID(String.valueOf(item.getItemId()), item.getSku_id());
            if (shoppingCart != null) {//已存在，则取消选中
                shoppingCart.setGoods_select(false);
                bucketManager.insertOrReplace(shoppingCart);
            } else {//不存在则添加
                cart = new ShoppingCart();
                cart.setGoods_id(String.valueOf(item.getItemId()));
                cart.setGoods_category(String.valueOf(item.getCategoryId()));
                cart.setPreview_page(item.getTagetUrl());
                cart.setGoods_title(item.getTitle());
                cart.setGoods_details(item.getDescription());
                cart.setGoods_preferential_cost(item.getPrice());
                cart.setGoods_original_cost(String.valueOf(item.getOriginalPrice()));
                cart.setGoods_imgUrl(item.getImgUrl());
                cart.setGoods_store_title(item.getStoreTitle());
                cart.setGoods_product_standard(item.getProductValue());
                cart.setGoods_select(false);
                // Stock is set to a fixed 10 instead of being taken from the order item.
                cart.setStock(10);
                cart.setGoods_number(item.getCount());
                cart.setSuk_id(item.getSku_id());
                cart.setGoods_store_id(item.getStoreId());
                cart.setFreight(item.getFreight());
                cart.setPrice(item.getPrice());
                cart.setGoods_type(item.getItemType());
                carts.add(cart);
            }
        }
        // The anonymous Iterable only wraps the list so that all new entries go to the store in
        // one call.
        bucketManager.insertInTxAll(new Iterable<ShoppingCart>() {
            @Override
            public Iterator<ShoppingCart> iterator() {
                return carts.iterator();
            }
        });
        // cartCount is set to the cart count after the insert, so it includes the new entries.
        AppConstants.cartCount = bucketManager.getCartCount();
        // Events are posted only after cartCount is updated, so subscribers read the new count.
        // The final MainEvent(0) is posted just before MainActivity2 starts.
        EventBus.getDefault().post(new MainEvent(1));
        bucketManager.postBucketInfoToService();
        EventBus.getDefault().post(new CartEvent(1));
        Intent cartIntent = new Intent(context, MainActivity2.class);
        EventBus.getDefault().post(new MainEvent(0));
        context.startActivity(cartIntent);
    }
}
