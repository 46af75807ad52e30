/*
 * Stores finishing methods with their price factor and texts per language, and lists them for a
 * product size, for a customer's product list on a date, or in full. Most lists run SELECT, whose
 * description subselect takes the session language as its first parameter, plus one of the where
 * fragments PER_PRODUCT or ON_PLPC, and map each row with read. With a customer above 0 the
 * product list decides which methods apply; otherwise the methods defined for the product do.
 * create and store share one parameter layout, and both write the descriptions after the row.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.FinishingMethodDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for finishing methods (FINISHINGMETHOD, FINISHINGMETHOD_DESC) and the
 * finishing methods defined per product size (PRODUCTFINISHINGMETHOD) or on the customers' product
 * lists (PRODUCTLISTPERCUSTOMER).
 */
@Repository
public class PDFinishingMethod extends PersistenceDelegate<FinishingMethod> implements IPDFinishingMethod
{
	/** Id, code, price factor and the description in the language bound first. */
	private static final String SELECT = "select FM.FINISHINGMETHOD_ID, FM.CODE, FM.PRICEFACTOR, "
			+ getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " from FINISHINGMETHOD FM ";
	/**
	 * Binds product, size and size again: a size of 0 or below matches every row, while a given
	 * size also matches rows stored with size 0. Example: size 7 accepts rows for size 0 and for
	 * size 7.
	 */
	private static final String PER_PRODUCT = " exists (select 1 from PRODUCTFINISHINGMETHOD PFM where PFM.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID"
			+ " and PFM.PRODUCT_ID = ? and (? <= 0 or PFM.SIZEDEFINITION_ID in (0, ?))) ";
	/**
	 * Binds customer, product, size twice and the date three times. A null DATEACTIVE or
	 * DATEINACTIVE is replaced by the date itself, so an open bound always includes it; unlike
	 * PER_PRODUCT, a given size must match exactly.
	 */
	private static final String ON_PLPC = " exists (select 1 from PRODUCTLISTPERCUSTOMER PL where PL.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID"
			+ " and PL.CUSTOMER_ID = ? and PL.PRODUCT_ID = ? and (? <= 0 or PL.SIZEDEFINITION_ID = ?) and ? between NVL(PL.DATEACTIVE, ?) and NVL(PL.DATEINACTIVE, ?)) ";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDFinishingMethod(final DescriptionObjectPDHelper pdDescriptionObject)
	{
		this.pdDescr = pdDescriptionObject;
		// CREATE and STORE take the same five values in the same order, id last, so create can
		// bind through store.
		CREATE = "insert into FINISHINGMETHOD (CODE, PRICEFACTOR, SYSTEMUSER_ID, TIMESTAMP, FINISHINGMETHOD_ID) values (?, ?, ?, ?, ?)";
		STORE = "update FINISHINGMETHOD set CODE = ?, PRICEFACTOR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINISHINGMETHOD_ID = ?";
		// LOAD returns no id column, so loadInfo reads the code at index 1.
		LOAD = "select CODE, PRICEFACTOR, SYSTEMUSER_ID, TIMESTAMP from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?";
		REMOVE = "delete from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?";
	}

