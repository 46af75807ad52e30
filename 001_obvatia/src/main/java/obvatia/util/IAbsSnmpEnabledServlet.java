package obvatia.util;

/**
 * A servlet whose state the SNMP agent reports.
 */
public interface IAbsSnmpEnabledServlet {

	/** 0 running, 2 failed, 3 starting. */
	int getState();

	/**
	 * Logged with the state once a minute by the SNMP timer.
	 */
	String getWebServerName();

	int getSelfTestStatus();

	AbsSnmpAgentType getType();
}
