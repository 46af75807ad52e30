/*
 * Holds one message of a garment dispenser interface: its code, description, text and the
 * interface type it belongs to, with plain getters and setters and no checks.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * GarmentDispenserMessage business object.
 */
public class GarmentDispenserMessage extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public GarmentDispenserMessage() {
	}

	public GarmentDispenserMessage(long id) {
		super(id);
	}

	/**
	 * Matched against the type numbers of GarmentDispenserFactory, where 5
	 * (INTERFACE_ABS_STANDARD) is the only one with an importer.
	 */
	private int interfaceType;
	private String message;

	public int getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
