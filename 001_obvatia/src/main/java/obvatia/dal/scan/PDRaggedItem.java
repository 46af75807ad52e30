/*
 * Reads and writes RAGGEDITEM rows for RaggedItem objects. create and store share bind, which
 * fills the sixteen value columns from a given start index and returns the next free index; create
 * puts the id before them, store after. read turns each nullable foreign key into a null link or a
 * link object holding only the id, and bind writes a missing link as SQL NULL. The lookups by ID
 * code take one row, and the single-column getters go through selectLong.
 */
package obvatia.dal.scan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RaggedItem;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate of ragged items: unique items taken out of circulation. A ragged item keeps
 * the id of the unique item it was, with its ID code, article, wearer and customer at that time.
 */
@Repository
public class PDRaggedItem extends PersistenceDelegate<RaggedItem> implements IPDRaggedItem {

	/**
	 * read takes these seventeen columns by index and CREATE binds them in this order: the id
	 * first, then the sixteen columns bind fills.
	 */
	private static final String COLUMNS = "RAGGEDITEM_ID, PRIMARYID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, "
			+ "WEAREREMPLOYMENT_LINK_ID, BUSINESSUNIT_ID, CUSTOMER_ID, RELATEDCUSTOMER_ID, RAGREASON_ID, REASONCODE_ID, "
			+ "RESIDUALVALUE, CUSTOMEROWNED, FIRSTISSUEDATE, LASTISSUEDATE, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Sorted by id descending so that selectOne, which keeps the first row, returns the ragged
	 * item with the highest id for the code.
	 */
	private static final String SELECT_BY_CODE_FOR_BU = "select " + COLUMNS + " from RAGGEDITEM where PRIMARYID = ? and BUSINESSUNIT_ID = ? "
			+ "order by RAGGEDITEM_ID desc";

	private static final String SELECT_BY_CODE_FOR_CUSTOMER = "select " + COLUMNS + " from RAGGEDITEM where PRIMARYID = ? and CUSTOMER_ID = ? "
			+ "order by RAGGEDITEM_ID desc";

	/**
	 * selectLong fills %s with a column name; only the three fixed names used by the getters below
	 * are passed.
	 */
	private static final String SELECT_COLUMN = "select %s from RAGGEDITEM where RAGGEDITEM_ID = ?";