	@PostConstruct
	public void initialize()
	{
		// Runs after injection, pointing the helper at FINISHINGMETHOD_DESC before any description
		// is read or written.
		pdDescr.initialize("FINISHINGMETHOD_DESC");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FinishingMethod fm) throws Exception
	{
		stmt.setLong(1, fm.getID());
		ResultSet rs = stmt.executeQuery();
		try
		{
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			fm.setCode(rs.getString(1));
			// The price factor is held as an int; loadInfo, store and read all handle it as a
			// whole number.
			fm.setPriceFactor(rs.getInt(2));
			fm.setSystemUserID(rs.getLong(3));
			fm.setTimestamp(rs.getTimestamp(4));
			fm.setAllDescriptions(pdDescr.loadDescriptions(fm.getID()));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, FinishingMethod fm, long sysUserID) throws Exception
	{
		long id = getTableNextID(Transaction.getConnection(), "FINISHINGMETHOD");
		// The id is set on the object first because store binds it from fm.getID().
		fm.setID(id);
		// The statement passed is the CREATE insert; its row count of one passes store's check,
		// after which store writes the descriptions.
		store(stmt, fm, sysUserID);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, FinishingMethod fm, long sysUserID) throws Exception
	{
		stmt.setString(1, fm.getCode());
		stmt.setInt(2, fm.getPriceFactor());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, fm.getID());
		// No updated row, such as for a deleted method, raises a no data found SQLException before
		// the descriptions are touched.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescr.storeDescriptions(fm.getID(), sysUserID, fm.getAllDescriptions());
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		return "code".equals(property) ? "FM.CODE" : super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<FinishingMethod> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FinishingMethod> al = new ArrayList<FinishingMethod>();
		try
		{
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : "where " + where) + " order by FM.CODE");
			// The language fills the first placeholder, inside SELECT's description subselect, so
			// criteria values start at index 2.
			stmt.setLong(1, languageID());
			if (where != null)
				doBindVariables(2, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				al.add(read(new Object[] {rs.getObject(1), rs.getObject(2), rs.getObject(3), rs.getObject(4)}));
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

	private long languageID()
	{
		return getSession().getCurrentLanguage().getID();
	}

	private FinishingMethod read(Object[] r)
	{
		FinishingMethod fm = new FinishingMethod(SqlRows.toLong(r[0]));
		fm.setCode(SqlRows.str(r[1]));
		fm.setPriceFactor((int) SqlRows.toLong(r[2]));
		// Only the description in the session's language is set; other languages are not loaded.
		fm.setAllDescriptions(getSession().getCurrentLanguage(), SqlRows.str(r[3]));
		return fm;
	}

	/** The finishing methods of the query that follows SELECT (the language is bound first). */
	private ArrayList<FinishingMethod> list(String whereAndOrder, Object... params) throws ServerArchipelException
	{
		// Builds the parameters with the language id first, then the caller's values in order,
		// matching SELECT followed by the where fragment.
		Object[] all = new Object[params.length + 1];
		all[0] = languageID();
		System.arraycopy(params, 0, all, 1, params.length);
		ArrayList<FinishingMethod> al = new ArrayList<FinishingMethod>();
		for (Object[] r : SqlRows.rows(SELECT + whereAndOrder, all))
			al.add(read(r));
		return al;
	}

	@Override
	public String getDescription(long finishingMethodId, long languageId) throws ServerArchipelException
	{
		return pdDescr.getDescription(finishingMethodId, languageId);
	}

	@Override
	public long getFinishingMethodStarID() throws ServerArchipelException
	{
		return SqlRows.longValue("select FINISHINGMETHOD_ID from FINISHINGMETHOD where CODE = '*'");
	}

	@Override
	public void loadSortAddress(PersistentObject sortAddress) throws ServerArchipelException
	{
		genericLoadInfo(sortAddress);
	}

	@Override
	public void loadProductSizeFMDefined(FinishingMethod fm, long customerId, long productId, long sizeId) throws ServerArchipelException
	{
		// Rows stored with size 0 count for any size.
		fm.setProductFinishingMethodDefined(SqlRows.exists("select 1 from PRODUCTFINISHINGMETHOD where FINISHINGMETHOD_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID in (0, ?)",
				fm.getID(), productId, sizeId));
	}

	@Override
	public ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long customerId, long productId, long languageId) throws ServerArchipelException
	{
		// Uses today's date and size -1, so product list rows of every size count.
		return onList(customerId, productId, -1, new Date(System.currentTimeMillis()));
	}

	/** Those on the customer's product list for the product (and size, when one is given) on the date. */
	private ArrayList<FinishingMethod> onList(long customerId, long productId, long sizeId, Date date) throws ServerArchipelException
	{
		// Parameter order follows ON_PLPC: customer, product, size twice, then the date three
		// times.
		return list("where" + ON_PLPC + "order by FM.CODE", customerId, productId, sizeId, sizeId, date, date, date);
	}

	@Override
	public long getFinishingMethodMinID() throws ServerArchipelException
	{
		return SqlRows.longValue("select min(FINISHINGMETHOD_ID) from FINISHINGMETHOD");
	}

	/** Those of the customer's product list, or, without a customer, those defined for the product size. */
	@Override
	public List<FinishingMethod> getFinishingMethodsPerProduct(long productId, long sizeId, long customerId) throws ServerArchipelException
	{
		// A customer id of 0 or below falls back to the methods defined for the product size.
		if (customerId > 0)
			return onList(customerId, productId, sizeId, new Date(System.currentTimeMillis()));
		return list("where" + PER_PRODUCT + "order by FM.CODE", productId, sizeId, sizeId);
	}

