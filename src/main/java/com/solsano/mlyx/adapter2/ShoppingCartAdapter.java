/*
 * Binds each shopping-cart row and handles its checkbox, minus and plus buttons, keeping three
 * copies of the cart in step: the adapter's items list, the rows stored through BucketManager, and
 * the global AppConstants.cartCount. Selection and quantity changes are reported as price amounts
 * to the optional SelectionListener and PriceListener. Each quantity change posts MainEvent(1) and
 * CategoryEvent(1) on the default EventBus. A row whose quantity exceeds its stock shows the stock
 * notice and has its plus button and checkbox disabled. Dropping a quantity to zero removes the
 * row from the list and the store, and a count at or below zero fires CartEmptyListener.
 */
package com.solsano.mlyx.adapter2;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.CommonAdapter;
import com.solsano.mlyx.adapter.CommonViewHolder;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.event.CategoryEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.util.ImageOptions;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 *
 *         购物车的adapter
 */
public class ShoppingCartAdapter extends CommonAdapter<ShoppingCart> {

    private ImageLoader imageLoader= ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptions.buildDefaultOptions();

    /**
     * Called on each checkbox click with the new state, the unit price times the quantity, and the
     * item's goods type.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean selected, float price, int supplyGoods);
    }

    public interface CartEmptyListener {
        void onCartEmpty();
    }

    private BucketManager bucketManager;
    private SelectionListener selectionListener;
    private PriceListener priceListener;
    private CartEmptyListener cartEmptyListener;

    /**
     * Receives the price of the single unit added or removed, and is called only for selected
     * rows.
     */
    public interface PriceListener {
        void onPriceAdded(float price);
        void onPriceRemoved(float price);
    }

    public void setCartEmptyListener(CartEmptyListener listener) {
        this.cartEmptyListener = listener;
    }

    public ShoppingCartAdapter(Context context, List<ShoppingCart> items, int layoutResId) {
        super(context, items, layoutResId);
        // One BucketManager per adapter, built from the adapter's context, handles every stored
        // read and write below.
        this.bucketManager = new BucketManager(context);
    }

    private void bindPlaceholder(CommonViewHolder holder, ShoppingCart item) {
    }

