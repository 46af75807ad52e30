/*
 * Maps size billing groups between SIZEBILLINGGROUP and SizeBillingGroup objects, through the
 * inherited SQL fields filled in by loadInfo, create and store. Reads share COLUMNS and read.
 * Lookups run through query, and usage checks through exists, both binding explicit params from
 * position 1. Most lookups are scoped to a product group through the shared OF_PRODUCT_GROUP
 * fragment on SIZEBILLINGGROUPSIZE. Some check whether product sizes in PRODUCTSIZE already use a
 * group.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for size billing groups (SIZEBILLINGGROUP). A product group bills the sizes
 * of each of its size billing groups at one price (SIZEBILLINGGROUPSIZE: group, product group,
 * size); the standard group (STANDARD = 'Y') holds the sizes of no other group.
 */
@Repository
public class PDSizeBillingGroup extends PersistenceDelegate<SizeBillingGroup> implements IPDSizeBillingGroup
{
	/**
	 * Positional order used by read: column 1 is the id, read by query to build the object.
	 */
	private static final String COLUMNS = "SIZEBILLINGGROUP.SIZEBILLINGGROUP_ID, SIZEBILLINGGROUP.CODE, SIZEBILLINGGROUP.DESCRIPTION,"
			+ " SIZEBILLINGGROUP.STANDARD, SIZEBILLINGGROUP.SYSTEMUSER_ID, SIZEBILLINGGROUP.TIMESTAMP";
	/**
	 * The exists subquery is left open on purpose. Each caller closes it with ")" and may first
	 * add conditions that use its alias S, as getSizeBillingGroupForProductSize does.
	 */
	private static final String OF_PRODUCT_GROUP = " exists (select 1 from SIZEBILLINGGROUPSIZE S where S.SIZEBILLINGGROUP_ID"
			+ " = SIZEBILLINGGROUP.SIZEBILLINGGROUP_ID and S.PRODUCTGROUP_ID = ?";

