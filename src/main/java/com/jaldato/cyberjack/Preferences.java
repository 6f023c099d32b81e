package com.jaldato.cyberjack;

/**
 *	Some class to hold some preferences.
 * 
 */
class Preferences {
	/**
	 * Enables/disables logging. Set to false to disable logging.
	 */
	public static volatile boolean D = true;
}
