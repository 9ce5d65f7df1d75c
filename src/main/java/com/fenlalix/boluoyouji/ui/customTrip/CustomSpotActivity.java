/*
 * Edits the spots of one day of a trip. Spots are loaded from the server when a journeyId is given
 * and shown in a horizontal list that can be reordered by dragging. Spots are added through the
 * search screen and removed in edit mode, where the adapter reports each removal so it can be sent
 * to the server as a delete. Saving uploads the kept spots in their current order plus the removed
 * ones, then closes with RESULT_OK. The adapter works on the same spotList instance held here, so
 * that list is always changed in place, never reassigned.
 */
package com.fenlalix.boluoyouji.ui.customTrip;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.model.CustomCityData;
import com.fenlalix.boluoyouji.model.CustomSpotData;
import com.fenlalix.boluoyouji.model.DestinationInfo;
import com.fenlalix.boluoyouji.model.UploadCustomSpotData;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.widget.customlist.OnStartDragListener;
import com.fenlalix.boluoyouji.ui.widget.customlist.SimpleItemTouchHelperCallback;
import com.fenlalix.boluoyouji.ui.widget.customlist.SpotRecyclerListAdapter;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 某一天(城市)的景点安排：长按进入编辑，拖动排序、删除，添加景点，保存后返回 RESULT_OK。
 * type "multi_day" 编辑已有行程的第 cityPosition 天；"single_day" 为 beginDate 这一天新建行程
 */
public class CustomSpotActivity extends AcWithHeader implements OnStartDragListener {
    private static final int SEARCH_SPOT = 1;
    /** 上传时的操作：保存(新增或保留)、删除 */
    private static final String OPERATE_SAVE = "1";
    /**
     * Removed spots are sent under this operate type. Kept and new spots are sent with
     * OPERATE_SAVE.
     */
    private static final String OPERATE_DELETE = "3";
    private Context context;
    private NetWorks netWorks;
    private RecyclerView recyclerView;
    private TextView addSpot;
    private SpotRecyclerListAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    private List<CustomSpotData.LocData> spotList = new ArrayList<>();
    /**
     * Collects every spot removed since the screen opened, so it can be sent with the delete
     * operate type on save.
     */
    private List<CustomSpotData.LocData> deleteSpotList = new ArrayList<>();
    private String journeyId = "";
    private String type = "";
    private String beginDate = "";
    private String location = "";
    private int cityPosition = 0;
    /**
     * Set only when the screen opens from a city list. When set, the day query is limited to that
     * city, and the response's first day is used instead of the one at cityPosition.
     */
    private String planIds = "";
    /**
     * Filled from the loaded day. It is given to newly added spots, which have no planId of their
     * own.
     */
    private String dayPlanId = "";
    private String atDay;
    private String cityId = "";
    private String arearect = "";

