/*
 * Shared constants: the interface version, an extra key, the package name and prebuilt intents for
 * the service, device chooser, preferences and download screens.
 */
package com.jaldato.cyberjack;

import android.content.Intent;
import android.net.Uri;

/**
 * Holds all constants for this library.
 * 
 */
final class Constants {
	/**
	 * Version code from AIDL file.
	 */
	public static final int VERSION_CODE = 11;
	
	public static final String EXTRA_DEVICE = "Device";
	public static final String URI_PACKAGE = "com.jaldato.cyberjack";
	/**
	 * Setting the package limits the service intent to the app with this package name.
	 */
	public static final Intent INTENT_SERVICE = new Intent("com.jaldato.intent.SERVICE").setPackage(URI_PACKAGE);
	public static final Intent INTENT_DEVICE_CHOOSER_ACTIVITY = new Intent("com.jaldato.intent.DEVICE_CHOOSER");
	public static final Intent INTENT_PREFERENCE_ACTIVITY = new Intent("com.jaldato.intent.PREFERENCES");
	public static final Intent INTENT_DOWNLOAD_ACTIVITY = getDownloadActivityIntent();
	public static final String CYBERJACK = "cyberJack";

	private static Intent getDownloadActivityIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A view intent for the store details page of the package named by URI_PACKAGE.
		intent.setData(Uri.parse("market://details?id="
				+ Constants.URI_PACKAGE));
        return intent;
	}
}
