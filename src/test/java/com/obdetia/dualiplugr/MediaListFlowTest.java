/*
 * Exercises the USB list and the iPod screen against HeadUnit content set up before each test. It
 * covers the list layout and current track, playback controls, volume, the repeat, random and
 * speaker popups, and the play clock. enter reaches a source without tapping the main menu: it
 * calls CommunicationManager.modeChange and starts the screen directly. enterUsb adds a fixed
 * folder tree and volume. The clock tests mix host.run with Thread.sleep.
 */
package com.obdetia.dualiplugr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.headunit.HeadUnit;
import com.obdetia.dualiplugr.headunit.HeadUnitBluetooth;
import com.obdetia.dualiplugr.utils.SMode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The USB list and the iPod, with their repeat and random popups. */
public class MediaListFlowTest extends FlowTest {
    /** Asks the unit for a source as the main menu does, and opens that source's screen. */
    private void enter(SMode mode, Class<? extends Activity> screen) {
        connect(true);
        // The unit is asked to switch source first, so the screen opens onto a unit already in
        // that mode.
        CommunicationManager.getInstance(host.top()).modeChange(mode, 1);
        host.top().startActivity(new Intent(host.top(), screen));
        host.run(2000);
    }

    private workingInfo row(int position) {
        // The adapter's items are workingInfo rows; the cast fails if the list holds anything
        // else.
        return (workingInfo) ((ListView) view(R.id.listView)).getAdapter().getItem(position);
    }

    private void tapRow(int position) {
        ListView list = (ListView) view(R.id.listView);
        // The adapter builds a new row view for the click, and position is also passed as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.run(1000);
    }

    @Test
    public void usbListFillsAndTapPlaysTrack() {
        // The root holds a.mp3, b.mp3 and a folder Rock with one track, three tracks in all.
        unit.usb.add(new HeadUnit.Entry("a.mp3", new HeadUnit.Track("Song A", "Artist A", "Album A", 200)))
                .add(new HeadUnit.Entry("b.mp3", new HeadUnit.Track("Song B", "Artist B", "Album B", 150)))
                .add(new HeadUnit.Entry("Rock", null).add(new HeadUnit.Entry("r.mp3", new HeadUnit.Track("Rock", "R", "RR", 90))));
        enter(SMode.MODE_USB, MusicList.class);
        assertTrue(host.top() instanceof MusicList);
        ListView list = (ListView) view(R.id.listView);
        // Four rows: row 0 titled USB, then the Rock folder, then the two files, folders before
        // files.
        assertEquals(4, list.getCount());
        assertEquals("USB", row(0).musicTitle);
        assertEquals("Rock", row(1).musicTitle);
        assertEquals("b.mp3", row(3).musicTitle);
        // a.mp3 is the first track and plays on entry, counted as 1 of 3.
        assertTrue(row(2).isPlaying);
        assertEquals("Song A", text(R.id.song_name));
        assertEquals("Artist A / Album A", text(R.id.album_artist_name));
        assertEquals("1/3", text(R.id.file_count));

        tapRow(3);
        // track is zero-based, so b.mp3, the second file, is 1.
        assertEquals(1, unit.track);
        assertEquals("Song B", text(R.id.song_name));
        assertTrue(row(3).isPlaying);
        assertFalse(row(2).isPlaying);

        tapRow(1);
        // Inside Rock there are three rows: .. at 1 to go up, and r.mp3 at 2.
        assertEquals(3, list.getCount());
        assertEquals("..", row(1).musicTitle);
        assertEquals("r.mp3", row(2).musicTitle);

        tap(R.id.option_button_1);
        assertTrue(host.top() instanceof RepeatOption);
        tap(R.id.popup_button_option3);
        // The third repeat option sets repeat mode 2, labelled Repeat All.
        assertEquals(2, unit.repeat);
        assertEquals("Repeat All", text(R.id.option_button_1));
    }

    @Test
    public void ipodShowsTrackAndOptionsReachUnit() {
        unit.ipod.add(new HeadUnit.Track("Pod Song", "Pod Artist", "Pod Album", 200));
        unit.position = 60;
        enter(SMode.MODE_IPOD, IPodScreen.class);
        assertTrue(host.top() instanceof IPodScreen);
        assertEquals("Pod Song", text(R.id.song_name));
        assertEquals("Pod Artist / Pod Album", text(R.id.album_artist_name));
        // 200 s with 60 s played leaves 140 s, 00:02:20; the pattern accepts 00:02:00 to 00:03:59.
        assertTrue(text(R.id.remain_time).matches("00:0[23]:\\d\\d"));

        // Cancel leaves the screen usable: the next option still opens.
        tap(R.id.option_button_1);
        tap(R.id.popup_button_cancel);
        assertTrue(host.top() instanceof IPodScreen);
        tap(R.id.option_button_2);
        assertTrue(host.top() instanceof RandomOption);
        // The second random option is mode 1, labelled Random Album.
        tap(R.id.popup_button_option2);
        assertEquals(1, unit.random);
        assertEquals("Random Album", text(R.id.option_button_2));

        tap(R.id.control_speaker);
        assertTrue(host.top() instanceof SpeakerSet);
        tap(R.id.zone_2);
        // Zone 2 is now 1 on the unit.
        assertEquals(1, unit.zoneStatus[2]);
    }

