package com.obdetia.dualiplugr;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.utils.SMode;

import java.util.Calendar;

public class PowerScreen extends BaseActivity {
    ImageButton pwrbtn;
    Dialog mProgress ;
    private TextView mCopyRight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_screen);

        mCopyRight = (TextView) findViewById(R.id.tv_copyright);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        mCopyRight.setText(String.format(getResources().getString(R.string.copyright), year));


        pwrbtn =(ImageButton) findViewById(R.id.power_button);
        pwrbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends power_onoff with 1, where PowerOptionPopup's Power Off sends 0; leaving
                // this screen waits for the unit's reply through refresh.
                CommunicationManager.getInstance(PowerScreen.this).power_onoff(1);
            }
        });

    }
    public void showProgressDlg() {

        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgress.show();
    }
    public void killProgressDlg() {

        // mProgress stays null until showProgressDlg runs, so this check lets refresh call it on
        // every reply.
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    void refresh(int group, int command) {

        switch (group) {
            case Comm.NS_GROUP_MODE_CHANGE:
                killProgressDlg();
                // Leaves only while NS_POWER_OFF is set, unless the report is the current-mode
                // reply with no active mode, and clears the flag so a later report does not open
                // the main menu again.
                if ((command != Comm.NS_MODE_CURRENT_RES || Comm.getInstance().mModeType != SMode.MODE_NONE) && Comm.getInstance().NS_POWER_OFF) {
                    Intent intent = new Intent(this,MainActivity.class);
                    startActivity(intent);
                    Comm.getInstance().NS_POWER_OFF = false;
                    finish();
                }
                break;
            case Comm.NS_GROUP_SYSTEM:
                // The power reply opens the main menu only when the unit is not marked as powered
                // off.
                if(command == Comm.NS_SYS_POWER_RES){

                    killProgressDlg();
                    if( !Comm.getInstance().NS_POWER_OFF) {
                        Intent intent = new Intent(this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onBackPressed() {

    }

}
