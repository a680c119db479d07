/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.solnonix.qzsport;

public final class Manifest { 
    public final static class permission {
        public final static String JPUSH_MESSAGE = "com.solnonix.qzsport.permission.JPUSH_MESSAGE";
    }
}
