package obvatia.diagnostics;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;

import com.sun.management.HotSpotDiagnosticMXBean;

import obvatia.exceptions.ExceptionHandlerServer;

/**
 * Thread and heap dumps of the running server.
 */
public final class Diagnostics {

	private Diagnostics() {
	}

	/** Writes the stacks of all threads to the file. */
	public static void createThreadDump(String fileName) {
		// The path is made absolute first, because a bare file name has no parent and would give
		// null here. Missing directories are created so the writer can open the file.
		new java.io.File(fileName).getAbsoluteFile().getParentFile().mkdirs();
		try (Writer w = new FileWriter(fileName)) {
			// Both flags request locked monitors and synchronizers; without them getLockedMonitors
			// would be empty.
			for (ThreadInfo ti : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
				w.write("\"" + ti.getThreadName() + "\" Id=" + ti.getThreadId() + " " + ti.getThreadState()
						+ (ti.getLockName() != null ? " on " + ti.getLockName() : "")
						+ (ti.getLockOwnerName() != null ? " owned by \"" + ti.getLockOwnerName() + "\" Id=" + ti.getLockOwnerId() : "") + "\n");
				StackTraceElement[] stack = ti.getStackTrace();
				for (int i = 0; i < stack.length; i++) {
					w.write("\tat " + stack[i] + "\n");
					for (MonitorInfo mi : ti.getLockedMonitors()) {
						// Each held monitor is printed under the stack frame that locked it.
						if (mi.getLockedStackDepth() == i) {
							w.write("\t-  locked " + mi + "\n");
						}
					}
				}
				w.write("\n");
			}
		} catch (IOException e) {
			// Failures are only logged; the caller gets no signal.
			ExceptionHandlerServer.handleWithLogOnly(e, "Thread dump to " + fileName + " failed");
		}
	}

	/** Writes a heap dump (.hprof) to the file; only the live objects when asked. */
	public static void createHeapDump(String fileName, boolean live) {
		new java.io.File(fileName).getAbsoluteFile().getParentFile().mkdirs();
		try {
			// dumpHeap throws if the file already exists, so a reused name fails and is only
			// logged.
			ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(fileName, live);
		} catch (IOException | RuntimeException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Heap dump to " + fileName + " failed");
		}
	}

	/** The name of the zip file of a diagnostics run. */
	public static String getApplicationServerDiagnosticsFileZipName(String id) {
		// For id "42" this gives "ApplicationServerDiagnostics_42.zip".
		return "ApplicationServerDiagnostics_" + id + ".zip";
	}
}
