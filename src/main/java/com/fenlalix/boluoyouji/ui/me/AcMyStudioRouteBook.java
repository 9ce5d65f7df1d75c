/*
 * Shows one of the user's own journeys as a route book: a cover image, the user's avatar and a
 * list of day entries, with actions to play, publish or unpublish, rename and share. The journey
 * id and release flag come from the launching intent. Each resume with a network connection
 * requests the journey again; a successful reply replaces the cached CustomTripInfo, reloads the
 * cover and builds a fresh adapter. Publishing, renaming and sharing each post a JSON body through
 * NetWorks to their own callback, and a publish reply then reloads the journey. The list adapter
 * reports taps through one listener, which opens the city, spot or day-note screens or a rename
 * dialog.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.ShareTools;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.OfflineUserJourney;
import com.fenlalix.boluoyouji.model.CustomTripInfo;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.model.UserInfo;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.adapter.AdapterMyStudioSpots;
import com.fenlalix.boluoyouji.ui.customTrip.CustomCityActivity;
import com.fenlalix.boluoyouji.ui.customTrip.CustomSpotActivity;
import com.fenlalix.boluoyouji.ui.start.AcSpotOverView;
import com.fenlalix.boluoyouji.ui.start.AcTravelNote2;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AcMyStudioRouteBook extends AcWithHeader {
    /**
     * Sent as the "journeyId" key in every request and passed to every screen opened from here;
     * initView replaces the empty default with the intent extra.
     */
    private String journeyId = "";
    /**
     * "1" marks the journey as published and anything else as not; it picks the fab icon and the
     * value sent on the next toggle, and changes only after the server reports success.
     */
    private String release = "";
    private NetWorks netWorks = null;
    private Context context = null;
    private String startDate;
    private ImageView fab;
    private AdapterMyStudioSpots adapterSpots = null;
    private RelativeLayout parentLayout = null;
    private ImageView shareButton = null;
    private ImageView imageViewTop = null;
    RecyclerView recyclerView = null;
    ImageButton ibtPlay = null;
    public Activity activity;
    private UserInfo.UserJourney userJourney;
    /**
     * Last successfully loaded journey; it stays null until the first "00" load reply and is read
     * by the list listener, the rename dialog and the share callback.
     */
    private CustomTripInfo journey;
    private AlertDialog myRouteBookGuide;
    /**
     * Action of the broadcast sent each time the publish button is tapped.
     */
    public static final String UPDATE_DATA = "data";
    private OfflineUserJourney offlineUserJourney;
    private ImageView iv_avatar;
    /**
     * The rename dialog reuses the download dialog layout; this field holds the most recently
     * built dialog, which is the one both button handlers dismiss.
     */
    private AlertDialog downloadDialog;
    private EditText mystudioTittle;
    private ImageView downloadButton;
    private ImageView downloadCancelButton;
    private TextView tv_title;
    private TextView downloadTitle;
    private RoundCornerProgressBar roundCornerProgressBar;
    /**
     * Cover URL from the last load, passed as the share image; it may be empty when the journey
     * has no picture.
     */
    private String imageUrl;



    /**
     * Reply to the publish toggle. Status "00" means the server accepted the requested state, so
     * the flag and icon flip to match: with release "0" the tap sent "1", and success sets the
     * released icon and release to "1". Every reply hides the loading shown by the tap and then
     * reloads the journey, which shows loading again until that load answers.
     */
    private MyStringCallBack releaseJourneyback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            hideLoading();
            MyToast.showToast("更新失败0000", context);

        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            LogUtil.e("我的列表返回值" + response);
            if (parseJsonToClass.getStatus().equals("00")) {
                if (release.equals("1")) {
                    fab.setImageResource(R.mipmap.ic_mystudio_release);
                    release = "0";
                } else {
                    fab.setImageResource(R.mipmap.ic_mystudio_released);
                    release = "1";
                }
            } else {
                MyToast.showToast("更新失败", context);

            }
            hideLoading();
            GetJourneyNew(journeyId);
        }
    };



    /**
     * Handles taps reported by the adapter. itemType 0 is the header row: its edit button opens
     * the city editor and its title opens the rename dialog. On other rows the edit-list button
     * opens the spot editor for that position, and any other tap opens the day note screen.
     */
    private AdapterMyStudioSpots.OnListItemClickListener onListItemClickListener = new AdapterMyStudioSpots.OnListItemClickListener() {

        @Override
        public void onItemClick(int id, int position, int itemType) {
            if (itemType == 0) {
                if (id == R.id.ibt_edit) {
                    Intent intent = new Intent();
                    intent.setClass(AcMyStudioRouteBook.this, CustomCityActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("journeyId", journeyId);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else if (id == R.id.tv_title) {
                    View downloadDialogView = LayoutInflater.from(context).inflate(R.layout.alertdialog_download, null);
                    mystudioTittle = (EditText) downloadDialogView.findViewById(R.id.mystudio_tittle);
                    mystudioTittle.setVisibility(View.VISIBLE);
                    // Prefilled with the current name. The header row exists only in an adapter
                    // built from a loaded journey, so journey is set by the time this runs.
                    mystudioTittle.setText(journey.getJourneyName());

                    downloadTitle = (TextView) downloadDialogView.findViewById(R.id.download_text);
                    // The layout's size label and progress bar are hidden, leaving only the name
                    // field, the confirm image and the close image.
                    downloadTitle.setText("给你的地图攻略取个好名吧");
                    TextView downloadSize = (TextView) downloadDialogView.findViewById(R.id.download_size);
                    downloadSize.setVisibility(View.INVISIBLE);
                    RoundCornerProgressBar roundCornerProgressBar = (RoundCornerProgressBar) downloadDialogView.findViewById(R.id.download_progressbar);
                    roundCornerProgressBar.setVisibility(View.INVISIBLE);
                    downloadButton = (ImageView) downloadDialogView.findViewById(R.id.download_control);
                    downloadButton.setImageResource(R.mipmap.ic_mystudio_line_namehold);
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The header text changes locally straight away, without waiting for
                            // the reply; the rename callback only shows a toast on success.
                            editJourneyName(journeyId, mystudioTittle.getText().toString());
                            adapterSpots.setHeaderText(mystudioTittle.getText().toString());
                            downloadDialog.dismiss();
                        }
                    });

                    downloadCancelButton = (ImageView) downloadDialogView.findViewById(R.id.download_close);
                    downloadCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.dismiss();
                        }
                    });


                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context);
                    builder.setView(downloadDialogView);
                    // Because the dialog is not cancelable, the close image or the confirm image
                    // are the only ways to dismiss it.
                    builder.setCancelable(false);
                    downloadDialog = builder.create();
                    downloadDialog.show();
                }
            } else if (id == R.id.ibt_editlist) {
                LogUtil.e("点击按键 编辑" + position);
                Intent intent = new Intent();
                intent.setClass(AcMyStudioRouteBook.this, CustomSpotActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("cityPosition", position);
                bundle.putString("journeyId", journeyId);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                LogUtil.e("点击进入编辑页" + position);
                // Copies the loaded days into a Journey with one DayEvent per day, keeping day,
                // date, cities and attractions, so the note screen receives the whole route as one
                // serializable object.
                Journey j = new Journey();
                j.setJourneyId(journeyId);
                j.setBeginTime("");
                List<Journey.DayEvent> li = new ArrayList<>();
                // This still reads the journey field, because the local named journey is declared
                // only two lines below and shadows the field from there on.
                List<CustomTripInfo.info> ll = journey.getInfo();
                int k = ll.size();
                // DayEvent is an inner class, so `journey.new DayEvent` needs an enclosing Journey
                // instance; this empty one serves only that purpose.
                Journey journey = new Journey();
                for (int i = 0; i < k; i++) {
                    CustomTripInfo.info io = ll.get(i);
                    Journey.DayEvent de = journey.new DayEvent(io.getDay(), io.getDate(), io.getCitys(), io.getAttractions());
                    li.add(de);
                }

                j.setInfo(li);
                Bundle bundle = new Bundle();
                bundle.putSerializable("routeBook", j);
                // dayTh is one-based and sent as text: position 2 sends "3". allDay is the number
                // of copied days, so a three-day journey sends 3.
                bundle.putString("dayTh", String.valueOf(position + 1));
                bundle.putInt("allDay", j.getInfo().size());
                startActivity(bundle, AcTravelNote2.class);
            }
        }
    };

    /**
     * Reply to the journey load. On "00" it replaces the cached journey and image URL, reloads the
     * cover and builds a new adapter. Otherwise nothing changes and the loading indicator stays
     * up. A network error hides the loading indicator.
     */
    private MyStringCallBack GetJourneyNewCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.e("获取失败");
            hideLoading();
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                LogUtil.e("我的列表返回值" + response);
                // message carries the journey JSON, which Gson maps onto CustomTripInfo.
                CustomTripInfo myJourney = new Gson().fromJson(parseJsonToClass.message.toString(), CustomTripInfo.class);
                journey = myJourney;
                imageUrl = myJourney.getPic();
                if (!TextUtils.isEmpty(myJourney.getPic())) {
                    Picasso.with(context).load(myJourney.getPic()).placeholder(R.drawable.pic_1).error(R.drawable.pic_1).into(imageViewTop);
                } else {
                    // Without a cover URL, pic_1 still shows as both the placeholder and the error
                    // image.
                    Picasso.with(context).load("www").placeholder(R.drawable.pic_1).error(R.drawable.pic_1).into(imageViewTop);
                }
                // A new adapter is built on every successful load rather than updating the old
                // one, so the item listener has to be attached again each time.
                adapterSpots = new AdapterMyStudioSpots(myJourney, context, recyclerView);
                adapterSpots.setOnItemClickListener(onListItemClickListener);
                recyclerView.setAdapter(adapterSpots);
                adapterSpots.notifyDataSetChanged();
                hideLoading();
            }
        }
    };
    /**
     * Only a "00" reply shows a toast; other replies and network errors are silent, and the header
     * keeps the name typed in the dialog.
     */
    private MyStringCallBack editJourneyNameCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                MyToast.showToast("更改成功", context);
            }
        }
    };

    /**
     * The share URL comes back as the message body. The title is taken from the last loaded
     * journey, so a share reply that arrives before the first load completes is dropped.
     */
    private MyStringCallBack shareJourneyCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String shareUrl = (String) parseJsonToClass.getMessage();
            if (journey == null) {
                return;
            }
            ShareTools.share(shareUrl, imageUrl, journey.getJourneyName(), context);
        }
    };


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Paired with MobclickAgent.onPause below to time the session; the event is counted each
        // time the screen resumes.
        MobclickAgent.onResume(this);       //统计时长
        MobclickAgent.onEvent(context, "WoDe_ZhanShi_XiongChengYuLan");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        // Set first because the NetWorks instance, the dialogs and the Picasso calls all take this
        // context.
        context = this;
        offlineUserJourney = new OfflineUserJourney();
        // The header has a back arrow, a share icon and the title; the right header button found
        // next starts the share request.
        setFrameView(R.layout.activity_ac_mystudio_route_book, R.mipmap.ic_arrow_left_white, R.mipmap.ic_start_share_2, "路书", null);
        parentLayout = (RelativeLayout) findViewById(R.id.my_routebook_parent_layout);
        shareButton = (ImageButton) findViewById(R.id.ibt_header_right);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareJourney(journeyId);
            }
        });
        // The listener removes itself during the first global layout, so its body runs only once.
        ViewTreeObserver vto = parentLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                context.getSharedPreferences("sp_user", 0).getBoolean("MY_ROUTE_BOOK_FIRST", true);
                parentLayout.getHeight();
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        myRouteBookGuide = new AlertDialog.Builder(context).setView(getGuideWindow()).create();
        context = this;
        activity = this;
        netWorks = new NetWorks(context);
        // Both extras are read here, and release is compared with equals below and in the fab
        // handler, so the launching screen must supply it.
        journeyId = getIntent().getStringExtra("journeyId");
        release = getIntent().getStringExtra("release");
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        imageViewTop = (ImageView) findViewById(R.id.iv_my_routebook_header_top);
        fab = (ImageView) findViewById(R.id.fab);
        Picasso.with(context).load(com.fenlalix.boluoyouji.common.data.UserInfo.getByKey(context, "avatar")).into(iv_avatar);
        // Only "1" changes the icon here; any other value keeps the layout's default icon.
        if (release.equals("1")) {
            fab.setImageResource(R.mipmap.ic_mystudio_released);
        }
        recyclerView = (RecyclerView) findViewById(R.id.my_routebook_header_rv);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ibtPlay = (ImageButton) findViewById(R.id.ibt_my_routebook_header_play);
        ibtPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "WoDe_DianJi_GongZuoShiZhiZuoLuShu_BoFang");
                Bundle bundle = new Bundle();
                bundle.putString("journeyId", journeyId);
                startActivity(bundle, AcSpotOverView.class);

            }
        });
        // Sends the opposite of the current flag and shows loading; the flag itself changes only
        // in releaseJourneyback. The UPDATE_DATA broadcast goes out as soon as the request is
        // queued, before any reply.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(context, "WoDe_DianJi_XingChengYuLan_XiuGaiRiQi");
                LogUtil.e("点击按键 发布");
                show();
                if (release.equals("1")) {
                    releaseJourney(journeyId, "0");
                } else {
                    releaseJourney(journeyId, "1");
                }
                Intent i = new Intent();
                i.setAction(AcMyStudioRouteBook.UPDATE_DATA);
                sendBroadcast(i);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Offline, no request is made and the play and publish buttons keep their layout
        // visibility. Online, both are shown and the journey reloads, so edits made in the screens
        // opened from here appear on return.
        if (isNetworkConnected()) {
            ibtPlay.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            GetJourneyNew(journeyId);

        }

    }


    /**
     * 发布旅行计划书
     *
     * @param userId
     */
    private void releaseJourney(String userId, String isRelease) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            // The first argument goes out under the journeyId key, and isRelease carries the
            // requested state, "0" or "1".
            jsonObjectParam.put("journeyId", userId);
            jsonObjectParam.put("isRelease", isRelease);
            // The request is sent only when a network is available; otherwise the JSON is built
            // and dropped and no callback runs.
            if (isNetworkConnected()) {
                netWorks.releaseJourney(releaseJourneyback, jsonObjectParam);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private View getGuideWindow() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.my_route_book_guide, null);

        return popupView;
    }


    @Override
    protected void show() {
        super.show();
    }

    private void GetJourneyNew(String journeyId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            netWorks.getJourneyNew(GetJourneyNewCallback, jsonObjectParam);
            // Loading is shown after the request is queued, and only the error path or a "00"
            // reply in GetJourneyNewCallback hides it.
            showLoading();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改旅行计划名称
     *
     * @param journeyId
     * @param ename
     */
    private void editJourneyName(String journeyId, String ename) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("jourName", ename);
            // Counted under the same analytics event as a share.
            MobclickAgent.onEvent(context, "FenXiang_YouLuShu_ChuFa_XingChengYuLan");
            // The reply goes to editJourneyNameCallback, which only confirms success.
            netWorks.changeJourneyName(editJourneyNameCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareJourney(String journeyId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            // Each share request carries the current timestamp from Tools as shareTime, and the
            // reply is handled by shareJourneyCallback.
            jsonObjectParam.put("shareTime", Tools.getTimeStamp());
            MobclickAgent.onEvent(context, "FenXiang_YouLuShu_ChuFa_XingChengYuLan");
            netWorks.shareJourney(shareJourneyCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also passes, and no active network returns false.
        return ni != null && ni.isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared OrmLite helper reference and cancels any OkHttp requests tagged with
        // this activity.
        OpenHelperManager.releaseHelper();
        OkHttpUtils.getInstance().cancelTag(this);

    }
}
