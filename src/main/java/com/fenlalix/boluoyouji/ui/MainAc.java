/*
 * Main screen that hosts a three-page, tab-driven pager and keeps the day's GPS track in the local
 * database. On the first launch of each new day, onCreate folds the points cached in GPPathModel
 * into the latest travel's GPTravelPathJson rows: it reads them through quaryCurrentPath, then
 * either appends them to the last route or starts a new one, depending on a 300 m gap.
 * UpdateReceiver is registered in onCreate and unregistered in onDestroy; createClock schedules
 * the MID_NIGHT alarm that the receiver handles, and each firing reschedules the next one.
 * Fragments reach back through public flags and through PhotoListener and GPSListener, which the
 * activity calls from onActivityResult and onRestart.
 */
package com.fenlalix.boluoyouji.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.HttpAc;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.entity.TabEntity;
import com.fenlalix.boluoyouji.service.LocationService;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.adapter.AdapterMain;
import com.fenlalix.boluoyouji.ui.me.AcMyLines;
import com.fenlalix.boluoyouji.ui.me.GuideActivity;
import com.fenlalix.boluoyouji.ui.widget.AlwaysMarqueeTextView;
import com.fenlalix.boluoyouji.ui.widget.NoScrollViewPager;
import com.fenlalix.boluoyouji.utils.CapturePhotoHelper;
import com.fenlalix.boluoyouji.utils.CalculateDistance;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.TimeUtils;
import com.fenlalix.boluoyouji.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragement的主页面
 *
 */
public class MainAc extends HttpAc {
    private static final String TAG = MainAc.class.getSimpleName();
    /**
     * Action of the alarm broadcast set up in createClock; UpdateReceiver handles it.
     */
    public static final String MID_NIGHT = "mid_night";
    /**
     * Sent when tab 0 is selected while isNeedRefresh is set, and again each time an
     * "updata_index" or "update" broadcast arrives.
     */
    public static final String REFRESH = "need_refresh";
    /**
     * Received by UpdateReceiver; its "journeyId" extra replaces mJourneyId.
     */
    public static final String CREATE_TRAVEL = "create_travel";
    /**
     * Broadcast by UpdateReceiver after the midnight work is done.
     */
    public static final String TRANSFORM = "start_transform";
    public static final String PRE_FINISH = "pre_finish";
    private CommonTabLayout tab;
    private UpdateReceiver receiver;
    // tab显示的文字
    private String[] mTitles;
    // tab未被选择的图标
    private int[] mIconUnselectIds = { R.mipmap.ic_tab_discover, R.mipmap.ic_tab_start, R.mipmap.ic_tab_me };
    // tab被选择的图标
    private int[] mIconSelectIds = { R.mipmap.ic_tab_discover_white, R.mipmap.ic_tab_start_white,
        R.mipmap.ic_tab_me_white };
    /**
     * Filled in onCreate, pairing mTitles[i] with icon i, so R.array.main_tabs must have no more
     * entries than the two icon arrays (three), or the loop indexes past them.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
    public String mAppTravelId = "test";
    /**
     * Empty until a CREATE_TRAVEL broadcast arrives; then passed to UpLoadService as both
     * journeyId and travelId.
     */
    public String mJourneyId = "";
    public String mSelectedDay = "";
    public boolean hasRouteBook;

    private NoScrollViewPager viewPager;
    private int defaultTab;// 默认显示的fragment
    private boolean isMeEmpty = true; // 用于我的界面判断是否为空
    private boolean isNoRoutebook = false;// 无线路书记录状态
    /**
     * Set to true by update broadcasts; only setNeedRefresh can clear it, and tab 0 keeps
     * re-sending REFRESH while it stays true.
     */
    private boolean isNeedRefresh = false;// 需要刷新
    /**
     * False while the country map header is shown; back then returns to the world view instead of
     * counting toward exit.
     */
    private boolean isCanExit = true; // 按返回键时是否可以退出
    private PhotoListener photoListener;// 拍照结果回调
    private GPSListener gpsListener;// GPS回调
    private SQLiteDatabase sqlDb;
    private Context context;
    /**
     * Written as operateType into every GPTravelPathJson row this class inserts.
     */
    private String mDatabaseOperateType = "1";
    private int currentPosition = 0;
    /**
     * Time of the back press that showed the exit toast; a second press less than 2000 ms later
     * leaves the app.
     */
    private long exitTime = 0;
    /**
     * Made visible by the "intocountry" broadcast and hidden again by the header button or the
     * back key.
     */
    private View mainAcToolbar;

