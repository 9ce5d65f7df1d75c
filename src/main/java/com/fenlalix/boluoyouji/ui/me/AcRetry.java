/*
 * Screen shown when the connection is lost. Tapping retry checks connectivity, and only when a
 * network is connected or connecting does it broadcast the UPDATA action and close itself.
 * Otherwise the tap does nothing and the screen stays open.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.Button;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;

public class AcRetry extends AcWithHeader {


    /**
     * Action name of the broadcast sent when a retry succeeds; a receiver must register for this
     * exact string to get it.
     */
    public static final String UPDATA = "updata_index";
    private Context context = null;

    @Override
    protected void initView() {
        setFrameView(R.layout.ac_re_try_connect,  -1, -1,"波罗游迹",
                null);


        context = this;
        Button btretry = (Button) findViewById(R.id.bt_retry);
        btretry.setOnClickListener(onClickListener);

    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        switch (id) {
            case R.id.bt_retry:
                if (isNetworkConnected()) {
                    Intent i = new Intent();
                    i.setAction(UPDATA);
                    sendBroadcast(i);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when there is no active network, and otherwise whether that network is
     * connected or still connecting.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnectedOrConnecting();
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        }

        // Returns true for every key, so each key press, Back included, is reported as handled.
        return true;
    }
}
