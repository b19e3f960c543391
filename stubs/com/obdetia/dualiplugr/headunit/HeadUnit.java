package com.obdetia.dualiplugr.headunit;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the car head unit (a device, not rebuilt here). It keeps the unit's state, set up by
 * whoever starts it, takes each request frame that the app writes, applies it to that state and
 * answers with the reply frames that the app's NmeaParser reads. One-way key frames get no answer
 * and are only recorded. HeadUnitBluetooth carries the frames between this and the app.
 */
public class HeadUnit {
    /** Source bits, in the order of the unit's status and feature words. */
    public static final int RADIO = 0x1, DISC = 0x2, USB = 0x4, USB2 = 0x8, SD = 0x10, BLUETOOTH = 0x20, IPOD = 0x40,
            PANDORA = 0x80, AUX = 0x100, AUX2 = 0x200, VIDEO = 0x400, SIRIUSXM = 0x800, WEATHER = 0x1000;

    public int sources = RADIO | DISC | USB | BLUETOOTH | IPOD | AUX | AUX2;
    public boolean power = true;
    /** The current source, one of the bits above, or 0 for none. */
    public int mode = RADIO;
    public int volume = 10, volumeMax = 40;
    public boolean mute = false;
    public int[] firmware = {1, 0, 3};
    public String model = "XDM17BT", serial = "XDM17BT";
    /** Whether a disc, a USB device and an iPod are in; a mode change to an absent one is refused. */
    public boolean discInserted = true, usbDevice = true, ipodConnected = true;
    public int discType = 2;
    public boolean cameraOpen = false;

    /** Radio: band 0..7 (FM1-3, AM1-2, RDS1-2, WB), its frequency (FM in 0.1 MHz, AM in kHz), presets. */
    public int band = 0, area = 0, presetNo = 0;
    public int[] frequency = {981, 981, 981, 1000, 1000, 981, 981, 1624};
    public int[][] presets = new int[8][6];
    public boolean autoStore = false, presetScan = false, pty = false;
    /** The stations the unit receives, which seek and auto store find. */
    public int[] fmStations = {881, 945, 981, 1013, 1061}, amStations = {560, 800, 1000, 1400};

    /** Sound: EQ preset (0 USER, 1 FLAT, 2 POP, 3 CLASSIC, 4 ROCK), tone 0..14, zones (0 off, 1 on, 2 none). */
    public int eq = 1, bass = 7, middle = 7, treble = 7, balance = 7, fader = 7, loudness = 0, beep = 1;
    public int[] zoneStatus = {1, 1, 0, 2}, zoneVolume = {23, 10, 10, 0};
    private static final int[][] EQ_PRESETS = {null, {7, 7, 7}, {9, 7, 9}, {8, 6, 9}, {10, 7, 10}};

    /** Media: the tracks of the disc, of the Bluetooth phone and of the iPod, and where play is. */
    public static class Track {
        public final String title, artist, album;
        public final int seconds;

        public Track(String title, String artist, String album, int seconds) {
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.seconds = seconds;
        }
    }

    public List<Track> disc = new ArrayList<>(), phone = new ArrayList<>(), ipod = new ArrayList<>();

    /** USB: a folder tree; entries are numbered 1, 2, ... in the order they are walked. */
    public static class Entry {
        public final String name;
        public final Track track;
        public final List<Entry> children = new ArrayList<>();
        private Entry parent;
        private int index;

        public Entry(String name, Track track) {
            this.name = name;
            this.track = track;
        }

        public Entry add(Entry child) {
            child.parent = this;
            children.add(child);
            return this;
        }
    }

    public Entry usb = new Entry("USB", null);
    /** Reports that the unit sends a moment after a request, as when it has read its USB device. */
    public final List<byte[]> later = new ArrayList<>();
    public int track = 0, position = 0, repeat = 0, random = 0, intro = 0, fastSearch = 0;
    public boolean playing = true;

