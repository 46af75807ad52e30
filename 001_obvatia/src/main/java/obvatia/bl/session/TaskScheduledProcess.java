package obvatia.bl.session;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.loadbalancer.ILoadBalancerSlave;

import java.sql.Timestamp;

/**
 * The timer task of one scheduled plant process: at each run it hands the process to the
 * load balancer, which runs it on this server.
 */
public class TaskScheduledProcess implements Runnable {

	private final PlantProcess plantProcess;
	private final ILoadBalancerSlave loadBalancer;

	public TaskScheduledProcess(PlantProcess plantProcess, ILoadBalancerSlave loadBalancer) {
		this.plantProcess = plantProcess;
		this.loadBalancer = loadBalancer;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	@Override
	public void run() {
		try {
			// Without a load balancer, each run does nothing.
			if (loadBalancer != null) {
				// The start time is the moment this run fires, not the time it was scheduled for.
				loadBalancer.startProcess(new Timestamp(System.currentTimeMillis()), plantProcess, false);
			}
		} catch (Exception e) {
			// an escaping exception would cancel the later runs of the schedule
			ExceptionHandlerServer.handleWithLogOnly(e, "Scheduled process " + plantProcess.getID());
		}
	}
}
