package com.obdetia.dualiplugr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

public class SplashActivityTest extends FlowTest {
    @Test
    public void splashShowsCopyrightOfThisYear() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IPlugApplication);
        // The splash is built directly, without the host or a head unit.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView copyright = splash.findViewById(R.id.tv_copyright);
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR), copyright.getText().toString());
    }
}
