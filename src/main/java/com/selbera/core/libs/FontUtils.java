package com.selbera.core.libs;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a font from the assets on text views.
 */
public class FontUtils {

	/**
	 * Sets the font on every TextView in the view's tree
	 */
	public static void forceViewFont(View view, String assetPath) {
		if (view instanceof TextView) {
			forceFont((TextView) view, assetPath);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				forceViewFont(group.getChildAt(i), assetPath);
			}
		}
	}

	public static void forceFont(TextView textView, String assetPath) {
		textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), assetPath));
	}
}
