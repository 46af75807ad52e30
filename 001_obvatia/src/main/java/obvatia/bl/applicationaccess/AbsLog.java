/*
 * Holds one message of the database log, with its type, source, priority and plant, as plain
 * properties on top of PersistentObject. Nothing here checks or derives a value.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * A message of the server's general log in the database (table ABSLOG): its type, source,
 * priority and plant.
 */
public class AbsLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Type and priority are bare ints, and the setters keep any value they are given.
	 */
	private int logType;
	private String logSource;
	private int priority;
	private String message;
	private Plant plant;

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public String getLogSource() {
		return logSource;
	}

	public void setLogSource(String logSource) {
		this.logSource = logSource;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
