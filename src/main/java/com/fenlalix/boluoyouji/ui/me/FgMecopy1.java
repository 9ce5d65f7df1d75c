/*
 * Builds the user's "me" screen inside MainAc: a header with avatar and nickname, a WebView that
 * runs a local HTML map filled with city markers, and rows that open line lists, settings and trip
 * creation. onActivityCreated binds the views, registers a broadcast receiver and loads the map
 * page. When the page finishes loading, the city fetch runs, and the profile fetch fills the
 * header. A popup lets the user pick one of seven preset avatars or a device picture and edit the
 * nickname, and each change is sent through NetWorks with a callback that updates the views and
 * the UserInfo store. The fields userId, userName, avatarType, avatarNum and imagePath carry state
 * between the popup, onActivityResult and those callbacks.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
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
import com.fenlalix.boluoyouji.ui.customTrip.CustomTripActivity;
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

/**
 * Fragment that is also the click listener for the rows wired in initSet; it reads its views from
 * BaseFg's mRV, which is used from onActivityCreated onward.
 */
public class FgMecopy1 extends BaseFg implements View.OnClickListener {
    public final static String TAG = FgMecopy1.class.getSimpleName();

    public static final String DELETE = "delete";
    private EditText etNick;
    /**
     * Host activity, cast in onAttach; the window, receivers, system services and the view pager
     * are all reached through it, so attaching this fragment to any other activity throws
     * ClassCastException.
     */
    private MainAc mContext;
    /**
     * Measured height of the root view, captured once by the one-shot layout listener in
     * onActivityCreated.
     */
    private int viewHeight;
    private List<com.fenlalix.boluoyouji.model.UserInfo.UserJourney> list = null;
    private NetWorks netWorks = null;
    private SQLiteDatabase sqlDb;
    private String userId = null;
    private UpdateReceiver receiver;
    private String userName = "";
    private String imageUrl = "";
    private String imagePath = "";
    private PopupWindow popupWindow;
    /**
     * Stays -1 until a picker choice is made; it becomes 0 for a device picture and 1 for a
     * preset, is sent as the "type" string, and is read again by the upload callback to decide
     * which image to show.
     */
    private int avatarType = -1;
    private LinearLayout melayout;
    private View meLayout;
    /**
     * Paths checked by UpdateReceiver for "delete_pic" broadcasts; it is cleared at the start of
     * every profile response.
     */
    private List<String> mLocalPic = new ArrayList<>();
    /**
     * Value kept under the "room" key: read from UserInfo first, then replaced by the server's
     * isOpenRoom value on each profile response.
     */
    private String webRoom = "";
    private SetView wish_button;
    private SetView about_button;
    private SetView account_button;
    private SetView myline_button;
    private SetView set_button;
    private SetView feedback_button;
    private SetView studio_button;
    private SetView collect_button;
    private ImageView ImageButton;
    private ScrollView ibt_my_all;
    private WebView webView;
    /**
     * Index 1 to 7 of the preset the user clicked; the upload callback maps it back to the same
     * file name, e.g. 2 maps to c5.png and 5 maps to c2.png.
     */
    private int avatarNum;
    private LinearLayout lcAvatar;
    private ImageView ivAvatar;
    private TextView tvNick;

