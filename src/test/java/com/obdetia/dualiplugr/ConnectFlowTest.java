/*
 * Drives the app from SplashActivity, through connecting, to the main menu against a HeadUnit
 * served by the HeadUnitBluetooth shadow. It also checks refused Bluetooth, lost links, scan
 * timeouts and the power screen. Each test sets the unit's state before connect or reports frames
 * from it afterwards. It then runs the app for a set time and asserts on the screen stack, dialogs
 * and the requests the unit received.
 */
package com.obdetia.dualiplugr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.obdetia.dualiplugr.headunit.AndroidHost;
import com.obdetia.dualiplugr.headunit.HeadUnit;
import com.obdetia.dualiplugr.headunit.HeadUnitBluetooth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Start and connect, the launcher, power. */
public class ConnectFlowTest extends FlowTest {
    @Test
    public void connectsAndOpensLauncherAfterSerialReply() {
        connect(true);
        // screens records each opened screen in order: splash, then launcher, then main.
        assertEquals(Arrays.asList("SplashActivity", "LauncherActivity", "MainActivity"), host.screens);
        // The launcher asks the mode only after the serial reply (01 10) has opened it.
        assertTrue(unit.requests().indexOf("04 37") > unit.requests().indexOf("01 0f"));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void bluetoothRefusedLeavesWithNotice() {
        HeadUnitBluetooth.start(unit, true);
        // Bluetooth starts off here, and the request to turn it on is refused.
        host = new AndroidHost(false);
        host.allowBluetooth = false;
        host.launch(SplashActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        // No screen remains, and nothing reached the unit.
        assertNull(host.top());
        assertTrue(unit.received.isEmpty());
    }

    @Test
    public void lostLinkReconnectsThroughSplash() {
        connect(true);
        // Cleared so the list below holds only the screens the reconnect opens.
        host.screens.clear();
        HeadUnitBluetooth.dropLink();
        host.run(3000);
        assertEquals(Arrays.asList("SplashActivity", "LauncherActivity", "MainActivity"), host.screens);
        // A single open screen shows the old main menu was not left underneath the new one.
        assertEquals(1, host.open().size());
        tap(R.id.menu_radio);
        assertTrue(host.top() instanceof RadioChannel);
    }

    @Test
    public void lostUnitThatStaysOffAirIsNotReconnected() {
        connect(true);
        HeadUnitBluetooth.dropLink();
        // With the unit off the air no new link forms, and after 25 s the wait_timeout dialog
        // shows.
        HeadUnitBluetooth.stop();
        host.run(25000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wait_timeout), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void noUnitFoundAsksAndCancelScansAgain() {
        host = new AndroidHost(true);
        host.launch(SplashActivity.class);
        host.run(20000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wait_timeout), shadowOf(dialog).getMessage().toString());
        // The unit comes on the air before Cancel is pressed, so the new scan finds it.
        HeadUnitBluetooth.start(unit, true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(3000);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void unitWithNoModeOpensPowerScreen() {
        // With mode 0 the app shows PowerScreen instead of MainActivity.
        unit.mode = 0;
        connect(true);
        assertTrue(host.top() instanceof PowerScreen);
    }

    @Test
    public void powerButtonTurnsUnitOnAndOpensMain() {
        unit.power = false;
        connect(true);
        assertTrue(host.top() instanceof PowerScreen);
        tap(R.id.power_button);
        assertTrue(unit.power);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void powerOffReportOpensPowerScreenFromMain() {
        connect(true);
        // The unit's state is changed first, then the frame reports it without a request, as the
        // unit would on its own.
        unit.power = false;
        HeadUnitBluetooth.report(HeadUnit.frame(0x0a, 0x22, 0));
        host.run(1000);
        assertTrue(host.top() instanceof PowerScreen);
        // Powered on again, the new main menu replaces the old one and the link stays up.
        tap(R.id.power_button);
        assertEquals(1, host.open().size());
        tap(R.id.menu_radio);
        assertTrue(host.top() instanceof RadioChannel);
    }

    @Test
    public void powerOptionPopupPowersUnitOff() {
        connect(true);
        host.top().startActivity(new Intent(host.top(), PowerOptionPopup.class));
        host.run(500);
        tap(R.id.popup_button_power);
        assertFalse(unit.power);
        // The last request the unit saw is the power-off command 0a 21.
        assertEquals("0a 21", unit.requests().get(unit.requests().size() - 1));
        assertTrue(host.top() instanceof PowerScreen);
    }
}
