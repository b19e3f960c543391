/*
 * A TextView that draws its text in the medium Helvetica face loaded from the app's assets. All
 * three constructors, including the two used when inflating from layout XML, call setType, so the
 * font applies however the view is created; the typeface is loaded again from the asset file for
 * each instance.
 */
package com.obdetia.dualiplugr;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class helvetical_font_MediumTextView extends TextView {

    public helvetical_font_MediumTextView(Context context) {
        super(context);
        setType(context);
    }

    public helvetical_font_MediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public helvetical_font_MediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    private void setType(Context context) {
        Typeface myTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "HelveticaNeueLTPro-Md.otf");
        setTypeface(myTypeface);
    }

}
