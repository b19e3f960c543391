/*
 * Runs a BLE link to one supported peripheral and a follow-up classic A2DP pairing. Construction
 * binds BluetoothLeService and registers a receiver for its GATT broadcasts. onResume then starts
 * a scan that gathers devices whose names are on the supported list. A main-thread handler polls
 * those results and connects to the strongest one, or reports a timeout. The receiver tracks link
 * state, keeps the notify/write characteristic, tells the listener, schedules A2DP bonding on the
 * octet-reversed address, and feeds incoming bytes to NmeaParser. connectedDevice,
 * scanedPeripherals, mConnected and isScanning are shared between the scan callback, the handler
 * and the receiver, and onDestroy undoes what the constructor and onResume set up.
 */
package com.obdetia.dualiplugr.bluetoothLE;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.IBluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obdetia.dualiplugr.BuildConfig;
import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.NmeaParser;
import com.obdetia.dualiplugr.listener.BluetoothConnectListener;
import com.obdetia.dualiplugr.utils.DLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeMap;

public class BluetoothLEManager {
    private static long SCAN_PERIOD = 1000;
    private static final int REQUEST_ENABLE_BT = 1;

    private IBluetoothHeadset btHeadSet;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService mBluetoothLeService;

    private Handler mHandler;
    /**
     * Message codes for mScanHandler: the first picks a scanned device and connects, the second
     * polls the scan results.
     */
    private final int MSG_FOUND_TO_CONNECT = 1;
    private final int MSG_SCAN_AGAIN = 2;

    /**
     * After service discovery this holds at most one characteristic, because it is cleared before
     * each add. Every write goes to each entry, and a non-empty list is what lets onConnect fire.
     */
    private ArrayList<BluetoothGattCharacteristic> mGattCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    private NmeaParser parser = null;
    private boolean mConnected = false;
    private boolean isFounded = false;
    /**
     * Candidates are keyed by absolute RSSI, so firstKey() is the strongest signal. For example,
     * -45 dBm gives key 45 and -70 dBm gives key 70. Two devices with the same magnitude share a
     * key, and the later one replaces the earlier.
     */
    private TreeMap<Integer, BluetoothDevice> scanedPeripherals = new TreeMap<>();
    /**
     * Counts MSG_SCAN_AGAIN polls that found nothing to connect. scanLeDevice(false) resets it to
     * zero.
     */
    private int scanLEWaitCount = 0;
    private static final int SCAN_WAIT_LIMIT = 10;
    private boolean isScanning = false;

    /**
     * Bound to the main looper, so scan decisions and connect() run on the main thread whichever
     * thread posts the message.
     */
    private Handler mScanHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_FOUND_TO_CONNECT:
                    isScanning = false;
                    scanLeDevice(false);
                    // This message is only sent after MSG_SCAN_AGAIN saw a non-empty map. With
                    // keys 45 and 70, this picks the device heard at -45 dBm.
                    BluetoothDevice device = scanedPeripherals.get(scanedPeripherals.firstKey());
                    // Records the chosen device's advertised name as the model number in the
                    // shared Comm singleton.
                    Comm.getInstance().NS_MODEL_NO = device.getName();
                    isFounded = true;