    /**
     * Attaches the arguments before the fragment is added, so the system can restore them when it
     * recreates the fragment.
     */
    public static FgMecopy1 newInstance(Bundle args) {
        FgMecopy1 fragment = new FgMecopy1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        return inflater.inflate(R.layout.fg_menew1, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (MainAc) context;
    }

    /**
     * Does nothing offline, so the existing markers stay on the map; when online it calls ClearMap
     * in the page first, so markers re-added by getAllCitiesCallback don't pile up on the old
     * ones, then reloads the profile.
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

        // Actions that make the screen reload; UpdateReceiver decides per action whether
        // refreshData runs.
        IntentFilter intentFilter = new IntentFilter();
        receiver = new UpdateReceiver();
        intentFilter.addAction("create_new_travle");
        intentFilter.addAction("delete_pic");
        intentFilter.addAction("update");
        intentFilter.addAction("linedelete");
        intentFilter.addAction("update");

        // Registered on the activity context, and removed in onDestroy; the two calls must stay
        // paired, or the receiver stays registered after the fragment is gone.
        mContext.registerReceiver(receiver, intentFilter);
        CupboardSQLiteOpenHelper dbHelper = new CupboardSQLiteOpenHelper(mContext);
        sqlDb = dbHelper.getWritableDatabase();
        // Every request below sends this value as "userId".
        userId = UserInfo.getByKey(mContext, "userid");
        tvNick = (TextView) mRV.findViewById(R.id.tv_nick);
        lcAvatar = (LinearLayout) mRV.findViewById(R.id.lc_avatar);
        meLayout = mRV.findViewById(R.id.me_layout);
        webView = (WebView) mRV.findViewById(R.id.me_web);
        // Needs mRV, so it can only run once the view has been created.
        initSet();

        // JavaScript must be enabled for the later loadUrl("javascript:...") calls to reach
        // ClearMap and addMarker in the asset page; the file-access options let that page load
        // other local files.
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setAllowUniversalAccessFromFileURLs(true);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient());
        // Cities are requested only after the page has loaded, so addMarker exists when markers
        // arrive; each page reload triggers another request.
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
        // Cached name and room are read so the nickname box shows the last known name before any
        // server reply.
        UserInfo.getByKey(mContext, "avatar");
        userName = UserInfo.getByKey(mContext, "name");
        webRoom = UserInfo.getByKey(mContext,"room");
        ivAvatar.setOnClickListener(onAvatarClick);
        // The same WebView is looked up again, and these settings apply on top of the ones above,
        // so zoom support ends up on and caching off.
        webView = (WebView) mRV.findViewById(R.id.me_web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        ibt_my_all = (ScrollView) mRV.findViewById(R.id.ibt_my_all);
        netWorks = new NetWorks(mContext);
        // Profile request for the header; getUser repeats the network check itself.
        if (isNetworkConnected()) {
            getUser(userId);
            LogUtil.e("我的userid为" + userId);
        }
        ViewTreeObserver vto = mRV.getViewTreeObserver();
        // Runs after the first layout pass, reads the measured height, and removes itself so later
        // layouts don't overwrite it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewHeight = mRV.getMeasuredHeight();
                mRV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onActivityCreated.
        mContext.unregisterReceiver(receiver);

    }


    /**
     * Each non-empty argument updates its own view: the avatar URL is drawn through a circle
     * transform and stored under "avatar", and the nick sets the text. A null or empty value
     * leaves that view as it is, which is why upload callbacks pass null for the nick. The scroll
     * area is then made visible.
     */
    private void updateUserAvatarAndNick(String avatar, String nick, String room) {
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(mContext)
                    .load(avatar)
                    .transform(new CircleTransform())
                    .into(ivAvatar);
            UserInfo.setUserInfo(mContext, "avatar", avatar);
        }
        if (!TextUtils.isEmpty(nick)) {
            tvNick.setText(nick);
        }
        ibt_my_all.setVisibility(View.VISIBLE);

    }