    @Override
    protected void initView() {
        context = this;
        netWorks = new NetWorks(context);
        if (getIntent().getExtras() != null) {
            journeyId = getIntent().getExtras().getString("journeyId", "");
            type = getIntent().getExtras().getString("type", "");
            beginDate = getIntent().getExtras().getString("beginDate", "");
            location = getIntent().getExtras().getString("location", "");
            cityPosition = getIntent().getExtras().getInt("cityPosition", 0);
        }
        // The day number is one-based: cityPosition 0 gives atDay "1". The loaded day's atDay
        // replaces it when the response has one.
        atDay = String.valueOf(cityPosition + 1);
        String title = "single_day".equals(type) ? beginDate : "D" + (cityPosition + 1);
        // 从城市安排进入时带着城市列表，只取这个城市的天
        CustomCityData cityInfo = (CustomCityData) getIntent().getSerializableExtra("cityInfo");
        // The bounds check skips the city details when cityPosition lies outside the passed list,
        // leaving planIds, cityId and arearect empty.
        if (cityInfo != null && cityPosition < cityInfo.getLocList().size()) {
            CustomCityData.CityData city = cityInfo.getLocList().get(cityPosition);
            // A null planIds becomes "", so later TextUtils.isEmpty checks treat a missing value
            // and an empty one alike.
            planIds = city.getPlanIds() == null ? "" : city.getPlanIds();
            cityId = city.getId();
            arearect = city.getArearect();
            title = title + " " + city.getLocationName();
        }
        setFrameView(R.layout.activity_custom_spot, R.mipmap.ic_arrow_left_white, -1, title, "保存");
        addSpot = (TextView) findViewById(R.id.custom_spot_add);
        addSpot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSpot();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.custom_spot_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SpotRecyclerListAdapter(context, this, spotList);
        adapter.setItemOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                adapter.setEditStatus(SpotRecyclerListAdapter.Status_Edit);
                // Returning false does not consume the long press, so the touch helper may also
                // start a drag from it.
                return false;
            }
        });
        adapter.setOnItemClickListener(new SpotRecyclerListAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(int clickAction, int position) {
                if (clickAction == SpotRecyclerListAdapter.ClickAction_Delete) {
                    // onItemDismiss both records the spot for deletion and removes it from the
                    // list, so removal goes through the adapter rather than through spotList.
                    adapter.onItemDismiss(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        mItemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter));
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        if (!TextUtils.isEmpty(journeyId)) {
            getJourneyLocation();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * 由适配器在移除前调用，记下要在服务器删除的景点
     */
    public void deleteSpot(int position) {
        deleteSpotList.add(spotList.get(position));
    }

    /**
     * 拖动结束时由适配器调用，列表已按新顺序排好，只需刷新序号
     */
    public void switchSpot(int from, int to) {
        // Every visible row is refreshed, because a move shifts the displayed order number of
        // every spot between the two positions.
        adapter.notifyItemRangeChanged(0, spotList.size());
    }

    private void getJourneyLocation() {
        MyStringCallBack callBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                MyToast.showToast("获取景点失败", context);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                // Any status other than "00" is ignored silently and leaves the list as it was.
                if (parseJsonToClass.getStatus().equals("00")) {
                    List<CustomSpotData> days = (List<CustomSpotData>) parseJsonToClass.getMessage();
                    // 按城市的planIds取到的是该城市的天，否则按天序号取
                    int index = TextUtils.isEmpty(planIds) ? cityPosition : 0;
                    // Example: cityPosition 2 without planIds loads the third day. With planIds
                    // the first entry is used. An index outside the list leaves the screen
                    // unchanged.
                    if (index >= 0 && index < days.size()) {
                        // Reads the raw JSON day at the same index as the parsed list. This relies
                        // on citiesMessage and the parsed days being in the same order.
                        JSONObject day = parseJsonToClass.citiesMessage.optJSONObject(index);
                        dayPlanId = day.optString("planId");
                        atDay = day.optString("atDay", atDay);
                        if (TextUtils.isEmpty(cityId)) {
                            // A cityId already taken from the city list wins. The server value
                            // only fills it when it is empty.
                            cityId = day.optString("cityId");
                        }
                        setWinTitle("D" + atDay + " " + day.optString("cityName"));
                        spotList.clear();
                        // Clears and refills in place, because the adapter holds this same list
                        // object.
                        spotList.addAll(days.get(index).getLocList());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        try {
            JSONObject param = new JSONObject();
            param.put("journeyId", journeyId);
            if (!TextUtils.isEmpty(planIds)) {
                param.put("planIds", planIds);
            }
            // The request goes out only when the parameters were built without error. A JSON
            // failure is only printed and no request is sent.
            netWorks.getJourneyLocation(callBack, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在本城市(或当前位置附近)搜索景点，搜不到时由搜索页进入 AddSpotActivity
     */
    private void searchSpot() {
        // Clears any area left from an earlier search, so only what is set below applies.
        TravelsApplication.clearAddSpotArea();
        // The city's area bounds are used in preference to the current location. When neither
        // exists, the search starts with no area set.
        if (!TextUtils.isEmpty(arearect)) {
            TravelsApplication.setAddSpotArea("type", "area");
            TravelsApplication.setAddSpotArea("location", arearect);
        } else if (!TextUtils.isEmpty(location)) {
            try {
                JSONObject json = new JSONObject(location);
                TravelsApplication.setAddSpotArea("type", "point");
                // The location extra is expected to be JSON with x and y. It becomes the text
                // "x,y". If parsing fails, the area stays cleared.
                TravelsApplication.setAddSpotArea("location", json.getString("x") + "," + json.getString("y"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("searchType", "3");
        intent.putExtra("cityId", cityId);
        intent.setClass(context, SearchActivity.class);
        startActivityForResult(intent, SEARCH_SPOT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEARCH_SPOT && resultCode == RESULT_OK && data != null) {
            DestinationInfo info = (DestinationInfo) data.getSerializableExtra("search_result");
            if (info != null) {
                // LocData is a non-static inner class, so a throwaway CustomSpotData is created
                // only to provide its enclosing instance.
                CustomSpotData.LocData spot = new CustomSpotData().new LocData();
                spot.setId(info.getId());
                // The short name is shown when present and the full name otherwise.
                spot.setLocationName(TextUtils.isEmpty(info.getShortName()) ? info.getName() : info.getShortName());
                spot.setLocationType(info.getLocationType());
                spot.setUserLocId(info.getUserLocId());
                // The new spot goes at the end of the day. It has no planId, so toSpotData gives
                // it dayPlanId.
                spotList.add(spot);
                adapter.notifyItemInserted(spotList.size() - 1);
            }
        }
    }

    @Override
    protected void onHeaderRightBtClick() {
        uploadJourneyLocation();
    }

    private void uploadJourneyLocation() {
        MyStringCallBack callBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                MyToast.showToast("保存景点失败", context);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    MyToast.showToast("保存成功", context);
                    // Only a successful save reports RESULT_OK and closes. On failure the screen
                    // stays open with the edits intact, so the user can try again.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    MyToast.showToast("保存景点失败", context);
                }
            }
        };
        UploadCustomSpotData uploadData = new UploadCustomSpotData();
        uploadData.setJourneyId(journeyId);
        uploadData.setBeginDate(beginDate);
        uploadData.setUserId(UserInfo.getByKey(context, "userid"));
        for (int i = 0; i < spotList.size(); i++) {
            // Orders are one-based and follow the current list position. Example: A, B, C are sent
            // with orders 1, 2, 3, all with the save type.
            uploadData.getLocList().add(toSpotData(uploadData, spotList.get(i), i + 1, OPERATE_SAVE));
        }
        for (CustomSpotData.LocData spot : deleteSpotList) {
            // Removed spots are sent after the kept ones with order 0 and the delete type, so in
            // the example a removed D is sent as order 0.
            uploadData.getLocList().add(toSpotData(uploadData, spot, 0, OPERATE_DELETE));
        }
        try {
            JSONObject param = new JSONObject();
            // The whole payload is sent as a single Gson-made JSON string in the journeyJson
            // field, not as nested JSON.
            param.put("journeyJson", new Gson().toJson(uploadData));
            netWorks.uploadJourneyLocation(callBack, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one spot into the upload shape. Every spot receives the screen's current atDay, so
     * all of them are saved to the same day.
     */
    private UploadCustomSpotData.SpotData toSpotData(UploadCustomSpotData uploadData, CustomSpotData.LocData spot, int order, String operateType) {
        // SpotData is an inner class of UploadCustomSpotData, so it is created through the same
        // uploadData instance it will be added to.
        UploadCustomSpotData.SpotData spotData = uploadData.new SpotData();
        spotData.setAppId(spot.getAppId());
        // 新加的景点归入这一天的行程
        spotData.setPlanId(TextUtils.isEmpty(spot.getPlanId()) ? dayPlanId : spot.getPlanId());
        spotData.setAtDay(atDay);
        spotData.setOrders(String.valueOf(order));
        spotData.setId(spot.getId());
        spotData.setLocationName(spot.getLocationName());
        spotData.setLocationType(spot.getLocationType());
        spotData.setDiscript(spot.getDiscript());
        spotData.setUserLocId(spot.getUserLocId());
        spotData.setGooglePathId(spot.getGooglePathId());
        spotData.setOperateType(operateType);
        return spotData;
    }
}
