package com.qq.e.ads.banner;

/**
 * 替身(stand-in):腾讯广点通(GDT)广告 SDK 在此不可得，这里没有广告网络。
 */
public abstract class AbstractBannerADListener {

	public abstract void onNoAD(int errorCode);

	public abstract void onADReceiv();
}
