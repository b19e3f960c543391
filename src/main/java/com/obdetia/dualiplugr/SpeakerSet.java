/*
 * Drives a speaker and equalizer settings screen. Click handlers change shared values on the Comm
 * singleton, ask CommunicationManager to send a request, and show a blocking progress dialog.
 * Replies reach refresh(group, command), which closes the dialog and then redraws the matching
 * section from those same Comm values, so many handlers change nothing on screen until a reply
 * arrives. Comm.Model_list picks the layout variant in onCreate: which views are looked up, which
 * listeners are attached and which zone controls are hidden. A five-second timer closes the dialog
 * when no reply comes.
 */
package com.obdetia.dualiplugr;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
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

/**
 * The overridden refresh is the only place in this class that dispatches on group and command
 * codes. All other redraw methods are reached from refresh or from onCreate.
 */
public class SpeakerSet extends BaseActivity{
    /**
     * Zone selector toggles. Once Zone_Sector runs, their selected state mirrors front_flag and
     * zone1_flag to zone3_flag on Comm.
     */
    public ImageButton btn_frontzone;
    public ImageButton btn_firstzone;
    public ImageButton btn_seczone;
    public ImageButton btn_thizone;
    ImageButton btn_sel_speaker;
    ImageButton btn_sel_eq;
    ImageButton btn_sel_eq2;
    ImageButton btn_zone1_up;
    ImageButton btn_zone2_up;
    ImageButton btn_zone3_up;
    ImageButton btn_zone1_down;
    ImageButton btn_zone2_down;
    ImageButton btn_zone3_down;
    ImageButton btn_front_up;
    ImageButton btn_front_down;
    ImageButton btn_loud_high;
    ImageButton btn_loud_low;
    ImageButton btn_loud_off;
    ImageButton btn_loud_onoff;
    ImageButton btn_beep_onoff;
    ImageButton btn_eq_down;
    ImageButton btn_eq_up;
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
    Button btn_cancel;
    /**
     * Translation X of the third zone button, read in onCreate after the layout is inflated.
     */
    float Posx_ZoneButton3;
    TextView textEqualizer;
    /**
     * Preset names indexed by Comm.EQ_TypeNo. Index 0 is the user preset that UserEQ selects, and
     * the eq up/down handlers wrap the index within 0..6 to match these seven entries.
     */
    String txt_equalizer[] =
            {"USER", "FLAT", "POP", "JAZZ", "CLASSIC", "BEAT", "ROCK"};
    /**
     * Seven rows of three values, one row per entry of txt_equalizer in the same order.
     */
    int value_equalizer[][] = {
            {0, 0, 0},
            {0, 0, 0},
            {-1, 0, -1},
            {-1, 0, 0},
            {-1, 0, 1},
            {3, 0, 5},
            {4, 0, 3}
    };

    TextView FrontNo;           //Front Speaker Volume
    TextView Zone1No;           //1번 zone Speaker Volume
    TextView Zone2No;           //2번 zone Speaker Volume
    TextView Zone3No;           //3번 zone Speaker Volume
    TextView BassNo;            //Bass 값
    TextView MiddleNo;          //Middle 값
    TextView TrebleNo;          //Treble 값
    TextView BalanceNo;         //Balance 값
    TextView FaderNo;           //Fader 값
    /**
     * Used once in onCreate to pick the first preset label. After that, labels come from
     * Comm.EQ_TypeNo in EQSet.
     */
    int cur_eq_value = 0;
    int cur_Bass_value = 0;
    int cur_Treble_value = 0;
    int cur_Middle_value = 0;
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
    /**
     * Newest dialog built by showProgressDlg. It stays null until the first request is sent, which
     * is what killProgressDlg checks.
     */
    android.app.Dialog mProgress;
    FrameLayout layout_speaker_frame;
    FrameLayout layout_eq_frame;
    FrameLayout layout_main_frame;
    FrameLayout layout_eq_frame37;
    /**
     * Values InitialSpeakerVolume paints when the speaker tab opens. Nothing in this class changes
     * them from 0.
     */
    int selected_Front_Volume = 0;
    int selected_Zone1_Volume = 0;
    int selected_Zone2_Volume = 0;
    int selected_Zone3_Volume = 0;
    LinearLayout zone_ctrl;
    LinearLayout zone_vol;
    /**
     * Single pending fallback timer. SetTimer cancels and replaces it, and killProgressDlg cancels
     * it.
     */
    private Timer mTimer;
    private TimerTask mTaskTimer;

    LinearLayout zone1_layout;
    LinearLayout zone2_layout;
    LinearLayout zone3_layout;
    LinearLayout front_layout;
    TextView tvZone1;
    TextView tvZone2;
    TextView tvZone3;

    View mLayoutMiddle;

