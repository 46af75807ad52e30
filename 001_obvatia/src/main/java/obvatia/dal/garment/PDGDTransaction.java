/*
 * Maps garment dispenser transaction rows in the GDTRANSACTION table to GDTransaction objects and
 * back. The constructor fills the inherited CREATE, STORE, LOAD, REMOVE and lock statements.
 * loadInfo and createOrStore read and bind those statements' columns by position, so their order
 * must stay in step with the SQL text. The query methods take their connection from
 * Transaction.getConnection(), bind values in placeholder order, and either map whole rows
 * directly or fetch matching IDs and call the inherited loadInfo for each one. Status changes are
 * written as GD status codes, which AppServer.getStatusID resolves to IDs at call time, and each
 * method closes only its own statements and result sets.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.scan.IPDScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring registers this class as a repository bean. It builds on PersistenceDelegate, whose
 * inherited helpers (getTableNextID, getSQLWhere, doBindVariables, loadInfo, create, load, store,
 * genericLoadInfo) are used throughout.
 */
@Repository

/**
 * Persistence delegate for GdTransaction object.
 */
public final class PDGDTransaction extends PersistenceDelegate<GDTransaction> implements IPDGDTransaction {
	
	/**
	 * Supplies the dispensers for a product in createGDTransactionsForProductSizes. That method
	 * uses it without a null check, so it must be set before the method runs.
	 */
	private IPDGarmentDispenser pdGarmentDispenser;
	/**
	 * Resolves the processing business unit for each customer and product when
	 * createGDTransactionsForProductSizes fills a new record.
	 */
	private IPDCustomerActivities pdCustomerActivities;
	/**
	 * Supplies the scans of a packing note to createGDTransactionSendToGD. Unlike the other two
	 * collaborators it has package access.
	 */
	IPDScan pdScan;
	
	/**
	 * Only assigns SQL text to inherited fields; no connection or other state is touched here.
	 */
	public PDGDTransaction() {

		// This column order fixes the bind order in createOrStore: the ID is placeholder 1 and 43
		// values follow, which is why getParams is asked for 44 placeholders. Adding a column
		// means changing the count, this list and the binds together.
		CREATE = "insert into GDTRANSACTION (gdtransaction_id, customer_link_id, gdtransctiontype, creationdate, exportdate, acceptdate " +
					"	, status_id, garmentdispensercode, wearernumber, wearername, wearerdateactive, departmentnumber " +
					"	, cardnumber, sex, functioncode, wearerdateinactive, primaryid, lastissuedate " +
					"	, productcode, sizecode, gradecode, numberofwashings, businessunit_id, systemuser_id " +
					"	, timestamp, changesperweek, personalizeditem, credit, wearerfirstname, dummyforpool, secondaryid," +
					"old_adminnumber,old_gdcode,adminnr,producttransactiondate, productdescription, costcentercode, customerowned, priority, garmentdispensermessage_id, fieldindex, remark, batchnumber, batchdate" +
					") values (" + this.getParams(44) + ")";
		
		// The 43 SET placeholders follow CREATE's order without the ID, and the ID goes last as
		// placeholder 44 for the WHERE clause. createOrStore relies on this layout when
		// createOperation is false.
		STORE = "update GDTRANSACTION set customer_link_id = ?, gdtransctiontype = ?, creationdate = ?, exportdate = ?,  " +
				"	acceptdate = ?, status_id = ?, garmentdispensercode = ?, wearernumber = ?, wearername = ?, wearerdateactive = ?,  " +
				"	departmentnumber = ?, cardnumber = ?, sex = ?, functioncode = ?, wearerdateinactive = ?, primaryid = ?,  " +
				"	lastissuedate = ?, productcode = ?, sizecode = ?, gradecode = ?, numberofwashings = ?, businessunit_id = ?,  " +
				"	systemuser_id = ?, timestamp = ?, changesperweek = ?, personalizeditem = ?, credit = ?, wearerfirstname = ?,  " +
				"	dummyforpool = ?, secondaryid = ?,  old_adminnumber = ?, old_gdcode = ?, adminnr= ?, producttransactiondate = ?, " +
				"productdescription = ?, costcentercode = ?, customerowned = ?, priority = ?, garmentdispensermessage_id = ?, fieldindex = ?,  remark = ?, batchnumber = ?, batchdate = ? where gdtransaction_id = ? ";

		// loadInfo reads these columns by increasing index from 2, so here remark comes before
		// batchnumber and batchdate, unlike the column order of getCollection's own query.
		LOAD = "select gdtransaction_id, customer_link_id, gdtransctiontype, creationdate, exportdate, acceptdate " +
			"	, status_id, garmentdispensercode, wearernumber, wearername, wearerdateactive, departmentnumber " +
			"	, cardnumber, sex, functioncode, wearerdateinactive, primaryid, lastissuedate " +
			"	, productcode, sizecode, gradecode, numberofwashings, businessunit_id, systemuser_id " +
			"	, timestamp, changesperweek, personalizeditem, credit, wearerfirstname, dummyforpool, secondaryid, old_adminnumber,old_gdcode " +
			" , adminnr, producttransactiondate, productdescription, costcentercode, customerowned, priority, garmentdispensermessage_id, fieldindex, remark, batchnumber, batchdate " +
			"from GDTRANSACTION where gdtransaction_id = ? ";	

		REMOVE = "delete from GDTRANSACTION where gdtransaction_id = ? ";					
		
		// Locks the row with FOR UPDATE and returns the stored systemuser_id and timestamp, the
		// two audit columns that createOrStore rewrites on each write.
		LOCK_AND_GET_UPD_INFO = 
			"select systemuser_id, timestamp from GDTRANSACTION where gdtransaction_id = ? " +
			" for update";
		
	}

	/**
	 * Get GDTransactions using selection criteria.
	 * 
	 * @param sc - Selection criteria
	 * @return list of gdTransactions 
	 * @throws ServerArchipelException in case of error
	 */
	@Override
	public ArrayList<GDTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Joins GDTRANSACTION with STATUS and BUSINESSUNIT, so rows without a matching status or
		// business unit are never returned. The two pseudo-conditions possibleStatuses and
		// statusANDpriority are taken out of the SelectionCriteria before getSQLWhere sees it,
		// because getDBColumnByProperty has no column for them; removing them changes the caller's
		// criteria object.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GDTransaction> al = null;
		ArrayList possibleStatuses = null;
		ArrayList statusANDpriority = null;

