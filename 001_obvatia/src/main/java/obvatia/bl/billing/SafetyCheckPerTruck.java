/*
 * Persistent record that points to one SafetyCheck. The no-argument constructor sets nothing
 * itself, and the long constructor assigns the ID through the inherited setID.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

/**
 * Business object SafetyCheckPerTruck.
 */
public class SafetyCheckPerTruck extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SafetyCheckPerTruck() {
	}

	public SafetyCheckPerTruck(long id) {
		setID(id);
	}

	private SafetyCheck safetyCheck;

	public SafetyCheck getSafetyCheck() {
		return safetyCheck;
	}

	public void setSafetyCheck(SafetyCheck safetyCheck) {
		this.safetyCheck = safetyCheck;
	}
}
