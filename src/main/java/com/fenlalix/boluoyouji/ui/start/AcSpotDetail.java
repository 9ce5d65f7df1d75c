/*
 * Shows the detail screen for one travel spot: an image banner at the top, a three-tab pager for
 * the spot's text, and a button that opens a picker of installed map apps for navigating there.
 * initView reads the spot's ids, coordinates and journey id from the launching intent's JSON
 * extra. show() then links the tabs to the pager. When online it requests the spot from the
 * server, and otherwise it loads the spot from the journey's offline database. Both server
 * requests share getLocationInfoCallback, which fills the title, banner and pager, and the stored
 * name and coordinates later go into the map-app intents.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.BannerItem;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.common.ui.SimpleImageBanner;
import com.fenlalix.boluoyouji.database.OfflineDatabaseHelper;
import com.fenlalix.boluoyouji.database.OfflineResourceImage;
import com.fenlalix.boluoyouji.database.OfflineResourceLocationInfo;
import com.fenlalix.boluoyouji.database.OfflineResourceLocationMediaInfo;
import com.fenlalix.boluoyouji.database.OfflineSharedPreference;
import com.fenlalix.boluoyouji.entity.TabEntity;
import com.fenlalix.boluoyouji.model.LocationInfo;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.adapter.AdapterVPSpotDetail;
import com.fenlalix.boluoyouji.utils.GpsToGc;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AcSpotDetail extends AcWithHeader {

    /**
     * Tab labels, indexed in step with both icon arrays; their order matches the page positions 0
     * to 2 that show() logs.
     */
    private String[] mTitles = {"简介", "贴士", "故事"};
    private int[] mIconUnselectIds = {0, 0, 0};
    private int[] mIconSelectIds = {0, 0, 0};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ViewPager vp;
    private CommonTabLayout tab;
    private ArrayList<BannerItem> bannerData;
    private SimpleImageBanner sib;
    private Context context;
    private LocationInfo locationInfo;
    private NetWorks netWorks = null;
    /**
     * initView sets only one of these: locationId when the JSON's userLocId is empty, userLocId
     * otherwise. show() picks the request by which one is non-empty.
     */
    private String locationId = null, userLocId;
    private String locationName = null;
    /**
     * Strings taken from the JSON's y and x fields. The map intents splice them in as text, and
     * the baidu handler parses them to doubles.
     */
    private String latitude = null, longitude = null;
    /**
     * Defaults to empty, and initView prefers the intent's journeyId extra over the JSON's. It is
     * sent as planId and also forms the offline database key.
     */
    private String journeyId = "";
    private ImageView goHere = null;
    private PopupWindow popupWindow;
    private RelativeLayout mainLayout;

    /**
     * Opens the full-screen photo viewer at the tapped banner index, passing the online picture
     * URLs. Only the online response assigns the locationInfo field, so taps made before it
     * arrives are ignored.
     */
    private BaseBanner.OnItemClickL sibOnClickListener = new BaseBanner.OnItemClickL() {
        @Override
        public void onItemClick(int position) {
            if (locationInfo == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(AcSpotDetail.this, AcSpotDetailPhotoView.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("pics", locationInfo.getPic());
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    // Shared by both the location and the user-location request
    private MyStringCallBack getLocationInfoCallback = new MyStringCallBack(context) {
        // A failure only hides the spinner; the banner and pager stay empty.
        @Override
        public void onError(Call call, Exception e, int id) {
            hideLoading();
        }

        @Override
        public void onResponse(String response, int id) {
            // A status of "00" marks success, and the message is then cast to LocationInfo, so
            // both endpoints must return that shape. The window title, the name used by the map
            // intents, the banner URLs and the pager adapter all come from it.
            hideLoading();
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                locationInfo = (LocationInfo) parseJsonToClass.getMessage();
                setWinTitle(locationInfo.getTitle());
                locationName = locationInfo.getTitle();
                setSimpleBannerData(locationInfo.getPic());
                AdapterVPSpotDetail mAdapter = new AdapterVPSpotDetail(getSupportFragmentManager(), context, locationInfo);
                vp.setAdapter(mAdapter);
            } else {
                MyToast.showToast("获取景点详情出错", context);
            }
        }
    };

    /**
     * Reports the resume to MobclickAgent and logs a view event each time this screen returns to
     * the foreground.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(context,"LuShu_ZhanShi_JingDian");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Must run before show(), which relies on the ids, coordinates, journeyId and netWorks set
     * here. A JSONException is only printed: fields assigned before the failing key keep their
     * values, and the rest stay at their defaults.
     */
    @Override
    protected void initView() {
        setFrameView(R.layout.ac_spot_detail, R.mipmap.ic_arrow_left_white, -1, "", "");
        context = this;
        Intent intent = getIntent();
        LogUtil.e("获取的数据为" + intent.getStringExtra("spotDetaildata"));
        if (intent.getStringExtra("acShlfDetaildata") != null) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("acShlfDetaildata"));
                // An empty userLocId means a catalogue spot identified by id. Otherwise it is a
                // user-added spot, and its id field is not used.
                if (jsonObject.getString("userLocId").equals("")) {
                    locationId = jsonObject.getString("id");
                } else {
                    userLocId = jsonObject.getString("userLocId");
                }
                latitude = jsonObject.getString("y");
                longitude = jsonObject.getString("x");
                // getExtras() is non-null here, since the JSON extra was just read from it.
                if(!TextUtils.isEmpty(intent.getExtras().getString("journeyId"))){
                    journeyId = intent.getExtras().getString("journeyId");
                }else {
                    journeyId = jsonObject.getString("journeyId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        sib = (SimpleImageBanner) findViewById(R.id.sib_detail_pic);
        sib.setOnItemClickL(sibOnClickListener);
        mainLayout = (RelativeLayout) findViewById(R.id.spot_detail_main);
        goHere = (ImageView) findViewById(R.id.go_here_fab);
        goHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context,"LuShu_DianJi_QuZheLi");
                showNavigatorSelector();
            }
        });
        bannerData = new ArrayList<>();
        netWorks = new NetWorks(this);


    }

    /**
     * Builds the map-app picker. Only rows for installed apps are made visible, and num counts the
     * missing apps. For example, with one map app installed num ends at 2, and the popup opens
     * centred on mainLayout with that one row made visible. When all three are missing (num 3), a
     * toast is shown instead of the popup.
     */
    private void showNavigatorSelector() {
        View viewSelector = LayoutInflater.from(context).inflate(R.layout.popupwindow_navigator_map_select, null);
        LinearLayout gaode = (LinearLayout) viewSelector.findViewById(R.id.gaode_map);
        LinearLayout baidu = (LinearLayout) viewSelector.findViewById(R.id.baidu_map);
        LinearLayout google = (LinearLayout) viewSelector.findViewById(R.id.google_map);
        int num = 0;
        if (Tools.isAppInstalled("com.autonavi.minimap")) {
            gaode.setVisibility(View.VISIBLE);
        } else {
            ++num;
        }
        if (Tools.isAppInstalled("com.baidu.BaiduMap")) {
            baidu.setVisibility(View.VISIBLE);
        } else {
            ++num;
        }
        if (isGoogleMapsInstalled()) {
            google.setVisibility(View.VISIBLE);
        } else {
            ++num;
        }
        gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds the app's URI from the stored name and the raw coordinates; a
                    // URISyntaxException is only printed.
                    Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=波罗游迹&poiname=" + locationName + "&lat=" + latitude + "&lon=" + longitude + "&dev=0");
                    startActivity(intent); //启动调用
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });

        baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This app is given coordinates converted by GpsToGc.gcj02tobd09, which is
                    // called with longitude first. The returned array is read as [1] for latitude
                    // and [0] for longitude to form location=lat,lng.
                    double[] bdLatLng = GpsToGc.gcj02tobd09(Double.parseDouble(longitude), Double.parseDouble(latitude));
                    Intent intent = Intent.getIntent("intent://map/marker?location=" + bdLatLng[1] + "," + bdLatLng[0] + "&title=" + locationName + "&content=" + locationName + "&src=示例科技公司|波罗游迹#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    startActivity(intent); //启动调用
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            }
        });

        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Targets the maps activity by explicit class name, with "latitude,longitude" and
                // the name in parentheses as the query.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + latitude + "," + longitude + "(" + locationName + ")"));
                intent.addFlags(0);
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });

        // Width and height are 300 by 160 dp converted to pixels; the final true makes the popup
        // focusable.
        popupWindow = new PopupWindow(viewSelector, Tools.dip2px(context, 300), Tools.dip2px(context, 160), true);
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // 设置非PopUpWindow区域可触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if(num!=3) {
            popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }else {
            MyToast.showToast("您手机上还没有装地图APP，无法进行导航",context);
        }

    }

    /**
     * Asks PackageManager for the package's ApplicationInfo; NameNotFoundException means the app
     * is not installed.
     */
    private boolean isGoogleMapsInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }
    /**
     * Fills the tab entities from the title and icon arrays and keeps the tab bar and pager in
     * step in both directions. It then loads the spot: online, locationId takes priority over
     * userLocId; offline, the local database is read for a locationId.
     */
    @Override
    protected void show() {
        super.show();
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        vp = (ViewPager) findViewById(R.id.vp);
        tab = (CommonTabLayout) findViewById(R.id.tab);
        tab.setTabData(mTabEntities);
        tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs a separate MobclickAgent event for each page, then moves the tab bar to
                // match a swipe.
                switch (position){
                    case 0:
                        MobclickAgent.onEvent(context,"LuShu_DianJi_JianJie");
                        break;
                    case 1:
                        MobclickAgent.onEvent(context,"LuShu_DianJi_TieShi");
                        break;
                    case 2:
                        MobclickAgent.onEvent(context,"LuShu_DianJi_GuShi");
                        break;
                }
                tab.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (isNetworkConnected()) {
            if (!TextUtils.isEmpty(locationId)) {
                getLocationInfo(locationId);
            } else if (!TextUtils.isEmpty(userLocId)) {
                getUserLocationInfo(userLocId, journeyId);
            }

        } else {
            if (!TextUtils.isEmpty(locationId)) {
                showLocalDetail(locationId);
            } else if (!TextUtils.isEmpty(userLocId)) {
            }
        }

    }

    /**
     * Shows the spinner before the request, and the shared callback hides it. Every "u" in the id
     * is removed before sending, so "u123" is sent as "123".
     */
    private void getLocationInfo(String locationId) {
        showLoading();
        JSONObject jsonObjectParam = new JSONObject();
        try {
            if (locationId.contains("u")) {
                String newId = locationId.replace("u", "");
                jsonObjectParam.put("locationId", newId);
            } else {
                jsonObjectParam.put("locationId", locationId);
            }
            netWorks.getLocationInfo(getLocationInfoCallback, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user spot id with journeyId as planId. Unlike getLocationInfo, it does not show
     * the loading indicator.
     */
    private void getUserLocationInfo(String userLocId, String journeyId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userLocId", userLocId);
            jsonObjectParam.put("planId", journeyId);
            netWorks.userLocInfo(getLocationInfoCallback, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a BannerItem for each URL to bannerData. The banner is started and the listener
     * attached only when there is at least one picture, so an empty array leaves the banner idle.
     */
    private void setSimpleBannerData(String[] pic) {
        for (int i = 0; i < pic.length; i++) {
            BannerItem item = new BannerItem();
            item.imgUrl = pic[i];
            bannerData.add(item);
        }
        if (pic.length != 0) {
            sib.setSource(bannerData).startScroll();
            sib.addOnPageChangeListener(onPageChangeListener);
        }

    }

    /**
     * Offline variant: hands the decoded bitmaps straight to the banner and starts scrolling.
     */
    private void setSimpleBannerData(List<Bitmap> list) {
        sib.setImageObject(list);
        sib.startScroll();
        sib.addOnPageChangeListener(onPageChangeListener);

    }


    /**
     * A network that is still connecting counts as connected; no active network gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }


    /**
     * Attached to the banner by both setSimpleBannerData variants; every callback is empty.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Rebuilds the spot from the offline database. The shared preference stored under journeyId
     * plus "_RES" names the database, so journeyId 42 reads key "42_RES". Images whose location_id
     * matches are decoded into the banner first. Then the location row supplies the title and
     * name, and the first media row supplies the introduction, story and tips. Only this local
     * LocationInfo is filled; the locationInfo field is left unchanged.
     */
    private void showLocalDetail(String locationId) {
        LocationInfo locationInfo = new LocationInfo();
        OfflineSharedPreference offlineSharedPreference = new OfflineSharedPreference(context);
        String name = offlineSharedPreference.getStringValue(journeyId + "_RES");
        OfflineDatabaseHelper offlineDatabaseHelper = new OfflineDatabaseHelper(context, name);
        try {
            List<OfflineResourceImage> list = offlineDatabaseHelper.getOfflineResourceImageDao()
                    .queryBuilder()
                    .where()
                    .eq("location_id", locationId)
                    .query();
            List<Bitmap> bitmapList = new ArrayList<>();
            for (OfflineResourceImage offlineResourceImage : list
                    ) {
                byte[] data = offlineResourceImage.getImage_data();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                bitmapList.add(bitmap);
            }
            setSimpleBannerData(bitmapList);
            List<OfflineResourceLocationInfo> infoList = offlineDatabaseHelper.getOfflineResourceLocationInfoDao()
                    .queryBuilder()
                    .where()
                    .eq("ID", locationId)
                    .query();
            if (infoList.size() != 0) {
                setWinTitle(infoList.get(0).getLOCATIONNAME());
                locationName = infoList.get(0).getLOCATIONNAME();
                List<OfflineResourceLocationMediaInfo> mediaList = offlineDatabaseHelper.getOfflineResourceLocationMediaInfoDao()
                        .queryBuilder()
                        .where()
                        .eq("LOCATIONID", locationId)
                        .query();
                locationInfo.setSummary(mediaList.get(0).getINTRODUCTION());
                locationInfo.setStory(mediaList.get(0).getSTORY());
                // Tips are stored as one string joined by "#^#" (escaped here for the regex), so
                // "a#^#b" becomes two tips.
                locationInfo.setTips(mediaList.get(0).getTIPS().split("#\\^#"));

                AdapterVPSpotDetail mAdapter = new AdapterVPSpotDetail(getSupportFragmentManager(), context, locationInfo);
                vp.setAdapter(mAdapter);

            } else {
                MyToast.showToast("离线数据加载失败，请重新下载", context);
            }
        } catch (Exception e) {
            // Any exception from the queries, the decoding or the row access is only logged, and
            // whatever was already shown stays on screen.
            Log.e("离线详细信息", e.getMessage());
        }


    }

}
