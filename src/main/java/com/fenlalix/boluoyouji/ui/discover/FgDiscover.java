/*
 * Drives the Discover tab: a WebView map, a ViewPager with one page per theme, a paged "latest"
 * feed, and a three-stage search (history, suggestions, grouped results), each shown or hidden by
 * switching view visibility. The selected area is the central shared state. Picking a place on the
 * map, a suggestion or a destination result goes through intoCountry, which closes search,
 * rebuilds every theme page for that area, zooms the map and broadcasts "intocountry"; a
 * "backtoworld" broadcast reverses this. Setup order matters: themes are read and the receiver is
 * registered in onCreate, views are bound in onCreateView, and context, NetWorks and all adapters
 * are created in onActivityCreated, which later handlers assume has run. Asynchronous searches
 * capture their keyword and compare it with indexKey or searchKey on arrival, dropping results for
 * input that has since changed.
 */
package com.fenlalix.boluoyouji.ui.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.BaseFg;
import com.fenlalix.boluoyouji.model.DiscoverSearchIndex;
import com.fenlalix.boluoyouji.model.DiscoverSearchResult;
import com.fenlalix.boluoyouji.model.MixInfo;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorkCommon;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.adapter.AdapterDiscoverSearchHistoryRV;
import com.fenlalix.boluoyouji.ui.adapter.AdapterDiscoverSearchIndexRV;
import com.fenlalix.boluoyouji.ui.adapter.AdapterDiscoverSearchResultRV;
import com.fenlalix.boluoyouji.ui.adapter.AdapterDiscoverTab;
import com.fenlalix.boluoyouji.ui.adapter.AdapterRVMix;
import com.fenlalix.boluoyouji.ui.adapter.AdapterRVMixDays;
import com.fenlalix.boluoyouji.ui.me.AcMyLines;
import com.fenlalix.boluoyouji.ui.me.AcMyRouteBook;
import com.fenlalix.boluoyouji.ui.start.AcPicEditCopy;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 发现：世界/国家地图，主题地图攻略，最新游记，搜索
 */
