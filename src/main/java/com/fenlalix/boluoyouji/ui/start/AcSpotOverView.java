/*
 * Plays a journey preview: a local HTML map page is loaded into a WebView, and when it finishes
 * loading, the journey's pictures and background music are requested in parallel. The shared
 * journeyImages field and musicDone flag hold the pictures back until the music is prepared or its
 * request fails. Whichever of the two arrives second then fills an auto-scrolling banner with a
 * progress bar and sends the route JSON to the page. As the banner advances, each change of city
 * calls the page's moveAction with the previous and current picture ids. The last slide closes the
 * screen after 1.5 seconds, and the music is ended on pause or stop.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.gson.Gson;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.BannerItem;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.common.ui.SimpleImageBanner;
import com.fenlalix.boluoyouji.model.JourneyImages;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.utils.AlphaTransformer;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 功 能 ： 景点总览
 */
public class AcSpotOverView extends AcWithHeader {

    private ArrayList<BannerItem> bannerData = null;
    private SimpleImageBanner sib;
    private NetWorks netWorks = null;
    private Context context = null;
    private String journeyId = "";  //需要获取的游记id
    private WebView webView = null;
    /**
     * Filled by getCityNum with each distinct city name once, in the order the names first appear
     * among the pictures.
     */
    private List<String> list = null;
    private MapHandler mapHandler = null;
    private Message message = null;
    private MyHandler myHandler = new MyHandler();

    private BackGroundMusic backGroundMusic;

    /**
     * 进度条
     */
    private RoundCornerProgressBar roundCornerProgressBar;

