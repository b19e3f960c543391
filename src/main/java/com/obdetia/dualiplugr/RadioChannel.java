/*
 * Runs the radio screen: it shows the current band, frequency, presets and volume, and turns
 * button presses into requests sent through CommunicationManager. onCreate wires the views, sends
 * the startup requests for volume, area and latest frequency, shows a progress dialog and starts a
 * retry timer. Each reply comes back through refresh(group, command), which reads the shared Comm
 * singleton fields and redraws through SettingRadioBT, presetPlay, refreshBand or setVol_ctrl. A
 * preset tap is handled in two steps: onClick records the pressed button and sends the request,
 * and presetPlay applies that recorded button only when the tune reply arrives. Setting mResData
 * in SettingRadioBT is what stops the startup timer from retrying and, after three tries, closing
 * the screen.
 */
package com.obdetia.dualiplugr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.utils.SMode;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the seven preset buttons only; every other view gets its own
 * anonymous listener in onCreate.
 */
public class RadioChannel extends BaseActivity implements View.OnClickListener {
    Button title;
    public Boolean toggle_progess = false;

    /**
     * The FM and AM seekbars are disabled in onCreate and only show position: FM progress is the
     * frequency in tenths of a MHz minus 875, and AM progress is kHz minus 550.
     */
    SeekBar fm_seekbar,am_seekbar,wb_seekbar,vol_ctrl;
    ImageButton prev_btn, next_btn,pwr_btn,speaker_btn,home_btn,btn_camera;
    /**
     * btn_fm_btn1 to btn_fm_btn7 are the same views held in BtnArray; depending on the mode, they
     * show FM, AM or weather presets.
     */
    Button btn_fm_btn1,btn_fm_btn2,fm_btn2,btn_fm_btn3,fm_btn3,btn_fm_btn4,fm_btn4,btn_fm_btn5,fm_btn5,btn_fm_btn6,fm_btn6,btn_fm_btn7;
    ImageButton vol_up,vol_down;
    public Button bAutoStore,bPresetScan;

    Button btn_fmam, btn_pty;
    LinearLayout ch_layout;

    TextView radio_hz_text, radio_smallfreq, radio_pty_info;
    Button radio_bigfreq;
    ImageButton btn_ctrl_play;
    Dialog mProgress;
    Button btn_band_mainBtn,btn_radio_hz;
    LinearLayout preset_4;

    private Timer mTimer;
    /**
     * Milliseconds: 120000 for auto-store, 20000 for preset scan, 10000 for tune, seek, band and
     * preset actions, and 300 at startup. Only the startup value is passed to SetTimer.
     */
    int pTimer = 0;

    /**
     * Seven weather channels in MHz, indexed by preset number minus one; preset 3 gives 162.45,
     * which is shown as 162.450 through the %3.3f format.
     */
    float wb_freq[] = { 162.4F, 162.425F, 162.45F, 162.475F, 162.5F, 162.525F, 162.55F };
    /**
     * Rows are the bands FM1 to FM3 and columns are presets 1 to 6. select_FMAM picks the row with
     * m_Cur_FM_Channel; am_freq below works the same way for AM1 and AM2.
     */
    float fm_freq[][] = { { 87.5F, 90.1F, 98.1F, 106.1F, 107.9F, 87.5F },
            { 87.6F, 90.1F, 98.2F, 106.2F, 107.8F, 87.6F },
            { 87.7F, 90.1F, 98.3F, 106.3F, 107.7F, 87.7F } };
    int am_freq[][] = { { 530, 600, 1000, 1400, 1710, 530 },
            { 531, 600, 1000, 1400, 1710, 530 } };

    float m_Selected_FM_freq = 0;
    int m_Selected_AM_freq = 0;
    Boolean EnablePTY             = false;
    int m_Cur_FM_Channel = 0;
    int m_Cur_AM_Channel = 0;
    /**
     * 0 for FM, 1 for AM, 2 for weather. SettingRadioBT and select_FMAM set it, and presetPlay
     * branches on it.
     */
    int m_Cur_Radio_Channel = 0;
    /**
     * A flat preset index, band row × 6 + button number (1 to 6); FM2 button 3 is 1 × 6 + 3 = 9.
     * It stays -1 until presetPlay first sets it.
     */
    int m_Selected_AM_Btn = -1;
    int m_Selected_FM_Btn = -1;
    /**
     * The FM value is in tenths of a MHz (98.1 is stored as 981), and the AM value below is in
     * kHz; 0 means nothing has been selected yet.
     */
    int m_last_Select_FM_Frequency = 0;
    int m_last_Select_AM_Frequency = 0;
    /**
     * onClick fills these three fields and presetPlay reads them when the tune reply arrives, so
     * they always describe the most recent preset tap.
     */
    String  btn_tag_preset;
    String freq_text_preset;
    Button  pressPresetButton;

    /**
     * Both lists are indexed by Comm's NS_Freq_Current_Band, from 0 to 7; wfreqList is used when
     * NS_RAD_AREA is 1 and labels the AM bands MW.
     */
    String _freqList[] = { "FM1", "FM2", "FM3", "AM1", "AM2", "RDS1", "RDS2", "WEATHER" };
    String wfreqList[] = { "FM1", "FM2", "FM3", "MW1", "MW2", "RDS1", "RDS2", "WEATHER" };

    String  fm_freqlist[] = { "FM1", "FM2", "FM3" };
    String  am_freqlist[] = { "AM1", "AM2" };
    String  am_wfreqlist[] = { "MW1", "MW2" };
    String  wb_freqList[] = { "WEATHER" };

    /**
     * Holds the seven preset buttons in order so Btn_Clear can reset them in a loop.
     */
    private Button[] BtnArray = null;
    /**
     * Divides the raw FM frequency from Comm: it is 100 when NS_FIRMWARE_VER is exactly "2.0.0"
     * and 10 otherwise. Both a raw 9810 ÷ 100 and a raw 981 ÷ 10 display as 98.10.
     */
    private int typeFreqFM = 100;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    boolean mResData =  false;

    /**
     * Runs on the Timer thread and keeps requesting frequency information while mResData is still
     * false.
     */
    private TimerTask mTaskTimer;

