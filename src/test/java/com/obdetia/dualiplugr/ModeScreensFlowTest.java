/*
 * Checks each source screen reached from the main menu against a HeadUnit set up per test: menu
 * state and About, disc, Bluetooth audio, radio tuning and presets, the AUX screens and the sound
 * settings. Each test taps through the UI, then asserts on both the unit's state and what the
 * screen shows, so both the request and the reply are covered. Some tests report frames the app
 * never asked for, or override a HeadUnit handler, to check how screens take unasked or missing
 * replies.
 */
package com.obdetia.dualiplugr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.headunit.HeadUnit;
import com.obdetia.dualiplugr.headunit.HeadUnitBluetooth;
import com.obdetia.dualiplugr.utils.PDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

/** Main menu, about, radio, disc, Bluetooth audio, AUX, sound settings, camera. */
public class ModeScreensFlowTest extends FlowTest {
    private int drawable(int viewId) {
        // Robolectric records the resource id a drawable was made from, so button icons can be
        // compared by id.
        return shadowOf(view(viewId).getBackground()).getCreatedFromResId();
    }

    @Test
    public void menuFollowsUnitStatusAndInfoOpensAbout() {
        // Clearing the DISC bit takes the disc out of the unit's sources.
        unit.sources &= ~HeadUnit.DISC;
        connect(true);
        assertFalse(view(R.id.menu_disc).isEnabled());
        // Radio is the unit's current mode, so its button is also selected.
        assertTrue(view(R.id.menu_radio).isEnabled() && view(R.id.menu_radio).isSelected());
        tap(R.id.infor_button);
        assertTrue(host.top() instanceof AboutApp);
        // The unit switching to radio by itself opens no screen over About.
        HeadUnitBluetooth.report(HeadUnit.frame(4, 0x12, 1));
        host.run(500);
        assertTrue(host.top() instanceof AboutApp);
        assertEquals("F/W ver. : 1.0.3", text(R.id.firmversion));
        assertEquals("Model No. : XDM17BT", text(R.id.ModelNo));
    }

