/*
 * Drives the AUX-in screen, where only the volume, home, power and speaker controls act: play,
 * next and previous are disabled and the camera button is hidden. Volume lives in the Comm
 * singleton (Volume_Value, Volume_Max, Volume_Mute). Each button press or seek bar change updates
 * that shared state first and then sends it with CommunicationManager.set_Volume. onCreate ends by
 * requesting the main volume info, and the volume and mute replies that reach refresh call
 * setVol_ctrl to redraw the bar and mute icon from Comm. A mode-change reply that leaves AUX in
 * closes the screen.
 */
package com.obdetia.dualiplugr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.utils.SMode;

public class RearAV extends BaseActivity {

    SeekBar vol_ctrl;
    ImageButton vol_down;
    ImageButton vol_up;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rearav_screen_axv152bt);

        ImageButton btn_play = (ImageButton) findViewById(R.id.control_play);
        ImageButton btn_prev_song = (ImageButton) findViewById(R.id.control_prev_button);
        ImageButton btn_next_song = (ImageButton) findViewById(R.id.control_next_button);
        ImageButton btn_home = (ImageButton) findViewById(R.id.home_button);
        ImageButton btn_camera = (ImageButton) findViewById(R.id.camera_button);
        ImageButton btn_power = (ImageButton) findViewById(R.id.control_power_button);
        ImageButton btn_speaker = (ImageButton) findViewById(R.id.control_speaker);

        // Hidden here, but its click handler, which opens the camera view, is still attached.
        btn_camera.setVisibility(View.INVISIBLE);

        vol_ctrl = (SeekBar) findViewById(R.id.VolumnSeekBar);
        vol_down = (ImageButton) findViewById(R.id.volume_button_down);
        vol_up = (ImageButton) findViewById(R.id.volume_button_up);

        vol_ctrl.setThumbOffset(2);

        // The bar starts from the last volume kept in Comm, before any reply from the device has
        // arrived.
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

        // The mute icon shows when the volume is zero or mute is on, which is the same rule
        // setMute_ctrl applies.
        if (Comm.getInstance().Volume_Value == 0 || Comm.getInstance().Volume_Mute==true) {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        } else {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        }

        vol_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement, then clamp: at 0 the value goes to -1 and back to 0, and set_Volume
                // is still sent with 0.
                Comm.getInstance().Volume_Value--;
                if(Comm.getInstance().Volume_Value < 0) Comm.getInstance().Volume_Value = 0;
                // setProgress fires onProgressChanged when the value changes, and that listener
                // swaps the down icon.
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(RearAV.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });
        // A long press flips Volume_Mute locally and sends mute. The icon is not touched here;
        // setVol_ctrl redraws it when a mute reply reaches refresh.
        vol_down.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                if (Comm.getInstance().Volume_Mute!=true) {
                    Comm.getInstance().Volume_Mute = true;
                } else {
                    Comm.getInstance().Volume_Mute = false;
                }
                CommunicationManager.getInstance(RearAV.this).mute();
                return true;
            }
        });

        vol_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comm.getInstance().Volume_Value++;
                // Clamp at Volume_Max: with a maximum of 30, a press at 30 goes to 31 and back to
                // 30.
                if(Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max) Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(RearAV.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });

        vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The icon here depends on progress alone; Volume_Mute is not consulted.
                if (progress < 1) {
                    vol_down.setBackgroundResource(R.drawable.volumn_mute1);
                } else {
                    vol_down.setBackgroundResource(R.drawable.volumn_down1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is stored and sent only when the drag ends, so one drag produces one
                // set_Volume call.
                Comm.getInstance().Volume_Value = seekBar.getProgress();
                CommunicationManager.getInstance(RearAV.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });
        btn_play.setEnabled(false);
        btn_next_song.setEnabled(false);
        btn_prev_song.setEnabled(false);

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunicationManager.getInstance(RearAV.this).openCameraView();
            }
        });

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Power and speaker settings open as separate screens, and this one stays
                // underneath.
                Intent intent = new Intent(v.getContext(), PowerOptionPopup.class);
                startActivity(intent);
            }
        });
        btn_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PYSpeakerSet.class);
                startActivity(intent);
            }
        });

        // When the reply to this request reaches refresh as NS_MAIN_VOL_INFO_RES, setVol_ctrl
        // fills the bar.
        CommunicationManager.getInstance(this).main_volume_info_req();
    }

    public void showAniScr(View v) {
        Intent in = new Intent(v.getContext(), waitAnimation.class);
        startActivity(in);
    }

    public void setMute_ctrl() {
        // Returns early if onCreate has not yet looked up vol_down.
        if(vol_down == null) return;

        if (Comm.getInstance().Volume_Mute==true || Comm.getInstance().Volume_Value == 0) {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        } else {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        }
    }

    public void setVol_ctrl() {
        if(vol_ctrl == null) return;
        // Max is set before progress so a value above the old maximum is not cut down. With max 30
        // and a new max of 40, a value of 35 set first would be clamped to 30.
        vol_ctrl.setMax(Comm.getInstance().Volume_Max);
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
        setMute_ctrl();
    }

    @Override
    void refresh(int group, int command) {
        // Refresh the volume controls only for the replies that carry volume or mute data.
        if (Comm.NS_GROUP_SYSTEM == group) {
            if (Comm.NS_SYS_MUTE_RES == command || Comm.NS_SYS_SET_VOL_RES == command) {
                setVol_ctrl();
            }
        } else if (Comm.NS_GROUP_INFO == group) {
            if (Comm.NS_VOL_INFO_RES == command || Comm.NS_MAIN_VOL_INFO_RES == command) {
                setVol_ctrl();
            }
        }
        else if (Comm.NS_GROUP_MODE_CHANGE == group) {
            // leave this screen once the source is no longer AUX in
            if(Comm.getInstance().mModeType != SMode.MODE_AUXIN) {
                this.finish();
            }
        }
    }
}
