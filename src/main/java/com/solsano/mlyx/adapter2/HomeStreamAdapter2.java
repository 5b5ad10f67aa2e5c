/*
 * Binds a home-feed list of HomeStream items into four row layouts: featured goods (three shop or
 * wholesale products), an activity card, an article with one or no image, and an article with
 * three images. getItemViewType picks the type from the item's status strings and image count, and
 * convert fills that type's views. Each bind replaces the row's click listeners, so a recycled row
 * acts on its current item. Goods taps either open the detail screen through openGoodsDetail or go
 * through addToCart, which updates the local cart in BucketManager, syncs it when logged in, bumps
 * the shared cart counter and posts a CartEvent. The host context has to be a MainActivity2, since
 * several handlers cast it.
 */
package com.solsano.mlyx.adapter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.CommonViewHolder;
import com.solsano.mlyx.adapter.MultiItemAdapter;
import com.solsano.mlyx.activity.GoodsDetailActivity;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.WebViewActivity;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.HomeStream;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.util.ImageOptions;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.constant.AppConstants;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;

import java.util.List;

/**
 * Works on the inherited items, context and layoutIds of MultiItemAdapter directly rather than
 * keeping its own copies.
 */
public class HomeStreamAdapter2 extends MultiItemAdapter<HomeStream.ItemsBean> {

    /**
     * Universal Image Loader singleton; every image in the feed goes through it with the same
     * displayOptions, built once per adapter.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptions.buildDefaultOptions();
    /**
     * Local cart store created from the adapter's context; both the add buttons and addToCart use
     * it to check whether the user type may buy a goods type, and addToCart also reads and writes
     * cart rows through it.
     */
    private BucketManager bucketManager;

    /**
     * getViewTypeCount reports layoutIds.length and getItemViewType returns 0 to 3, so four
     * layouts are expected here, one for each type.
     */
    public HomeStreamAdapter2(Context context, List<HomeStream.ItemsBean> items, int[] layoutIds) {
        super(context, items, layoutIds);
        bucketManager = new BucketManager(context);
    }

