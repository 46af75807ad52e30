/*
 * Reads and writes supplier products in SUPPLIERPRODUCT and answers the purchasing, grid and
 * supplier-type queries built around them. The constructor fills the inherited CREATE, STORE,
 * LOAD, REMOVE and lock SQL, and createOrStore and loadInfo bind parameters in exactly those
 * column orders. Before a create or store, a hook makes sure a delivery-day row exists; after it,
 * child prices, volume discounts and size links are stored. Collection methods read their own
 * pseudo-conditions from the SelectionCriteria and remove them before getSQLWhere turns what is
 * left into a WHERE clause, so callers see their criteria object changed. Delivery days are
 * resolved per row through loadSupplierCurrentDelDay, and current prices come from the price
 * delegate or from subqueries that pick the latest start date not after today.
 */
package obvatia.dal.product;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProdVolumeDiscountPrice;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.product.SupplierProductPrice;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDSupplierDelDays;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for SupplierProduct. Every query runs on the connection returned by
 * Transaction.getConnection, so all reads and writes of one call share the caller's transaction.
 * The four delegate fields handle the child tables: prices, volume discounts, size links and
 * delivery days.
 */
@Repository
final public class PDSupplierProduct extends PersistenceDelegate<SupplierProduct> 
												implements IPDSupplierProduct{

/**
 * Price delegate; getActualPrice(id, date) supplies the price current on a date and is called once
 * per row in getCollection and getCollectionForExternalSupplierType, and once per product in
 * loadDetails and getSupplierProductAndPriceForDate.
 */
private IPDSupplierProductPrice pdSupplierProductPrice;
/**
 * Volume-discount delegate, used in getSupplierProductAndPriceForDate to load the discounts valid
 * on the requested date.
 */
private IPDSupplierProdVolumeDiscountPrice pdVolumeDiscountPrice;
/**
 * Size-link delegate; actionsBeforeRemovePO asks it to remove every PRODUCTSIZEPERSUPPRODUCT row
 * of a supplier product before that product's own row is deleted.
 */
private IPDProductSizePerSupProduct pdProductSizePerSupProduct;
/**
 * Delivery-day delegate: loadSupplierCurrentDelDay loads existing SUPPLIERDELDAY rows through it,
 * and getOrCreateDeliveryDay creates a new row when the supplier has none for the requested day
 * count.
 */
private IPDSupplierDelDays pdSupplierDelDays;

/**
 * Oracle DECODE over the number of size links of the current SUPPLIERPRODUCT row. A count of 0
 * gives null and a count of 1 gives that single size code. Any other count gives the literal
 * '<multiple>'. For example, a product linked to sizes S and M yields '<multiple>'.
 * dynamicGetCollection selects it as the second column and reads it into sizeCode before the
 * visible columns.
 */
private static final String PRODUCT_SIZE_PER_PRODUCT = 
    "decode((select count(*)\n" + 
    "                                from PRODUCTSIZEPERSUPPRODUCT psp\n" + 
    "                               where psp.supplierproduct_id =\n" + 
    "                                     SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" + 
    "                              0,\n" + 
    "                              null,\n" + 
    "                              1,\n" + 
    "                              (select s.code\n" + 
    "                                 from sizedefinition           s,\n" + 
    "                                      PRODUCTSIZEPERSUPPRODUCT pssp\n" + 
    "                                where s.sizedefinition_id =\n" + 
    "                                      pssp.sizedefinition_id\n" + 
    "                                  and pssp.supplierproduct_id =\n" + 
    "                                      SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" + 
    "                              '<multiple>')";

/**
 * Fills the SQL strings used by the inherited persistence machinery. The placeholder order in each
 * string must match the binding order in createOrStore and loadInfo, so a column added here needs
 * the matching bind added there.
 */
public PDSupplierProduct() throws ServerArchipelException{
	// Has 17 placeholders: the new id comes first, then the 16 values in the order createOrStore
	// binds them. The deliverydays column receives the day count and supplierdelday_id the id of
	// the SUPPLIERDELDAY row.
	CREATE = "insert into SUPPLIERPRODUCT " +
			 "(supplierproduct_id, supplier_id, supplierproductcode, supplierproductdescription, suppliersizecode " +
			 "\t,  deliverydays, supplierdelday_id, minorderqty, boxquantity, uniqueitem, active " +
			 "\t, remark, systemuser_id, timestamp, packing, turnovergroup_id, transportchargepercentage) values " +
			 "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	// Uses the same 16 value columns as CREATE, without the id; the id is bound last, as the 17th
	// parameter, for the WHERE clause.
	STORE = "update SUPPLIERPRODUCT set supplier_id = ?, supplierproductcode = ?, " +
			"supplierproductdescription = ?, " +
			"suppliersizecode = ?,  " +
			" deliverydays = ?, supplierdelday_id = ? ," +
			" minorderqty = ?, boxquantity = ?, uniqueitem = ?, " +
			" \tactive = ?, " +
			"remark = ?, systemuser_id = ?, " +
			"timestamp = ? , packing = ? , turnovergroup_id = ? , transportchargepercentage = ? " +
			"  where supplierproduct_id = ?";
	// Has two placeholders: the first is the date inside the price subquery, which loadInfo binds
	// to today, and the second is the id. The last column is the latest price start date on or
	// before that date, or null when the product has no such price. Column 1 is the id, which
	// loadInfo skips by starting at 2.
	LOAD = "select supplierproduct_id, supplier_id, supplierproductcode, supplierproductdescription, suppliersizecode " +
		 	"\t, supplierdelday_id, minorderqty, boxquantity, uniqueitem, active " +
		 	"\t, remark, systemuser_id, timestamp , packing , turnovergroup_id" +
		 	" , transportchargepercentage " +
		 	" , (select max(x.startdate) from supplierproductprice x \n" +
          	"                         where x.supplierproduct_id = supplierproduct.supplierproduct_id and \n" +
          	"                               x.startdate <= ?) from SUPPLIERPRODUCT "	+
          	"where supplierproduct_id = ? ";
	REMOVE = "delete from SUPPLIERPRODUCT where supplierproduct_id = ?";
	// FOR UPDATE locks the selected row until the surrounding transaction ends, while returning
	// its last writer and write time.
	LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIERPRODUCT " +
							"where supplierproduct_id = ? " +
							" for update";
	// Three entries, one per extra-column flag that dynamicGetCollection reads right after the
	// size code. When the second flag is set, the next result column is taken as a supplier id;
	// SUPPLIERPRODUCT.SUPPLIER_ID is named at the end of the second entry.
	additionalColumnsByRowNum	=	new Object[][] {{11,12,13,14,"-1"},{16,17,22,18,15,21,"SUPPLIERPRODUCT.SUPPLIER_ID"},{15,"-1"}};
}

/**
 * Returns fully populated supplier products with their current price, and optionally supplier
 * header fields and size links. The pseudo-conditions onlyUsed, showJustNotUsed,
 * selectAlsoSupplier, selectForStockRoomID, selectAlsoProductSize, filterOnProductSize,
 * onlyFirstRow, productgroup_id, product and sizeDefinition are read and removed from sc, so that
 * getSQLWhere only sees real column conditions. The supplier condition stays in sc. Failures go to
 * ExceptionHandlerServer; if that returns, the result is null or a partly filled list.
 */
@Override
public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList al = null;
	Language crtLanguage = getSession().getCurrentLanguage(); 
	long languageID = crtLanguage.getID();
	String curLang = String.valueOf(languageID);
	Supplier supplier = null;
	boolean showJustUsed = false;
	// A supplier condition whose value is null or -1 or less loads nothing. The condition is only
	// read here, not removed.
	if (sc!= null){
		long suppID = -1;
		SelectionCriteria.ConditionObject co = sc.getConditionForField("supplier");
		if (co != null){
			if (co.value != null){
				suppID = ((Long)co.value).longValue();
			}
			if (suppID > -1){
				supplier = new Supplier(suppID);
				genericLoad(supplier);
			}
		}
	}
	// Each flag below follows the same pattern: read it, then remove its condition. A condition
	// that is present with a null value keeps the default false.
	SelectionCriteria.ConditionObject co = sc.getConditionForField("onlyUsed");
	if (co != null){
		if (co.value != null){
			showJustUsed = ((Boolean)co.value).booleanValue();
		}
		sc.removeCondition(co);
	}
	boolean showJustNotUsed = false;
	co = sc.getConditionForField("showJustNotUsed");
	if (co != null){
		if (co.value != null){
			showJustNotUsed = ((Boolean)co.value).booleanValue();
		}
		sc.removeCondition(co);
	}
	boolean selectAlsoSupplier = false;
	co = sc.getConditionForField("selectAlsoSupplier");
	if (co != null){
		if (co.value != null){
			selectAlsoSupplier = ((Boolean)co.value).booleanValue();
		}
		sc.removeCondition(co);
	}
	long selectForStockRoomID = -1;
	// The value must be a non-null Long; -1 means no stockroom filter.
	co = sc.getConditionForField("selectForStockRoomID");
	if (co != null){
		selectForStockRoomID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	boolean selectAlsoProductSize = false;
	co = sc.getConditionForField("selectAlsoProductSize");
	if (co != null){
		if (co.value != null){
			selectAlsoProductSize = ((Boolean)co.value).booleanValue();
		}
		sc.removeCondition(co);
	}

	boolean filterOnProductSize = false;
	co = sc.getConditionForField("filterOnProductSize");
	if (co != null){
		if (co.value != null){
			filterOnProductSize = ((Boolean)co.value).booleanValue();
		}
		sc.removeCondition(co);
	}
	// if present, only the first row of the result is returned
	boolean onlyFirstRow = false;
	co = sc.getConditionForField("onlyFirstRow");
	if (co != null){
		// Only the presence of the condition counts, so even a FALSE value limits the result to
		// one row.
		onlyFirstRow = true;
		sc.removeCondition(co);
	}
	// The product group, product and size filters each expect a Long value. -1 means absent, and
	// each is removed from sc before getSQLWhere runs.
	long productGroupID = -1; 
	if ((sc.getConditionForField("productgroup_id") != null)){
		productGroupID = ((Long)sc.getConditionForField("productgroup_id").value).longValue();
		sc.removeCondition(sc.getConditionForField("productgroup_id"));
	}
	long productID = -1; 
	if ((sc.getConditionForField("product") != null)){
		productID = ((Long)sc.getConditionForField("product").value).longValue();
		sc.removeCondition(sc.getConditionForField("product"));
	}
	long sizeID = -1; 
	if ((sc.getConditionForField("sizeDefinition") != null)){
		sizeID = ((Long)sc.getConditionForField("sizeDefinition").value).longValue();
		sc.removeCondition(sc.getConditionForField("sizeDefinition"));
	}
	try{
		// The fixed column positions are read by index below: 1 id, 5 delivery-day id, 13 supplier
		// id, 14 turnover group, 15 packing, 16 transport percentage. DISTINCT collapses the
		// duplicate rows that the size-link join of filterOnProductSize produces, one per linked
		// size.
		String sqlColumns = "SELECT distinct SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID, " +
				"SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE, " +
				"SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION, " +
				"SUPPLIERPRODUCT.SUPPLIERSIZECODE, " +
				"SUPPLIERPRODUCT.SUPPLIERDELDAY_ID, " +
				"SUPPLIERPRODUCT.MINORDERQTY, " +
				"SUPPLIERPRODUCT.BOXQUANTITY, " +
				"SUPPLIERPRODUCT.UNIQUEITEM,  " +
				"SUPPLIERPRODUCT.ACTIVE, " +
				"SUPPLIERPRODUCT.REMARK, " +
				"SUPPLIERPRODUCT.SYSTEMUSER_ID, " +
				"SUPPLIERPRODUCT.TIMESTAMP, " +
				"SUPPLIERPRODUCT.SUPPLIER_ID, " +
				"SUPPLIERPRODUCT.TURNOVERGROUP_ID, " +
				"SUPPLIERPRODUCT.PACKING, " +
				"SUPPLIERPRODUCT.TRANSPORTCHARGEPERCENTAGE ";
		String sqlTables = " FROM SUPPLIERPRODUCT ";
		// Starting with 0=0 lets every optional filter append itself with AND, whichever
		// combination is present.
		String sqlWhere = " WHERE 0=0 ";
		String sqlWhereSC = getSQLWhere(sc);
		if (sqlWhereSC != null){
			sqlWhere += " AND " + sqlWhereSC;
		}
		String sqlOrderBy = " ORDER BY ";
		// Adds supplier number, name and currency as columns 17 to 19, which the row loop reads
		// after the fixed ones. It also makes supplier number the first sort key, giving
		// SUPPLIERNUMBER, SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE.
		if (selectAlsoSupplier){
			sqlColumns += ", SUPPLIER.SUPPLIERNUMBER, SUPPLIER.NAME, SUPPLIER.CURRENCY_ID ";
			sqlTables += ", SUPPLIER ";
			sqlWhere += " and SUPPLIER.SUPPLIER_ID = SUPPLIERPRODUCT.SUPPLIER_ID ";
			sqlOrderBy += "SUPPLIER.SUPPLIERNUMBER, ";
		}
		if (filterOnProductSize){
			sqlTables += ", PRODUCTSIZEPERSUPPRODUCT ";
			sqlWhere += " and PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID ";
		}
		// onlyUsed keeps products with at least one size link, and showJustNotUsed keeps those
		// with none. Setting both yields an empty result.
		if (showJustUsed == true) {
			sqlWhere = sqlWhere .concat(" AND SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID in  (select distinct PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID from PRODUCTSIZEPERSUPPRODUCT ) ");
		}
		if (showJustNotUsed == true) {
			sqlWhere = sqlWhere .concat(" AND SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID not in  (select distinct PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID from PRODUCTSIZEPERSUPPRODUCT ) ");
		}			
		// Restricts the result to suppliers linked to the stockroom through STOCKROOMSUPPLIER. The
		// id is written into the SQL text as a number, not bound.
		if (selectForStockRoomID != -1) {
			sqlWhere = sqlWhere .concat(" AND SUPPLIERPRODUCT.SUPPLIER_ID IN  (SELECT SUPPLIER_ID FROM STOCKROOMSUPPLIER WHERE STOCKROOM_ID = " + selectForStockRoomID + " ) ");
		}	
		
		// Keeps a supplier product when at least one of its size links points to a product in the
		// given group.
		if(productGroupID != -1){
			sqlWhere = sqlWhere +
			" and Exists (select 1 from  ProductSizePerSupProduct pssp, product p " +
			"where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " +
			" and pssp.product_id=p.product_id " +
			"and p.ProductGroup_ID =  " + productGroupID +
			" )";
		}
		// When only a size is given, the subquery filters on the size alone.
		if(productID != -1 || sizeID != -1){
			// Each id is written into the subquery only when it is set. For example, productID 5
			// with sizeID -1 gives "and pssp.Product_Id = 5" followed by a blank, so any size of
			// product 5 matches.
			sqlWhere = sqlWhere +
			" and Exists (select 1 from  ProductSizePerSupProduct pssp " +
			" where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " + 
			(productID != -1 ? " and pssp.Product_Id =  " + productID : " ") +
			(sizeID != -1 ? " and pssp.Sizedefinition_Id =  " + sizeID : " ") +
			" )";
		}
		sqlOrderBy += "SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE";
		String sqlStatement = sqlColumns + sqlTables + sqlWhere + sqlOrderBy;
		// Binding starts at 1 because every other filter value is written into the SQL text; the
		// placeholders from getSQLWhere are the only ? in the statement.
		int startBindingFrom = 1;
		stmt = con.prepareStatement(sqlStatement);
		// sqlWhere starts as " WHERE 0=0 " and is never null, so this always binds the criteria
		// values.
		if ( sqlWhere != null )
			doBindVariables( startBindingFrom, stmt, sc );
		rs = stmt.executeQuery();
		// The fetch size only serves as the initial capacity of the list.
		al = new ArrayList( rs.getFetchSize() );
		while ( rs.next() ) {
			SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(1), false);
			Supplier supp = new Supplier(rs.getLong(13));
			// Resolves the delivery day from column 5; each non-null id costs one delegate lookup
			// per row.
			SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, 5);
			
			// setFields takes the positional values of columns 2 to 10, the supplier, and then
			// packing (15) and transport percentage (16) as the last two arguments.
			supplierproduct.setFields(
				rs.getString(2),
				rs.getString(3),
				rs.getString(4),
				sdd,
				rs.getLong(6),
				rs.getLong(7),
				"Y".equals(rs.getString(8)), 
				"Y".equals(rs.getString(9)),		
				rs.getString(10),
				supp,
				rs.getInt(15),
				rs.getInt(16)
			);
			supplierproduct.setSystemUserID(rs.getLong(11));
			supplierproduct.setTimestamp(rs.getTimestamp(12));
			// wasNull tells a null group from id 0; a null group leaves the turnover group unset
			// instead of creating a group with id 0.
			long turnOverGrpID = rs.getLong(14);
			if (!rs.wasNull()){
				supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
			}	
			// 17 is the first column after the 16 fixed ones, so the supplier columns are read
			// only when selectAlsoSupplier added them.
			int idx = 17;
			if (selectAlsoSupplier){
				supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
				supplierproduct.getSupplier().setName(rs.getString(idx++));
				supplierproduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
			}
			// Fetches the price current today through the delegate, so every row costs one extra
			// query.
			supplierproduct.setActualPrice(pdSupplierProductPrice.getActualPrice(
							supplierproduct.getID(), new Date(System.currentTimeMillis())));
			if (selectAlsoProductSize)
				supplierproduct.setAllProductSizes(genericLoadAll( supplierproduct.getID(), ProductSizePerSupProduct.class) );
			al.add( supplierproduct );
			// The break comes after the first row is added. The query itself is not limited, so
			// the database still evaluates the full statement.
			if (onlyFirstRow)
				break;
		}
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return al;
}


