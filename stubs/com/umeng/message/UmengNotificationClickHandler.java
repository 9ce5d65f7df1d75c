// Stand-in for the Umeng push service (not served, push is not rebuilt): the handler apps extend for notification clicks.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /**
     * Starts nothing, where Umeng's click handler launches the activity named in msg.activity.
     */
    public void openActivity(Context context, UMessage msg) {
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
