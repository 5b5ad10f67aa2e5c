/*
 * Shows paged product search results for a keyword passed in through the fragment arguments.
 * search() either builds a first-page URL from the keyword plus user settings in SpUtils, or
 * requests a next-page href given by the previous response. showResults() uses whether a keyword
 * was supplied to decide between replacing the adapter and appending to it. searchResult holds the
 * last page received, and its next link drives the list's load-more callback.
 */
package com.solsano.mlyx.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.SearchItemAdapter;
import com.solsano.mlyx.activity.GoodsDetailActivity;
import com.solsano.mlyx.AppConfig;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.domain.SearchItemBean;
import com.solsano.mlyx.event.SearchEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.widget.GetMoreListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;

public class SearchResultFragment extends YajolBaseFragment {
    private GetMoreListView listView;
    private TextView emptyTips;
    ProgressDialog loadingDialog;
    private String keyword;
    /**
     * Last page received; null until the first successful search. onGetMore reads its next link,
     * so load-more relies on a first page having arrived.
     */
    private SearchItemBean searchResult;
    SearchItemAdapter adapter;

    /**
     * Stores the keyword under "keywords", which onCreate reads back; getArguments() there relies
     * on this factory having set the arguments.
     */
    public static SearchResultFragment newInstance(String keyword) {

        Bundle args = new Bundle();
        args.putString("keywords", keyword);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyword = getArguments().getString("keywords");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listView = (GetMoreListView) view.findViewById(R.id.item_list);
        emptyTips = (TextView) view.findViewById(R.id.empty_tips);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getContext().getString(R.string._loading));
        LogUtil.e("itemsList :" + listView);
        listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // A non-null next href loads that page with a null keyword, so its items are
                // appended. Otherwise the footer is reset and paging stops.
                if (searchResult.get_links().getNext() != null && searchResult.get_links().getNext().getHref() != null) {
                    search(null, searchResult.get_links().getNext().getHref());
                } else {
                    listView.getMoreComplete();
                    listView.setNoMore();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.e("id : " + id);
                // Only rows with a non-negative id open the detail screen. The first image URL is
                // passed, so each item needs at least one image.
                if (id >= 0) {
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("GOODS_URL", adapter.getItem(position).getTarget_url());
                    bundle.putString("GOODS_IMG_URL", adapter.getItem(position).getImages_url().get(0));
                    bundle.putString("GOODS_TITLE", adapter.getItem(position).getItem_sku_title());
                    bundle.putString("GOODS_TEXT", adapter.getItem(position).getDescription());
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }
        });
        search(keyword, null);
    }


    /**
     * Pass a keyword to start a new search, or a URL to fetch a further page. If both are given,
     * the request goes to the URL but the results still replace the list, because the keyword is
     * non-null.
     */
    public void search(String searchKeyWord, String url) {
        String requestUrl = "";
        if (searchKeyWord != null) {
            this.keyword = searchKeyWord;
            // Defaults of 100 for user type and 10 for level apply when those preferences are
            // absent.
            int user_type = (int) SpUtils.get(getContext(), "user_type", 100);
            int area_id = SpUtils.getStoreIdDefault(getContext());
            int level = (int) SpUtils.get(getContext(), "level", 10);
            String user_id = (String) SpUtils.get(getContext(), "user_id", "");
            String encodeKeyWord;
            try {
                // If UTF-8 encoding throws, the raw keyword is used in the URL.
                encodeKeyWord = URLEncoder.encode(searchKeyWord, "utf-8");
            } catch (UnsupportedEncodingException e) {
                encodeKeyWord = searchKeyWord;
            }
            requestUrl = ApiUrls.buildSearchUrl(encodeKeyWord, AppConfig.searchParam, user_type, area_id, level, user_id);
            // Only whether this value is null matters from here on: it sets isNew in showResults.
            searchKeyWord = encodeKeyWord;
        }
        if (url != null) {
            requestUrl = url;
        }
        final String finalKeyword = searchKeyWord;
        new HttpTask(getActivity(), loadingDialog, Request.Method.GET, requestUrl, null, null, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                searchResult = new Gson().fromJson(s, SearchItemBean.class);
                showResults(finalKeyword != null);
            }

            @Override
            public void onError(String s, int errorCode) {
                ToastUtils2.show(getContext(), s);
                // Clears the list's load-more state so the footer does not stay loading after a
                // failed page.
                listView.getMoreComplete();
            }

            @Override
            public void onFailure(String s) {
                ToastUtils2.show(getContext(), s);
                listView.getMoreComplete();
            }
        }, true);

    }

    private void showResults(boolean isNew) {
        // Posted on every successful response, including empty pages.
        EventBus.getDefault().post(new SearchEvent());
        if (searchResult != null && searchResult.getItems() != null && searchResult.getItems().size() > 0) {
            if (isNew) {
                adapter = new SearchItemAdapter(getActivity(), searchResult.getItems(), R.layout.list_cat_detail_item);
                emptyTips.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
                // A first page with no next link turns paging off right away.
                if (searchResult.get_links().getNext() == null) {
                    listView.setNoMore();
                } else {
                    listView.setHasMore();
                }
            } else {
                adapter.addItems(searchResult.getItems());
                // Marked as having more even if this page has no next link. The next onGetMore
                // finds no href and calls setNoMore.
                listView.setHasMore();
                listView.getMoreComplete();
            }
        } else {
            // An empty new search shows the empty message. An empty appended page only stops
            // paging and keeps the items already shown.
            if (isNew) {
                showEmpty();
            } else {
                listView.setNoMore();
            }
        }
    }

    private void showEmpty() {
        emptyTips.setVisibility(View.VISIBLE);
        // Uses the keyword field, which holds the raw text the user typed, not the URL-encoded
        // form.
        emptyTips.setText("暂时没有搜到   \"" + keyword + "\"   相关商品,\r\n我们会继续努力！");
        listView.setVisibility(View.GONE);
    }


}
