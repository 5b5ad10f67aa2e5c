/*
 * Fills one home-feed row from a HomeStream.ItemsBean with four independent blocks in fixed order:
 * a shop block of up to three products, a notice block, a wholesale block of up to three products,
 * and an activity block. Each block is shown only when its status field equals "1" and is set to
 * GONE otherwise, so a row can show any mix of them. The two product blocks find their views
 * through parallel id arrays, where index i of every array names the views of slot i. Views are
 * looked up through the holder on every bind, and images go through the shared ImageLoader with
 * default options.
 */
package com.solsano.mlyx.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.CommonAdapter;
import com.solsano.mlyx.adapter.CommonViewHolder;
import com.solsano.mlyx.domain.HomeStream;
import com.solsano.mlyx.util.ImageOptions;

import java.util.List;

/**
 *
 *         首页信息流的 adapter
 */
public class HomeStreamAdapter extends CommonAdapter<HomeStream.ItemsBean> {
    /**
     * One loader singleton and one set of default options serve the images of all four blocks.
     */
    private ImageLoader imageLoader= ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptions.buildDefaultOptions();

    /**
     * The seven shop id arrays are parallel: entry i of each names a view in the i-th shop slot,
     * and shopImageIds.length, 3, sets how many slots the loops visit. Adding a slot means
     * extending every one of these arrays and the size-3 view arrays in convert together, or a
     * loop indexes past the shorter array.
     */
    public int[] nameIds=new int[]{R.id.tv_shop_name,R.id.tv_shop_name2,R.id.tv_shop_name3};
    public int[] featureIds=new int[]{R.id.tv_shop_feature,R.id.tv_shop_feature2,R.id.tv_shop_feature3};
    public int[] tagIds=new int[]{R.id.tv_shop_tag,R.id.tv_shop_tag2,R.id.tv_shop_tag3};
    public int[] standardIds=new int[]{R.id.tv_shop_standard,R.id.tv_shop_standard2,R.id.tv_shop_standard3};
    public int[] originalCostIds=new int[]{R.id.tv_shop_original_cost,R.id.tv_shop_original_cost2,R.id.tv_shop_original_cost3};
    public int[] preferentialCostIds=new int[]{R.id.tv_shop_preferential_cost,R.id.tv_shop_preferential_cost2,R.id.tv_shop_preferential_cost3};
    public int[] shopImageIds=new int[]{R.id.iv_shop,R.id.iv_shop2,R.id.iv_shop3};

    /**
     * The wholesale arrays follow the same slot rule as the shop arrays, and
     * wholesaleImageIds.length drives the wholesale loops.
     */
    public int[] wholesaleImageIds=new int[]{R.id.iv_ws1,R.id.iv_ws_2,R.id.iv_ws_3};
    public int[] wholesaleNameIds=new int[]{R.id.tv_ws_name1,R.id.tv_ws_name2,R.id.tv_ws_name3};
    public int[] wholesaleFeatureIds=new int[]{R.id.tv_ws_feature1,R.id.tv_ws_feature2,R.id.tv_ws_feature3};
    public int[] wholesaleTagIds=new int[]{R.id.tv_ws_tag1,R.id.tv_ws_tag2,R.id.tv_ws_tag3};
    public int[] wholesaleStandardIds=new int[]{R.id.tv_ws_standard1,R.id.tv_ws_standard2,R.id.tv_ws_standard3};
    public int[] wholesaleOriginalCostIds=new int[]{R.id.tv_ws_original_cost1,R.id.tv_ws_original_cost2,R.id.tv_ws_original_cost3};
    public int[] wholesalePreferentialCostIds=new int[]{R.id.tv_ws_preferential_cost1,R.id.tv_ws_preferential_cost2,R.id.tv_ws_preferential_cost3};


