/*
 * Acts as the launch screen: it decides whether to offer an app update and then sends the user to
 * the first-run, main or login screen. With a network, onCreate asks the server for the system
 * config and compares versions. A newer server version opens a download dialog; otherwise, or on
 * error or offline, a one-shot TimerTask picks the next screen and finishes this activity. The
 * dialog's buttons start or cancel the download, and a completed archive is installed only if its
 * package name and signatures match the running app. A background upload service is started on
 * every launch that gets past the task-root check.
 */
package com.fenlalix.boluoyouji.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.model.SystemConfig;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.me.AcLogin;
import com.fenlalix.boluoyouji.ui.me.VectorActivity;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fields are shared between the dialog listeners, the network callbacks and the timer task:
 * systemConfig is written by the config response and read by the download button, and timer/task
 * are scheduled from several callbacks.
 */
public class LoadingActivity extends Activity {


    /**
     * Set to the activity itself in onCreate; callbacks and the timer task use it for preferences,
     * toasts and starting activities.
     */
    private Context context = null;
    /**
     * 网络操作
     */
    private NetWorks netWorks = null;

    // 弹出框
    private AlertDialog alertDialog = null;
    // 更新提示
    private TextView downloadTitle;
    // 更新大小
    private TextView downloadSize;
    // 开始停止控制
    private ImageView downloadButton;
    // 取消下载
    private ImageView downloadCancelButton;
    // 安装包对象
    private SystemConfig systemConfig;
    // 下载进度条
    private RoundCornerProgressBar roundCornerProgressBar;
    // 定时器
    private Timer timer;
    // 定时任务
    private TimerTask task;
    // SQLiteDatabase 操作帮助器

    private SQLiteDatabase sqlDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断栈中存在实例则让其回退
        if (!this.isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        LogUtil.e("loading 开启了了了了");
        int wflag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window win = getWindow();
        win.setFlags(wflag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);

        context = this;
        netWorks = new NetWorks(context);
        // The dialog layout is inflated without a parent; its views are looked up from this view,
        // not from the activity layout.
        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_download, null);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.enable();
        downloadTitle = (TextView) view.findViewById(R.id.download_text);
        downloadTitle.setText("应用更新下载");
        downloadSize = (TextView) view.findViewById(R.id.download_size);

        roundCornerProgressBar = (RoundCornerProgressBar) view.findViewById(R.id.download_progressbar);
        roundCornerProgressBar.setProgressColor(Color.parseColor("#ed3b27"));
        roundCornerProgressBar.setMax(1);
        roundCornerProgressBar.setRadius(2);

