/*
 * Keeps the app-wide list of open BaseActivity screens and passes device status updates to them on
 * the main thread. refresh packs a group and command into a Message for WeakHandler, which calls
 * internal_refresh. internal_refresh opens PowerScreen on a power-off response, then passes the
 * pair to every listed activity. setFocusActivity moves an activity to the end of the list, and
 * getApp returns the instance stored in onCreate.
 */
package com.obdetia.dualiplugr;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IPlugApplication extends Application
{
	private static IPlugApplication mThis;
	/**
	 * Each activity appears at most once, since setFocusActivity removes before adding; the most
	 * recently focused one is last.
	 */
	private List<BaseActivity> mListActivity = new ArrayList<BaseActivity>();
	private WeakHandler mHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mThis = this;
		mHandler = new WeakHandler(this);
		CommunicationManager.getInstance(this.getApplicationContext());
	}

	public void setFocusActivity(BaseActivity activity)
	{
		removeActivity(activity);
		mListActivity.add(activity);
	}

	public void removeActivity(BaseActivity activity)
	{
		if (mListActivity.contains(activity) == true)
			mListActivity.remove(activity);
	}

	public boolean hasActivities()
	{
		return !mListActivity.isEmpty();
	}

	public static IPlugApplication getApp()
	{
		return mThis;
	}

	public void refresh(int group, int command)
	{
		if (mHandler != null)
		{
			// Message.obtain reuses a pooled message; arg1 and arg2 carry the group and command to
			// handleMessage.
			Message msg = Message.obtain();
			msg.what = WeakHandler.MSG_REFRESH;
			msg.arg1 = group;
			msg.arg2 = command;
			mHandler.sendMessage(msg);
		}
	}

	public void removeOthers(BaseActivity focus)
	{
		try {
			for (BaseActivity Activity : mListActivity) {
				if (Activity != focus)
					Activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void internal_refresh(int group, int command)
	{
		// Show the power screen when the device reports power-off
		if (group == Comm.NS_GROUP_SYSTEM)
		{
			if ((command == Comm.NS_SYS_POWER_RES) && (Comm.getInstance().NS_POWER_OFF))
			{
				Intent intent = new Intent(getApplicationContext(), PowerScreen.class);
				// This flag is needed because the activity is started from the application context
				// rather than from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}

		for (BaseActivity activity : mListActivity)
			activity.refresh(group, command);
	}

	/**
	 * Sends group and command as 0, which match no branch in the refresh methods shown.
	 */
	public void refresh()
	{
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(WeakHandler.MSG_REFRESH);
		}
	}
	
	private static class WeakHandler extends Handler {
		public static final int MSG_REFRESH = 16;
		/**
		 * The handler keeps only a weak reference to the application, and handleMessage drops the
		 * message if the application has been collected.
		 */
		WeakReference<IPlugApplication> mRef;
		IPlugApplication mApp;

		public WeakHandler(IPlugApplication app)
		{
			mRef = new WeakReference <IPlugApplication>(app);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			mApp = mRef.get();
			if (mApp == null)
				return;
			
			switch (msg.what)
			{
				case MSG_REFRESH :
					mApp.internal_refresh(msg.arg1, msg.arg2);
					break;
			}
		}
	}
}
