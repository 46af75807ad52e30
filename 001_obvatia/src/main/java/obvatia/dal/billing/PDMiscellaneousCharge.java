/*
 * Reads and writes rows of the MISCELLANEOUSCHARGE table as MiscellaneousCharge objects, whose
 * related entities (business units, customer, tax group, turnover group, cost center, reason code,
 * invoice header) are created as ID-only shells. The constructor fills the inherited CREATE,
 * STORE, LOAD, REMOVE and LOCK_AND_GET_UPD_INFO strings. loadInfo, create and store receive an
 * already prepared statement and only bind and execute it, so their bind and read order must
 * follow the column lists in those strings. getCollection runs a wider joined query that also
 * fills codes and descriptions, using the session's current language for the turnover group and
 * reason code descriptions. The invoicing helpers lock uninvoiced charges of a customer, then link
 * them to an invoice header, all on the connection from Transaction.getConnection.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * this class manages the basic CRUD operations on a MiscellaneousCharge.
 **/
@Repository
public final class PDMiscellaneousCharge extends PersistenceDelegate<MiscellaneousCharge> implements IPDMiscellaneousCharge {

	public PDMiscellaneousCharge() {
		super();

		// The insert has 21 placeholders, with the key first. createOrStore binds them in exactly
		// this column order, so adding or moving a column here means changing that method too.
		CREATE = "insert into MISCELLANEOUSCHARGE (miscellaneouscharge_id, invoicebusinessunit_id, customer_link_id, creationdate, description, turnovergroup_id " +
		 "	, invoiceheader_id, quantity, price, discountpercentage, amount, chargestatus, customerreference " +
		 "	, taxgroup_id, costcenter_link_id, systemuser_id, timestamp, reasoncode_id, creationuser_id, creationtimestamp, businessunit_id) values (?, ?," +
		 " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// The same 20 columns as the insert, without the key, followed by the key as the 21st
		// parameter in the where clause. createOrStore skips the key at the start and binds it
		// last when it is not creating.
		STORE = "update MISCELLANEOUSCHARGE set invoicebusinessunit_id = ?, customer_link_id = ?, creationdate = ?, description = ?, " +
		 " \tturnovergroup_id = ?, invoiceheader_id = ?, quantity = ?, price = ?, discountpercentage = ?, amount = ?, " +
		 " \tchargestatus = ?, customerreference = ?, taxgroup_id = ?, costcenter_link_id = ?, systemuser_id = ?, timestamp = ?" + 
		 " , reasoncode_id = ?, creationuser_id = ?, creationtimestamp = ?, businessunit_id = ? " + 
		 " where miscellaneouscharge_id = ?";

		// Column 1 is the key, which the caller already knows. loadInfo therefore starts reading
		// at position 2 and relies on this exact column order through position 21.
		LOAD = "select miscellaneouscharge_id, invoicebusinessunit_id, customer_link_id, creationdate, description, turnovergroup_id " +
		 "	, invoiceheader_id, quantity, price, discountpercentage, amount, chargestatus, customerreference " +
		 "	, taxgroup_id, costcenter_link_id, systemuser_id, timestamp, reasoncode_id, creationuser_id, creationtimestamp, businessunit_id " + "from MISCELLANEOUSCHARGE where miscellaneouscharge_id = ? ";

		REMOVE = "delete from MISCELLANEOUSCHARGE where miscellaneouscharge_id = ?";

		// Reads back the user and timestamp of one row while holding a row lock that lasts until
		// the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from MISCELLANEOUSCHARGE where miscellaneouscharge_id = ?  for update";
	}

