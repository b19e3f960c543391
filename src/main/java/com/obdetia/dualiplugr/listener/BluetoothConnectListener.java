/*
 * Callbacks a caller implements to hear of Bluetooth bonding, timeout, connect and disconnect
 * events.
 */
package com.obdetia.dualiplugr.listener;

public interface BluetoothConnectListener {
    public void noBondedDevice();
    public void connectTimeout();
    public void onConnect(boolean isFirst, boolean isDualConnected);
    public void onDisconnect(int connect);

}
