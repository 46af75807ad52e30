/*
 * Reads and writes rows of the CONTRACTPRODUCTPLPC table, which links a contract product to a
 * product-list-per-customer record through the pair of their IDs, and runs lookups that relate
 * those records to contracts and customers. The constructor builds the insert, update, delete,
 * single-row select and lock statements and keeps them in inherited fields. create, store and
 * loadInfo only bind values onto a statement they are given, in the parameter order of those
 * texts. The other methods each take the connection from Transaction, build and bind their own
 * statement, hand caught errors to ExceptionHandlerServer and close what they opened in finally.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductPLPC;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOContractProductPLPC;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractProductPLPC extends PersistenceDelegate<ContractProductPLPC> implements IPDContractProductPLPC
{

	/**
	 * Fills the inherited statement fields once per instance, so the SQL text and the bind order
	 * in createOrStore and loadInfo must change together.
	 */
	public PDContractProductPLPC()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public java.util.ArrayList<obvatia.bl.contract.ContractProductPLPC> getCollection(obvatia.util.SelectionCriteria sc) throws ServerArchipelException
	{
		final java.sql.Connection con = Transaction.getConnection();
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		ArrayList<ContractProductPLPC> al = null;
		try
		{
			// The base query ends in "where 0=0", so any extra condition can always be joined with
			// " AND " without checking whether a where clause exists yet.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when getSQLWhere produced a condition; with no condition
			// the statement has no placeholders and every row in the table is returned.
			if (sqlWhere != null)
			{
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a starting capacity for the list; the loop still adds one
			// object per row, whatever that hint is.
			al = new ArrayList<ContractProductPLPC>(rs.getFetchSize());
			while (rs.next())
			{
				// Columns are read in the order of getSQLSelectAll: contract product ID (the
				// object's own ID), product-list-per-customer ID, system user, timestamp.
				int index = 1;
				ContractProductPLPC contractproductplpc = new ContractProductPLPC(rs.getLong(index++));
				contractproductplpc.setPlpc(new ProductListPerCustomer(rs.getLong(index++)));
				contractproductplpc.setSystemUserID(rs.getLong(index++));
				contractproductplpc.setTimestamp(rs.getTimestamp(index++));
				al.add(contractproductplpc);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(java.sql.PreparedStatement stmt, obvatia.bl.contract.ContractProductPLPC contractproductplpc) throws java.sql.SQLException
	{
		int index = 1;
		java.sql.ResultSet rs = null;
		try
		{
			// Binds the two-part key in the order of the where clause in getSQLSelectOneRecord.
			stmt.setLong(index++, contractproductplpc.getID());
			stmt.setLong(index++, contractproductplpc.getPlpc().getID());
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// index is already 3 after the two key bindings, so this reads column 3
			// (SYSTEMUSER_ID) and then column 4 (TIMESTAMP) of the single-row select, skipping the
			// two key columns that were just bound.
			contractproductplpc.setSystemUserID(rs.getLong(index++));
			contractproductplpc.setTimestamp(rs.getTimestamp(index++));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}   

	/**
	 * Shared by create and store: an insert takes the first four values, while an update takes the
	 * same four for its set clause plus the key again for its where clause, six parameters in all.
	 */
	public long createOrStore(java.sql.PreparedStatement stmt, obvatia.bl.contract.ContractProductPLPC contractproductplpc, long sysUserID, boolean createOperation) throws java.sql.SQLException
	{
		long id = 0L;
		int index = 1;
		stmt.setLong(index++, contractproductplpc.getID());
		stmt.setLong(index++, contractproductplpc.getPlpc().getID());
		stmt.setLong(index++, sysUserID);
		// The timestamp written is the server clock at the moment of the call, not a value carried
		// on the object.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (!createOperation)
		{
			stmt.setLong(index++, contractproductplpc.getID());
			stmt.setLong(index++, contractproductplpc.getPlpc().getID());
		}
		int rows = stmt.executeUpdate();
		// Only updates treat zero affected rows as missing data, so storing a link whose key pair
		// no longer exists raises NO_DATA_FOUND; an insert is not checked this way.
		if (!createOperation && rows == 0)
		{
			throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return contractproductplpc.getID();
	}

	@Override
	public long create(java.sql.PreparedStatement stmt, obvatia.bl.contract.ContractProductPLPC contractproductplpc, long sysUserID) throws java.sql.SQLException
	{
		return createOrStore(stmt, contractproductplpc, sysUserID, true);
	}

	@Override
	public void store(java.sql.PreparedStatement stmt, obvatia.bl.contract.ContractProductPLPC contractproductplpc, long sysUserID) throws java.sql.SQLException
	{
		createOrStore(stmt, contractproductplpc, sysUserID, false);
	}

	private static String getSQLSelectAll()
	{
		return " select CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP " + " from CONTRACTPRODUCTPLPC " + " where 0=0";
	}

	private static String getSQLSelectOneRecord()
	{
		return " select CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP " + " from CONTRACTPRODUCTPLPC " + " where CONTRACTPRODUCT_ID = ?   " +
				"   and PRODUCTLISTPERCUSTOMER_ID = ? ";
	}

	private static String getSQLInsert()
	{
		return " insert into CONTRACTPRODUCTPLPC " + " (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " +
			getParams(4) + " )";
	}

	// parameter order matches createOrStore: the key columns come first, then the key again in the where clause
	private static String getSQLUpdate()
	{
		// The set clause writes the key columns back with the same values bound to the where
		// clause, so a store changes only the user and timestamp columns.
		return " update CONTRACTPRODUCTPLPC " + " set  CONTRACTPRODUCT_ID = ?, PRODUCTLISTPERCUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where CONTRACTPRODUCT_ID = ?   " + "   and PRODUCTLISTPERCUSTOMER_ID = ? ";
	}

	private static String getSQLDelete()
	{
		// Matches on CONTRACTPRODUCT_ID alone, so it removes every link of that contract product,
		// whatever product-list-per-customer ID each link carries.
		return " delete from CONTRACTPRODUCTPLPC where CONTRACTPRODUCT_ID = ? ";     
	}
	
	private static String getLockAndGetUpdateInfo()
	{
		// Locks the rows by contract product ID alone and returns their user and timestamp.
		return " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCTPLPC where CONTRACTPRODUCT_ID = ? for update ";
	}

	@Override
	public List<DTOContractProductPLPC> getNonContractProducts(long contractID) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		ArrayList<DTOContractProductPLPC> result = null;
		try {
			// Lists the product-list-per-customer records of the contract's customers that are not
			// yet linked to any product of this contract; CONTRACT_CODE therefore comes from some
			// other contract that already links the record, or is null when none does.
			String sqlStatement = "select C.CUSTOMERNUMBER, "+
								  "       C.NAME, "+
								  "       (select CONTR.CODE "+
								  "          from CONTRACT CONTR "+
								  "          join CONTRACTPRODUCT CP "+
								  "            on CP.CONTRACT_ID = CONTR.CONTRACT_ID "+
								  "          join CONTRACTPRODUCTPLPC CCPLPC "+
								  "            on CP.CONTRACTPRODUCT_ID = CCPLPC.CONTRACTPRODUCT_ID " +
								  "                  where CCPLPC.PRODUCTLISTPERCUSTOMER_ID = " +
								  "               PLPC.PRODUCTLISTPERCUSTOMER_ID) CONTRACT_CODE, "+
								  "       (select P.CODE from PRODUCT P where P.PRODUCT_ID = PLPC.PRODUCT_ID), "+
								  getCFsDescriptionSubSelect("PLPC.PRODUCT_ID", "PRODUCT") + 
								  ", "+
								  "       (select S.CODE "+
								  "          from SIZEDEFINITION S "+
								  "         where S.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID), "+
								  getCFsDescriptionSubSelect("PLPC.SIZEDEFINITION_ID", "SIZEDEFINITION") +
								  ", "+
								  "       (select FM.CODE "+
								  "          from FINISHINGMETHOD FM "+
								  "         where FM.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID), " +
								  getCFsDescriptionSubSelect("PLPC.FINISHINGMETHOD_ID", "FINISHINGMETHOD") +
								  ", "+
								  "       PLPC.DATEACTIVE, "+
								  "       PLPC.DATEINACTIVE, "+
								  "       PLPC.SYSTEMUSER_ID, "+
								  "       PLPC.TIMESTAMP  "+
								  "  from CONTRACTCUSTOMER CC  "+
								  "  join PRODUCTLISTPERCUSTOMER PLPC "+
								  "    on CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID "+
								  "  join CUSTOMER C "+
								  "    on C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID "+
								  " where CC.CONTRACT_ID = ? "+
								  "   and PLPC.DATEINACTIVE >= ? "+
								  "   and CC.ENDDATE >= ? "+
								  "  and not exists "+
								  "       (select 1 "+
								  "          from CONTRACTPRODUCTPLPC PLPC1 "+
								  "          join CONTRACTPRODUCT CP "+
								  "            on CP.CONTRACTPRODUCT_ID = PLPC1.CONTRACTPRODUCT_ID "+
								  "         where PLPC1.PRODUCTLISTPERCUSTOMER_ID = "+
								  "               PLPC.PRODUCTLISTPERCUSTOMER_ID "+
								  "           and CP.CONTRACT_ID = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			long languageID = getSession().getCurrentLanguage().getID();
			int index = 1;
			// The three language ID bindings come first because the three description subselects
			// appear before the where clause in the statement text.
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, contractID);
			// Today's date is bound twice: once so the product-list record is still active today
			// or later, and once so the customer's membership in the contract has not ended before
			// today.
			stmt.setDate(index++, new Date (System.currentTimeMillis()));
			stmt.setDate(index++, new Date (System.currentTimeMillis()));
			// The contract ID is bound a second time for the not-exists subquery, which leaves out
			// records already linked to a product of this same contract.
			stmt.setLong(index++, contractID);
			rs  = stmt.executeQuery();
			result = new ArrayList<>();
			while (rs.next())
			{
				// Thirteen columns are read in select order; the description columns come from the
				// subselects that precede the fixed PLPC columns.
				index = 1;
				DTOContractProductPLPC dto = new DTOContractProductPLPC();
				dto.setCustomerNumber(rs.getLong(index++));
				dto.setCustomerName(rs.getString(index++));
				dto.setContractCode(rs.getString(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				dto.setSizeCode(rs.getString(index++));
				dto.setSizeDescription(rs.getString(index++));
				dto.setFmCode(rs.getString(index++));
				dto.setFmDescription(rs.getString(index++));
				dto.setPlpcStartDate(rs.getDate(index++));
				dto.setPlpcEndDate(rs.getDate(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				result.add(dto);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList<DTOProductListPerCustomer> getNotLinkedPLPCToContract(long customerID, long contractID) 
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		ArrayList<DTOProductListPerCustomer> al = null;
		try {
			// Returns the customer's records active today (DATEACTIVE <= today <= DATEINACTIVE)
			// that no contract product of the given contract links to; the contract filter sits in
			// the join condition of the not-exists subquery.
			String sqlStatement = "select PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID " +
								  "  from PRODUCTLISTPERCUSTOMER PLPC "+
								  " where PLPC.CUSTOMER_ID = ? "+
								  "   and PLPC.DATEINACTIVE >= ? "+
								  "   and PLPC.DATEACTIVE <= ? "+
								  "   and not exists (select 1 "+
								  "                      from CONTRACTPRODUCTPLPC CPL "+ 
								  "                     join CONTRACTPRODUCT cp on cp.CONTRACTPRODUCT_ID = cpl.CONTRACTPRODUCT_ID "+
								  						"and cp.CONTRACT_ID = ? "+
								  "                    where CPL.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID)"
								  ;
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			// LocalDate.now() gives today's date in the JVM's default time zone, bound once for
			// each bound of the active range.
			stmt.setDate(index++, java.sql.Date.valueOf(LocalDate.now()));
			stmt.setDate(index++, java.sql.Date.valueOf(LocalDate.now()));
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			al = new ArrayList<DTOProductListPerCustomer>(rs.getFetchSize());
			while (rs.next())
			{
				index = 1;
				DTOProductListPerCustomer plpc = new DTOProductListPerCustomer(rs.getLong(index++));
				plpc.setProductID(rs.getLong(index++));
				plpc.setSizeDefinitionID(rs.getLong(index++));
				// The fourth column is read without incrementing because it is the last one.
				plpc.setFinishingMethodID(rs.getLong(index));
				al.add(plpc);
			}
		}
		catch (SQLException sqle)
		{
			ExceptionHandlerServer.handle(sqle);			
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;		
	}

	@Override
	public long getPLPCIDIfNotLinkedToContract(obvatia.bl.customer.ProductListPerCustomer plpc) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		long result = -1;
		try {
			// Finds a record for the same customer, product, size and finishing method whose
			// active period overlaps the given one and that no contract product links to at all.
			// The range check uses strict comparisons, so periods that only touch at an end day do
			// not count.
			String sqlStatement = "select PLPC.PRODUCTLISTPERCUSTOMER_ID " +
								  "  from PRODUCTLISTPERCUSTOMER PLPC "+
								  " where PLPC.CUSTOMER_ID = ? "+
								  "   and PLPC.PRODUCT_ID = ? "+
								  "   and PLPC.SIZEDEFINITION_ID = ? "+
								  "   and PLPC.FINISHINGMETHOD_ID = ? "+
								  "   and PLPC.DATEACTIVE < ? "+
								  "   and PLPC.DATEINACTIVE > ? "+
								  "   and not exists (select 1          "+
								  "					  from CONTRACTPRODUCTPLPC CPL          "+
								  "					 where CPL.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID)";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, plpc.getCustomer().getID());
			stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, plpc.getSizeDefinition().getID());
			stmt.setLong(index++, plpc.getFinishingMethod().getID());
			// The bounds are bound crosswise: the existing DATEACTIVE must be before the given end
			// date and the existing DATEINACTIVE after the given start date. For example, a given
			// range of March 1 to March 31 matches an existing range of March 15 to April 30.
			stmt.setDate(index++, plpc.getDateInactive());
			stmt.setDate(index++, plpc.getDateActive());
			rs = stmt.executeQuery();
			// Only the first matching row is used; with no match the result stays -1.
			if (rs.next())
			{
				result = rs.getLong(1);
			}
		}
		catch (SQLException sqle)
		{
			ExceptionHandlerServer.handle(sqle);			
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return result;
	}
	
	@Override
	public List<Long> getPLPCIDForContractProductAndQMGroup(long contractproductID, long qmgID) 
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		List<Long> result = new ArrayList<Long>();
		try 
		{
			// Collects the IDs of records linked to the given contract product whose customer
			// belongs to the given QM group of a contract. Both the customer and the record must
			// stay active after today, since the comparisons are strict.
			String sqlStatement = "select PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
								  "  from CONTRACTPRODUCTPLPC     CPLPC,\n" +
								  "       CUSTOMER                C,\n" +
								  "       CONTRACTCUSTOMER        CC,\n" +
								  "       PRODUCTLISTPERCUSTOMER  PLPC,\n" +
								  "       CONTRACTCUSTOMERQMGROUP CCQM\n" +
								  " where CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID\n" +
								  "   and CCQM.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" +
								  "   and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" +
								  "   and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
								  "   and C.DATEINACTIVE > ?\n" +
								  "   and PLPC.DATEINACTIVE > ?\n" +
								  "   and CCQM.CONTRACTQMGROUP_ID = ?\n" +
								  "   and CPLPC.CONTRACTPRODUCT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			// One date value serves both date parameters, so both checks use the same day.
			Date crtDate = java.sql.Date.valueOf(LocalDate.now());
			int i = 1;
			stmt.setDate(i++, crtDate);
			stmt.setDate(i++, crtDate);
			stmt.setLong(i++, qmgID);
			stmt.setLong(i, contractproductID);
			rs = stmt.executeQuery();
			// The list starts empty, so no match gives an empty list rather than null.
			while (rs.next())
			{
				result.add(rs.getLong(1));
			}
		}
		catch (SQLException sqle)
		{
			ExceptionHandlerServer.handle(sqle);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return result;
	}

	@Override
	public void remove(long contractID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		java.sql.PreparedStatement stmt = null;
		try 
		{
			// The delete shares its where clause with
			// isContractCustomerEndedAndContractProductDeleted, so the check and the delete always
			// cover the same rows.
			String sqlStatement = "delete from CONTRACTPRODUCTPLPC \n";
			sqlStatement += getSqlStmtForRemovingContractProductPLPC();
			stmt = con.prepareStatement(sqlStatement);				
			// Parameter 1 is the contract, matched through CONTRACTPRODUCT, and parameter 2 is the
			// customer, matched through PRODUCTLISTPERCUSTOMER.
			stmt.setLong(1, contractID);
			stmt.setLong(2, customerID);
			stmt.executeUpdate();				
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public boolean isContractCustomerEndedAndContractProductDeleted(long contractID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		try 
		{
			String sqlStatement = "select 1 from CONTRACTPRODUCTPLPC \n";
			sqlStatement += getSqlStmtForRemovingContractProductPLPC();
			stmt = con.prepareStatement(sqlStatement);				
			stmt.setLong(1, contractID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();				
			// The result is true when no link remains between any product of the contract and any
			// record of the customer, and false as soon as one such row exists.
			if (!rs.next())
			{
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		// This return is reached only when ExceptionHandlerServer.handle returns instead of
		// throwing.
		return true;
	}
	
	/**
	 * Holds the where clause used by both remove and the existence check. It selects links whose
	 * contract product belongs to the contract bound first and whose product-list-per-customer
	 * record belongs to the customer bound second.
	 */
	private String getSqlStmtForRemovingContractProductPLPC() {
		return  " where CONTRACTPRODUCT_ID in\n" +
				"       (select CONTRACTPRODUCT_ID\n" +  
				"          from CONTRACTPRODUCT\n" + 
				"         where CONTRACT_ID = ?)\n" + 
				"   and PRODUCTLISTPERCUSTOMER_ID in\n" + 
				"       (select PRODUCTLISTPERCUSTOMER_ID\n" + 
				"          from PRODUCTLISTPERCUSTOMER\n" + 
				"         where CUSTOMER_ID = ?)";
	}
}
