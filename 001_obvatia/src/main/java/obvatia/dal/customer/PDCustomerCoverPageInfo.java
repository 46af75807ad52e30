package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The name and address printed on the cover page of a customer's invoices (table
 * CUSTOMERCOVERPAGEINFO), at most one row per customer, read and removed by the customer's id.
 */
@Repository
public class PDCustomerCoverPageInfo extends MappedPD<CustomerCoverPageInfo> implements IPDCustomerCoverPageInfo {

	public PDCustomerCoverPageInfo() {
		super(CustomerCoverPageInfo.class);
		// Loading and removing go by customer id, not by the row's own id. This relies on there
		// being at most one row per customer.
		LOAD = getSelect() + " where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMERCOVERPAGEINFO where CUSTOMER_ID = ?";
	}

	/** Loads the row of the object's customer. */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerCoverPageInfo po) throws Exception {
		// Parameter 1 is the customer id, matching the LOAD statement set in the constructor.
		stmt.setLong(1, po.getCustomerID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row raises the no-data-found code instead of leaving the object
				// unfilled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The first column of getSelect() is taken as the row id.
			po.setID(rs.getLong(1));
			read(rs, po);
		}
	}

	/**
	 * Whether the customer has cover page info.
	 */
	@Override
	public boolean existsCustomerCoverPageInfo(long customerID) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMERCOVERPAGEINFO where CUSTOMER_ID = ?", customerID) > 0;
	}

	/** Whether the customer of the invoice has cover page info. */
	@Override
	public boolean existsInvoiceCoverPageInfo(long invoiceID) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMERCOVERPAGEINFO C, INVOICEHEADER I where I.INVOICEHEADER_ID = ? and C.CUSTOMER_ID = I.CUSTOMER_ID",
				invoiceID) > 0;
	}
}
