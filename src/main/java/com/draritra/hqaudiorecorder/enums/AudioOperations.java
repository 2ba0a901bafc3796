/*
 * Lists five audio operations as enum constants: volume, speed, gain, normalization and noise
 * removal.
 */
package com.draritra.hqaudiorecorder.enums;

public enum AudioOperations {
	INCREASE_VOLUME,
	INCREASE_SPEED,
	INCREASE_AUDIO_GAIN,
	NORMALIZE_AUDIO,
	REMOVE_NOISE

}
