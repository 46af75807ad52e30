/*
 * Declares persistence operations for NonGarmentMBYO records keyed by a plpcID: a check for
 * invoiced records, removal from a charge date, and a date update that takes both the old and new
 * date plus a protection flag.
 */
package obvatia.dal.scan;

import java.sql.Date;

import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of non garment mbyo.
 */
public interface IPDNonGarmentMBYO extends IPersistenceDelegate<NonGarmentMBYO> {

	public boolean existsInvoicedNonGarmentMBYO(long plpcID) throws ServerArchipelException;

	public void removeForPLPC(long plpcID, Date chargeAfterDate) throws ServerArchipelException;

	public void updateForPLPC(long plpcID, Date oldDate, Date newDate, boolean protection) throws ServerArchipelException;

}
