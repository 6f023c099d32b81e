/*
 * Drives SmartCardReaderService and its readers against the in-process ConnectionService. It
 * covers binding with and without the app installed, reader lookup, connect states and their
 * events, transmission and card reset, and the activity intents. Each test resets the service
 * singleton. bindDefaultReader then installs the app with one paired default reader and binds
 * before any reader call.
 */
package com.jaldato.cyberjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;

import com.jaldato.cyberjack.exceptions.NotConnectedException;
import com.jaldato.cyberjack.exceptions.ResetException;
import com.jaldato.cyberjack.exceptions.ServiceNotBoundException;
import com.jaldato.cyberjack.listeners.ServiceBindCallback;
import com.jaldato.cyberjack.listeners.StateChangedEvent;
import com.jaldato.cyberjack.listeners.StateChangedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartCardReaderServiceTest {
	private Application app;
	private SmartCardReaderService service;
	private ConnectionService cyberJack;
	private BluetoothDevice paired;
	private BluetoothDevice unknown;

	@Before
	public void setUp() {
		// getInstance keeps a static instance; clearing it gives each test an unbound service
		// instead of the previous test's.
		ReflectionHelpers.setStaticField(SmartCardReaderService.class, "smartCardReaderService", null);
		app = RuntimeEnvironment.getApplication();
		service = SmartCardReaderService.getInstance(app);
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		paired = adapter.getRemoteDevice("00:11:22:33:44:55");
		unknown = adapter.getRemoteDevice("00:11:22:33:44:66");
	}

	private String bind() {
		// A one-element array lets the callback write the result; "no answer" stays if neither
		// callback runs.
		final String[] result = {"no answer"};
		service.bind(new ServiceBindCallback() {
			@Override
			public void onBound() {
				result[0] = "bound";
			}

			@Override
			public void onBindFailed() {
				result[0] = "failed";
			}
		});
		// The bind result is posted to the main looper; idling runs it before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	/** Installs the cyberJack app with one paired reader as the default, and binds. */
	private SmartCardReader bindDefaultReader() throws Exception {
		cyberJack = ConnectionService.install(app);
		cyberJack.addReader(paired);
		cyberJack.setDefaultReader(paired);
		assertEquals("bound", bind());
		return service.getDefaultReader();
	}

	@Test
	public void bindAndUnbind() throws Exception {
		try {
			service.getDefaultReader();
			fail();
		} catch (ServiceNotBoundException expected) {
		}
		assertFalse(service.isServiceAvaliable());
		// Nothing is installed yet, so binding reports failure.
		assertEquals("failed", bind());

		SmartCardReader reader = bindDefaultReader();
		assertTrue(service.isBound());
		assertTrue(reader.connect());
		// Unbinding disconnects the open reader; a second unbind returns false.
		assertTrue(service.unbind());
		assertEquals(State.DISCONNECTED, reader.getCurrentState());
		assertFalse(service.isBound());
		assertFalse(service.unbind());
	}

	@Test
	public void readers() throws Exception {
		SmartCardReader defaultReader = bindDefaultReader();
		assertTrue(service.isDefaultReaderSet());
		assertTrue(defaultReader.usesDefaultDevice());
		assertEquals(paired, defaultReader.getBluetoothDevice());
		assertTrue(defaultReader.toString().contains("00:11:22:33:44:55"));

		// A reader is made for any device; an unpaired one fails only at connect.
		SmartCardReader chosen = service.getReader(unknown);
		assertFalse(chosen.usesDefaultDevice());
		assertEquals(unknown, chosen.getBluetoothDevice());
		assertEquals(unknown, service.getReaderFromData(new Intent().putExtra("Device", unknown)).getBluetoothDevice());
		assertNull(service.getReaderFromData(new Intent()));

		// The service is asked each time, so clearing the default shows without rebinding.
		cyberJack.setDefaultReader(null);
		assertFalse(service.isDefaultReaderSet());
	}

	@Test
	public void connectReportsEachStateChange() throws Exception {
		final SmartCardReader reader = bindDefaultReader();
		final List<StateChangedEvent> events = new ArrayList<StateChangedEvent>();
		StateChangedListener listener = new StateChangedListener() {
			@Override
			public void onStateChanged(StateChangedEvent event) {
				events.add(event);
				if (event.getState() == State.DISCONNECTED) {
					// The listener drops itself on DISCONNECTED, so the reconnect below adds no
					// events and the count stays 4.
					reader.removeStateChangedListener(this);
				}
			}
		};
		reader.addStateChangedListener(listener);
		assertTrue(reader.connect());
		// Each event holds the new state, then the previous one; CARD_INSERTED follows because
		// ConnectionService starts with a card inserted.
		assertEquals(Arrays.asList(new StateChangedEvent(reader, State.CONNECTING, State.DISCONNECTED),
				new StateChangedEvent(reader, State.CONNECTED, State.CONNECTING),
				new StateChangedEvent(reader, State.CARD_INSERTED, State.CONNECTED)), events);
		assertEquals(State.CARD_INSERTED, reader.getCurrentState());
		// Connecting an already connected reader again still returns true.
		assertTrue(reader.connect());

		// A second reader for the same device gets false, because the first connection still holds
		// the device.
		assertFalse(service.getReader(paired).connect());

		reader.disconnect();
		assertEquals(new StateChangedEvent(reader, State.DISCONNECTED, State.CARD_INSERTED), events.get(3));
		assertTrue(reader.connect());
		assertEquals(4, events.size());
		reader.disconnect();
		assertEquals(State.DISCONNECTED, reader.getCurrentState());
	}

	@Test
	public void connectFailsWithoutReader() throws Exception {
		bindDefaultReader();
		try {
			// The unknown device was never added as a reader, and once the default is cleared no
			// device is left; both cases make connect throw NotConnectedException.
			service.getReader(unknown).connect();
			fail();
		} catch (NotConnectedException expected) {
		}
		cyberJack.setDefaultReader(null);
		try {
			service.getDefaultReader().connect();
			fail();
		} catch (NotConnectedException expected) {
		}
	}

	@Test
	public void transmitAndCardActions() throws Exception {
		SmartCardReader reader = bindDefaultReader();
		reader.connect();
		// cardReset powers the card and gives the ATR without the trailing 90 00 that
		// ConnectionService appends.
		assertEquals(ConnectionService.ATR, reader.cardReset());
		assertEquals(State.CARD_POWERED, reader.getCurrentState());

		// Each overload sends to the card, whose reply repeats the command followed by 90 00 while
		// the card is powered.
		assertEquals("00 A4 04 00 90 00", reader.transmit("00 a4 04 00").getHexMessage());
		assertEquals("00 B0 90 00", reader.transmit(new byte[] {0x00, (byte) 0xB0}).getHexMessage());
		assertEquals("80 CA 90 00", reader.transmit(new Data("80 CA")).getHexMessage());

		reader.cardDeactivate();
		assertEquals(State.CARD_INSERTED, reader.getCurrentState());

		// Removing the card drops the state to CONNECTED; a reset is then answered with 64 00 and
		// throws ResetException.
		cyberJack.setCardInserted(false);
		try {
			reader.cardReset();
			fail();
		} catch (ResetException expected) {
		}

		// Once disconnected, transmit throws NotConnectedException.
		reader.disconnect();
		try {
			reader.transmit("00 A4 04 00");
			fail();
		} catch (NotConnectedException expected) {
		}
	}

	@Test
	public void cyberJackScreens() {
		// These intents need neither the installed app nor binding; the test reads back the action
		// or data of each started activity.
		assertTrue(service.startPreferenceActivity());
		assertEquals("com.jaldato.intent.PREFERENCES", shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(service.startDownloadActivity());
		assertEquals("market://details?id=com.jaldato.cyberjack",
				shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals("com.jaldato.intent.DEVICE_CHOOSER", service.getDeviceChooserActivityIntent().getAction());
	}
}
