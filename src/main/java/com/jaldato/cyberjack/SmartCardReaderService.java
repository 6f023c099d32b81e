package com.jaldato.cyberjack;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.jaldato.cyberjack.exceptions.ServiceNotBoundException;
import com.jaldato.cyberjack.listeners.ServiceBindCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that binds to the cyberJack service. Readers it hands out are tracked
 * through weak references, so unbinding can disconnect them without keeping them alive.
 */
public final class SmartCardReaderService {
    private static final String TAG = "RSCT SmartCardReaderService";
    private static final int MIN_SERVICE_VERSION = 1;

    private static SmartCardReaderService smartCardReaderService;

    private final Context context;
    private final Object bindLock = new Object();
    private final SmartCardReaderServiceConnection serviceConnectionSmartCard = new SmartCardReaderServiceConnection(this);
    private final List<WeakReference<SmartCardReader>> ctReaders = new ArrayList<WeakReference<SmartCardReader>>();

    private IConnectionService connectionService = null;
    /**
     * Callers waiting for an asynchronous connection. onConnected or onDisconnected answers each
     * one once, then clears the list.
     */
    private List<ServiceBindCallback> bindCallbacks = new ArrayList<ServiceBindCallback>();

    private SmartCardReaderService(Context ctx) {
        context = ctx;
    }

    /**
     * Returns SmartCardReaderService
     * @param ctx Application context
     * @return Service
     */
    public synchronized static SmartCardReaderService getInstance(Context ctx) {
        if (smartCardReaderService == null) {
            if (ctx == null) {
                throw new NullPointerException("Given context is null.");
            }

            // The application context is stored so the singleton does not hold an Activity. Later
            // calls ignore ctx, so a null context is only rejected on the first call.
            smartCardReaderService = new SmartCardReaderService(ctx.getApplicationContext());
        }
        return smartCardReaderService;
    }

    /**
     * Binds the SmartCardReaderService to this object
     * Needs to be called before using other methods.
     * Make sure that you call {@link #unbind()} if service is no longer needed.
     */
    public void bind(ServiceBindCallback bindingCallback) {
        synchronized (bindLock) {
            if (isBound()) {
                if (Preferences.D) {
                    Log.d(TAG, "Service is already bound");
                }
                // When already bound, the callback fires synchronously and is not queued.
                bindingCallback.onBound();
                return;
            }

            // Arms the connection so that onServiceConnected accepts the next delivery. This must
            // happen before bindService, or that delivery would be dropped.
            serviceConnectionSmartCard.resetAwaitConnection();

            if (!isServiceAvaliable()) {
                if (Preferences.D) {
                    Log.w(TAG, "Service is not avaliable for binding");
                }
                bindingCallback.onBindFailed();
                return;
            }

            if (Preferences.D) Log.d(TAG, "Bind to Service.");

            // bindService only starts binding; onBound arrives later through onConnected. A
            // refused bind reports failure at once and queues nothing.
            if (!context.bindService(Constants.INTENT_SERVICE, serviceConnectionSmartCard, Context.BIND_AUTO_CREATE)) {
                // Unable to bind
                bindingCallback.onBindFailed();
                return;
            }

            // The callback is queued under bindLock. onConnected takes the same lock, so it cannot
            // run its loop before the callback is added.
            bindCallbacks.add(bindingCallback);
        }
    }

    /**
     * Unbinds the Service.
     * @return True if the service was bound and is now unbound
     */
    public boolean unbind() {
        return doUnbindService();
    }

    /**
     * Check if the SmartCardReaderService is connected
     * @return If the Service is currently bound
     */
    public boolean isBound() {
        synchronized (bindLock) {
            return connectionService != null;
        }
    }

    /**
     * Return a SmartCardReader for the default reader
     * Service needs to connect before use
     * @return Reader for the default device
     * @throws ServiceNotBoundException If service isn't bound
     * @throws RemoteException If Service isn't accessible
     */
    public SmartCardReader getDefaultReader() throws RemoteException, ServiceNotBoundException {
        return getReader(null);
    }

