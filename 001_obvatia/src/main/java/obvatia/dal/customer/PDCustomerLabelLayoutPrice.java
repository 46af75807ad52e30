package obvatia.dal.customer;

import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customers' own prices of their code and name labels (table CUSTOMERLABELLAYOUTPRICE).
 */
@Repository
public class PDCustomerLabelLayoutPrice extends MappedPD<CustomerLabelLayoutPrice> implements IPDCustomerLabelLayoutPrice {

	public PDCustomerLabelLayoutPrice() {
		super(CustomerLabelLayoutPrice.class);
	}

	/**
	 * Without the end-date check, so a price that has already ended still counts.
	 */
	@Override
	public IPOPrice getActualPrice(long customerID, Date date, int labelLayoutPriceType) throws ServerArchipelException {
		return getActualPrice(customerID, date, labelLayoutPriceType, false);
	}

	/**
	 * The customer's price of the label kind (1 code label, 2 name label) started latest on the date;
	 * with checkEndDate a price ended before the date does not count. Null when there is none.
	 */
	@Override
	public IPOPrice getActualPrice(long customerID, Date date, int labelLayoutPriceType, boolean checkEndDate) throws ServerArchipelException {
		// The fourth placeholder switches off the end-date test when it equals 'N'. The date is
		// bound twice because it appears twice.
		Object price = SqlRows.value("select PRICE from CUSTOMERLABELLAYOUTPRICE where CUSTOMER_ID = ? and LABELLAYOUTPRICETYPE = ? "
				+ "and STARTDATE <= ? and (? = 'N' or ENDDATE is null or ENDDATE >= ?) order by STARTDATE desc",
				customerID, labelLayoutPriceType, date, checkEndDate, date);
		return price == null ? null : () -> ((Number) price).doubleValue();
	}

	/** Removes the customer's label prices that start after today. */
	@Override
	public void removeCustomerLabelLayoutPriceForFuture(long customerID) throws ServerArchipelException {
		// Only prices starting after the current moment go; those already started stay.
		execute("delete from CUSTOMERLABELLAYOUTPRICE where CUSTOMER_ID = ? and STARTDATE > ?", customerID, new java.sql.Date(System.currentTimeMillis()));
	}
}
