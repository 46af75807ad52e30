/*
 * Reads and writes size definitions, and answers size lookups for products, stock rooms, customer
 * product lists, billing groups and aggregated supplier products. The inherited CREATE, STORE,
 * LOAD and REMOVE statements are prepared by the base class and handed to create, store and
 * loadInfo; descriptions in every language go through the shared description helper, which must be
 * bound to SIZEDEFINITION_DESC before use. The lookup queries all go through list, which prepends
 * SELECT and binds the session language ahead of the caller's values, so each result carries only
 * the description in the current language.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for size definitions (SIZEDEFINITION, SIZEDEFINITION_DESC); the size "*"
 * stands for all sizes.
 */
@Repository
public class PDSizeDefinition extends PersistenceDelegate<SizeDefinition> implements IPDSizeDefinition
{
	/** Id, code and the description in the language bound first. */
	private static final String SELECT = "select distinct SD.SIZEDEFINITION_ID, SD.CODE, "
			+ getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION") + " from SIZEDEFINITION SD ";
	/**
	 * Subquery fragment for sizes linked to aggregated supplier product sizes of one product; the
	 * product is its only placeholder and it ends with a space, so callers append "and <one more
	 * filter> = ?" and bind the product before their own value.
	 */
	private static final String AGG = "select distinct PSAS.SIZEDEFINITION_ID from PRODSIZEAGGSUPPLPRODSIZE PSAS, AGGSUPPLIERPRODUCTSIZE ASPS, AGGSUPPLIERPRODUCT ASPR"
			+ " where PSAS.AGGSUPPLIERPRODUCTSIZE_ID = ASPS.AGGSUPPLIERPRODUCTSIZE_ID and ASPS.AGGSUPPLIERPRODUCT_ID = ASPR.AGGSUPPLIERPRODUCT_ID and PSAS.PRODUCT_ID = ? ";

	/**
	 * Loads and stores the rows of SIZEDEFINITION_DESC for a size id; it is told its table in
	 * initialize.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDSizeDefinition(final DescriptionObjectPDHelper pdDescriptionObject)
	{
		this.pdDescr = pdDescriptionObject;
		// The placeholders are in the same order as STORE (code, user, timestamp, id), which lets
		// create bind the insert through store; USEDFOREMBLEM is always written as 'N' on insert
		// and never changed by STORE.
		CREATE = "insert into SIZEDEFINITION (CODE, USEDFOREMBLEM, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID) values (?, 'N', ?, ?, ?)";
		STORE = "update SIZEDEFINITION set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SIZEDEFINITION_ID = ?";
		LOAD = "select CODE, SYSTEMUSER_ID, TIMESTAMP from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
		REMOVE = "delete from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
	}

	@PostConstruct
	public void initialize()
	{
		// Runs after injection, so the helper knows its table before any load or store reaches it.
		pdDescr.initialize("SIZEDEFINITION_DESC");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeDefinition sd) throws Exception
	{
		stmt.setLong(1, sd.getID());
		ResultSet rs = stmt.executeQuery();
		try
		{
			// A missing row is reported as an SQLException carrying the handler's no-data code
			// instead of leaving the object half filled.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			sd.setCode(rs.getString(1));
			sd.setSystemUserID(rs.getLong(2));
			sd.setTimestamp(rs.getTimestamp(3));
			// Descriptions come from a second query through the helper, keyed by the same id.
			sd.setAllDescriptions(pdDescr.loadDescriptions(sd.getID()));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, SizeDefinition sd, long sysUserID) throws Exception
	{
		// The id is taken from the table's sequence and set on the object before binding, because
		// store binds it as the fourth value.
		long id = getTableNextID(Transaction.getConnection(), "SIZEDEFINITION");
		sd.setID(id);
		store(stmt, sd, sysUserID);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SizeDefinition sd, long sysUserID) throws Exception
	{
		stmt.setString(1, sd.getCode());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, sd.getID());
		// On create this checks that the insert wrote its row; on update a count of zero means no
		// row has this id and becomes the no-data error before the descriptions are touched.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescr.storeDescriptions(sd.getID(), sysUserID, sd.getAllDescriptions());
	}

	/** The size definitions of the query that follows SELECT (the language is bound first). */
	private ArrayList<SizeDefinition> list(String whereAndOrder, Object... params) throws ServerArchipelException
	{
		// The language takes position 1 because SELECT's description subselect is the first
		// placeholder; the caller's values shift up by one, e.g. getAllSizesForConversion(5,
		// field, 7) binds {language, 5, 7}.
		Object[] all = new Object[params.length + 1];
		all[0] = getSession().getCurrentLanguage().getID();
		System.arraycopy(params, 0, all, 1, params.length);
		ArrayList<SizeDefinition> al = new ArrayList<SizeDefinition>();
		for (Object[] r : SqlRows.rows(SELECT + whereAndOrder, all))
		{
			SizeDefinition sd = new SizeDefinition(SqlRows.toLong(r[0]));
			sd.setCode(SqlRows.str(r[1]));
			// Only the current-language description is set from the subselect column; other
			// languages are not loaded here.
			sd.setAllDescriptions(getSession().getCurrentLanguage(), SqlRows.str(r[2]));
			al.add(sd);
		}
		return al;
	}

