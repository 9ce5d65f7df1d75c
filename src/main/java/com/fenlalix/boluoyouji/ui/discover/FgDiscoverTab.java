/*
 * Shows one area-and-theme list of journeys as an endlessly scrolling RecyclerView, fetching 20
 * per page from the server. The adapter asks for data through onLoad when its loading row appears.
 * onLoad takes the isLoad flag, bumps pageNumber and calls getJourneyByAreaAndTheme, which posts
 * the request. The callback parses journeyList into DiscoverTab rows, appends them to the adapter
 * and frees the flag again. A short page turns further loading off, and tapping an item opens
 * AcMyRouteBook for that journey.
 */
package com.fenlalix.boluoyouji.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.BaseFg;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.adapter.AdapterRVDiscoverTab;
import com.fenlalix.boluoyouji.ui.me.AcMyRouteBook;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 发现-主题页签：某地区某主题下的地图攻略，每页20条
 */
public class FgDiscoverTab extends BaseFg implements AdapterRVDiscoverTab.ItemClickListener, AdapterRVDiscoverTab.LoadCallback {
    /**
     * Sent as the pageCount parameter and also parsed back to 20 to detect the last page, so the
     * two uses cannot drift apart.
     */
    private static final String PAGE_COUNT = "20";
    private Context context;
    private RecyclerView recyclerView;
    private AdapterRVDiscoverTab adapter;
    private String area = "";
    private String theme = "";
    /**
     * The 1-based number of the last page requested; 0 means nothing has been asked for yet, so
     * the first onLoad asks for page 1.
     */
    private int pageNumber = 0;
    /**
     * Works as a one-request-at-a-time lock: it stays false while a page is in flight, so repeated
     * onLoad calls from the scrolling list are ignored until the callback sets it back.
     */
    private boolean isLoad = true;

    public FgDiscoverTab() {
    }

    /**
     * @param bundle area 地区id(空为全部)，theme 主题id
     */
    public static FgDiscoverTab newInstance(Bundle bundle) {
        FgDiscoverTab fragment = new FgDiscoverTab();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_discover_tab, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_discover_tab);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            area = getArguments().getString("area", "");
            theme = getArguments().getString("theme", "");
        }
        // 视图重建时从第一页重新加载
        pageNumber = 0;
        isLoad = true;
        // A fresh adapter on each rebuild drops the previous rows, which matches the page counter
        // reset above.
        adapter = new AdapterRVDiscoverTab(context);
        adapter.setItemClickListener(this);
        adapter.setLoadCallback(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 列表底部的加载行显示时调用，第一页也由此加载
     */
    @Override
    public void onLoad() {
        if (isLoad) {
            isLoad = false;
            // Incremented before the call so the request carries the next page number.
            pageNumber++;
            getJourneyByAreaAndTheme(pageNumber + "");
        }
    }

    private void getJourneyByAreaAndTheme(String page) {
        MyStringCallBack callBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                MyToast.showToast("获取数据失败", context);
                LogUtil.e("FgDiscoverTab getJourneyByAreaAndTheme 从服务器获取数据失败");
                // Rolls back the increment made in onLoad so the same page is retried: a failed
                // page 3 leaves 2 here, and the next onLoad asks for page 3 again.
                pageNumber--;
                // Reopens the lock without turning off loading more, so the retry happens on a
                // later onLoad.
                isLoad = true;
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                List<DiscoverTab> journeyList = new ArrayList<>();
                // A status other than "00", or no message, leaves the list empty, which the size
                // check below treats as the last page.
                if (parseJsonToClass.getStatus().equals("00") && parseJsonToClass.message != null) {
                    JSONArray themeListJsons = parseJsonToClass.message.optJSONArray("journeyList");
                    try {
                        // A missing journeyList array is treated like an empty one. A missing key
                        // in any entry throws and ends the loop but keeps the entries already
                        // parsed, so a broken entry can also end paging when fewer than 20 rows
                        // result.
                        for (int i = 0; themeListJsons != null && i < themeListJsons.length(); i++) {
                            JSONObject json = themeListJsons.getJSONObject(i);
                            journeyList.add(new DiscoverTab(json.getString("journeyId"), json.getString("journeyName"), json.getString("coverPic"), json.getString("userName"), json.getString("viewCount"), json.getString("favoriteCount")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 不足一页即为最后一页
                if (journeyList.size() < Integer.parseInt(PAGE_COUNT)) {
                    adapter.setCanLoadMore(false);
                }
                adapter.addData(journeyList);
                // Released only after the rows are added, so the next onLoad works from the
                // updated list.
                isLoad = true;
            }
        };
        try {
            JSONObject param = new JSONObject();
            param.put("area", area);
            param.put("theme", theme);
            // The current user id from UserInfo goes with every page request alongside the area
            // and theme filters.
            param.put("userId", UserInfo.getByKey(context, "userid"));
            param.put("pageNumber", page);
            param.put("pageCount", PAGE_COUNT);
            new NetWorks(context).getJourneyByAreaAndTheme(callBack, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position, String journeyId, boolean isNeedLookLater) {
        // Nothing opens unless the adapter passes a non-empty journeyId and sets isNeedLookLater;
        // position is not used here.
        if (!TextUtils.isEmpty(journeyId) && isNeedLookLater) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("journeyId", journeyId);
            bundle.putString("type", "4");
            bundle.putString("isCancel", "1");
            bundle.putBoolean("isDiscover", true);
            intent.putExtras(bundle);
            intent.setClass(context, AcMyRouteBook.class);
            startActivity(intent);
        }
    }

    /**
     * 一条地图攻略
     */
    public class DiscoverTab {
        private String journeyId;
        private String journeyName;
        private String coverPic;
        private String userName;
        private String viewCount;
        private String favoriteCount;

        public DiscoverTab(String journeyId, String journeyName, String coverPic, String userName, String viewCount, String favoriteCount) {
            this.journeyId = journeyId;
            this.journeyName = journeyName;
            this.coverPic = coverPic;
            this.userName = userName;
            this.viewCount = viewCount;
            this.favoriteCount = favoriteCount;
        }

        public String getJourneyId() {
            return journeyId;
        }

        public String getJourneyName() {
            return journeyName;
        }

        public String getCoverPic() {
            return coverPic;
        }

        public String getUserName() {
            return userName;
        }

        public String getViewCount() {
            return viewCount;
        }

        public String getFavoriteCount() {
            return favoriteCount;
        }
    }
}
