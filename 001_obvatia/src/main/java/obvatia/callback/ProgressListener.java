package obvatia.callback;

/**
 * Receives the state of a {@link CallbackObject} while its process runs
 * (from a {@link obvatia.callback.server.CallbackThreadServer}).
 */
public interface ProgressListener {

	/**
	 * Called on the watcher thread once per interval. With showProgress it is also called once on
	 * the constructing thread.
	 */
	void progress(CallbackObject state);
}
