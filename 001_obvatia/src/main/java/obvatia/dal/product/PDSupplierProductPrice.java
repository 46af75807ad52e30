/*
 * Stores and reads the purchase prices of supplier products in SUPPLIERPRODUCTPRICE, with the
 * parent supplier product id passed separately to the insert and update hooks. create takes a new
 * id from the table, binds it first and lets the shared bind helper fill the other six columns.
 * store uses the same helper from position 1 and binds the row id last, in the where clause.
 * loadAll and getActualPrice both go through query, which reads each row back by column position.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.product.SupplierProductPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the purchase prices of a supplier product (SUPPLIERPRODUCTPRICE). A
 * supplier product has at most one price per start date.
 */
@Repository
public class PDSupplierProductPrice extends PDPOChild<SupplierProductPrice> implements IPDSupplierProductPrice
{
	/**
	 * The insert and both selects share this column order, and query reads positions 1 to 7 in
	 * exactly this order.
	 */
	private static final String COLUMNS = "SUPPLIERPRODUCTPRICE_ID, SUPPLIERPRODUCT_ID, STARTDATE, PURCHASEPRICE, USEFORPRICECOPY,"
			+ " SYSTEMUSER_ID, TIMESTAMP";

	public PDSupplierProductPrice()
	{
		// The insert puts the id first, where create binds it, so bind starts at 2; the update
		// puts the id last, after the six columns bind fills.
		super("insert into SUPPLIERPRODUCTPRICE (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?)",
				"update SUPPLIERPRODUCTPRICE set supplierproduct_id = ?, startdate = ?, purchaseprice = ?, useforpricecopy = ?,"
						+ " systemuser_id = ?, timestamp = ? where supplierproductprice_id = ?",
				"delete from SUPPLIERPRODUCTPRICE where supplierproductprice_id = ?");
		// Deletes every price row of one supplier product, keyed on the parent id instead of the
		// row id.
		REMOVE_ALL = "delete from SUPPLIERPRODUCTPRICE where supplierproduct_id = ?";
	}

	/**
	 * Binds six values starting at position i and returns the next free position. With i = 2 it
	 * fills 2 to 7 and returns 8; with i = 1 it fills 1 to 6 and returns 7.
	 */
	private static int bind(PreparedStatement stmt, int i, long parentID, SupplierProductPrice price, long sysUserID) throws Exception
	{
		stmt.setLong(i++, parentID);
		stmt.setDate(i++, price.getStartDate());
		stmt.setDouble(i++, price.getPrice());
		stmt.setInt(i++, price.getUseForPriceCopy());
		stmt.setLong(i++, sysUserID);
		// The timestamp always comes from the server clock at write time, not from the price
		// object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SupplierProductPrice price, long sysUserID) throws Exception
	{
		// The id is drawn before the insert so it can be bound and returned; it is not written
		// back into the price here.
		long id = getTableNextID(Transaction.getConnection(), "SUPPLIERPRODUCTPRICE");
		stmt.setLong(1, id);
		bind(stmt, 2, parentID, price, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SupplierProductPrice price, long sysUserID) throws Exception
	{
		// bind returns 7 here, the position of the where-clause id.
		stmt.setLong(bind(stmt, 1, parentID, price, sysUserID), price.getID());
		stmt.executeUpdate();
	}

	@Override
	protected long getParentID(PersistentObject po)
	{
		SupplierProduct sp = ((SupplierProductPrice) po).getSupplierProduct();
		// -1 when the price has no supplier product set.
		return sp == null ? -1 : sp.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po)
	{
		SupplierProductPrice price = (SupplierProductPrice) po;
		return "Supplier product price from " + price.getStartDate();
	}

	@Override
	public List<SupplierProductPrice> loadAll(long supplierProductID) throws ServerArchipelException
	{
		// Oldest start date first.
		return query("select " + COLUMNS + " from SUPPLIERPRODUCTPRICE where SUPPLIERPRODUCT_ID = ? order by STARTDATE",
				supplierProductID);
	}

	@Override
	public SupplierProductPrice getActualPrice(long supplierProductID, Date date) throws ServerArchipelException
	{
		// Keeps only prices started on or before the date, newest first. Prices starting on day 10
		// and day 40, asked about day 25, leave only the day-10 row.
		List<SupplierProductPrice> l = query("select " + COLUMNS + " from SUPPLIERPRODUCTPRICE where SUPPLIERPRODUCT_ID = ?"
				+ " and STARTDATE <= ? order by STARTDATE desc", supplierProductID, date);
		// null when no price had started by that date.
		return l.isEmpty() ? null : l.get(0);
	}

	private ArrayList<SupplierProductPrice> query(String sql, Object... params) throws ServerArchipelException
	{
		ArrayList<SupplierProductPrice> al = new ArrayList<SupplierProductPrice>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				bindValue(stmt, i + 1, params[i]);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				// The supplier product is a new object that carries only its id.
				SupplierProductPrice price = new SupplierProductPrice(rs.getLong(1), rs.getDouble(4));
				price.setSupplierProduct(new SupplierProduct(rs.getLong(2)));
				price.setStartDate(rs.getDate(3));
				price.setUseForPriceCopy(rs.getInt(5));
				price.setSystemUserID(rs.getLong(6));
				price.setTimestamp(rs.getTimestamp(7));
				al.add(price);
			}
		}
		catch (Exception e)
		{
			// If the handler returns without throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
