/*
 * Shows the user's "me" screen: a nickname, a round avatar, a WebView footprint map filled with
 * city markers from the server, and a column of rows that open other screens. onActivityCreated
 * binds the views, registers a broadcast receiver, loads the map page and requests the user
 * profile; when the page finishes loading, the city list is requested and each city is pushed into
 * the page through javascript: URLs. Tapping the avatar opens a popup for picking a default image
 * or an album photo and for editing the nickname, and each change goes out through NetWorks to a
 * callback that updates the header. Fields such as userName, webRoom, avatarType and avatarNum
 * carry state from the click handlers to the asynchronous callbacks, so they are set before each
 * request is sent.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.BaseFg;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.model.Cities;
import com.fenlalix.boluoyouji.model.User;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.net.NetWorkCommon;
import com.fenlalix.boluoyouji.ui.MainAc;
import com.fenlalix.boluoyouji.ui.widget.SetView;
import com.fenlalix.boluoyouji.utils.CircleTransform;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FgMecopy extends BaseFg implements View.OnClickListener {
    public static final String TAG = FgMecopy.class.getSimpleName();

    /**
     * Creates the fragment with the given arguments bundle attached; no other setup happens here,
     * since views and data are wired in onActivityCreated.
     */
    public static FgMecopy newInstance(Bundle args) {
        FgMecopy fragment = new FgMecopy();
        fragment.setArguments(args);
        return fragment;
    }

    private LinearLayout lcAvatar;          //  用户头像的Box
    private TextView tvNick;                //  用户名
    private ImageView ivAvatar;             //  用户头像
    private LinearLayout melayout;
    private ScrollView ibt_my_all;          //  主要内容View
    private View meLayout;
    private WebView webView;

    private NetWorks netWorks = null;

    /**
     * Measured height of mRV, taken once at its first global layout. The popup dismiss listener
     * compares the current height against it.
     */
    private int viewHeight;

    /**用户信息**/
    private String userId = null;
    private String userName = "";
    private String webRoom = "";
    private String imageUrl = "";
    private String imagePath = "";
    private int avatarType = -1;       // 上传图像类型：0 普通图像（从本地相册取得），1：系统默认图像库选择
    private int avatarNum;             // 选择哪个默认头像（1、2、3、4、5、6、7）

    private List<com.fenlalix.boluoyouji.model.UserInfo.UserJourney> list = null;     //足迹list
    /**
     * Picture paths checked by the "delete_pic" broadcast. Each successful getUser response clears
     * it before the response is handled.
     */
    private List<String> mLocalPic = new ArrayList<>();
    private EditText etNick;        //  更改昵称输入框
    private PopupWindow popupWindow;
    /**
     * Taken from the system service each time the avatar popup opens, so it is null until the
     * popup has been shown once.
     */
    private InputMethodManager input;

    private SetView wish_button,myline_button,feedback_button,about_button,account_button,set_button,studio_button;
    public static final String DELETE = "delete";
    /**
     * Registered in onActivityCreated and unregistered in onDestroy; the two calls must stay
     * paired on the same mContext.
     */
    private UpdateReceiver receiver;

    private class UpdateReceiver extends BroadcastReceiver {

        /**
         * A "delete_pic" action refreshes only when the path in its "pic_path" extra is in
         * mLocalPic. "update", "linedelete" and "create_new_travle" always refresh. Any other
         * action is ignored, although the filter only admits these four.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("delete_pic")){
                String data = intent.getStringExtra("pic_path");
                boolean contains = mLocalPic.contains(data);
                if (contains) {
                    refreshData();
                }
            } else if (action.equals("update") || action.equals("linedelete") || action.equals("update") ||
                    action.equals("create_new_travle")) {
                refreshData();
            }
        }
    }


    /**
     * Host activity, cast in onAttach, so a host other than MainAc throws ClassCastException
     * there. It supplies the window, the system services and the view pager.
     */
    private MainAc mContext;

    /**
     * Records an analytics event for the tap, then builds and shows a new avatar popup.
     */
    private View.OnClickListener onAvatarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getContext(), "WoDe_DianJi_TouXiang");

            showAvatarPickerWin();
        }
    };


    /**
     * Constructed with no looper argument, so it runs on the looper of the thread that creates the
     * fragment. What 1 is the only message handled: it focuses the WebView and toggles the soft
     * keyboard.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    webView.requestFocus();
                    input.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    break;
            }
        }
    };

    /**
     * 用户头像选择弹出窗口销毁监听类
     */
    private PopupWindow.OnDismissListener onPopWinDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Restores full window opacity, undoing the 0.5 dim applied when the popup was shown.
            backgroundAlpha(1.0f);
            input.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            // Equal heights mean the root view is back at its first-layout height. The focus and
            // keyboard toggle is then posted as a message, so it runs after this dismiss callback
            // returns.
            if (viewHeight == mRV.getHeight()) {
                Message mes = new Message();
                mes.what = 1;
                myHandler.sendMessage(mes);
            }
        }
    };

    private View.OnClickListener onAvatarItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Album picks set avatarType 0 and defer the upload to onActivityResult. Default picks
            // set avatarType 1 and an avatarNum, then upload a server file name right away. The
            // upload callback uses both fields to choose what to display.
            switch (v.getId()) {
                // 本地相册
                case R.id.iv_other:
                    avatarType = 0;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/jpeg");
                    // The request code is 1 on API 19 and above and 2 below, but onActivityResult
                    // handles both codes the same way on success. Only a cancelled request 1
                    // changes the pager tab.
                    if (Build.VERSION.SDK_INT >= 19) {
                        startActivityForResult(intent, 1);
                    } else {
                        startActivityForResult(intent, 2);
                    }
                    break;


                // --------------------------------------------------------------------
                // -----------------------默认头像-----------------------------------------
                // --------------------------------------------------------------------
                case R.id.iv_1:
                    // Tile numbers do not match file names in order: tiles 1 to 7 map to c1, c5,
                    // c6, c7, c2, c3, c4. The same pairs appear in showAvatarPickerWin and in
                    // uploadUserHeadImagesCallback, so all three places must change together. For
                    // example, iv_2 sends "c5.png" with avatarNum 2, and on success case 2 loads
                    // c5.png.
                    avatarType = 1;
                    avatarNum = 1;
                    uploadUserHeadImages(userId, avatarType + "", "c1.png", "");
                    break;
                case R.id.iv_2:
                    avatarType = 1;
                    avatarNum = 2;
                    uploadUserHeadImages(userId, avatarType + "", "c5.png", "");
                    break;
                case R.id.iv_3:
                    avatarType = 1;
                    avatarNum = 3;
                    uploadUserHeadImages(userId, avatarType + "", "c6.png", "");
                    break;
                case R.id.iv_4:
                    avatarType = 1;
                    avatarNum = 4;
                    uploadUserHeadImages(userId, avatarType + "", "c7.png", "");
                    break;
                case R.id.iv_5:
                    avatarType = 1;
                    avatarNum = 5;
                    uploadUserHeadImages(userId, avatarType + "", "c2.png", "");
                    break;
                case R.id.iv_6:
                    avatarType = 1;
                    avatarNum = 6;
                    uploadUserHeadImages(userId, avatarType + "", "c3.png", "");
                    break;
                case R.id.iv_7:
                    avatarType = 1;
                    avatarNum = 7;
                    uploadUserHeadImages(userId, avatarType + "", "c4.png", "");
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_menew, container, false);
    }

    /**
     * Keeps the host activity, which every later step uses for services, the window and
     * preferences.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (MainAc) context;
    }

    /**
     * Runs only with a network. The page's ClearMap function removes the old markers first; the
     * city request then adds fresh markers, and the user request reloads the header.
     */
    private void refreshData() {
        LogUtil.e("刷新回调");
        if (isNetworkConnected()) {
            webView.loadUrl("javascript:ClearMap()");
            getAllCities(userId);
            getUser(userId);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // "update" is added twice, and a repeated action in an IntentFilter still matches once.
        IntentFilter intentFilter = new IntentFilter();
        receiver = new UpdateReceiver();
        intentFilter.addAction("create_new_travle");
        intentFilter.addAction("delete_pic");
        intentFilter.addAction("update" );
        intentFilter.addAction("linedelete" );
        intentFilter.addAction("update");
        mContext.registerReceiver(receiver,intentFilter);

        CupboardSQLiteOpenHelper dbHelper = new CupboardSQLiteOpenHelper(mContext);
        sqlDb = dbHelper.getWritableDatabase();

        // userId is read from stored user info before any request, and every request below sends
        // it.
        userId = UserInfo.getByKey(mContext, "userid");
        tvNick = (TextView) mRV.findViewById(R.id.tv_nick);
        lcAvatar = (LinearLayout) mRV.findViewById(R.id.lc_avatar);
        meLayout = mRV.findViewById(R.id.me_layout);

        webView = (WebView) mRV.findViewById(R.id.me_web);
        // Binds the seven setting rows before any profile response can call
        // updateUserAvatarAndNick, which uses studio_button.
        initSet();
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);//支持js代码
        setting.setAllowFileAccess(true);// 设置是否允许 WebView 使用 File 协议
        setting.setAllowUniversalAccessFromFileURLs(true);
        setting.setSupportZoom(false);//不支持缩放
        setting.setBuiltInZoomControls(false);//设置内置的缩放控件，如果false 则该WebView不可缩放
        setting.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动打开窗口
        setting.setDefaultTextEncodingName("utf-8");  // 设置文本的编码


        webView.setWebChromeClient(new WebChromeClient());
        // Cities are requested only after the asset page has loaded, so the addMarker calls in the
        // city callback reach a page that defines addMarker.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isNetworkConnected()) {
                    getAllCities(userId);
                }
            }
        });

        webView.loadUrl("file:///android_asset/FootPrint.html");
        ivAvatar = (ImageView) mRV.findViewById(R.id.iv_avatar);



        // The returned avatar value is discarded. The avatar shown comes from the getUser response
        // instead.
        UserInfo.getByKey(mContext, "avatar");
        userName = UserInfo.getByKey(mContext, "name");
        webRoom = UserInfo.getByKey(mContext, "room");


        // 头像点击监听
        ivAvatar.setOnClickListener(onAvatarClick);

        // This is the same WebView configured above, so these later settings apply on top of the
        // earlier ones. Zoom support ends up true, and the cache is bypassed.
        webView = (WebView) mRV.findViewById(R.id.me_web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ibt_my_all = (ScrollView) mRV.findViewById(R.id.ibt_my_all);


        // netWorks is created before the first request. The onPageFinished request also needs it,
        // which works because the page loads asynchronously after this method returns.
        netWorks = new NetWorks(mContext);
        if (isNetworkConnected()) {
            getUser(userId);
            LogUtil.e("我的userid为" + userId);
        }


        ViewTreeObserver vto = mRV.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself after the first pass, so viewHeight keeps the first
                // layout height and is not updated when the keyboard resizes the view.
                viewHeight = mRV.getMeasuredHeight();
                mRV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(receiver);
    }

    /**
     * An empty or null argument leaves that part of the header unchanged, which lets the avatar
     * callback pass null for the nick and the room. A room of "1" titles the studio row as the
     * user's own studio; any other non-empty value offers to open one. The content scroll view is
     * shown only once this has run.
     */
    private void updateUserAvatarAndNick(String avatar, String nick, String room) {
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(mContext)
                    .load(avatar)
                    .transform(new CircleTransform())
                    .into(ivAvatar);
        }
        if (!TextUtils.isEmpty(nick)) {
            tvNick.setText(nick);
        }

        if (!TextUtils.isEmpty(room)) {
            if (room.equals("1")) {
                studio_button.setTitle("我的波罗工作室");
            } else {
                studio_button.setTitle("开通波罗工作室");
            }
        }
        ibt_my_all.setVisibility(View.VISIBLE);
    }


    private SQLiteDatabase sqlDb;

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 dims it while the popup is open, and
        // 1.0 restores it.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 弹出头像选择窗口
     */
    private void showAvatarPickerWin() {
        // A fresh layout and a fresh PopupWindow are built on every tap, so the popupWindow and
        // etNick fields always point at the most recent popup.
        View viewPicker = mContext.getLayoutInflater().inflate(R.layout.dg_me_edit_profile, null); // 弹出窗口的布局

        // ----------------------------------------------------------------------
        // --------------------------------头像选择------------------------------
        // ----------------------------------------------------------------------
        ImageView ivOther = (ImageView) viewPicker.findViewById(R.id.iv_other);
        ivOther.setOnClickListener(onAvatarItemClick);

        ImageView iv1 = (ImageView) viewPicker.findViewById(R.id.iv_1);
        // Each preview URL is NetWorkCommon.getHost(...) followed by the path of the default
        // image. The file must match the one the click handler uploads for the same tile.
        Picasso.with(mContext)
                .load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c1.png")
                .into(iv1);
        iv1.setOnClickListener(onAvatarItemClick);

        ImageView iv2 = (ImageView) viewPicker.findViewById(R.id.iv_2);
        Picasso.with(mContext)
                .load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c5.png")
                .into(iv2);
        iv2.setOnClickListener(onAvatarItemClick);

        ImageView iv3 = (ImageView) viewPicker.findViewById(R.id.iv_3);
        Picasso.with(mContext)
                .load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c6.png")
                .into(iv3);
        iv3.setOnClickListener(onAvatarItemClick);

        ImageView iv4 = (ImageView) viewPicker.findViewById(R.id.iv_4);
        Picasso.with(mContext)
                .load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c7.png")
                .into(iv4);
        iv4.setOnClickListener(onAvatarItemClick);

        ImageView iv5 = (ImageView) viewPicker.findViewById(R.id.iv_5);
        Picasso.with(mContext)
                .load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c2.png")
                .into(iv5);
        iv5.setOnClickListener(onAvatarItemClick);

        ImageView iv6 = (ImageView) viewPicker.findViewById(R.id.iv_6);
        Picasso.with(mContext)
                .load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c3.png")
                .into(iv6);
        iv6.setOnClickListener(onAvatarItemClick);

        ImageView iv7 = (ImageView) viewPicker.findViewById(R.id.iv_7);
        Picasso.with(mContext)
                .load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c4.png")
                .into(iv7);
        iv7.setOnClickListener(onAvatarItemClick);

        //--------------------------------------------------------------------------------------

        // （对号）根据新输入的昵称判断与之前的不同，有变化则提交修改
        ImageView nickNameOK = (ImageView) viewPicker.findViewById(R.id.confirm_nick_name);
        nickNameOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dim is cleared here as well as in the dismiss listener, which runs when
                // dismiss is called below.
                backgroundAlpha(1.0f);

                if (etNick != null) {
                    String newNick = etNick.getText().toString().trim();
                    // The nickname is compared after trimming, so " Tom " against a stored "Tom"
                    // sends nothing. userName is updated before the request because
                    // modifyUserNameCallback reads this field to display and store the new name.
                    if (!newNick.equals(userName)) {
                        userName = newNick;
                        // 发送修改用户昵称请求
                        modifyUserName(userId, newNick);
                    }
                }
                // 退出修改用户头像界面
                popupWindow.dismiss();
            }
        });

        // 展现用户当前昵称
        etNick = (EditText) viewPicker.findViewById(R.id.et_nick);
        // The field is filled with the current userName. userName comes from stored info at start
        // and from the last nickname sent.
        etNick.requestFocus();
        etNick.setText(userName);
        input = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // 昵称输入框的点击监听
        etNick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        // 设置PopupWindow的View
        popupWindow = new PopupWindow(viewPicker, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow弹出窗体可点击
        popupWindow.setTouchable(true);

        // 触摸拦截，不拦截任何事件
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Replaces the InputMethodManager taken a few lines above with one from getContext(). Both
        // come from the same system service.
        input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The popup is focusable and asks for the input method so the nickname field can receive
        // typing. SOFT_INPUT_ADJUST_RESIZE lets the window resize when the keyboard opens.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The window is dimmed just before the popup shows. Both the confirm button and the
        // dismiss listener restore it to 1.0.
        backgroundAlpha(0.5f);

        // The popup is centred over meLayout, which was bound in onActivityCreated.
        popupWindow.setOnDismissListener(onPopWinDismiss);
        popupWindow.showAtLocation(meLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * ---------------------------------------------------------------------------------------
     * --------------------------------------- 网络请求 -----------------------------------------
     * ---------------------------------------------------------------------------------------
     */
    private void getAllCities(String userId) {
        // Builds a {"userId": ...} body. A JSONException stops the request and is only printed.
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            netWorks.getAllCities(getAllCitiesCallback, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status "00" is the only case handled. Other statuses and network errors leave the map as it
     * is.
     */
    private MyStringCallBack getAllCitiesCallback = new MyStringCallBack(getContext()) {

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                ArrayList<Cities> cityNames = (ArrayList<Cities>) parseJsonToClass.getMessage();
                Gson gson = new Gson();

                for (int i = 0; i < cityNames.size(); i++) {
                    Cities cityName = cityNames.get(i);
                    try {

                        // Each city object is turned into JSON with Gson and reparsed. The "id"
                        // and "locationName" fields are then set to empty strings before the page
                        // sees them.
                        JSONObject jsonObject = new JSONObject(gson.toJson(cityName));
                        jsonObject.put("id", "");
                        jsonObject.put("locationName", "");


                        String str = jsonObject.toString();
                        // The "type" key is renamed to "locationType" by plain text replacement on
                        // the serialized JSON, not by editing the JSONObject.
                        str = str.replace("type", "locationType");
                        // One javascript: URL is loaded per city, so N cities give N separate
                        // addMarker calls.
                        webView.loadUrl("javascript:addMarker(" + toJsStringLiteral(str) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    private void getUser(String userId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            // Connectivity is checked again here because the receiver path reaches this method
            // through refreshData as well as directly.
            if (isNetworkConnected()) {
                netWorks.getUser(getUserCallback, jsonObjectParam);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no active network. Otherwise it returns true while the active
     * network is connected or still connecting.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    private MyStringCallBack getUserCallback = new MyStringCallBack(getContext()) {

        @Override
        public void onError(Call call, Exception e, int id) {
            MyToast.showToast("刷新失败", mContext);
        }

        @Override
        public void onResponse(String response, int id) {
            // mLocalPic is cleared for every response, including failures, before the status is
            // read.
            mLocalPic.clear();
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            // Status "04" opens the login screen with an expiry toast. Status "00" stores and
            // shows the profile. Other statuses do nothing.
            if (parseJsonToClass.getStatus().equals("04")) {
                Intent intent = new Intent();
                intent.setClass(mContext, AcLogin.class);
                MyToast.showToast("登录已过期，请重新登录", getContext());
                startActivity(intent);
            } else if (parseJsonToClass.getStatus().equals("00")) {
                LogUtil.e("我的列表返回值" + response);
                User user = (User) parseJsonToClass.getMessage();
                String webName = user.getUserName();
                String webAvatar = user.getPhoto();
                // webRoom is stored in the field, and the studio row's click handler branches on
                // it. Until this response arrives, the field holds the value read from stored
                // info.
                webRoom = user.getIsOpenRoom();

                // 存储用户信息
                UserInfo.setUserInfo(mContext, "room", webRoom);
                UserInfo.setUserInfo(mContext, "name", webName);
                UserInfo.setUserInfo(mContext, "avatar", webAvatar);

                // The stored values and the header are updated from the same three strings, so
                // they stay in step.
                updateUserAvatarAndNick(webAvatar, webName, webRoom);

            }
        }
    };

    /**
     * For type "0", photo is the image content produced by Tools.imgToBase64 and ext is its file
     * extension. For type "1", photo is a default file name and ext is empty.
     */
    private void uploadUserHeadImages(String userId, String type, String photo, String ext) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            jsonObjectParam.put("type", type);                  // 上传图像类型：0 普通图像（从本地相册取得），1：系统默认图像库选择
            jsonObjectParam.put("photo", photo);                // 为 base64 数据包用于上传类型 0, 或为系统图像文件名
            jsonObjectParam.put("ext", ext);                    // 头像类型 0 的后缀
            netWorks.modifyUserHeadImages(uploadUserHeadImagesCallback, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private MyStringCallBack uploadUserHeadImagesCallback = new MyStringCallBack(getContext()) {

        @Override
        public void onError(Call call, Exception e, int id) {
            MyToast.showToast("上传头像失败", getContext());
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);

            // Success is shown locally rather than reloaded from the server. Album uploads display
            // imagePath, and default uploads rebuild the preview URL from avatarNum. Both fields
            // must still hold the values set before the upload was sent.
            if (parseJsonToClass.getStatus().equals("00") && avatarType == 0) {

                updateUserAvatarAndNick(imagePath, null, null);

            } else if (parseJsonToClass.getStatus().equals("00") && avatarType != 0) {
                // An avatarNum outside 1 to 7 matches no case, and the header is left unchanged.
                switch (avatarNum) {
                    case 1:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c1.png", null, null);
                        break;
                    case 2:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c5.png", null, null);
                        break;
                    case 3:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c6.png", null, null);
                        break;
                    case 4:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c7.png", null, null);
                        break;
                    case 5:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c2.png", null, null);
                        break;
                    case 6:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c3.png", null, null);
                        break;
                    case 7:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c4.png", null, null);
                        break;
                }
            } else {
                // Any status other than "00" shows the server's error message as a toast.
                MyToast.showToast(parseJsonToClass.getErrorMessage(), getContext());
            }

        }
    };


    /**
     * Sends the trimmed nickname. The caller has already stored it in the userName field.
     */
    private void modifyUserName(String userId, String userName) {
        LogUtil.e("change username ==" + userName);
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            jsonObjectParam.put("userName", userName);
            netWorks.modifyUserName(modifyUserNameCallback, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private MyStringCallBack modifyUserNameCallback = new MyStringCallBack(getContext()) {

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            // On status "00", the header and stored name are set from the userName field, not from
            // the response. A failure leaves the field changed but the stored name and the header
            // unchanged.
            if (parseJsonToClass.getStatus().equals("00")) {
                MyToast.showToast("更改成功", mContext);
                UserInfo.setUserInfo(mContext, "name", userName);
                tvNick.setText(userName);
            }
        }
    };


    /**
     * ---------------------------------------------------------------------------------------
     * --------------------------------------- 相册\拍摄 处理 -------------------------------------
     * ---------------------------------------------------------------------------------------
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // On success, requests 1 and 2 both handle the album image. A missing data Intent there
        // would throw on getData.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1:
                case 2:
                    Uri imageFileUri = data.getData();
                    imagePath = "file://" + Tools.getPath(getContext(), imageFileUri);
                    String filePath = Tools.getPath(getContext(), imageFileUri);
                    // The bitmap is read from the resolved path, passed through Tools.ratio, and
                    // written as a JPEG at quality 100 to apk1.jpg in the app directory. A
                    // FileNotFoundException is only printed.
                    Bitmap bitmap = Tools.readBitmap(filePath);
                    bitmap = Tools.ratio(bitmap);
                    FileOutputStream os = null;
                    try {
                        os = new FileOutputStream(Tools.getAppDir() + "/apk1.jpg");
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // avatarType is "0" here because the album tile set it before starting the
                    // picker. The uploaded content is built from the original filePath.
                    uploadUserHeadImages(userId, avatarType + "", Tools.imgToBase64(filePath, null), Tools.getExtensionName(imagePath));
                    break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling request 1 (album, SDK 19+, or the lines screen) switches the pager to the
            // first tab. Request 3, the studio edit screen, returns this code both after a save and
            // when left unsaved, so the user is reloaded and the studio state comes from the server.
            switch (requestCode) {
                case 1:
                    mContext.getViewPager().setCurrentItem(0);
                    break;
                case 3:
                    getUser(userId);
                    break;
            }
        }
    }

    /**
     * Binds the seven rows from mRV and makes this fragment their click listener. It must run
     * before anything reads studio_button.
     */
    private void initSet() {


        wish_button = (SetView) mRV.findViewById(R.id.wish_button);
        myline_button = (SetView) mRV.findViewById(R.id.myline_button);
        studio_button = (SetView) mRV.findViewById(R.id.studio_button);
        about_button = (SetView) mRV.findViewById(R.id.about_button);
        account_button = (SetView) mRV.findViewById(R.id.account_button);
        feedback_button = (SetView) mRV.findViewById(R.id.feedback_button);
        set_button = (SetView) mRV.findViewById(R.id.set_button);


        wish_button.setOnClickListener(this);
        myline_button.setOnClickListener(this);
        studio_button.setOnClickListener(this);
        about_button.setOnClickListener(this);
        account_button.setOnClickListener(this);
        feedback_button.setOnClickListener(this);
        set_button.setOnClickListener(this);
    }

    /**
     * Routes row taps by view id. Request code 1 is shared with the album picker, so
     * onActivityResult receives the lines screen's results under that code too.
     */
    @Override
    public void onClick(View view) {
        Intent i;
        switch (view.getId()) {

            case R.id.myline_button:
                MobclickAgent.onEvent(getContext(), "WoDe_DianJi_FanKui");
                i = new Intent();
                i.setClass(getContext(), AcMyLines.class);
                startActivityForResult(i, 1);
                break;
            case R.id.studio_button:
                // An empty webRoom does nothing until a profile response fills it. "1" opens the
                // studio screen directly; any other value opens the edit screen with request 3,
                // whose result reloads the user.
                if (!TextUtils.isEmpty(webRoom)) {
                    if (webRoom.equals("1")) {
                        startActivity(AcMyStudio.class);
                    } else {
                        i = new Intent();
                        i.setClass(getContext(), AcMyStudioEdit.class);
                        startActivityForResult(i, 3);
                    }
                }
                break;
            case R.id.about_button:
                MobclickAgent.onEvent(getContext(), "WoDe_DianJi_GuanYu");
                startActivity(AcAbout.class);
                break;
            case R.id.feedback_button:
                MobclickAgent.onEvent(getContext(), "WoDe_DianJi_FanKui");
                startActivity(AcFeedback.class);
                break;
            case R.id.set_button:
                MobclickAgent.onEvent(getContext(), "WoDe_DianJi_SheZhi");

                Intent intent = new Intent();
                intent.setClass(mContext, AcSettings1.class);
                startActivity(intent);
                break;
        }
    }
}
