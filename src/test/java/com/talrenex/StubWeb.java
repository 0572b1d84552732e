/*
 * Gives Robolectric tests helpers for the app's background web requests. await polls a condition
 * while running the main looper, and data reads a file the stub server wrote. holdBackground and
 * release pause and resume AsyncTask's serial executor, so a test can act while tasks are still
 * queued.
 */
package com.talrenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** For tests against the stand-in web service (stubs/server), which the build starts before the tests. */
public class StubWeb {

	/** Runs the main looper until the app's background requests have given {@code done}, at most 20 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 50 ms bound the wait to about 20 s; idling after each sleep runs the
		// main-thread callbacks, such as onPostExecute, that finished tasks posted.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer from the stand-in web service", done.getAsBoolean());
	}

	/** A file of the server's working data (target/stub-data), for what it records but never answers. */
	public static String data(String name) {
		try {
			File f = new File("target/stub-data", name);
			// A missing file gives an empty string rather than an error.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Holds AsyncTask's serial executor busy, so the app's tasks queued from now on wait until {@link #release}. */
	public static CountDownLatch holdBackground() {
		CountDownLatch busy = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		return busy;
	}

	/** Lets the held tasks run; the answer turns true once every task queued before this call has run. */
	public static BooleanSupplier release(CountDownLatch busy) {
		boolean[] drained = new boolean[1];
		// This task queues behind every task already on the serial executor, so the flag turns
		// true only after all of them have run.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> drained[0] = true);
		busy.countDown();
		return () -> drained[0];
	}
}
