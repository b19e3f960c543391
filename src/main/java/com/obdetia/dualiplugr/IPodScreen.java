/*
 * Drives media playback on a connected unit from an Android screen, reading and writing shared
 * playback and volume state in the Comm singleton and sending requests through
 * CommunicationManager. Most buttons send a request, set touch_flag and show a blocking progress
 * dialog; touch_flag makes other taps return early until killProgressDlg runs on a reply passed to
 * refresh, the 5-second timer from SetTimer fires, or a popup is cancelled. refresh sends each
 * reply to the method that redraws labels, volume or play state. While the unit plays, a
 * one-second local timer advances the shown play and rest times between replies.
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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.utils.SMode;

import java.util.Timer;
import java.util.TimerTask;

public class IPodScreen extends BaseActivity {
    ProgressBar musicPlayPercent;
    Dialog mProgress;
    ImageButton power_btn;
    ImageButton speaker_btn;

    TextView music_title;
    TextView music_album;
    TextView music_artist;
    TextView music_playing_time;
    TextView music_rest_time;
    Button music_file_count;
    ImageButton mlist_home_btn;
    /**
     * Set when a request is sent and cleared when the wait ends; while true, the play, skip,
     * option, camera and home long-press handlers return without acting.
     */
    Boolean touch_flag = false;

    public Button option_btn_1;
    public Button option_btn_2;
    public Button option_btn_3;
    public Button folder_tmp;

    public ImageButton control_play_btn;
    public ImageButton control_next_btn;
    public ImageButton control_prev_btn;
    SeekBar vol_ctrl;
    ImageButton vol_down;
    ImageButton vol_up;

    /**
     * Five-second fallback that ends the progress wait if no reply arrives; built in SetTimer.
     */
    private TimerTask mTaskTimer;
    private Timer mTimer;

    /**
     * One-second play clock built in PlayTimer and stopped in KillPlayTimer.
     */
    private TimerTask mPlayTimer;
    private Timer mpTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipod_screen);

        music_title = findViewById(R.id.song_name);
        music_artist = findViewById(R.id.album_artist_name);
        music_playing_time = findViewById(R.id.playing_time);
        music_rest_time = findViewById(R.id.remain_time);
        music_file_count = findViewById(R.id.file_count);

        mlist_home_btn = findViewById(R.id.musiclist_home_button);

        speaker_btn = findViewById(R.id.control_speaker);
        power_btn = findViewById(R.id.control_power_button);

        control_play_btn = findViewById(R.id.control_play);
        control_next_btn = findViewById(R.id.control_next_button);
        control_prev_btn = findViewById(R.id.control_prev_button);

        vol_ctrl = findViewById(R.id.VolumnSeekBar);
        vol_down = findViewById(R.id.volume_button_down);
        vol_up = findViewById(R.id.volume_button_up);

        vol_ctrl.setThumbOffset(2);
        // The bar starts from the last volume held in Comm; main_volume_info_req below asks the
        // unit for its current value.
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
        // The volume-down button doubles as the mute indicator: it shows the mute icon when volume
        // is 0 or mute is on.
        if (Comm.getInstance().Volume_Value == 0 || Comm.getInstance().Volume_Mute == true) {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        } else {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        }

        vol_down.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clamped at 0, so a tap at 0 still resends 0. setProgress also runs
                        // onProgressChanged, which redraws the icon and stores the same value.
                        Comm.getInstance().Volume_Value--;
                        if (Comm.getInstance().Volume_Value < 0) {
                            Comm.getInstance().Volume_Value = 0;
                        }
                        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                        CommunicationManager.getInstance(IPodScreen.this).set_Volume((byte) 0x00, Comm.getInstance().Volume_Value);
                    }
                }
        );
        vol_down.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Mute is toggled locally before the request; the icon is redrawn through
                        // setVol_ctrl when refresh gets a mute or volume reply.
                        if (Comm.getInstance().Volume_Mute == false) {
                            Comm.getInstance().Volume_Mute = true;
                        } else {
                            Comm.getInstance().Volume_Mute = false;
                        }
                        CommunicationManager.getInstance(IPodScreen.this).mute();
                        // Returning true consumes the long press, so the click handler does not
                        // also lower the volume.
                        return true;
                    }
                }
        );

        vol_up.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Comm.getInstance().Volume_Value++;
                        // The upper bound is Volume_Max, the seek bar max set in setVol_ctrl.
                        if (Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max) {
                            Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
                        }
                        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                        CommunicationManager.getInstance(IPodScreen.this).set_Volume((byte) 0x00, Comm.getInstance().Volume_Value);
                    }
                }
        );
        // onProgressChanged ignores fromUser, so programmatic setProgress calls update
        // Volume_Value too; only releasing a drag sends the volume, one request per drag.
        vol_ctrl.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 shows the mute icon, any higher value the volume-down icon.
                    if (progress < 1) {
                        vol_down.setBackgroundResource(R.drawable.volumn_mute1);
                    } else {
                        vol_down.setBackgroundResource(R.drawable.volumn_down1);
                    }
                    Comm.getInstance().Volume_Value = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    CommunicationManager.getInstance(IPodScreen.this).set_Volume((byte) 0x00, Comm.getInstance().Volume_Value);
                }
            }
        );

        // The reply comes back through refresh as NS_MAIN_VOL_INFO_RES and is applied by
        // setVol_ctrl.
        CommunicationManager.getInstance(IPodScreen.this).main_volume_info_req();
        control_play_btn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    // Flag and icon are flipped before the unit answers; a control status or start
                    // info reply later redraws them from the unit's state through ShowPlayState.
                    if (Comm.getInstance().NS_Music_Play_Flag) {
                        control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
                        Comm.getInstance().NS_Music_Play_Flag = false;
                    } else {
                        control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
                        Comm.getInstance().NS_Music_Play_Flag = true;
                    }

                    // When NS_Play_FFREW_Option is 1 or 2, this and the next and previous buttons
                    // send media_fastend_req instead of their own request.
                    if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2){
                        CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
                    } else {
                        CommunicationManager.getInstance(IPodScreen.this).media_pause_req();
                    }
                    showProgressDlg();
                }
            }
        );

        control_next_btn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2){
                        CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
                    } else {
                        CommunicationManager.getInstance(IPodScreen.this).media_next_req();
                    }
                    showProgressDlg();
                }
            }
        );
        // A long press sends media_ff_req instead of media_next_req; returning true stops the
        // click handler from also firing.
        control_next_btn.setOnLongClickListener(
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (touch_flag) {
                        return true;
                    }
                    touch_flag = true;
                    if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2){
                        CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
                    } else {
                        CommunicationManager.getInstance(IPodScreen.this).media_ff_req();
                    }

                    showProgressDlg();
                    return true;
                }
            }
        );

        control_prev_btn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2){
                        CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
                    } else {
                        CommunicationManager.getInstance(IPodScreen.this).media_prev_req();
                    }
                    showProgressDlg();
                }
            }
        );
        // A long press sends media_rew_req; returning true consumes the press so no previous-track
        // request follows.
        control_prev_btn.setOnLongClickListener(
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (touch_flag) {
                        return true;
                    }
                    touch_flag = true;
                    if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2){
                        CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
                    } else {
                        CommunicationManager.getInstance(IPodScreen.this).media_rew_req();
                    }
                    showProgressDlg();
                    return true;
                }
            }
        );

        control_play_btn.setSelected(true);

        // Each option request passes its own first argument: 0 for repeat, 1 for random, 2 for
        // intro.
        option_btn_1 = findViewById(R.id.option_button_1);
        option_btn_2 = findViewById(R.id.option_button_2);
        option_btn_3 = findViewById(R.id.option_button_3);

        /* Option 버튼 클릭 이벤트
         * 반복/랜덤 옵션 화면 호출, 인트로 On/Off */
        option_btn_1.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    // Request code 1 is matched in onActivityResult to call RepeatPlay; touch_flag
                    // stays set until a result comes back.
                    Intent it = new Intent(v.getContext(), RepeatOption.class);
                    startActivityForResult(it, 1);
                }
            }
        );
        option_btn_2.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    // Request code 2 is matched in onActivityResult to call RandomPlay.
                    Intent it = new Intent(v.getContext(), RandomOption.class);
                    startActivityForResult(it, 2);
                }
            }
        );
        option_btn_3.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    int temp;
                    // Intro is flipped locally and sent as 1 for on and 0 for off;
                    // DisplayOptionInfo later resyncs the flag from NS_Media_Intro_Option.
                    if (Comm.getInstance().NS_MEDIA_INTRO == false) {
                        Comm.getInstance().NS_MEDIA_INTRO = true;
                        temp = 1;
                    } else {
                        Comm.getInstance().NS_MEDIA_INTRO = false;
                        temp = 0;
                    }
                    CommunicationManager.getInstance(IPodScreen.this).media_intro_req(2, temp);
                    showProgressDlg();
                }
            }
        );

        /*
         * 미디어 재생 진행 상태 출력
         */
        musicPlayPercent = findViewById(R.id.media_progressBar);

        /*
         * 메인 홈 버튼
         * 클릭 : 뒤로 가기
         * 롱 클릭 : 카메라
         */
        mlist_home_btn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }
        );
        mlist_home_btn.setOnLongClickListener(
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The camera opens only while no request is pending; unlike the other
                    // handlers, this one does not set touch_flag.
                    if (touch_flag) {
                        return true;
                    }
                    CommunicationManager.getInstance(IPodScreen.this).openCameraView();
                    return true;
                }
            }
        );

        /*
         * 스피커 설정화면 팝업
         */
        speaker_btn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), SpeakerSet.class);
                    startActivity(it);
                }
            }
        );

        /*
         * 전원버튼
         * 출력 : 전원 옵션 팝업 호출
         */
        power_btn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), PowerOptionPopup.class);
                    startActivity(it);
                }
            }
        );

        /*
         * 카메라 화면 호출
         * 클릭 : 카메라
         */
        ImageButton camera_btn = findViewById(R.id.camera_button);
        camera_btn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    CommunicationManager.getInstance(IPodScreen.this).openCameraView();
                }
            }
        );
        // The listener is attached, but the button starts hidden.
        camera_btn.setVisibility(View.INVISIBLE);

        // Labels the option buttons from stored state before any reply arrives.
        DisplayOptionInfo();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Hands each reply of the unit to the method that shows it, as the USB screen does.
     */
    @Override
    void refresh(int group, int command) {
        // Groups and commands not listed are ignored.
        switch (group) {
            case Comm.NS_GROUP_MEDIA:
                if (command == Comm.NS_MEDIA_TITLE_RES || command == Comm.NS_MEDIA_ARTIST_RES || command == Comm.NS_MEDIA_ALBUM_RES || command == Comm.NS_MEDIA_PLAY_TIME_RES) {
                    ShowCurrentPlayInformation();
                } else if (command == Comm.NS_MEDIA_START_INFO_RES || command == Comm.NS_MEDIA_PLAY_TOTAL_INFO_RES) {
                    // Start info and total info replies end a pending wait and redraw everything,
                    // since they follow track and play changes.
                    killProgressDlg();
                    ShowCurrentPlayInformation();
                    DisplayOptionInfo();
                    ShowPlayState();
                }
                break;
            case Comm.NS_GROUP_SYSTEM:
                if (command == Comm.NS_SYS_MUTE_RES || command == Comm.NS_SYS_SET_VOL_RES) {
                    setVol_ctrl();
                } else if (command == Comm.NS_SYS_PMODE_MEDIA_OPTION_RES) {
                    killProgressDlg();
                    DisplayOptionInfo();
                } else if (command == Comm.NS_SYS_CONTROL_STATUS_RES) {
                    killProgressDlg();
                    ShowPlayState();
                }
                break;
            case Comm.NS_GROUP_INFO:
                if (command == Comm.NS_VOL_INFO_RES || command == Comm.NS_MAIN_VOL_INFO_RES) setVol_ctrl();
                break;
            case Comm.NS_GROUP_MODE_CHANGE:
                // Any mode other than MODE_IPOD closes this screen; the play clock is stopped
                // first so it does not keep posting to the closed screen's views.
                if (Comm.getInstance().mModeType != SMode.MODE_IPOD) {
                    KillPlayTimer();
                    finish();
                }
                break;
        }
    }

    /* 재생옵션 화면 출력 */
    public void DisplayOptionInfo() {
        // Values outside the listed cases leave a label unchanged; repeat value 1 also leaves
        // option_btn_1 unchanged.
        switch (Comm.getInstance().NS_Media_Repeat_Option) {
            case 0:
                option_btn_1.setText("Repeat Song");
                break;

            case 1:
                break;

            case 2:
                option_btn_1.setText("Repeat All");
                break;

            default:
                break;
        }

        switch (Comm.getInstance().NS_Media_Random_Option) {
            case 0:
                option_btn_2.setText("Random Off");
                break;

            case 1:
                option_btn_2.setText("Random Album");
                break;

            case 2:
                option_btn_2.setText("Random All");
                break;

            default:
                break;
        }

        // Besides setting the label, this syncs NS_MEDIA_INTRO with the unit's option, so the
        // intro toggle in onCreate flips from the unit's state.
        switch (Comm.getInstance().NS_Media_Intro_Option) {
            case 0:
                Comm.getInstance().NS_MEDIA_INTRO = false;
                option_btn_3.setText("Intro Off");
                break;

            case 1:
                Comm.getInstance().NS_MEDIA_INTRO = true;
                option_btn_3.setText("Intro All");
                break;

            default:
                break;
        }
    }

    public void setMute_ctrl() {
        // Shows the volume-down icon only when mute is off and volume is above 0; otherwise it
        // shows the mute icon.
        if (Comm.getInstance().Volume_Mute == false && Comm.getInstance().Volume_Value != 0) {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        } else {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        }
    }

    public void setVol_ctrl() {
        // Volume_Max comes from the unit. Setting it before the progress value stops the value
        // from being clipped by an old max. setMax reports the bar's old progress to its listener,
        // which stores it as the volume, so the unit's volume is read first.
        int volume = Comm.getInstance().Volume_Value;
        vol_ctrl.setMax(Comm.getInstance().Volume_Max);
        vol_ctrl.setProgress(volume);

        if (Comm.getInstance().Volume_Value == 0 || Comm.getInstance().Volume_Mute == true) {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        } else {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        }
    }

    public void PlayPauseDraw() {
        // The pause icon is shown while playing and the play icon while paused.
        if (Comm.getInstance().NS_Music_Play_Flag) {
            control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
        } else {
            control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
        }
    }

    /**
     * Draws the play state and runs the local play clock only while the unit plays.
     */
    private void ShowPlayState() {
        PlayPauseDraw();
        // Cancelling first keeps repeated replies from stacking timers; the clock restarts only
        // when the flag says playing.
        KillPlayTimer();
        if (Comm.getInstance().NS_Music_Play_Flag) PlayTimer();
    }

    /**
     * The repeat (1) and random (2) popups hand back the option chosen; Cancel leaves the
     * buttons usable again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK clears touch_flag, because no request was sent and no
        // dialog will clear it.
        if (resultCode != RESULT_OK) {
            touch_flag = false;
        } else if (requestCode == 1) {
            // A missing "value" extra is read as 0.
            RepeatPlay(data.getIntExtra("value", 0));
        } else if (requestCode == 2) {
            RandomPlay(data.getIntExtra("value", 0));
        }
    }

    public void RandomPlay(int data) {          // random, option
        CommunicationManager.getInstance(IPodScreen.this).media_random_req(1, data);

        // Any random mode other than 0 relabels the intro button as off at once; NS_MEDIA_INTRO is
        // left as is until DisplayOptionInfo runs on the option reply.
        if (data != 0) {
            option_btn_3.setText("Intro Off");
        }

        showProgressDlg();
    }

    public void RepeatPlay(int data) {          // repeat, option
        CommunicationManager.getInstance(IPodScreen.this).media_repeat_req(0, data);

        showProgressDlg();
    }

    /*
     * 현재 재생 정보 출력
     * Title, Artist, Album, PlayTime, RestTime, Current File Index, Total File Count
     */
    public void ShowCurrentPlayInformation() {
        music_title.setText(Comm.getInstance().NS_Current_Media_Title);
        // Artist and album share one view, as in "artist / album".
        music_artist.setText(String.format("%s / %s", Comm.getInstance().NS_Current_Media_Artist, Comm.getInstance().NS_Current_Media_Album));
        music_playing_time.setText(Comm.getInstance().NS_Current_PlayTime);
        music_rest_time.setText(Comm.getInstance().NS_Rest_PlayTime);
        // Shows the current index over the total, for example 3/12.
        music_file_count.setText(String.format("%d/%d", Comm.getInstance().NS_Current_FileCount, Comm.getInstance().NS_Current_Total_Music_Count));
    }

    public void showProgressDlg() {
        mProgress = new Dialog(IPodScreen.this, R.style.PrgDlg);
        // Not cancellable, so the back key cannot dismiss it; only killProgressDlg or the timer
        // can close it.
        mProgress.setCancelable(false);

        mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        // Each call replaces mProgress and mTimer with a new dialog and timer, so killProgressDlg
        // acts on the newest pair.
        SetTimer();
    }

    public void killProgressDlg() {
        // The null check covers calls before any dialog was shown, such as onDestroy or a reply
        // with no pending request. mTimer is set whenever mProgress is, because showProgressDlg
        // sets both.
        if (mProgress != null) {
            mTimer.cancel();
            mProgress.dismiss();
            touch_flag = false;
        }
    }

    public void SetTimer() {
        mTaskTimer = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread, so the dismiss is posted to the main
                // looper, where views may be changed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        touch_flag = false;
                    }
                });
            }
        };

        mTimer = new Timer();
        // Fires once after 5000 ms; if no reply came, the wait ends without updating the screen.
        mTimer.schedule(mTaskTimer, 5000);
    }

    public void PlayTimer() {
        mPlayTimer = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The current time counts up until it equals the total, and the rest time
                        // counts down to 0, so neither passes its bound between replies.
                        if (Comm.getInstance().NS_Total_PlayTimeSec != Comm.getInstance().NS_Current_PlayTimeSec) {
                            Comm.getInstance().NS_Current_PlayTimeSec++;
                        }

                        // Seconds are shown as hh:mm:ss; 3725 gives 3725/3600 = 1, (3725/60)%60 =
                        // 2 and 3725%60 = 5, so 01:02:05.
                        music_playing_time.setText(String.format("%02d:%02d:%02d", Comm.getInstance().NS_Current_PlayTimeSec / 3600, (Comm.getInstance().NS_Current_PlayTimeSec / 60) % 60, Comm.getInstance().NS_Current_PlayTimeSec % 60));

                        if (Comm.getInstance().NS_Rest_PlayTimeSec != 0) {
                            Comm.getInstance().NS_Rest_PlayTimeSec--;
                        }

                        music_rest_time.setText(String.format("%02d:%02d:%02d", Comm.getInstance().NS_Rest_PlayTimeSec / 3600, (Comm.getInstance().NS_Rest_PlayTimeSec / 60) % 60, Comm.getInstance().NS_Rest_PlayTimeSec % 60));

                        // A total of 0 skips the bar, which would otherwise divide by zero.
                        if (Comm.getInstance().NS_Total_PlayTimeSec == 0) {
                            return;
                        }
                        // Integer percent: 90 seconds of 240 gives 9000/240 = 37.
                        int guage = Comm.getInstance().NS_Current_PlayTimeSec * 100 / Comm.getInstance().NS_Total_PlayTimeSec;
                        musicPlayPercent.setProgress(guage);
                    }

                });

            }

        };
        mpTimer = new Timer();
        // Starts after one second and repeats every second until KillPlayTimer cancels it.
        mpTimer.schedule(mPlayTimer, 1000, 1000);
    }

    public void KillPlayTimer() {
        if (mpTimer != null) {
            mpTimer.cancel();
            // Clearing the field lets repeated calls skip the cancel.
            mpTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both timers so neither posts work to the destroyed screen.
        killProgressDlg();
        KillPlayTimer();
    }

    public void ChangePlayIcon() {
        control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
        // Marks the state as playing and shows the pause icon without sending a request.
        Comm.getInstance().NS_Music_Play_Flag = true;
    }
}