	@Override
	public long getSizeStarID() throws ServerArchipelException
	{
		// Looks up the id of the size whose code is "*", the entry that stands for every size.
		return SqlRows.longValue("select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*'");
	}

	@Override
	public SizeBillingGroup loadSizeBillingGroupForSpecificSize(long sizeID) throws ServerArchipelException
	{
		List<Object[]> rows = SqlRows.rows("select SBG.SIZEBILLINGGROUP_ID, SBG.CODE, SBG.DESCRIPTION, SBG.STANDARD from SIZEBILLINGGROUP SBG"
				+ " where SBG.SIZEBILLINGGROUP_ID in (select SIZEBILLINGGROUP_ID from SIZEBILLINGGROUPSIZE where SIZEDEFINITION_ID = ?) order by SBG.CODE", sizeID);
		// A size in no billing group yields null; when it is in several, only the first by group
		// code is returned.
		if (rows.isEmpty())
			return null;
		SizeBillingGroup sbg = new SizeBillingGroup(SqlRows.toLong(rows.get(0)[0]));
		sbg.setCode(SqlRows.str(rows.get(0)[1]));
		sbg.setDescription(SqlRows.str(rows.get(0)[2]));
		sbg.setStandard(SqlRows.yes(rows.get(0)[3]));
		return sbg;
	}

	/** The sizes of the product in the stock room (all its sizes when no stock room is given). */
	@Override
	public ArrayList getAllStockRoomSize(long locationID, long productID) throws ServerArchipelException
	{
		// The stock room is bound twice: a value of 0 or below makes the first test true and
		// returns every size of the product, e.g. locationID 0 keeps all rows, locationID 4 keeps
		// sizes whose default stock room is 4.
		return list("where SD.SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from PRODUCTSIZE where PRODUCT_ID = ?"
				+ " and (? <= 0 or DEFAULTSTOCKROOM_ID = ?)) order by SD.CODE", productID, locationID, locationID);
	}

	/** The sizes of the product on the customer's product list. */
	@Override
	public ArrayList getAllSizesForConversion(long customerID, String customerField, long productID) throws ServerArchipelException
	{
		// Only the customer and product are bound; the rows come back ordered by size code.
		return list("where SD.SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?)"
				+ " order by SD.CODE", customerID, productID);
	}

	@Override
	public SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long productID, long aggSupplierProductSizeID) throws ServerArchipelException
	{
		List<SizeDefinition> al = getAllSizesForProdSizeAggSupplProdSize(productID, aggSupplierProductSizeID);
		// Takes the first of the matching sizes in code order, or null when none match.
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long productID, long aggSupplierProductSizeID) throws ServerArchipelException
	{
		// Narrows the aggregate subquery to one aggregated supplier product size.
		return list("where SD.SIZEDEFINITION_ID in (" + AGG + "and ASPS.AGGSUPPLIERPRODUCTSIZE_ID = ?) order by SD.CODE", productID, aggSupplierProductSizeID);
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long productID, long aggSupplierProductID) throws ServerArchipelException
	{
		// Narrows it to every size of one aggregated supplier product.
		return list("where SD.SIZEDEFINITION_ID in (" + AGG + "and ASPR.AGGSUPPLIERPRODUCT_ID = ?) order by SD.CODE", productID, aggSupplierProductID);
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long productID, long supplierModelID) throws ServerArchipelException
	{
		// Narrows it to every aggregated supplier product of one supplier model.
		return list("where SD.SIZEDEFINITION_ID in (" + AGG + "and ASPR.SUPPLIERMODEL_ID = ?) order by SD.CODE", productID, supplierModelID);
	}

	@Override
	public String selectOneColumnGeneric(String sql) throws ServerArchipelException
	{
		// Runs the given SQL text unchanged, with no bound values, and returns one string value
		// from it.
		return SqlRows.string(sql);
	}
}