    @Test
    public void ipodIntroTappedTwiceLeavesNoDialog() {
        unit.ipod.add(new HeadUnit.Track("Pod Song", "Pod Artist", "Pod Album", 200));
        enter(SMode.MODE_IPOD, IPodScreen.class);
        // Two clicks with no run between them, so the second lands before the first has been
        // handled.
        view(R.id.option_button_3).performClick();
        view(R.id.option_button_3).performClick();
        host.run(1000);
        // Every dialog shown so far must be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    /** Leaves the screen on top and checks that its play clock no longer moves. */
    private void leaveAndCheckClockStops() throws InterruptedException {
        // Taken from the screen being left, so its text can still be read after the back press.
        TextView clock = (TextView) view(R.id.playing_time);
        host.top().onBackPressed();
        host.run(500);
        String shown = clock.getText().toString();
        // The play clock is a java.util.Timer, which ticks in real time.
        Thread.sleep(1500);
        host.run(1000);
        assertEquals(shown, clock.getText().toString());
    }

    @Test
    public void leavingUsbOrIpodStopsPlayClock() throws InterruptedException {
        unit.usb.add(new HeadUnit.Entry("a.mp3", new HeadUnit.Track("Song A", "Artist A", "Album A", 200)));
        unit.ipod.add(new HeadUnit.Track("Pod Song", "Pod Artist", "Pod Album", 200));
        enter(SMode.MODE_USB, MusicList.class);
        leaveAndCheckClockStops();
        // Back on the main menu, the iPod is entered the way enter does it, without reconnecting.
        CommunicationManager.getInstance(host.top()).modeChange(SMode.MODE_IPOD, 1);
        host.top().startActivity(new Intent(host.top(), IPodScreen.class));
        host.run(2000);
        leaveAndCheckClockStops();
    }

    /** A folder with a 40 s track and a two-hour one, and a nested folder; the unit's volume 27 of 40. */
    private void enterUsb() {
        // 7445 s is 2 h 4 min 5 s, which puts the hours field on the clock.
        unit.usb.add(new HeadUnit.Entry("Short", null).add(new HeadUnit.Entry("s.mp3", new HeadUnit.Track("Short", "S", "SS", 40))))
                .add(new HeadUnit.Entry("Long", null).add(new HeadUnit.Entry("Inner", null))
                        .add(new HeadUnit.Entry("l.mp3", new HeadUnit.Track("Long", "L", "LL", 7445))));
        unit.volume = 27;
        enter(SMode.MODE_USB, MusicList.class);
    }

    @Test
    public void usbShowsUnitVolumeAndVolUpAddsOne() {
        enterUsb();
        SeekBar bar = (SeekBar) view(R.id.VolumnSeekBar);
        // The bar spans the unit's 0 to 40 range and starts at 27.
        assertEquals(40, bar.getMax());
        assertEquals(27, bar.getProgress());
        tap(R.id.volume_button_up);
        assertEquals(28, unit.volume);
    }

    @Test
    public void usbPauseThenPlayResumes() {
        enterUsb();
        // The first tap pauses the track that plays on entry, and the second resumes it.
        tap(R.id.control_play);
        assertFalse(unit.playing);
        tap(R.id.control_play);
        assertTrue(unit.playing);
    }

    @Test
    public void usbNextShowsNextTrack() {
        enterUsb();
        // Entry plays the first track in tree order, the one in Short.
        assertEquals("Short", text(R.id.song_name));
        tap(R.id.control_next_button);
        assertEquals("Long", text(R.id.song_name));
        assertEquals("L / LL", text(R.id.album_artist_name));
    }

    @Test
    public void usbClockShowsHoursMinutesSeconds() throws InterruptedException {
        enterUsb();
        tap(R.id.control_next_button);
        // Jumps to 3720 s, that is 1 h 2 min 0 s, into the 7445 s track and reports it unasked.
        unit.position = 3720;
        HeadUnitBluetooth.report(unit.playInformation());
        host.run(500);
        // The play clock is a java.util.Timer, which ticks in real time.
        Thread.sleep(1500);
        host.run(100);
        // After about 1.5 s the elapsed time reads 01:02:01 or 01:02:02; the remaining time, 7445
        // - 3720 = 3725 s or 01:02:05, counts down. Both fit 01:02:0x.
        assertTrue(text(R.id.playing_time).matches("01:02:0\\d"));
        assertTrue(text(R.id.remain_time).matches("01:02:0\\d"));
    }

    @Test
    public void ipodCountsCurrentTrackAndFollowsUnit() {
        unit.ipod.add(new HeadUnit.Track("One", "A", "B", 100));
        unit.ipod.add(new HeadUnit.Track("Two", "C", "D", 100));
        unit.ipod.add(new HeadUnit.Track("Three", "E", "F", 100));
        unit.volume = 15;
        enter(SMode.MODE_IPOD, IPodScreen.class);
        assertEquals(15, ((SeekBar) view(R.id.VolumnSeekBar)).getProgress());
        // The count is 1-based over the three iPod tracks.
        assertEquals("1/3", text(R.id.file_count));
        tap(R.id.control_next_button);
        assertEquals("Two", text(R.id.song_name));
        assertEquals("2/3", text(R.id.file_count));
        tap(R.id.volume_button_up);
        assertEquals(16, unit.volume);
    }
}
