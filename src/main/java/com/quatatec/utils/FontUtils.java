package com.quatatec.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Puts the app's font in place of one of Typeface's static fonts (DEFAULT, MONOSPACE, ...), so
 * every view that uses that font draws with the app's font.
 */
public class FontUtils {

	/** The app's font, under assets/. */
	public static final String appFont = "fonts/AppFont.ttf";
	public static final int STYLE_NORMAL = Typeface.NORMAL;

	/** Replaces Typeface.<staticFieldName> with the font in the given asset. */
	public static void setDefaultFont(Context context, String staticFieldName, String fontAssetName) {
		replaceFont(staticFieldName, Typeface.createFromAsset(context.getAssets(), fontAssetName));
	}

	/** Replaces Typeface.<staticFieldName> with the app's font in the given style. */
	public static void applyFont(Context context, String staticFieldName, int style) {
		replaceFont(staticFieldName, Typeface.create(Typeface.createFromAsset(context.getAssets(), appFont), style));
	}

	private static void replaceFont(String staticFieldName, Typeface typeface) {
		try {
			Field field = Typeface.class.getDeclaredField(staticFieldName);
			field.setAccessible(true);
			field.set(null, typeface);
		} catch (Exception e) {
			// A runtime that keeps the field final leaves the system font in place.
			AppHelper.logError("FontUtils", "" + e);
		}
	}
}
