/*
 * Child delegate (IPDPOChild) for default wearer prices, adding creation and price lookups per
 * wearer function.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for DefaultWearerPrice rows.
 */
public interface IPDDefaultWearerPrice extends obvatia.dal.IPDPOChild<DefaultWearerPrice> {

	/**
	 * createInfo takes one DefaultWearerPrice and returns a long.
	 */
	long createInfo(DefaultWearerPrice defaultWearerPrice) throws ServerArchipelException;

	/**
	 * Overloaded: without a date the lookup returns a DefaultWearerPrice; with a java.sql.Date it
	 * returns the IPOPrice type instead.
	 */
	DefaultWearerPrice getActualPrice(long wearerFunctionID) throws ServerArchipelException;
	IPOPrice getActualPrice(long wearerFunctionID, Date date) throws ServerArchipelException;

}