    /**
     * Returns a SmartCardReader instance for the reader in the given data
     * @param data Data given from DeviceChooserActivity
     * @return SmartCardReader or null
     * @throws ServiceNotBoundException If service isn't bound
     * @throws RemoteException If Service isn't accessible
     */
    public SmartCardReader getReaderFromData(Intent data) throws RemoteException, ServiceNotBoundException {
        BluetoothDevice dev = getBluetoothDeviceFromData(data);
        if (dev == null) {
            if (Preferences.D) {
                Log.i(TAG, "Returning null - Data didn't contain reader.");
            }
            return null;
        }
        return getReader(dev);
    }


    /**
     * Return a SmartCardReader instance of the given BluetoothDevice
     * @param device BluetoothDevice to use
     * @return SmartCardReader for the device
     * @throws ServiceNotBoundException If service isn't bound
     * @throws RemoteException If Service isn't accessible
     */
    public SmartCardReader getReader(BluetoothDevice device) throws RemoteException, ServiceNotBoundException {
        assureServiceBound();

        // A null device selects the default reader, which is how getDefaultReader works.
        IConnection connection = connectionService.getConnection(Constants.VERSION_CODE, device);
        SmartCardReader reader = new SmartCardReaderImpl(connection, device);

        // Readers have their own lock, separate from bindLock.
        synchronized (ctReaders) {
            ctReaders.add(new WeakReference<SmartCardReader>(reader));
        }

        return reader;
    }

    /**
     * Asks the bound service whether a default reader is set.
     */
    public boolean isDefaultReaderSet() throws RemoteException, ServiceNotBoundException {
        assureServiceBound();
        return connectionService.isDefaultReaderSet();
    }

    /**
     * Check if the cyberJack service is installed on the device.
     * @return True if avaliable and matching the minimum version requirement.
     */
    public boolean isServiceAvaliable() {
        final PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(Constants.URI_PACKAGE, 0);
            // An installed package below MIN_SERVICE_VERSION (1) counts as unavailable.
            if (pi.versionCode < MIN_SERVICE_VERSION) {
                Log.w(TAG, "Service is outdated.");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Service not installed");
            return false;
        }

        Log.d(TAG, "Found packageManager");

        return true;
    }

    /**
     * Start an activity with the Preferences from the CJ Service
     * @return True if successfully startet
     */
    public boolean startPreferenceActivity() {
        return startActivity(Constants.INTENT_PREFERENCE_ACTIVITY);
    }

    /**
     * Start the reiner sct download activity
     */
    public boolean startDownloadActivity() {
        return startActivity(Constants.INTENT_DOWNLOAD_ACTIVITY);
    }

    /**
     * Returns the Intent for the reiner sct DeviceChooserActivity
     * @return Intent of the DeviceChooserActivity
     */
    public Intent getDeviceChooserActivityIntent() {
        return Constants.INTENT_DEVICE_CHOOSER_ACTIVITY;
    }

    private void assureServiceBound() throws ServiceNotBoundException {
        if (!isBound()) {
            ServiceNotBoundException ex = new ServiceNotBoundException();
            Log.e(TAG, "Service not bound.", ex);
            throw ex;
        }
    }

    private boolean doUnbindService() {
        synchronized (bindLock) {
            if (isBound()) {
                // Readers are disconnected while the binding is still held.
                notifyReadersOnDisconnected();
                context.unbindService(serviceConnectionSmartCard);

                // Android does not call onServiceDisconnected for an explicit unbindService, so
                // the state is cleared here.
                connectionService = null;

                return true;
            }
            return false;
        }
    }

