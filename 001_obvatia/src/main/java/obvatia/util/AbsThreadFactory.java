package obvatia.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory that names its threads {@code <name>-<n>}, optionally as daemon threads.
 */
public class AbsThreadFactory implements ThreadFactory {

	private final String name;
	private final boolean daemon;
	private final AtomicInteger count = new AtomicInteger();

	public AbsThreadFactory(String name) {
		this(name, false);
	}

	public AbsThreadFactory(String name, boolean daemon) {
		this.name = name;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(Runnable r) {
		// Numbering starts at 1 ("<name>-1"); the atomic counter gives distinct numbers to threads
		// made at the same time.
		Thread t = new Thread(r, name + "-" + count.incrementAndGet());
		// Daemon threads do not keep the JVM running.
		t.setDaemon(daemon);
		return t;
	}
}