	public PDSizeBillingGroup()
	{
		// As in STORE, the group id is the last placeholder, at the index bind returns.
		CREATE = "insert into SIZEBILLINGGROUP (code, description, standard, systemuser_id, timestamp, sizebillinggroup_id)"
				+ " values (?, ?, ?, ?, ?, ?)";
		STORE = "update SIZEBILLINGGROUP set code = ?, description = ?, standard = ?, systemuser_id = ?, timestamp = ?"
				+ " where sizebillinggroup_id = ?";
		LOAD = "select " + COLUMNS + " from SIZEBILLINGGROUP where SIZEBILLINGGROUP_ID = ?";
		REMOVE = "delete from SIZEBILLINGGROUP where sizebillinggroup_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SIZEBILLINGGROUP where sizebillinggroup_id = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeBillingGroup sbg) throws Exception
	{
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, sbg.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("Size billing group " + sbg.getID() + " not found", "02000", 100);
			read(rs, sbg);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	private static SizeBillingGroup read(ResultSet rs, SizeBillingGroup sbg) throws SQLException
	{
		sbg.setCode(rs.getString(2));
		sbg.setDescription(rs.getString(3));
		// Only "Y" counts as standard; any other value or NULL reads as false.
		sbg.setStandard("Y".equals(rs.getString(4)));
		sbg.setSystemUserID(rs.getLong(5));
		sbg.setTimestamp(rs.getTimestamp(6));
		return sbg;
	}

	/**
	 * Fills placeholders 1 to 5 and returns 6, where CREATE and STORE expect sizebillinggroup_id.
	 * The timestamp written is the current time, not the object's.
	 */
	private static int bind(PreparedStatement stmt, SizeBillingGroup sbg, long sysUserID) throws SQLException
	{
		int i = 1;
		stmt.setString(i++, sbg.getCode());
		stmt.setString(i++, sbg.getDescription());
		stmt.setString(i++, sbg.isStandard() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, SizeBillingGroup sbg, long sysUserID) throws Exception
	{
		// The new id comes from the table's sequence source on the transaction connection, before
		// the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "SIZEBILLINGGROUP");
		stmt.setLong(bind(stmt, sbg, sysUserID), id);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SizeBillingGroup sbg, long sysUserID) throws Exception
	{
		stmt.setLong(bind(stmt, sbg, sysUserID), sbg.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		return "code".equals(property) ? "SIZEBILLINGGROUP.CODE" : super.getDBColumnByProperty(property);
	}

	/**
	 * Explicit params are bound from 1, and the criteria's variables continue after them. Errors
	 * go to ExceptionHandlerServer; if it returns, the rows read so far are returned.
	 */
	private ArrayList<SizeBillingGroup> query(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException
	{
		ArrayList<SizeBillingGroup> al = new ArrayList<SizeBillingGroup>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			int i = 1;
			for (Object p : params)
				bindValue(stmt, i++, p);
			if (sc != null && getSQLWhere(sc) != null)
				doBindVariables(i, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				al.add(read(rs, new SizeBillingGroup(rs.getLong(1))));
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

	/**
	 * Answers whether the query yields at least one row. Errors go to ExceptionHandlerServer, and
	 * if it returns the answer is false.
	 */
	private boolean exists(String sql, Object... params) throws ServerArchipelException
	{
		Object found = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				bindValue(stmt, i + 1, params[i]);
			rs = stmt.executeQuery();
			found = rs.next() ? Boolean.TRUE : null;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return found != null;
	}

	@Override
	public ArrayList<SizeBillingGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		String where = getSQLWhere(sc);
		// A null where-part lists all groups ordered by code.
		return query("select " + COLUMNS + " from SIZEBILLINGGROUP" + (where != null ? " where " + where : "")
				+ " order by SIZEBILLINGGROUP.CODE", sc);
	}

	@Override
	public SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException
	{
		List<SizeBillingGroup> l = query("select " + COLUMNS + " from SIZEBILLINGGROUP where SIZEBILLINGGROUP.STANDARD = 'Y'", null);
		// Null when no group is standard; if several are, the first row returned is used.
		return l.isEmpty() ? null : l.get(0);
	}

	/** The groups a size of the product group can be put in: the standard one and those of the product group. */
	@Override
	public List<SizeBillingGroup> getAllSizeBillingGroupAvailable(long productGroupID) throws ServerArchipelException
	{
		// Gives "where STANDARD = 'Y' or exists (...PRODUCTGROUP_ID = ?)", so the standard group
		// is listed even when the product group has no groups of its own.
		return query("select " + COLUMNS + " from SIZEBILLINGGROUP where SIZEBILLINGGROUP.STANDARD = 'Y' or" + OF_PRODUCT_GROUP + ")"
				+ " order by SIZEBILLINGGROUP.CODE", null, productGroupID);
	}

	@Override
	public List<SizeBillingGroup> getSizeBillingGroupForProductGroup(long productGroupID) throws ServerArchipelException
	{
		return query("select " + COLUMNS + " from SIZEBILLINGGROUP where" + OF_PRODUCT_GROUP + ") order by SIZEBILLINGGROUP.CODE",
				null, productGroupID);
	}

	/** The groups of the product group that hold the size with the code. */
	@Override
	public List<SizeBillingGroup> getSizeBillingGroupForProductSize(long productGroupID, String sizeCode) throws ServerArchipelException
	{
		// The size-code condition is placed inside the open subquery to reach alias S, and the
		// placeholders run product group first, then size code, matching the params.
		return query("select " + COLUMNS + " from SIZEBILLINGGROUP where" + OF_PRODUCT_GROUP + " and exists (select 1 from"
				+ " SIZEDEFINITION SD where SD.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID and SD.CODE = ?)) order by SIZEBILLINGGROUP.CODE",
				null, productGroupID, sizeCode);
	}

	/** Whether a product size is billed in the group. */
	@Override
	public boolean isSizeBillingGroupAlreadyInUse(long sizeBillingGroupID) throws ServerArchipelException
	{
		return exists("select 1 from PRODUCTSIZE where SIZEBILLINGGROUP_ID = ?", sizeBillingGroupID);
	}

	/** Whether a product size of a product of the product group is billed in the group. */
	@Override
	public boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(long sizeBillingGroupID, long productGroupID)
			throws ServerArchipelException
	{
		// Joins each product size to its product, so only sizes of products in the given product
		// group count.
		return exists("select 1 from PRODUCTSIZE PS, PRODUCT P where PS.SIZEBILLINGGROUP_ID = ? and P.PRODUCT_ID = PS.PRODUCT_ID"
				+ " and P.PRODUCTGROUP_ID = ?", sizeBillingGroupID, productGroupID);
	}
}
