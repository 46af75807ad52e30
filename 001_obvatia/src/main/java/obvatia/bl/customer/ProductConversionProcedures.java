package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.callback.CallbackObject;

/**
 * Product conversion procedures.
 */
@Service
public class ProductConversionProcedures {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:3323
	public void convertProductsForCustomer(CallbackObject pl, String dialogCode, boolean testRun, int customerSelection, long customerId) {
		
	}
}
