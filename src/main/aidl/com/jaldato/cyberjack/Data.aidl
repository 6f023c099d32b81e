package com.jaldato.cyberjack;

parcelable Data;
