package obvatia.dal.scan;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * The web service transactions of unique items (WEBSERVICETRANSACTION): an item created ("A") or
 * changed ("U") for the web services, with the scan that did it.
 */
@Repository
public class PDWebServiceTransaction implements IPDWebServiceTransaction {

	/** Links the transaction to the scan made for it. */
	@Override
	public void updateScanID(long webServiceTransactionID, long scanID) throws ServerArchipelException {
		// Only SCAN_ID changes; the row's TIMESTAMP is left as it is.
		MappedPD.execute("update WEBSERVICETRANSACTION set SCAN_ID = ? where WEBSERVICETRANSACTION_ID = ?", scanID, webServiceTransactionID);
	}
}
