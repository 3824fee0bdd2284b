package com.seldenix.mpfpt.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.utils.MPFPGlobals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import catalogserver.CatalogServer;

/**
 * The host's part, as a device does it: one replacement catalog server for the run, with the AES
 * install setting pointed at it; background work (AsyncTask) on real threads; a launched activity
 * brought up through its whole start, the activity it starts in turn, and a started IntentService
 * run. Nothing here does the app's work.
 */
public final class Host {

	private static CatalogServer server;
	private static final AtomicInteger running = new AtomicInteger();
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	/** Background work handed over, started by settle() once the main thread is idle. */
	private static final Queue<Runnable> waiting = new ConcurrentLinkedQueue<Runnable>();

	private Host() {
	}

	/**
	 * A new process: the replacement server runs, the install setting points at it, the app's
	 * static state is as at a cold start, and AsyncTasks run on the host's threads.
	 */
	public static CatalogServer start() throws Exception {
		if (server == null) {
			server = CatalogServer.start();
		}
		Globals.PROD_AES_INSTALL_URL = server.aesInstallUrl();
		Globals.token = null;
		Globals.cacheUpdateInProgress = false;
		MPFPGlobals.aesResponse = null;
		MPFPGlobals.lastErrMsg = "";
		// Work an earlier test left unstarted belongs to that test's app.
		while (waiting.poll() != null) {
			running.decrementAndGet();
		}
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			running.incrementAndGet();
			waiting.add(() -> {
				try {
					command.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		return server;
	}

	/**
	 * Runs the main looper and the background tasks until both are idle. Background work starts
	 * only after the main thread has gone idle (drawn its frame), as on a device, where a reply over
	 * the network comes after the next frame; the loopback server would answer within it. The main
	 * looper then waits until that work is done, so the two never run at once. A tap made before
	 * settling, while a load shows its progress, comes before that load's work starts.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Runnable r; (r = waiting.poll()) != null;) {
				pool.execute(r);
			}
			while (running.get() > waiting.size() && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
		throw new IllegalStateException("the app did not settle");
	}

	/** Launches an activity as Android does (create, start, resume, visible) and settles. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app started, launched; null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity next() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	/** Runs the next IntentService the app started, as Android runs it; false when none was. */
	@SuppressWarnings("unchecked")
	public static boolean runStartedService() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) {
			return false;
		}
		Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
		Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
		settle();
		return true;
	}
}
