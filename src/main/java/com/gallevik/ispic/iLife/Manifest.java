/*
 * Holds the app's custom permission name strings as constants, grouped under a nested permission
 * class.
 */
package com.gallevik.ispic.iLife;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.gallevik.ispic.iLife.permission.JPUSH_MESSAGE";
        public static final String RECEIVE_MSG = "com.gallevik.ispic.iLife.permission.RECEIVE_MSG";
    }
}
