package com.obdetia.dualiplugr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.headunit.HeadUnit;
import com.obdetia.dualiplugr.utils.SMode;

import org.junit.Test;

/** J8 USB list and J9 iPod, with their repeat and random popups. */
public class MediaListFlowTest extends FlowTest {
    /** Asks the unit for a source as the main menu does, and opens that source's screen. */
    private void enter(SMode mode, Class<? extends Activity> screen) {
        connect(true);
        CommunicationManager.getInstance(host.top()).modeChange(mode, 1);
        host.top().startActivity(new Intent(host.top(), screen));
        host.run(2000);
    }

    private workingInfo row(int position) {
        return (workingInfo) ((ListView) view(R.id.listView)).getAdapter().getItem(position);
    }

    private void tapRow(int position) {
        ListView list = (ListView) view(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.run(1000);
    }

    @Test
    public void usbListFillsAndTapPlaysTrack() {
        unit.usb.add(new HeadUnit.Entry("a.mp3", new HeadUnit.Track("Song A", "Artist A", "Album A", 200)))
                .add(new HeadUnit.Entry("b.mp3", new HeadUnit.Track("Song B", "Artist B", "Album B", 150)))
                .add(new HeadUnit.Entry("Rock", null).add(new HeadUnit.Entry("r.mp3", new HeadUnit.Track("Rock", "R", "RR", 90))));
        enter(SMode.MODE_USB, MusicList.class);
        assertTrue(host.top() instanceof MusicList);
        ListView list = (ListView) view(R.id.listView);
        assertEquals(4, list.getCount());
        assertEquals("USB", row(0).musicTitle);
        assertEquals("Rock", row(1).musicTitle);
        assertEquals("b.mp3", row(3).musicTitle);
        assertTrue(row(2).isPlaying);
        assertEquals("Song A", text(R.id.song_name));
        assertEquals("Artist A / Album A", text(R.id.album_artist_name));
        assertEquals("1/3", text(R.id.file_count));

        tapRow(3);
        assertEquals(1, unit.track);
        assertEquals("Song B", text(R.id.song_name));
        assertTrue(row(3).isPlaying);
        assertFalse(row(2).isPlaying);

        tapRow(1);
        assertEquals(3, list.getCount());
        assertEquals("..", row(1).musicTitle);
        assertEquals("r.mp3", row(2).musicTitle);

        tap(R.id.option_button_1);
        assertTrue(host.top() instanceof RepeatOption);
        tap(R.id.popup_button_option3);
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
        assertTrue(text(R.id.remain_time).matches("00:0[23]:\\d\\d"));

        // Cancel leaves the screen usable: the next option still opens.
        tap(R.id.option_button_1);
        tap(R.id.popup_button_cancel);
        assertTrue(host.top() instanceof IPodScreen);
        tap(R.id.option_button_2);
        assertTrue(host.top() instanceof RandomOption);
        tap(R.id.popup_button_option2);
        assertEquals(1, unit.random);
        assertEquals("Random Album", text(R.id.option_button_2));

        tap(R.id.control_speaker);
        assertTrue(host.top() instanceof SpeakerSet);
        tap(R.id.zone_2);
        assertEquals(1, unit.zoneStatus[2]);
    }
}
