/*
 * Reads and writes PRODUCTSIZE rows, the sizes a product is offered in, each keyed by product ID
 * plus size definition ID, with the size definition ID doubling as the ProductSize's own ID. The
 * constructor hands the insert, update and delete SQL to the PDPOSequence base, and create, store
 * and the remove overloads fill those statements' placeholders in column order;
 * actionsBeforeRemove, actionsAfterCreate and actionsAfterStore handle related supplier-link,
 * sort-address and provision-group data around those writes. The loadAll overloads all lead into
 * one nine-argument query whose columns and joins depend on the AMTSORT and CENTRALSTOCK modules
 * and two application settings, so the reading code must skip columns in exactly the same order.
 * The remaining methods are single-purpose lookups that take their connection from
 * Transaction.getConnection(), close their statements in finally blocks and report errors through
 * ExceptionHandlerServer, often falling back to null, 0, -1 or false.
 */
package obvatia.dal.product;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.ProvisionGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeGroupingCode;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDSortAddressProductSize;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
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
 * Spring registers this class as a repository bean through the annotation; every ProductSize it
 * builds uses the size definition ID as its ID and keeps the owning product in getProduct().
 */
@Repository
public class PDProductSize extends PDPOSequence<ProductSize> implements IPDProductSize {
	
	/**
	 * Writes the sort address of a product size in actionsAfterCreate, and only when the AMTSORT
	 * module is installed.
	 */
	private PDSortAddressProductSize pdSortAddressProductSize;
	
	/**
	 * Used by actionsAfterCreate to link the size's supplier products through
	 * linkSuppliersToProductSize.
	 */
	private IPDProductSizePerSupProduct pdProductSizePerSupProduct;
	
	/**
	 * The insert takes 18 placeholders and the update 16 SET values followed by the two key
	 * columns; create and store bind them in exactly this column order, so a column added here
	 * needs a matching bind at the same position in both methods. The delete statement's two
	 * placeholders are the product ID and the size definition ID, bound by the remove overloads.
	 */
	public PDProductSize() {
		super("insert into PRODUCTSIZE " +
					  "(product_id, sizedefinition_id, sequencenumber, specialsize, packingamount, " +
					  " theoreticalweight, provisiongroup_id " +
					  "	, LegacyCode, squaremeters, systemuser_id, timestamp, defaultstockroom_id, fixedstockroom, standardlength, " +
					  " maxcartqty, executedby, active, sizebillinggroup_id) " + 
					  " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					   
					   "update PRODUCTSIZE set sequencenumber = ?, specialsize = ?, packingamount = ?, " +
					   " theoreticalweight = ?, provisiongroup_id = ? " +
					   ", LegacyCode = ?, squaremeters = ?, systemuser_id = ?, timestamp = ?, defaultstockroom_id = ?, fixedstockroom = ?, " +
					   "standardlength = ?, " +
					   " maxcartqty = ?, executedby = ?, active = ?, sizebillinggroup_id = ? " +
					   "  where product_id = ? and sizedefinition_id = ?",

					   "delete from PRODUCTSIZE where product_id = ? and sizedefinition_id = ?" 
					   );
		// LOAD selects one product's sizes in sequence order with the product ID as its only
		// parameter; REMOVE_ALL below drops every size of a product with the same single
		// parameter.
		LOAD = "select product_id, sizedefinition_id, sequencenumber, specialsize, packingamount, theoreticalweight, provisiongroup_id, " +
		       "LegacyCode, squaremeters " + 
		       "systemuser_id, timestamp, defaultstockroom_id, fixedstockroom, standardlength, " +
		       "  maxcartqty, executedby, active, sizebillinggroup_id " + 
		       " from productsize where product_id = ? order by sequencenumber";
		REMOVE_ALL = "delete from PRODUCTSIZE where product_id = ?";
	}
    
	/**
	 * Tells whether the AMTSORT module is installed; loadAll then adds the sort address column and
	 * its plant-filtered join, and actionsAfterCreate stores the sort address.
	 */
	protected boolean hasAMTSORT() {
	    return AppServer.getInstance().hasModule(ABSModules.AMTSORT);
	}

    /**
     * Passes the caller's flag through to the nine-argument loadAll with no star exclusion and no
     * customer price filter; only when the flag is true and supplierID is positive are sizes
     * already linked to that supplier left out, narrowed to the given supplier product when
     * supplierProductID is positive.
     */
    @Override
    public ArrayList<ProductSize> getSizesAvailableForProductsPerSupplier(long productID, long supplierProductID, long supplierID,
    		boolean shouldCheckAlsoAlreadyUsedSizeDef) throws ServerArchipelException {
        return loadAll(productID, supplierProductID, supplierID, false, false, false, -1L, -1L, shouldCheckAlsoAlreadyUsedSizeDef);
    }

    /**
     * Goes through the six- and eight-argument overloads, which end with
     * shouldCheckAlsoAlreadyUsedSizeDef set to true, so for a positive supplierID the result holds
     * only sizes that have no PRODUCTSIZEPERSUPPRODUCT link to that supplier.
     */
    @Override
    public ArrayList<ProductSize> getSizesNotDefinedForSupplier(long productID, long supplierProductID, long supplierID) throws ServerArchipelException {
        return loadAll(productID, supplierProductID, supplierID, false, false, false);
    }

    /**
     * Every size of the product: supplier IDs of -1 turn off the supplier exclusion and customer
     * and finishing method IDs of -1 turn off the price-list filter.
     */
    @Override
    public ArrayList<ProductSize> loadAll(long productID) throws ServerArchipelException {
        return loadAll(productID, -1, -1, false, false, false, -1L, -1L);
    }

    /**
     * Shortcut with no supplier product details and no price-list filter; the supplier exclusion
     * still applies for a positive supplierID.
     */
    @Override
    public ArrayList<ProductSize> loadAll(long productID, long supplierProductID,
            long supplierID, boolean excludeSizeStar, boolean returnFirstRecord) throws ServerArchipelException {
    	return loadAll(productID, supplierProductID, supplierID, excludeSizeStar, returnFirstRecord, false, -1L, -1L);    		
    }
    
    /**
     * Same defaults as the shorter overload, but lets the caller ask for supplier product details
     * on each size.
     */
    @Override
    public ArrayList<ProductSize> loadAll(long productID, long supplierProductID,
            long supplierID, boolean excludeSizeStar, boolean returnFirstRecord, boolean loadPartiallySupplierProducts)
            throws ServerArchipelException {
    	return loadAll(productID, supplierProductID, supplierID, excludeSizeStar, returnFirstRecord, loadPartiallySupplierProducts, -1L, -1L);   		
    }
    
    /**
     * Defaults shouldCheckAlsoAlreadyUsedSizeDef to true, so callers of this and of the shorter
     * overloads get the supplier exclusion whenever supplierID is positive.
     */
    @Override
    public ArrayList<ProductSize> loadAll(long productID, long supplierProductID,
            long supplierID, boolean excludeSizeStar, boolean returnFirstRecord,
            boolean loadPartiallySupplierProducts,
            long filterForPriceListPerCustomer_CustomerID,
            long filterForPriceListPerCustomer_FinMethodID) throws ServerArchipelException {
    	return loadAll(productID, supplierProductID, supplierID, excludeSizeStar, returnFirstRecord, loadPartiallySupplierProducts, 
    			filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_FinMethodID, true);
    }
    
