package com.norneVio;

/**
 * An ad source: the app id that its SDK is set up with.
 */
public class ADSourceParam {

    /**
     * Fixed at construction; nothing here checks it for null or empty.
     */
    private final String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
