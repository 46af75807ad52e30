package obvatia.dal.customer;

import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d general sales price.
 */
public interface IPDGeneralSalesPrice extends IPersistenceDelegate<GeneralSalesPrice> {

	long createInfo(GeneralSalesPrice p0) throws ServerArchipelException;
}
