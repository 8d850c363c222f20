/*
 * Static wrappers that pass the three ad reports to the shared DataTJManager instance, so callers
 * need no reference to it.
 */
package com.melleTo;

/**
 * The reporter's entry into the analytics manager.
 */
public class DataTJManagerNative {

    /**
     * getInstance creates the manager if needed. Until its init has run it holds no agents, and
     * the call reaches nothing.
     */
    public static void adShowTJ(String sid, String adPositionName, String type, String param) {
        DataTJManager.getInstance().adShowTJ(sid, adPositionName, type, param);
    }

    public static void adClickTJ(String sid, String adPositionName, String type, String param) {
        DataTJManager.getInstance().adClickTJ(sid, adPositionName, type, param);
    }

    public static void adSelfShowTJ(String sid, String adPositionName, String type, String param) {
        DataTJManager.getInstance().adSelfShowTJ(sid, adPositionName, type, param);
    }
}
