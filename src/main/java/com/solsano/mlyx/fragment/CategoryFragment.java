/*
 * Shows a store's goods by category: a list of first-level groups, a horizontal strip of
 * second-level categories for the chosen group, and a paged goods list with cart plus and minus
 * controls. Data flows from loadCategories to parseCategories and bindGroupList. A group click
 * then calls showSubCategories and loadGoods, and handleGoodsResponse builds or extends the goods
 * list. A parallel path runs from startLocation through LocationCallback and loadStores to the
 * store popup, and picking a store saves its id and reloads the categories. The fields goods and
 * currentGoods, the static autoSelectEnabled flag and AppConstants.cartCount are shared across
 * these paths, so their update order matters.
 */
package com.solsano.mlyx.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.libs.zxing.CaptureActivity;
import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.StoreAdapter;
import com.solsano.mlyx.activity.GoodsDetailActivity;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.SearchActivity;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.User;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.Category;
import com.solsano.mlyx.domain.Goods;
import com.solsano.mlyx.domain.StoreListBean;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.CategoryEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.refresh.WindmillHeaderView;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.widget.GetMoreListView;
import com.solsano.mlyx.widget.MySimpleListView;
import com.solsano.mlyx.widget.QuantityDialog;
import com.solsano.mlyx.widget.SubCategoryView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品分类Fragment
 */

