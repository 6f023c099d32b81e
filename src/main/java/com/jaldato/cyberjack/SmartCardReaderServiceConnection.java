/*
 * Receives the Android bind callbacks for the cyberJack service and passes them on to the owning
 * SmartCardReaderService. resetAwaitConnection must run before bindService is called.
 * onServiceConnected then turns the binder into an IConnectionService and hands it to onConnected.
 * onServiceDisconnected always forwards to onDisconnected.
 */
package com.jaldato.cyberjack;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class SmartCardReaderServiceConnection implements ServiceConnection {
	private static final String TAG = "RSCT SmartCardReaderServiceConnection";

	private final SmartCardReaderService smartCardReaderService;

	SmartCardReaderServiceConnection(SmartCardReaderService ctService) {
        smartCardReaderService = ctService;
	}

	private volatile boolean waitForConnection = false;

	public void onServiceConnected(ComponentName className, IBinder service) {
		// The flag is checked and cleared under one lock, so each reset lets exactly one connect
		// callback through. Later reconnects without a new bind() are ignored.
		synchronized (this) {
            if (!waitForConnection) {
				return;
            }
		    waitForConnection = false;
        }

        if (Preferences.D) {
            Log.d(TAG, "Attached to Server.");
        }

		IConnectionService connectionService = IConnectionService.Stub.asInterface(service);

		smartCardReaderService.onConnected(connectionService);
	}

	public void onServiceDisconnected(ComponentName className) {
		if (Preferences.D) {
            Log.d(TAG, "Disconnected.");
        }
		smartCardReaderService.onDisconnected();
	}

	synchronized void resetAwaitConnection() {
		waitForConnection = true;
	}

}
