/*
 * Drives the aux-input screen: the volume down and up buttons, the seek bar and a long press for
 * mute all edit the shared volume state in the Comm singleton and push it to the unit through
 * CommunicationManager. refresh repaints the bar and the down button's icon when the unit's mute
 * or volume replies arrive. Play, previous and next are disabled here, and the power and speaker
 * buttons open pop-up screens guarded by touch_flag until onResume clears it.
 */
package com.obdetia.dualiplugr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;

import java.util.Timer;

public class AuxControl extends BaseActivity {
	
	/**
	 * Set when Power or Sound opens a pop-up, so further taps on those and on Camera are ignored
	 * until onResume; Camera checks it but never sets it.
	 */
	public Boolean touch_flag = false;
	private Timer mTimer;
	
	SeekBar vol_ctrl;
	ImageButton vol_down, vol_up;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aux_screen);
		
		ImageButton btn_play = (ImageButton)findViewById(R.id.control_play);
		ImageButton btn_prev = (ImageButton)findViewById(R.id.control_prev_button);
		ImageButton btn_next = (ImageButton)findViewById(R.id.control_next_button);
		ImageButton btn_main = (ImageButton)findViewById(R.id.home_button);
		ImageButton btn_power = (ImageButton)findViewById(R.id.control_power_button);
		ImageButton btn_speaker = (ImageButton)findViewById(R.id.control_speaker);
		ImageButton btn_camera = (ImageButton)findViewById(R.id.camera_button);
		btn_camera.setVisibility(View.INVISIBLE);
		
		vol_ctrl = (SeekBar)findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton)findViewById(R.id.volume_button_down);
		vol_up = (ImageButton)findViewById(R.id.volume_button_up);
		
		vol_ctrl.setThumbOffset(2);
		// The seek bar listener is attached later, so this call does not write the progress back
		// into Volume_Value; the bar's maximum is still the layout's until setVol_ctrl runs.
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
		
		// The down button shows the mute icon when the volume is zero or muted, and the down icon
		// otherwise; setVol_ctrl repeats this same choice.
		if( Comm.getInstance().Volume_Value != 0)
		{
			if(Comm.getInstance().Volume_Mute)
				vol_down.setBackgroundResource(R.drawable.volumn_mute1);
			else
				vol_down.setBackgroundResource(R.drawable.volumn_down1);
		}
		else {

			{
				vol_down.setBackgroundResource(R.drawable.volumn_mute1);
			}
		}

		vol_down.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// Steps down by one and clamps at zero, so a tap at 0 resends 0; every set_Volume
				// call on this screen passes 0 as its first argument.
				Comm.getInstance().Volume_Value--;
				if (Comm.getInstance().Volume_Value < 0)
					Comm.getInstance().Volume_Value = 0;
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(AuxControl.this).set_Volume((byte) 0x0,
						Comm.getInstance().Volume_Value);
			}
		});

		// long press toggles mute
		vol_down.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				 // Only the local flag is flipped; the icon is not changed here but in
				 // setMute_ctrl, which refresh calls on the mute reply.
				 if (!Comm.getInstance().Volume_Mute)
					 Comm.getInstance().Volume_Mute = true;
				 else
					 Comm.getInstance().Volume_Mute = false;

				CommunicationManager.getInstance(AuxControl.this).mute();
				// Returning true consumes the long press, so the click handler does not also lower
				// the volume.
				return true;
			}
		});

		vol_up.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// Example: with Volume_Max 30 and a value of 30, a tap yields 31, which is clamped
				// back to 30.
				Comm.getInstance().Volume_Value++;
				if( Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max)
					Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(AuxControl.this).set_Volume((byte)0x0 ,Comm.getInstance().Volume_Value);
			}
		});

		vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress < 1) {
					vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				} else {
					vol_down.setBackgroundResource(R.drawable.volumn_down1);
				}
				// Button taps also reach here through setProgress, so the stored value tracks the
				// bar; the icon switches to mute at 0.
				Comm.getInstance().Volume_Value = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The volume is sent only when the drag ends, not on each step.
				CommunicationManager.getInstance(AuxControl.this).set_Volume((byte) 0x0,
						Comm.getInstance().Volume_Value);
			}
		});

		// The unit's reply goes through refresh to setVol_ctrl, which sets the bar's maximum and
		// position.
		CommunicationManager.getInstance(this).main_volume_info_req();
		// These buttons get no listeners on this screen and stay disabled.
		btn_play.setEnabled(false);
		btn_next.setEnabled(false);
		btn_prev.setEnabled(false);	
		
		btn_camera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(touch_flag)
					return;
				CommunicationManager.getInstance(AuxControl.this).openCameraView();
			}
		});

		btn_main.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		btn_power.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(touch_flag)
					return;
				touch_flag = true;
				
				Intent in = new Intent(v.getContext(), PowerOptionPopup.class);
				startActivity(in);
			}
		});

		btn_speaker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(touch_flag)
					return;
				touch_flag = true;
				
				Intent in = new Intent(v.getContext(), PYSpeakerSet.class);
				startActivity(in);
			}
		});

	}
	
	/**
	 * The unit's mute reply (0a 28) goes to setMute_ctrl, its volume replies (0a 2c, 0b 04, 0b 0a)
	 * to setVol_ctrl.
	 */
	void refresh(int group, int command) {
		if (group == Comm.NS_GROUP_SYSTEM && command == Comm.NS_SYS_MUTE_RES)
			setMute_ctrl();
		else if ((group == Comm.NS_GROUP_SYSTEM && command == Comm.NS_SYS_SET_VOL_RES) || (group == Comm.NS_GROUP_INFO && (command == Comm.NS_VOL_INFO_RES || command == Comm.NS_MAIN_VOL_INFO_RES)))
			setVol_ctrl();
	}

	/** Power and Sound are usable again once this screen shows again. */
	@Override
	protected void onResume() {
		super.onResume();
		touch_flag = false;
	}


	public void KillTimer() {
		if (mTimer != null) mTimer.cancel();
	}
	
	public void showAniScr(View v) {
		Intent in = new Intent(v.getContext(), waitAnimation.class);
		startActivity(in);
	}

	public void display_volumectrl() {
		Intent in = new Intent(this, VolumeControl.class);
		startActivity(in);
	}
	
	public void setMute_ctrl() {
		// Shows the down icon only when unmuted and the volume is above zero; for example, volume
		// 0 shows the mute icon even when unmuted.
		if( !Comm.getInstance().Volume_Mute && Comm.getInstance().Volume_Value != 0) {
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		}
		else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
	}

	public void setVol_ctrl() {
		// Set the maximum before the progress, so a value above the old maximum isn't clipped.
		// setMax reports the bar's old progress to its listener, which stores it as the volume,
		// so the unit's volume is read first.
		int volume = Comm.getInstance().Volume_Value;
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(volume);

		if( Comm.getInstance().Volume_Value != 0)
		{
			if(Comm.getInstance().Volume_Mute)
				vol_down.setBackgroundResource(R.drawable.volumn_mute1);
			else
				vol_down.setBackgroundResource(R.drawable.volumn_down1);
		}
		else {

			{
				vol_down.setBackgroundResource(R.drawable.volumn_mute1);
			}
		}
	}

}
