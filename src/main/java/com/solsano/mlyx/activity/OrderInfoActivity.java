/*
 * Shows one order as two swipeable pages linked to a TabLayout: page 0 holds the order details and
 * page 1 the order timeline. initView reads the order id from the intent, makes the back button
 * finish, hides the right-side header views and attaches the pager adapter. The adapter builds
 * each page's fragment from the order id and, for the timeline, from the order number and status
 * extras read from the intent when the page is created.
 */
package com.solsano.mlyx.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.TitleBaseActivity;
import com.solsano.mlyx.fragment.OrderInfoFragment;
import com.solsano.mlyx.fragment.OrderTimeLineFragment;

/**
 * 订单信息界面
 *
 */
public class OrderInfoActivity extends TitleBaseActivity {
    public static final String EXTRA_ORDER_ID="ORDER_ID";
    public static final String EXTRA_ORDER_SN="ORDER_SN";
    public static final String EXTRA_ORDER_STATUS="ORDER_STATUS";

    int orderId;
    String orderSn;
    String orderStatus;
    public String storeNumber;

    private TabLayout tabLayout;
    private ViewPager viewPager;
	@Override
	public int getLayoutId() {
		return R.layout.activity_order_info;
	}

    @Override
    public boolean hasHeaderBar() {
        return false;
    }

    @Override
	protected void initView() {
        // Falls back to 0 when the caller passes no order id; both pages receive this value.
        orderId=getIntent().getIntExtra(EXTRA_ORDER_ID,0);
        tabLayout=(TabLayout) findView(R.id.tab_layout);
        viewPager=(ViewPager) findView(R.id.viewpager);

        titleTv.setText("我的订单");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightIv.setVisibility(View.GONE);
        rightTv.setVisibility(View.GONE);

        OrderInfoPagerAdapter orderPagerAdapter=new OrderInfoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(orderPagerAdapter);
        // The adapter is attached before the tabs are linked, so setupWithViewPager can build one
        // tab per page using getPageTitle.
        viewPager.setCurrentItem(0);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
	public void initListener() {
	}
    /**
     * Page count comes from the titles array, so adding a page needs both a new title and a branch
     * in getItem.
     */
    class OrderInfoPagerAdapter extends FragmentPagerAdapter {
        private String[] titles={"订单详情","订单跟踪"};
        public OrderInfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 yields the timeline page.
            if(position==0){
                return OrderInfoFragment.newInstance(orderId);
            }else {
                // The order number and status are read from the intent at page creation and are
                // null if the caller omitted them.
                return OrderTimeLineFragment.newInstance(orderId, getIntent().getStringExtra(EXTRA_ORDER_SN), getIntent().getStringExtra(EXTRA_ORDER_STATUS));
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
