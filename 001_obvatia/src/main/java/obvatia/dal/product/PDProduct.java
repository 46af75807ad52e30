/*
 * Reads and writes product rows and answers the product lookups of the data layer. Single-row
 * loads, inserts and updates go through the inherited LOAD, CREATE and STORE statements, with read
 * and bind fixing the column order; inserts and updates also write the description rows through
 * pdDescr and the size rows through pdProductSize. Many list queries are built by products, which
 * appends a where clause to the shared column list and sorts by code. onList narrows that to the
 * customer's product list lines active today, and several public methods then filter the result in
 * memory through in. Single values are read through SqlRows and column.
 */
package obvatia.dal.product;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobLine;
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
import java.util.List;

import java.io.OutputStreamWriter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.dto.DTOCode;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.bpa.response.BPAReturnProductDTO;
import obvatia.dto.customer.DTOPlpcEmblemTemplateInfo;
import obvatia.dto.ga.GAProductDTO;
import obvatia.dto.id.ItemDispenseProductDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.product.DTOProductSearchCriteria;
import obvatia.dto.ra.ProductDTO;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Persistence delegate for the product row (PRODUCT) and its descriptions (PRODUCT_DESC), and the
 * product queries over the customers' product lists (PRODUCTLISTPERCUSTOMER) and the customers'
 * activities (CUSTOMERACTIVITIES).
 */
@Repository
public class PDProduct extends PersistenceDelegate<Product> implements IPDProduct
{
	/**
	 * The order of these columns is the order read expects. Column 1 is the id, which callers pass
	 * to the Product constructor, and read takes columns 2 to 15 in sequence, so a column added
	 * here must be added to read at the same place.
	 */
	private static final String COLUMNS = "PRODUCT.PRODUCT_ID, PRODUCT.CODE, PRODUCT.PRODUCTGROUP_ID, PRODUCT.SUPPLIER_ID,"
			+ " PRODUCT.TYPEOFMERCHANDISE, PRODUCT.ACTIVE, PRODUCT.LEGACYPRODUCTCODE, PRODUCT.PACKTYPE,"
			+ " PRODUCT.PACKINGSEQUENCE, PRODUCT.THEORETICALWEIGHT, PRODUCT.RECORDPASSIVESTOCK, PRODUCT.MODEL,"
			+ " PRODUCT.UNIQUEPOOLITEM, PRODUCT.SYSTEMUSER_ID, PRODUCT.TIMESTAMP";

	/** Keeps the description rows of each product. */
	protected final DescriptionObjectPDHelper pdDescr;
	/**
	 * Writes the log lines of convertProduct.
	 */
	private IPDAbsLogProcessJobLine pdAbsLogProcessJobLine;
	/**
	 * Writes the size list in storeSizes.
	 */
	private IPDProductSize pdProductSize;

