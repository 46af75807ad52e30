/*
 * Persists volume discount prices, each a price per minimum quantity valid from a start date, as
 * children of a supplier product. The base child delegate gets the insert, update and delete
 * statements plus REMOVE_ALL, and calls create, store and getParentID with the parent supplier
 * product id. Reads go through query, either for all prices of a supplier product or for the price
 * set in force on a date, optionally with later ones.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SupplierProdVolumeDiscountPrice;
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
 * Persistence delegate for the volume discount prices of a supplier product
 * (SUPPLIERPRODVOLDISCPRICE): a price per minimum quantity, valid from a start date.
 */
@Repository
public class PDSupplierProdVolumeDiscountPrice extends PDPOChild<SupplierProdVolumeDiscountPrice>
		implements IPDSupplierProdVolumeDiscountPrice
{
	/**
	 * The id comes first, which fixes the insert's placeholder order and the positions query reads
	 * from.
	 */
	private static final String COLUMNS = "SUPPLIERPRODVOLDISCPRICE_ID, SUPPLIERPRODUCT_ID, STARTDATE, FROMQUANTITY, PRICE,"
			+ " SYSTEMUSER_ID, TIMESTAMP";

	public PDSupplierProdVolumeDiscountPrice()
	{
		super("insert into SUPPLIERPRODVOLDISCPRICE (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?)",
				"update SUPPLIERPRODVOLDISCPRICE set supplierproduct_id = ?, startdate = ?, fromquantity = ?, price = ?,"
						+ " systemuser_id = ?, timestamp = ? where supplierprodvoldiscprice_id = ?",
				"delete from SUPPLIERPRODVOLDISCPRICE where supplierprodvoldiscprice_id = ?");
		// Deletes every price of one supplier product at once.
		REMOVE_ALL = "delete from SUPPLIERPRODVOLDISCPRICE where supplierproduct_id = ?";
	}

	/**
	 * Binds parent, start date, quantity, price, user and timestamp from position i and returns
	 * the next free position.
	 */
	private static int bind(PreparedStatement stmt, int i, long parentID, SupplierProdVolumeDiscountPrice p, long sysUserID)
			throws Exception
	{
		stmt.setLong(i++, parentID);
		stmt.setDate(i++, p.getStartDate());
		stmt.setDouble(i++, p.getFromQuantity());
		// A missing price is written as 0.
		stmt.setDouble(i++, p.getPrice() == null ? 0 : p.getPrice());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SupplierProdVolumeDiscountPrice p, long sysUserID) throws Exception
	{
		long id = getTableNextID(Transaction.getConnection(), "SUPPLIERPRODVOLDISCPRICE");
		// The id takes position 1, and bind fills positions 2 to 7 after it, matching COLUMNS.
		stmt.setLong(1, id);
		bind(stmt, 2, parentID, p, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SupplierProdVolumeDiscountPrice p, long sysUserID) throws Exception
	{
		// Bound from position 1, bind returns 7, the place of the id in the update's where clause.
		stmt.setLong(bind(stmt, 1, parentID, p, sysUserID), p.getID());
		stmt.executeUpdate();
	}

	@Override
	protected long getParentID(PersistentObject po)
	{
		// The parent is the supplier product the price belongs to.
		return ((SupplierProdVolumeDiscountPrice) po).getSupplierProductID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po)
	{
		return "Volume discount price from quantity " + ((SupplierProdVolumeDiscountPrice) po).getFromQuantity();
	}

	@Override
	public List<SupplierProdVolumeDiscountPrice> loadAll(long supplierProductID) throws ServerArchipelException
	{
		return query("select " + COLUMNS + " from SUPPLIERPRODVOLDISCPRICE where SUPPLIERPRODUCT_ID = ?"
				+ " order by STARTDATE, FROMQUANTITY", supplierProductID);
	}

	@Override
	public ArrayList loadAll(long supplierProductID, Date date, boolean withFuture, boolean descending) throws ServerArchipelException
	{
		// Keeps the rows whose start date is the latest one on or before the date, the price set
		// in force then; withFuture also keeps later start dates. With start dates d1 < d2 < d3
		// and a date between d2 and d3, the rows of d2 are returned, plus those of d3 with
		// withFuture. When no start date is on or before the date, only later rows can match. "
		// desc" applies only to FROMQUANTITY.
		return query("select " + COLUMNS + " from SUPPLIERPRODVOLDISCPRICE V where SUPPLIERPRODUCT_ID = ? and (STARTDATE ="
				+ " (select max(X.STARTDATE) from SUPPLIERPRODVOLDISCPRICE X where X.SUPPLIERPRODUCT_ID = V.SUPPLIERPRODUCT_ID"
				+ " and X.STARTDATE <= ?)" + (withFuture ? " or STARTDATE > ?" : "") + ") order by STARTDATE, FROMQUANTITY"
				+ (descending ? " desc" : ""), withFuture ? new Object[] { supplierProductID, date, date }
						: new Object[] { supplierProductID, date });
	}

	private ArrayList<SupplierProdVolumeDiscountPrice> query(String sql, Object... params) throws ServerArchipelException
	{
		ArrayList<SupplierProdVolumeDiscountPrice> al = new ArrayList<SupplierProdVolumeDiscountPrice>();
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
				SupplierProdVolumeDiscountPrice p = new SupplierProdVolumeDiscountPrice(rs.getLong(1));
				p.setSupplierProductID(rs.getLong(2));
				p.setStartDate(rs.getDate(3));
				p.setFromQuantity(rs.getDouble(4));
				// A NULL price in the table is read as 0.
				p.setPrice(rs.getDouble(5));
				p.setSystemUserID(rs.getLong(6));
				p.setTimestamp(rs.getTimestamp(7));
				al.add(p);
			}
		}
		catch (Exception e)
		{
			// Failures go to the shared handler; if it returns, the prices read so far are
			// returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
