package com.obdetia.dualiplugr.headunit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obdetia.dualiplugr.bluetoothLE.BluetoothLeService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the head unit's Bluetooth side, the way the app reaches a real unit: it shows up in
 * LE scans as "Dual BT", accepts the GATT connection, offers a service holding the characteristic
 * BluetoothLeService.UUID_SERVICE, takes every write to it (this class is also the BluetoothGatt
 * shadow that tests register with @Config(shadows = HeadUnitBluetooth.class)) and sends the unit's
 * replies as notifications on the main looper (what the unit reports a moment later, a second later). Its A2DP side, at the reversed address, counts as
 * bonded only when its starter says so.
 */
@Implements(BluetoothGatt.class)
public class HeadUnitBluetooth extends ShadowBluetoothGatt {
    public static final String NAME = "Dual BT";
    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    public static final String A2DP_ADDRESS = "CC:BB:AA:22:11:00";

    private static HeadUnit unit;
    private static BluetoothGattCharacteristic characteristic;

    /** Puts the unit on the air: named, connectable, and (if asked) its A2DP side bonded. */
    public static void start(HeadUnit headUnit, boolean a2dpBonded) {
        unit = headUnit;
        nextSlot = 0;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(NAME);
        shadowDevice.setGattConnectionInterceptor(HeadUnitBluetooth::accept);
        shadowOf(adapter).setBondedDevices(a2dpBonded
                ? Collections.singleton(adapter.getRemoteDevice(A2DP_ADDRESS)) : Collections.emptySet());
    }

    /** Takes the unit off the air. */
    public static void stop() {
        unit = null;
    }

    /** One advertisement, heard by every running LE scan. */
    public static void advertise() {
        if (unit == null) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // The scan record is always empty and the signal strength fixed at -50 in this stub,
            // whereas a real LE scan hands each callback the advertised bytes and the measured
            // RSSI.
            callback.onLeScan(adapter.getRemoteDevice(ADDRESS), -50, new byte[0]);
        }
    }

    private static void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(BluetoothLeService.UUID_SERVICE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);
        new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(ADDRESS));
    }

    /** Sends a frame that the unit reports on its own, e.g. a power-off from its front panel. */
    public static void report(byte[] frame) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            HeadUnitBluetooth shadow = Shadow.extract(gatt);
            if (shadow.isConnected()) shadow.notify(frame);
        }
    }

    /** Drops the link, as when the unit is switched off or out of range. */
    public static void dropLink() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            HeadUnitBluetooth shadow = Shadow.extract(gatt);
            if (shadow.isConnected()) shadow.notifyDisconnection(ADDRESS);
        }
    }

    private void notify(byte[] frame) {
        notify(frame, 0);
    }

    /** Notifications go out one per connection interval, as over the air. */
    private static long nextSlot;

    private void notify(byte[] frame, long delayMillis) {
        long at = Math.max(SystemClock.uptimeMillis() + delayMillis, nextSlot);
        nextSlot = at + 20;
        new Handler(Looper.getMainLooper()).postAtTime(() -> {
            characteristic.setValue(frame);
            getGattCallback().onCharacteristicChanged(realGatt(), characteristic, frame);
        }, at);
    }


    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic written) {
        boolean ok = super.writeCharacteristic(written);
        if (!ok || unit == null || !BluetoothLeService.UUID_SERVICE.equals(written.getUuid())) return ok;
        for (byte[] reply : unit.receive(written.getValue().clone())) notify(reply);
        synchronized (unit) {
            for (byte[] report : unit.later) notify(report, 1000);
            unit.later.clear();
        }
        return true;
    }

    private BluetoothGatt realGatt() {
        return (BluetoothGatt) org.robolectric.util.ReflectionHelpers.getField(this, "realBluetoothGatt");
    }
}
