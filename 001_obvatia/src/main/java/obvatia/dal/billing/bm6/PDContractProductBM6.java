/*
 * Stores BM6 factors for contract products in CONTRACTPRODUCTBM6 through the PDBM6Level template,
 * keyed by the contract product ID with no level columns. It also answers compliancy questions for
 * a contract. getProductBM6CompliancyStatus is the base query: for one customer it lists each BM6
 * product of the contract with a count of that customer's PLPCBM6 rows for it. The customer-level
 * compliancy and the customer filter both reduce that list, one query per customer, using allMatch
 * and anyMatch.
 */
package obvatia.dal.billing.bm6;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.bm6.ContractProductBM6;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * BM6 factors of a contract product billed with method 6 (table CONTRACTPRODUCTBM6, keyed by the
 * contract product billing's ID), and the compliancy of the contract's customers: a customer is
 * compliant when each BM6 product of the contract has BM6 values on the customer's product list.
 */
@Repository
public class PDContractProductBM6 extends PDBM6Level<ContractProductBM6> implements IPDContractProductBM6 {

	/**
	 * Shared by existsCPBM6 and isContractProductBM6, so the two always give the same answer.
	 */
	private static final String EXISTS = "select count(*) from CONTRACTPRODUCTBM6 where CONTRACTPRODUCT_ID = ?";

	/** The BM6 products of the contract and, per customer, whether the customer's list has BM6 values for them. */
	private static final String PRODUCT_STATUS =
			"select CP.PRODUCT_ID,"
			+ "       (select count(*) from PRODUCTLISTPERCUSTOMER PLPC, PLPCBM6 PB"
			+ "         where PB.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID"
			+ "           and PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = CP.PRODUCT_ID)"
			+ "  from CONTRACTPRODUCT CP, CONTRACTPRODUCTBM6 CPB"
			+ " where CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID and CP.CONTRACT_ID = ?"
			+ " order by CP.PRODUCT_ID";

	/**
	 * distinct lists each linked customer once even when several CONTRACTCUSTOMER rows link it,
	 * and order by 1 sorts them by ascending ID.
	 */
	private static final String CUSTOMERS = "select distinct CC.CUSTOMER_LINK_ID from CONTRACTCUSTOMER CC where CC.CONTRACT_ID = ? order by 1";

	public PDContractProductBM6() {
		// false: the key is the contract product's own ID, so the object must carry it before
		// create. No level columns follow the ID.
		super("CONTRACTPRODUCTBM6", "CONTRACTPRODUCT_ID", false);
	}

	/**
	 * Empty because the table has no level columns, so nothing is bound between the ID and the
	 * factors.
	 */
	@Override
	protected void bindLevel(PreparedStatement stmt, int index, ContractProductBM6 po) {
	}

	/**
	 * Empty for the same reason; loadInfo reads the factors from column 1.
	 */
	@Override
	protected void readLevel(ResultSet rs, int index, ContractProductBM6 po) {
	}

	@Override
	public void createOrStoreContractProductBM6(ContractProductBM6 contractProductBM6) throws ServerArchipelException {
		// Updates when a row with the object's ID exists and inserts otherwise; an ID of zero or
		// less always inserts.
		createOrStore(contractProductBM6);
	}

	@Override
	public boolean existsCPBM6(long contractProductID) throws ServerArchipelException {
		return count(EXISTS, contractProductID) > 0;
	}

	@Override
	public boolean isContractProductBM6(long contractProductID) throws ServerArchipelException {
		return existsCPBM6(contractProductID);
	}

	@Override
	public List<DTOProductCompliancyStatus> getProductBM6CompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		List<DTOProductCompliancyStatus> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(PRODUCT_STATUS);
			// Placeholder 1 sits in the subquery and takes the customer, and placeholder 2 takes
			// the contract, so customerID is bound first.
			stmt.setLong(1, customerID);
			stmt.setLong(2, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOProductCompliancyStatus dto = new DTOProductCompliancyStatus();
				dto.setProductID(rs.getLong(1));
				// A product is compliant when the customer has at least one PLPCBM6 row for it.
				// Example: a count of 2 gives true, a count of 0 gives false.
				dto.setCompliant(rs.getInt(2) > 0);
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingMethod6Compliancy(long contractID) throws ServerArchipelException {
		List<DTOCustomerContractCompliancy> result = new ArrayList<>();
		// Runs one PRODUCT_STATUS query for each customer of the contract.
		for (Long customerID : customers(contractID)) {
			DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
			dto.setCustomerID(customerID);
			// allMatch on an empty list is true, so a contract without BM6 products marks every
			// customer compliant.
			dto.setCompliant(getProductBM6CompliancyStatus(contractID, customerID).stream().allMatch(DTOProductCompliancyStatus::isCompliant));
			result.add(dto);
		}
		return result;
	}

	/** The customers of the list that have BM6 values for at least one BM6 product of the contract. */
	@Override
	public List<Long> getOnlyBM6Customers(List<Long> customerIDs, long contractID) throws ServerArchipelException {
		List<Long> result = new ArrayList<>();
		for (Long customerID : customerIDs) {
			// anyMatch on an empty list is false, so with no BM6 products on the contract no
			// customer is kept. Kept customers stay in input order.
			if (getProductBM6CompliancyStatus(contractID, customerID).stream().anyMatch(DTOProductCompliancyStatus::isCompliant)) {
				result.add(customerID);
			}
		}
		return result;
	}

	/**
	 * Customers linked to the contract, each once, in ascending ID order.
	 */
	private List<Long> customers(long contractID) throws ServerArchipelException {
		List<Long> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(CUSTOMERS);
			stmt.setLong(1, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private static int count(String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			// An empty result counts as 0.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If handle returns after an error the count is 0, so the existence checks answer false.
		return 0;
	}
}
