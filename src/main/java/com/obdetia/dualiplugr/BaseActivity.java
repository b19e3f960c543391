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
	 * Called with device update codes; each screen handles only the index and value pairs it uses.
	 */
	abstract void refresh(int nIndex, int nValue);

	public void removeOthers() { iPlugApp.removeOthers(this); }
}
