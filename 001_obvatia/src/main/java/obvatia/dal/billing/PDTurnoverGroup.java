/*
 * Maps TURNOVERGROUP rows and their TURNOVERGROUP_DESC descriptions to TurnoverGroup objects for
 * create, store and load, and finds turnover groups for invoice line types, subtypes and product
 * rents. All three lookups go through selectOne, which returns the first column of the first row
 * or null. The line type and product lookups return only the code; the subtype lookup loads the
 * full group.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Turnover groups (TURNOVERGROUP with descriptions in TURNOVERGROUP_DESC): the revenue groups
 * invoice lines are booked on, by line type, line subtype or product.
 */
@Repository
public class PDTurnoverGroup extends PersistenceDelegate<TurnoverGroup> implements IPDTurnoverGroup {

	/**
	 * Matches on ILT.TYPE, the line type number, not on INVOICELINETYPE_ID.
	 */
	private static final String FOR_LINETYPE = "select TG.CODE from TURNOVERGROUP TG, INVOICELINETYPE ILT"
			+ " where ILT.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID and ILT.TYPE = ?";
	/**
	 * Subtypes without a turnover group are excluded, so a null result means none is set.
	 */
	private static final String FOR_SUBTYPE = "select ILS.TURNOVERGROUP_ID from INVOICELINESUBTYPE ILS, INVOICELINETYPE ILT"
			+ " where ILS.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID and ILT.TYPE = ? and ILS.SUBTYPE = ? and ILS.TURNOVERGROUP_ID is not null";
	private static final String RENT_FOR_PRODUCT = "select TG.CODE from TURNOVERGROUP TG, PRODUCT P"
			+ " where P.RENTTURNOVERGROUP_ID = TG.TURNOVERGROUP_ID and P.PRODUCT_ID = ?";

	private final DescriptionObjectPDHelper descriptions = new DescriptionObjectPDHelper();

	public PDTurnoverGroup() {
		// Placeholder order: id, code, user, timestamp, matching the binds in create.
		CREATE = "insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
		STORE = "update TURNOVERGROUP set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TURNOVERGROUP_ID = ?";
		// LOAD reads only code, user and timestamp. The id is already known, and loadInfo reads
		// the columns by these positions.
		LOAD = "select CODE, SYSTEMUSER_ID, TIMESTAMP from TURNOVERGROUP where TURNOVERGROUP_ID = ?";
		REMOVE = "delete from TURNOVERGROUP where TURNOVERGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TURNOVERGROUP where TURNOVERGROUP_ID = ? for update";
		descriptions.initialize("TURNOVERGROUP_DESC");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TurnoverGroup po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setCode(rs.getString(1));
			po.setSystemUserID(rs.getLong(2));
			po.setTimestamp(rs.getTimestamp(3));
		}
		// Descriptions are loaded after the result set is closed, under the same id.
		po.setAllDescriptions(descriptions.loadDescriptions(po.getID()));
	}

	@Override
	public long create(PreparedStatement stmt, TurnoverGroup po, long sysUserID) throws Exception {
		// The id is taken from the sequence before the insert, and the descriptions are stored
		// under it afterwards.
		long id = getSequenceNextVal("SEQ_TURNOVERGROUP");
		stmt.setLong(1, id);
		stmt.setString(2, po.getCode());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		descriptions.storeDescriptions(id, sysUserID, po.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TurnoverGroup po, long sysUserID) throws Exception {
		stmt.setString(1, po.getCode());
		stmt.setLong(2, sysUserID);
		// The timestamp is always the current time. The id is bound last, for the where clause.
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, po.getID());
		stmt.executeUpdate();
		descriptions.storeDescriptions(po.getID(), sysUserID, po.getAllDescriptions());
	}

	@Override
	public String getTurnoverGroupCodeForInvoiceLineType(int invoiceLineType) throws ServerArchipelException {
		// CODE is a text column, so the cast holds. The result is null when the type has no
		// turnover group.
		return (String) selectOne(FOR_LINETYPE, invoiceLineType);
	}

	@Override
	public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(long invoiceLineType, long subType) throws ServerArchipelException {
		Object id = selectOne(FOR_SUBTYPE, invoiceLineType, subType);
		if (id == null) {
			return null;
		}
		// getObject may return any Number type for the id column, such as BigDecimal, so it is
		// converted through Number rather than cast to Long.
		TurnoverGroup tg = new TurnoverGroup(((Number) id).longValue());
		loadInfo(tg);
		return tg;
	}

	@Override
	public String getRentTurnoverGroupCodeForProduct(long productID) throws ServerArchipelException {
		return (String) selectOne(RENT_FOR_PRODUCT, productID);
	}

	/**
	 * Binds long parameters in order and ignores any rows after the first. Null is returned for no
	 * row, for a NULL value, or when handle returns after an error.
	 */
	private static Object selectOne(String sql, long... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setLong(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
