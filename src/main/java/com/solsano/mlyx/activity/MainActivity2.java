/*
 * Runs the main screen with its bottom tabs: onCreate builds five tab fragments, hands them to
 * FragmentTabAdapter, registers for EventBus events, loads the cart count into
 * AppConstants.cartCount and requests the start-up config. The category tab slot can hold either
 * of two CategoryFragment pages kept in categoryFragments, one per client type (100 or 200). Every
 * public category entry point goes through showCategory, which picks or builds the page, swaps it
 * into the slot and shows the tab. MainEvent messages switch tabs, refresh the badge or reload the
 * config, and the registration made in onCreate is undone in onDestroy.
 */
package com.solsano.mlyx.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.BaseActivity;
import com.solsano.mlyx.adapter.FragmentTabAdapter;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.fragment.BucketFragment2;
import com.solsano.mlyx.fragment.CategoryFragment;
import com.solsano.mlyx.fragment.DiscoveryFragment;
import com.solsano.mlyx.fragment.HomeFragment1;
import com.solsano.mlyx.fragment.UserInfoFragment;
import com.solsano.mlyx.fragment.YajolBaseFragment;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.DeviceUtils;
import com.solsano.mlyx.util.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主页：底部选项卡
 */
public class MainActivity2 extends BaseActivity {

    /**
     * Position of the category page in fragments and among the tabs; showCategory replaces the
     * entry at this index.
     */
    private static final int CATEGORY_TAB = 1;
    /**
     * Tab chosen for event type 0, the same position BucketFragment2 is added at in onCreate.
     */
    private static final int CART_TAB = 3;

