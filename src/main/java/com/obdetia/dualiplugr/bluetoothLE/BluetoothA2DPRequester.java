/*
 * Asks the Bluetooth adapter for the A2DP profile proxy, with this object as the listener, and
 * hands the proxy to the callback given at construction once the platform reports the profile
 * service connected. Disconnection of the profile service is ignored.
 */
package com.obdetia.dualiplugr.bluetoothLE;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothA2DPRequester implements BluetoothProfile.ServiceListener {
    public interface Callback {
        public void onA2DPProxyReceived(BluetoothA2dp proxy);
    }

    private Callback mCallback;

    public BluetoothA2DPRequester(Callback cb) {
        mCallback = cb;
    }

    public void request(Context context, BluetoothAdapter adapter) {
        adapter.getProfileProxy(context, this, BluetoothProfile.A2DP);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (mCallback != null) mCallback.onA2DPProxyReceived((BluetoothA2dp) proxy);
    }

    @Override
    public void onServiceDisconnected(int profile) {

    }
}
