/*
 * Maps product groups between the PRODUCTGROUP table and ProductGroup objects, and keeps their
 * per-language descriptions in step through the description helper set up for PRODUCTGROUP_DESC.
 * The inherited SQL fields set in the constructor are filled in by the overridden loadInfo, create
 * and store. All of these share one column order: COLUMNS for reading, and bind for the first
 * seven placeholders of the insert and update. Collection reads go through query, which builds
 * each group from column 1 and read. getCollectionForCustomer instead returns lightweight
 * code/description rows with a fallback language.
 */
package obvatia.dal.product;

import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.bl.DescriptionObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for product groups (PRODUCTGROUP, descriptions in PRODUCTGROUP_DESC).
 */
@Repository
public class PDProductGroup extends PersistenceDelegate<ProductGroup> implements IPDProductGroup
{
	/**
	 * Column order matters: read and query fetch by position, so column 1 is the id, 2 the code
	 * and 8 the activity. Any change here must be matched in read.
	 */
	private static final String COLUMNS = "PRODUCTGROUP.PRODUCTGROUP_ID, PRODUCTGROUP.CODE, PRODUCTGROUP.SOILRECEIVINGPLANTDEPT_ID,"
			+ " PRODUCTGROUP.CORRECTIONOVERDELIVERIES, PRODUCTGROUP.CORRECTIONSHORTAGES, PRODUCTGROUP.SYSTEMUSER_ID, PRODUCTGROUP.TIMESTAMP,"
			+ " PRODUCTGROUP.ACTIVITY_ID";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDProductGroup(final DescriptionObjectPDHelper pdDescriptionObject)
	{
		// The helper gets the description table name here, before any load or store calls
		// loadDescriptions or storeDescriptions on it.
		this.pdDescr = pdDescriptionObject;
		pdDescr.initialize("PRODUCTGROUP_DESC");
		// Both CREATE and STORE put the seven shared columns in bind's order with the group id
		// last, so one bind serves both and the id goes to the index bind returns.
		CREATE = "insert into PRODUCTGROUP (code, soilreceivingplantdept_id, correctionoverdeliveries, correctionshortages,"
				+ " systemuser_id, timestamp, activity_id, productgroup_id) values (?, ?, ?, ?, ?, ?, ?, ?)";
		STORE = "update PRODUCTGROUP set code = ?, soilreceivingplantdept_id = ?, correctionoverdeliveries = ?, correctionshortages = ?,"
				+ " systemuser_id = ?, timestamp = ?, activity_id = ? where productgroup_id = ?";
		LOAD = "select " + COLUMNS + " from PRODUCTGROUP where PRODUCTGROUP_ID = ?";
		REMOVE = "delete from PRODUCTGROUP where productgroup_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PRODUCTGROUP where productgroup_id = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductGroup pg) throws Exception
	{
		ResultSet rs = null;
		try
		{
			// The statement is LOAD, whose single placeholder is the group id.
			stmt.setLong(1, pg.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("Product group " + pg.getID() + " not found", "02000", 100);
			read(rs, pg);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * Expects the cursor on a row shaped like COLUMNS. Column 1 is not read here because the
	 * caller already built pg from it.
	 */
	private ProductGroup read(ResultSet rs, ProductGroup pg) throws Exception
	{
		pg.setCode(rs.getString(2));
		long deptID = rs.getLong(3);
		// wasNull must be checked straight after getLong, because getLong turns SQL NULL into 0. A
		// NULL department is kept as a null reference, not as department 0.
		pg.setSoilReceivingPlantDepartment(rs.wasNull() ? null : new PlantDepartment(deptID));
		// Only "Y" counts as true, so "N", NULL or any other value read back as false.
		pg.setCorrectionOverDeliveries("Y".equals(rs.getString(4)));
		pg.setCorrectionShortages("Y".equals(rs.getString(5)));
		pg.setSystemUserID(rs.getLong(6));
		pg.setTimestamp(rs.getTimestamp(7));
		long activityID = rs.getLong(8);
		pg.setActivity(rs.wasNull() ? null : new obvatia.bl.product.Activity(activityID));
		// Runs a separate description lookup per group, so a collection of n groups costs n extra
		// queries.
		pg.setAllDescriptions(pdDescr.loadDescriptions(pg.getID()));
		return pg;
	}

	/**
	 * Fills placeholders 1 to 7 and returns 8, the position of productgroup_id in both CREATE and
	 * STORE. The timestamp written is the current time, not pg's timestamp, and pg is not updated
	 * with it.
	 */
	private int bind(PreparedStatement stmt, ProductGroup pg, long sysUserID) throws SQLException
	{
		int i = 1;
		stmt.setString(i++, pg.getCode());
		if (pg.getSoilReceivingPlantDepartment() == null)
			stmt.setNull(i++, Types.NUMERIC);
		else
			stmt.setLong(i++, pg.getSoilReceivingPlantDepartment().getID());
		stmt.setString(i++, pg.isCorrectionOverDeliveries() ? "Y" : "N");
		stmt.setString(i++, pg.isCorrectionShortages() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		if (pg.getActivity() == null)
			stmt.setNull(i++, Types.NUMERIC);
		else
			stmt.setLong(i++, pg.getActivity().getID());
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, ProductGroup pg, long sysUserID) throws Exception
	{
		// The id is taken from the table's sequence source on the transaction's connection before
		// the insert, so the descriptions below can be keyed by it.
		long id = getTableNextID(Transaction.getConnection(), "PRODUCTGROUP");
		stmt.setLong(bind(stmt, pg, sysUserID), id);
		stmt.execute();
		// Descriptions are written after the group row, on the same transaction connection, using
		// the new id.
		pdDescr.storeDescriptions(id, sysUserID, pg.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ProductGroup pg, long sysUserID) throws Exception
	{
		stmt.setLong(bind(stmt, pg, sysUserID), pg.getID());
		stmt.executeUpdate();
		pdDescr.storeDescriptions(pg.getID(), sysUserID, pg.getAllDescriptions());
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		// Only "code" is mapped here; every other property falls back to the base mapping used
		// when building selection SQL.
		return "code".equals(property) ? "PRODUCTGROUP.CODE" : super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<ProductGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		// A null where-part means no filter, and all groups are returned ordered by code.
		String where = getSQLWhere(sc);
		return query("select " + COLUMNS + " from PRODUCTGROUP" + (where != null ? " where " + where : "")
				+ " order by PRODUCTGROUP.CODE", sc);
	}

	/**
	 * Explicit params are bound first, starting at 1. The selection criteria's variables continue
	 * at the next index, so SQL must put the params' placeholders before the criteria's. An
	 * exception is passed to ExceptionHandlerServer; if that returns, the rows gathered so far are
	 * returned.
	 */
	private ArrayList<ProductGroup> query(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException
	{
		ArrayList<ProductGroup> al = new ArrayList<ProductGroup>();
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
				al.add(read(rs, new ProductGroup(rs.getLong(1))));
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
	public ProductGroup getProductGroupForProduct(long productID) throws ServerArchipelException
	{
		ArrayList<ProductGroup> l = query("select " + COLUMNS + " from PRODUCTGROUP, PRODUCT where PRODUCT.PRODUCT_ID = ?"
				+ " and PRODUCTGROUP.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID", null, productID);
		// Null when the product does not exist or has no group; with the join on PRODUCT_ID at
		// most the first row is used.
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * The product groups of the products in the customer's product list, with their description in
	 * the web user's language, else in the plant's language.
	 */
	@Override
	public ArrayList getCollectionForCustomer(long customerID, long webUserLanguageId, long plantLanguageId)
			throws ServerArchipelException
	{
		ArrayList<DTOCodeDesc> al = new ArrayList<DTOCodeDesc>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// NVL takes the description in the web user's language and, when that is missing, the
			// one in the plant's language. Only groups with at least one product in the customer's
			// product list are selected.
			stmt = Transaction.getConnection().prepareStatement("select G.PRODUCTGROUP_ID, G.CODE, NVL((select D.DESCRIPTION"
					+ " from PRODUCTGROUP_DESC D where D.PRODUCTGROUP_ID = G.PRODUCTGROUP_ID and D.LANGUAGE_ID = ?),"
					+ " (select D.DESCRIPTION from PRODUCTGROUP_DESC D where D.PRODUCTGROUP_ID = G.PRODUCTGROUP_ID and D.LANGUAGE_ID = ?))"
					+ " from PRODUCTGROUP G where exists (select 1 from PRODUCT P, PRODUCTLISTPERCUSTOMER L"
					+ " where P.PRODUCTGROUP_ID = G.PRODUCTGROUP_ID and L.PRODUCT_ID = P.PRODUCT_ID and L.CUSTOMER_ID = ?)"
					+ " order by G.CODE");
			// Binding order follows the placeholders: the web language for the first subquery, the
			// plant language for the fallback, then the customer.
			stmt.setLong(1, webUserLanguageId);
			stmt.setLong(2, plantLanguageId);
			stmt.setLong(3, customerID);
			rs = stmt.executeQuery();
			while (rs.next())
				al.add(new DTOCodeDesc(rs.getLong(1), rs.getString(2), new DescriptionObject('X', null, rs.getString(3))));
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
}
