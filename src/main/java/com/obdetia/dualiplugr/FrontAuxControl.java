/*
 * Drives the front AUX volume screen. The volume buttons and seek bar edit the shared Volume_Value
 * and Volume_Mute held in the Comm singleton, and push each change to the device through
 * CommunicationManager's set_Volume or mute. Device status flows the other way: when refresh is
 * called with a volume or mute response, it copies Volume_Max and Volume_Value back into the seek
 * bar and redraws the down-button icon. Play, next and previous are disabled, and the camera
 * button is hidden. The activity finishes itself once a mode change leaves mModeType at anything
 * but MODE_AUXIN2.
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

public class FrontAuxControl extends BaseActivity
{
	ImageButton vol_up;
	ImageButton vol_down;
	SeekBar vol_ctrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.front_aux_screen_axv152bt);

		ImageButton play = (ImageButton) findViewById(R.id.control_play);
		ImageButton prev = (ImageButton) findViewById(R.id.control_prev_button);
		ImageButton next = (ImageButton) findViewById(R.id.control_next_button);
		ImageButton home = (ImageButton) findViewById(R.id.home_button);
		ImageButton power = (ImageButton) findViewById(R.id.control_power_button);
		ImageButton speaker = (ImageButton) findViewById(R.id.control_speaker);
		ImageButton camera = (ImageButton) findViewById(R.id.camera_button);
		camera.setVisibility(View.INVISIBLE);

		vol_ctrl = (SeekBar)findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton)findViewById(R.id.volume_button_down);
		vol_up = (ImageButton)findViewById(R.id.volume_button_up);

		vol_ctrl.setThumbOffset(2);

		// The seek bar listener is attached further down, so this setProgress does not redraw the
		// down icon; the branch below picks it directly, showing the mute icon when the level is 0
		// or mute is on.
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

		if ((Comm.getInstance().Volume_Value != 0) && (!Comm.getInstance().Volume_Mute))
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);

		vol_down.setOnClickListener(new View.OnClickListener()
		{
			 public void onClick(View v) {

				// Lowers the level by one and clamps it at 0. A press at 0 gives -1, is set back
				// to 0, and still sends a set_Volume of 0.
				Comm.getInstance().Volume_Value--;
				if (Comm.getInstance().Volume_Value < 0)
					Comm.getInstance().Volume_Value = 0;
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(FrontAuxControl.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			 }
		});

		vol_down.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View arg0)
			{
				// Only flips the local flag and asks the device to mute. The icon is redrawn when
				// refresh gets a mute response, through setVol_ctrl and setMute_ctrl.
				if (Comm.getInstance().Volume_Mute == false)
				{
					Comm.getInstance().Volume_Mute = true;
				}
				else
				{
					Comm.getInstance().Volume_Mute = false;
				}
				CommunicationManager.getInstance(FrontAuxControl.this).mute();
				return true;
			}
		});

		vol_up.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Comm.getInstance().Volume_Value++;
				// Clamps the level at Volume_Max. With a maximum of 30, a press at 30 gives 31, is
				// set back to 30, and is sent again.
				if (Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max)
					Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;

				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(FrontAuxControl.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}
		});

		vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The level is sent only when the drag ends, not on each step of the bar.
				Comm.getInstance().Volume_Value = seekBar.getProgress();
				CommunicationManager.getInstance(FrontAuxControl.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Also runs when the buttons call setProgress and the value changes. It looks only
				// at the level, not at Volume_Mute, so any non-zero level shows the down icon even
				// while muted.
				if (progress < 1)
					vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				else
					vol_down.setBackgroundResource(R.drawable.volumn_down1);
			}
		});

		play.setEnabled(false);
		next.setEnabled(false);
		prev.setEnabled(false);

		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CommunicationManager.getInstance(FrontAuxControl.this).openCameraView();
			}
		});

		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrontAuxControl.this.onBackPressed();
			}
		});
		
		power.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(FrontAuxControl.this, PowerOptionPopup.class);
				startActivity(intent);
			}
		});

		speaker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(FrontAuxControl.this, PYSpeakerSet.class);
				startActivity(intent);
			}
		});

		// The main volume response comes back through refresh and fills in the bar's maximum and
		// level.
		CommunicationManager.getInstance(this).main_volume_info_req();
	}

	public void setMute_ctrl()
	{
		// Guards against refresh arriving before onCreate has bound the views.
		if (vol_down == null)
			return;

		if ((Comm.getInstance().Volume_Mute == false) && (Comm.getInstance().Volume_Value != 0))
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
	}

	public void setVol_ctrl()
	{
		if (vol_ctrl == null)
			return;

		// The maximum is set first because SeekBar clamps progress to its current max; otherwise a
		// level above the old max would be cut down.
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

		setMute_ctrl();
	}

	// Update the volume controls for the matching status messages; close once the mode leaves AUX 2.
	@Override
	void refresh(int group, int command)
	{
		if (group == Comm.NS_GROUP_SYSTEM)
		{
			if ((command == Comm.NS_SYS_MUTE_RES) || (command == Comm.NS_SYS_SET_VOL_RES))
			{
				setVol_ctrl();
			}
		}
		else if (group == Comm.NS_GROUP_INFO)
		{
			if ((command == Comm.NS_VOL_INFO_RES) || (command == Comm.NS_MAIN_VOL_INFO_RES))
				setVol_ctrl();
		}
		else if (group == Comm.NS_GROUP_MODE_CHANGE)
		{
			if (Comm.getInstance().mModeType != SMode.MODE_AUXIN2)
				finish();
		}
	}
}
