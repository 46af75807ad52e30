package obvatia.dal.scan;

import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.NonGarmentMBYO;

/**
 * IPDNonGarmentMBYO.
 */
public interface IPDNonGarmentMBYO extends IPersistenceDelegate<NonGarmentMBYO> {

	// generated-members
	public NonGarmentMBYO existsInvoicedNonGarmentMBYO(long value) throws ServerArchipelException;

	public void removeForPLPC(int value, Date date) throws ServerArchipelException;

	public void updateForPLPC(int value, Date date, Object value2, boolean value3) throws ServerArchipelException;

}
