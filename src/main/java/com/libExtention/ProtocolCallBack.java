package com.libExtention;

/**
 * Told what the player answered on the user agreement.
 */
public interface ProtocolCallBack {

    void onUserAgree();

    void onUserDecline();
}