    public NoScrollViewPager getViewPager() {
        return viewPager;
    }

    // 记录系统意外结束时数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds nothing to the bundle; all state here is rebuilt in onCreate.
        super.onSaveInstanceState(outState);
        LogUtil.e(TAG + "从store中保存了了了");
    }

    // 恢复数据时回调
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only logs; no field is restored from the bundle.
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.e(TAG + "从restore中恢复了了了");
    }

    /**
     * Starts true, so the guide on tab 2 can appear only after a fragment calls setMeEmpty(false).
     */
    public boolean isMeEmpty() {
        return isMeEmpty;
    }

    public void setMeEmpty(boolean meEmpty) {
        isMeEmpty = meEmpty;
    }

    public boolean isNoRoutebook() {
        return isNoRoutebook;
    }

    public void setNoRoutebook(boolean noRoutebook) {
        isNoRoutebook = noRoutebook;
    }

    // 信息统计代码
    @Override
    protected void onPostResume() {
        super.onPostResume();
        MobclickAgent.onResume(this);
        // Tab index 2 is the "me" page, so the analytics event is logged only when that tab is
        // showing on resume.
        if (tab.getCurrentTab() == 2) {
            MobclickAgent.onEvent(context, "WoDe_ZhanShi_WoDe");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onPostResume so that each visible session is
        // bracketed.
        MobclickAgent.onPause(this);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CupboardSQLiteOpenHelper dbHelper = new CupboardSQLiteOpenHelper(this);
        // The writable database stays in sqlDb for the activity's life; insertToRecentlyPath below
        // needs it, so this line must run before that call.
        sqlDb = dbHelper.getWritableDatabase();
        // Uses the inherited mContext; TelephonyManager.getDeviceId needs the phone-state
        // permission to return an id.
        String myIMEI = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        UserInfo.setUserInfo(mContext, "mobileCode", myIMEI);
        LogUtil.e(TAG + " 当前IMEI为" + myIMEI);
        // 第一次进入程序的时候插入一条数据
        String date = UserInfo.getTodayDate(this);
        // When the stored day differs from Tools.getSimpleDate(), today is stored first and the
        // cache is then folded, so the fold runs once per new day even if it fails.
        if (!Tools.getSimpleDate().equalsIgnoreCase(date)) {// 如果当天时间和存储的时间不相同，则插入一条值到昨日足迹表
            UserInfo.setTodayDate(this, Tools.getSimpleDate());
            insertToRecentlyPath();
        }
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        // Logs the heap limit in megabytes; for example, 268435456 bytes / (1024 * 1024) = 256.
        LogUtil.e(TAG + "maxMemory:" + Long.toString(maxMemory / (1024 * 1024)));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.ac_main);
        context = this;
        mTitles = getResources().getStringArray(R.array.main_tabs);
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        tab = (CommonTabLayout)findViewById(R.id.tab2);
        tab.setTabData(mTabEntities);
        mainAcToolbar = findViewById(R.id.main_ac_toolbar);
        SharedPreferences preferences = getSharedPreferences("sp_user", MODE_PRIVATE);
        // The last selected page, which onPageSelected saves under the same key, so the app
        // reopens on it; default is page 0.
        defaultTab = preferences.getInt("userDefaultTab", 0);
        viewPager = (NoScrollViewPager)findViewById(R.id.viewpager);
        AdapterMain pagerAdapter = new AdapterMain(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);
        // Tab strip and pager are both set to the saved index so that they start in step.
        tab.setCurrentTab(defaultTab);
        viewPager.setCurrentItem(defaultTab);
        tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab clicks drive the pager; the page listener below then re-syncs the tab and
                // saves the position.
                SharedPreferences preferences = getSharedPreferences("sp_user", MODE_PRIVATE);
                switch (position) {
                    case 0:
                        // Tab 0 only asks for a refresh; the flag is not cleared here.
                        if (isNeedRefresh) {
                            Intent intent = new Intent();
                            intent.setAction(REFRESH);
                            sendBroadcast(intent);
                        }
                        break;
                    // 我的，判断我的是否为空，显示引导
                    case 2:
                        if (!isMeEmpty) {
                            // "ME_FIRST" defaults to true, and nothing in this class writes it, so
                            // the guide opens on each selection of tab 2 until another component
                            // stores false.
                            boolean isFirst = preferences.getBoolean("ME_FIRST", true);
                            Bundle bundle = new Bundle();
                            if (isFirst) {
                                bundle.putInt("guide_flag", GuideActivity.ME);
                                // Uses the inherited startActivity(Bundle, Class) helper, which
                                // carries "guide_flag" so the guide knows which page it is for.
                                MainAc.this.startActivity(bundle, GuideActivity.class);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Changing the item fires onPageSelected, which records currentPosition and
                // persists it.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in line when the page is changed from code, as in the
                // notification path below.
                tab.setCurrentTab(position);
                currentPosition = position;
                if (position == 0 && isNoRoutebook()) {
                }
                SharedPreferences preferences = getSharedPreferences("sp_user", MODE_PRIVATE);
                // commit() writes synchronously, so the saved tab is on disk before the callback
                // returns.
                preferences.edit().putInt("userDefaultTab", position).commit();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        if (getIntent().getExtras() != null) {
            // Opening from a notification with custom == "1" switches to tab 2 and opens AcMyLines
            // on top.
            if ("1".equals(getIntent().getExtras().getString("custom"))) {// 从消息进入，显示我的
                viewPager.setCurrentItem(2);
                Intent intent = new Intent();
                intent.putExtra("title", "地图攻略");
                intent.setClass(this, AcMyLines.class);
                startActivity(intent);
            }
        }
        // The receiver is registered before the alarm is set, so the first MID_NIGHT broadcast has
        // a handler.
        registerMidNightUpdate();// 注册午夜更新时钟
        createClock();
    }

    /**
     * Shows the left header button with the given icon; its click does the same as the back key in
     * country mode: broadcasts "backtoworld", re-enables exit and hides the toolbar. An empty
     * title leaves the title view as it was.
     */
    protected void setFrameView(int leftIcon, String title) {

        findViewById(R.id.ibt_header_left).setVisibility(View.VISIBLE);
        ((ImageButton)findViewById(R.id.ibt_header_left)).setImageResource(leftIcon);
        findViewById(R.id.ibt_header_left).setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                Intent i = new Intent();
                i.setAction("backtoworld");
                sendBroadcast(i);
                isCanExit = true;
                mainAcToolbar.setVisibility(View.GONE);
            }
        });
        AlwaysMarqueeTextView tvHeaderTitle = (AlwaysMarqueeTextView)findViewById(R.id.tv_header_title);
        if(!TextUtils.isEmpty(title)){
            tvHeaderTitle.setVisibility(View.VISIBLE);
            tvHeaderTitle.setText(title);
        }
    }

    /**
     * 注册午夜更新、刷新、创建旅行等广播
     */
    private void registerMidNightUpdate() {
        // Registers one receiver for six actions; the same instance is unregistered in onDestroy,
        // so this must run only once per activity.
        IntentFilter intentFilter = new IntentFilter();
        receiver = new UpdateReceiver();
        intentFilter.addAction(MainAc.MID_NIGHT);
        intentFilter.addAction("updata_index");
        intentFilter.addAction("update");
        intentFilter.addAction("click_notify");
        intentFilter.addAction(CREATE_TRAVEL); // 创建旅行
        intentFilter.addAction("intocountry");
        registerReceiver(receiver, intentFilter);
    }

    private void immediateStartTransformService() {
        // Starts UpLoadService for the current journey with "isToday" true and "currentDayTh"
        // fixed at "1".
        Intent intent = new Intent(this, UpLoadService.class);
        intent.putExtra("isToday", true);
        intent.putExtra("journeyId", mJourneyId);
        intent.putExtra("travelId", mJourneyId);
        intent.putExtra("currentDayTh", "1");
        startService(intent);
    }

    // 接收广播，处理午夜定时更新、首页刷新、创建旅行和进入国家地图
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(TAG + "收到了广播");
            String action = intent.getAction();
            // Midnight handling: resets the route-book flag, arms the next alarm (needed on API
            // 19+, where the alarm fires once), starts the upload service, then announces
            // TRANSFORM.
            if (action.equals(MID_NIGHT)) {
                TravelsApplication.setIsRouteBookRecord(false);
                LogUtil.e(TAG + "12点更新了");
                createClock();
                immediateStartTransformService();// 12点心跳一次转换表
                LogUtil.e(TAG + "12点更新转换表");
                // 发送通知，跳出转换页面
                Intent i = new Intent();
                i.setAction(TRANSFORM);
                sendBroadcast(i);
            } else if (action.equals("click_notify")) {
                LogUtil.e(TAG + "点击了通知栏");
            } else if (action.equals("updata_index") || action.equals("update")) {
                isNeedRefresh = true;// 首页是否需要更新标志符
                Intent intent1 = new Intent();
                intent1.setAction(REFRESH);
                sendBroadcast(intent1);
            } else if(action.equals(CREATE_TRAVEL)){
                // Reads the new journey id from the broadcast extras;
                // immediateStartTransformService uses it later.
                mJourneyId = intent.getExtras().getString("journeyId");
            } else if(action.equals("intocountry")){
                LogUtil.e("MainAc 收到广播 进入国家地图");
                // Enters country mode: back no longer exits, and the header shows the passed
                // title, or "" when none is given.
                isCanExit = false;
                String title = intent.getExtras().getString("title","");
                mainAcToolbar.setVisibility(View.VISIBLE);
                setFrameView(R.mipmap.ic_arrow_left_white,title);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in registerMidNightUpdate during onCreate.
        unregisterReceiver(receiver);
        LogUtil.e(TAG + "走了ondestroy方法了");
    }

    /**
     * Stops LocationService through an explicit intent to that class.
     */
    private void stopLocationService() {
        // 停止定位服务
        Intent intent = new Intent(this, LocationService.class);
        stopService(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.e(TAG + "回调了");
        // Runs each time the activity comes back from the stopped state, as long as a fragment has
        // set a GPS listener.
        if (gpsListener != null) {
            gpsListener.gpsListenerResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("mainac照相杀死恢复后回调了" + requestCode + ",,,," + resultCode + ",,," + data);
        // Only successful results are handled; cancelled camera or picker results are dropped
        // here.
        if (resultCode == RESULT_OK) {
            // Camera results are passed on only when a listener has been set.
            if (requestCode == CapturePhotoHelper.CAPTURE_PHOTO_REQUEST_CODE) {
                if (photoListener != null) {
                    LogUtil.e("mainac照相回调了,,photolistener不为空" + requestCode + ",,,," + resultCode + ",,," + data);
                    photoListener.photoListenerResult(requestCode, resultCode, data);
                } else {
                    LogUtil.e(TAG + "mainac,,,photolistener为空" + requestCode + ",,,," + resultCode + ",,," + data);
                }
            } else if (requestCode == 0x0005) {
                LogUtil.e(TAG + "mainac,,,photolistener，，，，，，，，，，，，，，，" + requestCode + ",,,," + resultCode + ",,," + data);
                photoListener.photoListenerResult(requestCode, resultCode, data);
            }

        }
    }

    /**
     * Receives the raw onActivityResult arguments for the request codes handled above.
     */
    public interface PhotoListener {
        void photoListenerResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Called from onRestart, with no arguments.
     */
    public interface GPSListener {
        void gpsListenerResult();
    }

    /**
     * Holds one listener; each call replaces the previous one.
     */
    public void setPhotoListener(PhotoListener photoListener) {
        this.photoListener = photoListener;
    }

    /**
     * Holds one listener; each call replaces the previous one.
     */
    public void setGPSListener(GPSListener paramsGPSListener) {
        this.gpsListener = paramsGPSListener;
    }

    /**
     * In insertToRecentlyPath, a cached track that starts within this many metres of the last
     * stored point is appended to that route; a larger gap starts a new route.
     */
    private static final double BREAK_DIS = 300;// 划断标准误差300米

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if (isCanExit) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    MyToast.showToast("再按一次退出", this);
                    exitTime = System.currentTimeMillis();
                } else {
                    MyToast.cancelToast();
                    moveTaskToBack(true);
                }
            }else{
                Intent i = new Intent();
                i.setAction("backtoworld");
                sendBroadcast(i);
                isCanExit = true;
                mainAcToolbar.setVisibility(View.GONE);
            }
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Schedules the MID_NIGHT broadcast. beginTime becomes the start of Tools.getNextDate() in the
     * default time zone, or stays "now" if parsing fails; the calendar separately computes
     * tomorrow at 00:00:00.000.
     */
    public void createClock() {
        long beginTime = System.currentTimeMillis();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date dateTime;
        try {
            dateTime = format.parse(Tools.getNextDate());
            beginTime = dateTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);// 设置午夜凌晨
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);// 秒
        cal.set(Calendar.MILLISECOND, 0);// 毫
        // Moving today's midnight forward one day gives the next midnight, even at month or year
        // end.
        cal.add(Calendar.DAY_OF_MONTH, 1);// 增加一天
        Intent intent = new Intent();
        intent.setAction(MID_NIGHT);
        // Request code 0, flags 0 and the same action produce a matching PendingIntent, which lets
        // cancel() below remove the earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Cancelling first ensures that repeated calls, one per midnight, never leave two alarms
        // armed.
        am.cancel(pi);// 先取消闹钟，清理以前记录
        if (Build.VERSION.SDK_INT >= 19) {
            // API 19+: a single wake-up alarm 12000 ms before midnight, at 23:59:48; on these
            // versions, set() may be delivered inexactly. UpdateReceiver calls createClock again
            // to arm the next day.
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() - 12000, pi);// 12秒误差
        } else {
            // Below API 19: repeats every 86400000 - 12000 = 86388000 ms from beginTime, so each
            // later firing comes 12 s earlier than the one before.
            am.setRepeating(AlarmManager.RTC_WAKEUP, beginTime, 24 * 60 * 60 * 1000 - 12000, pi);
        }
    }

    public boolean isNeedRefresh() {
        return isNeedRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        isNeedRefresh = needRefresh;
    }

    /**
     * Reads the GPPathModel cache and returns eight strings: the "x,y;x,y" point list, the
     * ";"-joined times, the start-to-end distance, the time span, then start x, start y, end x and
     * end y. Rows come in query order, as no ORDER BY is given.
     */
    private String[] quaryCurrentPath() {
        Cursor travelPathMoment = sqlDb.rawQuery("select * from GPPathModel", new String[] {});
        StringBuilder sb = new StringBuilder();
        StringBuilder sbTime = new StringBuilder();
        String pathX;
        String pathY;
        String pathStartX = "0";
        String pathStartY = "0";
        String pathEndX = "0";
        String pathEndY = "0";
        String currentTime;// 当前点的时间
        String startTime = "00:00:00";
        String endTime = "00:00:00";
        String pathLength;
        String pathTimes;
        // Empty cache: lists stay empty, coordinates stay "0" and both times "00:00:00"; callers
        // test strs[4] for "0" to detect this case.
        if (travelPathMoment.getCount() == 0) {

        } else if (travelPathMoment.getCount() == 1) {
            // One row is written twice, giving a two-point path of zero length and zero duration.
            if (travelPathMoment.moveToNext()) {
                pathX = travelPathMoment.getString(travelPathMoment.getColumnIndex("longitude"));
                pathY = travelPathMoment.getString(travelPathMoment.getColumnIndex("latitude"));
                currentTime = travelPathMoment.getString(travelPathMoment.getColumnIndex("currentTime"));
                pathStartX = pathX;// 取一个值走两次，距离为0
                pathStartY = pathY;// 取一个值走两次，距离为0
                startTime = currentTime;
                sb.append(pathX).append(",");
                sb.append(pathY).append(";");
                sbTime.append(currentTime).append(";");

                pathEndX = pathStartX;
                pathEndY = pathStartY;
                endTime = startTime;
                sb.append(pathX).append(",");
                sb.append(pathY).append(";");
                sbTime.append(currentTime).append(";");
            }
        } else {
            // With two or more rows, the first row sets the start and the loop leaves the last row
            // as the end.
            if (travelPathMoment.moveToNext()) {
                pathX = travelPathMoment.getString(travelPathMoment.getColumnIndex("longitude"));
                pathY = travelPathMoment.getString(travelPathMoment.getColumnIndex("latitude"));
                currentTime = travelPathMoment.getString(travelPathMoment.getColumnIndex("currentTime"));
                pathStartX = pathX;
                pathStartY = pathY;
                startTime = currentTime;
                sb.append(pathX).append(",");
                sb.append(pathY).append(";");
                sbTime.append(currentTime).append(";");
            }
            while (travelPathMoment.moveToNext()) {
                pathX = travelPathMoment.getString(travelPathMoment.getColumnIndex("longitude"));
                pathY = travelPathMoment.getString(travelPathMoment.getColumnIndex("latitude"));
                currentTime = travelPathMoment.getString(travelPathMoment.getColumnIndex("currentTime"));
                pathEndX = pathX;
                pathEndY = pathY;
                endTime = currentTime;
                sb.append(pathX).append(",");
                sb.append(pathY).append(";");
                sbTime.append(currentTime).append(";");
            }
        }
        travelPathMoment.close();
        LogUtil.e(TAG + " 缓存表长度" + sb.toString().length() + ",数据库值为：" + sb.toString());
        if (sb.toString().length() > 0) {
            // Drops the trailing ";", so "1,2;3,4;" becomes "1,2;3,4".
            sb.deleteCharAt(sb.toString().length() - 1);
        }
        if (sbTime.toString().length() > 0) {
            sbTime.deleteCharAt(sbTime.toString().length() - 1);
        }
        // A straight-line distance between the first and last points only, not a sum along the
        // path.
        pathLength = CalculateDistance.gps2m(pathStartX, pathStartY, pathEndX, pathEndY);
        LogUtil.e(TAG + " 缓存表中两地距离为" + pathStartX + "," + pathStartY + "," + pathEndX + "," + pathEndY + "两地距离为"
            + pathLength);
        LogUtil.e(TAG + " 缓存表前后时间差为" + startTime + "," + endTime);
        // The span is taken from the first and last times alone.
        pathTimes = TimeUtils.timeDifferent(startTime, endTime);
        String[] strs = new String[] {
            sb.toString(), sbTime.toString(), pathLength, pathTimes, pathStartX, pathStartY, pathEndX, pathEndY
        };
        return strs;
    }

    /**
     * 采集汇总数据处理
     */
    private void insertToRecentlyPath() {
        // Folds the cached points into the latest travel. Cases: if the cache is empty, nothing is
        // done; if the travel has no routes, route "1" is created; if the new start is within
        // BREAK_DIS of the last stored point, that route is extended; otherwise the next route
        // number is inserted. Afterwards the cache is cleared.
        try {
            Cursor pathJsonLastOders;// 主要用于取值
            Cursor pathJsonQuaryId;// 主要用于取值
            Cursor pathJson;// 主要用于取值
            int pathCount;
            String[] strs = quaryCurrentPath();
            // 为存储轨迹，默认数据都会存在，存数据需要
            String travelDetailJsonHighId = "";
            // strs[4] is "0" only when quaryCurrentPath found no rows or the stored longitude is
            // the text "0".
            if (!strs[4].equalsIgnoreCase("0")) {
                String userUpdateTime = Tools.getTimeStamp();
                // 用于获取GPTraveJson的id
                Cursor travelId = sqlDb.rawQuery("select * from GPTraveJson", new String[] {});
                if (travelId.getCount() > 0) {
                    travelId.moveToLast();
                    String tempAppTravelId = travelId.getString(travelId.getColumnIndex("app_travelId"));
                    // 更新GPTraveJson的userUpdateTime
                    String tempAtDay = "";
                    sqlDb.execSQL("update GPTraveJson set userUpdateTime=? where app_travelId=?", new Object[] {
                        userUpdateTime, tempAppTravelId
                    });
                    travelDetailJsonHighId = "";
                    pathJson = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? ", new String[] {
                        tempAppTravelId
                    });
                    pathCount = pathJson.getCount();
                    LogUtil.e(TAG + " pathJson的数量为" + pathCount);
                    // The current travel already has routes, so the new points either join the
                    // last one or begin the next.
                    if (pathCount > 0) {
                        // 有线路了，需要判断偏移量，最后路径里面取一个点，然后和缓存数据做差，不连续的话，另起一个线阿拉，连续的话，差值和比较
                        LogUtil.e(TAG + " 已有线路了");
                        pathJson.moveToLast();
                        // 去最后一条
                        tempAtDay = pathJson.getString(pathJson.getColumnIndex("atDay"));// 最后一条存在表里的天
                        pathCount = Tools.strToInt(pathJson.getString(pathJson.getColumnIndex("orders")));// 该天的线路数
                        String lastPath = pathJson.getString(pathJson.getColumnIndex("travelPath")); // 最后一条路径
                        LogUtil.e(TAG + " 最后一个线路的路径为" + lastPath);
                        if (!TextUtils.isEmpty(lastPath)) {
                            double pathLengthDiff;
                            // Takes the final point of the stored path: "a,b;c,d" becomes "c,d",
                            // then [c, d].
                            String[] lastPathPoints = lastPath.split(";");
                            String lastPathPoint = lastPathPoints[lastPathPoints.length - 1];
                            LogUtil.e(TAG + " 已有线路的最后一个坐标为" + lastPathPoint);
                            String[] lastPathPointXY = lastPathPoint.split(",");
                            if (!(strs[4].equalsIgnoreCase("0") || strs[5].equalsIgnoreCase("0"))) {
                                // Distance from where the cached track starts to where the stored
                                // route ends, compared with BREAK_DIS below.
                                double tempLength = CalculateDistance.gps2mDouble(strs[4], strs[5], lastPathPointXY[0],
                                    lastPathPointXY[1]);
                                pathLengthDiff = tempLength;
                                LogUtil.e(TAG + " 和上次记录的最后距离差为" + pathLengthDiff + "前后点为值为" + strs[4] + "," + strs[5] + ","
                                    + lastPathPointXY[0] + "," + lastPathPointXY[1]);
                                if (pathLengthDiff <= BREAK_DIS) {//300米内连接
                                    // 不大于划断距离，需要在原表更新数据
                                    String travelPath;
                                    String pathLength;
                                    String pathTimes;
                                    String travelPointTime;
                                    // 只需要更新最后一条数据的路径
                                    pathJsonLastOders = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=? and orders = ?",
                                            new String[] { tempAppTravelId, tempAtDay, String.valueOf(pathCount) });
                                    // The row is re-read by travel, day and route number, so the
                                    // same three keys also target the update below.
                                    if (pathJsonLastOders.moveToNext()) {
                                        travelDetailJsonHighId = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("_id"));
                                        travelPath = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("travelPath"));
                                        pathLength = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("pathLength"));
                                        pathTimes = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("pathTimes"));
                                        travelPointTime = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("travelPointTime"));
                                        // Appends the new points after a ";", keeping the
                                        // "x,y;x,y" format that the split above relies on.
                                        travelPath = travelPath + ";" + strs[0];//路径连接
                                        LogUtil.e(TAG + " 更新前两地路径数据为" + pathLength + ",,,,,,,,,," + strs[2]);
                                        // Tools.addTwoStr adds the stored and new lengths; times
                                        // are added the same way on the next lines.
                                        pathLength = Tools.addTwoStr(pathLength, strs[2]);
                                        LogUtil.e(TAG + " 更新后两地路径为" + pathLength);
                                        LogUtil.e(TAG + " 前后时间差为" + pathTimes + "," + strs[3]);
                                        pathTimes = Tools.addTwoStr(pathTimes, strs[3]);
                                        travelPointTime = travelPointTime + ";" + strs[1];
                                        ContentValues values = new ContentValues();
                                        values.put("travelPath", travelPath);
                                        values.put("pathLength", pathLength);
                                        values.put("pathTimes", pathTimes);
                                        values.put("travelPointTime", travelPointTime);
                                        values.put("userUpdateTime", userUpdateTime);
                                        LogUtil.e(TAG + " 更新数据为" + values.toString());
                                        // The update uses the same travel, day and route keys as
                                        // the query, so only that route's rows change.
                                        sqlDb.update("GPTravelPathJson", values,
                                                "highID=? and atDay=? and orders = ?", new String[] { tempAppTravelId, tempAtDay, String.valueOf(pathCount) });
                                        LogUtil.e(TAG + " 最后一个路径为" + travelPath);
                                    }
                                    pathJsonLastOders.close();
                                }else {// 不连续，另起一个线路
                                    // 大于划断距离添加新线路
                                    LogUtil.e("mainac中断后新建线路");
                                    // The new route keeps the last day and takes the next route
                                    // number; for example, orders 3 becomes "4".
                                    sqlDb.execSQL(
                                            "insert into GPTravelPathJson(atDay, orders, travelPath, pathLength, pathTimes, travelDate, userUpdateTime, travelPointTime, operateType, highID, ID) values(?,?,?,?,?,?,?,?,?,?,?)",
                                            new String[] { tempAtDay, String.valueOf(pathCount + 1), strs[0], strs[2],
                                                    strs[3], Tools.getDate(), userUpdateTime, strs[1],
                                                    mDatabaseOperateType, tempAppTravelId, "" });
                                    // 连接上大表单号
                                    pathJsonQuaryId = sqlDb.rawQuery(
                                        "select _id from GPTravelPathJson where atDay=? and orders=?and travelPath=?and pathLength=?and pathTimes=?and travelDate=?and userUpdateTime=?and travelPointTime=?and operateType=?and highID=?",
                                            new String[] { tempAtDay, String.valueOf(pathCount + 1), strs[0], strs[2],
                                                    strs[3], Tools.getDate(), userUpdateTime, strs[1], mDatabaseOperateType, tempAppTravelId });
                                    if (pathJsonQuaryId.moveToNext()) {
                                        travelDetailJsonHighId = pathJsonQuaryId.getString(pathJsonQuaryId.getColumnIndex("_id"));
                                    }
                                    pathJsonQuaryId.close();
                                }
                            } else {
                                LogUtil.e(TAG + " 刚拍完，数据库还没值");
                            }
                        }
                    } else {
                        // 没线路，新建线路表
                        if (!(strs[4].equalsIgnoreCase("0") || strs[5].equalsIgnoreCase("0"))) {
                            LogUtil.e(TAG + " 新建线路");
                            // First route for this travel: orders is "1", and atDay is tempAtDay
                            // as set above.
                            sqlDb.execSQL(
                                    "insert into GPTravelPathJson(atDay, orders, travelPath, pathLength, pathTimes, travelDate, userUpdateTime, travelPointTime, operateType, highID, ID) values(?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[] { tempAtDay, "1", strs[0], strs[2], strs[3], Tools.getDate(),
                                   userUpdateTime, strs[1], mDatabaseOperateType, tempAppTravelId, "" });
                            // 连接上大表单号
                            pathJsonQuaryId = sqlDb.rawQuery(
                                    "select _id from GPTravelPathJson where atDay=? and orders=?and travelPath=?and pathLength=?and pathTimes=?and travelDate=?and userUpdateTime=?and travelPointTime=?and operateType=?and highID=?",
                       new String[] { tempAtDay, "1", strs[0], strs[2], strs[3], Tools.getDate(),
                                                    userUpdateTime, strs[1], mDatabaseOperateType, tempAppTravelId });
                            if (pathJsonQuaryId.moveToNext()) {
                                travelDetailJsonHighId = pathJsonQuaryId.getString(pathJsonQuaryId.getColumnIndex("_id"));
                            }
                            pathJsonQuaryId.close();
                        }
                    }
                    pathJson.close();
                    // 更新uploadtype
                    sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[] {
                        "", travelDetailJsonHighId
                    });
                    sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[] {
                        "", tempAppTravelId
                    });
                    // The cache is cleared only inside this branch; if GPTraveJson has no rows,
                    // the cached points stay for the next day's run.
                    deleteTravelDatabase("GPPathModel");// 每次插入完后删除缓存表
                }
                travelId.close();
            }
        } catch (Exception e) {
            LogUtil.e("mainac 首次添加数据异常");
        }
    }

    /**
     * Deletes every row of the named table; the name is joined into the SQL text, so callers pass
     * only fixed table names, as here.
     */
    private void deleteTravelDatabase(String name) {
        sqlDb.execSQL("DELETE FROM " + name);
    }
}