    /**
     * Maximum of the three zone bars, set to 12 for models other than 2. The zone up handlers
     * clamp at the same literal 12. It stays 0 for model 2.
     */
    int ZoneContrlMaxValue=0;
    /**
     * Builds the screen in three passes. First it looks up views, choosing which ones by
     * Model_list. Then it attaches click handlers, again per model. Last, it disables all zone
     * volume controls, hides per-model areas and sends the first info requests, whose replies fill
     * the screen through refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaker_setting_unified);
        // Model_list is written here before any check reads it, so every Model_list branch below
        // in onCreate sees 2. Later reads elsewhere see 2 as well unless other code changes the
        // shared value.
        Comm.getInstance().Model_list = 2;
        if (Comm.getInstance().Model_list == 1 ||
                Comm.getInstance().Model_list == 2) {

            // The front zone toggle is looked up only for models 1 and 2 and starts hidden; the
            // model 2 branch further down shows it again.
            btn_frontzone = (ImageButton) findViewById(R.id.zone_front);
            btn_frontzone.setVisibility(View.GONE);
            if (Comm.getInstance().Model_list == 1) {
                // On model 1 the front volume container is disabled, given a fixed background
                // colour and made invisible. Its bar, number and up/down buttons are still looked
                // up because the front handlers and displayVolume use them.
                front_layout = (LinearLayout) findViewById(R.id.zone_volume_zone_front);
                front_layout.setEnabled(false);
                front_layout.setBackgroundColor(0x95000000);
                front_layout.setVisibility(View.INVISIBLE);
                my_progBarFront = (ProgressBar) findViewById(R.id.FrontProgress);
                FrontNo = (TextView) findViewById(R.id.FrontNo);

                btn_front_up = (ImageButton) findViewById(R.id.front_button_up);
                btn_front_down = (ImageButton) findViewById(R.id.front_button_down);
            }
        }

        // Zone containers and their labels are looked up only when the model is not 2.
        // hiddenSomeZone relies on zone3_layout, tvZone1 and tvZone2, so it can only run on those
        // models.
        if (Comm.getInstance().Model_list != 2) {
            zone1_layout = (LinearLayout) findViewById(R.id.zone_volume_zone1);
            zone1_layout.setEnabled(false);
            zone2_layout = (LinearLayout) findViewById(R.id.zone_volume_zone2);
            zone2_layout.setEnabled(false);
            zone3_layout = (LinearLayout) findViewById(R.id.zone_volume_zone3);
            zone3_layout.setEnabled(false);
            tvZone1 = (TextView) findViewById(R.id.text_zone1);
            tvZone2 = (TextView) findViewById(R.id.text_zone2);
            tvZone3 = (TextView) findViewById(R.id.text_zone3);
        }

        // The zone bars, the third zone number and its buttons are looked up for every model,
        // because zone3_Enabled and the volume display methods reach them.
        my_progBarZone1 = (ProgressBar) findViewById(R.id.Zone1Progress);
        my_progBarZone2 = (ProgressBar) findViewById(R.id.Zone2Progress);
        my_progBarZone3 = (ProgressBar) findViewById(R.id.Zone3Progress);

        Zone3No = (TextView) findViewById(R.id.Zone3No);

        btn_zone3_up = (ImageButton) findViewById(R.id.zone3_button_up);
        btn_zone3_down = (ImageButton) findViewById(R.id.zone3_button_down);

        // Each tone control uses a pair of bars. The display methods fill the left bar for the
        // negative side and the right bar for the positive side.
        my_progBarBassLeft = (ProgressBar) findViewById(R.id.BassProgressLeft);
        my_progBarBassRight = (ProgressBar) findViewById(R.id.BassProgressRight);
        my_progBarMiddleLeft = (ProgressBar) findViewById(R.id.MiddleProgressLeft);
        my_progBarMiddleRight = (ProgressBar) findViewById(R.id.MiddleProgressRight);
        my_progBarTrebleLeft = (ProgressBar) findViewById(R.id.TrebleProgressLeft);
        my_progBarTrebleRight = (ProgressBar) findViewById(R.id.TrebleProgressRight);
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


        // Two frames hold the speaker tab and the EQ tab. SelectSpeakerEQ keeps exactly one of
        // them visible.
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

        // 첫번째 존만 우선 Press 이미지로 설정
        btn_firstzone.setSelected(true);

        // Read here, after the layout is set, so the value reflects any translation given in the
        // layout.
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
        // The preset label starts at index 0 (USER) until an EQ reply calls EQSet.
        textEqualizer.setText(txt_equalizer[cur_eq_value]);
        mLayoutMiddle = findViewById(R.id.Middle);

        // On models other than 2 both frames start hidden, and the SelectSpeakerEQ call below
        // makes one visible. Zone bars get a maximum of 12, so one step of a zone button moves a
        // twelfth of the bar.
        if (Comm.getInstance().Model_list != 2) {
            layout_speaker_frame.setVisibility(View.INVISIBLE);
            layout_eq_frame.setVisibility(View.INVISIBLE);


            ZoneContrlMaxValue=12;
            my_progBarZone1.setMax(ZoneContrlMaxValue);
            my_progBarZone2.setMax(ZoneContrlMaxValue);
            my_progBarZone3.setMax(ZoneContrlMaxValue);
        }


        // Model 2 has no speaker/EQ tabs: both tab selectors are shown pressed and disabled, and
        // the third zone toggle is removed. Zone and EQ info are requested here directly, not
        // through SelectSpeakerEQ, so no progress dialog opens at start.
        if (Comm.getInstance().Model_list == 2) {
            btn_loud_onoff = (ImageButton) findViewById(R.id.loudonoff);

            btn_sel_speaker.setSelected(true);
            btn_sel_eq.setSelected(true);
            btn_sel_speaker.setEnabled(false);
            btn_sel_eq.setEnabled(false);
            btn_frontzone.setVisibility(View.VISIBLE);
            btn_thizone.setVisibility(View.GONE);
            CommunicationManager.getInstance(SpeakerSet.this).zone_info_req();
            CommunicationManager.getInstance(SpeakerSet.this).EQ_info_req();
            // Single loudness toggle for model 2. EQ_MyLoud 0 becomes 2 with EQ_Loudness true, and
            // any other value returns to 0 with EQ_Loudness false. Loud_Sector redraws the button
            // from EQ_MyLoud when the tone reply arrives.
            btn_loud_onoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Comm.getInstance().EQ_MyLoud == 0) {
                        Comm.getInstance().EQ_Loudness = true;
                        Comm.getInstance().EQ_MyLoud = 2;
                    } else {
                        Comm.getInstance().EQ_Loudness = false;
                        Comm.getInstance().EQ_MyLoud = 0;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });
        } else if (Comm.getInstance().Model_list == 1) {
            // With the 2-zone feature, model 1 opens on the speaker tab with both tab buttons.
            // Without it, only the single eq2 selector is shown and the EQ tab opens.
            if (Comm.getInstance().NS_FEATURE_2ZONE) {
                SelectSpeakerEQ(0);
                btn_sel_speaker.setVisibility(View.VISIBLE);
                btn_sel_eq.setVisibility(View.VISIBLE);
                btn_sel_eq2.setVisibility(View.INVISIBLE);
            } else {
                SelectSpeakerEQ(1);
                btn_sel_speaker.setVisibility(View.INVISIBLE);
                btn_sel_eq.setVisibility(View.INVISIBLE);
                btn_sel_eq2.setVisibility(View.VISIBLE);
            }
        } else {
            // Any other model opens on the speaker tab with both tab buttons. SelectSpeakerEQ also
            // sends the zone info request and shows the dialog.
            SelectSpeakerEQ(0);
            btn_sel_speaker.setVisibility(View.VISIBLE);
            btn_sel_eq.setVisibility(View.VISIBLE);
            btn_sel_eq2.setVisibility(View.INVISIBLE);
        }

        // Tapping the preset name opens the EqualizerPopup activity.
        textEqualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), EqualizerPopup.class);
                startActivity(intent);
            }
        });

        // Cancel behaves exactly like the system back action.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The tab buttons only switch frames and request fresh info for the chosen tab; see
        // SelectSpeakerEQ.
        btn_sel_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectSpeakerEQ(0);
            }
        });

        btn_sel_eq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectSpeakerEQ(1);
            }
        });

        // Each zone toggle flips its button and the matching Comm flag together, then sends the
        // whole speaker status with set_Speaker_Status. Zone_Sector redraws all toggles from the
        // flags on the zone select reply.
        if (Comm.getInstance().Model_list == 1 ||
                Comm.getInstance().Model_list == 2) {
            btn_frontzone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btn_frontzone.isSelected()) {
                        btn_frontzone.setSelected(false);
                        Comm.getInstance().front_flag = false;
                    } else {
                        btn_frontzone.setSelected(true);
                        Comm.getInstance().front_flag = true;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                    showProgressDlg();
                }
            });
        }

        btn_firstzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_firstzone.isSelected()) {
                    btn_firstzone.setSelected(false);
                    Comm.getInstance().zone1_flag = false;
                } else {
                    btn_firstzone.setSelected(true);
                    Comm.getInstance().zone1_flag = true;
                }
                CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                showProgressDlg();
            }
        });

        btn_seczone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_seczone.isSelected()) {
                    btn_seczone.setSelected(false);
                    Comm.getInstance().zone2_flag = false;
                } else {
                    btn_seczone.setSelected(true);
                    Comm.getInstance().zone2_flag = true;
                }
                CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                showProgressDlg();
            }
        });

        btn_thizone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_thizone.isSelected()) {
                    btn_thizone.setSelected(false);
                    Comm.getInstance().zone3_flag = false;
                } else {
                    btn_thizone.setSelected(true);
                    Comm.getInstance().zone3_flag = true;
                }
                if (Comm.getInstance().NS_ANI) {
                }
                CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                showProgressDlg();
            }
        });

        // Front volume steps clamp to 0..12 and update only the front bar and number; no request
        // is sent from these handlers.
        if (Comm.getInstance().Model_list == 1) {
            btn_front_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int progress = my_progBarFront.getProgress();
                    progress++;
                    if (progress > 12) {
                        progress = 12;
                    }
                    displaySpeakerVolume(my_progBarFront, FrontNo, progress);
                }
            });

            btn_front_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int progress = my_progBarFront.getProgress();
                    progress--;
                    if (progress < 0) progress = 0;
                    displaySpeakerVolume(my_progBarFront, FrontNo, progress);
                }
            });
        }

        // Zone volume steps read the bar, move by one within 0..12, redraw, and send set_Volume
        // with code 2, 3 or 4 for zones 1, 2 and 3. For example, a bar at 12 plus one gives 13,
        // which clamps back to 12, and 12 is sent again.
        if (Comm.getInstance().Model_list != 2) {
            btn_zone1_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int progress = my_progBarZone1.getProgress();
                    progress++;
                    if (progress > 12) {
                        progress = 12;
                    }
                    displaySpeakerVolume(my_progBarZone1, Zone1No, progress);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 2, progress);
                    showProgressDlg();
                }
            });

            btn_zone1_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int progress = my_progBarZone1.getProgress();
                    progress--;
                    if (progress < 0) progress = 0;
                    displaySpeakerVolume(my_progBarZone1, Zone1No, progress);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 2, progress);
                    showProgressDlg();
                }
            });

            btn_zone2_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int progress = my_progBarZone2.getProgress();
                    progress++;
                    if (progress > 12) {
                        progress = 12;
                    }
                    displaySpeakerVolume(my_progBarZone2, Zone2No, progress);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 3, progress);
                    showProgressDlg();
                }
            });

            btn_zone2_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int progress = my_progBarZone2.getProgress();
                    progress--;
                    if (progress < 0) progress = 0;
                    displaySpeakerVolume(my_progBarZone2, Zone2No, progress);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 3, progress);
                    showProgressDlg();
                }
            });


            btn_zone3_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int progress = my_progBarZone3.getProgress();
                    progress++;
                    if (progress > 12) {
                        progress = 12;
                    }
                    displaySpeakerVolume(my_progBarZone3, Zone3No, progress);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 4, progress);
                    showProgressDlg();
                }
            });

            btn_zone3_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int progress = my_progBarZone3.getProgress();
                    progress--;
                    if (progress < 0) progress = 0;
                    displaySpeakerVolume(my_progBarZone3, Zone3No, progress);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 4, progress);
                    showProgressDlg();
                }
            });
        }
        // The preset index steps down and wraps, so 0 becomes 6. Band3_EQ_req sends it, and EQSet
        // redraws the label and bands after the reply.
        btn_eq_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_TypeNo--;
                if (Comm.getInstance().EQ_TypeNo < 0) {
                    Comm.getInstance().EQ_TypeNo = 6;
                }
                CommunicationManager.getInstance(SpeakerSet.this).Band3_EQ_req();
                showProgressDlg();
            }
        });

        // The preset index steps up and wraps, so 6 becomes 0 (USER).
        btn_eq_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_TypeNo++;
                if (Comm.getInstance().EQ_TypeNo > 6) {
                    Comm.getInstance().EQ_TypeNo = 0;
                }
                CommunicationManager.getInstance(SpeakerSet.this).Band3_EQ_req();
                showProgressDlg();
            }
        });

        // Band values clamp to -6..6 and go through UserEQ. UserEQ also sets the preset index to
        // 0, so changing any band switches the label to USER once the reply arrives.
        btn_bassup.setOnClickListener(new View.OnClickListener() {  //set only for user eq
            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Bass++;
                if (Comm.getInstance().EQ_Bass > 6) Comm.getInstance().EQ_Bass = 6;

                UserEQ();
            }
        });

        btn_bassdown.setOnClickListener(new View.OnClickListener() {    //set only for user eq
            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Bass--;
                if (Comm.getInstance().EQ_Bass < -6) Comm.getInstance().EQ_Bass = -6;
                UserEQ();
            }
        });

        // Middle and treble follow the same clamp and UserEQ path as bass.
        btn_middleup.setOnClickListener(new View.OnClickListener() {    //set only for user eq
            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Middle++;
                if (Comm.getInstance().EQ_Middle > 6) Comm.getInstance().EQ_Middle = 6;
                UserEQ();
            }
        });

        btn_middledown.setOnClickListener(new View.OnClickListener() {  //set only for user eq
            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Middle--;
                if (Comm.getInstance().EQ_Middle < -6) Comm.getInstance().EQ_Middle = -6;
                UserEQ();
            }
        });

        btn_trebleup.setOnClickListener(new View.OnClickListener() {    //set only for user eq
            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Treble++;
                if (Comm.getInstance().EQ_Treble > 6) Comm.getInstance().EQ_Treble = 6;
                UserEQ();
            }
        });

        btn_trebledown.setOnClickListener(new View.OnClickListener() {  //set only for user eq
            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Treble--;
                if (Comm.getInstance().EQ_Treble < -6) Comm.getInstance().EQ_Treble = -6;
                UserEQ();
            }
        });

        // Balance is stored as a position from 0 to 2*EQ_BalanceOffset, with the centre at the
        // offset. Up moves right and clamps at the top; down clamps at 0. With offset 10 the range
        // is 0..20 and 10 is centred.
        btn_balanceup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Balance++;
                if (Comm.getInstance().EQ_Balance > (Comm.getInstance().EQ_BalanceOffset * 2)) {
                    Comm.getInstance().EQ_Balance = Comm.getInstance().EQ_BalanceOffset * 2;
                }
                CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                showProgressDlg();
            }
        });

        btn_balancedown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comm.getInstance().EQ_Balance--;
                if (Comm.getInstance().EQ_Balance < 0) Comm.getInstance().EQ_Balance = 0;
                CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                showProgressDlg();
            }
        });

        // Fader, beep and the three loudness buttons are wired only for models other than 2. The
        // fader uses the same position scheme as balance, with EQ_FaderOffset as its centre.
        if (Comm.getInstance().Model_list != 2) {
            btn_faderup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Comm.getInstance().EQ_Fader++;
                    if (Comm.getInstance().EQ_Fader > (Comm.getInstance().EQ_FaderOffset * 2)) {
                        Comm.getInstance().EQ_Fader = Comm.getInstance().EQ_FaderOffset * 2;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });

            btn_faderdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Comm.getInstance().EQ_Fader--;
                    if (Comm.getInstance().EQ_Fader < 0) Comm.getInstance().EQ_Fader = 0;
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });

            // Beep turns 1 into 0 and any other value into 1. Beep_Sector treats any non-zero
            // value as on.
            btn_beep_onoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Comm.getInstance().EQ_MyBeep == 1) {
                        Comm.getInstance().EQ_MyBeep = 0;
                    } else {
                        Comm.getInstance().EQ_MyBeep = 1;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });

            // The three loudness buttons act as a radio group. Each marks itself selected and
            // clears the other two straight away, then sets EQ_MyLoud to 2, 1 or 0; only high sets
            // EQ_Loudness true. Loud_Sector applies the same mapping when the reply arrives.
            btn_loud_high.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_loud_off.setSelected(false);
                    btn_loud_low.setSelected(false);
                    btn_loud_high.setSelected(true);

                    Comm.getInstance().EQ_Loudness = true;
                    Comm.getInstance().EQ_MyLoud = 2;
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });

            btn_loud_low.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_loud_off.setSelected(false);
                    btn_loud_high.setSelected(false);
                    btn_loud_low.setSelected(true);

                    Comm.getInstance().EQ_MyLoud = 1;
                    Comm.getInstance().EQ_Loudness = false;
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });

            btn_loud_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_loud_off.setSelected(true);
                    btn_loud_high.setSelected(false);
                    btn_loud_low.setSelected(false);

                    Comm.getInstance().EQ_MyLoud = 0;
                    Comm.getInstance().EQ_Loudness = false;
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });
        }

        // Volume_Mute is flipped before mute() is called. The button itself is redrawn by
        // Mute_Sector on the mute or set-volume reply.
        btn_mute_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Comm.getInstance().Volume_Mute) {
                    Comm.getInstance().Volume_Mute = false;
                } else {
                    Comm.getInstance().Volume_Mute = true;
                }
                CommunicationManager.getInstance(SpeakerSet.this).mute();
                showProgressDlg();
            }
        });

        // All zone volume controls start disabled for every model, and Zone_Sector re-enables them
        // once zone flags arrive. Model 1 also disables front volume and hides the zone control
        // area. Model 0 with the 2-zone feature hides the third zone and greys zones 1 and 2.
        zone1_Enabled(false);
        zone2_Enabled(false);
        zone3_Enabled(false);
        if (Comm.getInstance().Model_list == 1) {
            front_Enabled(false);
            hiddenZoneControlArea();
        } else if (Comm.getInstance().Model_list == 0 &&
                Comm.getInstance().NS_FEATURE_2ZONE == true) {
            hiddenSomeZone();
        }
        // These steps run for every model. The front toggle and the Middle band row are hidden,
        // then zone, EQ and main volume info are requested. For model 2 the zone and EQ requests
        // repeat the ones sent earlier in onCreate.
        btn_frontzone.setVisibility(View.GONE);
        mLayoutMiddle.setVisibility(View.GONE);
        CommunicationManager.getInstance(SpeakerSet.this).zone_info_req();
        CommunicationManager.getInstance(SpeakerSet.this).EQ_info_req();
        CommunicationManager.getInstance(SpeakerSet.this).main_volume_info_req();
    }

    /**
     * Shows a non-cancelable dialog holding only a spinner, which blocks input until a reply or
     * the timer closes it. Each call builds a new Dialog and overwrites mProgress, so the timer
     * and killProgressDlg act on the newest one.
     */
    public void showProgressDlg() {
        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        SetTimer();
    }

