package obvatia.bl.customer;

import java.sql.Date;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Product conversion procedures.
 */
@Service
public class ProductConversionProcedures {

	private static final Logger LOG = Logger.getLogger(ProductConversionProcedures.class);

	/**
	 * Runs the product conversions started by today that are still open: for each customer they
	 * convert (only customerId when customerSelection is above 0) the product lines of the source
	 * product go over to the destination product and the wearers' items with them; a conversion is
	 * then marked converted (status 1), a general one only when all customers were run. A test run
	 * changes nothing and only reports what would be converted. Each customer's result is reported
	 * on the callback object (message, bar, processed objects) and logged under the dialog code.
	 */
	@SuppressWarnings("unchecked")
	public void convertProductsForCustomer(CallbackObject pl, String dialogCode, boolean testRun, int customerSelection, long customerId)
			throws ServerArchipelException {
		IPDProductConversion pd = Main.getBean(IPDProductConversion.class);
		// A selection of 0 or below passes 0 instead of the customer id, which means all
		// customers.
		long oneCustomer = customerSelection > 0 ? customerId : 0;
		java.util.Set<Long> open = new java.util.HashSet<>();
		// The linked set keeps the order in which conversions first appear, so statuses are set in
		// query order.
		java.util.Set<Long> converted = new java.util.LinkedHashSet<>();
		for (Object[] r : pd.getOpenConversionsPerCustomer(oneCustomer, new Date(System.currentTimeMillis()))) {
			// Cancelling returns before any status is set, so nothing from this run is marked
			// converted.
			if (pl != null && pl.isCancelled()) {
				return;
			}
			long conversionID = SqlRows.toLong(r[0]);
			long customerID = SqlRows.toLong(r[1]);
			// The start date column is read as java.util.Date and turned into java.sql.Date; a
			// null value there throws.
			Date startDate = new Date(((java.util.Date) r[4]).getTime());
			int lines = pd.convertProductLines(conversionID, customerID, SqlRows.toLong(r[2]), SqlRows.toLong(r[3]), startDate, testRun);
			int items = pd.convertWearerInventory(conversionID, customerID, SqlRows.toLong(r[2]), SqlRows.toLong(r[3]), startDate, testRun);
			String msg = dialogCode + (testRun ? " (test run)" : "") + ": conversion " + conversionID + ", customer " + customerID + ": " + lines + " product lines, "
					+ items + " wearer items";
			LOG.info(msg);
			if (pl != null) {
				pl.setMessage(msg);
				pl.incrementBar();
				pl.getProcessedObjects().add(msg);
			}
			converted.add(conversionID);
			// In a one-customer run, a row whose sixth column is null keeps its conversion open. A
			// general conversion is marked only when all customers were run.
			if (oneCustomer > 0 && r[5] == null) {
				open.add(conversionID);
			}
		}
		// A test run only reports; no status changes.
		if (!testRun) {
			for (long conversionID : converted) {
				if (!open.contains(conversionID)) {
					pd.setConversionStatus(conversionID, 1);
				}
			}
		}
	}
}
