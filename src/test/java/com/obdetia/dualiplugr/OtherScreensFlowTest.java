/*
 * Covers screens started straight from the top activity, plus MessageAdapter. Each screen test
 * connects, starts a screen through the start helper and taps its views. It then checks the
 * screen's text or the head unit's recorded state and frames. The host steps simulated time, so a
 * run follows each start or back press before the next check.
 */
package com.obdetia.dualiplugr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.headunit.HeadUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weltaVio.Message;
import weltaVio.MessageAdapter;

/** Screens that no menu of this build opens, and the MessageAdapter. */
public class OtherScreensFlowTest extends FlowTest {
    /**
     * Starts the screen from whichever activity is on top. The one-second run lets the host build
     * it and pause the one below, so host.top() is the new screen afterwards.
     */
    private void start(Class<? extends Activity> screen) {
        host.top().startActivity(new Intent(host.top(), screen));
        host.run(1000);
    }

    @Test
    public void volumeReplyClearsDialogAndShowsLevel() {
        connect(true);
        start(VolumeControl.class);
        assertTrue(host.top() instanceof VolumeControl);
        // The screen's progress dialog must already be hidden, since the unit's volume reply
        // arrived during the start run.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // The head unit starts at volume 10.
        assertEquals("10", text(R.id.volcnt));
        tap(R.id.volume_button_up);
        assertEquals(11, unit.volume);
        assertEquals("11", text(R.id.volcnt));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void volumeScreenStaysOpenWhileUserGoesOn() throws InterruptedException {
        connect(true);
        start(VolumeControl.class);
        tap(R.id.volume_button_up);
        // The close timer is a java.util.Timer, which runs in real time.
        Thread.sleep(2000);
        tap(R.id.volume_button_up);
        // By now six seconds have passed since the first tap but only four since the second. The
        // screen must still be open, so the second tap counts.
        Thread.sleep(4000);
        host.run(100);
        assertTrue(host.top() instanceof VolumeControl);
    }

    @Test
    public void auxControlSetsVolumeAndShowsWaitScreen() {
        unit.volume = 31;
        unit.volumeMax = 31;
        connect(true);
        start(AuxControl.class);
        assertEquals(31, ((SeekBar) view(R.id.VolumnSeekBar)).getProgress());
        tap(R.id.volume_button_up);
        // In a request frame the data begins at index 7, so byte 8 is the second argument, which
        // carries the level in a volume request.
        byte[] sent = unit.received.get(unit.received.size() - 1);
        // The level is already at its maximum of 31, so tapping up sends 31, not 32.
        assertEquals(31, sent[8]);
        tap(R.id.volume_button_down);
        assertEquals(30, unit.volume);
        tap(R.id.control_speaker);
        // Back finishes the screen on top. The run lets the host destroy it and resume AuxControl.
        host.top().onBackPressed();
        host.run(500);
        tap(R.id.control_power_button);
        assertTrue(host.top() instanceof PowerOptionPopup);
        host.top().onBackPressed();
        host.run(500);
        ((AuxControl) host.top()).showAniScr(view(R.id.control_play));
        host.run(500);
        assertTrue(host.top() instanceof waitAnimation);
        start(UsbOptionPopup.class);
        tap(R.id.popup_button_option2);
        assertTrue(host.top() instanceof waitAnimation);
    }

    @Test
    public void onewayRemoteSendsKeyFrames() {
        connect(true);
        start(OnewayRemote.class);
        assertEquals("App. v1.0.3", text(R.id.textView18));
        tap(R.id.oneway_power);
        tap(R.id.oneway_mode);
        // Four-byte frames starting with aa get no reply and are only kept in oneWay. The power
        // key comes first, then the mode key.
        assertEquals("aa 0b 00 f4", HeadUnit.hex(unit.oneWay.get(0)));
        assertEquals("aa 0c 00 f3", HeadUnit.hex(unit.oneWay.get(1)));
        assertEquals(2, unit.oneWay.size());
    }

    @Test
    public void oneWayConnectionOpensRemote() {
        // A fresh host with Bluetooth on replaces the connected one, so this test starts from the
        // splash screen.
        host = new com.obdetia.dualiplugr.headunit.AndroidHost(true);
        host.launch(SplashActivity.class);
        // What the classic link reports for a unit of the one-way model list.
        CommunicationManager.getInstance(host.top()).onConnect(true, false);
        host.run(500);
        assertTrue(host.top() instanceof OnewayRemote);
    }

    @Test
    public void messageAdapterBindsRowsAndTapRemovesOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> messages = new ArrayList<>(Arrays.asList(new Message("Hi", "Me"), new Message("Hello", "Unit")));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new MessageAdapter(activity, messages));
        activity.setContentView(list);
        // Without this layout pass the RecyclerView has bound no rows and getChildCount would be
        // 0.
        lay(list);
        assertEquals(2, list.getChildCount());
        assertEquals(0xFF2E7D32, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(0xFF6A1B9A, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        TextView first = list.getChildAt(0).findViewById(R.id.text);
        assertEquals("Hi", first.getText().toString());
        first.performClick();
        // A second tap before the list is laid out again finds the row already gone.
        first.performClick();
        // Laying out again applies the removal, so one row with "Hello" is left.
        lay(list);
        assertEquals(1, messages.size());
        assertEquals("Hello", messages.get(0).getMessage());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Measures exactly 480 by 800 and lays out at the origin, which makes the RecyclerView bind
     * and place its rows now.
     */
    private static void lay(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