        downloadButton = (ImageView) view.findViewById(R.id.download_control);
        // The tag holds the button state: true means idle (next tap starts a download), false
        // means downloading (next tap cancels).
        downloadButton.setTag(true);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = (boolean) v.getTag();
                if (flag) {//开始下载
                    v.setTag(false);
                    ((ImageView) v).setImageResource(R.mipmap.download_cancel);
                    // systemConfig is non-null here because the dialog is only shown from the
                    // config response after it has been assigned.
                    downloadApk(systemConfig.getBlAndroidAdress());
                    downloadCancelButton.setClickable(false);
                    downloadCancelButton.setAlpha(0.6f);
                } else {//停止下载
                    v.setTag(true);
                    ((ImageView) v).setImageResource(R.mipmap.download_button);
                    // Cancels by the same "download" tag downloadApk passes, so only the archive
                    // request stops; its onError then sees a cancelled call and leaves this reset
                    // alone.
                    OkHttpUtils.getInstance().cancelTag("download");
                    roundCornerProgressBar.setProgress(0);
                    downloadCancelButton.setClickable(true);
                    downloadCancelButton.setAlpha(1f);
                }
            }
        });

        downloadCancelButton = (ImageView) view.findViewById(R.id.download_close);
        downloadCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog skips the update and continues to the normal next screen.
                alertDialog.dismiss();
                downloadTitle.setText("应用更新下载");
                roundCornerProgressBar.setProgress(0);
                timer.schedule(task, 0);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // Not cancelable, so the back key cannot hide the dialog without going through close or
        // install.
        builder.setCancelable(false);
        alertDialog = builder.create();

        /**启动定时器**/
        timer = new Timer();
        /**定时任务**/
        task = new TimerTask() {
            @Override
            public void run() {
                boolean isFirst = context.getSharedPreferences("sp_user", 0).getBoolean("APP_IS_FIRST_RUN", true);
                String isLogin = UserInfo.getByKey(context, "IsLogin");
                String userId = UserInfo.getByKey(context, "userid");
                Intent intent = new Intent();
                // Order matters: a missing APP_IS_FIRST_RUN counts as first run and goes to
                // VectorActivity after clearing the routebook folder; otherwise IsLogin not "0"
                // with a non-empty userid goes to MainAc, e.g. IsLogin "1" and userid "42";
                // anything else goes to AcLogin.
                if (isFirst) {
                    deleteOldFile();
                    saveDefaultSharePic();
                    intent.setClass(LoadingActivity.this, VectorActivity.class);
                } else if (!isLogin.equals("0") && !userId.equals("")) {
                    saveDefaultSharePic();
                    intent.setClass(LoadingActivity.this, MainAc.class);
                } else {
                    saveDefaultSharePic();
                    intent.setClass(LoadingActivity.this, AcLogin.class);
                }
                startActivity(intent);
                // Finishing removes the loading screen from the back stack, so back from the next
                // screen does not return here.
                finish();
            }
        };

        // Offline launches route at once; online launches wait for the config response, which
        // either routes or shows the update dialog.
        if (isNetworkConnected()) {
            getSystemConfigUpdate();
        } else {
            timer.schedule(task, 0);
        }
        // Runs whether or not a network is available.
        upLoadTravelData();
    }

    private void upLoadTravelData() {
        Intent intent = new Intent(this, UpLoadService.class);
        intent.putExtra("upload_operate", 1);
        startService(intent);
    }

    private void deleteInvalidData() {
        CupboardSQLiteOpenHelper dbHelper = new CupboardSQLiteOpenHelper(this);
        sqlDb = dbHelper.getWritableDatabase();
        // 在一些情况下回造成游记主数据表出现无效的数据 这里先作出清除操作
        Cursor travelJson = sqlDb.rawQuery("select * from GPTraveJson where app_travelId is null or app_travelId = ?", new String[]{""});
        while (travelJson.moveToNext()) {
            String travelId = travelJson.getString(travelJson.getColumnIndex("_id"));
            sqlDb.delete("GPTraveJson", "_id = ?", new String[]{travelId});
        }
        travelJson.close();
    }

    private void deleteOldFile() {
        // Only the direct children of the routebook folder are deleted, then the folder itself.
        File file = new File(Environment.getExternalStorageDirectory() + "/boluoyouji/routebook");
        if (file.exists() && file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
            } else {
                for (File f : childFile) {
                    f.delete();
                }
                file.delete();
            }
        }
    }

    /**
     * 获取系统模块信息和版本信息
     */
    private void getSystemConfigUpdate() {
        MyStringCallBack systemConfigCallback = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed config request falls through to normal routing, so startup never stalls
                // on the server.
                timer.schedule(task, 0);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("ICY", "get user info response:" + response);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                systemConfig = (SystemConfig) parseJsonToClass.getMessage();
                // 对比版本告知用户更新事项
                if (!compareVersion(Tools.getVersion(context), systemConfig.getBlVersion())) {
                    File dir = new File(Tools.getAppDir() + "/media/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // 屏蔽内置媒体资源扫描
                    Tools.setNoMedia(Tools.getAppDir() + "/media/image");
                    timer.schedule(task, 0);
                } else {
                    // Routing now waits until the user closes the dialog or the downloaded archive
                    // fails to install.
                    alertDialog.show();
                }
            }
        };
        // The config request is sent with an empty JSON body.
        JSONObject jsonObjectParam = new JSONObject();
        netWorks.systemConfigUpdate(systemConfigCallback, jsonObjectParam);
    }

    /**
     * 比较版本好
     *
     * @param currentVersion 当前版本
     * @param serverVersion  服务器版本
     * @return true 更新；false 不用更新
     */
    private boolean compareVersion(String currentVersion, String serverVersion) {
        // Only the first two dot-separated parts are compared. Example: "2.3.1" vs "2.4.0" has
        // equal majors and 3 < 4, so true; "3.0" vs "2.9" has 3 > 2, so false; "2.3.1" vs "2.3.5"
        // is false because the third part is ignored. A non-numeric part throws
        // NumberFormatException and a version without a dot throws ArrayIndexOutOfBoundsException,
        // both inside the config callback.
        boolean z = false;
        String[] cv = currentVersion.split("\\.");
        String[] sv = serverVersion.split("\\.");
        if (Integer.parseInt(cv[0]) == Integer.parseInt(sv[0])) {
            if (Integer.parseInt(cv[1]) < Integer.parseInt(sv[1])) {
                z = true;
            }
        } else if (Integer.parseInt(cv[0]) < Integer.parseInt(sv[0])) {
            z = true;
        }
        return z;
    }

    private void saveMusic(String url) {
        FileCallBack downloadPicCallBack = new FileCallBack(Tools.getAppDir() + "/music", "/mtq.mp3") {

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(File response, int id) {

            }

        };
        netWorks.downLoadFile(downloadPicCallBack, url);
    }

    /**
     * 下载系统更新
     *
     * @param url 下载地址
     */
    private void downloadApk(String url) {
        // The "download" tag is what the stop button cancels through OkHttpUtils.
        netWorks.downLoadFile(fileCallBack, url, "download");
    }

    /**
     * Writes the archive to appDir/apk/boluoyouji.apk, the same path installApk reads.
     */
    FileCallBack fileCallBack = new FileCallBack(Tools.getAppDir() + "/apk", "boluoyouji.apk") {
        @Override
        public void inProgress(float progress, long total, int id) {
            super.inProgress(progress, total, id);
            roundCornerProgressBar.setProgress(progress * 100);
            // A progress value of exactly 1 only updates the title; the dialog is closed and the
            // install starts in onResponse, once the file has been fully written.
            if (progress == 1) {
                downloadTitle.setText("安装包下载完成");
            } else {
                downloadTitle.setText("正在为您下载安装包");
                roundCornerProgressBar.setProgress(progress);
                downloadSize.setText(Tools.transSize(total));
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // A cancel from the download button has already reset the dialog.
            if (call.isCanceled()) {
                return;
            }
            // Return the dialog to the idle state so the user can retry or close it.
            downloadButton.setTag(true);
            downloadButton.setImageResource(R.mipmap.download_button);
            roundCornerProgressBar.setProgress(0);
            downloadTitle.setText("应用更新下载");
            downloadCancelButton.setClickable(true);
            downloadCancelButton.setAlpha(1f);
            MyToast.showToast("安装包下载失败，请重试", context);
        }

        @Override
        public File saveFile(Response response, int id) throws IOException {
            return super.saveFile(response, id);
        }

        @Override
        public void onResponse(File response, int id) {
            // The dialog is closed before install so nothing is left on screen if the installer
            // opens.
            alertDialog.dismiss();
            installApk();
            // installApk only returns when the archive was not handed to the installer.
            timer.schedule(task, 0);
        }
    };

    /**
     * 安装系统更新
     */
    private void installApk() {
        File apkfile = new File(Tools.getAppDir() + "/apk", "boluoyouji.apk");
        // Installs only when the file exists and hasSameSignerAsApp agrees; otherwise it returns
        // and the caller continues to the next screen.
        if (apkfile.exists() && hasSameSignerAsApp(apkfile)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            context.startActivity(i);
            // The process is killed right after the installer is started, so the timer task
            // scheduled after installApk never runs on this path.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 校验安装包与当前应用的包名和签名是否一致
     */
    private boolean hasSameSignerAsApp(File apkfile) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the package name and signatures from the downloaded archive; a null result
            // means the file could not be parsed as a package.
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so order does not matter: {A,B} matches {B,A}, but
            // {A} does not match {A,B}.
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; if it is not, the archive is treated
            // as a mismatch.
            return false;
        }
    }

    /**
     * 保存默认分享图片
     */
    private void saveDefaultSharePic() {
        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.pic_1);
        Bitmap img = d.getBitmap();
        String fn = "default_pic.png";
        // 首先保存图片
        String path = Tools.getAppDir() + "/default";
        File file = new File(path);
        // The picture is written only when the default folder is missing; if the folder exists but
        // default_pic.png does not, nothing is written.
        if (!file.exists()) {
            file.mkdirs();
            try {
                OutputStream os = new FileOutputStream(path + File.separator + fn);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                img.compress(Bitmap.CompressFormat.PNG, 100, os);

                os.close();
            } catch (Exception e) {
                // Write errors are only logged, and routing continues without the default picture.
                Log.e("TAG", "", e);
            }
        }
    }

    /**
     * 判断网络是否可用
     *
     * @return true 可用 false 不可用
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // A connecting network also counts as available; if the request then fails, onError routes
        // the user on.
        return ni != null && ni.isConnectedOrConnecting();
    }
}
