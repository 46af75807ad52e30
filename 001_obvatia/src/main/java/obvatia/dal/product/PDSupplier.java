/*
 * Persists suppliers and answers lookups about suppliers, stockrooms, supplier products, purchase
 * order lines and delivery days. Every supplier query selects COLUMNS first so that read can map
 * rows by position, and every insert or update binds the same fields through bind. List queries go
 * through query, which binds either selection criteria or positional values; existence checks go
 * through exists. ACTIVE is a reusable condition for suppliers active today.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for suppliers (SUPPLIER) and their links to stockrooms
 * (STOCKROOMSUPPLIER). Supplier type 0 is an external supplier, 1 an internal one: a stockroom
 * (SUPPLYINGSTOCKROOM) that supplies others.
 */
@Repository
public class PDSupplier extends PersistenceDelegate<Supplier> implements IPDSupplier
{
	/**
	 * Column order is fixed: read relies on the id in position 1 and the other fields in positions
	 * 2 to 12 in exactly this order.
	 */
	private static final String COLUMNS = "SUPPLIER.SUPPLIER_ID, SUPPLIER.SUPPLIERNUMBER, SUPPLIER.NAME, SUPPLIER.SUPPLIERTYPE,"
			+ " SUPPLIER.CURRENCY_ID, SUPPLIER.DATEACTIVE, SUPPLIER.DATEINACTIVE, SUPPLIER.ORDERFORMREMARK, SUPPLIER.SHIPMENTTYPE,"
			+ " SUPPLIER.SUPPLYINGSTOCKROOM, SUPPLIER.SYSTEMUSER_ID, SUPPLIER.TIMESTAMP";
	/**
	 * The leading space lets it follow "and" directly. A supplier is active from DATEACTIVE on and
	 * up to the day before DATEINACTIVE, so one whose DATEINACTIVE is today is already inactive.
	 */
	private static final String ACTIVE = " SUPPLIER.DATEACTIVE <= current_date and (SUPPLIER.DATEINACTIVE is null or SUPPLIER.DATEINACTIVE > current_date)";

