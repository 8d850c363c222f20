/*
 * Declares the load, open and close operations an ad agent implements for each placement kind,
 * each taking an ADParam, plus one that sets up a source from an ADSourceParam and one that names
 * the agent.
 */
package com.norneVio;

import android.app.Activity;

/**
 * An ad agent that ADManager loads and opens ads through.
 */
public abstract class BaseADAgent {

    /**
     * Set from outside rather than through a constructor, since none of the abstract methods
     * receive an activity.
     */
    public Activity mActivity;

    public abstract void loadAdSource(ADSourceParam param);

    public abstract void loadBanner(ADParam param);

    public abstract void openBanner(ADParam param);

    public abstract void closeBanner(ADParam param);

    public abstract void loadIntersitial(ADParam param);

    public abstract void openIntersitial(ADParam param);

    public abstract void closeIntersitial(ADParam param);

    public abstract void loadOfferWall(ADParam param);

    public abstract void openOfferWall(ADParam param);

    public abstract void loadSplash(ADParam param);

    public abstract void openSplash(ADParam param);

    public abstract void loadVideo(ADParam param);

    public abstract void openVideo(ADParam param);

    public abstract void closeVideo(ADParam param);

    public abstract String getAgentName();
}
