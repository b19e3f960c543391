/*
 * Shows a popup of five radio band buttons labelled for the current radio area. A click sends
 * band_change_command with an index built from the button position minus weather_onoff, then
 * closes the popup. refresh relabels the buttons when the area reply arrives, and it closes the
 * popup when the mode leaves radio. Cancel closes the popup without sending anything.
 */
package com.obdetia.dualiplugr;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.utils.SMode;

public class BandOptionPopup extends BaseActivity {
	Button option1btn, option2btn, option3btn, option4btn, option5btn, cancelButton;
	/**
	 * Subtracted from the index sent by buttons 2 to 5. refreshBandTxt sets it to 0 for areas 0 to
	 * 5, so those buttons send 1 to 4. For any other area it stays 1, so buttons 2 to 5 send 0 to
	 * 3.
	 */
	public int weather_onoff = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.band_screen);
		
		option1btn = (Button) findViewById(R.id.popup_button_option1);
		option2btn = (Button) findViewById(R.id.popup_button_option2);
		option3btn = (Button) findViewById(R.id.popup_button_option3);
		option4btn = (Button) findViewById(R.id.popup_button_option4);
		option5btn = (Button) findViewById(R.id.popup_button_option5);

		cancelButton = (Button) findViewById(R.id.popup_button_cancel);
		
		// weather_onoff is read when a button is clicked, so a later relabel in refresh also
		// changes the indices sent.
		refreshBandTxt();
		
		option1btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button 1 always sends 0, whatever weather_onoff is.
				CommunicationManager.getInstance(BandOptionPopup.this).band_change_command(0);
				BandOptionPopup.this.finish();
			}
		});
		
		option2btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunicationManager.getInstance(BandOptionPopup.this).band_change_command(1 - weather_onoff);
				BandOptionPopup.this.finish();
			}
		});
	    
	    option3btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunicationManager.getInstance(BandOptionPopup.this).band_change_command(2 - weather_onoff);
				BandOptionPopup.this.finish();
			}
		});
	     
	    option4btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunicationManager.getInstance(BandOptionPopup.this).band_change_command(3 - weather_onoff);
				BandOptionPopup.this.finish();
			}
		});
	     
	    option5btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunicationManager.getInstance(BandOptionPopup.this).band_change_command(4 - weather_onoff);
				BandOptionPopup.this.finish();
			}
		});
	     
	    cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BandOptionPopup.this.finish();
			}
		});
	}	
	
	private void refreshBandTxt() {
		// Areas 0, 2, 3, 4 and 5 use AM labels for the last two buttons, and area 1 uses MW
		// labels. Any other area keeps the layout's text and leaves weather_onoff at its current
		// value.
		switch (Comm.getInstance().NS_RAD_AREA) {
		case 2:
		case 0:
		case 3:
		case 4:
		case 5:
			 option1btn.setText("FM1");
			 option2btn.setText("FM2");
			 option3btn.setText("FM3");
			 option4btn.setText("AM1");
			 option5btn.setText("AM2");
			 weather_onoff = 0;
			 break;
		case 1:
			 // Only area 1 sets button 1 visible here; the other areas leave its visibility as the
			 // layout set it.
			 option1btn.setVisibility(View.VISIBLE);
			 option1btn.setText("FM1");
			 option2btn.setText("FM2");
			 option3btn.setText("FM3");
			 option4btn.setText("MW1");
			 option5btn.setText("MW2");
			 weather_onoff = 0;
			 break;
		}
	}

	@Override
	void refresh(int group, int command) {
		switch (group) {
		case Comm.NS_GROUP_MODE_CHANGE: if (Comm.getInstance().mModeType != SMode.MODE_RADIO) finish(); break;
		case Comm.NS_GROUP_RADIO:
			switch (command) {
			// The area reply relabels the bands while the popup is open.
			case Comm.NS_RAD_AREA_RES: refreshBandTxt(); break;
			}
			break;
		}
	}
}