	/**
	 * to read the miscellaneous charges matching the selection criteria, together with the codes and descriptions of the related objects.
	 **/
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		// The connection belongs to the current transaction, so only the result set and statement
		// are closed in the finally block, never the connection.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// Prepare the data statement
			String sqlStatement = "SELECT MC.MISCELLANEOUSCHARGE_ID, MC.INVOICEBUSINESSUNIT_ID, MC.CUSTOMER_LINK_ID" + ", MC.CREATIONDATE, MC.DESCRIPTION, MC.TURNOVERGROUP_ID" + ", MC.INVOICEHEADER_ID, MC.QUANTITY, MC.PRICE" + ", MC.DISCOUNTPERCENTAGE, MC.AMOUNT, MC.CHARGESTATUS" + ", MC.customerreference" + ", MC.TAXGROUP_ID, MC.SYSTEMUSER_ID, MC.TIMESTAMP" + ", TX.CODE, TX.DESCRIPTION, TG.CODE, " + getCFsDescriptionSubSelect("TG.TURNOVERGROUP_ID", "TURNOVERGROUP", String.valueOf(getSession().getCurrentLanguage().getID())) + ", BU.CODE, BU.DESCRIPTION, MC.COSTCENTER_LINK_ID, CC.CODE, CC.DESCRIPTION" + ", MC.REASONCODE_ID, R.CODE, " + getCFsDescriptionSubSelect("R.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID())) + ",   MC.CREATIONUSER_ID, S.FULLNAME, MC.CREATIONTIMESTAMP , MC.BUSINESSUNIT_ID, BU1.CODE, BU1.DESCRIPTION " +

			 " FROM MISCELLANEOUSCHARGE MC   left outer join REASONCODE R ON R.REASONCODE_ID = MC.REASONCODE_ID " + "  left outer join TAXGROUP TX on TX.TAXGROUP_ID = MC.TAXGROUP_ID " + "  left outer join TURNOVERGROUP TG on TG.TURNOVERGROUP_ID = MC.TURNOVERGROUP_ID " + "  left outer join COSTCENTER_LINK CC on CC.COSTCENTER_LINK_ID = MC.COSTCENTER_LINK_ID " + "  left outer join BUSINESSUNIT BU1 on BU1.BUSINESSUNIT_ID = MC.BUSINESSUNIT_ID " + "  left outer join SYSTEMUSER S on S.SYSTEMUSER_ID = MC.CREATIONUSER_ID " + "  , BUSINESSUNIT BU " +

			 " WHERE BU.BUSINESSUNIT_ID = MC.INVOICEBUSINESSUNIT_ID";

			// get the where depending on selection criteria
			String sqlWhere = this.getSQLWhere(sc);

			// getSQLWhere returns null when no criteria apply. The base query already has a WHERE
			// for the business unit join, so any extra condition is appended with AND.
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			sqlStatement = sqlStatement.concat(" ORDER BY MC.CREATIONDATE ");

			// The fixed part of the query has no placeholders, so every bound parameter comes from
			// the selection criteria.
			stmt = con.prepareStatement(sqlStatement);

			// bind the parameters
			if (sqlWhere != null) {
				// Parameters are bound only when a where fragment was added. Binding with no
				// fragment would target placeholders that do not exist.
				this.doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint; a value of 0 is accepted and the list still
			// grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {

				// Result positions: 1–16 hold the charge's own columns, 17–18 the tax group, 19–20
				// the turnover group, 21–22 the invoice business unit, 23–25 the cost center,
				// 26–28 the reason code, 29–30 the creating user, 31 the creation timestamp and
				// 32–34 the business unit, for 34 in all. Each description sub-select is a single
				// select item.
				int index = 1;

				MiscellaneousCharge miscellaneousCharge = new MiscellaneousCharge(rs.getLong(index++));
				// The invoice business unit is inner-joined, so every returned row has one. The
				// customer is used without a null check; a NULL customer_link_id would give an ID
				// of 0, since getLong returns 0 for SQL NULL.
				miscellaneousCharge.setInvoiceBU(new BusinessUnit(rs.getLong(index++)));
				miscellaneousCharge.setCustomer(new Customer(rs.getLong(index++)));

				miscellaneousCharge.setCreationDate(rs.getDate(index++));
				miscellaneousCharge.setDescription(rs.getString(index++));

				// getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
				// turnover group from ID 0. When the value is NULL the reference stays null.
				long id = rs.getLong(index++);
				if (rs.wasNull() == false) {
					miscellaneousCharge.setTurnoverGroup(new TurnoverGroup(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull() == false) {
					miscellaneousCharge.setInvoiceHeader(new InvoiceHeader(id));
				}

				miscellaneousCharge.setQuantity(rs.getInt(index++));
				miscellaneousCharge.setPrice(rs.getDouble(index++));
				miscellaneousCharge.setDiscount(rs.getDouble(index++));
				miscellaneousCharge.setAmount(rs.getDouble(index++));
				miscellaneousCharge.setChargeStatus(rs.getInt(index++));
				miscellaneousCharge.setCustomerReference(rs.getString(index++));

				id = rs.getLong(index++);
				if (rs.wasNull() == false) {
					miscellaneousCharge.setTaxGroup(new TaxGroup(id));
				}
				miscellaneousCharge.setSystemUserID(rs.getLong(index++));
				miscellaneousCharge.setTimestamp(rs.getTimestamp(index++));

				// The joined code and description columns are always present in the row, even when
				// the foreign key is NULL. The index must therefore advance by two in either
				// branch, or every later read would land on the wrong column.
				if (miscellaneousCharge.getTaxGroup() != null) {
					miscellaneousCharge.getTaxGroup().setCode(rs.getString(index++));
					miscellaneousCharge.getTaxGroup().setDescription(rs.getString(index++));
				} else {
					index++;
					index++;
				}
				if (miscellaneousCharge.getTurnoverGroup() != null) {
					miscellaneousCharge.getTurnoverGroup().setCode(rs.getString(index++));
					// The sub-select returns the description in the session language, so it is
					// attached as a description object for that language rather than set as a
					// plain string.
					miscellaneousCharge.getTurnoverGroup().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(index++)));
				} else {
					index++;
					index++;
				}
				miscellaneousCharge.getInvoiceBU().setCode(rs.getString(index++));
				miscellaneousCharge.getInvoiceBU().setDescription(rs.getString(index++));

				id = rs.getLong(index++);
				if (rs.wasNull() == false) {
					miscellaneousCharge.setCostCenter(new CostCenter(id));
				}

				// This depends on the cost center having been set just above only when
				// COSTCENTER_LINK_ID was not NULL. Position 23 was read first, and its code and
				// description are at 24 and 25.
				if (miscellaneousCharge.getCostCenter() != null) {
					miscellaneousCharge.getCostCenter().setCode(rs.getString(index++));
					miscellaneousCharge.getCostCenter().setDescription(rs.getString(index++));
				} else {
					index++;
					index++;
				}

				// The reason code and everything after it are read through idx, which starts at 26
				// (from the example above) and continues to 34.
				int idx = index;
				id = rs.getLong(idx++); // ReasonCode_id
				if (rs.wasNull() == false) {
					miscellaneousCharge.setReasonCode(new ReasonCode(id));
					miscellaneousCharge.getReasonCode().setCode(rs.getString(idx++));
					miscellaneousCharge.getReasonCode().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(idx++)));
				} else {
					idx++; // code
					idx++; // description
				}

