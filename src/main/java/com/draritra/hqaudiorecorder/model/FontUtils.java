/*
 * Walks a view tree and gives every TextView in it one shared sans-serif face, created on first
 * use.
 */
package com.draritra.hqaudiorecorder.model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the text of a view tree the Roboto face, which Android serves as the "sans-serif" family.
 */
public class FontUtils {

	private static Typeface sRoboto;

	/*
	 * Sets the face on the view if it shows text (buttons and chronometers too) and on every view
	 * below it
	 */
	public static void setRobotoFont(Context context, View view) {
		if (sRoboto == null) {
			sRoboto = Typeface.create("sans-serif", Typeface.NORMAL);
		}
		// Groups are recursed into but never styled themselves; leaf TextViews, buttons included,
		// get the face.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setRobotoFont(context, group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(sRoboto);
		}
	}
}
