package obvatia.util;

/**
 * The programs that run an SNMP agent.
 */
public enum AbsSnmpAgentType {
	/**
	 * Names the timer thread and keys the timer map, so one timer per type.
	 */
	APPSERVER, ABSWS4MOBILE
}
