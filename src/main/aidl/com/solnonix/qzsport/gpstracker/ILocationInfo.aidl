package com.solnonix.qzsport.gpstracker;

parcelable ILocationInfo;
