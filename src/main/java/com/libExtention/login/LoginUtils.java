package com.libExtention.login;

/**
 * The login module's record of what the player has paid.
 */
public class LoginUtils {

    private static LoginUtils instance = null;

    /** Fen paid so far, as the login module counts it. */
    public int mRechageNum = 0;

    public static LoginUtils getInstance() {
        if (instance == null) {
            instance = new LoginUtils();
        }
        return instance;
    }

    public void eventFee(int fee, String orderId) {
        // The order id is not kept, so two calls for one order count twice.
        mRechageNum += fee;
    }
}