/**
 * Builds a grid query that returns only the visible columns. buildSQLStatement removes its own
 * pseudo-conditions and returns the FROM and WHERE part, and persistenceDelegateHelper wraps it
 * with the select list for 24 column indexes. In count mode the list holds one Long, the row
 * count. Otherwise each row becomes a partly filled SupplierProduct whose fields depend on the
 * column flags. The preferred-supplier flag is set on every row.
 */
@Override
public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	PreparedStatement stmtForRoute = null;
	ResultSet rs = null;
	ResultSet rsForRoute = null;
	ArrayList al = null;
	// Runs before the supplier lookup, so the product, size and code pseudo-conditions are already
	// gone from sc when it is examined.
	String sqlStatement = buildSQLStatement(sc);
	boolean noSupplier = false;
	Supplier supplier = null;
	// With a supplier condition, the loaded supplier is attached to every row. Without one,
	// noSupplier makes each row take its supplier from the per-row cache below.
	if (sc!= null){
		long suppID = -1;
		SelectionCriteria.ConditionObject co = sc.getConditionForField("supplier");
		if (co != null){
			if (co.value != null){
				suppID = ((Long)co.value).longValue();
			}
			if (suppID > -1){
				supplier = new Supplier(suppID);
				genericLoad(supplier);
			}
		}
		else {
			noSupplier = true;
		}
	}	
	// Forces column index 16 into the visible set of sc, which changes the caller's criteria; the
	// contains check keeps it from being added twice.
	if(!(sc.getVisibleColumns().contains(new Integer(16))))
		sc.getVisibleColumns().add(new Integer(16));		
	// Holds one flag per index 0 to 23 of getDBColumnNameByIndex. The row loop reads a result
	// column only when its flag is set.
	boolean[] columns = getVisibleColumns(sc, 24);
	boolean[] extraColumns = getVisibleAdditionalColumns(sc);

	// The id and the size-code DECODE are always the first two selected columns, which is why the
	// row loop reads them before any flagged column.
	String sqlToExecute = persistenceDelegateHelper
	.prepareDynamicSqlWithOrderByAliases(sc, sqlStatement,
			/*selectList*/
			"SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID, " + PRODUCT_SIZE_PER_PRODUCT
			, /*selectList2*/ "SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID", /*paginationModeSelectList*/ null, /*paginationModeSelectList2*/ null,
			24//columnNo
			,this
	     )
	     ;
	try{
		stmt = con.prepareStatement(sqlToExecute);
		// Columns 12 and 14 each carry one language placeholder, and 15 and 23 one date
		// placeholder each. They are bound in column order. For example, with 12 and 15 visible,
		// ?1 is the language id, ?2 is today, and criteria binding starts at 3. In count mode none
		// are bound, so the count statement must carry none of these placeholders.
		int index = 1;
		if(!isCountSelect(sc) && columns[12])
			stmt.setLong(index++, this.getSession().getCurrentLanguage().getID());
		if(!isCountSelect(sc) && columns[14])
			stmt.setLong(index++, this.getSession().getCurrentLanguage().getID());
		if(!isCountSelect(sc) && columns[15])
			stmt.setDate(index++, new Date(System.currentTimeMillis()));
		if(!isCountSelect(sc) && columns[23])
			stmt.setDate(index++, new Date(System.currentTimeMillis()));
		if( getSQLWhere(sc) != null ){
			doBindVariables( index, stmt, sc );
		}
		// Called after the criteria binds, so its placeholders must follow theirs in the
		// statement.
		doBindRowLoadVariables(stmt, sc);
		rs = stmt.executeQuery();
		al = new ArrayList( rs.getFetchSize() );
		// A count select puts the count in its first column and returns it at once as a
		// one-element list.
		if (isCountSelect(sc) && rs.next()){
			al.add(new Long(rs.getLong(1)));
			return al;
		}
		// Caches suppliers by id so each distinct supplier is loaded once per call; 100 rows from
		// 3 suppliers cost 3 loads.
		Map<Long,Supplier> hmSupplier = new HashMap<Long, Supplier>();
		while (rs.next()) { 

			// Clearing supplier for each row makes the cache lookup below run again, so one row's
			// supplier is not reused for the next.
			if (noSupplier) {
				supplier = null;
			}
			int idx = 1;
			long id = rs.getLong(idx++);
			SupplierProduct supplierproduct = new SupplierProduct(id, false);
			// Holds null, the single linked size code, or '<multiple>', as computed by
			// PRODUCT_SIZE_PER_PRODUCT. Column 13 overwrites it when that column is visible.
			String sizeCode = rs.getString(idx++);
				// Consumes the first extra column and starts an empty size list, which the product
				// and size block below adds to.
				if (extraColumns[0]){
					id= rs.getLong(idx++);
					supplierproduct.setAllProductSizes(new ArrayList());
				}
				// The second extra column is the supplier id. It is loaded through genericLoad
				// only when no supplier came from the criteria and the id is not yet cached.
				if (extraColumns[1]){
					id= rs.getLong(idx++);
					if (supplier==null){
						if (hmSupplier.get(id)==null){
							supplier=new Supplier(id);
							genericLoad(supplier);
							hmSupplier.put(id, supplier);
						}
						else {
							supplier = hmSupplier.get(id);
						}
					}
					supplierproduct.setSupplier(supplier);
				}
				// Skips the third extra column and gives the product a price object with id -1 and
				// price 0.0. Column 15 below writes its value into that object.
				if (extraColumns[2]){
					idx++;
					supplierproduct.setActualPrice(new SupplierProductPrice(-1, 0.0));
				}
				// Columns 0 to 10 are read in index order, and idx advances once per visible
				// column. The read order must therefore match the SELECT order that the helper
				// builds from getDBColumnNameByIndex.
				if(columns[0])
					supplierproduct.setSupplierProductCode(rs.getString(idx++));
				if(columns[1])
					supplierproduct.setSupplierProductDescription(rs.getString(idx++));
				if(columns[2])
					supplierproduct.setSupplierSizeCode(rs.getString(idx++));
				if(columns[3])
					supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
				if(columns[4])
					supplierproduct.setMinOrderQty(rs.getLong(idx++));
				if(columns[5])
					supplierproduct.setBoxQuantity(rs.getLong(idx++));
				if(columns[6])
					supplierproduct.setUnique("Y".equalsIgnoreCase(rs.getString(idx++)));
				if(columns[7])
					supplierproduct.setActive("Y".equalsIgnoreCase(rs.getString(idx++)));			
				if(columns[8])
					supplierproduct.setRemark(rs.getString(idx++));
				if(columns[9])
					supplierproduct.setSystemUserID(rs.getLong(idx++));
				if(columns[10])
					supplierproduct.setTimestamp(rs.getTimestamp(idx++));

				// Columns 11 to 14 come from DECODE subqueries. Each is null without a size link,
				// the value when there is exactly one link, and 'multiple' when there are several.
				String productCode = null;
				if(columns[11])
					productCode = rs.getString(idx++);
				String productDesc = null;
				if(columns[12])
					productDesc = rs.getString(idx++);
				if(columns[13])
					sizeCode = rs.getString(idx++);
				String sizeDesc = null;
				if(columns[14])
					sizeDesc = rs.getString(idx++);
				// When any of the four values is present, one ProductSizePerSupProduct with id -1
				// is appended to hold the product and size code and description in the current
				// language.
				if(productCode!=null||
					   productDesc!=null||
					   sizeCode!=null||
					   sizeDesc!=null
					   ){
					if (supplierproduct.getAllProductSizes() == null)
						supplierproduct.setAllProductSizes(new ArrayList<ProductSizePerSupProduct>());
					supplierproduct.getAllProductSizes()
					.add(new ProductSizePerSupProduct(-1, 
							supplier.getID(), 
							new DTOCodeDesc(-1, productCode,
									new DescriptionObject(' ', getSession().getCurrentLanguage(), productDesc)), 
									new DTOCodeDesc(-1, sizeCode,
											new DescriptionObject(' ', getSession().getCurrentLanguage(), sizeDesc)), 'X'));
				}
			// Column 15 is the purchase price with the latest start date on or before the bound
			// date. It is written into the actual price the product already holds.
			if(columns[15]){
				supplierproduct.getActualPrice().setPrice(rs.getDouble(idx++));
			}

			// Column 20 reads the same SUPPLIERDELDAY_ID as column 3, so when both are visible
			// this later read is the one kept.
			if(columns[20]){
				supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
			}
			if(columns[23]){
				supplierproduct.setStartDate(rs.getDate(idx++));
			}
			// getPreferredSupplierForProduct returns the supplier of the product behind the first
			// size link, or -1 when there is none. Rows without a link are therefore marked not
			// preferred. This costs one query per row.
			supplierproduct.setPreferedSupplier(
					this.getPreferredSupplierForProduct(supplierproduct.getID())==supplierproduct
					.getSupplier().getID());
				al.add( supplierproduct );
		}
	}catch (RuntimeException e){
		throw e;
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		// Errors from closing are also handed to the handler, so they do not replace an exception
		// already in flight.
		try {
			DbUtils.close( rs, stmt );
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
	}
	return al;
}

