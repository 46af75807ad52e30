package obvatia.dal.webservices;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Lookups of the mobile apps that no other persistence delegate offers: the customers of a web
 * user, the products of a customer and the containers of a packing note.
 */
@Repository
public class PDMobileApps {

	private static final String SQL_CUSTOMERS_OF_WEBUSER = "select WUC.CUSTOMER_ID from WEBUSERCUSTOMER WUC where WUC.WEBUSER_ID = ? order by WUC.CUSTOMER_ID";
	private static final String SQL_CONTAINERS_OF_PACKINGNOTE = "select count(*) from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = ?";
	private static final String SQL_PRODUCTS_OF_CUSTOMER = "select distinct PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? order by PLPC.PRODUCT_ID";

	public List<Long> getCustomerIDsOfWebUser(long webUserID) throws ServerArchipelException {
		return queryIDs(SQL_CUSTOMERS_OF_WEBUSER, webUserID);
	}

	public List<Long> getProductIDsOfCustomer(long customerID) throws ServerArchipelException {
		return queryIDs(SQL_PRODUCTS_OF_CUSTOMER, customerID);
	}

	public int countContainersOfPackingNote(long packingNoteID) throws ServerArchipelException {
		List<Long> count = queryIDs(SQL_CONTAINERS_OF_PACKINGNOTE, packingNoteID);
		return count.isEmpty() ? 0 : count.get(0).intValue();
	}

	private static List<Long> queryIDs(String sql, long id) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}
}
