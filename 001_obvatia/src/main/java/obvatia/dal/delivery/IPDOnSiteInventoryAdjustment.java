/*
 * Declares on-site inventory adjustment updates on top of IPersistenceDelegate typed to
 * OnSiteInventoryAdjustment.
 */
package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of on site inventory adjustment.
 */
public interface IPDOnSiteInventoryAdjustment extends IPersistenceDelegate<OnSiteInventoryAdjustment> {

	/**
	 * Because this nine-argument overload alone exists for that arity, a call passing an int
	 * quantity with nine arguments widens it to double and lands here.
	 */
	public void updateOnSiteInventoryAdjustment(Date date, long customerID, long distributionPointID, long productID, long sizeID, long finishingMethodID, int adjustmentType, String reference, double quantity) throws ServerArchipelException;

	/**
	 * This twelve-argument overload takes an int quantity plus an add flag, an untyped Object
	 * source and a fromDeliveryNote flag.
	 */
	public void updateOnSiteInventoryAdjustment(Date date, long customerID, long distributionPointID, long productID, long sizeID,
			long finishingMethodID, int adjustmentType, String reference, int quantity, boolean add, Object source, boolean fromDeliveryNote)
			throws ServerArchipelException;

}