    @Override
    public void convert(CommonViewHolder helper, ShoppingCart item, int position) {
        final AppCompatCheckBox checkBox = helper.findView(R.id.btnCheck);
        ImageView imageView = helper.findView(R.id.imagePreview);
        TextView titleTv = helper.findView(R.id.title);
        TextView priceTv = helper.findView(R.id.price);
        TextView minus=helper.findView(R.id.btnMinus);
        TextView amountTv = helper.findView(R.id.amount);
        TextView stockTv = helper.findView(R.id.stock_tv);
        final TextView selectedAmount = helper.findView(R.id.txtSelectedAmount);
        final TextView add=helper.findView(R.id.btnPlus);
        View jianxi=helper.findView(R.id.jianxi);
        View itemDivider=helper.findView(R.id.liner1);
        imageLoader.displayImage(item.getGoods_imgUrl(),imageView,displayOptions);
        titleTv.setText(item.getGoods_title());
        priceTv.setText("￥ "+item.getPrice());
        selectedAmount.setText(item.getGoods_number()+"");
        amountTv.setText(item.getGoods_product_standard());
        // The checkbox state comes from the bound item, so a recycled view does not carry over
        // another row's check.
        checkBox.setChecked(item.getGoods_select());

        // Example: quantity 5 with stock 4 shows the notice and locks plus and the checkbox, while
        // quantity 4 with stock 4 unlocks them. The else branch undoes a lock left on a recycled
        // view.
        if (item.getGoods_number() > item.getStock()) {
            stockTv.setVisibility(View.VISIBLE);
            add.setEnabled(false);
            checkBox.setEnabled(false);
        } else {
            stockTv.setVisibility(View.GONE);
            add.setEnabled(true);
            checkBox.setEnabled(true);
        }
        //数组越界
        if(position==getCount()-1){
            itemDivider.setVisibility(View.GONE);
            jianxi.setVisibility(View.GONE);
        }else {
            // A thin divider separates items of the same store, and jianxi shows when the next
            // row's store differs. The last row shows neither, and checking it first keeps
            // position+1 inside the list.
            if(items.get(position+1).getGoods_store_id()==item.getGoods_store_id()){
               itemDivider.setVisibility(View.VISIBLE);
                jianxi.setVisibility(View.GONE);
            }
            else {
                itemDivider.setVisibility(View.GONE);
                jianxi.setVisibility(View.VISIBLE);
            }
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    // The stored row is looked up by goods id and suk id and rewritten with the
                    // new flag. The in-memory item is updated after the listener runs, so the next
                    // bind shows the same state.
                    ShoppingCart cart = bucketManager.findByGoodsID(item.getGoods_id(), item.getSuk_id());
                    cart.setGoods_select(true);
                    bucketManager.insertOrReplace(cart);

                    float price = Float.parseFloat(item.getPrice());

                    if (selectionListener != null) {
                        // Example: price "12.5" with quantity 2 reports 25.0. Unchecking reports
                        // the same amount with false, so the listener can subtract it.
                        selectionListener.onSelectionChanged(true, price * item.getGoods_number(), item.getGoods_type());
                    }
                    item.setGoods_select(true);
                } else {
                    ShoppingCart cart = bucketManager.findByGoodsID(item.getGoods_id(), item.getSuk_id());
                    cart.setGoods_select(false);
                    bucketManager.insertOrReplace(cart);

                    float price = Float.parseFloat(item.getPrice());

                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(false, price * item.getGoods_number(), item.getGoods_type());
                    }
                    item.setGoods_select(false);
                }
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At quantity 1, the next decrease deletes the row, so it is confirmed first;
                // cancelling changes nothing.
                if (item.getGoods_number() == 1) {
                    // Show confirmation dialog when the item quantity is 1
                    new AlertDialog.Builder(context)
                            .setMessage("确认删除？")
                            .setCancelable(true)
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    decreaseAmount(selectedAmount, stockTv, add, checkBox, item);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    decreaseAmount(selectedAmount, stockTv, add, checkBox, item);
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is written twice, first by cart id through updateCartNumber, then
                // through insertOrReplace of the whole item after its number is set.
                int newAmount = item.getGoods_number() + 1;
                bucketManager.updateCartNumber(item.getCart_id(), newAmount); // Update in database
                item.setGoods_number(newAmount);
                selectedAmount.setText(newAmount + "");
                bucketManager.insertOrReplace(item);

                float price = Float.parseFloat(item.getPrice());

                // Only one unit price is added, matching the single unit added; an unselected row
                // changes no total.
                if (priceListener != null && item.getGoods_select()) {
                    priceListener.onPriceAdded(price);
                }

                // AppConstants.cartCount is used as a global count of units in the cart. It goes
                // up by one on each "+", and decreaseAmount compares it against zero to detect an
                // empty cart.
                AppConstants.cartCount++;
                EventBus.getDefault().post(new MainEvent(1));
                EventBus.getDefault().post(new CategoryEvent(1));


                // Going over stock unchecks a checked row through performClick. That toggles the
                // box and runs the checkbox listener above, so the selection listener subtracts
                // the row's total before the box is disabled.
                if (newAmount > item.getStock()) {
                    stockTv.setVisibility(View.VISIBLE);
                    add.setEnabled(false);
                    if (checkBox.isChecked()) {
                        checkBox.performClick();
                    }
                    checkBox.setEnabled(false);
                }
            }
        });
    }

    /**
     * Both minus paths share this method, which lowers the quantity by one and keeps the list, the
     * store, the totals and the global count in step.
     */
    private void decreaseAmount(TextView selectedAmount, TextView stockTv, TextView add, CheckBox checkBox, ShoppingCart item) {
        int newAmount = item.getGoods_number() - 1;
        bucketManager.updateCartNumber(item.getCart_id(), newAmount); // Update in database
        // At zero, the item leaves both the list and the store, and the whole list is redrawn
        // rather than just this row.
        if(newAmount==0){
            // If quantity becomes 0, delete the item from the list
            items.remove(item);
            bucketManager.delete(item);
            notifyDataSetChanged();
        }else {
            selectedAmount.setText(newAmount + "");
            item.setGoods_number(newAmount);
            bucketManager.insertOrReplace(item);
        }
        float price = Float.parseFloat(item.getPrice());

        // The item keeps its selection flag after removal, so a selected row deleted at quantity 1
        // still reports its last unit price as removed.
        if (priceListener != null && item.getGoods_select()) {
            priceListener.onPriceRemoved(price);
        }

        AppConstants.cartCount--;

        // Example: with cartCount at 1, removing the last unit brings it to 0 and fires
        // onCartEmpty.
        if(AppConstants.cartCount <=0){
            if (cartEmptyListener != null) {
                cartEmptyListener.onCartEmpty();
            }
        }

        EventBus.getDefault().post(new MainEvent(1));
        EventBus.getDefault().post(new CategoryEvent(1));


        // 更新UI
        if (newAmount <= item.getStock()) {
            stockTv.setVisibility(View.GONE);
            add.setEnabled(true);
            checkBox.setEnabled(true);
        }
    }
    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setPriceListener(PriceListener listener) {
        this.priceListener = listener;
    }
}
