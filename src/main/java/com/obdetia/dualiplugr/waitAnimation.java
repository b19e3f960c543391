/*
 * An activity that shows the wait_animation layout and closes itself after 5 seconds. The timer
 * task runs on the Timer's background thread, so it posts finish to the main looper. onDestroy
 * cancels the timer, so an activity closed earlier gets no late finish.
 */
package com.obdetia.dualiplugr;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public class waitAnimation extends Activity {

    private Timer mTimer2;
    private TimerTask mTaskTimer2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_animation);

        SetTimer2();
    }

    public void SetTimer2(){
        mTaskTimer2 = new TimerTask() {
            @Override
            public void run() {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        };
        mTimer2 = new Timer();
        // Fires once, 5 seconds after onCreate.
        mTimer2.schedule(mTaskTimer2, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer2.cancel();
    }
}