/**
 * Returns only the FROM and WHERE text, with no SELECT. It removes onlyUsed,
 * selectAlsoProductSize, productgroup_id, product, sizeDefinition, sizeCode, productCode and
 * productDescription from sc before getSQLWhere sees the rest. The three text filters are turned
 * into predicates by getOneWhereClause against getDBColumnByProperty columns. They are placed
 * inside an EXISTS subquery that joins product and sizedefinition, so references such as
 * PRODUCT.CODE or SIZEDEFINITION.CODE resolve there.
 */
private String buildSQLStatement(SelectionCriteria sc){
		
			Language crtLanguage = getSession().getCurrentLanguage(); 
			long languageID = crtLanguage.getID();
			String curLang = String.valueOf(languageID);
			boolean showJustUsed = false;
			SelectionCriteria.ConditionObject co = sc.getConditionForField("onlyUsed");
			if (co != null){
				if (co.value != null){
					showJustUsed = ((Boolean)co.value).booleanValue();
				}
				sc.removeCondition(co);
			}
			// Read and removed so the condition does not reach getSQLWhere; its value is not used
			// by the query built here.
			boolean selectAlsoProductSize = false;
			co = sc.getConditionForField("selectAlsoProductSize");
			if (co != null){
				if (co.value != null){
					selectAlsoProductSize = ((Boolean)co.value).booleanValue();
				}
				sc.removeCondition(co);
			}
			long productGroupID = -1; 
			if ((sc.getConditionForField("productgroup_id") != null)){
				productGroupID = ((Long)sc.getConditionForField("productgroup_id").value).longValue();
				sc.removeCondition(sc.getConditionForField("productgroup_id"));
			}
			long productID = -1; 
			if ((sc.getConditionForField("product") != null)){
				productID = ((Long)sc.getConditionForField("product").value).longValue();
				sc.removeCondition(sc.getConditionForField("product"));
			}
			long sizeID = -1; 
			if ((sc.getConditionForField("sizeDefinition") != null)){
				sizeID = ((Long)sc.getConditionForField("sizeDefinition").value).longValue();
				sc.removeCondition(sc.getConditionForField("sizeDefinition"));
			}
			// Each text condition keeps the caller's field, operator and value, and is rendered as
			// a complete predicate string for the subquery. The condition is then removed from sc.
			String sizeCode = null; 
			if ((sc.getConditionForField("sizeCode") != null)){
				int relOperator = sc.getConditionForField("sizeCode").relOperator;
				String fieldName= sc.getConditionForField("sizeCode").field;
				String propertyName  = getDBColumnByProperty(fieldName);
				sizeCode = getOneWhereClause(fieldName,propertyName, relOperator, (String)sc.getConditionForField("sizeCode").value, true);
				sc.removeCondition(sc.getConditionForField("sizeCode"));
			}
			String productCode = null; 
			if ((sc.getConditionForField("productCode") != null)){
				int relOperator = sc.getConditionForField("productCode").relOperator;
				String fieldName= sc.getConditionForField("productCode").field;
				String propertyName  = getDBColumnByProperty(fieldName);
				productCode = getOneWhereClause(fieldName,propertyName, relOperator, (String)sc.getConditionForField("productCode").value, true);
				sc.removeCondition(sc.getConditionForField("productCode"));
			}
			String productDescr = null; 
			if ((sc.getConditionForField("productDescription") != null)){
				int relOperator = sc.getConditionForField("productDescription").relOperator;
				String fieldName= sc.getConditionForField("productDescription").field;
				String propertyName  = getDBColumnByProperty(fieldName);
				productDescr = getOneWhereClause(fieldName,propertyName, relOperator, (String)sc.getConditionForField("productDescription").value, true);
				sc.removeCondition(sc.getConditionForField("productDescription"));
			}
			String sqlTables = " FROM SUPPLIERPRODUCT ";
			String sqlWhere = " WHERE 0=0 ";
			String sqlWhereSC = getSQLWhere(sc);
			if (sqlWhereSC != null){
				sqlWhere += " AND " + sqlWhereSC;
			}
			if (showJustUsed == true) {
				sqlWhere = sqlWhere .concat(" AND SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID in  (select distinct PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID from PRODUCTSIZEPERSUPPRODUCT ) ");
			}

			if(productGroupID != -1){
				sqlWhere = sqlWhere +
				" and Exists (select 1 from  ProductSizePerSupProduct pssp, product p " +
				"where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " +
				" and pssp.product_id=p.product_id " +
				"and p.ProductGroup_ID =  " + productGroupID +
				" )";
			}
			// A single product-code condition gives an EXISTS that joins the size link to product
			// and sizedefinition and adds " and " plus that predicate. Ids that are not set
			// contribute only a blank.
			if(productID != -1 || sizeID != -1 || sizeCode != null|| productCode != null|| productDescr != null){
				sqlWhere = sqlWhere +
				" and Exists (select 1 from  ProductSizePerSupProduct pssp, product , sizedefinition  "  +
				" where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " + 
				" and pssp.product_id = product.product_id " +
				" and pssp.sizedefinition_id = sizedefinition.sizedefinition_id " +
				(productID != -1 ? " and pssp.Product_Id =  " + productID :" ") +
				(sizeID != -1 ? " and pssp.Sizedefinition_Id =  " + sizeID : " ") +
				(sizeCode != null ? " and " + sizeCode : " ") +
				(productCode != null ? " and " + productCode : " ") +
				(productDescr != null ? " and " + productDescr : " ") +
				" )";
			}
			String sqlStatement =  sqlTables + sqlWhere;
			return sqlStatement;

}


/**
 * Maps grid column indexes to SQL expressions. Indexes 16 to 19, 21, 22 and any other index return
 * an empty string. Expressions 12, 14, 15 and 23 contain exactly one ? each, which
 * dynamicGetCollection binds in that index order.
 */
@Override
public String getDBColumnNameByIndex(int index) {
	switch (index) {
	case 0:  return "SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE";
	case 1:  return "SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION";
	case 2:  return "SUPPLIERPRODUCT.SUPPLIERSIZECODE";
	case 3:  return "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID";
	case 4:  return "SUPPLIERPRODUCT.MINORDERQTY";
	case 5:  return "SUPPLIERPRODUCT.BOXQUANTITY";
	case 6:  return "SUPPLIERPRODUCT.UNIQUEITEM";
	case 7:  return "SUPPLIERPRODUCT.ACTIVE";			
	case 8:  return "SUPPLIERPRODUCT.REMARK";
	case 9:  return "SUPPLIERPRODUCT.SYSTEMUSER_ID";
	case 10:  return "SUPPLIERPRODUCT.TIMESTAMP";
	// Returns null without a size link, the linked product code with exactly one link, and
	// 'multiple' otherwise.
	case 11: return "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
                    "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
                    "                        1, (select p.code from product p, PRODUCTSIZEPERSUPPRODUCT pssp where p.product_id = pssp.product_id and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
                    "                        'multiple')";
	// The ? is the language id for the product description; dynamicGetCollection binds it when
	// column 12 is visible.
	case 12: return "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
                    "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
                    "                        1, (select pdesc.description from product p, product_desc pdesc, PRODUCTSIZEPERSUPPRODUCT pssp where p.product_id = pssp.product_id and p.product_id = pdesc.product_id and pdesc.language_id = ? and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
                    "                        'multiple')";
	case 13: return "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
                    "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
                    "                        1, (select s.code from sizedefinition s, PRODUCTSIZEPERSUPPRODUCT pssp where s.sizedefinition_id = pssp.sizedefinition_id and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
                    "                        'multiple')";
	// The ? is the language id for the size description, bound when column 14 is visible.
	case 14: return "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
                    "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
                    "                        1, (select sdesc.description from sizedefinition s, sizedefinition_desc sdesc, PRODUCTSIZEPERSUPPRODUCT pssp where s.sizedefinition_id = pssp.sizedefinition_id and s.sizedefinition_id = sdesc.sizedefinition_id and sdesc.language_id = ? and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
                    "                        'multiple')";
	// Price whose start date is the latest one on or before the bound date; null when no price
	// started by then. Example: prices starting in January and June, bound date in March, gives
	// the January price.
	case 15: return " (select spp.purchaseprice " + 
                    " from supplierproductprice spp " + 
                    " where spp.supplierproduct_id = supplierproduct.supplierproduct_id and " + 
                    "       spp.startdate = (select max(x.startdate) from supplierproductprice x " + 
                    "                         where x.supplierproduct_id = supplierproduct.supplierproduct_id and " + 
                    "                               x.startdate <= ?))" +
                    " ";
	// Reads the same delivery-day id column as index 3.
	case 20: return "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID";
	// Start date of the price that column 15 selects; its ? is also a date.
	case 23: return "(select max(x.startdate) from supplierproductprice x \n" +
                    "                         where x.supplierproduct_id = supplierproduct.supplierproduct_id and \n" +
                    "                               x.startdate <= ?)";

	default: return "";
	}
}


/**
 * Fills po from the LOAD statement: today is bound to the price-date placeholder and the id
 * second. When no row matches, it throws a SQLException carrying the NO_DATA_FOUND code, so a
 * missing id fails instead of leaving po blank.
 */
public void loadInfo(PreparedStatement stmt, SupplierProduct po) throws Exception {
	int index = 1;
	SupplierProduct supplierproduct = po;
	ResultSet rs = null;
	try{
		stmt.setDate(1, new Date(System.currentTimeMillis()));
		stmt.setLong(2, supplierproduct.getID());
		index++;
		rs = stmt.executeQuery ();
		if (rs.next()){
			// Column 1 is the id already held by po, so reading starts at column 2.
			index = 2;
			supplierproduct.setSupplier( new Supplier( rs.getLong( index++ ) ) );
			supplierproduct.setSupplierProductCode( rs.getString( index++ ) );
			supplierproduct.setSupplierProductDescription( rs.getString( index++ ) );
			supplierproduct.setSupplierSizeCode( rs.getString( index++ ));
			
			supplierproduct.setDeliveryDay( loadSupplierCurrentDelDay(rs, index++) );
			supplierproduct.setMinOrderQty( rs.getLong( index++ ));
			supplierproduct.setBoxQuantity( rs.getLong( index++ ));
			supplierproduct.setUnique( "Y".equals( rs.getString( index++ )));
			supplierproduct.setActive( "Y".equals( rs.getString( index++ )));			
			supplierproduct.setRemark( rs.getString( index++ ));
			supplierproduct.setSystemUserID( rs.getLong( index++ ));
			supplierproduct.setTimestamp( rs.getTimestamp( index++ ));
			supplierproduct.setPacking(rs.getInt(index++));
			long turnOverGrpID = rs.getLong(index++); 
			// A null group is cleared explicitly, so reloading a product whose group was removed
			// drops the old group object.
			if (!rs.wasNull()){
				supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
			}	
			else{
				supplierproduct.setTurnoverGroup(null);
			}
			supplierproduct.setTransportchargepercentage(rs.getInt(index++));
			// The LOAD subquery gives the latest price start date on or before today; it is null
			// when no price has started yet.
			supplierproduct.setStartDate(rs.getDate(index++));
		}else {
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}		
	}finally{
		DbUtils.close( rs );
	}
}

/**
 * Loads the supplier before its currency, because the currency reference is only reachable after
 * the supplier is loaded. It then sets the price current today, all volume discounts and all size
 * links.
 */
public void loadDetails(SupplierProduct po) throws ServerArchipelException {
	SupplierProduct supplierProduct = po;
	this.genericLoadInfo(supplierProduct.getSupplier());
	this.genericLoadInfo(supplierProduct.getSupplier().getCurrency());
	supplierProduct.setActualPrice(pdSupplierProductPrice.getActualPrice(
					supplierProduct.getID(), new Date( System.currentTimeMillis() ) ) );
	supplierProduct.setAllVolumeDiscountPrices(
			this.genericLoadAll(supplierProduct.getID(), SupplierProdVolumeDiscountPrice.class));
	supplierProduct.setAllProductSizes( genericLoadAll( supplierProduct.getID(), ProductSizePerSupProduct.class) );
}

/**
 * Binds values in the column order of CREATE or STORE and runs the update. On create, the next id
 * for SUPPLIERPRODUCT is bound first and written back to po, so the after-create hook can store
 * children under it, and that id is returned. On store it returns 0 and binds the id last. The
 * delivery day must be set with an id, which the before hooks ensure.
 */
