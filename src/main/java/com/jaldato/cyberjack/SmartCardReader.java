package com.jaldato.cyberjack;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

import com.jaldato.cyberjack.exceptions.NotConnectedException;
import com.jaldato.cyberjack.exceptions.ResetException;
import com.jaldato.cyberjack.listeners.StateChangedListener;

/**
 * This is the interface for REINER SCT smart card readers.
 * For multiple readers, multiple instances must be created.
 * 
 */
public interface SmartCardReader {
	/**
	 * Tries to connect to the Bluetooth device.
	 * 
	 * @return true on success
	 * @throws RemoteException
	 * @throws NotConnectedException
	 */
	boolean connect() throws RemoteException, NotConnectedException;
	
	/**
	 * Transmits the specified Data to the smart card reader and returns the
	 * Data from the device as reply.
	 * 
	 * The message will be converted to a byte[] using HexByteArray.getByteArray().
	 * @see HexByteArray#getByteArray(String)
	 * 
	 * @param hexMessage Data to be transmitted.
	 * @return Reply data.
	 * @throws NotConnectedException
	 */
	Data transmit(String hexMessage) throws NotConnectedException, RemoteException;
	
	/**
	 * Transmits the specified Data to the smart card reader and returns the
	 * Data from the device as reply.
	 * 
	 * @param message Data to be transmitted.
	 * @return Reply data.
	 * @throws RemoteException
	 * @throws NotConnectedException
	 */
	Data transmit(byte[] message) throws NotConnectedException, RemoteException;
		
	/**
	 * Transmits the specified Data to the smart card reader and returns the
	 * Data from the device as reply.
	 * 
	 * @param data Data to be transmitted.
	 * @return Reply data.
	 * @throws RemoteException
	 * @throws NotConnectedException
	 */
	Data transmit(Data data) throws RemoteException, NotConnectedException;

	/**
	 * Disconnects from the Bluetooth device (if {@link #connect()} was called
	 * before) and allows other applications to connect to this device.
	 */
	void disconnect() throws RemoteException;
	
	/**
	 * Sends the cardReset command.
	 * @return Tests the return Data for "90 01" or "90 00" and returns Data hex string without those
	 */
	String cardReset() throws NotConnectedException, ResetException, RemoteException;
	
	/**
	 * Sends the cardDeactivate command.
	 */
	void cardDeactivate() throws NotConnectedException, RemoteException;
		
	/**
	 * Gets the smart card readers current state.
	 * 
	 * @return The current state.
	 */
	State getCurrentState();
		
	/**
	 * Gets the Bluetooth Device used for this smart card reader.
	 * 
	 * @return Bluetooth Device.
	 */
	BluetoothDevice getBluetoothDevice();
	
	/**
	 * Gets whether default reader is used (true) or not (false).
	 * If true, BluetoothDevice was null when it was created, and if requested
	 * it is retrieved from the cyberjack service, so this object uses
	 * the reader selected in cyberjack app.
	 * @return true if the default reader is used
	 */
	boolean usesDefaultDevice();
	
	/**
	 * Adds a StateChangedListener.
	 */
	void addStateChangedListener(StateChangedListener stateChangedListener);
	
	/**
	 * Removes a StateChangedListener (if it was added before).
	 */
	void removeStateChangedListener(StateChangedListener stateChangedListener);
}
