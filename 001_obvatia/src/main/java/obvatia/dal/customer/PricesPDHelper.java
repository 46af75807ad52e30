package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.CreditInvoiceService;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.billing.PDCustomerSpecialCharge;
import obvatia.dal.garment.ProcessSQResidualValue;

/**
 * Prices p d helper.
 */
public class PricesPDHelper {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/CreditInvoiceService.java:523 001_obvatia/src/main/java/obvatia/dal/billing/PDCustomerSpecialCharge.java:369 001_obvatia/src/main/java/obvatia/dal/billing/PDCustomerSpecialCharge.java:480
	public ArrayList getAllActivePriceLists(Customer p0, int p1, Date p2, boolean p3) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/BillingService.java:751
	public GenericPrice findPrice(int p0, ProductListPerCustomer p1, Date p2, boolean p3) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/garment/ProcessSQResidualValue.java:274
	public GenericPrice findPriceForPriceLists(int p0, ArrayList p1, ProductListPerCustomer p2, Date p3, boolean p4) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/billing/PDCustomerSpecialCharge.java:376 001_obvatia/src/main/java/obvatia/dal/billing/PDCustomerSpecialCharge.java:382 001_obvatia/src/main/java/obvatia/dal/billing/PDCustomerSpecialCharge.java:484
	public GenericSpecialChargePrice findSpecialChargePrice(ArrayList p0, CustomerSpecialCharge p1, Customer p2, Date p3) {
		return null;
	}
}
