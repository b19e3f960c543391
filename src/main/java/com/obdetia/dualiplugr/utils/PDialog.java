/*
 * A title-less, centred dialog that shows one message and hides itself four seconds after each
 * show. onCreate loads the layout, finds the message view and builds the handler. show then posts
 * a delayed hide message, which the handler delivers back to the dialog.
 */
package com.obdetia.dualiplugr.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdetia.dualiplugr.R;

import java.lang.ref.WeakReference;

public class PDialog extends Dialog {
    TextView mTxtView;

    WeakHandler mHandler = null;

    private static final int MSG_HIDE = 100;
    private static final int MSG_TIMT_OUT = 4000;

    public PDialog(Context context){
        this(context, 0);
    }

    public PDialog(Context context, int theme){
        super(context, theme);
    }

    public PDialog(Context context, boolean cancelable,
                 OnCancelListener cancelListener){
        super(context, cancelable, cancelListener);
    }

    /**
     * Holds the dialog only weakly, so a pending delayed message does not keep a closed dialog
     * alive; if the dialog has been collected, the message does nothing.
     */
    private class WeakHandler extends Handler
    {
        PDialog mDialog;
        WeakReference<PDialog> ref;

        public WeakHandler(PDialog dialog)
        {
            ref = new WeakReference<PDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // if our weak reference is not valid anymore, quit here
            if ((mDialog = ref.get()) == null)
                return;

            switch (msg.what) {
                case MSG_HIDE:
                    // hide keeps the dialog's window for a later show, unlike dismiss; the check
                    // skips a dialog that is already hidden.
                    if (mDialog.isShowing())
                        mDialog.hide();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle c)
    {
        super.onCreate(c);

        mHandler = new WeakHandler(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aboutoast);

        Window window = getWindow();

        WindowManager.LayoutParams p = window.getAttributes();

        p.gravity = Gravity.CENTER;
        p.x = 0;
        p.y = 0;

        window.setAttributes(p);

        mTxtView = (TextView) findViewById(R.id.message);
    }

    public void setMessage(String message)
    {
        if (mTxtView != null)
            mTxtView.setText(message);
    }

    @Override
    public void show()
    {
        // On first display the framework runs onCreate inside super.show, so the handler already
        // exists by the check below.
        super.show();

        if (mHandler != null)
        {
            // Dropping the pending hide restarts the timer: showing at 0 s and again at 3 s keeps
            // the dialog up until 7 s.
            mHandler.removeMessages(MSG_HIDE);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE, MSG_TIMT_OUT);
        }
    }

    public View getView()
    {
        return getWindow().getDecorView();
    }
}
