package com.gartalia.vrlauncher;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches Bluetooth devices (the headset's controller or remote) connecting and disconnecting,
 * and tells the listener.
 */
public class BluetoothManager {

	public interface BluetoothStateListener {
		void onBluetoothStateChanged(boolean isConnected);
	}

	public BluetoothManager(Context context, final BluetoothStateListener listener) {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// Registered on the application context, so the receiver is not tied to the calling
		// activity.
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Every event other than a connect is a disconnect and reports false. Each event
				// is for one device.
				listener.onBluetoothStateChanged(
						BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()));
			}
		}, filter);
	}
}
