package obvatia.util;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Starts and stops the SNMP status reporting of a program. The SNMP agent itself (the network
 * side, an outside system) is not part of this build: the timer writes the state that the agent
 * would publish to the log once a minute.
 */
public final class ABSSnmpUtils {

	/**
	 * Logs the state reports written by each timer.
	 */
	private static final Logger log = Logger.getLogger(ABSSnmpUtils.class);
	/**
	 * One timer per program type, so stopSNMPAgent can find the timer by type.
	 */
	private static final Map<AbsSnmpAgentType, Timer> TIMERS = new ConcurrentHashMap<>();

	private ABSSnmpUtils() {
	}

	/** @param initArgs the reporting servlet ({@link IAbsSnmpEnabledServlet}) and its path */
	public static Timer createAndScheduleSNMPTimer(AbsSnmpAgentType type, Object[] initArgs) {
		// A daemon timer, so it never keeps the JVM running after the program stops.
		Timer timer = new Timer("SNMP-" + type, true);
		// Delay 0 and period 60000 ms: the first report is written at once, then one a minute.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// When the first argument is not such a servlet, the timer runs but logs nothing.
				if (initArgs[0] instanceof IAbsSnmpEnabledServlet) {
					IAbsSnmpEnabledServlet servlet = (IAbsSnmpEnabledServlet) initArgs[0];
					log.info("SNMP " + type + " " + servlet.getWebServerName() + " state " + servlet.getState());
				}
			}
		}, 0, 60000L);
		TIMERS.put(type, timer);
		return timer;
	}

	public static void stopSNMPAgent(AbsSnmpAgentType type) {
		// Removing the timer makes a second stop for the same type do nothing.
		Timer timer = TIMERS.remove(type);
		if (timer != null) {
			timer.cancel();
		}
	}
}
