/*
 * Maps SpecialCharge objects to SPECIALCHARGE rows and their SPECIALCHARGE_DESC descriptions. The
 * constructor sets the inherited CREATE, STORE, LOAD, REMOVE and LOCK_AND_GET_UPD_INFO texts, and
 * create, store and loadInfo fill and run the statements they are handed. The COLUMNS list drives
 * the SQL text, readDataIntoObject and bind alike, so all of them follow one column order. Three
 * lookups run on their own statements: whether a code is a percentage charge, the tax group a
 * customer pays on a charge, and loading the children an SQL query names.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Special charges (SPECIALCHARGE, descriptions in SPECIALCHARGE_DESC): fixed amounts or
 * percentages charged on invoices, with the amount changing on a start date.
 */
@Repository
public class PDSpecialCharge extends PersistenceDelegate<SpecialCharge> implements IPDSpecialCharge {

	/**
	 * Order matters: the INSERT and UPDATE texts, getTableFields, readDataIntoObject and bind all
	 * follow this list position by position, so a column added here needs a matching read and bind
	 * at the same place.
	 */
	private static final String[] COLUMNS = { "CODE", "FREQUENCY", "MAXINVOICEAMOUNT", "MAXIMUMAMOUNT", "MININVOICEAMOUNT", "MINIMUMAMOUNT",
			"NEWAMOUNT", "NEWPERCENTAGE", "OLDAMOUNT", "OLDPERCENTAGE", "STARTDATE", "TAXGROUP_ID", "ENABLEBILLASSURE", "FIXEDAMOUNT",
			"HASMAXIM", "HASMINIM", "INCLUDEININVOICEMINIMUM" };

	/**
	 * The customer's own tax group for the charge from CUSTOMERSPECIALCHARGE wins, and when there
	 * is none nvl falls back to the charge's TAXGROUP_ID; the first parameter is the customer, the
	 * second the charge.
	 */
	private static final String TAXGROUP = "select nvl((select CSC.SPECIALCHARGETAXGROUP_ID from CUSTOMERSPECIALCHARGE CSC"
			+ " where CSC.CUSTOMER_ID = ? and CSC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID), SC.TAXGROUP_ID)"
			+ " from SPECIALCHARGE SC where SC.SPECIALCHARGE_ID = ?";

	private final DescriptionObjectPDHelper descriptions = new DescriptionObjectPDHelper();

