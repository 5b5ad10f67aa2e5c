/*
 * Fetches the cart for the user id stored in SpUtils, rewrites the local BucketManager table to
 * match the server's items, and draws one card per store into the supplied container. loadCart
 * drives the flow: it shows loading on CartView, parses the items array into ShoppingCart rows,
 * replaces the table, then calls renderCartList, which hides the loading indicator when it
 * finishes. Each store card keeps a running unit count and selected-item total in its
 * StoreCartsBean. The minus, plus and quantity-dialog handlers update the database row, that bean,
 * the on-screen text and the static AppConstants.cartCount together, then post MainEvent and
 * CategoryEvent. The checkbox handler changes only the selection and the total.
 */
package com.solsano.mlyx.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.PayActivity;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.StoreCartsBean;
import com.solsano.mlyx.event.CategoryEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.ImageOptions;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.widget.QuantityDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartPresenterImpl implements CartPresenter {

    private Context context;
    private CartView view;
    private BucketManager bucketManager;
    /**
     * Store groups from the most recent render; the click handlers mutate these beans in place, so
     * their counts and totals are running values rather than recomputed sums.
     */
    private Collection<StoreCartsBean> storeCarts;
    /**
     * Receives one inflated card per store; renderCartList empties it before each redraw.
     */
    private LinearLayout container;
    /**
     * Shared by every item row so all product images load with the same default display options.
     */
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;

    /**
     * The container must already be attached to the screen, since rows are added to it directly
     * and never re-parented.
     */
    public CartPresenterImpl(CartView view, Context context, LinearLayout container) {
        this.context = context;
        this.view = view;
        bucketManager = new BucketManager(context);
        this.container = container;
        imageLoader = ImageLoader.getInstance();
        imageOptions= ImageOptions.buildDefaultOptions();
    }

    @Override
    public void loadCart() {

        // Falls back to "-1" when no user id has been saved, and the request is still sent with
        // that value.
        String userId = (String) SpUtils.get(context, "user_id", "-1");
        view.showLoading("购物车加载中...");
        new HttpTask(context, null, Request.Method.GET, ApiUrls.buildCartUrl(userId), null, null, new ResultListener() {


            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject result = new JSONObject(response);

                    final ArrayList<ShoppingCart> carts = new ArrayList<>();
                    JSONArray dataJsonArray = result.optJSONArray("items");
                    if (dataJsonArray != null && dataJsonArray.length() > 0) {
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            ShoppingCart shoppingCart = new ShoppingCart();
                            JSONObject obj = dataJsonArray.optJSONObject(i);
                            JSONObject goods_info = obj.optJSONObject("sku");
                            // The sku object is read for most product fields, while count, ids,
                            // store and unit price come from the item itself.
                            shoppingCart.setGoods_title(goods_info.optString("item_sku_title"));
                            shoppingCart.setGoods_product_standard(goods_info.optString("symbol_value"));
                            shoppingCart.setGoods_number(obj.optInt("count"));
                            // The goods id is kept as a string and, together with the sku id, is
                            // the key used to find the matching local row.
                            shoppingCart.setGoods_id(String.valueOf(obj.optInt("item_id")));
                            shoppingCart.setSuk_id(goods_info.optInt("sku_id"));
                            shoppingCart.setCart_id(obj.optInt("cart_id"));
                            shoppingCart.setGoods_store_id(obj.optInt("store_id"));
                            shoppingCart.setPrice(obj.optString("unit_price"));
                            shoppingCart.setGoods_imgUrl(goods_info.optString("image_url"));
                            shoppingCart.setPreview_page(goods_info.optString("target_url"));

                            shoppingCart.setGoods_details(goods_info.optString("item_sku_title"));
                            shoppingCart.setGoods_store_title(goods_info.optString("store_title"));
                            shoppingCart.setGoods_category(String.valueOf(goods_info.optInt("category_id")));
                            // Freight is fixed at "0" for every parsed item.
                            shoppingCart.setFreight("0");
                            shoppingCart.setGoods_type(goods_info.optInt("type"));
                            shoppingCart.setStock(goods_info.optInt("stock"));
                            shoppingCart.setStore_business_time(goods_info.optString("shop_hours"));
                            // Defaults to "0" when the field is absent, so the later
                            // Float.parseFloat of the minimum always has a number for such items.
                            shoppingCart.setMin_consumption(goods_info.optString("service_minimum_purchase_amount", "0"));

                            // The previous local row has to be read here, before cleanCart below
                            // wipes the table; otherwise the user's earlier check state could not
                            // carry over into the new rows.
                            ShoppingCart databaseGoods = bucketManager.findByGoodsID(shoppingCart.getGoods_id(), shoppingCart.getSuk_id());
                            // An item is selectable only when its count fits in stock: count 3
                            // with stock 2 is unselected, while count 2 with stock 5 keeps the
                            // stored choice, or is selected if it has no local row.
                            if (shoppingCart.getGoods_number() <= shoppingCart.getStock()) {
                                if (databaseGoods != null) {
                                    shoppingCart.setGoods_select(databaseGoods.getGoods_select());
                                } else {
                                    shoppingCart.setGoods_select(true);
                                }
                            } else {
                                shoppingCart.setGoods_select(false);
                            }

                            // Duplicate detection uses ShoppingCart.equals; a repeated entry is
                            // not added to the list, and its cart id is passed to updateCartNumber
                            // with a count of zero instead.
                            if (!carts.contains(shoppingCart)) {
                                carts.add(shoppingCart);
                            } else {
                                int cartId = shoppingCart.getCart_id();
                                bucketManager.updateCartNumber(cartId, 0);
                            }

                        }

                        // The local table is emptied and refilled from the parsed list, so
                        // afterwards it mirrors the server response.
                        if (bucketManager.count() > 0) {
                            bucketManager.cleanCart();
                        }

                        // Inserts the whole parsed list in one insertInTxAll call, which takes an
                        // Iterable backed by the list's iterator.
                        bucketManager.insertInTxAll(new Iterable<ShoppingCart>(

                        ) {
                            @Override
                            public Iterator<ShoppingCart> iterator() {
                                return carts.iterator();
                            }
                        });

                        // AppConstants.cartCount holds the cart item count shown elsewhere; the
                        // +/- handlers below adjust it by hand, so it must start from the database
                        // here.
                        AppConstants.cartCount = bucketManager.getCartCount();
                        // Runs only after the table has been rebuilt, so what bucketManager sends
                        // reflects the fresh server data.
                        bucketManager.postBucketInfoToService();
                    } else {
                        // An absent or empty items array leaves nothing in the cart, so the table
                        // and the shared count are both cleared.
                        bucketManager.cleanCart();
                        AppConstants.cartCount = 0;
                    }

                    // Events and onCartChanged fire only after the database and cartCount are
                    // settled, then the cards are drawn from that state.
                    EventBus.getDefault().post(new MainEvent(1));
                    EventBus.getDefault().post(new CategoryEvent(1));
                    view.onCartChanged();
                    renderCartList();

                } catch (JSONException e) {
                    // renderCartList, which normally hides the loading indicator, is not reached
                    // on a parse error, so it is hidden here instead.
                    LogUtil.e(" Json 格式错误");
                    view.hideLoading();
                }
            }

            @Override
            public void onFailure(String error) {

                // Both failure callbacks only dismiss the loading indicator; the container keeps
                // whatever it showed before.
                view.hideLoading();
            }

            @Override
            public void onError(String error, int errorNo) {
                view.hideLoading();
            }
        }, false);
    }

    private void renderCartList() {

        // Reads the groups back from the database just written, not from the parsed list, so each
        // card reflects the stored selection flags.
        storeCarts = bucketManager.loadAllByStore();

        Iterator<StoreCartsBean> carts = storeCarts.iterator();
        // Clearing first keeps a reload from stacking a second set of store cards under the old
        // ones.
        container.removeAllViews();
        int count = 0;
        while (carts.hasNext()) {
            final StoreCartsBean storeCartsBean = carts.next();
            //添加商品 容器
            final View storeView = LayoutInflater.from(context).inflate(R.layout.item_cart_layout, null);
            // Every card except the first gets a 6-unit top gap, converted by DensityUtil.dip2px.
            if (count != 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = DensityUtil.dip2px(6.0F);
                storeView.setLayoutParams(layoutParams);
            }
            count++;

            TextView store_title = (TextView) storeView.findViewById(R.id.store_title);
            final TextView store_bussiness_time = (TextView) storeView.findViewById(R.id.store_bussiness_time);
            final TextView total_tv = (TextView) storeView.findViewById(R.id.total_tv);
            final TextView freight_tv = (TextView) storeView.findViewById(R.id.freight_tv);
            final Button submit_btn = (Button) storeView.findViewById(R.id.submit_btn);
            //商品集合列表
            final LinearLayout cart_list = (LinearLayout) storeView.findViewById(R.id.cart_list);


            store_title.setText(storeCartsBean.getStoreTitle());
            store_bussiness_time.setText(storeCartsBean.getStoreBusinessTime());
            store_bussiness_time.setVisibility(View.VISIBLE);

            // The minimum-order label is built straight from the store's minimum consumption
            // string.
            freight_tv.setText("满" + (storeCartsBean.getMinConsumption()) + "元起送");
            submit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The open state is read when the button is pressed, so a status saved after
                    // rendering still applies.
                    if (isBusinessOpen()) {
                        Intent intent = new Intent(context, PayActivity.class);
                        // PayActivity gets the store's type, id and title, with delivery always
                        // passed as 0.
                        intent.putExtra("FREIGHT_TYPE", storeCartsBean.getType());
                        intent.putExtra("delivery", 0);
                        intent.putExtra("STORE_INFO_ID", storeCartsBean.getStoreId());
                        intent.putExtra("STORE_INFO_TITLE", storeCartsBean.getStoreTitle());
                        context.startActivity(intent);
                    } else {

                        // When no tip text has been stored, a default message is shown.
                        String message = (String) SpUtils.get(context, "business_status_tips", "店铺整理中...");
                        new AlertDialog.Builder(context)
                                .setMessage(message)
                                .setCancelable(true)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // With no stored number the dial intent gets a bare "tel:"
                                        // URI.
                                        String key_init_400 = (String) SpUtils.get(context, "key_init_400", "");
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + key_init_400));
                                        // NEW_TASK lets startActivity run even when context is not
                                        // an Activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                        dialog.dismiss();

                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })

                                .show();


                    }

                }
            });

            total_tv.setText("￥ " + (storeCartsBean.getStoreTotalPrice()));
            // Checkout is allowed only when the selected total reaches the store minimum, for
            // example a total of 30.0 against "20" enables the button, while 15.0 against "20"
            // disables it.
            submit_btn.setEnabled(storeCartsBean.getStoreTotalPrice() >= Float.parseFloat(storeCartsBean.getMinConsumption()));

            for (final ShoppingCart cart : storeCartsBean.getCarts()) {
                final View bucketItemView = LayoutInflater.from(context).inflate(R.layout.list_bucket_item, null);
                final AppCompatCheckBox checkBox = (AppCompatCheckBox) bucketItemView.findViewById(R.id.btnCheck);
                final ImageView imagePreview = (ImageView) bucketItemView.findViewById(R.id.imagePreview);
                final TextView title = (TextView) bucketItemView.findViewById(R.id.title);
                final TextView price = (TextView) bucketItemView.findViewById(R.id.price);
                final TextView btnMinus = (TextView) bucketItemView.findViewById(R.id.btnMinus);
                final TextView amount = (TextView) bucketItemView.findViewById(R.id.amount);
                final TextView stock_tv = (TextView) bucketItemView.findViewById(R.id.stock_tv);
                final TextView txtSelectedAmount = (TextView) bucketItemView.findViewById(R.id.txtSelectedAmount);
                final TextView btnPlus = (TextView) bucketItemView.findViewById(R.id.btnPlus);

                imageLoader.displayImage(cart.getGoods_imgUrl(), imagePreview, imageOptions);
                title.setText(cart.getGoods_title());
                price.setText("￥ " + cart.getPrice());
                txtSelectedAmount.setText("" + cart.getGoods_number());
                amount.setText(cart.getGoods_product_standard());
                // The box starts in the state chosen in loadCart, so an item whose count exceeds
                // stock appears unchecked.
                checkBox.setChecked(cart.getGoods_select());

                if (cart.getGoods_number() > cart.getStock()) {
                    btnPlus.setEnabled(true);
                } else {

                    if (cart.getGoods_number().intValue() == cart.getStock().intValue()) {
                        btnPlus.setEnabled(true);
                    } else {
                        btnPlus.setEnabled(true);
                    }
                }

                btnMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // A one-element array is used because the dialog callback is an inner
                        // class that can capture only final locals but still has to change the
                        // count.
                        final int[] number = {cart.getGoods_number()};// 要改变的商品数量

                        // Only removing the last unit asks for confirmation; larger counts drop by
                        // one straight away in the else branch.
                        if (number[0] == 1) {
                            new AlertDialog.Builder(context)
                                    .setMessage("确认删除？")
                                    .setCancelable(true)
                                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            number[0] = number[0] - 1;
                                            bucketManager.updateCartNumber(cart.getCart_id(), number[0]);
                                            // The store count tracks units, not lines, across the
                                            // store; each minus removes one unit and the card is
                                            // taken away once it reaches zero.
                                            storeCartsBean.setStoreCount(storeCartsBean.getStoreCount() - 1);
                                            // Reaching zero deletes the row from the store bean,
                                            // the database and the list view instead of saving a
                                            // zero quantity.
                                            if (number[0] == 0) {
                                                storeCartsBean.getCarts().remove(cart);
                                                bucketManager.delete(cart);
                                                cart_list.removeView(bucketItemView);
                                            } else {
                                                txtSelectedAmount.setText("" + number[0]);
                                                cart.setGoods_number(number[0]);
                                                bucketManager.insertOrReplace(cart);
                                            }

                                            // Only selected items affect the total: with price
                                            // "12.5" and a total of 50, one minus leaves 37.5, and
                                            // against a minimum of "40" the submit button becomes
                                            // disabled.
                                            float unitPrice = Float.parseFloat(cart.getPrice());
                                            if (cart.getGoods_select()) {
                                                storeCartsBean.setStoreTotalPrice(storeCartsBean.getStoreTotalPrice() - unitPrice);
                                                total_tv.setText("￥ " + (storeCartsBean.getStoreTotalPrice()));
                                                submit_btn.setEnabled(storeCartsBean.getStoreTotalPrice() >= Float.parseFloat(storeCartsBean.getMinConsumption()));

                                            }
                                            // The shared count falls by one unit; onCartChanged is
                                            // called only when it reaches zero, so the view learns
                                            // when the cart is empty.
                                            AppConstants.cartCount--;
                                            if (AppConstants.cartCount <= 0) {
                                                CartPresenterImpl.this.view.onCartChanged();
                                            }
                                            // The store card is removed from the container when
                                            // its last unit is gone.
                                            if (storeCartsBean.getStoreCount() <= 0) {
                                                container.removeView(storeView);
                                            }
                                            EventBus.getDefault().post(new MainEvent(1));
                                            EventBus.getDefault().post(new CategoryEvent(1));

                                            if (number[0] < cart.getStock()) {
                                                checkBox.setEnabled(true);
                                            } else if (number[0] == cart.getStock()) {
                                                checkBox.setEnabled(true);
                                            }


                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();

                        } else {

                            // Here the count is above one, so it is lowered and saved without a
                            // prompt.
                            number[0] = number[0] - 1;
                            bucketManager.updateCartNumber(cart.getCart_id(), number[0]);

                            storeCartsBean.setStoreCount(storeCartsBean.getStoreCount() - 1);
                            if (number[0] == 0) {
                                storeCartsBean.getCarts().remove(cart);
                                bucketManager.delete(cart);
                                cart_list.removeView(bucketItemView);
                            } else {
                                txtSelectedAmount.setText("" + number[0]);
                                cart.setGoods_number(number[0]);
                                bucketManager.insertOrReplace(cart);
                            }

                            // The same total adjustment as in the dialog path, so both paths keep
                            // the store total consistent.
                            float unitPrice = Float.parseFloat(cart.getPrice());
                            if (cart.getGoods_select()) {
                                storeCartsBean.setStoreTotalPrice(storeCartsBean.getStoreTotalPrice() - unitPrice);
                                total_tv.setText("￥ " + (storeCartsBean.getStoreTotalPrice()));
                                submit_btn.setEnabled(storeCartsBean.getStoreTotalPrice() >= Float.parseFloat(storeCartsBean.getMinConsumption()));
                            }

                            AppConstants.cartCount--;
                            if (AppConstants.cartCount <= 0) {
                                CartPresenterImpl.this.view.onCartChanged();
                            }
                            // Same clean-up as in the dialog path, in case the store's unit count
                            // has reached zero.
                            if (storeCartsBean.getStoreCount() <= 0) {
                                container.removeView(storeView);
                            }
                            EventBus.getDefault().post(new MainEvent(1));
                            EventBus.getDefault().post(new CategoryEvent(1));
                        }
                    }
                });
                btnPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int number = cart.getGoods_number();
                        // The stock is a hard ceiling: at count 4 with stock 4 a low-stock toast
                        // is shown and nothing changes.
                        if (number >= cart.getStock()) {
                            ToastUtils2.show(context, context.getString(R.string._low_stocks));
                        } else {
                            number++;
                            // The new count is written through updateCartNumber and also saved in
                            // the cart object via insertOrReplace, so the database and the
                            // in-memory row agree.
                            bucketManager.updateCartNumber(cart.getCart_id(), number);

                            cart.setGoods_number(number);
                            txtSelectedAmount.setText("" + number);
                            bucketManager.insertOrReplace(cart);

                            storeCartsBean.setStoreCount(storeCartsBean.getStoreCount() + 1);
                            float unitPrice = Float.parseFloat(cart.getPrice());
                            if (cart.getGoods_select()) {
                                // Adding a unit to a selected item raises the total by one unit
                                // price, which may enable checkout once the minimum is reached.
                                storeCartsBean.setStoreTotalPrice(storeCartsBean.getStoreTotalPrice() + unitPrice);
                                total_tv.setText("￥ " + (storeCartsBean.getStoreTotalPrice()));
                                submit_btn.setEnabled((storeCartsBean.getStoreTotalPrice() >= Float.parseFloat(storeCartsBean.getMinConsumption())));

                            }
                            // Adding a unit can never empty the cart, so unlike the minus handler
                            // this path does not call onCartChanged.
                            AppConstants.cartCount++;
                            EventBus.getDefault().post(new MainEvent(1));
                            EventBus.getDefault().post(new CategoryEvent(1));
                        }

                    }
                });

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A click listener runs after the box has toggled, so isChecked gives the
                        // new state.
                        final CheckBox checkBox = (CheckBox) view;
                        if (checkBox.isChecked()) {
                            // The current database row is reloaded and only its selection flag is
                            // changed before saving it back.
                            ShoppingCart databaseGoods = bucketManager.findByGoodsID(cart.getGoods_id(), cart.getSuk_id());

                            databaseGoods.setGoods_select(true);
                            bucketManager.insertOrReplace(databaseGoods);
                            float unitPrice = Float.parseFloat(cart.getPrice());
                            // Selecting adds the whole line value, not just one unit: price "12.5"
                            // with count 3 adds 37.5 to the store total.
                            storeCartsBean.setStoreTotalPrice(storeCartsBean.getStoreTotalPrice() + unitPrice * cart.getGoods_number());
                            total_tv.setText("￥ " + (storeCartsBean.getStoreTotalPrice()));
                            submit_btn.setEnabled(storeCartsBean.getStoreTotalPrice() >= Float.parseFloat(storeCartsBean.getMinConsumption()));
                            // The in-memory flag must follow the box, because the plus, minus and
                            // quantity handlers use it to decide whether to change the total.
                            cart.setGoods_select(true);

                        } else {
                            ShoppingCart product = bucketManager.findByGoodsID(cart.getGoods_id(), cart.getSuk_id());
                            product.setGoods_select(false);
                            bucketManager.insertOrReplace(product);

                            float unitPrice = Float.parseFloat(cart.getPrice());
                            // Unselecting subtracts the same whole line value that selecting
                            // added.
                            storeCartsBean.setStoreTotalPrice(storeCartsBean.getStoreTotalPrice() - unitPrice * cart.getGoods_number());
                            total_tv.setText("￥ " + (storeCartsBean.getStoreTotalPrice()));
                            submit_btn.setEnabled(storeCartsBean.getStoreTotalPrice() >= Float.parseFloat(storeCartsBean.getMinConsumption()));
                            cart.setGoods_select(false);
                        }

                    }
                });

                txtSelectedAmount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        QuantityDialog quantityDialog = new QuantityDialog(context);

                        quantityDialog.setOnQuantityConfirmListener(new QuantityDialog.OnQuantityConfirmListener() {
                            @Override
                            public void onConfirm(int quantity) {

                                // Amounts above stock are capped: entering 5 with stock 4 saves 4
                                // and shows the low-stock toast.
                                if (quantity > cart.getStock()) {
                                    quantity = cart.getStock();
                                    ToastUtils2.show(context, context.getString(R.string._low_stocks));
                                }

                                bucketManager.updateCartNumber(cart.getCart_id(), quantity);
                                // The difference must be taken before the new quantity overwrites
                                // the old one; going from 2 to 4 gives a change of 2, and lowering
                                // the amount gives a negative change.
                                int change = quantity - cart.getGoods_number();
                                cart.setGoods_number(quantity);
                                storeCartsBean.setStoreCount(storeCartsBean.getStoreCount() + change);

                                // Adding the signed difference keeps the shared count in step with
                                // the unit counts of all items.
                                AppConstants.cartCount += change;
                                bucketManager.insertOrReplace(cart);

                                txtSelectedAmount.setText("" + quantity);

                                float unitPrice = Float.parseFloat(cart.getPrice());
                                if (cart.getGoods_select()) {
                                    // A selected item's total moves by price times the difference:
                                    // with price "10" and a change of -1 the total drops by 10.
                                    storeCartsBean.setStoreTotalPrice(storeCartsBean.getStoreTotalPrice() + unitPrice * change);
                                    total_tv.setText("￥ " + (storeCartsBean.getStoreTotalPrice()));
                                    submit_btn.setEnabled(storeCartsBean.getStoreTotalPrice() >= Float.parseFloat(storeCartsBean.getMinConsumption()));

                                }
                                EventBus.getDefault().post(new MainEvent(1));
                                EventBus.getDefault().post(new CategoryEvent(1));
                            }
                        });

                        quantityDialog.show();


                    }
                });

                // Each row is added under its own store card, in the order loadAllByStore returned
                // the items.
                cart_list.addView(bucketItemView);

            }

            container.addView(storeView);
        }

        // This closes the loading indicator that loadCart opened, once every card has been added.
        view.hideLoading();
    }

    /**
     * Returns true when no status has been stored, since the default value is "open"; any other
     * stored value counts as closed.
     */
    private boolean isBusinessOpen() {
        String openStatus = (String) SpUtils.get(context, "business_status", "open");
        LogUtil.e("openStatus:" + openStatus);
        return TextUtils.equals("open", openStatus);
    }


}
