/*
 * Button panel that sends one-way remote key codes to the unit. Each button's tag string picks a
 * command byte from Comm, and onClick sends that byte with a data byte and the command's bitwise
 * complement through CommunicationManager. No replies are handled, since refresh is empty. The
 * screen reacts to the connection only by returning to SplashActivity on disconnect or by opening
 * Bluetooth settings when no device is paired. Back ends the connection and the whole process
 * instead of returning to an earlier screen.
 */
package com.obdetia.dualiplugr;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.listener.BluetoothConnectListener;
import com.obdetia.dualiplugr.utils.DLog;

public class OnewayRemote extends BaseActivity implements View.OnClickListener {

    ImageButton ow_power,ow_mode,ow_mute,ow_volup,ow_voldown,ow_prev,ow_next,
            ow_play,ow_stop,ow_preset1,ow_preset2,ow_preset3,
    ow_preset4,ow_preset5,ow_preset6,ow_band,ow_loudness;
    TextView tvAppVersion;
    /**
     * The three bytes sent on each tap; data is set to 0x00 in onCreate and nothing in this class
     * changes it.
     */
    byte data, command, complement;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oneway_remote_temp);

        data = 0x00;
        ow_mode = (ImageButton) findViewById(R.id.oneway_mode);
        ow_mode.setOnClickListener(this);

        ow_power = (ImageButton) findViewById(R.id.oneway_power);
        ow_power.setOnClickListener(this);

        ow_mute = (ImageButton) findViewById(R.id.oneway_mute);
        ow_mute.setOnClickListener(this);

        ow_next = (ImageButton) findViewById(R.id.oneway_next);
        ow_next.setOnClickListener(this);
        ow_prev = (ImageButton) findViewById(R.id.oneway_prev);
        ow_prev.setOnClickListener(this);

        ow_volup = (ImageButton) findViewById(R.id.oneway_volup);
        ow_volup.setOnClickListener(this);

        ow_voldown = (ImageButton) findViewById(R.id.oneway_voldown);
        ow_voldown.setOnClickListener(this);

        ow_play = (ImageButton) findViewById(R.id.oneway_play);
        ow_play.setOnClickListener(this);

        ow_stop = (ImageButton) findViewById(R.id.oneway_stop);
        ow_stop.setOnClickListener(this);

        ow_preset1 = (ImageButton) findViewById(R.id.oneway_preset1);
        ow_preset1.setOnClickListener(this);

        ow_preset2 = (ImageButton) findViewById(R.id.oneway_preset2);
        ow_preset2.setOnClickListener(this);

        ow_preset3 = (ImageButton) findViewById(R.id.oneway_preset3);
        ow_preset3.setOnClickListener(this);

        ow_preset4 = (ImageButton) findViewById(R.id.oneway_preset4);
        ow_preset4.setOnClickListener(this);

        ow_preset5 = (ImageButton) findViewById(R.id.oneway_preset5);
        ow_preset5.setOnClickListener(this);

        ow_preset6 = (ImageButton) findViewById(R.id.oneway_preset6);
        ow_preset6.setOnClickListener(this);

        ow_band = (ImageButton) findViewById(R.id.oneway_band);
        ow_band.setOnClickListener(this);

        ow_loudness = (ImageButton) findViewById(R.id.oneway_loud);
        ow_loudness.setOnClickListener(this);

        tvAppVersion = (TextView) findViewById(R.id.textView18);
        // The version label is a fixed string set in code, not read from the package.
        tvAppVersion. setText("App. v1.0.3");

        DLog.v("oneWay remote onCreate");

        // Only disconnect and missing-pairing events act on this screen; connect and timeout
        // callbacks are empty.
        CommunicationManager.getInstance(this).setListener(new BluetoothConnectListener() {
            @Override
            public void onConnect(boolean isReconnect, boolean isScanWaiting) {

            }

            @Override
            public void onDisconnect(int reason) {
                DLog.v("oneWay remote onDisconnect");
                // On disconnect the app goes back to the splash screen and this remote closes.
                Intent splash_intent = new Intent(OnewayRemote.this, SplashActivity.class);
                startActivity(splash_intent);
                finish();
            }

            @Override
            public void connectTimeout() {

            }

            @Override
            public void noBondedDevice() {
                // Shows the pairing hint, then opens the system Bluetooth settings.
                Toast.makeText(OnewayRemote.this, R.string.pairing_first,Toast.LENGTH_SHORT).show();
                Intent bt_state_change = new Intent();
                bt_state_change.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(bt_state_change);
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Buttons are told apart by the tag string on the view, not by view id, so each button
        // needs a tag; the cases run from "101" to "118" with none for "105".
        String mbtnID = ((ImageButton) v).getTag().toString();
        // Each command byte is sent together with its bitwise complement
        switch (mbtnID) {
            case "101":
                command = Comm.owSend_mode;
                // The ~ operator works on an int, so the cast brings the result back to a byte;
                // for a command of 0x05, ~ gives 0xFFFFFFFA and the cast leaves 0xFA.
                complement = (byte) ~command;
                break;
            case "102":
                command = Comm.owSend_power;
                complement = (byte) ~command;
                break;
            case "103":
                command = Comm.owSend_mute;
                complement = (byte) ~command;
                break;
            case "104":
                command = Comm.owSend_next;
                complement = (byte) ~command;
                break;
            case "106":
                command = Comm.owSend_volume_up;
                complement = (byte) ~command;
                break;
            case "107":
                command = Comm.owSend_prev;
                complement = (byte) ~command;
                break;
            case "108":
                command = Comm.owSend_volume_down;
                complement = (byte) ~command;
                break;
            case "109":
                command = Comm.owSend_playpause;
                complement = (byte) ~command;
                break;
            case "110":
                command = Comm.owSend_stop;
                complement = (byte) ~command;
                break;
            case "111":
                command = Comm.owSend_preset1;
                complement = (byte) ~command;
                break;
            case "112":
                command = Comm.owSend_preset2;
                complement = (byte) ~command;
                break;
            case "113":
                command = Comm.owSend_preset3;
                complement = (byte) ~command;
                break;
            case "114":
                command = Comm.owSend_preset4;
                complement = (byte) ~command;
                break;
            case "115":
                command = Comm.owSend_preset5;
                complement = (byte) ~command;
                break;
            case "116":
                command = Comm.owSend_preset6;
                complement = (byte) ~command;
                break;
            case "117":
                command = Comm.owSend_band;
                complement = (byte) ~command;
                break;
            case "118":
                command = Comm.owSend_loudness;
                complement = (byte) ~command;
                break;
            default:
                break;
        }
        // Sends the bytes in the order command, data, complement.
        CommunicationManager.getInstance(this).writeToOneWayRemote(command,data,complement);
    }

    /**
     * Replies from the unit are not shown on this screen.
     */
    @Override
    void refresh(int group, int command) {

    }
    @Override
    public void onBackPressed() {
        DLog.d("OnewayRemote onDestroy()");
        // The shared link is closed first, then the app's own process is killed, so back leaves
        // the app instead of showing an earlier activity.
        CommunicationManager.getInstance(this).onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
