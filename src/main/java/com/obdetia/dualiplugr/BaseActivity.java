package com.obdetia.dualiplugr;

import android.app.Activity;
import android.os.Bundle;

abstract public class BaseActivity extends Activity {
	protected IPlugApplication iPlugApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the application class is IPlugApplication; registering here lets it route
		// refresh calls to the activity in focus.
		iPlugApp = (IPlugApplication) getApplicationContext(); 
		iPlugApp.setFocusActivity(this); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		iPlugApp.removeActivity(this); 
	}
	/**
	 * Called with the group and command of each unit reply; each screen handles only the pairs it
	 * uses.
	 */
	abstract void refresh(int group, int command);

	public void removeOthers() { iPlugApp.removeOthers(this); }
}
