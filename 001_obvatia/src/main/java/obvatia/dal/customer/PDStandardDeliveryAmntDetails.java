package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The amounts of a standard delivery line per delivery (table STANDARDDELIVERYAMOUNT, one per delivery day).
 */
@Repository
public class PDStandardDeliveryAmntDetails implements IPDStandardDeliveryAmntDetails {

	/** The line's standard amount: the sum of its amount details. */
	@Override
	public double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException {
		Object v = SqlRows.value("select nvl(sum(AMOUNT), 0) from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ?", sdlId);
		// nvl already turns no rows into 0; the null check also covers a null from SqlRows.value.
		return v == null ? 0 : ((Number) v).doubleValue();
	}
}
