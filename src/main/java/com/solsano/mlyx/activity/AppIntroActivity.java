/*
 * Shows an intro in a ViewPager of the four full-screen images in introImages. An indicator image
 * slides along the dot views iv1 to iv4 as the user swipes, and the enter button appears only on
 * the last page. Entering stores "main" and the current version code in SpUtils, starts
 * MainActivity2 with no transition, and finishes this screen. hideSystemUi toggles the navigation,
 * fullscreen and sticky immersive flags before the pager is set up.
 */
package com.solsano.mlyx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.BaseActivity;
import com.solsano.mlyx.util.DeviceUtils;
import com.solsano.mlyx.util.SpUtils;

/**
 * App的引导页
 */
public class AppIntroActivity extends BaseActivity {

    /**
     * The array's length drives both getCount and the last-page test in onPageSelected.
     */
    int[] introImages = new int[]{R.drawable.intro_1
            , R.drawable.intro_2, R.drawable.intro_3, R.drawable.intro_4};

    TextView toMainBtn;
    ImageView indicatorIv;
    ImageView iv1;
    ImageView iv2;
    ImageView iv3;
    ImageView iv4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appintro);
        hideSystemUi();
        ViewPager pager=(ViewPager)findViewById(R.id.yindao_pager);

        toMainBtn=(TextView)findViewById(R.id.toMainBtn);
        indicatorIv=(ImageView)findViewById(R.id.indicator_iv);
        iv1=(ImageView)findViewById(R.id.iv1);
        iv2=(ImageView)findViewById(R.id.iv2);
        iv3=(ImageView)findViewById(R.id.iv3);
        iv4=(ImageView)findViewById(R.id.iv4);

        toMainBtn.setVisibility(View.GONE);
        toMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });

        if (pager!=null){
            // With four pages, a limit of 3 keeps every other page within range of the current
            // one, so each page is built once and then kept.
            pager.setOffscreenPageLimit(3);
            pager.setAdapter(new ImagePagerAdapter());
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                /**
                 * 上一次图标移动的距离
                 */
                private float lastTranslateX = 0f;

                /**
                 * 到达最后一页时显示进入按钮
                 *
                 * @param position 页索引
                 */
                @Override
                public void onPageSelected(int position) {

                    // The button shows only at index length - 1 (3 for four images) and hides
                    // again when the user swipes back.
                    if (position==introImages.length-1){
                        toMainBtn.setVisibility(View.VISIBLE);
                    }else{
                        toMainBtn.setVisibility(View.GONE);
                    }
                }

                /**
                 * 当前页面被滑动时调用
                 *
                 * @param position             当前页索引
                 * @param positionOffset       页偏移[0.0,1.0]
                 * @param positionOffsetPixels 页侧偏移像素位置
                 */
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // The gap between the first two dots is the step for every page, so the dots
                    // must be evenly spaced. For example, dots at x=100 and x=140 give a step of
                    // 40; at position 1 with offset 0.5 the indicator moves to 40 × 1.5 = 60 px.
                    float toPosition = (iv2.getX() - iv1.getX());// 页面滑动时小红点移动的总距离

                    //开启移动动画
                    //设置positon，滑动到第几个界面
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            lastTranslateX, toPosition * (positionOffset + position), 0, 0);

                    translateAnimation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
                    // Each scroll event starts a new animation from lastTranslateX, so the
                    // indicator follows the finger in small steps instead of jumping.
                    indicatorIv.startAnimation(translateAnimation);

                    lastTranslateX = toPosition * (position + positionOffset);// 记录小红点最后一次移动的距离
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * 进入应用主页
     */
    public void startMainActivity(){
        Intent intent=new Intent(this,MainActivity2.class);
        // Together with overridePendingTransition(0,0) this flag removes the transition in both
        // directions.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        SpUtils.put(this,"main",1);
        //把当前的版本号保存起来
        SpUtils.put(this,"version_code", DeviceUtils.getVersionCode(getApplicationContext()));
        finish();
        // overridePendingTransition must come right after finish to replace the exit animation,
        // and 0,0 means none plays.
        overridePendingTransition(0,0);

    }

    /**
     * 隐藏系统通知栏目
     */
    public void hideSystemUi(){
        // Set the IMMERSIVE flag.
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // This test only chooses the log message; the flags below are toggled with XOR in either
        // case.
        boolean isImmersiveModeEnabled =
                ((newUiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == newUiOptions);
        if (isImmersiveModeEnabled) {
            Log.i("aaa", "Turning immersive mode mode off. ");
        } else {
            Log.i("aaa", "Turning immersive mode mode on.");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each flag is flipped rather than set, and only on the API level that introduced it.
            // For example, starting from 0 on a recent device, the three XORs give HIDE_NAVIGATION
            // | FULLSCREEN | IMMERSIVE_STICKY, while a flag that was already set would be cleared.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;//粘性模式
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

    }

    /**
     * ViewPager的适配器
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return introImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing identity
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is a new ImageView stretched with FIT_XY to fill the pager, and it is
            // added to the container before it is returned.
            ImageView ivItem=new ImageView(AppIntroActivity.this);
            ivItem.setImageResource(introImages[position]);
            ivItem.setScaleType(ImageView.ScaleType.FIT_XY);
            ivItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(ivItem);
            return ivItem;
        }
    }
}