public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
	long id = 0;
	int index = 1;
	SupplierProduct supplierproduct = (SupplierProduct)po;
	if (createOperation){
		id = getTableNextID(Transaction.getConnection(),"SUPPLIERPRODUCT");
		stmt.setLong(index++,id);
		po.setID(id);
	}
	stmt.setLong(index++, supplierproduct.getSupplier().getID());
	stmt.setString(index++, supplierproduct.getSupplierProductCode());
	stmt.setString(index++, supplierproduct.getSupplierProductDescription());
	stmt.setString(index++, supplierproduct.getSupplierSizeCode());
	// Both the day count and the delivery-day row id are written, into deliverydays and
	// supplierdelday_id.
	stmt.setLong(index++, supplierproduct.getDeliveryDay().getDays());
	stmt.setLong(index++, supplierproduct.getDeliveryDay().getID());
	stmt.setLong(index++, supplierproduct.getMinOrderQty());
	stmt.setLong(index++, supplierproduct.getBoxQuantity());
	stmt.setString(index++, supplierproduct.isUnique() ? "Y" : "N");
	stmt.setString(index++, supplierproduct.isActive() ? "Y" : "N");
	stmt.setString(index++, supplierproduct.getRemark());
	// The user id passed in and the current server time become the row's writer and timestamp;
	// po's own timestamp is not written.
	stmt.setLong(index++,sysUserID);
	stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
	stmt.setInt(index++, supplierproduct.getPacking());	
	// A missing turnover group is written as a NUMERIC null.
	if (supplierproduct.getTurnoverGroup() == null){
		stmt.setNull(index++, Types.NUMERIC);
	}
	else {
		stmt.setLong(index++, supplierproduct.getTurnoverGroup().getID());
	}
	stmt.setInt(index++, supplierproduct.getTransportchargepercentage());	
	if (!createOperation){
		stmt.setLong(index++,po.getID());
	}	
	int rows = stmt.executeUpdate ();
	// An update that matches no row is reported as NO_DATA_FOUND, just like a failed load.
	if (!createOperation && rows == 0)
		throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
	return id;
}

private ABSResourceBundle getServerResourceBundle(){
	return getResourceBundle("Supplier_Res");
}

/**
 * Returns the id assigned inside createOrStore.
 */
public long create(PreparedStatement stmt, SupplierProduct po, long sysUserID) throws Exception{
	return createOrStore(stmt,po, sysUserID, true);
}
public void store(PreparedStatement stmt, SupplierProduct po, long sysUserID) throws Exception {
	createOrStore(stmt,po, sysUserID, false);
}

/**
 * Runs before every create and store, so createOrStore always receives a delivery day with a
 * positive id.
 */
@Override
protected void actionsBeforeCreatePO(SupplierProduct supplierProduct) throws ServerArchipelException{
	getOrCreateDeliveryDay(supplierProduct);
}

@Override
protected void actionsBeforeStorePO(SupplierProduct supplierProduct) throws ServerArchipelException{
	getOrCreateDeliveryDay(supplierProduct);
}

/**
 * Defaults a missing delivery day to 1 day. When the id is 0 or less, it looks up an existing
 * SUPPLIERDELDAY row for this supplier with the same day count. A result of 0 or less is turned
 * into an exception so it takes the same path as a failed lookup. That path creates a row owned by
 * the supplier. For example, supplier 7 with 3 days and no matching row gets a new row, whose id
 * is then set on the delivery day.
 */
private void getOrCreateDeliveryDay(SupplierProduct supplierProduct) throws ServerArchipelException{
	if (supplierProduct.getDeliveryDay() == null){
		supplierProduct.setDeliveryDay(new SupplierDelDays());
		supplierProduct.getDeliveryDay().setDays(1);
	}
	long supplierDelDayID = supplierProduct.getDeliveryDay().getID();
	if (supplierDelDayID <= 0){
		try{
			supplierDelDayID = HelperService.getIDByCode("SUPPLIERDELDAY", "SUPPLIERDELDAY_ID", 
							"SUPPLIER_ID", supplierProduct.getSupplier().getID(), "DELIVERYDAYS", supplierProduct.getDeliveryDay().getDays());
			if (supplierDelDayID <= 0) throw new obvatia.exceptions.ExhaustedResultSetException();
		}catch (Exception e){
			supplierProduct.getDeliveryDay().setSupplier(supplierProduct.getSupplier());
			supplierDelDayID = pdSupplierDelDays.create(supplierProduct.getDeliveryDay());
		}
		supplierProduct.getDeliveryDay().setID(supplierDelDayID);
	}	
}

/**
 * Product and size descriptions become description subselects in the session language. Purchase
 * price and start date become subqueries against sysdate, so they add no placeholders to a WHERE
 * clause. Every other property falls through to the static mapping.
 */
@Override
public String getDBColumnByProperty(String property) {
	if (property.equals("productDescription"))	
		return this.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", 
												String.valueOf(getSession().getCurrentLanguage().getID()));
	if (property.equals("sizeDescription"))	
		return this.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION", 
												String.valueOf(getSession().getCurrentLanguage().getID()));
	if (property.equals("purchasePrice"))
		return " (select spp.purchaseprice " + 
		" from supplierproductprice spp " + 
		" where spp.supplierproduct_id = supplierproduct.supplierproduct_id and " + 
		"       spp.startdate = (select max(x.startdate) from supplierproductprice x " + 
		"                         where x.supplierproduct_id = supplierproduct.supplierproduct_id and " + 
		"                               x.startdate <= sysdate)) ";
	if (property.equals("startDate"))
		return " (select max(x.startdate) "
				+ " from supplierproductprice x "
				+ " where x.supplierproduct_id = supplierproduct.supplierproduct_id and "
				+ "  x.startdate <= sysdate) ";
	return getDBColumnByPropertyName(property);
}

/**
 * Unknown properties throw IllegalArgumentException. product and sizeDefinition map to
 * PRODUCTSIZEPERSUPPRODUCT columns, and productCode and sizeCode to PRODUCT and SIZEDEFINITION.
 * Those mappings only work where the statement has those tables in scope, as in the
 * filterOnProductSize join or the EXISTS subquery of buildSQLStatement.
 */
public static String getDBColumnByPropertyName(String property) {
	if (property.equals("supplierProductId"))		return "SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID";
	if (property.equals("supplier"))	return "SUPPLIERPRODUCT.SUPPLIER_ID";
	if (property.equals("product"))	return "PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID";
	if (property.equals("sizeDefinition"))	return "PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID";
	if (property.equals("active"))	return "SUPPLIERPRODUCT.ACTIVE";
	if (property.equals("unique"))	return "SUPPLIERPRODUCT.UNIQUEITEM";
	if (property.equals("supplierProductCode"))return "SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE";
	if (property.equals("supplierSizeCode"))	return "SUPPLIERPRODUCT.SUPPLIERSIZECODE";
	if (property.equals("boxQuantity")) return "SUPPLIERPRODUCT.BOXQUANTITY";
	if (property.equals("packing")) return "SUPPLIERPRODUCT.PACKING";
	if (property.equals("turnOverGroupId")) return "SUPPLIERPRODUCT.TURNOVERGROUP_ID";
	if (property.equals("productCode")) return "PRODUCT.CODE";
	if (property.equals("sizeCode")) return "SIZEDEFINITION.CODE";
	if (property.equals("deliveryDays")) return "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID";
	if (property.equals("supplierProductDescription")) return "SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION";
		throw new IllegalArgumentException("Wrong property : " + property);
}	

 
/**
 * Store reuses the create hook, so child collections are written the same way after both
 * operations.
 */
protected void actionsAfterStorePO( SupplierProduct obj ) throws ServerArchipelException{
	actionsAfterCreatePO(obj);
}

/**
 * Runs once the product row exists and has its id. It writes all purchase prices, volume discounts
 * and size links under that id.
 */
protected void actionsAfterCreatePO( SupplierProduct obj )  throws ServerArchipelException{
	SupplierProduct supplierProduct = obj;
	genericStoreAll( supplierProduct.getID(), supplierProduct.getAllPurchasePrices() );
	genericStoreAll( supplierProduct.getID(), supplierProduct.getAllVolumeDiscountPrices() );
	genericStoreAll( supplierProduct.getID(), supplierProduct.getAllProductSizes() );
}

/**
 * Returns distinct suppliers of the supplier products matching sc, each fully loaded. A supplier
 * is skipped when compareSQLDates reports its active date after today or its inactive date not
 * after today. A supplier whose inactive date is today is therefore left out.
 */
public ArrayList getSuppliersFromProductSupplier(SelectionCriteria sc) throws ServerArchipelException{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList al = null;
	Date currentdate = new Date(System.currentTimeMillis());
	try{
		String sqlStatement = " SELECT distinct SUPPLIER_ID FROM SUPPLIERPRODUCT " +
				" WHERE 0 = 0 ";
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null)
			sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		stmt = con.prepareStatement(sqlStatement);
		// Uses the two-argument bind, since the criteria placeholders are the only ones in this
		// statement.
		if (sqlWhere != null)
			doBindVariables(stmt, sc);
		rs = stmt.executeQuery();
		al = new ArrayList( rs.getFetchSize() );
		while(rs.next()){
			Supplier supplier = new Supplier(rs.getLong(1));
			genericLoad(supplier);
			if (ABSDateUtils.compareSQLDates(supplier.getDateactive(),currentdate) > 0 || 
				ABSDateUtils.compareSQLDates(supplier.getDateinactive(),currentdate) <= 0)
				continue;
			al.add(supplier);
		}	
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return al;	
}


/**
 * Finds an active supplier product of the given supplier that has a size link to the product and
 * size, and takes only the first row. Its price and volume discounts are loaded for the given
 * date, its turnover group with code and description in the session language, and all its size
 * links. Returns null when nothing matches or after a handled checked exception.
 */
public PersistentObject getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, Date date) throws ServerArchipelException{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	Language crtLanguage = getSession().getCurrentLanguage(); 
	long languageID = crtLanguage.getID();
	String curLang = String.valueOf(languageID);
	try{
		String sqlStatement = "SELECT SP.SUPPLIERPRODUCT_ID, supplier_id, supplierproductcode, supplierproductdescription, suppliersizecode," +
		"\n\t\tsupplierdelday_id, minorderqty, boxquantity, uniqueitem, sp.active, " +
		"\n\t\tremark, sp.systemuser_id, sp.timestamp , packing , sp.turnovergroup_id, tg.code, \n " +
		getCFsDescriptionSubSelect("TG.TURNOVERGROUP_ID", "TURNOVERGROUP", curLang)+", sp.transportchargepercentage FROM SUPPLIERPRODUCT SP " +
		"left outer join TURNOVERGROUP TG on SP.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID, PRODUCTSIZEPERSUPPRODUCT PSPSP " +
		"\nWHERE SP.SUPPLIER_ID = ? AND " +
		"\nSP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID and " +
		"\nPSPSP.PRODUCT_ID = ? AND " +
		"\nPSPSP.SIZEDEFINITION_ID = ? AND " +
		"\nSP.ACTIVE = 'Y'" ;
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, supplierID);
		stmt.setLong(2, productID);
		stmt.setLong(3, sizeID);
		rs = stmt.executeQuery();
		if (!rs.next())
			return null;
		SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(1));
		int index = 2;
		supplierproduct.setSupplier(new Supplier(rs.getLong(index++)));
		supplierproduct.setSupplierProductCode(rs.getString(index++));
		supplierproduct.setSupplierProductDescription(rs.getString(index++));
		supplierproduct.setSupplierSizeCode(rs.getString(index++));
		supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, index++));
		supplierproduct.setMinOrderQty(rs.getLong(index++));
		supplierproduct.setBoxQuantity(rs.getLong(index++));
		supplierproduct.setUnique("Y".equals(rs.getString(index++)));
		supplierproduct.setActive("Y".equals(rs.getString(index++)));
		supplierproduct.setRemark(rs.getString(index++));
		supplierproduct.setSystemUserID(rs.getLong(index++));
		supplierproduct.setTimestamp(rs.getTimestamp(index++));
		supplierproduct.setPacking(rs.getInt(index++));
		// Without a group, the code and description columns are skipped by two increments so that
		// the transport percentage is still read from column 18.
		long turnOverGrpID = rs.getLong(index++); 
		if (!rs.wasNull()){
			supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
			supplierproduct.getTurnoverGroup().setCode(rs.getString(index++));
			java.util.ArrayList allDescriptions = new java.util.ArrayList();
			allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
			supplierproduct.getTurnoverGroup().setAllDescriptions(allDescriptions);
		}
		else{
			supplierproduct.setTurnoverGroup(null);
			index++;
			index++;
		}
		supplierproduct.setTransportchargepercentage(rs.getInt(index++));
		supplierproduct.setActualPrice(pdSupplierProductPrice.getActualPrice(
						supplierproduct.getID(), date));
		
		supplierproduct.setAllVolumeDiscountPrices(
				pdVolumeDiscountPrice.loadAll(supplierproduct.getID(), date, true, false));
		supplierproduct.setAllProductSizes( genericLoadAll( supplierproduct.getID(), 
						ProductSizePerSupProduct.class) );
		return supplierproduct;
	}catch (RuntimeException e){
		throw e;
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return null;	
}


/**
 * Removes the product's size links first, so no PRODUCTSIZEPERSUPPRODUCT row still refers to the
 * supplier product when REMOVE deletes it.
 */
protected void actionsBeforeRemovePO( long id ) throws ServerArchipelException{
	pdProductSizePerSupProduct.removeAll( id, false );
}

/**
 * Dispatches on filterOnSupplierType. Ext reads the external view, Int the ALT query and Int2 the
 * internal view; All and All2 append the ALT or internal result to the external one. Returns null
 * when the condition is missing or its value matches none of these. A selectForSupplierNumber
 * condition whose number resolves to a positive id is first added as a selectForSupplierID
 * condition.
 */
