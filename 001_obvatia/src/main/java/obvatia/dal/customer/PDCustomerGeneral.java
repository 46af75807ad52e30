package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerGeneral;
import obvatia.dal.garment.MappedPD;

/**
 * The general settings of a customer (table CUSTOMERGENERAL), one row per customer under the customer's id.
 */
@Repository
public class PDCustomerGeneral extends MappedPD<CustomerGeneral> implements IPDCustomerGeneral {

	/**
	 * All statements come from MappedPD over CustomerGeneral; nothing is overridden.
	 */
	public PDCustomerGeneral() {
		super(CustomerGeneral.class);
	}
}
