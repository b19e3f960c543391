/*
 * Single-line TextView that scrolls its text as a marquee without end, whether or not it really
 * holds focus.
 */
package com.obdetia.dualiplugr;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(final Context context) {
        this(context, null);
    }

    public MarqueeTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(final Context context, final AttributeSet attrs,
                           final int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee run forever, and single-line mode is required for
        // marquee ellipsizing to apply.
        setMarqueeRepeatLimit(-1);
        setSingleLine(true);
        setFocusableInTouchMode(true);
    }

    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        return true;
    }
}
