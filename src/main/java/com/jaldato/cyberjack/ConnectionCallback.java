/*
 * Binder callback stub registered with the service connection that reports the library's interface
 * version and forwards every state change, with the previous state, to the owning
 * SmartCardReaderImpl.
 */
package com.jaldato.cyberjack;

import android.os.RemoteException;

class ConnectionCallback extends IConnectionCallback.Stub {
	private final SmartCardReaderImpl smartCardReader;

	public ConnectionCallback(SmartCardReaderImpl smartCardReader) {
		this.smartCardReader = smartCardReader;
	}

	@Override
	public int getVersion() throws RemoteException {
		return Constants.VERSION_CODE;
	}

	@Override
	public void onStateChanged(State state, State previous) throws RemoteException {
		smartCardReader.changeState(state, previous);
	}
	
	@Override
	public boolean isAlive() throws RemoteException {
		return true;
	}
}