    /**
     * The order inside onCreate matters: all views and listeners are wired first, so the replies
     * to the three requests at the end find non-null fields when refresh redraws the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_screen);

        vol_ctrl = (SeekBar)findViewById(  R.id.VolumnSeekBar);
        vol_down = (ImageButton) findViewById(R.id.volume_button_down);
        vol_up = (ImageButton) findViewById(R.id.volume_button_up);

        vol_ctrl.setThumbOffset(2);
        // These start from Comm's cached values; the reply to main_volume_info_req later refreshes
        // them through setVol_ctrl.
        vol_ctrl.setMax(Comm.getInstance().Volume_Max);
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

        // The mute icon shows when the volume is 0 or the mute flag is set, the same rule
        // setMute_ctrl applies.
        if(Comm.getInstance().Volume_Value == 0 || Comm.getInstance().Volume_Mute == true)
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        else
            vol_down.setBackgroundResource(R.drawable.volumn_down1);

        vol_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 볼륨값을 낮추는 처리
                Comm.getInstance().Volume_Value--;
                // Clamping at 0 before sending means that tapping down at 0 sends 0 again instead
                // of a negative value.
                if (Comm.getInstance().Volume_Value < 0) {
                    Comm.getInstance().Volume_Value = 0;
                }
                // setProgress fires onProgressChanged below, which switches the icon between mute
                // and down as the value crosses zero.
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(RadioChannel.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });

        // A long press flips the local mute flag before any reply and then sends mute(); the icon
        // changes only when the mute reply reaches refresh and calls setVol_ctrl.
        vol_down.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Comm.getInstance().Volume_Mute == false) {
                    Comm.getInstance().Volume_Mute = true;
                } else {
                    Comm.getInstance().Volume_Mute = false;
                }
                CommunicationManager.getInstance(RadioChannel.this).mute();
                return true;
            }
        });

        vol_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 볼륨값을 높이는 처리
                Comm.getInstance().Volume_Value++;
                // The upper clamp uses Volume_Max, the same value the seekbar max was set from, so
                // the progress never goes past the bar's end.
                if (Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max) {
                    Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
                }
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(RadioChannel.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });

        // The icon here follows only the bar position (progress 0 shows mute) and ignores
        // Volume_Mute.
        vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                // The volume is sent only when the drag ends; Volume_Value is assigned inside the
                // call's argument, so intermediate drag positions are never sent.
                CommunicationManager.getInstance(RadioChannel.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value = seekBar.getProgress());

            }
        });

        // BtnArray and the btn_fm_btn fields point to the same seven views; Btn_Clear walks the
        // array while the rest of the class uses the fields.
        BtnArray = new Button[7];
        BtnArray[0] = (Button) findViewById(R.id.fm_btn1);
        BtnArray[1] = (Button) findViewById(R.id.fm_btn2);
        BtnArray[2] = (Button) findViewById(R.id.fm_btn3);
        BtnArray[3] = (Button) findViewById(R.id.fm_btn4);
        BtnArray[4] = (Button) findViewById(R.id.fm_btn5);
        BtnArray[5] = (Button) findViewById(R.id.fm_btn6);
        BtnArray[6] = (Button) findViewById(R.id.fm_btn7);

        btn_fm_btn1 = (Button) findViewById(R.id.fm_btn1);
        // Short taps go to this class's onClick, which parses each button's tag as an integer
        // preset number.
        btn_fm_btn1.setOnClickListener(this);
        btn_fm_btn2 = (Button) findViewById(R.id.fm_btn2);
        btn_fm_btn2.setOnClickListener(this);
        btn_fm_btn3 = (Button) findViewById(R.id.fm_btn3);
        btn_fm_btn3.setOnClickListener(this);
        btn_fm_btn4 = (Button) findViewById(R.id.fm_btn4);
        btn_fm_btn4.setOnClickListener(this);
        btn_fm_btn5 = (Button) findViewById(R.id.fm_btn5);
        btn_fm_btn5.setOnClickListener(this);
        btn_fm_btn6 = (Button) findViewById(R.id.fm_btn6);
        btn_fm_btn6.setOnClickListener(this);
        btn_fm_btn7 = (Button) findViewById(R.id.fm_btn7);
        btn_fm_btn7.setOnClickListener(this);

        // Long press on a preset button sends radio_psinfo_save with a zero-based index (button 1
        // sends 0). The progress dialog stays up until any radio-group reply reaches refresh.
        btn_fm_btn1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(0);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(1);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(2);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(3);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(4);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(5);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(6);
                showProgressDlg();
                return true;
            }
        });

        // Cycles through bands; it stays hidden until SettingRadioBT receives a frequency reply
        // and shows it.
        btn_fmam = (Button) findViewById(R.id.radio_channel_button);

        btn_pty = (Button) findViewById(R.id.option_pty);
        // Starts disabled, and nothing in this class enables it again.
        btn_pty.setEnabled(false);

        ch_layout = (LinearLayout) findViewById(R.id.lsit_layout);

        // Band button and preset row stay hidden until the first frequency reply, so stale labels
        // from the layout are never shown.
        btn_fmam.setVisibility(View.INVISIBLE);
        ch_layout.setVisibility(View.INVISIBLE);

        radio_hz_text = (TextView) findViewById(R.id.radio_shz);
        preset_4 = (LinearLayout)findViewById(R.id.radio_preset_set_4);

        pwr_btn = (ImageButton) findViewById(R.id.control_power_button);
        speaker_btn = (ImageButton) findViewById(R.id.control_speaker);

        fm_seekbar = (SeekBar) findViewById(R.id.fmSeekBar);
        am_seekbar = (SeekBar) findViewById(R.id.amSeekBar);
        wb_seekbar = (SeekBar) findViewById(R.id.weatherSeekBar);


        radio_bigfreq = (Button) findViewById(R.id.radio_bigfrequency);
        radio_smallfreq = (TextView) findViewById(R.id.radio_smallfrequency);
        radio_pty_info = (TextView) findViewById(R.id.radio_information);
        btn_radio_hz = (Button) findViewById(R.id.radio_hz);

        btn_band_mainBtn = (Button) findViewById(R.id.radio_band_button);
        btn_ctrl_play = (ImageButton) findViewById(R.id.control_play);

        // Play, the seekbars and the Hz button start disabled; the seekbars are only used to show
        // position.
        btn_ctrl_play.setEnabled(false);
        am_seekbar.setEnabled(false);
        fm_seekbar.setEnabled(false);
        wb_seekbar.setEnabled(false);
        btn_radio_hz.setEnabled(false);

        // The frequency and info text stay hidden until a reply or a control press makes the big
        // frequency visible.
        radio_bigfreq.setVisibility(View.INVISIBLE);
        radio_smallfreq.setVisibility(View.INVISIBLE);
        radio_pty_info.setVisibility(View.INVISIBLE);

        Typeface font = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
        radio_bigfreq.setTypeface(font);

        btn_camera = (ImageButton)findViewById(R.id.camera_button);
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunicationManager.getInstance(RadioChannel.this).openCameraView();
            }
        });
        // The camera button is wired but kept invisible.
        btn_camera.setVisibility(View.INVISIBLE);

        bAutoStore = (Button) findViewById(R.id.option_autostore);
        // Auto-store clears the other option highlights, selects itself, sends the command and
        // blocks input with the progress dialog until the next radio reply. The NS_RAD_AUTO_STORE
        // and NS_RAD_CUR_FUNC replies later set its selected state from Comm.
        bAutoStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionClean();
                bAutoStore.setSelected(true);
                radio_bigfreq.setVisibility(View.VISIBLE);
                CommunicationManager.getInstance(RadioChannel.this).radio_autoStore();
                pTimer = 120000;
                toggle_progess = true;
                showProgressDlg();
            }
        });

        bPresetScan = (Button) findViewById(R.id.option_preset);
        // Preset scan does the same as auto-store and also sets Comm's NS_RADIO_PRESET, which
        // refresh checks when an NS_RAD_TUNE_PS_RES reply arrives.
        bPresetScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionClean();
                radio_bigfreq.setVisibility(View.VISIBLE);
                bPresetScan.setSelected(true);
                CommunicationManager.getInstance(RadioChannel.this).radio_presetScan();
                Comm.getInstance().NS_RADIO_PRESET = true;
                pTimer = 20000;
                toggle_progess = true;
                showProgressDlg();
            }
        });

        next_btn = (ImageButton) findViewById(R.id.control_next_button);
        // A short tap tunes one step up without a progress dialog; a long press seeks up and
        // blocks until the reply. Both up replies call radio_tuneseek_button(0) for this button.
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionClean();
                radio_bigfreq.setVisibility(View.VISIBLE);
                CommunicationManager.getInstance(RadioChannel.this).radio_tune_up();
                pTimer = 10000;
            }
        });

        next_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setOptionClean();
                radio_bigfreq.setVisibility(View.VISIBLE);
                CommunicationManager.getInstance(RadioChannel.this).radio_seek_up();
                pTimer = 10000;
                showProgressDlg();
                return true;
            }
        });

        prev_btn = (ImageButton) findViewById(R.id.control_prev_button);
        // Mirrors next_btn: tune down on a tap and seek down on a long press; the down replies
        // call radio_tuneseek_button(1) for this button.
        prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionClean();
                radio_bigfreq.setVisibility(View.VISIBLE);
                CommunicationManager.getInstance(RadioChannel.this).radio_tune_down();
                pTimer = 10000;
            }
        });

        prev_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setOptionClean();
                radio_bigfreq.setVisibility(View.VISIBLE);
                CommunicationManager.getInstance(RadioChannel.this).radio_seek_down();
                pTimer = 10000;
                showProgressDlg();
                return true;
            }
        });

        // Toggles EnablePTY. When it is on, the big frequency hides and the small frequency and
        // info text show. setOptionClean deselects this button first, so it ends up selected only
        // when PTY turns on.
        btn_pty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionClean();
                if(EnablePTY == false)
                {
                    EnablePTY = true;
                }
                else
                {
                    EnablePTY = false;
                }
                if(EnablePTY == false)
                {
                    btn_pty.setSelected(false);
                    radio_bigfreq.setVisibility(View.VISIBLE);
                    radio_smallfreq.setVisibility(View.INVISIBLE);
                    radio_pty_info.setVisibility(View.INVISIBLE);
                }
                else
                {
                    btn_pty.setSelected(true);
                    radio_bigfreq.setVisibility(View.INVISIBLE);
                    radio_smallfreq.setVisibility(View.VISIBLE);
                    radio_pty_info.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_fmam.setEnabled(true);
        // Requests the next band from the current one. With the weather flag set, the cycle goes 4
        // → 7 → 0, so starting at 3 gives 3, 4, 7, 0. Without the flag, 4 wraps to 0. Any other
        // band n requests n + 1.
        btn_fmam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int band = Comm.getInstance().NS_Freq_Current_Band;
                if (Comm.getInstance().NS_WeatherBand_Flag == true) {
                    if (band == 4) {
                        CommunicationManager.getInstance(RadioChannel.this).band_change_command(7);
                    } else if (band == 7) {
                        CommunicationManager.getInstance(RadioChannel.this).band_change_command(0);
                    } else {
                        CommunicationManager.getInstance(RadioChannel.this).band_change_command(band + 1);
                    }
                } else {
                    if (band == 4) {
                        CommunicationManager.getInstance(RadioChannel.this).band_change_command(0);
                    } else {
                        CommunicationManager.getInstance(RadioChannel.this).band_change_command(band + 1);
                    }
                }
                pTimer = 10000;
                showProgressDlg();
            }
        });

        // Opens BandOptionPopup; band changes made there come back through refresh like any other
        // reply.
        btn_band_mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), BandOptionPopup.class);
                startActivity(intent);
            }
        });

        // Requests band 4 directly and waits behind the progress dialog.
        btn_radio_hz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionClean();
                CommunicationManager.getInstance(RadioChannel.this).band_change_command(4);
                pTimer = 10000;
                showProgressDlg();
            }
        });

        home_btn = (ImageButton) findViewById(R.id.home_button);
        // Goes through onBackPressed so the home button and the back key leave the screen the same
        // way.
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pwr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionClean();
                Intent intent = new Intent(v.getContext(), PowerOptionPopup.class);
                startActivity(intent);
            }
        });

        speaker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionClean();
                Intent intent = new Intent(v.getContext(), PYSpeakerSet.class);
                startActivity(intent);
            }
        });

        // Both listeners are empty, so moving either bar sends nothing.
        fm_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        am_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // The startup requests: the volume reply leads to setVol_ctrl, the area reply to
        // refreshBand, and the frequency reply to SettingRadioBT, all through refresh.
        CommunicationManager.getInstance(this).main_volume_info_req();
        CommunicationManager.getInstance(this).radio_area();
        CommunicationManager.getInstance(this).get_latest_frequence_information();

        // 300 ms is used by SetTimer both as the initial delay and as the gap between retries.
        pTimer = 300;
        showProgressDlg();

        SetTimer(pTimer);
    }


    /**
     * Cancels any earlier timer and schedules one task after tick ms. The task loops on the Timer
     * thread, posting a frequency request to the main thread and then sleeping tick ms, up to
     * three times or until mResData turns true. With tick 300, requests go out at about 300, 600
     * and 900 ms, and the final check at about 1200 ms finishes the activity if still no frequency
     * reply has set mResData.
     */
    public void SetTimer(int tick) {
        //1. 타이머 생성
        //2. 타이머 점유하고 있으면 취소.
        if (mTimer != null) {
            mTimer.cancel();
        }

        //3. 타이머 사용할 내용 정함.
        mTaskTimer = new TimerTask() {
            // Each SetTimer call creates a new task, so the count always starts from 0.
            int count = 0;

            @Override
            public void run() {
                //메인에서 실행하기 위한 핸들러.
                while (!mResData && count < 3) {
                    // The request is posted to the main looper so that CommunicationManager is
                    // called on the UI thread. mResData is checked again inside because a reply
                    // can arrive between posting and running.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mResData) {
                                CommunicationManager.getInstance(RadioChannel.this).get_latest_frequence_information();
                            }
                        }
                    });
                    count++;
                    try {
                        // Timer.cancel does not stop a task that is already running, so this loop
                        // ends only through mResData or the count reaching 3.
                        Thread.sleep(tick);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                //3회를 시도했을때
                if (count >= 3 && !mResData) {
                    finish();
                }
            }
        };

        //4. 타이머 생성.
        mTimer = new Timer();


        //5. 타이머 동작. 응답이 없으면 액티비티 종료.
        mTimer.schedule(mTaskTimer, tick);
    }

    /**
     * Dismisses any progress dialog and cancels the timer so no new task is scheduled after the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        killProgressDlg();

        if ( mTimer != null ) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Each call builds a new non-cancelable dialog holding only a spinner and stores it in
     * mProgress; killProgressDlg dismisses the one stored there.
     */
    public void showProgressDlg() {
        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the spinner keeps its natural
        // size.
        mProgress.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(-2, -2));
        mProgress.show();
    }

    /**
     * Clearing the field after dismissing means later calls do nothing, which matters because
     * refresh calls this for every radio reply.
     */
    public void killProgressDlg() {
        if( mProgress != null ) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Applies the mute-or-zero icon rule from Comm; the null guard covers calls made before
     * onCreate has found the views.
     */
    public void setMute_ctrl(){
        if(vol_down == null) return;

        if(Comm.getInstance().Volume_Mute == true || Comm.getInstance().Volume_Value == 0)
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        else
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
    }

    /**
     * Sets max before progress because SeekBar clamps progress to the current max: with an old max
     * of 30, a new value of 35 under a new max of 40 would otherwise show as 30.
     */
    public void setVol_ctrl(){
        if(vol_ctrl == null) return;

        vol_ctrl.setMax(Comm.getInstance().Volume_Max);
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
        setMute_ctrl();
    }

    /**
     * Deselects auto-store, preset scan and PTY in that order; a null field ends the method at
     * that point.
     */
    public void setOptionClean(){
        if(bAutoStore == null) return;
        bAutoStore.setSelected(false);

        if(bPresetScan == null) return;
        bPresetScan.setSelected(false);

        if(btn_pty == null) return;
        btn_pty.setSelected(false);
    }

    /**
     * Finishes right after the default back handling, so the screen closes even if the default
     * behavior changes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 0 re-enables the next button and any other value re-enables the previous button; refresh
     * calls this with 0 for up replies and 1 for down replies.
     */
    public void radio_tuneseek_button(int up_down){
        if (up_down == 0){
            if(next_btn!=null)next_btn.setEnabled(true);
        } else {
            if(prev_btn!=null)prev_btn.setEnabled(true);
        }
    }

    /**
     * Relabels only the band button, choosing the MW or AM label list by NS_RAD_AREA;
     * NS_Freq_Current_Band must be between 0 and 7.
     */
    private void refreshBand(){
        if(Comm.getInstance().NS_RAD_AREA == 1) {
            if(btn_fmam!=null)btn_fmam.setText(wfreqList[Comm.getInstance().NS_Freq_Current_Band]);
        } else {
            if(btn_fmam!=null)btn_fmam.setText(_freqList[Comm.getInstance().NS_Freq_Current_Band]);
        }
    }

    /**
     * Redraws the whole screen from Comm for mode 0 (FM), 1 (AM) or 3 (weather); any other mode
     * only updates typeFreqFM and mResData.
     */
    public void SettingRadioBT(){
        if ("2.0.0".equals(Comm.getInstance().NS_FIRMWARE_VER)) {
            typeFreqFM = 100;
        } else {
            typeFreqFM = 10;
        }

        // Any call here marks that frequency data has arrived, which stops the startup timer's
        // retries and its finish().
        mResData =  true;

        if( Comm.getInstance().NS_Freq_Current_Mode == 0 ) {
            if(btn_radio_hz!=null)btn_radio_hz.setSelected(false);
            if(btn_band_mainBtn!=null)btn_band_mainBtn.setSelected(false);

            if(am_seekbar!=null)am_seekbar.setVisibility(View.INVISIBLE);
            if(wb_seekbar!=null)wb_seekbar.setVisibility(View.INVISIBLE);
            if(fm_seekbar!=null)fm_seekbar.setVisibility(View.VISIBLE);

            if(btn_fmam!=null)btn_fmam.setVisibility(View.VISIBLE);
            if(ch_layout!=null)ch_layout.setVisibility(View.VISIBLE);
            if(radio_bigfreq!=null)radio_bigfreq.setVisibility(View.VISIBLE);
            if(preset_4!=null) preset_4.setVisibility(View.INVISIBLE);
            m_Cur_Radio_Channel = 0;

            // Raw 9810 with divisor 100 gives "98.10". Locale.US keeps '.' as the decimal point,
            // so Float.parseFloat below can read the text back.
            String fmfreq =  String.format(Locale.US, "%.2f",(float)Comm.getInstance().NS_Freq_Current_Freq/typeFreqFM);
            if(radio_bigfreq!=null)radio_bigfreq.setText(fmfreq);
            if(radio_hz_text!=null)radio_hz_text.setText("MHz");

            // "98.10" × 10 gives 981 tenths, and the seekbar progress becomes 981 − 875 = 106.
            m_last_Select_FM_Frequency = (int)(Float.parseFloat(fmfreq)*10.0F);
            if(fm_seekbar!=null)fm_seekbar.setProgress(m_last_Select_FM_Frequency-875);

            if(Comm.getInstance().NS_RAD_AREA == 1) {
                if(btn_fmam!=null)btn_fmam.setText(wfreqList[Comm.getInstance().NS_Freq_Current_Band]);
            } else {
                if(btn_fmam!=null)btn_fmam.setText(_freqList[Comm.getInstance().NS_Freq_Current_Band]);
            }

            // Clearing all highlights first leaves only the current preset selected.
            Btn_Clear();

            // Preset numbers 1 to 6 highlight a button; 0 or any other value leaves all of them
            // cleared.
            switch (Comm.getInstance().NS_Freq_Cureent_PresetNo) {
                case 1:
                    if(btn_fm_btn1!=null)btn_fm_btn1.setSelected(true);
                    break;
                case 2:
                    if(btn_fm_btn2!=null)btn_fm_btn2.setSelected(true);
                    break;
                case 3:
                    if(btn_fm_btn3!=null)btn_fm_btn3.setSelected(true);
                    break;
                case 4:
                    if(btn_fm_btn4!=null)btn_fm_btn4.setSelected(true);
                    break;
                case 5:
                    if(btn_fm_btn5!=null)btn_fm_btn5.setSelected(true);
                    break;
                case 6:
                    if(btn_fm_btn6!=null)btn_fm_btn6.setSelected(true);
                    break;
            }

            // Buttons 1 to 6 show NS_FM_FREQ with two decimals; button 7 keeps whatever text it
            // had.
            for (int i = 0; i < 6; i++) {
                String presetFreq = String.format(Locale.US, "%.2f", Comm.getInstance().NS_FM_FREQ[i]);
                switch (i) {
                    case 0:
                        if(btn_fm_btn1!=null)btn_fm_btn1.setText(presetFreq);
                        break;
                    case 1:
                        if(btn_fm_btn2!=null)btn_fm_btn2.setText(presetFreq);
                        break;
                    case 2:
                        if(btn_fm_btn3!=null)btn_fm_btn3.setText(presetFreq);
                        break;
                    case 3:
                        if(btn_fm_btn4!=null)btn_fm_btn4.setText(presetFreq);
                        break;
                    case 4:
                        if(btn_fm_btn5!=null)btn_fm_btn5.setText(presetFreq);
                        break;
                    case 5:
                        if(btn_fm_btn6!=null)btn_fm_btn6.setText(presetFreq);
                        break;
                }
            }
        } else if( Comm.getInstance().NS_Freq_Current_Mode == 1) {
            if(btn_band_mainBtn!=null)btn_band_mainBtn.setSelected(false);

            if(fm_seekbar!=null)fm_seekbar.setVisibility(View.INVISIBLE);
            if(wb_seekbar!=null)wb_seekbar.setVisibility(View.INVISIBLE);
            if(am_seekbar!=null)am_seekbar.setVisibility(View.VISIBLE);

            if(btn_fmam!=null)btn_fmam.setVisibility(View.VISIBLE);
            if(ch_layout!=null)ch_layout.setVisibility(View.VISIBLE);
            if(radio_bigfreq!=null)radio_bigfreq.setVisibility(View.VISIBLE);
            if(preset_4!=null)preset_4.setVisibility(View.INVISIBLE);

            m_Cur_Radio_Channel = 1;
            // AM frequencies are whole kHz, so they are shown with no divisor.
            String fmfreq =  String.format("%d",Comm.getInstance().NS_Freq_Current_Freq);
            if(radio_bigfreq!=null)radio_bigfreq.setText(fmfreq);
            if(radio_hz_text!=null)radio_hz_text.setText("KHz");

            m_last_Select_AM_Frequency = Comm.getInstance().NS_Freq_Current_Freq;
            // 1000 kHz gives progress 1000 − 550 = 450.
            if(am_seekbar!=null)am_seekbar.setProgress(m_last_Select_AM_Frequency-550);

            if(Comm.getInstance().NS_RAD_AREA == 1) {
                if(btn_fmam!=null)btn_fmam.setText(wfreqList[Comm.getInstance().NS_Freq_Current_Band]);
            } else {
                if(btn_fmam!=null)btn_fmam.setText(_freqList[Comm.getInstance().NS_Freq_Current_Band]);
            }

            Btn_Clear();

            switch (Comm.getInstance().NS_Freq_Cureent_PresetNo) {
                case 1:
                    if(btn_fm_btn1!=null)btn_fm_btn1.setSelected(true);
                    break;
                case 2:
                    if(btn_fm_btn2!=null)btn_fm_btn2.setSelected(true);
                    break;
                case 3:
                    if(btn_fm_btn3!=null)btn_fm_btn3.setSelected(true);
                    break;
                case 4:
                    if(btn_fm_btn4!=null)btn_fm_btn4.setSelected(true);
                    break;
                case 5:
                    if(btn_fm_btn5!=null)btn_fm_btn5.setSelected(true);
                    break;
                case 6:
                    if(btn_fm_btn6!=null)btn_fm_btn6.setSelected(true);
                    break;
            }

            // Same layout as FM, but the labels come from NS_AM_FREQ as whole numbers.
            for (int i = 0; i < 6; i++) {
                String presetFreq = String.format("%d", Comm.getInstance().NS_AM_FREQ[i]);

                switch (i) {
                    case 0:
                        if(btn_fm_btn1!=null)btn_fm_btn1.setText(presetFreq);
                        break;
                    case 1:
                        if(btn_fm_btn2!=null)btn_fm_btn2.setText(presetFreq);
                        break;
                    case 2:
                        if(btn_fm_btn3!=null)btn_fm_btn3.setText(presetFreq);
                        break;
                    case 3:
                        if(btn_fm_btn4!=null)btn_fm_btn4.setText(presetFreq);
                        break;
                    case 4:
                        if(btn_fm_btn5!=null)btn_fm_btn5.setText(presetFreq);
                        break;
                    case 5:
                        if(btn_fm_btn6!=null)btn_fm_btn6.setText(presetFreq);
                        break;
                }
            }
        } else if(Comm.getInstance().NS_Freq_Current_Mode == 3) {
            // Weather mode clears the highlights before anything else and shows preset_4. Unlike
            // FM and AM, preset 7 can also be highlighted here.
            Btn_Clear();
            if(wb_seekbar!=null)wb_seekbar.setVisibility(View.VISIBLE);
            if(fm_seekbar!=null)fm_seekbar.setVisibility(View.INVISIBLE);
            if(am_seekbar!=null)am_seekbar.setVisibility(View.INVISIBLE);

            if(btn_fmam!=null)btn_fmam.setVisibility(View.VISIBLE);
            if(ch_layout!=null)ch_layout.setVisibility(View.VISIBLE);
            if(radio_bigfreq!=null)radio_bigfreq.setVisibility(View.VISIBLE);
            if(preset_4!=null)preset_4.setVisibility(View.VISIBLE);

            switch (Comm.getInstance().NS_Freq_Cureent_PresetNo) {
                case 1:
                    if(btn_fm_btn1!=null)btn_fm_btn1.setSelected(true);
                    break;
                case 2:
                    if(btn_fm_btn2!=null)btn_fm_btn2.setSelected(true);
                    break;
                case 3:
                    if(btn_fm_btn3!=null)btn_fm_btn3.setSelected(true);
                    break;
                case 4:
                    if(btn_fm_btn4!=null)btn_fm_btn4.setSelected(true);
                    break;
                case 5:
                    if(btn_fm_btn5!=null)btn_fm_btn5.setSelected(true);
                    break;
                case 6:
                    if(btn_fm_btn6!=null)btn_fm_btn6.setSelected(true);
                    break;
                case 7:
                    if(btn_fm_btn7!=null)btn_fm_btn7.setSelected(true);
                    break;
            }

            if(Comm.getInstance().NS_RAD_AREA == 1) {
                if(btn_fmam!=null)btn_fmam.setText(wfreqList[Comm.getInstance().NS_Freq_Current_Band]);
            } else {
                if(btn_fmam!=null)btn_fmam.setText(_freqList[Comm.getInstance().NS_Freq_Current_Band]);
            }

            m_Cur_Radio_Channel = 2;
            // The displayed frequency comes from the local wb_freq table, not from Comm, so
            // NS_Freq_Cureent_PresetNo must be 1 to 7; preset 1 shows 162.400.
            String presetFreq= String.format("%3.3f", wb_freq[Comm.getInstance().NS_Freq_Cureent_PresetNo - 1]);
            if(radio_bigfreq!=null)radio_bigfreq.setText(presetFreq);
            if(radio_hz_text!=null)radio_hz_text.setText("MHz");

            // Weather buttons are labeled WB1 to WB7 rather than with frequencies, so presetPlay
            // reads its text from wb_freq instead of the button.
            if(btn_fm_btn1!=null)btn_fm_btn1.setText("WB1");
            if(btn_fm_btn2!=null)btn_fm_btn2.setText("WB2");
            if(btn_fm_btn3!=null)btn_fm_btn3.setText("WB3");
            if(btn_fm_btn4!=null)btn_fm_btn4.setText("WB4");
            if(btn_fm_btn5!=null)btn_fm_btn5.setText("WB5");
            if(btn_fm_btn6!=null)btn_fm_btn6.setText("WB6");
            if(btn_fm_btn7!=null)btn_fm_btn7.setText("WB7");
        }
    }

    /**
     * Redraws FM (0) or AM (any other value) from the local tables. It decodes m_Selected_FM_Btn
     * or m_Selected_AM_Btn into a band row and button and copies the selected button's text to
     * both frequency fields.
     */
    public void select_FMAM(int FM_AM) {
        if (FM_AM == 0) {
            if(btn_radio_hz!=null)btn_radio_hz.setSelected(false);
            if(btn_band_mainBtn!=null)btn_band_mainBtn.setSelected(true);

            if(am_seekbar!=null)am_seekbar.setVisibility(View.INVISIBLE);
            if(fm_seekbar!=null)fm_seekbar.setVisibility(View.VISIBLE);

            if(btn_fmam!=null)btn_fmam.setVisibility(View.VISIBLE);
            if(ch_layout!=null)ch_layout.setVisibility(View.VISIBLE);

            m_Cur_Radio_Channel = 0;
            String btn_fmam_text = "";

            // For example, 7 gives FM2 ((7 - 1) / 6 = 1) with remainder 1, which is button 1. A
            // remainder of 0 maps to button 6, so 12 is button 6 of FM2. At the initial value -1,
            // Java gives remainder -1 and channel 0, so no button is selected and the frequency
            // text stays empty.
            int typeFMAMPchannel = m_Selected_FM_Btn % 6;

            m_Cur_FM_Channel = (m_Selected_FM_Btn - 1) / 6;
            if(btn_fmam!=null)btn_fmam.setText(fm_freqlist[m_Cur_FM_Channel]);
            for (int i = 0; i < 6; i++) {
                // %s on a Float uses Float.toString, so fm_freq[0][0] shows as "87.5".
                String presetFreq = String.format("%s", fm_freq[m_Cur_FM_Channel][i]);
                switch (i) {
                    case 0:
                        if(btn_fm_btn1!=null)btn_fm_btn1.setText(presetFreq);
                        break;
                    case 1:
                        if(btn_fm_btn2!=null)btn_fm_btn2.setText(presetFreq);
                        break;
                    case 2:
                        if(btn_fm_btn3!=null)btn_fm_btn3.setText(presetFreq);
                        break;
                    case 3:
                        if(btn_fm_btn4!=null)btn_fm_btn4.setText(presetFreq);
                        break;
                    case 4:
                        if(btn_fm_btn5!=null)btn_fm_btn5.setText(presetFreq);
                        break;
                    case 5:
                        if(btn_fm_btn6!=null)btn_fm_btn6.setText(presetFreq);
                        break;
                }
            }

            // Cleared after relabeling so that only the decoded button ends up selected below.
            Btn_Clear();

            switch (typeFMAMPchannel) {
                case 0:
                    if(btn_fm_btn6!=null) {
                        btn_fm_btn6.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn6.getText());
                    }
                    break;
                case 1:
                    if(btn_fm_btn1!=null) {
                        btn_fm_btn1.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn1.getText());
                    }
                    break;
                case 2:
                    if(btn_fm_btn2!=null){
                        btn_fm_btn2.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn2.getText());
                    }
                    break;
                case 3:
                    if(btn_fm_btn3!=null) {
                        btn_fm_btn3.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn3.getText());
                    }
                    break;
                case 4:
                    if(btn_fm_btn4!=null) {
                        btn_fm_btn4.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn4.getText());
                    }
                    break;
                case 5:
                    if(btn_fm_btn5!=null) {
                        btn_fm_btn5.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn5.getText());
                    }
                    break;
            }

            if(radio_bigfreq!=null)radio_bigfreq.setText(btn_fmam_text);
            if(radio_smallfreq!=null)radio_smallfreq.setText(btn_fmam_text);

            // 0 means no FM frequency has been chosen yet, so the bar keeps its current position.
            if (m_last_Select_FM_Frequency != 0)
            {
                if(fm_seekbar!=null)fm_seekbar.setProgress(m_last_Select_FM_Frequency - 875);
            }
        } else {
            if(btn_band_mainBtn!=null)btn_band_mainBtn.setSelected(false);
            if(btn_radio_hz!=null)btn_radio_hz.setSelected(true);

            if(fm_seekbar!=null)fm_seekbar.setVisibility(View.INVISIBLE);
            if(am_seekbar!=null)am_seekbar.setVisibility(View.VISIBLE);

            if(btn_fmam!=null)btn_fmam.setVisibility(View.VISIBLE);
            if(ch_layout!=null)ch_layout.setVisibility(View.VISIBLE);

            m_Cur_Radio_Channel = 1;
            // Same decoding as FM: 8 gives row (8 − 1) / 6 = 1 (AM2 or MW2) and remainder 2
            // (button 2), which shows am_freq[1][1] = 600.
            int typeFMAMPchannel = m_Selected_AM_Btn % 6;
            m_Cur_AM_Channel = (m_Selected_AM_Btn - 1) / 6;

            // Area 1 uses the MW labels; the row index is the same in both lists.
            if(Comm.getInstance().NS_RAD_AREA == 1) {
                if(btn_fmam!=null)btn_fmam.setText(am_wfreqlist[m_Cur_AM_Channel]);
            }
            else {
                if(btn_fmam!=null)btn_fmam.setText(am_freqlist[m_Cur_AM_Channel]);
            }

            for (int i = 0; i < 6; i++) {
                String presetFreq = String.format("%s", am_freq[m_Cur_AM_Channel][i]);
                switch (i) {
                    case 0:
                        if(btn_fm_btn1!=null)btn_fm_btn1.setText(presetFreq);
                        break;
                    case 1:
                        if(btn_fm_btn2!=null)btn_fm_btn2.setText(presetFreq);
                        break;
                    case 2:
                        if(btn_fm_btn3!=null)btn_fm_btn3.setText(presetFreq);
                        break;
                    case 3:
                        if(btn_fm_btn4!=null)btn_fm_btn4.setText(presetFreq);
                        break;
                    case 4:
                        if(btn_fm_btn5!=null)btn_fm_btn5.setText(presetFreq);
                        break;
                    case 5:
                        if(btn_fm_btn6!=null)btn_fm_btn6.setText(presetFreq);
                        break;
                }
            }
            String btn_fmam_text = "";
            Btn_Clear();
            switch (typeFMAMPchannel) {
                case 0:
                    if(btn_fm_btn6!=null) {
                        btn_fm_btn6.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn6.getText());
                    }
                    break;
                case 1:
                    if(btn_fm_btn1!=null) {
                        btn_fm_btn1.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn1.getText());
                    }
                    break;
                case 2:
                    if(btn_fm_btn2!=null) {
                        btn_fm_btn2.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn2.getText());
                    }
                    break;
                case 3:
                    if(btn_fm_btn3!=null) {
                        btn_fm_btn3.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn3.getText());
                    }
                    break;
                case 4:
                    if(btn_fm_btn4!=null) {
                        btn_fm_btn4.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn4.getText());
                    }
                    break;
                case 5:
                    if(btn_fm_btn5!=null) {
                        btn_fm_btn5.setSelected(true);
                        btn_fmam_text = String.format("%s", btn_fm_btn5.getText());
                    }
                    break;
            }

            if(radio_bigfreq!=null)radio_bigfreq.setText(btn_fmam_text);
            if(radio_smallfreq!=null)radio_smallfreq.setText(btn_fmam_text);

            // Only a known AM frequency moves the bar; with 600 kHz, the progress becomes 50.
            if (m_last_Select_AM_Frequency > 0)
            {
                if(am_seekbar!=null)am_seekbar.setProgress(m_last_Select_AM_Frequency - 550);
            }
        }
    }

    /**
     * The tag must be an integer string, or parseInt throws. The button is deselected and its text
     * saved; the request uses a zero-based preset, so tag 3 sends 2, and the highlight returns in
     * presetPlay when NS_RAD_TUNE_PS_RES arrives.
     */
    @Override
    public void onClick(View v) {
        pressPresetButton = (Button) v;
        btn_tag_preset = String.format("%s",pressPresetButton.getTag());
        int presetNo = Integer.parseInt(btn_tag_preset);
        freq_text_preset = String.format("%s",pressPresetButton.getText());
        pressPresetButton.setSelected(false);
        CommunicationManager.getInstance(RadioChannel.this).preset_change_command(presetNo -1);
        pTimer = 10000;
    }

    /**
     * Applies the preset recorded by the last onClick. Until onClick has set btn_tag_preset and
     * freq_text_preset, there is no preset to apply.
     */
    public void presetPlay(){
        if (btn_tag_preset == null) return;

        // Only the recorded button is re-selected, which confirms the tap after the reply.
        Btn_Clear();
        if(pressPresetButton!=null)pressPresetButton.setSelected(true);

        int typeFMAMPchannel = Integer.parseInt(btn_tag_preset);

        if (m_Cur_Radio_Channel == 0) {
            // This is the inverse of select_FMAM's decoding: row 1 and tag 3 give 9, and (9 − 1) /
            // 6 = 1 with 9 % 6 = 3.
            m_Selected_FM_Btn = m_Cur_FM_Channel * 6  + typeFMAMPchannel;

            // FM button text such as "98.10" becomes 981 tenths and progress 106; weather mode
            // skips both branches because its button text is "WB1" to "WB7".
            m_last_Select_FM_Frequency = (int)(Float.parseFloat(freq_text_preset)*10.0F);
            if(fm_seekbar!=null)fm_seekbar.setProgress(m_last_Select_FM_Frequency - 875);

        } else if (m_Cur_Radio_Channel == 1) {
            m_Selected_AM_Btn = m_Cur_AM_Channel * 6  + typeFMAMPchannel;
            // AM button text is whole kHz, for example "1000", which gives progress 450.
            int am_value = Integer.parseInt(freq_text_preset);

            if(am_seekbar!=null)am_seekbar.setProgress(am_value - 550);
            m_last_Select_AM_Frequency = am_value;
        }
        // Without PTY, the big frequency shows; with PTY, the small frequency and info text show
        // instead. Both paths write the same text to both fields.
        if (EnablePTY == false)
        {
            if( radio_bigfreq!=null)radio_bigfreq.setEnabled(true);
            if(m_Cur_Radio_Channel != 2) {
                if(radio_bigfreq!=null)radio_bigfreq.setText(freq_text_preset);
                if(radio_smallfreq!=null)radio_smallfreq.setText(freq_text_preset);
            } else {
                // In weather mode, the tag (1 to 7) minus one indexes wb_freq, so tag 2 shows
                // 162.425.
                String presetFreq = String.format("%3.3f", wb_freq[typeFMAMPchannel - 1]);
                if(radio_bigfreq!=null)radio_bigfreq.setText(presetFreq);
                if(radio_smallfreq!=null)radio_smallfreq.setText(presetFreq);
            }

            if(radio_bigfreq!=null)radio_bigfreq.setVisibility(View.VISIBLE);
            if(radio_smallfreq!=null)radio_smallfreq.setVisibility(View.INVISIBLE);
            if(radio_pty_info!=null)radio_pty_info.setVisibility(View.INVISIBLE);
            if(radio_smallfreq!=null)radio_smallfreq.setEnabled(false);
            if(radio_pty_info!=null)radio_pty_info.setEnabled(false);
        }
        else
        {
            if(radio_bigfreq!=null)radio_bigfreq.setEnabled(false);
            if(radio_smallfreq!=null)radio_smallfreq.setEnabled(true);

            if(m_Cur_Radio_Channel!=2) {
                if(radio_bigfreq!=null)radio_bigfreq.setText(freq_text_preset);
                if(radio_smallfreq!=null)radio_smallfreq.setText(freq_text_preset);
            } else {
                String presetFreq = String.format("%3.3f", wb_freq[typeFMAMPchannel - 1]);
                if(radio_bigfreq!=null)radio_bigfreq.setText(presetFreq);
                if(radio_smallfreq!=null)radio_smallfreq.setText(presetFreq);
            }

            if(radio_pty_info!=null)radio_pty_info.setEnabled(true);
            if(radio_bigfreq!=null)radio_bigfreq.setVisibility(View.INVISIBLE);
            if(radio_smallfreq!=null) radio_smallfreq.setVisibility(View.VISIBLE);
            if(radio_pty_info!=null) radio_pty_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets selected and pressed state and sets white text on all seven buttons; the null checks
     * let it run before onCreate has filled BtnArray.
     */
    public void Btn_Clear()
    {
        for (int i = 0; i < 7; i++) {
            if(BtnArray != null) {
                if(BtnArray[i]!=null){
                    BtnArray[i].setSelected(false);
                    BtnArray[i].setPressed(false);
                    BtnArray[i].setTextColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    /**
     * Dispatches device replies. Radio data always closes the progress dialog first; system and
     * info replies refresh volume; a mode change closes this screen once the mode is no longer
     * radio.
     */
    @Override
    void refresh(int group, int command) {
        if(group == Comm.NS_GROUP_RADIO) {
            // Closing the dialog before dispatching means that every radio reply, even an
            // unhandled command, ends the wait started by a button press.
            killProgressDlg();
            if( command == Comm.NS_RAD_AREA_RES){
                // The area reply changes only which label list applies, so only the band label is
                // redrawn.
                refreshBand();
            } else if (command == Comm.NS_RAD_TOTAL_FREQ_INFO_RES || command == Comm.NS_RAD_FREQ_INFO_RES) {
                SettingRadioBT();
            } else if (command == Comm.NS_RAD_PS_INFO_RES){
                // While in weather mode, a preset info reply does not redraw the screen.
                if (Comm.getInstance().NS_Freq_Current_Mode == 3) return;
                SettingRadioBT();
            } else if (command == Comm.NS_RAD_TUNE_PS_RES){
                // The dialog was already closed above, so this second call finds mProgress null
                // and does nothing.
                if(Comm.getInstance().NS_RADIO_PRESET == false) {
                    killProgressDlg();
                }
                // presetPlay uses the button recorded by the last onClick; before any tap, it
                // returns at once.
                presetPlay();
            } else if (command == Comm.NS_RAD_TUNE_UP_RES || command == Comm.NS_RAD_TUNE_DOWN_RES ||
                    command == Comm.NS_RAD_SEEK_DOWN_RES || command == Comm.NS_RAD_SEEK_UP_RES) {
                // Tune and seek down re-enable the previous button; tune and seek up re-enable the
                // next button.
                if(command == Comm.NS_RAD_TUNE_DOWN_RES || command == Comm.NS_RAD_SEEK_DOWN_RES) {
                    radio_tuneseek_button(1);
                }
                if(command == Comm.NS_RAD_TUNE_UP_RES || command == Comm.NS_RAD_SEEK_UP_RES) {
                    radio_tuneseek_button(0);
                }
                SettingRadioBT();
            } else if (command == Comm.NS_RAD_CUR_FUNC_RES) {
                // Copies the remote auto-store and preset-scan states onto the option buttons'
                // highlights.
                bAutoStore.setSelected(Comm.getInstance().NS_RAD_AUTO_STORE_STATE);
                bPresetScan.setSelected(Comm.getInstance().NS_RAD_PRESET_SCAN_STATE);
            } else if (command == Comm.NS_RAD_AUTO_STORE_RES) {
                bAutoStore.setSelected(Comm.getInstance().NS_RAD_AUTO_STORE);
            } else if (command == Comm.NS_RAD_PRESET_SCAN_RES) {
                bPresetScan.setSelected(Comm.getInstance().NS_RAD_PRESET_SCAN);
            }
        } else if ( group == Comm.NS_GROUP_SYSTEM) {
            if (command == Comm.NS_SYS_MUTE_RES || command == Comm.NS_SYS_SET_VOL_RES) {
                // Mute and set-volume replies both redraw the bar and icon from Comm.
                setVol_ctrl();
            }
        } else if(group == Comm.NS_GROUP_INFO) {
            if ( command == Comm.NS_VOL_INFO_RES || command == Comm.NS_MAIN_VOL_INFO_RES) {
                setVol_ctrl();
            }
        } else if (group == Comm.NS_GROUP_MODE_CHANGE) {
            // Any mode change away from radio closes the screen, and onDestroy then cancels the
            // timer and the dialog.
            if (Comm.getInstance().mModeType != SMode.MODE_RADIO) {
                finish();
            }
        }
    }
}
