/*
 * Lets the user place a point on a map page in a WebView, optionally search for places through
 * that page, name and type the point, and send it to the server as a new user location. Java
 * drives the page by loading javascript: URLs. The page calls back through the JsInteration object
 * registered as "control". Those callbacks run off the UI thread, so they store results in the
 * shared fields list and location and post a message to AddSpotHandler, which updates the views.
 * On a successful save the activity returns a DestinationInfo to its caller.
 */
package com.fenlalix.boluoyouji.ui.customTrip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.model.DestinationInfo;
import com.fenlalix.boluoyouji.model.UserPoint;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorkCommon;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.adapter.AdapterAddSpotSearchResult;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddSpotActivity extends AcWithHeader implements AdapterAddSpotSearchResult.OnListItemClickListener {

    /**
     * Search engine codes. One is put in front of the keyword sent to the page's getDataByAddress,
     * and it is stored under the key addSpotSearchType.
     */
    private static final String GAODE_SEARCH = "1";
    private static final String GOOGLE_SEARCH = "0";
    /**
     * Message codes handled by AddSpotHandler. They are posted from the JavaScript bridge thread.
     */
    private static final int SET_LOCATION = -1;
    private static final int SHOW_SEARCH_RESULT = -2;
    private Context context;
    private TextView typeSelector;
    private ImageView typeSelectorTri;
    /**
     * One field serves all three popups. Each show method replaces it, and onItemClick and
     * onClickListener dismiss whichever popup is current.
     */
    private PopupWindow popupWindow;
    private TextView addSpotInfo;
    /**
     * Note returned by AddSpotInfo under the key bikou. It falls back to an empty string when the
     * key is absent.
     */
    private String addSpotInfoText;
    /**
     * Location type code sent to the server and copied into the result. It starts at "5", the same
     * code the selector gives to 景点. The other codes are 8 for 购物, 2 for 餐饮 and 3 for 酒店.
     */
    private String poiType = "5";
    private WebView web;
    private EditText searchPoi;
    /**
     * Set only by setSearchType, so it always holds GAODE_SEARCH or GOOGLE_SEARCH once initData
     * has run.
     */
    private String defaultSearchType;
    private TextView latView, lngView;
    private AdapterAddSpotSearchResult adapterAddSpotSearchResult;
    /**
     * Last "lng,lat" pair from the page, split on the comma. It is written on the bridge thread
     * and read later by the handler on the UI thread.
     */
    private String[] location;
    /**
     * Search results from the page. Each setSearchData call replaces the list, and onItemClick
     * positions index into it.
     */
    private List<UserPoint> list;
    private ImageView searchType, searchTypeTri;
    private AddSpotHandler addSpotHandler;
    private EditText poiName;
    private Button poiCommit;
    /**
     * Search result the user picked. It stays null when the point comes only from the map, and
     * savePoi then sends empty country, province, city and address.
     */
    private UserPoint userPoint;
    /**
     * Set to true by savePoi when no search result was picked. The success callback then uses the
     * typed name as the destination name instead of the result's address.
     */
    private boolean isUserChoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because setSearchType in initData uses the searchType
        // and searchPoi views found in initView.
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        // Header with a back arrow, the title 添加目的地 and a right button labelled 完成; that button is
        // poiCommit below.
        setFrameView(R.layout.activity_add_spot, R.mipmap.ic_arrow_left_white, -1, "添加目的地", "完成");
        typeSelector = (TextView) findViewById(R.id.add_spot_type_text);
        typeSelectorTri = (ImageView) findViewById(R.id.add_spot_type_text_icon);
        addSpotInfo = (TextView) findViewById(R.id.add_spot_info_sub_text);
        web = (WebView) findViewById(R.id.add_spot_webview);
        searchPoi = (EditText) findViewById(R.id.search);
        latView = (TextView) findViewById(R.id.add_spot_location_text_1at_num);
        lngView = (TextView) findViewById(R.id.add_spot_location_text_1ng_num);
        searchType = (ImageView) findViewById(R.id.search_type_icon);
        searchTypeTri = (ImageView) findViewById(R.id.search_type_icon_tri);
        poiName = (EditText) findViewById(R.id.add_spot_name_text);
        poiCommit = (Button) findViewById(R.id.bt_header_right);
        // The commit button stays hidden until a map position is reported or a search result is
        // picked.
        poiCommit.setVisibility(View.INVISIBLE);
        // Pre-fills the name from the caller's search_result extra, if one was given.
        if (getIntent().getExtras() != null)
            poiName.setText(getIntent().getExtras().getString("search_result"));

        // Default hint for Gaode search. setSearchType in initData overwrites it with the saved
        // choice.
        searchPoi.setHint("用高德搜一下(例如:北京 欢乐谷)");
        searchPoi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchPoi.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's search action, the engine code and keyword are joined. For
                // example, Gaode with 北京 欢乐谷 gives "1,北京 欢乐谷". Results come back later through
                // setSearchData.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // quote the input so it stays inside the JS string literal
                    String keyword = searchPoi.getText().toString();
                    String search = defaultSearchType + "," + keyword;
                    web.loadUrl("javascript:getDataByAddress(" + JSONObject.quote(search) + ")");
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        typeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeSelector();
            }
        });
        addSpotInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddSpotActivity.this, AddSpotInfo.class);
                // Request code 87 is matched in onActivityResult to read the note.
                startActivityForResult(intent, 87);
            }
        });
        searchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchTypeSelector();
            }
        });
    }

    private void setTitle(String title) {
        setTitle(title);
    }

    private void initData() {
        context = this;
        // Restores the last chosen engine. setSearchType treats any value other than "0" or "1" as
        // Gaode.
        setSearchType(UserInfo.getByKey(context, "addSpotSearchType"));
        addSpotHandler = new AddSpotHandler();
        adapterAddSpotSearchResult = new AdapterAddSpotSearchResult(context);
        adapterAddSpotSearchResult.setOnItemClickListener(this);
        WebSettings setting;
        setting = web.getSettings();
        // JavaScript must be on, both for the javascript: calls and for the "control" bridge the
        // page uses.
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setAllowUniversalAccessFromFileURLs(false);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDefaultTextEncodingName("utf-8");
        // The page reaches JsInteration under the name "control".
        web.addJavascriptInterface(new JsInteration(), "control");
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once the page loads, a pending area held by the application sets up the map.
                // Type "area" calls setRectMap and type "point" calls iniMap, each with the stored
                // location string. With no type set, the map keeps its default view.
                if (TravelsApplication.getAddSpotArea("type") != null) {
                    if (TravelsApplication.getAddSpotArea("type").equals("area")) {
                        web.loadUrl("javascript:setRectMap('" + TravelsApplication.getAddSpotArea("location") + "')");
                    } else if (TravelsApplication.getAddSpotArea("type").equals("point")) {
                        web.loadUrl("javascript:iniMap('" + TravelsApplication.getAddSpotArea("location") + "')");
                    }
                }
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                        InputMethodManager.SHOW_FORCED, 0);
            }
        });
        // Loads the map page relative to the API base. The onPageFinished setup above runs after
        // this load.
        web.loadUrl(NetWorkCommon.getApiHead() + "main/CustomLocationMap.htm");
    }

    /**
     * Handles a tap on a search result. It centres the map on "lng,lat": longitude 116.4 and
     * latitude 39.9 give "116.4,39.9". It then fills in the name, keeps the result for savePoi,
     * closes the popup, clears the search box and shows the commit button.
     */
    @Override
    public void onItemClick(int viewId, int postion) {
        String location = list.get(postion).getLongitude() + "," +
                list.get(postion).getLatitude();
        web.loadUrl("javascript:SetLocationToMap('" + location + "')");
        poiName.setText(list.get(postion).getLocationName());
        userPoint = list.get(postion);
        popupWindow.dismiss();
        searchPoi.setText("");
        poiCommit.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the type label's colours when the type popup closes, whether after a choice or an
     * outside touch.
     */
    private PopupWindow.OnDismissListener onPopWinDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            closeSelector();
        }
    };

    /**
     * Used by both the engine popup and the result popup. Closing either one turns the search
     * triangle back down.
     */
    private PopupWindow.OnDismissListener onPopWinDismiss2 = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            closeSearchSelector();
        }
    };

    /**
     * 景点类型选择
     */
    private void showTypeSelector() {
        View viewSelector = LayoutInflater.from(context).
                inflate(R.layout.popupwindow_add_spot_type, null);
        TextView shopping = (TextView) viewSelector.findViewById(R.id.add_spot_type_shopping);
        TextView restaurant = (TextView) viewSelector.findViewById(R.id.add_spot_type_restaurant);
        TextView hotel = (TextView) viewSelector.findViewById(R.id.add_spot_type_hotel);
        TextView spot = (TextView) viewSelector.findViewById(R.id.add_spot_type_spot);
        shopping.setOnClickListener(onClickListener);
        restaurant.setOnClickListener(onClickListener);
        hotel.setOnClickListener(onClickListener);
        spot.setOnClickListener(onClickListener);
        popupWindow = new PopupWindow(viewSelector,
                Tools.dip2px(context, 110.0F), Tools.dip2px(context, 203.0F), true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(onPopWinDismiss);
        popupWindow.showAsDropDown(typeSelector, 0, Tools.dip2px(context, 30.0F));
        // Turns the label red while the popup is open; closeSelector reverts it on dismiss.
        openSelector();
    }

    /**
     * Shared by both selector popups. A type entry sets the label and poiType. An engine entry
     * switches the engine and saves it so the next visit starts with it. Each dismiss fires the
     * matching dismiss listener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_spot_type_shopping:
                    typeSelector.setText("购物");
                    poiType = "8";
                    popupWindow.dismiss();
                    break;
                case R.id.add_spot_type_restaurant:
                    typeSelector.setText("餐饮");
                    poiType = "2";
                    popupWindow.dismiss();
                    break;
                case R.id.add_spot_type_hotel:
                    typeSelector.setText("酒店");
                    poiType = "3";
                    popupWindow.dismiss();
                    break;
                case R.id.add_spot_type_spot:
                    typeSelector.setText("景点");
                    poiType = "5";
                    popupWindow.dismiss();
                    break;
                case R.id.search_type_gaode:
                    setSearchType(GAODE_SEARCH);
                    UserInfo.setUserInfo(context, "addSpotSearchType", GAODE_SEARCH);
                    popupWindow.dismiss();
                    break;
                case R.id.search_type_google:
                    setSearchType(GOOGLE_SEARCH);
                    UserInfo.setUserInfo(context, "addSpotSearchType", GOOGLE_SEARCH);
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Shows the engine popup, 72×88 dp, directly under the engine icon, and points the triangle up
     * until onPopWinDismiss2 points it down.
     */
    private void showSearchTypeSelector() {
        View viewSelector = LayoutInflater.from(context).
                inflate(R.layout.popupwindow_add_spot_search_type, null);
        LinearLayout gaode = (LinearLayout) viewSelector.findViewById(R.id.search_type_gaode);
        LinearLayout google = (LinearLayout) viewSelector.findViewById(R.id.search_type_google);
        gaode.setOnClickListener(onClickListener);
        google.setOnClickListener(onClickListener);
        popupWindow = new PopupWindow(viewSelector,
                Tools.dip2px(context, 72.0F), Tools.dip2px(context, 88.0F), true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(onPopWinDismiss2);
        popupWindow.showAsDropDown(searchType, 0, 0);
        searchTypeTri.setImageResource(R.mipmap.add_spot_tri_up);
    }

    /**
     * Runs on the UI thread through SHOW_SEARCH_RESULT. It shows the current list in a full-width
     * popup under the search box; an empty list gives a popup with no rows.
     */
    private void showSearchResult() {
        View viewSelector = LayoutInflater.from(context).
                inflate(R.layout.popupwindow_add_spot_search_result, null);
        RecyclerView rv = (RecyclerView) viewSelector.findViewById(R.id.search_view);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv.setHasFixedSize(true);
        rv.setAdapter(adapterAddSpotSearchResult);
        // Binds the new list before the popup is shown, so the rows reflect the latest
        // setSearchData call.
        adapterAddSpotSearchResult.setData(list);
        adapterAddSpotSearchResult.notifyItemMoved(0, list.size());
        popupWindow = new PopupWindow(viewSelector,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(onPopWinDismiss2);
        popupWindow.showAsDropDown(searchPoi, 0, 0);
    }

    private void openSelector() {
        typeSelector.setTextColor(Color.parseColor("#e82929"));
        typeSelectorTri.setImageResource(R.mipmap.add_spot_tri_red);
    }

    private void closeSelector() {
        typeSelector.setTextColor(Color.parseColor("#333333"));
        typeSelectorTri.setImageResource(R.mipmap.add_spot_tri_up);
    }

    private void openSearchSelector() {
        searchTypeTri.setImageResource(R.mipmap.add_spot_tri_up);
    }

    private void closeSearchSelector() {
        searchTypeTri.setImageResource(R.mipmap.add_spot_tri_down);
    }

    /**
     * Sets the icon, the stored code and the hint together. "0" selects Google; "1" and any other
     * value select Gaode.
     */
    private void setSearchType(String type) {
        if (type.equals(GAODE_SEARCH)) {
            searchType.setImageResource(R.mipmap.gaode_icon);
            defaultSearchType = GAODE_SEARCH;
            searchPoi.setHint("用高德搜一下(例如:北京 欢乐谷)");
        } else if (type.equals(GOOGLE_SEARCH)) {
            searchType.setImageResource(R.mipmap.google_icon);
            defaultSearchType = GOOGLE_SEARCH;
            searchPoi.setHint("用谷歌搜一下(例如:北京 欢乐谷)");
        } else {
            searchType.setImageResource(R.mipmap.gaode_icon);
            defaultSearchType = GAODE_SEARCH;
            searchPoi.setHint("用高德搜一下(例如:北京 欢乐谷)");
        }
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        switch (id) {
            case R.id.bt_header_right:
                // Saving requires a non-empty name; otherwise a toast asks for one and nothing is
                // sent.
                if (!poiName.getText().toString().equals("")) {
                    savePoi();
                } else {
                    MyToast.showToast("请输入景点名称", context);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reads the note only on RESULT_OK, so backing out of AddSpotInfo keeps the earlier
            // note.
            case (87):
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    addSpotInfoText = b.getString("bikou", "");
                }
                break;
        }
    }

    /**
     * Builds the request from the current views: the typed name, poiType, and the coordinate texts
     * set by SET_LOCATION, such as "116.39713 ". Country, province, city and address come from the
     * picked result, or are empty when none was picked. If building the JSON throws, the error is
     * printed and no request is sent.
     */
    private void savePoi() {
        final MyStringCallBack addUserPointCallBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                MyToast.showToast("创建景点失败", context);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                // Status "00" means success, and the message then holds the new location's id.
                if (parseJsonToClass.getStatus().equals("00")) {
                    String userlocId = (String) parseJsonToClass.getMessage();
                    MyToast.showToast("创建景点成功", context);
                    DestinationInfo destinationInfo = new DestinationInfo();
                    // Uses the picked result's address as the full name. When no result was
                    // picked, the typed name is used.
                    if (!isUserChoice) {
                        destinationInfo.setName(userPoint.getAddress());
                    } else {
                        destinationInfo.setName(poiName.getText().toString());
                    }
                    destinationInfo.setShortName(poiName.getText().toString());
                    destinationInfo.setY(latView.getText().toString());
                    // X takes the longitude text and Y takes the latitude text, the same strings
                    // that were sent to the server.
                    destinationInfo.setX(lngView.getText().toString());
                    destinationInfo.setLocationType(poiType);
                    destinationInfo.setUserLocId(userlocId);
                    Intent intent = new Intent();
                    intent.putExtra("userPoi", destinationInfo);
                    // Returns the DestinationInfo under "userPoi" and closes. On failure the
                    // server's text is shown and the screen stays open for another try.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    MyToast.showToast(parseJsonToClass.getText(), context);
                }
            }
        };
        NetWorks netWorks = new NetWorks(context);
        try {
            JSONObject jsonObject = new JSONObject();
            if (userPoint != null) {
                jsonObject.put("countryName", userPoint.getCountryName());
                jsonObject.put("provinceName", userPoint.getProvinceName());
                jsonObject.put("cityName", userPoint.getCityName());
                jsonObject.put("locationName", poiName.getText().toString());
                jsonObject.put("locationType", poiType);
                jsonObject.put("longitude", lngView.getText().toString());
                jsonObject.put("latitude", latView.getText().toString());
                jsonObject.put("address", userPoint.getAddress());
                jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            } else {
                isUserChoice = true;
                jsonObject.put("countryName", "");
                jsonObject.put("provinceName", "");
                jsonObject.put("cityName", "");
                jsonObject.put("locationName", poiName.getText().toString());
                jsonObject.put("locationType", poiType);
                jsonObject.put("longitude", lngView.getText().toString());
                jsonObject.put("latitude", latView.getText().toString());
                jsonObject.put("address", "");
                jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            }
            netWorks.addUserPoint(addUserPointCallBack, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Methods called by the page through "control". They run off the UI thread, so they only set
     * fields and post to addSpotHandler.
     */
    public class JsInteration {
        @JavascriptInterface
        public void setSearchData(String searchData) {
            try {
                list = new ArrayList<>();
                JSONObject json = new JSONObject(searchData);
                JSONArray jsonArray = json.getJSONArray("loclist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    UserPoint userPoint = new UserPoint();
                    userPoint.setAddress(jsonObject.getString("address"));
                    userPoint.setCityName(jsonObject.getString("cityname"));
                    userPoint.setCountryName(jsonObject.getString("countryname"));
                    userPoint.setLatitude(jsonObject.getString("y"));
                    userPoint.setLocationName(jsonObject.getString("name"));
                    userPoint.setLongitude(jsonObject.getString("x"));
                    userPoint.setProvinceName(jsonObject.getString("provincename"));
                    list.add(userPoint);
                }
                addSpotHandler.sendEmptyMessage(SHOW_SEARCH_RESULT);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void setLocation(String ll) {
            // The page sends "lng,lat". If either part is empty, the call returns before the
            // position is shown.
            location = ll.split(",");
            if (location[0].equals("") || location[1].equals("")) {
                return;
            }
            // The handler reads location later, so it shows whatever pair the latest call stored.
            addSpotHandler.sendEmptyMessage(SET_LOCATION);
        }

        @JavascriptInterface
        public void ShowLog(String message) {
            LogUtil.e(message);
        }
    }

    /**
     * Created in initData on the UI thread, so messages are handled on the main looper where views
     * may be touched.
     */
    private class AddSpotHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_LOCATION:
                    // Rounds to five decimals and adds a trailing space: "116.397128" becomes
                    // "116.39713 ". savePoi sends these texts as they are.
                    String lng = String.format("%.5f ", Double.parseDouble(location[0]));
                    String lat = String.format("%.5f ", Double.parseDouble(location[1]));
                    lngView.setText(lng);
                    latView.setText(lat);
                    // A known position is enough to allow saving, even without a search result.
                    poiCommit.setVisibility(View.VISIBLE);
                    break;
                case SHOW_SEARCH_RESULT:
                    showSearchResult();
                    break;
            }
        }
    }
}
