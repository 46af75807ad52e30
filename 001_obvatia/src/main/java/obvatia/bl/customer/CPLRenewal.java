package obvatia.bl.customer;

import java.util.List;

import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Renewal of customer product lists (CPL).
 */
@Service
public class CPLRenewal {

	/**
	 * Renews the customer product lines that end within the period (from, to), of the customers,
	 * products and clusters in the given ranges: each line's end date moves on by the frequency in
	 * months (a frequency of 0 or less leaves it open ended). Each line is reported on the listener;
	 * a test run only reports.
	 */
	public void processRenewal(ProxyCallbackProgressListener proxyPL, long lfromDate, long ltoDate, long minCustomerNo, long maxCustomerNo, String minProduct,
			String maxProduct, long frequency, String minCluster, String maxCluster, boolean testRun) throws ServerArchipelException {
		// The bean is looked up on each call; the same instance both reads the lines and writes
		// the new end dates.
		IPDProductListPerCustomer pd = Main.getBean(IPDProductListPerCustomer.class);
		List<Object[]> lines = pd.getLinesForCPLRenewal(ABSDateUtils.fromLongToDate(lfromDate), ABSDateUtils.fromLongToDate(ltoDate), minCustomerNo, maxCustomerNo,
				minProduct, maxProduct, minCluster, maxCluster);
		// The bar counts every line, in a test run too, and moves on once per line.
		proxyPL.setNoOfUnitsBar(lines.size());
		for (Object[] line : lines) {
			// Checked before each line, so a cancel stops before the next line is touched; lines
			// already written are not undone in this method.
			if (proxyPL.isProcessCancelled()) {
				throw new ProcessCancelledException("CPL renewal cancelled");
			}
			// Each row holds the id, customer, product and end date. The end may be any
			// java.util.Date, and copying it into a java.sql.Date gives toLocalDate.
			java.sql.Date end = new java.sql.Date(((java.util.Date) line[3]).getTime());
			// plusMonths stays within the target month: 31 January plus 1 month gives the last day
			// of February.
			java.sql.Date renewed = frequency > 0 ? java.sql.Date.valueOf(end.toLocalDate().plusMonths(frequency)) : null;
			if (!testRun) {
				// This is the only write; a test run skips it and still reports the line.
				pd.setDateInactive(SqlRows.toLong(line[0]), renewed);
			}
			// java.sql.Date prints as yyyy-mm-dd, and a null renewal is shown as open.
			String msg = "Customer " + line[1] + " product " + line[2] + ": " + end + " -> " + (renewed == null ? "open" : renewed.toString());
			proxyPL.setMessage(msg);
			proxyPL.addProcessedObject(msg);
			proxyPL.incrementBar();
		}
	}
}
