/*
 * Exposes a product's finishing methods: the list queries join FINISHINGMETHOD to
 * PRODUCTFINISHINGMETHOD for one product and build objects with code, price factor and a
 * description in the session's current language. The inherited create, store and load path set up
 * in the constructor writes the FINISHINGMETHOD row itself, not the product link. The link table
 * is changed by direct SQL in storeAll and removeProductFinishingMethod, and special charges are
 * read from PRODUCTFMSPECIALCHARGE.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the finishing methods of a product (PRODUCTFINISHINGMETHOD; size 0 for
 * the whole product) and the special charges of a product's finishing method
 * (PRODUCTFMSPECIALCHARGE). The object itself is its finishing method row.
 */
@Repository
public class PDProductFinishingMethod extends PersistenceDelegate<ProductFinishingMethod> implements IPDProductFinishingMethod
{
	/**
	 * The description subselect comes before the product placeholder, which is why list() binds
	 * the language id first; distinct keeps a method linked for several sizes to one row, and the
	 * trailing space lets callers append conditions starting with "and".
	 */
	private static final String SELECT = "select distinct FM.FINISHINGMETHOD_ID, FM.CODE, FM.PRICEFACTOR, "
			+ getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " from FINISHINGMETHOD FM, PRODUCTFINISHINGMETHOD PFM"
			+ " where PFM.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and PFM.PRODUCT_ID = ? ";
	/**
	 * NVL turns a null frequency into 0, so a frequency argument of 0 also matches charges with no
	 * frequency.
	 */
	private static final String CHARGES = "select SC.SPECIALCHARGE_ID, SC.CODE, SC.FREQUENCY from SPECIALCHARGE SC, PRODUCTFMSPECIALCHARGE PSC"
			+ " where PSC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID and PSC.PRODUCT_ID = ? and PSC.FINISHINGMETHOD_ID = ? and NVL(SC.FREQUENCY, 0) = ?";

