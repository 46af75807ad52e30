/*
 * Persistent bean for one detail of an active stock delivery, holding the parent delivery and a
 * unique id string.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: active stock delivery detail.
 */
public class ActiveStockDeliveryDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed only as PersistentObject, so any persistent object can be set here, and callers must
	 * cast it to use anything more specific.
	 */
	private PersistentObject activeStockDelivery;
	private String uniqueID;

	public ActiveStockDeliveryDetail() {
	}

	public ActiveStockDeliveryDetail(long id) {
		super(id);
	}

	public PersistentObject getActiveStockDelivery() {
		return activeStockDelivery;
	}

	public void setActiveStockDelivery(PersistentObject activeStockDelivery) {
		this.activeStockDelivery = activeStockDelivery;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

}