		try {
			// An empty list is treated like no condition at all, so it never produces an empty OR
			// group.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("possibleStatuses");
			if (co != null) {
				possibleStatuses = (ArrayList) co.value;
				sc.removeCondition(co);
				if (possibleStatuses != null && possibleStatuses.isEmpty())
					possibleStatuses = null;
			}
			// The list is flat and alternates status code and priority: code, priority, code,
			// priority.
			co = sc.getConditionForField("statusANDpriority");
				
			if (co != null) {
				statusANDpriority = (ArrayList) co.value;
				sc.removeCondition(co);
				if (statusANDpriority != null && statusANDpriority.isEmpty())
					statusANDpriority = null; 
			}
			
			String sqlStatement;

			sqlStatement = "SELECT  A.GDTRANSACTION_ID, A.CUSTOMER_LINK_ID, A.GDTRANSCTIONTYPE, A.CREATIONDATE, A.EXPORTDATE, " + 
					"A.ACCEPTDATE, A.STATUS_ID, ";
			// Placeholder 1 is bound to the current language ID below, so this localized
			// description subselect must be the only source of placeholders ahead of the
			// status/priority pairs.
			sqlStatement += "S.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS") + ", ";
			sqlStatement += "A.GARMENTDISPENSERCODE, A.WEARERNUMBER, A.WEARERNAME, A.WEARERDATEACTIVE, A.WEARERDATEINACTIVE, " +
					"A.DEPARTMENTNUMBER, A.CARDNUMBER, A.SEX, A.FUNCTIONCODE, A.PRIMARYID, A.LASTISSUEDATE, " +  
					"A.PRODUCTCODE, A.SIZECODE, A.GRADECODE, A.NUMBEROFWASHINGS, A.BUSINESSUNIT_ID, A.SYSTEMUSER_ID, A.TIMESTAMP, " +
					"BU.CODE, BU.DESCRIPTION, A.CREDIT, A.CHANGESPERWEEK, A.PERSONALIZEDITEM, A.DUMMYFORPOOL, A.WEARERFIRSTNAME, A.SECONDARYID ," +
					"A.OLD_ADMINNUMBER,A.OLD_GDCODE, A.ADMINNR," +
					"A.PRODUCTTRANSACTIONDATE, A.PRODUCTDESCRIPTION, A.COSTCENTERCODE, A.CUSTOMEROWNED, A.PRIORITY, A.GARMENTDISPENSERMESSAGE_ID, A.FIELDINDEX, A.BATCHNUMBER, A.BATCHDATE, A.REMARK ";
			// The aliases A, S and BU match the prefixes returned by getDBColumnByProperty, which
			// lets criteria columns resolve against this query.
			sqlStatement += "FROM GDTRANSACTION A, STATUS S, BUSINESSUNIT BU WHERE A.STATUS_ID = S.STATUS_ID AND A.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID ";
									
			// When both status filters are present they form one parenthesised OR: " AND (" plus
			// the status list plus " OR " here, then the pairs and the closing " ) " below. With
			// only possibleStatuses, no parenthesis is opened.
			if (possibleStatuses != null) 
				sqlStatement += ((" AND " + ( (statusANDpriority != null) ? "(" : "")  + getEquivalentORStatement("S.CODE", possibleStatuses, false)
						+ ( (statusANDpriority != null) ? " OR " : " ")));

			// Each pair uses two list elements and yields one "(S.CODE = ? AND A.PRIORITY = ?)"
			// term. For ["10", 1, "11", 2] the text becomes two terms joined by OR. The list must
			// have an even length, because an odd one makes the second next() throw
			// NoSuchElementException.
			if (statusANDpriority != null) {
				// Opens the parenthesis that possibleStatuses would otherwise have opened.
				if (possibleStatuses == null)
					sqlStatement += " AND (";
				Iterator it = statusANDpriority.iterator();
				StringBuilder sqlBuilder = new StringBuilder();
				String[] strs;
				while(it.hasNext()) {
					it.next();
					it.next();
					strs = new String[] { "(S.CODE = ? AND A.PRIORITY = ?)" };
					ABSStringUtils.concatenateStringsToStringBuilder(sqlBuilder, strs);
					if (it.hasNext()) {
						strs = new String[] { " OR " };
						ABSStringUtils.concatenateStringsToStringBuilder(sqlBuilder, strs);
					}
				}
				sqlStatement += (sqlBuilder.toString() + " ) "); 
			}
			
			// getSQLWhere returns null when the remaining criteria add nothing; in that case no
			// extra AND is appended and no criteria values are bound.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " +sqlWhere);
	
			// Ordering by ID gives callers a stable sequence across calls.
			sqlStatement = sqlStatement.concat(" ORDER BY A.GDTRANSACTION_ID");
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
			
			// Binding follows the text order: pair values take positions 2, 3 and onward, and the
			// general criteria start right after them. With the four-element example above they
			// begin at 6.
			int bindIndex = 2;
			if (statusANDpriority != null) {
				for (Object value : statusANDpriority)
					stmt.setObject(bindIndex++, value);
			}
			
