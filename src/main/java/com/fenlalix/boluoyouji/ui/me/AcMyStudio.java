/*
 * Shows the user's studio: a header with avatar, name, title, introduction and price, and a list
 * of the user's routes. onCreate calls initView, which wires the views and listeners and, when
 * online, asks the server for the studio through getWorkRoom. The getWorkRoomback callback parses
 * the reply into si, and updateUserStudio copies it onto the screen and into a new list adapter.
 * The same fetch runs again when the edit screen returns or a "data" broadcast arrives, and the
 * loading spinner is shown each time. Scrolling fades the header bar in over the first height
 * pixels.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.model.StudioInfo;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.adapter.AdapterMyStudio;
import com.fenlalix.boluoyouji.ui.customTrip.CustomTripActivity;
import com.fenlalix.boluoyouji.ui.widget.ObservableScrollView;
import com.fenlalix.boluoyouji.utils.CircleTransform;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AcMyStudio extends AppCompatActivity implements ObservableScrollView.ScrollViewListener {
    public static final String TAG = AcMyStudio.class.getSimpleName();

    private Context context = null;
    private StudioInfo si;
    private TextView mystudioCountline1;
    private TextView mystudioCountline2;
    private ProgressBar progressbar;
    private ImageView iback;
    private ImageView iedit;
    private ImageButton ibtmakeline;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Holds the same list that is handed to the adapter, so a clicked item's position indexes
     * straight into it.
     */
    private List mDataSet;
    private View layoutHead;
    private NetWorks netWorks = null;
    private ImageView iv_avatar;
    private TextView studio_username;
    private TextView studio_tittle;
    private TextView studio_introduce;
    private TextView studio_myprice;
    private String userId = null;
    private SQLiteDatabase sqlDb;
    private ObservableScrollView scrollView;
    /**
     * Scroll distance over which the header fades in. It is set from imageView's measured height
     * minus 200 once layout is done, and is 0 before that.
     */
    private int height;
    private ImageView imageView;
    private View showline;
    private List<com.fenlalix.boluoyouji.model.UserInfo.UserJourney> list = null;
    /**
     * Cleared at the start of every server response handled by getWorkRoomback.
     */
    private List<String> mLocalPic = new ArrayList<>();

    protected void onPostResume() {
        super.onPostResume();
        // Reports the page to Umeng analytics; it is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    private void initView() {
        setContentView(R.layout.ac_mystudio_show);
        context = this;
        /*注册广播接收器，收到 "data" 广播时刷新工作室数据*/
        IntentFilter intentFilter = new IntentFilter();
        // Registered here and unregistered in onDestroy. The two calls must stay balanced, because
        // unregisterReceiver throws for a receiver that is not registered.
        receiver = new UpdateReceiver();
        intentFilter.addAction("data");
        context.registerReceiver(receiver, intentFilter);

        // The spinner appears at once and stays until updateUserStudio or an error path hides it.
        showLoading(0, 0);
        mDataSet = new ArrayList<>();
        userId = UserInfo.getByKey(context, "userid");
        CupboardSQLiteOpenHelper dbHelper = new CupboardSQLiteOpenHelper(context);
        sqlDb = dbHelper.getWritableDatabase();
        scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        layoutHead = findViewById(R.id.view_head);
        showline = findViewById(R.id.showline);
        imageView = (ImageView) findViewById(R.id.imageView1);
        // The header starts fully transparent (alpha 0), and onScrollChanged raises the alpha as
        // the page scrolls.
        layoutHead.setBackgroundColor(Color.argb(0, 253, 145, 91));
        si = new StudioInfo();
        mystudioCountline1 = (TextView) findViewById(R.id.mystudio_countline1);
        mystudioCountline2 = (TextView) findViewById(R.id.mystudio_countline2);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        studio_username = (TextView) findViewById(R.id.studio_username);
        studio_tittle = (TextView) findViewById(R.id.studio_tittle);
        studio_introduce = (TextView) findViewById(R.id.studio_introduce);
        studio_myprice = (TextView) findViewById(R.id.studio_myprice);
        iback = (ImageView) findViewById(R.id.ibBack);
        iback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ibBack:
                        onBackPressed();
                        break;
                }
            }
        });
        iedit = (ImageView) findViewById(R.id.iv_studio_edit);
        iedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*跳转到编辑资料页面
                * */
                Intent i = new Intent();
                i.setClass(context, AcMyStudioEdit.class);
                // Request code 3 is the value onActivityResult checks to reload the studio after
                // editing.
                startActivityForResult(i, 3);
            }
        });
        ibtmakeline = (ImageButton) findViewById(R.id.ibt_makeline);
        ibtmakeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("制作路线");
                Intent intent = new Intent();
                intent.setClass(AcMyStudio.this, CustomTripActivity.class);
                startActivity(intent);
            }
        });
        /*在布局完成后获取imageview1的高度，onCreate中无法直接获取到height*/
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Example: an image 800 pixels tall gives a fade distance of 600.
                height = imageView.getHeight() - 200;
                int width = imageView.getWidth();
                // The scroll listener is attached only at this point, so onScrollChanged never
                // runs while height still holds its initial 0.
                scrollView.setScrollViewListener(AcMyStudio.this);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_mystudiolines);
        // 使用线性布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        netWorks = new NetWorks(context);
        // The first fetch happens only when a network is connected or connecting.
        if (isNetworkConnected()) {
            getWorkRoom(userId);
            LogUtil.e("我的userid为" + userId);
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 equals Activity.RESULT_CANCELED, which is also what a plain finish()
        // returns. The reload therefore runs after both the save path and the cancel path of
        // AcMyStudioEdit.
        switch (resultCode) {
            case 0:
                switch (requestCode) {
                    case 3:
                        /*编辑返回后重新请求数据*/
                        getWorkRoom(userId);
                        showLoading(0, 0);
                        break;
                }
                break;
        }
    }

    /*我的列表返回Callback*/
    private MyStringCallBack getWorkRoomback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            hideLoading();
            MyToast.showToast("刷新失败", context);
        }

        @Override
        public void onResponse(String response, int id) {
            mLocalPic.clear();
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            // Status "04" sends the user to the login screen, and "00" carries a StudioInfo. Any
            // other status is treated as a failure.
            if (parseJsonToClass.getStatus().equals("04")) {
                Intent intent = new Intent();
                intent.setClass(context, AcLogin.class);
                MyToast.showToast("登录已过期，请重新登录", context);
                startActivity(intent);
            } else if (parseJsonToClass.getStatus().equals("00")) {
                LogUtil.e("我的列表返回值" + response);
                si = (StudioInfo) parseJsonToClass.getMessage();
                // Name and avatar are cached only when both photo and user name are present.
                if (!TextUtils.isEmpty(si.getPhoto()) && !TextUtils.isEmpty(si.getUserName())) {
                    UserInfo.setUserInfo(context, "name", si.getUserName());
                    UserInfo.setUserInfo(context, "avatar", si.getPhoto());
                }
                // On this path the spinner is hidden inside updateUserStudio.
                updateUserStudio();
            } else {
                hideLoading();
                MyToast.showToast("刷新失败", context);
            }
        }
    };

    //初始化数据（请求数据）
    private void getWorkRoom(String userId) {
        // The request body has a single field, for example {"userId":"42"}. When no network is
        // active, the request is skipped without notice.
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            if (isNetworkConnected()) {
                netWorks.getWorkRoom(getWorkRoomback, jsonObjectParam);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*列表项点击的响应事件*/
    private AdapterMyStudio.MyItemClickListener itemClickListener = new AdapterMyStudio.MyItemClickListener() {
        @Override
        public void onItemClick(int myPostion) {
            Intent i = new Intent();
            // mDataSet holds StudioInfo.CustomTrip items, so the cast reads the clicked trip's id
            // and release flag for the route book screen.
            i.putExtra("journeyId", ((StudioInfo.CustomTrip) mDataSet.get(myPostion)).getJourneyId());
            i.putExtra("release",((StudioInfo.CustomTrip) mDataSet.get(myPostion)).getIsRelease());
            i.setClass(context, AcMyStudioRouteBook.class);
            startActivity(i);
        }
    };

    private void updateUserStudio() {
        // The avatar is loaded only for a non-empty photo URL and is cropped to a circle by
        // CircleTransform. Otherwise the view keeps whatever it showed before.
        if (!TextUtils.isEmpty(si.getPhoto())) {
            Picasso.with(context).load(si.getPhoto()).transform(new CircleTransform()).into(iv_avatar);
        }
        studio_username.setText(si.getUserName());
        studio_tittle.setText(si.getTitle());
        studio_introduce.setText(si.getIntroduce());
        studio_myprice.setText("用我的路书需要" + si.getPrice() + "元");
        mDataSet = si.getList();
        // Both count labels show the same release count; for example, 5 gives "发布了5条线路".
        mystudioCountline1.setText("发布了" + String.valueOf(si.getReleaseCnt()) + "条线路");
        mystudioCountline2.setText("发布了" + String.valueOf(si.getReleaseCnt()) + "条线路");
        // A fresh adapter is built on every refresh, so the click listener has to be attached
        // again each time.
        mAdapter = new AdapterMyStudio(context, si.getList());
        recyclerView.setAdapter(mAdapter);
        ((AdapterMyStudio) mAdapter).setOnItemClickListener(itemClickListener);
        mAdapter.notifyDataSetChanged();
        hideLoading();
    }

    /*
     * 处理滚动透明度变化
     **/
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldX, int oldY) {
        /*滚动距离未超过height时，按比例改变标题栏透明度*/
        if (y <= height) {
            // Example: with height 600 and y 300, scale is 0.5 and alpha is 127.5, which the int
            // cast makes 127. Beyond height, the colour is left as it was.
            float scale = (float) y / height;
            float alpha = (255 * scale);
            layoutHead.setBackgroundColor(Color.argb((int) alpha, 255, 0, 0));
            // The divider shows once alpha passes 240, which is about 94% of height; with height
            // 600, that is y of 565 or more.
            if (alpha > 240) {
                showline.setVisibility(View.VISIBLE);
            } else {
                showline.setVisibility(View.INVISIBLE);
            }
        }
    }

    /*接收广播时用来更新信息*/
    private UpdateReceiver receiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initView.
        unregisterReceiver(receiver);
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "data" broadcast triggers the same reload as returning from the edit screen.
            if (intent.getAction().equals("data")) {
                getWorkRoom(userId);
                showLoading(0, 0);
            }
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields false; otherwise the result is true while the network is
        // connected or still connecting.
        if (networkInfo != null) {
            return networkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void showLoading(int topSpace, int bottomSpace) {
        // The ProgressBar is created on the first call and reused after that.
        if (progressbar != null) {
            if (!progressbar.isShown()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressbar.getLayoutParams();
                // Layout params are reapplied only when a margin differs, which avoids a needless
                // relayout.
                if (layoutParams.topMargin != topSpace || layoutParams.bottomMargin != bottomSpace) {
                    layoutParams.topMargin = topSpace;
                    layoutParams.bottomMargin = bottomSpace;
                    progressbar.setLayoutParams(layoutParams);
                }
                progressbar.setVisibility(View.VISIBLE);
            }
        } else {
            // A new ProgressBar is visible by default, so this branch does not set its visibility.
            progressbar = new ProgressBar(this);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(150, 150);
            layoutParams.topMargin = topSpace;
            layoutParams.bottomMargin = bottomSpace;
            layoutParams.gravity = Gravity.CENTER;
            // Added to the window's content FrameLayout, the 150×150 bar floats centred over the
            // whole page.
            FrameLayout content = (FrameLayout) getWindow().findViewById(android.R.id.content);
            content.addView(progressbar, layoutParams);
        }
    }

    public void hideLoading() {
        if (progressbar != null) {
            // GONE keeps the bar attached, so showLoading can make it visible again.
            progressbar.setVisibility(View.GONE);
        }
    }
}
