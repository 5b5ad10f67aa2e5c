/*
 * Lists the user's orders in tabbed pages supplied by OrderPagerAdapter, opening on the tab index
 * the caller passes as EXTRA_INDEX, or the first tab when it is missing. initView builds the
 * pager, adapter and tabs; initListener makes the back button finish the screen.
 */
package com.solsano.mlyx.activity;

import android.app.ProgressDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.OrderPagerAdapter;
import com.solsano.mlyx.activity.base.TitleBaseActivity;

import org.xutils.common.util.LogUtil;

/**
 * 订单列表
 *
 */
public class OrderListActitity extends TitleBaseActivity {
	public static final String EXTRA_INDEX="INDEX";
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private OrderPagerAdapter orderAdapter;
	private ProgressDialog progressDialog;

	public int index=0;

	@Override
	public int getLayoutId() {
		return R.layout.activity_orderlist;
	}

    @Override
    public boolean hasHeaderBar() {
        return false;
    }

	@Override
	public void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

	@Override
	protected void initView() {
		// Index of the tab to open; it must be a valid page index of OrderPagerAdapter.
		index=getIntent().getIntExtra(EXTRA_INDEX,0);
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		LogUtil.e("index :"+index);
		tabLayout=(TabLayout) findView(R.id.order_tab);
		viewPager=(ViewPager) findView(R.id.order_vp);
        rightTv.setVisibility(View.GONE);
        titleTv.setText("我的订单");
		orderAdapter=new OrderPagerAdapter(getSupportFragmentManager(),this);

		// Keeps up to four pages on each side of the current one alive, so switching tabs does not
		// rebuild their fragments.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(orderAdapter);
        // Must follow setAdapter, otherwise there are no pages to select.
        viewPager.setCurrentItem(index);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

	}
	
}
