package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Update sales person.
 */
@Service
public class UpdateSalesPerson {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:3403
	public void updateSalesPerson(ProxyCallbackProgressListener proxyPL, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID, String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit, String calledFromDialog) {
		
	}
}