    /** Every request frame received, as written, and the one-way frames among them. */
    public final List<byte[]> received = new ArrayList<>();
    public final List<byte[]> oneWay = new ArrayList<>();
    /** Both directions in order: "app -> unit" and "unit -> app" lines in hex. */
    public final List<String> log = new ArrayList<>();

    /** Takes one frame written by the app and returns the reply frames. */
    public synchronized List<byte[]> receive(byte[] frame) {
        received.add(frame);
        log.add("app -> unit: " + hex(frame));
        List<byte[]> replies = new ArrayList<>();
        int n = frame.length;
        if (n == 4 && (frame[0] & 0xff) == 0xaa) {
            oneWay.add(frame);
            return replies;
        }
        if (n < 10 || frame[0] != 'Y' || frame[1] != 'Y' || (frame[2] & 0xff) != 0xaa || (frame[3] & 0xff) != 0x81
                || frame[n - 2] != 'H' || frame[n - 1] != 'H') {
            return replies;
        }
        byte check = 0;
        for (int i = 4; i < n - 3; i++) check ^= frame[i];
        if (check != frame[n - 3]) return replies;
        byte[] data = new byte[n - 10];
        System.arraycopy(frame, 7, data, 0, data.length);
        answer(frame[4] & 0xff, frame[5] & 0xff, data, replies);
        for (byte[] reply : replies) log.add("unit -> app: " + hex(reply));
        for (byte[] report : later) log.add("unit -> app, a second later: " + hex(report));
        return replies;
    }

    /** Applies one request and adds its replies. Requests the unit does not know get no reply. */
    protected void answer(int group, int cmd, byte[] d, List<byte[]> out) {
        int code = group << 8 | cmd;
        switch (code) {
            case 0x0101:
                out.add(frame(1, 0x02));
                // The unit reports its audio settings on its own when the link comes up.
                out.add(audioReport());
                break;
            case 0x0103: out.add(frame(1, 0x04, sources >> 16, sources >> 8, sources)); break;
            case 0x0105: out.add(frame(1, 0x06, firmware[0], firmware[1], firmware[2])); break;
            case 0x0109: out.add(text(1, 0x0a, model)); break;
            case 0x010d: out.add(frame(1, 0x0e, 0, sources >> 8, sources)); break;
            case 0x010f: out.add(text(1, 0x10, serial)); break;
            case 0x0437: out.add(modeReport()); break;
            case 0x0501: out.add(frame(5, 0x02, discInserted ? discType : 0)); break;
            case 0x0a57:
                cameraOpen = true;
                out.add(frame(0x0a, 0x58));
                break;
            case 0x0a21:
                power = arg(d, 0) == 1;
                out.add(frame(0x0a, 0x22, power ? 1 : 0));
                break;
            case 0x0a27:
                mute = arg(d, 0) == 1;
                out.add(frame(0x0a, 0x28, mute ? 1 : 0));
                break;
            case 0x0a2b:
                if (arg(d, 0) == 0) volume = Math.min(arg(d, 1), volumeMax);
                else if (arg(d, 0) <= 4) zoneVolume[arg(d, 0) - 1] = arg(d, 1);
                out.add(frame(0x0a, 0x2c, arg(d, 0), arg(d, 1)));
                break;
            case 0x0b03: out.add(frame(0x0b, 0x04, mute ? 1 : 0, volume)); break;
            case 0x0b09: out.add(frame(0x0b, 0x0a, mute ? 1 : 0, volume, volumeMax)); break;
            default:
                if (group == 4) changeMode(cmd, out);
                else if (group == 2) radio(cmd, d, out);
                else if (group == 3 || group == 0x0a) media(cmd + (group << 8), d, out);
                else if (group == 0x0b) sound(cmd, out);
                break;
        }
    }

    private static final int[][] MODES = {{0x11, RADIO}, {0x13, DISC}, {0x15, USB}, {0x17, USB2}, {0x19, SD},
            {0x21, BLUETOOTH}, {0x23, IPOD}, {0x25, PANDORA}, {0x27, AUX}, {0x29, AUX2}, {0x31, VIDEO},
            {0x33, SIRIUSXM}, {0x35, WEATHER}};

