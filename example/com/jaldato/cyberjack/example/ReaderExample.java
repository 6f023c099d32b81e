/*
 * Runs the library's client flow once under Robolectric and prints each step. It registers a
 * paired default reader with ConnectionService and binds the singleton service. It then connects
 * the default reader, resets the card, sends two commands and shuts down in reverse order.
 * Listener events arrive synchronously inside each reader call.
 */
package com.jaldato.cyberjack.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.jaldato.cyberjack.ConnectionService;
import com.jaldato.cyberjack.Data;
import com.jaldato.cyberjack.SmartCardReader;
import com.jaldato.cyberjack.SmartCardReaderService;
import com.jaldato.cyberjack.TLV;
import com.jaldato.cyberjack.listeners.ServiceBindCallback;
import com.jaldato.cyberjack.listeners.StateChangedEvent;
import com.jaldato.cyberjack.listeners.StateChangedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does with the library: bind the cyberJack service, use the default reader, unbind.
 * The cyberJack app and its reader are the stand-in {@link ConnectionService}.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
	@Test
	public void useTheDefaultReader() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter()
				.getRemoteDevice("00:11:22:33:44:55");
		// install must come before bind, because it registers the package and the service that
		// answers the bind intent.
		ConnectionService cyberJack = ConnectionService.install(app);
		cyberJack.addReader(device);
		cyberJack.setDefaultReader(device);
		System.out.println("cyberJack app installed, default reader " + device.getAddress());

		SmartCardReaderService service = SmartCardReaderService.getInstance(app);
		service.bind(new ServiceBindCallback() {
			@Override
			public void onBound() {
				System.out.println("bound to the cyberJack service");
			}

			@Override
			public void onBindFailed() {
				System.out.println("bind failed");
			}
		});
		// Runs the queued bind result, so onBound has fired before the reader is fetched;
		// getDefaultReader on an unbound service throws ServiceNotBoundException.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("default reader set: " + service.isDefaultReaderSet());

		SmartCardReader reader = service.getDefaultReader();
		System.out.println("reader: " + reader);
		reader.addStateChangedListener(new StateChangedListener() {
			@Override
			public void onStateChanged(StateChangedEvent event) {
				System.out.println("  " + event);
			}
		});
		// The listener prints CONNECTING, CONNECTED, then CARD_INSERTED, since ConnectionService
		// starts with a card inserted.
		System.out.println("connected: " + reader.connect());
		System.out.println("ATR: " + reader.cardReset());
		// Card commands are answered only in CARD_POWERED, which cardReset reaches; the reply
		// repeats the command followed by 90 00.
		System.out.println("SELECT MF reply: " + reader.transmit("00 A4 00 0C 02 3F 00").getHexMessage());

		// The echo destination returns the same bytes: tag 5A with the two bytes 12 34, then tag
		// 5F with the one byte 07, so the next line prints 07.
		Data echo = reader.transmit(new Data(Data.DAD_ECHO, new byte[] {0x5A, 0x02, 0x12, 0x34, 0x5F, 0x01, 0x07}));
		System.out.println("tag 5F from the echoed TLV: " + new Data(new TLV(echo).getTagData("5F")).getHexMessage());

		reader.cardDeactivate();
		System.out.println("card deactivated");
		reader.disconnect();
		System.out.println("disconnected");
		System.out.println("unbound: " + service.unbind());
	}
}