    public RadioButton categoryTab;
    private TextView badgeTv;
    private FragmentTabAdapter tabAdapter;
    private List<YajolBaseFragment> fragments = new ArrayList<>();
    /**
     * Slot 0 is the type 100 page and slot 1 the type 200 page; slot 1 stays null until a type 200
     * page is first asked for.
     */
    private CategoryFragment[] categoryFragments = new CategoryFragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        categoryTab = (RadioButton) findViewById(R.id.tab_category);
        badgeTv = (TextView) findViewById(R.id.cart_badge_tv);
        fragments.add(new HomeFragment1());
        // The initial category tab page is also stored in slot 0, so showCategory can reuse it
        // once it is attached.
        fragments.add(categoryFragments[0] = CategoryFragment.newInstance(null, 100, null, -1, -1));
        fragments.add(new DiscoveryFragment());
        fragments.add(new BucketFragment2());
        fragments.add(new UserInfoFragment());
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.main_content, (RadioGroup) findViewById(R.id.main_tabs), 0);
        // Registered here and unregistered in onDestroy, so onMainEvent only receives events while
        // the activity exists.
        EventBus.getDefault().register(this);
        // The count read from the local cart table becomes the shared value that refreshBadge
        // displays.
        AppConstants.cartCount = new BucketManager(this).getCartCount();
        refreshBadge();
        loadConfigInit();
    }

    /**
     * 启动配置：营业状态、提示、客服电话、会员等级
     */
    private void loadConfigInit() {
        // Sends the stored cacheStamp ("" when none is saved); the answer's cacheStamp replaces it
        // below, so each call sends the stamp from the previous answer.
        String url = ApiUrls.buildConfigInitUrl(SpUtils.getUserId(this), DeviceUtils.getVersionName(this),
                AppConstants.API_VERSION, (String) SpUtils.get(this, SpUtils.cacheStamp, ""));
        new HttpTask(this, null, Request.Method.GET, url, null, null, new ResultListener() {
            @Override
            public void onSuccess(String response) {
                // Parsed into an untyped map; each listed key is saved as a string only when
                // present and non-null, so missing keys keep their stored values.
                Map<?, ?> config = new Gson().fromJson(response, Map.class);
                for (String key : new String[]{SpUtils.businessStatus, SpUtils.businessStatusTips,
                        SpUtils.toBBusinessTips, SpUtils.keyInit400, SpUtils.cacheStamp}) {
                    if (config.get(key) != null) {
                        SpUtils.put(MainActivity2.this, key, String.valueOf(config.get(key)));
                    }
                }
                // Gson turns JSON numbers in a raw Map into Double, so a level of 2 arrives as 2.0
                // and intValue() stores 2; a level that is not a number is not saved.
                if (config.get("level") instanceof Number) {
                    SpUtils.put(MainActivity2.this, "level", ((Number) config.get("level")).intValue());
                }
            }

            // Errors and failures are ignored, leaving the stored settings unchanged.
            @Override
            public void onError(String error, int code) {
            }

            @Override
            public void onFailure(String error) {
            }
        }, false);
    }

    private void refreshBadge() {
        badgeTv.setText(String.valueOf(AppConstants.cartCount));
        // The badge is hidden when the count is 0 or below.
        badgeTv.setVisibility(AppConstants.cartCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 加入购物车动画：从加号飞向购物车选项卡
     */
    public void startAnimation(View from) {
        int[] start = new int[2];
        int[] end = new int[2];
        // Both positions are window coordinates, so start minus end is the offset from the badge
        // to the tapped view; with start (100, 800) and end (900, 1500) the badge moves from
        // (-800, -700) back to (0, 0).
        from.getLocationInWindow(start);
        badgeTv.getLocationInWindow(end);
        // The badge is refreshed first so that the moving badge already shows the new count and is
        // visible.
        refreshBadge();
        TranslateAnimation animation = new TranslateAnimation(start[0] - end[0], 0, start[1] - end[1], 0);
        animation.setDuration(500);
        badgeTv.startAnimation(animation);
    }

    /**
     * 分类页：切到分类选项卡，选中一级分类parentId（childId为-1时显示其“全部”）
     */
    public void showCategoryPage(String name, int parentId, int childId, int clientType) {
        showCategory(null, clientType, name, parentId, childId);
    }

    /**
     * 首页专区“更多”：打开分类页并选中二级分类childMore，不先加载“全部”
     */
    public void showSpecialMore(String name, int parentsMore, int childMore, int clientType) {
        // This static flag is true only when no child is given (-1); it is set before the page is
        // built or reselected so that the page reads the new value.
        CategoryFragment.autoSelectEnabled = childMore == -1;
        showCategoryPage(name, parentsMore, childMore, clientType);
    }

    public void openCategoryType100(String apiUrl) {
        showCategory(apiUrl, 100, null, -1, -1);
    }

    public void openCategoryType200(String apiUrl) {
        showCategory(apiUrl, 200, null, -1, -1);
    }

    /**
     * 分类页按类型（零售100/批发200）各一个，页面在时一直保留（其网络回调需要页面在）；
     * 已加载的页面直接选中分类，未显示过的页面按参数新建
     */
    private void showCategory(String url, int type, String name, int parentId, int childId) {
        // Any type other than 100 uses slot 1.
        int index = type == 100 ? 0 : 1;
        CategoryFragment fragment = categoryFragments[index];
        // A page that was never built or is not attached is rebuilt from the arguments; an
        // attached page whose positionMap is loaded switches its selection when a parent is given,
        // and otherwise it is left as it is.
        if (fragment == null || !fragment.isAdded()) {
            fragment = categoryFragments[index] = CategoryFragment.newInstance(url, type, name, parentId, childId);
        } else if (fragment.positionMap != null && parentId != -1) {
            // A child of -1 passes a null URL and keeps the parent's "all" entry; otherwise it
            // passes page 1 of the child's goods list.
            fragment.selectCategory(childId == -1 ? null : ApiUrls.buildItemUrl(this, childId, 1), parentId, childId);
        }
        YajolBaseFragment shown = fragments.get(CATEGORY_TAB);
        // When the pages are swapped, the old page is hidden so that the two do not overlap;
        // commitAllowingStateLoss lets this run even after the state has been saved.
        if (fragment != shown) {
            if (shown.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(shown).commitAllowingStateLoss();
            }
            fragments.set(CATEGORY_TAB, fragment);
        }
        // When the tab is already checked, setChecked(true) would fire no change, so the adapter
        // handler is called directly to show the new page.
        if (categoryTab.isChecked()) {
            tabAdapter.onCheckedChanged(null, categoryTab.getId());
        } else {
            categoryTab.setChecked(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        // Types 0 and 3 select the cart and home tabs, 1 refreshes the badge, 2 also reloads the
        // config, and any other type does nothing.
        switch (event.type) {
            case 0:
                tabAdapter.selectTab(CART_TAB);
                break;
            case 1:
                refreshBadge();
                break;
            case 2:
                refreshBadge();
                loadConfigInit();
                break;
            case 3:
                tabAdapter.selectTab(0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