    /** 04 11..04 35: a source the unit lacks gets no reply; an absent disc, USB device or iPod is refused. */
    protected void changeMode(int cmd, List<byte[]> out) {
        for (int[] m : MODES) {
            if (m[0] != cmd || (sources & m[1]) == 0) continue;
            boolean absent = (m[1] == DISC && !discInserted) || (m[1] == USB && !usbDevice) || (m[1] == IPOD && !ipodConnected);
            if (!absent) {
                mode = m[1];
                track = 0;
                position = 0;
                playing = true;
            }
            if (m[1] == RADIO) out.add(frame(4, 0x12, (sources & WEATHER) != 0 ? 1 : 0));
            else if (m[1] == DISC || m[1] == USB || m[1] == IPOD) out.add(frame(4, cmd + 1, absent ? 0 : 1));
            else out.add(frame(4, cmd + 1));
            if (!absent) entered(out);
        }
    }

    /**
     * What the unit sends on its own when a source starts: the radio its band, frequency and
     * presets; USB (once it has read the device) its folder and the track it plays; the iPod that track.
     */
    protected void entered(List<byte[]> out) {
        if (mode == RADIO) {
            tuned();
            out.add(frame(2, 0x22, presetPayload(true)));
        } else if (mode == USB) {
            listFolder(usbTracks().isEmpty() ? usb : usbTracks().get(0).parent, later);
            started(later);
        } else if (mode == IPOD) {
            started(later);
        }
    }

    /** The texts and play information of the track that starts. */
    protected void started(List<byte[]> out) {
        Track t = current();
        out.add(text(3, 0x06, t == null ? "" : t.title));
        out.add(text(3, 0x08, t == null ? "" : t.artist));
        out.add(text(3, 0x0a, t == null ? "" : t.album));
        out.add(playInformation());
    }

    private void walk(Entry e, List<Entry> all) {
        all.add(e);
        e.index = all.size();
        for (Entry c : e.children) walk(c, all);
    }

    /** Every entry of the USB device, numbered. */
    protected List<Entry> usbEntries() {
        List<Entry> all = new ArrayList<>();
        walk(usb, all);
        return all;
    }

    protected List<Entry> usbTracks() {
        List<Entry> tracks = new ArrayList<>();
        for (Entry e : usbEntries()) if (e.track != null) tracks.add(e);
        return tracks;
    }

    private List<Entry> children(Entry folder, boolean files) {
        List<Entry> list = new ArrayList<>();
        for (Entry c : folder.children) if ((c.track != null) == files) list.add(c);
        return list;
    }

    /** The row of an entry in its folder's listing: the folder itself, "..", the folders, the files. */
    private int row(Entry e) {
        Entry f = e.parent;
        return 1 + (f.parent != null ? 1 : 0) + children(f, false).size() + children(f, true).indexOf(e);
    }