    /**
     * layoutResId goes to CommonAdapter unchanged, so the caller chooses the row layout.
     */
    public HomeStreamAdapter(Context context, List<HomeStream.ItemsBean> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public void convert(CommonViewHolder helper, HomeStream.ItemsBean item, int position) {
        //商品
        LinearLayout ll_shop = helper.findView(R.id.ll_shop);
        LinearLayout ll_shop_more = helper.findView(R.id.ll_shop_more);
        TextView shopSpecialNameTv = helper.findView(R.id.tv_shop_special_name);

        // The view arrays have size 3 to match the id arrays, and the binding loops below index
        // them by slot.
        ImageView[] shopImages = new ImageView[3];
        TextView[] titleTvs = new TextView[3];
        TextView[] featuresTvs = new TextView[3];
        TextView[] tagsTvs = new TextView[3];
        TextView[] standardTvs = new TextView[3];
        TextView[] originalCostsTvs = new TextView[3];
        TextView[] preferentialCostsTvs = new TextView[3];

        // All three slots are resolved before the status check, so the arrays are filled even when
        // the block ends up hidden.
        for (int i = 0; i < shopImageIds.length; i++) {
            shopImages[i] = helper.findView(shopImageIds[i]);
            titleTvs[i] = helper.findView(nameIds[i]);
            featuresTvs[i] = helper.findView(featureIds[i]);
            tagsTvs[i] = helper.findView(tagIds[i]);
            standardTvs[i] = helper.findView(standardIds[i]);
            originalCostsTvs[i] = helper.findView(originalCostIds[i]);
            preferentialCostsTvs[i] = helper.findView(preferentialCostIds[i]);
        }

        // Putting the literal "1" first means a null status counts as off and hides the block
        // instead of throwing.
        if ("1".equals(item.getStream_shop_status())) {
            shopSpecialNameTv.setText(item.getStream_shop_special_name());
            ll_shop.setVisibility(View.VISIBLE);
            // The loop runs over the three slots; items past the third are not shown, and a slot
            // with no item is emptied so it keeps nothing of a recycled row.
            for (int i = 0; i < shopImageIds.length; i++) {
                // Example: with two shop items, slots 0 and 1 get data, while i = 2 meets 2 >= 2
                // and is cleared; with an empty list, all three slots are cleared.
                if (i >= item.getStream_shop_item().size()) {
                    imageLoader.displayImage(null, shopImages[i], displayOptions);
                    titleTvs[i].setText(null);
                    featuresTvs[i].setText(null);
                    tagsTvs[i].setText(null);
                    standardTvs[i].setText(null);
                    originalCostsTvs[i].setText(null);
                    preferentialCostsTvs[i].setText(null);
                    continue;
                }
                // Slot i always shows the i-th product in list order, read through get(i) for each
                // field.
                imageLoader.displayImage(item.getStream_shop_item().get(i).getStream_shop_imgUrl(), shopImages[i], displayOptions);
                titleTvs[i].setText(item.getStream_shop_item().get(i).getStream_shop_title());
                featuresTvs[i].setText(item.getStream_shop_item().get(i).getStream_shop_featured());
                tagsTvs[i].setText(item.getStream_shop_item().get(i).getStream_shop_tags());
                standardTvs[i].setText(item.getStream_shop_item().get(i).getStream_shop_product_standard());
                originalCostsTvs[i].setText(item.getStream_shop_item().get(i).getStream_shop_original_cost());
                preferentialCostsTvs[i].setText(item.getStream_shop_item().get(i).getStream_shop_preferential_cost());

            }

        } else {
            // A hidden block skips rebinding its slots, so they keep whatever an earlier row put
            // there while they are invisible.
            ll_shop.setVisibility(View.GONE);
        }


        //公告
    LinearLayout ll_info=helper.findView(R.id.ll_info);
    TextView info_titleTv=helper.findView(R.id.tv_info_title);
    TextView info_bodyTv=helper.findView(R.id.tv_info_body);
    TextView info_publishTv=helper.findView(R.id.tv_info_published_time);
    TextView info_pageTv=helper.findView(R.id.tv_info_page_view);
    ImageView info_icon=helper.findView(R.id.iv_info);
        // The notice block uses the same "1" rule but has no slot loop, since the bean carries a
        // single notice.
        if ("1".equals(item.getStream_info_status())) {
            ll_info.setVisibility(View.VISIBLE);
            info_titleTv.setText(item.getStream_info_title());
            info_bodyTv.setText(item.getStream_info_body());
            info_pageTv.setText(item.getStream_info_page_view());
            info_publishTv.setText(item.getStream_info_published_at());
            imageLoader.displayImage(item.getStream_info_imgUrl(), info_icon, displayOptions);
        } else {
            // As with the shop block, hiding leaves the notice views holding their previous text
            // and image.
            ll_info.setVisibility(View.GONE);
        }

        //批发商品
        LinearLayout ll_wholesale = helper.findView(R.id.ll_wholesale);
        LinearLayout ll_ws_more = helper.findView(R.id.ll_ws_more);
        TextView wholesaleSpecialNameTv = helper.findView(R.id.tv_ws_special_name);

        ImageView[] wholesaleImages = new ImageView[3];
        TextView[] wholesaleTitleTvs = new TextView[3];
        TextView[] wholesaleFeaturesTvs = new TextView[3];
        TextView[] wholesaleTagsTvs = new TextView[3];
        TextView[] wholesaleStandardTvs = new TextView[3];
        TextView[] wholesaleOriginalCostsTvs = new TextView[3];
        TextView[] wholesalePreferentialCostsTvs = new TextView[3];

        for (int i = 0; i < wholesaleImageIds.length; i++) {
            wholesaleImages[i] = helper.findView(wholesaleImageIds[i]);
            wholesaleTitleTvs[i] = helper.findView(wholesaleNameIds[i]);
            wholesaleFeaturesTvs[i] = helper.findView(wholesaleFeatureIds[i]);
            wholesaleTagsTvs[i] = helper.findView(wholesaleTagIds[i]);
            wholesaleStandardTvs[i] = helper.findView(wholesaleStandardIds[i]);
            wholesaleOriginalCostsTvs[i] = helper.findView(wholesaleOriginalCostIds[i]);
            wholesalePreferentialCostsTvs[i] = helper.findView(wholesalePreferentialCostIds[i]);
        }

        // The wholesale block takes its title and items from the stream_wholesale fields into the
        // ws_* views, slot by slot as the shop block does.
        if ("1".equals(item.getStream_wholesale_status())) {
            ll_wholesale.setVisibility(View.VISIBLE);
            wholesaleSpecialNameTv.setText(item.getStream_wholesale_special_name());
            for (int i = 0; i < wholesaleImageIds.length; i++) {
                // This uses the same bound as the shop loop: slots at or past the wholesale list
                // size are cleared, and items after the third are never shown.
                if (i >= item.getStream_wholesale_item().size()) {
                    imageLoader.displayImage(null, wholesaleImages[i], displayOptions);
                    wholesaleTitleTvs[i].setText(null);
                    wholesaleFeaturesTvs[i].setText(null);
                    wholesaleTagsTvs[i].setText(null);
                    wholesaleStandardTvs[i].setText(null);
                    wholesaleOriginalCostsTvs[i].setText(null);
                    wholesalePreferentialCostsTvs[i].setText(null);
                    continue;
                }
                imageLoader.displayImage(item.getStream_wholesale_item().get(i).getStream_wholesale_imgUrl(), wholesaleImages[i], displayOptions);
                wholesaleTitleTvs[i].setText(item.getStream_wholesale_item().get(i).getStream_wholesale_title());
                wholesaleFeaturesTvs[i].setText(item.getStream_wholesale_item().get(i).getStream_wholesale_featured());
                wholesaleTagsTvs[i].setText(item.getStream_wholesale_item().get(i).getStream_wholesale_tags());
                wholesaleStandardTvs[i].setText(item.getStream_wholesale_item().get(i).getStream_wholesale_product_standard());
                wholesaleOriginalCostsTvs[i].setText(item.getStream_wholesale_item().get(i).getStream_wholesale_original_cost());
                wholesalePreferentialCostsTvs[i].setText(item.getStream_wholesale_item().get(i).getStream_wholesale_preferential_cost());


            }

        } else {
            // The wholesale slots are not cleared when hidden, matching the shop block.
            ll_wholesale.setVisibility(View.GONE);
        }


        //活动
        LinearLayout ll_activity = helper.findView(R.id.ll_activity);
        TextView activity_titleTv = helper.findView(R.id.tv_activity_title);
        TextView activity_addressTimeTv = helper.findView(R.id.tv_activity_address_time);
        TextView activity_categoryTv = helper.findView(R.id.tv_activity_category);
        TextView activity_photoTv = helper.findView(R.id.tv_activity_photo);
        TextView activity_countTv = helper.findView(R.id.tv_activity_count);
        TextView activity_page_viewTv = helper.findView(R.id.tv_activity_page_view);
        ImageView activity_icon = helper.findView(R.id.iv_activity_photo);

        // The activity block is a single entry like the notice block and follows the same "1"
        // visibility rule.
        if ("1".equals(item.getStream_activity_status())) {
            ll_activity.setVisibility(View.VISIBLE);
            activity_titleTv.setText(item.getStream_activity_title());
            // Place and start time share one view, joined by a middle dot: a place "Hall A" and a
            // start "10:00" show as "Hall A·10:00". A null part is printed as the text "null" by
            // string concatenation.
            activity_addressTimeTv.setText(item.getStream_activity_place() + "·" + item.getStream_activity_start_at());
            activity_categoryTv.setText(item.getStream_activity_category());
            activity_photoTv.setText(item.getStream_activity_photo());
            activity_countTv.setText(item.getStream_apply_count());
            activity_page_viewTv.setText(item.getStream_activity_page_view());
            imageLoader.displayImage(item.getStream_activity_imgUrl(), activity_icon, displayOptions);
        } else {
            // When this block is hidden, its views keep the values from their last visible bind.
            ll_activity.setVisibility(View.GONE);
        }


    }

}