    /**
     * Dims or restores the whole activity window; 0.5 while the picker popup is shown, and 1.0 on
     * confirm and on dismiss.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }


    /**
     * Records an analytics event and then opens the avatar and nickname popup.
     */
    private View.OnClickListener onAvatarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MobclickAgent.onEvent(getContext(), "WoDe_DianJi_TouXiang");
            showAvatarPickerWin();
        }
    };

    /**
     * Builds the popup from dg_me_edit_profile. Slots iv_1 to iv_7 show c1, c5, c6, c7, c2, c3 and
     * c4 from the server's default folder, and that order must match both onAvatarItemClick and
     * the switch in uploadUserHeadImagesCallback, or the header shows a different picture from the
     * one sent.
     */
    private void showAvatarPickerWin() {

        View viewPicker = mContext.getLayoutInflater().inflate(R.layout.dg_me_edit_profile,
                null);
        ImageView ivOther = (ImageView) viewPicker.findViewById(R.id.iv_other);
        ivOther.setOnClickListener(onAvatarItemClick);

        ImageView iv1 = (ImageView) viewPicker.findViewById(R.id.iv_1);
        Picasso.with(mContext).load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c1.png")
                .into(iv1);

        iv1.setOnClickListener(onAvatarItemClick);


        ImageView iv2 = (ImageView) viewPicker.findViewById(R.id.iv_2);
        Picasso.with(mContext).load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c5.png")
                .into(iv2);
        iv2.setOnClickListener(onAvatarItemClick);


        ImageView iv3 = (ImageView) viewPicker.findViewById(R.id.iv_3);
        Picasso.with(mContext).load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c6.png")
                .into(iv3);
        iv3.setOnClickListener(onAvatarItemClick);


        ImageView iv4 = (ImageView) viewPicker.findViewById(R.id.iv_4);
        Picasso.with(mContext).load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c7.png")
                .into(iv4);
        iv4.setOnClickListener(onAvatarItemClick);


        ImageView iv5 = (ImageView) viewPicker.findViewById(R.id.iv_5);
        Picasso.with(mContext).load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c2.png")
                .into(iv5);
        iv5.setOnClickListener(onAvatarItemClick);

        ImageView iv6 = (ImageView) viewPicker.findViewById(R.id.iv_6);
        Picasso.with(mContext).load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c3.png")
                .into(iv6);
        iv6.setOnClickListener(onAvatarItemClick);

        ImageView iv7 = (ImageView) viewPicker.findViewById(R.id.iv_7);
        Picasso.with(mContext).load(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c4.png")
                .into(iv7);
        iv7.setOnClickListener(onAvatarItemClick);

        ImageView nickNameOK = (ImageView) viewPicker.findViewById(R.id.confirm_nick_name);
        // The rename is sent only when the trimmed text is non-empty and differs from userName;
        // userName is changed before the request so the success callback can store and display it,
        // e.g. "  Ann " with current name "Bob" sends "Ann".
        nickNameOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundAlpha(1.0f);
                if (etNick != null) {
                    String newNick = etNick.getText().toString().trim();
                    if (!newNick.equals(userName) && !TextUtils.isEmpty(newNick)) {
                        userName = newNick;
                        modifyUserName(userId, newNick);
                    }
                }
                popupWindow.dismiss();
            }
        });
        // Pre-filled with the current name, and the soft keyboard is forced open so the field can
        // be edited at once.
        etNick = (EditText) viewPicker.findViewById(R.id.et_nick);
        etNick.requestFocus();
        etNick.setText(userName);

        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        etNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The last argument makes the popup focusable, which the EditText needs to receive typed
        // input.
        popupWindow = new PopupWindow(viewPicker, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch go through to the popup's own handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // The window is resized rather than covered when the keyboard appears.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        // A background drawable is set so the popup can be closed by an outside touch or the back
        // key on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dimming happens just before showing; onPopWinDismiss undoes it however the popup closes.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(onPopWinDismiss);
        popupWindow.showAtLocation(meLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Restores the window alpha and hides the keyboard; when no view has focus, a new View is used
     * so hideSoftInputFromWindow still gets an argument.
     */
    private PopupWindow.OnDismissListener onPopWinDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
            View view = getActivity().getCurrentFocus();
            if (view == null) view = new View(getActivity());
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    };


    /**
     * Handles the eight choices in the popup: one opens the device picker, and the seven presets
     * each upload a fixed file name.
     */
    private View.OnClickListener onAvatarItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_other:
                    // type 0: picture chosen from the device
                    avatarType = 0;
                    // Content picker limited to JPEG images; request code 1 is used on API 19 and
                    // up and 2 below it, and onActivityResult treats both the same way.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/jpeg");
                    if (Build.VERSION.SDK_INT >= 19) {
                        startActivityForResult(intent, 1);
                    } else {
                        startActivityForResult(intent, 2);
                    }
                    break;
                // Presets send type "1", the file name as "photo" and an empty "ext"; e.g. iv_4
                // sets avatarNum 4 and sends "c7.png".
                case R.id.iv_1:
                    avatarType = 1;
                    avatarNum = 1;
                    uploadUserHeadImages(userId, "" + avatarType, "c1.png", "");
                    break;
                case R.id.iv_2:
                    avatarType = 1;
                    avatarNum = 2;
                    uploadUserHeadImages(userId, "" + avatarType, "c5.png", "");
                    break;
                case R.id.iv_3:
                    avatarType = 1;
                    avatarNum = 3;
                    uploadUserHeadImages(userId, "" + avatarType, "c6.png", "");
                    break;
                case R.id.iv_4:
                    avatarType = 1;
                    avatarNum = 4;
                    uploadUserHeadImages(userId, "" + avatarType, "c7.png", "");
                    break;
                case R.id.iv_5:
                    avatarType = 1;
                    avatarNum = 5;
                    uploadUserHeadImages(userId, "" + avatarType, "c2.png", "");
                    break;
                case R.id.iv_6:
                    avatarType = 1;
                    avatarNum = 6;
                    uploadUserHeadImages(userId, "" + avatarType, "c3.png", "");
                    break;
                case R.id.iv_7:
                    avatarType = 1;
                    avatarNum = 7;
                    uploadUserHeadImages(userId, "" + avatarType, "c4.png", "");
                    break;
            }
        }
    };
    /**
     * Errors are ignored. On status "00" each city is turned to JSON with Gson, its id and
     * locationName are blanked, and it is passed to the page's addMarker one at a time.
     */
    private MyStringCallBack getAllCitiesCallback = new MyStringCallBack(getContext()) {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                ArrayList<Cities> citiesList = (ArrayList<Cities>) parseJsonToClass.getMessage();
                Gson gson = new Gson();
                for (int i = 0; i < citiesList.size(); i++) {
                    Cities cities = citiesList.get(i);
                    try {
                        JSONObject jsonObject = new JSONObject(gson.toJson(cities));
                        jsonObject.put("id", "");
                        jsonObject.put("locationName", "");
                        // the map page expects the "type" key as "locationType"
                        String markerJson = jsonObject.toString().replace("type", "locationType");
                        // JSONObject.quote wraps and escapes the text so it reaches the JavaScript
                        // call as a single string argument.
                        webView.loadUrl("javascript:addMarker(" + JSONObject.quote(markerJson) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * A failed request shows a toast. Status "04" sends the user to AcLogin; status "00" stores
     * room, name and avatar in UserInfo and redraws the header; any other status is ignored.
     */
    private MyStringCallBack getUserCallback = new MyStringCallBack(getContext()) {
        @Override
        public void onError(Call call, Exception e, int id) {
            MyToast.showToast("刷新失败", mContext);
        }

        @Override
        public void onResponse(String response, int id) {
            mLocalPic.clear();
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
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
                webRoom = user.getIsOpenRoom();
                UserInfo.setUserInfo(mContext,"room",webRoom);
                UserInfo.setUserInfo(mContext, "name", webName);
                UserInfo.setUserInfo(mContext, "avatar", webAvatar);
                updateUserAvatarAndNick(webAvatar, webName,webRoom);
            }
        }
    };
    /**
     * On status "00" the new avatar is shown without refetching the profile: the local imagePath
     * for a device picture, or the preset URL rebuilt from avatarNum, e.g. 6 gives
     * .../default/c3.png. Other statuses show the server's error message. Both fields are read
     * when the reply arrives, so they must still hold the values of the choice that sent the
     * request.
     */
    private MyStringCallBack uploadUserHeadImagesCallback = new MyStringCallBack(getContext()) {
        @Override
        public void onError(Call call, Exception e, int id) {
            MyToast.showToast("上传头像失败", getContext());
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00") && avatarType == 0) {
                updateUserAvatarAndNick(imagePath, null,null);
            } else if (parseJsonToClass.getStatus().equals("00") && avatarType != 0) {
                switch (avatarNum) {
                    case 1:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c1.png", null,null);
                        break;
                    case 2:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c5.png", null,null);
                        break;
                    case 3:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c6.png", null,null);
                        break;
                    case 4:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c7.png", null,null);
                        break;
                    case 5:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c2.png", null,null);
                        break;
                    case 6:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c3.png", null,null);
                        break;
                    case 7:
                        updateUserAvatarAndNick(NetWorkCommon.getHost("http://www.avatars.example/") + "User/AppUserHeadImage/default/c4.png", null,null);
                        break;
                }
            } else {
                MyToast.showToast(parseJsonToClass.getErrorMessage(), getContext());
            }
        }
    };

    /**
     * Only status "00" has an effect: a toast, then the name already placed in userName is stored
     * and shown. Errors and other statuses change nothing.
     */
    private MyStringCallBack modifyUserNameCallback = new MyStringCallBack(getContext()) {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                MyToast.showToast("更改成功", mContext);
                UserInfo.setUserInfo(mContext, "name", userName);
                tvNick.setText(userName);
            }
        }
    };

    /**
     * No network check here; its callers check first.
     */
    private void getAllCities(String userId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            netWorks.getAllCities(getAllCitiesCallback, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks connectivity itself, so calling it offline sends nothing.
     */
    private void getUser(String userId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            if (isNetworkConnected()) {
                netWorks.getUser(getUserCallback, jsonObjectParam);

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


    /**
     * True for a network that is connected or still connecting, so a request may be sent before
     * the link is fully up.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * For presets "photo" is a file name and "ext" is empty; for device pictures "photo" is the
     * Base64 image and "ext" its file extension.
     */
    private void uploadUserHeadImages(String userId, String type, String photo, String ext) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            jsonObjectParam.put("type", type);
            jsonObjectParam.put("photo", photo);
            jsonObjectParam.put("ext", ext);
            netWorks.modifyUserHeadImages(uploadUserHeadImagesCallback, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                case 1:
                    Uri imageFileUri = data.getData();
                    imagePath = "file://" + Tools.getPath(getContext(), imageFileUri);
                    String filePath = Tools.getPath(getContext(), imageFileUri);
                    // A picture whose path is not found (getImageAbsolutePath gives null) is not used.
                    if (filePath == null) {
                        break;
                    }
                    Bitmap bitmap = null;
                    // The picture is read, scaled by Tools.ratio and written as JPEG to apk1.jpg
                    // in the app directory, while the upload encodes the file at filePath.
                    bitmap = Tools.readBitmap(filePath);
                    bitmap = Tools.ratio(bitmap);
                    FileOutputStream os = null;
                    try {
                        os = new FileOutputStream(Tools.getAppDir() + "/apk1.jpg");
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // avatarType is still 0 from the picker click, so the server gets type "0"
                    // with the Base64 data and the extension taken from imagePath.
                    uploadUserHeadImages(userId, "" + avatarType, Tools.imgToBase64(filePath, null),
                            Tools.getExtensionName(imagePath));
                    break;
            }
        }
        // A result code of 0 is Activity.RESULT_CANCELED; any cancelled result, from the picker or
        // from AcMyLines, switches the host pager to its first page.
        if (resultCode == 0) {
            mContext.getViewPager().setCurrentItem(0);
        }

    }

    /**
     * Binds the settings-style rows to onClick and the make-line button to trip creation; the
     * collect row is wired but hidden.
     */
    private void initSet() {

        collect_button = (SetView) mRV.findViewById(R.id.collect_button);
        wish_button = (SetView) mRV.findViewById(R.id.wish_button);
        myline_button = (SetView) mRV.findViewById(R.id.myline_button);
        set_button = (SetView) mRV.findViewById(R.id.set_button);
        ImageButton = (ImageButton) mRV.findViewById(R.id.ibt_makeline);
        ImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("制作路线");
                Intent intent = new Intent();
                // The application-wide flag is set before the start, so CustomTripActivity sees it
                // when it opens.
                TravelsApplication.setNewCustomTrip(true);
                intent.setClass(mContext, CustomTripActivity.class);
                startActivity(intent);
            }
        });
        wish_button.setOnClickListener(this);
        myline_button.setOnClickListener(this);
        set_button.setOnClickListener(this);
        collect_button.setOnClickListener(this);
        collect_button.setVisibility(View.GONE);

    }


    /**
     * The wish, myline and collect rows all open AcMyLines and differ only in the "title" extra;
     * myline waits for a result with request code 1, and set opens AcSettings.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.wish_button:
                MobclickAgent.onEvent(getContext(), "WoDe_DianJi_FanKui");
                Intent i = new Intent();
                i.setClass(getContext(), AcMyLines.class);
                i.putExtra("title", "地图攻略");
                startActivity(i);
                break;
            case R.id.myline_button:
                Intent i2 = new Intent();
                i2.setClass(getContext(), AcMyLines.class);
                i2.putExtra("title", "过往游迹");
                startActivityForResult(i2, 1);
                break;
            case R.id.set_button:
                MobclickAgent.onEvent(getContext(), "WoDe_DianJi_SheZhi");
                Intent intent = new Intent();
                intent.setClass(mContext, AcSettings.class);
                startActivity(intent);
                break;
            case R.id.collect_button:
                Intent i4 = new Intent();
                i4.setClass(getContext(), AcMyLines.class);
                i4.putExtra("title", "收藏");
                startActivity(i4);
                break;
        }


    }

    /**
     * "delete_pic" refreshes only when the broadcast path is in mLocalPic; every other registered
     * action always refreshes. It is registered without a handler, so it runs on the main thread,
     * where refreshData may call the WebView.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("delete_pic")) {
                String data = intent.getStringExtra("pic_path");
                boolean contains = mLocalPic.contains(data);
                if (contains) {
                    refreshData();
                }
            } else if (action.equals("update") || action.equals("linedelete") || action.equals("update") || action.equals("create_new_travle")) {
                refreshData();
            }
        }
    }
}