			if (sqlWhere != null)
				doBindVariables(bindIndex, stmt, sc);
			
			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity; the list still grows to the
			// full row count.
			al = new ArrayList<GDTransaction>(rs.getFetchSize());
			while (rs.next()) {
				GDTransaction gdtransaction = new GDTransaction(rs.getLong(1));
				gdtransaction.setCustomer(new Customer(rs.getLong(2)));
				gdtransaction.setGdTransactionType(rs.getInt(3));
				gdtransaction.setCreationDate(rs.getTimestamp(4));
				gdtransaction.setExportDate(rs.getDate(5));
				gdtransaction.setAcceptDate(rs.getDate(6));
				gdtransaction.setStatus(new Status(rs.getLong(7)));
				// Status code and localized description come from joined columns 8 and 9, so the
				// status is complete without a second lookup.
				gdtransaction.getStatus().setCode(rs.getString(8));
				gdtransaction.getStatus().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(9)));

				gdtransaction.setGarmentDispenserCode(rs.getString(10));
				gdtransaction.setWearerNumber(rs.getLong(11));
				gdtransaction.setWearerName(rs.getString(12));
				gdtransaction.setWearerDateActive(rs.getDate(13));
				gdtransaction.setWearerDateInactive(rs.getDate(14));
				gdtransaction.setDepartmentNumber(rs.getLong(15));
				gdtransaction.setCardNumber(rs.getString(16));
				gdtransaction.setSex(rs.getString(17));
				gdtransaction.setFunctionCode(rs.getString(18));
				gdtransaction.setPrimaryID(rs.getString(19));
				gdtransaction.setLastIssueDate(rs.getDate(20));
				gdtransaction.setProductCode(rs.getString(21));
				gdtransaction.setSizeCode(rs.getString(22));
				gdtransaction.setGradeCode(rs.getString(23));
				gdtransaction.setNumberOfWashings(rs.getLong(24));
				gdtransaction.setBusinessUnit(new BusinessUnit(rs.getLong(25)));
				gdtransaction.setSystemUserID(rs.getLong(26));
				gdtransaction.setTimestamp(rs.getTimestamp(27));
				gdtransaction.getBusinessUnit().setCode(rs.getString(28));
				gdtransaction.getBusinessUnit().setDescription(rs.getString(29));
				gdtransaction.setCredit(rs.getInt(30));
				gdtransaction.setChangesPerWeek(rs.getInt(31));
				// Flag columns hold "Y" or "N"; any other value, including NULL, reads as false.
				gdtransaction.setPersonalizedItem("Y".equals(rs.getString(32)));
				String dummyForPool = rs.getString(33);
				// A NULL dummy-for-pool column leaves the property at the value GDTransaction
				// starts with. This keeps the three-state value that createOrStore writes back as
				// NULL.
				if (!rs.wasNull() && dummyForPool != null) {
						gdtransaction.setDummyForPool("Y".equals(dummyForPool)) ;
				}
				gdtransaction.setWearerFirstName(rs.getString(34));
				gdtransaction.setSecondaryID(rs.getString(35));
				gdtransaction.setOldAdminNumber(rs.getString(36));
				gdtransaction.setOldGDCode(rs.getString(37));
				gdtransaction.setAdminNr(rs.getString(38));
				// From here on, columns are read with a running index, so the reads must follow
				// the tail of the SELECT list: product transaction date through batch date, then
				// remark.
				int index = 39;
				gdtransaction.setProductTransactionDate(rs.getDate(index++));
				gdtransaction.setProductDescription(rs.getString(index++));
				gdtransaction.setCostCenterCode(rs.getString(index++));
				gdtransaction.setCustomerOwned( "Y".equals(rs.getString(index++)) );
				gdtransaction.setPriority(rs.getInt(index++));
				// getLong returns 0 for NULL, so wasNull decides whether a message is attached.
				long gdmID = rs.getLong(index++);
				if (!rs.wasNull())
					gdtransaction.setGarmentDispenserMessage(new GarmentDispenserMessage(gdmID));
				gdtransaction.setFieldIndex(rs.getInt(index++));
				gdtransaction.setBatchNumber(rs.getLong(index++));
				gdtransaction.setBatchDate(rs.getDate(index++));
				// The remark column is read as a character stream, matching the CLOB binding used
				// on write. saveReader turns it into a String before the reader is closed.
				Reader reader = rs.getCharacterStream(index++);
				gdtransaction.setRemark(saveReader(reader));
				if (reader != null)
					reader.close();
				al.add(gdtransaction);
			}
		} catch (SQLException sqle) {
			// SQL and stream errors go to the shared handler; if the handler returns, the method
			// returns whatever list exists at that point.
			ExceptionHandlerServer.handle(sqle);
		} catch (IOException ioex) {
			ExceptionHandlerServer.handle(ioex);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 *@see PersistenceDelegate#loadInfo
	 */
	@Override
	public void loadInfo(PreparedStatement stmt,
			/* input */
			GDTransaction po) throws Exception {
		// Fills an existing GDTransaction from the inherited LOAD statement, which the caller
		// prepares; only the ID is bound. A missing row raises an SQLException whose vendor code
		// is ExceptionHandlerServer.NO_DATA_FOUND.
		int index = 1;
		GDTransaction gdtransaction = po;
	
		stmt.setLong(1, gdtransaction.getID());
		index++;
		
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the ID already on the object, so reading starts at 2 and follows LOAD's
			// column order.
			index = 2;
			gdtransaction.setCustomer(new Customer(rs.getLong(index++)));
			gdtransaction.setGdTransactionType(rs.getInt(index++));
			gdtransaction.setCreationDate(rs.getTimestamp(index++));
			gdtransaction.setExportDate(rs.getDate(index++));
			gdtransaction.setAcceptDate(rs.getDate(index++));
			gdtransaction.setStatus(new Status(rs.getLong(index++)));
			gdtransaction.setGarmentDispenserCode(rs.getString(index++));
			gdtransaction.setWearerNumber(rs.getLong(index++));
			gdtransaction.setWearerName(rs.getString(index++));
			gdtransaction.setWearerDateActive(rs.getDate(index++));
			gdtransaction.setDepartmentNumber(rs.getLong(index++));
			gdtransaction.setCardNumber(rs.getString(index++));
			gdtransaction.setSex(rs.getString(index++));
			gdtransaction.setFunctionCode(rs.getString(index++));
			gdtransaction.setWearerDateInactive(rs.getDate(index++));
			gdtransaction.setPrimaryID(rs.getString(index++));
			gdtransaction.setLastIssueDate(rs.getDate(index++));
			gdtransaction.setProductCode(rs.getString(index++));
			gdtransaction.setSizeCode(rs.getString(index++));
			gdtransaction.setGradeCode(rs.getString(index++));
			gdtransaction.setNumberOfWashings(rs.getLong(index++));
			gdtransaction.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
			gdtransaction.setSystemUserID(rs.getLong(index++));
			gdtransaction.setTimestamp(rs.getTimestamp(index++));
			gdtransaction.setChangesPerWeek(rs.getInt(index++));
			gdtransaction.setPersonalizedItem("Y".equals(rs.getString(index++)));
			gdtransaction.setCredit(rs.getInt(index++));
			gdtransaction.setWearerFirstName(rs.getString(index++));
			String dummyForPool = rs.getString(index++);
			if (!rs.wasNull() && dummyForPool != null) {
				gdtransaction.setDummyForPool("Y".equals(dummyForPool)) ;
			}
			gdtransaction.setSecondaryID(rs.getString(index++));
			gdtransaction.setOldAdminNumber(rs.getString(index++));
			gdtransaction.setOldGDCode(rs.getString(index++));
			gdtransaction.setAdminNr(rs.getString(index++));
			gdtransaction.setProductTransactionDate(rs.getDate(index++));
			gdtransaction.setProductDescription(rs.getString(index++));
			gdtransaction.setCostCenterCode(rs.getString(index++));
			gdtransaction.setCustomerOwned("Y".equals(rs.getString(index++)));
			gdtransaction.setPriority(rs.getInt(index++));
			long gdmID = rs.getLong(index++);
			if (!rs.wasNull())
				gdtransaction.setGarmentDispenserMessage(new GarmentDispenserMessage(gdmID));
			gdtransaction.setFieldIndex(rs.getInt(index++));
			// saveReader consumes the remark stream at once, before the later batch columns are
			// fetched; the reader itself is closed only after those reads.
			Reader reader = rs.getCharacterStream(index++);
			gdtransaction.setRemark(saveReader(reader));
			gdtransaction.setBatchNumber(rs.getLong(index++));
			gdtransaction.setBatchDate(rs.getDate(index++));
			if (reader != null)
				reader.close();
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * @see PersistenceDelegate#loadDetails
	 */
	@Override
	public void loadDetails(GDTransaction po) throws ServerArchipelException {
	}

	/**
	 * Shared binder for the CREATE and STORE statements the caller prepares. On create it takes a
	 * new ID from getTableNextID, binds it first and writes it onto the object; on store the ID is
	 * bound last for the WHERE clause. It returns the new ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt,
			PersistentObject po,
			/*inputs*/
			long sysUserID, 
			boolean createOperation) throws Exception {
	
		long id = 0;
		int index = 1;
		GDTransaction gdtransaction = (GDTransaction) po;
		
		if (createOperation) {
			// The ID is set on the object before the insert executes, so the object keeps it even
			// if executeUpdate then fails.
			id = getTableNextID(Transaction.getConnection(),"GDTRANSACTION");
			stmt.setLong(index++, id);
			po.setID(id);
		}

		// Customer, status and business unit are used without checks, so all three must be set on
		// the object before create or store.
		stmt.setLong(index++, gdtransaction.getCustomer().getID());
		stmt.setInt(index++, gdtransaction.getGdTransactionType());
		stmt.setTimestamp(index++, gdtransaction.getCreationDate());
		stmt.setDate(index++, gdtransaction.getExportDate());
		stmt.setDate(index++, gdtransaction.getAcceptDate());
		stmt.setLong(index++, gdtransaction.getStatus().getID());
		stmt.setString(index++, gdtransaction.getGarmentDispenserCode());
		stmt.setLong(index++, gdtransaction.getWearerNumber());
		stmt.setString(index++, gdtransaction.getWearerName());
		stmt.setDate(index++, gdtransaction.getWearerDateActive());
		stmt.setLong(index++, gdtransaction.getDepartmentNumber());
		stmt.setString(index++, gdtransaction.getCardNumber());
		stmt.setString(index++, gdtransaction.getSex());
		stmt.setString(index++, gdtransaction.getFunctionCode());
		stmt.setDate(index++, gdtransaction.getWearerDateInactive());
		stmt.setString(index++, gdtransaction.getPrimaryID());
		stmt.setDate(index++, gdtransaction.getLastIssueDate());
		stmt.setString(index++, gdtransaction.getProductCode());
		stmt.setString(index++, gdtransaction.getSizeCode());
		stmt.setString(index++, gdtransaction.getGradeCode());
		stmt.setLong(index++, gdtransaction.getNumberOfWashings());
		stmt.setLong(index++, gdtransaction.getBusinessUnit().getID());
		// The audit values come from the argument and the clock, not from the object, so each
		// write refreshes systemuser_id and timestamp.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setInt(index++, gdtransaction.getChangesPerWeek());
		stmt.setString(index++, gdtransaction.isPersonalizedItem() ? "Y" : "N");
		stmt.setInt(index++, gdtransaction.getCredit());
		stmt.setString(index++, gdtransaction.getWearerFirstName());
		// Dummy-for-pool is a nullable Boolean: null writes SQL NULL, true writes "Y" and false
		// writes "N".
		if (gdtransaction.isDummyForPool() == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, gdtransaction.isDummyForPool() ? "Y" : "N");
		}
		stmt.setString(index++, gdtransaction.getSecondaryID());
		stmt.setString(index++, gdtransaction.getOldAdminNumber());
		stmt.setString(index++, gdtransaction.getOldGDNumber());
		stmt.setString(index++, gdtransaction.getAdminNr());
		stmt.setDate(index++, gdtransaction.getProductTransactionDate());
		stmt.setString(index++, gdtransaction.getProductDescription());
		stmt.setString(index++, gdtransaction.getCostCenterCode());
		stmt.setString(index++, gdtransaction.isCustomerOwned()?"Y":"N");
		stmt.setInt(index++, gdtransaction.getPriority());
		// When there is no message object, NULL is written rather than an ID of 0.
		if (gdtransaction.getGarmentDispenserMessage() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else 
			stmt.setLong(index++, gdtransaction.getGarmentDispenserMessage().getID());
		stmt.setInt(index++, gdtransaction.getFieldIndex());
		// The remark is written as a character stream with its exact length; a null remark becomes
		// a CLOB NULL.
		if (gdtransaction.getRemark() != null) {
			String str = gdtransaction.getRemark().substring(0);
			StringReader stringReader = new StringReader(str);
			int length = str.length();
			stmt.setCharacterStream(index++, stringReader, length);
		} else
			stmt.setNull(index++, Types.CLOB);
		
		// A batch number of 0 or below is stored as NULL, so an unset value never appears as batch
		// 0. For example, 0 writes NULL and 1234 writes 1234.
		if (gdtransaction.getBatchNumber() > 0)
			stmt.setLong(index++, gdtransaction.getBatchNumber());
		else
			stmt.setNull(index++, Types.NUMERIC);			
			
		if (gdtransaction.getBatchDate() != null)
			stmt.setDate(index++, gdtransaction.getBatchDate());
		else
			stmt.setNull(index++, Types.DATE);			
		
		// On store, the ID fills the WHERE placeholder, which is position 44 after the 43 values
		// above.
		if (!createOperation)
			stmt.setLong(index++, po.getID());

		int rows = stmt.executeUpdate();
		
		// An update that touches no row means the ID does not exist, and it is reported with the
		// same NO_DATA_FOUND code that loadInfo uses. Inserts skip this check.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, GDTransaction po, long sysUserID)
	   throws Exception {
		// create and store differ only in the createOperation flag; create returns the ID from
		// createOrStore, and store discards the 0 it receives.
		return createOrStore(stmt, po, sysUserID, true);
	}
   
	@Override
	public void store(PreparedStatement stmt, GDTransaction po, long sysUserID)
	   throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Reset gd transactions. The transaction status is set to '11' again 
	 * and the GarmentDispenserMessageID is set null.
	 * 
	 * @param gdTransactionIDs - List of GDTransaction IDs
	 * @throws ServerArchipelException in case of error
	 */
	@Override
	public void resetGDTransactions(List<Long> gdTransactionIDs) throws ServerArchipelException {
		// Only four values are bound, all before the IN clause that getEquivalentINStatement
		// builds from the ID list.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "UPDATE GDTRANSACTION SET STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, GARMENTDISPENSERMESSAGE_ID = ?  WHERE " + getEquivalentINStatement("GDTRANSACTION_ID", gdTransactionIDs, false);
			
			stmt = con.prepareStatement(sqlStatement);
			// GD status code "11" is looked up by code and session locale at call time, not held
			// as a fixed ID.
			stmt.setLong(1, AppServer.getInstance().getStatusID("GD", "11", getSession().getLocale()));
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			// Clears the message link with a NUMERIC NULL, the same way createOrStore writes a
			// missing message.
			stmt.setNull(4, Types.NUMERIC);
			
			stmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}	
	}

	@Override
	public void setNAGDTransactionsExported(long customerID, List<Long> gdTransactionIDs, int gdInterface) throws ServerArchipelException {
		// Moves the listed transactions to GD status "30" using one or more UPDATEs, each limited
		// by an IN list of literal IDs. A null or empty list returns before any SQL runs.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		
		try {
			if (gdTransactionIDs == null || gdTransactionIDs.isEmpty())
				return;
			
			int sizeID = gdTransactionIDs.size();
			// IDs are appended as literal numbers. When the loop reaches the last ID, or any index
			// from maxSize onward, the open list is closed with ")" and kept, and a new builder
			// starts. For IDs 5, 6, 7 this gives the single clause "GDTRANSACTION_ID IN (5, 6,
			// 7)".
			int maxSize = 250;
			String initStr = "GDTRANSACTION_ID IN (";
			List<String> strInList = new ArrayList<String>();
			StringBuilder sqlStatement2 = new StringBuilder(initStr);
			for (int k = 0; k < sizeID; k++) {
				sqlStatement2.append(String.valueOf(gdTransactionIDs.get(k)));
				if ((k < (sizeID -1)) && (k < maxSize))
					sqlStatement2.append(", "); 
				else {
					strInList.add(sqlStatement2 + ")"); 
					sqlStatement2 = new StringBuilder(initStr);
				}
			}
			if (!(sqlStatement2.toString().equals(initStr)) ) 
				strInList.add(sqlStatement2 + ")");

			Iterator<String> it = strInList.iterator();
			while (it.hasNext()) {
				// update
				sqlStatement = "UPDATE GDTRANSACTION " +
						" 	SET STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
						" WHERE " + it.next();
				
				// Each clause gets its own prepared statement; the previous one is closed first so
				// that only one is open at a time.
				DbUtils.close(stmt);
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, AppServer.getInstance().getStatusID("GD", "30", getSession().getLocale()));
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				
				stmt.executeUpdate();
				DbUtils.close(stmt);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}		
	}
	
	/**
	 * Translates criteria property names into SQL expressions on the aliases of getCollection's
	 * query (A, S, BU). Names are case-sensitive, and an unknown name throws
	 * IllegalArgumentException rather than being ignored.
	 */
	@Override
	public String getDBColumnByProperty(String propertyName) {
	
		// creationDate maps to TRUNC of the column, so a date condition matches the whole day
		// regardless of time. "code" means the status code and "businessUnitCode" the business
		// unit code.
		if (propertyName.equals("customer"))             
			return "A.CUSTOMER_LINK_ID";
		else if (propertyName.equals("creationDate"))    
			return "TRUNC(A.CREATIONDATE)";
		else if (propertyName.equals("gdTransactionType"))  
			return "A.GDTRANSCTIONTYPE";
		else if (propertyName.equals("code"))	            
			return "S.CODE";
		else if (propertyName.equals("garmentDispenserCode"))    
			return "A.GARMENTDISPENSERCODE";
		else if (propertyName.equals("exportDate"))              
			return "A.EXPORTDATE";
		else if (propertyName.equals("acceptDate"))              
			return "A.ACCEPTDATE";
		else if (propertyName.equals("wearerNumber"))           
			return "A.WEARERNUMBER";
		else if (propertyName.equals("wearerName"))             
			return "A.WEARERNAME";
		else if (propertyName.equals("wearerDateActive"))        
			return "A.WEARERDATEACTIVE";
		else if (propertyName.equals("departmentNumber"))        
			return "A.DEPARTMENTNUMBER";
		else if (propertyName.equals("sex"))                     
			return "A.SEX";
		else if (propertyName.equals("functionCode"))            
			return "A.FUNCTIONCODE";
		else if (propertyName.equals("wearerDateInactive"))     
			return "A.WEARERDATEINACTIVE";
		else if (propertyName.equals("primaryID"))              
			return "A.PRIMARYID";
		else if (propertyName.equals("lastIssueDate"))           
			return "A.LASTISSUEDATE";
		else if (propertyName.equals("productCode"))             
			return "A.PRODUCTCODE";
		else if (propertyName.equals("sizeCode"))                
			return "A.SIZECODE";
		else if (propertyName.equals("gradeCode"))               
			return "A.GRADECODE";
		else if (propertyName.equals("numberOfWashings"))         
			return "A.NUMBEROFWASHINGS";
		else if (propertyName.equals("businessUnitCode"))        
			return "BU.CODE";	
		else if (propertyName.equals("id"))        
			return "A.GDTRANSACTION_ID";	
		else if (propertyName.equals("credit"))        
			return "A.CREDIT";	
		else if (propertyName.equals("changesPerWeek"))        
			return "A.CHANGESPERWEEK";	
		else if (propertyName.equals("personalizedItem"))        
			return "A.PERSONALIZEDITEM";	
		else if (propertyName.equals("dummyForPool"))        
			return "A.DUMMYFORPOOL";	
		else if (propertyName.equals("wearerFirstName"))        
			return "A.WEARERFIRSTNAME";	
		else if (propertyName.equals("cardNumber"))        
			return "A.CARDNUMBER";
		else if (propertyName.equals("secondaryid"))        
			return "A.SECONDARYID";
		else if (propertyName.equals("oldAdminNumber"))        
			return "A.OLD_ADMINNUMBER";
		else if (propertyName.equals("oldGDNumber"))        
			return "A.OLD_GDCODE";
		else if (propertyName.equals("adminNr"))        
			return "A.ADMINNR";
		else if (propertyName.equals("priority"))        
			return "A.PRIORITY";
			
		else
			throw new IllegalArgumentException("Wrong instance variable name : " + propertyName);
	}

	/**
	 * Get GDTransactions to be exported from the GDTransaction table.
	 * @param customerID - storingCustomerID
	 * @return GDTransactions to be exported
	 * @throws ServerArchipelException with in case of error
	 */
	@Override
	public List<GDTransaction> getCollectionToExport(long customerID) throws ServerArchipelException {
		// The one-argument form always passes interface type 1, so it returns the same rows as
		// getLCTCollectionToExport.
		return getCollectionToExport(customerID, 1);
	}
	
	/** 
	 * Get GDTransactions to be exported from the GDTransaction table.
	 * @param customerID  - storingCustomerID
	 * @param interfaceType - Type for the interface
	 * @return GDTransactions to be exported
	 * @throws ServerArchipelException with in case of error
	 */
	@Override
	public List<GDTransaction> getCollectionToExport(long customerID, int interfaceType) throws ServerArchipelException {
		// The interface type decides which export query is used
		switch (interfaceType) {
			// Types 1, 3 and 4 share one query, and 5 and 6 share another. Any other value, for
			// example 0 or 2, falls through to getKRCollectionToExport.
			case 1:
				return getLCTCollectionToExport(customerID);				
			case 5:
				return getABSStandardOrWKNCCollectionToExport(customerID);
			case 3:
			case 4:
				return getLCTCollectionToExport(customerID);
			case 6:
				return getABSStandardOrWKNCCollectionToExport(customerID);
			default:
				return getKRCollectionToExport(customerID);
		}
	}

	/**
	 * Checks whether a transaction of type 20 exists for a productCode that has not yet reached status '50'. 
	 * @param prodCode - productCode 
 	 * @return boolean value 
	 * @throws ServerArchipelException in case of error
	 */
	@Override
	public boolean isFoundTransaction(String prodCode) throws ServerArchipelException {
		// Only existence matters: a first row returns true and no row returns false. The
		// transaction type is fixed at 20, and status codes of type GD are compared as text
		// against "50". If the exception handler returns, the method answers false.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GDTransaction> al;
		try {
			String sqlStatement = "select a.gdtransaction_id from gdtransaction a,status b where a.status_id = b.status_id and a.productcode = ? and  a.gdtransctiontype = ? and b.code <> ? and b.statustype = ? order by a.gdtransaction_id ";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setString(1, prodCode);
			stmt.setInt(2, 20);
			stmt.setString(3, "50");
			stmt.setString(4, "GD");
			
			rs = stmt.executeQuery();
			al = new ArrayList<GDTransaction>(rs.getFetchSize());
			if (rs.next()){
				return true;
			}
			else {
				return false;
			} 
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Get GDTransactions to be exported from the GDTransaction table for interface types 1, 3 and 4
	 * @param customerID - storingCustomerID
	 * @return GDTransactions to be exported
	 * @throws ServerArchipelException in case of error
	 */
	public List<GDTransaction> getLCTCollectionToExport(long customerID) throws ServerArchipelException {
		// Selects matching IDs, then loads each one through the inherited loadInfo, which costs
		// one extra query per row. Rows are limited to the plant of the session's current business
		// unit, the given customer, status codes 10, 11 or 20, and either no dispenser code or a
		// dispenser of that customer whose interface column is 0.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GDTransaction> al = new ArrayList<GDTransaction>();
		try {
			String sqlStatement = "select a.gdtransaction_id from gdtransaction a,status b, businessunit bu " +
					 "where a.status_id = b.status_id and a.businessunit_id = bu.businessunit_id " +
					 "and bu.plant_id = ? and a.customer_link_id = ? " +
					 "and (b.code = ? or b.code = ? or b.code = ?) " +
					 "          and (a.garmentdispensercode is null or \r\n" + 
					 "               exists (select g.garmentdispenser_id from garmentdispenser g where g.customer_id = a.customer_link_id and \r\n" + 
					 "                       g.code = a.garmentdispensercode and g.interface = ?))\r\n" + 
					 "order by a.gdtransaction_id ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The plant comes from the session, so the same customer can give different results in
			// different sessions.
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
			stmt.setLong(index++, customerID);
			
			stmt.setString(index++, "10");
			stmt.setString(index++, "11");
			stmt.setString(index++, "20");
			// Binds 0 as the interface value for the dispenser EXISTS test.
			stmt.setInt(index++, 0);//interface
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				GDTransaction gdtransaction = new GDTransaction(rs.getLong(1));
				loadInfo(gdtransaction);
				al.add(gdtransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}	

	/**
	 * Get GDTransactions to be exported from the GDTransaction table for the remaining interface types
	 * @param customerID - storingCustomerID
	 * @return GDTransactions to be exported
	 * @throws ServerArchipelException in case of error
	 */
	public List<GDTransaction> getKRCollectionToExport(long customerID) throws ServerArchipelException {
		// Same shape as getLCTCollectionToExport, except that status code "20" is not accepted, so
		// only codes 10 and 11 qualify.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GDTransaction> al = new ArrayList<GDTransaction>();
		try {
			String sqlStatement = "select a.gdtransaction_id " +
					" from gdtransaction a,status b, businessunit bu " +
					" where a.status_id = b.status_id " + 
					" and a.businessunit_id = bu.businessunit_id " + 
					" and bu.plant_id = ? " + 
					" and a.customer_link_id = ? " + 
					" and (b.code = ? or b.code = ?) " +
					 "          and (a.garmentdispensercode is null or \r\n" + 
					 "               exists (select g.garmentdispenser_id from garmentdispenser g where g.customer_id = a.customer_link_id and \r\n" + 
					 "                       g.code = a.garmentdispensercode and g.interface = ?))\r\n" + 
					"order by a.gdtransaction_id ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
			stmt.setLong(index++, customerID);
			
			stmt.setString(index++, "10");
			stmt.setString(index++, "11");
			stmt.setInt(index++, 0);//interface
			
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				GDTransaction gdtransaction = new GDTransaction(rs.getLong(1));
				loadInfo(gdtransaction);
				al.add(gdtransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}	

	@Override
	public List<GDTransaction> getWnCSpecificGDCollectionToExport(
			long garmentDispenserID) throws ServerArchipelException {
		// Starts from one dispenser ID and returns its customer's transactions that carry that
		// dispenser's code and have status 10, 11 or 20. Unlike the other export finders, it has
		// no plant filter and no interface test.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GDTransaction> al = new ArrayList<GDTransaction>();
		try {
			String sqlStatement = "select GDT.GDTRANSACTION_ID\r\n" + 
					"  from GDTRANSACTION GDT, STATUS ST, GARMENTDISPENSER GD\r\n" + 
					" where GDT.STATUS_ID = ST.STATUS_ID\r\n" + 
					"   and (ST.CODE = ? or ST.CODE = ? or ST.CODE = ?)\r\n" + 
					"   and GD.CODE = GDT.GARMENTDISPENSERCODE\r\n" + 
					"   and GD.CUSTOMER_ID = GDT.CUSTOMER_LINK_ID\r\n" + 
					"   and GD.GARMENTDISPENSER_ID = ?\r\n" + 
					" order by GDT.GDTRANSACTION_ID";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setString(index++, "10");
			stmt.setString(index++, "11");
			stmt.setString(index++, "20");
			stmt.setLong(index++, garmentDispenserID);
			rs = stmt.executeQuery();
			al = new ArrayList<GDTransaction>(rs.getFetchSize());
			while (rs.next()) {
				GDTransaction gdtransaction = new GDTransaction(rs.getLong(1));
				loadInfo(gdtransaction);
				al.add(gdtransaction);
			}
		}  catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
}

	/**
	 * Get GDTransactions to be exported from the GDTransaction table for interface types 5 and 6
	 * @param customerID - storingCustomerID
	 * @return GDTransactions to be exported
	 * @throws ServerArchipelException in case of error
	 */
	public List<GDTransaction> getABSStandardOrWKNCCollectionToExport(long customerID) throws ServerArchipelException {
		// Adds customer-level conditions to the plant, status and dispenser tests. The customer
		// must use garment dispensers and have a customergarmentdispenser row with interface 5 or
		// 6 whose startinterface is not after today. A transaction with a product transaction date
		// in the future is held back until that date.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GDTransaction> al = new ArrayList<GDTransaction>();
		// One date value feeds both date comparisons, so startinterface and producttransactiondate
		// are tested against the same moment.
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
		
		try {
			String sqlStatement = "select gdt.gdtransaction_id \n" + 
			"  from gdtransaction            gdt, \n" + 
			"       status                   st, \n" + 
			"       businessunit             bu, \n" + 
			"       customer                 c, \n" + 
			"       customergarmentdispenser cgd \n" + 
			" where gdt.businessunit_id = bu.businessunit_id \n" + 
			"   and bu.plant_id = ? \n" + 
			"   and gdt.status_id = st.status_id \n" + 
			"   and (st.code = ? or st.code = ? or st.code = ?) \n" + 
			"   and gdt.customer_link_id = c.customer_id \n" + 
			"   and gdt.customer_link_id = ? \n" + 
			"   and c.usesgarmentdispenser = 'Y' \n" + 
			"   and cgd.customer_id = c.customer_id \n" + 
			"   and cgd.interface >= ? \n" + 
			"   and cgd.interface <= ? \n" + 
			"   and cgd.startinterface <= ? \n" + 
			"   and (gdt.producttransactiondate is null or \n" + 
			"       gdt.producttransactiondate <= ?)          and (gdt.garmentdispensercode is null or \r\n" + 
			"               exists (select g.garmentdispenser_id from garmentdispenser g where g.customer_id = c.customer_id and \r\n" + 
			"                       g.code = gdt.garmentdispensercode and g.interface = ?))\r\n" + 
			"   order by gdt.gdtransaction_id ";
			stmt = con.prepareStatement(sqlStatement);
	
			int index = 1;
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
	
			stmt.setString(index++, "10");
			stmt.setString(index++, "11");
			stmt.setString(index++, "20");
			stmt.setLong(index++, customerID);
	
			// 5 and 6 are the inclusive bounds for cgd.interface.
			stmt.setInt(index++, 5);
			stmt.setInt(index++, 6);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setInt(index++, 0);//interface
			
			rs = stmt.executeQuery(); 
			while (rs.next()) { 
				GDTransaction gdtransaction = new GDTransaction(rs.getLong(1));
				loadInfo(gdtransaction);
				al.add(gdtransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}	
	
	/**
	 * Update GDTransactions of the given customer which current status is 'Status Export Created' to  
	 *  status 'Status Exported'. If plant codes are given, only business units selected by those plant codes are updated.  
	 * @param customerID - customerID to which the transactions belong 
	 * @param plantCodesWithKUAModule - the plants which have the KUA module
	 * @throws ServerArchipelException in case of error
	 */
	@Override
	public void updateExportCreatedToSent(long customerID, List<String> plantCodesWithKUAModule) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// Both status IDs are resolved outside the try block, so an exception from these lookups
		// is not caught by the handler below.
		long statusIDExportCreated = AppServer.getInstance().getStatusID("GD", "20", getSession().getLocale());
		long statusIDExportSent = AppServer.getInstance().getStatusID("GD", "30", getSession().getLocale());

		try {
			String sqlStatement =
				"UPDATE GDTRANSACTION " +
		 		"SET STATUS_ID = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ? " + 
				"WHERE CUSTOMER_LINK_ID = ? AND STATUS_ID = ? ";

			// Emits one "?" per plant code, separated by commas. With two codes the text ends in
			// "PLANT.CODE in (?, ?) )", and the codes are bound at positions 6 and 7 below.
			if (plantCodesWithKUAModule != null && !plantCodesWithKUAModule.isEmpty()) {
				sqlStatement = sqlStatement + " AND BUSINESSUNIT_ID IN " + 
				"(SELECT BUSINESSUNIT_ID FROM BUSINESSUNIT, PLANT WHERE BUSINESSUNIT.PLANT_ID = PLANT.PLANT_ID AND "+ 
				" PLANT.CODE in (";
				Iterator<String> it = plantCodesWithKUAModule.iterator();
				boolean isFirstPlantCode = true;
				StringBuilder sqlBuilder = new StringBuilder();
				String[] strs;
				while(it.hasNext()) {
					it.next();
					if (!isFirstPlantCode) {
						strs = new String[] {  ", " };
						ABSStringUtils.concatenateStringsToStringBuilder(sqlBuilder, strs);
					}
					isFirstPlantCode = false; 
					// plant codes are bound as parameters below
					strs = new String[] { "?" };
					ABSStringUtils.concatenateStringsToStringBuilder(sqlBuilder, strs);
				}
				sqlStatement += (sqlBuilder.toString());
				sqlStatement += ") )";
			}
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, statusIDExportSent);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, customerID);
			stmt.setLong(5, statusIDExportCreated);
			// Repeats the non-empty test from above, so the number of bound values matches the
			// number of placeholders.
			if (plantCodesWithKUAModule != null && !plantCodesWithKUAModule.isEmpty()) {
				int idx = 6;
				for (String plantCode : plantCodesWithKUAModule)
					stmt.setString(idx++, plantCode);
			}
			

			stmt.executeUpdate();
				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closing is wrapped separately so that a failure there also goes to the handler.
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}	
	}

	@Override
	public void deleteAllGDTransactions(long customerID) throws ServerArchipelException {
		// Removes every GD transaction of the customer regardless of status or business unit; the
		// affected row count is not checked.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement =
				"delete gdtransaction where customer_link_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			stmt.executeUpdate();
				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}	
	}

	@Override
	public void createGDTransactionsForProductSizes(Product product)
			throws ServerArchipelException {
        // Writes one new record per changed product size and per linked dispenser: sizes flagged
        // 'D' get type 34, 'I' gets type 33, and any other flag is skipped. With two flagged sizes
        // and three dispensers, six rows are inserted. If there are no dispensers, nothing is
        // written even for flagged sizes.
        List<GarmentDispenser> allCustomerGDs = pdGarmentDispenser.getAllRecordsLinkedWithActivePLPC(product.getID());
        if (allCustomerGDs == null || allCustomerGDs.isEmpty()) {
        	return;
        }
        Iterator<ProductSize> it = product.getAllProductSizes().iterator();
        Iterator<GarmentDispenser> itGD;
        
		// One GDTransaction instance is reused for every insert. Creation date, status code 10 and
		// product code are shared, while size, type, customer, business unit and dispenser code
		// are overwritten on each iteration.
		GDTransaction gdTransaction = new GDTransaction();
		gdTransaction.setCreationDate(new java.sql.Timestamp(System.currentTimeMillis()));
		gdTransaction.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale())));
		gdTransaction.setProductCode(product.getCode());
		
        ProductSize ps;
        GarmentDispenser gd;
        BusinessUnit bu;
        long buID;
        
        while (it.hasNext()) {        	
    		ps = it.next();      	
    		if (ps.getDbFlag() == 'D' || ps.getDbFlag() == 'I') {
    			gdTransaction.setSizeCode(ps.getCode());
        		if (ps.getDbFlag() == 'D')
        			gdTransaction.setGdTransactionType(34);
        		else  	
        			gdTransaction.setGdTransactionType(33);
       			itGD = allCustomerGDs.iterator();
       			while(itGD.hasNext()) {
       				gd = itGD.next();
       				gdTransaction.setCustomer(gd.getCustomer());
	       			// The business unit is looked up for each dispenser's customer, so different
	       			// customers can get different units for the same product.
	       			buID = pdCustomerActivities.getProcessBUForProduct(gd.getCustomer().getID(), product.getID());
       				bu = new BusinessUnit(buID);
	       			gdTransaction.setBusinessUnit(bu);
       				gdTransaction.setGarmentDispenserCode(gd.getCode());
       				createInfo(gdTransaction);
       			}
    		}
        }
	}

	@Override
	public boolean existOutstandingTransactions(long customerID, long buID) throws ServerArchipelException {
		// Counts the customer's rows in the business unit whose GD status code sorts below "20" as
		// text: codes "10" and "11" count, "20" and above do not. A count of one or more answers
		// true, and a handled failure answers false.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(*) from GDTRANSACTION, STATUS where BUSINESSUNIT_ID = ? and CUSTOMER_LINK_ID = ? " + 
			"AND GDTRANSACTION.STATUS_ID = STATUS.STATUS_ID AND STATUS.STATUSTYPE = ? AND STATUS.CODE < ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, buID);
			stmt.setLong(2, customerID);
			stmt.setString(3, "GD");
			stmt.setString(4, "20");
			rs = stmt.executeQuery();
			if (!rs.next())
				return false;
			else 
				return rs.getLong(1) >= 1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public GDTransaction loadCodesForGDTransaction(long customerID,
			long productID, long sizeID, long qualityGradeID) throws ServerArchipelException {
		// Fetches the customer number and the product, size and grade codes in one cross-join of
		// four single-row lookups. The EXISTS test requires a customergarmentdispenser row with
		// customerrelatedpool "Y"; without one, or when any ID is unknown, no row comes back and
		// null is returned. The result is a new, unsaved GDTransaction whose customer carries only
		// a number.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		GDTransaction gdt = null;
		try {
			String sqlStatement = "SELECT C.CUSTOMERNUMBER, PR.CODE, SD.CODE, QG.CODE FROM CUSTOMER C, PRODUCT PR, SIZEDEFINITION SD, QUALITYGRADE QG " + 
			"WHERE C.CUSTOMER_ID=? AND PR.PRODUCT_ID=? AND SD.SIZEDEFINITION_ID=? AND QG.QUALITYGRADE_ID=? AND EXISTS ( SELECT 1 " + 
			"FROM CUSTOMERGARMENTDISPENSER CGD WHERE CGD.CUSTOMER_ID=C.CUSTOMER_ID AND CGD.CUSTOMERRELATEDPOOL=? )";

			
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, qualityGradeID);
			stmt.setString(5, "Y");
			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = 1;
				gdt = new GDTransaction();
				gdt.setCustomer(new Customer());
				gdt.getCustomer().setNumber(rs.getLong(index++));
				gdt.setProductCode(rs.getString(index++));
				gdt.setSizeCode(rs.getString(index++));
				gdt.setGradeCode(rs.getString(index++));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return gdt;

	}

	@Override
	public void updateGDTransactionForABSExport(
			long transactionID,
			int gdtpriority,
			long gdtmessageID,
			long fieldIndex,
			String gdtremark) throws ServerArchipelException {
		// Builds the SET list from the arguments: the message link only when gdtmessageID is above
		// 0, the accept date only when gdtpriority is 0, and the status through a subselect on
		// status type GD. The binds below must follow the same conditions in the same order.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = 
					"update gdtransaction gdt\n" + 
					"    set gdt.priority                   = ?,\n " + 
					(gdtmessageID > 0 ? "       gdt.garmentdispensermessage_id = ?,\n " : " \n") +
					(gdtpriority == 0 ? " gdt.acceptdate = ?, \n" : " \n") + 
					"       gdt.fieldindex                 = ?,\n" + 
					"        gdt.remark                     = ?,\n" +
					"        gdt.status_id                 =\n" + 
					"        (select st.status_id \n" + 
					"           from status st \n" + 
					"         where st.statustype = ? \n" + 
					"            and st.code = ?) \n" + 
					"  where gdt.gdtransaction_id = ? "; 
			
			stmt = con.prepareStatement(sqlStatement);
			// Example: priority 0 with message 7 binds priority, message, today, field index,
			// remark, "GD", "40" and the ID at positions 1 to 8. Priority 2 with no message binds
			// six values, with "50" as the status code.
			int idx = 1;

			stmt.setInt(idx++, gdtpriority);

			if (gdtmessageID > 0)
				stmt.setLong(idx++, gdtmessageID);
			
			if (gdtpriority == 0)
				stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
				
			
			stmt.setLong(idx++, fieldIndex);

			// The remark is bound as a plain string here, not as the character stream that
			// createOrStore uses.
			stmt.setString(idx++, gdtremark);
			
			stmt.setString(idx++, "GD");
			
			// Priority 2 selects status "50"; every other priority, including 0, selects "40".
			if (gdtpriority == 2)
				stmt.setString(idx++,"50");
			else
				stmt.setString(idx++, "40");
				
			stmt.setLong(idx++, transactionID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public void createGDTransactionSendToGD(PackingNote pn, GarmentDispenser gd, int gdInterface, boolean generalPool) throws ServerArchipelException {
		// Walks the scans of the packing note, loads each scanned item as a UniqueItemPool, and
		// may insert up to two new status-10 records. A type 20 record is created for general-pool
		// items without a related customer, and a type 24 record when either the given interface
		// or the dispenser's interface is 6. Both records can be created for the same scan.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = Transaction.getConnection();
			UniqueItemPool uniqueItem; 
			List<Scan> scans = pdScan.getCollectionForWNC(pn.getNoteNumber());
			if (scans != null && !scans.isEmpty()) {
				Iterator<Scan> it = scans.iterator();
				while(it.hasNext()) {
					Scan scan = it.next(); 
					//Load info for the UniqueItemPool
		    		uniqueItem = new UniqueItemPool(scan.getUniqueItemLink().getID());
					// The pool object is loaded through the UniqueItem mapping, base info and then
					// details, before product, size and business unit are read from it.
					genericLoadInfo(uniqueItem, UniqueItem.class);
					genericLoadDetails(uniqueItem, UniqueItem.class);
					if (generalPool && uniqueItem.getRelatedCustomer() == null) {
						GDTransaction gdt = new GDTransaction();
						gdt.setCustomer(new Customer(scan.getCustomerLink().getID()));
						gdt.setGdTransactionType(20);
						gdt.setCreationDate(new Timestamp(System.currentTimeMillis()));
						gdt.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale())));
						gdt.setGarmentDispenserCode(gd.getCode());
						gdt.setPrimaryID(uniqueItem.getPrimaryID());
						// The type 20 record takes its last issue date from the delivery date and
						// sets washes, changes per week, credit and both flags to zero or false.
						gdt.setLastIssueDate(pn.getDeliveryDate());
						gdt.setProductCode(uniqueItem.getProduct().getCode());
						gdt.setSizeCode(uniqueItem.getSizeDefinition().getCode());
						gdt.setNumberOfWashings(0);
						gdt.setBusinessUnit(uniqueItem.getBusinessUnit());
						gdt.setChangesPerWeek(0);
						gdt.setPersonalizedItem(false);
						gdt.setCredit(0);
						gdt.setCustomerOwned(false);
						create(gdt);
					}
					if (gdInterface == 6 || gd.getInterfaceI() == 6) {
						GDTransaction gdt = new GDTransaction();
						// Unlike the type 20 record, this record takes its business unit from the
						// packing note's process unit rather than from the item.
						gdt.setBusinessUnit(pn.getProcessBU());
						gdt.setCustomer(new Customer(scan.getCustomerLink().getID()));
						gdt.setGdTransactionType(24);
						gdt.setCreationDate(new Timestamp(System.currentTimeMillis()));
						gdt.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale())));
						// Wearer fields are filled only when the scan has a wearer employment
						// link, and the same test sets the personalized flag.
						if (scan.getWearerEmploymentLink() != null) {
							gdt.setWearerNumber(scan.getWearerEmploymentLink().getWearerNumber());
							gdt.setWearerName(scan.getWearerEmploymentLink().getWearerName());
						}
						String gdCode = gd.getCode();
						gdt.setGarmentDispenserCode(gdCode);
						gdt.setPrimaryID(uniqueItem.getPrimaryID());
						gdt.setSecondaryID(uniqueItem.getSecondaryID());
						gdt.setProductCode(uniqueItem.getProduct().getCode());
						gdt.setSizeCode(uniqueItem.getSizeDefinition().getCode());
						gdt.setNumberOfWashings(uniqueItem.getWashesTotal());
						// The packing note number and delivery date become batch number and batch
						// date; createOrStore writes a batch number of 0 or less as NULL.
						gdt.setBatchNumber(pn.getNoteNumber());
						gdt.setBatchDate(pn.getDeliveryDate());
						gdt.setPersonalizedItem(scan.getWearerEmploymentLink() != null);
						gdt.setDummyForPool(false);
						create(gdt);
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateGDTTransactionNotInImportTransactionsFile(long customerNumber) throws ServerArchipelException {
		// Looks up the customer by number, not ID, and finds its transactions with GD status "20"
		// in the session's current business unit. Each one is fully loaded and stored with a new
		// status: a type below 90 gets "60", and type 90 or above gets "30". The stores run while
		// the select's result set is still open on the same connection.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = 
					"select GDT.GDTRANSACTION_ID\n" + 
					"  from GDTRANSACTION GDT\n" + 
					" where GDT.CUSTOMER_LINK_ID =\n" + 
					"       (select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMERNUMBER = ?)\n" + 
					"   and GDT.STATUS_ID = (select S.STATUS_ID from STATUS S where S.CODE = ? and S.STATUSTYPE = 'GD')\n" + 
					"   and GDT.BUSINESSUNIT_ID = ?"; 
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerNumber);
			stmt.setString(idx++, "20");
			stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				long gdtID = rs.getLong(1);
				GDTransaction gdt = new GDTransaction(gdtID);
				// A full load comes first, so the store rewrites every column with its current
				// value; this method itself changes only the status.
				load(gdt);
				if (gdt.getGdTransactionType() < 90)
					gdt.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "60", getSession().getLocale())));
				else
					gdt.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "30", getSession().getLocale())));
				store(gdt);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
		
}