    @Override
    protected void initView() {
        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setFrameView(R.layout.ac_spot_overview, -1, -1, null, null);
        if (getIntent().getExtras() != null) {
            journeyId = getIntent().getExtras().getString("journeyId");
        }
        mapHandler = new MapHandler();
        webView = (WebView) findViewById(R.id.overview_web);
        sib = (SimpleImageBanner) findViewById(R.id.sib_pic);
        backGroundMusic = BackGroundMusic.getInstance(context);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);//使能JavaScript
        setting.setAllowFileAccess(true); // 允许访问文件
        setting.setAllowUniversalAccessFromFileURLs(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDefaultTextEncodingName("utf-8");
        // Exposes JSInterface to page script under the name control, so the page can call
        // control.begin().
        webView.addJavascriptInterface(new JSInterface(), "control");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both requests start only after the page has loaded, so the page's
                // setlineandpoint and moveAction functions already exist when the responses call
                // them.
                getJourneyImages(journeyId);
                getBGMusic(journeyId);
            }
        });
        // Loading is shown until JSInterface.begin, the music's onPrepared or a failed music
        // request hides it, whichever comes first.
        webView.loadUrl("file:///android_asset/LinePlay.html");
        showLoading();
        ImageButton ibtSmall = (ImageButton) findViewById(R.id.ibt_small);
        ibtSmall.setOnClickListener(onClickListener);
        context = this;
        netWorks = new NetWorks(context);
        roundCornerProgressBar = (RoundCornerProgressBar) findViewById(R.id.overview_progressbar);
        //设置进度条颜色
        roundCornerProgressBar.setProgressColor(Color.parseColor("#ed3b27"));
        roundCornerProgressBar.setRadius(2);
        // Stays hidden until setDataToView has at least one picture to show.
        roundCornerProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        switch (id) {
            case R.id.ibt_small:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // end() releases the player and resets its state, and any exception is swallowed. onPause
        // and onStop both call it; the second call finds no player and only resets state, so the
        // next playBackgroundMusic builds a fresh player.
        try {
            backGroundMusic.end();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Analytics resume, paired with the onPause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        try {
            backGroundMusic.end();
        } catch (Exception e) {
        }
    }

    /**
     * 获取路书的图片
     *
     * @param JourneyId
     */
    private void getJourneyImages(String JourneyId) {
        // Sends {"journeyId": id}; the reply is handled by getJourneyImagesCallback.
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", JourneyId);
            netWorks.getJourneyImages(getJourneyImagesCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取路书的背景音乐
     *
     * @param journeyId
     */
    private void getBGMusic(String journeyId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            // Same request shape as getJourneyImages; the reply is handled by getBGMusicCallback.
            netWorks.getBGMusic(getBGMusicCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MusicThread extends Thread {

        String url;

        public MusicThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
        }
    }

    /**
     * 播放音乐
     * @param url
     */
    private void playMusic(String url) {
        MusicThread musicThread = new MusicThread(url);
        musicThread.start();
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

            }

        }
    }

    /**
     * 处理滚动
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            sib.getViewPager().setPageTransformer(true, new AlphaTransformer());
        }

        @Override
        public void onPageSelected(int position) {
            // Progress is one-based against a max of bannerData.size(), so position 0 shows 1 and
            // the last slide fills the bar.
            roundCornerProgressBar.setProgress(position + 1);
            // bannerData is filled once the pictures have arrived and the music is prepared or has
            // failed; this listener is attached in the same step, so it is non-null here.
            if (bannerData.size() != 0) {
                //最后一张：移动后结束页面
                if (position == bannerData.size() - 1) {
                    LogUtil.e("预览：移向" + bannerData.get(position).title);
                    sib.pauseScroll();
                    webView.loadUrl("javascript:moveAction('" + toJsStringContent("2" + "," + journeyImages.getPic().get(position - 1).getId() + "," + journeyImages.getPic().get(position).getId()) + "')");
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };
                    Timer timer = new Timer();
                    // Timer runs the task on its own background thread, so finish() is called
                    // about 1.5 s later from that thread.
                    timer.schedule(timerTask, 1500);
                } else if (position > 0) {
                    //执行动作
                    if (!bannerData.get(position).title.equals(bannerData.get(position - 1).title)) {
                        // Moves only when the city changes. For titles [A, A, B], position 1 sends
                        // nothing and position 2 sends a move from pic 1 to pic 2.
                        LogUtil.e("预览：现在" + bannerData.get(position).title + position);
                        LogUtil.e("预览：移向" + bannerData.get(position - 1).title);
                        webView.loadUrl("javascript:moveAction('" + toJsStringContent("2" + "," + journeyImages.getPic().get(position - 1).getId() + "," + journeyImages.getPic().get(position).getId()) + "')");
                        LogUtil.e("预览:2" + "," + journeyImages.getPic().get(position - 1).getId() + "," + journeyImages.getPic().get(position).getId());
                    }
                }

            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Shared by both callbacks. It stays null until the pictures arrive, and setDataToView and
     * setDataToMap both accept null.
     */
    private JourneyImages journeyImages;
    /**
     * Set to true by onPrepared or by a failed music request; the pictures callback displays
     * immediately only when it is already true.
     */
    private boolean musicDone = false;
    /**
     * 获取路书里面的图片
     */
    private MyStringCallBack getJourneyImagesCallback = new MyStringCallBack(context) {

        @Override
        public void onError(Call call, Exception e, int id) {
            MyToast.showToast("获取路书图片失败，请重试", context);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            // Any status other than "00" shows the server's error message, and the pictures are
            // not stored.
            if (parseJsonToClass.getStatus().equals("00")) {
                if (parseJsonToClass.getMessage() != null) {
                    // Shown here only if the music is already prepared or has failed; otherwise
                    // shown once the music is prepared.
                    journeyImages = (JourneyImages) parseJsonToClass.getMessage();
                    if (musicDone) {
                        setDataToView(journeyImages);
                        setDataToMap(journeyImages);
                    }
                } else {
                    MyToast.showToast("获取路书图片失败，请重试", context);
                }
            } else {
                MyToast.showToast(parseJsonToClass.getErrorMessage(), context);
            }
        }
    };

    /**
     * 获取背景音乐的回调
     */
    private MyStringCallBack getBGMusicCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            // On a failed music request, whatever pictures have arrived are shown. If none have,
            // the banner list is left empty and setDataToMap returns early because the JSON is the
            // text null.
            hideLoading();
            musicDone = true;
            setDataToView(journeyImages);
            setDataToMap(journeyImages);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                // The message is the music URL. BackGroundMusic falls back to a random default URL
                // when it is empty or lacks "mp3", and it loops the track.
                String musicUrl = (String) parseJsonToClass.getMessage();
                backGroundMusic.playBackgroundMusic(musicUrl, true, preparedListener);
            } else {
                MyToast.showToast(parseJsonToClass.getErrorMessage(), context);
            }
        }
    };

    /**
     * 音乐准备好后
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtil.e("已经加载音乐");
            hideLoading();
            // Start is called only from the prepared callback because a MediaPlayer cannot start
            // before preparation completes.
            backGroundMusic.startBackgroundMusic();
            // Images and route are rendered only once music is ready, so slides and audio start
            // together. If journeyImages has not arrived yet, they are shown when it arrives.
            musicDone = true;
            setDataToView(journeyImages);
            setDataToMap(journeyImages);
        }
    };

    /**
     * Builds a new list on each call, one BannerItem per picture with the city name as title and
     * the image URL. Scrolling, the progress bar and the page listener start only when there is at
     * least one picture.
     */
    private void setDataToView(JourneyImages journeyImages) {
        bannerData = new ArrayList<>();
        if (journeyImages != null && journeyImages.getPic() != null) {
            for (int i = 0; i < journeyImages.getPic().size(); i++) {
                BannerItem item = new BannerItem();
                item.title = journeyImages.getPic().get(i).getCityName();
                item.imgUrl = journeyImages.getPic().get(i).getImageUrl();
                bannerData.add(item);
            }
            //如果存在值才播放图片
            if (journeyImages.getPic().size() != 0) {
                // Max equals the picture count, so each slide advances the bar by one step.
                roundCornerProgressBar.setMax(bannerData.size());
                sib.setSource(bannerData).setPeriod(2).startScroll();
                roundCornerProgressBar.setVisibility(View.VISIBLE);
                roundCornerProgressBar.setProgress(1);
                // The listener is added on every call that has pictures, and a later call adds it
                // again.
                sib.addOnPageChangeListener(onPageChangeListener);
            }
        }

    }

    /**
     * 将数据传入到地图上
     *
     * @param journeyImages
     */
    private void setDataToMap(JourneyImages journeyImages) {
        //添加线路数据（去掉图片部分）
        Gson gson = new Gson();
        // Serializes the pictures with Gson and keeps only the text before the first "pic".
        // Cutting two more characters drops the preceding comma and quote, and a closing brace is
        // appended. Example: {"map":{"a":1},"pic":[]} becomes {"map":{"a":1}} and then
        // {"message":{"a":1}}.
        StringBuffer stringBuffer = new StringBuffer();
        String jsonStr = gson.toJson(journeyImages);
        // A null object serializes to null, where indexOf returns -1, so nothing is sent.
        if (jsonStr.indexOf("pic") < 2) {
            return;
        }
        stringBuffer.append(jsonStr.substring(0, jsonStr.indexOf("pic") - 2));
        stringBuffer.append("}");
        // replace changes every occurrence of map in the text, in values as well as keys.
        jsonStr = stringBuffer.toString().replace("map", "message");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Adds the IsCity flag to the trimmed route before handing it to the page's
            // setlineandpoint.
            jsonObject.put("IsCity", journeyImages.getIsCity());
            LogUtil.e(jsonObject.toString());
            webView.loadUrl("javascript:setlineandpoint('" + toJsStringContent(jsonObject.toString()) + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将文本转为JavaScript单引号字符串的内容
     *
     * @param value
     */
    private static String toJsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length() * 2);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * 获取每个城市的数量
     *
     * @param journeyImages
     */
    private Map<String, Integer> getCityNum(JourneyImages journeyImages) {
        // Counts pictures per city name and records first-seen names in list. For each picture it
        // schedules a 2000 ms Timer that sends what=1 with arg1 set to the picture index to
        // mapHandler. All timers are scheduled during the loop, so they fire at about the same
        // moment.
        Map<String, Integer> map = new HashMap<>();
        list = new ArrayList<>();
        for (int i = 0; i < journeyImages.getPic().size(); i++) {
            JourneyImages.JourneyPic journeyPic = journeyImages.getPic().get(i);
            Timer timer = new Timer();
            // A separate final Message per picture lets each TimerTask capture its own instance,
            // since a Message cannot be sent twice while queued.
            final Message message = new Message();
            message.arg1 = i;
            if (map.get(journeyPic.getCityName()) != null) {
                map.put(journeyPic.getCityName(), map.get(journeyPic.getCityName()) + 1);
            } else {
                list.add(journeyPic.getCityName());
                map.put(journeyPic.getCityName(), 1);
            }
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    message.what = 1;
                    mapHandler.sendMessage(message);
                }
            };
            timer.schedule(timerTask, 2000);
        }
        return map;
    }

    private class MyTimerTask extends TimerTask {

        Map<String, Integer> map = new HashMap<>();
        JourneyImages.JourneyPic journeyPic;
        Message msg = new Message();
        JourneyImages journeyImages;

        public MyTimerTask(JourneyImages journeyImages) {
        }

        @Override
        public void run() {
            msg.what = 1;
            mapHandler.sendMessage(message);
        }
    }

    /**
     * Created in initView on the main thread, so the no-argument Handler binds to the main looper
     * and handleMessage can call the WebView from timer messages.
     */
    private class MapHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Sends only the leading 2, with no picture ids.
                webView.loadUrl("javascript:moveAction('2')");
                LogUtil.e("调用了地图移动");
                LogUtil.e("走了" + msg.arg2 + "秒");
            }
        }
    }


    public class JSInterface {

        /**
         * 通知android可以使用了
         */
        @JavascriptInterface
        public void begin() {
            hideLoading();
        }
    }
}
