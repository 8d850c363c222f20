/*
 * Serves banner ads through the TTAdSdk express-ad API for the ADManager framework. loadBanner
 * reports success at once; openBanner makes the real request, renders the first returned ad, and
 * on render success hands the view to ADManager, while a 30-second timer closes the banner if no
 * render arrives. bannerParam holds the param of the current banner; removeBanner clears it and
 * cancels the timer, so callbacks arriving after a close change no status. The interstitial, offer
 * wall, splash and video methods do nothing.
 */
package com.norneVio.ADAgents;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.libVigame.VigameLog;

import java.util.List;

public
class HeadlineExpressBanner extends BaseADAgent {
	public static final String TAG = "HeadlineExpressBanner";
	
	/**
	 * Set by openBanner and cleared by removeBanner; the interaction callbacks check it so a
	 * closed banner reports nothing.
	 */
	ADParam bannerParam;

	/**
	 * A 30 s timer that openBanner always posts. Unless the banner renders or removeBanner runs
	 * first, it reports load failure on the current param and closes the banner.
	 */
	private Handler handler = new Handler();
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (bannerParam != null) {
				bannerParam.setStatusLoadFailure();
			}
			removeBanner();
		}
	};

	@Override
	public void loadAdSource(ADSourceParam param) {
		ADHeadLineAPI.getInstance().init(mActivity, param.getAppId());
	}


	@Override
	public void loadBanner(ADParam param) {
		// Nothing is fetched here; the request happens in openBanner, so this success does not
		// mean an ad is available.
		param.setStatusLoadSuccess();
	}
	
	

	@Override
	public void openBanner(final ADParam param) {
		bannerParam = param;
		VigameLog.i(TAG, "openBanner --- ");

		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		float density = metrics.density;
		// Width in dp: 1080 px at density 3.0 gives 360, rounded by + 0.5 before the cast; height
		// 0 is passed for the accepted size.
		double screenWidth = metrics.widthPixels / density;
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(param.getCode())
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize((int) (screenWidth + 0.5), 0)
				.build();

		TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(mActivity);

		adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				param.setStatusLoadFailure();
				VigameLog.i(TAG, "loadBannerExpressAd --- load error id = " + code + "  message = " + message);
				// closeBanner also cancels the timer and marks the param closed.
				closeBanner(param);
			}

			@Override
			public void onNativeExpressAdLoad(final List<TTNativeExpressAd> ads) {

				VigameLog.i(TAG, "loadBannerExpressAd --- onNativeExpressAdLoad");
				// An empty result sets no status here. The timer reports failure after 30 s, unless
				// a banner renders first.
				if (ads == null || ads.isEmpty()) {
					return;
				}
				param.setStatusLoadSuccess();
				TTNativeExpressAd bannerAd = ads.get(0);
				bannerAd.render();
				bannerAd.setSlideIntervalTime(30 * 1000);
				bindAdListener(bannerAd);
			}
		});
		// Posted after the request, so it also covers a listener that receives no ads;
		// removeCallbacks cancels every pending copy, including ones from earlier openBanner
		// calls.
		handler.postDelayed(timeoutRunnable, 30000);
	}

	@Override
	public void closeBanner(ADParam param) {
		removeBanner();
		param.setStatusClosed();
		VigameLog.i(TAG, "loadBannerExpressAd --- closeBanner ");
	}

	/**
	 * Unlike closeBanner it sets no status on the param; the timer, the dislike callback and
	 * closeBanner all go through here.
	 */
	final void removeBanner() {
		bannerParam = null;
		ADManager.getInstance().closeAd("banner");
		handler.removeCallbacks(timeoutRunnable);
	}

	final void bindAdListener(TTNativeExpressAd ttBannerAd) {
		ttBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				VigameLog.i(TAG, "onAdClicked --- ");
				if(bannerParam != null){
					bannerParam.setStatusClicked();
				}
			}

			@Override
			public void onAdShow(View view, int type) {
				VigameLog.i(TAG, "onAdShow --- ");
				if(bannerParam != null){
					bannerParam.setStatusShow();
				}
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				// Only logs; the pending timer then reports failure and closes the banner.
				VigameLog.i(TAG, "onRenderFail --- ");
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				// Ignored after removeBanner; otherwise the timer is cancelled and ADManager
				// receives the rendered view and its height.
				if(bannerParam != null){
					handler.removeCallbacks(timeoutRunnable);
					ADManager.getInstance().showAd(bannerParam.getAD(), "banner", view, height);
				}
			}
		});
		bindDislike(ttBannerAd);
	}

	private void bindDislike(TTNativeExpressAd ad) {
		ad.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onSelected(int position, String value) {
				// 用户选择不喜欢原因后，移除广告展示
				VigameLog.i(TAG, "setDislikeCallback   onSelected --- " + " value = " + value);
				removeBanner();
			}

			@Override
			public void onCancel() {
				VigameLog.i(TAG, "setDislikeCallback   onCancel --- ");
			}

			@Override
			public void onRefuse() {
				VigameLog.i(TAG, "setDislikeCallback  onRefuse");
				// Refusing removes the banner the same way as choosing a dislike reason.
				removeBanner();
			}
		});
	}

	@Override
	public void loadIntersitial(ADParam param) {

	}

	@Override
	public void openIntersitial(ADParam param) {

	}

	@Override
	public void closeIntersitial(ADParam param) {

	}

	@Override
	public void loadOfferWall(ADParam param) {

	}

	@Override
	public void openOfferWall(ADParam param) {

	}

	@Override
	public void loadSplash(ADParam param) {

	}

	@Override
	public void openSplash(ADParam param) {

	}

	@Override
	public void loadVideo(ADParam param) {

	}

	@Override
	public void openVideo(ADParam param) {

	}

	@Override
	public void closeVideo(ADParam param) {

	}

	@Override
	public String getAgentName() {
		return "headlineUBanner";
	}

}
