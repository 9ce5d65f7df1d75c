/*
 * Lets the user choose when trip data may be uploaded, and stores the choice through
 * UploadCondition. initView reads the stored value and marks the matching row as selected. Each
 * tap on a row arrives through clickProcess, and setCurOption then writes the new value and
 * updates the rows so that one of them shows as selected. The forbidden row is hidden, so that
 * value is reached only by repeated Wi-Fi taps. Umeng session tracking is paired between
 * onPostResume and onPause.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.view.View;
import android.widget.LinearLayout;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.UploadCondition;
import com.umeng.analytics.MobclickAgent;

/**
 * 游迹上传条件设置页
 */
public class AcUploadCondition extends AcWithHeader
{
    private LinearLayout lbtWifi;			// Wifi选项
    private LinearLayout lbtAll;		// 不限选项
    private LinearLayout lbtClose;			// 屏蔽选项

    /**
     * Time in milliseconds of the last counted Wi-Fi tap. Because it starts at 0, the very first
     * tap always counts.
     */
    long exitTime = 0;
    /**
     * Number of counted Wi-Fi taps. It is only ever incremented and lasts just for this activity
     * instance.
     */
    int clickCount = 0;

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView()
    {
        setFrameView(R.layout.ac_me_upload_condition, R.mipmap.ic_arrow_left_white, -1, "游迹上传条件", null);
        lbtWifi = (LinearLayout)findViewById(R.id.lbt_wifi);
        lbtAll = (LinearLayout)findViewById(R.id.lbt_all);
        lbtClose = (LinearLayout)findViewById(R.id.lbt_close);
        // The forbidden row is hidden, but it still gets the click listener and is still included
        // in the selection updates below.
        lbtClose.setVisibility(View.GONE);
        lbtWifi.setOnClickListener(onClickListener);
        lbtAll.setOnClickListener(onClickListener);
        lbtClose.setOnClickListener(onClickListener);

        // 显示当前上传条件选项
        int flag = UploadCondition.getUploadCondition(this);
        // There is no default branch, so a stored value other than the three constants leaves
        // every row unselected.
        switch (flag)
        {
            case UploadCondition.WIFI_ONLY:
                lbtWifi.setSelected(true);
                lbtAll.setSelected(false);
                lbtClose.setSelected(false);
                break;
            case UploadCondition.ALL_OK:
                lbtWifi.setSelected(false);
                lbtAll.setSelected(true);
                lbtClose.setSelected(false);
                break;
            case UploadCondition.FORBIDDEN:
                lbtWifi.setSelected(false);
                lbtAll.setSelected(false);
                lbtClose.setSelected(true);
                break;
        }
    }

    @Override
    protected void clickProcess(int id)
    {
        super.clickProcess(id);
        setCurOption(id);
    }

    private void setCurOption(int opId)
    {
        if(opId == R.id.lbt_wifi)
        {
            // 每隔1秒以上的点击计一次，计数超过5次后切换为屏蔽上传
            if (System.currentTimeMillis() - exitTime > 1000) {
                exitTime = System.currentTimeMillis();
                clickCount++;
            }

            // The sixth counted tap brings the count to 6 and switches the setting to FORBIDDEN.
            // From then on, each Wi-Fi tap writes FORBIDDEN again without changing which row looks
            // selected.
            if(clickCount > 5){
                UploadCondition.setUploadCondition(this, UploadCondition.FORBIDDEN);
                MyToast.showToast("达芬奇密码已被破解", this);
            }else {
                lbtWifi.setSelected(true);
                lbtAll.setSelected(false);
                lbtClose.setSelected(false);
                UploadCondition.setUploadCondition(this, UploadCondition.WIFI_ONLY);
            }

        } else if(opId == R.id.lbt_all)
        {
            lbtWifi.setSelected(false);
            lbtAll.setSelected(true);
            lbtClose.setSelected(false);
            UploadCondition.setUploadCondition(this, UploadCondition.ALL_OK);
        } else if(opId == R.id.lbt_close)
        {
            lbtWifi.setSelected(false);
            lbtAll.setSelected(false);
            lbtClose.setSelected(true);
            UploadCondition.setUploadCondition(this, UploadCondition.FORBIDDEN);
        }
    }

}
