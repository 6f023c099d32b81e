package com.jaldato.cyberjack;

import android.bluetooth.BluetoothDevice;
import com.jaldato.cyberjack.ConnectResponse;
import com.jaldato.cyberjack.Data;
import com.jaldato.cyberjack.DataResponse;
import com.jaldato.cyberjack.IConnectionCallback;

interface IConnection {
	void setCallback(IConnectionCallback callback);
	ConnectResponse connect();
	DataResponse transmit(in Data data);
	void disconnect();
	BluetoothDevice getBluetoothDevice();
}
