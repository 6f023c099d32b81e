/*
 * Client-side reader object that routes reader operations through one service connection and
 * mirrors the reader state the service reports. The constructor registers a ConnectionCallback,
 * through which the service calls changeState. That method updates the state under stateLock and
 * then notifies the registered listeners. connect, transmit and the card commands turn service
 * result codes into a boolean, reply Data or exceptions, and disconnect and cardReset consult the
 * mirrored state.
 */
package com.jaldato.cyberjack;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.jaldato.cyberjack.exceptions.NotConnectedException;
import com.jaldato.cyberjack.exceptions.ResetException;
import com.jaldato.cyberjack.listeners.StateChangedEvent;
import com.jaldato.cyberjack.listeners.StateChangedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the main class to provide methods to transmit data.
 * For multiple readers, multiple instances must be created.
 * 
 */
class SmartCardReaderImpl implements SmartCardReader {

	private static final String TAG = "RSCT SmartCardReader";
	
	private final IConnectionCallback callback;
	private final IConnection connection;
	private final BluetoothDevice bluetoothDevice;
	
	/**
	 * Guarded by its own monitor; duplicates are refused on add, and null entries are dropped when
	 * met during notification.
	 */
	private final List<StateChangedListener> stateChangedListeners = new ArrayList<StateChangedListener>(1);
	/**
	 * Starts as DISCONNECTED and changes only through changeState, so until the service reports a
	 * state, disconnect treats the reader as closed.
	 */
	private State state = State.DISCONNECTED;
	private final Object stateLock = new Object();
	
	public SmartCardReaderImpl(IConnection connection, BluetoothDevice device) throws RemoteException {
		this.callback = new ConnectionCallback(this);
		this.bluetoothDevice = device;
		this.connection = connection;
		// Registering in the constructor means state reports from the service reach changeState
		// from the first connect on.
		this.connection.setCallback(this.callback);
	}
	
	@Override
	public boolean connect() throws RemoteException, NotConnectedException {
		final ConnectResponse response = connection.connect();
		// SUCCESS and ALREADY_GOT_INIT both count as connected, READER_IN_USE returns false, and
		// the other three failures throw NotConnectedException.
		switch (response) {
    		case SUCCESS: case ALREADY_GOT_INIT:
    			return true;
    		case READER_IN_USE:
    			return false;
    		case DEFAULT_READER_NOT_SET:
    			throw new NotConnectedException("Failed to Init: Default reader not set.");
    		case CONNECTION_ERROR:
    			throw new NotConnectedException("Failed to Init: Connection to reader could not established.");
    		case READER_NOT_FOUND:
    			throw new NotConnectedException("Failed to Init: Reader was not found.");
    		default:
    			Log.e(TAG, "Init returned unknown response " + response);
    			return false;
		}
	}
	
	@Override
	public Data transmit(String hexMessage) throws NotConnectedException, RemoteException {
		return transmit(new Data(hexMessage));
	}

	@Override
	public Data transmit(byte[] message) throws NotConnectedException, RemoteException {
		return transmit(new Data(message));
	}
	
	@Override
	public Data transmit(Data data) throws RemoteException, NotConnectedException {
		final DataResponse dataResponse = connection.transmit(data);
		// Only SUCCESS yields reply Data; NOT_CONNECTED becomes NotConnectedException and every
		// other code a RemoteException.
		if (dataResponse.getSuccessValue() == SuccessValue.SUCCESS) {
			return dataResponse.getData();
		} else {
			if (Preferences.D) {
				Log.e(TAG, "Data returned error: " + dataResponse.getSuccessValue().name());
			}
			switch (dataResponse.getSuccessValue()) {
			    case NOT_CONNECTED:
			    	throw new NotConnectedException();
			    case BROKEN_RESPONSE:
			    	throw createRemoteException("Broken response received.");
			    case SUCCESS:
			    default:
			    	throw createRemoteException("Unknown Error Code received.");
			}
		}
	}
	
	@SuppressLint("NewApi")
	private RemoteException createRemoteException(String message) {
		if (Preferences.D) {
			Log.w(TAG, "Throwing remote exception: " + message);
		}
		//RemoteException(String) requires API level 15
		if (Build.VERSION.SDK_INT > 14) {
			return new RemoteException(message);
		} else {
			return new RemoteException();
		}
	}

	@Override
	public void disconnect() throws RemoteException {
		if (!isClosed()) {
			connection.disconnect();
		} else {
			Log.w(TAG, "SmartCardReader was already closed.");
		}
	}
	
	@Override
	public String cardReset() throws NotConnectedException, RemoteException, ResetException {
		// Success is judged by the reply's hex text ending in "90 00" or "90 01"; on any other
		// reply the mirrored state decides whether the failure is reported as disconnection or as
		// a ResetException carrying that state.
		String hexMessage = transmit(Data.SAPReaderActions.cardReset).getHexMessage();
		//Test reset data
		if (hexMessage.endsWith("90 01") || hexMessage.endsWith("90 00")) {
			// Removes the status word and the space before it, six characters in all: "3B 8F 90
			// 00" (11 chars) becomes "3B 8F"; Math.max keeps a bare "90 00" from a negative index,
			// giving "".
			return hexMessage.substring(0, Math.max(0, hexMessage.length() - (2 + 1 + 2 + 1)));
		} else if (isClosed()) {
			throw new NotConnectedException("Reader is closed. Resetting card failed.");
		} else {
			throw new ResetException(state);
		}
	}
	
