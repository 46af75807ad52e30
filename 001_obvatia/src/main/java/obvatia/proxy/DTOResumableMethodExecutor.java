/*
 * Pairs one resumable remote call with the executor that runs it. Both are fixed when the object
 * is built and are only read afterwards.
 */
package obvatia.proxy;

import java.util.concurrent.ExecutorService;

/**
 * The executor running one resumable remote call, with that call.
 */
public class DTOResumableMethodExecutor {

	private final ExecutorService executorService;
	private final RemoteInvocation remoteInvocation;

	public DTOResumableMethodExecutor(ExecutorService executorService, RemoteInvocation remoteInvocation) {
		this.executorService = executorService;
		this.remoteInvocation = remoteInvocation;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public RemoteInvocation getRemoteInvocation() {
		return remoteInvocation;
	}
}
