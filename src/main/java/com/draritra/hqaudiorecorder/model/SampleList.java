/*
 * A single static, non-final style resource id that any caller can read and reassign.
 */
package com.draritra.hqaudiorecorder.model;

import com.draritra.hqaudiorecorder.activities.R;

/**
 * The theme that the Sherlock screens set before inflating their views.
 */
public class SampleList {

	public static int THEME = R.style.Theme_Sherlock;
}
