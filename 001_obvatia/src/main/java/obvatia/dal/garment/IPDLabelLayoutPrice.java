/*
 * Declares one lookup: an IPOPrice for a label layout ID at a java.sql.Date.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for LabelLayoutPrice data.
 */
public interface IPDLabelLayoutPrice {

	IPOPrice getActualPrice(long labelLayoutID, Date date) throws ServerArchipelException;

}
