/*
 * Keeps one BluetoothGatt connection for a bound client and turns GATT callbacks into broadcasts
 * that reach this app only. The client calls initialize before connect. A STATE_CONNECTED callback
 * is broadcast and starts service discovery, and a successful discovery is broadcast in turn.
 * After that, getSupportedGattServices returns the services and the client can enable
 * notifications and write. Notified values arrive as ACTION_DATA_AVAILABLE with the bytes in
 * EXTRA_DATA, and unbinding closes the gatt.
 */
package com.obdetia.dualiplugr.bluetoothLE;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obdetia.dualiplugr.utils.DLog;

import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT link to the head unit and reports it to BluetoothLEManager by broadcasts sent to
 * this package only: connected, disconnected, services discovered, and each notified value.
 */
public class BluetoothLeService extends Service {
    /**
     * The characteristic that carries the frames both ways.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing it is what makes the
     * remote start sending notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address of the device mBluetoothGatt belongs to; connect uses it to choose between reusing
     * the gatt and opening a new one, and close clears both together.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * These callbacks run on a Bluetooth binder thread, not the main thread, so the work here is
     * limited to broadcasting, starting discovery and logging.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Status is not inspected and the new state alone decides; the connecting and
            // disconnecting states send nothing.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED", null);
                // Characteristics cannot be looked up until onServicesDiscovered reports success,
                // so the client waits for that broadcast.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED", null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED", null);
            } else {
                // A failed discovery is only logged; no broadcast goes out, so a client waiting
                // for services hears nothing more.
                DLog.e("onServicesDiscovered status " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification becomes one broadcast carrying the characteristic's value at
            // callback time.
            broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic.getValue());
        }
    };

    private void broadcastUpdate(String action, byte[] data) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        if (data != null) intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", data);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding releases the gatt, so a later client starts with none and must connect again.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the device has no Bluetooth; connect then returns false on every call.
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Connects to the device at address; a second call for the same address reuses its gatt.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) return false;
        // Same address with a live gatt: gatt.connect() reconnects the existing object rather than
        // creating a new one.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct connection attempt; the results come through
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        // Keeps the gatt object, so a connect to the same address can reuse it; releasing it takes
        // close.
        if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null) return;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before any connect or after close; empty until discovery has finished.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    /**
     * Turns notifications on or off, also in the client configuration descriptor where the
     * characteristic has one.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) return;
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // setCharacteristicNotification alone only routes notifications locally; the remote sends
        // them once this descriptor is written.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // The descriptor write is asynchronous and its result is not checked.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (mBluetoothGatt == null) return;
        characteristic.setValue(value);
        // Sends asynchronously; the outcome would come to onCharacteristicWrite, which this
        // callback does not override.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }
}
