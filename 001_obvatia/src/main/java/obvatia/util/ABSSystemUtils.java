package obvatia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import obvatia.callback.CallbackObject;
import obvatia.proxy.RemoteInvocation;

/**
 * System helpers: collections, executors, remote invocations, the list of application servers.
 */
public final class ABSSystemUtils {

	private ABSSystemUtils() {
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/** Shuts the executor down and waits up to the time for running tasks, then interrupts them. */
	public static void shutdownAndAwaitTerminationExecutorService(ExecutorService executor, long timeoutMillis) {
		if (executor == null) {
			return;
		}
		// No new tasks are accepted from here on.
		executor.shutdown();
		try {
			if (!executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
				// On timeout the running tasks are interrupted and queued ones dropped.
				executor.shutdownNow();
			}
		} catch (InterruptedException e) {
			// Interrupted while waiting: stop the tasks now and set the flag again so the caller
			// sees the interrupt.
			executor.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	/** A long process that reports progress: a method that takes a {@link CallbackObject}, which the client can resume. */
	public static boolean isResumableProcessingMethod(RemoteInvocation remoteInvocation) {
		return retrieveCallbackObjectFromRemoteInvocation(remoteInvocation) != null;
	}

	public static CallbackObject retrieveCallbackObjectFromRemoteInvocation(RemoteInvocation remoteInvocation) {
		// The first CallbackObject among the arguments is used.
		java.util.List<Object> args = remoteInvocation.getArguments();
		if (args != null) {
			for (Object arg : args) {
				if (arg instanceof CallbackObject) {
					return (CallbackObject) arg;
				}
			}
		}
		return null;
	}

	public static void runGarbageCollector() {
		System.gc();
	}

	/** The list without repeated elements, in first-seen order. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList removeDuplicates(ArrayList list) {
		// LinkedHashSet keeps the first occurrence by equals, in order; the input list is not
		// changed.
		return new ArrayList(new LinkedHashSet(list));
	}

	/**
	 * The application servers named by the naming hosts and ports: both may be lists separated by
	 * commas; a host without its own port takes the last port given (1099 when none).
	 */
	public static ArrayList<ServerConfiguration> parseAvailableServers(String hosts, String ports) {
		ArrayList<ServerConfiguration> servers = new ArrayList<>();
		if (hosts == null) {
			return servers;
		}
		String[] h = hosts.split(",");
		String[] p = ports == null ? new String[0] : ports.split(",");
		// Used until a port is given; each given port then holds for the following hosts. Hosts
		// "a,b,c" and ports "2000,,3000" give a:2000, b:2000, c:3000.
		int port = 1099;
		for (int i = 0; i < h.length; i++) {
			if (i < p.length && !p[i].trim().isEmpty()) {
				// A port that is not a number throws NumberFormatException.
				port = Integer.parseInt(p[i].trim());
			}
			// An empty host is skipped, but its port is still carried on to the next host.
			if (!h[i].trim().isEmpty()) {
				servers.add(new ServerConfiguration(h[i].trim(), port));
			}
		}
		return servers;
	}
}
