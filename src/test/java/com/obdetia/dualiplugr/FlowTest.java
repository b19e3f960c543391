package com.obdetia.dualiplugr;

import android.app.Activity;
import android.view.View;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.headunit.AndroidHost;
import com.obdetia.dualiplugr.headunit.HeadUnit;
import com.obdetia.dualiplugr.headunit.HeadUnitBluetooth;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the flow tests: the app runs as a phone runs it, against the head-unit stand-in. The
 * app's singletons outlive a Robolectric test, so they are cleared after each one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeadUnitBluetooth.class)
public abstract class FlowTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh unit.
     */
    protected final HeadUnit unit = new HeadUnit();
    protected AndroidHost host;

    /** Puts the unit on the air and starts the app from its launcher with Bluetooth on. */
    protected void connect(boolean a2dpBonded) {
        // The unit must be on air before launch so that Splash finds it.
        HeadUnitBluetooth.start(unit, a2dpBonded);
        host = new AndroidHost(true);
        host.launch(SplashActivity.class);
    }

    /** Connects, then taps a main menu button and runs until the unit has answered. */
    protected void open(int menuButton) {
        // Always connects with an A2DP bond.
        connect(true);
        tap(menuButton);
    }

    /** Taps a view of the screen on top, then runs the app for a second. */
    protected void tap(int id) {
        // Fails with a NullPointerException when the view is not on the top screen.
        host.top().findViewById(id).performClick();
        host.run(1000);
    }

    protected void hold(int id) {
        host.top().findViewById(id).performLongClick();
        host.run(1000);
    }

    protected String text(int id) {
        return ((android.widget.TextView) host.top().findViewById(id)).getText().toString();
    }

    protected View view(int id) {
        return host.top().findViewById(id);
    }

    @After
    public void clearSingletons() {
        // The unit is stopped first, then the singletons are cleared. The field names are plain
        // strings, so renaming either field breaks this reset without any compile error.
        HeadUnitBluetooth.stop();
        ReflectionHelpers.setStaticField(CommunicationManager.class, "mCommnucationManager", null);
        ReflectionHelpers.setStaticField(Comm.class, "instance", null);
    }
}
