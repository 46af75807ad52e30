package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The quantities soiled automatically per product of the customer's list and driving day (table AUTOSOILQUANTITY).
 */
@Repository
public class PDAutoSoilQuantity implements IPDAutoSoilQuantity {

	/** The quantity stored for the product of the list on the day; -1 when none is stored. */
	@Override
	public int getQtyForPlpcAndDay(long productListPerCustomerID, long dayID) throws ServerArchipelException {
		Object qty = SqlRows.value("select QUANTITY from AUTOSOILQUANTITY where PRODUCTLISTPERCUSTOMER_ID = ? and DAY_ID = ?", productListPerCustomerID, dayID);
		// -1 tells "nothing stored" apart from a stored 0; a null result gives -1 as well.
		return qty == null ? -1 : ((Number) qty).intValue();
	}
}
