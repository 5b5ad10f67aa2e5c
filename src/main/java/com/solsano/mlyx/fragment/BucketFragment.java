/*
 * Shows the shopping cart grouped by store and turns the selected goods into an order. refreshCart
 * downloads the server cart and merges each line's selection flag with the row already held
 * locally by BucketManager. It then replaces the local table with the result, publishes the count
 * in AppConstants.cartCount and redraws through renderStores and updateEmptyView. submitOrder
 * reads the selected rows back from BucketManager, sums them per store and compares each sum with
 * the minimum for its goods type in priceThresholds. It then either asks for confirmation or calls
 * goToPay, which starts PayActivity with the freight type and the ids of the stores that passed;
 * storeIds and freightType are shared state that goToPay reads after submitOrder has set them.
 */
package com.solsano.mlyx.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.ModifyAddressActivity;
import com.solsano.mlyx.activity.PayActivity;
import com.solsano.mlyx.adapter2.ShoppingCartAdapter;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.Store;
import com.solsano.mlyx.domain.StoreCartsBean;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.CategoryEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.DecimalUtils;
import com.solsano.mlyx.util.ImageOptions;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BucketFragment extends YajolBaseFragment implements View.OnClickListener {

    public static final String EXTRA_USER_NAME = "USER_NAME";
    /**
     * Key under which goToPay sends freightType to PayActivity.
     */
    public final static String EXTRA_FREIGHT_TYPE = "FREIGHT_TYPE";
    public final static int FREIGHT_TYPE_PAID = 1;
    public final static int FREIGHT_TYPE_FREE = 0;

    private LinearLayout emptyLayout;
    private LinearLayout bottomLayout;
    public static final String EXTRA_USER_TEL = "USER_TEL";
    public static final String EXTRA_USER_ADDR = "USER_ADDR";
    public static final String EXTRA_USER_ADDR_ID = "USER_ADDR_ID";

    public static final String EXTRA_STORE_NAME = "STORE_NAME";
    public static final String EXTRA_STORE_TIME = "STORE_TIME";
    public static final String EXTRA_STORE_ADDR = "STORE_ADDR";
    public static final String EXTRA_STORE_ADDR_ID = "STORE_ADDR_ID";
    public static final String EXTRA_USER_NOTE = "USER_NOTE";

    public static final String EXTRA_DELIVERY = "delivery";
    public static final String EXTRA_STORE_INFO = "STORE_INFO";

    private TextView totalTextView;
    private TextView freightTextView;

    private Button goShoppingButton;
    private LinearLayout bucketLayout;
    /**
     * Holds 100 or 200, the same codes used as keys in priceThresholds. submitOrder sets it to 200
     * once store id 8 is among the passing stores and to 100 otherwise.
     */
    private int freightType = 100;
    //配送费
    private float deliveryFee;
    //配送类型（100或200）对应的起送阈值
    private Map<Integer, Float> priceThresholds = new HashMap<>();

    ShoppingCartAdapter adapter;
    List<ShoppingCart> carts;

    /**
     * Created in onCreateView, so every method that touches the local cart needs the view to have
     * been created first.
     */
    private BucketManager bucketManager;

    //满足起送条件的店铺ID
    private ArrayList<Integer> storeIds = new ArrayList<>();

    private Button submitButton;

    /**
     * Written by calculateTotal and read by updateTotalText.
     */
    private float totalPrice = 0.0f;
    public static final String EXTRA_RECEIVE_TYPE = "RECEIVE_TYPE";
    /**
     * AddressFragment sends this value under EXTRA_RECEIVE_TYPE with a picked address.
     */
    public static final int DEFAULT_RECEIVE_TYPE = 0x00;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        userType = "bucket";
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pager_bucket_on, null);

        //1.构建阈值
        priceThresholds.put(100, Float.parseFloat(AppConstants.retailMinimum));
        // Thresholds come from AppConstants.retailMinimum and wholesaleMinimum; the no-delivery message
        // shows the same two values.
        priceThresholds.put(200, Float.parseFloat(AppConstants.wholesaleMinimum));

        // Must exist before refreshCart below, because its callback and renderStores use it.
        bucketManager = new BucketManager(getContext());

        this.totalTextView = (TextView) view.findViewById(R.id.total_tv);
        this.goShoppingButton = (Button) view.findViewById(R.id.btnGoShopping);

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_lyout);
        bucketLayout = (LinearLayout) view.findViewById(R.id.bucket_layout);
        submitButton = (Button) view.findViewById(R.id.submit_btn);

        freightTextView = (TextView) view.findViewById(R.id.freight_tv);
        freightTextView.setText("" + AppConstants.userId + AppConstants.userToken);

        // Stays registered until onDestroy, and registration needs the @Subscribe method
        // onUpdateBucket.
        EventBus.getDefault().register(this);

        bindClickListeners();

        if (SpUtils.isLoggedIn(getContext())) {
            // Only a logged-in user triggers a cart download; otherwise the views follow whatever
            // AppConstants.cartCount already holds.
            refreshCart(true);
        }
        // Shows the state from the last known cart count; the refresh above finishes later and
        // calls this again with the new count.
        updateEmptyView();

        return view;

    }

    //注册事件监听
    private void bindClickListeners() {
        goShoppingButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    /**
     * Sums goods number × preferential cost over selected rows only and keeps the result in
     * totalPrice. For example, a selected row of 2 × "3.50" and an unselected row of 1 × "1.00"
     * give 7.0. A cost string that is not a number throws NumberFormatException.
     */
    private float calculateTotal(List<ShoppingCart> carts) {
        totalPrice = 0;
        for (int i = 0; i < carts.size(); i++) {
            ShoppingCart cart = carts.get(i);
            if (cart.getGoods_select()) {
                float price = Float.parseFloat(cart.getGoods_preferential_cost());
                totalPrice += cart.getGoods_number() * price;
            }
        }
        return totalPrice;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    public void renderStores() {
        // Reads rows already grouped by store from the local table, so it shows the state left by
        // the last refreshCart.
        List<StoreCartsBean> stores = bucketManager.loadAllByStore();
        Iterator<StoreCartsBean> iterator = stores.iterator();

        // Clearing first means each call rebuilds every store block instead of appending
        // duplicates.
        bucketLayout.removeAllViews();

        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = ImageOptions.buildDefaultOptions();
        while (iterator.hasNext()) {
            StoreCartsBean cartsBean = iterator.next();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_layout, null);
            TextView storeTitle = (TextView) view.findViewById(R.id.store_title);
            storeTitle.setText(cartsBean.getStoreTitle());

            LinearLayout cartListLayout = (LinearLayout) view.findViewById(R.id.cart_list);

            List<ShoppingCart> carts = cartsBean.getCarts();
            for (int i = 0; i < carts.size(); i++) {
                ShoppingCart cart = carts.get(i);
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_bucket_item, null);

                AppCompatCheckBox checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.btnCheck);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.imagePreview);
                TextView title = (TextView) itemView.findViewById(R.id.title);
                TextView price = (TextView) itemView.findViewById(R.id.price);

                TextView minus = (TextView) itemView.findViewById(R.id.btnMinus);
                TextView amount = (TextView) itemView.findViewById(R.id.amount);
                TextView txtStock = (TextView) itemView.findViewById(R.id.stock_tv);
                TextView txtSelectedAmount = (TextView) itemView.findViewById(R.id.txtSelectedAmount);
                TextView plus = (TextView) itemView.findViewById(R.id.btnPlus);

                // Each row shows the image, title, unit price and quantity; the amount view shows
                // the product standard, which refreshCart fills from the sku's symbol_value.
                imageLoader.displayImage(cart.getGoods_imgUrl(), imageView, options);
                title.setText(cart.getGoods_title());
                price.setText("￥ " + cart.getPrice());

                txtSelectedAmount.setText(cart.getGoods_number() + "");
                amount.setText(cart.getGoods_product_standard());

                checkBox.setChecked(cart.getGoods_select());

                cartListLayout.addView(itemView);

            }
            // Each store block carries its store id as its view tag.
            view.setTag(cartsBean.getStoreId());
            bucketLayout.addView(view);
        }
    }

    public void refreshCart(final boolean showDialog) {
        // Falls back to "-1" when no user_id is stored.
        final String userId = (String) SpUtils.get(getContext(), "user_id", "-1");
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("购物车加载中...");
        new HttpTask(getContext(), progressDialog, Request.Method.GET, ApiUrls.buildCartUrl(userId), null, null, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    final List<ShoppingCart> cartList = new ArrayList<ShoppingCart>();
                    JSONObject rootJsonObject = new JSONObject(json);
                    // optJSONArray returns null when items is missing or not an array. That case
                    // takes the same path as an empty cart: the local table is cleared and the
                    // count set to 0.
                    JSONArray jsonArray = rootJsonObject.optJSONArray("items");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ShoppingCart shoppingCart = new ShoppingCart();
                            JSONObject itemsObject = jsonArray.optJSONObject(i);
                            JSONObject itemSkuObject = itemsObject.optJSONObject("sku");
                            String itemSkuTitle = itemSkuObject.optString("item_sku_title");
                            String goodsProduction = itemSkuObject.optString("symbol_value");

                            int count = itemsObject.optInt("count");
                            // The goods id is kept as a string; a missing item_id becomes "0"
                            // through optInt's default.
                            String itemId = String.valueOf(itemsObject.optInt("item_id"));
                            int skuId = itemSkuObject.optInt("sku_id");
                            int cartId = itemsObject.optInt("cart_id");
                            int storeId = itemsObject.optInt("store_id");
                            String price = itemsObject.optString("unit_price");
                            String imageUrl = itemSkuObject.optString("image_url");
                            String previewImageUrl = itemSkuObject.optString("target_url");
                            String itemSkuDetails = itemSkuObject.optString("item_sku_title");
                            String storeTitle = itemSkuObject.optString("store_title");
                            String categoryid = String.valueOf(itemSkuObject.optInt("category_id"));
                            String freight = "0";
                            int type = itemSkuObject.optInt("type");
                            int stock = itemSkuObject.optInt("stock");

                            shoppingCart.setGoods_title(itemSkuTitle);
                            shoppingCart.setGoods_product_standard(goodsProduction);
                            shoppingCart.setGoods_number(count);
                            shoppingCart.setGoods_id(itemId);
                            shoppingCart.setSuk_id(skuId);
                            shoppingCart.setCart_id(cartId);
                            shoppingCart.setGoods_store_id(storeId);
                            shoppingCart.setPrice(price);
                            shoppingCart.setGoods_imgUrl(imageUrl);
                            shoppingCart.setPreview_page(previewImageUrl);
                            shoppingCart.setGoods_details(itemSkuDetails);
                            shoppingCart.setGoods_store_title(storeTitle);
                            shoppingCart.setGoods_category(categoryid);
                            shoppingCart.setFreight(freight);
                            shoppingCart.setGoods_type(type);
                            shoppingCart.setStock(stock);


                            // Looked up by goods id and sku id while the old rows still exist,
                            // because cleanCart only runs after this loop, so the user's previous
                            // tick is still readable.
                            ShoppingCart cart = bucketManager.findByGoodsID(shoppingCart.getGoods_id(), shoppingCart.getSuk_id());

                            // A line whose count exceeds its stock is always unticked, for example
                            // count 5 with stock 3. Otherwise the stored tick is kept, and lines
                            // with no local row start ticked.
                            if (shoppingCart.getGoods_number().intValue() > shoppingCart.getStock()) {
                                shoppingCart.setGoods_select(false);
                            } else {
                                if (cart != null) {
                                    shoppingCart.setGoods_select(cart.getGoods_select());
                                } else {
                                    shoppingCart.setGoods_select(true);
                                }
                            }

                            // contains relies on ShoppingCart.equals; a line it reports as already
                            // listed is not added, and its cart id is passed to updateCartNumber
                            // with 0.
                            if (!cartList.contains(shoppingCart)) {
                                cartList.add(shoppingCart);
                            } else {
                                bucketManager.updateCartNumber(shoppingCart.getCart_id(), 0);
                            }
                        }

                        // Clearing after the loop keeps the old rows available to findByGoodsID,
                        // and the table is then refilled with exactly the lines in cartList.
                        long cartCount = bucketManager.count();
                        if (cartCount > 0) {
                            bucketManager.cleanCart();
                        }

                        // The anonymous Iterable hands cartList's iterator to insertInTxAll.
                        bucketManager.insertInTxAll(new Iterable<ShoppingCart>() {
                            @Override
                            public Iterator<ShoppingCart> iterator() {
                                return cartList.iterator();
                            }
                        });

                        // cartCount holds the cart count, which updateEmptyView reads to choose
                        // between the empty and filled layouts.
                        AppConstants.cartCount = bucketManager.getCartCount();

                        bucketManager.postBucketInfoToService();

                    } else {
                        bucketManager.cleanCart();
                        AppConstants.cartCount = 0;
                    }

                    // Posted after the table is rewritten, so subscribers that read BucketManager
                    // see the new cart. MainEvent(1) and CategoryEvent(1) are posted for empty and
                    // non-empty carts alike.
                    EventBus.getDefault().post(new MainEvent(1));
                    EventBus.getDefault().post(new CategoryEvent(1));

                    renderStores();
                    updateEmptyView();

                } catch (JSONException e) {
                    // Only new JSONObject here throws JSONException, and it runs before anything
                    // changes, so a malformed reply leaves the table and views as they were.
                    LogUtil.d("Json 格式错误");
                }
            }

            @Override
            public void onError(String msg, int code) {

            }

            @Override
            public void onFailure(String msg) {

            }
        }, showDialog);
    }

    /**
     * Shows a toast and returns false when no local row is ticked.
     */
    private boolean validateSelection() {
        if (!hasSelectedGoods()) {
            ToastUtils2.show(this.getContext(), "请选择您需要的商品");
            return false;
        }
        return true;
    }

    /**
     * True when BucketManager reports at least one selected row.
     */
    boolean hasSelectedGoods() {
        List<ShoppingCart> carts = bucketManager.getSelectGoods();
        return carts.size() == 0 ? false : true;
    }

    @Override
    public void onClick(View v) {
        // bindClickListeners registers submit_btn and btnGoShopping; the two address cases open
        // ModifyAddressActivity with request code 0.
        switch (v.getId()) {

            case R.id.addr_layout:
                startActivityForResult(new Intent(getActivity(), ModifyAddressActivity.class), 0);
                break;
            case R.id.no_addr_layout:
                startActivityForResult(new Intent(getActivity(), ModifyAddressActivity.class), 0);
                break;
            case R.id.submit_btn:
                submitOrder();
                break;
            case R.id.btnGoShopping:
                // Assumes the host activity is MainActivity2; any other host makes this cast throw
                // ClassCastException.
                MainActivity2 mainActivity2 = (MainActivity2) getActivity();
                //触发点击事件，切换到分类Tab。
                mainActivity2.categoryTab.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // A closed business stops the order before any totals are computed, and both dialog
        // buttons only dismiss.
        if (!isBusinessOpen()) {
            //查询是否营业，不营业显示一个弹框，告诉用户
            String statusTips = (String) SpUtils.get(getContext(), "business_status_tips", "店铺整理中...");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(statusTips).setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }
        //遍历购物，计算每个商铺的购物车金额，兵判断是否满足配送条件
        Map<Integer, Store> targets = new HashMap<>();
        // Cleared on each submission so that storeIds holds only the stores that pass this time.
        storeIds.clear();
        List<ShoppingCart> carts = bucketManager.getSelectGoods();
        for (ShoppingCart goods : carts) {
            // Sums getPrice here, not the preferential cost used by calculateTotal.
            if (targets.keySet().contains(goods.getGoods_store_id())) {
                //1.包含
                float totalGoodsPrice = goods.getGoods_number() * Float.parseFloat(goods.getPrice());
                Store target = targets.get(goods.getGoods_store_id());
                target.storeGoodsPrice += totalGoodsPrice;
                //判断总价格是否满足起送阈值
                if (target.storeGoodsPrice >= priceThresholds.get(target.type)) {
                    target.flag = true;
                } else {
                    target.flag = false;
                }
            } else {
                //2.不包含
                Store target = new Store();
                target.storeGoodsPrice = goods.getGoods_number() * Float.parseFloat(goods.getPrice());
                target.store_id = goods.getGoods_store_id();
                // The first goods seen fixes the store's type. priceThresholds has only the keys
                // 100 and 200, so every goods type must be one of them for the lookup below to
                // return a value.
                target.type = goods.getGoods_type();
                target.storeTitle = goods.getGoods_store_title();

                if (target.storeGoodsPrice >= priceThresholds.get(target.type)) {
                    target.flag = true;
                } else {
                    target.flag = false;
                }
                targets.put(goods.getGoods_store_id(), target);
            }
        }
        LogUtil.d("store:" + targets);

        Iterator<Integer> iterator = targets.keySet().iterator();
        boolean isExistNoValid = false;
        boolean isAnyValid = false;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        StringBuffer sb = new StringBuffer();
        // HashMap iteration order decides the order in which failing store names appear in the
        // message.
        while (iterator.hasNext()) {
            Store item = targets.get(iterator.next());
            // isAnyValid is true when at least one store meets its threshold, not only when all of them
            // do.
            isAnyValid |= item.flag;
            if (!item.flag) {
                isExistNoValid = true;
                sb.append(item.storeTitle + "不满足" + priceThresholds.get(item.type).intValue() + "元，");
            } else {
                storeIds.add(item.store_id);
                // storeIds only grows within this loop, so once store 8 passes, freightType stays
                // 200. When no store passes, freightType keeps its value from the previous
                // submission.
                if (storeIds.contains(8)) {
                    freightType = 200;
                } else {
                    freightType = 100;
                }
            }
        }

        // There are three outcomes: if some stores pass and some fail, a confirm dialog lists the
        // failing ones; if all pass, payment starts directly; if none pass, a message quotes both
        // minimums.
        if (isAnyValid) {
            if (isExistNoValid) {
                dialogBuilder.setMessage(sb.append("是否下单？"));

                dialogBuilder.setPositiveButton("确认下单", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Goods from failing stores stay selected; goToPay sends only the ids of
                        // the passing stores.
                        goToPay();
                    }
                });

                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();
            } else {
                goToPay();
            }

        } else {

            dialogBuilder.setMessage("对不起，由于您所选购的商品总价不满足配送要求，请您继续选购（零售商品满" + AppConstants.retailMinimum + "起送，批发商品满" + AppConstants.wholesaleMinimum + "起送）");
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
        }
    }

    /**
     * Re-checks that something is selected, then starts PayActivity with freightType, deliveryFee
     * and storeIds as left by the latest submitOrder.
     */
    private void goToPay() {
        if (validateSelection()) {
            Intent intent = new Intent(getActivity(), PayActivity.class);
            intent.putExtra(EXTRA_FREIGHT_TYPE, freightType);
            intent.putExtra(EXTRA_DELIVERY, deliveryFee);
            intent.putIntegerArrayListExtra(EXTRA_STORE_INFO, storeIds);
            getActivity().startActivity(intent);
        }
    }

    private boolean isBusinessOpen() {
        // A missing business_status counts as open, and any stored value other than "open" counts
        // as closed.
        String openStatus = (String) SpUtils.get(getContext(), "business_status", "open");
        LogUtil.d("openStatus:" + openStatus);
        return TextUtils.equals("open", openStatus);
    }

    private void updateEmptyView() {
        if (AppConstants.cartCount > 0) {
            // A cart with goods shows the bottom bar with the total and the submit button.
            bottomLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Called when show and hide change visibility; each time the fragment becomes visible the
        // cart reloads with a progress dialog. updateEmptyView runs at once with the old count and
        // again when the load finishes.
        if (isAdded() && !hidden) {
            refreshCart(true);
            updateEmptyView();
        }
    }

    private void updateTotalText() {
        // Formats totalPrice to two decimals, so it shows the value from the last calculateTotal
        // call.
        totalTextView.setText("￥" + DecimalUtils.roundToTwoDecimals(totalPrice));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBucket(CartEvent event) {
        switch (event.eventType) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreateView so that no more events reach the destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

}
