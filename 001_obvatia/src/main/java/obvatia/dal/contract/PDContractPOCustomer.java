package obvatia.dal.contract;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.garment.MappedPD;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The contract customers a contract purchase order is for (table CONTRACTPOCUSTOMER), each from STARTDATE
 * until ENDDATE. Loading a link by object takes the purchase order from the object's id and the contract
 * customer from {@link ContractPOCustomer#getContractCustomer()}.
 */
@Repository
public class PDContractPOCustomer extends MappedPD<ContractPOCustomer> implements IPDContractPOCustomer {

	/**
	 * Binds the purchase order id first, then the contract customer id.
	 */
	private static final String OF_LINK = " where CONTRACTPURCHASEORDER_ID = ? and CONTRACTCUSTOMER_ID = ?";

	public PDContractPOCustomer() {
		super(ContractPOCustomer.class, "CONTRACTPOCUSTOMER");
	}

	/** The link of the purchase order (the object's id) to its contract customer, read into the object. */
	@Override
	public void load(ContractPOCustomer po) throws ServerArchipelException {
		// The object's own id is used as the purchase order id. A missing contract customer is
		// looked up as 0. When no link is found, the object is left as it was and no error is
		// raised.
		ContractPOCustomer found = queryOne(getSelect() + OF_LINK, po.getID(), po.getContractCustomer() == null ? 0 : po.getContractCustomer().getID());
		if (found != null) {
			po.setContractPurchaseOrder(found.getContractPurchaseOrder());
			po.setContractCustomer(found.getContractCustomer());
			po.setStartDate(found.getStartDate());
			po.setEndDate(found.getEndDate());
			po.setSystemUserID(found.getSystemUserID());
			po.setTimestamp(found.getTimestamp());
		}
	}

	/** The customers of the purchase order, with their number, name and default invoice business unit. */
	@Override
	public ArrayList<DTOContractPurchaseOrderCustomer> getContractPOCustomerDTOsForContractPurchaseOrderID(long contractPurchaseOrderID) throws ServerArchipelException {
		ArrayList<DTOContractPurchaseOrderCustomer> al = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Inner joins: a link whose contract customer or customer row is missing is left out.
			// Rows are ordered by customer number.
			stmt = Transaction.getConnection().prepareStatement("select CPC.CONTRACTPOCUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.DEFAULTINVOICEBUSINESSUNIT_ID,"
					+ " CPC.STARTDATE, CPC.ENDDATE, CPC.SYSTEMUSER_ID, CPC.TIMESTAMP from CONTRACTPOCUSTOMER CPC"
					+ " join CONTRACTCUSTOMER CC on CC.CONTRACTCUSTOMER_ID = CPC.CONTRACTCUSTOMER_ID join CUSTOMER C on C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID"
					+ " where CPC.CONTRACTPURCHASEORDER_ID = ? order by C.CUSTOMERNUMBER");
			stmt.setLong(1, contractPurchaseOrderID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOContractPurchaseOrderCustomer dto = new DTOContractPurchaseOrderCustomer(rs.getLong(1));
				dto.setCustomerNumber(rs.getLong(2));
				dto.setCustomerName(rs.getString(3));
				dto.setCustomerDefaultInvoiceBusinessunitID(rs.getLong(4));
				dto.setStartDate(rs.getDate(5));
				dto.setEndDate(rs.getDate(6));
				dto.setSystemUserID(rs.getLong(7));
				dto.setTimestamp(rs.getTimestamp(8));
				al.add(dto);
			}
		} catch (Exception e) {
			// Whatever handle does with the error decides whether the caller sees it or gets the
			// rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The contract customer leaves the purchase order: its links that start on or after the end date are removed. */
	@Override
	public void removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDateLong) throws ServerArchipelException {
		// Links with no start date are removed too. Links that started before the end date are
		// kept; the update method ends those.
		execute("delete from CONTRACTPOCUSTOMER" + OF_LINK + " and (STARTDATE is null or STARTDATE >= ?)", contractPurchaseOrderID, contractCustomerID, new Date(endDateLong));
	}

	/** The contract customer's links to the purchase order in the new order's place. */
	@Override
	public void replacePurchaseOrder(long oldContractPurchaseOrderID, ContractPurchaseOrder cpo) throws ServerArchipelException {
		// Moves every link of the old purchase order, for all of its contract customers.
		execute("update CONTRACTPOCUSTOMER set CONTRACTPURCHASEORDER_ID = ? where CONTRACTPURCHASEORDER_ID = ?", cpo.getID(), oldContractPurchaseOrderID);
	}

	/** The contract customer's links to the purchase order that run past the end date end on it. */
	@Override
	public void updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDateLong) throws ServerArchipelException {
		Date end = new Date(endDateLong);
		// Only open links, or links ending later, are cut back. Links that already end on or
		// before the date are untouched.
		execute("update CONTRACTPOCUSTOMER set ENDDATE = ?" + OF_LINK + " and (ENDDATE is null or ENDDATE > ?)", end, contractPurchaseOrderID, contractCustomerID, end);
	}

	@Override
	public ArrayList<ContractPOCustomer> getContractPurchaseOrdersForContractCustomerID(long contractCustomerID) throws ServerArchipelException {
		// Ordered by start date; the id breaks ties so the order stays stable.
		return query(getSelect() + " where CONTRACTCUSTOMER_ID = ? order by STARTDATE, CONTRACTPOCUSTOMER_ID", contractCustomerID);
	}

	@Override
	public void removeContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException {
		execute("delete from CONTRACTPOCUSTOMER" + OF_LINK, contractPurchaseOrderID, contractCustomerID);
	}
}
