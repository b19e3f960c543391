/*
 * Drives a disc playback screen whose display mirrors shared state in the Comm singleton and whose
 * controls send requests through CommunicationManager. onCreate clears the cached title, artist,
 * album and file count, wires the volume, transport, home, power and speaker controls, and then
 * asks for volume, play state and media details. Replies arrive later through refresh, which
 * redraws the text, the play icon and the volume bar. Play, next and previous taps show a modal
 * spinner that volume replies and most system replies close, or else a two-second timer does.
 * Holding next or previous runs fast forward or rewind until the finger lifts.
 */
package com.obdetia.dualiplugr;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.utils.DLog;
import com.obdetia.dualiplugr.utils.SMode;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DiscScreen extends BaseActivity {

    /**
     * Replaced on each showProgressDlg call; killProgressDlg, the timer task and onDestroy dismiss
     * whichever dialog it holds at that moment.
     */
    Dialog mProgress;
    /**
     * Cleared whenever the spinner closes, either by killProgressDlg or by the timer task.
     */
    public Boolean touch_flag=false;
    ImageButton vol_up;
    ImageButton vol_down;
    SeekBar vol_ctrl;
    TextView music_title;
    TextView music_artist;
    public ImageButton control_next_btn;
    public ImageButton control_prev_btn;
    public ImageButton control_play_btn;
    /**
     * Track number copied from NS_Current_FileCount on media replies; when positive it supplies a
     * "TRK nnn" title if no title text is cached.
     */
    int mTrack = 0;

    /**
     * One-shot timer that closes the spinner; SetTimer cancels any earlier one before it creates
     * the next.
     */
    private Timer mTimer;
    private TimerTask mTaskTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.disc_screen_axv152bt);

        // Cached media text and count are cleared before the first draw, so placeholders show
        // until media replies trigger a redraw through refresh.
        Comm.getInstance().NS_Current_Media_Title   = "";
        Comm.getInstance().NS_Current_Media_Artist  = "";
        Comm.getInstance().NS_Current_Media_Album   = "";
        Comm.getInstance().NS_Current_FileCount     = 0;

        ImageButton home_button = (ImageButton) findViewById(R.id.home_button);
        ImageButton control_power_button = (ImageButton) findViewById(R.id.control_power_button);
        ImageButton control_speaker =(ImageButton) findViewById(R.id.control_speaker);        //speaker onclick
        control_play_btn = (ImageButton) findViewById(R.id.control_play);
        control_next_btn = (ImageButton) findViewById(R.id.control_next_button); // playing right
        control_prev_btn = (ImageButton) findViewById(R.id.control_prev_button); // playing left
        music_title = (TextView) findViewById(R.id.song_name);
        music_artist = (TextView)findViewById(R.id.album_artist_name);

        // Runs before the volume views are looked up; it only touches the title and artist views
        // bound just above.
        ShowCurrentPlayInformation();

        vol_ctrl = (SeekBar)findViewById(R.id.VolumnSeekBar);
        vol_down = (ImageButton) findViewById(R.id.volume_button_down) ;
        vol_up = (ImageButton) findViewById(R.id.volume_button_up) ;

        vol_ctrl.setThumbOffset(2);
        // Only the progress is set here; the bar's maximum is synced to Volume_Max later by
        // setVol_ctrl when a volume reply arrives.
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
        // Mute icon when the level is zero or mute is on, the same rule setMute_ctrl applies.
        if (Comm.getInstance().Volume_Value != 0x00 && !Comm.getInstance().Volume_Mute) {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        } else {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        }

        vol_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps the shared level down by one and clamps at zero (0 becomes -1, then 0),
                // then sends the whole level with set_Volume rather than a step.
                Comm.getInstance().Volume_Value--;

                if(Comm.getInstance().Volume_Value < 0) {
                    Comm.getInstance().Volume_Value = 0;
                }
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

                CommunicationManager.getInstance(DiscScreen.this).set_Volume((byte) 0x00, Comm.getInstance().Volume_Value);
            }
        });
        // Toggles the local mute flag and sends mute(); the icon is not redrawn here but when the
        // NS_SYS_MUTE_RES reply reaches setVol_ctrl.
        vol_down.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(!Comm.getInstance().Volume_Mute)
                {
                    Comm.getInstance().Volume_Mute = true;
                }
                else
                {
                    Comm.getInstance().Volume_Mute = false;
                }
                CommunicationManager.getInstance(DiscScreen.this).mute();
                return true;
            }
        });

        vol_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps up by one and clamps at Volume_Max; with a maximum of 30 and a level of 30
                // the value goes to 31 and back to 30 before sending.
                Comm.getInstance().Volume_Value++;

                if(Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max) {
                    Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
                }

                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

                CommunicationManager.getInstance(DiscScreen.this).set_Volume((byte) 0x00, Comm.getInstance().Volume_Value);
            }
        });
        vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for drags and for setProgress calls from the buttons alike, so the icon
                // follows every change: progress 0 shows mute, 1 and up the normal down icon.
                if (progress < 0x01) {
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
                // The level is stored and sent once on release, not on every change while
                // dragging.
                Comm.getInstance().Volume_Value = seekBar.getProgress();
                CommunicationManager.getInstance(DiscScreen.this).set_Volume((byte) 0x00, Comm.getInstance().Volume_Value);
            }
        });
        control_play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks pause or play from the last known play state; the flag itself is not
                // changed here but by later replies.
                if(Comm.getInstance().NS_Music_Play_Flag) {
                    CommunicationManager.getInstance(DiscScreen.this).media_pause_req();
                } else {
                    CommunicationManager.getInstance(DiscScreen.this).media_play_req();
                }
                showProgressDlg();
            }
        });
        control_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunicationManager.getInstance(DiscScreen.this).media_next_req();
                showProgressDlg();
            }
        });
        // Long press and touch use separate ButtomLongClick instances; they still cooperate
        // because the auto flags are fields of the activity, not of the listener.
        control_next_btn.setOnLongClickListener( new ButtomLongClick());
        control_next_btn.setOnTouchListener( new ButtomLongClick());

        control_prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunicationManager.getInstance(DiscScreen.this).media_prev_req();
                showProgressDlg();
            }
        });
        control_prev_btn.setOnLongClickListener( new ButtomLongClick());
        control_prev_btn.setOnTouchListener( new ButtomLongClick());
        // Home leaves through onBackPressed, which also calls finish().
        home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        home_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommunicationManager.getInstance(DiscScreen.this).openCameraView();
                return true;
            }
        });
        //  Power Off Option Popup Open
        control_power_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), PowerOptionPopup.class);
                startActivity(i);
            }
        });
        //  Speaker Set
        control_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), PYSpeakerSet.class);
                startActivity(i);
            }
        });
        ImageButton camera_button = (ImageButton) findViewById(R.id.camera_button);
        camera_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunicationManager.getInstance(DiscScreen.this).openCameraView();
            }
        });
        // The camera button is wired but hidden, so from this screen the camera view opens only by
        // long-pressing home.
        camera_button.setVisibility(View.INVISIBLE);

        // Each request is answered later through refresh, which redraws the matching view; nothing
        // here waits for a reply.
        CommunicationManager.getInstance(this).main_volume_info_req();
        CommunicationManager.getInstance(this).requestPlayState();
        CommunicationManager.getInstance(this).requestMediaInfo();
        CommunicationManager.getInstance(this).requestMediaTitle();
        CommunicationManager.getInstance(this).requestMediaArtist();
        CommunicationManager.getInstance(this).requestMediaAlbum();
        CommunicationManager.getInstance(this).requestMediaTrack();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    /**
     * Title falls back first to the track number, then to a not-supported string: an empty title
     * with mTrack 7 shows "TRK 007", with mTrack 0 nosupport_title. Artist and album each fall
     * back to nosupport and are joined as "artist / album".
     */
    public void ShowCurrentPlayInformation() {
        String title = Comm.getInstance().NS_Current_Media_Title;

        if (TextUtils.isEmpty(title)) {
            if (mTrack > 0) {
                title = String.format(Locale.getDefault(), "TRK %03d", mTrack);
            } else {
                title = getString(R.string.nosupport_title);
            }
        }

        if (music_title != null) {
            music_title.setText(title);
        }
        String music_artist_value = Comm.getInstance().NS_Current_Media_Artist;
        String music_album_value = Comm.getInstance().NS_Current_Media_Album;

        if (TextUtils.isEmpty(music_artist_value)) {
            music_artist_value = getString(R.string.nosupport);
        }

        if (TextUtils.isEmpty(music_album_value)) {
            music_album_value = getString(R.string.nosupport);
        }

        if (music_artist != null) {
            music_artist.setText(String.format("%s / %s", music_artist_value, music_album_value));
        }
    }

    /**
     * Pause icon while NS_Music_Play_Flag says playing, play icon otherwise; returns early if the
     * button is not bound yet.
     */
    public void PlayPauseDraw() {
        if (control_play_btn == null) {
            return;
        }

        if (Comm.getInstance().NS_Music_Play_Flag) {
            control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
        } else {
            control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
        }
    }

    /**
     * Shows a non-cancelable spinner built in code around a ProgressBar, so back cannot close it,
     * then arms the two-second timer so it closes even if no reply calls killProgressDlg.
     */
    public void showProgressDlg()
    {
        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        ProgressBar proress = new ProgressBar(this);
        mProgress.addContentView(proress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgress.show(); 	// 해야 화면에 다이얼 로그가 나타난다.

        SetTimer();
    }
    /**
     * mProgress is only set in showProgressDlg, which always arms mTimer, so mTimer is non-null
     * here; cancelling it first stops the pending task from running later.
     */
    public void killProgressDlg()
    {
        if (mProgress != null) {
            mTimer.cancel();
            mProgress.dismiss();
            touch_flag = false;
        }
    }
    /**
     * Set by a long press on next (fast forward) or prev (rewind) and cleared on lift or cancel;
     * onTouch ignores a button's events unless its flag is set.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    /**
     * Turns a held next or prev button into fast forward or rewind: onLongClick starts the seek
     * and holds the pressed look, onTouch ends it with media_fastend_req when the finger lifts or
     * the gesture is cancelled.
     */
    public class ButtomLongClick implements View.OnLongClickListener, View.OnTouchListener{

        @Override
        public boolean onLongClick(View view) {
            if(view.getId() == R.id.control_prev_button) {
                view.setPressed(true);
                mAutoDecrement = true;
                CommunicationManager.getInstance(DiscScreen.this).media_rew_req();
                DLog.d("usb-->mAutoDecrement-->iv_prev:"+mAutoDecrement);

            } else if(view.getId() == R.id.control_next_button) {
                view.setPressed(true);

                mAutoIncrement = true;
                CommunicationManager.getInstance(DiscScreen.this).media_ff_req();
                DLog.d("usb-->mAutoIncrement-->iv_next:"+mAutoIncrement);
            }
            // Returning false leaves the long press unconsumed; the click that would follow is
            // avoided because onTouch returns true on the lift that ends the seek, so the view
            // never sees that lift.
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Events before a long press fall through with false, so normal press, click and
            // long-press detection still run.
            if(view.getId() == R.id.control_prev_button && mAutoDecrement) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                    view.setPressed(false);
                    // Ends the rewind; the NS_SYS_FAST_END_RES reply then makes refresh request
                    // the play state again.
                    CommunicationManager.getInstance(DiscScreen.this).media_fastend_req();
                    DLog.d("usb-->mAutoDecrement-->iv_prev:"+mAutoDecrement);
                    return true;
                }
            }
            else if (view.getId() == R.id.control_next_button && mAutoIncrement == true) {

                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                    view.setPressed(false);
                    CommunicationManager.getInstance(DiscScreen.this).media_fastend_req();
                    DLog.d("usb-->mAutoIncrement-->iv_next:"+mAutoIncrement);
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * The TimerTask runs on the Timer's background thread, so it posts the dismissal to the main
     * looper, as dialogs must be touched on the UI thread.
     */
    public void SetTimer()
    {
        if (mTimer != null) mTimer.cancel();
        mTaskTimer = new TimerTask() {
            public void run() {
                Handler mHandler = new Handler( Looper.getMainLooper() );
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ((DiscScreen.this != null) && (mProgress != null)) {
                            mProgress.dismiss();
                        }
                        touch_flag = false;
                    }
                });
            }
        };
        mTimer = new Timer();
        // 2000 ms: if no reply has closed the spinner within two seconds, the posted runnable
        // dismisses it.
        mTimer.schedule(mTaskTimer, 2000);
    }
    /**
     * Normal down icon only when unmuted and the level is above zero; otherwise the mute icon.
     */
    public void setMute_ctrl()
    {
        if(vol_down == null)
        {
            return;
        }
        if (!Comm.getInstance().Volume_Mute && Comm.getInstance().Volume_Value != 0x00) {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        } else {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        }

    }
    /**
     * Max is set before progress because a SeekBar clamps progress to its current max; a level of
     * 35 against an old max of 30 would otherwise show as 30.
     */
    public void setVol_ctrl()
    {
        if(vol_ctrl == null)
        {
            return;
        }
        //시스템 Volume Max변경이 있으면 일치화 시킴.
        vol_ctrl.setMax(Comm.getInstance().Volume_Max);
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
        setMute_ctrl();
    }
    /**
     * Cancels the timer and dismisses the spinner so neither outlives the activity; clearing
     * mProgress also makes later killProgressDlg calls do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgress != null) {
            mTimer.cancel();
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * group and command are codes reported through BaseActivity. The media group carries media
     * info, the system and info groups cover volume and play state, and a mode change may close
     * the screen.
     */
    @Override
    void refresh(int group, int command) {
        switch (group)
        {
            case Comm.NS_GROUP_MEDIA:
                switch (command)
                {
                    case Comm.NS_MEDIA_TITLE_RES:
                    case Comm.NS_MEDIA_ARTIST_RES:
                    case Comm.NS_MEDIA_ALBUM_RES:
                    case Comm.NS_MEDIA_TEXT_INFO_RES:
                        ShowCurrentPlayInformation();
                        break;
                    // Start info carries a new file count, so the track number is updated and
                    // title, artist and album are requested again; their replies land in the case
                    // above.
                    case Comm.NS_MEDIA_START_INFO_RES:
                        mTrack = Comm.getInstance().NS_Current_FileCount;
                        CommunicationManager.getInstance(DiscScreen.this).requestMediaTitle();
                        CommunicationManager.getInstance(DiscScreen.this).requestMediaArtist();
                        CommunicationManager.getInstance(DiscScreen.this).requestMediaAlbum();
                        break;
                    // Any other media reply updates the track number and redraws the play/pause
                    // icon.
                    default:
                        mTrack = Comm.getInstance().NS_Current_FileCount;
                        PlayPauseDraw();
                        break;
                }
                break;
            case Comm.NS_GROUP_SYSTEM:
                switch (command) {
                    // Volume and mute replies close the spinner and resync the bar's range, level
                    // and mute icon.
                    case Comm.NS_SYS_MUTE_RES:
                    case Comm.NS_SYS_SET_VOL_RES:
                        killProgressDlg();
                        setVol_ctrl();
                        break;
                    // The end of a fast seek leaves the spinner alone and asks for the play state
                    // again.
                    case Comm.NS_SYS_FAST_END_RES:
                        CommunicationManager.getInstance(DiscScreen.this).requestPlayState();
                        break;
                    // Any other system reply closes the spinner and redraws the play icon.
                    default:
                        killProgressDlg();
                        PlayPauseDraw();
                        break;
                }
                break;
            case Comm.NS_GROUP_INFO:
                switch (command) {
                    case Comm.NS_VOL_INFO_RES:
                    case Comm.NS_MAIN_VOL_INFO_RES:
                        killProgressDlg();
                        setVol_ctrl();
                        break;
                }
                break;
            case Comm.NS_GROUP_MODE_CHANGE:
                // Leaves the screen once the shared mode is no longer disc.
                if(Comm.getInstance().mModeType != SMode.MODE_DISC)
                {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
