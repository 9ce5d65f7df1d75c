/*
 * Shows the ac_vector layout and leaves the screen only through the start button's click handler,
 * apart from the system back action.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlalix.boluoyouji.R;

/**
 * First-run introduction, started by LoadingActivity while sp_user APP_IS_FIRST_RUN is unset.
 * Records that the first run is over and goes on to the login screen after a tap on the start
 * button.
 */
public class VectorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_vector);
        findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the flag is stored before the login screen
                // starts. If it stayed unset, LoadingActivity would route the next launch here
                // again.
                getSharedPreferences("sp_user", MODE_PRIVATE).edit().putBoolean("APP_IS_FIRST_RUN", false).commit();
                startActivity(new Intent(VectorActivity.this, AcLogin.class));
                // finish() takes this screen off the back stack, so pressing back on the login
                // screen does not return here.
                finish();
            }
        });
    }
}
