/*
 * Opens on app start, checks the link to the unit and sends the next screen by reply. With a
 * working link it asks for the current mode. It shows PowerScreen when no mode is set or power is
 * off, and MainActivity otherwise or on a power-on reply. Without a link it shuts down the manager
 * and goes back to SplashActivity.
 */
package com.obdetia.dualiplugr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.utils.SMode;

public class LauncherActivity extends BaseActivity {
    private CommunicationManager mCommunicationManager;

    @Override
    void refresh(int group, int command) {
        switch (group) {
            case Comm.NS_GROUP_SYSTEM:
            switch (command) {
                case Comm.NS_SYS_POWER_RES:
                    // A power reply opens the main screen only when the unit reports power on.
                    if (!Comm.getInstance().NS_POWER_OFF) {
                        startMainActivity();
                    }
                    break;

                default:
                    break;
            }
            break;

            case Comm.NS_GROUP_MODE_CHANGE:
                // The current-mode reply goes to the power screen when no mode is set or power is
                // off. Any other mode-change message goes to the main screen.
                if (command == Comm.NS_MODE_CURRENT_RES && (Comm.getInstance().mModeType == SMode.MODE_NONE || Comm.getInstance().NS_POWER_OFF)) {
                    Intent it = new Intent(this, PowerScreen.class);
                    startActivity(it);
                    finish();
                } else {
                    Log.d("debug", "LauncherActivity-->Comm.NS_GROUP_MODE_CHANGE-->startMainActivity");
                    startMainActivity();
                }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);

        mCommunicationManager = CommunicationManager.getInstance(getApplicationContext());
        // Needs both the shared status flag and a live connection; the mode reply is handled in
        // refresh.
        if (Comm.getInstance().NS_COMMUNICATION_ISOK && mCommunicationManager.isConnected()) {
            CommunicationManager.getInstance(LauncherActivity.this).mode_current_req();
        } else {
            mCommunicationManager.onDestroy();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    private void startMainActivity() {
        Intent it = new Intent(LauncherActivity.this, MainActivity.class);
        startActivity(it);
        // Finishing keeps the launcher off the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mCommunicationManager != null) {
            // Back shuts down the connection before closing, since the launcher sent no screen
            // onward.
            mCommunicationManager.onDestroy();
        }

        finish();
    }
}
