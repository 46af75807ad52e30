/*
 * A single shared registry maps each running process's identifier to its CallbackObject, so
 * clients can follow its progress or ask it to stop; registering another object with the same
 * identifier replaces the earlier entry.
 */
package obvatia.callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the {@link CallbackObject}s of the processes running on this server.
 */
public final class CallbackManager implements ICallbackManager {

	private static final CallbackManager INSTANCE = new CallbackManager();

	private final Map<String, CallbackObject> running = new ConcurrentHashMap<>();

	private CallbackManager() {
	}

	public static CallbackManager getInstance() {
		return INSTANCE;
	}

	public void register(CallbackObject callbackObject) {
		running.put(callbackObject.getIdentifier(), callbackObject);
	}

	public void unregister(CallbackObject callbackObject) {
		running.remove(callbackObject.getIdentifier());
	}

	@Override
	public CallbackObject getCallbackObject(String identifier) {
		return running.get(identifier);
	}

	@Override
	public boolean cancel(String identifier) {
		CallbackObject co = running.get(identifier);
		if (co != null) {
			// Cancelling only flags the object; a CallbackThreadServer watching it ends its loop
			// at its next check.
			co.setCancelled(true);
		}
		return co != null;
	}
}