	@Override
	public ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long customerId, long productId, long distribPointId, long departmentId, Date currentDate,
			long sizeDefinitionId) throws ServerArchipelException
	{
		return onList(customerId, productId, sizeDefinitionId, currentDate);
	}

	@Override
	public ArrayList<FinishingMethodDTO> getAllFinishingMethodsForRA() throws ServerArchipelException
	{
		ArrayList<FinishingMethodDTO> al = new ArrayList<FinishingMethodDTO>();
		// Every method, including the one coded '*', sorted by code.
		for (FinishingMethod fm : list("order by FM.CODE"))
		{
			FinishingMethodDTO dto = new FinishingMethodDTO();
			dto.setId(fm.getID());
			dto.setCode(fm.getCode());
			dto.setDescription(fm.getDescription());
			al.add(dto);
		}
		return al;
	}

	@Override
	public void loadFinishingMethodCodeAndDesc(PersistentObject finishingMethod) throws ServerArchipelException
	{
		FinishingMethod fm = (FinishingMethod) finishingMethod;
		// If no row has the id, fm keeps its code and descriptions; the descriptions copied hold
		// only the session language.
		for (FinishingMethod found : list("where FM.FINISHINGMETHOD_ID = ?", fm.getID()))
		{
			fm.setCode(found.getCode());
			fm.setAllDescriptions(found.getAllDescriptions());
		}
	}

	/** Those of the product on the customer's product list today; without a customer, those defined for the product. */
	@Override
	public ArrayList getAllFinishingMethodsForConversion(long customerId, String customerField, long productId) throws ServerArchipelException
	{
		if (customerId > 0)
			return onList(customerId, productId, -1, new Date(System.currentTimeMillis()));
		// Size -1 matches the product's rows of every size.
		return list("where" + PER_PRODUCT + "order by FM.CODE", productId, -1L, -1L);
	}

	@Override
	public ArrayList<FinishingMethod> getAllFMsForProduct(long productId, long productSizeId, long incOrGroupedProduct, long pwbHead, Date pwbRevisionDate)
			throws ServerArchipelException
	{
		return list("where" + PER_PRODUCT + "order by FM.CODE", productId, productSizeId, productSizeId);
	}

	@Override
	public String getFMColor(long finishingMethodId) throws ServerArchipelException
	{
		return SqlRows.string("select COLOR from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?", finishingMethodId);
	}

	@Override
	public long getFinishingMethodIDForStockReplenishment() throws ServerArchipelException
	{
		// The lowest id among the methods flagged Y for stock replenishment.
		return SqlRows.longValue("select min(FINISHINGMETHOD_ID) from FINISHINGMETHOD where STOCKREPLENISHMENT = 'Y'");
	}

	@Override
	public long getFinishingMethodIDForPOLProduct(long polId) throws ServerArchipelException
	{
		return SqlRows.longValue("select FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?", polId);
	}

	@Override
	public List<FinishingMethod> getFinishingMethodsForPLPC(long productId, long source) throws ServerArchipelException
	{
		return list("where" + PER_PRODUCT + "order by FM.CODE", productId, -1L, -1L);
	}

	@Override
	public ArrayList<FinishingMethod> getAvailableFinishingMethodsForContractProduct(long loginID, long contractID) throws ServerArchipelException
	{
		// All methods except the one coded '*', sorted by code.
		return list("where FM.CODE <> '*' order by FM.CODE");
	}

	/** Those defined for every one of the products, less the ones already chosen. */
	@Override
	public List<FinishingMethod> getCommonFinishingMethodsForMultipleProductsExcludingAlreadyFMs(Set<Long> productIDs, Set<Long> alreadyFMsIDs)
			throws ServerArchipelException
	{
		List<FinishingMethod> common = new ArrayList<FinishingMethod>();
		boolean first = true;
		// Intersects the lists: the first product's methods seed the result, then each later
		// product removes those it lacks. Example: A has 1, 2, 3 and B has 2, 3, 4, leaving 2 and
		// 3.
		for (Long productID : productIDs)
		{
			List<FinishingMethod> fms = list("where" + PER_PRODUCT + "order by FM.CODE", productID, -1L, -1L);
			if (first)
				common.addAll(fms);
			else
				common.removeIf(fm -> fms.stream().noneMatch(o -> o.getID() == fm.getID()));
			first = false;
		}
		// With 3 already chosen, the example leaves only 2; a null set removes nothing, and an
		// empty product set gives an empty list.
		common.removeIf(fm -> alreadyFMsIDs != null && alreadyFMsIDs.contains(fm.getID()));
		return common;
	}
}
