/*
 * Wraps one cached thread pool behind a lazily created, synchronized singleton; execute hands each
 * task to that pool, which reuses idle threads or creates new ones.
 */
package com.solnonix.android.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络及同步任务的后台线程池，任务都在主线程之外执行。
 */
public class NetThreadManager {

	private static NetThreadManager instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized NetThreadManager getInstance() {
		if (instance == null) {
			instance = new NetThreadManager();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
