/*
 * Shows a volume screen for the connected unit. On open it requests the main volume and waits
 * under a progress dialog, and each reply handled by refresh redraws the count, the seek bar and
 * the down/mute icon from the shared Comm values. The down and up buttons and the seek bar change
 * Comm's Volume_Value and send it with set_Volume, and a long press on down toggles mute. Each
 * send shows the dialog and sets touch_flag, so no second command goes out until a reply clears it
 * through killProgressDlg. Two timers close the screen: one after 5 seconds without input or
 * reply, and one 10 seconds after a dialog appears if nothing dismissed it.
 */
package com.obdetia.dualiplugr;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeControl extends BaseActivity {

	Button vol_cancel, vol_count;
	ImageButton vol_up, vol_down;
	SeekBar vol_ctrl;
	/**
	 * Set when a command is sent and cleared only in killProgressDlg, so button and seek input is
	 * ignored while a reply is pending.
	 */
	public Boolean touch_flag = false;
	Dialog mProgress;
	/**
	 * mTimer closes the screen when idle (SetTimer) and mTimer2 is the reply watchdog (SetTimer2);
	 * each Set call replaces the field with a fresh Timer, so the old one must be cancelled first.
	 */
	private Timer mTimer, mTimer2;
	private TimerTask mTaskTimer,mTaskTimer2;

	/**
	 * Every volume reply of the unit (mute 0a 28, set volume 0a 2c, volume 0b 04, main volume 0b 0a)
	 * clears the progress dialog and shows the unit's volume.
	 */
	@Override
	void refresh(int group, int command) {
		if ((group == Comm.NS_GROUP_SYSTEM && (command == Comm.NS_SYS_MUTE_RES || command == Comm.NS_SYS_SET_VOL_RES)) || (group == Comm.NS_GROUP_INFO && (command == Comm.NS_VOL_INFO_RES || command == Comm.NS_MAIN_VOL_INFO_RES))) {
			killProgressDlg();
			setVol_ctrl();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volume_screen);

		vol_cancel = (Button)findViewById(R.id.volcancel);
		vol_ctrl = (SeekBar)findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton)findViewById(R.id.volume_button_down);
		vol_up = (ImageButton)findViewById(R.id.volume_button_up);
		// The seek listener is attached further down, so this first setProgress does not write
		// back into Volume_Value.
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
		vol_count = (Button)findViewById(R.id.volcnt);
		vol_ctrl.setThumbOffset(4);

		// The down button doubles as the mute indicator: it shows the mute icon when the volume is
		// 0 or Volume_Mute is set.
		if((Comm.getInstance().Volume_Value != 0))
		{
			if(Comm.getInstance().Volume_Mute == false) {
				vol_down.setBackgroundResource(R.drawable.volumn_down1);
			} else {
				vol_down.setBackgroundResource(R.drawable.volumn_mute1);
			}
		} else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}

		vol_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				killProgressDlg();
				finish();
			}
		});

		vol_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touch_flag == true) return;
				touch_flag = true;

				// Decrement, then clamp: at 0 the value goes to -1 and back to 0, and set_Volume
				// still sends 0.
				Comm.getInstance().Volume_Value--;
				if (Comm.getInstance().Volume_Value < 0) {
					Comm.getInstance().Volume_Value = 0; //0(Min Volume)
				}
				String s1 = String.format("%d", Comm.getInstance().Volume_Value);
				vol_count.setText(s1);
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				// Restarts the 5-second idle close, so the screen stays open while the user keeps
				// adjusting.
				mTimer.cancel();
				SetTimer();
				CommunicationManager.getInstance(VolumeControl.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
				showProgressDlg();
			}
		});

		vol_down.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the click handler does not also lower
				// the volume; the local mute flag flips before the unit confirms.
				if (touch_flag == false) {
					touch_flag = true;
					mTimer.cancel();
					SetTimer();
					if (Comm.getInstance().Volume_Mute == false) {
						Comm.getInstance().Volume_Mute = true;
					} else {
						Comm.getInstance().Volume_Mute = false;
					}
					CommunicationManager.getInstance(VolumeControl.this).mute();
					showProgressDlg();
					return true;
				}
				return true;
			}
		});

		vol_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touch_flag == true) return;
				touch_flag = true;

				Comm.getInstance().Volume_Value++;
				// The upper limit is Volume_Max, as the bar's maximum in setVol_ctrl.
				if (Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max) {
					Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
				}
				String s1 = String.format("%d", Comm.getInstance().Volume_Value);
				vol_count.setText(s1);
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				mTimer.cancel();
				SetTimer();
				CommunicationManager.getInstance(VolumeControl.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
				showProgressDlg();
			}
		});

		vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar control_bar, int i, boolean change) {
				// Also runs for programmatic setProgress, so any progress becomes Volume_Value; a
				// progress of 0 shows the mute icon.
				if (i < 1) {
					vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				} else {
					vol_down.setBackgroundResource(R.drawable.volumn_down1);
				}

				mTimer.cancel();
				SetTimer();
				Comm.getInstance().Volume_Value = i;
				String s1 = String.format("%d", Comm.getInstance().Volume_Value);
				vol_count.setText(s1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar control_bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar control_bar) {
				// The volume is sent once, when the finger lifts, rather than on each step while
				// dragging.
				if (touch_flag == true) return;
				touch_flag = true;

				mTimer.cancel();
				SetTimer();
				CommunicationManager.getInstance(VolumeControl.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
				showProgressDlg();
			}
		});

		Start();
	}

	public void Start(){
		CommunicationManager.getInstance(VolumeControl.this).main_volume_info_req();
		showProgressDlg();
	}

	public void showProgressDlg() {
		// A new non-cancelable dialog is built for each send, so the back key cannot dismiss it;
		// only a reply or the watchdog does.
		mProgress = new Dialog(this, R.style.PrgDlg);
		mProgress.setCancelable(false);
		mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgress.show();
		SetTimer2();
	}

	public void killProgressDlg() {
		// Does nothing until a dialog has been shown; otherwise it stops the watchdog and releases
		// touch_flag for the next command.
		if(mProgress != null) {
			mTimer2.cancel();
			mProgress.dismiss();
			touch_flag = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending timers so a posted finish does not run after the activity is gone.
		if (mTimer != null) mTimer.cancel();
		killProgressDlg();
	}

	public void setVol_ctrl(){
		// The close timer restarts: the one running is cancelled first, as the buttons do.
		if (mTimer != null) mTimer.cancel();
		SetTimer();
		String s1 = String.format("%d", Comm.getInstance().Volume_Value);
		vol_count.setText(s1);
		// Sets the bar's maximum from Volume_Max, e.g. a maximum of 46 lets progress run from 0 to
		// 46.
		// setMax reports the bar's old progress to its listener, which stores it as the volume, so
		// the unit's volume is read first.
		int volume = Comm.getInstance().Volume_Value;
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(volume);
		if((Comm.getInstance().Volume_Value != 0))
		{
			if(Comm.getInstance().Volume_Mute == false) {
				vol_down.setBackgroundResource(R.drawable.volumn_down1);
			} else {
				vol_down.setBackgroundResource(R.drawable.volumn_mute1);
			}
		} else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
	}

	public void setMute_ctrl(){
		// Shows the mute icon when Volume_Mute is set or the volume is 0, and the down icon
		// otherwise.
		if((Comm.getInstance().Volume_Mute == false) && (Comm.getInstance().Volume_Value != 0)) {
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		} else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
	}

	public void SetTimer2(){
		mTaskTimer2 = new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run on the Timer's own thread, so dismiss and finish are posted to
				// the main looper, where views may be touched.
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.dismiss();
						finish();
					}
				});
			}
		};
		mTimer2 = new Timer();
		// If no reply dismisses the dialog within 10 seconds, the screen closes.
		mTimer2.schedule(mTaskTimer2, 10000);
	}

	public void SetTimer(){
		mTaskTimer = new TimerTask() {
			@Override
			public void run() {
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						killProgressDlg();
						finish();
					}
				});
			}
		};
		mTimer = new Timer();
		// Closes the screen 5 seconds after the latest input or reply; each caller in this class
		// cancels the previous mTimer before calling this.
		mTimer.schedule(mTaskTimer, 5000);
	}
}
