/*
 * Installs itself as the process's default uncaught-exception handler through init. On a crash it
 * writes one timestamped log file, holding the version, thread name and stack trace, and then
 * delegates to the previous handler.
 */
package com.sylefen.manager.util;

import android.content.Context;

import com.sylefen.global.ConstValue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file under ConstValue.SCHO_CRASH, then hands it on to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Checking for this instance stops a second init from storing itself as the previous
		// handler. Otherwise uncaughtException would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(ConstValue.SCHO_CRASH);
			dir.mkdirs();
			// Names have one-second resolution. Two crashes in the same second write the same
			// file, and the later overwrites the earlier.
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
			writer.println("version: " + ConstValue.VERSION + ", thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			// A failure while writing is only printed, so the crash still reaches the previous
			// handler below.
			e.printStackTrace();
		}
		// With no previous handler, nothing further happens here once the log is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