@Override
public ArrayList<SupplierProduct> getCollectionForSupplierType(SelectionCriteria sc) throws ServerArchipelException {
	ArrayList<SupplierProduct> al = null;
	SelectionCriteria.ConditionObject co = sc.getConditionForField("selectForSupplierNumber");
	if (co != null){
		long supplierID = HelperService.findIDByCode("SUPPLIER", "SUPPLIERNUMBER", "SUPPLIER_ID",
				((Integer)co.value).intValue());
		if (supplierID > 0){
			sc.addCondition("selectForSupplierID", SelectionCriteria.EQUAL, supplierID, 9 );
		}
	}	

	co = sc.getConditionForField("filterOnSupplierType");
	String supplierType = "";
	if ( co != null){
		// The value must be non-null, because toString is called on it.
		supplierType = co.value.toString();
		if ( "Ext".equalsIgnoreCase(supplierType) ){// Ext - External
			al = getCollectionForExternalSupplierType(sc);
		}else if ( "Int".equalsIgnoreCase(supplierType) ) {
			al = getCollectionForALTIntSupplier(sc);
		}else if ("Int2".equalsIgnoreCase(supplierType) ) {
			al = getCollectionForInternalSupplierType(sc);
		}else if ("All".equalsIgnoreCase(supplierType) ||
				"All2".equalsIgnoreCase(supplierType)) { //all - external and internal
			// The external query removes the four selectFor conditions from sc. They are read
			// first here and added back afterwards, so the second query filters the same way.
			ArrayList<SupplierProduct> alInternal = null;
			long selectForStockRoomID = -1;	
			co = sc.getConditionForField("selectForStockRoomID");
			if (co != null){
				selectForStockRoomID = ((Long)co.value).longValue();
			}
			long selectForProductID = -1;	
			co = sc.getConditionForField("selectForProductID");
			if (co != null){
				selectForProductID = ((Long)co.value).longValue();
			}
			long selectForSizeDefinitionID = -1;	
			co = sc.getConditionForField("selectForSizeDefinitionID");
			if (co != null){
				selectForSizeDefinitionID = ((Long)co.value).longValue();
			}
			long selectForSupplierID = -1;	
			co = sc.getConditionForField("selectForSupplierID");
			if (co != null){
				selectForSupplierID = ((Long)co.value).longValue();
			}
			al = getCollectionForExternalSupplierType(sc);
			if (selectForProductID != -1){
				sc.addCondition("selectForProductID", SelectionCriteria.EQUAL, selectForProductID, 9 );
			}
			if (selectForSizeDefinitionID != -1){
				sc.addCondition("selectForSizeDefinitionID", SelectionCriteria.EQUAL, selectForSizeDefinitionID, 9 );
			}
			if (selectForStockRoomID != -1){
				sc.addCondition("selectForStockRoomID", SelectionCriteria.EQUAL, selectForStockRoomID, 9 );
			}
			if (selectForSupplierID != -1){
				sc.addCondition("selectForSupplierID", SelectionCriteria.EQUAL, selectForSupplierID, 9 );
			}
			if ( "All".equalsIgnoreCase(supplierType)){
				alInternal = getCollectionForALTIntSupplier(sc);
			}else if("All2".equalsIgnoreCase(supplierType)){
				alInternal = getCollectionForInternalSupplierType(sc);
			}
			// Internal rows follow external ones in one list.
			al.addAll(alInternal);
		}
	}
	return al;

}

/**
 * Reads V_INT_SUPLIER_PRODUCTS and removes the filter conditions it uses, including
 * filterOnSupplierType. Rows carry no supplier product id. Price, calculated quantity and supplier
 * type come from the view, and the product description is taken in the session language. Filter
 * ids are written into the SQL as numbers, and -1 leaves a filter out.
 */