    /**
     * Runs on the UI thread because it dismisses a dialog. The null check covers the case where no
     * request was ever sent. mTimer is set whenever mProgress is, since showProgressDlg calls
     * SetTimer right after assigning the dialog.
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

    /**
     * Fallback close after 5000 ms. Cancelling the previous timer first keeps only one pending, so
     * a burst of clicks restarts the wait from the last click. The task runs on the Timer thread,
     * so the dismiss is posted to the main looper.
     */
    public void SetTimer() {
        if (mTimer != null) mTimer.cancel();
        mTaskTimer = new TimerTask() {
            public void run() {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses whichever dialog mProgress refers to when the timer fires.
                        mProgress.dismiss();
                    }
                });
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTaskTimer, 5000);
    }

    /**
     * Closes any open progress dialog and cancels its timer as the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        killProgressDlg();
    }

    /**
     * Enabled and selected change together, so a disabled front row also loses its pressed look.
     * The null checks cover models where the front buttons are never looked up.
     */
    public void front_Enabled(boolean check) {
        if (!check) {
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
     * Sets clickable as well as enabled and selected, and enables or disables the bar with the
     * buttons. displaySpeakerVolume skips setProgress on a disabled bar, so disabling here freezes
     * the bar while the number keeps updating.
     */
    public void zone1_Enabled(boolean check) {
        if (!check) {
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
            if (my_progBarZone1 != null)
                my_progBarZone1.setEnabled(false);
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
            if (my_progBarZone1 != null)
                my_progBarZone1.setEnabled(true);
        }
    }

    /**
     * Same as zone1_Enabled, except that the selected state of the zone 2 buttons is left
     * unchanged.
     */
    public void zone2_Enabled(boolean check) {
        if (!check) {
            if (btn_zone2_down != null) {
                btn_zone2_down.setEnabled(false);
                btn_zone2_down.setClickable(false);
            }
            if (btn_zone2_up != null) {
                btn_zone2_up.setEnabled(false);
                btn_zone2_up.setClickable(false);
            }
            if (my_progBarZone2 != null)
                my_progBarZone2.setEnabled(false);
        } else {
            if (btn_zone2_down != null) {
                btn_zone2_down.setEnabled(true);
                btn_zone2_down.setClickable(true);
            }
            if (btn_zone2_up != null) {
                btn_zone2_up.setEnabled(true);
                btn_zone2_up.setClickable(true);
            }
            if (my_progBarZone2 != null)
                my_progBarZone2.setEnabled(true);
        }
    }

    /**
     * Mirrors zone1_Enabled for the third zone, including the selected state.
     */
    public void zone3_Enabled(boolean check) {
        if (!check) {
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
            if (my_progBarZone3 != null)
                my_progBarZone3.setEnabled(false);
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
            if (my_progBarZone3 != null)
                my_progBarZone3.setEnabled(true);
        }
    }

    /**
     * Applies a preset by index and requests it. The index must stay within 0..6 for EQSet to find
     * a label in txt_equalizer.
     */
    public void callPopup(int item) {
        Comm.getInstance().EQ_TypeNo = item;
        CommunicationManager.getInstance(SpeakerSet.this).Band3_EQ_req();
        showProgressDlg();
    }

    /**
     * Sets the preset index to 0 (USER) before sending User_EQ_req. The band values must already
     * be on Comm when this runs.
     */
    public void UserEQ() {
        Comm.getInstance().EQ_TypeNo = 0;
        CommunicationManager.getInstance(SpeakerSet.this).User_EQ_req();
        showProgressDlg();
    }

    /**
     * Redraws each toggle from its Comm flag and enables or disables its volume row to match. For
     * model 0 with the 2-zone feature, a set flag still selects the zone 1 and 2 toggles but
     * leaves their rows disabled, in line with hiddenSomeZone. A block is skipped when its button
     * was never looked up.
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
                if (!(Comm.getInstance().Model_list == 0 && Comm.getInstance().NS_FEATURE_2ZONE))
                    zone1_Enabled(true);
            }
        }
        if (btn_seczone != null) {
            if (!Comm.getInstance().zone2_flag) {
                btn_seczone.setSelected(false);
                zone2_Enabled(false);
            } else {
                btn_seczone.setSelected(true);
                if (!(Comm.getInstance().Model_list == 0 && Comm.getInstance().NS_FEATURE_2ZONE))
                    zone2_Enabled(true);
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
     * Model 2 has no zone volume rows, so it returns at once. zone_volume index 0 is front and is
     * read only on model 1; indexes 1 to 3 are zones 1 to 3, so the array needs at least four
     * entries.
     */
    public void displayVolume() {
        if (Comm.getInstance().Model_list == 2) return;
        if (Comm.getInstance().Model_list == 1) {
            displaySpeakerVolume(my_progBarFront, FrontNo, Comm.getInstance().zone_volume[0]);
        }
        displaySpeakerVolume(my_progBarZone1, Zone1No, Comm.getInstance().zone_volume[1]);
        displaySpeakerVolume(my_progBarZone2, Zone2No, Comm.getInstance().zone_volume[2]);
        displaySpeakerVolume(my_progBarZone3, Zone3No, Comm.getInstance().zone_volume[3]);
    }

    /**
     * Selected means muted.
     */
    public void Mute_Sector() {
        if (!Comm.getInstance().Volume_Mute) {
            btn_mute_onoff.setSelected(false);
        } else {
            btn_mute_onoff.setSelected(true);
        }
    }

    /**
     * Model 2 shows on/off only: 0 is off and any other value is on. Other models map 0 to off, 1
     * to low and any other value to high, the same mapping the three loudness handlers write.
     */
    public void Loud_Sector() {
        if (Comm.getInstance().Model_list == 2) {
            if (Comm.getInstance().EQ_MyLoud == 0) {
                btn_loud_onoff.setSelected(false);
            } else {
                btn_loud_onoff.setSelected(true);
            }
        } else {
            if (Comm.getInstance().EQ_MyLoud == 0) {
                btn_loud_off.setSelected(true);
                btn_loud_low.setSelected(false);
                btn_loud_high.setSelected(false);
            } else if (Comm.getInstance().EQ_MyLoud == 1) {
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
     * Returns early when the beep button is absent. 0 means off and any other value means on.
     */
    public void Beep_Sector() {
        if (btn_beep_onoff == null) return;
        if (Comm.getInstance().EQ_MyBeep == 0) {
            btn_beep_onoff.setSelected(false);
        } else {
            btn_beep_onoff.setSelected(true);
        }
    }

    /**
     * EQ_TypeNo indexes txt_equalizer directly, so a value outside 0..6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void EQSet() {
        textEqualizer.setText(txt_equalizer[Comm.getInstance().EQ_TypeNo]);
        displayBass(Comm.getInstance().EQ_Bass);
        displayMiddle(Comm.getInstance().EQ_Middle);
        displayTreble(Comm.getInstance().EQ_Treble);
    }

    /**
     * Redraws the speaker-side tone values: balance and fader bars, then the loudness and beep
     * buttons.
     */
    public void EQSpeakerSet() {
        displayBalance(Comm.getInstance().EQ_Balance);
        displayFader(Comm.getInstance().EQ_Fader);

        Loud_Sector();
        Beep_Sector();
    }

    /**
     * Trims the screen to two zones. It hides the third zone toggle and row, hides the zone 1 and
     * 2 numbers, disables those rows and greys their labels. It needs zone3_layout, tvZone1 and
     * tvZone2, which are looked up only when Model_list is not 2.
     */
    public void hiddenSomeZone() {
        btn_thizone.setVisibility(View.GONE);
        zone3_layout.setVisibility(View.INVISIBLE);

        Zone1No.setVisibility(View.GONE);
        Zone2No.setVisibility(View.GONE);
        zone1_Enabled(false);
        zone2_Enabled(false);

        tvZone1.setTextColor(this.getResources().getColor(android.R.color.darker_gray));
        tvZone2.setTextColor(this.getResources().getColor(android.R.color.darker_gray));

    }

    /**
     * Uses INVISIBLE, so both areas keep their space in the layout. Model 2 always keeps them
     * shown.
     */
    public void hiddenZoneControlArea() {
        if (Comm.getInstance().Model_list == 2) return;
        zone_ctrl.setVisibility(View.INVISIBLE);
        zone_vol.setVisibility(View.INVISIBLE);
    }

    /**
     * Splits a value in -6..6 over two bars. A negative value fills the left bar as value+6 and
     * leaves the right empty; a positive value keeps the left full at 6 and fills the right by the
     * value. For example, -2 gives left 4, right 0, text "-2"; 3 gives left 6, right 3, text "+3";
     * 0 gives left 6, right 0, text "0". String.valueOf supplies the minus sign, and only the plus
     * is added here.
     */
    public void displayBass(int bass) {
        String strBass = String.valueOf(bass);
        String strSign = "";
        if (bass < 0) {
            my_progBarBassRight.setProgress(0);
            my_progBarBassLeft.setProgress(bass + 6);
        } else if (bass > 0) {
            strSign = "+";
            my_progBarBassLeft.setProgress(6);
            my_progBarBassRight.setProgress(bass);
        } else {
            strSign = "";
            my_progBarBassRight.setProgress(0);
            my_progBarBassLeft.setProgress(6);
        }
        strBass = strSign + strBass;
        BassNo.setText(strBass);
    }

    /**
     * Same split as displayBass. For example, -6 gives an empty left bar and text "-6", and 6
     * gives left 6, right 6, text "+6".
     */
    public void displayMiddle(int middle) {
        String strMiddle = String.valueOf(middle);
        String strSign = "";
        if (middle < 0) {
            my_progBarMiddleRight.setProgress(0);
            my_progBarMiddleLeft.setProgress(middle + 6);
        } else if (middle > 0) {
            strSign = "+";
            my_progBarMiddleLeft.setProgress(6);
            my_progBarMiddleRight.setProgress(middle);
        } else {
            strSign = "";
            my_progBarMiddleRight.setProgress(0);
            my_progBarMiddleLeft.setProgress(6);
        }
        strMiddle = strSign + strMiddle;
        MiddleNo.setText(strMiddle);
    }

    /**
     * Same split as displayBass. For example, -1 gives left 5, right 0, text "-1".
     */
    public void displayTreble(int treble) {
        String strTreble = String.valueOf(treble);
        String strSign = "";
        if (treble < 0) {
            my_progBarTrebleRight.setProgress(0);
            my_progBarTrebleLeft.setProgress(treble + 6);
        } else if (treble > 0) {
            strSign = "+";
            my_progBarTrebleLeft.setProgress(6);
            my_progBarTrebleRight.setProgress(treble);
        } else {
            strSign = "";
            my_progBarTrebleRight.setProgress(0);
            my_progBarTrebleLeft.setProgress(6);
        }
        strTreble = strSign + strTreble;
        TrebleNo.setText(strTreble);
    }

    /**
     * Turns the stored position into a signed distance from centre and scales it onto bars of 100.
     * The factor uses integer division before it is widened to float, and an offset of 0 throws
     * ArithmeticException. For example, with offset 10, position 7 gives real -3, factor 10, left
     * 70, right 0, text "-3L"; position 14 gives left 100, right 40, text "4R".
     */
    public void displayBalance(int balance_point) {
        int realbalanceNo = balance_point - Comm.getInstance().EQ_BalanceOffset;

        float factorProg = 100 / Comm.getInstance().EQ_BalanceOffset;


        if (realbalanceNo < 0) {

            if (my_progBarBalanceRight != null)
                my_progBarBalanceRight.setProgress(0);

            if (my_progBarBalanceLeft != null)
                my_progBarBalanceLeft.setProgress((int) (realbalanceNo * factorProg) + 100);

            if (BalanceNo != null)
                BalanceNo.setText(realbalanceNo + "L");

        } else if (realbalanceNo > 0) {

            if (my_progBarBalanceLeft != null)
                my_progBarBalanceLeft.setProgress(100);

            if (my_progBarBalanceRight != null)
                my_progBarBalanceRight.setProgress((int) (realbalanceNo * factorProg));

            if (BalanceNo != null)
                BalanceNo.setText(realbalanceNo + "R");
        } else {

            if (my_progBarBalanceRight != null)
                my_progBarBalanceRight.setProgress(0);

            if (my_progBarBalanceLeft != null)
                my_progBarBalanceLeft.setProgress(100);

            if (BalanceNo != null)
                BalanceNo.setText(realbalanceNo + "");
        }
    }

    /**
     * Same scheme as displayBalance with EQ_FaderOffset. The negative side fills the left bar and
     * is labelled R; the positive side is labelled F. For example, with offset 5, position 2 gives
     * real -3, factor 20, left 40, right 0, text "-3R".
     */
    public void displayFader(int fader_point) {
        int realfaderNo = fader_point - Comm.getInstance().EQ_FaderOffset;
        float factorProg = 100 / Comm.getInstance().EQ_FaderOffset;

        if (realfaderNo < 0) {
            if (my_progBarFaderRight != null)
                my_progBarFaderRight.setProgress(0);

            if (my_progBarFaderLeft != null)
                my_progBarFaderLeft.setProgress((int) (realfaderNo * factorProg) + 100);

            if (FaderNo != null)
                FaderNo.setText(realfaderNo + "R");

        } else if (realfaderNo > 0) {
            if (my_progBarFaderLeft != null)
                my_progBarFaderLeft.setProgress(100);

            if (my_progBarFaderRight != null)
                my_progBarFaderRight.setProgress((int) (realfaderNo * factorProg));

            if (FaderNo != null)
                FaderNo.setText(realfaderNo + "F");

        } else {

            if (my_progBarFaderRight != null)
                my_progBarFaderRight.setProgress(0);

            if (my_progBarFaderLeft != null)
                my_progBarFaderLeft.setProgress(100);

            if (FaderNo != null)
                FaderNo.setText(realfaderNo + "");
        }

    }

    /**
     * The number is always written, but the bar only when it is enabled, so the text can differ
     * from a disabled bar. No clamping happens here; the zone and front step handlers clamp to
     * 0..12 before calling.
     */
    public void displaySpeakerVolume(ProgressBar myProg, TextView myNumber, int progress) {
        if (myProg.isEnabled()) myProg.setProgress(progress);
        myNumber.setText(progress + "");
    }

    /**
     * Paints the selected_* values onto the rows. SelectSpeakerEQ calls it just before requesting
     * zone info, whose reply repaints them from Comm.zone_volume.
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
     * Position 0 shows the speaker tab and requests zone info; any other value shows the EQ tab
     * and requests EQ info. Both paths open the progress dialog, and only the EQ path marks the
     * eq2 selector as selected.
     */
    public void SelectSpeakerEQ(int position) {
        if (position == 0) {
            layout_speaker_frame.setVisibility(View.VISIBLE);
            layout_eq_frame.setVisibility(View.INVISIBLE);
            btn_sel_speaker.setSelected(true);
            btn_sel_eq.setSelected(false);
            InitialSpeakerVolume();
            CommunicationManager.getInstance(SpeakerSet.this).zone_info_req();
            showProgressDlg();
        } else {
            layout_speaker_frame.setVisibility(View.INVISIBLE);
            layout_eq_frame.setVisibility(View.VISIBLE);
            btn_sel_speaker.setSelected(false);
            btn_sel_eq.setSelected(true);
            btn_sel_eq2.setSelected(true);
            CommunicationManager.getInstance(SpeakerSet.this).EQ_info_req();
            showProgressDlg();
        }
    }

    /**
     * Dispatches a reply first by group, then by command, to the redraw methods. A command without
     * a case only closes the dialog. A speaker status reply maps to EQSpeakerSet like the tone
     * reply.
     */
    @Override
    void refresh(int group, int command) {
        // Every reply closes the pending progress dialog before any view is updated, whatever the
        // group or command.
        killProgressDlg();
        switch (group) {
            case Comm.NS_GROUP_SYSTEM:
                switch (command) {
                    // Both the mute reply and the set-volume reply redraw only the mute button.
                    case Comm.NS_SYS_MUTE_RES:
                    case Comm.NS_SYS_SET_VOL_RES:
                        Mute_Sector();
                        break;
                    // Both the preset reply and the user EQ reply redraw the label and all three
                    // bands.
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
                break;
            case Comm.NS_GROUP_INFO:
                switch (command) {
                    case Comm.NS_EQ_INFO_RES:
                        EQSet();
                        break;
                    // When any zone function flag is set, this first hides the zone control area,
                    // which does nothing on model 2. Zone_Sector then runs before displayVolume so
                    // that rows are enabled before their bars are set; displaySpeakerVolume
                    // ignores disabled bars.
                    case Comm.NS_ZONE_INFO_RES:
                        if (Comm.getInstance().NS_FUNCTION_ZONE_FRONT ||
                                Comm.getInstance().NS_FUNCTION_ZONE1 ||
                                Comm.getInstance().NS_FUNCTION_ZONE2 ||
                                Comm.getInstance().NS_FUNCTION_ZONE3)
                            hiddenZoneControlArea();
                        Zone_Sector();
                        displayVolume();
                        break;
                }
                break;
            // A mode change closes this screen.
            case Comm.NS_GROUP_MODE_CHANGE:
                finish();
                break;
        }
    }
}
