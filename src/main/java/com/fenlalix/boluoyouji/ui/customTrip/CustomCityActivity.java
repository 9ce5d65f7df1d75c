/*
 * Lets the user build the ordered city list of a trip on a country map shown in a WebView, and
 * keeps that list in step with the server. Cities come in from the map page through the "control"
 * JavaScript bridge or from SearchActivity. Each add, delete or reorder changes cityList,
 * refreshes the horizontal drag-sortable RecyclerView and redraws the map through updateMap.
 * Saving uploads the kept and deleted cities, takes the returned journeyId and reloads the list
 * with getCustomCity. The flags commitFlag, uploadIntent, isNeedCreateTitle and backFlag, shared
 * across these callbacks, decide whether the reload then asks for a trip name, opens
 * CustomSpotActivity, jumps to another screen or closes this one.
 */
package com.fenlalix.boluoyouji.ui.customTrip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.gson.Gson;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.model.CustomCityData;
import com.fenlalix.boluoyouji.model.DestinationInfo;
import com.fenlalix.boluoyouji.model.UploadCustomCityData;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorkCommon;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.MainAc;
import com.fenlalix.boluoyouji.ui.me.AcMyRouteBook;
import com.fenlalix.boluoyouji.ui.widget.customlist.CityRecyclerListAdapter;
import com.fenlalix.boluoyouji.ui.widget.customlist.OnStartDragListener;
import com.fenlalix.boluoyouji.ui.widget.customlist.SimpleItemTouchHelperCallback;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomCityActivity extends AcWithHeader implements OnStartDragListener {

    private WebView web;
    private CustomCityData cityList;
    /**
     * deleteCity fills this list with the id, planIds and name of each removed city, and every
     * upload sends the whole list as deleteLocList.
     */
    private List<UploadCustomCityData.CityData> deleteCityDataList;   //删除后上传服务器的列表
    private TextView uploadButton;
    private ImageView backButton;
    private RecyclerView recyclerViewCityList;
    private Context context;
    private ItemTouchHelper mItemTouchHelper;
    private ItemTouchHelper.Callback callback;
    /**
     * countryId and arearect start empty. They are filled from the intent's search_result and
     * later from the map page through SetMapExtent, and the search button passes them to
     * SearchActivity.
     */
    private String countryId = "";
    private String arearect = "";
    /**
     * An empty journeyId means the trip is not yet on the server. initView and onPageFinished
     * branch on it, and each successful upload overwrites it with the id the server returns.
     */
    private String journeyId = "";
    private ImageView downloadCancelButton;
    private ImageView downloadButton;
    private AlertDialog downloadDialog;
    private EditText mystudioTittle;
    private TextView downloadTitle;
    private String defaultName;
    /**
     * Set when an upload succeeds while journeyId was still empty, so the next reload after a save
     * asks for a trip name. changeJourneyName clears it once the server answers.
     */
    private boolean isNeedCreateTitle = false;
    private CustomCityHandler customCityHandler;
    /**
     * Becomes true after any successful upload, and the back button uses it to decide whether a
     * server-side trip must be deleted on exit.
     */
    private boolean uploadFlag = false;

    /**
     * Message codes handled by CustomCityHandler.
     */
    private static final int ADD_CITY = 0;
    private static final int DELETE_CITY = 1;
    private static final int SWITCH_CITY = 2;
    private CityRecyclerListAdapter adapter;
    /**
     * Set by clicking a city item with id 2, so that the upload and reload that follow open
     * CustomSpotActivity for intentPosition. It is cleared on upload error and at the end of every
     * reload response.
     */
    private boolean uploadIntent = false;
    /**
     * True while the leave-without-saving dialog is showing. An upload that succeeds during that
     * time finishes the activity.
     */
    private boolean backFlag = false;
    /**
     * Set only by the upload button, to mark an explicit save. The upload response and the reload
     * use it to decide on navigation and the naming dialog.
     */
    private boolean commitFlag = false;
    private DestinationInfo countryInfo;
    private NetWorks netWorks;
    /**
     * Only addCity changes this count, so cities loaded from the server do not raise it. The back
     * button asks for confirmation only when it is non-zero.
     */
    private int cityCount = 0;
    private int intentPosition;
    private TextView title;
    private ImageView search;
    private TextView tv_title;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reports the page resume to the Umeng analytics session; it pairs with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        // Setup order matters here. setFrameView must inflate the layout before any findViewById.
        // The extras are then read twice: once to keep the whole DestinationInfo for centering the
        // map, and once to copy its id and arearect for the search screen.
        context = this;
        netWorks = new NetWorks(context);
        customCityHandler = new CustomCityHandler();
        setFrameView(R.layout.activity_custom_city, -1, -1, null, null);
        if (getIntent().getExtras() != null) {
            countryInfo = (DestinationInfo) getIntent().getSerializableExtra("search_result");
        }
        if (this.getIntent().getExtras() != null) {
            DestinationInfo info;
            info = (DestinationInfo) getIntent().getSerializableExtra("search_result");
            // Without a "journeyId" extra this stays "", which marks a new trip.
            this.journeyId = getIntent().getExtras().getString("journeyId", "");
            if (info != null) {
                countryId = info.getId();
                arearect = info.getArearect();
            }
        }

        web = (WebView) findViewById(R.id.custom_city_webview);
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = web.getSettings();
        //js插入必须设置true
        webSettings.setJavaScriptEnabled(true);
        //访问assets的HTML页面的js必须设置true
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        //zoom
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        //设置webview打开新窗口的权限
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //编码表
        webSettings.setDefaultTextEncodingName("utf-8");
        // The map page reaches JsInteration's methods under the name "control".
        web.addJavascriptInterface(new JsInteration(), "control");
        web.setWebChromeClient(new WebChromeClient());
        //设置webview的Client
        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // JavaScript calls only work once the page has loaded. A new trip centers the map
                // on the chosen country, while an existing trip draws its stored cities.
                if (journeyId.equals("")) {
                    setCountryMap(countryInfo);
                } else {
                    updateMap();
                }

            }
        });
        web.loadUrl(NetWorkCommon.getApiHead() + "main/CountryMap.htm");
        // initView runs on the UI thread and onPageFinished is delivered later on that same
        // thread, so both lists exist before the page callback uses them.
        cityList = new CustomCityData();
        deleteCityDataList = new ArrayList<>();
        search = (ImageView) findViewById(R.id.custom_city_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Search type "2" with the country's id and area. Request code 2 is what
                // onActivityResult matches to add the picked city.
                intent.putExtra("searchType", "2");
                intent.putExtra("countryId", countryId);
                intent.putExtra("arearect", arearect);
                intent.setClass(CustomCityActivity.this, SearchActivity.class);
                startActivityForResult(intent, 2);

            }
        });
        uploadButton = (TextView) findViewById(R.id.custom_city_ibt_header_right);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commitFlag must be set before the upload starts, because the upload and reload
                // callbacks read it to tell an explicit save from an upload triggered by clicking
                // a city.
                commitFlag = true;
                uploadCustomCity();

            }
        });
        backButton = (ImageView) findViewById(R.id.custom_city_ibt_header_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cities added in this session the activity closes at once. Otherwise the
                // user must confirm leaving.
                if (cityCount != 0) {
                    // An existing trip opened for editing is never deleted on the way out.
                    if (!uploadFlag || countryInfo == null) {
                        // backFlag stays true while the dialog is open. Both the negative button
                        // and cancelling the dialog reset it, so a later upload does not close the
                        // screen.
                        backFlag = true;
                        new AlertDialog.Builder(context)
                                .setTitle("尚未保存行程，是否退出")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        backFlag = false;
                                        dialog.dismiss();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        backFlag = false;
                                    }
                                })
                                .create()
                                .show();

                    } else {
                        // This branch runs only when an upload has succeeded and countryInfo is
                        // present. Confirming deletes the trip just created on the server before
                        // finishing, so an unsaved new trip does not stay stored.
                        new AlertDialog.Builder(context)
                                .setTitle("尚未保存行程，是否退出")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //删除服务器临时行程
                                        deleteTravelAndJourney(journeyId);
                                        finish();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                }else{
                    finish();
                }
            }
        });
        recyclerViewCityList = (RecyclerView) findViewById(R.id.custom_city_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // The city list is a single horizontal row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewCityList.setLayoutManager(linearLayoutManager);
        recyclerViewCityList.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCityList.setHasFixedSize(true);
        // The adapter is built over cityList's location list. addCity appends to that list and
        // then only notifies the adapter, and the two click listeners route item actions back into
        // this activity.
        adapter = new CityRecyclerListAdapter(context, this, cityList.getLocList());
        adapter.setItemOnLongClickListener(onItemLongClick);
        adapter.setOnItemClickListener(cityOnItemClickListener);
        recyclerViewCityList.setAdapter(adapter);
        // The ItemTouchHelper callback wraps the adapter so drag and swipe gestures reach it.
        // Drags start only through onStartDrag.
        callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerViewCityList);  //绑定拖动排序
        // When editing an existing trip, its cities are fetched from the server right away.
        if (!journeyId.equals("")) {
            getCustomCity();
        }
    }

    private void setCountryMap(DestinationInfo info) {
        // A null info does nothing. Otherwise arearect and id are joined with a comma into one
        // quoted argument; for example arearect "r" and id "k" give setCountryMap("r,k").
        if (info != null) {
            try {
                web.loadUrl("javascript:setCountryMap(" + toJsString(info.getArearect() + "," + info.getId()) + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The activity hands itself to the adapter as its OnStartDragListener, so a drag request
        // from a row starts ItemTouchHelper's drag for that holder.
        mItemTouchHelper.startDrag(viewHolder);  //拖动排序
    }

    private View.OnLongClickListener onItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Puts the adapter into edit status 2. Returning false leaves the long click
            // unconsumed.
            adapter.setEditStatus(2);
            return false;
        }
    };
    private CityRecyclerListAdapter.OnListItemClickListener cityOnItemClickListener = new CityRecyclerListAdapter.OnListItemClickListener() {
        @Override
        public void onItemClick(int id, int position) {
            // For id 2 the city list is uploaded first, and the reload after it opens
            // CustomSpotActivity at this position. For id 1 the adapter removes the item directly.
            if (id == 2) {
                uploadIntent = true;
                intentPosition = position;
                uploadCustomCity();
            } else if (id == 1) {
                adapter.onItemDismiss(position);
            }
        }
    };

    /**
     * Runs on the UI thread: the JavaScript bridge hands its cities over with runOnUiThread.
     */
    private void addCity(DestinationInfo info) {
        if (info != null) {
            // This only queues a message to show the upload button, so the button appears after
            // this method returns.
            customCityHandler.sendEmptyMessage(ADD_CITY);
            CustomCityData customCityData = new CustomCityData();
            // CityData is an inner class, so it needs an outer CustomCityData instance. A new city
            // has no plans yet, hence the empty planIds.
            CustomCityData.CityData cityData = customCityData.new CityData();
            cityData.setLocationName(info.getShortName());
            cityData.setPlanIds("");
            cityData.setY(info.getY());
            cityData.setX(info.getX());
            cityData.setArearect(info.getArearect());
            cityData.setId(info.getId());
            cityList.getLocList().add(cityData);
            cityCount++;
            // The new city is always the last row; with two cities already listed, row 2 is
            // inserted. updateMap then redraws every point, including the new one.
            adapter.notifyItemInserted(cityList.getLocList().size() - 1);
            updateMap();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the city search. The picked location is marked on the map by its "x,y" pair
        // before being added to the list.
        if (resultCode == RESULT_OK && requestCode == 2) {
            if (data != null) {
                DestinationInfo info = (DestinationInfo) data.getSerializableExtra("search_result");
                web.loadUrl("javascript:SetSearchLocationToMap(" + toJsString(info.getX() + "," + info.getY()) + ")");
                addCity(info);
            }
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            getCustomCity();
        }
    }

    /**
     * 更新地图中城市的信息
     */
    public void updateMap() {
        try {
            // Builds one plan per city, parallel to the location list. Server plans are copied
            // only when their count equals the city count. Otherwise every plan is sent blank; for
            // example, after adding a third city to two server plans, all three plans are sent
            // empty.
            CustomCityData pointAndPlanList = new CustomCityData();
            List<CustomCityData.Plan> planList1 = new ArrayList<>();
            pointAndPlanList.setLocList(cityList.getLocList());
            for (int i = 0; i < cityList.getLocList().size(); i++) {
                CustomCityData.Plan plan = pointAndPlanList.new Plan();
                if (cityList.getPlanList().size() == cityList.getLocList().size()) {
                    plan.setLocationId(cityList.getPlanList().get(i).getLocationId());
                    plan.setToLocationId(cityList.getPlanList().get(i).getToLocationId());
                    plan.setTravelPath(cityList.getPlanList().get(i).getTravelPath());
                    planList1.add(plan);
                } else {
                    plan.setLocationId("");
                    plan.setToLocationId("");
                    plan.setTravelPath("");
                    planList1.add(plan);
                }
            }
            pointAndPlanList.setPlanList(planList1);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject();
            // The Gson form of the lists is wrapped as {"message": ...}. The whole object is then
            // passed to SetPointToMap as one quoted string argument.
            JSONObject param1 = new JSONObject(gson.toJson(pointAndPlanList));
            jsonObject.put("message", param1);
            // Posted to the WebView's thread: loadUrl must run on the UI thread.
            web.post(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:SetPointToMap(" + toJsString(jsonObject.toString()) + ")");
                }
            });
        } catch (Exception e) {
            // Any failure is only logged, and the map keeps its previous points.
            e.printStackTrace();
        }
    }

    public void deleteCity(int position) {
        Gson gson = new Gson();
        try {
            // The city is serialized before anything else is done, so the handler receives its
            // data even after the row is gone. An out-of-range position throws and is caught
            // below, and then nothing is recorded.
            JSONObject jsonObject = new JSONObject(gson.toJson(cityList.getLocList().get(position)));
            UploadCustomCityData customCityData = new UploadCustomCityData();
            UploadCustomCityData.CityData cityData = customCityData.new CityData();
            cityData.setPlanIds(cityList.getLocList().get(position).getPlanIds());
            cityData.setId(cityList.getLocList().get(position).getId());
            cityData.setLocationName(cityList.getLocList().get(position).getLocationName());
            // Recording the city here lets the next upload tell the server to remove it.
            deleteCityDataList.add(cityData);
            Message msg = new Message();
            msg.obj = jsonObject;
            msg.arg1 = position;
            msg.what = DELETE_CITY;
            customCityHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void switchCity(int position1, int position2) {
        // The handler ignores both positions and refreshes every row instead.
        Message msg = new Message();
        msg.arg1 = position1;
        msg.arg2 = position2;
        msg.what = SWITCH_CITY;
        customCityHandler.sendMessage(msg);
    }

    private void uploadCustomCity() {
        // On status "00" the callback stores the server's journeyId and name and sets uploadFlag.
        // It finishes if the user was leaving, opens AcMyRouteBook on an explicit save outside a
        // new custom trip, and always reloads the city list.
        MyStringCallBack uploadCustomCityCallBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                MyToast.showToast("上传住宿地失败", context);
                uploadIntent = false;
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                LogUtil.e(TAG + " uploadCustomCity " + response);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    // An empty journeyId before this response means the upload created the trip,
                    // so it still needs a name.
                    if (TextUtils.isEmpty(journeyId)) {
                        isNeedCreateTitle = true;
                    }
                    try {
                        journeyId = parseJsonToClass.message.getString("journeyId");
                        if (!TextUtils.isEmpty(parseJsonToClass.message.getString("journeyName"))) {
                            defaultName = parseJsonToClass.message.getString("journeyName");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    uploadFlag = true;
                    // backFlag can only be true here when the leave dialog was open as the upload
                    // came back. Finishing then completes the exit the user started.
                    if (backFlag) {
                        backFlag = false;
                        finish();
                    }
                    if (commitFlag && !TravelsApplication.isNewCustomTrip()) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("type", "1");
                        intent.putExtra("journeyId", journeyId);
                        intent.setClass(CustomCityActivity.this, AcMyRouteBook.class);
                        startActivity(intent);
                    }
                    getCustomCity();
                } else {
                    MyToast.showToast("上传住宿地失败", context);
                }
            }
        };
        UploadCustomCityData customCityData = new UploadCustomCityData();
        // The request carries the journey id, the user id, the current cities and all deletions
        // collected so far. It is sent as a JSON string under "journeyJson".
        customCityData.setJourneyId(journeyId);
        customCityData.setUserId(UserInfo.getByKey(context, "userid"));
        customCityData.setLocList(getCityList());
        customCityData.setDeleteLocList(deleteCityDataList);
        Gson gson = new Gson();
        try {
            JSONObject param1 = new JSONObject();
            param1.put("journeyJson", gson.toJson(customCityData));
            netWorks.uploadJourneyCity(uploadCustomCityCallBack, param1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 过滤上传数据
     */
    private List<UploadCustomCityData.CityData> getCityList() {
        // Only planIds, id and locationName are copied for each city. Coordinates and arearect are
        // not uploaded, and the order of the list is the trip order sent.
        List<UploadCustomCityData.CityData> customCityDataList = new ArrayList<>();
        for (CustomCityData.CityData cityData : cityList.getLocList()) {
            UploadCustomCityData customCityData = new UploadCustomCityData();
            UploadCustomCityData.CityData cityData1 = customCityData.new CityData();
            cityData1.setPlanIds(cityData.getPlanIds());
            cityData1.setId(cityData.getId());
            cityData1.setLocationName(cityData.getLocationName());
            customCityDataList.add(cityData1);
        }
        return customCityDataList;
    }

    /**
     * 获取服务器端行程jourey的城市列表
     */
    private void getCustomCity() {
        // On status "00" the local lists are replaced with the server's and the list and map are
        // redrawn. Then the flags set by the upload decide whether the naming dialog shows or
        // CustomSpotActivity opens.
        MyStringCallBack getCustomCityCallBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    CustomCityData tempcityList = (CustomCityData) parseJsonToClass.getMessage();
                    // setLocList refills the list the adapter was built with.
                    cityList.setLocList(tempcityList.getLocList());
                    cityList.setPlanList(tempcityList.getPlanList());
                    adapter.notifyDataSetChanged();
                    updateMap();
                    // commitFlag is cleared here, so the naming step runs once per explicit save,
                    // and only for a trip that was just created.
                    if (commitFlag) {
                        commitFlag = false;
                        if (isNeedCreateTitle) {
                            // The naming dialog reuses the download dialog layout with its size
                            // text and progress bar hidden. It cannot be cancelled, so the user
                            // must press one of its two buttons.
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View dialogView = inflater.inflate(R.layout.alertdialog_download, null);
                            mystudioTittle = (EditText) dialogView.findViewById(R.id.mystudio_tittle);
                            mystudioTittle.setVisibility(View.VISIBLE);
                            mystudioTittle.setHint(defaultName);
                            downloadTitle = (TextView) dialogView.findViewById(R.id.download_text);
                            downloadTitle.setText("给你的地图攻略取个好名吧");
                            TextView downloadSize = (TextView) dialogView.findViewById(R.id.download_size);
                            downloadSize.setVisibility(View.INVISIBLE);
                            RoundCornerProgressBar downloadProgressbar = (RoundCornerProgressBar) dialogView.findViewById(R.id.download_progressbar);
                            downloadProgressbar.setVisibility(View.INVISIBLE);
                            downloadButton = (ImageView) dialogView.findViewById(R.id.download_control);
                            downloadButton.setImageResource(R.mipmap.ic_mystudio_line_namehold);
                            downloadButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A blank or all-space entry falls back to the server's
                                    // default name. The typed text itself is sent untrimmed.
                                    if (!TextUtils.isEmpty(mystudioTittle.getText().toString().trim())) {
                                        changeJourneyName(mystudioTittle.getText().toString());
                                    } else {
                                        changeJourneyName(defaultName);
                                    }
                                }
                            });
                            downloadCancelButton = (ImageView) dialogView.findViewById(R.id.download_close);
                            downloadCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing the dialog still sets a name, the default one, so
                                    // the dialog is dismissed only by changeJourneyName's
                                    // callback.
                                    changeJourneyName(defaultName);
                                }
                            });
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setView(dialogView);
                            builder.setCancelable(false);
                            downloadDialog = builder.create();
                            downloadDialog.show();
                        }
                    }
                    if (uploadIntent) {
                        Intent intent = new Intent();
                        intent.setClass(CustomCityActivity.this, CustomSpotActivity.class);
                        Bundle bundle = new Bundle();
                        CustomCityData mycityList = new CustomCityData();
                        mycityList.setLocList(cityList.getLocList());
                        bundle.putSerializable("cityInfo", mycityList);
                        bundle.putInt("cityPosition", intentPosition);
                        bundle.putString("journeyId", journeyId);
                        bundle.putString("type", "multi_day");
                        intent.putExtras(bundle);
                        // Request code 3 makes onActivityResult reload the list when the spot
                        // screen returns.
                        startActivityForResult(intent, 3);
                    }
                }
                // Reached on every response, whatever its status, so one city click leads to at
                // most one navigation.
                uploadIntent = false;
            }
        };
        NetWorks netWorks = new NetWorks(context);
        try {
            JSONObject param = new JSONObject();
            param.put("journeyId", journeyId);
            netWorks.getJourneyCity(getCustomCityCallBack, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改行程名称
     */
    private void changeJourneyName(String name) {
        // On success the dialog is closed, and either the spot screen opens or, for a new custom
        // trip, MainAc is brought back with "custom" set to "1". Every response clears
        // uploadIntent and isNeedCreateTitle, but errors only close the dialog.
        MyStringCallBack changeJourneyNameCallBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                downloadDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    MyToast.showToast("设定地图攻略名称成功", context);
                    downloadDialog.dismiss();
                    if (uploadIntent) {
                        Intent intent = new Intent();
                        intent.setClass(CustomCityActivity.this, CustomSpotActivity.class);
                        Bundle bundle = new Bundle();
                        CustomCityData mycityList = new CustomCityData();
                        mycityList.setLocList(cityList.getLocList());
                        bundle.putSerializable("cityInfo", mycityList);
                        bundle.putInt("cityPosition", intentPosition);
                        bundle.putString("journeyId", journeyId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (TravelsApplication.isNewCustomTrip()) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("custom", "1");
                        intent.setClass(CustomCityActivity.this, MainAc.class);
                        startActivity(intent);
                    }
                } else {
                    downloadDialog.dismiss();
                }
                uploadIntent = false;
                isNeedCreateTitle = false;
            }
        };
        try {
            JSONObject param = new JSONObject();
            // The server receives the journey id and the new name under "jourName".
            param.put("journeyId", journeyId);
            param.put("jourName", name);
            netWorks.changeJourneyName(changeJourneyNameCallBack, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed as the request id; the response callback logs it.
     */
    private int deleteSequence = 0;
    /**
     * Allows a single retry of the server delete for the whole life of the activity.
     */
    private boolean deleteRetried = false;
    private MyStringCallBack deleteTravelAndJourneyCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            hideLoading();
            // On failure the delete is retried once right away.
            if (!deleteRetried) {
                deleteRetried = true;
                deleteTravelAndJourney(journeyId);
            }
            LogUtil.e("服务器删除没有保存diy路书失败！！！");
        }

        @Override
        public void onResponse(String response, int id) {
            // The response is only logged; the activity is usually already finishing when it
            // arrives.
            hideLoading();
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String message = (String) parseJsonToClass.getMessage();
            LogUtil.e("删除成功后数据为" + response + ",,,id为" + id);
            if ("00".equals(parseJsonToClass.getStatus())) {
                LogUtil.e("没有保存diy路书，服务器删除路书成功！！！");
            }
        }
    };

    /**
     * The parameter shadows the field of the same name. An empty id sends no request and only
     * hides the loading view.
     */
    private void deleteTravelAndJourney(String journeyId) {
        JSONObject param = new JSONObject();
        try {
            if (TextUtils.isEmpty(journeyId)) {
                hideLoading();
                Log.d("删除没有保存diy路书", "参数有误");
            } else {
                LogUtil.e("没有保存diy路书，发送服务器删除路书");
                param.put("journeyId", journeyId);
                netWorks.deleteJourneyByJourneyId(deleteTravelAndJourneyCallback, param, deleteSequence);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in initView on the UI thread, so this no-argument Handler is bound to that thread's
     * looper and every message is handled there.
     */
    private class CustomCityHandler extends Handler {
        public CustomCityHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_CITY:
                    // Any change to the list shows the upload button so it can be saved.
                    uploadButton.setVisibility(View.VISIBLE);
                    break;
                case DELETE_CITY:
                    try {
                        JSONObject mArg1 = (JSONObject) msg.obj;
                        // The deleted city's JSON goes to the map page as one quoted argument
                        // before the points are redrawn.
                        web.loadUrl("javascript:updateMarkerPicture(" + toJsString(mArg1.toString()) + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateMap();
                    // All rows are refreshed, not just one, because positions after the removed or
                    // swapped city shift.
                    adapter.notifyItemRangeChanged(0, cityList.getLocList().size());
                    uploadButton.setVisibility(View.VISIBLE);
                    break;
                case SWITCH_CITY:
                    adapter.notifyItemRangeChanged(0, cityList.getLocList().size());
                    updateMap();
                    uploadButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registered as "control" in initView. The map page calls these methods with string messages.
     */
    public class JsInteration {
        /**
         * 设定mapregion
         *
         * @param message 国家信息
         */
        @JavascriptInterface
        public void SetMapExtent(String message) {
            // The message is "countryId&arearect". For "k&r" both fields are set. For "&r" only
            // arearect changes and the earlier countryId stays.
            String[] strings = message.split("&");
            if(strings[0].equals("")){
                arearect = strings[1];
            }else{
                countryId = strings[0];
                arearect = strings[1];
            }
        }

        /**
         * Called by the map page on a WebView background thread, so the city is added on the UI
         * thread. If the message is empty or a key is missing, a DestinationInfo with unset fields
         * is still passed to addCity.
         */
        @JavascriptInterface
        public void addPointToPlan(String message) {
            // Fields are filled in order, so if a key is missing, the fields read before it stay
            // set.
            DestinationInfo destinationInfo = new DestinationInfo();
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    CustomCityData tempCityData = new CustomCityData();
                    CustomCityData.CityData cityData = tempCityData.new CityData();
                    destinationInfo.setShortName(jsonObject.getString("locationName"));
                    destinationInfo.setPlanIds("");
                    destinationInfo.setY(jsonObject.getString("y"));
                    destinationInfo.setX(jsonObject.getString("x"));
                    destinationInfo.setArearect(jsonObject.getString("arearect"));
                    destinationInfo.setId(jsonObject.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addCity(destinationInfo);
                }
            });
        }

        @JavascriptInterface
        public void ShowLog(String message) {
            // Forwards the map page's log text to the app log.
            LogUtil.e("城市地图LOG" + message);
        }
    }
}
