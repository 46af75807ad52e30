/*
 * Reads and writes REMITBATCH rows for RemitBatch objects over JDBC, always on the connection
 * returned by Transaction.getConnection(). The constructor fills the inherited CREATE, STORE,
 * LOAD, REMOVE and LOCK_AND_GET_UPD_INFO templates, and create and store both go through
 * createOrStore, which binds parameters in the column order of those templates. On create the
 * batch number is set to the placeholder -999; the actionsAfterCreatePO hook replaces it with the
 * next value of a sequence named after the business unit code, then hands the object to storeInfo.
 * The other methods run their own queries for lookups, totals and status changes, resolve status
 * IDs through AppServer from type "RB" and a code, and pass failures to ExceptionHandlerServer.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTODouble;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRemitBatch extends PersistenceDelegate<RemitBatch> implements IPDRemitBatch {
	/**
	 * Separator placed between the resource-bundle fragments that make up the sequence error
	 * messages in findRemitBatchOrCreateNewOne.
	 */
	private static final String SP = " ";

	/**
	 * Parameter positions in these templates must match createOrStore: CREATE takes the new id
	 * first, STORE takes it last. loadInfo reads LOAD's columns by position 2 to 9.
	 */
	public PDRemitBatch() {
		CREATE = "insert into REMITBATCH (remitbatch_id, batchnumber, batchdate, businessunit_id, status_id, totalamount " +
					"\t, systemuser_id, timestamp, paymenttype) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

		STORE = "update REMITBATCH set batchnumber = ?, batchdate = ?, businessunit_id = ?, status_id = ?, " +
				" \ttotalamount = ?, systemuser_id = ?, timestamp = ?, paymenttype = ? " +
				"  where remitbatch_id = ?";

		LOAD = "select remitbatch_id, batchnumber, batchdate, businessunit_id, status_id, totalamount " +
				"\t, systemuser_id, timestamp, paymenttype from REMITBATCH where remitbatch_id = ? ";

		REMOVE = "delete from REMITBATCH where remitbatch_id = ?";

		// The "for update" clause locks the batch row while its last-update user and timestamp are
		// read.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from REMITBATCH where remitbatch_id = ? " + " for update";
	}

	@Override
	protected void actionsAfterCreatePO(RemitBatch obj) throws ServerArchipelException {

		RemitBatch rb = obj;
		try {
			// createOrStore writes -999 on every create, so this test finds a batch that has just
			// been created. The sequence name is built from the unit code: code "B1" gives
			// SEQ_REMITBATCH_B1. The business unit's code must therefore already be filled, which
			// findRemitBatchOrCreateNewOne does before calling create.
			if (rb.getBatchNumber() == -999) {
				rb.setBatchNumber(getSequenceNextVal("SEQ_REMITBATCH_" + rb.getBusinessUnit().getCode()));
			}
		} catch (Exception e) {
			// Every failure here, including a missing sequence, reaches the caller as a
			// ServerArchipelException carrying only the original message.
			throw new ServerArchipelException(e.getMessage(), "");
		}

		// Runs only after the batch number may have changed, so the object passed to storeInfo
		// carries the sequence value.
		storeInfo(rb);
	}

	@Override
	public ArrayList<RemitBatch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Builds one query with two WITH blocks. REMITBATCHINFO holds each batch with its status
		// code, its status description in the session language and the lowest route ID among its
		// AR transactions. ARAMOUNT holds the filtered AR sum. The final select joins these to
		// ROUTE.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RemitBatch> al = null;

		try {
			// The left outer join to ARTRANSACTION keeps batches that have no transactions; for
			// those, MINROUTE_ID is null. A null PAYMENTTYPE is turned into 999, the same marker
			// createOrStore maps to NULL.
			String sqlStatement =
					"with REMITBATCHINFO as (select A.REMITBATCH_ID,\n " + 
                    "A.BATCHNUMBER,\n " + 
                    "A.BATCHDATE,\n " + 
                    "A.BUSINESSUNIT_ID,\n " + 
                    "A.STATUS_ID,\n " + 
                    "A.TOTALAMOUNT,\n " + 
                    "A.SYSTEMUSER_ID,\n " + 
                    "A.TIMESTAMP,\n " + 
                    "STATUS.CODE,\n" + getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR,\n " +
                    "nvl(A.PAYMENTTYPE, 999) PAYMENTTYPE,\n " + 
			         "min(AR.ROUTE_ID) MINROUTE_ID\n " + 
                    "from REMITBATCH A left outer join ARTRANSACTION AR on AR.REMITBATCH_ID = A.REMITBATCH_ID\n " + 
                    " join STATUS on A.STATUS_ID = STATUS.STATUS_ID\n";

			// "1 = 1" lets every later filter begin with "and", whether or not any filter is
			// added.
			sqlStatement = sqlStatement.concat("\twhere 1 = 1\n");

			if (sc != null) {
				// Both status conditions are fetched with getAndRemoveCondition before getSQLWhere
				// builds the rest of the filter. A filter is added only when both are present.
				SelectionCriteria.ConditionObject coStatusType = sc.getAndRemoveCondition("status_type");
				SelectionCriteria.ConditionObject coStatusCode = sc.getAndRemoveCondition("status_code");

				if (coStatusType != null && coStatusCode != null){
					long statusID = AppServer.getInstance().getStatusID(
							(String) coStatusType.value, (String) coStatusCode.value, this.getSession().getLocale());

					  // The resolved status ID goes into the SQL text as a number literal, so it
					  // takes no bind position; doBindVariables can start at 1.
					  sqlStatement = sqlStatement.concat("and A.STATUS_ID = " + statusID + "\n");
				}
			}
			
			// getSQLWhere's text is added inside REMITBATCHINFO, before its group by, so the A.
			// and STATUS. aliases returned by getDBColumnByProperty are in scope there.
			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			}
			
            // Every non-aggregated column of REMITBATCHINFO is listed, so min(AR.ROUTE_ID) gives
            // one route per batch.
            sqlStatement = sqlStatement.concat(" group by A.REMITBATCH_ID,\n" +
                    "          A.BATCHNUMBER,\n" +
                    "          A.BATCHDATE,\n" +
                    "          A.BUSINESSUNIT_ID,\n" +
                    "          A.STATUS_ID,\n" +
                    "          A.TOTALAMOUNT,\n" +
                    "          A.SYSTEMUSER_ID,\n" +
                    "          A.TIMESTAMP,\n " +
			        		"\t\t   A.PAYMENTTYPE,\n" +
                    "          STATUS.CODE\n" +
                    "          )\n");
			
            // Sums only transactions that are credits with TYPENUMBER 5 or debits with USAGE 2 or
            // 3. A batch with no such rows gets a null AMOUNT through the outer join below, and
            // getDouble reads that as 0.
            sqlStatement = sqlStatement.concat(", ARAMOUNT as\n" +
                    " (select AR.REMITBATCH_ID, sum(AR.AMOUNT) AMOUNT\n" +
                    "    from ARTRANSACTION AR join REMITBATCHINFO on AR.REMITBATCH_ID = REMITBATCHINFO.REMITBATCH_ID\n" +
                    "    join ARTRANSACTIONTYPE C on AR.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID\n" +
                    "     and ((C.TYPENUMBER = 5 and AR.DEBITCREDIT = 'C') " +
					"\t\t\tor (AR.DEBITCREDIT = 'D' and C.USAGE in (2, 3)))\n" +
                    " group by AR.REMITBATCH_ID)\n");
            
			// The column order here fixes the idx reads below: the ID is column 1, CODE 9, DESCR
			// 10, PAYMENTTYPE 11, MINROUTE_ID 12, ROUTENUMBER 13, DESCRIPTION 14 and AMOUNT 15.
			sqlStatement = sqlStatement.concat(
                    "select RB.REMITBATCH_ID, RB.BATCHNUMBER, RB.BATCHDATE, RB.BUSINESSUNIT_ID, RB.STATUS_ID, RB.TOTALAMOUNT\n" +
                    "  , RB.SYSTEMUSER_ID, RB.TIMESTAMP, RB.CODE, RB.DESCR, RB.PAYMENTTYPE, RB.MINROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION, ARAMOUNT.AMOUNT\n" +
                    "  from REMITBATCHINFO RB left outer join ROUTE R on RB.MINROUTE_ID = R.ROUTE_ID\n  " +
                    "left outer join ARAMOUNT on RB.REMITBATCH_ID = ARAMOUNT.REMITBATCH_ID");

			stmt = con.prepareStatement(sqlStatement);
			// The list's initial capacity is taken from the fetch size, 100, not from the row
			// count.
			stmt.setFetchSize(100);
			int idx = 1;

			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}

			rs = stmt.executeQuery();
			al = new ArrayList<RemitBatch>(rs.getFetchSize());

			// idx is reset for each row so that every column read follows the select order above.
			while (rs.next()) {
				idx = 1;
				RemitBatch remitbatch = new RemitBatch(rs.getLong(idx++));

				// Updates local object
				remitbatch.setBatchNumber(rs.getLong(idx++));
				remitbatch.setBatchDate(rs.getDate(idx++));
				remitbatch.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				remitbatch.setStatus(new Status(rs.getLong(idx++)));
				remitbatch.setTotalAmount(rs.getDouble(idx++));

				remitbatch.setSystemUserID(rs.getLong(idx++));
				remitbatch.setTimestamp(rs.getTimestamp(idx++));

				// The status gets its code and a single DescriptionObject for the session
				// language, flagged 'U', built from the DESCR column.
				remitbatch.getStatus().setCode(rs.getString(idx++));
				////// MULTILANGUAGE
				ArrayList<DescriptionObject> allDescriptions = new ArrayList<DescriptionObject>();

				allDescriptions.add(new DescriptionObject('U', this.getSession().getCurrentLanguage(), rs.getString(idx++)));
				remitbatch.getStatus().setAllDescriptions(allDescriptions);

				// PAYMENTTYPE was wrapped in nvl in the SQL, so it is 999 rather than 0 when the
				// column is null.
				remitbatch.setPaymentType(rs.getInt(idx++));
				
				long minRouteID = rs.getLong(idx++);
				// With no route, idx is moved past ROUTENUMBER and DESCRIPTION: from 13 it goes to
				// 15, so the next read is still AMOUNT.
				if (rs.wasNull()) {
					remitbatch.setRoute(null);
					idx++;
					idx++;
				} else {
					remitbatch.setRoute(new Route(minRouteID));
					remitbatch.getRoute().setRouteNumber(rs.getInt(idx++));
					remitbatch.getRoute().setDescription(rs.getString(idx++));
				}
				remitbatch.setComputedAmount(rs.getDouble(idx));
				al.add(remitbatch);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, al is returned as far as it was filled,
			// or as null if the failure came before the query ran.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * stmt is the prepared LOAD template. Column 1 is the ID the object already holds, so reading
	 * starts at column 2. A null business unit is kept as null, and a null payment type becomes
	 * 999, the same marker createOrStore writes back as NULL.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, RemitBatch po) throws Exception {
		ResultSet rs = null;
		try {
			RemitBatch remitbatch = po;
			// Sets ID for querying database

			stmt.setLong(1, remitbatch.getID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				// Updates local object
				remitbatch.setBatchNumber(rs.getLong(2));

				remitbatch.setBatchDate(rs.getDate(3));

				long id4 = rs.getLong(4);
				if (rs.wasNull()) {
					remitbatch.setBusinessUnit(null);
				} else {
					remitbatch.setBusinessUnit(new BusinessUnit(id4));
				}

				remitbatch.setStatus(new Status(rs.getLong(5)));
				remitbatch.setTotalAmount(rs.getDouble(6));

				remitbatch.setSystemUserID(rs.getLong(7));
				remitbatch.setTimestamp(rs.getTimestamp(8));
				int paymentType = rs.getInt(9);
				remitbatch.setPaymentType(rs.wasNull() ? 999 : paymentType);
			} else {
				// A missing row is reported as an SQLException carrying the NO_DATA_FOUND code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(RemitBatch po) throws ServerArchipelException {
		RemitBatch remitbatch = po;

		// Only the status is loaded in full; the business unit remains an object holding only its
		// ID.
		genericLoadInfo(remitbatch.getStatus());
	}

	/**
	 * Binds the CREATE or STORE template. Both take nine parameters: create binds the new ID, then
	 * eight fields; store binds the same eight fields, then the ID. Returns the new ID on create
	 * and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0;
		int index = 1;
		RemitBatch remitbatch = (RemitBatch) po;

		if (createOperation) {
			// On create, any batch number the caller set is replaced by -999 so that
			// actionsAfterCreatePO assigns one from the sequence.
			id = getTableNextID(Transaction.getConnection(),"REMITBATCH");
			stmt.setLong(index++, id);
			po.setID(id);
			remitbatch.setBatchNumber(-999L);
		}

		stmt.setLong(index++, remitbatch.getBatchNumber());
		stmt.setDate(index++, remitbatch.getBatchDate());
		// Business unit and status must not be null, since their IDs are read directly.
		stmt.setLong(index++, remitbatch.getBusinessUnit().getID());
		stmt.setLong(index++, remitbatch.getStatus().getID());
		stmt.setDouble(index++, remitbatch.getTotalAmount());

		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current server time, not the one held by the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// 999 stands for "no payment type" and is stored as NULL, matching the reads in loadInfo
		// and getCollection.
		if (remitbatch.getPaymentType() != 999)
			stmt.setInt(index++, remitbatch.getPaymentType());
		else
			stmt.setNull(index++, Types.NUMERIC);
		if (!createOperation)
			stmt.setLong(index++, po.getID());

		int rows = stmt.executeUpdate();

		// An update that matches no row, for example because the batch was deleted, raises
		// NO_DATA_FOUND. A create does not check the row count.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, RemitBatch po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, RemitBatch po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching is exact and case-sensitive ("BatchDate" but "businessUnit"). The columns use
		// getCollection's aliases, an unknown property throws IllegalArgumentException, and a null
		// property fails on the first equals.
		if (property.equals("BatchDate")) {
			return "A.BATCHDATE";
		} else if (property.equals("businessUnit")) {
			return "A.BUSINESSUNIT_ID";
		} else if ("status_code".equals(property)) {
			return "STATUS.CODE";
		} else if ("status_type".equals(property)) {
			return "STATUS.STATUSTYPE";
		} else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	@Override
	public RemitBatch findRemitBatchOrCreateNewOne(long customerID, BusinessUnit bu) throws ServerArchipelException {
		// Searches for nothing except the unit's code: every call builds a new batch dated today,
		// with status "RB"/"1" and total 0, and creates it.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		RemitBatch rb = new RemitBatch();

		try {
			stmt = con.prepareStatement("select b.code from businessunit b where b.businessunit_id = ?");
			stmt.setLong(1, bu.getID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				// The code is stored on bu because actionsAfterCreatePO builds the sequence name
				// from it.
				bu.setCode(rs.getString(1));
				DbUtils.close(stmt);
			} else {
				// An unknown business unit ends up in the generic Exception branch below.
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}

			rb.setBatchDate(new Date(System.currentTimeMillis()));
			rb.setBusinessUnit(bu);
			rb.setStatus(new Status(AppServer.getInstance().getStatusID("RB", "1", getSession().getLocale())));
			rb.setTotalAmount(0);

			create(rb);
		} catch (SequenceNotFound snf) {
			// The sequence errors get localized messages that end with the unit code, the part
			// that differs between the per-unit sequences.
			ExceptionHandlerServer.handle(
					snf,
					getSettlementResourceBundle().getString("msgCompleteSettlement_17")
							+ SP
							+ getSettlementResourceBundle().getString("msgPDProduct19")
							+ SP
							+ getSettlementResourceBundle().getString("msgCompleteSettlement_18") + SP + bu.getCode());
		} catch (SeqNextValFailure snvf) {
			ExceptionHandlerServer.handle(
					snvf,
					getSettlementResourceBundle().getString("msgCompleteSettlement_17")
							+ SP
							+ getSettlementResourceBundle().getString("msgCompleteSettlement_19")
							+ SP
							+ getSettlementResourceBundle().getString("msgCompleteSettlement_18") + SP + bu.getCode());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return rb;
	}
	
	@Override
	public void getMinRouteForRemitBatch(RemitBatch rb) 
			throws ServerArchipelException {
		
		// min() always returns one row, and it is null when the batch has no transactions; in that
		// case the route is cleared. Otherwise the route is loaded in full through
		// genericLoadInfo.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = 
	     " select min(at.route_id) from artransaction at " 
	     + " where at.remitbatch_id = ? " 
		;

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, rb.getID());
			
			rs = stmt.executeQuery();

			if (rs.next()) {
				long idr = rs.getLong(1);
			    if (rs.wasNull()) { 
			    	rb.setRoute(null);
			    }
			    else {
				    rb.setRoute(new Route(idr));
				    genericLoadInfo(rb.getRoute());
			    }
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	@Override
	public RemitBatch findRemitBatch(long batchNo, long bu_ID) 
			throws ServerArchipelException {
		
		// Returns only the ID, status and batch number of the first match, or null when no batch
		// has this number in this unit.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		RemitBatch rb = null;
		String sqlStatement = 
	     " select rb.remitbatch_id, rb.status_id \n" 
	   + "  from remitbatch rb\n"
	   + " where rb.batchnumber = ? \n"
	   + "   and rb.businessunit_id = ? "
		;

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchNo);
			stmt.setLong(2, bu_ID);
			
			rs = stmt.executeQuery();

			if (rs.next()) {
				long idr = rs.getLong(1);
			    if (!rs.wasNull()) { 
				    rb = new RemitBatch(idr);
				    rb.setStatus(new Status(rs.getLong(2)));
				    rb.setBatchNumber(batchNo);
			    }
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return rb;
	}
	
	@Override
	public DTODouble getRemitBatchForWebPayment(long buId) 
			throws ServerArchipelException {
		// Looks for today's batch for the unit with payment type 10 and status "RB"/"1". The ID
		// goes in the DTODouble's first number and the total in number2. Returns null when there
		// is none.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTODouble remitBatchIdAndAmount = null;
		String sqlStatement = 
	     "select RB.REMITBATCH_ID,"
	     + " RB.TOTALAMOUNT "
	     + " from REMITBATCH RB"
	     + " where RB.BUSINESSUNIT_ID = ? "
	     + "  and RB.BATCHDATE = ? "
	     + "  and RB.PAYMENTTYPE = ? "
	     + "  and RB.STATUS_ID = ?";
		try {

			stmt = con.prepareStatement(sqlStatement);
			
			long remitBatchStatusInProgress = AppServer.getInstance().getStatusID("RB", "1", getSession().getLocale());

			stmt.setLong(1, buId);
			stmt.setDate(2, new Date(System.currentTimeMillis()));
			stmt.setInt(3, 10);
			stmt.setLong(4, remitBatchStatusInProgress);
			
			rs = stmt.executeQuery();

			if (rs.next()) {
				remitBatchIdAndAmount = new DTODouble(rs.getLong(1));
				remitBatchIdAndAmount.setNumber2(rs.getDouble(2));
			} 
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return remitBatchIdAndAmount;
	}
	
	@Override
	public double getTotalAmountOfRemitBatch(long remitbatch_id) 
			throws ServerArchipelException {
		// sum() returns one row even when no transaction matches; its null value is read as 0.
		// Unlike ARAMOUNT in getCollection, every transaction of the batch is counted here.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double totalAmount = 0;

		try {
			stmt = con
					.prepareStatement("select sum(art.amount) from artransaction art where art.remitbatch_id = ? \n");
			stmt.setLong(1, remitbatch_id);
			rs = stmt.executeQuery();

			if (rs.next()) {
				totalAmount = rs.getDouble(1);
			} else {
				throw new ExhaustedResultSetException(getResourceBundle()
						.getString("No_data_found"));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return totalAmount;
	}
	
	@Override
	public void increaseRBTotalAmount(long remitBatchID, double totalAmount) 
			throws ServerArchipelException {
		// The addition happens in SQL, so no earlier read of the total is needed, and a negative
		// amount lowers it. A NULL total stays NULL. An ID that matches no row updates nothing,
		// and this is not reported.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			
			String sqlStatement = 
		     "update REMITBATCH RB "
		     + "   set RB.TOTALAMOUNT   = RB.TOTALAMOUNT + ?, "
		     + "       RB.SYSTEMUSER_ID = ?, "
		     + "       RB.TIMESTAMP     = ? "
		     + " where RB.REMITBATCH_ID = ?";
			
			stmt = con
					.prepareStatement(sqlStatement);
			stmt.setDouble(1, totalAmount);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, remitBatchID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateRBTotalAmount(long remitbatch_ID, double totalAmount) 
			throws ServerArchipelException {
		// Replaces the total with the given value rather than adding to it, and also records the
		// current user and time.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = 
			" update remitbatch rb \n"
		   + "   set rb.totalamount = ?, rb.systemuser_id = ?, rb.timestamp = ? \n"
		   + " where rb.remitbatch_id = ? ";
			stmt = con
					.prepareStatement(sqlStatement);
			stmt.setDouble(1, totalAmount);
			
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, remitbatch_ID);
			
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
	public void closeRemitBatch(long remitbatch_ID) 
			throws ServerArchipelException {
		// Moves one batch to the status resolved from "RB"/"2". The batch's current status is not
		// checked.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			
			long statusRB_Completed = AppServer.getInstance().getStatusID("RB", "2", getSession().getLocale());
			
			String sqlStatement = 
			" update remitbatch rb \n"
		   + "   set rb.status_id = ?, rb.systemuser_id = ?, rb.timestamp = ? \n"
		   + " where rb.remitbatch_id = ? ";
			stmt = con
					.prepareStatement(sqlStatement);
			
			stmt.setLong(1, statusRB_Completed);

			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, remitbatch_ID);
			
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
	public boolean isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(
			long businessUnitID, long customerID) throws ServerArchipelException {

		// The first branch checks that the current user's group lists the business unit. The
		// second checks that the customer's invoice business unit is among the group's units. Any
		// row from either branch gives true. Bind order: user, unit, user, customer.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try {
			sqlStatement = "SELECT 1\n"
					+ "  FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n"
					+ "       USERGROUP                 UG,\n"
					+ "       SYSTEMUSER                SU\n"
					+ " WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n"
					+ "   AND SU.USERGROUP_ID = UG.USERGROUP_ID\n"
					+ "   AND SU.SYSTEMUSER_ID = ? \n"
					+ "   AND BUPUG.BUSINESSUNIT_ID = ? \n"
					+ "UNION ALL\n"
					+ "SELECT 2\n"
					+ "  FROM CUSTOMERACTIVITIES CA\n"
					+ " WHERE CA.INVOICEBUSINESSUNIT_ID IN\n"
					+ "       (SELECT BUPUG.BUSINESSUNIT_ID\n"
					+ "          FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n"
					+ "               USERGROUP                 UG,\n"
					+ "               SYSTEMUSER                SU\n"
					+ "         WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n"
					+ "           AND SU.USERGROUP_ID = UG.USERGROUP_ID\n"
					+ "           AND SU.SYSTEMUSER_ID = ? )\n"
					+ "   AND CA.CUSTOMER_ID = ? \n";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, this.getSession().getSysUserProfile().getID());
			stmt.setLong(2, businessUnitID);
			stmt.setLong(3, this.getSession().getSysUserProfile().getID());
			stmt.setLong(4, customerID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
	
	/**
	 * Source of the localized sequence error texts used in findRemitBatchOrCreateNewOne.
	 */
	private ABSResourceBundle getSettlementResourceBundle() {
		return getResourceBundle("CompleteSettlement_Res");
	}
	
	@Override
	public RemitBatch getClosedRemitBatchForBUAndDate(long businessUnitID,
			Date batchDate) throws ServerArchipelException {

		// Returns the first batch for the unit and date whose status is "RB"/"2", or null. The
		// columns are read in this select's own order, not LOAD's, and a null payment type becomes
		// 999.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try {
			sqlStatement = "select rb.remitbatch_id, rb.businessunit_id, rb.timestamp, rb.systemuser_id, rb.totalamount, rb.batchnumber, rb.batchdate, rb.status_id, rb.paymenttype "
					+ "  from remitbatch rb "
					+ " where rb.businessunit_id = ? "
					+ "   and rb.batchdate = ? "
					+ "   and rb.status_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			long statusCompletedID = AppServer.getInstance().getStatusID(
					"RB", "2", getSession().getLocale());

			int index = 1;
			stmt.setLong(index++, businessUnitID);
			stmt.setDate(index++, batchDate);
			stmt.setLong(index++, statusCompletedID);

			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// Returneaza rb
			int idx = 1;

			RemitBatch rb = new RemitBatch(rs.getLong(idx++));
			rb.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
			rb.setTimestamp(rs.getTimestamp(idx++));
			rb.setSystemUserID(rs.getLong(idx++));
			rb.setTotalAmount(rs.getDouble(idx++));
			rb.setBatchNumber(rs.getLong(idx++));
			rb.setBatchDate(rs.getDate(idx++));
			rb.setStatus(new Status(rs.getLong(idx++)));

			int paymType = rs.getInt(idx++);
			rb.setPaymentType(rs.wasNull() ? 999 : paymType);

			return rb;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	
	@Override
	public void closeAllRemitBatchPortal() throws ServerArchipelException {
		// Moves every batch, whatever its business unit, that has payment type 8, status "RB"/"1"
		// and today's batch date to status "RB"/"2".
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			
			long statusRB_Completed = AppServer.getInstance().getStatusID("RB", "2", getSession().getLocale());
			long statusRB_InProgress = AppServer.getInstance().getStatusID("RB", "1", getSession().getLocale());
			
			String sqlStatement = 
			" update remitbatch rb \n"
		   + "   set rb.status_id = ?, rb.systemuser_id = ?, rb.timestamp = ? \n"
		   + " where rb.paymenttype = ? and rb.status_id = ? and rb.batchdate = ? ";
			stmt = con
					.prepareStatement(sqlStatement);
			
			stmt.setLong(1, statusRB_Completed);

			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, 8L);
			stmt.setLong(5, statusRB_InProgress);
			stmt.setDate(6, new Date(System.currentTimeMillis()));
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public RemitBatch loadOpenRemitBatchForBUDateAndPaymentType(
			RemitBatch remitBatch, long businessUnitID,
			Date batchDate, int paymentType) throws ServerArchipelException {
		// Fills the caller's object, or a new one when null is passed. When no row matches it
		// returns null and leaves the passed object unchanged. Business unit, date, status and
		// payment type are set from the arguments; only the other fields come from the row.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try {
			sqlStatement = "select RB.REMITBATCH_ID, "
					+ "\t\t\t\tRB.TIMESTAMP, "
					+ "\t\t\t\tRB.SYSTEMUSER_ID, "
					+ "\t\t\t\tRB.TOTALAMOUNT, "
					+ "\t\t\t\tRB.BATCHNUMBER "
					+ "  from REMITBATCH RB "
					+ " where RB.BUSINESSUNIT_ID = ? "
					+ "   and RB.BATCHDATE = ? "
					+ "   and RB.STATUS_ID = ? "
					+ "   and RB.PAYMENTTYPE = ? ";

			stmt = con.prepareStatement(sqlStatement);

			long statusInProgresID = AppServer.getInstance().getStatusID(
					"RB", "1", getSession().getLocale());

			int index = 1;
			stmt.setLong(index++, businessUnitID);
			stmt.setDate(index++, batchDate);
			stmt.setLong(index++, statusInProgresID);
			stmt.setInt(index, paymentType);

			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}

			int idx = 1;

			if (remitBatch == null) {
				remitBatch = new RemitBatch();
			}
			remitBatch.setID(rs.getInt(idx++));
			remitBatch.setBusinessUnit(new BusinessUnit(businessUnitID));
			remitBatch.setTimestamp(rs.getTimestamp(idx++));
			remitBatch.setSystemUserID(rs.getLong(idx++));
			remitBatch.setTotalAmount(rs.getDouble(idx++));
			remitBatch.setBatchNumber(rs.getLong(idx++));
			remitBatch.setBatchDate(batchDate);
			remitBatch.setStatus(new Status(statusInProgresID));
			remitBatch.setPaymentType(paymentType);

			return remitBatch;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
