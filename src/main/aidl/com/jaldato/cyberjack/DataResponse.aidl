package com.jaldato.cyberjack;

parcelable DataResponse;