	public PDSupplier()
	{
		// The id comes first in the insert but last in the update, which is why create and store
		// start bind at different positions.
		CREATE = "insert into SUPPLIER (supplier_id, suppliernumber, name, suppliertype, currency_id, dateactive, dateinactive,"
				+ " orderformremark, shipmenttype, supplyingstockroom, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		STORE = "update SUPPLIER set suppliernumber = ?, name = ?, suppliertype = ?, currency_id = ?, dateactive = ?, dateinactive = ?,"
				+ " orderformremark = ?, shipmenttype = ?, supplyingstockroom = ?, systemuser_id = ?, timestamp = ? where supplier_id = ?";
		LOAD = "select " + COLUMNS + " from SUPPLIER where SUPPLIER_ID = ?";
		REMOVE = "delete from SUPPLIER where supplier_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SUPPLIER where supplier_id = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Supplier supplier) throws Exception
	{
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, supplier.getID());
			rs = stmt.executeQuery();
			// A missing row ends the load with the standard no-data SQLSTATE "02000" and code 100.
			if (!rs.next())
				throw new SQLException("Supplier " + supplier.getID() + " not found", "02000", 100);
			read(rs, supplier);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	private static Supplier read(ResultSet rs, Supplier supplier) throws SQLException
	{
		supplier.setSupplierNumber(rs.getInt(2));
		supplier.setName(rs.getString(3));
		supplier.setSupplierType(rs.getInt(4));
		long currencyID = rs.getLong(5);
		// getLong returns 0 for NULL, so wasNull is checked to keep a missing currency as null
		// rather than a currency with id 0.
		supplier.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		supplier.setDateactive(rs.getDate(6));
		supplier.setDateinactive(rs.getDate(7));
		supplier.setOrderFormRemark(rs.getString(8));
		supplier.setShipmentType(rs.getString(9));
		supplier.setSupplyingStockroom(rs.getString(10));
		supplier.setSystemUserID(rs.getLong(11));
		supplier.setTimestamp(rs.getTimestamp(12));
		return supplier;
	}

	/**
	 * Binds the eleven supplier fields from position i and returns the next free position, e.g.
	 * from 2 it fills 2 to 12 and returns 13.
	 */
	private static int bind(PreparedStatement stmt, int i, Supplier supplier, long sysUserID) throws SQLException
	{
		stmt.setInt(i++, supplier.getSupplierNumber());
		stmt.setString(i++, supplier.getName());
		stmt.setInt(i++, supplier.getSupplierType());
		if (supplier.getCurrency() == null)
			stmt.setNull(i++, Types.NUMERIC);
		else
			stmt.setLong(i++, supplier.getCurrency().getID());
		stmt.setDate(i++, supplier.getDateactive());
		stmt.setDate(i++, supplier.getDateinactive());
		stmt.setString(i++, supplier.getOrderFormRemark());
		stmt.setString(i++, supplier.getShipmentType());
		stmt.setString(i++, supplier.getSupplyingStockroom());
		stmt.setLong(i++, sysUserID);
		// The timestamp is always the current time, not the value held by the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Supplier supplier, long sysUserID) throws Exception
	{
		long id = getTableNextID(Transaction.getConnection(), "SUPPLIER");
		// The new id takes position 1, and bind fills positions 2 to 12 after it.
		stmt.setLong(1, id);
		bind(stmt, 2, supplier, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Supplier supplier, long sysUserID) throws Exception
	{
		// Bound from position 1, bind returns 12, the place of the supplier_id in the where
		// clause.
		stmt.setLong(bind(stmt, 1, supplier, sysUserID), supplier.getID());
		stmt.executeUpdate();
	}

	@Override
	public ArrayList<Supplier> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		String where = getSQLWhere(sc);
		// Without criteria every supplier is returned, ordered by supplier number.
		return query("select " + COLUMNS + " from SUPPLIER" + (where != null ? " where " + where : "")
				+ " order by SUPPLIER.SUPPLIERNUMBER", sc);
	}

	@Override
	public ArrayList<Supplier> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException
	{
		return getCollection(sc);
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		// A null property throws NullPointerException from the string switch; unmapped names go to
		// the base mapping.
		switch (property)
		{
			case "supplierNumber": return "SUPPLIER.SUPPLIERNUMBER";
			case "name": return "SUPPLIER.NAME";
			case "supplierType": return "SUPPLIER.SUPPLIERTYPE";
			case "supplyingStockroom": return "SUPPLIER.SUPPLYINGSTOCKROOM";
			default: return super.getDBColumnByProperty(property);
		}
	}

	/** Runs a query whose columns start with COLUMNS, binding the criteria or the values given. */
	private ArrayList<Supplier> query(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException
	{
		ArrayList<Supplier> al = new ArrayList<Supplier>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			// The where clause is rebuilt to decide whether the criteria have values to bind.
			if (sc != null && getSQLWhere(sc) != null)
				doBindVariables(stmt, sc);
			// Positional values also start at 1, so every caller passes either criteria or values
			// but not both.
			for (int i = 0; i < params.length; i++)
				bindValue(stmt, i + 1, params[i]);
			rs = stmt.executeQuery();
			while (rs.next())
				al.add(read(rs, new Supplier(rs.getLong(1))));
		}
		catch (Exception e)
		{
			// Failures go to the shared handler; if it returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private boolean exists(String sql, Object... params) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				bindValue(stmt, i + 1, params[i]);
			rs = stmt.executeQuery();
			// True as soon as the query has one row; nothing else is read.
			return rs.next();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// Reached only when the handler returns instead of throwing; the answer is then false.
			return false;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The link of the apparel center stockroom to its supplier, or null when there is none.
	 */
	@Override
	public StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement("select SRS.STOCKROOMSUPPLIER_ID, SRS.SUPPLIER_ID"
					+ " from STOCKROOMSUPPLIER SRS, STOCKROOM SR where SR.STOCKROOM_ID = SRS.STOCKROOM_ID"
					+ " and SR.APPARELCENTER = 'Y' order by SRS.STOCKROOMSUPPLIER_ID");
			rs = stmt.executeQuery();
			// With several apparel center links only the first by link id is used.
			if (rs.next())
			{
				StockRoomSupplier srs = new StockRoomSupplier(rs.getLong(1));
				Supplier supplier = new Supplier(rs.getLong(2));
				// The full supplier is loaded through the inherited load path, which runs a second
				// query while this result set is still open.
				loadInfo(supplier);
				srs.setSupplier(supplier);
				return srs;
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
		return null;
	}

	/** The suppliers of the stockroom (all suppliers when no stockroom is given). */
	@Override
	public ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException
	{
		// "where 1 = 1" lets each optional condition be appended with "and".
		String sql = "select " + COLUMNS + " from SUPPLIER where 1 = 1" + (onlyActive ? " and" + ACTIVE : "");
		// A stockroom id of 0 or below skips the stockroom filter and returns all suppliers,
		// active ones only when asked.
		if (stockRoomID <= 0)
			return query(sql + " order by SUPPLIER.SUPPLIERNUMBER", null);
		return query(sql + " and SUPPLIER.SUPPLIER_ID in (select SUPPLIER_ID from STOCKROOMSUPPLIER where STOCKROOM_ID = ?)"
				+ " order by SUPPLIER.SUPPLIERNUMBER", null, stockRoomID);
	}

	/** The suppliers of the given type (0 external, 1 internal) linked to the stockroom. */
	@Override
	public ArrayList getSupplierAndCustomerForStockRoom(long stockroomID, int type) throws ServerArchipelException
	{
		// Values are bound in the order they appear: the type first, then the stockroom.
		return query("select " + COLUMNS + " from SUPPLIER where SUPPLIER.SUPPLIERTYPE = ? and SUPPLIER.SUPPLIER_ID in"
				+ " (select SUPPLIER_ID from STOCKROOMSUPPLIER where STOCKROOM_ID = ?) order by SUPPLIER.SUPPLIERNUMBER", null,
				type, stockroomID);
	}

	/** The internal supplier that is the stockroom with the code, or null. */
	@Override
	public Supplier getInternalSupplierForStockroomCode(String stockroomCode) throws ServerArchipelException
	{
		// The query has no order, so when several internal suppliers share the stockroom code,
		// whichever row comes first is returned.
		List<Supplier> l = query("select " + COLUMNS + " from SUPPLIER where SUPPLIER.SUPPLIERTYPE = 1"
				+ " and SUPPLIER.SUPPLYINGSTOCKROOM = ?", null, stockroomCode);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The active external suppliers of the stockroom that supply the product in the size. */
	@Override
	public List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long stockroomID, long laundryProductID, long laundrySizeID)
			throws ServerArchipelException
	{
		// Bound as stockroom, product, then size; only active suppliers with an active supplier
		// product linked to that product and size qualify.
		return query("select " + COLUMNS + " from SUPPLIER where SUPPLIER.SUPPLIERTYPE = 0 and" + ACTIVE
				+ " and SUPPLIER.SUPPLIER_ID in (select SUPPLIER_ID from STOCKROOMSUPPLIER where STOCKROOM_ID = ?)"
				+ " and exists (select 1 from SUPPLIERPRODUCT SP, PRODUCTSIZEPERSUPPRODUCT PSP"
				+ " where SP.SUPPLIER_ID = SUPPLIER.SUPPLIER_ID and SP.ACTIVE = 'Y' and PSP.SUPPLIERPRODUCT_ID = SP.SUPPLIERPRODUCT_ID"
				+ " and PSP.PRODUCT_ID = ? and PSP.SIZEDEFINITION_ID = ?) order by SUPPLIER.SUPPLIERNUMBER", null,
				stockroomID, laundryProductID, laundrySizeID);
	}

	@Override
	public boolean existsStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException
	{
		// True when the stockroom and supplier are linked.
		return exists("select 1 from STOCKROOMSUPPLIER where STOCKROOM_ID = ? and SUPPLIER_ID = ?", stockRoomID, supplierID);
	}

	/** The supplier of the purchase order the line belongs to, or null. */
	@Override
	public Supplier getSupplierForPurchaseOrderLine(long purchaseOrderLineID) throws ServerArchipelException
	{
		// Joins the line to its purchase order and the order to its supplier; a line that is not
		// found yields null.
		List<Supplier> l = query("select " + COLUMNS + " from SUPPLIER, PURCHASEORDER PO, PURCHASEORDERLINE POL"
				+ " where POL.PURCHASEORDERLINE_ID = ? and PO.PURCHASEORDER_ID = POL.PURCHASEORDER_ID"
				+ " and SUPPLIER.SUPPLIER_ID = PO.SUPPLIER_ID", null, purchaseOrderLineID);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Whether a supplier product delivers on the delivery days. */
	@Override
	public boolean existsSupplierForDelDay(SupplierDelDays sdd) throws ServerArchipelException
	{
		// Only the id of the delivery days is used.
		return exists("select 1 from SUPPLIERPRODUCT where SUPPLIERDELDAY_ID = ?", sdd.getID());
	}
}