	public PDProductFinishingMethod()
	{
		// CREATE and STORE bind the same parameters in the same order with the id last, which lets
		// create() delegate to store().
		CREATE = "insert into FINISHINGMETHOD (CODE, PRICEFACTOR, SYSTEMUSER_ID, TIMESTAMP, FINISHINGMETHOD_ID) values (?, ?, ?, ?, ?)";
		STORE = "update FINISHINGMETHOD set CODE = ?, PRICEFACTOR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINISHINGMETHOD_ID = ?";
		LOAD = "select CODE, PRICEFACTOR from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?";
		REMOVE = "delete from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductFinishingMethod pfm) throws Exception
	{
		stmt.setLong(1, pfm.getID());
		ResultSet rs = stmt.executeQuery();
		try
		{
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			pfm.setCode(rs.getString(1));
			pfm.setPriceFactor(rs.getInt(2));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, ProductFinishingMethod pfm, long sysUserID) throws Exception
	{
		// The id is set on the object first because store() binds it as parameter 5, which is the
		// id column of the insert as well.
		pfm.setID(getTableNextID(Transaction.getConnection(), "FINISHINGMETHOD"));
		// store() runs whatever statement it is given, here the CREATE insert.
		store(stmt, pfm, sysUserID);
		return pfm.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ProductFinishingMethod pfm, long sysUserID) throws Exception
	{
		stmt.setString(1, pfm.getCode());
		stmt.setInt(2, pfm.getPriceFactor());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, pfm.getID());
		stmt.executeUpdate();
	}

	private ArrayList<ProductFinishingMethod> list(String and, Object... params) throws ServerArchipelException
	{
		// The language id goes in front of the caller's values; example: (productID, customerID,
		// sizeDefID, sizeDefID) becomes five bind values with the language id at index 0.
		Object[] all = new Object[params.length + 1];
		all[0] = getSession().getCurrentLanguage().getID();
		System.arraycopy(params, 0, all, 1, params.length);
		ArrayList<ProductFinishingMethod> al = new ArrayList<ProductFinishingMethod>();
		for (Object[] r : SqlRows.rows(SELECT + and + " order by FM.CODE", all))
		{
			ProductFinishingMethod pfm = new ProductFinishingMethod(SqlRows.toLong(r[0]));
			pfm.setCode(SqlRows.str(r[1]));
			pfm.setPriceFactor((int) SqlRows.toLong(r[2]));
			pfm.setAllDescriptions(getSession().getCurrentLanguage(), SqlRows.str(r[3]));
			// Every object built here is marked as defined for the product.
			pfm.setProductFinishingMethodDefined(true);
			al.add(pfm);
		}
		return al;
	}

	@Override
	public FinishingMethod getFirstFinMethod(long productID) throws ServerArchipelException
	{
		ArrayList<ProductFinishingMethod> al = loadAll(productID);
		// Methods are ordered by code, so this is the lowest code, or null when the product has
		// none.
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public ArrayList<ProductFinishingMethod> loadAll(long productID) throws ServerArchipelException
	{
		return list("", productID);
	}

	@Override
	public ArrayList loadAll(long productID, boolean withSpecialCharge, boolean p3) throws ServerArchipelException
	{
		// The two flags do not change the result, which is that of loadAll(productID).
		return loadAll(productID);
	}

	/** With a customer, only those the customer's price lists price (for the size, when given). */
	@Override
	public ArrayList loadAll(long productID, boolean withSpecialCharge, boolean p3, long customerID, long sizeDefID) throws ServerArchipelException
	{
		// A customer id of zero or less skips the price list filter entirely.
		if (customerID <= 0)
			return loadAll(productID);
		// Bind order is product, customer, then the size twice: a size of zero or less makes "? <=
		// 0" true and accepts prices for any size.
		return list("and exists (select 1 from PRICELISTPERCUSTOMER PLC, GENERALWASHPRICE W where PLC.GENERALPRICELIST_ID = W.GENERALPRICELIST_ID"
				+ " and PLC.CUSTOMER_ID = ? and W.PRODUCT_ID = PFM.PRODUCT_ID and W.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID"
				+ " and (? <= 0 or W.SIZEDEFINITION_ID = ?))", productID, customerID, sizeDefID, sizeDefID);
	}

	@Override
	public boolean existsFinMethodSize(long productID, long finishingMethodID) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?", productID, finishingMethodID);
	}

	/** Makes the product's finishing methods those of the list (those flagged 'D' left out). */
	@Override
	public void storeAll(long productID, ArrayList productFinishingMethods) throws ServerArchipelException
	{
		// Only the whole-product links (size 0) are deleted and rewritten; size-specific links
		// remain. Each new row gets the current user and time, and entries flagged 'D' are not
		// written back, so they are dropped.
		SqlRows.update("delete from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and SIZEDEFINITION_ID = 0", productID);
		for (Object o : productFinishingMethods)
			if (((FinishingMethod) o).getDbFlag() != 'D')
				SqlRows.update("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, 0, ?, ?, ?)",
						productID, ((FinishingMethod) o).getID(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public void removeProductFinishingMethod(long productID, long finishingMethodID) throws ServerArchipelException
	{
		// Removes the link for every size, not only size 0.
		SqlRows.update("delete from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?", productID, finishingMethodID);
	}

	/** Those on the customer's product list for the product and size (or the "*" size). */
	@Override
	public ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long customerID, long productID, long sizeID, long webUserLanguageID, long sizeStarID)
			throws ServerArchipelException
	{
		// The product id is bound first for SELECT, then the customer; the size filter accepts
		// either the given size or the "*" size id.
		return list("and FM.FINISHINGMETHOD_ID in (select FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = PFM.PRODUCT_ID"
				+ " and SIZEDEFINITION_ID in (?, ?))", productID, customerID, sizeID, sizeStarID);
	}

	@Override
	public List<ProductFinishingMethod> getAllProductFinishingMethods(long productID) throws ServerArchipelException
	{
		return loadAll(productID);
	}

	@Override
	public ArrayList<SpecialCharge> loadRelatedSpecialCharges(long productID, long finishingMethodID, int frequency) throws ServerArchipelException
	{
		return charges(CHARGES, productID, finishingMethodID, frequency);
	}

	@Override
	public ArrayList<SpecialCharge> loadRelatedSpecialCharges(long productID, long finishingMethodID, int frequency, boolean perPieceRent)
			throws ServerArchipelException
	{
		// With perPieceRent false nothing is added, so the result equals the three-argument
		// version.
		return charges(CHARGES + (perPieceRent ? " and PSC.PERPIECERENT = 'Y'" : ""), productID, finishingMethodID, frequency);
	}

	private static ArrayList<SpecialCharge> charges(String sql, Object... params) throws ServerArchipelException
	{
		ArrayList<SpecialCharge> al = new ArrayList<SpecialCharge>();
		// The ordering is appended after any optional filter so the SQL stays valid.
		for (Object[] r : SqlRows.rows(sql + " order by SC.CODE", params))
		{
			SpecialCharge sc = new SpecialCharge(SqlRows.toLong(r[0]));
			sc.setCode(SqlRows.str(r[1]));
			sc.setFrequency((int) SqlRows.toLong(r[2]));
			al.add(sc);
		}
		return al;
	}

	@Override
	public int getQtyDeliveredForSpecialChargeFromDeliveryNote(long packingNoteID, long specialChargeID) throws ServerArchipelException
	{
		// Sums the delivered amounts of the packing note's lines whose product and finishing
		// method carry the special charge, narrowed to int.
		return (int) SqlRows.longValue("select sum(PNL.DELIVEREDAMOUNT) from PACKINGNOTELINE PNL, PRODUCTFMSPECIALCHARGE PSC where PNL.PACKINGNOTE_ID = ?"
				+ " and PSC.PRODUCT_ID = PNL.PRODUCT_ID and PSC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID and PSC.SPECIALCHARGE_ID = ?", packingNoteID, specialChargeID);
	}
}
