package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

/**
 * A flag that is put on items automatically when an event happens, per plant (or for all plants).
 */
public class AutomaticFlag extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String event;
	private Flag flag;
	/**
	 * Starts at -1, the same value GenericScanProcedures passes when no business unit is current.
	 * The setter also accepts null.
	 */
	private Long plantID = -1L;

	public AutomaticFlag() {
	}

	public AutomaticFlag(long id) {
		super(id);
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public Long getPlantID() {
		return plantID;
	}

	public void setPlantID(Long plantID) {
		this.plantID = plantID;
	}

	/**
	 * The event code under which the flag of an automatic-flag type is stored: the type number,
	 * two digits (type 5 is event "05").
	 */
	public static String getEvent(int automaticFlagType) {
		// The width is a minimum, not a limit: 123 gives "123", and -5 gives "-5".
		return String.format("%02d", automaticFlagType);
	}

}
