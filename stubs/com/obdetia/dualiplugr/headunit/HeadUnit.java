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
        return replies;
    }

    /** Applies one request and adds its replies. Requests the unit does not know get no reply. */
    protected void answer(int group, int cmd, byte[] d, List<byte[]> out) {
        int code = group << 8 | cmd;
        switch (code) {
            case 0x0101: out.add(frame(1, 0x02)); break;
            case 0x0103: out.add(frame(1, 0x04, sources >> 16, sources >> 8, sources)); break;
            case 0x0105: out.add(frame(1, 0x06, firmware[0], firmware[1], firmware[2])); break;
            case 0x0109: out.add(text(1, 0x0a, model)); break;
            case 0x010d: out.add(frame(1, 0x0e, 0, sources >> 8, sources)); break;
            case 0x010f: out.add(text(1, 0x10, serial)); break;
            case 0x0437: out.add(modeReport()); break;
            case 0x0a21:
                power = arg(d, 0) == 1;
                out.add(frame(0x0a, 0x22, power ? 1 : 0));
                break;
            case 0x0a27:
                mute = arg(d, 0) == 1;
                out.add(frame(0x0a, 0x28, mute ? 1 : 0));
                break;
            case 0x0a2b:
                volume = Math.min(arg(d, 1), volumeMax);
                out.add(frame(0x0a, 0x2c, arg(d, 0), volume));
                break;
            case 0x0b03: out.add(frame(0x0b, 0x04, mute ? 1 : 0, volume)); break;
            case 0x0b09: out.add(frame(0x0b, 0x0a, mute ? 1 : 0, volume, volumeMax)); break;
            default: break;
        }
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