    @Test
    public void noDiscShowsMessageAndStaysOnMenu() {
        unit.discInserted = false;
        // With no disc inserted the app keeps the main menu and shows a PDialog instead of opening
        // DiscScreen.
        open(R.id.menu_disc);
        assertTrue(host.top() instanceof MainActivity);
        PDialog dialog = (PDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("There is no Disc, \n please insert Disc.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void bluetoothWithoutPairedAudioAsksToPair() {
        // connect(false) leaves no A2DP device bonded.
        connect(false);
        tap(R.id.menu_bt);
        assertTrue(host.top() instanceof MainActivity);
        // The request 04 21 is not sent; the app stops at the pairing prompt.
        assertFalse(unit.requests().contains("04 21"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("There is no Bluetooth Audio"));
    }

    @Test
    public void radioShowsUnitAndTunes() {
        // FM1 presets are in tenths of a MHz, so 881 shows as 88.10.
        unit.presets[0] = new int[] {881, 945, 981, 1013, 1061, 0};
        open(R.id.menu_radio);
        assertTrue(host.top() instanceof RadioChannel);
        assertEquals("98.10", text(R.id.radio_bigfrequency));
        assertEquals("FM1", text(R.id.radio_channel_button));
        assertEquals("94.50", text(R.id.fm_btn2));
        // The unit is tuned to 98.1, the third preset, so that preset button is selected.
        assertTrue(view(R.id.fm_btn3).isSelected());

        tap(R.id.control_next_button);
        // A tap steps one tenth, from 98.10 to 98.20.
        assertEquals("98.20", text(R.id.radio_bigfrequency));
        hold(R.id.control_next_button);
        // A hold seeks instead of stepping and lands on 101.30.
        assertEquals("101.30", text(R.id.radio_bigfrequency));
        tap(R.id.fm_btn1);
        // frequency[0] is the tuned frequency of band 0.
        assertEquals(881, unit.frequency[0]);
        assertEquals("88.10", text(R.id.radio_bigfrequency));
        assertTrue(view(R.id.fm_btn1).isSelected());
        tap(R.id.control_prev_button);
        // The prev tap steps to 88.00, and holding preset 6 then stores 880 in its slot.
        hold(R.id.fm_btn6);
        assertEquals(880, unit.presets[0][5]);
        assertEquals("88.00", text(R.id.fm_btn6));

        tap(R.id.radio_channel_button);
        assertEquals("FM2", text(R.id.radio_channel_button));
        tap(R.id.radio_band_button);
        assertTrue(host.top() instanceof BandOptionPopup);
        tap(R.id.popup_button_option4);
        assertEquals(3, unit.band);
        assertEquals("AM1", text(R.id.radio_channel_button));
        // AM1 is band 3, and its frequencies show as whole numbers.
        assertEquals("1000", text(R.id.radio_bigfrequency));
        tap(R.id.option_autostore);
        assertEquals("560", text(R.id.fm_btn1));
        tap(R.id.option_preset);
        // The preset scan flag is set on the unit, and the button shows it.
        assertTrue(unit.presetScan && view(R.id.option_preset).isSelected());
        tap(R.id.volume_button_up);
        // A fresh unit starts at volume 10, so one step up gives 11.
        assertEquals(11, unit.volume);
        assertEquals(11, ((SeekBar) view(R.id.VolumnSeekBar)).getProgress());
    }

    @Test
    public void radioBandPopupStaysWhileUnitIsOnRadio() {
        open(R.id.menu_radio);
        tap(R.id.radio_band_button);
        // Asks the unit for its mode; while the unit stays on radio the popup is kept.
        CommunicationManager.getInstance(host.top()).mode_current_req();
        host.run(500);
        assertTrue(host.top() instanceof BandOptionPopup);
        unit.mode = HeadUnit.BLUETOOTH;
        CommunicationManager.getInstance(host.top()).mode_current_req();
        host.run(500);
        // Once the unit reports Bluetooth, the popup closes.
        assertFalse(host.top() instanceof BandOptionPopup);
    }

    @Test
    public void radioTakesCommaLocaleAndUnaskedPresetReply() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, and the screen must still show 98.10.
        Locale.setDefault(Locale.GERMANY);
        try {
            open(R.id.menu_radio);
            assertEquals("98.10", text(R.id.radio_bigfrequency));
            // A preset reply with no data and no request before it must not close the screen.
            HeadUnitBluetooth.report(HeadUnit.frame(2, 0x06));
            host.run(500);
            assertTrue(host.top() instanceof RadioChannel);
        } finally {
            // The default locale is put back so later tests are unaffected.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void radioScreenClosesWhenUnitNeverAnswers() throws Exception {
        // A unit that never answers radio requests.
        HeadUnit silentRadio = new HeadUnit() {
            @Override
            protected void radio(int cmd, byte[] d, List<byte[]> out) {
            }
        };
        HeadUnitBluetooth.start(silentRadio, true);
        host = new com.obdetia.dualiplugr.headunit.AndroidHost(true);
        host.launch(SplashActivity.class);
        host.top().findViewById(R.id.menu_radio).performClick();
        host.run(500);
        assertTrue(host.top() instanceof RadioChannel);
        // The test waits 2.5 s of real time before checking, and by then the screen has closed.
        Thread.sleep(2500);
        host.run(500);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void discShowsTrackAndPlays() {
        unit.disc.add(new HeadUnit.Track("Song A", "Artist A", "Album A", 200));
        // A track with empty tags shows as TRK and its 1-based number in three digits.
        unit.disc.add(new HeadUnit.Track("", "", "", 180));
        open(R.id.menu_disc);
        assertTrue(host.top() instanceof DiscScreen);
        assertEquals("Song A", text(R.id.song_name));
        assertEquals("Artist A / Album A", text(R.id.album_artist_name));
        // The track plays on entry, so the button offers pause.
        assertEquals(R.drawable.control_icon_pause_normal, drawable(R.id.control_play));
        tap(R.id.control_play);
        assertFalse(unit.playing);
        assertEquals(R.drawable.control_icon_play_normal, drawable(R.id.control_play));
        tap(R.id.control_next_button);
        assertEquals(1, unit.track);
        assertEquals("TRK 002", text(R.id.song_name));
        view(R.id.control_prev_button).performLongClick();
        // Between them, the long click and its release send 0a 4b and 0a 4d.
        view(R.id.control_prev_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.run(500);
        assertTrue(unit.requests().containsAll(List.of("0a 4b", "0a 4d")));
        hold(R.id.home_button);
        // Holding home opens the unit's camera.
        assertTrue(unit.cameraOpen);
    }

    @Test
    public void bluetoothAudioShowsTitleAndSendsTransport() throws InterruptedException {
        unit.phone.add(new HeadUnit.Track("Phone Song", "Singer", "Record", 100));
        unit.phone.add(new HeadUnit.Track("Next Song", "Band", "Single", 100));
        open(R.id.menu_bt);
        assertTrue(host.top() instanceof BTModeScr);
        assertEquals("Phone Song", text(R.id.song_name));
        assertEquals("Singer / Record", text(R.id.album_artist_name));
        tap(R.id.control_next_button);
        // The transport buttons send from a thread of their own.
        Thread.sleep(500);
        host.run(1000);
        assertEquals("Next Song", text(R.id.song_name));
        tap(R.id.control_play);
        // 0a 47 is what the play button sends.
        assertTrue(unit.requests().containsAll(List.of("0a 47")));
        tap(R.id.volume_button_down);
        assertEquals(9, unit.volume);
    }

    @Test
    public void auxScreensSetVolumeWithTransportOff() {
        open(R.id.menu_rear_av);
        assertTrue(host.top() instanceof RearAV);
        // The transport buttons are disabled on the AUX screens.
        assertFalse(view(R.id.control_play).isEnabled());
        tap(R.id.volume_button_up);
        assertEquals(11, unit.volume);
        java.util.ArrayList<android.view.View> wait = new java.util.ArrayList<>();
        // The wait button is found by its text.
        host.top().getWindow().getDecorView().findViewsWithText(wait, "Wait", android.view.View.FIND_VIEWS_WITH_TEXT);
        wait.get(0).performClick();
        host.run(500);
        assertTrue(host.top() instanceof waitAnimation);
        host.top().onBackPressed();
        host.run(500);
        // Two backs leave waitAnimation and then RearAV, returning to the main menu.
        host.top().onBackPressed();
        host.run(500);
        tap(R.id.menu_front_aux);
        assertTrue(host.top() instanceof FrontAuxControl);
        assertFalse(view(R.id.control_next_button).isEnabled());
        tap(R.id.volume_button_down);
        assertEquals(10, unit.volume);
    }

    @Test
    public void soundSettingsReachTheUnit() {
        open(R.id.menu_rear_av);
        tap(R.id.control_speaker);
        // From rear AV, the speaker button opens PYSpeakerSet, which shows eq FLAT.
        assertTrue(host.top() instanceof PYSpeakerSet);
        assertEquals("FLAT", text(R.id.eq_text));
        tap(R.id.zone_2);
        assertEquals(1, unit.zoneStatus[2]);
        assertTrue(view(R.id.zone_2).isSelected());
        tap(R.id.eq_button_up);
        // EQ up moves from FLAT to mode 2, POP.
        assertEquals(2, unit.eq);
        assertEquals("POP", text(R.id.eq_text));
        tap(R.id.bass_button_plus);
        // A bass step sets eq to 0 and raises bass to 10.
        assertEquals(0, unit.eq);
        assertEquals(10, unit.bass);
        assertEquals("0", text(R.id.BalanceNo));
        assertEquals("0", text(R.id.FaderNo));
        tap(R.id.balance_button_right);
        // Balance 7 is centre and shows as 0, so one step right gives 8, shown as 1R; after the
        // same tap the unit has fader 7 and beep 1.
        assertEquals(8, unit.balance);
        assertEquals(7, unit.fader);
        assertEquals(1, unit.beep);
        assertEquals("1R", text(R.id.BalanceNo));
        tap(R.id.muteonoff);
        assertTrue(unit.mute && view(R.id.muteonoff).isSelected());
        tap(R.id.fader_button_front);
        assertEquals(8, unit.fader);
        // Fader 8 is one step to the front, shown as 1F.
        assertEquals("1F", text(R.id.FaderNo));
        tap(R.id.eq_text);
        assertTrue(host.top() instanceof EqualizerPopup);
        tap(R.id.popup_button_option5);
        // The fifth equalizer option is mode 4, ROCK.
        assertEquals(4, unit.eq);
        assertEquals("ROCK", text(R.id.eq_text));
    }
}