    private byte[] listEntry(int type, Entry e, String name) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] p = new byte[3 + n.length];
        p[0] = (byte) type;
        p[1] = (byte) (e.index >> 8);
        p[2] = (byte) e.index;
        System.arraycopy(n, 0, p, 3, n.length);
        return frame(3, 0x02, p);
    }

    /** 03 0e, the folder's information, then an 03 02 entry for each row of its listing. */
    protected void listFolder(Entry f, List<byte[]> out) {
        int total = usbTracks().size(), no = track + 1;
        List<Entry> folders = children(f, false), files = children(f, true);
        Entry playing = mode == USB && total > 0 ? usbTracks().get(track) : null;
        int listRow = playing != null && playing.parent == f ? row(playing) : 0xffff;
        out.add(frame(3, 0x0e, f.index >> 8, f.index, no >> 8, no, files.size() >> 8, files.size(),
                folders.size() >> 8, folders.size(), total >> 8, total, listRow >> 8, listRow));
        out.add(listEntry(0, f, f.name));
        if (f.parent != null) out.add(listEntry(1, f.parent, ".."));
        for (Entry e : folders) out.add(listEntry(2, e, e.name));
        for (Entry e : files) out.add(listEntry(3, e, e.name));
    }

    private int[] stations() {
        return band == 3 || band == 4 ? amStations : fmStations;
    }

    private int step() {
        return band == 3 || band == 4 ? (area == 1 ? 9 : 10) : 1;
    }

    /** The preset list (02 04 after band and count) or, with the frequency and preset before the count, 02 22. */
    private int[] presetPayload(boolean withFrequency) {
        int head = withFrequency ? 5 : 2, n = presets[band].length;
        int[] p = new int[head + 2 * n];
        p[0] = band + 1;
        if (withFrequency) {
            p[1] = frequency[band] >> 8;
            p[2] = frequency[band];
            p[3] = presetNo;
        }
        p[head - 1] = n;
        for (int i = 0; i < n; i++) {
            p[head + 2 * i] = presets[band][i] >> 8;
            p[head + 1 + 2 * i] = presets[band][i];
        }
        return p;
    }

    private void tuned() {
        presetNo = 0;
        for (int i = 0; i < presets[band].length; i++) {
            if (presets[band][i] == frequency[band]) presetNo = i + 1;
        }
    }

    /** Group 02: band, presets, tune, seek, auto store, preset scan, frequency and area. */
    protected void radio(int cmd, byte[] d, List<byte[]> out) {
        int f = frequency[band];
        switch (cmd) {
            case 0x01:
                if (arg(d, 0) < 1 || arg(d, 0) > 8) return;
                band = arg(d, 0) - 1;
                tuned();
                out.add(frame(2, 0x22, presetPayload(true)));
                return;
            case 0x05:
                if (arg(d, 0) >= 1 && arg(d, 0) <= 8) band = arg(d, 0) - 1;
                int n = arg(d, 1);
                if (n >= 1 && n <= presets[band].length && presets[band][n - 1] != 0) {
                    frequency[band] = presets[band][n - 1];
                    presetNo = n;
                }
                out.add(frame(2, 0x06));
                out.add(frame(2, 0x1b, band + 1, frequency[band] >> 8, frequency[band], presetNo));
                return;
            case 0x07: case 0x09: case 0x11: case 0x13:
                int dir = cmd == 0x09 || cmd == 0x13 ? 1 : -1;
                if (cmd == 0x07 || cmd == 0x09) {
                    frequency[band] = f + dir * step();
                } else {
                    int[] st = stations();
                    int next = dir > 0 ? st[0] : st[st.length - 1];
                    for (int i = 0; i < st.length; i++) {
                        int s2 = st[dir > 0 ? i : st.length - 1 - i];
                        if (dir > 0 ? s2 > f : s2 < f) {
                            next = s2;
                            break;
                        }
                    }
                    frequency[band] = next;
                }
                tuned();
                out.add(frame(2, cmd + 1, band + 1, presetNo, frequency[band] >> 8, frequency[band]));
                return;
            case 0x15:
                int[] st = stations();
                for (int i = 0; i < presets[band].length; i++) presets[band][i] = i < st.length ? st[i] : 0;
                tuned();
                out.add(frame(2, 0x16, 1));
                out.add(frame(2, 0x04, presetPayload(false)));
                out.add(frame(2, 0x26, 0, presetScan ? 1 : 0, pty ? 1 : 0));
                return;
            case 0x17:
                presetScan = !presetScan;
                out.add(frame(2, 0x18, presetScan ? 1 : 0));
                out.add(frame(2, 0x26, autoStore ? 1 : 0, presetScan ? 1 : 0, pty ? 1 : 0));
                return;
            case 0x19:
                autoStore = false;
                presetScan = false;
                out.add(frame(2, 0x20));
                out.add(frame(2, 0x26, 0, 0, pty ? 1 : 0));
                return;
            case 0x1a:
                out.add(frame(2, 0x1b, band + 1, f >> 8, f, presetNo));
                return;
            case 0x23:
                if (arg(d, 0) >= presets[band].length) return;
                presets[band][arg(d, 0)] = f;
                presetNo = arg(d, 0) + 1;
                out.add(frame(2, 0x24, arg(d, 0)));
                out.add(frame(2, 0x04, presetPayload(false)));
                return;
            case 0x27:
                out.add(frame(2, 0x28, area));
                return;
            default:
                return;
        }
    }

    /** The tracks of the current source, or null when it plays none. */
    protected List<Track> tracks() {
        if (mode == USB) {
            List<Track> t = new ArrayList<>();
            for (Entry e : usbTracks()) t.add(e.track);
            return t;
        }
        return mode == DISC ? disc : mode == BLUETOOTH ? phone : mode == IPOD ? ipod : null;
    }

    protected Track current() {
        List<Track> t = tracks();
        return t == null || t.isEmpty() ? null : t.get(Math.min(track, t.size() - 1));
    }

    private static int[] hms(int seconds) {
        return new int[] {seconds / 3600, seconds / 60 % 60, seconds % 60};
    }

    /** 03 1a: total and current time, folder, track, counts, play state and options. */
    public byte[] playInformation() {
        Track t = current();
        int[] total = hms(t == null ? 0 : t.seconds), now = hms(position);
        int count = tracks() == null ? 0 : tracks().size(), folder = 1, items = count, folders = 0, row = track + 1;
        if (mode == USB && count > 0) {
            Entry e = usbTracks().get(track);
            folder = e.parent.index;
            items = children(e.parent, true).size();
            folders = children(e.parent, false).size();
            row = row(e);
        }
        return frame(3, 0x1a, total[0], total[1], total[2], now[0], now[1], now[2], folder >> 8, folder, (track + 1) >> 8, track + 1,
                items >> 8, items, folders >> 8, folders, count >> 8, count, row >> 8, row, playing ? 0 : 1, repeat, random, intro);
    }

    /** Groups 03 and 0a: titles, play information, transport and play options. */
    protected void media(int code, byte[] d, List<byte[]> out) {
        Track t = current();
        List<Track> list = tracks();
        switch (code) {
            case 0x0305: out.add(text(3, 0x06, t == null ? "" : t.title)); break;
            case 0x0307: out.add(text(3, 0x08, t == null ? "" : t.artist)); break;
            case 0x0309: out.add(text(3, 0x0a, t == null ? "" : t.album)); break;
            case 0x030b:
                int[] total = hms(t == null ? 0 : t.seconds), now = hms(position), rest = hms(t == null ? 0 : t.seconds - position);
                out.add(frame(3, 0x0c, total[0], total[1], total[2], now[0], now[1], now[2], rest[0], rest[1], rest[2]));
                break;
            case 0x0303:
                int index = arg(d, 1) << 8 | arg(d, 2);
                for (Entry e : usbEntries()) {
                    if (e.index != index) continue;
                    if (e.track == null) {
                        listFolder(e, out);
                    } else {
                        track = usbTracks().indexOf(e);
                        position = 0;
                        playing = true;
                        out.add(frame(3, 0x04));
                        started(out);
                    }
                }
                break;
            case 0x0315: out.add(frame(3, 0x16, (track + 1) >> 8, track + 1, repeat, random, intro)); break;
            case 0x0319: out.add(playInformation()); break;
            case 0x0a41: case 0x0a43:
                // 0a 41 plays; 0a 43 is the play/pause key.
                playing = code == 0x0a41 || !playing;
                out.add(frame(0x0a, (code & 0xff) + 1));
                out.add(frame(0x0a, 0x54, playing ? 0 : 1));
                break;
            case 0x0a45: case 0x0a47:
                if (list != null && !list.isEmpty()) track = (track + (code == 0x0a47 ? 1 : list.size() - 1)) % list.size();
                position = 0;
                out.add(frame(0x0a, (code & 0xff) + 1));
                out.add(frame(3, 0x16, (track + 1) >> 8, track + 1, repeat, random, intro));
                out.add(frame(0x0a, 0x54, playing ? 0 : 1));
                started(out);
                break;
            case 0x0a49: case 0x0a4b: case 0x0a4d:
                if (fastSearch != 0 && code == 0x0a4d && t != null) position = Math.max(0, Math.min(t.seconds, position + fastSearch * 10));
                fastSearch = code == 0x0a49 ? 1 : code == 0x0a4b ? -1 : 0;
                out.add(frame(0x0a, (code & 0xff) + 1));
                break;
            case 0x0a51:
                if (arg(d, 0) == 0) repeat = arg(d, 1);
                else if (arg(d, 0) == 1) random = arg(d, 1);
                else if (arg(d, 0) == 2) intro = arg(d, 1);
                out.add(frame(0x0a, 0x52, repeat, random, intro));
                break;
            case 0x0a53: out.add(frame(0x0a, 0x54, playing ? 0 : 1)); break;
            case 0x0a2d:
                eq = arg(d, 0);
                if (eq > 0 && eq < EQ_PRESETS.length) {
                    bass = EQ_PRESETS[eq][0];
                    middle = EQ_PRESETS[eq][1];
                    treble = EQ_PRESETS[eq][2];
                }
                out.add(frame(0x0a, 0x2e, eq, bass, middle, treble));
                break;
            case 0x0a31:
                eq = arg(d, 0);
                bass = arg(d, 1);
                middle = arg(d, 2);
                treble = arg(d, 3);
                out.add(frame(0x0a, 0x32, eq, bass, middle, treble));
                break;
            case 0x0a33:
                loudness = arg(d, 0);
                beep = arg(d, 1);
                balance = arg(d, 2);
                fader = arg(d, 3);
                out.add(audioReport());
                break;
            case 0x0a35:
                for (int i = 0; i < 4; i++) if (zoneStatus[i] != 2) zoneStatus[i] = arg(d, i);
                out.add(frame(0x0a, 0x36, zoneStatus[0], zoneStatus[1], zoneStatus[2], zoneStatus[3]));
                break;
            default: break;
        }
    }

    /** Group 0b (besides volume): EQ and zone information. */
    protected void sound(int cmd, List<byte[]> out) {
        if (cmd == 0x05) out.add(frame(0x0b, 0x06, eq, bass, middle, treble));
        if (cmd == 0x07) {
            out.add(frame(0x0b, 0x08, zoneStatus[0], zoneVolume[0], zoneStatus[1], zoneVolume[1],
                    zoneStatus[2], zoneVolume[2], zoneStatus[3], zoneVolume[3]));
        }
    }

    /** 0a 34: loudness, beep, balance and fader. */
    protected byte[] audioReport() {
        return frame(0x0a, 0x34, loudness, beep, balance, fader);
    }

    /** 04 38: the current source as one bit of a 3-byte word; none while the unit is off. */
    protected byte[] modeReport() {
        int bits = power ? mode : 0;
        return frame(4, 0x38, 0, bits >> 8, bits);
    }

    protected static int arg(byte[] d, int i) {
        return i < d.length ? d[i] & 0xff : 0;
    }

    /** A reply frame: AA 18 group cmd len payload... XOR of group, cmd, len and payload. */
    public static byte[] frame(int group, int cmd, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) payload[i];
        return frame(group, cmd, p);
    }

    public static byte[] frame(int group, int cmd, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte x = (byte) (group ^ cmd ^ payload.length);
        out.write(0xaa); out.write(0x18); out.write(group); out.write(cmd); out.write(payload.length);
        for (byte b : payload) {
            out.write(b);
            x ^= b;
        }
        out.write(x);
        return out.toByteArray();
    }

    protected static byte[] text(int group, int cmd, String s) {
        return frame(group, cmd, s.getBytes(StandardCharsets.UTF_8));
    }

    /** Hex of a frame, for logs. */
    public static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x ", x));
        return s.toString().trim();
    }

    /** The requests received as "group cmd" pairs, e.g. "0a 21", for checks and logs. */
    public synchronized List<String> requests() {
        List<String> r = new ArrayList<>();
        for (byte[] f : received) {
            if (f.length >= 10) r.add(String.format("%02x %02x", f[4], f[5]));
        }
        return r;
    }
}
