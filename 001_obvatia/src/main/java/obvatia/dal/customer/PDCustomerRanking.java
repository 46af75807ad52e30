package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerRanking;
import obvatia.dal.garment.MappedPD;

/**
 * The rankings customers can be given (table CUSTOMERRANKING).
 */
@Repository
public class PDCustomerRanking extends MappedPD<CustomerRanking> implements IPDCustomerRanking {

	/**
	 * All statements come from MappedPD over CustomerRanking; nothing is overridden.
	 */
	public PDCustomerRanking() {
		super(CustomerRanking.class);
	}
}
