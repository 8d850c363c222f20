/*
 * Holds one ad placement's kind and code, both fixed when it is built, and a status string that
 * starts null and is replaced by whichever setter ran last. The agent reports load success or
 * failure, show, click and close this way, and callers read the result back through getStatus.
 */
package com.norneVio;

/**
 * One ad placement ("banner", ...) with its code id, and the status that the agent reports on it.
 */
public class ADParam {

    public static final String STATUS_LOAD_SUCCESS = "loadSuccess";
    public static final String STATUS_LOAD_FAILURE = "loadFailure";
    public static final String STATUS_SHOW = "show";
    public static final String STATUS_CLICKED = "clicked";
    public static final String STATUS_CLOSED = "closed";

    private final String ad;
    private final String code;
    /**
     * Null until the agent reports anything, so a caller must treat null as nothing reported yet.
     */
    private String status = null;

    public ADParam(String ad, String code) {
        this.ad = ad;
        this.code = code;
    }

    public String getAD() {
        return ad;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatusLoadSuccess() {
        status = STATUS_LOAD_SUCCESS;
    }

    public void setStatusLoadFailure() {
        status = STATUS_LOAD_FAILURE;
    }

    public void setStatusShow() {
        status = STATUS_SHOW;
    }

    public void setStatusClicked() {
        status = STATUS_CLICKED;
    }

    public void setStatusClosed() {
        status = STATUS_CLOSED;
    }
}
