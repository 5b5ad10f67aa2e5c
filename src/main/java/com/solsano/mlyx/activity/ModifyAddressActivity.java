/*
 * Shows the shipping-address screen, which holds two fragments stacked in one container: an
 * address list shown at first and a community-market fragment shown when the pickup button is
 * tapped. onCreate stores the caller's class name from the intent in a static field and creates
 * both fragments, then initViews adds them and hides the market one. Tapping back, when an address
 * is held, returns it to the caller as a result, saves it locally through SpUtils and posts home
 * and category events carrying its detail text before finishing. The two buttons swap their
 * colours and which fragment is visible.
 */
package com.solsano.mlyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.BaseActivity;
import com.solsano.mlyx.domain.AddressBean;
import com.solsano.mlyx.event.CategoryEvent;
import com.solsano.mlyx.event.HomeEvent;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.fragment.AddressFragment;
import com.solsano.mlyx.fragment.CommunityMarketFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 收货地址界面
 *
 */
public class ModifyAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which the caller passes its class name; onCreate copies the value
     * into callerClassName.
     */
    public static final String EXTRA_CLASSNAME="CLASSNAME";
	private LinearLayout tabLayout;
	private TextView titleTv;
	private Button transportBtn,ziquBtn;
    private FragmentManager fragmentManager;
    AddressFragment addressFragment;
    CommunityMarketFragment communityMarketFragment;
    /**
     * Static, so every instance shares it and it keeps the value from the most recently created
     * activity; it is null when the caller passes no EXTRA_CLASSNAME extra.
     */
    public static String callerClassName;//调用者的类名
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_modify_address);
        fragmentManager=getSupportFragmentManager();
        // Both fragments are created once per onCreate and are never replaced; the buttons only
        // show and hide them, so each keeps its views and state while hidden.
        addressFragment=new AddressFragment();
        communityMarketFragment=new CommunityMarketFragment();
        callerClassName=getIntent().getStringExtra(EXTRA_CLASSNAME);
        initViews();
	}

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        transportBtn=(Button) findViewById(R.id.transport_btn);
        assert transportBtn != null;
        transportBtn.setOnClickListener(this);
        tabLayout=(LinearLayout) findViewById(R.id.tab_layout);
        titleTv=(TextView) findViewById(R.id.title_tv);
        ziquBtn=(Button) findViewById(R.id.ziqu_btn);
        assert ziquBtn != null;
        ziquBtn.setOnClickListener(this);

        // The tab row is hidden and a fixed title is shown in its place.
        tabLayout.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("收货地址");

        // Both fragments share one container and are added in a single transaction with the market
        // fragment hidden, so the address list shows first, matching the transport button's
        // selected look.
        fragmentManager.beginTransaction().add(R.id.content_layout,communityMarketFragment)
                .add(R.id.content_layout, addressFragment).hide(communityMarketFragment)
                .commit();
    }
    /**
     * Address handed back on exit; while it is null, back just finishes without setting a result
     * or posting events.
     */
    private AddressBean.ItemsBean address ;
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.back_iv:
                if(address!=null){
                    Intent data=new Intent();
                    // The caller reads these extras by the same string keys, so renaming a key
                    // here breaks the receiving side.
                    data.putExtra("USER_NAME",address.getConsignee());
                    data.putExtra("USER_TEL",address.getPhone_number());
                    data.putExtra("USER_ADDR",address.getDetailed());
                    data.putExtra("USER_ADDR_ID",address.getUser_shipping_address_id());
                    // Receive type 0 is the only value sent from this path.
                    data.putExtra("RECEIVE_TYPE",0);
                    setResult(RESULT_OK,data);

                    //保存到本地
                    SpUtils.put(getApplicationContext(),"addr_neme",address.getConsignee());
                    SpUtils.put(getApplicationContext(),"addr_tel",address.getPhone_number());
                    SpUtils.put(getApplicationContext(),"addr_detail",address.getDetailed());
                    SpUtils.put(getApplicationContext(),"addr_del_id",address.getUser_shipping_address_id());

                    //首页
                    HomeEvent homeEvent=new HomeEvent(1);
                    homeEvent.addressString=address.getDetailed();
                    EventBus.getDefault().post(homeEvent);

                    CategoryEvent categoryEvent=new CategoryEvent(0);
                    categoryEvent.addressString=address.getDetailed();
                    EventBus.getDefault().post(categoryEvent);
                }
                // Runs whether or not an address was set, so back always closes the screen.
                this.finish();
                break;
            case R.id.transport_btn:
                transportBtn.setTextColor(getResources().getColor(R.color.green_ok_color));
                transportBtn.setBackground(getResources().getDrawable(R.drawable.green_rectangle));

                ziquBtn.setTextColor(getResources().getColor(R.color.gray_8c));
                ziquBtn.setBackground(getResources().getDrawable(R.drawable.gray_rectangle));

                // Selects the address fragment; the show and hide go in one transaction so both
                // fragments are never visible together.
                fragmentManager.beginTransaction().show(addressFragment).hide(communityMarketFragment).commit();

                break;
            case R.id.ziqu_btn:
                transportBtn.setTextColor(getResources().getColor(R.color.gray_8c));
                transportBtn.setBackground(getResources().getDrawable(R.drawable.gray_rectangle));

                ziquBtn.setTextColor(getResources().getColor(R.color.green_ok_color));
                ziquBtn.setBackground(getResources().getDrawable(R.drawable.green_rectangle));

                // Mirror of the transport case: the pickup button takes the selected colours and
                // the market fragment is shown in place of the address list.
                fragmentManager.beginTransaction().hide(addressFragment).show(communityMarketFragment).commit();

                break;
	    }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