public ArrayList<SupplierProduct> getCollectionForInternalSupplierType(SelectionCriteria sc) throws ServerArchipelException{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<SupplierProduct> al = null;
	Language crtLanguage = getSession().getCurrentLanguage(); 
	SelectionCriteria.ConditionObject co = sc.getConditionForField("filterOnSupplierType");
	String supplierType = "";
	if (co != null) {
		if (co.value != null)
			supplierType = (String) co.value;
		sc.removeCondition(co);
	}
	long selectForStockRoomID = -1;	
	co = sc.getConditionForField("selectForStockRoomID");
	if (co != null){
		selectForStockRoomID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	long selectForProductID = -1;	
	co = sc.getConditionForField("selectForProductID");
	if (co != null){
		selectForProductID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	long selectForSizeDefinitionID = -1;	
	co = sc.getConditionForField("selectForSizeDefinitionID");
	if (co != null){
		selectForSizeDefinitionID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	long selectForSupplierID = -1;	
	co = sc.getConditionForField("selectForSupplierID");
	if (co != null){
		selectForSupplierID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	try{
		// The read loop below follows this column order exactly; a column added here shifts every
		// later index.
		String sqlColumns = 
			" SELECT supplier_id, " +
			"   suppliernumber," +
			"   suppliername," +
			"   purchaseprice," +
			"   currency_id, " +
			"   supplierdelday_id," +
			"   minorderqty," +
			"   boxquantity," +
			"   calculatedqty," +
			"   product_id," +
			"   (SELECT pd.description FROM product_desc pd WHERE pd.product_id = V_INT.product_id " +
			"    AND pd.language_id = " + crtLanguage.getID() + "), " +
			"   product_code," +
			"   sizedefinition_code," +
			"   suppliertype ";
		String sqlTables = " FROM V_INT_SUPLIER_PRODUCTS V_INT ";
		String sqlWhere = " WHERE 0=0 ";
		if( selectForStockRoomID != -1 ){
			sqlWhere = sqlWhere .concat(" AND V_INT.Stockroom_Id = " + selectForStockRoomID);
		}
		if( selectForProductID != -1 ){
			sqlWhere = sqlWhere.concat( " AND V_INT.PRODUCT_ID = " + selectForProductID + "  ");
		}
		if( selectForSizeDefinitionID != -1 ){
			sqlWhere = sqlWhere.concat( " AND V_INT.SIZEDEFINITION_ID = " + selectForSizeDefinitionID + " ");
		}
		if( selectForSupplierID != -1 ){
			sqlWhere = sqlWhere.concat( " AND V_INT.Supplier_Id = " + selectForSupplierID + "  ");
		}
		String sqlStatement =  sqlColumns + sqlTables + sqlWhere;
		stmt = con.prepareStatement(sqlStatement);
		rs = stmt.executeQuery();
		al = new ArrayList<SupplierProduct>( rs.getFetchSize() );
		while (rs.next()){
			int idx = 1;
			SupplierProduct supplierproduct = new SupplierProduct();
			supplierproduct.setSupplier(new Supplier(rs.getLong(idx++)));
			supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
			supplierproduct.getSupplier().setName(rs.getString(idx++));
			SupplierProductPrice supplierProductPrice = new SupplierProductPrice(-1);
			supplierProductPrice.setPrice(rs.getDouble(idx++));
			supplierproduct.setActualPrice(supplierProductPrice);
			supplierproduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
			supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
			supplierproduct.setMinOrderQty(rs.getLong(idx++));
			supplierproduct.setBoxQuantity(rs.getLong(idx++));
			supplierproduct.setCalculatedQty(rs.getLong(idx++));
			// product id column is read but not used
			rs.getLong(idx++);
			String productDesc = rs.getString(idx++);
			// A null description leaves the product's description unset rather than clearing it.
			if( productDesc != null )
				supplierproduct.setSupplierProductDescription( productDesc );
			supplierproduct.setSupplierProductCode(rs.getString(idx++));
			supplierproduct.setSupplierSizeCode(rs.getString(idx++));
			supplierproduct.getSupplier().setSupplierType(rs.getInt(idx++));
			al.add(supplierproduct);
		}
	}catch (RuntimeException e){
		throw e;
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return al;
}

/**
 * Reads V_EXT_SUPLIER_PRODUCTS after removing the four selectFor conditions from sc; the
 * filterOnSupplierType condition is left in place. Each row carries its supplier product id,
 * supplier header, price, delivery day and the supplier's own codes.
 */
public ArrayList<SupplierProduct> getCollectionForExternalSupplierType(SelectionCriteria sc) throws ServerArchipelException{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<SupplierProduct> al = null;
	SelectionCriteria.ConditionObject co = sc.getConditionForField("filterOnSupplierType");
	long selectForStockRoomID = -1;	
	co = sc.getConditionForField("selectForStockRoomID");
	if (co != null){
		selectForStockRoomID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	long selectForProductID = -1;	
	co = sc.getConditionForField("selectForProductID");
	if (co != null){
		selectForProductID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	long selectForSizeDefinitionID = -1;	
	co = sc.getConditionForField("selectForSizeDefinitionID");
	if (co != null){
		selectForSizeDefinitionID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	long selectForSupplierID = -1;	
	co = sc.getConditionForField("selectForSupplierID");
	if (co != null){
		selectForSupplierID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	try{
		String sqlStatement = getSqlStatementForExternalSupplierType(selectForStockRoomID, selectForProductID,
				selectForSizeDefinitionID, selectForSupplierID);
		stmt = con.prepareStatement(sqlStatement);
		rs = stmt.executeQuery();
		al = new ArrayList<SupplierProduct>( rs.getFetchSize() );
		while (rs.next()){
			int idx = 1;
			SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(idx++));
			supplierproduct.setSupplier(new Supplier(rs.getLong(idx++)));
			supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
			supplierproduct.getSupplier().setName(rs.getString(idx++));
			supplierproduct.setActualPrice(pdSupplierProductPrice.getActualPrice(
					supplierproduct.getID(), new Date(System.currentTimeMillis())));
			// The Purchaseprice column of the view becomes the actual price, under id -1.
			SupplierProductPrice supplierProductPrice = new SupplierProductPrice(-1);
			supplierProductPrice.setPrice(rs.getDouble(idx++));
			supplierproduct.setActualPrice(supplierProductPrice);
			supplierproduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
			supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
			supplierproduct.setMinOrderQty(rs.getLong(idx++));
			supplierproduct.setBoxQuantity(rs.getLong(idx++));
			supplierproduct.setSupplierProductCode(rs.getString(idx++));
			supplierproduct.setSupplierProductDescription(rs.getString(idx++));
			supplierproduct.setSupplierSizeCode(rs.getString(idx++));
			supplierproduct.getSupplier().setSupplierType(rs.getInt(idx++));
			al.add(supplierproduct);
		}
	}catch (RuntimeException e){
		throw e;
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return al;
}

/**
 * Builds the external-view query. The stockroom filter goes through STOCKROOMSUPPLIER, and the
 * other ids compare view columns directly. DISTINCT collapses view rows that repeat the same
 * listed columns.
 */
private String getSqlStatementForExternalSupplierType(long selectForStockRoomID, long selectForProductID,
		long selectForSizeDefinitionID, long selectForSupplierID) {
	String sqlColumns = " SELECT distinct SupplierProduct_id,   Supplier_Id,   SupplierNumber,   SupplierName,   Purchaseprice,   "
	+ " Currency_id,  supplierdelday_id,  Minorderqty,   Boxquantity,  SupplierProductCode,  SupplierProductDescription, "
	+ " SupplierSizeCode,  Suppliertype ";
	String sqlTables = " FROM V_EXT_SUPLIER_PRODUCTS V_EXT ";
	String sqlWhere = " WHERE 0=0 ";
	if( selectForStockRoomID != -1 ){
		sqlWhere = sqlWhere .concat(" AND V_EXT.SUPPLIER_ID IN  (SELECT SUPPLIER_ID FROM STOCKROOMSUPPLIER WHERE STOCKROOM_ID = " + selectForStockRoomID + " ) ");
	}
	if( selectForProductID != -1 ){
		sqlWhere = sqlWhere.concat( " AND V_EXT.PRODUCT_ID = " + selectForProductID + "  ");
	}
	if( selectForSizeDefinitionID != -1 ){
		sqlWhere = sqlWhere.concat( " AND V_EXT.SIZEDEFINITION_ID = " + selectForSizeDefinitionID + " ");
	}
	if( selectForSupplierID != -1 ){
		sqlWhere = sqlWhere.concat( " AND V_EXT.SUPPLIER_ID = " + selectForSupplierID + " ");
	}
	String sqlStatement =  sqlColumns + sqlTables + sqlWhere;
	return sqlStatement;
}


/**
 * Lists supplier products with the same 16 fixed columns as getCollection, but handles no
 * pseudo-conditions, loads no price and attaches only a supplier id. Every condition left in sc
 * goes to getSQLWhere and is bound from parameter 1.
 */
public ArrayList getCollectionInternal(SelectionCriteria sc) throws ServerArchipelException{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList al = null;
	try{
		String sqlColumns = "SELECT distinct SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID, " +
				"SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE, " +
				"SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION, " +
				"SUPPLIERPRODUCT.SUPPLIERSIZECODE, " +
				"SUPPLIERPRODUCT.SUPPLIERDELDAY_ID, " +
				"SUPPLIERPRODUCT.MINORDERQTY, " +
				"SUPPLIERPRODUCT.BOXQUANTITY, " +
				"SUPPLIERPRODUCT.UNIQUEITEM,  " +
				"SUPPLIERPRODUCT.ACTIVE, " +
				"SUPPLIERPRODUCT.REMARK, " +
				"SUPPLIERPRODUCT.SYSTEMUSER_ID, " +
				"SUPPLIERPRODUCT.TIMESTAMP, " +
				"SUPPLIERPRODUCT.SUPPLIER_ID, " +
				"SUPPLIERPRODUCT.TURNOVERGROUP_ID, " +
				"SUPPLIERPRODUCT.PACKING, " +
				"SUPPLIERPRODUCT.TRANSPORTCHARGEPERCENTAGE ";
		String sqlTables = " FROM SUPPLIERPRODUCT ";
		String sqlWhere = " WHERE 0=0 ";
		String sqlWhereSC = getSQLWhere(sc);
		if (sqlWhereSC != null){
			sqlWhere += " AND " + sqlWhereSC;
		}
		String sqlOrderBy = " ORDER BY ";
		sqlOrderBy += "SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE";
		String sqlStatement = sqlColumns + sqlTables + sqlWhere + sqlOrderBy;
		int startBindingFrom = 1;
		stmt = con.prepareStatement(sqlStatement);
		doBindVariables( startBindingFrom, stmt, sc );
		rs = stmt.executeQuery();
		al = new ArrayList( rs.getFetchSize() );
		while ( rs.next() ) {
			SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(1));
			supplierproduct.setSupplierProductCode(rs.getString(2));
			supplierproduct.setSupplierProductDescription(rs.getString(3));
			supplierproduct.setSupplierSizeCode(rs.getString(4));
			supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, 5));
			supplierproduct.setMinOrderQty(rs.getLong(6));
			supplierproduct.setBoxQuantity(rs.getLong(7));
			supplierproduct.setUnique("Y".equals(rs.getString(8)));
			supplierproduct.setActive("Y".equals(rs.getString(9)));
			supplierproduct.setRemark(rs.getString(10));
			supplierproduct.setSystemUserID(rs.getLong(11));
			supplierproduct.setTimestamp(rs.getTimestamp(12));
			supplierproduct.setSupplier(new Supplier(rs.getLong(13)));
			long turnOverGrpID = rs.getLong(14);
			if (!rs.wasNull()){
				supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
			}	
			else {
				supplierproduct.setTurnoverGroup((TurnoverGroup)null);
			}
			supplierproduct.setPacking(rs.getInt(15));
			supplierproduct.setTransportchargepercentage(rs.getInt(16));
			al.add( supplierproduct );
		}
	}catch (RuntimeException e){
		throw e;
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return al;
}


/**
 * Reads the delivery-day id at the given column. wasNull must follow that getLong directly, which
 * is why nothing else is read in between. A present id is loaded in full through the delegate. A
 * null id gives id -1 with 1 day, the same default getOrCreateDeliveryDay applies.
 */
private SupplierDelDays loadSupplierCurrentDelDay(ResultSet rs, int index) throws SQLException, ServerArchipelException{
	long delDayID = rs.getLong( index );
	SupplierDelDays sdd = new SupplierDelDays(delDayID);
	if (!rs.wasNull()){
		pdSupplierDelDays.loadInfo(sdd);
	}
	else {
		sdd.setID(-1);
		sdd.setDays(1);
	}
	return sdd;
}

/**
 * Lightweight lookup of the first active supplier product linking supplier, product and size. It
 * fills only id, supplier, codes and the unique flag, and returns null when nothing matches or an
 * error is handled.
 */
public SupplierProduct getSupplierProductForSuppProdSize(long supplierID, long productID, long sizeID) throws ServerArchipelException{

	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try{
		String sqlStatement = "SELECT SP.SUPPLIERPRODUCT_ID, supplier_id, supplierproductcode, suppliersizecode, uniqueitem " +
							  "\nFROM SUPPLIERPRODUCT SP , PRODUCTSIZEPERSUPPRODUCT PSPSP " +
							  "\nWHERE SP.SUPPLIER_ID = ? AND " +
							  "\nSP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID and " +
							  "\nPSPSP.PRODUCT_ID = ? AND " +
							  "\nPSPSP.SIZEDEFINITION_ID = ? AND " +
							  "\nSP.ACTIVE = 'Y'" ;
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, supplierID);
		stmt.setLong(2, productID);
		stmt.setLong(3, sizeID);
		rs = stmt.executeQuery();
		if (!rs.next())
			return null;
		SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(1));
		int index = 2;
		supplierproduct.setSupplier(new Supplier(rs.getLong(index++)));
		supplierproduct.setSupplierProductCode(rs.getString(index++));
		supplierproduct.setSupplierSizeCode(rs.getString(index++));
		supplierproduct.setUnique("Y".equals(rs.getString(index++)));
		return supplierproduct;
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return null;	
}

/**
 * Runs two queries: the product and supplier header by id, then the price current today, chosen as
 * the latest start date on or before today. The second query runs only when the first finds the
 * product. When it finds no price, the actual price is left as the new object has it.
 */
public SupplierProduct getSupplierProductForPurchasing(long supplierProductID) throws ServerArchipelException{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null, stmtForActivePrice = null;
	ResultSet rs = null, rsForActivePrice = null;
	SupplierProduct supplierProduct= null;	
	try{
		String sqlStatement = " SELECT sp.supplierproduct_id, sp.active, sp.uniqueitem, sp.minorderqty, sp.boxquantity, sp.supplierdelday_id, " +
							  "\n       sp.remark, sp.turnovergroup_id, sp.packing, sp.supplierproductcode, sp.suppliersizecode, " +
							  "\n       sp.supplier_id, s.suppliernumber, s.name, s.suppliertype, s.currency_id " +
							  "\n FROM supplierproduct sp, supplier s " +
							  "\n WHERE sp.supplierproduct_id = ? " +
							  "\n      AND s.supplier_id = sp.supplier_id " +
							  "\n ORDER BY sp.supplierproductcode, sp.suppliersizecode nulls last ";
		stmt = con.prepareStatement(sqlStatement);
		int idx = 1;
		stmt.setLong(idx++, supplierProductID);		
		rs = stmt.executeQuery();
		if (rs.next()){
			idx = 1;
			supplierProduct = new SupplierProduct(rs.getLong(idx++));
			supplierProduct.setActive("Y".equals(rs.getString(idx++)));
			supplierProduct.setUnique("Y".equals(rs.getString(idx++)));
			supplierProduct.setMinOrderQty(rs.getLong(idx++));
			supplierProduct.setBoxQuantity(rs.getLong(idx++));
			supplierProduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
			supplierProduct.setRemark(rs.getString(idx++));
			long id = rs.getLong(idx++);
			if (rs.wasNull()){
				supplierProduct.setTurnoverGroup(null);				
			}
			else{
				supplierProduct.setTurnoverGroup(new TurnoverGroup(id));
			}	
			supplierProduct.setPacking(rs.getInt(idx++));
			supplierProduct.setSupplierProductCode(rs.getString(idx++));
			supplierProduct.setSupplierSizeCode(rs.getString(idx++));
			supplierProduct.setSupplier(new Supplier(rs.getLong(idx++)));
			supplierProduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
			supplierProduct.getSupplier().setName(rs.getString(idx++));
			supplierProduct.getSupplier().setSupplierType(rs.getInt(idx++));
			supplierProduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));

			sqlStatement = "SELECT spp.supplierproductprice_id, spp.purchaseprice, spp.startdate, spp.systemuser_id, spp.timestamp " +
							  "\n FROM supplierproduct sp, supplier s, supplierproductprice spp " +
							  "\n WHERE sp.supplierproduct_id = ? " +
							  "\n      AND s.supplier_id = sp.supplier_id " +
							  "\n      and spp.supplierproduct_id = sp.supplierproduct_id" +
							  "\n      and spp.startdate = (SELECT MAX(spp2.startdate) FROM supplierproductprice spp2 " +
							  "\n                           WHERE spp2.supplierproduct_id = spp.supplierproduct_id " +
							  "\n                           AND spp2.startdate <= ?) " +
							  "\n ORDER BY sp.supplierproductcode, sp.suppliersizecode";
			stmtForActivePrice = con.prepareStatement(sqlStatement);
			int idx2 = 1;
			stmtForActivePrice.setLong(idx2++, supplierProductID);
			stmtForActivePrice.setDate(idx2++, new Date(System.currentTimeMillis()));
			rsForActivePrice = stmtForActivePrice.executeQuery();		
			if (rsForActivePrice.next()){
				idx2 = 1;
				id = rsForActivePrice.getLong(idx2++);
				SupplierProductPrice supplierProductPrice = null;
				if (!rsForActivePrice.wasNull()){
					supplierProductPrice = new SupplierProductPrice(id);
					supplierProductPrice.setSupplierProduct(supplierProduct);
					supplierProductPrice.setPrice(rsForActivePrice.getDouble(idx2++));
					supplierProductPrice.setStartDate(rsForActivePrice.getDate(idx2++));
					supplierProductPrice.setSystemUserID(rsForActivePrice.getLong(idx2++));
					supplierProductPrice.setTimestamp(rsForActivePrice.getTimestamp(idx2++));
				}
				supplierProduct.setActualPrice(supplierProductPrice);
			}
		}
	}catch (RuntimeException e){
		throw e;
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		// The price result set and statement are closed one by one because they may still be null
		// when the first query found nothing.
		try {
			if( rsForActivePrice != null )
				rsForActivePrice.close();
			if( stmtForActivePrice != null )
				stmtForActivePrice.close();
			DbUtils.close( rs, stmt );
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
	}
	return supplierProduct;	
}


/**
 * Same as the id overload, but finds the product through a size link for the supplier, product and
 * size. It takes the first row by product code with null size codes last, and the price query
 * repeats that join and ordering. Runtime exceptions go to the handler here as well.
 */
public SupplierProduct getSupplierProductForPurchasing(long supplierID, long productID, 
		long sizeDefID) throws ServerArchipelException{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null, stmtForActivePrice = null;
	ResultSet rs = null, rsForActivePrice = null;
	SupplierProduct supplierProduct= null;	
	try{
		String sqlStatement = " SELECT sp.supplierproduct_id, sp.active, sp.uniqueitem, sp.minorderqty, sp.boxquantity, sp.supplierdelday_id " +
							  "\n       , sp.remark, sp.turnovergroup_id, sp.packing, sp.supplierproductcode, sp.suppliersizecode " +
							  "\n       , sp.supplier_id, s.suppliernumber, s.name, s.suppliertype, s.currency_id " +
							  "\n FROM productsizepersupproduct pspsp, supplier s, " +
							  "\n     supplierproduct sp " +
							  "\n WHERE sp.supplier_id = s.supplier_id " +
							  "\n      AND sp.supplier_id = ? " +
							  "\n      AND sp.supplierproduct_id = pspsp.supplierproduct_id " +
							  "\n      AND pspsp.product_id = ? " +
							  "\n      AND pspsp.sizedefinition_id = ? " +
							  "\n ORDER BY sp.supplierproductcode, sp.suppliersizecode nulls last ";
		stmt = con.prepareStatement(sqlStatement);
		int idx = 1;
		stmt.setLong(idx++, supplierID);
		stmt.setLong(idx++, productID);		
		stmt.setLong(idx++, sizeDefID);
		rs = stmt.executeQuery();
		if (rs.next()){
			idx = 1;
			supplierProduct = new SupplierProduct(rs.getLong(idx++));
			supplierProduct.setActive("Y".equals(rs.getString(idx++)));
			supplierProduct.setUnique("Y".equals(rs.getString(idx++)));
			supplierProduct.setMinOrderQty(rs.getLong(idx++));
			supplierProduct.setBoxQuantity(rs.getLong(idx++));
			supplierProduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
			supplierProduct.setRemark(rs.getString(idx++));
			long id = rs.getLong(idx++);
			if (rs.wasNull()){
				supplierProduct.setTurnoverGroup(null);				
			}
			else{
				supplierProduct.setTurnoverGroup(new TurnoverGroup(id));
			}	
			supplierProduct.setPacking(rs.getInt(idx++));
			supplierProduct.setSupplierProductCode(rs.getString(idx++));
			supplierProduct.setSupplierSizeCode(rs.getString(idx++));
			supplierProduct.setSupplier(new Supplier(rs.getLong(idx++)));
			supplierProduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
			supplierProduct.getSupplier().setName(rs.getString(idx++));
			supplierProduct.getSupplier().setSupplierType(rs.getInt(idx++));
			supplierProduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
			sqlStatement = "SELECT spp.supplierproductprice_id, spp.purchaseprice, spp.startdate, spp.systemuser_id, spp.timestamp " +
							  "\n FROM productsizepersupproduct pspsp, supplier s, " +
                              "\n     supplierproduct sp " +
							  "\n     , supplierproductprice spp " +
							  "\n WHERE sp.supplier_id = s.supplier_id " +
							  "\n      AND sp.supplier_id = ? " +
							  "\n      AND sp.supplierproduct_id = pspsp.supplierproduct_id " +
							  "\n      AND pspsp.product_id = ? " +
							  "\n      AND pspsp.sizedefinition_id = ? " +
							  "\n      and spp.supplierproduct_id = sp.supplierproduct_id" +
							  "\n      and spp.startdate = (SELECT MAX(spp2.startdate) FROM supplierproductprice spp2 " +
							  "\n                               WHERE spp2.supplierproduct_id = spp.supplierproduct_id " +
							  "\n                                     AND spp2.startdate <= ?) " +
							  "\n ORDER BY sp.supplierproductcode, sp.suppliersizecode";
			stmtForActivePrice = con.prepareStatement(sqlStatement);
			int idx2 = 1;
			stmtForActivePrice.setLong(idx2++, supplierID);
			stmtForActivePrice.setLong(idx2++, productID);
			stmtForActivePrice.setLong(idx2++, sizeDefID);
			stmtForActivePrice.setDate(idx2++, new Date(System.currentTimeMillis()));
			rsForActivePrice = stmtForActivePrice.executeQuery();		
			if (rsForActivePrice.next()){
				idx2 = 1;
				id = rsForActivePrice.getLong(idx2++);
				SupplierProductPrice supplierProductPrice = null;
				if (!rsForActivePrice.wasNull()){
					supplierProductPrice = new SupplierProductPrice(id);
					supplierProductPrice.setSupplierProduct(supplierProduct);
					supplierProductPrice.setPrice(rsForActivePrice.getDouble(idx2++));
					supplierProductPrice.setStartDate(rsForActivePrice.getDate(idx2++));
					supplierProductPrice.setSystemUserID(rsForActivePrice.getLong(idx2++));
					supplierProductPrice.setTimestamp(rsForActivePrice.getTimestamp(idx2++));
				}
				supplierProduct.setActualPrice(supplierProductPrice);
			}
		}
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		try {
			if( rsForActivePrice != null )
				rsForActivePrice.close();
			if( stmtForActivePrice != null )
				stmtForActivePrice.close();
			DbUtils.close( rs, stmt );
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
	}
	return supplierProduct;	
}




/**
 * Compares a candidate price and delivery time against the other suppliers of the same stockroom
 * that offer the same product and size. It returns {bestPrice, bestTerm}. Each flag stays true
 * unless another supplier is strictly better, so a tie keeps it true. Example: candidate price
 * 10.0 against 12.0 and 9.5 turns bestPrice false at 9.5. The loop stops once both flags are
 * false. After a handled error, the flags reached so far are returned.
 */
public boolean[] isBestPriceAndTerm(long supplierID, long productID, long sizeDefID, long stockRoomID,
		double crtPrice, long crtDeliveryDays) throws ServerArchipelException{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean isBestPrice = true, isBestDeliveryTerm = true;
	try{
		String sqlStatement = 
"SELECT sp.supplierdelday_id, \n" +
"(SELECT spp.supplierproductprice_id\n" +
"        FROM supplierproductprice spp \n" +
"        WHERE spp.supplierproduct_id = sp.supplierproduct_id and spp.startdate = (SELECT MAX(spp2.startdate) FROM supplierproductprice spp2 \n" +
"                               WHERE spp2.supplierproduct_id = spp.supplierproduct_id \n" +
"                                     AND spp2.startdate <= ?)),\n" +
"(SELECT spp.purchaseprice \n" +
"        FROM supplierproductprice spp \n" +
"        WHERE spp.supplierproduct_id = sp.supplierproduct_id and spp.startdate = (SELECT MAX(spp2.startdate) FROM supplierproductprice spp2 \n" +
"                               WHERE spp2.supplierproduct_id = spp.supplierproduct_id \n" +
"                                     AND spp2.startdate <= ?))\n" +
"FROM productsizepersupproduct pspsp,\n" +
"     supplierproduct sp\n" +
"WHERE sp.supplier_id <> ?\n" +
"      AND sp.supplierproduct_id = pspsp.supplierproduct_id\n" +
"      AND pspsp.product_id = ?\n" +
"      AND pspsp.sizedefinition_id = ?\n" +
"      AND sp.supplier_id IN (SELECT SUPPLIER_ID FROM STOCKROOMSUPPLIER WHERE STOCKROOM_ID = ?)";
		
		stmt = con.prepareStatement(sqlStatement);
		int idx = 1;
		// Both date placeholders belong to the two price subqueries and get today, so only prices
		// already started count.
		stmt.setDate(idx++, new Date(System.currentTimeMillis()));
		stmt.setDate(idx++, new Date(System.currentTimeMillis()));
		stmt.setLong(idx++, supplierID);
		stmt.setLong(idx++, productID);
		stmt.setLong(idx++, sizeDefID);
		stmt.setLong(idx++, stockRoomID);		
		rs = stmt.executeQuery();
		while (((isBestPrice) || (isBestDeliveryTerm)) && rs.next()){
			idx = 1;
			SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, idx++);
			long deliverydays = sdd.getDays();
			  // another supplier with a shorter delivery term means not the best term
			if ((isBestDeliveryTerm) && (deliverydays < crtDeliveryDays)){
				isBestDeliveryTerm = false;
			}
			// A null price id means the supplier has no price started yet; that row is ignored for
			// price but still counted for delivery time.
			long supplierProdPriceID = rs.getLong(idx++);
			if (!rs.wasNull()){				
				double price = rs.getDouble(idx++);
				 // if the actual purchase price is bigger then false
				if ((isBestPrice) && (price < crtPrice)){
					isBestPrice = false;
				}
			}
		}
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	boolean[] ret = new boolean[2];
	ret[0] = isBestPrice;
	ret[1] = isBestDeliveryTerm; 
	return ret;	
}

/**
 * Returns the transport percentage of the first active supplier product linking supplier, product
 * and size, or 0 when none matches or an error is handled.
 */
public int getTransportCostPercentage(long supplierID, long productID, long sizeID) throws ServerArchipelException{

	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	int transportPercentage = 0;
	try{
		String sqlStatement = 
			"SELECT SP.TRANSPORTCHARGEPERCENTAGE " +
			"FROM SUPPLIERPRODUCT SP , PRODUCTSIZEPERSUPPRODUCT PSPSP " +
			"WHERE SP.SUPPLIER_ID = ? AND " +
			" SP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID AND " +
			" PSPSP.PRODUCT_ID = ? AND " +
			"PSPSP.SIZEDEFINITION_ID = ? AND " +
			"SP.ACTIVE = 'Y'";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, supplierID);
		stmt.setLong(2, productID);
		stmt.setLong(3, sizeID);
		rs = stmt.executeQuery();
		if (rs.next()){
			transportPercentage = rs.getInt(1);
		}
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return transportPercentage;	
}

/**
 * Uses the product's own supplier (P.SUPPLIER_ID) and groups by code and description. The first
 * group becomes a SupplierProduct without id, holding only those two fields; null means no match.
 */
public SupplierProduct getSupplierProductForWeb(long productID) throws ServerArchipelException{

	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try{
		String sqlStatement = "select  sp.supplierproductcode, sp.supplierproductdescription \n" +
				"  from product p, supplierproduct sp, productsizepersupproduct psp\n" +
				" where sp.supplier_id = p.supplier_id\n" +
				"   and psp.supplierproduct_id = sp.supplierproduct_id\n" +
				"   and psp.product_id = p.product_id\n" +
				"   and p.product_id = ? \n" +
				" group by sp.supplierproductcode, sp.supplierproductdescription";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, productID);
		rs = stmt.executeQuery();
		if (!rs.next())
			return null;
		SupplierProduct supplierproduct = new SupplierProduct();
		int index = 1;
		supplierproduct.setSupplierProductCode(rs.getString(index++));
		supplierproduct.setSupplierProductDescription(rs.getString(index++));
		return supplierproduct;
	}catch (RuntimeException e){
		throw e;
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return null;	
}

/**
 * Removes the four selectFor conditions, then picks the SQL. With the AUSCUSTOM module, only
 * defined supplier products of type-1 suppliers are listed; otherwise V_ALT_SUPLIER_PRODUCTS is
 * read. Both statements return the same 15-column layout, so getArrayFromRSForALTIntSupplier reads
 * either one.
 */
public ArrayList<SupplierProduct> getCollectionForALTIntSupplier(SelectionCriteria sc) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<SupplierProduct> al = null;
	SelectionCriteria.ConditionObject co = sc.getConditionForField("filterOnSupplierType");
	long selectForStockRoomID = -1;	
	co = sc.getConditionForField("selectForStockRoomID");
	if (co != null){
		selectForStockRoomID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	long selectForProductID = -1;	
	co = sc.getConditionForField("selectForProductID");
	if (co != null){
		selectForProductID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	long selectForSizeDefinitionID = -1;	
	co = sc.getConditionForField("selectForSizeDefinitionID");
	if (co != null){
		selectForSizeDefinitionID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	long selectForSupplierID = -1;	
	co = sc.getConditionForField("selectForSupplierID");
	if (co != null){
		selectForSupplierID = ((Long)co.value).longValue();
		sc.removeCondition(co);
	}
	try{
		String sqlStatement = "";
		if(hasAUSCUSTOM()){
			sqlStatement = getSqlStatementForALTIntSupplierWithSupplierProdDefined(selectForStockRoomID, selectForProductID,
					selectForSizeDefinitionID, selectForSupplierID);
		}else{
			sqlStatement = getSqlStatementForALTIntSupplierWithAndWithoutSupplierProdDefined(selectForStockRoomID, selectForProductID,
					selectForSizeDefinitionID, selectForSupplierID);
		}
		
		stmt = con.prepareStatement(sqlStatement);
		rs = stmt.executeQuery();
		al = getArrayFromRSForALTIntSupplier(rs);	
	}catch (RuntimeException e){
		throw e;
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return al;
}

public boolean hasAUSCUSTOM() {
	return AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);
}

/**
 * Reads the ALT view with the session language for the description. Filter ids are written in as
 * numbers, and -1 skips a filter.
 */
private String getSqlStatementForALTIntSupplierWithAndWithoutSupplierProdDefined(
		long selectForStockRoomID, long selectForProductID,
		long selectForSizeDefinitionID, long selectForSupplierID) {
	String sqlStatement;
		Language crtLanguage = getSession().getCurrentLanguage();
		String sqlColumns = "select PRIO, \r\n"
				+ "       PRODUCT_ID, \r\n"
				+ "       SUPPLIER_ID, \r\n"
				+ "       SUPPLIERNUMBER, \r\n"
				+ "       SUPPLIERNAME, \r\n"
				+ "       PURCHASEPRICE, \r\n"
				+ "       CURRENCY_ID, \r\n"
				+ "       SUPPLIERDELDAY_ID, \r\n"
				+ "       MINORDERQTY, \r\n"
				+ "       BOXQUANTITY, \r\n"
				+ "       CALCULATEDQTY, \r\n"
				+ "       (select PD.DESCRIPTION \r\n"
				+ "          from PRODUCT_DESC PD \r\n"
				+ "         where PD.PRODUCT_ID = V_INT.PRODUCT_ID \r\n"
				+ "           and PD.LANGUAGE_ID =  "
				+ crtLanguage.getID() +")"
				+ ",        PRODUCT_CODE, \r\n"
				+ "       SIZEDEFINITION_CODE, \r\n"
				+ "       SUPPLIERTYPE ";
		String sqlTables = "   from V_ALT_SUPLIER_PRODUCTS V_INT \r\n";
		String sqlWhere = "    where 0=0 ";
		if (selectForStockRoomID != -1) {
			sqlWhere = sqlWhere.concat(" AND V_INT.Stockroom_Id = "
					+ selectForStockRoomID);
		}
		if (selectForProductID != -1) {
			sqlWhere = sqlWhere.concat(" AND V_INT.PRODUCT_ID = "
					+ selectForProductID + "  ");
		}
		if (selectForSizeDefinitionID != -1) {
			sqlWhere = sqlWhere.concat(" AND V_INT.SIZEDEFINITION_ID ="
					+ selectForSizeDefinitionID + " ");
		}
		if (selectForSupplierID != -1) {
			sqlWhere = sqlWhere.concat(" AND V_INT.Supplier_Id = "
					+ selectForSupplierID + "  ");
		}
		sqlStatement = sqlColumns + sqlTables
				+ sqlWhere;
	return sqlStatement;
}

/**
 * Every row gets priority 1 and calculated quantity 0, with the price current at sysdate. The
 * supplier product's own codes are aliased to PRODUCT_CODE and SIZEDEFINITION_CODE. Only active
 * products of type-1 suppliers that are linked to a stockroom are listed. Column 2 is the supplier
 * product id, where the view variant has the product id.
 */
private String getSqlStatementForALTIntSupplierWithSupplierProdDefined(
		long selectForStockRoomID, long selectForProductID,
		long selectForSizeDefinitionID, long selectForSupplierID) {
	String sqlStatement;
	Language crtLanguage = getSession().getCurrentLanguage();
	sqlStatement = "select distinct 1 PRIO,\r\n" + 
			"                SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID,\r\n" + 
			"                SUPPLIER.SUPPLIER_ID,\r\n" + 
			"                SUPPLIER.SUPPLIERNUMBER,\r\n" + 
			"                SUPPLIER.NAME,\r\n" + 
			"                (select SPP.PURCHASEPRICE\r\n" + 
			"                   from SUPPLIERPRODUCTPRICE SPP\r\n" + 
			"                  where SPP.SUPPLIERPRODUCT_ID =\r\n" + 
			"                        SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID\r\n" + 
			"                    and SPP.STARTDATE =\r\n" + 
			"                        (select max(X.STARTDATE)\r\n" + 
			"                           from SUPPLIERPRODUCTPRICE X\r\n" + 
			"                          where X.SUPPLIERPRODUCT_ID =\r\n" + 
			"                                SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID\r\n" + 
			"                            and X.STARTDATE <= sysdate)) as PURCHASEPRICE,\r\n" + 
			"                SUPPLIER.CURRENCY_ID,\r\n" + 
			"                SUPPLIERPRODUCT.SUPPLIERDELDAY_ID,\r\n" + 
			"                SUPPLIERPRODUCT.MINORDERQTY,\r\n" + 
			"                SUPPLIERPRODUCT.BOXQUANTITY,\r\n" + 
			"                0 CALCULATEDQTY,\r\n" + 
			"               (select PD.DESCRIPTION \r\n" + 
			"                  from PRODUCT_DESC PD \r\n" + 
			"                 where PD.PRODUCT_ID = PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID \r\n" + 
			"                   and PD.LANGUAGE_ID =  "
			+ crtLanguage.getID() +"),"
			+ "                 SUPPLIERPRODUCTCODE PRODUCT_CODE, \r\n" + 
			"                SUPPLIERSIZECODE SIZEDEFINITION_CODE, \r\n" + 
			"                SUPPLIERTYPE \r\n" + 
			"  from SUPPLIERPRODUCT, \r\n" + 
			"       SUPPLIER, \r\n" + 
			"       PRODUCTSIZEPERSUPPRODUCT, \r\n" + 
			"       STOCKROOMSUPPLIER SR \r\n" + 
			" where SUPPLIER.SUPPLIER_ID = SUPPLIERPRODUCT.SUPPLIER_ID \r\n" + 
			"   and PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID \r\n" + 
			"   and SUPPLIERPRODUCT.SUPPLIER_ID = SR.SUPPLIER_ID \r\n" + 
			"   and SUPPLIERPRODUCT.ACTIVE = 'Y' \r\n" + 
			"   and SUPPLIER.SUPPLIERTYPE = 1";
	if (selectForStockRoomID != -1) {
		sqlStatement = sqlStatement.concat(" AND SR.STOCKROOM_ID = "
				+ selectForStockRoomID);
	}
	if (selectForProductID != -1) {
		sqlStatement = sqlStatement.concat(" AND PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = "
				+ selectForProductID + "  ");
	}
	if (selectForSizeDefinitionID != -1) {
		sqlStatement = sqlStatement.concat(" AND PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID ="
				+ selectForSizeDefinitionID + " ");
	}
	if (selectForSupplierID != -1) {
		sqlStatement = sqlStatement.concat(" AND SUPPLIER.SUPPLIER_ID = "
				+ selectForSupplierID + "  ");
	}
	return sqlStatement;
}

/**
 * Keeps every priority-1 row and records its column-2 id. A row with another priority is dropped
 * when a priority-1 row for the same id was already read. Because only earlier rows are checked,
 * the result depends on row order: rows (1,P5), (2,P5), (2,P6) keep the first and third, while
 * (2,P5) read before (1,P5) would be kept.
 */
private ArrayList<SupplierProduct> getArrayFromRSForALTIntSupplier(ResultSet rs)
		throws SQLException, ServerArchipelException {
	ArrayList<Long> products = new ArrayList<Long>();
	ArrayList<SupplierProduct> al = new ArrayList<SupplierProduct>();
	while (rs.next()) {
		int idx = 1;
		int prio = rs.getInt(idx++);
		long prodId = rs.getLong(idx++);
		if( prio != 1 && products.contains(prodId)){
			continue;
		}
		if(prio==1)
			products.add(prodId);
		SupplierProduct supplierproduct = new SupplierProduct();
		supplierproduct.setPrio(prio);
		supplierproduct.setSupplier(new Supplier(rs.getLong(idx++)));
		supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
		supplierproduct.getSupplier().setName(rs.getString(idx++));
		SupplierProductPrice supplierProductPrice = new SupplierProductPrice(-1);
		supplierProductPrice.setPrice(rs.getDouble(idx++));
		supplierproduct.setActualPrice(supplierProductPrice);
		supplierproduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
		supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
		supplierproduct.setMinOrderQty(rs.getLong(idx++));
		supplierproduct.setBoxQuantity(rs.getLong(idx++));
		supplierproduct.setCalculatedQty(rs.getLong(idx++));
		String productDesc = rs.getString(idx++);
		if( productDesc != null )
			supplierproduct.setSupplierProductDescription( productDesc );
		supplierproduct.setSupplierProductCode(rs.getString(idx++));
		supplierproduct.setSupplierSizeCode(rs.getString(idx++));
		supplierproduct.getSupplier().setSupplierType(rs.getInt(idx));
		al.add(supplierproduct);
	}
	return al;
}

/**
 * Picks one supplier product for a stock definition item. It considers active products of
 * suppliers whose inactive date lies ahead and uses the price current at sysdate. A is 0 for the
 * item's default supplier and B is 0 for the product's own supplier, so these win ties. Returns
 * null when no row qualifies; priorities other than 1 and 2 add no ordering and take whatever row
 * comes first.
 */
public SupplierProduct getSuppProdForPurchasingByPrio(long sdiID, int prio) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	SupplierProduct supplierProduct = null;
	try {
		String sqlStatement = " SELECT SUPR.SUPPLIERPRODUCT_ID, SUPR.ACTIVE, SUPR.UNIQUEITEM, SUPR.MINORDERQTY, SUPR.BOXQUANTITY, SUPR.SUPPLIERDELDAY_ID, " +
		" SUPR.REMARK, SUPR.TURNOVERGROUP_ID, SUPR.PACKING, SUPR.SUPPLIERPRODUCTCODE, SUPR.SUPPLIERSIZECODE, " +
		"SUPR.SUPPLIER_ID, " +
		" SU.SUPPLIERNUMBER, SU.NAME, SU.SUPPLIERTYPE, SU.CURRENCY_ID, " +
		" SUPP.SUPPLIERPRODUCTPRICE_ID, SUPP.PURCHASEPRICE, SUPP.STARTDATE, SUPP.SYSTEMUSER_ID, SUPP.TIMESTAMP, " +  
		" SU.DELIVERYTERMS, " + 
		" DECODE(SDI.DEFAULTSUPPLIER_ID, SUPR.SUPPLIER_ID, " + 
		" 0, 1) A, DECODE(P.SUPPLIER_ID, SUPR.SUPPLIER_ID, " + 
		" 0, 1) B, " +
		" SDI.STOCKDEFINITIONPERITEM_ID" +
				"   FROM STOCKDEFINITIONPERITEM SDI,        SUPPLIER               SU,        SUPPLIERPRODUCT        SUPR,        PRODUCTSIZEPERSUPPRODUCT PSS,        SUPPLIERPRODUCTPRICE SUPP,        PRODUCT P" +
				"  WHERE PSS.PRODUCT_ID = SDI.PRODUCT_ID" +
				"    AND PSS.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID" +
				"    AND PSS.SUPPLIERPRODUCT_ID = SUPR.SUPPLIERPRODUCT_ID" +
				"    AND SUPP.SUPPLIERPRODUCT_ID = SUPR.SUPPLIERPRODUCT_ID" +
				"    AND SUPR.SUPPLIER_ID = SU.SUPPLIER_ID" +
				"    AND P.PRODUCT_ID = SDI.PRODUCT_ID" +
				"    AND SUPP.STARTDATE = (SELECT MAX(SUPP1.STARTDATE) FROM SUPPLIERPRODUCTPRICE SUPP1 WHERE SUPP1.SUPPLIERPRODUCT_ID = SUPR.SUPPLIERPRODUCT_ID AND SUPP1.STARTDATE <= SYSDATE)  \n" + 
				"   AND SUPR.ACTIVE = ?" +
				"    AND SU.DATEINACTIVE > SYSDATE" +
				"    AND SDI.STOCKDEFINITIONPERITEM_ID = ? ";
		// order 1 by price
		if (prio == 1){
			// Example: two suppliers both at 4.20, one the item's default, give that one A=0, so
			// it is returned. Remaining ties fall to the delivery-day id, the supplier's active
			// date and its id.
			sqlStatement += " ORDER BY SUPP.PURCHASEPRICE, A, B, SUPR.SUPPLIERDELDAY_ID, SU.DATEACTIVE, SU.SUPPLIER_ID";
		}
		// order 2 by delivery day
		if (prio == 2){
			sqlStatement += " ORDER BY SUPR.SUPPLIERDELDAY_ID, A, B, SUPP.PURCHASEPRICE, SU.DATEACTIVE, SU.SUPPLIER_ID";
		}
		stmt = con.prepareStatement(sqlStatement);
		int idx = 1;
		stmt.setString(idx++, "Y");	
		stmt.setLong(idx++, sdiID);
		rs = stmt.executeQuery();
		if (rs.next()) {
			idx = 1;
			supplierProduct = new SupplierProduct(rs.getLong(idx++));
			supplierProduct.setActive("Y".equals(rs.getString(idx++)));
			supplierProduct.setUnique("Y".equals(rs.getString(idx++)));
			supplierProduct.setMinOrderQty(rs.getLong(idx++));
			supplierProduct.setBoxQuantity(rs.getLong(idx++));
			supplierProduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
			supplierProduct.setRemark(rs.getString(idx++));
			long id = rs.getLong(idx++);
			if (rs.wasNull()) {
				supplierProduct.setTurnoverGroup(null);
			} else {
				supplierProduct.setTurnoverGroup(new TurnoverGroup(id));
			}
			supplierProduct.setPacking(rs.getInt(idx++));
			supplierProduct.setSupplierProductCode(rs.getString(idx++));
			supplierProduct.setSupplierSizeCode(rs.getString(idx++));
			supplierProduct.setSupplier(new Supplier(rs.getLong(idx++)));
			supplierProduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
			supplierProduct.getSupplier().setName(rs.getString(idx++));
			supplierProduct.getSupplier().setSupplierType(rs.getInt(idx++));
			supplierProduct.getSupplier().setCurrency(
					new Currency(rs.getLong(idx++)));
			// Columns 17 to 21 hold the chosen price row, attached as the product's actual price.
			id = rs.getLong(idx++);
			SupplierProductPrice supplierProductPrice = null;
			if (!rs.wasNull()) {
				supplierProductPrice = new SupplierProductPrice(id);
				supplierProductPrice.setSupplierProduct(supplierProduct);
				supplierProductPrice.setPrice(rs.getDouble(idx++));
				supplierProductPrice.setStartDate(rs.getDate(idx++));
				supplierProductPrice.setSystemUserID(rs.getLong(idx++));
				supplierProductPrice.setTimestamp(rs.getTimestamp(idx++));
			}
			supplierProduct.setActualPrice(supplierProductPrice);
		}
	} catch (RuntimeException e) {
		throw e;
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return supplierProduct;
}

/**
 * Resolves the supplier number to an id and returns false for an unknown supplier. It then checks
 * for a supplier product linked to the product, and to the size unless the size code is "*", which
 * matches any size. Errors are handled and reported as false.
 */
public boolean isProductDefinedForSize(int supplierNumber, Product product, SizeDefinition size) throws ServerArchipelException{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try{
		long supplierID = HelperService.findIDByCode("SUPPLIER", "SUPPLIERNUMBER", 
				"SUPPLIER_ID", supplierNumber);
		if (supplierID <= 0)
			return false;
		String sqlStatement = "select 1 from SupplierProduct SP " +
							  "   where SP.Supplier_ID = ? " +
							  " and exists  " +
							  "(select 1 from Productsizepersupproduct PSP " +
							  " where PSP.SupplierProduct_ID = SP.SupplierProduct_ID " +
							  " and PSP.Product_ID = ? ";
		// The SQL text and the bind below test the same "*" condition, which keeps the placeholder
		// count equal to the binds.
		if (!"*".equals(size.getCode()))
			sqlStatement += "and PSP.SizeDefinition_ID = ? ";
		sqlStatement += ")";
		stmt = con.prepareStatement(sqlStatement);
		int idx = 1;
		stmt.setLong(idx++, supplierID);
				stmt.setLong(idx++, product.getID());
				if (!"*".equals(size.getCode()))
					stmt.setLong(idx++, size.getID());
		rs = stmt.executeQuery();
		if (!rs.next())
			return false;
	}catch (Exception e){
		ExceptionHandlerServer.handle(e);
		return false;
	}finally{
		DbUtils.close( rs, stmt );
	}
	return true;	
}

/**
 * Returns the supplier set on the product behind the first size link of the supplier product, or
 * -1 when there is no link. Only SQLException is handled here; other exceptions propagate.
 */
private long getPreferredSupplierForProduct(long supplierProductId) throws ServerArchipelException{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try{
		String sql = "select P.SUPPLIER_ID\r\n" + 
				"  from PRODUCT P, PRODUCTSIZEPERSUPPRODUCT PSSP\r\n" + 
				" where P.PRODUCT_ID = PSSP.PRODUCT_ID\r\n" + 
				"   and PSSP.SUPPLIERPRODUCT_ID = ?\r\n";
		stmt = con.prepareStatement(sql);
		stmt.setLong(1, supplierProductId);
		rs = stmt.executeQuery();
		if(!rs.next()) return -1;
		return rs.getLong(1);
	}catch( SQLException e ){
		ExceptionHandlerServer.handle(e);
	}finally{
		DbUtils.close( rs, stmt );
	}
	return -1;
}

}
