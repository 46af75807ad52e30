package obvatia.dal.customer;

import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The weighing categories a customer is invoiced by weight for (table WEIGHINGCATEGPERCUSTOMER),
 * each from DATEACTIVE on, with its prices in CUSTOMERWEIGHTPRICE.
 */
@Repository
public class PDWeighingCategoryPerCustomer extends MappedPD<WeighingCategoryPerCustomer> implements IPDWeighingCategoryPerCustomer {

	private IPDWeighingCategory pdWeighingCategory;

	public PDWeighingCategoryPerCustomer() {
		// The third argument maps the property price to the column CUSTOMERWEIGHTPRICE_ID.
		super(WeighingCategoryPerCustomer.class, "WEIGHINGCATEGPERCUSTOMER", "price=CUSTOMERWEIGHTPRICE_ID");
	}

	/** The customer of the row (kept in CUSTOMER_ID); the activity of a customer's weighing category is that of the weighing category. */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("customer_id".equalsIgnoreCase(property)) {
			return "CUSTOMER_ID";
		}
		if ("activity_id".equalsIgnoreCase(property)) {
			// The activity is not a column of this row, so a correlated subselect stands in for
			// it. It only works where the outer query names WEIGHINGCATEGPERCUSTOMER without an
			// alias.
			return "(select ACTIVITY_ID from WEIGHINGCATEGORY C where C.WEIGHINGCATEGORY_ID = WEIGHINGCATEGPERCUSTOMER.WEIGHINGCATEGORY_ID)";
		}
		return super.getDBColumnByProperty(property);
	}

	/** Whether the customer has weighing categories (kept per customer, so the business units do not narrow it). */
	@Override
	public boolean isAnyWeighingCategoryDefinedForCustomer(long customerId, long processingBuID, long internalBuID) throws ServerArchipelException {
		// processingBuID and internalBuID are not bound into the query.
		return queryLong("select count(*) from WEIGHINGCATEGPERCUSTOMER where CUSTOMER_ID = ?", customerId) > 0;
	}

	/** The weighing category of the customer's first row; 0 when it has none. */
	@Override
	public long getFirstWeighingCategoryForWeighingCategoryPerCustomer(long customerID) throws ServerArchipelException {
		// The rows are ordered by row id, so the first row is the one with the lowest
		// WEIGHINGCATEGPERCUSTOMER_ID.
		return queryLong("select WEIGHINGCATEGORY_ID from WEIGHINGCATEGPERCUSTOMER where CUSTOMER_ID = ? order by WEIGHINGCATEGPERCUSTOMER_ID", customerID);
	}

	/** The customer's row of the weighing category active at the date (the latest started); null when none. */
	@Override
	public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer(long customerID, long weighingCategoryID, Date deliveryDate) throws ServerArchipelException {
		// A null DATEACTIVE counts as always active. queryOne takes the first row of this
		// ordering.
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and WEIGHINGCATEGORY_ID = ? and (DATEACTIVE is null or DATEACTIVE <= ?) order by DATEACTIVE desc",
				customerID, weighingCategoryID, deliveryDate);
	}

	/** The customer's rows already active, latest started first. */
	@Override
	public List<WeighingCategoryPerCustomer> getWeighingCategoryPerCustomerForWeightClean(long customerID) throws ServerArchipelException {
		// "Already active" is judged against the server clock's current day, passed as a
		// java.sql.Date.
		return query(getSelect() + " where CUSTOMER_ID = ? and (DATEACTIVE is null or DATEACTIVE <= ?) order by DATEACTIVE desc", customerID,
				new Date(System.currentTimeMillis()));
	}

	/** Whether the customer's product list holds products of the weighing category. */
	@Override
	public boolean existsUniqueCurtainsForCustomer(long weighingCategoryID, long customerID) throws ServerArchipelException {
		// One matching product on the customer's list is enough. Prices are not looked at.
		return queryLong("select count(*) from PRODUCTLISTPERCUSTOMER C join PRODUCT P on P.PRODUCT_ID = C.PRODUCT_ID where C.CUSTOMER_ID = ? and P.WEIGHINGCATEGORY_ID = ?",
				customerID, weighingCategoryID) > 0;
	}

	/** Loads the weighing category and the price started latest (null when there is none). */
	@Override
	public void loadDetails(WeighingCategoryPerCustomer wcpc) throws ServerArchipelException {
		if (wcpc.getWeighingCategory() != null) {
			// The reference is replaced by a fully loaded instance, so callers can read more than
			// the id.
			WeighingCategory wc = new WeighingCategory(wcpc.getWeighingCategory().getID());
			pdWeighingCategory.load(wc);
			wcpc.setWeighingCategory(wc);
		}
		// Only the first row, the latest STARTDATE, is kept, even when that start date still lies
		// in the future.
		List<Object[]> rows = SqlRows.rows("select CUSTOMERWEIGHTPRICE_ID, PRICE, STARTDATE from CUSTOMERWEIGHTPRICE where WEIGHINGCATEGPERCUSTOMER_ID = ?"
				+ " order by STARTDATE desc", wcpc.getID());
		CustomerWeightPrice price = null;
		if (!rows.isEmpty()) {
			price = new CustomerWeightPrice(SqlRows.toLong(rows.get(0)[0]));
			// A null PRICE reads as 0.
			price.setPrice(rows.get(0)[1] == null ? 0 : ((Number) rows.get(0)[1]).doubleValue());
			// The driver's value is taken as a java.util.Date (a Timestamp qualifies) and turned
			// into a java.sql.Date.
			price.setStartDate(rows.get(0)[2] == null ? null : new Date(((java.util.Date) rows.get(0)[2]).getTime()));
		}
		wcpc.setPrice(price);
	}
}