public class FgDiscover extends BaseFg implements AdapterDiscoverSearchHistoryRV.ItemClickListener,
        AdapterDiscoverSearchIndexRV.ItemClickListener, AdapterDiscoverSearchResultRV.ItemClickListener,
        AdapterRVMix.ItemClickListener, AdapterRVMix.LoadCallback {
    /**
     * SharedPreferences key in the user store that holds the search history as a JSON array
     * string.
     */
    private static final String HISTORY_KEY = "discover_search_history";
    /**
     * Maximum number of stored history entries; saveHistory drops the oldest beyond this.
     */
    private static final int HISTORY_MAX = 10;
    /**
     * Page size, sent as a string by both the feed and the search. getTravel also parses it to
     * decide whether a first page was full.
     */
    private static final String PAGE_COUNT = "20";
    private Context context;
    private NetWorks netWorks;
    private EditText searchEdit;
    private TextView searchCancel;
    private View mainLayout, searchLayout, historyLayout, latestLayout;
    private RecyclerView historyRV, indexRV, resultRV, mixRV, mixDaysRV;
    private TextView tabTheme, tabLatest;
    private WebView web;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdapterDiscoverTab adapterDiscoverTab;
    private AdapterDiscoverSearchHistoryRV historyAdapter;
    private AdapterDiscoverSearchIndexRV indexAdapter;
    private AdapterDiscoverSearchResultRV resultAdapter;
    private AdapterRVMix mixAdapter;
    private AdapterRVMixDays mixDaysAdapter;
    /**
     * Each theme's array index paired with its display name; newTabs treats index 0 as the
     * unfiltered theme.
     */
    private List<Pair<Integer, String>> themes = new ArrayList<>();
    /**
     * Area id applied to every theme page; an empty string means the world view.
     */
    private String area = "";
    /**
     * Keyword of the current full search; searchAll discards responses for any other keyword.
     */
    private String searchKey = "";
    /**
     * Keyword that is waiting for suggestions; null means no suggestion response should be shown.
     */
    private String indexKey = null;
    /**
     * Last requested page of the destination, journey and user result groups. Each new search
     * resets all three to 1.
     */
    private int desPage, jourPage, userPage;
    /**
     * Last feed page requested; 0 means nothing has been loaded yet.
     */
    private int mixPage = 0;
    /**
     * False while a feed request is in flight, so repeated onLoad calls do not send overlapping
     * requests.
     */
    private boolean isMixLoad = true;
    private BackToWorldReceiver receiver;

    public static FgDiscover newInstance(Bundle bundle) {
        FgDiscover fragment = new FgDiscover();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Themes are built here, before onActivityCreated, so initThemes already has titles. Their
        // order in the array fixes each index.
        String[] names = getResources().getStringArray(R.array.discover_themes);
        for (int i = 0; i < names.length; i++) {
            themes.add(new Pair<>(i, names[i]));
        }
        receiver = new BackToWorldReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("backtoworld");
        // The receiver is registered on the activity and unregistered in onDestroy, so it lives as
        // long as the fragment, not just its view.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_discover, container, false);
        searchEdit = (EditText) view.findViewById(R.id.discover_search);
        searchCancel = (TextView) view.findViewById(R.id.discover_search_cancel);
        mainLayout = view.findViewById(R.id.discover_main);
        searchLayout = view.findViewById(R.id.discover_search_layout);
        historyLayout = view.findViewById(R.id.discover_history_layout);
        historyRV = (RecyclerView) view.findViewById(R.id.discover_history);
        indexRV = (RecyclerView) view.findViewById(R.id.discover_search_index);
        resultRV = (RecyclerView) view.findViewById(R.id.discover_search_result);
        web = (WebView) view.findViewById(R.id.discover_map);
        tabTheme = (TextView) view.findViewById(R.id.discover_tab_theme);
        tabLatest = (TextView) view.findViewById(R.id.discover_tab_latest);
        tabLayout = (TabLayout) view.findViewById(R.id.discover_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.discover_pager);
        latestLayout = view.findViewById(R.id.discover_latest);
        mixDaysRV = (RecyclerView) view.findViewById(R.id.discover_mix_days);
        mixRV = (RecyclerView) view.findViewById(R.id.discover_mix);
        view.findViewById(R.id.discover_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the visible list and the stored copy together; commit writes
                // synchronously.
                historyAdapter.cleanData();
                context.getSharedPreferences(UserInfo.SPTag_User, Context.MODE_PRIVATE).edit().remove(HISTORY_KEY).commit();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context is first assigned here, so listeners that use it, such as the history clear
        // button, depend on this having run.
        context = getActivity();
        netWorks = new NetWorks(context);
        initMap();
        initThemes();
        initSearch();
        initLatest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 世界地图，点选地图上的地点进入该地区
     */
    private void initMap() {
        WebSettings webSettings = web.getSettings();
        // JavaScript must be enabled for the page to call the "control" bridge and for the
        // javascript: URL used by intoCountry.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Exposes JsInteration to the page's scripts under the name "control".
        web.addJavascriptInterface(new JsInteration(), "control");
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(NetWorkCommon.getApiHead() + "main/CountryMap.htm");
    }

    private void initThemes() {
        adapterDiscoverTab = new AdapterDiscoverTab(getChildFragmentManager());
        adapterDiscoverTab.setListTitle(themes);
        // The first set of pages is built with the current area, which is empty on first load.
        adapterDiscoverTab.setListFragments(newTabs());
        viewPager.setAdapter(adapterDiscoverTab);
        tabLayout.setupWithViewPager(viewPager);
        tabTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLatest(false);
            }
        });
        tabLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLatest(true);
            }
        });
    }

    /**
     * 每个主题一页，地区改变时整组重建
     */
    private ArrayList<FgDiscoverTab> newTabs() {
        ArrayList<FgDiscoverTab> list = new ArrayList<>();
        for (Pair<Integer, String> theme : themes) {
            Bundle bundle = new Bundle();
            bundle.putString("area", area);
            // 第一个主题"全部"不限主题
            bundle.putString("theme", theme.first == 0 ? "" : theme.second);
            list.add(FgDiscoverTab.newInstance(bundle));
        }
        return list;
    }

    private void setArea(String areaId) {
        // Set before newTabs so that the rebuilt pages receive the new id.
        area = areaId;
        adapterDiscoverTab.setListFragments(newTabs());
        adapterDiscoverTab.notifyDataSetChanged();
    }

    /**
     * 进入国家(或城市)视图，MainAc显示标题和返回键，返回时发"backtoworld"
     */
    private void intoCountry(String id, String name, String arearect) {
        // Called from the map, the suggestions and the results alike. Closing search first brings
        // the map and the theme pages back into view.
        closeSearch();
        setArea(id);
        // JSONObject.quote turns the joined text into a quoted, escaped JavaScript string literal.
        // For example, an arearect of A and an id of B become setCountryMap("A,B"), even if either
        // value contains quotes.
        web.loadUrl("javascript:setCountryMap(" + JSONObject.quote(arearect + "," + id) + ")");
        Intent intent = new Intent();
        intent.setAction("intocountry");
        intent.putExtra("title", name);
        // Broadcast that carries the place name as "title".
        context.sendBroadcast(intent);
    }

    /**
     * Undoes intoCountry when a "backtoworld" broadcast arrives.
     */
    private class BackToWorldReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("backtoworld".equals(intent.getAction())) {
                setArea("");
                // Reloading the page, rather than calling a script, returns the map to its initial
                // world state.
                web.loadUrl(NetWorkCommon.getApiHead() + "main/CountryMap.htm");
            }
        }
    }

    /**
     * The map page calls these methods through the "control" bridge, not on the UI thread.
     */
    public class JsInteration {
        /**
         * 地图上点选的地点 {locationName,x,y,arearect,id}
         */
        @JavascriptInterface
        public void addPointToPlan(final String message) {
            // Bridge calls arrive on a WebView background thread, so the work is posted to the
            // view's thread before it touches views and adapters.
            web.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(message);
                        // getString throws JSONException if any of the three keys is missing; the
                        // exception happens before intoCountry runs, so nothing changes.
                        intoCountry(json.getString("id"), json.getString("locationName"), json.getString("arearect"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void SetMapExtent(String message) {
            LogUtil.e("发现地图范围" + message);
        }

        @JavascriptInterface
        public void ShowLog(String message) {
            LogUtil.e("发现地图LOG" + message);
        }
    }

    // ---------------- 最新 ----------------

    private void initLatest() {
        // Resetting to 0 makes the first switch to the latest tab request page 1.
        mixPage = 0;
        isMixLoad = true;
        mixAdapter = new AdapterRVMix(context);
        mixAdapter.setItemClickListener(this);
        mixAdapter.setLoadCallback(this);
        mixRV.setLayoutManager(new LinearLayoutManager(context));
        mixRV.setAdapter(mixAdapter);
        mixDaysAdapter = new AdapterRVMixDays(context);
        // Horizontal strip that is only set from the first page; see getTravel.
        mixDaysRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mixDaysRV.setAdapter(mixDaysAdapter);
    }

    private void showLatest(boolean latest) {
        latestLayout.setVisibility(latest ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(latest ? View.GONE : View.VISIBLE);
        viewPager.setVisibility(latest ? View.GONE : View.VISIBLE);
        tabLatest.setSelected(latest);
        tabTheme.setSelected(!latest);
        // Loads only the first time; later pages come through onLoad from the adapter's load
        // callback.
        if (latest && mixPage == 0) {
            onLoad();
        }
    }

    @Override
    public void onLoad() {
        // The page number is incremented before the request; on error, getTravel rolls it back so
        // the same page is requested again.
        if (isMixLoad) {
            isMixLoad = false;
            mixPage++;
            getTravel(mixPage);
        }
    }

    private void getTravel(final int page) {
        MyStringCallBack callBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                MyToast.showToast("获取数据失败", context);
                // Undoes the increment made in onLoad. If page 1 fails, mixPage returns to 0, so
                // switching to the latest tab again retries it.
                mixPage--;
                isMixLoad = true;
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    MixInfo mixInfo = (MixInfo) parseJsonToClass.getMessage();
                    // Page 1 replaces the data in both adapters; later pages only append to the
                    // feed.
                    if (page == 1) {
                        // 不足一页即为最后一页，之后由addData按天数判断
                        mixAdapter.setCanLoadMore(mixInfo.getJourneyList().size() >= Integer.parseInt(PAGE_COUNT));
                        mixAdapter.setData(mixInfo);
                        mixDaysAdapter.setData(mixInfo);
                    } else {
                        mixAdapter.addData(mixInfo);
                    }
                } else {
                    // Any status other than "00" stops further loading; the page counter stays
                    // advanced.
                    mixAdapter.setCanLoadMore(false);
                    mixAdapter.notifyDataSetChanged();
                }
                // Released after both success and a failed status, so the next onLoad can go
                // ahead.
                isMixLoad = true;
            }
        };
        try {
            JSONObject param = new JSONObject();
            param.put("userId", UserInfo.getByKey(context, "userid"));
            param.put("pageNumber", page + "");
            param.put("pageCount", PAGE_COUNT);
            netWorks.getTravel(callBack, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 一条最新游记是别人某地的照片，在查看照片页(只看不改)打开
     */
    @Override
    public void onItemClick(int position, String id, String type, String locationName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMix", true);
        bundle.putBoolean("isDiscover", true);
        bundle.putString("id", id);
        bundle.putString("type", type);
        // Without a location name the viewer receives no title at all.
        if (!TextUtils.isEmpty(locationName)) {
            bundle.putString("title", locationName);
        }
        startActivity(bundle, AcPicEditCopy.class);
    }

    // ---------------- 搜索 ----------------

    private void initSearch() {
        historyAdapter = new AdapterDiscoverSearchHistoryRV(context);
        historyAdapter.setOnItemClickListener(this);
        // History is read from preferences only here; after that it changes through saveHistory or
        // the clear button.
        historyAdapter.setData(readHistory());
        historyRV.setLayoutManager(new LinearLayoutManager(context));
        historyRV.setAdapter(historyAdapter);

        indexAdapter = new AdapterDiscoverSearchIndexRV();
        indexAdapter.setOnItemClickListener(this);
        indexRV.setLayoutManager(new LinearLayoutManager(context));
        indexRV.setAdapter(indexAdapter);
        // The decoration draws sticky headers from the same adapter instance that fills the list.
        indexRV.addItemDecoration(new StickyRecyclerHeadersDecoration(indexAdapter));

        resultAdapter = new AdapterDiscoverSearchResultRV(context);
        resultAdapter.setOnItemClickListener(this);
        resultRV.setLayoutManager(new LinearLayoutManager(context));
        resultRV.setAdapter(resultAdapter);
        resultRV.addItemDecoration(new StickyRecyclerHeadersDecoration(resultAdapter));

        // Both focus and a tap open search; openSearch ignores repeat calls while the panel is
        // visible.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openSearch();
                }
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while the panel is hidden are ignored, and this includes the
                // setText("") done by closeSearch.
                if (searchLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    // Clearing indexKey makes any suggestion response still in flight be dropped,
                    // so the history stays on screen.
                    indexKey = null;
                    showSearchList(historyLayout);
                } else {
                    // Every non-empty edit queries suggestions; the suggestion list only appears
                    // once a response for the current key arrives.
                    destinationSearchAll(key);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed even when the field is empty, so the keyboard does
                // nothing further with it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        search(key);
                    }
                    return true;
                }
                return false;
            }
        });
        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
    }

    private void openSearch() {
        // This guard stops a second focus or tap from switching back to history in the middle of a
        // search.
        if (searchLayout.getVisibility() != View.VISIBLE) {
            searchLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            searchCancel.setVisibility(View.VISIBLE);
            showSearchList(historyLayout);
        }
    }

    private void closeSearch() {
        // The panel is hidden before the setText below, so the text watcher returns early instead
        // of showing history or sending a query.
        searchLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        searchCancel.setVisibility(View.GONE);
        indexKey = null;
        searchEdit.setText("");
        searchEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * 历史、联想、结果三者只显示一个
     */
    private void showSearchList(View list) {
        historyLayout.setVisibility(list == historyLayout ? View.VISIBLE : View.GONE);
        indexRV.setVisibility(list == indexRV ? View.VISIBLE : View.GONE);
        resultRV.setVisibility(list == resultRV ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an empty array when nothing is stored. If the stored text is not valid JSON, it
     * returns whatever entries were read before the error.
     */
    private String[] readHistory() {
        String saved = context.getSharedPreferences(UserInfo.SPTag_User, Context.MODE_PRIVATE).getString(HISTORY_KEY, "");
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(TextUtils.isEmpty(saved) ? "[]" : saved);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * 最近的搜索放在最前，重复的只留一条
     */
    private void saveHistory(String key) {
        // Example: with history [b, a, c], the key a gives [a, b, c]. With ten stored entries and
        // a new key, the new key plus the first nine old entries are kept and the last one is
        // dropped.
        List<String> list = new ArrayList<>();
        list.add(key);
        for (String s : readHistory()) {
            if (!s.equals(key) && list.size() < HISTORY_MAX) {
                list.add(s);
            }
        }
        context.getSharedPreferences(UserInfo.SPTag_User, Context.MODE_PRIVATE).edit()
                .putString(HISTORY_KEY, new JSONArray(list).toString()).commit();
        // Refreshes the visible history with the same list that was just saved.
        historyAdapter.setData(list.toArray(new String[list.size()]));
    }

    @Override
    public void onItemClick(int resourceId, String searchKey) {
        // The parameter shadows the searchKey field. setText starts a suggestion query through the
        // text watcher; search then sets indexKey to null, so that query's response is dropped.
        searchEdit.setText(searchKey);
        search(searchKey);
    }

    private void destinationSearchAll(final String key) {
        // Set before sending, so the callback can tell whether the user has typed since.
        indexKey = key;
        MyStringCallBack callBack = new MyStringCallBack(context) {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // 只显示仍在输入的关键字的联想
                if (!key.equals(indexKey)) {
                    return;
                }
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                // Any other status, and any network error, leaves the current list on screen with
                // no message.
                if (parseJsonToClass.getStatus().equals("00")) {
                    indexAdapter.setData((List<DiscoverSearchIndex>) parseJsonToClass.getMessage());
                    showSearchList(indexRV);
                }
            }
        };
        try {
            JSONObject param = new JSONObject();
            param.put("keyword", key);
            netWorks.destinationSearchAll(callBack, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void search(String key) {
        // Setting indexKey to null discards pending suggestions, so they cannot replace the result
        // list.
        indexKey = null;
        searchKey = key;
        // Each new search restarts paging for all three groups.
        desPage = jourPage = userPage = 1;
        saveHistory(key);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        // Type "0" fetches page 1 of every group in one request.
        searchAll("0", 1);
    }

    /**
     * @param type "0" 新的搜索；"1" 目的地，"2" 地图攻略，"4" 用户：取下一页追加到该组
     */
    private void searchAll(final String type, int page) {
        // Captured when the call is made, so a response for an older search is ignored once
        // searchKey has changed.
        final String key = searchKey;
        MyStringCallBack callBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                MyToast.showToast("搜索失败", context);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (!key.equals(searchKey)) {
                    return;
                }
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (!parseJsonToClass.getStatus().equals("00")) {
                    MyToast.showToast(parseJsonToClass.getText(), context);
                    return;
                }
                DiscoverSearchResult result = (DiscoverSearchResult) parseJsonToClass.getMessage();
                // A new search replaces all groups and switches to the result list. The "nothing
                // found" toast appears only when all three groups are empty.
                if (type.equals("0")) {
                    resultAdapter.setData(result);
                    showSearchList(resultRV);
                    if (result.getDestnList().size() + result.getJourneyList().size() + result.getUserList().size() == 0) {
                        MyToast.showToast("没有搜索到相关内容", context);
                    }
                    return;
                }
                // For paging types only the requested group is passed to the adapter; the other
                // groups in the same response are not used.
                int size;
                if (type.equals("1")) {
                    size = result.getDestnList().size();
                    resultAdapter.setDesData(result.getDestnList());
                } else if (type.equals("2")) {
                    size = result.getJourneyList().size();
                    resultAdapter.setJourData(result.getJourneyList());
                } else {
                    size = result.getUserList().size();
                    resultAdapter.setUserData(result.getUserList());
                }
                // An empty page means the group has nothing more; the page counter is not rolled
                // back.
                if (size == 0) {
                    MyToast.showToast("没有更多了", context);
                }
            }
        };
        try {
            JSONObject param = new JSONObject();
            param.put("keyword", key);
            param.put("userId", UserInfo.getByKey(context, "userid"));
            param.put("pageNumber", page + "");
            param.put("pageCount", PAGE_COUNT);
            netWorks.searchAll(callBack, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 联想列表：国家、城市进入该地区，景点按名称搜索
     */
    @Override
    public void onItemClick(int position, String Id, String type, String searchKey, String shortName, String arearect, String x, String y, String countryCode, String countryArea) {
        // Types "1" and "2" open the place as an area; anything else is searched as text, with
        // setText before search in the same order as a history tap.
        if (type.equals("1") || type.equals("2")) {
            intoCountry(Id, shortName, arearect);
        } else {
            searchEdit.setText(shortName);
            search(shortName);
        }
    }

    /**
     * 搜索结果：目的地进入该地区，地图攻略打开路书，用户打开其地图攻略；各组最后一行加载更多
     */
    @Override
    public void onItemClick(int position, String itemId, String isFollow, String itemName, String cityCode, String countryName,
                            String countryId, String areaRect, String x, String y, String areaType, String userName, String userId, String from, String sendDage) {
        // sendDage selects the result group. Within each group, an empty id field marks the
        // load-more row.
        if (sendDage.equals("1")) {
            if (TextUtils.isEmpty(areaType)) {
                // Pre-increment: the first load-more after a new search requests page 2.
                searchAll("1", ++desPage);
            } else if (areaType.equals("1")) {
                // areaType "1" opens the country by its id with the country name as title; other
                // area types open the city by cityCode with the item name as title.
                intoCountry(countryId, countryName, areaRect);
            } else {
                intoCountry(cityCode, itemName, areaRect);
            }
        } else if (sendDage.equals("2")) {
            if (TextUtils.isEmpty(itemId)) {
                searchAll("2", ++jourPage);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("journeyId", itemId);
                bundle.putString("type", "4");
                // isCancel is the inverse of isFollow: "1" gives "0", and anything else, including
                // null, gives "1".
                bundle.putString("isCancel", "1".equals(isFollow) ? "0" : "1");
                bundle.putBoolean("isDiscover", true);
                startActivity(bundle, AcMyRouteBook.class);
            }
        } else if (sendDage.equals("4")) {
            if (TextUtils.isEmpty(userId)) {
                searchAll("4", ++userPage);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("title", userName + "的地图攻略");
                bundle.putString("userId", userId);
                startActivity(bundle, AcMyLines.class);
            }
        }
    }
}