	@Autowired
	public PDProduct(final DescriptionObjectPDHelper pdDescriptionObject)
	{
		this.pdDescr = pdDescriptionObject;
		// The helper is told its table here, before any description is read or stored through it.
		pdDescr.initialize("PRODUCT_DESC");

		// CREATE and STORE name the same fourteen columns in the same order with the id last, so
		// bind fills both and the caller only sets the id at position 15.
		CREATE = "insert into PRODUCT (code, productgroup_id, supplier_id, typeofmerchandise, active, legacyproductcode,"
				+ " packtype, packingsequence, theoreticalweight, recordpassivestock, model, uniquepoolitem, systemuser_id,"
				+ " timestamp, product_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		STORE = "update PRODUCT set code = ?, productgroup_id = ?, supplier_id = ?, typeofmerchandise = ?, active = ?,"
				+ " legacyproductcode = ?, packtype = ?, packingsequence = ?, theoreticalweight = ?, recordpassivestock = ?,"
				+ " model = ?, uniquepoolitem = ?, systemuser_id = ?, timestamp = ? where product_id = ?";
		LOAD = "select " + COLUMNS + " from PRODUCT where PRODUCT.PRODUCT_ID = ?";
		REMOVE = "delete from PRODUCT where product_id = ?";
		// Reads the row's last user and timestamp while the for update clause locks the row for
		// the transaction.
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
			// A missing row raises an SQLException carrying NO_DATA_FOUND instead of leaving the
			// product half filled.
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
			// The statement is closed whether or not loadInfo throws.
			DbUtils.close(stmt);
		}
	}

	private void read(ResultSet rs, Product product) throws Exception
	{
		// Starts at column 2 because column 1, the id, was read by the caller.
		int i = 2;
		product.setCode(rs.getString(i++));
		long groupID = rs.getLong(i++);
		// wasNull is checked right after getLong because a null id reads as 0; a null group or
		// supplier id leaves the reference null instead of an object with id 0.
		product.setProductGroup(rs.wasNull() ? null : new ProductGroup(groupID));
		long supplierID = rs.getLong(i++);
		product.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
		product.setTypeOfMerchandise(rs.getInt(i++));
		// Flag columns hold 'Y' or 'N'; any other value, null included, reads as false.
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
		// Descriptions come from a separate query keyed on the id, so the product's id must be set
		// before read is called.
		product.setAllDescriptions(pdDescr.loadDescriptions(product.getID()));
	}

	private int bind(PreparedStatement stmt, Product product, long sysUserID) throws SQLException
	{
		// Binds positions 1 to 14 and returns 15, the position of the id in both CREATE and STORE;
		// a null group or supplier is bound as a numeric null.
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
		// The timestamp is the server's current time, not one carried by the product.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Product product, long sysUserID) throws Exception
	{
		// The id is taken before the insert so it can be bound as the last parameter. It is set on
		// the product only after the insert runs, and descriptions and sizes are written
		// afterwards because they are keyed on that id.
		long id = getTableNextID(Transaction.getConnection(), "PRODUCT");
		stmt.setLong(bind(stmt, product, sysUserID), id);
		stmt.execute();
		product.setID(id);
		pdDescr.storeDescriptions(id, sysUserID, product.getAllDescriptions());
		storeSizes(product);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Product product, long sysUserID) throws Exception
	{
		stmt.setLong(bind(stmt, product, sysUserID), product.getID());
		// No updated row means the product no longer exists; this is reported as NO_DATA_FOUND,
		// and the descriptions and sizes are then left untouched.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescr.storeDescriptions(product.getID(), sysUserID, product.getAllDescriptions());
		storeSizes(product);
	}

	/** The product's sizes as the product carries them (those marked 'D' removed); none when it carries no list. */
	@SuppressWarnings("unchecked")
	private void storeSizes(Product product) throws ServerArchipelException
	{
		if (product.getAllProductSizes() != null)
			pdProductSize.storeAll(product.getID(), product.getAllProductSizes());
	}

	@Override
	public ArrayList<Product> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Product> al = new ArrayList<Product>();
		try
		{
			// getSQLWhere turns the criteria into a condition or null. Variables are bound only
			// when there is a condition, because the statement has no placeholders otherwise.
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
			// Any failure, from SQL or from read, goes to ExceptionHandlerServer.handle; the
			// statement and result set are closed in finally either way.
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
		// Maps the criteria property names used for this table to their columns; any other name is
		// left to the superclass.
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

	// ---- queries beyond the row itself ----

	/** The customer's product list lines of the product ids selected: PLPC_IN + (conditions on PL) + ")". */
	private static final String PLPC_IN = " PRODUCT.PRODUCT_ID in (select PL.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PL where PL.CUSTOMER_ID = ?";
	/** Active on the date bound. */
	private static final String PL_ACTIVE = " and NVL(PL.DATEACTIVE, ?) <= ? and NVL(PL.DATEINACTIVE, DATE '9999-12-31') > ?";

	/**
	 * The server's current day as an SQL date, bound by onList for the product list's active
	 * check.
	 */
	private static java.sql.Date today()
	{
		return new java.sql.Date(System.currentTimeMillis());
	}

	/** The products of "where ..." (may be empty), in code order. */
	private ArrayList<Product> products(String where, Object... params) throws ServerArchipelException
	{
		// The where text is spliced between the column list and the code order, so it must start
		// with where or be empty; params are bound by position from 1 in the order given.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Product> al = new ArrayList<Product>();
		try
		{
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from PRODUCT " + where + " order by PRODUCT.CODE");
			for (int i = 0; i < params.length; i++)
				bindValue(stmt, i + 1, params[i]);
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

	private Product product(String where, Object... params) throws ServerArchipelException
	{
		// The first product in code order, or null when none matches.
		ArrayList<Product> al = products(where, params);
		return al.isEmpty() ? null : al.get(0);
	}

	/** The products on the customer's product list active today. */
	private ArrayList<Product> onList(long customerId, String plConditions, Object... params) throws ServerArchipelException
	{
		// The first four parameters belong to PLPC_IN and PL_ACTIVE: the customer, then today
		// three times. The caller's params follow for the placeholders in plConditions, which sit
		// inside the sub-select before the closing bracket; onList(7, " and PL.BILLINGMETHOD = ?",
		// 3) binds 7, today, today, today, 3. Because today is bound to both sides of
		// NVL(PL.DATEACTIVE, ?) <= ?, a line with no active date passes that test, and a line with
		// no inactive date counts as never inactive.
		Object[] all = new Object[params.length + 4];
		java.sql.Date today = today();
		all[0] = customerId;
		all[1] = today;
		all[2] = today;
		all[3] = today;
		System.arraycopy(params, 0, all, 4, params.length);
		return products("where" + PLPC_IN + PL_ACTIVE + plConditions + ")", all);
	}

	private static String typeCondition(boolean garments, boolean nonGarments)
	{
		// Garments alone keeps type 2 only, and non-garments alone keeps every other type. Both
		// true or both false add no condition, so both false also returns every type.
		return garments == nonGarments ? "" : garments ? " and PRODUCT.TYPEOFMERCHANDISE = 2" : " and PRODUCT.TYPEOFMERCHANDISE <> 2";
	}

	private long column(String column, long productId) throws ServerArchipelException
	{
		// Reads one numeric column of the product by its id; the column name is spliced into the
		// statement, so it must be a column of PRODUCT.
		return SqlRows.longValue("select " + column + " from PRODUCT where PRODUCT_ID = ?", productId);
	}

	private static BusinessUnit businessUnit(long id) throws ServerArchipelException
	{
		// An id of zero or below yields null without a query; any other id loads the unit in full
		// through genericLoadInfo.
		return id <= 0 ? null : genericLoadInfo(new BusinessUnit(id));
	}

	private static boolean in(List<?> ids, long id)
	{
		// A null or empty list accepts every id. contains is tried with the long and with its int
		// value because the list may hold Long or Integer values: a list holding Integer 5 does
		// not contain Long 5 but does contain (int) 5.
		return ids == null || ids.isEmpty() || ids.contains(id) || ids.contains((int) id);
	}

	private long language()
	{
		// The current language of the session.
		return getSession().getCurrentLanguage().getID();
	}

	@Override
	public String getDescription(long productId, long languageId) throws ServerArchipelException
	{
		return pdDescr.getDescription(productId, languageId);
	}

	@Override
	public ArrayList getProductListPerCustomer(DTOProductSearchCriteria criteria) throws ServerArchipelException
	{
		return products("where PRODUCT.ACTIVE = 'Y'");
	}

	@Override
	public ArrayList getProductListPerCustomer(long customerId, long organizationId, boolean restrictToSalespoint, boolean active, ArrayList productGroupList)
			throws ServerArchipelException
	{
		// Takes the products on the customer's list active today, only active products when asked.
		// A product is then dropped when it has a group outside productGroupList; products with no
		// group always stay, and a null or empty list keeps all.
		ArrayList<Product> al = onList(customerId, active ? " and PRODUCT.ACTIVE = 'Y'" : "");
		al.removeIf(p -> p.getProductGroup() != null && !in(productGroupList, p.getProductGroup().getID()));
		return al;
	}

	@Override
	public ArrayList getProductListPerCustomer(long customerId, long organizationId, Boolean active, ArrayList productGroupIds, ArrayList productTypeIds,
			boolean onlyWebProducts) throws ServerArchipelException
	{
		// Narrows the previous list by type of merchandise. A null active counts as false, so
		// inactive products are kept too.
		ArrayList<Product> al = getProductListPerCustomer(customerId, organizationId, false, Boolean.TRUE.equals(active), productGroupIds);
		al.removeIf(p -> !in(productTypeIds, p.getTypeOfMerchandise()));
		return al;
	}

	@Override
	public ArrayList getProductListPerCustomer(long customerId, long organizationId, Boolean active, ArrayList productGroupIds, ArrayList productTypeIds,
			String searchBoxInfoProduct) throws ServerArchipelException
	{
		ArrayList<Product> al = getProductListPerCustomer(customerId, organizationId, active, productGroupIds, productTypeIds, false);
		// Keeps products whose code contains the search text, ignoring case; search text "sh"
		// keeps code "SHIRT01", and a null search text keeps all.
		al.removeIf(p -> searchBoxInfoProduct != null && !p.getCode().toUpperCase().contains(searchBoxInfoProduct.toUpperCase()));
		return al;
	}

	@Override
	public ArrayList getProductListPerCustomer(long customerId, long organizationId, Boolean active, ArrayList productGroupIds, boolean onlyWebProducts,
			boolean onlyValuableItems, long fromProductId, long toProductId) throws ServerArchipelException
	{
		ArrayList<Product> al = getProductListPerCustomer(customerId, organizationId, false, Boolean.TRUE.equals(active), productGroupIds);
		// An id bound of zero or below leaves that side open: from 10 and to 0 keep ids of 10 and
		// above, while from 10 and to 20 keep 10 to 20.
		al.removeIf(p -> fromProductId > 0 && p.getID() < fromProductId || toProductId > 0 && p.getID() > toProductId);
		return al;
	}

	@Override
	public ArrayList getProductListPerCustomer(long customerId, long organizationId, long productGroupId, boolean active, boolean onlyWebProducts,
			java.sql.Date activeDate) throws ServerArchipelException
	{
		// Unlike onList, the active check uses the date given. A product group id of zero or below
		// means no group condition. The placeholders take the customer, the date three times and
		// then the group id twice.
		return products("where" + PLPC_IN + PL_ACTIVE + ")" + (active ? " and PRODUCT.ACTIVE = 'Y'" : "") + " and (? <= 0 or PRODUCT.PRODUCTGROUP_ID = ?)",
				customerId, activeDate, activeDate, activeDate, productGroupId, productGroupId);
	}

	@Override
	public ArrayList getProductListPerCustomer(long customerId, long organizationId, Boolean active, ArrayList productGroupIds, boolean onlyWebProducts)
			throws ServerArchipelException
	{
		return getProductListPerCustomer(customerId, organizationId, false, Boolean.TRUE.equals(active), productGroupIds);
	}

	/** The invoice business unit of the customer's activities (the first one). */
	@Override
	public BusinessUnit getInvoiceBusinessUnit(long customerId, long productId) throws ServerArchipelException
	{
		return businessUnit(SqlRows.longValue("select min(INVOICEBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?", customerId));
	}

	@Override
	public BusinessUnit getInvoiceBusinessUnit(long customerId, long productId, boolean active) throws ServerArchipelException
	{
		return getInvoiceBusinessUnit(customerId, productId);
	}

	@Override
	public BusinessUnit getInvoiceBusinessUnit(long customerId, long productId, boolean active, boolean checkExactProductSize) throws ServerArchipelException
	{
		return getInvoiceBusinessUnit(customerId, productId);
	}

	@Override
	public BusinessUnit getInvoiceBusinessUnit(long customerId, long productId, boolean active, boolean checkExactProductSize, boolean checkStock)
			throws ServerArchipelException
	{
		return getInvoiceBusinessUnit(customerId, productId);
	}

	@Override
	public BusinessUnit getInternalProcessingBusinessUnitForProduct(long businessUnitId, long customerId, long productId) throws ServerArchipelException
	{
		// A business unit id of zero or below matches every activity of the customer. When no
		// internal processing unit is found, the unit given is returned instead, which is null
		// when that id is zero or below too.
		long id = SqlRows.longValue("select min(INTERNALPROCESSINGBU_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and (? <= 0 or PROCESSBUSINESSUNIT_ID = ?)",
				customerId, businessUnitId, businessUnitId);
		return businessUnit(id > 0 ? id : businessUnitId);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria criteria, long productId, ITableRowHelper helper) throws ServerArchipelException
	{
		ArrayList<Object> al = new ArrayList<Object>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Every product but the one given, in code order; each row is turned into an object by
			// the helper, which receives the result set positioned on that row.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from PRODUCT where PRODUCT_ID <> ? order by PRODUCT.CODE");
			stmt.setLong(1, productId);
			rs = stmt.executeQuery();
			while (rs.next())
				al.add(helper.getRow(rs));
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

	/** The products other than the one given. */
	@Override
	public ArrayList getCollection(SelectionCriteria criteria, long productId) throws ServerArchipelException
	{
		ArrayList<Product> al = getCollection(criteria);
		al.removeIf(p -> p.getID() == productId);
		return al;
	}

	@Override
	public ArrayList getAllProductsTurnoverGroups(SelectionCriteria criteria) throws ServerArchipelException
	{
		return getCollection(criteria);
	}

	/**
	 * Whether the table (PRODUCTLISTPERCUSTOMER, DELIVERYVARIATIONS...) has lines of the product, of
	 * the finishing method and of the size when they are given (above 0), as ProductMgr calls it.
	 */
	@Override
	public boolean checkForActiveLines(String table, long productId, long finishingMethodId, long sizeId) throws ServerArchipelException
	{
		// The table name is spliced in, and the table must have PRODUCT_ID, FINISHINGMETHOD_ID and
		// SIZEDEFINITION_ID columns. Each optional id is bound twice so that its "? <= 0" test can
		// switch the condition off.
		return SqlRows.exists("select 1 from " + table + " where PRODUCT_ID = ? and (? <= 0 or FINISHINGMETHOD_ID = ?) and (? <= 0 or SIZEDEFINITION_ID = ?)",
				productId, finishingMethodId, finishingMethodId, sizeId, sizeId);
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomer(long customerId, boolean onlyWebProductsAllowed) throws ServerArchipelException
	{
		// Garments on the customer's list active today, with no active check on the product
		// itself.
		return onList(customerId, typeCondition(true, false));
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerId) throws ServerArchipelException
	{
		return getMerchandiseGarmentsPerCustomer(customerId, false);
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerId, boolean onlyWebProductsAllowed) throws ServerArchipelException
	{
		return getMerchandiseGarmentsPerCustomer(customerId, onlyWebProductsAllowed);
	}

	@Override
	public void loadInfoForPrintQueue(Product product, Language language) throws ServerArchipelException
	{
		// Loads the row and descriptions first; the string description is set for the language
		// given only when a language is given.
		loadInfo(product);
		if (language != null)
			product.setStrDescription(getDescription(product.getID(), language.getID()));
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerId, boolean garments, boolean nonGarments, boolean active, int salesRouteActive)
			throws ServerArchipelException
	{
		// Applies the type filter of typeCondition and, when active is set, keeps only active
		// products.
		return onList(customerId, typeCondition(garments, nonGarments) + (active ? " and PRODUCT.ACTIVE = 'Y'" : ""));
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerId, boolean garments, boolean nonGarments, long productIdFrom, long productIdTo)
			throws ServerArchipelException
	{
		// The placeholders after onList's four take from twice and to once. A from of zero or
		// below drops the range entirely, even when to is positive; otherwise both ends are
		// inclusive.
		return onList(customerId, typeCondition(garments, nonGarments) + " and (? <= 0 or PRODUCT.PRODUCT_ID between ? and ?)", productIdFrom, productIdFrom,
				productIdTo);
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerId, boolean garments, boolean nonGarments, boolean active,
			boolean onlyRegisterProducts, int typeOfMerchandiseActive) throws ServerArchipelException
	{
		return getGarmentsAndNonGarmentsPerCustomer(customerId, garments, nonGarments, active, 0);
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerId, boolean garments, boolean nonGarments, long productGroupId, long organizationId,
			long processOrganizationId, java.sql.Date billingDate) throws ServerArchipelException
	{
		// Same shape as the dated product list query, with the billing date in the active check
		// and the type filter of typeCondition.
		return products("where" + PLPC_IN + PL_ACTIVE + ")" + typeCondition(garments, nonGarments) + " and (? <= 0 or PRODUCT.PRODUCTGROUP_ID = ?)",
				customerId, billingDate, billingDate, billingDate, productGroupId, productGroupId);
	}

	/** The supplier of the product (callers pass the product id). */
	@Override
	public Supplier getSupplierInfo(long productId) throws ServerArchipelException
	{
		// A supplier id of zero or below gives null; any other id loads the supplier in full.
		long supplierId = column("SUPPLIER_ID", productId);
		return supplierId <= 0 ? null : genericLoadInfo(new Supplier(supplierId));
	}

	@Override
	public ArrayList<ProductModificationGroup> loadAllModificationGroups(long productId) throws ServerArchipelException
	{
		return loadAllModificationGroups(productId, false);
	}

	@Override
	public ArrayList<ProductModificationGroup> loadAllModificationGroups(long productId, boolean loadInactive) throws ServerArchipelException
	{
		ArrayList<ProductModificationGroup> al = new ArrayList<ProductModificationGroup>();
		// Rows come in id order. The first added placeholder takes loadInactive, and rows with
		// ACTIVE = 'Y' always come.
		for (Object[] r : SqlRows.rows("select PRODUCTMODIFICATIONGROUP_ID, MODIFICATIONGROUP_ID, ACTIVE, SEQUENCENUMBER from PRODUCTMODIFICATIONGROUP"
				+ " where PRODUCT_ID = ? and (? = 'Y' or ACTIVE = 'Y') order by PRODUCTMODIFICATIONGROUP_ID", productId, loadInactive))
		{
			ProductModificationGroup group = new ProductModificationGroup(SqlRows.toLong(r[0]));
			group.setModificationGroup(r[1] == null ? null : new ModificationGroup(SqlRows.toLong(r[1])));
			group.setActive(SqlRows.yes(r[2]));
			// SEQUENCENUMBER is read as a long and narrowed to int.
			group.setSequenceNumber((int) SqlRows.toLong(r[3]));
			al.add(group);
		}
		return al;
	}

	@Override
	public long getParentProductId(long productId) throws ServerArchipelException
	{
		return column("PARENTPRODUCT_ID", productId);
	}

	@Override
	public boolean hasModels(long productId) throws ServerArchipelException
	{
		// Children are rows whose PARENTPRODUCT_ID is this product; only those flagged MODEL
		// count.
		return SqlRows.exists("select 1 from PRODUCT where PARENTPRODUCT_ID = ? and MODEL = 'Y'", productId);
	}

	@Override
	public boolean existItemsInStock(long productId) throws ServerArchipelException
	{
		// Unique items with no customer count as in stock.
		return SqlRows.exists("select 1 from UNIQUEITEM where PRODUCT_ID = ? and CUSTOMER_ID is null", productId);
	}

	@Override
	public boolean existStandardLocations(long productId) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from PRODUCTSIZE where PRODUCT_ID = ? and DEFAULTSTOCKROOM_ID is not null", productId);
	}

	@Override
	public boolean isRecordPassiveStock(long productId) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from PRODUCT where PRODUCT_ID = ? and RECORDPASSIVESTOCK = 'Y'", productId);
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomer(long customerId, int billingMethod) throws ServerArchipelException
	{
		// The billing method is bound after onList's four parameters.
		return onList(customerId, typeCondition(true, false) + " and PL.BILLINGMETHOD = ?", billingMethod);
	}

	@Override
	public boolean isEANNumberUnique(long exceptProductId, long eanNumber) throws ServerArchipelException
	{
		// True when no other product has this EAN number; the product's own row is excluded so it
		// can keep its number on update.
		return !SqlRows.exists("select 1 from PRODUCT where EANNUMBER = ? and PRODUCT_ID <> ?", eanNumber, exceptProductId);
	}

	@Override
	public ArrayList getAllProductsPerCustomerForStock(long businessUnitId, long customerId, boolean onlyActive) throws ServerArchipelException
	{
		// A business unit of zero or below matches every line. A line with no PROCESSBU_ID matches
		// any unit, because NVL puts the given id in its place. Only products that record passive
		// stock are kept.
		return onList(customerId, " and (? <= 0 or NVL(PL.PROCESSBU_ID, ?) = ?) and PRODUCT.RECORDPASSIVESTOCK = 'Y'", businessUnitId, businessUnitId,
				businessUnitId);
	}

	@Override
	public List<Product> getAllProductsPerDistributionPoint(long customerId, long distributionPointId, long departmentId, java.sql.Date date, boolean onlySER,
			boolean isORPack, boolean isFromDV) throws ServerArchipelException
	{
		// The placeholders take the customer, the date three times, the distribution point twice
		// and the date once more. A distribution point of zero or below drops the distribution
		// point condition; otherwise the product must be on that point's list and not yet inactive
		// on the date.
		return products("where" + PLPC_IN + PL_ACTIVE + ") and PRODUCT.ACTIVE = 'Y' and (? <= 0 or PRODUCT.PRODUCT_ID in (select PD.PRODUCT_ID"
				+ " from PRODUCTLISTPERDISTRIBPOINT PD where PD.DISTRIBUTIONPOINT_ID = ? and NVL(PD.DATEINACTIVE, DATE '9999-12-31') > ?))", customerId, date, date,
				date, distributionPointId, distributionPointId, date);
	}

	@Override
	public int getFulfillmentGroup(long productId) throws ServerArchipelException
	{
		// The column value is narrowed to int.
		return (int) column("FULFILLMENTGROUP", productId);
	}

	@Override
	public void storeAllModificationGroups(long productId, ArrayList modificationGroups) throws ServerArchipelException
	{
		// Every modification group of the product is deleted and the given list inserted again, so
		// a group missing from the list is removed. Groups with no id get one from
		// PRODUCTMODIFICATIONGROUP_SEQ, set on the object itself so the caller sees the new id.
		SqlRows.update("delete from PRODUCTMODIFICATIONGROUP where PRODUCT_ID = ?", productId);
		for (Object o : modificationGroups)
		{
			ProductModificationGroup group = (ProductModificationGroup) o;
			if (group.getID() <= 0)
				group.setID(getSequenceNextVal("PRODUCTMODIFICATIONGROUP_SEQ"));
			SqlRows.update("insert into PRODUCTMODIFICATIONGROUP (PRODUCTMODIFICATIONGROUP_ID, PRODUCT_ID, MODIFICATIONGROUP_ID, ACTIVE, SEQUENCENUMBER)"
					+ " values (?, ?, ?, ?, ?)", group.getID(), productId, group.getModificationGroup(), group.isActive(), group.getSequenceNumber());
		}
	}

	@Override
	public List getGarmentsForWEB(long customerId, long salespointId, long organizationId, boolean includeLaundryInfo) throws ServerArchipelException
	{
		return getMerchandiseGarmentsPerCustomer(customerId, true);
	}

	@Override
	public int getTypeOfMerchandise(long productId) throws ServerArchipelException
	{
		return (int) column("TYPEOFMERCHANDISE", productId);
	}

	@Override
	public ArrayList<BundleProduct> getAllBundleProducts(long bundleProductID, long customerID, String customerCode, boolean productsForWeb)
			throws ServerArchipelException
	{
		ArrayList<BundleProduct> al = new ArrayList<BundleProduct>();
		// Each child with a pack type above zero is loaded in full, one query per child.
		for (Long id : SqlRows.ids("select PRODUCT_ID from PRODUCT where PARENTPRODUCT_ID = ? and PACKTYPE > 0 order by CODE", bundleProductID))
			al.add(genericLoadInfo(new BundleProduct(id)));
		return al;
	}

	@Override
	public ArrayList getAllSubstituteProducts(long substituteProductID, long customerID, boolean onlyActive) throws ServerArchipelException
	{
		return products("where PRODUCT.PRODUCT_ID in (select SUBSTITUTEPRODUCT_ID from SUBSTITUTEPRODUCT where PRODUCT_ID = ?)"
				+ (onlyActive ? " and PRODUCT.ACTIVE = 'Y'" : ""), substituteProductID);
	}

	@Override
	public ArrayList getAllSubstituteSizes(long sizeSubstitutionProductID, long customerID, boolean onlyActive) throws ServerArchipelException
	{
		// Rows hold the size definition id and the substitute size definition id as two-element
		// arrays.
		return new ArrayList<Object[]>(SqlRows.rows("select SIZEDEFINITION_ID, SUBSTITUTESIZEDEFINITION_ID from SUBSTITUTESIZE where PRODUCT_ID = ?",
				sizeSubstitutionProductID));
	}

	@Override
	public void loadProductDetails(Product product, boolean writeTurnoverGroups) throws ServerArchipelException
	{
		loadProductDetails(product, writeTurnoverGroups, false);
	}

	/** Loads the product with its sizes. */
	@Override
	public void loadProductDetails(Product product, boolean writeTurnoverGroups, boolean loadCustomerProducts) throws ServerArchipelException
	{
		loadProdSizesAndProdFM(product);
	}

	@Override
	public long getNoOfCustGDefTaxChangedForProduct(long productId, long debtorId) throws ServerArchipelException
	{
		// Counts the customer's product list lines of the product.
		return SqlRows.longValue("select count(*) from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = ? and CUSTOMER_ID = ?", productId, debtorId);
	}

	@Override
	public String getLinkDescription(long productId, long languageId) throws ServerArchipelException
	{
		String code = SqlRows.string("select CODE from PRODUCT where PRODUCT_ID = ?", productId);
		String description = getDescription(productId, languageId);
		// Gives "code - description", or the code alone when there is no description in that
		// language; null when the code read is null.
		return code == null ? null : code + (description == null ? "" : " - " + description);
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long customerId, long workOrderStatus, int onlyOnPLPCActive) throws ServerArchipelException
	{
		return getGarmentsAndNonGarmentsPerCustomer(customerId, true, true, true, 0);
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long customerId, long workOrderStatus, boolean onlyOnActivePLPC, int onlyOnPLPCActive)
			throws ServerArchipelException
	{
		return getGarmentsAndNonGarmentsPerCustomer(customerId, true, true, onlyOnActivePLPC, 0);
	}

	@Override
	public BusinessUnit getProcessBusinessUnit(long productId, long customerId) throws ServerArchipelException
	{
		// The lowest process unit id among the customer's activities, or null when that id is zero
		// or below.
		return businessUnit(SqlRows.longValue("select min(PROCESSBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?", customerId));
	}

	@Override
	public Product getInfoProduct(long productID) throws ServerArchipelException
	{
		// The product by its id, or null when no row matches.
		return product("where PRODUCT.PRODUCT_ID = ?", productID);
	}

	@Override
	public TreatmentCheckScheme getTreatmentCheckScheme(long tcsId) throws ServerArchipelException
	{
		return tcsId <= 0 ? null : genericLoadInfo(new TreatmentCheckScheme(tcsId));
	}

	@Override
	public long getMaxLegacyProductCode() throws ServerArchipelException
	{
		// Only codes made of digits alone are cast and compared, so codes with letters never reach
		// the cast.
		return SqlRows.longValue("select max(cast(LEGACYPRODUCTCODE as NUMBER)) from PRODUCT where regexp_like(LEGACYPRODUCTCODE, '^[0-9]+$')");
	}

	@Override
	public ArrayList getAllStockRoomProducts(long customerId) throws ServerArchipelException
	{
		return products("where PRODUCT.PRODUCT_ID in (select PRODUCT_ID from PRODUCTSIZE where DEFAULTSTOCKROOM_ID is not null)");
	}

	@Override
	public ArrayList getCollectionToExportForLeanLift(SelectionCriteria criteria) throws ServerArchipelException
	{
		return getCollection(criteria);
	}

	/**
	 * Writes one line per product (code;description;group;active) of the code range, updated in the
	 * date range; the number of lines written.
	 */
	@Override
	public long writeExportWeekly(OutputStreamWriter file, ProxyCallbackProgressListener progressListener, java.sql.Date dateFrom, java.sql.Date dateTo,
			String codeFrom, String codeTo, boolean onlyActive, String productGroup, String businessUnit, boolean exportRetailLinens, long custId,
			String group, String type) throws ServerArchipelException
	{
		long lines = 0;
		try
		{
			// A null code bound falls back to the row's own code, leaving that side open, and a
			// null date does the same through its "? is null" test. Adding 1 to dateTo takes in
			// the whole of that day, so rows stamped at any time on dateTo are written.
			for (Product p : products("where PRODUCT.CODE between NVL(?, PRODUCT.CODE) and NVL(?, PRODUCT.CODE)" + (onlyActive ? " and PRODUCT.ACTIVE = 'Y'" : "")
					+ " and (? is null or PRODUCT.TIMESTAMP >= ?) and (? is null or PRODUCT.TIMESTAMP < ? + 1)", codeFrom, codeTo, dateFrom, dateFrom, dateTo, dateTo))
			{
				// Fields are separated by semicolons and lines end with CRLF; a null description
				// is written empty and the group as its id.
				file.write(p.getCode() + ";" + (p.getDescription() == null ? "" : p.getDescription()) + ";"
						+ (p.getProductGroup() == null ? "" : p.getProductGroup().getID()) + ";" + (p.isActive() ? "Y" : "N") + "\r\n");
				lines++;
			}
			// Flushes once after all lines; an IOException goes to ExceptionHandlerServer.handle.
			file.flush();
		}
		catch (java.io.IOException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		return lines;
	}

	@Override
	public ArrayList getProductsForProteusExport(String codeFrom, String codeTo, int typeId, boolean onlyActive) throws ServerArchipelException
	{
		// Null code bounds are open, as in the weekly export; a type id of zero or below means
		// every type.
		return products("where PRODUCT.CODE between NVL(?, PRODUCT.CODE) and NVL(?, PRODUCT.CODE) and (? <= 0 or PRODUCT.TYPEOFMERCHANDISE = ?)"
				+ (onlyActive ? " and PRODUCT.ACTIVE = 'Y'" : ""), codeFrom, codeTo, typeId, typeId);
	}

	/** The rows of the pricing statement for the product (its only parameter). */
	@Override
	public ArrayList getPricesPerProduct(PreparedStatement pricingStatement, PreparedStatement effectiveActivityStatement, long productId)
			throws ServerArchipelException
	{
		ArrayList<Object[]> al = new ArrayList<Object[]>();
		try
		{
			// The product id is the only parameter set. Each row is copied column by column into
			// an array sized from the metadata, so the caller reads values by position.
			pricingStatement.setLong(1, productId);
			try (ResultSet rs = pricingStatement.executeQuery())
			{
				int n = rs.getMetaData().getColumnCount();
				while (rs.next())
				{
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++)
						row[i] = rs.getObject(i + 1);
					al.add(row);
				}
			}
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		return al;
	}

	@Override
	public void updateExportDate(long productId) throws ServerArchipelException
	{
		// Stamps the product's export date with the server's current time.
		SqlRows.update("update PRODUCT set EXPORTDATE = ? where PRODUCT_ID = ?", new Timestamp(System.currentTimeMillis()), productId);
	}

	@Override
	public ArrayList getProductsForExportToIndaut(long customerId) throws ServerArchipelException
	{
		return onList(customerId, "");
	}

	@Override
	public ArrayList getAllProductsMinimalInfo(SelectionCriteria criteria) throws ServerArchipelException
	{
		return getCollection(criteria);
	}

	@Override
	public ArrayList getAllProductsPerProductGroupAndActivePLPC(long productGroupId, long customerId) throws ServerArchipelException
	{
		// The group id is bound after onList's four parameters.
		return onList(customerId, " and PRODUCT.PRODUCTGROUP_ID = ?", productGroupId);
	}

	@Override
	public boolean existsFinMethodSize(long finMethodId, long sizeDefinitionId) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from PRODUCTFINISHINGMETHOD where FINISHINGMETHOD_ID = ? and SIZEDEFINITION_ID = ?", finMethodId, sizeDefinitionId);
	}

	@Override
	public void loadProductDefined(Product product, long customerId) throws ServerArchipelException
	{
		loadInfo(product);
	}

	@Override
	public ArrayList getAllProductsPerTreatmentCheckScheme(long tsId, SelectionCriteria criteria) throws ServerArchipelException
	{
		return products("where PRODUCT.TREATMENTCHECKSCHEME_ID = ?", tsId);
	}

	@Override
	public ArrayList refreshProductsForConversion(long customerID, int customerSelection, java.sql.Date date, int productCategory)
			throws ServerArchipelException
	{
		// A customer id of zero or below keeps every active product; otherwise only products on
		// any of the customer's list lines, with no date check. A category of zero or below means
		// any type.
		return products("where PRODUCT.ACTIVE = 'Y' and (? <= 0 or PRODUCT.PRODUCT_ID in (select PRODUCT_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?))"
				+ " and (? <= 0 or PRODUCT.TYPEOFMERCHANDISE = ?)", customerID, customerID, productCategory, productCategory);
	}

	@Override
	public List<DTOPlpcEmblemTemplateInfo> getAllEmblemTemplatesFromPlpcForProductConversion(long customerID, long productID, int merchandiseType)
			throws ServerArchipelException
	{
		List<DTOPlpcEmblemTemplateInfo> al = new ArrayList<DTOPlpcEmblemTemplateInfo>();
		// Adds one empty DTO per distinct emblem template on the customer's lines of the product;
		// count(distinct) skips nulls, so lines with no template add none.
		for (int i = (int) SqlRows.longValue("select count(distinct EMBLEMTEMPLATE_ID) from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = ? and CUSTOMER_ID = ?",
				productID, customerID); i > 0; i--)
			al.add(new DTOPlpcEmblemTemplateInfo());
		return al;
	}

	@Override
	public boolean isUniquePoolItem(long productId) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from PRODUCT where PRODUCT_ID = ? and UNIQUEPOOLITEM = 'Y'", productId);
	}

	@Override
	public ArrayList<Product> getAllResidentialProductsForPwbWeb(long customerId, long businessUnitId) throws ServerArchipelException
	{
		return onList(customerId, "");
	}

	@Override
	public ArrayList getCollectionForProductLotNumber(long productId, String searchText, boolean showInactive, long customerId) throws ServerArchipelException
	{
		// searchText is a prefix: the bound pattern is the text followed by %, and a null text
		// becomes % alone, which matches every lot number that is not null.
		return new ArrayList<Object[]>(SqlRows.rows("select distinct LOTNUMBER from PRODUCTLOTNUMBER where PRODUCT_ID = ? and LOTNUMBER like ? order by 1",
				productId, (searchText == null ? "" : searchText) + "%"));
	}

	@Override
	public ArrayList getCollectionForProductLotNumberDetails(long contractId, long productId, String lotNumber, long portalUserId, int contractType)
			throws ServerArchipelException
	{
		// All columns of the matching lot rows, as arrays in column order.
		return new ArrayList<Object[]>(SqlRows.rows("select * from PRODUCTLOTNUMBER where PRODUCT_ID = ? and LOTNUMBER = ?", productId, lotNumber));
	}

	@Override
	public ArrayList<Product> getGarmentsForSearchOnWeb(long customerId, long businessUnitId) throws ServerArchipelException
	{
		return getMerchandiseGarmentsPerCustomer(customerId, true);
	}

	@Override
	public ArrayList<Product> getResidentialItemsForWeb(long customerId, long plpcId) throws ServerArchipelException
	{
		// A list line id of zero or below means every line of the customer.
		return onList(customerId, " and (? <= 0 or PL.PRODUCTLISTPERCUSTOMER_ID = ?)", plpcId, plpcId);
	}

	@Override
	public Product loadProdForSearchField(String searchTerm, boolean onlyActive) throws ServerArchipelException
	{
		// Matches the code regardless of case, or the legacy code exactly; with several matches
		// the first by code is returned.
		return product("where (upper(PRODUCT.CODE) = upper(?) or PRODUCT.LEGACYPRODUCTCODE = ?)" + (onlyActive ? " and PRODUCT.ACTIVE = 'Y'" : ""), searchTerm,
				searchTerm);
	}

	@Override
	public int getPackingSequence(long productId) throws ServerArchipelException
	{
		return (int) column("PACKINGSEQUENCE", productId);
	}

	@Override
	public ArrayList getAllProductsForTouchScreenSearch(SelectionCriteria criteria) throws ServerArchipelException
	{
		return getCollection(criteria);
	}

	@Override
	public Product loadProdSizesAndProdFM(Product product) throws ServerArchipelException
	{
		loadInfo(product);
		// Sizes follow SEQUENCENUMBER order and replace any list the product had; each size
		// carries only its size definition id.
		List<Object[]> sizes = SqlRows.rows("select SIZEDEFINITION_ID from PRODUCTSIZE where PRODUCT_ID = ? order by SEQUENCENUMBER", product.getID());
		List<obvatia.bl.product.ProductSize> al = new ArrayList<obvatia.bl.product.ProductSize>();
		for (Object[] r : sizes)
			al.add(new obvatia.bl.product.ProductSize(SqlRows.toLong(r[0])));
		product.setAllProductSizes(al);
		return product;
	}

	@Override
	public BusinessUnit getProcessingBUByProductGroup(long productId, long customerId) throws ServerArchipelException
	{
		return getProcessingBUByProductGroup(productId, customerId, -1);
	}

	/**
	 * The processing unit of the customer's activity that is the activity of the product's group; else the default unit given,
	 * else the customer's first processing unit.
	 */
	@Override
	public BusinessUnit getProcessingBUByProductGroup(long productId, long customerId, long defaultBusinessUnitId) throws ServerArchipelException
	{
		// The joins link the product to its group and the group to the customer's activity with
		// the same ACTIVITY_ID; min picks the lowest unit when several activities match.
		long id = SqlRows.longValue("select min(CA.PROCESSBUSINESSUNIT_ID) from CUSTOMERACTIVITIES CA join PRODUCTGROUP PG on PG.ACTIVITY_ID = CA.ACTIVITY_ID"
				+ " join PRODUCT P on P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID where P.PRODUCT_ID = ? and CA.CUSTOMER_ID = ?", productId, customerId);
		// The fallback order is the unit found, then the default unit given when above zero, then
		// the customer's first process unit from getProcessBusinessUnit. The two-argument form
		// passes -1 and so skips the default step.
		return id > 0 ? businessUnit(id) : defaultBusinessUnitId > 0 ? businessUnit(defaultBusinessUnitId) : getProcessBusinessUnit(productId, customerId);
	}

	@Override
	public Product getProductFabricInfo(long productId, long customerId) throws ServerArchipelException
	{
		return getInfoProduct(productId);
	}

	@Override
	public QualityGrade getGetDefaultSalesGrade(long productId) throws ServerArchipelException
	{
		long id = column("DEFAULTSALESGRADE_ID", productId);
		return id <= 0 ? null : genericLoadInfo(new QualityGrade(id));
	}

	@Override
	public ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIds, long plpcId) throws ServerArchipelException
	{
		ArrayList<Product> al = new ArrayList<Product>();
		// Merges the products of several customers without duplicates; a product already taken for
		// an earlier customer is skipped, so the order is by customer, then by code. Each check
		// scans the whole list built so far.
		for (Long customerId : customerIds)
			for (Product p : onList(customerId, ""))
				if (al.stream().noneMatch(o -> o.getID() == p.getID()))
					al.add(p);
		return al;
	}

	@Override
	public void updateTurnOverGroupsForProduct(Product product) throws ServerArchipelException
	{
		// A null turnover group is written as null.
		SqlRows.update("update PRODUCT set RENTTURNOVERGROUP_ID = ?, WASHTURNOVERGROUP_ID = ?, SALESTURNOVERGROUP_ID = ? where PRODUCT_ID = ?",
				product.getRentTurnoverGroup() == null ? null : product.getRentTurnoverGroup().getID(),
				product.getWashTurnoverGroup() == null ? null : product.getWashTurnoverGroup().getID(),
				product.getSalesTurnoverGroup() == null ? null : product.getSalesTurnoverGroup().getID(), product.getID());
	}

	@Override
	public ArrayList<LAProductDTO> getProductDataForLA(long productID, long customerID) throws ServerArchipelException
	{
		ArrayList<LAProductDTO> al = new ArrayList<LAProductDTO>();
		// With a product id above zero, only that product is taken, whatever the customer;
		// otherwise the customer's list products active today.
		for (Product p : productID > 0 ? products("where PRODUCT.PRODUCT_ID = ?", productID) : onList(customerID, ""))
		{
			LAProductDTO dto = new LAProductDTO();
			dto.setProductID(p.getID());
			dto.setCode(p.getCode());
			dto.setDescription(p.getDescription());
			al.add(dto);
		}
		return al;
	}

	@Override
	public ArrayList<GAProductDTO> getProductDataForGA(long productID, long customerID) throws ServerArchipelException
	{
		ArrayList<GAProductDTO> al = new ArrayList<GAProductDTO>();
		for (Product p : productID > 0 ? products("where PRODUCT.PRODUCT_ID = ?", productID) : onList(customerID, ""))
		{
			GAProductDTO dto = new GAProductDTO();
			dto.setProductID(p.getID());
			dto.setCode(p.getCode());
			dto.setDescription(p.getDescription());
			al.add(dto);
		}
		return al;
	}

	@Override
	public List<ProductDTO> getAllProductsForRA(List<Long> productIds, List<Long> customerIds, List<Long> siteIds) throws ServerArchipelException
	{
		List<ProductDTO> al = new ArrayList<ProductDTO>();
		// All active products, kept when their id is in productIds; a null or empty list keeps
		// all.
		for (Product p : products("where PRODUCT.ACTIVE = 'Y'"))
			if (in(productIds, p.getID()))
			{
				ProductDTO dto = new ProductDTO();
				dto.setId(p.getID());
				dto.setCode(p.getCode());
				dto.setDescription(p.getDescription());
				al.add(dto);
			}
		return al;
	}

	@Override
	public String getProductDescriptionForProduct(long productId) throws ServerArchipelException
	{
		return getDescription(productId, language());
	}

	@Override
	public Product getProductMinimalInfo(long productId) throws ServerArchipelException
	{
		return getInfoProduct(productId);
	}

	@Override
	public ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> productIds, long customerId) throws ServerArchipelException
	{
		ArrayList<Product> al = onList(customerId, "");
		al.removeIf(p -> !in(productIds, p.getID()));
		return al;
	}

	@Override
	public LAProductDTO getProductForLACustomerProduct(long productId) throws ServerArchipelException
	{
		// Goes through the LA query with no customer, giving the product itself or null.
		ArrayList<LAProductDTO> al = getProductDataForLA(productId, 0);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public ArrayList<Product> getAllActiveProducts(long plpcId, long customerId, java.sql.Date today, ArrayList<Long> allProductIds) throws ServerArchipelException
	{
		// Runs the dated product list query for the given day, with no group filter and only
		// active products, and then keeps the ids given.
		ArrayList<Product> al = getProductListPerCustomer(customerId, 0, 0, true, false, today);
		al.removeIf(p -> !in(allProductIds, p.getID()));
		return al;
	}

	@Override
	public boolean isAlternativeSizeReservation(long productId) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from PRODUCT where PRODUCT_ID = ? and ALTERNATIVESIZERESERVATION = 'Y'", productId);
	}

	/**
	 * Opens a sub-select that joins the aggregated supplier product sizes to their sizes and
	 * products and ends on "and ", so each caller appends one condition and the closing bracket.
	 */
	private static final String AGG = "where PRODUCT.PRODUCT_ID in (select PSAS.PRODUCT_ID from PRODSIZEAGGSUPPLPRODSIZE PSAS, AGGSUPPLIERPRODUCTSIZE ASPS,"
			+ " AGGSUPPLIERPRODUCT ASPR where PSAS.AGGSUPPLIERPRODUCTSIZE_ID = ASPS.AGGSUPPLIERPRODUCTSIZE_ID and ASPS.AGGSUPPLIERPRODUCT_ID = ASPR.AGGSUPPLIERPRODUCT_ID and ";

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplProduct(long supplySourceId) throws ServerArchipelException
	{
		return products(AGG + "ASPR.AGGSUPPLIERPRODUCT_ID = ?)", supplySourceId);
	}

	@Override
	public int getPackingSequenceForDeliveryVariations(long customerId) throws ServerArchipelException
	{
		// The highest packing sequence among the products on the customer's list lines.
		return (int) SqlRows.longValue("select max(P.PACKINGSEQUENCE) from PRODUCT P, PRODUCTLISTPERCUSTOMER PL where P.PRODUCT_ID = PL.PRODUCT_ID and PL.CUSTOMER_ID = ?",
				customerId);
	}

	/**
	 * Product conversion (as ProductMgr calls it): the product list lines and unique items of the
	 * from product (and size, when given) of the business unit's customers (by their default
	 * business unit; all for none) go to the into product (and size); with includePriceLists the
	 * general prices too. Each table's count is
	 * written as a line of the run's (jobRunID) log part (logPartID); a test run counts the lines it
	 * would convert and changes nothing else; the run commits itself (with its log lines), as the
	 * manager's transaction does not. The parameters are named as the interface names them.
	 */
	@Override
	public void convertProduct(long fromProductID, long fromSizeID, long intoProductID, long intoSizeID, long buID, boolean includePriceLists,
			boolean testRun, long logPartID, boolean isCustomerSelected, long jobRunID) throws ServerArchipelException
	{
		// The customer filter applies to the list lines and unique items only; a business unit of
		// zero or below takes every customer.
		String customers = " and (? <= 0 or CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where DEFAULTBUSINESSUNIT_ID = ?))";
		String sizes = " where PRODUCT_ID = ? and (? <= 0 or SIZEDEFINITION_ID = ?)";
		// DECODE keeps the row's size when the target size is 0 and writes the target size
		// otherwise.
		String set = " set PRODUCT_ID = ?, SIZEDEFINITION_ID = DECODE(?, 0, SIZEDEFINITION_ID, ?)";
		// Negative target sizes are clamped to 0 so that DECODE keeps the row's size for them too:
		// intoSizeID -1 keeps every size, while intoSizeID 4 writes 4.
		long into = Math.max(intoSizeID, 0);
		// Copied into an ArrayList because List.of gives an unmodifiable list and the price tables
		// may be added.
		List<String> tables = new ArrayList<String>(List.of("PRODUCTLISTPERCUSTOMER", "UNIQUEITEM"));
		if (includePriceLists)
			tables.addAll(List.of("GENERALWASHPRICE", "GENERALRENTPRICE", "GENERALSALESPRICE"));
		for (String table : tables)
		{
			// The from size is bound twice for its "? <= 0" switch; a from size of zero or below
			// converts every size of the product.
			List<Object> params = new ArrayList<Object>(List.of(fromProductID, fromSizeID, fromSizeID));
			String where = sizes;
			// The GENERAL price tables have no customer condition, so their parameters end after
			// the size.
			if (!table.startsWith("GENERAL"))
			{
				where += customers;
				params.addAll(List.of(buID, buID));
			}
			long count;
			if (testRun)
				count = SqlRows.longValue("select count(*) from " + table + where, params.toArray());
			else
			{
				// The set clause comes before the where clause, so its three values go in front.
				// For the product list this binds the into product, the target size twice, the
				// from product, the from size twice and the business unit twice.
				params.addAll(0, List.of(intoProductID, into, into));
				count = SqlRows.update("update " + table + set + where, params.toArray());
			}
			// One log line per table, carrying the count either counted or changed, at priority 1.
			AbsLogProcessJobLine line = new AbsLogProcessJobLine();
			line.setAbsLogProcessJobPart(new AbsLogProcessJobPart(logPartID));
			line.setMessage("Product conversion " + jobRunID + (testRun ? " (test run): " : ": ") + table + " " + count);
			line.setPriority(1);
			pdAbsLogProcessJobLine.create(line);
		}
		// Commits once after every table, so the changes and log lines of all tables are kept
		// together; on a test run only the log lines are written.
		Transaction.commit();
	}

	@Override
	public int getORPackContentsAllowed(long productId) throws ServerArchipelException
	{
		return (int) column("ORPACKCONTENTSALLOWED", productId);
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplModel(long supplySourceId) throws ServerArchipelException
	{
		return products(AGG + "ASPR.SUPPLIERMODEL_ID = ?)", supplySourceId);
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplProductSize(long supplySourceId) throws ServerArchipelException
	{
		return products(AGG + "ASPS.AGGSUPPLIERPRODUCTSIZE_ID = ?)", supplySourceId);
	}

	@Override
	public Product loadPackType(Product prod) throws ServerArchipelException
	{
		// Only the pack type is refreshed; the rest of the product stays as it is.
		prod.setPackType((int) column("PACKTYPE", prod.getID()));
		return prod;
	}

	@Override
	public List<DTOCode> findAllProductsForProcessBuffer(long productId, long customerId) throws ServerArchipelException
	{
		List<DTOCode> al = new ArrayList<DTOCode>();
		// A product id of zero or below keeps all the customer's list products active today; each
		// becomes a code DTO with id, code and description.
		for (Product p : onList(customerId, " and (? <= 0 or PRODUCT.PRODUCT_ID = ?)", productId, productId))
		{
			DTOCode dto = new DTOCode();
			dto.setID(p.getID());
			dto.setCode(p.getCode());
			dto.setDescription(p.getDescription());
			al.add(dto);
		}
		return al;
	}

	@Override
	public List<ItemDispenseProductDTO> getAllProducts(List<Long> productIds, long customerId) throws ServerArchipelException
	{
		List<ItemDispenseProductDTO> al = new ArrayList<ItemDispenseProductDTO>();
		// The customer's list products active today whose id is in productIds; a null or empty
		// list keeps all.
		for (Product p : onList(customerId, ""))
			if (in(productIds, p.getID()))
			{
				ItemDispenseProductDTO dto = new ItemDispenseProductDTO();
				dto.setProductID(p.getID());
				dto.setCode(p.getCode());
				dto.setDescription(p.getDescription());
				al.add(dto);
			}
		return al;
	}

	@Override
	public int getProductPackingGroup(long productId) throws ServerArchipelException
	{
		return (int) column("PACKINGGROUP", productId);
	}

	@Override
	public List<BundleProduct> getBundleProductsCollection(long productID, String shortDesc, boolean distinct) throws ServerArchipelException
	{
		// Bundle products matching productID and the code prefix shortDesc, active or not,
		// expanded to one bundle per size.
		return bundles(bundleProducts(productID, shortDesc, false));
	}

	/** One bundle product per product and size (as loadProdSizesAndProdFM, the size by its size definition id). */
	private static List<BundleProduct> bundles(List<?> products) throws ServerArchipelException
	{
		// A product with three size rows gives three bundle objects, each loaded anew and carrying
		// one size; a product with no size rows gives none. The elements are cast to Product, so
		// the list must hold products.
		List<BundleProduct> al = new ArrayList<BundleProduct>();
		for (Object p : products)
			for (Long sizeId : SqlRows.ids("select SIZEDEFINITION_ID from PRODUCTSIZE where PRODUCT_ID = ? order by SEQUENCENUMBER", ((Product) p).getID()))
			{
				BundleProduct bundle = genericLoadInfo(new BundleProduct(((Product) p).getID()));
				bundle.addProductSize(new obvatia.bl.product.ProductSize(sizeId));
				al.add(bundle);
			}
		return al;
	}

	@Override
	public List<BundleProduct> getBundleProductsCollectionForCustomer(long customerID, String plpcID, boolean onlyWebProducts) throws ServerArchipelException
	{
		// The customer's list products active today with a pack type above zero, expanded to one
		// bundle per size.
		return bundles(onList(customerID, " and PRODUCT.PACKTYPE > 0"));
	}

	@Override
	public boolean isProductScanCleanroomPair(long productId) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from PRODUCT where PRODUCT_ID = ? and SCANCLEANROOMPAIR = 'Y'", productId);
	}

	@Override
	public boolean hasRecordsToPrintingOrderFormReport(long productId, long customerID, long plpcID) throws ServerArchipelException
	{
		// A list line id of zero or below matches any line of the customer.
		return SqlRows.exists("select 1 from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = ? and CUSTOMER_ID = ? and (? <= 0 or PRODUCTLISTPERCUSTOMER_ID = ?)",
				productId, customerID, plpcID, plpcID);
	}

	@Override
	public long getProductByCode(String productCode) throws ServerArchipelException
	{
		return SqlRows.longValue("select PRODUCT_ID from PRODUCT where CODE = ?", productCode);
	}

	@Override
	public ArrayList getAllProductsPerCustomerForResidentialItems(long customerID) throws ServerArchipelException
	{
		return onList(customerID, "");
	}

	@Override
	public void loadProductORPackCode(ProductORPack productORPack) throws ServerArchipelException
	{
		productORPack.setCode(SqlRows.string("select CODE from PRODUCT where PRODUCT_ID = ?", productORPack.getID()));
	}

	@Override
	public long[] getFabricIDsForProduct(long productId) throws ServerArchipelException
	{
		// Fabric ids in ascending order, as a primitive array.
		return SqlRows.ids("select FABRIC_ID from PRODUCTFABRIC where PRODUCT_ID = ? order by FABRIC_ID", productId).stream().mapToLong(Long::longValue).toArray();
	}

	@Override
	public DTOCodeDesc[] getFabricsForProduct(long productId) throws ServerArchipelException
	{
		List<Object[]> rows = SqlRows.rows("select F.FABRIC_ID, F.CODE from FABRIC F, PRODUCTFABRIC PF where PF.FABRIC_ID = F.FABRIC_ID and PF.PRODUCT_ID = ?"
				+ " order by F.CODE", productId);
		DTOCodeDesc[] fabrics = new DTOCodeDesc[rows.size()];
		// Each fabric carries its id and code, with no description.
		for (int i = 0; i < fabrics.length; i++)
			fabrics[i] = new DTOCodeDesc(SqlRows.toLong(rows.get(i)[0]), SqlRows.str(rows.get(i)[1]), null);
		return fabrics;
	}

	@Override
	public int getTypeOfMerchandiseForContractProduct(long productId) throws ServerArchipelException
	{
		return getTypeOfMerchandise(productId);
	}

	/** The customer's linen delivery days, in weekday order. */
	@Override
	public List<DeliveryDay> getLinenDeliveryDays(long customerId) throws ServerArchipelException
	{
		List<DeliveryDay> al = new ArrayList<DeliveryDay>();
		for (Object[] r : SqlRows.rows("select DD.DELIVERYDAY_ID, DD.DAY_ID from DELIVERYDAY DD, DEPARTMENT D"
				+ " where DD.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = ? order by DD.DAY_ID", customerId))
		{
			DeliveryDay day = new DeliveryDay();
			day.setID(SqlRows.toLong(r[0]));
			day.setDays((int) SqlRows.toLong(r[1]));
			al.add(day);
		}
		return al;
	}

	@Override
	public int getTypeOfMerchandiseForPLPC(long productId) throws ServerArchipelException
	{
		return getTypeOfMerchandise(productId);
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomer(long customerId, int billingMethod, boolean isActive) throws ServerArchipelException
	{
		// The billing method follows onList's four parameters; the product's own active check is
		// added only when isActive is set.
		return onList(customerId, typeCondition(true, false) + " and PL.BILLINGMETHOD = ?" + (isActive ? " and PRODUCT.ACTIVE = 'Y'" : ""), billingMethod);
	}

	/** The language the product has a description in: the one asked for, else the lowest one. */
	@Override
	public long determineLanguageTranslateDescriptionLA(long productId, long languageId) throws ServerArchipelException
	{
		return getDescription(productId, languageId) != null ? languageId
				: SqlRows.longValue("select min(LANGUAGE_ID) from PRODUCT_DESC where PRODUCT_ID = ?", productId);
	}

	@Override
	public ArrayList dynamicGetBundleProductsCollection(SelectionCriteria criteria, long productId, String bundleCode, boolean active) throws ServerArchipelException
	{
		return new ArrayList<BundleProduct>(bundles(bundleProducts(productId, bundleCode, active)));
	}

	private ArrayList<Product> bundleProducts(long productId, String bundleCode, boolean active) throws ServerArchipelException
	{
		// Products with a pack type above zero. A product id of zero or below means any product,
		// and bundleCode is a code prefix; a null bundleCode matches every code.
		return products("where PRODUCT.PACKTYPE > 0 and (? <= 0 or PRODUCT.PRODUCT_ID = ?) and PRODUCT.CODE like ?" + (active ? " and PRODUCT.ACTIVE = 'Y'" : ""),
				productId, productId, (bundleCode == null ? "" : bundleCode) + "%");
	}

	@Override
	public ArrayList dynamicGetBundleProductsCollectionForCustomer(SelectionCriteria criteria, long customerId, String customerCode, boolean active)
			throws ServerArchipelException
	{
		return new ArrayList<BundleProduct>(bundles(onList(customerId, " and PRODUCT.PACKTYPE > 0" + (active ? " and PRODUCT.ACTIVE = 'Y'" : ""))));
	}

	@Override
	public ArrayList<Product> getAvailableMerchandiseGarmentsForContract(long plpcId, int typeOfMerchandise) throws ServerArchipelException
	{
		return products("where PRODUCT.ACTIVE = 'Y' and PRODUCT.TYPEOFMERCHANDISE = ?", typeOfMerchandise);
	}

	@Override
	public boolean existsProductForSearchField(long processedBUID, long customerID, List allowedTypesOfMerchandise) throws ServerArchipelException
	{
		// The parameters start with the customer and the business unit three times for the process
		// unit test. The type placeholders are built to match the list, so three types give "?, ?,
		// ?". A null or empty type list adds no condition.
		List<Object> params = new ArrayList<Object>(java.util.Arrays.asList(customerID, processedBUID, processedBUID, processedBUID));
		String types = "";
		if (allowedTypesOfMerchandise != null && !allowedTypesOfMerchandise.isEmpty())
		{
			types = " and PRODUCT.TYPEOFMERCHANDISE in (" + "?, ".repeat(allowedTypesOfMerchandise.size() - 1) + "?)";
			params.addAll(allowedTypesOfMerchandise);
		}
		// A business unit of zero or below matches every line, and a line with no process unit
		// matches any unit through NVL.
		return SqlRows.exists("select 1 from PRODUCTLISTPERCUSTOMER PL join PRODUCT on PRODUCT.PRODUCT_ID = PL.PRODUCT_ID where PL.CUSTOMER_ID = ?"
				+ " and (? <= 0 or NVL(PL.PROCESSBU_ID, ?) = ?)" + types, params.toArray());
	}

	@Override
	public long getSupplierID(long productId) throws ServerArchipelException
	{
		return column("SUPPLIER_ID", productId);
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomerForReplacement(long customerId) throws ServerArchipelException
	{
		return getMerchandiseGarmentsPerCustomer(customerId, false);
	}

	@Override
	public List<BPAReturnProductDTO> getProductsForReturn(String supplierNumber, String fabricType) throws ServerArchipelException
	{
		List<BPAReturnProductDTO> al = new ArrayList<BPAReturnProductDTO>();
		// SUPPLIERNUMBER is compared as text through to_char, so the supplier number string is
		// bound as given.
		for (Product p : products("where PRODUCT.SUPPLIER_ID in (select SUPPLIER_ID from SUPPLIER where to_char(SUPPLIERNUMBER) = ?)", supplierNumber))
		{
			BPAReturnProductDTO dto = new BPAReturnProductDTO();
			dto.setProductID(p.getID());
			dto.setCode(p.getCode());
			dto.setDescription(p.getDescription());
			al.add(dto);
		}
		return al;
	}

	@Override
	public Product loadParentWithCodeAndDescriptionForWeb(Product product, long languageCode) throws ServerArchipelException
	{
		// Null when the product has no parent; otherwise the parent with its description in the
		// language given.
		long parentId = getParentProductId(product.getID());
		Product parent = parentId <= 0 ? null : getInfoProduct(parentId);
		if (parent != null)
			parent.setStrDescription(getDescription(parentId, languageCode));
		return parent;
	}

	@Override
	public List<Product> getActivePLPCProducts(long customerId, List<Integer> typeCodes, java.sql.Date date, SelectionCriteria criteria)
			throws ServerArchipelException
	{
		// Runs the dated product list query without group or active filters and then keeps the
		// type codes given; a null or empty list keeps all.
		List<Product> al = getProductListPerCustomer(customerId, 0, 0, false, false, date);
		al.removeIf(p -> !in(typeCodes, p.getTypeOfMerchandise()));
		return al;
	}

	@Override
	public List<Product> getAllProductContentForCabinetService(long productId) throws ServerArchipelException
	{
		return products("where PRODUCT.PARENTPRODUCT_ID = ?", productId);
	}

	@Override
	public boolean existsVertexTaxOnlyProductForProductID(long productId) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from PRODUCT where PRODUCT_ID = ? and VERTEXTAXONLY = 'Y'", productId);
	}

	/** Marks the product a unique item service product when it has a PRODUCTUNIQUEITEMSERVICE row. */
	@Override
	public void loadUniqueItemServiceInfo(Product product)
	{
		try
		{
			// The flag is only ever set here, never cleared, so a product already flagged stays
			// flagged. A query failure is logged and leaves the flag as it was.
			product.setUniquePoolItem(product.isUniquePoolItem()
					|| SqlRows.exists("select 1 from PRODUCTUNIQUEITEMSERVICE where PRODUCT_ID = ?", product.getID()));
		}
		catch (ServerArchipelException e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Unique item service of product " + product.getID());
		}
	}

	@Override
	public void loadMaterialBudgetProtectionInfo(Product product) throws ServerArchipelException
	{
		product.setMaterialMaintenanceProtection(SqlRows.string("select MATERIALMAINTENANCEPROTECTION from PRODUCT where PRODUCT_ID = ?", product.getID()));
	}

	@Override
	public int getPackingAmount(long productId) throws ServerArchipelException
	{
		// The largest packing amount among the product's sizes.
		return (int) SqlRows.longValue("select max(PACKINGAMOUNT) from PRODUCTSIZE where PRODUCT_ID = ?", productId);
	}

	@Override
	public int getBulkPackingActiveStockType(long productId) throws ServerArchipelException
	{
		return (int) column("BULKPACKINGACTIVESTOCKTYPE", productId);
	}

	/** Reads the product's ABC code, used by billing method 6. */
	@Override
	public void loadBillingMethod6Info(Product product)
	{
		try
		{
			// A failure is logged only and leaves the ABC code as it was.
			product.setABCCode(SqlRows.string("select ABCCODE from PRODUCT where PRODUCT_ID = ?", product.getID()));
		}
		catch (ServerArchipelException e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Billing method 6 info of product " + product.getID());
		}
	}

	@Override
	public double getAutoReplacementPercentage(long productId) throws ServerArchipelException
	{
		Object o = SqlRows.value("select AUTOREPLACEMENTPERCENTAGE from PRODUCT where PRODUCT_ID = ?", productId);
		// A null column gives 0; any other value is taken as a Number.
		return o == null ? 0 : ((Number) o).doubleValue();
	}
}
