package com.norneVio;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.libVigame.VigameLoader;
import com.norneVio.ADAgents.HeadlineExpressBanner;

import java.util.HashMap;

/**
 * Loads ad sources, opens banners through the agent, and puts the ads' views on the current
 * activity.
 */
public class ADManager {

    private static ADManager instance = null;

    private BaseADAgent agent = null;
    private boolean sourceLoaded = false;
    private final HashMap<String, View> shownViews = new HashMap<String, View>();

    public static ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        // Each init replaces the agent and clears sourceLoaded, so loadAdSource must run again
        // afterwards. Until init has run, agent is null, so loadAdSource and openBanner must not
        // come first.
        agent = new HeadlineExpressBanner();
        agent.mActivity = activity;
        sourceLoaded = false;
    }

    public void loadAdSource(String appId) {
        agent.loadAdSource(new ADSourceParam(appId));
        // This is set only after the agent's loadAdSource returns. If that call throws,
        // isAwakenADSuitable stays false.
        sourceLoaded = true;
    }

    public ADParam openBanner(String code) {
        ADParam param = new ADParam("banner", code);
        // The load and the open use the same ADParam, and it is returned so the caller can read
        // the status the agent sets on it.
        agent.loadBanner(param);
        agent.openBanner(param);
        return param;
    }

    /**
     * Adds the ad's view at the bottom of the current activity, heightDp high.
     */
    public void showAd(String name, String type, View view, float heightDp) {
        // Any view already shown under this name is removed first, so one name never has two views
        // on screen.
        closeAd(name);
        // This uses the loader's current activity, not the agent's mActivity.
        Activity activity = VigameLoader.mActivity;
        // Converts dp to px, rounded to nearest: 50 dp at density 2.75 is 137.5, plus 0.5 is 138
        // px.
        int height = (int) (heightDp * activity.getResources().getDisplayMetrics().density + 0.5f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        activity.addContentView(view, params);
        shownViews.put(name, view);
    }

    /**
     * Only takes the view away: the agent's closeBanner calls this, so it does not call the agent.
     */
    public void closeAd(String name) {
        View view = shownViews.remove(name);
        // A view that is already detached, with no parent, is only dropped from the map.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * An ad on coming back from the background needs a loaded ad source.
     */
    public boolean isAwakenADSuitable() {
        return sourceLoaded;
    }
}
