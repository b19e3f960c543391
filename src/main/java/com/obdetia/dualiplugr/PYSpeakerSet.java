/*
 * Drives a settings screen for a zoned audio system: it shows zone on/off and volume, a named EQ
 * preset with bass, middle and treble levels, balance, fader, loudness, beep and mute, all read
 * from and written to the shared Comm singleton. Button handlers change a value in Comm, send a
 * request through CommunicationManager and show a spinner dialog. Replies come back through
 * refresh, which clears the spinner and redraws only the section matching the reply's group and
 * command. The spinner closes either on that refresh or after a 5000 ms timer, whichever comes
 * first.
 */
package com.obdetia.dualiplugr;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class PYSpeakerSet extends BaseActivity {


    LinearLayout front_layout;
    LinearLayout zone1_layout;
    LinearLayout zone2_layout;
    LinearLayout zone3_layout;
    LinearLayout zone_vol;
    LinearLayout zone_ctrl;


    /**
     * Bass, middle and treble are stored as 0..MAX_BASE_EQ_VALUE (0..14) with MAX_EQ_VALUE (7) as
     * the flat midpoint, so they are shown as -7..+7, using two half bars of max 7 each.
     */
    private static final int MAX_EQ_VALUE = 7;
    private static final int MAX_BASE_EQ_VALUE = 14;


    ProgressBar my_progBarFront;
    ProgressBar my_progBarZone1;
    ProgressBar my_progBarZone2;
    ProgressBar my_progBarZone3;
    ProgressBar my_progBarBassLeft;
    ProgressBar my_progBarBassRight;
    ProgressBar my_progBarMiddleLeft;
    ProgressBar my_progBarMiddleRight;
    ProgressBar my_progBarTrebleLeft;
    ProgressBar my_progBarTrebleRight;
    ProgressBar my_progBarBalanceLeft;
    ProgressBar my_progBarBalanceRight;
    ProgressBar my_progBarFaderLeft;
    ProgressBar my_progBarFaderRight;

    TextView Zone1No;
    TextView Zone2No;
    TextView Zone3No;

    TextView FrontNo;
    TextView BassNo;
    TextView MiddleNo;
    TextView TrebleNo;
    TextView BalanceNo;
    TextView FaderNo;

    FrameLayout layout_speaker_frame;
    FrameLayout layout_eq_frame;
    FrameLayout layout_main_frame;
    FrameLayout layout_eq_frame37;

    public ImageButton btn_frontzone;
    public ImageButton btn_firstzone;
    public ImageButton btn_seczone;
    public ImageButton btn_thizone;

    float Posx_ZoneButton3;
    ImageButton btn_sel_speaker;
    ImageButton btn_sel_eq;
    ImageButton btn_sel_eq2;

    Button btn_cancel;

    ImageButton btn_front_up;
    ImageButton btn_front_down;
    ImageButton btn_zone1_up;
    ImageButton btn_zone1_down;
    ImageButton btn_zone2_up;
    ImageButton btn_zone2_down;
    ImageButton btn_zone3_up;
    ImageButton btn_zone3_down;

    ImageButton btn_loud_high;
    ImageButton btn_loud_low;
    ImageButton btn_loud_off;
    ImageButton btn_beep_onoff;
    ImageButton btn_loud_onoff;

    ImageButton btn_eq_up;
    ImageButton btn_eq_down;
    ImageButton btn_bassup;
    ImageButton btn_bassdown;
    ImageButton btn_middleup;
    ImageButton btn_middledown;
    ImageButton btn_trebleup;
    ImageButton btn_trebledown;
    ImageButton btn_balanceup;
    ImageButton btn_balancedown;
    ImageButton btn_faderup;
    ImageButton btn_faderdown;
    ImageButton btn_mute_onoff;

    TextView tvZone1;
    TextView tvZone2;
    TextView tvZone3;


    TextView textEqualizer;

    /**
     * Indexed by Comm EQ_TypeNo, so that value must stay in 0..4 or EQSet throws; index 0 is the
     * preset that UserEQ selects whenever a band is adjusted by hand.
     */
    String txt_equalizer[] = {"USER", "FLAT", "POP", "CLASSIC", "ROCK"};
    int value_equalizer[][] = {{0, 0, 0}, {0, 0, 0}, {-1, 0, -1}, {-1, 0, 1}, {4, 0, 3}};

    /**
     * Only used to pick the label shown before any EQ reply arrives.
     */
    int cur_eq_value = 0;
    int cur_Bass_value = 0;
    int cur_Treble_value = 0;
    int cur_Middle_value = 0;


    /**
     * Read only by InitialSpeakerVolume when the speaker tab is selected.
     */
    int selected_Front_Volume = 0;
    int selected_Zone1_Volume = 0;
    int selected_Zone2_Volume = 0;
    int selected_Zone3_Volume = 0;

View mLayoutMiddle;


    int ZoneContrlMaxValue = 0;
    /**
     * Set as the last step of onCreate; refresh ignores system and info replies until then, so
     * replies to the early requests can't redraw views before they are bound.
     */
    boolean bCreadted = false;

    /**
     * Replaced on every showProgressDlg call; killProgressDlg and the timer task dismiss whichever
     * dialog this field holds at the time they run.
     */
    Dialog mProgress;
 
    /**
     * Sends zone, EQ and main-volume info requests, builds the layout, binds views, attaches every
     * handler and then draws each section from the current Comm state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These go out before setContentView; any reply that arrives before bCreadted is set only
        // dismisses the spinner in refresh.
        CommunicationManager.getInstance(PYSpeakerSet.this).zone_info_req();
        CommunicationManager.getInstance(PYSpeakerSet.this).EQ_info_req();
        CommunicationManager.getInstance(PYSpeakerSet.this).main_volume_info_req();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaker_setting_unified);

        // Model_list 2 selects the single loudness toggle in Loud_Sector and makes displayVolume
        // and hiddenZoneControlArea return early.
        Comm.getInstance().Model_list = 2;

        btn_frontzone = (ImageButton) findViewById(R.id.zone_front);


        btn_frontzone.setVisibility(View.GONE);


        // Must run before the handlers below are attached, because it assigns almost every button
        // field they dereference.
        My_Progress_Setting();

        CommunicationManager.getInstance(PYSpeakerSet.this).zone_info_req();
        CommunicationManager.getInstance(PYSpeakerSet.this).EQ_info_req();

        // Loudness toggles between 0 and 2; in Loud_Sector any nonzero value shows as on, and 2
        // maps to the high button on other models. The redraw waits for the tone reply, which
        // refresh routes to EQSpeakerSet.
        btn_loud_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Comm.getInstance().EQ_MyLoud == 0x0) {

                    Comm.getInstance().EQ_Loudness = true;
                    Comm.getInstance().EQ_MyLoud = 2;
                } else {

                    Comm.getInstance().EQ_Loudness = false;
                    Comm.getInstance().EQ_MyLoud = 0;
                }
                CommunicationManager.getInstance(PYSpeakerSet.this).ToneFuncReq();
                showProgressDlg();
            }
        });

        // The preset label doubles as a button that opens EqualizerPopup as a separate activity.
        textEqualizer.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), EqualizerPopup.class);
                startActivity(intent);
            }

        });


        btn_cancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });


        btn_sel_speaker.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {

                SelectSpeakerEQ(0);

            }
        });

        btn_sel_eq.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {

                SelectSpeakerEQ(1);

            }
        });

        // Each zone button flips its own selected state and the matching Comm flag, then sends the
        // full speaker status. The volume arrows are enabled or disabled later by Zone_Sector,
        // which refresh runs on zone-select and zone-info replies.
        btn_frontzone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (btn_frontzone.isSelected()) {

                    btn_frontzone.setSelected(false);
                    Comm.getInstance().front_flag = false;
                } else {

                    btn_frontzone.setSelected(true);
                    Comm.getInstance().front_flag = true;
                }

                CommunicationManager.getInstance(PYSpeakerSet.this).set_Speaker_Status();
                showProgressDlg();
            }
        });

        btn_firstzone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (btn_firstzone.isSelected()) {

                    btn_firstzone.setSelected(false);
                    Comm.getInstance().zone1_flag = false;
                } else {

                    btn_firstzone.setSelected(true);
                    Comm.getInstance().zone1_flag = true;
                }

                CommunicationManager.getInstance(PYSpeakerSet.this).set_Speaker_Status();
                showProgressDlg();
            }
        });

        btn_seczone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (btn_seczone.isSelected()) {

                    btn_seczone.setSelected(false);
                    Comm.getInstance().zone2_flag = false;
                } else {

                    btn_seczone.setSelected(true);
                    Comm.getInstance().zone2_flag = true;
                }

                CommunicationManager.getInstance(PYSpeakerSet.this).set_Speaker_Status();
                showProgressDlg();
            }
        });

        btn_thizone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (btn_thizone.isSelected()) {

                    btn_thizone.setSelected(false);
                    Comm.getInstance().zone3_flag = false;
                } else {

                    btn_thizone.setSelected(true);
                    Comm.getInstance().zone3_flag = true;
                }

                CommunicationManager.getInstance(PYSpeakerSet.this).set_Speaker_Status();
                showProgressDlg();
            }
        });

        // Steps to the previous preset with wraparound; EQ_TypeNo itself is not changed here, so
        // the label updates only when EQSet runs on the reply.
        btn_eq_down.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Example: EQ_TypeNo 0 gives -1, which wraps to 4, the last entry of
                // txt_equalizer.
                int prev = Comm.getInstance().EQ_TypeNo - 1;

                if (prev < 0) {
                    prev = txt_equalizer.length - 1;
                }
                CommunicationManager.getInstance(PYSpeakerSet.this).Band3_EQ_req((byte) prev);
                showProgressDlg();
            }
        });

        // Example: EQ_TypeNo 4 gives 5, which is not less than the 5 entries and wraps to 0.
        btn_eq_up.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                int next = Comm.getInstance().EQ_TypeNo + 1;

                if (next >= txt_equalizer.length) {
                    next = 0;
                }

                CommunicationManager.getInstance(PYSpeakerSet.this).Band3_EQ_req((byte) next);
                showProgressDlg();
            }
        });

        // Each band button moves the value by one and clamps it to 0..14; the request is still
        // sent when the clamp holds the value in place. For example, EQ_Bass 14 becomes 15, is
        // reset to 14, and UserEQ runs anyway.
        btn_bassup.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {

                Comm.getInstance().EQ_Bass++;
                if (Comm.getInstance().EQ_Bass > MAX_BASE_EQ_VALUE) {

                    Comm.getInstance().EQ_Bass = MAX_BASE_EQ_VALUE;
                }

                UserEQ();
            }
        });

        btn_bassdown.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {

                Comm.getInstance().EQ_Bass--;
                if (Comm.getInstance().EQ_Bass < 0) {

                    Comm.getInstance().EQ_Bass = 0;
                }

                UserEQ();
            }
        });

        btn_middleup.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {

                Comm.getInstance().EQ_Middle++;
                if (Comm.getInstance().EQ_Middle > MAX_BASE_EQ_VALUE) {

                    Comm.getInstance().EQ_Middle = MAX_BASE_EQ_VALUE;
                }

                UserEQ();
            }
        });

        btn_middledown.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {

                Comm.getInstance().EQ_Middle--;
                if (Comm.getInstance().EQ_Middle < 0) {

                    Comm.getInstance().EQ_Middle = 0;
                }

                UserEQ();
            }
        });

        btn_trebleup.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {

                Comm.getInstance().EQ_Treble++;
                if (Comm.getInstance().EQ_Treble > MAX_BASE_EQ_VALUE) {

                    Comm.getInstance().EQ_Treble = MAX_BASE_EQ_VALUE;
                }

                UserEQ();
            }
        });

        btn_trebledown.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {

                Comm.getInstance().EQ_Treble--;
                if (Comm.getInstance().EQ_Treble < 0) {

                    Comm.getInstance().EQ_Treble = 0;
                }

                UserEQ();
            }
        });

        // Balance is clamped to 0..2*EQ_BalanceOffset, centred on the offset; with an offset of 7
        // the range is 0..14 and 7 is centre.
        btn_balanceup.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Balance++;
                int max = Comm.getInstance().EQ_BalanceOffset * 2;
                if (Comm.getInstance().EQ_Balance > max) {
                    Comm.getInstance().EQ_Balance = max;
                }

                CommunicationManager.getInstance(PYSpeakerSet.this).ToneFuncReq();
                showProgressDlg();
            }
        });

        btn_balancedown.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Balance--;
                if (Comm.getInstance().EQ_Balance < 0) {
                    Comm.getInstance().EQ_Balance = 0;
                }

                CommunicationManager.getInstance(PYSpeakerSet.this).ToneFuncReq();
                showProgressDlg();
            }
        });

        btn_faderup.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Fader++;
                // The fader uses the same 0..2*offset range as balance.
                int max = Comm.getInstance().EQ_FaderOffset * 2;
                if (Comm.getInstance().EQ_Fader > max) {
                    Comm.getInstance().EQ_Fader = max;
                }

                CommunicationManager.getInstance(PYSpeakerSet.this).ToneFuncReq();
                showProgressDlg();
            }
        });

        btn_faderdown.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Fader--;
                if (Comm.getInstance().EQ_Fader < 0) {
                    Comm.getInstance().EQ_Fader = 0;
                }

                CommunicationManager.getInstance(PYSpeakerSet.this).ToneFuncReq();
                showProgressDlg();
            }
        });


        // The mute flag is flipped locally before mute() is sent; the button picture follows only
        // when Mute_Sector runs on the reply.
        btn_mute_onoff.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Comm.getInstance().Volume_Mute) {
                    Comm.getInstance().Volume_Mute = false;
                } else {
                    Comm.getInstance().Volume_Mute = true;
                }

                CommunicationManager.getInstance(PYSpeakerSet.this).mute();

                showProgressDlg();
            }
        });


        // All zone controls start disabled, and then Zone_Sector re-enables the zones whose Comm
        // flags are set.
        zone1_Enabled(false);
        zone2_Enabled(false);
        zone3_Enabled(false);

        // These draw whatever Comm already holds, so the screen shows the previous state until the
        // info replies arrive.
        Zone_Sector();

        EQSet();
        Mute_Sector();
        EQSpeakerSet();


        bCreadted = true;
    }

    /**
     * Shows a non-cancelable spinner while a request is outstanding, and starts the 5000 ms
     * fallback timer that closes it if no reply comes.
     */
    public void showProgressDlg() {

        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(
                new ProgressBar(this),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgress.show();

        SetTimer();
    }

    /**
     * Posts to the UI thread so it can be called from any thread; when mProgress is non-null
     * mTimer is also set, because showProgressDlg always calls SetTimer right after creating the
     * dialog.
     */
    public void killProgressDlg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null) {
                    mTimer.cancel();
                    mProgress.dismiss();
                }
            }
        });
    }

    private Timer mTimer;
    private TimerTask mTaskTimer;

    // Dismisses the progress dialog after 5 seconds if no reply arrived
    public void SetTimer() {
        // Cancelling the earlier timer leaves at most one pending 5000 ms dismissal, so it belongs
        // to the latest dialog.
        if (mTimer != null) mTimer.cancel();
        mTaskTimer = new TimerTask() {

            @Override
            public void run() {

                // TimerTask runs on the Timer's own background thread, so the dismiss is posted to
                // the main looper, where dialog calls must run.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        mProgress.dismiss();
                    }
                });
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTaskTimer, 5000);
    }

    /**
     * Closes any open spinner and stops its timer when the screen is destroyed; if no dialog was
     * ever shown, mProgress is null and nothing happens.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        killProgressDlg();
    }


    /**
     * Sets enabled and selected together on both front arrows; each view is null-checked, so
     * nothing happens for an unbound button.
     */
    public void front_Enabled(boolean select) {
        if (!select) {
            if (btn_front_down != null) {
                btn_front_down.setEnabled(false);
                btn_front_down.setSelected(false);
            }
            if (btn_front_up != null) {
                btn_front_up.setEnabled(false);
                btn_front_up.setSelected(false);
            }
        } else {
            if (btn_front_down != null) {
                btn_front_down.setEnabled(true);
                btn_front_down.setSelected(true);
            }
            if (btn_front_up != null) {
                btn_front_up.setEnabled(true);
                btn_front_up.setSelected(true);
            }
        }
    }

    /**
     * Also sets the progress bar's enabled state, which matters because displaySpeakerVolume only
     * moves a bar that is enabled.
     */
    public void zone1_Enabled(boolean select) {
        if (!select) {
            if (btn_zone1_down != null) {
                btn_zone1_down.setEnabled(false);
                btn_zone1_down.setSelected(false);
                btn_zone1_down.setClickable(false);
            }
            if (btn_zone1_up != null) {
                btn_zone1_up.setEnabled(false);
                btn_zone1_up.setSelected(false);
                btn_zone1_up.setClickable(false);
            }
            if (my_progBarZone1 != null) {
                my_progBarZone1.setEnabled(false);
            }
        } else {
            if (btn_zone1_down != null) {
                btn_zone1_down.setEnabled(true);
                btn_zone1_down.setSelected(true);
                btn_zone1_down.setClickable(true);
            }
            if (btn_zone1_up != null) {
                btn_zone1_up.setEnabled(true);
                btn_zone1_up.setSelected(true);
                btn_zone1_up.setClickable(true);
            }
            if (my_progBarZone1 != null) {
                my_progBarZone1.setEnabled(true);
            }
        }
    }

    /**
     * Unlike zones 1 and 3, only enabled and clickable change here; the arrows' selected state is
     * left as it was.
     */
    public void zone2_Enabled(boolean select) {
        if (!select) {
            if (btn_zone2_down != null) {
                btn_zone2_down.setEnabled(false);
                btn_zone2_down.setClickable(false);
            }
            if (btn_zone2_up != null) {
                btn_zone2_up.setEnabled(false);
                btn_zone2_up.setClickable(false);
            }
            if (my_progBarZone2 != null) {
                my_progBarZone2.setEnabled(false);
            }
        } else {
            if (btn_zone2_down != null) {
                btn_zone2_down.setEnabled(true);
                btn_zone2_down.setClickable(true);
            }
            if (btn_zone2_up != null) {
                btn_zone2_up.setEnabled(true);
                btn_zone2_up.setClickable(true);
            }
            if (my_progBarZone2 != null) {
                my_progBarZone2.setEnabled(true);
            }
        }
    }

    public void zone3_Enabled(boolean select) {
        if (!select) {
            if (btn_zone3_down != null) {
                btn_zone3_down.setEnabled(false);
                btn_zone3_down.setSelected(false);
                btn_zone3_down.setClickable(false);
            }
            if (btn_zone3_up != null) {
                btn_zone3_up.setEnabled(false);
                btn_zone3_up.setSelected(false);
                btn_zone3_up.setClickable(false);
            }
            if (my_progBarZone3 != null) {
                my_progBarZone3.setEnabled(false);
            }
        } else {
            if (btn_zone3_down != null) {
                btn_zone3_down.setEnabled(true);
                btn_zone3_down.setSelected(true);
                btn_zone3_down.setClickable(true);
            }
            if (btn_zone3_up != null) {
                btn_zone3_up.setEnabled(true);
                btn_zone3_up.setSelected(true);
                btn_zone3_up.setClickable(true);
            }
            if (my_progBarZone3 != null) {
                my_progBarZone3.setEnabled(true);
            }
        }
    }

    /**
     * Sets the preset index first and then uses the no-argument Band3_EQ_req, unlike the arrow
     * handlers, which pass the index as a byte; ptr must be 0..4 for EQSet's label lookup.
     */
    public void callPopup(int ptr) {

         Comm.getInstance().EQ_TypeNo = ptr;
        CommunicationManager.getInstance(PYSpeakerSet.this).Band3_EQ_req();
        showProgressDlg();
    }

    /**
     * Any manual band change switches the preset to index 0, so the label reads from the first
     * txt_equalizer entry after the reply, and then sends the user EQ values held in Comm.
     */
    public void UserEQ() {
        Comm.getInstance().EQ_TypeNo = 0;
        CommunicationManager.getInstance(PYSpeakerSet.this).User_EQ_req();
        showProgressDlg();
    }


    /**
     * Receives a reply as a group and command code; mode-change replies finish the activity
     * whether or not creation has completed, and unknown commands only clear the spinner.
     */
    @Override
    void refresh(int group, int command) {

        // Runs before the dispatch, so every reply closes the spinner, including ones that the
        // bCreadted check ignores.
        killProgressDlg();

        // Dispatch replies by group and command
        if ((group == Comm.NS_GROUP_SYSTEM) && (bCreadted == true)) {
            switch (command) {
                case Comm.NS_SYS_MUTE_RES:
                case Comm.NS_SYS_SET_VOL_RES:
                    Mute_Sector();
                    break;
                case Comm.NS_SYS_3BAND_EQ_RES:
                case Comm.NS_SYS_USER_EQ_RES:
                    EQSet();
                    break;
                case Comm.NS_SYS_TONE_FUNC_RES:
                case Comm.NS_SYS_SPEAKER_STATUS_RES:
                    EQSpeakerSet();
                    break;
                case Comm.NS_SYS_ZONE_SEL_RES:
                    Zone_Sector();
                    break;
            }
        }else if((group == Comm.NS_GROUP_INFO) && (bCreadted == true)) {
            switch (command) {
                case Comm.NS_VOL_INFO_RES:
                    Mute_Sector();
                    break;
                case Comm.NS_EQ_INFO_RES:
                    EQSet();
                    break;
                case Comm.NS_ZONE_INFO_RES:
                    // With Model_list 2, set in onCreate, hiddenZoneControlArea and displayVolume
                    // both return at once, so a zone-info reply in effect only redraws the zone
                    // buttons through Zone_Sector.
                    if ((Comm.getInstance().NS_FUNCTION_ZONE_FRONT || Comm.getInstance().NS_FUNCTION_ZONE1 || Comm.getInstance().NS_FUNCTION_ZONE2 || Comm.getInstance().NS_FUNCTION_ZONE3)) {
                        hiddenZoneControlArea();
                    }
                    Zone_Sector();
                    displayVolume();
                    break;
            }
        }else if (group == Comm.NS_GROUP_MODE_CHANGE)
            finish();
    }

    /**
     * Syncs each zone button's selected state with its Comm flag and enables or disables that
     * zone's volume controls to match; a null button skips its zone entirely.
     */
    public void Zone_Sector() {
        if (btn_frontzone != null) {
            if (!Comm.getInstance().front_flag) {
                btn_frontzone.setSelected(false);
                front_Enabled(false);
            } else {
                btn_frontzone.setSelected(true);
                front_Enabled(true);
            }
        }
        if (btn_firstzone != null) {
            if (!Comm.getInstance().zone1_flag) {
                btn_firstzone.setSelected(false);
                zone1_Enabled(false);
            } else {
                btn_firstzone.setSelected(true);
                // When the flag is set but Model_list is 0 and the two-zone feature is on, the
                // zone 1 and 2 controls are left in whatever enabled state they already had; with
                // Model_list 2 this test always passes.
                if (Comm.getInstance().Model_list != 0 || !Comm.getInstance().NS_FEATURE_2ZONE) {
                    zone1_Enabled(true);
                }
            }
        }
        if (btn_seczone != null) {
            if (!Comm.getInstance().zone2_flag) {
                btn_seczone.setSelected(false);
                zone2_Enabled(false);
            } else {
                btn_seczone.setSelected(true);
                if (Comm.getInstance().Model_list != 0 || !Comm.getInstance().NS_FEATURE_2ZONE) {
                    zone2_Enabled(true);
                }
            }
        }
        if (btn_thizone != null) {
            if (!Comm.getInstance().zone3_flag) {
                btn_thizone.setSelected(false);
                zone3_Enabled(false);
            } else {
                btn_thizone.setSelected(true);
                zone3_Enabled(true);
            }
        }
    }

    /**
     * zone_volume index 0 is the front output and 1..3 are zones 1..3; the front is drawn only for
     * Model_list 1, and Model_list 2 draws nothing.
     */
    public void displayVolume() {

        if (Comm.getInstance().Model_list == 2) {
            return;
        }

        if (Comm.getInstance().Model_list == 1) {
           displaySpeakerVolume(my_progBarFront, FrontNo, Comm.getInstance().zone_volume[0]);

        }

        displaySpeakerVolume(my_progBarZone1, Zone1No, Comm.getInstance().zone_volume[1]);
        displaySpeakerVolume(my_progBarZone2, Zone2No, Comm.getInstance().zone_volume[2]);
        displaySpeakerVolume(my_progBarZone3, Zone3No, Comm.getInstance().zone_volume[3]);
    }

    /**
     * Runs on mute, set-volume and volume-info replies, so the button always reflects Comm's
     * Volume_Mute after any of them.
     */
    public void Mute_Sector() {

        btn_mute_onoff.setSelected(Comm.getInstance().Volume_Mute);
    }

    /**
     * Model_list 2 uses one toggle that is on for any nonzero loudness; other models light exactly
     * one of three buttons: 0 off, 1 low, and any other value high.
     */
    public void Loud_Sector() {

        if (Comm.getInstance().Model_list == 2) {

            if (Comm.getInstance().EQ_MyLoud == 0x0) {

                btn_loud_onoff.setSelected(false);

            } else {

                btn_loud_onoff.setSelected(true);
            }

        } else {

            if (Comm.getInstance().EQ_MyLoud == 0x0) {

                btn_loud_off.setSelected(true);
                btn_loud_low.setSelected(false);
                btn_loud_high.setSelected(false);
            } else if (Comm.getInstance().EQ_MyLoud == 0x1) {

                btn_loud_off.setSelected(false);
                btn_loud_low.setSelected(true);
                btn_loud_high.setSelected(false);
            } else {

                btn_loud_off.setSelected(false);
                btn_loud_low.setSelected(false);
                btn_loud_high.setSelected(true);
            }
        }
    }

    /**
     * Returns early if the beep button isn't bound; any nonzero EQ_MyBeep shows as selected.
     */
    public void Beep_Sector() {

        if (btn_beep_onoff == null) {
            return;
        }

        if (Comm.getInstance().EQ_MyBeep == 0x0) {

            btn_beep_onoff.setSelected(false);
        } else {

            btn_beep_onoff.setSelected(true);
        }
    }


    /**
     * EQ_TypeNo is used as an index without a bounds check, so a value outside 0..4 throws here.
     */
    public void EQSet() {

        if (textEqualizer != null) {


            Log.e("eqdbg", "EQ_TypeNo:" + Comm.getInstance().EQ_TypeNo);
            textEqualizer.setText("" + txt_equalizer[Comm.getInstance().EQ_TypeNo]);
        }

        displayBass(Comm.getInstance().EQ_Bass);
        displayMiddle(Comm.getInstance().EQ_Middle);
        displayTreble(Comm.getInstance().EQ_Treble);

    }

    /**
     * Handles both tone-function and speaker-status replies, redrawing balance, fader, loudness
     * and beep together.
     */
    public void EQSpeakerSet() {

        displayBalance(Comm.getInstance().EQ_Balance);
        displayFader(Comm.getInstance().EQ_Fader);

        Loud_Sector();
        Beep_Sector();
    }

    /**
     * Hides zone 3, hides the zone 1 and 2 readouts, disables their controls and greys their
     * labels; zone3_layout, tvZone1 and tvZone2 are dereferenced without null checks, so they must
     * be bound first.
     */
    public void hiddenSomeZone() {

        btn_thizone.setVisibility(View.GONE);
        zone3_layout.setVisibility(View.INVISIBLE);

        Zone1No.setVisibility(View.GONE);
        Zone2No.setVisibility(View.GONE);

        zone1_Enabled(false);
        zone2_Enabled(false);



        tvZone1.setTextColor(getResources().getColor(android.R.color.darker_gray));
        tvZone2.setTextColor(getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * Makes the zone buttons and volume rows invisible but keeps their space; it does nothing for
     * Model_list 2.
     */
    public void hiddenZoneControlArea() {

        if (Comm.getInstance().Model_list == 2) {
            return;
        }
        zone_ctrl.setVisibility(View.INVISIBLE);
        zone_vol.setVisibility(View.INVISIBLE);
    }

    /**
     * Splits the 0..14 value across two bars of max 7: the left bar holds the negative side and is
     * full at or above centre, and the right bar fills only for positive values.
     */
    public void displayBass(int progress) {

        int cur = progress - MAX_EQ_VALUE;
        String sz = String.valueOf(cur);
        String symbol = "";

        // Example: progress 4 gives cur -3, so the left bar is 4, the right bar 0 and the text
        // "-3"; progress 10 gives cur 3, so the left bar is 7, the right bar 3 and the text "+3".
        if (cur < 0) {
            my_progBarBassRight.setProgress(0);
            my_progBarBassLeft.setProgress(MAX_EQ_VALUE + cur);
        } else if (cur > 0) {
            my_progBarBassLeft.setProgress(MAX_EQ_VALUE);
            my_progBarBassRight.setProgress(cur);
            symbol = "+";
        } else {
            my_progBarBassRight.setProgress(0);
            my_progBarBassLeft.setProgress(MAX_EQ_VALUE);
        }

        sz = symbol + sz;
        BassNo.setText(sz);
    }

    /**
     * Uses the same mapping as displayBass; it still updates even though onCreate's setup hides
     * the Middle row.
     */
    public void displayMiddle(int progress) {


        int cur = progress - MAX_EQ_VALUE;
        String sz = String.valueOf(cur);
        String symbol = "";

        if (cur < 0) {
            my_progBarMiddleRight.setProgress(0);
            my_progBarMiddleLeft.setProgress(MAX_EQ_VALUE + cur);
        } else if (cur > 0) {
            my_progBarMiddleLeft.setProgress(MAX_EQ_VALUE);
            my_progBarMiddleRight.setProgress(cur);
            symbol = "+";
        } else {
            my_progBarMiddleRight.setProgress(0);
            my_progBarMiddleLeft.setProgress(MAX_EQ_VALUE);
        }

        sz = symbol + sz;
        MiddleNo.setText(sz);

    }

    /**
     * Uses the same centre-7 two-bar mapping as displayBass, applied to the treble views.
     */
    public void displayTreble(int progress) {

        int cur = progress - MAX_EQ_VALUE;
        String sz = String.valueOf(cur);
        String symbol = "";

        if (cur < 0) {
            my_progBarTrebleRight.setProgress(0);
            my_progBarTrebleLeft.setProgress(MAX_EQ_VALUE + cur);
        } else if (cur > 0) {
            my_progBarTrebleLeft.setProgress(MAX_EQ_VALUE);
            my_progBarTrebleRight.setProgress(cur);
            symbol = "+";
        } else {
            my_progBarTrebleRight.setProgress(0);
            my_progBarTrebleLeft.setProgress(MAX_EQ_VALUE);
        }

        sz = symbol + sz;
        TrebleNo.setText(sz);
    }

    /**
     * The balance bars keep the ProgressBar default max of 100, so each side is scaled by 100 /
     * offset; the suffix marks the side, and centre shows a bare 0.
     */
    public void displayBalance(int progress) {
        int cur = progress - Comm.getInstance().EQ_BalanceOffset;
        // This is integer division before the conversion to float: an offset of 7 gives 14.0, an
        // offset of 0 throws ArithmeticException, and any offset over 100 gives 0. Example with
        // offset 7: progress 4 gives cur -3, so the left bar is 100 - 42 = 58 and the text "-3L".
        float gap = 100 / Comm.getInstance().EQ_BalanceOffset;

        if (cur < 0) {
            if (my_progBarBalanceRight != null) {
                my_progBarBalanceRight.setProgress(0);
            }
            if (my_progBarBalanceLeft != null) {
                my_progBarBalanceLeft.setProgress(100 + ((int) (cur * gap)));
            }
            if (BalanceNo != null) {
                BalanceNo.setText("" + cur + "L");
            }
        } else if (cur > 0) {
            if (my_progBarBalanceLeft != null) {
                my_progBarBalanceLeft.setProgress(100);
            }
            if (my_progBarBalanceRight != null) {
                my_progBarBalanceRight.setProgress((int) (cur * gap));
            }
            if (BalanceNo != null) {
                BalanceNo.setText("" + cur + "R");
            }
        } else {
            if (my_progBarBalanceRight != null) {
                my_progBarBalanceRight.setProgress(0);
            }
            if (my_progBarBalanceLeft != null) {
                my_progBarBalanceLeft.setProgress(100);
            }
            if (BalanceNo != null) {
                BalanceNo.setText("" + cur);
            }
        }
    }

    /**
     * Uses the same scaling as displayBalance with EQ_FaderOffset, but labels negative values with
     * an R suffix and positive values with an F suffix.
     */
    public void displayFader(int progress) {

        int cur = progress - Comm.getInstance().EQ_FaderOffset;
        float gap = 100 / Comm.getInstance().EQ_FaderOffset;

        if (cur < 0) {
            if (my_progBarFaderRight != null) {
                my_progBarFaderRight.setProgress(0);
            }
            if (my_progBarFaderLeft != null) {
                my_progBarFaderLeft.setProgress(100 + ((int) (cur * gap)));
            }
            if (FaderNo != null) {
                FaderNo.setText("" + cur + "R");
            }
        } else if (cur > 0) {
            if (my_progBarFaderLeft != null) {
                my_progBarFaderLeft.setProgress(100);
            }
            if (my_progBarFaderRight != null) {
                my_progBarFaderRight.setProgress((int) (cur * gap));
            }
            if (FaderNo != null) {
                FaderNo.setText("" + cur + "F");
            }
        } else {
            if (my_progBarFaderRight != null) {
                my_progBarFaderRight.setProgress(0);
            }
            if (my_progBarFaderLeft != null) {
                my_progBarFaderLeft.setProgress(100);
            }
            if (FaderNo != null) {
                FaderNo.setText("" + cur);
            }
        }
    }

    /**
     * The number is always written, but the bar moves only while it is enabled, so a disabled zone
     * keeps its old bar position and shows the new figure.
     */
    public void displaySpeakerVolume(ProgressBar pb, TextView tv, int level) {

        if (pb.isEnabled()) {

            pb.setProgress(level);
        }
        tv.setText("" + level);

    }

    /**
     * Draws the locally held selected_* volumes rather than Comm's zone_volume; the front row is
     * drawn only for Model_list 1.
     */
    public void InitialSpeakerVolume() {

        if (Comm.getInstance().Model_list == 1) {

            displaySpeakerVolume(my_progBarFront, FrontNo, selected_Front_Volume);
        }

        displaySpeakerVolume(my_progBarZone1, Zone1No, selected_Zone1_Volume);

        displaySpeakerVolume(my_progBarZone2, Zone2No, selected_Zone2_Volume);
        displaySpeakerVolume(my_progBarZone3, Zone3No, selected_Zone3_Volume);

    }

    /**
     * Binds the views used by the handlers and display methods, and sets the initial look: the EQ
     * half bars get max 7, the Middle row is hidden, both tab selectors are selected but disabled,
     * and the zone 3 button is hidden.
     */
    private void My_Progress_Setting() {

        my_progBarZone1 = (ProgressBar) findViewById(R.id.Zone1Progress);
        my_progBarZone2 = (ProgressBar) findViewById(R.id.Zone2Progress);
        my_progBarZone3 = (ProgressBar) findViewById(R.id.Zone3Progress);

        Zone3No = (TextView) findViewById(R.id.Zone3No);
        btn_zone3_up = (ImageButton) findViewById(R.id.zone3_button_up);
        btn_zone3_down = (ImageButton) findViewById(R.id.zone3_button_down);

        my_progBarBassLeft = (ProgressBar) findViewById(R.id.BassProgressLeft);
        // Each half bar gets max 7 so a full bar equals the largest offset from centre that
        // displayBass and its siblings can produce.
        my_progBarBassLeft.setMax(MAX_EQ_VALUE);
        my_progBarBassRight = (ProgressBar) findViewById(R.id.BassProgressRight);
        my_progBarBassRight.setMax(MAX_EQ_VALUE);

        my_progBarMiddleLeft = (ProgressBar) findViewById(R.id.MiddleProgressLeft);
        my_progBarMiddleLeft.setMax(MAX_EQ_VALUE);
        my_progBarMiddleRight = (ProgressBar) findViewById(R.id.MiddleProgressRight);
        my_progBarMiddleRight.setMax(MAX_EQ_VALUE);

        my_progBarTrebleLeft = (ProgressBar) findViewById(R.id.TrebleProgressLeft);
        my_progBarTrebleLeft.setMax(MAX_EQ_VALUE);
        my_progBarTrebleRight = (ProgressBar) findViewById(R.id.TrebleProgressRight);
        my_progBarTrebleRight.setMax(MAX_EQ_VALUE);

        // No setMax here, so these bars keep the default max of 100 that displayBalance and
        // displayFader scale to.
        my_progBarBalanceLeft = (ProgressBar) findViewById(R.id.BalanceProgressLeft);
        my_progBarBalanceRight = (ProgressBar) findViewById(R.id.BalanceProgressRight);
        my_progBarFaderLeft = (ProgressBar) findViewById(R.id.FaderProgressLeft);
        my_progBarFaderRight = (ProgressBar) findViewById(R.id.FaderProgressRight);

        zone_vol = (LinearLayout) findViewById(R.id.zone_volume);
        zone_ctrl = (LinearLayout) findViewById(R.id.zone_control);

        Zone1No = (TextView) findViewById(R.id.Zone1No);
        Zone2No = (TextView) findViewById(R.id.Zone2No);

        BassNo = (TextView) findViewById(R.id.BassNo);
        MiddleNo = (TextView) findViewById(R.id.MiddleNo);
        TrebleNo = (TextView) findViewById(R.id.TrebleNo);
        BalanceNo = (TextView) findViewById(R.id.BalanceNo);
        FaderNo = (TextView) findViewById(R.id.FaderNo);

        layout_speaker_frame = (FrameLayout) findViewById(R.id.speaker_frame);
        layout_eq_frame = (FrameLayout) findViewById(R.id.eq_frame);
        layout_main_frame = (FrameLayout) findViewById(R.id.speaker_main_frame);

        layout_eq_frame37 = (FrameLayout) findViewById(R.id.eq_frame37);

        btn_sel_speaker = (ImageButton) findViewById(R.id.select_speaker);
        btn_sel_eq = (ImageButton) findViewById(R.id.select_eq);
        btn_sel_eq2 = (ImageButton) findViewById(R.id.select_eq2);

        btn_cancel = (Button) findViewById(R.id.cancel_button);

        btn_firstzone = (ImageButton) findViewById(R.id.zone_1);
        btn_seczone = (ImageButton) findViewById(R.id.zone_2);
        btn_thizone = (ImageButton) findViewById(R.id.zone_3);

        // This is only a starting state; Zone_Sector later resets it from zone1_flag.
        btn_firstzone.setSelected(true);
        Posx_ZoneButton3 = btn_thizone.getTranslationX();

        btn_zone1_up = (ImageButton) findViewById(R.id.zone1_button_up);
        btn_zone1_down = (ImageButton) findViewById(R.id.zone1_button_down);
        btn_zone2_up = (ImageButton) findViewById(R.id.zone2_button_up);
        btn_zone2_down = (ImageButton) findViewById(R.id.zone2_button_down);

        btn_loud_high = (ImageButton) findViewById(R.id.LoudHigh);
        btn_loud_low = (ImageButton) findViewById(R.id.LoudLow);
        btn_loud_off = (ImageButton) findViewById(R.id.LoudOff);
        btn_beep_onoff = (ImageButton) findViewById(R.id.BeepOnOff);

        btn_eq_down = (ImageButton) findViewById(R.id.eq_button_down);
        btn_eq_up = (ImageButton) findViewById(R.id.eq_button_up);
        btn_bassup = (ImageButton) findViewById(R.id.bass_button_plus);
        btn_bassdown = (ImageButton) findViewById(R.id.bass_button_minus);
        btn_middleup = (ImageButton) findViewById(R.id.middle_button_plus);
        btn_middledown = (ImageButton) findViewById(R.id.middle_button_minus);
        btn_trebleup = (ImageButton) findViewById(R.id.treble_button_plus);
        btn_trebledown = (ImageButton) findViewById(R.id.treble_button_minus);
        btn_balanceup = (ImageButton) findViewById(R.id.balance_button_right);
        btn_balancedown = (ImageButton) findViewById(R.id.balance_button_left);
        btn_faderup = (ImageButton) findViewById(R.id.fader_button_front);
        btn_faderdown = (ImageButton) findViewById(R.id.fader_button_rear);
        btn_mute_onoff = (ImageButton) findViewById(R.id.muteonoff);

        textEqualizer = (TextView) findViewById(R.id.eq_text);
        textEqualizer.setText(txt_equalizer[cur_eq_value]);

        mLayoutMiddle = findViewById(R.id.Middle);
        mLayoutMiddle.setVisibility(View.GONE);

        btn_loud_onoff = (ImageButton) findViewById(R.id.loudonoff);

        btn_sel_speaker.setSelected(true);
        btn_sel_eq.setSelected(true);

        // Disabled views don't deliver clicks, so the listeners that call SelectSpeakerEQ don't
        // fire from a tap while these stay disabled.
        btn_sel_speaker.setEnabled(false);
        btn_sel_eq.setEnabled(false);

        btn_thizone.setVisibility(View.GONE);
    }

    /**
     * ptr 0 shows the speaker frame, draws the stored volumes and requests zone info; any other
     * value shows the EQ frame and requests EQ info, and both paths show the spinner until the
     * reply arrives.
     */
    public void SelectSpeakerEQ(int ptr) {

        if (ptr == 0) {

            layout_speaker_frame.setVisibility(View.VISIBLE);
            layout_eq_frame.setVisibility(View.INVISIBLE);

            btn_sel_speaker.setSelected(true);
            btn_sel_eq.setSelected(false);


            InitialSpeakerVolume();

            CommunicationManager.getInstance(PYSpeakerSet.this).zone_info_req();
            showProgressDlg();
        } else {

            layout_speaker_frame.setVisibility(View.INVISIBLE);
            layout_eq_frame.setVisibility(View.VISIBLE);

            btn_sel_speaker.setSelected(false);
            btn_sel_eq.setSelected(true);
            btn_sel_eq2.setSelected(true);


            CommunicationManager.getInstance(PYSpeakerSet.this).EQ_info_req();
            showProgressDlg();
        }
    }
}
