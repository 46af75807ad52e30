package obvatia.dal.customer;

import obvatia.bl.customer.CustomerExtraInfo;

/**
 * P d customer extra info.
 */
public class PDCustomerExtraInfo {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/RouteOrderTransactionProcessing.java:814 001_obvatia/src/main/java/obvatia/bl/billing/RouteOrderTransactionProcessing.java:1113 001_obvatia/src/main/java/obvatia/bl/billing/RouteOrderTransactionProcessing.java:1588
	public void loadInfo(CustomerExtraInfo p0) {
		
	}
}
