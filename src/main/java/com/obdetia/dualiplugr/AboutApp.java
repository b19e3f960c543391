/*
 * Shows an info screen with the unit's firmware version and model number, both read from the
 * shared Comm singleton, plus a fixed app version. refreshText fills the labels once in onCreate
 * and again whenever refresh sees a firmware or model-number reply, so the three TextViews must be
 * bound before either path runs.
 */
package com.obdetia.dualiplugr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdetia.dualiplugr.common.Comm;

public class AboutApp extends BaseActivity {
	
	ImageButton about_home_btn;
	TextView f_ver;	
	TextView a_ver;
	TextView model_no;
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutapp);
		
		about_home_btn = (ImageButton)findViewById(R.id.About_home_button);
		about_home_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		f_ver = (TextView)findViewById(R.id.firmversion);
		a_ver = (TextView)findViewById(R.id.appversion);	
		model_no = (TextView)findViewById(R.id.ModelNo);
		f_ver.setTypeface(null, 2); // changing it to italic
		a_ver.setTypeface(null, 2);
		model_no.setTypeface(null, 2);
		
		refreshText();
	}

	public void refreshText()
	{
		// The values are read at call time, so until the unit replies the labels show whatever
		// Comm holds then.
		f_ver.setText("F/W ver. : " + Comm.getInstance().NS_FIRMWARE_VER);
		a_ver.setText("App ver. : 1.0.3 (4)");
		model_no.setText("Model No. : " + Comm.getInstance().MS_MACHINE_SN);
	}

	public void onBackPressed()
	{
		finish();
	}
	
	/**
	 * Redraws the texts only for the firmware and model number replies. Other replies are ignored.
	 */
	void refresh(int group, int command) {
		if(group == Comm.NS_GROUP_GENERAL) {
			if (command == Comm.NS_GEN_FWVER_RES || command == Comm.NS_GEN_MODELNUM_RES)
			refreshText();
		}
	}
}
