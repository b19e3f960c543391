/*
 * Finds the first bonded device whose name appears in either model list, opens an RFCOMM socket to
 * it on a worker thread that onResume starts, and passes each received byte to the NmeaParser
 * until the stream ends or fails. That thread and the caller's thread share the socket through the
 * volatile mSocket and mConnected. onDestroy clears mSocket before closing it, which unblocks the
 * reader and also tells it not to report a disconnect. writeValue and writeOneWayValue build
 * frames and hand them to write, which sends nothing unless a socket is held and connected.
 */
package com.obdetia.dualiplugr.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.obdetia.dualiplugr.BuildConfig;
import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.NmeaParser;
import com.obdetia.dualiplugr.listener.BluetoothConnectListener;
import com.obdetia.dualiplugr.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The classic (RFCOMM serial port) link to a bonded unit whose name is in BuildConfig's one-way or
 * two-way model list. It connects off the main thread and feeds every byte read to an NmeaParser.
 */
public class BluetoothClassicManager {
    /**
     * Service record UUID used to open the RFCOMM channel; this is the standard Serial Port
     * Profile identifier.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final NmeaParser parser;
    private BluetoothConnectListener connectListener;
    /**
     * Set by the connect thread before connect and cleared by onDestroy; the thread compares it
     * with its own socket to tell a dropped link from one closed on purpose.
     */
    private volatile BluetoothSocket mSocket;
    private volatile boolean mConnected = false;

    public BluetoothClassicManager(Context context) {
        parser = new NmeaParser(context);
    }

    public void setListener(BluetoothConnectListener listener) {
        connectListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Returns the first bonded device, in the adapter's iteration order, whose non-null name
     * matches an entry of either list; a null adapter, a null bonded set or no match gives null.
     */
    private BluetoothDevice findBondedDevice(BluetoothAdapter adapter) {
        if (adapter == null || adapter.getBondedDevices() == null) return null;
        List<String> names = new java.util.ArrayList<>(Arrays.asList(BuildConfig.onewayModelList));
        names.addAll(Arrays.asList(BuildConfig.twowayModelList));
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getName() != null && names.contains(device.getName())) return device;
        }
        return null;
    }

    public boolean hasBondedDevice(BluetoothAdapter adapter) {
        return findBondedDevice(adapter) != null;
    }

    /**
     * Each call that finds a device starts another thread and socket and replaces mSocket, so the
     * earlier thread's end is then not reported, because its socket no longer matches.
     */
    public void onResume(final BluetoothAdapter adapter) {
        final BluetoothDevice device = findBondedDevice(adapter);
        if (device == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    // Published before connect so that onDestroy can close the socket while
                    // connect is still blocking, which makes connect throw and ends the thread.
                    mSocket = socket;
                    // A discovery in progress slows an RFCOMM connect, so it is stopped first.
                    adapter.cancelDiscovery();
                    socket.connect();
                    mConnected = true;
                    // A two-way unit gets the system-info chain; a one-way unit opens its remote.
                    boolean oneWay = Comm.getInstance().getModelList(device.getName()) == 2;
                    if (connectListener != null)
                        connectListener.onConnect(oneWay, !oneWay);
                    InputStream in = socket.getInputStream();
                    // read blocks until a byte arrives; -1 at end of stream, or an IOException
                    // from a closed socket, leaves the loop.
                    int b;
                    while ((b = in.read()) >= 0) parser.seqRcvByte((byte) b);
                } catch (IOException e) {
                    // Connect failures and read errors both land here and fall through to the
                    // disconnect handling below.
                    DLog.e("classic link: " + e.getMessage());
                }
                mConnected = false;
                // A link closed by onDestroy is not reported.
                if (socket != null && socket == mSocket) {
                    // Closes and clears the socket so a later onResume starts with none held; the
                    // listener then gets code 1.
                    onDestroy();
                    if (connectListener != null) connectListener.onDisconnect(1);
                }
            }
        }).start();
    }

    /**
     * Clearing mSocket before close lets the reader thread see that its socket is gone, so it
     * skips onDisconnect; with no socket held only the fields are reset.
     */
    public void onDestroy() {
        BluetoothSocket socket = mSocket;
        mSocket = null;
        mConnected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                DLog.e("classic close: " + e.getMessage());
            }
        }
    }

    private void write(byte[] cmd) {
        // Reads the volatile field once so a concurrent onDestroy cannot null it between the check
        // and the write; a write error is only logged and the frame is dropped.
        BluetoothSocket socket = mSocket;
        if (socket == null || !mConnected) return;
        try {
            OutputStream out = socket.getOutputStream();
            out.write(cmd);
        } catch (IOException e) {
            DLog.e("classic write: " + e.getMessage());
        }
    }

    /**
     * The same frame as BluetoothLEManager.writeValue: 'Y','Y', 0xAA, 0x81, group, command, length,
     * data, XOR checksum, 'H','H'.
     */
    public void writeValue(byte group, byte command, byte[] data, byte length) {
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        // The checksum starts from group, command and length and then takes in each data byte; the
        // Y and header bytes are left out. Example: group 0x01, command 0x0f, length 0 gives
        // 0x01^0x0f^0x00 = 0x0e, so the frame is Y Y header_first header_sec 01 0f 00 0e H H, ten
        // bytes.
        byte value = (byte) (group ^ command ^ length);
        cmd.write('Y'); cmd.write('Y'); cmd.write(Comm.header_first); cmd.write(Comm.header_sec);
        cmd.write(group); cmd.write(command); cmd.write(length);
        // Because a byte is signed, data goes out only when length is 1 to 127; in that case every
        // element of data is written and folded into the checksum, whatever length says.
        if (data != null && length > 0) {
            for (byte b : data) {
                cmd.write(b);
                value ^= b;
            }
        }
        cmd.write(value); cmd.write('H'); cmd.write('H');
        write(cmd.toByteArray());
    }

    /**
     * Four raw bytes with no Y marker, checksum or trailer; the caller supplies complement, and it
     * is not computed here.
     */
    public void writeOneWayValue(byte command, byte data, byte complement) {
        write(new byte[] { Comm.header_first, command, data, complement });
    }
}
