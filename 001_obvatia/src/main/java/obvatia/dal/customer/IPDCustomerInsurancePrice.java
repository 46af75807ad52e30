package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer insurance price.
 */
public interface IPDCustomerInsurancePrice {

	IPOPrice getActualPrice(long p0, Date p1) throws ServerArchipelException;
}
