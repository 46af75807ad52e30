/*
 * Runs the work of one remote invocation on a single worker thread and cleans up after each task.
 * After a task ends it logs whether it threw, removes its invocation from the shared map of
 * resumable methods, and asks the app server to re-check its resumable-method executors.
 */
package obvatia.bl.session;

import obvatia.proxy.DTOResumableMethod;
import obvatia.proxy.RemoteInvocation;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ABSMonitoredSingleThreadExecutor extends ThreadPoolExecutor {

    private Map<RemoteInvocation, DTOResumableMethod> invocationsHashMap;
    private RemoteInvocation invocation;
    private static final Logger log = Logger.getLogger(ABSMonitoredSingleThreadExecutor.class);

    public ABSMonitoredSingleThreadExecutor(RemoteInvocation invocation, Map<RemoteInvocation, DTOResumableMethod> invocationsHashMap, ThreadFactory threadFactory) {
        // Core and maximum size of 1 with an unbounded queue, so queued tasks run one at a time in
        // the order they were submitted.
        super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), threadFactory);
        this.invocation = invocation;
        this.invocationsHashMap = invocationsHashMap;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        if (t != null) {
            log.error("Method " + invocation.getLocalMethod() + " from interface " + invocation.getDeclaringInterface() + " threw excetion " + t);
        } else {
            log.debug("Method " + invocation.getLocalMethod() + " from interface " + invocation.getDeclaringInterface() + " completed successfully!");
        }

        // The map entry is removed after every task, whether it failed or not, before the server
        // re-checks executor state.
        invocationsHashMap.remove(invocation);
        AppServer.getInstance().checkResumableMethodExecutorsState();
    }

}
