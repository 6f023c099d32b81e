package com.jaldato.cyberjack;

parcelable ConnectResponse;
