package com.velvono.magnet.common;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks in the background on one shared pool of worker threads.
 */
public class MultiTaskMng {
	private static final String TAG = "MultiTaskMng";
	private static ExecutorService sExecutor;

	/**
	 * A background task named by an id (for example the url it fetches).
	 */
	public static abstract class IdentityTask implements Runnable {
		public final String mId;

		public IdentityTask(String id) {
			mId = id;
		}
	}

	private static synchronized ExecutorService getExecutor() {
		if (sExecutor == null) {
			final AtomicInteger count = new AtomicInteger();
			sExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "MultiTask-" + count.incrementAndGet());
					t.setDaemon(true);
					return t;
				}
			});
		}
		return sExecutor;
	}

	public static void execute(final IdentityTask task) {
		if (task == null)
			return;
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					// A failing task must not take the process down with it.
					Log.e(TAG, "task " + task.mId + " failed", e);
				}
			}
		});
	}
}
