package com.beltatia.w350.utils;

import android.os.SystemClock;

/**
 * Byte helpers for the recorder's frames and a guard against repeated taps.
 */
public class Utils {
	/** 연속 클릭으로 보는 간격 (ms) */
	private static final long DUPLICATE_CLICK_TIME = 600;
	private static long mLastClickTime = -DUPLICATE_CLICK_TIME;

	/** Unsigned big-endian value of the whole array: FF FF is 65535. */
	public static int byteArrayToInt_Big(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) value = (value << 8) | (b & 0xFF);
		return value;
	}

	/** Signed little-endian int32 of bytes 0..3. */
	public static int byteArrayToInt_Little(byte[] bytes) {
		return byteArrayToInt_Little(bytes, 0);
	}

	/** Signed little-endian int32 of bytes offset..offset+3. */
	public static int byteArrayToInt_Little(byte[] bytes, int offset) {
		return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16 | bytes[offset + 3] << 24;
	}

	/** True for a repeat tap within DUPLICATE_CLICK_TIME of the last accepted one. */
	public static boolean duplicateClickCheck() {
		long now = SystemClock.elapsedRealtime();
		if (now - mLastClickTime < DUPLICATE_CLICK_TIME) return true;
		mLastClickTime = now;
		return false;
	}
}
