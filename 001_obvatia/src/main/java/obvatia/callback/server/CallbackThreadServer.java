package obvatia.callback.server;

import obvatia.callback.CallbackManager;
import obvatia.callback.CallbackObject;
import obvatia.callback.ProgressListener;

/**
 * Watches a server process's {@link CallbackObject}: registers it with the callback manager (so
 * that clients can follow and cancel it) and passes its state to the listener every interval until
 * the process is finished or cancelled (or the thread is interrupted).
 */
public class CallbackThreadServer extends Thread {

	private static final long INTERVAL_MS = 1000;

	private final ProgressListener listener;
	private final CallbackObject callbackObject;
	private final CallbackManager callbackManager;

	/**
	 * @param showProgress whether the listener also gets the state at once, before the first interval
	 */
	public CallbackThreadServer(ProgressListener listener, CallbackObject callbackObject, boolean showProgress,
			CallbackManager callbackManager) {
		super("Callback " + callbackObject.getIdentifier());
		// A daemon thread, so a watcher left running does not keep the JVM alive.
		setDaemon(true);
		this.listener = listener;
		this.callbackObject = callbackObject;
		this.callbackManager = callbackManager;
		// This first report runs on the constructing thread, before start() is called.
		if (showProgress && listener != null) {
			listener.progress(callbackObject);
		}
	}

	@Override
	public void run() {
		// The object can only be found or cancelled by identifier once run() has registered it.
		if (callbackManager != null) {
			callbackManager.register(callbackObject);
		}
		try {
			while (!callbackObject.isFinished() && !callbackObject.isCancelled()) {
				// Sleeps before each report, so a finish or cancel is noticed up to 1000 ms late.
				Thread.sleep(INTERVAL_MS);
				if (listener != null) {
					listener.progress(callbackObject);
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared, so the thread's owner can still see
			// it.
			Thread.currentThread().interrupt();
		} finally {
			// Unregisters on every way out, so a finished or cancelled run no longer answers to
			// its identifier.
			if (callbackManager != null) {
				callbackManager.unregister(callbackObject);
			}
		}
	}
}
