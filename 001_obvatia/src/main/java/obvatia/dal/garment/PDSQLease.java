package obvatia.dal.garment;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.SQLease;
import obvatia.exceptions.ServerArchipelException;

/**
 * SQLease rows (table SQLEASE).
 */
@Repository
public class PDSQLease extends MappedPD<SQLease> implements IPDSQLease {

	public PDSQLease() {
		super(SQLease.class);
	}

	/**
	 * The customer's leased garments of the status quos of the invoice business unit up to the
	 * date not yet invoiced, at the distribution point of the lease or of its wearer's employment,
	 * grouped by product, size and lease price.
	 */
	@Override
	public ArrayList<SQLease> getLinesToInvoice(long customerID, long invoiceBusinessUnitID, Date endDate) throws ServerArchipelException {
		// The lease's own distribution point wins; otherwise its employment's is used, and the
		// left join keeps leases without an employment. TRUNC drops the time, so a status quo on
		// the end date counts. The ordering puts rows of equal product, size and price together.
		return query(getSelect("SL") + " join STATUSQUOHEADER SQ on SQ.STATUSQUOHEADER_ID = SL.STATUSQUOHEADER_ID"
				+ " left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = SL.WEAREREMPLOYMENT_ID"
				+ " join DISTRIBUTIONPOINT DIP on DIP.DISTRIBUTIONPOINT_ID = NVL(SL.DISTRIBUTIONPOINT_ID, WE.DISTRIBUTIONPOINT_ID)"
				+ " join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DIP.DEPARTMENT_ID"
				+ " where DEP.CUSTOMER_ID = ? and SQ.INVOICEBUSINESSUNIT_ID = ? and TRUNC(SQ.STATUSQUODATE) <= ? and SL.INVOICEHEADER_ID is null"
				+ " order by SL.PRODUCT_ID, SL.SIZEDEFINITION_ID, SL.PRICE, SL.SQLEASE_ID", customerID, invoiceBusinessUnitID, endDate);
	}

	/** Marks the lease rows as charged by the invoice. */
	@Override
	public void setLinesToInvoiced(List<SQLease> lines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// One update per line, each stamped with its own current time. An empty list changes
		// nothing.
		for (SQLease line : lines) {
			execute("update SQLEASE set INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SQLEASE_ID = ?", invoiceHeader.getID(),
					getSysUserID(), new Timestamp(System.currentTimeMillis()), line.getID());
		}
	}
}
