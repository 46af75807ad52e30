package obvatia.proxy;

import java.rmi.Remote;

/**
 * The application server's one remote entry point: runs a {@link RemoteInvocation} on the bean
 * behind its target interface, in the caller's session, and returns the outcome.
 */
public interface IRemoteBridge extends Remote {

	/**
	 * A RemoteException here makes ProxyAppServer look the bridge up again and retry once.
	 */
	RemoteInvocationResult invoke(RemoteInvocation remoteInvocation) throws Exception;
}
