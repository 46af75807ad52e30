/*
 * Persists out-of-service records with hand-written JDBC on the generic persistence delegate: the
 * constructor sets the SQL texts the base uses, and loadInfo, create and store fill the prepared
 * statements passed to them. read and bind share one column layout, so the insert and the update
 * take the same seven parameters with the id last. getCollection builds its own query from the
 * selection criteria, ordered by start date.
 */
package obvatia.dal.product;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.OutOfServiceProduct;
import obvatia.bl.product.Product;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the products taken out of service for a business unit over a period
 * (OUTOFSERVICEPRODUCT).
 */
@Repository
public class PDOutOfServiceProduct extends PersistenceDelegate<OutOfServiceProduct> implements IPDOutOfServiceProduct
{
	/**
	 * read() depends on this order, taking product, business unit, dates, user and timestamp from
	 * positions 2 to 7; getCollection takes the id from position 1.
	 */
	private static final String COLUMNS = "OUTOFSERVICEPRODUCT.OUTOFSERVICEPRODUCT_ID, OUTOFSERVICEPRODUCT.PRODUCT_ID,"
			+ " OUTOFSERVICEPRODUCT.BUSINESSUNIT_ID, OUTOFSERVICEPRODUCT.STARTDATE, OUTOFSERVICEPRODUCT.ENDDATE,"
			+ " OUTOFSERVICEPRODUCT.SYSTEMUSER_ID, OUTOFSERVICEPRODUCT.TIMESTAMP";

	public PDOutOfServiceProduct()
	{
		// CREATE and STORE bind the same columns in the same order with the id last, so one bind()
		// serves both; a new column must be added to both texts and to bind().
		CREATE = "insert into OUTOFSERVICEPRODUCT (product_id, businessunit_id, startdate, enddate, systemuser_id, timestamp,"
				+ " outofserviceproduct_id) values (?, ?, ?, ?, ?, ?, ?)";
		STORE = "update OUTOFSERVICEPRODUCT set product_id = ?, businessunit_id = ?, startdate = ?, enddate = ?, systemuser_id = ?,"
				+ " timestamp = ? where outofserviceproduct_id = ?";
		LOAD = "select " + COLUMNS + " from OUTOFSERVICEPRODUCT where OUTOFSERVICEPRODUCT_ID = ?";
		REMOVE = "delete from OUTOFSERVICEPRODUCT where outofserviceproduct_id = ?";
		// Selects the last user and timestamp while locking the row for update.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from OUTOFSERVICEPRODUCT where outofserviceproduct_id = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OutOfServiceProduct oos) throws Exception
	{
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, oos.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("Out of service product " + oos.getID() + " not found", "02000", 100);
			read(rs, oos);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	private static OutOfServiceProduct read(ResultSet rs, OutOfServiceProduct oos) throws SQLException
	{
		// The product is built from its id only; none of its other fields are loaded here.
		oos.setProduct(new Product(rs.getLong(2)));
		long buID = rs.getLong(3);
		// getLong returns 0 for SQL NULL, so wasNull tells a missing business unit, kept as null,
		// apart from an id of 0.
		oos.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(buID));
		oos.setStartDate(rs.getDate(4));
		oos.setEndDate(rs.getDate(5));
		oos.setSystemUserID(rs.getLong(6));
		oos.setTimestamp(rs.getTimestamp(7));
		return oos;
	}

	private static int bind(PreparedStatement stmt, OutOfServiceProduct oos, long sysUserID) throws SQLException
	{
		int i = 1;
		stmt.setLong(i++, oos.getProduct().getID());
		if (oos.getBusinessUnit() == null)
			stmt.setNull(i++, Types.NUMERIC);
		else
			stmt.setLong(i++, oos.getBusinessUnit().getID());
		stmt.setDate(i++, oos.getStartDate());
		stmt.setDate(i++, oos.getEndDate());
		// The user written is the sysUserID argument and the timestamp is the time of writing, not
		// the values held on the object.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		// Returns the next free index, 7, where the caller binds the id.
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, OutOfServiceProduct oos, long sysUserID) throws Exception
	{
		// The new id is taken before the insert on the transaction's connection and is returned;
		// it is not set on the object here.
		long id = getTableNextID(Transaction.getConnection(), "OUTOFSERVICEPRODUCT");
		stmt.setLong(bind(stmt, oos, sysUserID), id);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, OutOfServiceProduct oos, long sysUserID) throws Exception
	{
		stmt.setLong(bind(stmt, oos, sysUserID), oos.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		// Maps the two filterable property names to qualified columns; every other property is
		// resolved by the base class.
		switch (property)
		{
			case "productID": return "OUTOFSERVICEPRODUCT.PRODUCT_ID";
			case "businessUnitID": return "OUTOFSERVICEPRODUCT.BUSINESSUNIT_ID";
			default: return super.getDBColumnByProperty(property);
		}
	}

	@Override
	public ArrayList<OutOfServiceProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		ArrayList<OutOfServiceProduct> al = new ArrayList<OutOfServiceProduct>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String where = getSQLWhere(sc);
			// Without a where clause every row is returned.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from OUTOFSERVICEPRODUCT"
					+ (where != null ? " where " + where : "") + " order by OUTOFSERVICEPRODUCT.STARTDATE");
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				al.add(read(rs, new OutOfServiceProduct(rs.getLong(1))));
		}
		catch (Exception e)
		{
			// If the handler returns without throwing, the rows read before the failure are still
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
