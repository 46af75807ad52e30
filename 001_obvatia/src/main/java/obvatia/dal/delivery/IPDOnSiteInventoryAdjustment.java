package obvatia.dal.delivery;

import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;

/**
 * IPDOnSiteInventoryAdjustment.
 */
public interface IPDOnSiteInventoryAdjustment extends IPersistenceDelegate<OnSiteInventoryAdjustment> {

	// generated-members
	public void updateOnSiteInventoryAdjustment(Date date, long value, long value2, long value3, long value4, long value5, int value6, String text, double value7) throws ServerArchipelException;

}
