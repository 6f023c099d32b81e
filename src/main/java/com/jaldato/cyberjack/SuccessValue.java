/*
 * Outcome of a transmission; DataResponse parcels it by constant name.
 */
package com.jaldato.cyberjack;

enum SuccessValue {
	SUCCESS, NOT_CONNECTED, BROKEN_RESPONSE
}
