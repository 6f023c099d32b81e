/*
 * Stand-in for the cyberJack app's service and the reader behind it. The real app and the reader
 * are outside this project; this one lives in the Robolectric process and answers the library's
 * AIDL calls from its own state: the paired readers, the default one, which connection holds a
 * reader, and the card in the reader.
 */
package com.jaldato.cyberjack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionService extends IConnectionService.Stub {
	static final String ATR = "3B 88 80 01 00 00 00 00 77 81 81 00 7E";
	private static final String STATUS_OK = "90 00";

	private final List<BluetoothDevice> readers = new ArrayList<BluetoothDevice>();
	private final Map<BluetoothDevice, Connection> holders = new HashMap<BluetoothDevice, Connection>();
	private final boolean debugEnabled = true;
	private BluetoothDevice defaultReader;
	private boolean cardInserted = true;

	/**
	 * Puts the cyberJack app on the Robolectric device, with this as the service that binds.
	 */
	public static ConnectionService install(Application app) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = Constants.URI_PACKAGE;
		packageInfo.versionCode = 1;
		shadowOf(app.getPackageManager()).installPackage(packageInfo);

		ConnectionService service = new ConnectionService();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Constants.INTENT_SERVICE,
				new ComponentName(Constants.URI_PACKAGE, ConnectionService.class.getName()), service);
		return service;
	}

	public void addReader(BluetoothDevice device) {
		readers.add(device);
	}

	public void setDefaultReader(BluetoothDevice device) {
		defaultReader = device;
	}

	public void setCardInserted(boolean inserted) throws RemoteException {
		cardInserted = inserted;
		for (Connection connection : holders.values()) {
			connection.changeState(inserted ? State.CARD_INSERTED : State.CONNECTED);
		}
	}

	@Override
	public IConnection getConnection(int version, BluetoothDevice device) {
		return new Connection(device);
	}

	@Override
	public boolean isDefaultReaderSet() {
		return defaultReader != null;
	}

	@Override
	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	private final class Connection extends IConnection.Stub {
		private final BluetoothDevice device;
		private IConnectionCallback callback;
		private BluetoothDevice reader;
		private State state = State.DISCONNECTED;

		Connection(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void setCallback(IConnectionCallback callback) {
			this.callback = callback;
		}

		@Override
		public ConnectResponse connect() throws RemoteException {
			BluetoothDevice target = getBluetoothDevice();
			if (reader != null) {
				return ConnectResponse.ALREADY_GOT_INIT;
			} else if (target == null) {
				return ConnectResponse.DEFAULT_READER_NOT_SET;
			} else if (!readers.contains(target)) {
				return ConnectResponse.READER_NOT_FOUND;
			} else if (holders.containsKey(target)) {
				return ConnectResponse.READER_IN_USE;
			}
			reader = target;
			holders.put(reader, this);
			changeState(State.CONNECTING);
			changeState(State.CONNECTED);
			if (cardInserted) {
				changeState(State.CARD_INSERTED);
			}
			return ConnectResponse.SUCCESS;
		}

		@Override
		public DataResponse transmit(Data data) throws RemoteException {
			if (reader == null) {
				return new DataResponse(SuccessValue.NOT_CONNECTED, null);
			}
			return new DataResponse(SuccessValue.SUCCESS, new Data(data.getSad(), data.getDad(), answer(data)));
		}

		/** The reader's answer to a command, by the command's destination. */
		private String answer(Data data) throws RemoteException {
			switch (data.getDad()) {
			case Data.DAD_READER:
				if (data.equals(Data.SAPReaderActions.cardReset)) {
					if (!cardInserted) {
						return "64 00";
					}
					changeState(State.CARD_POWERED);
					return ATR + " " + STATUS_OK;
				} else if (data.equals(Data.SAPReaderActions.cardDeactivate)) {
					changeState(cardInserted ? State.CARD_INSERTED : State.CONNECTED);
					return STATUS_OK;
				}
				return "6D 00";
			case Data.DAD_ECHO:
				return data.getHexMessage();
			case Data.DAD_CARD:
				return state == State.CARD_POWERED ? data.getHexMessage() + " " + STATUS_OK : "69 85";
			default:
				return "6A 00";
			}
		}

		@Override
		public void disconnect() throws RemoteException {
			holders.remove(reader);
			reader = null;
			changeState(State.DISCONNECTED);
		}

		@Override
		public BluetoothDevice getBluetoothDevice() {
			return device != null ? device : defaultReader;
		}

		void changeState(State next) throws RemoteException {
			State previous = state;
			if (previous == next) {
				return;
			}
			state = next;
			if (callback != null) {
				callback.onStateChanged(next, previous);
			}
		}
	}
}
