/*
 * Holds one recording's name, date and size, each kept as a plain string.
 */
package com.draritra.hqaudiorecorder.model;

public class Recording {

	public String mRecName;
	public String mRecDate;
	public String mRecSize;
}
