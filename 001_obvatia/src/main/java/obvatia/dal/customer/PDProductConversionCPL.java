package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Phase-out of the customer product lines (CPL) by product conversions: a source line is phased
 * out from its conversion's STARTDATE on (tables PRODUCTCONVERSION, PRODUCTCONVERSIONLINE).
 */
@Repository
public class PDProductConversionCPL implements IPDProductConversionCPL {

	/** Conversion lines of the customer product lines (C = source line) and their conversion (V). */
	private static final String LINES = " from PRODUCTCONVERSIONLINE L join PRODUCTCONVERSION V on V.PRODUCTCONVERSION_ID = L.PRODUCTCONVERSION_ID"
			+ " join PRODUCTLISTPERCUSTOMER C on C.PRODUCTLISTPERCUSTOMER_ID = L.SOURCEPLPC_ID";

	/** The customer of a distribution point. */
	private static final String DP_CUSTOMER = "(select T.CUSTOMER_ID from DISTRIBUTIONPOINT D join DEPARTMENT T on T.DEPARTMENT_ID = D.DEPARTMENT_ID where D.DISTRIBUTIONPOINT_ID = ?)";

	/** The phase-out conversion lines of the distribution point line's product (rows of conversion line id, source and destination product line). */
	@Override
	public ArrayList getPhaseOutCPLForDIP(long plpdpID) throws ServerArchipelException {
		// Source lines match the distribution point line by product and size, and must belong to
		// the customer of the point's department. The rows come back as Object[] in a raw list.
		return new ArrayList<>(SqlRows.rows("select L.PRODUCTCONVERSIONLINE_ID, L.SOURCEPLPC_ID, L.DESTINATIONPLPC_ID" + LINES + " join PRODUCTLISTPERDISTRIBPOINT P"
				+ " on P.PRODUCT_ID = C.PRODUCT_ID and P.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID where P.PRODUCTLISTPERDISTRIBPOINT_ID = ? and C.CUSTOMER_ID ="
				+ " (select T.CUSTOMER_ID from DISTRIBUTIONPOINT D join DEPARTMENT T on T.DEPARTMENT_ID = D.DEPARTMENT_ID where D.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID)"
				+ " order by 1", plpdpID));
	}

	/** The product phased out at the distribution point's customer on the date (the source product); 0 when none. */
	@Override
	public long getPhaseOutConversionProduct(long productID, long sizeID, long finishingMethodID, long distributionPointID, Date deliveryDate) throws ServerArchipelException {
		// A finishingMethodID at or below 0 matches any finishing method. A conversion counts from
		// its STARTDATE up to and including the delivery date.
		return SqlRows.longValue("select C.PRODUCT_ID" + LINES + " where C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and (? <= 0 or C.FINISHINGMETHOD_ID = ?)"
				+ " and C.CUSTOMER_ID = " + DP_CUSTOMER + " and V.STARTDATE <= ?", productID, sizeID, finishingMethodID, finishingMethodID, distributionPointID, deliveryDate);
	}
}
