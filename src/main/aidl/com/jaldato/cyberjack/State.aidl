package com.jaldato.cyberjack;

parcelable State;