    @Override
    public void convert(CommonViewHolder holder, final HomeStream.ItemsBean item, int position) {
        // The type is recomputed from the item; type 0 covers shop rows, wholesale rows and any
        // item with no status set to "1".
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            //流铺置顶商品
            case 0:
            {
                //专场名
                TextView tvShopSpecialName = holder.findView(R.id.tv_shop_special_name);
                //"更多"布局
                LinearLayout llShopMore = holder.findView(R.id.ll_shop_more);
                //商品图片
                ImageView ivShop = holder.findView(R.id.iv_shop);
                //商品标题
                TextView tvShopName = holder.findView(R.id.tv_shop_name);
                //商品规格
                TextView tvShopStandard = holder.findView(R.id.tv_shop_standard);
                //商品原价
                TextView tvShopOriginalCost = holder.findView(R.id.tv_shop_original_cost);
                //商品优惠价格
                TextView tvShopPreferentialCost = holder.findView(R.id.tv_shop_preferential_cost);
                //添加购物车按钮
                final TextView shopPlusTv1 = holder.findView(R.id.shop_plus_tv1);
                // Each product cell has its own container, add button and five display views; the
                // container receives the tap that opens the detail page.
                final RelativeLayout shop1Rl = holder.findView(R.id.shop1_rl);

                ImageView ivShop2 = holder.findView(R.id.iv_shop2);
                TextView tvShopName2 = holder.findView(R.id.tv_shop_name2);
                TextView tvShopStandard2 = holder.findView(R.id.tv_shop_standard2);
                TextView tvShopOriginalCost2 = holder.findView(R.id.tv_shop_original_cost2);
                TextView tvShopPreferentialCost2 = holder.findView(R.id.tv_shop_preferential_cost2);
                final TextView shopPlusTv2 = holder.findView(R.id.shop_plus_tv2);
                final RelativeLayout shop2Rl = holder.findView(R.id.shop2_rl);

                ImageView ivShop3 = holder.findView(R.id.iv_shop3);
                TextView tvShopName3 = holder.findView(R.id.tv_shop_name3);
                TextView tvShopStandard3 = holder.findView(R.id.tv_shop_standard3);
                TextView tvShopOriginalCost3 = holder.findView(R.id.tv_shop_original_cost3);
                TextView tvShopPreferentialCost3 = holder.findView(R.id.tv_shop_preferential_cost3);
                final TextView shopPlusTv3 = holder.findView(R.id.shop_plus_tv3);
                final RelativeLayout shop3Rl = holder.findView(R.id.shop3_rl);

                // Shop goods take priority over wholesale, matching getItemViewType; "1".equals
                // keeps a null status from throwing, and when neither status is "1" nothing in
                // this row is set.
                if ("1".equals(item.getStream_shop_status())) {

                    tvShopSpecialName.setText(item.getStream_shop_special_name());
                    // Passes the item's special name, both more values and the client type to
                    // MainActivity2.showSpecialMore; the cast throws ClassCastException if the
                    // adapter was built with another context.
                    llShopMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity2)context).showSpecialMore(item.getStream_shop_special_name(),item.getStream_parents_more(),
                                    item.getStream_child_more(),item.getStream_client_type());

                        }
                    });

                    // The three cells read entries 0, 1 and 2, so a list with fewer than three
                    // throws IndexOutOfBoundsException partway through binding, and a null list
                    // throws NullPointerException.
                    final List<HomeStream.ItemsBean.StreamShopItemBean> stream_shop_item = item.getStream_shop_item();
                    imageLoader.displayImage(stream_shop_item.get(0).getStream_shop_sku().getImage_url(), ivShop, displayOptions);
                    tvShopName.setText(stream_shop_item.get(0).getStream_shop_title());
                    tvShopStandard.setText(stream_shop_item.get(0).getStream_shop_product_standard());
                    tvShopPreferentialCost.setText(stream_shop_item.get(0).getStream_shop_sku().getPrice() + "");
                    // An original price of exactly 0 hides the label with INVISIBLE, which keeps
                    // its space so the cell does not shift; any other value is shown and struck
                    // through.
                    if (stream_shop_item.get(0).getStream_shop_sku().getPrice_original() == 0) {
                        tvShopOriginalCost.setVisibility(View.INVISIBLE);
                    } else {
                        tvShopOriginalCost.setVisibility(View.VISIBLE);
                        tvShopOriginalCost.setText(stream_shop_item.get(0).getStream_shop_sku().getPrice_original() + "");
                        // Strike-through is added to the paint's existing flags.
                        tvShopOriginalCost.getPaint().setFlags(tvShopOriginalCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // The add button checks the purchase rule before calling addToCart, which runs
                    // the same check again; a false result leaves the cart untouched.
                    shopPlusTv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int type = stream_shop_item.get(0).getStream_shop_sku().getType();
                            // The user type is read when the button is tapped, not when the row is
                            // bound, so a change of user after drawing is already taken into
                            // account.
                            int userType = SpUtils.getUserType(context);
                            if(bucketManager.checkTypeAndTips(userType,type)){
                                addToCart(stream_shop_item.get(0),shopPlusTv1);
                            }
                        }
                    });
                    // Tapping anywhere in the first cell opens that product's detail page; cells 2
                    // and 3 repeat the same binding with entries 1 and 2.
                    shop1Rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGoodsDetail(stream_shop_item.get(0));
                        }
                    });
                    imageLoader.displayImage(stream_shop_item.get(1).getStream_shop_sku().getImage_url(), ivShop2, displayOptions);
                    tvShopName2.setText(stream_shop_item.get(1).getStream_shop_title());
                    tvShopStandard2.setText(stream_shop_item.get(1).getStream_shop_product_standard());
                    tvShopPreferentialCost2.setText(stream_shop_item.get(1).getStream_shop_sku().getPrice() + "");
                    if (stream_shop_item.get(1).getStream_shop_sku().getPrice_original() == 0) {
                        tvShopOriginalCost2.setVisibility(View.INVISIBLE);
                    } else {
                        tvShopOriginalCost2.setVisibility(View.VISIBLE);
                        tvShopOriginalCost2.setText(stream_shop_item.get(1).getStream_shop_sku().getPrice_original() + "");
                        tvShopOriginalCost2.getPaint().setFlags(tvShopOriginalCost2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    shopPlusTv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int type = stream_shop_item.get(1).getStream_shop_sku().getType();
                            int userType = SpUtils.getUserType(context);
                            if(bucketManager.checkTypeAndTips(userType,type)){
                                addToCart(stream_shop_item.get(1),shopPlusTv2);
                            }
                        }
                    });
                    shop2Rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGoodsDetail(stream_shop_item.get(1));

                        }
                    });
                    imageLoader.displayImage(stream_shop_item.get(2).getStream_shop_sku().getImage_url(), ivShop3, displayOptions);
                    tvShopName3.setText(stream_shop_item.get(2).getStream_shop_title());
                    tvShopStandard3.setText(stream_shop_item.get(2).getStream_shop_product_standard());
                    tvShopPreferentialCost3.setText(stream_shop_item.get(2).getStream_shop_sku().getPrice() + "");
                    if (stream_shop_item.get(2).getStream_shop_sku().getPrice_original() == 0) {
                        tvShopOriginalCost3.setVisibility(View.INVISIBLE);
                    } else {
                        tvShopOriginalCost3.setVisibility(View.VISIBLE);
                        tvShopOriginalCost3.setText(stream_shop_item.get(2).getStream_shop_sku().getPrice_original() + "");
                        tvShopOriginalCost3.getPaint().setFlags(tvShopOriginalCost3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    shopPlusTv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int type = stream_shop_item.get(2).getStream_shop_sku().getType();
                            int userType = SpUtils.getUserType(context);
                            if(bucketManager.checkTypeAndTips(userType,type)){
                                addToCart(stream_shop_item.get(2),shopPlusTv3);
                            }
                        }
                    });
                    shop3Rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGoodsDetail(stream_shop_item.get(2));

                        }
                    });
                } else if ("1".equals(item.getStream_wholesale_status())) {
                    // Wholesale rows reuse the same header and three cells, with the wholesale
                    // special name as the header title.
                    tvShopSpecialName.setText(item.getStream_wholesale_special_name());
                    llShopMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    // Like the shop branch, this needs at least three wholesale entries. The cost
                    // strings are shown as given, with no hiding or strike-through, also on a row
                    // recycled from shop goods.
                    List<HomeStream.ItemsBean.StreamWholesaleItemBean> stream_wholesale_item = item.getStream_wholesale_item();
                    // Wholesale entries carry their image URL and costs directly rather than
                    // through a SKU object, and the costs go to setText without conversion.
                    imageLoader.displayImage(stream_wholesale_item.get(0).getStream_wholesale_imgUrl(), ivShop, displayOptions);

                    tvShopName.setText(stream_wholesale_item.get(0).getStream_wholesale_title());
                    tvShopStandard.setText(stream_wholesale_item.get(0).getStream_wholesale_product_standard());
                    tvShopOriginalCost.setVisibility(View.VISIBLE);
                    tvShopOriginalCost.getPaint().setFlags(tvShopOriginalCost.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    tvShopOriginalCost.setText(stream_wholesale_item.get(0).getStream_wholesale_original_cost());
                    tvShopPreferentialCost.setText(stream_wholesale_item.get(0).getStream_wholesale_preferential_cost());
                    // Even with empty bodies, setting these listeners replaces any add-to-cart or
                    // detail listener left from a shop row this view showed before, so taps on
                    // wholesale cells do nothing.
                    shopPlusTv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    shop1Rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    imageLoader.displayImage(stream_wholesale_item.get(1).getStream_wholesale_imgUrl(), ivShop2, displayOptions);
                    tvShopName2.setText(stream_wholesale_item.get(1).getStream_wholesale_title());
                    tvShopStandard2.setText(stream_wholesale_item.get(1).getStream_wholesale_product_standard());
                    tvShopOriginalCost2.setVisibility(View.VISIBLE);
                    tvShopOriginalCost2.getPaint().setFlags(tvShopOriginalCost2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    tvShopOriginalCost2.setText(stream_wholesale_item.get(1).getStream_wholesale_original_cost());
                    tvShopPreferentialCost2.setText(stream_wholesale_item.get(1).getStream_wholesale_preferential_cost());
                    shopPlusTv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    shop2Rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    imageLoader.displayImage(stream_wholesale_item.get(2).getStream_wholesale_imgUrl(), ivShop3, displayOptions);
                    tvShopName3.setText(stream_wholesale_item.get(2).getStream_wholesale_title());
                    tvShopStandard3.setText(stream_wholesale_item.get(2).getStream_wholesale_product_standard());
                    tvShopOriginalCost3.setVisibility(View.VISIBLE);
                    tvShopOriginalCost3.getPaint().setFlags(tvShopOriginalCost3.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    tvShopOriginalCost3.setText(stream_wholesale_item.get(2).getStream_wholesale_original_cost());
                    tvShopPreferentialCost3.setText(stream_wholesale_item.get(2).getStream_wholesale_preferential_cost());
                    shopPlusTv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    shop3Rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                break;
            }
            //流铺中部活动
            case 1:
            {

                TextView tvActivityTitle = holder.findView(R.id.tv_activity_title);
                TextView tvActivityCategory = holder.findView(R.id.tv_activity_category);
                TextView tvActivityAddressTime = holder.findView(R.id.tv_activity_address_time);
                TextView tvActivityPhoto = holder.findView(R.id.tv_activity_photo);
                TextView tvActivityPageView = holder.findView(R.id.tv_activity_page_view);
                TextView tvActivityCount = holder.findView(R.id.tv_activity_count);
                ImageView ivActivityPhoto = holder.findView(R.id.iv_activity_photo);
                LinearLayout activityLl = holder.findView(R.id.activity_ll);

                    // The activity status is not checked again here, since getItemViewType returns
                    // 1 only when that status is "1".
                    imageLoader.displayImage(item.getStream_activity_imgUrl(), ivActivityPhoto, displayOptions);
                    tvActivityTitle.setText(item.getStream_activity_title());
                    tvActivityCategory.setText(item.getStream_activity_category());
                    tvActivityAddressTime.setText(item.getStream_activity_place());
                    tvActivityPhoto.setText(item.getStream_activity_photo());
                    tvActivityPageView.setText(item.getStream_activity_page_view());
                    tvActivityCount.setText(item.getStream_apply_count());
                    // Sends the activity's target URL, image URL, title and body to
                    // WebViewActivity with TYPE 2; the article rows send TYPE 1 instead.
                    activityLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("URL", item.getStream_activity_target());
                            intent.putExtra("TYPE", 2);
                            intent.putExtra("IMG_URL", item.getStream_activity_imgUrl());
                            intent.putExtra("TITLE", item.getStream_activity_title());
                            intent.putExtra("TEXT", item.getStream_activity_body());
                            intent.setClass(context, WebViewActivity.class);
                            context.startActivity(intent);
                        }
                    });
                break;
            }

            //文章一张图或无图
            case 2:
            {
                TextView tvInfoTitle = holder.findView(R.id.tv_info_title);
                TextView tvInfoBody = holder.findView(R.id.tv_info_body);
                ImageView ivInfo = holder.findView(R.id.iv_info);
                TextView tvInfoPageView = holder.findView(R.id.tv_info_page_view);
                TextView tvInfoPublishedTime = holder.findView(R.id.tv_info_published_time);
                LinearLayout info1Ll = holder.findView(R.id.info_1_ll);
                List<String> stream_info_imgUrls = items.get(position).getStream_info_imgUrls();

                // A null or empty list hides the image with GONE, which removes its space;
                // otherwise only the first URL is shown. For example, a list of two URLs shows one
                // image, because getItemViewType sends only lists with fewer than three URLs to
                // this type.
                if (stream_info_imgUrls == null || stream_info_imgUrls.size() == 0) {
                    ivInfo.setVisibility(View.GONE);
                }else if(stream_info_imgUrls.size() > 0){
                    ivInfo.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(stream_info_imgUrls.get(0), ivInfo, displayOptions);
                }

                tvInfoTitle.setText(item.getStream_info_title());
                tvInfoBody.setText(item.getStream_info_body());
                tvInfoPageView.setText(item.getStream_info_page_view());
                tvInfoPublishedTime.setText(item.getStream_info_published_at());
                // IMG_URL comes from the item's single image-URL field, not from the list shown
                // above; the three-image row sends the same extras.
                info1Ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("URL", item.getStream_info_target());
                        intent.putExtra("TYPE", 1);
                        intent.putExtra("IMG_URL", item.getStream_info_imgUrl());
                        intent.putExtra("TITLE", item.getStream_info_title());
                        intent.putExtra("TEXT", item.getStream_info_body());
                        intent.setClass(context, WebViewActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            }
            //文章三张图
            case 3:
            {
                // This layout uses info_title_tv, a different title id from the one-image row, but
                // shares the page-view and published-time ids.
                TextView infoTitleTv = holder.findView(R.id.info_title_tv);
                TextView tvInfoPageView = holder.findView(R.id.tv_info_page_view);
                TextView tvInfoPublishedTime = holder.findView(R.id.tv_info_published_time);
                ImageView streamIntoIv1 = holder.findView(R.id.stream_into_iv1);
                ImageView streamIntoIv2 = holder.findView(R.id.stream_into_iv2);
                ImageView streamIntoIv3 = holder.findView(R.id.stream_into_iv3);
                LinearLayout info3Ll = holder.findView(R.id.info_3_ll);

                // getItemViewType returns 3 only when the list holds three or more URLs, so
                // indexes 0 to 2 exist; any URLs after the third are ignored.
                imageLoader.displayImage(item.getStream_info_imgUrls().get(0), streamIntoIv1, displayOptions);
                imageLoader.displayImage(item.getStream_info_imgUrls().get(1), streamIntoIv2, displayOptions);
                imageLoader.displayImage(item.getStream_info_imgUrls().get(2), streamIntoIv3, displayOptions);
                infoTitleTv.setText(item.getStream_info_title());
                tvInfoPageView.setText(item.getStream_info_page_view());
                tvInfoPublishedTime.setText(item.getStream_info_published_at());
                info3Ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("URL", item.getStream_info_target());
                        intent.putExtra("TYPE", 1);
                        intent.putExtra("IMG_URL", item.getStream_info_imgUrl());
                        intent.putExtra("TITLE", item.getStream_info_title());
                        intent.putExtra("TEXT", item.getStream_info_body());
                        intent.setClass(context, WebViewActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            }

            //默认
            default:
                break;

        }
    }
    /**
     * Packs the product for GoodsDetailActivity: DATA_KEY 1 with the bean as a Parcelable, its SKU
     * target URL and image URL, and the title under both GOODS_TITLE and GOODS_TEXT. It starts
     * through MainActivity2.startActivityForResult with request code 1, so the result is delivered
     * to that activity, not to this adapter.
     */
    private void openGoodsDetail(HomeStream.ItemsBean.StreamShopItemBean bean){
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("DATA_KEY", 1);
        bundle.putParcelable("DATA_VALUE",bean);
        bundle.putString("GOODS_URL", bean.getStream_shop_sku().getSku_target_url());
        bundle.putString("GOODS_IMG_URL",bean.getStream_shop_sku().getImage_url());
        bundle.putString("GOODS_TITLE",bean.getStream_shop_title());
        bundle.putString("GOODS_TEXT",bean.getStream_shop_title());
        intent.putExtras(bundle);
        ((MainActivity2)context).startActivityForResult(intent,1);
    }

    /**
     * Chooses the row type by priority: shop status "1" gives 0, else activity status "1" gives 1,
     * else info status "1" gives 2 or 3 depending on image count, and everything else, wholesale
     * rows included, stays 0. Example: an info item with two URLs or a null list gives 2, one with
     * three or more gives 3, and an item with both shop and activity at "1" gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if ("1".equals(items.get(position).getStream_shop_status())) {
            type = 0;
        } else if ("1".equals(items.get(position).getStream_activity_status())) {
            type = 1;
        } else if ("1".equals(items.get(position).getStream_info_status())) {
            List<String> stream_info_imgUrls = items.get(position).getStream_info_imgUrls();
            if (stream_info_imgUrls == null) {
                type = 2;
            } else if (stream_info_imgUrls.size() < 3) {
                type = 2;
            } else if (stream_info_imgUrls.size() >= 3) {
                type = 3;
            }
        }
        return type;
    }

    /**
     * Under the Android adapter contract, returned types must be below this count; the largest
     * type here is 3, so layoutIds needs at least four entries.
     */
    @Override
    public int getViewTypeCount() {
        return layoutIds.length;
    }

    /**
     * Adds one unit of the product's SKU to the cart, keeping the count within stock, and returns
     * early with a low-stock toast when it cannot. Only after a successful add does it increment
     * AppConstants.cartCount, run MainActivity2's animation on the tapped view and post
     * CartEvent(1).
     */
    public void addToCart(HomeStream.ItemsBean.StreamShopItemBean bean,View view){
        int type = bean.getStream_shop_sku().getType();
        int userType = SpUtils.getUserType(context);

        if(bucketManager.checkTypeAndTips(userType,type)){
            try {
                HomeStream.ItemsBean.StreamItemSku stream_shop_sku = bean.getStream_shop_sku();
                // The lookup key is the SKU's item id as a string plus its SKU id, so another SKU
                // of the same item gets its own cart row.
                ShoppingCart cart = bucketManager.findByGoodsID(String.valueOf(stream_shop_sku.getItem_id()),stream_shop_sku.getSku_id());
                //判断商品数量与库存
                if(cart != null){
                    int cartCount = cart.getGoods_number();
                    // A row already at or above stock is refused. Example: with stock 5, a cart
                    // count of 4 becomes 5 and is saved; the next tap sees 5 >= 5 and only shows
                    // the toast.
                    if(cartCount >= stream_shop_sku.getStock()){
                        ToastUtils2.show(context,context.getString(R.string._low_stocks));
                        return;
                    }else {
                        cartCount += 1;
                    }
                    cart.setGoods_number(cartCount);
                    // The local row is written first; for a logged-in user, updateCartNumber is
                    // then called with the row's cart id and the new count.
                    bucketManager.insertOrReplace(cart);
                    if(SpUtils.isLoggedIn(context)){
                        bucketManager.updateCartNumber(cart.getCart_id(),cartCount);
                    }
                }else {
                    int goodsNum = 1;
                    // A new item needs at least one unit in stock.
                    if(goodsNum > stream_shop_sku.getStock()){
                        ToastUtils2.show(context,context.getString(R.string._low_stocks));
                        return;
                    }
                    // A new row starts selected with one unit, and the SKU price is stored as both
                    // the preferential cost and the price.
                    ShoppingCart shoppingCart = new ShoppingCart();

                    shoppingCart.setGoods_id(String.valueOf(bean.getStream_shop_id()));
                    shoppingCart.setPreview_page(stream_shop_sku.getSku_target_url());
                    shoppingCart.setGoods_title(bean.getStream_shop_title());
                    shoppingCart.setGoods_preferential_cost(String.valueOf(stream_shop_sku.getPrice()));
                    shoppingCart.setGoods_original_cost(String.valueOf(stream_shop_sku.getPrice_original()));
                    shoppingCart.setGoods_imgUrl(stream_shop_sku.getImage_url());
                    shoppingCart.setGoods_product_standard(bean.getStream_shop_product_standard());
                    shoppingCart.setGoods_select(true);
                    shoppingCart.setGoods_number(goodsNum);
                    shoppingCart.setSuk_id(stream_shop_sku.getSku_id());
                    shoppingCart.setGoods_store_id(bean.getStream_shop_store_id());
                    shoppingCart.setFreight(String.valueOf(stream_shop_sku.getFreight()));
                    shoppingCart.setPrice(String.valueOf(stream_shop_sku.getPrice()));
                    shoppingCart.setGoods_type(stream_shop_sku.getType());
                    // Stock is copied from the SKU only for type 100; type 200 gets
                    // Integer.MAX_VALUE, so the count check above never stops it, and any other
                    // type keeps the stock a new ShoppingCart starts with.
                    if(shoppingCart.getGoods_type() == 100){
                        shoppingCart.setStock(stream_shop_sku.getStock());
                    }else if(shoppingCart.getGoods_type() == 200){
                        shoppingCart.setStock(Integer.MAX_VALUE);
                    }
                    shoppingCart.setGoods_store_title(bean.getStream_shop_store_title());

                    // The row is always saved locally, but creatCart is called only for a
                    // logged-in user.
                    bucketManager.insertOrReplace(shoppingCart);
                    if(SpUtils.isLoggedIn(context)){
                        bucketManager.creatCart(shoppingCart);
                    }

                }
                // Reached for both new and existing rows, so each successful tap adds one to the
                // shared counter.
                AppConstants.cartCount++;
                ((MainActivity2)context).startAnimation(view);
                EventBus.getDefault().post(new CartEvent(1));
            }catch (Exception e){
                // An exception is only logged; the user sees no message, and the counter,
                // animation and event are skipped.
                LogUtil.e(""+e);
            }
        }
    }

    /**
     * Appends to the list the adapter binds from and redraws every row; that list must support
     * addAll, such as an ArrayList, or this throws UnsupportedOperationException.
     */
    public void appendItems(List<HomeStream.ItemsBean> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
