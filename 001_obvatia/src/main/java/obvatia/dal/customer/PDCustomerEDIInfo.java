package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The EDI information of a customer (table CUSTOMEREDIINFO), at most one row per customer, read by
 * the customer's id.
 */
@Repository
public class PDCustomerEDIInfo extends MappedPD<CustomerEDIInfo> implements IPDCustomerEDIInfo {

	public PDCustomerEDIInfo() {
		super(CustomerEDIInfo.class);
		// Loads by customer rather than by the row's own id, so loadInfo binds the customer id and
		// has to learn the row id from the result.
		LOAD = getSelect() + " where CUSTOMER_ID = ?";
	}

	/** Loads the row of the object's customer. */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerEDIInfo po) throws Exception {
		stmt.setLong(1, po.getCustomerID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row raises NO_DATA_FOUND instead of leaving the object with its
				// defaults.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The row's id is taken from the first column before read fills the rest.
			po.setID(rs.getLong(1));
			read(rs, po);
		}
	}

	@Override
	public boolean existsCustomerEDIInfo(long customerID) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMEREDIINFO where CUSTOMER_ID = ?", customerID) > 0;
	}
}
