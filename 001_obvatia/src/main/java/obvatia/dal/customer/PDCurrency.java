package obvatia.dal.customer;

import obvatia.bl.customer.Currency;

/**
 * P d currency.
 */
public class PDCurrency {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/contract/PDContractPurchaseOrder.java:1965
	public void loadInfo(Currency p0) {
		
	}
}
