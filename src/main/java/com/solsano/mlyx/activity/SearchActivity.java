/*
 * Runs the search screen, where the user types, picks or repeats a keyword and sees results in a
 * fragment placed under the search bar. While the user types, each text change fetches suggestions
 * into a drop-down popup; a hot-words row, a history tag cloud and, for logged-in users, a
 * frequently-bought grid are loaded in onCreate. Every route to a search goes through search():
 * hot words, suggestions, history tags and the keyboard's search action all call it. search()
 * saves the keyword to history and rebuilds the tags. Text changes, popup state and the
 * result/landing view swap share the fields below, and an EventBus SearchEvent switches the screen
 * to the results view.
 */
package com.solsano.mlyx.activity;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.BaseActivity;
import com.solsano.mlyx.adapter.HistoryKeywordAdapter;
import com.solsano.mlyx.adapter.HotKeywordAdapter;
import com.solsano.mlyx.adapter.OftenBuyAdapter;
import com.solsano.mlyx.AppConfig;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.History;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.db.impl.HistoryManager;
import com.solsano.mlyx.domain.HotBean;
import com.solsano.mlyx.domain.OftenBuyBean;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.event.SearchEvent;
import com.solsano.mlyx.fragment.SearchResultFragment;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.widget.DividerItemDecoration;
import com.solsano.mlyx.widget.SimpleGridView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputEdt;
    private TextView cancelTv;
    private RecyclerView hotsList;
    TagFlowLayout historyTagLayout;
    RelativeLayout clearView;
    private TextView clearTv;
    private FrameLayout searchResultLayout;
    private LinearLayout searchLayout;
    private ImageView closeIv;
    private ScrollView scrollView;
    ArrayList<HotBean> hotWords;
    ArrayList<HotBean> associateWords;
    /**
     * Set to null by the cancel button and by onBackPressed just before the activity closes;
     * showAssociate null-checks it, so a late suggestion response does not open the popup after
     * that.
     */
    private PopupWindow associatePopup;
    private RecyclerView associateList;
    /**
     * Stays true for typing, so every change fetches suggestions. search() sets it to false just
     * before it fills in the input, and the watcher sets it back to true after handling that one
     * change, so the filled-in keyword does not trigger a suggestion request.
     */
    private boolean suppressTextWatch = true;
    private HistoryManager historyManager;
    private SearchResultFragment searchResultFragment;
    // 常买数据
    private SimpleGridView offenBuyGrid;
    private CheckBox allCheckBox;
    private Button addBucketBtn;
    private LinearLayout oftenBuyLayout;
    private TextView hisTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the input field is the
        // first focusable view.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_search);
        historyManager = new HistoryManager(this);
        // Registered for onHideView's SearchEvent and unregistered in onDestroy; each registration
        // needs that matching unregister.
        EventBus.getDefault().register(this);
        initViews();
        // Must run before anything can call search() or fire the text watcher, because both call
        // associatePopup.isShowing() directly.
        initPopup();
        loadHistory();
        loadHotWords();
        // Only logged-in users get the frequently-bought section; for everyone else it is hidden
        // and no request is made.
        if (SpUtils.isLoggedIn(this)) {
            loadOftenBuy();
        } else {
            oftenBuyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载常买列表
     */
    private void loadOftenBuy() {
        String uid = (String) SpUtils.get(this, "user_id", "");
        Map<String, String> params = new HashMap<>();
        params.put("buyer_id", uid);
        new HttpTask(this, null, Request.Method.POST, ApiUrls.OFTEN_BUY_URL,
                params, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                final OftenBuyBean bean = new Gson().fromJson(result,
                        OftenBuyBean.class);
                // A non-zero errorno, missing data or an empty list all hide the section;
                // onFailure and onError below do nothing, so on a network error the section keeps
                // its layout default.
                if (bean.getErrorno() != 0 || bean.getData() == null
                        || bean.getData().size() <= 0) {
                    oftenBuyLayout.setVisibility(View.GONE);
                    return;
                }
                final OftenBuyAdapter adapter = new OftenBuyAdapter(
                        SearchActivity.this, bean.getData(),
                        R.layout.item_oftenbuy_list);
                offenBuyGrid.setAdapter(adapter);
                oftenBuyLayout.setVisibility(View.VISIBLE);
                // The adapter reports selection changes: the add-to-cart button is enabled only
                // while at least one row is checked, and onCountChanged also makes the select-all
                // box match the rows, so unchecking one row clears it.
                adapter.setOnSelectionChangeListener(new OftenBuyAdapter.OnSelectionChangeListener() {
                    @Override
                    public void onAllSelectionChanged(boolean hasSomeSelect) {
                        addBucketBtn.setEnabled(hasSomeSelect);
                    }

                    @Override
                    public void onCountChanged(boolean hasChecked,
                                               boolean allChecked) {
                        addBucketBtn.setEnabled(hasChecked);
                        allCheckBox.setChecked(allChecked);
                    }
                });
                allCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.e("全选状态："
                                + allCheckBox.isChecked());
                        // selectAll is true only while this handler pushes the master state into
                        // the adapter and into the row checkboxes, and it is set back to false
                        // once they are updated.
                        adapter.selectAll = true;
                        adapter.setAllChecked(allCheckBox.isChecked());
                        // Only row views that exist as children of the grid are toggled here; each
                        // row's checkbox is found by R.id.checkbox inside it.
                        for (int i = 0; i < offenBuyGrid.getChildCount(); i++) {
                            CheckBox checkBox = (CheckBox) offenBuyGrid.getChildAt(i).findViewById(R.id.checkbox);
                            checkBox.setChecked(allCheckBox.isChecked());
                        }
                        adapter.selectAll = false;
                    }
                });

                addBucketBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the full list, not just the selected rows; addToCart picks the
                        // rows by each bean's isChecked(), so selection state has to be stored on
                        // these bean objects.
                        addToCart(bean.getData());
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onError(String errorMsg, int errorCode) {

            }
        }, false);
    }

    /**
     * 加入购物车
     */
    private void addToCart(final List<OftenBuyBean.DataBean> dataBeen) {
        BucketManager manager = new BucketManager(this);
        final ArrayList<ShoppingCart> goodsCartList = new ArrayList<>();
        // Only checked beans are handled. A row that already matches an item id and sku id in the
        // cart is updated and written on the spot. Any other row becomes a new ShoppingCart and is
        // collected for a single batch insert.
        for (int i = 0; i < dataBeen.size(); i++) {
            OftenBuyBean.DataBean bean = dataBeen.get(i);
            if (bean.isChecked()) {
                LogUtil.e("数据条目：" + bean);
                // For a row already in the cart, goods_number is overwritten with this screen's
                // count rather than added to the old amount; for example, cart 2 plus selected 3
                // ends as 3.
                ShoppingCart shoppingCart = manager.findByGoodsID(bean.getItem_id(), bean.getSku_id());
                if (shoppingCart != null) {
                    shoppingCart.setGoods_select(true);
                    shoppingCart.setGoods_number(bean.getCount());
                    manager.insertOrReplace(shoppingCart);
                    continue;
                }
                ShoppingCart newCart = new ShoppingCart();
                newCart.setGoods_id(bean.getItem_id());
                newCart.setGoods_category(String.valueOf(bean.getCategory_id()));
                newCart.setPreview_page(bean.getTarget_url());
                newCart.setGoods_title(bean.getItem_sku_title());
                newCart
                        .setGoods_details(bean.getItem_sku_title());
                newCart.setGoods_preferential_cost(bean.getPrice());
                newCart.setGoods_original_cost(String.valueOf(bean
                        .getPrice_original()));
                newCart.setGoods_imgUrl(bean.getImage_url());
                newCart.setGoods_store_title(bean.getStore_title());
                newCart.setGoods_product_standard(bean
                        .getSymbol_value());
                newCart.setGoods_select(true);
                // Stock arrives as a string; Integer.parseInt throws NumberFormatException if it
                // is not an integer such as "12", and that stops the whole add-to-cart.
                newCart.setStock(Integer.parseInt(bean.getStock()));
                newCart.setGoods_number(bean.getCount());
                newCart.setSuk_id(bean.getSku_id());
                newCart.setGoods_store_id(bean.getStore_id());
                newCart.setFreight("0");
                newCart.setPrice(bean.getPrice());
                newCart.setGoods_type(bean.getType());
                newCart.setMin_consumption(bean.getService_minimum_purchase_amount());
                newCart.setStore_business_time(bean.getShop_hours());
                goodsCartList.add(newCart);
            }
        }
        // 全部加入数据库
        manager.insertInTxAll(new Iterable<ShoppingCart>() {
            // Wraps the list so insertInTxAll, which takes an Iterable, can write all the new rows
            // in one transaction; an empty list gives an empty iterator.
            @Override
            public Iterator<ShoppingCart> iterator() {
                return goodsCartList.iterator();
            }
        });
        // The count is read back after both the in-place updates and the batch insert, so it
        // covers both kinds of rows. The events and the service sync follow in this order.
        AppConstants.cartCount = manager.getCartCount();
        EventBus.getDefault().post(new MainEvent(1));
        manager.postBucketInfoToService();
        EventBus.getDefault().post(new CartEvent(1));
        ToastUtils2.showToast(getApplicationContext(), "已加入购物车");
    }

    /**
     * 加载历史记录
     */
    private void loadHistory() {
        // A null result from the manager is treated as no history, which hides the clear button,
        // the tags and the title.
        List<History> histories = historyManager.loadAll();
        if (histories == null) {
            histories = new ArrayList<>();
        }
        if (histories.size() > 0) {
            clearView.setVisibility(View.VISIBLE);
            historyTagLayout.setVisibility(View.VISIBLE);
            hisTitle.setVisibility(View.VISIBLE);
            // A new adapter is built on every call, so after search() or clearHistory the tags
            // match the database again.
            historyTagLayout.setAdapter(new TagAdapter<History>(histories) {
                @Override
                public View getView(FlowLayout parent, int position, History history) {
                    View itemView = getLayoutInflater().inflate(
                            R.layout.item_hots, null);
                    TextView tv = (TextView) itemView.findViewById(R.id.hots_tv);
                    tv.setText(history.getKeywords());
                    return itemView;
                }
            });
        } else {
            clearView.setVisibility(View.GONE);
            historyTagLayout.setVisibility(View.GONE);
            hisTitle.setVisibility(View.GONE);
        }
        // The listener holds this exact list, so a tag position always maps to the list that the
        // current tags were built from. Tapping a tag runs search() again, which re-saves the
        // keyword and calls this method again.
        final List<History> finalHistories = histories;
        historyTagLayout
                .setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position,
                                              FlowLayout parent) {
                        String kw = finalHistories.get(position).getKeywords();
                        search(kw);
                        return true;
                    }
                });
    }

    /**
     * 初始化联想浮窗
     */
    private void initPopup() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.associate_layout, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        // The popup is full width and as tall as its list. With setOutsideTouchable(true), a touch
        // outside the popup dismisses it; the interceptor returns false, so touches are handled
        // normally.
        associatePopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        associatePopup.setTouchable(true);
        associatePopup.setOutsideTouchable(true);
        associatePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Gives the popup a transparent background; older Android releases need a background
        // before touching outside the popup will dismiss it.
        associatePopup.setBackgroundDrawable(new ColorDrawable(0));
        associateList = (RecyclerView) contentView
                .findViewById(R.id.associate_list);
        associateList.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, R.drawable.item_decoration_liner));
        associateList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 加载热门搜索关键词
     */
    private void loadHotWords() {
        // If these values are not stored, userType defaults to 100 and level to 10; loadAssociate
        // reads the same four values the same way.
        int userType = (int) SpUtils.get(this, "user_type", 100);
        int storeId = SpUtils.getStoreIdDefault(getApplicationContext());
        int level = (int) SpUtils.get(this, "level", 10);
        String userId = (String) SpUtils.get(this, "user_id", "");
        String url = ApiUrls.buildHotWordsUrl(20, userType, storeId, level,
                userId);
        new HttpTask(this, null, Request.Method.GET, url, null, null,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        Type type = new TypeToken<ArrayList<HotBean>>() {
                        }.getType();
                        // The hot-word list is replaced on each success; failures leave the row
                        // empty.
                        hotWords = new Gson().fromJson(result, type);
                        showHotWords();
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }

                    @Override
                    public void onError(String errorMsg, int errorCode) {

                    }
                }, false);
    }

    /**
     * 显示热门搜索词
     */
    private void showHotWords() {
        HotKeywordAdapter hotAdapter = new HotKeywordAdapter(this, hotWords);
        // Hot words scroll horizontally in one row.
        hotsList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        hotAdapter
                .setOnHotKeywordClickListener(new HotKeywordAdapter.HotKeywordClickListener() {
                    @Override
                    public void onKeywordClick(String word) {
                        search(word);
                    }
                });
        hotsList.setAdapter(hotAdapter);
    }

    /**
     * 搜索
     *
     * @param word 需要搜索的词
     */
    private void search(String word) {
        // Turns off the suggestion request for the setText call below. The watcher's onTextChanged
        // runs during setText and sets the flag back to true.
        suppressTextWatch = false;
        inputEdt.setText(word);
        if (isKeyboardActive()) {
            hideKeyboard();
        }
        if (associatePopup.isShowing()) {
            associatePopup.dismiss();
        }
        // The first search adds the result fragment with the keyword; later searches reuse the
        // same instance through search(word, null) and do not add a second fragment.
        if (searchResultFragment == null) {
            searchResultFragment = SearchResultFragment.newInstance(word);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.search_result_layout, searchResultFragment)
                    .commit();
        } else {
            searchResultFragment.search(word, null);
        }
        // The time field is the current epoch milliseconds. saveOrReplace stores the keyword, and
        // loadHistory rebuilds the tag cloud.
        History history = new History();
        history.setKeywords(word);
        history.setTime(new Date().getTime());
        // 保存搜索记录
        historyManager.saveOrReplace(history);
        loadHistory();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        inputEdt = (EditText) findViewById(R.id.input_edt);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        hotsList = (RecyclerView) findViewById(R.id.hots_list);
        historyTagLayout = (TagFlowLayout) findViewById(R.id.historys_tag);
        clearView = (RelativeLayout) findViewById(R.id.clearView);
        clearTv = (TextView) clearView.findViewById(R.id.clear_tv);
        searchResultLayout = (FrameLayout) findViewById(R.id.search_result_layout);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        offenBuyGrid = (SimpleGridView) findViewById(R.id.offenBuyGvList);
        hisTitle = (TextView) findViewById(R.id.his_title);
        allCheckBox = (CheckBox) findViewById(R.id.all_checkbox);
        oftenBuyLayout = (LinearLayout) findViewById(R.id.oftenBuy_layout);
        addBucketBtn = (Button) findViewById(R.id.add_bukcet_btn);
        cancelTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        clearTv.setOnClickListener(this);
        inputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogUtil.e("文字：" + s);
                // Clearing the input, whether by typing or through the close icon, brings back the
                // landing view and closes any suggestions.
                if (s.length() == 0) {
                    closeIv.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    if (associatePopup.isShowing()) {
                        associatePopup.dismiss();
                    }
                } else {
                    closeIv.setVisibility(View.VISIBLE);
                    // Puts the cursor at the end of the text, which matters after search() sets
                    // the text.
                    inputEdt.setSelection(s.length());
                    if (suppressTextWatch) {
                        loadAssociate(s);
                    }
                }
                // Runs after every change, so only the single change that search() caused skips
                // the suggestion fetch.
                suppressTextWatch = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the IME search action is handled; the text is trimmed before searching, so
                // "  tea " searches "tea". Returning false for other actions lets the default
                // handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(inputEdt.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 加载联想词
     */
    private void loadAssociate(CharSequence s) {
        int userType = (int) SpUtils.get(this, "user_type", 100);
        int storeId = SpUtils.getStoreIdDefault(getApplicationContext());
        int level = (int) SpUtils.get(this, "level", 10);
        String userId = (String) SpUtils.get(this, "user_id", "");
        // Uri.encode percent-encodes the typed text so spaces, '&' or non-ASCII characters stay
        // inside one query parameter.
        String url = ApiUrls.buildSuggestUrl(Uri.encode(s.toString()), AppConfig.channel,
                userType, storeId, level, userId);
        new HttpTask(this, null, Request.Method.GET, url, null, null,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        Type type = new TypeToken<ArrayList<HotBean>>() {
                        }.getType();
                        if (associateWords != null) {
                            associateWords.clear();
                        }
                        associateWords = new Gson().fromJson(result, type);
                        showAssociate();
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }

                    @Override
                    public void onError(String errorMsg, int errorCode) {

                    }
                }, false);
    }

    /**
     * 显示联想词浮窗
     */
    private void showAssociate() {
        // A new adapter is built each time; tapping a suggestion runs search(), which also
        // dismisses the popup.
        if (associateWords != null && associateWords.size() > 0) {
            HistoryKeywordAdapter historyKeywordAdapter = new HistoryKeywordAdapter(
                    this, associateWords);
            historyKeywordAdapter
                    .setOnKeywordClickListener(new HistoryKeywordAdapter.KeywordClickListener() {
                        @Override
                        public void onKeywordClick(String keyword) {
                            search(keyword);
                        }
                    });
            associateList.setVisibility(View.VISIBLE);
            associateList.setAdapter(historyKeywordAdapter);
            // The popup is opened only if it exists, is not already showing and the input is not
            // blank; it drops down below the search bar. If it is already open, the adapter swap
            // above is enough to show the new words.
            if (associatePopup != null) {
                if (!associatePopup.isShowing()) {
                    if (inputEdt.getText().toString().trim().length() > 0) {
                        associatePopup.showAsDropDown(searchLayout);
                    }
                }
            }
        } else if (associatePopup != null && associatePopup.isShowing()) {
            // no suggestions: the shown rows' list was cleared above
            associatePopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:// 清空输入内容
                clearInput();
                break;
            case R.id.cancel_tv:// 取消，直接finish即可
                // Closes the popup and the keyboard before finishing, then drops the popup
                // reference so a pending suggestion response cannot open it again.
                if (associatePopup.isShowing())
                    associatePopup.dismiss();// 隐藏联想词浮窗
                if (isKeyboardActive()) {
                    hideKeyboard();// 隐藏虚拟键盘
                }
                associatePopup = null;
                finish();
                break;
            case R.id.clear_tv:// 清空历史搜索词
                ToastUtils2.showToast(SearchActivity.this, getString(R.string._clear_search_history));
                clearHistory();
                break;
        }
    }

    /**
     * 清空历史纪录
     */
    private void clearHistory() {
        // After the table is cleared, loadHistory sees an empty list and hides the history
        // section.
        historyManager.clear();
        loadHistory();
    }

    /**
     * 清除已输入内容
     */
    private void clearInput() {
        inputEdt.setText("");
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Uses the input field's window token, so the keyboard is hidden for this screen's window.
        imm.hideSoftInputFromWindow(inputEdt.getWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even though it was not opened by the user.
        imm.showSoftInput(inputEdt, InputMethodManager.SHOW_FORCED);
    }

    public boolean isKeyboardActive() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // InputMethodManager.isActive() tells whether some view in this app is active for the
        // input method, which is not the same as the keyboard being on screen.
        return imm.isActive();
    }

    /**
     * Runs on the main thread, swapping the landing scroll view for the result container.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideView(SearchEvent event) {
        scrollView.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If results are showing, Back first returns to the landing view without leaving; a second
        // Back closes the popup and then the activity.
        if (searchResultLayout.getVisibility() == View.VISIBLE) {
            searchResultLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            return;
        }
        if (associatePopup.isShowing()) {
            associatePopup.dismiss();
        }
        associatePopup = null;
        super.onBackPressed();
    }
}
