package obvatia.diagnostics;

/**
 * Stops a {@link Stoppable} once a maximum duration has passed, unless asked to stop first.
 */
public class Timer extends Thread {

	private final long maximumDuration;
	private final Stoppable target;
	private volatile boolean stopRequested;

	/** @param maximumDuration in milliseconds */
	public Timer(long maximumDuration, Stoppable target) {
		super("Diagnostics timer");
		// A daemon thread, so a pending timer never keeps the JVM running.
		setDaemon(true);
		this.maximumDuration = maximumDuration;
		this.target = target;
	}

	@Override
	public void run() {
		long end = System.currentTimeMillis() + maximumDuration;
		try {
			while (!stopRequested && System.currentTimeMillis() < end) {
				// Sleeps at most one second at a time and at least 1 ms, so it never sleeps for
				// zero or a negative time.
				Thread.sleep(Math.min(1000, Math.max(1, end - System.currentTimeMillis())));
			}
		} catch (InterruptedException e) {
			// Any interrupt ends the timer and the target is not stopped. The interrupt flag is
			// set again for whoever checks it.
			Thread.currentThread().interrupt();
			return;
		}
		if (!stopRequested) {
			target.stop();
		}
	}

	/** The timer ends without stopping its target. */
	public void requestStop() {
		// Set before the interrupt, so the loop sees the request even if it wakes on its own.
		stopRequested = true;
		interrupt();
	}
}
