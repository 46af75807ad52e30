package obvatia.dal.customer;

import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Temporary stops of standard delivery lines (table TEMPORARYDELIVERYSTOP): no delivery from
 * STARTDATE to ENDDATE. Stops made for a customer's non-business days are marked AUTOMATIC 'Y'.
 */
@Repository
public class PDTemporaryDeliveryStop extends MappedPD<TemporaryDeliveryStop> implements IPDTemporaryDeliveryStop {

	/** Stops covering a date, with their line's customer product line (C) and distribution point line (P). */
	private static final String STOPS_AT = "select count(*) from TEMPORARYDELIVERYSTOP S join STANDARDDELIVERYLINE L on L.STANDARDDELIVERYLINE_ID = S.STANDARDDELIVERYLINE_ID"
			+ " join PRODUCTLISTPERCUSTOMER C on C.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID"
			+ " left join PRODUCTLISTPERDISTRIBPOINT P on P.PRODUCTLISTPERDISTRIBPOINT_ID = L.PRODUCTLISTPERDISTRIBPOINT_ID"
			+ " where S.STARTDATE <= ? and (S.ENDDATE is null or S.ENDDATE >= ?) and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and (? <= 0 or C.FINISHINGMETHOD_ID = ?)";

	/** The standard delivery lines of a customer's (department's) distribution points active at a date. */
	private static final String CUSTOMER_LINES = "select L.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE L"
			+ " join PRODUCTLISTPERDISTRIBPOINT P on P.PRODUCTLISTPERDISTRIBPOINT_ID = L.PRODUCTLISTPERDISTRIBPOINT_ID"
			+ " join DISTRIBUTIONPOINT D on D.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID join DEPARTMENT T on T.DEPARTMENT_ID = D.DEPARTMENT_ID"
			+ " where T.CUSTOMER_ID = ? and (? <= 0 or T.DEPARTMENT_ID = ?) and (L.DATEACTIVE is null or L.DATEACTIVE <= ?)"
			+ " and (L.DATEINACTIVE is null or L.DATEINACTIVE > ?)";

	public PDTemporaryDeliveryStop() {
		// Maps year, week and stopDate to their columns; STARTDATE backs stopDate.
		super(TemporaryDeliveryStop.class, "TEMPORARYDELIVERYSTOP", "year=TEMPORARYSTOPSTARTYEAR", "week=TEMPORARYSTOPSTARTWEEK", "stopDate=STARTDATE");
	}

	/**
	 * Stops the customer's (department's, unless -1) standard delivery lines for the non-business
	 * day, or with delete removes the automatic stops of that day.
	 */
	@Override
	public void createAutomaticTemporaryStopForCustomer(long customerID, long departmentID, Date nonBusinessDay, boolean delete) throws ServerArchipelException {
		java.sql.Date day = new java.sql.Date(nonBusinessDay.getTime());
		// Runs in both modes, so a repeated call never doubles the stops. Only AUTOMATIC stops
		// starting on that day are removed, and manual stops stay. The CUSTOMER_LINES binds are
		// customer, department twice and the day twice. A department of 0 or less takes all
		// departments.
		execute("delete from TEMPORARYDELIVERYSTOP where AUTOMATIC = 'Y' and STARTDATE = ? and STANDARDDELIVERYLINE_ID in (" + CUSTOMER_LINES + ")", day, customerID,
				departmentID, departmentID, day, day);
		if (!delete) {
			// One stop per active line, starting and ending on the day. The four insert values are
			// bound first because they come before the subquery in the SQL text.
			execute("insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, STANDARDDELIVERYLINE_ID, STARTDATE, ENDDATE, AUTOMATIC, SYSTEMUSER_ID, TIMESTAMP)"
					+ " select TEMPORARYDELIVERYSTOP_SEQ.nextval, X.STANDARDDELIVERYLINE_ID, ?, ?, 'Y', ?, ? from (" + CUSTOMER_LINES + ") X", day, day, getSysUserID(),
					new java.sql.Timestamp(System.currentTimeMillis()), customerID, departmentID, departmentID, day, day);
		}
	}

	/** Whether a stop of a line of the customer's product (at the distribution point when above 0) covers the invoice date. */
	@Override
	public boolean hasTempDelStopForRent(long customerID, long productID, long sizeID, long finishingMethodID, int distributionPointID, Date invoiceDate)
			throws ServerArchipelException {
		java.sql.Date d = new java.sql.Date(invoiceDate.getTime());
		// STOPS_AT binds the date twice, then product, size and finishing method twice. A
		// finishing method of 0 or less matches any. With a distribution point of 0 or less, lines
		// without a distribution point line also count, because of the left join.
		return queryLong(STOPS_AT + " and C.CUSTOMER_ID = ? and (? <= 0 or P.DISTRIBUTIONPOINT_ID = ?)", d, d, productID, sizeID, finishingMethodID, finishingMethodID,
				customerID, distributionPointID, distributionPointID) > 0;
	}

	/** Whether a stop of the distribution point's line of the product covers the delivery date. */
	@Override
	public boolean hasTemporaryDeliveryStop(long productID, long sizeID, long finishingMethodID, long distributionPointID, Date deliveryDate)
			throws ServerArchipelException {
		java.sql.Date d = new java.sql.Date(deliveryDate.getTime());
		// The equality on P makes lines without a distribution point line never count here.
		return queryLong(STOPS_AT + " and P.DISTRIBUTIONPOINT_ID = ?", d, d, productID, sizeID, finishingMethodID, finishingMethodID, distributionPointID) > 0;
	}
}
