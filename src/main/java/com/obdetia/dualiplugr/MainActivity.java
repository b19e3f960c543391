/*
 * Main menu for choosing the unit's source mode over the shared CommunicationManager link, with
 * Comm holding the cached mode, the per-mode enable flags and the device-presence flags. onResume
 * draws the buttons from the cached mode and asks the unit for its current mode. A mode tap clears
 * the playback fields in Comm, sends a mode change and shows a blocking spinner. refresh closes
 * the spinner when a mode-change or function-list reply arrives, and an eight-second timer closes
 * it otherwise. When the reply follows a tap, entryMode opens the screen for the reported mode; a
 * disconnect sends the app back to SplashActivity.
 */
package com.obdetia.dualiplugr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.listener.BluetoothConnectListener;
import com.obdetia.dualiplugr.utils.PDialog;
import com.obdetia.dualiplugr.utils.SMode;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_ENABLE_BT = 2;
    public ImageButton menu_radio, menu_disc, menu_rear_av, menu_front_aux, menu_bt, btn_info;
    PDialog mDialog;
    Dialog mProgress;
    private int mWidthPixels;
    private int mHeightPixels;
    /**
     * retryConnect is raised only in onDisconnect and is read and cleared in onDestroy, so the
     * connection teardown there is skipped once after a disconnect restart.
     */
    private boolean isConnected = true, retryConnect = false, mUserSelected = false;
    /**
     * Fallback timer for the progress dialog: SetTimer replaces it on each show, and
     * killProgressDlg and onDestroy cancel it and set it to null.
     */
    private TimerTask mTaskTimer;
    private Timer mTimer;
    /**
     * timer1 and timer2 are created with the activity and cancelled in onDestroy, which ends their
     * background threads.
     */
    Timer timer1 =new Timer();
    Timer timer2  =new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_axv152bt);
        menu_radio = (ImageButton) findViewById(R.id.menu_radio);
        menu_radio.setOnClickListener(this);
        menu_disc = (ImageButton) findViewById(R.id.menu_disc);
        menu_disc.setOnClickListener(this);
        menu_rear_av = (ImageButton) findViewById(R.id.menu_rear_av);
        menu_rear_av.setOnClickListener(this);
        menu_front_aux = (ImageButton) findViewById(R.id.menu_front_aux);
        menu_front_aux.setOnClickListener(this);
        menu_bt = (ImageButton) findViewById(R.id.menu_bt);
        menu_bt.setOnClickListener(this);
        btn_info = (ImageButton) findViewById(R.id.infor_button);
        btn_info.setOnClickListener(this);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only noBondedDevice and onDisconnect act here; connect and timeout events are ignored by
        // this screen.
        CommunicationManager.getInstance(this).setListener(new BluetoothConnectListener() {

            @Override
            public void onConnect(boolean ok, boolean isInitial) {
            }

            @Override
            public void noBondedDevice() {
                // With no paired device the user is sent straight to the system Bluetooth settings
                // to pair one.
                Toast.makeText(MainActivity.this, R.string.pairing_first, Toast.LENGTH_SHORT).show();
                Intent bt_state_change = new Intent();
                bt_state_change.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(bt_state_change);
            }

            @Override
            public void onDisconnect(int reason) {
                Intent splash_intent = new Intent(MainActivity.this, SplashActivity.class);
                startActivity(splash_intent);
                // Raised before finish so that the onDestroy this triggers leaves the shared
                // connection open for the splash screen.
                retryConnect = true;
                finish();
            }

            @Override
            public void connectTimeout() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        removeOthers();
        // The buttons are drawn first from the cached mode; the current-mode request then brings a
        // reply through refresh that redraws them from fresh data.
        setMenuStatus(Comm.getInstance().mModeType);
        CommunicationManager.getInstance(this).mode_current_req();
    }

    /**
     * Builds a new non-cancelable dialog holding only a spinner on each call, then arms the
     * eight-second fallback so the dialog closes even if no reply arrives.
     */
    public void showProgressDlg() {

        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        SetTimer();
    }

    public void killProgressDlg() {

        // Nothing to close if no dialog was ever shown; the timer is cancelled first so its
        // delayed dismiss cannot fire after the reply has already closed the dialog.
        if (mProgress != null) {
            if(mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }
            mProgress.dismiss();
        }
    }

    /**
     * Cancels any earlier timer and schedules a one-shot task 8000 ms ahead. Timer runs its task
     * on its own thread, so the dismiss is posted to the main looper, because dialogs may only be
     * touched on the UI thread.
     */
    public void SetTimer() {
        if (mTimer != null) mTimer.cancel();
        mTaskTimer = new TimerTask() {
            @Override
            public void run() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                    }
                });
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTaskTimer, 8000);
    }

    /**
     * Cancels the timer but keeps the field; killProgressDlg also sets it to null.
     */
    public void KillTimer() {
        if (mTimer != null) mTimer.cancel();
    }

    @Override
    public void onClick(View v) {

        // Every tap, including the info button, clears the shared play-time strings and track
        // counters before anything else runs.
        Comm.getInstance().NS_Current_PlayTime = "";
        Comm.getInstance().NS_Rest_PlayTime = "";
        Comm.getInstance().NS_Current_PlayingFileIndex = 0;
        Comm.getInstance().NS_Current_Total_Music_Count = 0;
        // Set for a mode tap, so the next mode report opens a mode screen; the info button clears
        // it again.
        mUserSelected = true;
        switch (v.getId()) {
            case R.id.menu_radio:
                CommunicationManager.getInstance(this).modeChange(SMode.MODE_RADIO, 1);
                showProgressDlg();
                break;
            case R.id.menu_disc:
                CommunicationManager.getInstance(this).modeChange(SMode.MODE_DISC, 1);
                showProgressDlg();
                break;
            case R.id.menu_front_aux:
                CommunicationManager.getInstance(this).modeChange(SMode.MODE_AUXIN2, 1);
                showProgressDlg();
                break;
            case R.id.menu_rear_av:
                CommunicationManager.getInstance(this).modeChange(SMode.MODE_AUXIN, 1);
                showProgressDlg();
                break;
            case R.id.menu_bt:
                // Bluetooth mode is only requested when checkA2DP passes; otherwise no mode change
                // is sent and no spinner is shown, only the pairing prompt.
                if( CommunicationManager.getInstance(this).checkA2DP()) {
                    CommunicationManager.getInstance(this).modeChange(SMode.MODE_BLUETOOTH, 1);
                    showProgressDlg();
                } else {
                    cannotUseBluetooth();
                }
                break;
            case R.id.infor_button:
                // Opening the info screen must not let a pending mode reply open a mode screen on
                // return, so the flag set above is cleared again.
                mUserSelected = false;
                Intent intent = new Intent(this,AboutApp.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens the power screen on top of this menu.
     */
    public void Call_PowerScrInNull(){
        Intent intent = new Intent(this, PowerScreen.class);
        startActivity(intent);
    }

    /**
     * Creates a new PDialog on each call and sets the message after show; onPause hides whichever
     * one is current.
     */
    public void dialogToast(String mstring) {
        mDialog = new PDialog(this, R.style.dialog);
        mDialog.show();
        mDialog.setMessage(mstring);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is hidden rather than dismissed when the screen pauses.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.hide();
        }

    }

    public void cannotUseBluetooth() {
        AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
        // The %s is filled with Comm's MS_MACHINE_SN. The positive button opens the system
        // Bluetooth settings, and the negative button only closes the dialog.
        gsDialog.setMessage(String.format("There is no Bluetooth Audio, \nPlease pair a %s in the Bluetooth Setting.",
                Comm.getInstance().MS_MACHINE_SN))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent goBt = new Intent();
                        goBt.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(goBt);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        gsDialog.create().show();
    }

    /**
     * Clears every selection first so at most one button stays selected. MODE_NONE and any mode
     * without a case below leave all of them unselected, and each button's enabled state then
     * comes from its flag in Comm.
     */
    public void setMenuStatus(SMode mode) {
        menu_radio.setSelected(false);
        menu_disc.setSelected(false);
        menu_rear_av.setSelected(false);
        menu_front_aux.setSelected(false);
        menu_bt.setSelected(false);

        switch (mode) {
            case MODE_NONE:
                break;
            case MODE_RADIO:
                menu_radio.setSelected(true);
                break;
            case MODE_DISC:
                menu_disc.setSelected(true);
                break;
            case MODE_AUXIN:
                menu_rear_av.setSelected(true);
                break;
            case MODE_AUXIN2:
                menu_front_aux.setSelected(true);
                break;
            case MODE_BLUETOOTH:
                menu_bt.setSelected(true);
                break;
        }
        setEnable(menu_radio, Comm.getInstance().NS_UI_MODE_RADIO);
        setEnable(menu_disc, Comm.getInstance().NS_UI_MODE_DISC);
        setEnable(menu_bt, Comm.getInstance().NS_UI_MODE_BLUETOOTH);
        setEnable(menu_front_aux, Comm.getInstance().NS_UI_MODE_AUXIN2);
        setEnable(menu_rear_av, Comm.getInstance().NS_UI_MODE_AUXIN);

    }

    private void setEnable(View view, boolean isEnable) {
        if (view != null) {
            view.setEnabled(isEnable);
            // Disabled buttons are drawn at 20% opacity and enabled ones fully opaque.
            view.setAlpha(isEnable ? 1.0f : 0.2f);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        timer1.cancel();
        timer2.cancel();

        // The shared connection is torn down only on a real exit, when no other screen is left;
        // after a disconnect-driven restart the splash screen still needs it, and a main menu
        // that a new one replaced (removeOthers) leaves the link to it.
        if (!retryConnect && !iPlugApp.hasActivities()) {
            CommunicationManager.getInstance(this).onDestroy();
        }
        retryConnect = false;
    }

    @Override
    public void onBackPressed() {
        // Back closes only this menu; no connection teardown is added beyond what onDestroy does.
        finish();
    }

    @Override
    void refresh(int group, int command) {
        // The unit's status reply and any mode-change reply end the wait: the dialog closes and
        // the menu is redrawn from the cached mode.
        switch (group) {
            // Group 0 is accepted and ignored.
            case 0:
                break;
            case Comm.NS_GROUP_GENERAL:
                if (command == Comm.NS_GEN_FUNCLIST_RES) {
                    killProgressDlg();
                    setMenuStatus(Comm.getInstance().mModeType);
                }
                break;

            case Comm.NS_GROUP_MODE_CHANGE:
                killProgressDlg();
                setMenuStatus(Comm.getInstance().mModeType);

                // A mode screen opens only for a reply that follows a user tap. The flag is
                // cleared before entryMode, so a second mode report cannot open a second screen.
                if (mUserSelected) {
                    mUserSelected = false;
                    entryMode(command);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Maps a mode reply code to its screen. Disc, USB and iPod first check their presence flag in
     * Comm and show a message instead, and Bluetooth repeats the A2DP check. A code with no case
     * here does nothing.
     */
    private void entryMode(int modeNo) {

        switch (modeNo) {
            case Comm.NS_MODE_RADIO_RES:
                Intent intent = new Intent(this, RadioChannel.class);
                startActivity(intent);
                break;
            case Comm.NS_MODE_DISC_RES:
                if (Comm.getInstance().NS_DISC_EXIST) {
                    Intent disc_intent = new Intent(this, DiscScreen.class);
                    startActivity(disc_intent);
                } else {
                    dialogToast("There is no Disc, \n please insert Disc.");
                }
                break;
            case Comm.NS_MODE_USB_RES:

                if (!Comm.getInstance().NS_USB_DEVICE) {
                    Toast.makeText(this, "There is no USB Device, insert USB.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent usb_intent = new Intent(this, MusicList.class);
                    startActivity(usb_intent);
                }
                break;
            case Comm.NS_MODE_AUXIN_RES:
                Intent intent_rear = new Intent(this, RearAV.class);
                startActivity(intent_rear);
                break;
            case Comm.NS_MODE_IPOD_RES:
                if(!Comm.getInstance().NS_IPOD_DEVICE){
                    Toast.makeText(this, "There is no IPOD, please connect IPOD.", Toast.LENGTH_SHORT).show();
                }else {
                    Intent ipod_intent = new Intent(this, IPodScreen.class);
                    startActivity(ipod_intent);
                }
                break;
            case Comm.NS_MODE_BLUETOOTH_RES:
                if( CommunicationManager.getInstance(this).checkA2DP()) {
                    Intent intent_Bt = new Intent(this, BTModeScr.class);
                    startActivity(intent_Bt);
                } else {
                    cannotUseBluetooth();
                }
                break;
            case Comm.NS_MODE_AUXIN2_RES:
                Intent intent_AuxIn2 = new Intent(this, FrontAuxControl.class);
                startActivity(intent_AuxIn2);
                break;
        }
    }
}
