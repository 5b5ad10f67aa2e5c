/*
 * Binds search-result goods to rows showing title, prices, sku text, first image and count
 * controls, and lets the user change how many of each item sit in a local cart. The cart row is
 * looked up through BucketManager by item id and parsed sku id. Plus, minus and the count dialog
 * each re-read that row, change its goods number, store it back, adjust AppConstants.cartCount and
 * post events. With a stored user id, plus and minus also send the change through creatCart or
 * updateCartNumber, while the dialog calls updateCartNumber whatever the user id. addItems appends
 * a further page of results.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.SearchItemBean;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.CategoryEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.util.ImageOptions;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.widget.QuantityDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SearchItemAdapter extends CommonAdapter<SearchItemBean.ItemsBean> {
    ImageLoader imageLoader = ImageLoader.getInstance();
    BucketManager bucketManager = new BucketManager(context);
    /**
     * One set of display options is shared by every row's image request.
     */
    DisplayImageOptions displayOptions = ImageOptions.buildDefaultOptions();

    public SearchItemAdapter(Context context, List<SearchItemBean.ItemsBean> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(final CommonViewHolder viewHolder, final SearchItemBean.ItemsBean item, int position) {
        ImageView iv_goods = viewHolder.findView(R.id.iv_goods);
        TextView item_type_tv = viewHolder.findView(R.id.item_type_tv);
        TextView tv_goods_title = viewHolder.findView(R.id.tv_goods_title);
        TextView tv_goods_standard = viewHolder.findView(R.id.tv_goods_standard);
        TextView tv_goods_preferential_cost = viewHolder.findView(R.id.tv_goods_preferential_cost);
        TextView tv_goods_original_cost = viewHolder.findView(R.id.tv_goods_original_cost);
        final TextView tv_goods_count = viewHolder.findView(R.id.tv_goods_count);
        final TextView minus = viewHolder.findView(R.id.iv_goods_minus);
        TextView plus = viewHolder.findView(R.id.iv_goods_plus);

        item_type_tv.setVisibility(View.GONE);
        tv_goods_title.setText(item.getItem_sku_title());
        tv_goods_preferential_cost.setText(item.getPrice());
        tv_goods_original_cost.setText(item.getPrice_original());
        // OR-ing the strike-through flag into the existing paint flags keeps the text's other
        // paint settings intact.
        tv_goods_original_cost.getPaint().setFlags(tv_goods_original_cost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_goods_standard.setText(item.getSku_value());

        // Only the first image is shown, when the list has one; otherwise a recycled row's picture
        // is cleared.
        if (item.getImages_url() != null && !item.getImages_url().isEmpty() && item.getImages_url().get(0) != null) {
            imageLoader.displayImage(item.getImages_url().get(0), iv_goods, displayOptions);
        } else {
            imageLoader.displayImage(null, iv_goods, displayOptions);
        }

        // The sku id must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException otherwise, here and in each click handler.
        ShoppingCart cart = bucketManager.findByGoodsID(item.getItem_id(), Integer.parseInt(item.getSku_id()));
        // The count and minus button are shown only when a cart row exists; INVISIBLE rather than
        // GONE keeps their space in the layout.
        if (cart != null) {
            minus.setVisibility(View.VISIBLE);
            tv_goods_count.setVisibility(View.VISIBLE);
            tv_goods_count.setText(String.valueOf(cart.getGoods_number()));
        } else {
            tv_goods_count.setVisibility(View.INVISIBLE);
            minus.setVisibility(View.INVISIBLE);
        }

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every click re-reads the user type and the cart row, so the handler never trusts
                // the state that existed when the row was bound.
                int type = item.getType();
                int userType = SpUtils.getUserType(context);

                // When checkTypeAndTips returns false, the click changes nothing.
                if (bucketManager.checkTypeAndTips(userType, type)) {
                    String userId = (String) SpUtils.get(context, "user_id", "");
                    ShoppingCart cart = bucketManager.findByGoodsID(item.getItem_id(), Integer.parseInt(item.getSku_id()));
                    // A missing stock value is treated as 100, e.g. with stock "3" and 3 already
                    // in the cart, the next click gives 4 > 3 and is refused.
                    int stock = item.getStock() != null ? Integer.parseInt(item.getStock()) : 100;
                    if (cart == null) {

                        // A stock of 0 or less refuses even the first unit.
                        if (1 > stock) {
                            ToastUtils2.show(context, context.getString(R.string._low_stocks));
                        } else {
                            ShoppingCart bucket = new ShoppingCart();
                            bucket.setCart_id(0);
                            bucket.setGoods_number(1);
                            bucket.setGoods_id(item.getItem_id());
                            bucket.setSuk_id(Integer.parseInt(item.getSku_id()));
                            bucket.setPrice(item.getPrice());
                            bucket.setFreight(item.getFreight());
                            if (item.getImages_url() != null && !item.getImages_url().isEmpty() && item.getImages_url().get(0) != null) {
                                bucket.setGoods_imgUrl(item.getImages_url().get(0));
                            }
                            bucket.setGoods_preferential_cost(item.getPrice());
                            bucket.setGoods_original_cost(item.getPrice_original());
                            bucket.setGoods_store_id(Integer.parseInt(item.getStore_id()));
                            bucket.setGoods_store_title(item.getStore_title());
                            // Type 100 stores the parsed stock or 100 when none is given, type 200
                            // stores Integer.MAX_VALUE, and any other type never calls setStock.
                            // The count dialog later caps edits by this stored value.
                            if (item.getType() == 100) {
                                if (item.getStock() != null) {
                                    bucket.setStock(Integer.parseInt(item.getStock()));
                                } else {
                                    bucket.setStock(100);
                                }
                            } else if (item.getType() == 200) {
                                bucket.setStock(Integer.MAX_VALUE);
                            }
                            bucket.setGoods_title(item.getItem_sku_title());
                            bucket.setGoods_select(true);
                            bucket.setGoods_product_standard(item.getSku_value());
                            bucket.setGoods_category(item.getCategory_id());
                            bucket.setFreight(item.getFreight());
                            bucket.setGoods_type(type);
                            bucket.setPreview_page(item.getTarget_url());
                            // The local row is saved before the remote call, so the local cart
                            // holds the item even when no user id is stored.
                            bucketManager.insertOrReplace(bucket);

                            // An empty user id, the default read above, skips the remote cart
                            // call.
                            if (!"".equals(userId)) {
                                //加入购物车
                                bucketManager.creatCart(bucket);
                            }
                            // AppConstants.cartCount works as a running total of units in the
                            // cart: +1 per add, -1 per remove, plus the difference on a dialog
                            // edit.
                            AppConstants.cartCount++;

                            // Each change posts the same three events, each built with 1.
                            EventBus.getDefault().post(new CartEvent(1));
                            EventBus.getDefault().post(new MainEvent(1));
                            EventBus.getDefault().post(new CategoryEvent(1));

                            // The controls are updated in place rather than by rebinding the list,
                            // so only this row changes.
                            tv_goods_count.setText(String.valueOf(1));
                            minus.setVisibility(View.VISIBLE);
                            tv_goods_count.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // Stock is checked against the new total, e.g. cart 2 and stock 3 gives 3,
                        // which is accepted, and the next click gives 4, which is refused.
                        int count_number = cart.getGoods_number() + 1;
                        if (count_number > stock) {
                            ToastUtils2.show(context, context.getString(R.string._low_stocks));
                        } else {
                            AppConstants.cartCount++;
                            cart.setGoods_number(count_number);
                            tv_goods_count.setText(String.valueOf(count_number));
                            tv_goods_count.setText(String.valueOf(count_number));
                            minus.setVisibility(View.VISIBLE);
                            tv_goods_count.setVisibility(View.VISIBLE);
                            // The local row is saved before the remote count update, as in the add
                            // branch.
                            bucketManager.insertOrReplace(cart);
                            EventBus.getDefault().post(new CartEvent(1));
                            EventBus.getDefault().post(new MainEvent(1));
                            EventBus.getDefault().post(new CategoryEvent(1));

                            if (!"".equals(userId)) {
                                bucketManager.updateCartNumber(cart.getCart_id(), count_number);
                            }
                        }

                    }
                }
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = (String) SpUtils.get(context, "user_id", "");
                ShoppingCart cart = bucketManager.findByGoodsID(item.getItem_id(), Integer.parseInt(item.getSku_id()));

                if (cart != null) {
                    // cartCount is lowered on every click that finds a row, including the click
                    // that takes the count to zero.
                    int count_number = cart.getGoods_number() - 1;
                    AppConstants.cartCount--;
                    // Reaching zero hides the controls and deletes the local row, and the
                    // insertOrReplace below is skipped so the deleted row is not written back.
                    if (count_number <= 0) {
                        minus.setVisibility(View.INVISIBLE);
                        tv_goods_count.setVisibility(View.INVISIBLE);
                        bucketManager.delete(cart);
                    }
                    tv_goods_count.setText(String.valueOf(count_number));
                    cart.setGoods_number(count_number);
                    if (count_number > 0) bucketManager.insertOrReplace(cart);
                    EventBus.getDefault().post(new CartEvent(1));
                    EventBus.getDefault().post(new MainEvent(1));
                    EventBus.getDefault().post(new CategoryEvent(1));
                    if (!"".equals(userId)) {
                        // For a stored user id the remote count is updated even when it has
                        // dropped to zero.
                        bucketManager.updateCartNumber(cart.getCart_id(), count_number);
                    }
                }
            }
        });
        tv_goods_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built for each tap on the count.
                QuantityDialog quantityDialog = new QuantityDialog(context);
                quantityDialog.setOnQuantityConfirmListener(new QuantityDialog.OnQuantityConfirmListener() {
                    @Override
                    public void onConfirm(int qty) {
                        // The cart row is fetched when the quantity is confirmed, not when the
                        // dialog opens, so changes made in between are seen.
                        ShoppingCart cart = bucketManager.findByGoodsID(item.getItem_id(), Integer.parseInt(item.getSku_id()));
                        if (cart != null) {
                            int number;
                            int stock = cart.getStock();
                            // Quantities above the stored stock are cut down to it with a toast,
                            // e.g. qty 10 with stock 5 sets 5.
                            if (qty > stock) {
                                number = stock;
                                ToastUtils2.show(context, context.getString(R.string._low_stocks));
                            } else {
                                number = qty;
                            }
                            bucketManager.updateCartNumber(cart.getCart_id(), number);
                            // The difference must be taken before setGoods_number overwrites the
                            // old count, e.g. old 2 and new 5 adds 3 to cartCount.
                            int difference = number - cart.getGoods_number();
                            cart.setGoods_number(number);
                            AppConstants.cartCount = difference + AppConstants.cartCount;
                            bucketManager.insertOrReplace(cart);
                            tv_goods_count.setText("" + number);
                            // Only MainEvent is posted after a dialog edit, unlike plus and minus,
                            // which post all three events.
                            EventBus.getDefault().post(new MainEvent(1));
                        }
                    }
                });
                quantityDialog.show();
            }
        });
    }

    /**
     * 添加刷新的数据
     */
    public void addItems(List<SearchItemBean.ItemsBean> items) {
        // The new page is appended to the adapter's existing list and the whole list is rebound.
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

}
