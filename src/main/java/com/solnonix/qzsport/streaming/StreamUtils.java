/*
 * Hooks for recording state changes; both methods have empty bodies, so calls have no effect.
 */
package com.solnonix.qzsport.streaming;

import android.content.Context;

/**
 * 记录状态变化时开启/关闭数据流。当前没有任何数据流需要开启或关闭。
 */
public class StreamUtils {

	public static void initStreams(Context ctx) {
	}

	public static void shutdownStreams(Context ctx) {
	}
}