	public PDSpecialCharge() {
		// Placeholders: COLUMNS.length + 3 = 20, for the id, the 17 columns, the user and the
		// timestamp.
		CREATE = "insert into SPECIALCHARGE (SPECIALCHARGE_ID, " + String.join(", ", COLUMNS) + ", SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(COLUMNS.length + 3) + ")";
		// Joining with " = ?, " and adding a final " = ?" gives CODE = ?, FREQUENCY = ?, through
		// INCLUDEININVOICEMINIMUM = ?; the id is the 20th and last parameter.
		STORE = "update SPECIALCHARGE set " + String.join(" = ?, ", COLUMNS) + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SPECIALCHARGE_ID = ?";
		// Select order is id, the 17 columns, user, timestamp; loadInfo starts reading at column
		// 2, which puts the user at 19 and the timestamp at 20.
		LOAD = "select " + getTableFields() + ", SPECIALCHARGE.SYSTEMUSER_ID, SPECIALCHARGE.TIMESTAMP from SPECIALCHARGE where SPECIALCHARGE_ID = ?";
		REMOVE = "delete from SPECIALCHARGE where SPECIALCHARGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SPECIALCHARGE where SPECIALCHARGE_ID = ? for update";
		descriptions.initialize("SPECIALCHARGE_DESC");
	}

	/** The id, then the columns {@link #readDataIntoObject} reads (other delegates' queries skip the id). */
	@Override
	public String getTableFields() {
		return "SPECIALCHARGE.SPECIALCHARGE_ID, SPECIALCHARGE." + String.join(", SPECIALCHARGE.", COLUMNS);
	}

	/**
	 * Reads the 17 COLUMNS values starting at index i, the column after the id, and returns the
	 * index just past them, so i = 2 returns 19 for the caller's next column.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, SpecialCharge po, int i) throws SQLException {
		po.setCode(rs.getString(i++));
		po.setFrequency(rs.getInt(i++));
		po.setMaxInvoiceAmount(rs.getDouble(i++));
		po.setMaximumAmount(rs.getDouble(i++));
		po.setMinInvoiceAmount(rs.getDouble(i++));
		po.setMinimumAmount(rs.getDouble(i++));
		po.setNewAmount(rs.getDouble(i++));
		po.setNewPercentage(rs.getDouble(i++));
		po.setOldAmount(rs.getDouble(i++));
		po.setOldPercentage(rs.getDouble(i++));
		po.setStartDate(rs.getTimestamp(i++));
		// getLong gives 0 for NULL, so wasNull decides between no tax group and a group object
		// carrying only the id.
		long taxGroup = rs.getLong(i++);
		po.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroup));
		// Flag columns: only the exact string Y reads as true; N, NULL or anything else reads as
		// false.
		po.setEnableBillAssure("Y".equals(rs.getString(i++)));
		po.setFixedAmount("Y".equals(rs.getString(i++)));
		po.setHasMaxim("Y".equals(rs.getString(i++)));
		po.setHasMinim("Y".equals(rs.getString(i++)));
		po.setIncludeInInvoiceMinimum("Y".equals(rs.getString(i++)));
		return i;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SpecialCharge po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			int i = readDataIntoObject(rs, po, 2);
			po.setSystemUserID(rs.getLong(i++));
			po.setTimestamp(rs.getTimestamp(i));
		}
		po.setAllDescriptions(descriptions.loadDescriptions(po.getID()));
	}

	@Override
	public long create(PreparedStatement stmt, SpecialCharge po, long sysUserID) throws Exception {
		long id = getSequenceNextVal("SEQ_SPECIALCHARGE");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		descriptions.storeDescriptions(id, sysUserID, po.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SpecialCharge po, long sysUserID) throws Exception {
		// bind fills parameters 1 to 19 and returns 20, the position of the id in the WHERE
		// clause.
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
		descriptions.storeDescriptions(po.getID(), sysUserID, po.getAllDescriptions());
	}

	/**
	 * Binds the 17 columns in COLUMNS order, then the user and the current time, from index i;
	 * returns the next free index, so starting from 2 it returns 21.
	 */
	private static int bind(PreparedStatement stmt, int i, SpecialCharge po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setInt(i++, po.getFrequency());
		stmt.setDouble(i++, po.getMaxInvoiceAmount());
		stmt.setDouble(i++, po.getMaximumAmount());
		stmt.setDouble(i++, po.getMinInvoiceAmount());
		stmt.setDouble(i++, po.getMinimumAmount());
		stmt.setDouble(i++, po.getNewAmount());
		stmt.setDouble(i++, po.getNewPercentage());
		stmt.setDouble(i++, po.getOldAmount());
		stmt.setDouble(i++, po.getOldPercentage());
		stmt.setTimestamp(i++, po.getStartDate());
		if (po.getTaxGroup() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getTaxGroup().getID());
		}
		for (boolean b : new boolean[] { po.isEnableBillAssure(), po.isFixedAmount(), po.isHasMaxim(), po.isHasMinim(), po.isIncludeInInvoiceMinimum() }) {
			stmt.setString(i++, b ? "Y" : "N");
		}
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public boolean isPercentageSpecialCharge(String code) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select FIXEDAMOUNT from SPECIALCHARGE where CODE = ?");
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			// True only when a row with the code exists and its FIXEDAMOUNT is N; an unknown code,
			// Y or NULL gives false, and with several rows for one code only the first is looked
			// at.
			return rs.next() && "N".equals(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * The children named by the query: it takes the parent's ID as its parameter and gives the
	 * child's ID in its second column; each child (of the class) is loaded.
	 */
	@Override
	public ArrayList loadRelatedChildren(String sql, long parentID, String childClassName) throws ServerArchipelException {
		ArrayList<PersistentObject> children = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Class<?> cls = Class.forName(childClassName);
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PersistentObject child = (PersistentObject) cls.getDeclaredConstructor().newInstance();
				child.setID(rs.getLong(2));
				children.add(child);
			}
			// All IDs are read first and each child is loaded afterwards; if a failure goes to the
			// handler and it returns, the children gathered so far come back, some possibly not
			// loaded.
			for (PersistentObject child : children) {
				genericLoadInfo(child);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return children;
	}

	@Override
	public TaxGroup getSpecialChargeTaxGroup(long customerID, long specialChargeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(TAXGROUP);
			stmt.setLong(1, customerID);
			stmt.setLong(2, specialChargeID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				// NULL here means both the customer's and the charge's tax group are empty; null
				// is then returned, just as when the charge id has no row.
				if (!rs.wasNull()) {
					return genericLoadInfo(new TaxGroup(id));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
