package obvatia.dal.scan;

import java.sql.Date;

import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of non garment mbyo.
 */
public interface IPDNonGarmentMBYO extends IPersistenceDelegate<NonGarmentMBYO> {

	public boolean existsInvoicedNonGarmentMBYO(long value) throws ServerArchipelException;

	public void removeForPLPC(long value, Date date) throws ServerArchipelException;

	public void updateForPLPC(long value, Date date, Date value2, boolean value3) throws ServerArchipelException;

}
