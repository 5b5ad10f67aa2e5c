/*
 * Builds the home screen: a pull-to-refresh, paged list of stream items under a header that holds
 * an auto-turning banner, a rotating notice line, a 4-column button menu and a horizontal
 * promotion list, with a title bar for scanning, search and delivery address. Every refresh first
 * re-fetches the user profile when logged in and stores it, then loadHomeData reads the stored
 * user type, store id, level and user id to build the stream URL and fires the banner, notice,
 * button and grid requests side by side. Each response is parsed with Gson and pushed into its
 * header view. Paging follows the stream's next link. Camera, phone and location actions share one
 * permission callback keyed by request code, and EventBus HomeEvents update the address or trigger
 * a refresh.
 */
package com.solsano.mlyx.fragment;

import com.android.volley.Request;
import okhttp3.Call;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.libs.zxing.CaptureActivity;
import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.HomeMenuAdapter;
import com.solsano.mlyx.adapter2.GridAdapter;
import com.solsano.mlyx.adapter2.HomeStreamAdapter2;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.ModifyAddressActivity;
import com.solsano.mlyx.activity.SearchActivity;
import com.solsano.mlyx.activity.WebViewActivity;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.db.User;
import com.solsano.mlyx.domain.Banner;
import com.solsano.mlyx.domain.Block;
import com.solsano.mlyx.domain.Grid;
import com.solsano.mlyx.domain.HomeStream;
import com.solsano.mlyx.domain.Notice;
import com.solsano.mlyx.event.HomeEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.refresh.WindmillHeaderView;
import com.solsano.mlyx.util.ImageOptions;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.widget.GetMoreListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomeFragment1 extends YajolBaseFragment{

    /**
     * Written into the inherited userType field in onCreate.
     */
    public static final String HOME_TAG = "home";
    private View rootView;

    public LinearLayout topBar;
    public TextView mainTitle;
    private TextView newsText;

    private View topDivider;
    private View headerView;

    public  ImageButton leftButton;//最左侧的按钮
    public  ImageButton rightButton;
    public  TextView addressButton;//显示当前地址
    public  LinearLayout addressLayout;//显示当前地址

    private TextView addressTextView;
    private ConvenientBanner convenientBanner;//顶部广告栏区域
    private RecyclerView promotionRecycler;

    /**
     * These four lists are replaced whole on each response; click handlers and the notice timer
     * read them at click or tick time, so they always see the latest load.
     */
    private ArrayList<Banner> banners;
    private ArrayList<Notice> notices;
    private ArrayList<Grid> grids;
    private ArrayList<Block> blocks;

    private View menuBlockView;

    /**
     * Passed to every new HomeStreamAdapter2 built on a refresh.
     */
    private int[] itemLayouts = new int[]{
            R.layout.item_stream_type_shop_ws,
            R.layout.item_stream_type_activity,
            R.layout.item_stream_type_info_1,
            R.layout.item_stream_type_info_3
    };

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * BannerViewHolder reads this field each time it shows an image, and showButtons replaces it
     * with ImageOptions' defaults, so banner images use whichever options the field holds at that
     * moment.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.def_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Holds only the most recently loaded page; both refreshes and load-more overwrite it, and its
     * next link is what onGetMore follows.
     */
    private HomeStream homeStream;
    private HomeStreamAdapter2 listAdapter;
    private GetMoreListView listView;
    private PtrFrameLayout ptrFrame;

    Timer noticeTimer;
    /**
     * Set by scrollToTop while a smooth scroll is still under way; onScroll clears it and starts
     * the refresh once the first item is visible.
     */
    boolean scrollingToTop = false;

    /**
     * At most one client is kept: startLocating destroys the previous one before creating a new
     * one.
     */
    private  AMapLocationClient locationClient = null;

    /**
     * Request codes that onRequestPermissionsResult switches on to resume the action that asked
     * for the permission.
     */
    private static final int PHONE_PERMISSION_REQUEST = 0;
    private static final int CAMERA_PERMISSION_REQUEST = 1;
    private static final int LOCATION_PERMISSION_REQUEST = 2;

    /**
     * If the list is already at the top (or not built yet) the refresh starts at once; otherwise
     * it smooth-scrolls, and onScroll starts the refresh when firstVisibleItem reaches 0. Example:
     * first visible position 12 scrolls first, position 0 refreshes immediately.
     */
    public void scrollToTop(){
        scrollingToTop = true;
        if (listView != null && listView.getFirstVisiblePosition() != 0){
            listView.smoothScrollToPosition(0);
        }else {
            if (ptrFrame != null){
                ptrFrame.autoRefresh();
            }
            scrollingToTop = false;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Registered here so onHomeEvent can receive address and refresh events from elsewhere in
        // the app.
        EventBus.getDefault().register(this);
        userType = HOME_TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        rootView = inflater.inflate(R.layout.pager_home_1, null);

        mainTitle = (TextView)rootView.findViewById(R.id.main_title);
        topBar = (LinearLayout) rootView.findViewById(R.id.topBar);
        topDivider = rootView.findViewById(R.id.view);
        // The header must exist before addHeaderView below, and initTitleBar may already call
        // startLocating, which writes to addressButton.
        initHeaderView();
        initTitleBar();

        ptrFrame = (PtrFrameLayout)rootView.findViewById(R.id.ptr_frame);
        // Keeps horizontal swipes, such as on the header's banner, from being taken as a
        // pull-down.
        ptrFrame.disableWhenHorizontalMove(true);

        listView = (GetMoreListView)rootView.findViewById(R.id.getmore_lv);

        ViewCompat.setNestedScrollingEnabled(listView, true);
        // Added before any adapter is set; the adapter arrives only when loadStream's first
        // refresh succeeds.
        listView.addHeaderView(headerView);

        listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // A next link with a non-empty href loads the following page in append mode;
                // otherwise the footer is closed and marked as having no more.
                if(homeStream.get_links().getNext() !=null &&
                        !TextUtils.isEmpty(homeStream.get_links().getNext().getHref())) {
                    loadStream(homeStream.get_links().getNext().getHref(), false);
                }else{
                    listView.getMoreComplete();
                    listView.setNoMore();
                }
            }
        });

        WindmillHeaderView windmillHeader = new WindmillHeaderView(getActivity());

        ptrFrame.setHeaderView(windmillHeader);
        // Refresh fires on release rather than as soon as the pull passes the threshold, and the
        // header stays shown until refreshComplete.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        ptrFrame.addPtrUIHandler(windmillHeader);
        ptrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clears any earlier no-more state so paging works again on the new first page.
                listView.setHasMore();
                // signIn calls loadHomeData on success, error and failure alike, so both branches
                // end in the same load.
                if (SpUtils.isLoggedIn(getContext())){
                    signIn();
                }else {
                    loadHomeData();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.handleScrollStateChanged(view,scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.handleScroll(view,
                        firstVisibleItem, visibleItemCount, totalItemCount);
                // Finishes the deferred refresh begun in scrollToTop.
                if (firstVisibleItem == 0 && scrollingToTop){
                    if (ptrFrame != null){
                        ptrFrame.autoRefresh();
                    }
                    scrollingToTop = false;
                }
            }
        });

        listView.setOnScrollOrientationListener(new GetMoreListView.OnScrollOrientationListener() {
            @Override
            public void onScrollUp() {
                LogUtil.e("向上滚动");
            }

            @Override
            public void onScrollDown() {
                LogUtil.e("向下滚动");
            }
        });

        // Triggers onRefreshBegin, which performs the first load of the screen.
        ptrFrame.autoRefresh();

        return rootView;
    }
    private void initTitleBar() {

        leftButton = (ImageButton)rootView.findViewById(R.id.title_left_button_new);
        leftButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Without camera permission it asks for it, and onRequestPermissionsResult opens
                // the scanner if it is granted.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);

                }else {
                    getActivity().startActivity(new Intent(getActivity(), CaptureActivity.class));
                }
            }
        });

        rightButton = (ImageButton)rootView.findViewById(R.id.title_right_button_new);
        rightButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        addressButton = (TextView)rootView.findViewById(R.id.title_address_button);
        addressTextView = (TextView)rootView.findViewById(R.id.title_address_textview);
        addressLayout = (LinearLayout)rootView.findViewById(R.id.title_address);
        addressLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //已经登录,进入选择地址的页面
                if (SpUtils.isLoggedIn(getContext())){
                    Intent intent = new Intent(getActivity(), ModifyAddressActivity.class);
                    startActivity(intent);
                }
                //未登录,开启定位
                else {
                    requestLocationPermission();

                }
            }
        });

        // A stored detail address is shown with its label; with none stored (the empty default)
        // the fragment tries to locate the device instead.
        String addressDetail = (String) SpUtils.get(getContext(),"addr_detail","");
        if (!TextUtils.equals("",addressDetail)){
            addressButton.setText(addressDetail);
            addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText("配送至：");
        }else{
            addressTextView.setVisibility(View.VISIBLE);
            requestLocationPermission();
        }

    }

    /**
     * When permission must be requested, locating starts later from onRequestPermissionsResult,
     * only if the user grants it.
     */
    public void requestLocationPermission(){
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);

        }else {
           startLocating();
        }
    }

    /**
     * Requests a single battery-saving fix with address data, taking the latest result, with Wi-Fi
     * scanning on and mock locations off; the placeholder text stays until LocationListener fills
     * in a place name.
     */
    private void startLocating() {
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getActivity());
        HomeFragment1.LocationListener locationListener = new HomeFragment1.LocationListener();
        locationClient.setLocationListener(locationListener);

        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        clientOption.setNeedAddress(true);
        clientOption.setOnceLocation(true);
        clientOption.setOnceLocationLatest(true);
        clientOption.setWifiActiveScan(true);
        clientOption.setMockEnable(false);

        locationClient.setLocationOption(clientOption);
        locationClient.startLocation();

        addressButton.setText("正在定位...");
    }

    /**
     * Shows the point-of-interest name of the fix, if non-empty, then stops the client; the client
     * object itself is released on the next startLocating or in onDestroyView.
     */
    private class LocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (!aMapLocation.getPoiName().isEmpty()) {
                    addressButton.setText(aMapLocation.getPoiName());
                }
                locationClient.stopLocation();

            } else {
                LogUtil.e("location Error, 定位结果为空");
            }
        }

    }


    /**
     * Banner pages turn every 5000 ms only while the fragment is resumed; onPause stops it.
     */
    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(5000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }

    /**
     * Falls back to user type 100, level 10 and an empty user id when nothing is stored. Type 100
     * picks the default store id, any other type the B store id; e.g. a stored 200 builds the URL
     * with the B id. The stream and the four header requests run independently, and header errors
     * are only printed, so a failed section keeps its previous content.
     */
    private void loadHomeData(){
        int clientType = (int)SpUtils.get(getContext(),"user_type",100);
        int level = (int)SpUtils.get(getContext(), "level", 10);

        String userId = (String) SpUtils.get(getContext(),"user_id","");

        // refresh = true, so the stream replaces the adapter rather than appending to it.
        loadStream(ApiUrls.buildStreamUrl(clientType,
                clientType == 100 ? SpUtils.getStoreIdDefault(getContext()) : SpUtils.getStoreIdDefaultB(getContext()),
                level,userId),true);
        //加载广告栏数据
        new HttpTask(getActivity(),null,Request.Method.GET,ApiUrls.BANNER_URL,null,null, new ResultListener(){
            @Override
            public void onSuccess(String s) {
                onBannersLoaded(s);
            }

            @Override
            public void onError(String s, int statusCode) {

            }

            @Override
            public void onFailure(String s) {

            }
        },false);

        OkHttpUtils.get().url(ApiUrls.NOTICE_URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e)
            {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s)
            {
                onNoticesLoaded(s);
            }
        });

        //加载区块数据
        OkHttpUtils.get().url(ApiUrls.BUTTON_URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e)
            {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s)
            {
                onButtonsLoaded(s);
            }
        });

        OkHttpUtils.get().url(ApiUrls.GRIP_URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e)
            {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s)
            {
                onGridsLoaded(s);
            }
        });
    }

    /**
     * With refresh true a fresh adapter replaces the list and the pull header is completed; with
     * false the page is appended and the footer is completed. Each of the three callbacks ends
     * whichever loading state started the request.
     */
    public void loadStream(String url,final boolean refresh){

        new HttpTask(getActivity(),new ProgressDialog(getActivity()),Request.Method.GET,url,null,null, new ResultListener(){
            @Override
            public void onSuccess(String s) {
                homeStream = new Gson().fromJson(s, HomeStream.class);
                if (refresh){
                    listAdapter = new HomeStreamAdapter2(getActivity(),homeStream.getItems(),itemLayouts);

                    listView.setAdapter(listAdapter);
                    ptrFrame.refreshComplete();
                }else {
                    listAdapter.appendItems(homeStream.getItems());
                    listView.getMoreComplete();
                }

                // Whether more exists is judged only by the presence of a next link; onGetMore
                // additionally checks that its href is non-empty.
                if (homeStream != null && homeStream.get_links().getNext() != null){
                    listView.setHasMore();
                }else{
                    listView.setNoMore();
                }
            }

            @Override
            public void onError(String s, int statusCode) {
                if (refresh){
                    ptrFrame.refreshComplete();
                }else {
                    listView.getMoreComplete();
                }
            }

            @Override
            public void onFailure(String fail) {
                ToastUtils2.show(getContext(),fail);

                if (refresh){
                    ptrFrame.refreshComplete();
                }else {
                    listView.getMoreComplete();
                }
            }
        },refresh);
    }

    private void initHeaderView() {

        // Inflated without attaching; listView is still unassigned at this point, and the header
        // is attached later through addHeaderView.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pager_home_header, listView,false);

        convenientBanner = (ConvenientBanner)headerView.findViewById(R.id.convenientBanner);

        newsText = (TextView)headerView.findViewById(R.id.idNewsText);
        menuBlockView = headerView.findViewById(R.id.home_menu_block);
        promotionRecycler = (RecyclerView)headerView.findViewById(R.id.promotion_rc);
        promotionRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

    }

    /**
     * Fetches the signed-in user's profile, saves it via insertOrReplace and copies the fields
     * that loadHomeData and other screens read into SpUtils. The store id goes into the slot for
     * client type 100 or 200; other types leave both slots untouched.
     */
    private void signIn(){

           new HttpTask(getContext(), null, Request.Method.GET, ApiUrls.SIGN_IN_INDEX_URL, null, null, new ResultListener() {

            @Override
            public void onError(String result, int statusCode) {
                loadHomeData();
            }


            @Override
            public void onFailure(String s) {
                LogUtil.e("s :"+s);
                loadHomeData();
            }
            @Override
            public void onSuccess(String s) {
                User user = new Gson().fromJson(s,User.class);
                LuoApplication.getDaoSession(getContext()).getUserDao().insertOrReplace(user);
                SpUtils.put(getContext(),"user_id",user.getId()+"");
                SpUtils.put(getContext(),"user_type",user.getClient_type());
                if (user.getClient_type() == 100){
                    SpUtils.setStoreIdDefault(getContext(),user.getStore_id_default());
                }else if (user.getClient_type() == 200){
                    SpUtils.setStoreIdDefaultB(getContext(),user.getStore_id_default());
                }
                SpUtils.put(getContext(),"balance",user.getBalance());
                SpUtils.put(getContext(),"usable_point",user.getUsable_point());
                SpUtils.put(getContext(),"avatar",user.getAvatar());

                // The home load runs only after the new user type and store id are stored, so the
                // stream URL uses them.
                loadHomeData();
            }
        }, false);
    }
    /**
     * A TypeToken is needed so Gson builds an ArrayList of Block rather than of generic maps; the
     * same pattern parses notices, banners and grids.
     */
    private void onButtonsLoaded(String response) {
        Type listType = new TypeToken<ArrayList<Block>>() {
        }.getType();
        blocks = new Gson().fromJson(response, listType);
        showButtons();
    }

    private void showButtons() {

        displayOptions = ImageOptions.buildDefaultOptions();
        RecyclerView recyclerView = (RecyclerView) menuBlockView.findViewById(R.id.button_recycleView);

        // Four buttons per row, laid out vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        HomeMenuAdapter mAdapter = new HomeMenuAdapter(blocks, getActivity());
        mAdapter.setOnMenuClickListener(new HomeMenuAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClick(Block block, int viewType) {

                // Dispatches on button_type: url opens a web page, telephone dials the target, app
                // with button_id 1 or 2 opens the matching category screen; any other type or id
                // does nothing.
                if ("url".equals(block.getButton_type())){
                    Intent intent = new Intent(getActivity(),WebViewActivity.class);
                    intent.putExtra("URL", block.getButton_target());
                    intent.putExtra("IMG_URL", block.getButton_icon());
                    intent.putExtra("TITLE", block.getButton_name());
                    intent.putExtra("TEXT",  block.getButton_target());
                    startActivity(intent);
                }else if ("telephone".equals(block.getButton_type())){
                    // Kept in a field so the permission callback can dial the same number after
                    // the user grants access.
                    phoneNumber = block.getButton_target();
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PHONE_PERMISSION_REQUEST);

                    }else {
                        // Dashes are stripped before dialing, e.g. 0571-8888 becomes 05718888.
                        callPhone(block.getButton_target().replace("-",""));
                    }

                }else if ("app".equals(block.getButton_type())) {
                    if (block.getButton_id() == 1){
                        MainActivity2 activity = (MainActivity2)getActivity();
                        activity.openCategoryType100(block.getButton_data_api_url());
                    }else if (block.getButton_id() == 2){
                        MainActivity2 activity = (MainActivity2)getActivity();
                        activity.openCategoryType200(block.getButton_data_api_url());
                    }
                }

            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    String phoneNumber;
    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
     */
    private void callPhone(String phoneNumber) {
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:"+phoneNumber));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(phoneIntent);
    }

    private void onNoticesLoaded(String response) {
        Type listType = new TypeToken<ArrayList<Notice>>() {
        }.getType();
        notices = new Gson().fromJson(response, listType);
        startNoticeRotation();
    }

    /**
     * Grows by one on every timer tick; each use takes it modulo the list size, e.g. with 3
     * notices an index of 7 shows notice 1.
     */
    private int noticeIndex = 0;


    /**
     * Any earlier timer is cancelled first so repeated refreshes never stack rotations, and an
     * empty or missing list leaves the text as it was. The TimerTask runs on the timer's own
     * thread, so view updates are posted through a Handler created on the calling thread; the
     * first tick runs immediately, then every 5000 ms.
     */
    private void startNoticeRotation()
    {

        if (noticeTimer != null)
        {
            noticeTimer.cancel();
            noticeTimer = null;
        }
        // nothing to rotate through
        if (notices == null || notices.isEmpty())
        {
            return;
        }
        noticeTimer = new Timer();
        final Handler handler = new Handler();
        TimerTask task = new TimerTask()
        {
            public void run()
            {

                handler.post(new Runnable()
                {
                    public void run()
                    {

                        newsText.setText(notices.get(noticeIndex % notices.size()).getNotice_title());
                        // The listener is reinstalled on each tick and looks up the notice from
                        // noticeIndex when clicked.
                        newsText.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View view) {
                                Notice notice = notices.get(noticeIndex % notices.size());
                                // Notices with no target ignore clicks; for app type the target is
                                // parsed as an integer category parent id and opened with client
                                // type 100.
                                if (notice.getNotice_target() != null && notice.getNotice_target().length() > 0){
                                    if ("url".equals(notice.getNotice_type())){
                                        Intent intent = new Intent(getActivity(),WebViewActivity.class);
                                        intent.putExtra("URL", notice.getNotice_target());
                                        intent.putExtra("IMG_URL", "");
                                        intent.putExtra("TITLE", notice.getNotice_title());
                                        intent.putExtra("TEXT",  notice.getNotice_target());
                                        startActivity(intent);
                                    }else if ("app".equals(notice.getNotice_type())){
                                        notice.getNotice_title();
                                        String parentId  = notice.getNotice_target();
                                        MainActivity2 activity2 = (MainActivity2)getActivity();

                                        activity2.showCategoryPage(null, Integer.parseInt(parentId), -1, 100);
                                    }
                                }

                            }
                        });
                    }
                });
                noticeIndex++;
            }
        };
        noticeTimer.schedule(task, 0, 5000);
    }

    private void onBannersLoaded(String response){

        Type listType = new TypeToken<ArrayList<Banner>>() {
        }.getType();
        // Parsed list replaces the old one before the pages are rebuilt, since the click handler
        // reads this field.
        banners = new Gson().fromJson(response, listType);

        showBanners();
    }

    private void showBanners(){

        // Each page gets its own BannerViewHolder; indicators use the plain and focused drawables
        // in that order, aligned right, with a depth transition between pages.
        convenientBanner.setPages(new CBViewHolderCreator<BannerViewHolder>() {

                        @Override

                        public BannerViewHolder createHolder() {

                            return new BannerViewHolder();

                        }

                    }, banners)

                    .setPageIndicator(new int[]{

                            R.drawable.ic_page_indicator,

                            R.drawable.ic_page_indicator_focused

                    })

                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).setPageTransformer(new com.ToxicBakery.viewpager.transforms.DepthPageTransformer());

        convenientBanner.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(int position) {

                // Banners without a target ignore clicks.
                if (banners.get(position).getBanner_target() == null || banners.get(position).getBanner_target().length() <= 0){
                    return;
                }

                Banner banner = banners.get(position);

                if ("url".equals(banners.get(position).getBanner_type())){

                    Intent intent = new Intent(getActivity(),WebViewActivity.class);
                    intent.putExtra("URL", banner.getBanner_target());
                    intent.putExtra("IMG_URL", banner.getBanner_imgUrl());
                    intent.putExtra("TITLE", banner.getBanner_caption());
                    intent.putExtra("TEXT",  banner.getBanner_target());
                    startActivity(intent);
                }else {
                    // Non-url banners open a category page, parsing the target as an integer id; a
                    // client_type of 0 falls back to 100, e.g. a banner with client_type 200 opens
                    // as 200.
                    String bannerName = banners.get(position).getBanner_caption();
                    String bannerId = banners.get(position).getBanner_target();
                    int userType = banners.get(position).getClient_type();
                    if (userType != 0){
                        MainActivity2 activity = (MainActivity2)getActivity();
                        activity.showCategoryPage(bannerName,Integer.parseInt(bannerId),-1,userType);
                    }else {
                        MainActivity2 activity = (MainActivity2)getActivity();
                        activity.showCategoryPage(bannerName,Integer.parseInt(bannerId),-1,100);
                    }
                }
            }
        });

    }

    private void onGridsLoaded(String response){

        Type listType = new TypeToken<ArrayList<Grid>>() {
        }.getType();
        grids = new Gson().fromJson(response, listType);

        showGrids();
    }

    private void showGrids(){

        // A new adapter is built from the parsed list on every load.
        promotionRecycler.setAdapter(new GridAdapter(getActivity(),grids));

        if (grids.size() == 0){
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Each case looks only at the first grant result; an empty result array counts as a denial and
     * shows a toast. Phone dials the number saved in phoneNumber, camera opens the scanner, and
     * location starts locating.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.e("requestCOde :"+requestCode);
        switch (requestCode){
            case PHONE_PERMISSION_REQUEST:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    callPhone(phoneNumber.replace("-",""));
                }else {
                    ToastUtils2.show(getContext(),"获取电话权限失败");
                }
                break;
            }
            case CAMERA_PERMISSION_REQUEST:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    getActivity().startActivity(new Intent(getActivity(), CaptureActivity.class));
                }else {
                    ToastUtils2.show(getContext(),"获取相机权限失败");
                }
                break;
            }
            case LOCATION_PERMISSION_REQUEST:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                  startLocating();
                }else {
                    ToastUtils2.show(getContext(),"获取定位权限失败");
                }
                break;
            }
        }
    }

    /**
     * Delivered on the main thread. Type 1 shows the given address with its label, or re-locates
     * when the address is null; type 2 starts a refresh; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeEvent(HomeEvent event){

        if (event.type == 1){
            if (event.addressString != null){
                addressButton.setText(event.addressString);
                addressTextView.setVisibility(View.VISIBLE);
                addressTextView.setText("配送至：");
            }else {
                addressTextView.setVisibility(View.VISIBLE);
                startLocating();
            }

        }else if (event.type == 2){
            if (ptrFrame != null){
                ptrFrame.autoRefresh();
            }
        }
    }
    /**
     * Creates one full-size ImageView per page, stretched with FIT_XY, and loads the banner's
     * image URL into it through the shared ImageLoader using the current displayOptions.
     */
    public class BannerViewHolder implements Holder<Banner> {

        private ImageView imageView;


        @Override

        public View createView(Context context) {

            imageView = new ImageView(context);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            imageView.setLayoutParams(params);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            return imageView;

        }


        @Override

        public void UpdateUI(Context context, int position, Banner bannerVo) {

            imageLoader.displayImage(bannerVo.getBanner_imgUrl(), imageView,displayOptions);

        }

    }

    /**
     * Unregisters from EventBus, cancels the notice timer so no further posts touch the destroyed
     * views, and stops and releases the location client.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        if (noticeTimer != null){
            noticeTimer.cancel();
            noticeTimer = null;
        }
        if (locationClient != null){
            if (locationClient.isStarted()){
                locationClient.stopLocation();
            }
            locationClient.onDestroy();
            locationClient = null;
        }

    }


}
