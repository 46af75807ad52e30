package obvatia.dal.product;

import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Persistence delegate for the product row (PRODUCT) and its descriptions (PRODUCT_DESC): the
 * load, create, store, remove and criteria queries every product delegate shares. The queries of
 * IPDProduct beyond these are not written yet, so this class is abstract.
 */
public abstract class PDProduct extends PersistenceDelegate<Product> implements IPDProduct
{
	private static final String COLUMNS = "PRODUCT.PRODUCT_ID, PRODUCT.CODE, PRODUCT.PRODUCTGROUP_ID, PRODUCT.SUPPLIER_ID,"
			+ " PRODUCT.TYPEOFMERCHANDISE, PRODUCT.ACTIVE, PRODUCT.LEGACYPRODUCTCODE, PRODUCT.PACKTYPE,"
			+ " PRODUCT.PACKINGSEQUENCE, PRODUCT.THEORETICALWEIGHT, PRODUCT.RECORDPASSIVESTOCK, PRODUCT.MODEL,"
			+ " PRODUCT.UNIQUEPOOLITEM, PRODUCT.SYSTEMUSER_ID, PRODUCT.TIMESTAMP";

	/** Keeps the description rows of each product. */
	protected final DescriptionObjectPDHelper pdDescr;

	protected PDProduct(final DescriptionObjectPDHelper pdDescriptionObject)
	{
		this.pdDescr = pdDescriptionObject;
		pdDescr.initialize("PRODUCT_DESC");

		CREATE = "insert into PRODUCT (code, productgroup_id, supplier_id, typeofmerchandise, active, legacyproductcode,"
				+ " packtype, packingsequence, theoreticalweight, recordpassivestock, model, uniquepoolitem, systemuser_id,"
				+ " timestamp, product_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		STORE = "update PRODUCT set code = ?, productgroup_id = ?, supplier_id = ?, typeofmerchandise = ?, active = ?,"
				+ " legacyproductcode = ?, packtype = ?, packingsequence = ?, theoreticalweight = ?, recordpassivestock = ?,"
				+ " model = ?, uniquepoolitem = ?, systemuser_id = ?, timestamp = ? where product_id = ?";
		LOAD = "select " + COLUMNS + " from PRODUCT where PRODUCT.PRODUCT_ID = ?";
		REMOVE = "delete from PRODUCT where product_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PRODUCT where product_id = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Product product) throws Exception
	{
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, product.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, product);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * Fills the product from its row, read with the connection given.
	 */
	public void loadProductInfo(Connection con, Product product) throws Exception
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement(LOAD);
			loadInfo(stmt, product);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	private void read(ResultSet rs, Product product) throws Exception
	{
		int i = 2;
		product.setCode(rs.getString(i++));
		long groupID = rs.getLong(i++);
		product.setProductGroup(rs.wasNull() ? null : new ProductGroup(groupID));
		long supplierID = rs.getLong(i++);
		product.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
		product.setTypeOfMerchandise(rs.getInt(i++));
		product.setActive("Y".equals(rs.getString(i++)));
		product.setLegacyProductCode(rs.getString(i++));
		product.setPackType(rs.getInt(i++));
		product.setPackingSequence(rs.getInt(i++));
		product.setTheoreticalWeight(rs.getDouble(i++));
		product.setRecordPassiveStock("Y".equals(rs.getString(i++)));
		product.setModel("Y".equals(rs.getString(i++)));
		product.setUniquePoolItem("Y".equals(rs.getString(i++)));
		product.setSystemUserID(rs.getLong(i++));
		product.setTimestamp(rs.getTimestamp(i++));
		product.setAllDescriptions(pdDescr.loadDescriptions(product.getID()));
	}

	private int bind(PreparedStatement stmt, Product product, long sysUserID) throws SQLException
	{
		int i = 1;
		stmt.setString(i++, product.getCode());
		if (product.getProductGroup() == null)
			stmt.setNull(i++, Types.NUMERIC);
		else
			stmt.setLong(i++, product.getProductGroup().getID());
		if (product.getSupplier() == null)
			stmt.setNull(i++, Types.NUMERIC);
		else
			stmt.setLong(i++, product.getSupplier().getID());
		stmt.setInt(i++, product.getTypeOfMerchandise());
		stmt.setString(i++, product.isActive() ? "Y" : "N");
		stmt.setString(i++, product.getLegacyProductCode());
		stmt.setInt(i++, product.getPackType());
		stmt.setInt(i++, product.getPackingSequence());
		stmt.setDouble(i++, product.getTheoreticalWeight());
		stmt.setString(i++, product.isRecordPassiveStock() ? "Y" : "N");
		stmt.setString(i++, product.isModel() ? "Y" : "N");
		stmt.setString(i++, product.isUniquePoolItem() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Product product, long sysUserID) throws Exception
	{
		long id = getTableNextID(Transaction.getConnection(), "PRODUCT");
		stmt.setLong(bind(stmt, product, sysUserID), id);
		stmt.execute();
		product.setID(id);
		pdDescr.storeDescriptions(id, sysUserID, product.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Product product, long sysUserID) throws Exception
	{
		stmt.setLong(bind(stmt, product, sysUserID), product.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescr.storeDescriptions(product.getID(), sysUserID, product.getAllDescriptions());
	}

	@Override
	public ArrayList<Product> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Product> al = new ArrayList<Product>();
		try
		{
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from PRODUCT"
					+ (where != null ? " where " + where : "") + " order by PRODUCT.CODE");
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				Product product = new Product(rs.getLong(1));
				read(rs, product);
				al.add(product);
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
	public String getDBColumnByProperty(String property)
	{
		switch (property)
		{
			case "code": return "PRODUCT.CODE";
			case "active": return "PRODUCT.ACTIVE";
			case "productGroup": return "PRODUCT.PRODUCTGROUP_ID";
			case "supplier": return "PRODUCT.SUPPLIER_ID";
			case "typeOfMerchandise": return "PRODUCT.TYPEOFMERCHANDISE";
			default: return super.getDBColumnByProperty(property);
		}
	}
}
