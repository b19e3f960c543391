/*
 * Runs the Bluetooth media screen. It shows the current title, artist and album from the shared
 * Comm state, and its volume controls and buttons send requests to the unit through
 * CommunicationManager. The play, next and previous buttons also inject local media key events on
 * short-lived threads. A TThread polls AudioManager.isMusicActive and posts to a WeakHandler,
 * which redraws the play button on the main thread. Replies from the unit arrive through refresh,
 * which redraws the text, volume or play button. onCreate must find the views before the first
 * draw and before sending the info requests whose replies fill them.
 */
package com.obdetia.dualiplugr;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.utils.SMode;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BTModeScr extends BaseActivity {
	/**
	 * Minimum gap in milliseconds between accepted taps on play, next and previous; a tap within
	 * 200 ms of the last accepted one on the same button is ignored.
	 */
	private static final int TOUCH_TIMEOUT = 200;
	/**
	 * Created by showProgressDlg and closed by killProgressDlg, by the SetTimer task after 3 s, or
	 * by onDestroy.
	 */
	Dialog mProgress;
	private Timer mTimer;
	private TimerTask mTaskTimer;
	AudioManager mAudioManager;
	/**
	 * Replaced by checkPlayState and stopped in onDestroy; only one poller should run per screen.
	 */
	TThread mThread;
	SeekBar vol_ctrl;

	ImageButton vol_down;
	ImageButton vol_up;

	public ImageButton control_next_btn;
	public ImageButton control_prev_btn;
	public ImageButton control_play_btn;

	TextView music_title;
	TextView music_artist;
	
	/**
	 * Must exist before checkPlayState, because the TThread constructor sends a message through it
	 * straight away.
	 */
	WeakHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bluetoothscr);

		// Clearing the cached strings makes ShowCurrentPlayInformation show the placeholder texts
		// until the title, artist and album replies requested at the end of onCreate arrive.
		Comm.getInstance().NS_Current_Media_Title = "";
		Comm.getInstance().NS_Current_Media_Artist = "";
		Comm.getInstance().NS_Current_Media_Album = "";

		mAudioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
		mHandler = new WeakHandler(this);

		ImageButton home_left_button = (ImageButton) findViewById(R.id.home_button);
		ImageButton btn_power = (ImageButton) findViewById(R.id.control_power_button);
		ImageButton control_power = (ImageButton) findViewById(R.id.control_speaker);

		control_play_btn = (ImageButton) findViewById(R.id.control_play);
		control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
		
		control_next_btn = (ImageButton) findViewById(R.id.control_next_button);
		control_prev_btn = (ImageButton) findViewById(R.id.control_prev_button);
		music_title = (TextView) findViewById(R.id.song_name);
		music_artist = (TextView) findViewById(R.id.album_artist_name);

		ShowCurrentPlayInformation();

		vol_ctrl = (SeekBar) findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton) findViewById(R.id.volume_button_down);
		vol_up = (ImageButton) findViewById(R.id.volume_button_up);

		vol_ctrl.setThumbOffset(2);
		// Max is set before progress because SeekBar clamps progress to its current max; with the
		// default max of 100, a value above 100 would otherwise be cut down.
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

		// Same rule as setMute_ctrl: the mute icon shows for a zero volume or for the mute flag.
		if (Comm.getInstance().Volume_Value == 0 || Comm.getInstance().Volume_Mute)
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_down1);

		vol_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamped at 0. On a press at 0 the value goes to -1, back to 0, and 0 is still
				// sent to the unit.
				Comm.getInstance().Volume_Value--;
				if (Comm.getInstance().Volume_Value < 0)
					Comm.getInstance().Volume_Value = 0;

				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				// setProgress above also fires onProgressChanged, which swaps the icon, so the
				// icon and the sent value stay in step.
				CommunicationManager.getInstance(BTModeScr.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
			}
		});

		vol_down.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The local flag is flipped before the unit is asked to mute. The icon is not
				// changed here; it is redrawn only when refresh handles a mute or volume reply.
				if (!Comm.getInstance().Volume_Mute)
					Comm.getInstance().Volume_Mute = true;
				else
					Comm.getInstance().Volume_Mute = false;
				CommunicationManager.getInstance(BTModeScr.this).mute();
				return true;
			}
		});

		vol_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Comm.getInstance().Volume_Value++;
				// Clamped at Volume_Max. For example, with a max of 40 and a value of 40, it goes
				// to 41 and back to 40, which is resent.
				if (Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max)
					Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;

				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(BTModeScr.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
			}
		});

		vol_ctrl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The volume is sent only when the drag ends; intermediate positions only change
				// the icon in onProgressChanged.
				Comm.getInstance().Volume_Value = seekBar.getProgress();
				CommunicationManager.getInstance(BTModeScr.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This uses the progress alone and ignores Volume_Mute, unlike setMute_ctrl.
				if (progress < 1)
					vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				else
					vol_down.setBackgroundResource(R.drawable.volumn_down1);
			}
		});

		control_play_btn.setOnClickListener(new OnClickListener() {
			// Time of the last accepted tap, kept per listener. It starts at 0, so the first tap
			// passes once the device has been up more than 200 ms.
			long time = 0;
			public void onClick(View v) {
				long currentTime = SystemClock.elapsedRealtime();
				if (Math.abs(currentTime-time) > TOUCH_TIMEOUT) {
					time = currentTime;
					// The work runs off the main thread because Instrumentation's synchronous key
					// injection blocks and may not run on the main application thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The request to the unit follows NS_Music_Play_Flag, while the local
							// key below follows AudioManager.isMusicActive; the two are chosen
							// independently.
							if (Comm.getInstance().NS_Music_Play_Flag)
								CommunicationManager.getInstance(BTModeScr.this).media_pause_req();
							else
								CommunicationManager.getInstance(BTModeScr.this).media_play_req();

								Instrumentation inst = new Instrumentation();
								if (mAudioManager.isMusicActive())
									inst.sendKeyDownUpSync(KeyEvent.KEYCODE_MEDIA_PAUSE);
								else
									inst.sendKeyDownUpSync(KeyEvent.KEYCODE_MEDIA_PLAY);
						}
					}).start();
				}
			}
		});

		control_next_btn.setOnClickListener(new OnClickListener() {
			long time = 0;
			public void onClick(View v) {
				long currentTime = SystemClock.elapsedRealtime();
				if (Math.abs(currentTime-time) > TOUCH_TIMEOUT) {
					time = currentTime;
					new Thread(new Runnable() {
						@Override
						public void run() {
							CommunicationManager.getInstance(BTModeScr.this).media_next_req();
								Instrumentation inst = new Instrumentation();
								inst.sendKeyDownUpSync(KeyEvent.KEYCODE_MEDIA_NEXT);
						}
					}).start();
				}
			}
		});

		// Returning true consumes the long press, so no click and no track change follows it.
		control_next_btn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		control_prev_btn.setOnClickListener(new OnClickListener() {
			long time = 0;
			public void onClick(View v) {
				long currentTime = SystemClock.elapsedRealtime();
				if (Math.abs(currentTime-time) > TOUCH_TIMEOUT) {
					time = currentTime;
					new Thread(new Runnable() {
						@Override
						public void run() {
							CommunicationManager.getInstance(BTModeScr.this).media_prev_req();
								Instrumentation inst = new Instrumentation();
								inst.sendKeyDownUpSync(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
						}
					}).start();
				}
			}
		});

		control_prev_btn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		home_left_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBackPressed also calls finish, so this closes the screen.
				onBackPressed();
			}
		});

		home_left_button.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press on home opens the camera view instead of going back.
				CommunicationManager.getInstance(BTModeScr.this).openCameraView();

				return true;
			}
		});

		btn_power.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), com.obdetia.dualiplugr.PowerOptionPopup.class);
				startActivity(i);
			}
		});

		control_power.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), com.obdetia.dualiplugr.PYSpeakerSet.class);
				startActivity(i);
			}
		});

		ImageButton btn_camera = (ImageButton) findViewById(R.id.camera_button);
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunicationManager.getInstance(BTModeScr.this).openCameraView();
			}
		});
		// The camera button is hidden, so its listener above cannot be reached by touch while it
		// stays invisible.
		btn_camera.setVisibility(View.INVISIBLE);

		// Draws the play button once at once; the TThread started by checkPlayState posts a second
		// draw from its constructor.
		mHandler.sendEmptyMessage(WeakHandler.MSG_PLAYSTATE_CHANGED);
		checkPlayState();

		// Replies to these requests reach refresh, which redraws the volume, the play button and
		// the title text.
		CommunicationManager.getInstance(BTModeScr.this).main_volume_info_req();
		CommunicationManager.getInstance(BTModeScr.this).requestPlayState();
		CommunicationManager.getInstance(BTModeScr.this).requestMediaTitle();
		CommunicationManager.getInstance(BTModeScr.this).requestMediaArtist();
		CommunicationManager.getInstance(BTModeScr.this).requestMediaAlbum();
	}

	/**
	 * Signals the old poller to stop and drops it without waiting for it to end, so two pollers
	 * may briefly overlap.
	 */
	private void checkPlayState() {
		if (mThread != null) {
			mThread.shut();
			mThread = null;
		}
		mThread = new TThread(mHandler, mAudioManager);
		mThread.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	// Polls the audio manager and notifies the handler whenever music playback starts or stops
	private static final class TThread extends Thread {
		/**
		 * Volatile because shut writes it on the main thread while run reads it on the polling
		 * thread.
		 */
		private volatile boolean mbRun = false;
		boolean mbPlaying = false;
		Handler mHandler;
		AudioManager mAudioManager = null;

		public TThread(Handler h, AudioManager am) {
			mHandler = h;
			mAudioManager = am;

			mbRun = true;
			// The constructor runs on the caller's thread, so this draw is queued before run
			// starts.
			mHandler.sendEmptyMessage(WeakHandler.MSG_PLAYSTATE_CHANGED);
		}

		public void shut() {
			mbRun = false;
		}

		public void run() {
			// init
			mbPlaying = mAudioManager.isMusicActive();

			while (mbRun) {
				boolean bCheckPlaying = mAudioManager.isMusicActive();

				// After a change the loop checks again without sleeping; otherwise it sleeps 50
				// ms. A start or stop is therefore seen within about 50 ms. An interrupt is only
				// printed, and only shut ends the loop.
				if (mbPlaying != bCheckPlaying) {
					mbPlaying = bCheckPlaying;
					mHandler.sendEmptyMessage(WeakHandler.MSG_PLAYSTATE_CHANGED);
				} else {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Empty or null fields fall back to placeholder strings. For example, an empty artist and an
	 * album X give the artist line "<nosupport text> / X".
	 */
	public void ShowCurrentPlayInformation() {
		String maintitle = Comm.getInstance().NS_Current_Media_Title;
		if (TextUtils.isEmpty(maintitle))
			maintitle = getString(R.string.nosupport_title);

		if (music_title != null)
			music_title.setText(maintitle);

		String subTitle1 = Comm.getInstance().NS_Current_Media_Artist;
		String subTitle2 = Comm.getInstance().NS_Current_Media_Album;

		if (TextUtils.isEmpty(subTitle1))
			subTitle1 = getString(R.string.nosupport);

		if (TextUtils.isEmpty(subTitle2))
			subTitle2 = getString(R.string.nosupport);

		if (music_artist != null)
			music_artist.setText(String.format("%s / %s", subTitle1, subTitle2));
	}

	/**
	 * The weak reference lets messages that arrive after the screen is collected be dropped. It is
	 * created on the main thread in onCreate, so it handles messages on the main looper.
	 */
	private class WeakHandler extends Handler {
		WeakReference<BTModeScr> mRef;
		BTModeScr pt;
		public static final int MSG_PLAYSTATE_CHANGED = 10;

		public WeakHandler(BTModeScr pt) {
			mRef = new WeakReference<BTModeScr>(pt);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			pt = mRef.get();
			if (pt == null)
				return;

			switch (msg.what) {
			case MSG_PLAYSTATE_CHANGED:
				pt.PlayPauseDraw();
				break;
			}
		}
	}

	/**
	 * The icon follows the local AudioManager state, not the unit's NS_Music_Play_Flag.
	 */
	public void PlayPauseDraw() {
		if (control_play_btn == null)
			return;

		if (mAudioManager.isMusicActive())
			control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
		else
			control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
	}

	/**
	 * Shows a non-cancelable spinner that closes on the first refresh or after 3 seconds,
	 * whichever comes first.
	 */
	public void showProgressDlg() {
		mProgress = new Dialog(this, R.style.PrgDlg);
		mProgress.setCancelable(false);
		mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		mProgress.show();

		SetTimer();
	}

	public void killProgressDlg() {
		if (mProgress != null) {
			mTimer.cancel();
			mProgress.dismiss();
		}
	}

	public void SetTimer() {
		// Any earlier timer is cancelled so that only one pending dismissal exists.
		if (mTimer != null) mTimer.cancel();
		mTaskTimer = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer thread, so the dismissal is posted to the main
				// looper, where dialogs must be handled.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (BTModeScr.this != null && BTModeScr.this.mProgress != null)
							BTModeScr.this.mProgress.dismiss();
					}
				});
			}
		};

		mTimer = new Timer();
		mTimer.schedule(mTaskTimer, 3000);
	}

	/**
	 * Shows the mute icon when muted or at volume 0; otherwise it shows the normal down icon.
	 */
	public void setMute_ctrl() {
		if (vol_down == null)
			return;

		if (Comm.getInstance().Volume_Mute || Comm.getInstance().Volume_Value == 0)
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
	}

	public void setVol_ctrl() {
		if (vol_ctrl == null)
			return;

		// Called on volume and mute replies; max is set before progress for the same clamping
		// reason as in onCreate.
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

		setMute_ctrl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mProgress != null) {
			mTimer.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
		// Stopping the poller here ends its loop within one 50 ms sleep, so it does not keep
		// posting after the screen is gone.
		if (mThread != null) {
			mThread.shut();
			mThread = null;
		}
		Comm.getInstance().NS_Play_FFREW_Option = 99;
	}

	@Override
	void refresh(int group, int command) {
		// Any refresh from the device counts as an answer, so the progress dialog is closed
		// whatever the group.
		killProgressDlg();

		// Groups not listed here only close the progress dialog.
		switch (group) {
		case Comm.NS_GROUP_MEDIA:
			// Title, artist, album and text info replies redraw the title and artist text; every
			// other media reply redraws only the play button.
			if (command == Comm.NS_MEDIA_TITLE_RES || command == Comm.NS_MEDIA_ARTIST_RES || command == Comm.NS_MEDIA_ALBUM_RES)
				ShowCurrentPlayInformation();
			else if (command != Comm.NS_MEDIA_TEXT_INFO_RES)
				PlayPauseDraw();
			else
				ShowCurrentPlayInformation();
			break;
		case Comm.NS_GROUP_SYSTEM:
			// Mute and volume replies redraw the seek bar and icon; a control status reply redraws
			// only the play button.
			if (command == Comm.NS_SYS_MUTE_RES || command == Comm.NS_SYS_SET_VOL_RES)
				setVol_ctrl();
			else if (command == Comm.NS_SYS_CONTROL_STATUS_RES)
				PlayPauseDraw();
			break;
		case Comm.NS_GROUP_INFO:
			if (command == Comm.NS_VOL_INFO_RES || command == Comm.NS_MAIN_VOL_INFO_RES)
				setVol_ctrl();
			break;
		case Comm.NS_GROUP_MODE_CHANGE:
			// A mode change to anything other than Bluetooth closes this screen.
			if (Comm.getInstance().mModeType != SMode.MODE_BLUETOOTH)
				finish();
			break;
		}
	}
}
