package com.jaldato.cyberjack;

import android.bluetooth.BluetoothDevice;
import com.jaldato.cyberjack.IConnection;

interface IConnectionService {
	IConnection getConnection(int version, in BluetoothDevice device);
	boolean isDefaultReaderSet();
	boolean isDebugEnabled();
}