				// The creating user and the business unit come from outer joins. If they are
				// missing, the shell objects get ID 0 and null names or codes rather than null
				// references.
				miscellaneousCharge.setCreationSysUser(new SysUserProfile(rs.getLong(idx++)));
				miscellaneousCharge.getCreationSysUser().setFullName(rs.getString(idx++));
				miscellaneousCharge.setCreationTimestamp(rs.getTimestamp(idx++));
				miscellaneousCharge.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				miscellaneousCharge.getBusinessUnit().setCode(rs.getString(idx++));
				miscellaneousCharge.getBusinessUnit().setDescription(rs.getString(idx++));

				al.add(miscellaneousCharge);
			}

		} catch (Exception e) {
			// The return below is reached after an error only if handle returns instead of
			// throwing. In that case al is null or partly filled.
			ExceptionHandlerServer.handle(e);
		}

		finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Fills the given object in place from the LOAD statement. Every nullable reference is set
	 * explicitly, including to null, so a reused object keeps no stale links. The statement is
	 * owned by the caller; only the result set is closed here.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, MiscellaneousCharge po) throws Exception {
		ResultSet rs = null;

		try {
			MiscellaneousCharge miscellaneousCharge = po;

			// The single LOAD placeholder is the key, taken from the object itself, so the ID must
			// be set before this call.
			stmt.setLong(1, miscellaneousCharge.getID());

			rs = stmt.executeQuery();
			if (rs.next()) {
				// Reading starts at position 2 because position 1 repeats the key already bound.
				// For example, position 14 is taxgroup_id and position 21 is businessunit_id.
				int index = 2;
				miscellaneousCharge.setInvoiceBU(new BusinessUnit(rs.getLong(index++)));

				miscellaneousCharge.setCustomer(new Customer(rs.getLong(index++)));
				miscellaneousCharge.setCreationDate(rs.getDate(index++));
				miscellaneousCharge.setDescription(rs.getString(index++));
				long id = rs.getLong(index++);
				if (rs.wasNull()) {
					miscellaneousCharge.setTurnoverGroup(null);
				} else {
					miscellaneousCharge.setTurnoverGroup(new TurnoverGroup(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					miscellaneousCharge.setInvoiceHeader(null);
				} else {
					miscellaneousCharge.setInvoiceHeader(new InvoiceHeader(id));
				}
				miscellaneousCharge.setQuantity(rs.getInt(index++));
				miscellaneousCharge.setPrice(rs.getDouble(index++));
				miscellaneousCharge.setDiscount(rs.getDouble(index++));
				miscellaneousCharge.setAmount(rs.getDouble(index++));
				miscellaneousCharge.setChargeStatus(rs.getInt(index++));
				miscellaneousCharge.setCustomerReference(rs.getString(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					miscellaneousCharge.setTaxGroup(null);
				} else {
					miscellaneousCharge.setTaxGroup(new TaxGroup(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					miscellaneousCharge.setCostCenter(null);
				} else {
					miscellaneousCharge.setCostCenter(new CostCenter(id));
				}
				miscellaneousCharge.setSystemUserID(rs.getLong(index++));
				miscellaneousCharge.setTimestamp(rs.getTimestamp(index++));
				
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					miscellaneousCharge.setReasonCode(null);
				} else {
					miscellaneousCharge.setReasonCode(new ReasonCode(id));
				}
				miscellaneousCharge.setCreationSysUser(new SysUserProfile(rs.getLong(index++)));
				miscellaneousCharge.setCreationTimestamp(rs.getTimestamp(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					miscellaneousCharge.setBusinessUnit(null);
				} else {
					miscellaneousCharge.setBusinessUnit(new BusinessUnit(id));
				}
			} else {
				// A missing row is reported as an SQLException carrying the NO_DATA_FOUND code, so
				// callers handle it the same way as other database errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

		}

		finally {

			DbUtils.close(rs);

		}

	}

	/**
	 * 
	 * to load the tax group, turnover group, business units and cost center of a MiscellaneousCharge object.
	 * @throws ServerArchipelException
	 **/
	@Override
	public void loadDetails(MiscellaneousCharge po) throws ServerArchipelException {

		// Each reference that is present is filled through genericLoadInfo. The customer, invoice
		// header, reason code and creating user keep only their IDs.
		MiscellaneousCharge miscellaneousCharge = po;

		if (miscellaneousCharge.getTaxGroup() != null) {
			genericLoadInfo(miscellaneousCharge.getTaxGroup());
		}

		if (miscellaneousCharge.getTurnoverGroup() != null) {
			genericLoadInfo(miscellaneousCharge.getTurnoverGroup());
		}

		if (miscellaneousCharge.getInvoiceBU() != null) {
			genericLoadInfo(miscellaneousCharge.getInvoiceBU());
		}
		if (miscellaneousCharge.getBusinessUnit() != null) {
			genericLoadInfo(miscellaneousCharge.getBusinessUnit());
		}
		if (miscellaneousCharge.getCostCenter() != null) {
			genericLoadInfo(miscellaneousCharge.getCostCenter());
		}

	}

	/**
	 * Shared by create and store. On create it takes a new key from getTableNextID, binds it first
	 * and assigns it to the object before the insert runs, then returns it; on store it returns 0.
	 * The invoice business unit, customer and creating user must be set, otherwise a
	 * NullPointerException is thrown while binding.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		int rows;
		MiscellaneousCharge miscellaneousCharge = (MiscellaneousCharge) po;

		if (createOperation) {
			// The key is taken before the insert runs, so if the insert fails the object has
			// already been given an ID that was never stored.
			id = getTableNextID(Transaction.getConnection(), "MISCELLANEOUSCHARGE");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		stmt.setLong(index++, miscellaneousCharge.getInvoiceBU().getID());
		stmt.setLong(index++, miscellaneousCharge.getCustomer().getID());
		// A charge without a creation date is stored with the current date.
		if (miscellaneousCharge.getCreationDate() == null) {
			stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
		} else {
			stmt.setDate(index++, miscellaneousCharge.getCreationDate());
		}
		stmt.setString(index++, miscellaneousCharge.getDescription());
		// Nullable foreign keys are written as NUMERIC NULL rather than 0, which keeps NULL checks
		// in other queries working.
		if (miscellaneousCharge.getTurnoverGroup() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, miscellaneousCharge.getTurnoverGroup().getID());
		}
		if (miscellaneousCharge.getInvoiceHeader() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, miscellaneousCharge.getInvoiceHeader().getID());
		}

		stmt.setInt(index++, miscellaneousCharge.getQuantity());
		stmt.setDouble(index++, miscellaneousCharge.getPrice());
		stmt.setDouble(index++, miscellaneousCharge.getDiscount());
		stmt.setDouble(index++, miscellaneousCharge.getAmount());
		stmt.setInt(index++, miscellaneousCharge.getChargeStatus());
		stmt.setString(index++, miscellaneousCharge.getCustomerReference());

		if (miscellaneousCharge.getTaxGroup() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, miscellaneousCharge.getTaxGroup().getID());
		}
		if (miscellaneousCharge.getCostCenter() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, miscellaneousCharge.getCostCenter().getID());
		}
		// The acting user and the current time are stamped on every create and update. The
		// creation user and creation timestamp below are copied from the object unchanged.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (miscellaneousCharge.getReasonCode() != null)
			stmt.setLong(index++, miscellaneousCharge.getReasonCode().getID());
		else
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		
		stmt.setLong(index++, miscellaneousCharge.getCreationSysUser().getID());
		stmt.setTimestamp(index++, miscellaneousCharge.getCreationTimestamp());
		
		if (miscellaneousCharge.getBusinessUnit() != null)
			stmt.setLong(index++, miscellaneousCharge.getBusinessUnit().getID());
		else
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		
		// Only the update has the trailing where placeholder. After the 20 fields, index is 21 on
		// store, which matches that placeholder.
		if (!(createOperation)) {
			stmt.setLong(index++, po.getID());

		}

		rows = stmt.executeUpdate();

		// An update that matches no row, for example because the charge was deleted in the
		// meantime, raises NO_DATA_FOUND. The row count of an insert is not checked.
		if (!(createOperation) && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	/**
	 * Delegates to createOrStore with createOperation set to true; the returned value is the newly
	 * assigned key.
	 */
	@Override
	public long create(PreparedStatement stmt, MiscellaneousCharge po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * 
	 * @param stmt      Parameter type PreparedStatement
	 * @param po        Parameter type MiscellaneousCharge
	 * @param sysUserID Parameter type long
	 **/
	@Override
	public void store(PreparedStatement stmt, MiscellaneousCharge po, long sysUserID) throws Exception {
		// Delegates with createOperation set to false, so no key is generated and the object's
		// existing ID selects the row to update.
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * 
	 * This method gets miscellaneous charges not yet invoiced associated with customer, charge status and invoice bu.
	 * 
	 * @param customerID customer id for selection
	 * @param status     charge status for selection
	 * @param invoiceBU  invoice business unit for selection
	 * @param endDate    non-null creation date for selection
	 * @return ArrayList
	 * @throws ServerArchipelException
	 **/
	@Override
	public ArrayList getNotInvoicedLines(long customerID, int status, long invoiceBU, Date endDate) throws ServerArchipelException {
		// With this variant there is no lower bound on the date, so every uninvoiced charge up to
		// and including endDate is returned.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// nvl(INVOICEHEADER_ID, 0) = 0 treats both NULL and 0 as not invoiced. FOR UPDATE
			// locks the matching rows until the transaction ends, so concurrent invoicing runs
			// cannot pick up the same charges before setLinesToInvoiced marks them.
			String sqlStatement = "select MC.MISCELLANEOUSCHARGE_ID, MC.DESCRIPTION, MC.TURNOVERGROUP_ID" + ", MC.QUANTITY, MC.PRICE, MC.DISCOUNTPERCENTAGE, MC.AMOUNT" + ", MC.CHARGESTATUS, MC.customerreference" + ", MC.TAXGROUP_ID, MC.CREATIONDATE, TAX.CODE" + ", MC.COSTCENTER_LINK_ID" + ", MC.BUSINESSUNIT_ID" + " from MISCELLANEOUSCHARGE MC " + " left outer join TAXGROUP TAX on MC.TAXGROUP_ID = TAX.TAXGROUP_ID" + " where MC.INVOICEBUSINESSUNIT_ID = ?" + " and MC.CUSTOMER_LINK_ID = ?" + " and MC.CHARGESTATUS = ?" + " and nvl(MC.INVOICEHEADER_ID, 0) = 0" + " and MC.CREATIONDATE <= ?" + " for update of MC.MISCELLANEOUSCHARGE_ID";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, invoiceBU);
			stmt.setLong(2, customerID);
			// The int status is bound with setLong and is widened without loss.
			stmt.setLong(3, status);
			stmt.setDate(4, endDate);

			rs = stmt.executeQuery();

			return getLinesFromRS(rs);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This is reached only when handle returns after an exception instead of throwing.
		return null;
	}

	/**
	 * 
	 * This method gets miscellaneous charges not yet invoiced associated with customer, charge status and invoice bu. 
	 * 
	 * @param customerID customer id for selection
	 * @param status     charge status for selection
	 * @param invoiceBU  invoice business unit for selection, not filtered on when not positive
	 * @param startDate  non-null creation date for selection
	 * @param endDate    non-null creation date for selection
	 * @return ArrayList
	 * @throws ServerArchipelException
	 **/
	@Override
	public ArrayList getNotInvoicedLines(long customerID, int status, long invoiceBU, Date startDate, Date endDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// When invoiceBU is 0 or negative, the business unit condition is left out and the
			// charges of every invoice business unit for the customer are selected.
			String sqlStatement = "select MC.MISCELLANEOUSCHARGE_ID, MC.DESCRIPTION, MC.TURNOVERGROUP_ID" + ", MC.QUANTITY, MC.PRICE, MC.DISCOUNTPERCENTAGE, MC.AMOUNT" + ", MC.CHARGESTATUS, mc.customerreference" + ", MC.TAXGROUP_ID, MC.CREATIONDATE, TAX.CODE" + ", MC.COSTCENTER_LINK_ID" + ", MC.BUSINESSUNIT_ID" + " from MISCELLANEOUSCHARGE MC " + " left outer join TAXGROUP TAX on MC.TAXGROUP_ID = TAX.TAXGROUP_ID" + " where " + (invoiceBU > 0 ? " MC.INVOICEBUSINESSUNIT_ID = ? and " : " ") + "MC.CUSTOMER_LINK_ID = ?" + " and MC.CHARGESTATUS = ?" + " and nvl(MC.INVOICEHEADER_ID, 0) = 0" + " and MC.CREATIONDATE >= ?" + " and MC.CREATIONDATE <= ?" + " for update of MC.MISCELLANEOUSCHARGE_ID";

			stmt = con.prepareStatement(sqlStatement);
			// Parameter positions shift with the optional condition. For invoiceBU = 7, positions
			// 1 to 5 are business unit, customer, status, start date and end date. For invoiceBU =
			// 0, customer is at 1 and the dates are at 3 and 4.
			int index = 1;
			if (invoiceBU > 0) {
				stmt.setLong(index++, invoiceBU);
			}
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, status);
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);

			rs = stmt.executeQuery();

			return getLinesFromRS(rs);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Shared by both getNotInvoicedLines queries, which must keep the same 14-column order. The
	 * result set is closed by the caller, not here.
	 */
	private ArrayList getLinesFromRS(ResultSet rs) throws SQLException {
		ArrayList al = new ArrayList();
		while (rs.next()) {
			int index = 1;
			MiscellaneousCharge mc = new MiscellaneousCharge(rs.getLong(index++));
			mc.setDescription(rs.getString(index++));
			long id = rs.getLong(index++);
			mc.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(id));
			mc.setQuantity(rs.getInt(index++));
			mc.setPrice(rs.getDouble(index++));
			mc.setDiscount(rs.getDouble(index++));
			mc.setAmount(rs.getDouble(index++));
			mc.setChargeStatus(rs.getInt(index++));
			mc.setCustomerReference(rs.getString(index++));
			id = rs.getLong(index++);
			mc.setTaxGroup(rs.wasNull() ? null : new TaxGroup(id));
			mc.setCreationDate(rs.getDate(index++));
			// Position 12 holds the joined tax code. It is skipped when there is no tax group, so
			// the cost center is still read from 13 and the business unit from 14.
			if (mc.getTaxGroup() != null)
				mc.getTaxGroup().setCode(rs.getString(index++));
			else
				index++;
			
			id = rs.getLong(index++);
			mc.setCostCenter(rs.wasNull() ? null : new CostCenter(id));
			
			id = rs.getLong(index++);
			mc.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));

			al.add(mc);
		}
		return al;
	}

	/**
	 * 
	 * to set a list of miscellaneous charges as invoiced into an invoice header. Executed by the invoicing procedures.
	 * 
	 * @param lines         <MiscellaneousCharge> line(s) to be set invoiced
	 * @param invoiceHeader invoice header
	 * @throws ServerArchipelException
	 **/
	@Override
	public void setLinesToInvoiced(List lines, InvoiceHeader invoiceHeader) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		// One timestamp is taken before the loop, so every line updated in this call gets the same
		// modification time.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			// With no lines, the method returns before preparing any statement; the finally block
			// still runs.
			if (lines == null || lines.isEmpty()) {
				return;
			}

			String sqlStatement = 
			"update MISCELLANEOUSCHARGE set INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?" + " where MISCELLANEOUSCHARGE_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			MiscellaneousCharge mc;
			// Each charge is updated with its own executeUpdate call. The update count is not
			// checked, so a key that matches no row is passed over without an error.
			for (Iterator it = lines.iterator(); it.hasNext();) {
				mc = (MiscellaneousCharge) it.next();
				stmt.setLong(1, invoiceHeader.getID());
				// The modifying user comes from getSysUserID, not from the invoice header.
				stmt.setLong(2, this.getSysUserID());
				stmt.setTimestamp(3, timestamp);
				stmt.setLong(4, mc.getID());
				stmt.executeUpdate();
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * 
	 * to set all cancelled miscellaneous charges not invoiced yet as invoiced. Executed by the invoicing procedures.
	 * 
	 * @param invoiceHeader invoice header
	 **/
	@Override
	public void setCancelledLinesToInvoiced(InvoiceHeader invoiceHeader) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		// The same timestamp is written on every row this single update touches.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {

			// A single bulk update links every uninvoiced charge of the header's invoice business
			// unit and customer that has the given status. Unlike getNotInvoicedLines, these rows
			// are not selected with a lock beforehand.
			String sqlStatement = 
			"update MISCELLANEOUSCHARGE set INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?" + " where INVOICEBUSINESSUNIT_ID = ? and CUSTOMER_LINK_ID = ? and CHARGESTATUS = ?"  +
			" and nvl(INVOICEHEADER_ID, 0) = 0 ";

			stmt = con.prepareStatement(sqlStatement);

			
				// The invoice header's invoice business unit and customer must be set, otherwise
				// binding throws a NullPointerException before anything is updated.
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setLong(2, this.getSysUserID());
				stmt.setTimestamp(3, timestamp);
				stmt.setLong(4, invoiceHeader.getInvoiceBusinessUnit().getID());
				stmt.setLong(5, invoiceHeader.getCustomer().getID());
				// cancelled charge status
				stmt.setInt(6, 1);
				stmt.executeUpdate();
			

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * Maps a property name used in selection criteria to a column that carries the MC alias of the
	 * getCollection query. Matching is exact and case-sensitive. A null property throws a
	 * NullPointerException, and any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("chargeStatus"))
			return "MC.CHARGESTATUS";
		else if (property.equals("customer"))
			return "MC.CUSTOMER_LINK_ID";
		else if (property.equals("creationDate"))
			return "MC.CREATIONDATE";
		else if (property.equals("invoiceHeader"))
			return "MC.INVOICEHEADER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);

	}

}
