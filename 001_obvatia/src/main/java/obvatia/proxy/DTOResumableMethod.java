package obvatia.proxy;

import java.util.concurrent.Future;

/**
 * A long remote call that a client may pick up again: its callback identifier and the pending
 * result.
 */
public class DTOResumableMethod {

	/**
	 * Identifier under which the client asks for this call again.
	 */
	private final String callbackObjectIdentifier;
	/**
	 * Done once the remote call has its result; get blocks until then.
	 */
	private final Future<RemoteInvocationResult> remoteInvocationResultPromise;

	public DTOResumableMethod(String callbackObjectIdentifier, Future<RemoteInvocationResult> remoteInvocationResultPromise) {
		this.callbackObjectIdentifier = callbackObjectIdentifier;
		this.remoteInvocationResultPromise = remoteInvocationResultPromise;
	}

	public String getCallbackObjectIdentifier() {
		return callbackObjectIdentifier;
	}

	public Future<RemoteInvocationResult> getRemoteInvocationResultPromise() {
		return remoteInvocationResultPromise;
	}
}
