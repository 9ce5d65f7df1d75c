/*
 * Runs a settings screen with four actions: open the upload screen, open the password screen,
 * check for an app update, and log out at once. A version reply that is newer by its first two
 * numbers opens a download dialog built in initView. The dialog's button toggles a Boolean tag
 * between starting and cancelling a download tagged "download". fileCallBack drives the dialog's
 * title, bar and size text, and at full progress it closes the dialog and starts the system
 * installer if the package is signed like this app. Logout clears the session through
 * UserInfo.logout and restarts at the login screen.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.model.ApplicationVersion;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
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

public class AcSettings1 extends AcWithHeader {

    private Context context = null;
    private NetWorks netWorks = null;

    /**
     * Set from a successful version reply before the dialog is shown, and read by the download
     * button for the package address.
     */
    private ApplicationVersion applicationVersion;
    /**
     * Created once in initView and reused for each check, so its views carry state from one
     * showing to the next.
     */
    private AlertDialog alertDialog = null;
    private TextView downloadTitle;
    private TextView downloadSize;
    private RoundCornerProgressBar roundCornerProgressBar;
    private ImageView downloadButton;
    private ImageView downloadCancelButton;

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
        setFrameView(R.layout.ac_settings1,R.mipmap.ic_arrow_left_white,-1,"设置",null);

        context = this;
        netWorks = new NetWorks(context);

        LinearLayout lbtUpload = (LinearLayout) findViewById(R.id.lbt_upload);
        LinearLayout lbtChangePw = (LinearLayout) findViewById(R.id.lbt_change_pw);
        LinearLayout lbtUpdate = (LinearLayout) findViewById(R.id.lbt_update);
        Button btLogout =(Button)findViewById(R.id.bt_quit);
        lbtUpload.setOnClickListener(onClickListener);
        lbtChangePw.setOnClickListener(onClickListener);
        lbtUpdate.setOnClickListener(onClickListener);
        btLogout.setOnClickListener(onClickListener);


        // Inflated once, with its views held in fields so that fileCallBack can update them while
        // the dialog is open.
        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_download, null);
        downloadTitle = (TextView) view.findViewById(R.id.download_text);
        downloadTitle.setText("应用更新下载");
        downloadSize = (TextView) view.findViewById(R.id.download_size);
        roundCornerProgressBar = (RoundCornerProgressBar) view.findViewById(R.id.download_progressbar);

        roundCornerProgressBar.setProgressColor(Color.parseColor("#ed3b27"));
        // A maximum of 1.0 means a progress value of 0.25 fills a quarter of the bar.
        roundCornerProgressBar.setMax(1.0f);
        roundCornerProgressBar.setRadius(2);

        downloadButton = (ImageView) view.findViewById(R.id.download_control);
        //开始下载
        downloadButton.setTag(true);
        // A tag of true starts a download and sets the tag to false. A tag of false cancels the
        // download and sets it back to true.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = (boolean) v.getTag();
                if (flag) {
                    v.setTag(false);
                    ((ImageView) v).setImageResource(R.mipmap.download_cancel);
                    downloadApk(applicationVersion.getVersionAdress());
                    downloadCancelButton.setClickable(false);
                    downloadCancelButton.setAlpha(0.6f);
                } else {
                    v.setTag(true);
                    ((ImageView) v).setImageResource(R.mipmap.download_button);
                    // Cancels requests tagged "download", the tag downloadApk uses, which stops
                    // the running download.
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
                // Only resets the dialog's text and bar; the close button is disabled while a
                // download runs, so this meets an idle dialog.
                alertDialog.dismiss();
                downloadTitle.setText("应用更新下载");
                //重置进度条
                roundCornerProgressBar.setProgress(0);
                downloadSize.setText("");
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // Back presses and outside taps cannot dismiss the dialog.
        builder.setCancelable(false);
        alertDialog = builder.create();
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        if (id == R.id.lbt_upload) {
            startActivity(AcUploadCondition.class);
        } else if (id == R.id.lbt_update) {
            upadate();
        } else if (id == R.id.bt_quit) {
           // Logs out immediately, with no confirmation step.
           logOut();
        } else if (id == R.id.lbt_change_pw) {
            startActivity(AcChangePw.class);
        }
    }

    private void upadate(){
        JSONObject jsonObjectParam = new JSONObject();
        netWorks.versionUpdate(versionUpdateCallBack,jsonObjectParam);
    }

    /**
     * Status "00" counts as success and the message is cast to ApplicationVersion. The dialog
     * shows only for a non-empty version id that compareVersion finds newer; every other case
     * shows a toast.
     */
    private MyStringCallBack versionUpdateCallBack = new MyStringCallBack(context){

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
        }

        @Override
        public void onResponse(String response, int id) {
            super.onResponse(response, id);

            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);

            if (parseJsonToClass.getStatus().equals("00")){

                applicationVersion = (ApplicationVersion)parseJsonToClass.getMessage();

                if (!TextUtils.isEmpty(applicationVersion.getVersionId())) {
                    // For example, installed "2.0" against server "2.1" gives equal first numbers
                    // and 0 < 1, so the update dialog opens.
                    if (compareVersion(Tools.getVersion(AcSettings1.this.context),applicationVersion.getVersionId())){
                        //更新
                        alertDialog.show();
                    } else {
                        //不需要更新
                        MyToast.showToast("当前已经是最新版本了",AcSettings1.this.context);
                    }
                } else {
                    MyToast.showToast("当前已经是最新版本了",AcSettings1.this.context);
                }



            }else{
                //失败
                MyToast.showToast(parseJsonToClass.getErrorMessage(),getApplication());
            }

        }
    };

    /**
     * Compares only the first two numeric parts. It returns true when the current first number is
     * smaller, or when the first numbers are equal and the current second number is smaller. So
     * "3.2" against "3.2.9" gives false. Non-numeric parts make parseInt throw, and equal first
     * numbers need a second part in both strings.
     */
    private boolean compareVersion(String curVersion, String newVersion) {

        // The dot is escaped because split treats its argument as a regular expression.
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
    FileCallBack fileCallBack = new FileCallBack(Tools.getAppDir()+"/apk","boluoyouji.apk") {

        // Errors and cancellations change nothing here. After a failure the button keeps its
        // cancel state and the close button stays disabled until the download button is pressed
        // again, which runs the cancel branch and re-enables close.
        @Override
        public void onError(Call call, Exception e, int id) {

        }

        @Override
        public void inProgress(float progress, long total, int id) {
            super.inProgress(progress, total, id);
            roundCornerProgressBar.setProgress(progress*100);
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
            // Delegates to the library, which saves the body under the directory and name passed
            // to the constructor.
            return super.saveFile(response, id);
        }

    };

    /**
     * Downloads to Tools.getAppDir()/apk/boluoyouji.apk, the path installApk later opens.
     */
    private void downloadApk(String url) {
        netWorks.downLoadFile(fileCallBack, url,"download");
    }

    /**
     * Launches the package installer for the downloaded file, but only if the file exists and
     * passes isSignedLikeThisApp, and then ends this app's process.
     */
    private void installApk() {
        File apkfile = new File(Tools.getAppDir()+"/apk", "boluoyouji.apk");
        if (apkfile.exists() && isSignedLikeThisApp(apkfile)) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            mContext.startActivity(installIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * True only for a parseable archive with signatures and this app's package name, whose
     * signature array equals the installed app's in content and order. A NameNotFoundException or
     * an installed app with no signatures gives false.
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
     * Clears the session, resets the upload condition to Wi-Fi only, and opens AcLogin with
     * CLEAR_TASK and NEW_TASK, so every activity in the current task is finished and going back
     * cannot return here.
     */
    private void logOut(){
        UserInfo.logout(context);
        UploadCondition.setUploadCondition(context,UploadCondition.WIFI_ONLY);
        Intent intent = new Intent(this, AcLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