    private void notifyReadersOnDisconnected() {
        synchronized (ctReaders) {
            for (WeakReference<SmartCardReader> ctReaderWeakReference : ctReaders) {
                SmartCardReader ctReader = ctReaderWeakReference.get();
                if (ctReader != null) {
                    try {
                        ctReader.disconnect();
                    } catch (RemoteException e) {
                        if (Preferences.D) {
                            Log.w(TAG, "Error closing reader on unbind", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs when the service connection is lost. Pending callbacks get onBindFailed. If not bound,
     * it returns early, so nothing repeats after unbind().
     */
    void onDisconnected() {
        synchronized (bindLock) {
            if (connectionService == null) {
                if (Preferences.D) {
                    Log.i(TAG, "onDisconnected() failed: connectionService was already null.");
                }
                return;
            }

            for (ServiceBindCallback serviceBindingListener : bindCallbacks) {
                if (serviceBindingListener != null) {
                    serviceBindingListener.onBindFailed();
                }
            }

            bindCallbacks.clear();

            connectionService = null;
        }

        // Called after leaving bindLock, so the remote disconnect calls run without holding that
        // lock.
        notifyReadersOnDisconnected();
    }

    void onConnected(IConnectionService connectionService) {
        synchronized (bindLock) {
            this.connectionService = connectionService;

            try {
                // Debug logging follows the service's setting. On a RemoteException the previous
                // value stays.
                Preferences.D = connectionService.isDebugEnabled();
            } catch (RemoteException e) {
                if (Preferences.D) {
                    Log.e(TAG, "Remote exception while setting Callback", e);
                }
            }

            for (ServiceBindCallback serviceBindingListener : bindCallbacks) {
                if (serviceBindingListener != null) {
                    serviceBindingListener.onBound();
                }
            }
            bindCallbacks.clear();
        }
    }

    private BluetoothDevice getBluetoothDeviceFromData(Intent data) {
        // Returns null when the extra is absent. data itself must not be null.
        if (data.hasExtra(Constants.EXTRA_DEVICE)) {
            return data.getParcelableExtra(Constants.EXTRA_DEVICE);
        } else {
            if (Preferences.D) {
                Log.w(TAG, "Data doesn't contain EXTRA_DEVICE.");
            }
            return null;
        }
    }

    private boolean startActivity(Intent intent) {
        // NEW_TASK is required because the context is the application context, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            return true;
        } catch(ActivityNotFoundException e) {
            // False when no installed app handles the intent.
            return false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        synchronized (bindLock) {
            if (connectionService != null) {
                Log.w(TAG, "unbind() was never called.");
                // Fallback unbind if the instance is finalized while still bound.
                doUnbindService();
            }
        }
        super.finalize();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SmartCardReaderService)) return false;

        SmartCardReaderService that = (SmartCardReaderService) o;

        // bindLock is a plain Object compared by identity, so two distinct instances are never
        // equal.
        if (!bindLock.equals(that.bindLock)) return false;
        if (connectionService != null ?
                !connectionService.equals(that.connectionService) :
                that.connectionService != null)
            return false;
        if (!context.equals(that.context)) return false;
        if (ctReaders != null ? !ctReaders.equals(that.ctReaders) : that.ctReaders != null)
            return false;
        if (serviceConnectionSmartCard != null ?
                !serviceConnectionSmartCard.equals(that.serviceConnectionSmartCard) :
                that.serviceConnectionSmartCard != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = context.hashCode();
        result = 31 * result + bindLock.hashCode();
        result = 31 * result +
                (serviceConnectionSmartCard != null ? serviceConnectionSmartCard.hashCode() : 0);
        result = 31 * result + (ctReaders != null ? ctReaders.hashCode() : 0);
        // The hash includes the mutable connectionService, so it changes between bound and
        // unbound.
        result = 31 * result + (connectionService != null ? connectionService.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Reiner SCT SmartCardReaderService is " + (isBound() ? "" : "not ") +
                "bound. " + "(Context = " + context + ")";
    }
}
