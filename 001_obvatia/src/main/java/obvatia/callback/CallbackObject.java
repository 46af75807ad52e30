package obvatia.callback;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The progress of a long server process as its client sees it: a progress bar count, the last
 * message, the objects processed so far and whether the client asked to cancel. Identified by a
 * name unique to the run; the {@link CallbackManager} keeps the live ones.
 */
public class CallbackObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String identifier;
	/**
	 * bar, message and the list are guarded by this object's lock.
	 */
	private int bar;
	private String message;
	@SuppressWarnings("rawtypes")
	private final ArrayList processedObjects = new ArrayList<>();
	/**
	 * Volatile so the watcher thread sees a flag set from another thread without taking the lock.
	 */
	private volatile boolean cancelled;
	private volatile boolean finished;

	public CallbackObject(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Synchronized because bar++ is a read and a write, and concurrent calls would lose counts.
	 */
	public synchronized void incrementBar() {
		bar++;
	}

	public synchronized int getBar() {
		return bar;
	}

	public synchronized void setMessage(String message) {
		this.message = message;
	}

	public synchronized String getMessage() {
		return message;
	}

	/** The objects processed so far; callers add to it. */
	@SuppressWarnings("rawtypes")
	public synchronized ArrayList getProcessedObjects() {
		return processedObjects;
	}

	/** Starts over: no objects processed, the bar at 0. */
	public synchronized void resetProcessedObjects() {
		processedObjects.clear();
		bar = 0;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/** The same run: a call resent by the client brings a copy of its callback object, which finds the call already running. */
	@Override
	public boolean equals(Object o) {
		// Equality and hash rest on the identifier alone, which must not be null or both methods
		// throw NullPointerException.
		return o instanceof CallbackObject && identifier.equals(((CallbackObject) o).identifier);
	}

	@Override
	public int hashCode() {
		return identifier.hashCode();
	}
}