                    // From here on the scan callback ignores this address, and connect() and the
                    // A2DP steps read it.
                    connectedDevice = device;
                    connect();
                    break;
                case MSG_SCAN_AGAIN:
                    // Polls every 2 s until at least one supported device has been seen and
                    // nothing is connected yet; after SCAN_WAIT_LIMIT checks the scan stops and
                    // the listener is told that the wait timed out.
                    if (scanedPeripherals.size() > 0 && !isConnected()) {
                        // Handled by this same handler. No further MSG_SCAN_AGAIN is posted, so
                        // the polling chain ends here.
                        sendEmptyMessage(MSG_FOUND_TO_CONNECT);
                    } else if (++scanLEWaitCount >= SCAN_WAIT_LIMIT) {
                        scanLeDevice(false);
                        if (connectListener != null) connectListener.connectTimeout();
                    } else {
                        mScanHandler.sendEmptyMessageDelayed(MSG_SCAN_AGAIN, 2000);
                    }
                    break;
            }
        }
    };

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            Log.i("ble", "BluetoothLEManager-->mLeScanCallback-->device.getName()=: "+device.getName()+";  device.getAddress()=: "+device.getAddress());
            // Device names must match a supported-list entry exactly. The device already chosen as
            // connectedDevice is skipped by address.
            if (device != null && device.getName() != null && supportModelList.contains(device.getName()) && (
                    connectedDevice == null || connectedDevice != null && !connectedDevice.getAddress().equals(device.getAddress()))) {
                // Drops any earlier entry for this address, so each device is kept once, under its
                // latest signal strength.
                Integer targetKey = 0;
                for (Integer key : scanedPeripherals.keySet()) {
                    BluetoothDevice sDevice = scanedPeripherals.get(key);
                    if (sDevice.getAddress().equals(device.getAddress())) {
                        targetKey = key;
                        break;
                    }
                }
                if (targetKey != 0) scanedPeripherals.remove(targetKey);
                // Negative and positive RSSI of equal size map to the same key.
                scanedPeripherals.put(Math.abs(rssi), device);
            }
        }
    };

    private BluetoothConnectListener connectListener;
    private Context mContext;
    private ArrayList<String> supportModelList;

    /**
     * The service binding and the receiver registration happen here through onStart. Scanning
     * waits for onResume to supply an adapter.
     */
    public BluetoothLEManager(Context context) {
        mContext = context;
        mHandler = new Handler();
        // Copies the build-time model list. The scan callback matches device names against it.
        supportModelList = new ArrayList<String>(Arrays.asList(BuildConfig.bleModelList));
        parser = new NmeaParser(context, 10f);
        onStart();
    }

    public void setListener(BluetoothConnectListener listener) {
        connectListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isFounded() {
        return isFounded;
    }

    /**
     * Binding completes asynchronously: mBluetoothLeService stays null until onServiceConnected
     * runs. On API 33 and later the receiver is registered as not exported, so only broadcasts
     * from this app reach it.
     */
    public void onStart() {
        Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
        mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    /**
     * A null adapter falls back to the system default. scanLeDevice does nothing while no adapter
     * is set.
     */
    public void onResume(BluetoothAdapter adapter) {
        mBluetoothAdapter = adapter;
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Avoids restarting a scan that is already running on repeated resumes, or one that
        // would drop the device already connected.
        if (!isScanning && !mConnected) scanLeDevice(true);
    }

    /**
     * Stopping the scan and clearing queued handler messages first keeps a pending
     * MSG_FOUND_TO_CONNECT from connecting after the service is closed.
     */
    public void onDestroy() {
        scanLeDevice(false);
        if (mScanHandler != null) mScanHandler.removeCallbacksAndMessages(null);
        isFounded = false;
        mConnected = false;
        isScanning = false;

        try {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.close();
                mBluetoothLeService = null;
            }

            // Exceptions here, such as unregistering a receiver that is not registered, are caught
            // and printed rather than thrown.
            mContext.unregisterReceiver(mGattUpdateReceiver);
            mContext.unbindService(mServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mConnected is not cleared here. It only changes when the disconnected broadcast reaches
     * mGattUpdateReceiver.
     */
    public void forceDisconnect() {
        if (mBluetoothLeService != null) mBluetoothLeService.disconnect();
    }

    /**
     * BLE Service Scan
     * @param enable
     */
    public void scanLeDevice(final boolean enable) {
        isScanning = enable;
        if (mBluetoothAdapter == null) {
            return;
        }
        if (enable) {
            // Clearing the chosen device lets a previously connected device be picked again in the
            // new scan, and only devices heard in this scan are candidates.
            connectedDevice = null;
            scanedPeripherals.clear();
            // Stopping first means a scan already running with this callback is restarted rather
            // than started twice.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            // Starts the polling chain that ends in a connect or a timeout.
            mScanHandler.sendEmptyMessageDelayed(MSG_SCAN_AGAIN, 500);
        } else {
            // Resetting the counter gives the next scan the full wait before timing out.
            scanLEWaitCount = 0;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Runs 2 s later on a handler for the calling thread's looper. It derives the classic address
     * by reversing the BLE address octets, so a:b:c:d:e:f becomes f:e:d:c:b:a.
     */
    private void connectA2DP() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connectedDevice != null) {
                    String[] btAddr = connectedDevice.getAddress().split(":");

                    // The A2DP address is the BLE address with its octets reversed
                    String a2dpAddr = "";
                    for (int idx = btAddr.length - 1; idx >= 0; idx--){
                        if (a2dpAddr.length() > 0) a2dpAddr += ":";
                        a2dpAddr += btAddr[idx];
                    }

                    Set<BluetoothDevice> getDevices = mBluetoothAdapter.getBondedDevices();
                    for(BluetoothDevice d : getDevices){
                        // A device already bonded at the reversed address ends the step with no
                        // bonding and no A2DP connect.
                        if (d.getAddress().equals(a2dpAddr)) return;
                    }

                    BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(a2dpAddr);
                    try {
                        createBond(mDevice);
                        // The sleep blocks the thread this runnable runs on before the proxy is
                        // requested.
                        Thread.sleep(100);

                        // The callback fires once the A2DP profile service connects, and then the
                        // hidden connect call is made on the new device.
                        BluetoothA2DPRequester requester = new BluetoothA2DPRequester(new BluetoothA2DPRequester.Callback() {
                            @Override
                            public void onA2DPProxyReceived(BluetoothA2dp proxy) {
                                connectHeadset(mDevice, proxy);
                            }
                        });
                        requester.request(mContext, mBluetoothAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 2000);
    }

    /**
     * Reverses the octets the same way connectA2DP does. It returns true only when that address is
     * in the bonded set, which checks bonding, not an active A2DP link, and false when no device
     * is chosen.
     */
    public boolean checkA2DPConnected() {
        boolean check = false;

        if (connectedDevice != null) {
            String[] btAddr = connectedDevice.getAddress().split(":");
            String a2dpAddr = "";
            for (int idx = btAddr.length - 1; idx >= 0; idx--){
                if (a2dpAddr.length() > 0) a2dpAddr += ":";
                a2dpAddr += btAddr[idx];
            }

            Set<BluetoothDevice> getDevices = mBluetoothAdapter.getBondedDevices();
            for(BluetoothDevice d : getDevices){
                if (d.getAddress().equals(a2dpAddr)){
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    /**
     * Calls the non-public BluetoothA2dp.connect(BluetoothDevice) through reflection. The call's
     * result is only logged: the method returns false after the call or on a general error, and
     * null when the method cannot be found.
     */
    private Boolean connectHeadset(BluetoothDevice btDevice, BluetoothA2dp proxy) {
        try {
            Method connect = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
            connect.setAccessible(true);
            Boolean connected = (Boolean)connect.invoke(proxy, btDevice);
            DLog.v("connection "+connected);
            return false;
        } catch (NoSuchMethodException e) {
            DLog.e("Unable to find connect(BluetoothDevice) method in BluetoothA2dp proxy.");
            return null;
        } catch (Exception ex) {
            DLog.e("Exception in connectHeadset " + ex.getMessage());
            return false;
        }
    }

    /**
     * Invokes createBond on the device's runtime class through reflection and returns its Boolean.
     * Reflection errors propagate to the caller.
     */
    public boolean createBond(BluetoothDevice btDevice) throws Exception {
        Class class1 = btDevice.getClass();
        Method createBondMethod = class1.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Looks up removeBond by class name through reflection. Any exception, including a missing
     * method, propagates to the caller.
     */
    public boolean removeBond(BluetoothDevice btDevice) throws Exception {
        Class btClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Posted to the main looper. If the service is not bound yet the request is dropped, but
     * onServiceConnected connects to connectedDevice once binding completes. A false return from
     * the service is reported to the listener as onDisconnect(1).
     */
    public void connect(final String address) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothLeService != null) {
                    boolean retConnect = mBluetoothLeService.connect(address);
                    Log.i("ble","BluetoothLEManager-->MAC:" +address + ";  connect: " + retConnect);
                    if (!retConnect && connectListener != null) connectListener.onDisconnect(1);
                }
            }
        });
    }

    /**
     * Requires connectedDevice to be set, which MSG_FOUND_TO_CONNECT does just before calling
     * this.
     */
    private void connect() {
        connect(connectedDevice.getAddress());
    }

    /**
     * Target device: set when the scan handler picks one, cleared when a new scan starts, and used
     * for the A2DP address.
     */
    private BluetoothDevice connectedDevice;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast relies on the service returning its LocalBinder from an in-process binding.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            DLog.i("onServiceConnected "+mBluetoothLeService);
            if (!mBluetoothLeService.initialize()) {
                DLog.e("Unable to initialize Bluetooth");
            }

            // Connects to a device chosen before the binding finished.
            if (connectedDevice != null) mBluetoothLeService.connect(connectedDevice.getAddress());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Until a rebind, connect(String) does nothing and writes are skipped.
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // Once set, polling stops choosing devices and onResume does not start a new scan.
                mConnected = true;
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // With the characteristic list cleared, writes find nothing to write to.
                // connectListener is called without a null check here, so setListener must have
                // run before a link drops.
                mGattCharacteristics.clear();
                SCAN_PERIOD = 1000;
                mConnected = false;
                isFounded = false;
                connectListener.onDisconnect(1);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Discovery results are ignored unless the connected broadcast arrived first.
                if (!mConnected) return;
                for (BluetoothGattService gattService : mBluetoothLeService.getSupportedGattServices()) {
                    // Every service is checked for the characteristic with UUID_SERVICE, and the
                    // last service that has one wins.
                    if (gattService.getCharacteristic(BluetoothLeService.UUID_SERVICE) != null) {
                        BluetoothGattCharacteristic c = gattService.getCharacteristic(BluetoothLeService.UUID_SERVICE);
                        mGattCharacteristics.clear();
                        mGattCharacteristics.add(c);
                        mBluetoothLeService.setCharacteristicNotification(c, true);
                    }
                }

                // The listener is told and A2DP pairing is scheduled only when a characteristic
                // was found.
                if (mGattCharacteristics.size() > 0) {
                    connectListener.onConnect(false, true);
                    connectA2DP();
                }

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                final byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                if (data == null)
                    return;

                // Bytes go to the parser in arrival order, one byte per call.
                for (int i = 0; i < data.length; i++)
                    parser.seqRcvByte(data[i]);
            } else {
                DLog.v("connect other???????? "+action);
            }
        }
    };

    /**
     * onReceive compares actions against these same four strings. Anything else is only logged.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Returns a new array with a followed by b, where a null input counts as empty. {1,2} and {3}
     * give {1,2,3}, and two nulls give a zero-length array.
     */
    private byte[] combineBytes(byte[] a, byte[] b) {
        int length = 0;
        int cReadPos = 0;

        if (a != null) {
            length += a.length;
            cReadPos += a.length;
        }

        if (b != null) {
            length += b.length;
        }

        byte[] c = new byte[length];

        if (a != null) {
            System.arraycopy(a, 0, c, 0, a.length);
        }

        if (b != null) {
            System.arraycopy(b, 0, c, cReadPos, b.length);
        }

        return c;
    }

    /**
     * Frame layout: 'Y','Y', 0xAA, 0x81, group, command, length, data, checksum, 'H','H'.
     */
    public void writeValue(byte group, byte command, byte[] data, byte length) {
        if (mGattCharacteristics != null && mBluetoothLeService != null) {
            byte header[] = { group, command };
            byte body[] = { length };

            byte[] frameStart = { Comm.header_first, Comm.header_sec };
            byte[] cmd = combineBytes(header, body);
            // Data is appended whole. The length byte is sent as passed, not recomputed from
            // data.length.
            if (data != null && length > 0) {
                cmd = combineBytes(cmd, data);
            }
            // XOR checksum over header, length and data
            byte value = 0;
            for (int i = 0, size = cmd.length; i < size; i++) {
                value ^= cmd[i];
            }

            // The checksum is taken before these prefixes and suffixes are added, so the Comm
            // header bytes and the Y/H markers are outside it.
            cmd = combineBytes(frameStart, cmd);
            cmd = combineBytes(cmd, new byte[]{value});
            cmd = combineBytes(new byte[]{'Y','Y'}, cmd);
            cmd = combineBytes(cmd, new byte[]{'H','H'});
            for(BluetoothGattCharacteristic c : mGattCharacteristics){
                mBluetoothLeService.writeCharacteristic(c, cmd);
            }
        }
    }

    /**
     * Sends a short 4-byte command: Comm.header_first, command, data and complement, with no
     * checksum or Y/H markers. It is written to each stored characteristic.
     */
    public void writeOneWayValue(byte command, byte data, byte complement) {
        byte[] cmd = new byte[] { Comm.header_first, command, data, complement };
        if (mGattCharacteristics != null && mBluetoothLeService != null) {
            for(BluetoothGattCharacteristic c : mGattCharacteristics){
                mBluetoothLeService.writeCharacteristic(c, cmd);
            }
        }
    }
}