    /**
     * Builds one SELECT from fixed columns plus optional blocks, binds parameters in the order
     * their placeholders appear, and maps each row to a ProductSize. The placeholder order is the
     * current language for the description sub-select, the plant when AMTSORT is on, the product,
     * the supplier exclusion values, then the price-list values. With returnFirstRecord true at
     * most one row is read; on SQLException the handler is called and null is returned if it
     * returns.
     */
    @Override
    public ArrayList<ProductSize> loadAll(long productID, long supplierProductID,
            long supplierID, boolean excludeSizeStar, boolean returnFirstRecord,
            boolean loadPartiallySupplierProducts,
            long filterForPriceListPerCustomer_CustomerID,
            long filterForPriceListPerCustomer_FinMethodID,
            boolean shouldCheckAlsoAlreadyUsedSizeDef) throws ServerArchipelException {

        // Text shown in place of the supplier product code and size code when a size links to more
        // than one supplier product.
        String multiple = "<" + getResourceBundle().getString("Multiple") + ">";
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        PreparedStatement stmtSP = null;
        ResultSet rsSP = null;
        int idx;
        // Today's date, bound once in each of the three price-list branches as the lower limit for
        // plc.dateinactive.
        Date today = new Date(System.currentTimeMillis());

        // Module and setting flags are read once, so the SQL built and the column positions read
        // later agree for every row.
        boolean hasModuleAMTSORT = hasAMTSORT();
        boolean hasCENTRALSTOCK = hasCENTRALSTOCK();
        boolean ssALLOWALTERNATIVESIZES = ssALLOWALTERNATIVESIZES();
        
        // A value of 1 adds SDEF.CUSTOMSIZE as the very last column.
        int ssEMBLEMCOLORANDSIZEFILTER = AppServer.getIntSettingValue("EMBLEMCOLORANDSIZEFILTER");
        
        try {
            // The supplier-product lookup is prepared once and re-executed for each size inside
            // the loop, binding product and size definition each time.
            if (loadPartiallySupplierProducts) {
                stmtSP = con.prepareStatement("SELECT SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE, " +
                        "SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION, " +
                        "SUPPLIERPRODUCT.SUPPLIERSIZECODE ," +
                        "SUPPLIER.SUPPLIER_ID, SUPPLIER.DATEACTIVE, SUPPLIER.DATEINACTIVE from SUPPLIERPRODUCT, PRODUCTSIZEPERSUPPRODUCT, SUPPLIER " +
                        "where SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID = PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID " +
                        " and PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = ? " +
                        " and PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID = ? " +
                        " and SUPPLIER.SUPPLIER_ID = SUPPLIERPRODUCT.SUPPLIER_ID ");
            }
            // Column layout: 22 fixed columns end with SDEF.USEDFOREMBLEM, then SORTADDRESS for
            // AMTSORT, three stock columns for CENTRALSTOCK, four grouping columns for alternative
            // sizes, STANDARDLENGTH and finally CUSTOMSIZE. With no options STANDARDLENGTH is
            // column 23; with all of them it is column 31 and CUSTOMSIZE 32. The default
            // stockroom's code and name come back joined by the marker <*> and are split again
            // when read. The alternative-size block adds PRODUCT P to the FROM list, which is why
            // the WHERE gains a join on P.
            String s = "select PS.SIZEDEFINITION_ID, PS.SEQUENCENUMBER, PS.SPECIALSIZE, " +
            "PS.PACKINGAMOUNT, PS.THEORETICALWEIGHT, PS.PROVISIONGROUP_ID, PG.CODE, " +
            "PS.LegacyCode, " +
            "PS.SQUAREMETERS, PS.MAXCARTQTY, PS.EXECUTEDBY, PS.ACTIVE, PS.SIZEBILLINGGROUP_ID,  " +
            "PS.SYSTEMUSER_ID, PS.TIMESTAMP, SDEF.CODE, " +
            getCFsDescriptionSubSelect("PS.SIZEDEFINITION_ID", "SIZEDEFINITION") +
            ", SDEF.UNFINISHEDLENGTH, SDEF.LEGACYSIZECODE, SDEF.WIDTH, SDEF.LENGTH, SDEF.USEDFOREMBLEM " +
            (hasModuleAMTSORT ? ", SAPS.SORTADDRESS " : "") +
            (hasCENTRALSTOCK ? " , PS.FIXEDSTOCKROOM, PS.DEFAULTSTOCKROOM_ID, " + 
            		"(SELECT S.CODE || '<*>' || S.NAME  FROM STOCKROOM S WHERE S.STOCKROOM_ID = PS.DEFAULTSTOCKROOM_ID) " :"") + 
            (ssALLOWALTERNATIVESIZES ? ", SGC.SIZEGROUPINGCODE_ID, SGC.CODE, SGC.DESCRIPTION, P.ALTERNATIVESIZERESERVATION " : "") +
             ", PS.STANDARDLENGTH " +
			(ssEMBLEMCOLORANDSIZEFILTER == 1 ? ", SDEF.CUSTOMSIZE " : "") +
            "from PRODUCTSIZE PS " + 
            (hasModuleAMTSORT ? "left outer join SORTADDRESSPERPRODUCTSIZE SAPS on  PS.PRODUCT_ID = SAPS.PRODUCT_ID AND PS.SIZEDEFINITION_ID = SAPS.SIZEDEFINITION_ID  and SAPS.PLANT_ID = ? " : "") +
            "left outer join PROVISIONGROUP PG on PS.PROVISIONGROUP_ID = PG.PROVISIONGROUP_ID, SIZEDEFINITION SDEF  " +
            (ssALLOWALTERNATIVESIZES ? " left outer join SIZEGROUPINGCODE SGC on SDEF.SIZEGROUPINGCODE_ID = SGC.SIZEGROUPINGCODE_ID, PRODUCT P " : "") +
            "where PS.PRODUCT_ID = ? and " + (ssALLOWALTERNATIVESIZES ? " PS.PRODUCT_ID = P.PRODUCT_ID and " : "") + "PS.SIZEDEFINITION_ID = SDEF.SIZEDEFINITION_ID "; 

            // Excludes sizes the supplier already has through any of its supplier products, or
            // only through the given one when supplierProductID is positive; it adds binds for
            // supplierID and productID, plus supplierProductID in that case.
            if(supplierID > 0 && shouldCheckAlsoAlreadyUsedSizeDef){
                s = s +" and not exists (select PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID "
                		+ "from PRODUCTSIZEPERSUPPRODUCT, SUPPLIERPRODUCT "
                		+ "where PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID and "
                		+ " SUPPLIERPRODUCT.SUPPLIER_ID = ? and PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = ? and "
                		+ " PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID ";

                if( supplierProductID > 0){
                    s = s + " and SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID = ? ";
                }
                s = s + " ) "; 
            }
            // if excludeSizeStar == true we exclude SizeDefinition with
            // CODE == '*'
            if (excludeSizeStar) {
                s = s + " and  SDEF.CODE <> '*' ";
            }
            // If a customer is given, only product sizes that have a wash, rent
            // or sales price in an active price list of that customer are loaded
            if (filterForPriceListPerCustomer_CustomerID > -1) {
                // Each of the three branches binds today and the customer; the wash and rent
                // branches also bind the finishing method when it is above -1, while the sales
                // branch has no such condition. For customer 42 and method 7 that is eight values,
                // for method -1 six.
                s = s + " and exists (select 1\n" +
                        "              from pricelistpercustomer plc, generalpricelist gp, generalwashprice w\n" +
                        "              where plc.generalpricelist_id = gp.generalpricelist_id and\n" +
                        "                    gp.generalpricelist_id = w.generalpricelist_id and\n" +
                        "                    gp.active = 'Y' and \n" +
                        "                    ? < plc.dateinactive and\n" +
                        "                    plc.customer_id = ? and\n" +
                        "                    w.product_id = PS.PRODUCT_ID and \n" +
                        "				          w.sizedefinition_id = ps.sizedefinition_id " +
                        ((filterForPriceListPerCustomer_FinMethodID > -1) ? " and w.finishingmethod_id = ? " : "" ) +
                        "             union all\n" +
                        "             select 1\n" +
                        "              from pricelistpercustomer plc, generalpricelist gp, generalrentprice r\n" +
                        "              where plc.generalpricelist_id = gp.generalpricelist_id and\n" +
                        "                    gp.generalpricelist_id = r.generalpricelist_id and\n" +
                        "                    gp.active = 'Y' and \n" +
                        "                    ? < plc.dateinactive and\n" +
                        "                    plc.customer_id = ? and\n" +
                        "                    r.product_id = PS.PRODUCT_ID and \n" +
                        "                    r.sizedefinition_id = ps.sizedefinition_id " +
                        ((filterForPriceListPerCustomer_FinMethodID > -1) ? " and r.finishingmethod_id = ? " : "" ) +
                        "             union all\n" +
                        "             select 1\n" +
                        "              from pricelistpercustomer plc, generalpricelist gp, generalsalesprice s\n" +
                        "              where plc.generalpricelist_id = gp.generalpricelist_id and\n" +
                        "                    gp.generalpricelist_id = s.generalpricelist_id and\n" +
                        "                    gp.active = 'Y' and \n" +
                        "                    ? < plc.dateinactive and\n" +
                        "                    plc.customer_id = ? and\n" +
                        "                    s.product_id = PS.PRODUCT_ID and\n " +
                        "                    s.sizedefinition_id = ps.sizedefinition_id  ) ";
            }

            // Ascending sequence order means returnFirstRecord yields the size with the lowest
            // sequence number.
            s = s + " order by SEQUENCENUMBER";

            stmt = con.prepareStatement(s);
            // Every optional block in the SQL has a matching optional bind below, in the same
            // order; adding or moving a block without its bind shifts every later parameter.
            idx = 1;
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            if (hasModuleAMTSORT)
                stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(idx++, productID);
            if(supplierID > 0 && shouldCheckAlsoAlreadyUsedSizeDef){
                stmt.setLong(idx++, supplierID);
                stmt.setLong(idx++, productID);
                if( supplierProductID > 0){
                    stmt.setLong(idx++, supplierProductID);
                }
            }

            // Three repeats of today, customer and optional finishing method match the wash, rent
            // and sales branches, with the finishing method left out for sales.
            if (filterForPriceListPerCustomer_CustomerID > -1) {
                stmt.setDate(idx++, today);
                stmt.setLong(idx++,filterForPriceListPerCustomer_CustomerID);
                if (filterForPriceListPerCustomer_FinMethodID > -1) {
                    stmt.setLong(idx++,filterForPriceListPerCustomer_FinMethodID);
                }
                stmt.setDate(idx++, today);
                stmt.setLong(idx++,filterForPriceListPerCustomer_CustomerID);
                if (filterForPriceListPerCustomer_FinMethodID > -1)
                    stmt.setLong(idx++,filterForPriceListPerCustomer_FinMethodID);
                stmt.setDate(idx++, today);
                stmt.setLong(idx++,filterForPriceListPerCustomer_CustomerID);
            }

            rs = stmt.executeQuery();
            ArrayList<ProductSize> productSizes = new ArrayList<ProductSize>();
            // The loop condition ends it after one row when returnFirstRecord is true; otherwise
            // it leaves only through the break once rows run out.
            do {
                if (!rs.next())
                    break;
                idx = 1;
                // The first column is the size definition ID, which becomes the ProductSize ID;
                // the Product carries only the requested product ID.
                ProductSize productSize = new ProductSize(rs.getLong(idx++));
                productSize.setProduct(new Product(productID));
                productSize.setSequenceNumber(rs.getShort(idx++));
                productSize.setSpecialSize("Y".equals(rs.getString(idx++)));
                productSize.setPackingAmount(rs.getLong(idx++));
                productSize.setTheoreticalWeight(rs.getDouble(idx++));
                // A NULL provision group still occupies the PG.CODE column, so idx is advanced by
                // hand to keep every later column aligned.
                long provisionGroupId = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    productSize.setProvisionGroup(new ProvisionGroup(provisionGroupId));
                    productSize.getProvisionGroup().setCode(rs.getString(idx++));
                } else {
                    productSize.setProvisionGroup(null);
                    idx++;
                }
                productSize.setLegacyCode(rs.getString(idx++));
                productSize.setSquareMeters(rs.getDouble(idx++));
                productSize.setMaxCartQty(rs.getLong(idx++));
                productSize.setExecutedBy(rs.getInt(idx++));
                productSize.setActive("Y".equals(rs.getString(idx++)));
                // A present billing group is filled in by genericLoadInfo, which runs a separate
                // lookup for each such row; NULL leaves the group null.
                long sizeBillingGroupId = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    productSize.setMySizeBillingGroup(new SizeBillingGroup(sizeBillingGroupId));
                    genericLoadInfo(productSize.getMySizeBillingGroup());
                } else
                    productSize.setMySizeBillingGroup(null);
                productSize.setSystemUserID(rs.getLong(idx++));
                productSize.setTimestamp(rs.getTimestamp(idx++));
                productSize.setCode(rs.getString(idx++));
                // The description comes from the sub-select in the session language and is added
                // under that language.
                productSize.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                productSize.setUnfinishedLength("Y".equals(rs.getString(idx++)));
                productSize.setLegacySizeCode(rs.getString(idx++));
                productSize.setWidth(rs.getString(idx++));
                productSize.setLength(rs.getString(idx++));
                productSize.setUsedForEmblem("Y".equals(rs.getString(idx++)));

                if (hasModuleAMTSORT)
                    productSize.setSortAddress(rs.getString(idx++));
                // Three stock columns: fixed flag, stockroom ID and the code<*>name string; with a
                // NULL stockroom ID the string column is skipped with idx++.
                if (hasCENTRALSTOCK) {
                	productSize.setFixedStockRoom("Y".equals(rs.getString(idx++)));
                    long idStock = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                    	String stock = rs.getString(idx++);
                    	// The code is the text before <*> and the name the text after its three
                    	// characters; for example ST01<*>Main gives code ST01 and name Main.
                    	int ii = stock.indexOf("<*>");
                    	productSize.setDefaultStockRoom(new StockRoom(idStock));
                    	productSize.getDefaultStockRoom().setCode(stock.substring(0, ii));
                    	productSize.getDefaultStockRoom().setName(stock.substring(ii + 3));                    	
                    } else
                    	idx++;
                }
                // When the size has no grouping code, its code and description columns are skipped
                // with two increments, but ALTERNATIVESIZERESERVATION is read either way and set
                // on this row's own Product object.
                if (ssALLOWALTERNATIVESIZES) {
                    long sizeGroupingCodeId = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        productSize.setSizeGroupingCode(new SizeGroupingCode(sizeGroupingCodeId));
                        productSize.getSizeGroupingCode().setCode(rs.getString(idx++));
                        productSize.getSizeGroupingCode().setDescription(rs.getString(idx++));
                    }else {
                    	idx++;
                    	idx++;
                    }
                    productSize.getProduct().setAlternativeSizeReservation(("Y".equals(rs.getString(idx++))));
                }
                productSize.setStandardLength("Y".equals(rs.getString(idx++)));
				if (ssEMBLEMCOLORANDSIZEFILTER == 1) {
					productSize.setCustomSize("Y".equals(rs.getString(idx++)));
				}
                // Only the first supplier product row fills the fields; if a second row exists,
                // code and size code become the <Multiple> text while description and supplier
                // stay from the first row. The size gets a new one-element list; with no rows its
                // list is left unset.
                if (loadPartiallySupplierProducts) {
                    SupplierProduct supplierProduct = new SupplierProduct();
                    stmtSP.setLong(1,productID);
                    stmtSP.setLong(2,productSize.getID());
                    rsSP=stmtSP.executeQuery();
                    if (rsSP.next()) {
                        supplierProduct.setSupplierProductCode(rsSP.getString(1));
                        supplierProduct.setSupplierProductDescription(rsSP.getString(2));
                        supplierProduct.setSupplierSizeCode(rsSP.getString(3));
                        supplierProduct.setSupplier(new Supplier(rsSP.getLong(4)));
                        supplierProduct.getSupplier().setDateactive(rsSP.getDate(5));
                        supplierProduct.getSupplier().setDateinactive(rsSP.getDate(6));
                        if (rsSP.next()) {
                        	supplierProduct.setSupplierProductCode(multiple);
                        	supplierProduct.setSupplierSizeCode(multiple);
                        }
                        productSize.setAllSuppliersToDisplay(new ArrayList<SupplierProduct>());
                        productSize.getAllSuppliersToDisplay().add(supplierProduct);
                    }
                }
                productSizes.add(productSize);
            } while (!returnFirstRecord); // end while
            return productSizes;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return null;
        } finally {
        	DbUtils.close(rs, stmt);
            DbUtils.close(rsSP, stmtSP);
        }
    }

    /**
     * Distinct size definitions of the product that the supplier offers through active supplier
     * products, limited to suppliers whose type is 0; descriptions are in the session language and
     * become an empty string when missing. Errors go to the handler and whatever was collected so
     * far is returned.
     */
    @Override
    public ArrayList getAllSizeDefForProductPerSupplierNoStar(long productID, long supplierID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();

        String sqlStatement = "select distinct ps.sizedefinition_id, sd.code,\n " +
        "coalesce((select  sdd.description from sizedefinition_desc sdd where sdd.sizedefinition_id=sd.sizedefinition_id and sdd.language_id= ? ),'') description \n " +
        " from supplierproduct          sp,\n" +
        "       supplier                 s,\n" +
        "       productsizepersupproduct spp,\n" +
        "       productsize              ps,\n" +
        "       sizedefinition sd \n"+
        " where s.supplier_id = sp.supplier_id\n" +
        "   and spp.supplierproduct_id = sp.supplierproduct_id\n" +
        "   and spp.sizedefinition_id = ps.sizedefinition_id\n" +
        "   and spp.product_id = ps.product_id\n" +
        "   and sd.sizedefinition_id = ps.sizedefinition_id\n" +
        "   and sp.active = ?\n" +
        "   and s.suppliertype = ?\n" +
        "   and spp.product_id = ?\n" +
        "   and s.supplier_id = ?\n";

        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setString(index++, "Y");
            stmt.setInt(index++, 0);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, supplierID);
            rs = stmt.executeQuery();

            while(rs.next()) {
                index = 1;
                SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
                sd.setCode(rs.getString(index++));
                DescriptionObject desc = new DescriptionObject();
                desc.setLanguage(getSession().getCurrentLanguage());
                desc.setDescription(rs.getString(index++));
                sd.addDescription(desc);
                result.add(sd);
            }
        } catch (Exception  e) {
            ExceptionHandlerServer.handle(e);

        } finally {
        	DbUtils.close(stmt);
        	DbUtils.close(rs);
        }

        return result;
    }

    /**
     * Binds all 18 insert values in the constructor's column order, stamping the current time and
     * the given user, storing booleans as Y or N and a missing provision group, default stockroom
     * or billing group as NUMERIC NULL. Returns the size definition ID, which forms the row key
     * together with productID.
     */
    @Override
    protected long create(PreparedStatement stmt, long productID, ProductSize po, long sysUserID) throws SQLException {
        ProductSize productSize = po;
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());
        int idx = 1;
        stmt.setLong(idx++, productID);
        stmt.setLong(idx++, productSize.getID());
        stmt.setShort(idx++, productSize.getSequenceNumber());
        stmt.setString(idx++, productSize.isSpecialSize() ? "Y" : "N");
        stmt.setLong(idx++, productSize.getPackingAmount());
        stmt.setDouble(idx++, productSize.getTheoreticalWeight());
        if (productSize.getProvisionGroup() == null)
            stmt.setNull(idx++, Types.NUMERIC);
        else
            stmt.setLong(idx++, productSize.getProvisionGroup().getID());
        stmt.setString(idx++, productSize.getLegacyCode());
        stmt.setDouble(idx++, productSize.getSquareMeters());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, sysDate);
        if (productSize.getDefaultStockRoom() != null)
        	stmt.setLong(idx++, productSize.getDefaultStockRoom().getID());
        else
        	stmt.setNull(idx++, Types.NUMERIC);
        stmt.setString(idx++, productSize.isFixedStockRoom() ? "Y" : "N");
        stmt.setString(idx++, productSize.isStandardLength() ? "Y" : "N");
        stmt.setLong(idx++, productSize.getMaxCartQty());
        stmt.setInt(idx++, productSize.getExecutedBy());
        stmt.setString(idx++, productSize.isActive() ? "Y" : "N");
        if (productSize.getMySizeBillingGroup() != null)
            stmt.setLong(idx++, productSize.getMySizeBillingGroup().getID());
        else
            stmt.setNull(idx++, Types.NUMERIC);
        stmt.execute();
        return productSize.getID();
    }

    /**
     * Deletes one row by product and size definition; zero affected rows raise an SQLException
     * carrying NO_DATA_FOUND as its vendor code, so removing a missing size fails instead of
     * passing quietly.
     */
    protected void remove(PreparedStatement stmt, long productID, long sizeDefinitionID) throws SQLException {
        stmt.setLong(1, productID);
        stmt.setLong(2, sizeDefinitionID);
        int result = stmt.executeUpdate();
        if (result < 1) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }
    
    /**
     * Same value order as create without the two keys, which come last for the WHERE clause; an
     * update that matches no row throws the NO_DATA_FOUND SQLException.
     */
    @Override
    protected void store(PreparedStatement stmt, long productID, ProductSize po, long sysUserID) throws SQLException {
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());
        ProductSize productSize = po;
        int idx = 1;
        stmt.setShort(idx++, productSize.getSequenceNumber());
        stmt.setString(idx++, productSize.isSpecialSize() ? "Y" : "N");
        stmt.setLong(idx++, productSize.getPackingAmount());
        stmt.setDouble(idx++, productSize.getTheoreticalWeight());
        if (productSize.getProvisionGroup() == null)
            stmt.setNull(idx++, Types.NUMERIC);
        else
            stmt.setLong(idx++, productSize.getProvisionGroup().getID());
        stmt.setString(idx++, productSize.getLegacyCode());
        stmt.setDouble(idx++, productSize.getSquareMeters());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, sysDate);
        if (productSize.getDefaultStockRoom() != null)
        	stmt.setLong(idx++, productSize.getDefaultStockRoom().getID());
        else
        	stmt.setNull(idx++, Types.NUMERIC);
        stmt.setString(idx++, productSize.isFixedStockRoom() ? "Y" : "N");
        stmt.setString(idx++, productSize.isStandardLength() ? "Y" : "N");
        stmt.setLong(idx++, productSize.getMaxCartQty());
        stmt.setInt(idx++, productSize.getExecutedBy());
        stmt.setString(idx++, productSize.isActive() ? "Y" : "N");
        if (productSize.getMySizeBillingGroup() != null)
            stmt.setLong(idx++, productSize.getMySizeBillingGroup().getID());
        else
            stmt.setNull(idx++, Types.NUMERIC);        
        stmt.setLong(idx++, productID);
        stmt.setLong(idx++, productSize.getID());
        int rows = stmt.executeUpdate();
        if (rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

	/**
	 * Names the row in error messages by its size code, for example Product Size XL.
	 */
	@Override
	protected String getErrorMessage(PersistentObject po) {
		ProductSize productSize = (ProductSize) po;
		return "Product Size " + productSize.getCode();
	}

	/**
	 * The owning product's ID; the size must have its product set, otherwise this throws
	 * NullPointerException.
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		ProductSize productSize = (ProductSize) po;
		return productSize.getProduct().getID();
	}

    @Override
    public void load(ProductSize po) throws ServerArchipelException {
    }

	/**
	 * Loads every size of the product into a map keyed by size definition ID, all sharing one
	 * Product instance; provision group, legacy code and stockroom details beyond the ID are not
	 * read. Returns an empty map for a product without sizes and null after a logged error.
	 */
	@Override
	public Map<Long, ProductSize> getProductAllSizes(long productID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	Map<Long, ProductSize> sizeProductsizeMap = new HashMap<Long, ProductSize>();
    	
    	String sqlStatement =
    		"select SIZEDEFINITION_ID, " +
    		       "SEQUENCENUMBER, " +
    		       "SPECIALSIZE, " +
    		       "PACKINGAMOUNT, " +
    		       "THEORETICALWEIGHT, " +
    		       "SYSTEMUSER_ID, " +
    		       "timestamp, " +
    		       "DEFAULTSTOCKROOM_ID, " +
    		       "FIXEDSTOCKROOM, " +
    		       "STANDARDLENGTH, " +
    		       "MAXCARTQTY, " +
    		       "ACTIVE, " +
    		       "SIZEBILLINGGROUP_ID " +  
    		       "from PRODUCTSIZE " +
    		       "where PRODUCT_ID = ?";
    		
    		try {
    			stmt = con.prepareStatement(sqlStatement);
    			stmt.setLong(1, productID);
    			rs = stmt.executeQuery();
    			Product prod = new Product(productID);
    			
    			while(rs.next()) {
    	    		int idx = 1;
    	    		
    	    		long sizeDefinitionID = rs.getLong(idx++);
    	    		ProductSize ps = new ProductSize(sizeDefinitionID);
    	    	    ps.setProduct(prod);
    	    	    ps.setSequenceNumber(rs.getShort(idx++));
    	    	    ps.setSpecialSize("Y".equals(rs.getString(idx++)));
    	    	    ps.setPackingAmount(rs.getLong(idx++));
    	    	    ps.setTheoreticalWeight(rs.getDouble(idx++));
    	    	    
    	    	    ps.setSystemUserID(rs.getLong(idx++));
    	    	    
    	    	    ps.setTimestamp(rs.getTimestamp(idx++));
    	    	    
    	    	    // NULL leaves the default stockroom unset; only its ID is loaded here, not its
    	    	    // code or name.
    	    	    long stockRoomID = rs.getLong(idx++);
    	    	    if(!rs.wasNull()){
    	    	    ps.setDefaultStockRoom(new StockRoom(stockRoomID));
    	    	    }
    	    	    
    	    	    ps.setFixedStockRoom("Y".equals(rs.getString(idx++)));
    	    	    ps.setStandardLength("Y".equals(rs.getString(idx++)));
    
    	    	    ps.setMaxCartQty(rs.getLong(idx++));
    	    	    ps.setActive(("Y".equals(rs.getString(idx++))));
    	    	    
    	    	    long mySizeBillingGroup = rs.getLong(idx++);
    	    	    if(!rs.wasNull()){
    	    	    ps.setMySizeBillingGroup(new SizeBillingGroup(mySizeBillingGroup));
    	    	    }
    	    	    
    	    	    sizeProductsizeMap.put(sizeDefinitionID ,ps);
    			}
    			return sizeProductsizeMap;
    		}
            catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                return null;
            }
    		finally {
            	DbUtils.close(rs, stmt);
            }
	}

	/**
	 * One size by its key, with the same fields as getProductAllSizes; null both when the row does
	 * not exist and after a logged error.
	 */
	@Override
	public ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	
    	String sqlStatement = 
    	"select sequencenumber, " +
    	       "specialsize, " +
    	       "packingamount, " +
    	       "theoreticalweight, " + 
    	       
    	       "systemuser_id, " +
    	       "timestamp, " + 
    	       "defaultstockroom_id, " +
    	       "fixedstockroom, " +
    	       "standardlength, " +
    	       
    	       "maxcartqty, " +
    	       "active, " +
    	       "sizebillinggroup_id " +
    	
    	"from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? ";
    	
    	try {
    		stmt = con.prepareStatement(sqlStatement);
    		stmt.setLong(1, productID);
    		stmt.setLong(2, sizeDefinitionID);
    		rs = stmt.executeQuery();			
    		
    		if(!rs.next()){
    			return null;
    		}
    		
    		ProductSize ps = new ProductSize(sizeDefinitionID);
    		ps.setProduct(new Product(productID));
    		int idx = 1;

    	    ps.setSequenceNumber(rs.getShort(idx++));
    	    ps.setSpecialSize("Y".equals(rs.getString(idx++)));
    	    
    	    ps.setPackingAmount(rs.getLong(idx++));
    	    ps.setTheoreticalWeight(rs.getDouble(idx++));
    	    
    	    ps.setSystemUserID(rs.getLong(idx++));

    	    ps.setTimestamp(rs.getTimestamp(idx++));
    	    
    	    long stockRoomID = rs.getLong(idx++);
    	    if(!rs.wasNull()){
    	    	ps.setDefaultStockRoom(new StockRoom(stockRoomID));
    	    }
    	    ps.setFixedStockRoom("Y".equals(rs.getString(idx++)));
    	    ps.setStandardLength("Y".equals(rs.getString(idx++)));
    	    
    	    ps.setMaxCartQty(rs.getLong(idx++));
    	    ps.setActive(("Y".equals(rs.getString(idx++))));
    	    
    	    long mySizeBillingGroup = rs.getLong(idx++);
    	    if(!rs.wasNull()){
    	    ps.setMySizeBillingGroup(new SizeBillingGroup(mySizeBillingGroup));
    	    }
    		return ps;
    	}
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    	finally {
        	DbUtils.close(rs, stmt);
        }

	}

	/**
	 * The key comes from parentID and the size's own ID, its size definition ID; a missing row
	 * throws the same NO_DATA_FOUND SQLException as the other remove.
	 */
	@Override
	protected void remove(PreparedStatement stmt, long parentID, ProductSize po) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getID());
		int result = stmt.executeUpdate();
		if (result < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

	}

	/**
	 * The packing amount read as int; 0 when the size does not exist or after a logged error, so
	 * callers cannot tell those cases from a stored 0.
	 */
	@Override
	public int getBundleSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	int seqNo = 0;
        
        String sqlStatement = "select PACKINGAMOUNT from PRODUCTSIZE " +
        "where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? ";
    	
    	try {
    		stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            stmt.setLong(2, sizeDefinitionID);
            rs = stmt.executeQuery();			
    		if (!rs.next())
    			return 0;
    		else {
                return rs.getInt(1);
            }
    	}
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return 0;
        }
        finally {
        	DbUtils.close(rs, stmt);
        }
	}

    /**
     * Highest sequence number among the product's sizes. MAX over no rows yields one row holding
     * NULL, which getInt reads as 0, so a product without sizes gives 0.
     */
    @Override
    public int getMaxSequenceNumber(PersistentObject po) throws ServerArchipelException {
        ProductSize ps = (ProductSize)po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int seqNo = 0;
        
        String sqlStatement = "select max(SEQUENCENUMBER) from PRODUCTSIZE " +
            "where PRODUCT_ID = " + ps.getProduct().getID();
        
        try {
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();           
            if (!rs.next())
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            else {
                seqNo = rs.getInt(1);
            }
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
        }

        return seqNo;
    }

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("Method PDProductSize.getCollection not implemented yet");
	}

	/**
	 * Deletes every PRODUCTSIZEPERSUPPRODUCT link of this product and size definition, keyed by
	 * parentID and the size's ID.
	 */
	@Override
	protected void actionsBeforeRemove(long parentID, ProductSize po) throws ServerArchipelException {
		 Connection con = Transaction.getConnection();
     	 PreparedStatement stmt = null;
     	 
     	 String sqlStatement =  "delete PRODUCTSIZEPERSUPPRODUCT  " +
     	                        "where PRODUCT_ID = ? and  " +
     	                        "SIZEDEFINITION_ID = ? " ;
   
     	 try {
    		 stmt = con.prepareStatement(sqlStatement);
    		 stmt.setLong(1, parentID);
    		 stmt.setLong(2, po.getID()); 
    		 stmt.execute();
    	 } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
         } finally {
        	 DbUtils.close(stmt);
         }
	}

	/**
	 * Whether the BDE module is installed; actionsAfterCreate then reloads the provision group
	 * details.
	 */
	protected boolean hasBDE() {
	    return AppServer.getInstance().hasModule(ABSModules.BDE);
	}

    /**
     * After a write: links the supplier products from getAllSuppliers, stores the sort address
     * when AMTSORT is installed, and with BDE fills in the provision group through
     * genericLoadInfo. A null supplier list or a size without product skips the linking.
     */
    @Override
    protected void actionsAfterCreate(ProductSize po) throws ServerArchipelException {
        ProductSize productSize = po;
        if ((productSize.getAllSuppliers() != null) && (productSize != null) && (productSize.getProduct() != null)) {
            pdProductSizePerSupProduct.linkSuppliersToProductSize(productSize.getProduct().getID(), productSize.getID(), productSize.getAllSuppliers());
        }
        if (hasAMTSORT() && productSize != null && productSize.getProduct() != null)
            pdSortAddressProductSize.storeSortAddress(productSize.getID(), productSize.getProduct().getID(), productSize.getSortAddress());
        
        if (hasBDE() && productSize.getProvisionGroup() != null)
            genericLoadInfo(productSize.getProvisionGroup());
    }

	/**
	 * A store triggers the same follow-up work as a create.
	 */
	@Override
	protected void actionsAfterStore(ProductSize po) throws ServerArchipelException {
		actionsAfterCreate(po);
	}
	
	/**
	 * Theoretical weight of one size; 0 when the row is missing or after a logged error.
	 */
	@Override
	public double getWeightOfProductSize(long productID, long sizeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
        
        String sqlStatement = "select theoreticalweight from productsize where product_id = ? and sizedefinition_id = ? ";
    	
    	try {
    		stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            stmt.setLong(2, sizeID);
            rs = stmt.executeQuery();			
    		if (!rs.next())
    			return 0;
    		else {
                return rs.getDouble(1);
            }
    	}
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return 0;
        }
        finally {
        	DbUtils.close(rs, stmt);
        }
	}

	/**
	 * Sizes of any product whose legacy code matches exactly; a null or blank code returns null
	 * without a query, and no match gives an empty list. Each size carries product code, product
	 * active flag and size code, with Y matched case-insensitively here.
	 */
	@Override
	public ArrayList getProductSizeForLegacyCode(String legacyCode) throws ServerArchipelException {
		
		if (legacyCode == null || "".equalsIgnoreCase(legacyCode.trim()))
			return null;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx;
		
		ArrayList all = new ArrayList();
		
		String sqlStatement =
			" select ps.sizedefinition_id, ps.product_id, ps.sequencenumber, ps.specialsize, ps.theoreticalweight, " +
			"        ps.packingamount, ps.legacycode " +
			"         , p.code, p.active, s.code " +
			"  from productsize ps, product p, sizedefinition s where ps.legacycode = ? " +
			"         and ps.product_id = p.product_id " +
			"         and ps.sizedefinition_id = s.sizedefinition_id ";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setString(idx++, legacyCode);
			
		  rs = stmt.executeQuery();			
		  ProductSize ps = null;
		  
		  while(rs.next()) {
		  	idx = 1;
		  	ps = new ProductSize(rs.getLong(idx++));
		  	ps.setProduct(new Product(rs.getLong(idx++)));
		  	ps.setSequenceNumber(rs.getShort(idx++));
		  	ps.setSpecialSize("Y".equalsIgnoreCase(rs.getString(idx++)));
		  	ps.setTheoreticalWeight(rs.getDouble(idx++));
		  	ps.setPackingAmount(rs.getLong(idx++));
		  	ps.setLegacyCode(rs.getString(idx++));
		  	ps.getProduct().setCode(rs.getString(idx++));
		  	ps.getProduct().setActive("Y".equalsIgnoreCase(rs.getString(idx++)));
		  	ps.setCode(rs.getString(idx++));
		  	all.add(ps);
		  }

		}
		catch (Exception ex) {
		  ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		finally {
		  DbUtils.close(rs, stmt);
		}

		return all;
	}

	/**
	 * True only when the row exists; a logged error gives false.
	 */
	@Override
	public boolean existsProductSize(long productID, long sizeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
        
    	boolean existsPS = false;
        String sqlStatement = "select product_id from productsize where product_id = ? and sizedefinition_id = ? ";
    	
    	try {
    		stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            stmt.setLong(2, sizeID);

            rs = stmt.executeQuery();			
    		if(rs.next()) {
    			existsPS = true;
    		} else {
                existsPS = false;
            }
    	}
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return existsPS;
        }
        finally {
        	DbUtils.close(rs, stmt);
        }
        return existsPS;
	}

	/**
	 * Size with the lowest sequence number for the product. Passing -1 as sizeStarID leaves every
	 * size eligible; any other value excludes that size definition and adds its bind. Null when no
	 * size qualifies.
	 */
	@Override
	public SizeDefinition getFirstSize(long productID, long sizeStarID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	
    	SizeDefinition size = null;
    	
    	String sqlStatement = "  select ps.sizedefinition_id "+
							"    from productsize ps "+
							"   where ps.product_id = ? ";
    					if (sizeStarID != -1 )
    					  sqlStatement = sqlStatement + " and ps.sizedefinition_id <> ? ";
						sqlStatement = sqlStatement + " order by ps.sequencenumber ";
    	
    	try {
    		int idx= 1;
    		stmt = con.prepareStatement(sqlStatement);
    		stmt.setLong(idx++, productID);
			if (sizeStarID != -1 )
			  stmt.setLong(idx++, sizeStarID);

			rs = stmt.executeQuery();			
    		if(rs.next()){
    			size = new SizeDefinition(rs.getLong(1));
    		}
    	} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
        	DbUtils.close(rs, stmt);
        }
    	
    	return size;
	}

	/**
	 * Sequence number of one size; 0 when the row is missing or after a logged error.
	 */
	@Override
	public short getSequenceOfProductSize(long productID, long sizeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
        
        String sqlStatement = "select sequencenumber from productsize where product_id = ? and sizedefinition_id = ? ";
    	
    	try {
    		stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            stmt.setLong(2, sizeID);
            rs = stmt.executeQuery();			
    		if (!rs.next())
    			return 0;
    		else {
                return rs.getShort(1);
            }
    	}
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return 0;
        }
        finally {
        	DbUtils.close(rs, stmt);
        }
	}
	
	/**
	 * Whether the CENTRALSTOCK module is installed; loadAll then selects and reads the fixed
	 * stockroom flag and the default stockroom.
	 */
	protected boolean hasCENTRALSTOCK() {
	    return AppServer.getInstance().hasModule(ABSModules.CENTRALSTOCK);
	}

	/**
	 * Reads the ALLOWALTERNATIVESIZES setting; a NullPointerException while reading is logged and
	 * treated as false.
	 */
	private boolean ssALLOWALTERNATIVESIZES() throws ServerArchipelException {
        try {
            return AppServer.getBooleanSettingValue("ALLOWALTERNATIVESIZES");
        } catch (NullPointerException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return false;
        }
	}

	/**
	 * Sizes a customer may order on the web for a product, chosen in one of two ways. If the
	 * customer's product list has a web entry for sizeStarID valid today, the first branch returns
	 * every size of the product except that one. Otherwise the second branch returns only the
	 * sizes the list names; its NOT EXISTS negates the first branch's EXISTS, so only one branch
	 * ever contributes rows.
	 */
	@Override
	public ArrayList<ProductSize> getSizeDefinitionsForWeb(long productID, long customerID,
														   long webUserLanguageID, long sizeStarID, int webUserSizeSelection) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		// Today without a time part, bound three times as the date checked against the validity
		// windows.
		Date today = ABSDateUtils.getTruncSysdate();
		ArrayList<ProductSize> sizes = null;
		
		// Twelve placeholders in order: outer description language, then product, excluded star,
		// customer, star and today for the first branch, then product, customer, today, customer,
		// star and today for the second. The inner description sub-selects add none. With
		// webUserSizeSelection 1 both branches keep only sizes without a grouping code or those
		// marked standard length.
		String sqlStatement =		
				"select distinct results.sizedefinition_id, " +
				"       results.sequencenumber, " +
				"       results.specialsize, " +
				"       results.STANDARDLENGTH, " +
				"       results.code, " +
				"       (select DESCRIPTION " +
				"          from SIZEDEFINITION_DESC " +
				"         where SIZEDEFINITION_DESC.SIZEDEFINITION_ID = results.SIZEDEFINITION_ID " +
				"           and LANGUAGE_ID = ?) " +
				" from ( " +
				" select ps.sizedefinition_id, " +
				"       ps.sequencenumber, " +
				"       ps.specialsize, " +
				"       ps.STANDARDLENGTH, " +
				"       s.code, " +
				getCFsDescriptionSubSelect("PS.SIZEDEFINITION_ID","SIZEDEFINITION", String.valueOf(webUserLanguageID)) +
				" from productsize ps, sizedefinition s " + 
				"where ps.product_id = ? " +
				"and s.sizedefinition_id = ps.sizedefinition_id " + 
				"and s.sizedefinition_id <> ? " +
				"and exists ( select 1 from productlistpercustomer plpc " +
				"             where plpc.product_id = ps.product_id " +
				"             and plpc.orderviaweb = 1 " +
				"             and plpc.customer_id = ? " +
				"             and plpc.sizedefinition_id = ? " +
				"             and ? between plpc.dateactive and plpc.dateinactive) " +
				 (webUserSizeSelection == 1 ? 
				"             AND (s.sizegroupingcode_id IS NULL OR (s.sizegroupingcode_id IS NOT NULL AND ps.standardlength = 'Y')) \n" : "")+
				"union all " +
				"select ps.sizedefinition_id, " +
				"       ps.sequencenumber, " +
				"       ps.specialsize, " +
				"       ps.STANDARDLENGTH, " +
				"       s.code, " +
				getCFsDescriptionSubSelect("PS.SIZEDEFINITION_ID","SIZEDEFINITION", String.valueOf(webUserLanguageID)) +
				" from productsize ps, productlistpercustomer plpc, sizedefinition s " +
				"where ps.product_id = ? " +
				"      and plpc.product_id = ps.product_id " +
				"      and s.sizedefinition_id = ps.sizedefinition_id " +
				"      and plpc.sizedefinition_id = ps.sizedefinition_id " +
				"      and plpc.orderviaweb = 1 " +
				"      and plpc.customer_id = ? " +
				"      and ? between plpc.dateactive and plpc.dateinactive " +
				(webUserSizeSelection == 1 ? 
				"             AND (s.sizegroupingcode_id IS NULL OR (s.sizegroupingcode_id IS NOT NULL AND ps.standardlength = 'Y')) \n" : "")+
				"      and not exists ( select 1 from productlistpercustomer plpc " +
				"                   where plpc.product_id = ps.product_id " +
				"                   and plpc.orderviaweb = 1 " +
				"                   and plpc.customer_id = ? " +
				"                   and plpc.sizedefinition_id = ? " +
				"                   and ? between plpc.dateactive and plpc.dateinactive) ) results " +
				" order by sequencenumber";
		
		try {
			
	    	stmt = con.prepareStatement(sqlStatement);
	    	int idx = 1;
	    	stmt.setLong(idx++, webUserLanguageID);
	    	stmt.setLong(idx++, productID);
	    	stmt.setLong(idx++, sizeStarID);
	    	stmt.setLong(idx++, customerID);
	    	stmt.setLong(idx++, sizeStarID);
	    	stmt.setDate(idx++, today);
	    	stmt.setLong(idx++, productID);
	    	stmt.setLong(idx++, customerID);
	    	stmt.setDate(idx++, today);
	    	stmt.setLong(idx++, customerID);
	    	stmt.setLong(idx++, sizeStarID);
	    	stmt.setDate(idx++, today);
	    	
	    	rs = stmt.executeQuery();
			
			Language language = new Language(webUserLanguageID);
			sizes = new ArrayList<ProductSize>();
			// Each row gives a new ProductSize whose ID is set from the size definition column,
			// with the description in the web user's language; if an error is handled before this
			// point the method returns null.
			while(rs.next()) {
				idx = 1;
				ProductSize ps = new ProductSize();
				ps.setProduct(new Product(productID));
				ps.setID(rs.getLong(idx++)); //sizedefinition_id
				ps.setSequenceNumber(rs.getShort(idx++)); //sequencenumber
				ps.setSpecialSize("Y".equals(rs.getString(idx++))); //specialsize
				ps.setStandardLength("Y".equals(rs.getString(idx++))); //STANDARDLENGTH
				ps.setCode(rs.getString(idx++)); //code
				ps.addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
				
				sizes.add(ps);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
        	DbUtils.close(rs, stmt);
        }
		
		return sizes;
	}

	/**
	 * Resolves a size to a standard-length size of the same product. A missing size gives null and
	 * a standard-length size is returned itself. Otherwise the size's grouping code is looked up,
	 * and among the product's standard-length sizes in that group with a higher sequence number
	 * the highest is taken, since the order is descending. Example: requested sequence 3 with
	 * candidates at 5 and 8 gives the size at 8; no grouping code or no candidate gives null.
	 */
	@Override
	public ProductSize getStandardSizeForProductSize(long productID, long sizeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	
    	ProductSize size = null;
        
        try {
        	// getProductSize reads with its own statement, so stmt and rs here are still null on
        	// the early returns.
        	ProductSize ps = getProductSize(productID, sizeID);
        	if(ps == null) {
        		return size;
        	}
        	
        	if(ps.isStandardLength()){
        		ps.setProduct(new Product(productID));
        		ps.setID(sizeID); //sizedefinition_id
            	return ps;
        	}
        	String sqlStatementSizeGroup = "SELECT SG.SIZEGROUPINGCODE_ID FROM SIZEDEFINITION SZ JOIN SIZEGROUPINGCODE SG ON SZ.SIZEGROUPINGCODE_ID = SG.SIZEGROUPINGCODE_ID WHERE SZ.SIZEDEFINITION_ID = ? ";  		
    		String sqlStatementStandardSize = "SELECT PS.SIZEDEFINITION_ID FROM PRODUCTSIZE PS JOIN SIZEDEFINITION SD ON PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID WHERE SD.SIZEGROUPINGCODE_ID = ? AND PS.PRODUCT_ID = ? AND PS.STANDARDLENGTH ='Y' AND PS.SEQUENCENUMBER > ? ORDER BY SEQUENCENUMBER DESC ";
    		
    		stmt = con.prepareStatement(sqlStatementSizeGroup);
    		stmt.setLong(1, sizeID);
    		rs = stmt.executeQuery();
    		long sizeGroupID = -1;
    		if(rs.next()){
    			sizeGroupID = rs.getLong(1);
    			// The first result set and statement are closed before the variables are reused,
    			// because finally only closes the last pair.
    			rs.close();
    			
    			stmt.close();
    			
    			stmt = con.prepareStatement(sqlStatementStandardSize);
    			stmt.setLong(1, sizeGroupID);
    			stmt.setLong(2, productID);
    			stmt.setShort(3, ps.getSequenceNumber());
    			rs = stmt.executeQuery();
    			
    			if(rs.next()){
    				size = new ProductSize(rs.getLong(1));
    				size.setProduct(new Product(productID));
    			}
    		}
    		
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
		
        return size;
	}

	/**
	 * Distinct sizes of one product in the customer's standard deliveries for a given distribution
	 * point and department, counting only active points and departments, lines valid on
	 * deliveryDate from dateactive inclusive to dateinactive exclusive, and lines with delivery
	 * amounts per day; products of merchandise type 5 are left out. The language is bound first
	 * for the description sub-select.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public ArrayList<ProductSize> getProductSizeFromCPL(long customerID, long productID, long distribPointID, long departmentID, Date deliveryDate)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select distinct SZ.SIZEDEFINITION_ID, SZ.CODE, " + 
                                  getCFsDescriptionSubSelect("SZ.SIZEDEFINITION_ID","SIZEDEFINITION") +
                "       from  STANDARDDELIVERYLINE SDL \n" +
                "             left outer join deliveryscheme ds on ds.deliveryscheme_id = sdl.deliveryscheme_id ,\n" +
                "             STANDARDDELIVERY SD, \n" +
                "             standarddeliveryamount sda, \n" +
                "             DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERDISTRIBPOINT PLPD ,\n" +
                "             PRODUCT P , SIZEDEFINITION SZ, FINISHINGMETHOD FM, DAY D  \n" +
                "      where \n" +
                "            SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND  \n" +
                "            DIP.ACTIVE = 'Y' AND  \n" +
                "            DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND \n" +
                "            DEP.ACTIVE = 'Y' AND       \n" +
                "            DEP.CUSTOMER_ID = ? AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND  \n" +
                "            SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID AND \n" +
                "            PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND      \n" +
                "            DIP.DISTRIBUTIONPOINT_ID = ? and \n" +
                "            DEP.DEPARTMENT_ID = ? and \n" +
                "            P.PRODUCT_ID = ? and \n" +
                "            P.TYPEOFMERCHANDISE <> 5 AND \n" +                          
                "            SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE > ? AND \n" +
                "            PLPD.PRODUCT_ID = P.PRODUCT_ID AND \n" +
                "            PLPD.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID AND\n" +                                          
                "            PLPD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID AND \n" +
                "            sda.standarddeliveryline_id = sdl.standarddeliveryline_id and \n" +
                "            sda.day_id = D.DAY_ID \n" +
                "            group by  SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, SD.DISTRIBUTIONPOINT_ID, \n" +
                "            SDL.SEASON_ID, P.PRODUCT_ID, P.CODE,  \n" +
                "            SZ.SIZEDEFINITION_ID, SZ.CODE,  \n" +
                "            FM.FINISHINGMETHOD_ID, FM.CODE, DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK\n";
                
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, distribPointID);
            stmt.setLong(idx++, departmentID);
            stmt.setLong(idx++, productID);
            stmt.setDate(idx++, deliveryDate);
            stmt.setDate(idx++, deliveryDate);

            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity, not how many sizes it can
            // hold.
            ArrayList<ProductSize> list = new ArrayList<ProductSize>(rs.getFetchSize());
            
            while (rs.next())  {
                ProductSize size = new ProductSize(rs.getLong(1));
                size.setCode(rs.getString(2));
                String description = rs.getString(3);
                // A missing description from the sub-select falls back to
                // DescriptionObjectPDHelper for the session language.
                if (description == null)
                    description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", size.getID(), getSession().getCurrentLanguage().getID());
                size.addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(), description));
                list.add(size);
            }
            return list;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            try {
	            DbUtils.close(stmt);
	            DbUtils.close(rs);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e); 
            }

        }
    }

	/**
	 * All non-star sizes of one product, with product code and size code; each size has the ID of
	 * its size definition, and p.product_id becomes the Product.
	 */
	@Override
	public ArrayList<ProductSize> getAllProductSizes(long productID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
    	ResultSet rs = null;
    	ArrayList<ProductSize> list = null;
    	String sqlStatement = null; 
    	
    	try {
    		// If no size definition has code '*', the sub-select yields NULL and the <> test drops
    		// every row, giving an empty list.
    		sqlStatement = 
    			"select ps.product_id, p.product_id,  ps.packingamount, p.code, sd.sizedefinition_id, sd.code, ps.sequencenumber\n " + 
    			"  from productsize ps, product p, sizedefinition sd\n " + 
    			" where ps.product_id = p.product_id\n " + 
    			"   and ps.sizedefinition_id = sd.sizedefinition_id\n " + 
    			"   and ps.sizedefinition_id <> (select sd.sizedefinition_id from sizedefinition sd where sd.code = \'*\') \n "+ 
    			"   and ps.product_id = ?";
    			       
    			stmt = con.prepareStatement(sqlStatement);
    	
    			stmt.setLong(1, productID);
                rs = stmt.executeQuery();
                list = new ArrayList<ProductSize>(rs.getFetchSize());
      
    			while(rs.next())
                    {
    				int index = 1;
    			
    				// ps.product_id is read first, so this temporary ID is replaced below by the
    				// size definition ID.
    				ProductSize ps = new ProductSize( rs.getLong(index++));
    				Product p = new Product( rs.getLong(index++));
    				ps.setPackingAmount(rs.getLong(index++));
    				p.setCode(rs.getString(index++));
    				ps.setProduct(p);
    				
    				SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
    				sd.setCode(rs.getString(index++));
    			    ps.setID(sd.getID());
    			    ps.setCode(sd.getCode());
    			    
       				// After six reads index is 7, the sequence column, so no increment is needed.
       				ps.setSequenceNumber(rs.getShort(index));
    			    list.add(ps);
                    }
    			return list;

    	} catch (SQLException sqle){
    		ExceptionHandlerServer.handle(sqle);
    		return null;
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
	}

	/**
	 * Returns a flat list of product code, size code and sequence number as Short for each match,
	 * so one match gives three elements. The star size never matches, so asking for it gives an
	 * empty list; null after a handled SQLException.
	 */
	@Override
	public ArrayList getProductSizeForSizeDefinition(long productID, long sizeDefinitionID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
    	ResultSet rs = null;
    	ArrayList list = null;
    	String sqlStatement = null; 
    	
    	try {
    		sqlStatement =
    			"select p.code, sd.code, ps.sequencenumber\n " + 
    			"  from productsize ps, product p, sizedefinition sd\n " + 
    			" where ps.product_id = p.product_id\n " + 
    			"   and ps.sizedefinition_id = sd.sizedefinition_id\n " + 
    			"   and ps.product_id = ?\n " + 
    			"   and ps.sizedefinition_id = ?\n " + 
    			"   and ps.sizedefinition_id <> (select sd.sizedefinition_id from sizedefinition sd where sd.code = \'*\')";
    			       
    			stmt = con.prepareStatement(sqlStatement);
    	
    			stmt.setLong(1, productID);
    			stmt.setLong(2, sizeDefinitionID);
                rs = stmt.executeQuery();
                list = new ArrayList(rs.getFetchSize());
      
    			while(rs.next())
                {
    			int index = 1;
    			
    			String productCode = rs.getString(index++);
    			list.add(productCode);
    			
    			String sizeDefCode = rs.getString(index++);
    			list.add(sizeDefCode);
    			
    			short seqNumber = rs.getShort(index);
    			list.add(Short.valueOf(seqNumber));
    			
                }

    			return list;

    	} catch (SQLException sqle){
    		ExceptionHandlerServer.handle(sqle);
    		return null;
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
	}

	/**
	 * Sequence number looked up by product code and size code; -1 when no row matches or after a
	 * handled error.
	 */
	@Override
	public short getSequenceNumberForProductSize(String prodCode, String sizeDefinitionCode) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
    	ResultSet rs = null;
    	String sqlStatement = null;
    	short seqNumber = -1;
    	
    	try{
    		// Each code is resolved by a scalar sub-select; an unknown code yields NULL, hence no
    		// row and the result -1.
    		sqlStatement = 
    			"select ps.sequencenumber\n" +
    			"  from productsize ps\n" +
    			" where ps.product_id = (select p.product_id from product p where p.code = ?)\n" +
    			"   and ps.sizedefinition_id = (select sd.sizedefinition_id from sizedefinition sd where sd.code = ?)\n";
    			
    		stmt = con.prepareStatement(sqlStatement);
    		stmt.setString(1, prodCode);
    		stmt.setString(2, sizeDefinitionCode);
    		
    		rs = stmt.executeQuery();
    		if(rs.next())
    			seqNumber = rs.getShort(1);
    		
    	} catch (SQLException sqle){
    		ExceptionHandlerServer.handle(sqle);
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
    	return seqNumber;

	}

    /**
     * Sequence of the size within the product's size type, taken from SIZESPERSIZETYPE rather than
     * PRODUCTSIZE; 99999 when nothing matches or after a handled error.
     */
    @Override
    public int getSequenceNumberForProductSizeWC(String prodCode, String sizeDefinitionCode) throws ServerArchipelException
    {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	String sqlStatement = null;
    	int seqNumber = 99999;
    	
    		try{
			sqlStatement = "select spst.sequencenumber from sizespersizetype spst "+
					 "where spst.sizetype_id = (select p.sizetype_id from product p where p.code = ?) " +
						  "  and spst.sizedefinition_id = (select s.sizedefinition_id from sizedefinition s where s.code = ?)";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, prodCode);
			stmt.setString(2, sizeDefinitionCode);

			rs = stmt.executeQuery();
			if(rs.next())
				 seqNumber = rs.getShort(1);

		} catch (SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return seqNumber;
	}

	/**
	 * Active sizes of products with merchandise type 3 or lower that appear in any of the given
	 * customers' product lists, optionally united with active sizes of contract products. Null for
	 * a null or empty customer list.
	 */
	@Override
	public List<ProductSizeDTO> getAllProductSizesForRA(List<Long> customerIDList, 
														List<Long> rsContractsProdIds,
														List<Long> rsContractProdSizeDef) throws ServerArchipelException {
		
		if (customerIDList == null || customerIDList.isEmpty()) return null;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
    	ResultSet rs = null;
    	List<ProductSizeDTO> list = null;
    	String sqlStatement = null; 
		// ID of the '*' size definition; if the contract size list contains it, the contract
		// branch drops its size filter and takes every active size of the contract products.
		long sizestar_id = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*");		
    	try {
    		// No placeholders are bound, so the IN conditions built from the lists carry the IDs
    		// in the SQL text. UNION removes rows that appear in both branches. A non-empty
    		// contract size list requires a non-null contract product list, whose size is read
    		// here.
    		sqlStatement = " select ps.product_id, \n"
    				+ "       ps.sizedefinition_id, \n"
    				+ "       ps.sequencenumber\n"
    				+ "  from productsize ps\n"
    				+ " where ps.active = 'Y' \n"
    				+ "   and ps.product_id in\n"
    				+ "       (select p.product_id\n"
    				+ "          from product p\n"
    				+ "         where p.typeofmerchandise <= 3\n"
    				+ "           and p.product_id in\n"
    				+ "               (select pl.product_id\n"
    				+ "                  from productlistpercustomer pl\n"
    				+ "                 where " + prepareConditionsForSqlInSplitted("PL.CUSTOMER_ID", customerIDList, customerIDList.size()) + ")) " + 
    				(rsContractProdSizeDef != null && !rsContractProdSizeDef.isEmpty() ? 
    			    " union \n" +
    				" select ps.product_id,\r\n" + 
    				"        ps.sizedefinition_id,\r\n" + 
    				"        ps.sequencenumber\r\n" + 
    				"   from productsize ps\r\n" + 
    				"  where ps.active = 'Y'\r\n" +
    				(!rsContractProdSizeDef.contains(sizestar_id) ? "    and  " + prepareConditionsForSqlInSplitted("PS.SIZEDEFINITION_ID", rsContractProdSizeDef, rsContractProdSizeDef.size()) : "") +
    				"    and " + prepareConditionsForSqlInSplitted("PS.PRODUCT_ID", rsContractsProdIds, rsContractsProdIds.size()) : ""); 			       
    			stmt = con.prepareStatement(sqlStatement);

    			rs = stmt.executeQuery();
                list = new ArrayList<ProductSizeDTO>(rs.getFetchSize());
      
    			while(rs.next()) {
    				ProductSizeDTO psDTO = new ProductSizeDTO();
    				psDTO.setProduct_id(rs.getLong(1));
					psDTO.setSize_id(rs.getLong(2));
					psDTO.setSizeSequence(rs.getInt(3));
    			    list.add(psDTO);
                }
    			return list;
    	} catch (SQLException sqle) {
    		ExceptionHandlerServer.handle(sqle);
    		return list;
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
	}

	/**
	 * Non-star sizes of the product for which the customer's product list has an entry valid on
	 * date, both limits inclusive, either for that size or for the star size, so a single star
	 * entry qualifies every size. The description sub-select is built with a literal ?, which
	 * makes the language the first bind.
	 */
	@Override
	public ArrayList<ProductSize> getAllSizesForProduct(long customerID, long productID, long languageID, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
    	ResultSet rs = null;
    	ArrayList<ProductSize> list = null;
    	String sqlStatement = null; 
    	int idx = 1;
    	
    	try {
    		sqlStatement = "select distinct ps.sizedefinition_id, sd.code, " +
    				getCFsDescriptionSubSelect("sd.sizedefinition_id", "sizedefinition", String.valueOf("?")) + ", ps.product_id " +
    				"  from productsize ps, sizedefinition sd " + 
    				" where ps.sizedefinition_id = sd.sizedefinition_id " +
    				" and ps.product_id = ? " +
    				" and ps.sizedefinition_id != (select s.sizedefinition_id " + 
    				" from sizedefinition s " + 
    				" where s.code = '*') " + 
    				"  and exists (select 1 " + 
    				" from productlistpercustomer plpc " +
    				"		   where plpc.dateactive <= ? " + 
    				"  and plpc.dateinactive >= ? " +
    				"  and plpc.customer_id = ? " +
    				"  and plpc.product_id = ? " +
    				"  and (plpc.sizedefinition_id = ps.sizedefinition_id " + 
    				"   or plpc.sizedefinition_id = (select s.sizedefinition_id " + 
    				" from sizedefinition s " + 
    				" where s.code = '*')))";    				
    			       
    			stmt = con.prepareStatement(sqlStatement);
    	    	stmt.setLong(idx++, languageID);
    			stmt.setLong(idx++, productID);
    			stmt.setDate(idx++, date);
    			stmt.setDate(idx++, date);
    			stmt.setLong(idx++, customerID);
    			stmt.setLong(idx++, productID);

                rs = stmt.executeQuery();
                list = new ArrayList<ProductSize>(rs.getFetchSize());
      
    			while(rs.next()) {
    				ProductSize pd = new ProductSize(rs.getLong(1));
    				pd.setCode(rs.getString(2));
    				// The description is stored twice: as the only entry of the descriptions list
    				// and as the plain description.
    				ArrayList<DescriptionObject> descrProd = new ArrayList<DescriptionObject>(1);
    	    		DescriptionObject descObjProd = new DescriptionObject();
    	    		descObjProd.setLanguage(new Language(languageID));
    	    		descObjProd.setDescription(rs.getString(3));
    	    		descrProd.add(descObjProd);
    	    		pd.setAllDescriptions(descrProd);
    	    		pd.setDescription(rs.getString(3));
    	    		pd.setProduct(new Product(rs.getLong(4)));
    	    		list.add(pd);
                }
    			return list;
    	} catch (SQLException sqle) {
    		ExceptionHandlerServer.handle(sqle);
    		return null;
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
	}
	
	/**
	 * Distinct sizes of the product reachable through the supplier's aggregated supplier products
	 * valid today, dateactive inclusive and dateinactive exclusive, with descriptions in the
	 * session language or an empty string when missing. Errors are handled and the rows read so
	 * far are returned.
	 */
	@Override
	public ArrayList<SizeDefinition> getAllSizeDefForAggSupplierProductNoStar(long productID, long supplierID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<SizeDefinition> result = new ArrayList<SizeDefinition>();

	    String sqlStatement = " SELECT DISTINCT PS.SIZEDEFINITION_ID, \n" + 
	    					  "       SD.CODE, \n" + 
	    					  "       COALESCE((SELECT SDD.DESCRIPTION \n" + 
	    					  "                   FROM SIZEDEFINITION_DESC SDD \n" + 
	    					  "                  WHERE SDD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n" + 
	    					  "                    AND SDD.LANGUAGE_ID = ?), \n" + 
	    					  "                '') DESCRIPTION \n" + 
	    					  "  FROM PRODUCTSIZE              PS, \n" + 
	    					  "       SIZEDEFINITION           SD, \n" + 
	    					  "       PRODSIZEAGGSUPPLPRODSIZE PSAS, \n" + 
	    					  "       AGGSUPPLIERPRODUCTSIZE   ASPS, \n" + 
	    					  "       AGGSUPPLIERPRODUCT       ASPR \n" + 
	    					  " WHERE PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n" + 
	    					  "   AND PSAS.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID \n" + 
	    					  "   AND PSAS.PRODUCT_ID = PS.PRODUCT_ID \n" + 
	    					  "   AND PSAS.AGGSUPPLIERPRODUCTSIZE_ID = ASPS.AGGSUPPLIERPRODUCTSIZE_ID \n" + 
	    					  "   AND ASPS.AGGSUPPLIERPRODUCT_ID = ASPR.AGGSUPPLIERPRODUCT_ID \n" + 
	    					  "   AND ASPR.SUPPLIER_ID = ? \n" + 
	    					  "   AND ASPR.DATEACTIVE <= ? \n" + 
	    					  "   AND ASPR.DATEINACTIVE > ? \n" + 
	    					  "   AND PS.PRODUCT_ID = ? ";
	    
	    try {
	        stmt = con.prepareStatement(sqlStatement);
	        int index = 1;
	        stmt.setLong(index++, getSession().getCurrentLanguage().getID());
	        stmt.setLong(index++, supplierID);
	        // Two separate Date objects of the current moment are bound for the two validity
	        // limits.
	        stmt.setDate(index++, new Date(System.currentTimeMillis()));
	        stmt.setDate(index++, new Date(System.currentTimeMillis()));
	        stmt.setLong(index++, productID);
	        rs = stmt.executeQuery();
	        
	        while(rs.next()) {
	            index = 1;
	            SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
	            sd.setCode(rs.getString(index++));
	            DescriptionObject desc = new DescriptionObject();
	            desc.setLanguage(getSession().getCurrentLanguage());
	            desc.setDescription(rs.getString(index++));
	            sd.addDescription(desc);
	            result.add(sd);
	        }
	    } catch (Exception  e) {
	        ExceptionHandlerServer.handle(e);
	    } finally {
	    	DbUtils.close(stmt);
	    	DbUtils.close(rs);
	    }
	    return result;
	}

	/**
	 * Billing group ID of the product's size, falling back to the product's star row when no row
	 * exists for that size; -1 when neither row exists, the group is NULL, or after a handled
	 * error. Descending code order puts the specific size's row before '*' whenever its code sorts
	 * above '*', as codes starting with a letter or digit do in ASCII.
	 */
	@Override
	public long getSizeBillingGroup(long productID, long sizedefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
    	ResultSet rs = null;
    	long sizeBillingGroupID = -1;
    	
    	String sqlStatement = "select PS.SIZEBILLINGGROUP_ID \n" + 
    	                      "  from PRODUCTSIZE PS, SIZEDEFINITION SD \n" + 
    	                      " where PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n" + 
    	                      "   and PS.PRODUCT_ID = ? \n" + 
    	                      "   and (SD.SIZEDEFINITION_ID = ? or SD.CODE = \'*\') \n" + 
    	                      " order by SD.CODE desc \n";
    	
    	try {
    		stmt = con.prepareStatement(sqlStatement);
    		int idx = 1;
    		stmt.setLong(idx++, productID);
    		stmt.setLong(idx++, sizedefinitionID);
    		rs = stmt.executeQuery();
    		
    		if (rs.next()) {
    		  sizeBillingGroupID = rs.getLong(1);
    		  if(rs.wasNull())
    		    sizeBillingGroupID = -1;
    		}
    	} catch(SQLException sqle) {
    		ExceptionHandlerServer.handle(sqle);		
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
    	return sizeBillingGroupID;
	}

	/**
	 * Billing group with code and description for one size; the inner join gives null when the
	 * size has no group or does not exist, and null is also returned after a handled error.
	 */
	@Override
	public SizeBillingGroup loadSizeBillingGroupForProductSize(long productID, long sizedefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	SizeBillingGroup sbg = null;
    	String sqlStatement = "select PS.SIZEBILLINGGROUP_ID, SBG.CODE, SBG.DESCRIPTION \r\n" + 
    	                      "  from PRODUCTSIZE PS, SIZEBILLINGGROUP SBG " + 
    	                      " where PS.PRODUCT_ID = ? \r\n" + 
    	                      "   and PS.SIZEDEFINITION_ID = ? \t" +
    	                      "  and SBG.SIZEBILLINGGROUP_ID = PS.SIZEBILLINGGROUP_ID ";
    	try {
    		stmt = con.prepareStatement(sqlStatement);
    		int idx = 1;
    		stmt.setLong(idx++, productID);
    		stmt.setLong(idx++, sizedefinitionID);
    		rs = stmt.executeQuery();
    		if (rs.next()) {
    			idx = 1;
    			sbg = new SizeBillingGroup(rs.getLong(idx++));
    			sbg.setCode(rs.getString(idx++));
    			sbg.setDescription(rs.getString(idx++));
            }
    	}
    	catch(SQLException sqle) {
    		ExceptionHandlerServer.handle(sqle);	
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
    	return sbg;
	}

	/**
	 * Gives the size definition's billing group to every product's row for that size that has none
	 * yet; rows that already have a group keep it. Does nothing when the size definition has no
	 * billing group.
	 */
	@Override
	public void updateSizeBillingGroupOfProductSize(SizeDefinition sizeDef) throws ServerArchipelException {
		if (sizeDef.getSizeBillingGroup() == null)
		    return;
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    
	    String sqlStatement = null;
	    try {
	    	sqlStatement = " update PRODUCTSIZE PS " + 
	                       "       set PS.SIZEBILLINGGROUP_ID = ? " + 
	                       "  where PS.SIZEDEFINITION_ID = ? " + 
	                       "     and PS.SIZEBILLINGGROUP_ID is null ";
	        
	        stmt = con.prepareStatement(sqlStatement);
	        
	        stmt.setLong(1, sizeDef.getSizeBillingGroup().getID());
	        stmt.setLong(2, sizeDef.getID());
	        
	        stmt.execute();
	    } catch (Exception e) {
	        ExceptionHandlerServer.handle(e);
	    } finally {
	        try {
	            if (stmt != null)       	
	                stmt.close();
	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	        }
	    }
	}

	/**
	 * Marks every size of the product except '*' inactive and stamps the current user and time;
	 * the star row keeps its flag. If no '*' definition exists, the comparison with NULL matches
	 * no row and nothing is updated.
	 */
	@Override
	public void setAllProductSizesToInactive(long product_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
	    
	    try {
	    	String sqlStatement = " update PRODUCTSIZE PS \r\n" +
	    						  "   set PS.ACTIVE = \'N\', \r\n" +
	    						  "       SYSTEMUSER_ID = ?, \r\n" +
	    						  "		   TIMESTAMP = ? "+
	    						  " where PS.SIZEDEFINITION_ID <> \r\n" +
	    						  "       (select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD where SD.CODE = \'*\') \r\n" +
	    						  "   and PS.PRODUCT_ID = ? \r\n";

	    	stmt = con.prepareStatement(sqlStatement);
	    	
	    	stmt.setLong(1, getSysUserID());
	    	stmt.setTimestamp(2, timestamp);
	    	stmt.setLong(3, product_id);
	    	
	    	stmt.execute();
	    } catch (Exception e) {
	        ExceptionHandlerServer.handle(e);
	    } finally {
	        DbUtils.close(stmt);
	    }
	}

	/**
	 * True only when the row exists with ACTIVE Y; missing rows and logged errors give false.
	 */
	@Override
	public boolean isActiveProductSizeDefined(long productID, long sizeDefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean active = false;
        String sqlStatement = "select P.ACTIVE from PRODUCTSIZE P\n"
        		+ "where P.PRODUCT_ID = ? and\n"
        		+ "P.SIZEDEFINITION_ID = ?";
        try {
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, productID);
                stmt.setLong(2, sizeDefinitionID);
                rs = stmt.executeQuery();                       
                if (rs.next()) {
                	active = "Y".equals(rs.getString(1));
                }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return active;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return active;
	}

	/**
	 * Keeps only the IDs whose size is active for the product; null or empty input returns an
	 * empty list without a query. The condition builder is given the list size and one ID is bound
	 * per element between the product and the trailing Y, so product 10 with [3, 5, 9] binds 10,
	 * 3, 5, 9, Y. Result order follows the database, not the input.
	 */
	@Override
	public List<Long> filterInactiveSizes(long productID, List<Long> sizeDefinitionIDList) throws ServerArchipelException {
		List<Long> sizeDefinitionIDListFiltered = new ArrayList<Long>();
		if (sizeDefinitionIDList == null || sizeDefinitionIDList.isEmpty())
			return  sizeDefinitionIDListFiltered;
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
        	String sqlStatement = "select PS.SIZEDEFINITION_ID\n"
        			+ "  from PRODUCTSIZE PS\n"
        			+ " where PS.PRODUCT_ID = ?\n"
        			+ "   and "+prepareConditionsForSqlInSplitted("PS.SIZEDEFINITION_ID", sizeDefinitionIDList.size()) + "\n"
        			+ "   and PS.ACTIVE = ?";
        	stmt = con.prepareStatement(sqlStatement);
        	int index = 1;
        	stmt.setLong(index++, productID);
    		for (long sizeDefinitionID : sizeDefinitionIDList) {
    			stmt.setLong(index++, sizeDefinitionID);
    		}
    		stmt.setString(index, "Y");
        	rs = stmt.executeQuery();
        	while(rs.next()) {
        		sizeDefinitionIDListFiltered.add(rs.getLong(1));
        	}
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "");
        } finally {
            DbUtils.close(rs, stmt);
        }	
		return sizeDefinitionIDListFiltered;
	}

}
