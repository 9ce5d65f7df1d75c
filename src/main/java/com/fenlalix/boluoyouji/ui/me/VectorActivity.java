package com.fenlalix.boluoyouji.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlalix.boluoyouji.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * First-run introduction, started by LoadingActivity while sp_user APP_IS_FIRST_RUN is unset.
 * Records that the first run is over and goes on to the login screen after a tap on the start
 * button or three seconds, whichever comes first.
 */
public class VectorActivity extends Activity {
    private Timer timer = new Timer();
    private boolean goneOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_vector);
        findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                goOn();
            }
        }, 3000);
    }

    private synchronized void goOn() {
        if (goneOn) {
            return;
        }
        goneOn = true;
        timer.cancel();
        getSharedPreferences("sp_user", MODE_PRIVATE).edit().putBoolean("APP_IS_FIRST_RUN", false).commit();
        startActivity(new Intent(VectorActivity.this, AcLogin.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
