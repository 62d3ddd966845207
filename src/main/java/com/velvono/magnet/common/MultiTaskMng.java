package com.velvono.magnet.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks in the background on one shared pool of worker threads.
 */
public class MultiTaskMng {
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	/**
	 * A background task named by an id (for example the url it fetches).
	 */
	public static abstract class IdentityTask implements Runnable {
		public final String mId;

		public IdentityTask(String id) {
			mId = id;
		}
	}

	public static void execute(IdentityTask task) {
		sExecutor.execute(task);
	}
}
