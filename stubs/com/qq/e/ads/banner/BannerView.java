package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * 替身(stand-in):腾讯广点通(GDT)广告 SDK 在此不可得。没有广告网络，
 * loadAD 总是以 onNoAD 回应。
 */
public class BannerView extends FrameLayout {

	/** 没有广告网络时的错误码 */
	public static final int NO_AD_NETWORK = -1;

	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	/**
	 * In this stub, loadAD makes no request and at once calls onNoAD with -1. The real SDK banner
	 * requests an ad over the network.
	 */
	public void loadAD() {
		listener.onNoAD(NO_AD_NETWORK);
	}
}
