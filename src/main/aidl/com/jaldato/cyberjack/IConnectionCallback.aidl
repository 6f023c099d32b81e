package com.jaldato.cyberjack;

import com.jaldato.cyberjack.State;

interface IConnectionCallback {
	int getVersion();
	void onStateChanged(in State state, in State previous);
	boolean isAlive();
}
