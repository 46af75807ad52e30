/*
 * Holds one shipment list line carrying only a transport unit number beyond its inherited key.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * ShipmentListLine business object.
 */
public class ShipmentListLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ShipmentListLine() {
	}

	public ShipmentListLine(long id) {
		super(id);
	}

	/**
	 * This is an int that defaults to 0 until set.
	 */
	private int transportUnitNumber;

	public int getTransportUnitNumber() {
		return transportUnitNumber;
	}

	public void setTransportUnitNumber(int transportUnitNumber) {
		this.transportUnitNumber = transportUnitNumber;
	}

}
