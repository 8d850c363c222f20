package com.libPay;

import android.app.Activity;

/**
 * A pay agent, handed in by the game; mActivity is the activity that it pays on.
 */
public abstract class BasePayAgent {

    /**
     * Set from outside; nothing in this class assigns it.
     */
    public Activity mActivity;
}
