package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.Main;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Pay by customer table p d helper.
 */
@Repository
public class PayByCustomerTablePDHelper {

	/** The customers matching the criteria, as the customer search field shows them, to pick the paying customer from. */
	public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		// The customer delegate is fetched from the bean context on every call rather than held in
		// a field.
		return Main.getBean(IPDCustomer.class).getCollectionForSearchField(sc);
	}
}