public class CategoryFragment extends YajolBaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the other three keys are
     * literal strings that must match in both places.
     */
    public static final String KEY_API_URL = "API_URL";
    public static final String KEY_TYPE = "TYPE";
    //点击一级分类时是否自动加载其“全部”二级分类
    public static boolean autoSelectEnabled = true;
    /**
     * Shared image loader singleton that GoodsAdapter uses to draw every row's picture.
     */
    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Display options for row images; GoodsAdapter.getView builds them again for each row it
     * draws.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Sub-category strip for the selected group; each showSubCategories call replaces it with a
     * new one.
     */
    SubCategoryView subCategoryView;
    private HorizontalScrollView categoryScroll;
    private LinearLayout groupContainer;
    private ListView groupList;
    private GetMoreListView goodsList;
    /**
     * Parsed first-level category response; group list positions index straight into its items.
     */
    private Category category;
    /**
     * Goods the adapter renders: a first page replaces it, and later pages are appended into its
     * item list.
     */
    private Goods goods;
    /**
     * Most recently received page; only its next link is used to request more goods.
     */
    private Goods currentGoods;
    /**
     * Replaced by loadCategories with a URL built from context and type, so the argument value is
     * not what later requests use.
     */
    private String requestUrl;
    /**
     * 100 selects the toC store id key and saved store title, 200 shows a fixed wholesale label,
     * and other values leave the address text as laid out.
     */
    public int type;
    /**
     * Maps each first-level classify_id to its row in groupList; rebuilt on every category
     * response.
     */
    public Map<Integer, Integer> positionMap;
    private View rootView;
    public LinearLayout titleBar;
    public TextView mainTitle;
    public ImageButton leftButton;
    public ImageButton rightButton;
    public TextView addressButton;
    public LinearLayout addressLayout;
    private TextView addressText;
    /**
     * Null until the first store list arrives, so tapping the address does nothing before that.
     */
    private PopupWindow storePopup;
    private View topBarView;
    private TextView businessTimeText;
    /**
     * Null means no category was requested, and the first group is selected by default.
     */
    private String categoryName;
    /**
     * Group id requested by the caller; -1 when the argument was not supplied.
     */
    private int parentId;
    /**
     * Second-level id to preselect inside parentId's group; -1 when not supplied.
     */
    private int categoryId;
    private AMapLocationClient locationClient;
    GoodsAdapter goodsAdapter;
    private String allClassifyUrl;//选中的分组Url
    private PtrFrameLayout refreshLayout;
    private int pendingCount = 0;
    /**
     * Set by the touch listeners below and returned from checkCanDoRefresh, so a pull only
     * refreshes when the touched list is scrolled to its top.
     */
    private boolean canRefresh = true;

    /**
     * Local cart store used to read and change the quantities shown on goods rows; created in
     * onCreateView.
     */
    private BucketManager bucketManager;

    /**
     * Packs the category URL, mode and preselection into arguments, so the values survive fragment
     * recreation and are read again in onCreate.
     */
    public static CategoryFragment newInstance(String url, int type, String name, int categoryPId, int categoryId) {
        Bundle args = new Bundle();
        args.putString(KEY_API_URL, url);
        args.putInt(KEY_TYPE, type);
        args.putInt("parentId", categoryPId);
        args.putInt("categoryId", categoryId);
        args.putString("categoryName", name);
        CategoryFragment pager = new CategoryFragment();
        pager.setArguments(args);
        return pager;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; CategoryEvent is delivered to onCategoryEvent on
        // the main thread while the fragment exists.
        EventBus.getDefault().register(this);
        // Assumes creation through newInstance; otherwise getArguments() is null and these reads
        // throw.
        parentId = getArguments().getInt("parentId", -1);
        categoryId = getArguments().getInt("categoryId", -1);
        categoryName = getArguments().getString("categoryName");
        requestUrl = getArguments().getString(KEY_API_URL);
        type = getArguments().getInt(KEY_TYPE);
        // Type 100 is the toC mode and every other value is toB. The same test chooses the
        // store id sent for the store list, the store id key and the address label.
        if (type == 100) {
            userType = "toC";
        } else {
            userType = "toB";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied from a
        // container.
        rootView = inflater.inflate(R.layout.pager_category, null);
        bucketManager = new BucketManager(getActivity());
        mainTitle = (TextView) rootView.findViewById(R.id.main_title);
        businessTimeText = (TextView) rootView.findViewById(R.id.store_bussiness_time);
        titleBar = (LinearLayout) rootView.findViewById(R.id.idTitleBar_green);
        groupContainer = (LinearLayout) rootView.findViewById(R.id.hori_layout);
        categoryScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
        groupList = (ListView) rootView.findViewById(R.id.lv_group);
        goodsList = (GetMoreListView) rootView.findViewById(R.id.lv_detail);
        topBarView = rootView.findViewById(R.id.liner_top);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.refresh_layout);
        // Horizontal drags, such as those on the sub-category strip, do not start a
        // pull-to-refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        WindmillHeaderView header = new WindmillHeaderView(getActivity());
        refreshLayout.setHeaderView(header);
        // With pull-to-refresh off, the refresh starts when the user releases past the threshold
        // rather than while still pulling.
        refreshLayout.setPullToRefresh(false);
        // The header stays visible until refreshLayout.refreshComplete() is called from the category request
        // callbacks.
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.addPtrUIHandler(header);
        // A touch on the strip blocks refresh until a touch on one of the lists recomputes
        // canRefresh; returning false keeps normal scrolling.
        categoryScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.e("y:" + event.getY());
                canRefresh = false;
                return false;
            }
        });
        goodsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Refresh is allowed only when the list is empty or shows row 0 with its top not
                // above the padding; for example, first visible 0 with top -12 and padding 0 gives
                // false.
                canRefresh = !(goodsList.getChildCount() > 0
                    && (goodsList.getFirstVisiblePosition() > 0
                    || goodsList.getChildAt(0)
                    .getTop() < goodsList.getPaddingTop()));
                return false;
            }

        });
        groupList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Same top-of-list test as the goods list, applied to the group list.
                canRefresh = !(groupList.getChildCount() > 0
                    && (groupList.getFirstVisiblePosition() > 0
                    || groupList.getChildAt(0)
                    .getTop() < groupList.getPaddingTop()));
                return false;
            }

        });

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return canRefresh;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A logged-in user is signed in again first, and signIn then relocates and reloads
                // itself; otherwise both happen at once.
                if (SpUtils.isLoggedIn(getContext()))
                    signIn();
                else {
                    startLocation();
                    loadCategories();
                }
            }
        });
        // bindTitleButtons also starts location, so the store lookup and the category request run
        // in parallel.
        bindTitleButtons();
        loadCategories();
        return rootView;
    }

    /**
     * 初始化主标题栏按钮Listener，以及相应Popup
     */

    private void bindTitleButtons() {
        // Left button opens the barcode scanner, and the right button opens search.
        leftButton = (ImageButton) rootView.findViewById(R.id.title_left_button_new);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), CaptureActivity.class));
            }
        });
        rightButton = (ImageButton) rootView.findViewById(R.id.title_right_button_new);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        addressButton = (TextView) rootView.findViewById(R.id.title_address_button);
        addressLayout = (LinearLayout) rootView.findViewById(R.id.title_address);
        addressText = (TextView) rootView.findViewById(R.id.title_address_textview);
        // Initial address text before any location result; loadStores or a store pick overwrites
        // it later.
        if (type == 100) {
            String defaultStore = SpUtils.getStoreTitleDefault(getContext());
            addressText.setText(defaultStore);
        } else if (type == 200) {
            addressText.setText("商超批发");
        }
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the popup under the top bar, full screen width.
                if (storePopup != null)
                    storePopup.showAsDropDown(topBarView);
            }
        });
        //设置定位监听
        startLocation();
    }

    /**
     * Builds a new popup from the store list on each location result and replaces any earlier
     * popup reference.
     */
    private void showStorePopup(final StoreListBean storeListBean) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_store, null, false);
        // Full screen width, with height wrapping the store list.
        storePopup = new PopupWindow(layout, org.xutils.common.util.DensityUtil.getScreenWidth(),
            ViewGroup.LayoutParams.WRAP_CONTENT);
        storePopup.setTouchable(true);
        // Returning false lets touches reach the popup normally.
        storePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A background drawable together with focusability lets a touch outside the popup dismiss
        // it.
        storePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        storePopup.setFocusable(true);
        MySimpleListView storeListView = (MySimpleListView) layout.findViewById(R.id.store_list);
        storeListView.setAdapter(new StoreAdapter(getActivity(), storeListBean.getData().getStorelist(), R.layout.item_store_list));
        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Closes the popup before confirming or applying the choice.
                if (storePopup != null && storePopup.isShowing()) {
                    storePopup.dismiss();
                }
                // A store with a delivery region asks for confirmation first, while an empty
                // region applies the store immediately.
                final String deliverRegion = storeListBean.getData().getStorelist().get(position).getDeliver_region();
                if (!TextUtils.isEmpty(deliverRegion)) {
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("配送范围").setMessage(deliverRegion)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which是被点击的按钮索引
                                addressText.setText(storeListBean.getData().getStorelist().get(position).getShort_title()
                                    + "  营业时间  (" + storeListBean.getData().getStorelist().get(position).getShop_hours() + ")");
                                // The store id goes to the toC key only for type 100 and to the
                                // toB key otherwise; loadStores reads from the same keys.
                                if (type == 100) {
                                    SpUtils.setStoreIdDefault(getContext(), storeListBean.getData()
                                        .getStorelist().get(position).getStore_id());
                                } else
                                    SpUtils.setStoreIdDefaultB(getContext(), storeListBean.getData()
                                        .getStorelist().get(position).getStore_id());
                                // Refetches the categories after the new store id is saved.
                                loadCategories();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // 取消
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                } else {
                    // Same as the confirm branch, without the dialog.
                    addressText.setText(storeListBean.getData().getStorelist().get(position).getShort_title()
                        + "  营业时间  (" + storeListBean.getData().getStorelist().get(position).getShop_hours() + ")");
                    if (type == 100) {
                        SpUtils.setStoreIdDefault(getContext(), storeListBean.getData().getStorelist().get(position).getStore_id());
                    } else
                        SpUtils.setStoreIdDefaultB(getContext(), storeListBean.getData().getStorelist().get(position).getStore_id());
                    loadCategories();
                }
            }
        });
    }

    /**
     * Starts a location request whose result reaches LocationCallback, which loads the nearby
     * stores.
     */
    private void startLocation() {
        // A client left from an earlier start is released before it is replaced.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getActivity());
        LocationCallback myLocationListener = new LocationCallback();
        locationClient.setLocationListener(myLocationListener);
        final AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // Low-power positioning with address lookup and mock locations rejected.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setOnceLocationLatest(true);
        // This later call overrides the earlier setOnceLocation(false), so the client runs as a
        // single-fix request.
        mLocationOption.setOnceLocation(true);
        locationClient.setLocationOption(mLocationOption);
        locationClient.startLocation();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops event delivery before the fragment goes away.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Stops any running request and releases the location client so no callback arrives after
        // destruction.
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.stopLocation();
            }
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 加载一级分类
     */
    private void loadCategories() {
        // Builds the URL afresh on each call from the context and type, instead of using the
        // argument URL.
        requestUrl = ApiUrls.buildCategoryUrl(getContext(), type);
        new HttpTask(getActivity(), null, Request.Method.GET, requestUrl, null, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                parseCategories(result);
                // Returns the strip to its start because the groups are rebuilt.
                categoryScroll.smoothScrollTo(0, 0);
                // Every outcome ends the refresh animation, so the header never stays stuck.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(String error, int code) {
                LogUtil.e(error);
                // Ends the refresh animation on an error as well, so the header does not stay
                // shown.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils2.show(getContext(), msg);
                refreshLayout.refreshComplete();
            }
        }, false);
    }

    private void parseCategories(String result) {
        // Gson throws on malformed JSON, so a bad response breaks out of the success callback
        // before any list changes.
        category = new Gson().fromJson(result, Category.class);
        // Maps each first-level classify_id to its row index in the group list. The parentId and
        // groupId arguments are ids, not rows, so they must pass through this map before any
        // performItemClick or showSubCategories call.
        positionMap = new HashMap<>();
        // For example, items with ids 7 and 12 give {7=0, 12=1}; if two items share an id, the
        // later row wins.
        for (int i = 0; i < category.getItems().size(); i++) {
            positionMap.put(category.getItems().get(i).getClassify_id(), i);
        }
        bindGroupList();
    }

    /**
     * 初始化一级分类列表
     */

    private void bindGroupList() {
        // A null or empty item list binds nothing and loads no goods.
        if (category != null && category.getItems() != null && category.getItems().size() > 0) {
            if (categoryName == null) {//未指定分类时默认选中第一个一级分类
                // Marks the first group selected and builds its strip before the adapter exists,
                // so the first draw shows the highlight.
                category.getItems().get(0).isSelect = true;
                showSubCategories(0, -1);
            }
            groupList.setAdapter(new CategoryAdapter());
            groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps exactly one group selected: the clicked row.
                    for (int i = 0; i < category.getItems().size(); i++) {
                        category.getItems().get(i).isSelect = position == i;
                    }
                    ((BaseAdapter) groupList.getAdapter()).notifyDataSetChanged();
                    // When selectCategory has turned auto-select off, the click only changes the
                    // highlight and the caller chooses the sub-category.
                    if (CategoryFragment.autoSelectEnabled) {
                        showSubCategories(position, -1);
                        // Loads the goods of the first child titled "全部" as a fresh list; a group
                        // without such a child loads no goods here.
                        for (int i = 0; i < category.getItems().get(position).getClassify_child().size(); i++) {
                            String name = category.getItems().get(position).getClassify_child().get(i).getClassify_title();
                            if (name.equals("全部")) {
                                allClassifyUrl = category.getItems().get(position).getClassify_child().get(i).getClassify_url();
                                loadGoods(allClassifyUrl, true);
                                break;
                            }
                        }
                    }
                }
            });
            if (categoryName == null) {
                // A programmatic click with a null view runs the listener above, so the first
                // group's "全部" goods load.
                groupList.performItemClick(null, 0, 0);
            } else {
                // With auto-select on, the click loads the group's "全部" goods, and the next call
                // rebuilds the strip with categoryId passed for selection.
                if (positionMap.containsKey(parentId)) {
                    groupList.performItemClick(null, positionMap.get(parentId), 0);
                    showSubCategories(positionMap.get(parentId), categoryId);
                } else {
                    // With parentId at -1 or not among the groups the map has no such key, so the
                    // unboxed lookup throws.
                    // The catch then falls back to the first group with auto-select on.
                    try {
                        groupList.performItemClick(null, positionMap.get(parentId), 0);
                        showSubCategories(positionMap.get(parentId), -1);
                        loadGoods(ApiUrls.buildItemUrl(getContext(), categoryId, 1), true);
                    } catch (Exception ex) {
                        // Turned back on before the fallback click so it loads the first group's
                        // "全部" goods.
                        autoSelectEnabled = true;
                        groupList.performItemClick(null, 0, 0);
                    }
                }
                // Restores the default for later user clicks.
                autoSelectEnabled = true;
            }
        }
    }

    /**
     * 加载或者分页加载商品列表
     */
    private void loadGoods(String requestUrl, final boolean isLoadAll) {
        // Goods requests show a progress dialog while they run.
        new HttpTask(getActivity(), new ProgressDialog(getActivity()), Request.Method.GET, requestUrl, null, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                handleGoodsResponse(result, isLoadAll);
            }

            @Override
            public void onError(String error, int code) {
                // Failures only end the footer's loading state and leave the current rows in
                // place.
                goodsList.getMoreComplete();
            }

            @Override
            public void onFailure(String msg) {
                goodsList.getMoreComplete();
            }
        }, true);
    }

    private void handleGoodsResponse(String result, boolean isLoadAll) {
        LogUtil.e("是否刷新：" + isLoadAll);
        if (isLoadAll) {
            // A fresh load replaces the list, and currentGoods points to the same object until a
            // second page arrives.
            goods = new Gson().fromJson(result, Goods.class);
            currentGoods = goods;
            // An empty first page shows the empty message instead of rows.
            if (goods.getItems() != null && goods.getItems().size() > 0) {
                bindGoodsList();
                // A missing next link marks the last page.
                if (goods.get_links().getNext() == null)
                    goodsList.setNoMore();
                else
                    goodsList.setHasMore();
            } else {
                showEmptyGoods();
            }
        } else {//分页请求
            // A later page is parsed into currentGoods only, and its items are appended to goods.
            currentGoods = new Gson().fromJson(result, Goods.class);
            //更新商品列表
            if (currentGoods.getItems() != null) {
                if (currentGoods.getItems().size() > 0)
                    appendGoods(currentGoods.getItems());
            }
            //更新分页信息
            if (currentGoods.get_links().getNext() == null)
                goodsList.setNoMore();
            else
                goodsList.setHasMore();
        }
    }

    /**
     * 添加分页查询获取的商品列表
     */

    private void appendGoods(List<Goods.ItemsBean> items) {
        // Relies on an earlier first page having set goods and goodsAdapter; the adapter reads
        // goods' list, so the new rows appear after the notify.
        goods.getItems().addAll(items);
        goodsAdapter.notifyDataSetChanged();
        goodsList.getMoreComplete();
    }

    /**
     * 无商品的情况下初始化空商品列表
     */

    private void showEmptyGoods() {
        // Removes paging and item clicks, and a fresh adapter replaces the rows from the previous
        // category.
        goodsList.setOnGetMoreListener(null);
        // bind list
        goodsAdapter = new GoodsAdapter();
        goodsList.setAdapter(goodsAdapter);
        goodsList.setOnItemClickListener(null);
        goodsList.getMoreComplete();
        // The footer shows this text in place of more rows.
        goodsList.setNoMoreMessage("暂无商品");

    }

    /**
     * 有商品的情况下绑定商品列表
     */

    private void bindGoodsList() {
        // Runs only with items present; handleGoodsResponse already checked this before calling.
        if (goods != null && goods.getItems() != null && goods.getItems().size() > 0) {
            goodsAdapter = new GoodsAdapter();
            goodsList.setAdapter(goodsAdapter);
            goodsList.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
                @Override
                public void onGetMore() {
                    // Follows the next link of the latest page; with no next link, nothing is
                    // requested.
                    if (currentGoods != null && currentGoods.get_links().getNext() != null)
                        loadGoods(currentGoods.get_links().getNext().getHref(), false);
                }
            });
            goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header and footer rows report a negative id, while goods rows use their
                    // position as the id.
                    if (id < 0) return;
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("GOODS_URL", goods.getItems().get(position).getPreview_page());
                    // The first image URL, or the single image URL when the list is null or empty.
                    List<String> imgUrls = goods.getItems().get(position).getGoods_imgUrls();
                    bundle.putString("GOODS_IMG_URL", imgUrls != null && imgUrls.size() > 0 ? imgUrls.get(0) : goods.getItems().get(position).getGoods_imgUrl());
                    bundle.putString("GOODS_TITLE", goods.getItems().get(position).getGoods_title());
                    bundle.putString("GOODS_TEXT", goods.getItems().get(position).getGoods_details());
                    bundle.putInt("DATA_KEY", 0);
                    bundle.putParcelable("DATA_VALUE", goods.getItems().get(position));
                    intent.putExtras(bundle);
                    // Started from the activity with request code 1, so the result returns to the
                    // activity rather than this fragment.
                    getActivity().startActivityForResult(intent, 1);
                }
            });
        }
    }

    /**
     * 显示对应的二级分类
     */

    public void showSubCategories(int position, int itemId) {
        // Builds the strip from the children of the group at this position; tapping a child loads
        // its URL as a fresh list.
        subCategoryView = new SubCategoryView(category.getItems().get(position).getClassify_child(), getActivity(), groupContainer, categoryScroll);
        subCategoryView.setOnSubCategoryClickListener(new SubCategoryView.OnSubCategoryClickListener() {
            @Override
            public void onSubCategoryClick(Category.ItemsBean.ClassifyChildBean item, int position) {
                loadGoods(item.getClassify_url(), true);
            }
        });
        // Callers pass -1 when they have no particular child to select.
        subCategoryView.select(itemId);
        categoryScroll.scrollTo(500, 0);
    }

    /**
     * 选中相应的二级分类
     */

    public void selectCategory(String url, int groupId, int childId) {
        // A null URL means select the group only and let its "全部" goods load. An unknown group,
        // with or without a URL, falls back to the first one.
        if (url == null || !positionMap.containsKey(groupId)) {
            // Auto-select on, so the click loads the group's "全部" goods.
            CategoryFragment.autoSelectEnabled = true;
            try {
                // For a missing group id the map returns null, and unboxing it throws; the catch
                // then falls back to the first group.
                groupList.performItemClick(null, positionMap.get(groupId), 0);
                showSubCategories(positionMap.get(groupId), -1);
            } catch (Exception ex) {
                groupList.performItemClick(null, 0, 0);
                showSubCategories(0, -1);
            }
            return;
        }
        // Turned off so the click only highlights the group and does not load "全部", leaving
        // childId's selection in charge; it is turned back on right after.
        CategoryFragment.autoSelectEnabled = false;
        groupList.performItemClick(null, positionMap.get(groupId), 0);
        showSubCategories(positionMap.get(groupId), childId);
        CategoryFragment.autoSelectEnabled = true;

    }

    /**
     * 根据购买数量更新数量和减号的显示
     */

    private void updateCountVisibility(int count, GoodsAdapter.GoodsViewHolder holder) {
        // A zero count hides both the count and the minus button; any other count shows them.
        if (count == 0) {
            holder.countText.setVisibility(View.INVISIBLE);
            holder.minusButton.setVisibility(View.INVISIBLE);
        } else {
            holder.countText.setVisibility(View.VISIBLE);
            holder.minusButton.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryEvent(CategoryEvent event) {
        // Type 1 redraws the rows, and getView reads each quantity from bucketManager again.
        if (event.type == 1 && goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载当前定位地址下的所有店铺
     */

    private void loadStores(double longitude, double latitude) {
        // Sends the saved store id for the current mode along with the coordinates.
        int storeId;
        if (type == 100)
            storeId = SpUtils.getStoreIdDefault(getContext());
        else
            storeId = SpUtils.getStoreIdDefaultB(getContext());
        new HttpTask(getActivity(), null, Request.Method.POST, ApiUrls.buildStoreUrl(10, longitude, latitude, type, storeId), null, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                StoreListBean storeListBean = new Gson().fromJson(result, StoreListBean.class);
                // Rebuilds the store picker from the latest list.
                showStorePopup(storeListBean);
                // Shows the server's default store when there is one; otherwise the address text
                // keeps its current value.
                if (storeListBean.getData().getStore_default() != null) {
                    addressText.setText(storeListBean.getData().getStore_default().getShort_title() +
                        "  营业时间  (" + storeListBean.getData().getStore_default().getShop_hours() + ")");
                }
            }

            @Override
            public void onError(String error, int code) {
                LogUtil.e("error :" + error);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("error :" + msg);
            }
        }, false);
    }

    /**
     * 重新登录并保存用户信息，然后重新定位并加载分类
     */

    private void signIn() {

        // Fetches the current user, saves it locally, and then reloads location and categories;
        // the refresh ends in those category callbacks.
        new HttpTask(getContext(), null, Request.Method.GET, ApiUrls.SIGN_IN_INDEX_URL, null, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {

                User user = new Gson().fromJson(result, User.class);
                // Inserts the user into the database, replacing any stored row with the same key.
                LuoApplication.getDaoSession(getContext()).getUserDao().insertOrReplace(user);
                SpUtils.put(getContext(), "user_id", user.getId() + "");
                SpUtils.put(getContext(), "user_type", user.getClient_type());
                // Client type 100 saves the default store under the toC key and 200 under the toB
                // key; any other type saves neither.
                if (user.getClient_type() == 100)
                    SpUtils.setStoreIdDefault(getContext(), user.getStore_id_default());
                else if (user.getClient_type() == 200)
                    SpUtils.setStoreIdDefaultB(getContext(), user.getStore_id_default());
                SpUtils.put(getContext(), "balance", user.getBalance());
                SpUtils.put(getContext(), "usable_point", user.getUsable_point());
                SpUtils.put(getContext(), "avatar", user.getAvatar());

                // Reloads only after the user's store id is stored.
                startLocation();
                loadCategories();
            }

            @Override
            public void onError(String error, int code) {
                LogUtil.e(error);
                // On failure the refresh animation stops here, because no category request
                // follows.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("s :" + msg);
                ToastUtils2.show(getContext(), msg);
                refreshLayout.refreshComplete();
            }

        }, false);
    }

    /**
     * 定位回调
     */

    private class LocationCallback implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            // An error code of 0 marks a successful fix; the stores near those coordinates are
            // then loaded.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                loadStores(amapLocation.getLongitude(), amapLocation.getLatitude());
                // Stops after the first good fix; a failed fix is only logged.
                locationClient.stopLocation();
            } else if (amapLocation != null) {
                LogUtil.e("location Error, 错误码:" + amapLocation.getErrorCode() + ", 错误信息:"
                    + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 商品数据适配器
     */
    class GoodsAdapter extends BaseAdapter {
        public GoodsAdapter() {
        }

        @Override
        public int getCount() {
            // Row count comes straight from goods, so appended pages extend the list.
            return goods.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return goods.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position used as the id, which keeps ids non-negative for the click check in
            // bindGoodsList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Loading placeholder, with images cached in memory and on disk.
            imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.def_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

            // Final so the click listeners below can reach this row's item.
            final Goods.ItemsBean goodsItem = goods.getItems().get(position);
            GoodsViewHolder holder;
            // Recycles row views, and the holder caches the subviews.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.list_cat_detail_item, null);
                holder = new GoodsViewHolder();
                holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_goods_title);
                holder.standardText = (TextView) convertView.findViewById(R.id.tv_goods_standard);
                holder.originalPriceText = (TextView) convertView.findViewById(R.id.tv_goods_original_cost);
                holder.preferentialPriceText = (TextView) convertView.findViewById(R.id.tv_goods_preferential_cost);
                holder.countText = (TextView) convertView.findViewById(R.id.tv_goods_count);
                holder.minusButton = (TextView) convertView.findViewById(R.id.iv_goods_minus);
                holder.plusButton = (TextView) convertView.findViewById(R.id.iv_goods_plus);
                holder.purchaseCountText = (TextView) convertView.findViewById(R.id.purchase_count_tv);
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }
            // Shows the first image from the list, or the single image URL when the list is null
            // or empty.
            if (goods.getItems().get(position).getGoods_imgUrls() != null && goods.getItems().get(position).getGoods_imgUrls().size() > 0)
                imageLoader.displayImage(goods.getItems().get(position).getGoods_imgUrls().get(0), holder.goodsImage, imageOptions);
            else
                imageLoader.displayImage(goods.getItems().get(position).getGoods_imgUrl(), holder.goodsImage, imageOptions);
            holder.titleText.setText(goods.getItems().get(position).getGoods_title().trim());
            holder.standardText.setText(goods.getItems().get(position).getGoods_product_standard());
            holder.originalPriceText.setText(goods.getItems().get(position).getGoods_sku_default().getPrice_original());
            holder.preferentialPriceText.setText(goods.getItems().get(position).getGoods_sku_default().getPrice());
            // Strikes through the original price; setFlags replaces the paint's other flags with
            // this one.
            holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            //隐藏原有的购买次数布局
            holder.purchaseCountText.setVisibility(View.GONE);
            // A cart entry for this goods and default sku shows its quantity and the minus button;
            // without one, both are hidden.
            if (bucketManager.findByGoodsID(goodsItem.getGoods_id(), goodsItem.getGoods_sku_default().getSku_id()) != null) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.minusButton.setVisibility(View.VISIBLE);
                holder.countText.setText(String.valueOf(
                    bucketManager.findByGoodsID(goodsItem.getGoods_id(), goodsItem.getGoods_sku_default().getSku_id()).getGoods_number()));
            } else {
                holder.countText.setVisibility(View.INVISIBLE);
                holder.minusButton.setVisibility(View.INVISIBLE);
            }

            // Final copy of holder for the listeners, because recycled rows reassign holder.
            final GoodsViewHolder rowHolder = holder;
            // Tapping the count opens a dialog to type a quantity directly.
            holder.countText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show
                    final QuantityDialog quantityDialog = new QuantityDialog(getActivity());
                    quantityDialog.setOnQuantityConfirmListener(new QuantityDialog.OnQuantityConfirmListener() {
                        @Override
                        public void onConfirm(int value) {

                            // Only an existing cart entry is changed; with no entry, the confirmed
                            // value is ignored.
                            ShoppingCart bean = bucketManager.findByGoodsID(goodsItem.getGoods_id(), goodsItem.getGoods_sku_default().getSku_id());

                            if (bean != null) {
                                // Values above stock are clamped with a toast; for example, stock
                                // 4 and input 6 store 4.
                                if (value > bean.getStock()) {
                                    value = bean.getStock();
                                    ToastUtils.showStyledToast(getContext(), getString(R.string._low_stocks), Toast.LENGTH_SHORT);
                                }

                                bucketManager.updateCartNumber(bean.getCart_id(), value);
                                // AppConstants.cartCount is kept as the running total of units in
                                // the cart, so only the difference is added. Going from 3 to 5
                                // adds 2, and going from 5 to 2 adds -3.
                                int difference = value - bean.getGoods_number();
                                // Must come after the difference is computed, because that reads
                                // the old count.
                                bean.setGoods_number(value);
                                AppConstants.cartCount += difference;
                                bucketManager.insertOrReplace(bean);
                                rowHolder.countText.setText(value + "");
                                // Notifies subscribers that the cart total changed.
                                EventBus.getDefault().post(new MainEvent(1));
                            }
                        }
                    });
                    quantityDialog.show();
                }
            });
            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes a cart entry exists, which is the case whenever the minus button is
                    // visible.
                    ShoppingCart cart = bucketManager.findByGoodsID(goodsItem.getGoods_id(), goodsItem.getGoods_sku_default().getSku_id());
                    int count = cart.getGoods_number();
                    // A count already at 0 changes nothing.
                    if (count > 0) {
                        count = count - 1;
                        cart.setGoods_number(count);
                        // Going from 1 to 0 deletes the local entry; a higher count is saved as
                        // the new value.
                        if (count <= 0)
                            bucketManager.delete(cart);
                        else
                            bucketManager.insertOrReplace(cart);
                        // The cart id update runs only for a logged-in user.
                        if (SpUtils.isLoggedIn(getContext())) {
                            bucketManager.updateCartNumber(cart.getCart_id(), count);
                        }
                        updateCountVisibility(count, rowHolder);
                        rowHolder.countText.setText(String.valueOf(count));
                        // Each minus click takes exactly 1 from the running cart total.
                        EventBus.getDefault().post(new CartEvent(1));
                        AppConstants.cartCount -= 1;
                        EventBus.getDefault().post(new MainEvent(1));
                    }
                }
            });

            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkTypeAndTips compares the user type with the goods' sku type; when it
                    // returns false, nothing is added.
                    int goodsType = goodsItem.getGoods_sku_default().getType();
                    int userType = SpUtils.getUserType(getContext());
                    if (bucketManager.checkTypeAndTips(userType, goodsType)) {
                        try {
                            ShoppingCart bean = bucketManager.findByGoodsID(goodsItem.getGoods_id(), goodsItem.getGoods_sku_default().getSku_id());
                            int count = 0;
                            if (bean != null) {
                                // 数量加1
                                count = bean.getGoods_number() + 1;
                                // Stops at stock; for example, stock 3 with 3 in the cart makes
                                // count 4 and only shows a toast.
                                if (count > bean.getStock()) {
                                    ToastUtils2.show(getContext(), getString(R.string._low_stocks));
                                    return;
                                }
                                bean.setGoods_number(count);
                                bucketManager.insertOrReplace(bean);
                                if (SpUtils.isLoggedIn(getContext())) {
                                    bucketManager.updateCartNumber(bean.getCart_id(), count);
                                }

                            } else {
                                // A new entry starts at 1, so a sku with stock 0 only shows a
                                // toast.
                                count = 1;
                                if (count > goodsItem.getGoods_sku_default().getStock()) {
                                    ToastUtils2.show(getContext(), getString(R.string._low_stocks));
                                    return;
                                }
                                // The list item itself is filled with cart fields and stored; cart
                                // id 0 marks it as not yet created.
                                goodsItem.setCart_id(0);
                                goodsItem.setGoods_select(true);
                                goodsItem.setGoods_type(goodsItem.getGoods_sku_default().getType());
                                goodsItem.setGoods_number(1);
                                goodsItem.setSuk_id(goodsItem.getGoods_sku_default().getSku_id());
                                goodsItem.setPrice(goodsItem.getGoods_sku_default().getPrice());
                                goodsItem.setFreight(goodsItem.getGoods_sku_default().getFreight());
                                goodsItem.setStock(goodsItem.getGoods_sku_default().getStock());
                                if (goodsItem.getGoods_imgUrls() != null && goodsItem.getGoods_imgUrls().size() > 0)
                                    goodsItem.setGoods_imgUrl(goodsItem.getGoods_imgUrls().get(0));
                                goodsItem.setGoods_preferential_cost(goodsItem.getGoods_sku_default().getPrice());
                                goodsItem.setGoods_original_cost(goodsItem.getGoods_sku_default().getPrice_original());
                                // Goods type 100 keeps the sku stock, and type 200 gets
                                // Integer.MAX_VALUE so later stock checks never stop it.
                                if (goodsItem.getGoods_type() == 100)
                                    goodsItem.setStock(goodsItem.getGoods_sku_default().getStock());
                                else if (goodsItem.getGoods_type() == 200)
                                    goodsItem.setStock(Integer.MAX_VALUE);
                                // The entry is saved locally before any create call for a
                                // logged-in user.
                                bucketManager.insertOrReplace(goodsItem);
                                if (SpUtils.isLoggedIn(getContext())) {
                                    bucketManager.creatCart(goodsItem);
                                }
                            }
                            // Shows the new count and makes the count and minus visible, since
                            // count is at least 1 here.
                            rowHolder.countText.setText(String.valueOf(count));
                            // 再次判断购买数据是否显示
                            updateCountVisibility(count, rowHolder);
                            // Each successful plus click adds exactly 1 to the running cart total.
                            AppConstants.cartCount += 1;
                            ((MainActivity2) getActivity()).startAnimation(rowHolder.plusButton);
                            EventBus.getDefault().post(new CartEvent(1));
                        } catch (Exception ex) {
                            LogUtil.e("" + ex);
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches a goods row's subviews so recycled rows skip findViewById.
         */
        class GoodsViewHolder {
            ImageView goodsImage;
            TextView titleText;
            TextView standardText;
            TextView originalPriceText;
            TextView preferentialPriceText;
            TextView countText;
            TextView minusButton;
            TextView plusButton;
            TextView purchaseCountText;
        }
    }

    /**
     * 一级分类数据适配器
     */
    class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per first-level group.
            return category.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return category.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.list_cat_group_item, null);
                holder = new CategoryViewHolder();
                holder.groupText = (TextView) convertView.findViewById(R.id.tv_group);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            holder.groupText.setText(category.getItems().get(position).getClassify_title());
            // The isSelect flag set by the group click listener picks the highlight colour.
            if (category.getItems().get(position).isSelect)
                holder.groupText.setTextColor(getResources().getColor(R.color.green_ok_color));
            else
                holder.groupText.setTextColor(getResources().getColor(R.color.gray_82));
            return convertView;
        }
    }

    /**
     * Holds a group row's text view for recycling.
     */
    static class CategoryViewHolder {
        TextView groupText;
    }
}
