/*
 * Static helpers that keep string values in one private SharedPreferences file and decode bitmaps
 * from the app's assets.
 */
package com.velridex.thewolf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 缓存与图片工具
 * 
 */
public class Utils {

	private static final String PREFS_NAME = "thewolf";

	/** 从缓存读取,未保存过的返回 null */
	public static String getSharedPreStore(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	/** 保存到缓存 */
	public static void putSharedPreStore(Context context, String key, String value) {
		// commit writes synchronously before it returns, so a read made right afterwards already
		// sees the value.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/** 读取 assets 中的图片 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		// Stays null when the asset can't be opened, after the stack trace is printed;
		// decodeStream also returns null for data it cannot decode.
		Bitmap bitmap = null;
		try {
			InputStream is = context.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