	public PDRaggedItem() {
		// getParams is given 17, the number of columns in COLUMNS.
		CREATE = "insert into RAGGEDITEM (" + COLUMNS + ") values (" + getParams(17) + ")";
		LOAD = "select " + COLUMNS + " from RAGGEDITEM where RAGGEDITEM_ID = ?";
		// The sixteen set columns follow the order bind uses, and the id is the 17th parameter.
		STORE = "update RAGGEDITEM set PRIMARYID = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, "
				+ "WEAREREMPLOYMENT_LINK_ID = ?, BUSINESSUNIT_ID = ?, CUSTOMER_ID = ?, RELATEDCUSTOMER_ID = ?, RAGREASON_ID = ?, "
				+ "REASONCODE_ID = ?, RESIDUALVALUE = ?, CUSTOMEROWNED = ?, FIRSTISSUEDATE = ?, LASTISSUEDATE = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where RAGGEDITEM_ID = ?";
		REMOVE = "delete from RAGGEDITEM where RAGGEDITEM_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RaggedItem po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			// A missing row becomes an SQLException carrying the no-data vendor code instead of
			// leaving po unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	@Override
	public long create(PreparedStatement stmt, RaggedItem po, long sysUserID) throws Exception {
		// The ragged item keeps the id of the unique item it was; only a new one gets a fresh id.
		if (po.getID() <= 0) {
			po.setID(getTableNextID(Transaction.getConnection(), "RAGGEDITEM"));
		}
		stmt.setLong(1, po.getID());
		// Binds parameters 2 to 17 after the id; the index 18 it returns is not needed here.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, RaggedItem po, long sysUserID) throws Exception {
		// Starting at 1, bind fills parameters 1 to 16 and returns 17, where the id of the where
		// clause goes.
		int index = bind(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// Zero rows updated means no row has this id, reported with the same no-data code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** The latest item ragged in the business unit with this ID code, or null. */
	public RaggedItem getRaggedItem(String idCode, long businessUnitID) throws ServerArchipelException {
		return selectOne(SELECT_BY_CODE_FOR_BU, idCode, businessUnitID);
	}

	/** The latest item of the customer ragged with this ID code, or null. */
	public RaggedItem getRaggedItemForCustomer(String idCode, long customerID) throws ServerArchipelException {
		return selectOne(SELECT_BY_CODE_FOR_CUSTOMER, idCode, customerID);
	}

	@Override
	public long getProduct(long raggedItemID) throws ServerArchipelException {
		return selectLong("PRODUCT_LINK_ID", raggedItemID);
	}

	@Override
	public long getSizeDefinition(long raggedItemID) throws ServerArchipelException {
		return selectLong("SIZEDEFINITION_LINK_ID", raggedItemID);
	}

	@Override
	public long getFinishingMethodForRagged(long raggedItemID) throws ServerArchipelException {
		return selectLong("FINISHINGMETHOD_ID", raggedItemID);
	}

	private RaggedItem selectOne(String sql, String idCode, long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		try (PreparedStatement stmt = con.prepareStatement(sql)) {
			// Parameter 2 is the business unit id or the customer id, depending on which query was
			// passed; only the first row is read, and none gives null.
			stmt.setString(1, idCode);
			stmt.setLong(2, id);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					RaggedItem ri = new RaggedItem();
					read(rs, ri);
					return ri;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * Gives -1 when no row has the id, or when handle returns after an error, but 0 when the row
	 * exists and the column is NULL, since getLong returns 0 for NULL.
	 */
	private long selectLong(String column, long raggedItemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		try (PreparedStatement stmt = con.prepareStatement(String.format(SELECT_COLUMN, column))) {
			stmt.setLong(1, raggedItemID);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					return rs.getLong(1);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return -1L;
	}

	private static void read(ResultSet rs, RaggedItem ri) throws SQLException {
		int i = 1;
		ri.setID(rs.getLong(i++));
		ri.setPrimaryID(rs.getString(i++));
		// getLong returns 0 for SQL NULL, so wasNull right after each read decides between a null
		// link and a link object holding only the id.
		long id = rs.getLong(i++);
		ri.setProductLink(rs.wasNull() ? null : new ProductLink(id));
		id = rs.getLong(i++);
		ri.setSizeDefinitionLink(rs.wasNull() ? null : new SizeDefinitionLink(id));
		id = rs.getLong(i++);
		ri.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(i++);
		ri.setWearerEmploymentLink(rs.wasNull() ? null : new WearerEmploymentLink(id));
		id = rs.getLong(i++);
		ri.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(i++);
		ri.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(i++);
		ri.setRelatedCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(i++);
		ri.setRagReason(rs.wasNull() ? null : new RagReason(id));
		id = rs.getLong(i++);
		ri.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		ri.setResidualValue(rs.getDouble(i++));
		// Only "Y" marks the item as customer owned; "N", null or any other value gives false.
		ri.setCustomerOwned("Y".equals(rs.getString(i++)));
		ri.setFirstIssueDate(rs.getDate(i++));
		ri.setLastIssueDate(rs.getDate(i++));
		ri.setSystemUserID(rs.getLong(i++));
		ri.setTimestamp(rs.getTimestamp(i++));
	}

	private static int bind(PreparedStatement stmt, int i, RaggedItem ri, long sysUserID) throws SQLException {
		// Each link goes in as its id, or as -1 when missing, which setId turns into SQL NULL; the
		// user id and the current time fill the last two parameters.
		stmt.setString(i++, ri.getPrimaryID());
		setId(stmt, i++, ri.getProductLink() == null ? -1L : ri.getProductLink().getID());
		setId(stmt, i++, ri.getSizeDefinitionLink() == null ? -1L : ri.getSizeDefinitionLink().getID());
		setId(stmt, i++, ri.getFinishingMethod() == null ? -1L : ri.getFinishingMethod().getID());
		setId(stmt, i++, ri.getWearerEmploymentLink() == null ? -1L : ri.getWearerEmploymentLink().getID());
		setId(stmt, i++, ri.getBusinessUnit() == null ? -1L : ri.getBusinessUnit().getID());
		setId(stmt, i++, ri.getCustomer() == null ? -1L : ri.getCustomer().getID());
		setId(stmt, i++, ri.getRelatedCustomer() == null ? -1L : ri.getRelatedCustomer().getID());
		setId(stmt, i++, ri.getRagReason() == null ? -1L : ri.getRagReason().getID());
		setId(stmt, i++, ri.getReasonCode() == null ? -1L : ri.getReasonCode().getID());
		stmt.setDouble(i++, ri.getResidualValue());
		stmt.setString(i++, ri.isCustomerOwned() ? "Y" : "N");
		stmt.setDate(i++, ri.getFirstIssueDate());
		stmt.setDate(i++, ri.getLastIssueDate());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		// i now points past the sixteen bound values: start 1 gives 17, start 2 gives 18.
		return i;
	}

	private static void setId(PreparedStatement stmt, int i, long id) throws SQLException {
		// Any id of 0 or below is written as NULL of type NUMERIC, so unsaved links and missing
		// ones both leave the column empty.
		if (id > 0) {
			stmt.setLong(i, id);
		} else {
			stmt.setNull(i, Types.NUMERIC);
		}
	}
}