	@Override
	public void cardDeactivate() throws NotConnectedException, RemoteException {
		String hexMessage = transmit(Data.SAPReaderActions.cardDeactivate).getHexMessage();
		// The whole reply must be exactly "90 00"; any extra bytes count as failure.
		if (!hexMessage.equals("90 00")) {
			if (Preferences.D) {
				Log.d(TAG, "Wrong return in cardDeactivate(): " + hexMessage);
			}
			throw createRemoteException("Deactivate failed. Reader returned " + hexMessage);
		}
	}
	
	@Override
	public BluetoothDevice getBluetoothDevice() {
		// A null device marks the default reader, whose device is fetched from the service on each
		// call; a RemoteException there yields null.
		if (bluetoothDevice == null) {
			if (Preferences.D) {
				Log.i(TAG, "Reader is default. Trying to retrieve BluetoothDevice from Service.");
			}
			try {
				return connection.getBluetoothDevice();
			} catch (RemoteException e) {
				if (Preferences.D) {
					Log.w(TAG, "Exception while retrieving BluetoothDevice for default reader.", e);
				}
				return null;
			}
		} else {
			return bluetoothDevice;
		}
	}

	@Override
	public boolean usesDefaultDevice() {
		return bluetoothDevice == null;
	}

	@Override
	public State getCurrentState() {
		// Reads and writes of state share stateLock so callers see the latest value changeState
		// stored.
		synchronized (stateLock) {
			return state;
		}
	}
	
	protected boolean isClosed() {
		synchronized (stateLock) {
			return (state == State.DISCONNECTED);
		}
	}
	
	@Override
	public void addStateChangedListener(StateChangedListener stateChangedListener) {
		synchronized (stateChangedListeners) {
			if (!stateChangedListeners.contains(stateChangedListener)) {
				stateChangedListeners.add(stateChangedListener);
			}
		}
	}

	@Override
	public void removeStateChangedListener(StateChangedListener stateChangedListener) {
		synchronized (stateChangedListeners) {
			stateChangedListeners.remove(stateChangedListener);
		}
	}
	
	protected void changeState(State state, State previous) {
		if (Preferences.D) Log.d(TAG, "State changed: ");
		
		synchronized (stateLock) {
			this.state = state;
		}
		
		synchronized (stateChangedListeners) {
			// Listeners are called on a copy, so a listener that adds or removes listeners does
			// not break the iteration; the lock is held throughout, so add and remove from other
			// threads wait until all listeners return.
			Iterator<StateChangedListener> iterator = new ArrayList<StateChangedListener>(stateChangedListeners).iterator();
			while (iterator.hasNext()) {
				StateChangedListener stateChangedListener = iterator.next();
				if (stateChangedListener != null) {
					stateChangedListener.onStateChanged(new StateChangedEvent(this, state, previous));
				} else {
					Log.w(TAG, "Did not unregister stateChangedListener.");
					// Removes the first null entry from the real list, not from the copy being
					// iterated.
					stateChangedListeners.remove(null);
				}
			}
		}
	}

	/**
	 * Compares every field including current state and listener list, so this result and hashCode
	 * change as state and listeners change.
	 */
	@Override
	@SuppressLint("NewApi")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SmartCardReaderImpl that = (SmartCardReaderImpl) o;

        if (bluetoothDevice != null ? !bluetoothDevice.equals(that.bluetoothDevice) : that.bluetoothDevice != null)
            return false;
        if (callback != null ? !callback.equals(that.callback) : that.callback != null)
            return false;
        if (connection != null ? !connection.equals(that.connection) : that.connection != null)
            return false;
        if (state != that.state) return false;
        if (stateChangedListeners != null ? !stateChangedListeners.equals(that.stateChangedListeners) : that.stateChangedListeners != null)
            return false;

        return true;
    }

	@Override
	@SuppressLint("NewApi")
    public int hashCode() {
        int result = callback != null ? callback.hashCode() : 0;
        result = 31 * result + (connection != null ? connection.hashCode() : 0);
        result = 31 * result + (bluetoothDevice != null ? bluetoothDevice.hashCode() : 0);
        result = 31 * result + (stateChangedListeners != null ? stateChangedListeners.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }

	@Override
	public String toString() {
		String ret = "Reiner SCT SmartCardReader[Uses Default Device: " + usesDefaultDevice() + ", Current State: " + getCurrentState();
		try {
			// getBluetoothDevice may return null for a default reader, so the NullPointerException
			// from getAddress is also caught and shown as unknown.
			ret += ", BluetoothDevice: " + getBluetoothDevice().getAddress();
		} catch (Exception e) {
			Log.w(TAG, "getBluetoothDevice() failed in toString() method.", e);
			ret += ", BluetoothDevice: unknown";
		}
		ret += "]";
		return ret;
	}
}
