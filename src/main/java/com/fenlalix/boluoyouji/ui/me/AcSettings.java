/*
 * Runs the settings screen, whose rows open other screens, check for a newer app version, or log
 * out after a confirmation. A version check sends an empty JSON request. If the reply's version id
 * is newer by its first two numbers, a download dialog built once in initView is shown. The
 * dialog's button toggles a Boolean tag between starting and cancelling a download tagged
 * "download", and fileCallBack feeds the dialog's title, bar and size text. At full progress the
 * callback closes the dialog and hands the file to the system installer, but only if the package
 * is signed like this app. The dialog views are fields shared by the click handlers and the file
 * callback, so initView must run before either is used.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.model.ApplicationVersion;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.utils.UploadCondition;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class AcSettings extends AcWithHeader {

    /**
     * Set to this activity in initView and null until then.
     */
    private Context context = null;
    private NetWorks netWorks = null;
    private Dialog changeUpload;
    /**
     * Filled by a successful version reply before the dialog is shown, so the download button can
     * read the package address from it.
     */
    private ApplicationVersion applicationVersion;
    /**
     * Built once in initView and reused for every check, so its views keep their state between
     * showings; this is why the close and error paths reset them.
     */
    private AlertDialog alertDialog = null;
    private TextView downloadTitle;
    private TextView downloadSize;
    private RoundCornerProgressBar roundCornerProgressBar;
    private ImageView downloadButton;
    private ImageView downloadCancelButton;
    private CupboardSQLiteOpenHelper dbHelper;
    private SQLiteDatabase sqlDb;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        //用于统计日活，需放于稳定的resume周期当中
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //用于统计日活，需放于稳定的resume周期当中
        MobclickAgent.onPause(this);
    }


    @Override
    protected void initView() {
        setFrameView(R.layout.ac_settings, R.mipmap.ic_arrow_left_white, -1, "设置", null);

        context = this;
        netWorks = new NetWorks(context);
        dbHelper = new CupboardSQLiteOpenHelper(this);

        sqlDb = dbHelper.getWritableDatabase();

        LinearLayout lbtUpload = (LinearLayout) findViewById(R.id.lbt_upload);
        LinearLayout lbtFeedback = (LinearLayout) findViewById(R.id.lbt_feedback);
        LinearLayout lbtAbout = (LinearLayout) findViewById(R.id.lbt_about);
        LinearLayout lbtChangePw = (LinearLayout) findViewById(R.id.lbt_change_pw);
        LinearLayout lbtUpdate = (LinearLayout) findViewById(R.id.lbt_update);
        Button btLogout = (Button) findViewById(R.id.bt_quit);
        lbtUpload.setOnClickListener(onClickListener);
        lbtFeedback.setOnClickListener(onClickListener);
        lbtAbout.setOnClickListener(onClickListener);
        lbtChangePw.setOnClickListener(onClickListener);
        lbtUpdate.setOnClickListener(onClickListener);
        btLogout.setOnClickListener(onClickListener);


        // Inflated once here, with its views kept in fields so that fileCallBack can update them
        // while the dialog is showing.
        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_download, null);
        downloadTitle = (TextView) view.findViewById(R.id.download_text);
        downloadTitle.setText("应用更新下载");
        downloadSize = (TextView) view.findViewById(R.id.download_size);
        roundCornerProgressBar = (RoundCornerProgressBar) view.findViewById(R.id.download_progressbar);

        roundCornerProgressBar.setProgressColor(Color.parseColor("#ed3b27"));
        // With a maximum of 1.0, a progress value of 0.5 fills half the bar.
        roundCornerProgressBar.setMax(1.0f);
        roundCornerProgressBar.setRadius(2);

        downloadButton = (ImageView) view.findViewById(R.id.download_control);
        //开始下载
        downloadButton.setTag(true);
        // A tag of true means idle. A click then starts the download and flips the tag to false,
        // and a click while it is false cancels the download.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set to a Boolean before this listener is attached, so the unboxing
                // cast never sees null.
                boolean flag = (boolean) v.getTag();
                if (flag) {
                    v.setTag(false);
                    ((ImageView) v).setImageResource(R.mipmap.download_cancel);
                    // downloadApk tags the request "download", the same tag the cancel branch
                    // below passes to cancelTag.
                    downloadApk(applicationVersion.getVersionAdress());
                    // While downloading, the close button is disabled and dimmed, so the dialog
                    // cannot be dismissed mid-download. Cancelling or a failed download re-enables it.
                    downloadCancelButton.setClickable(false);
                    downloadCancelButton.setAlpha(0.6f);
                } else {
                    v.setTag(true);
                    ((ImageView) v).setImageResource(R.mipmap.download_button);
                    // Aborts the running request, and fileCallBack.onError sees a cancelled call
                    // and returns, leaving this reset in place.
                    OkHttpUtils.getInstance().cancelTag("download");
                    //重置进度条
                    roundCornerProgressBar.setProgress(0);
                    downloadCancelButton.setClickable(true);
                    downloadCancelButton.setAlpha(1.0f);
                }
            }
        });
        //关闭下载
        downloadCancelButton = (ImageView) view.findViewById(R.id.download_close);
        downloadCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing resets the title, bar and size text so the next showing starts clean.
                // The close button is disabled during a download, so this normally runs on an idle
                // dialog.
                alertDialog.dismiss();
                downloadTitle.setText("应用更新下载");
                //重置进度条
                roundCornerProgressBar.setProgress(0);
                downloadSize.setText("");
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // Back presses and outside taps cannot hide the dialog, so only the close button or a
        // finished download dismisses it.
        builder.setCancelable(false);
        alertDialog = builder.create();
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        if (id == R.id.lbt_upload) {
            startActivity(AcUploadCondition.class);
        } else if (id == R.id.lbt_feedback) {
            startActivity(AcFeedback.class);
        } else if (id == R.id.lbt_about) {
            startActivity(AcAbout.class);
        } else if (id == R.id.lbt_update) {
            // Sends the version check, and the reply arrives in versionUpdateCallBack.
            upadate();
        }  else if (id == R.id.bt_quit) {
            showLogOutAlert();
        }else if (id == R.id.lbt_change_pw) {
            startActivity(AcChangePw.class);
        }
    }

    /**
     * 退出提示
     */
    private void showLogOutAlert() {
        // A new dialog is built on each call and kept in changeUpload so the button handlers can
        // dismiss it.
        changeUpload = new Dialog(mContext, R.style.dialog);
        View viewDelete = getLayoutInflater().inflate(R.layout.dg_change_upload, null);
        changeUpload.setContentView(viewDelete, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        // The window attributes are set to full width and wrapped height so the dialog spans the
        // screen.
        Window window = changeUpload.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        changeUpload.onWindowAttributesChanged(params);

        Button btOk = (Button) viewDelete.findViewById(R.id.bt_ok);
        Button btCancel = (Button) viewDelete.findViewById(R.id.bt_cancel);
        ((TextView) viewDelete.findViewById(R.id.change_upload_message)).setText("游迹文件需要同步");
        ((TextView) viewDelete.findViewById(R.id.change_upload_message)).setTextSize(18f);
        ((TextView) viewDelete.findViewById(R.id.change_upload_message)).setGravity(0x0004);
        ((TextView) viewDelete.findViewById(R.id.change_upload_title)).setText("退出后更换账号登录");
        ((TextView) viewDelete.findViewById(R.id.change_upload_title)).setGravity(0x0004);
        ((TextView) viewDelete.findViewById(R.id.change_upload_message)).setTextSize(18f);
        btCancel.setText("取消");
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUpload.dismiss();
            }
        });

        btOk.setText("退出账号");
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is closed before logOut replaces the task with the login
                // screen.
                changeUpload.dismiss();
                logOut();

            }
        });

        changeUpload.show();

    }

    private void upadate() {
        JSONObject jsonObjectParam = new JSONObject();
        netWorks.versionUpdate(versionUpdateCallBack, jsonObjectParam);
    }

    /**
     * Status "00" means success, and the message is then cast to ApplicationVersion. The update
     * dialog opens only when the version id is non-empty and compareVersion reports it newer than
     * the installed version. Any other status shows the server's error text.
     */
    private MyStringCallBack versionUpdateCallBack = new MyStringCallBack(context) {

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
        }

        @Override
        public void onResponse(String response, int id) {
            super.onResponse(response, id);

            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            LogUtil.e(AcSettings.this.TAG + " versionUpdate callback " + response);
            if (parseJsonToClass.getStatus().equals("00")) {

                applicationVersion = (ApplicationVersion) parseJsonToClass.getMessage();

                if (!TextUtils.isEmpty(applicationVersion.getVersionId())) {
                    // For example, installed "1.2.5" against server "1.3.0" compares 1 = 1 and
                    // then 2 < 3, so the dialog opens.
                    if (compareVersion(Tools.getVersion(AcSettings.this.context), applicationVersion.getVersionId())) {
                        //更新
                        alertDialog.show();
                    } else {
                        //不需要更新
                        MyToast.showToast("当前已经是最新版本了", AcSettings.this.context);
                    }
                } else {
                    // An empty version id is treated as no update available.
                    MyToast.showToast("当前已经是最新版本了", AcSettings.this.context);
                }

            } else {
                //失败
                MyToast.showToast(parseJsonToClass.getErrorMessage(), getApplication());
            }

        }
    };

    /**
     * Returns true when newVersion is newer, using only the first two dot-separated numbers.
     * Different first numbers decide alone, so "1.9" against "2.0" gives true. Equal first numbers
     * leave it to the second, so "1.4.0" against "1.4.7" gives false. Both parts must parse as
     * integers, and with equal first numbers both strings need a second part, or parseInt or the
     * array index throws.
     */
    private boolean compareVersion(String curVersion, String newVersion) {

        // split takes a regular expression, so the dot is escaped; an unescaped "." would match
        // every character.
        String[] currents = curVersion.split("\\.");
        String[] news = newVersion.split("\\.");

        if (Integer.parseInt(currents[0]) == Integer.parseInt(news[0])) {
            //第一级相等
            if (Integer.parseInt(currents[1]) >= Integer.parseInt(news[1])) {
                return false;
            } else {
                return true;
            }
        } else {
            return Integer.parseInt(currents[0]) < Integer.parseInt(news[0]);
        }

    }

    //下载安装包
    FileCallBack fileCallBack = new FileCallBack(Tools.getAppDir() + "/apk", "boluoyouji.apk") {

        // Called for both failed and cancelled requests started by downloadApk.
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
            downloadCancelButton.setAlpha(1.0f);
            MyToast.showToast("安装包下载失败，请重试", AcSettings.this.context);
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            super.inProgress(progress, total, id);
            roundCornerProgressBar.setProgress(progress * 100);
            if (progress == 1f) {
                downloadTitle.setText("安装包下载完成");
                alertDialog.dismiss();
                //开始安装
                installApk();

            } else {
                downloadTitle.setText("正在为您下载安装包");
                roundCornerProgressBar.setProgress(progress);
                downloadSize.setText(Tools.transSize(total));
            }
        }

        @Override
        public void onResponse(File file, int i) {

        }

        @Override
        public File saveFile(Response response, int id) throws IOException {
            // Delegates to the library, which writes the body to the directory and file name given
            // to the constructor.
            return super.saveFile(response, id);
        }

    };

    /**
     * Writes to Tools.getAppDir()/apk/boluoyouji.apk, the same path installApk reads.
     */
    private void downloadApk(String url) {
        netWorks.downLoadFile(fileCallBack, url, "download");
    }

    /**
     * Starts the installer only when the file exists and isSignedLikeThisApp accepts it; otherwise
     * it returns without any message.
     */
    private void installApk() {
        File apkfile = new File(Tools.getAppDir() + "/apk", "boluoyouji.apk");
        if (apkfile.exists() && isSignedLikeThisApp(apkfile)) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            mContext.startActivity(installIntent);
            // This app's process is ended right after the installer activity is started.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Accepts only an archive that parses, carries signatures, declares this app's package name,
     * and has a signature array equal to the installed app's, element by element and in order. An
     * installed app with no signatures, or a NameNotFoundException, gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Clears the login flag and local settings, stops track recording, then restarts at the login
     * screen.
     */
    private void logOut() {
        UserInfo.setUserInfo(context, "IsLogin", "0");
        //删除个人行程记录设置
        UploadCondition.setUploadCondition(context,UploadCondition.WIFI_ONLY);

        // Both recording flags are cleared in the application object before the stop broadcast
        // goes out.
        TravelsApplication.setIsNoRouteBookRecord(false);
        TravelsApplication.setIsRouteBookRecord(false);

        //退出登录停止进行轨迹记录
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("fgstart_stop_record");
        sendBroadcast(broadcastIntent);

        Intent intentLogin = new Intent(context, AcLogin.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the task, so going back
        // from the login screen cannot return to settings.
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentLogin);
    }

}
