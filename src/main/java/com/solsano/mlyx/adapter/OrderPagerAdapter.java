/*
 * Supplies four fixed order tabs, creating a new OrderListFragment for each position from the tab
 * title and the localized status label at the same index. Those labels are the strings
 * OrderListAdapter compares statuses against. destroyItem is empty, so pages are kept when swiped
 * away.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.solsano.mlyx.R;
import com.solsano.mlyx.fragment.OrderListFragment;

public class OrderPagerAdapter extends FragmentPagerAdapter {
    /**
     * These titles serve as page titles and as the fragment's first argument, and their indices
     * match localizedTitles.
     */
    private String[] titles = new String[]{"全部", "待付款", "待收货", "已完成"};
    private String[] localizedTitles;//本地化
    /**
     * Must equal the length of both arrays, because any position of 4 or more would overrun them.
     */
    final int tabCount = 4;
    private Context context;

    public OrderPagerAdapter(FragmentManager supportFragmentManager, Context context) {
        super(supportFragmentManager);
        this.context = context;
        localizedTitles = new String[]{context.getString(R.string._all),context.getString(R.string._wait_pay),
        context.getString(R.string._wait_for_receive),context.getString(R.string._has_finished)};
    }

    @Override
    public Fragment getItem(int position) {
        return OrderListFragment.newInstance(titles[position], localizedTitles[position]);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //不调用父类，保留已创建的页面
    }
}
