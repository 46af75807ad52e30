/*
 * Reads and writes customer-specific sales prices in the CUSTOMERSALESPRICE table and lists them,
 * optionally merged with general price-list prices, for one customer. The constructor fills the
 * base class's CREATE, STORE, LOAD and REMOVE statements, and create and store share
 * createOrStore, which binds parameters in the order those statements expect. getCollection builds
 * a plain joined query, but hands off to getCollectionExtended when the criteria carry a
 * showOnlyProducts condition. getCollectionExtended takes its control flags out of the criteria,
 * builds a UNION of customer and general prices, wraps it for counting or paging, binds parameters
 * in the order they appear in the text, and marks each row 'A' or 'B' while reading the sorted
 * result.
 */
package obvatia.dal.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for CustomerSalesPrice: the SQL text sits in the inherited
 * CREATE/STORE/LOAD/REMOVE fields, and the overrides below bind parameters and map result columns
 * for it.
 */
@Repository
public final class PDCustomerSalesPrice extends PersistenceDelegate<CustomerSalesPrice> implements IPDCustomerSalesPrice {

    /**
     * Used only by getCollectionExtended, to get the size ID that lets a product-list entry match
     * every size of a product.
     */
    private IPDSizeDefinition pdSizeDefinition;

    /**
     * Used only by getCollectionExtended, to fill general price lists when the master account
     * management module is present.
     */
    private IPDGeneralPriceList pdGeneralPriceList;

    /**
     * The column order in CREATE and STORE must match the binding order in createOrStore, and the
     * column order in LOAD must match the reading order in loadInfo.
     */
    public PDCustomerSalesPrice() {
        // Thirteen placeholders: the new ID comes first, then the twelve data columns in the same
        // order STORE sets them. The creation user and timestamp columns are not written here.
        CREATE = "insert into CUSTOMERSALESPRICE (customersalesprice_id, product_id, sizedefinition_id, price, startdate, customer_id, systemuser_id, timestamp, volumeprice, ratificationstartdate, ratificationuser_id, ratificationtimestamp, sizebillinggroup_id) values (" + getParams(13) + ")";
        // The twelve data columns come first and the ID comes last, so createOrStore binds the
        // same values and adds the ID at the end only for an update.
        STORE = "update CUSTOMERSALESPRICE set product_id = ?, sizedefinition_id = ?, price = ?, startdate = ?,  \tcustomer_id = ?, systemuser_id = ?, timestamp = ?, volumeprice = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ?, sizebillinggroup_id = ?   where customersalesprice_id = ? ";
        // Column 1 is the ID that is already known, so loadInfo starts reading at column 2. The
        // creation columns are read here although neither insert nor update writes them.
        LOAD = "select customersalesprice_id, product_id, sizedefinition_id, price, startdate, customer_id, systemuser_id, timestamp, volumeprice, ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp, sizebillinggroup_id from CUSTOMERSALESPRICE where customersalesprice_id = ? ";
        REMOVE = "delete from CUSTOMERSALESPRICE where customersalesprice_id = ?";
    }

    /**
     * Lists customer prices joined to their product and size, with code and one description in the
     * session language, ordered by product code, size code and newest start date first.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // The showOnlyProducts condition selects the extended query, which also covers general
        // price lists and needs its own handling of the criteria.
        if (sc != null && sc.getConditionForField("showOnlyProducts") != null) {
            return getCollectionExtended(sc);
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        getSession().getCurrentLanguage().getID();
        try {
            // Column positions 1 to 17 are read by number in the loop below, so any change to this
            // select list must be matched there.
            String sqlStatement = "SELECT A.CUSTOMERSALESPRICE_ID, A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.CUSTOMER_ID, A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP, PRODUCT.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", SIZEDEFINITION.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION")
                    + ", A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP " + "FROM CUSTOMERSALESPRICE A," + "PRODUCT, SIZEDEFINITION " + "WHERE A.PRODUCT_ID = PRODUCT.PRODUCT_ID " + "AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement += " ORDER BY PRODUCT.CODE, SIZEDEFINITION.CODE ASC, A.STARTDATE DESC";
            stmt = con.prepareStatement(sqlStatement);
            // Each description sub-select takes the language ID as a parameter, so positions 1 and
            // 2 hold it and the criteria values start at position 3.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            if (sqlWhere != null) {
                doBindVariables(3, stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            // Column mapping: 1 ID, 2 product, 3 size, 4 customer, 5 price, 6 start date, 7 user,
            // 8 timestamp, 9 and 10 product code and description, 11 and 12 size code and
            // description, 13 to 17 ratification and creation data.
            while (rs.next()) {
                long id = rs.getLong(1);
                CustomerSalesPrice customersalesprice = new CustomerSalesPrice(id);
                long id2 = rs.getLong(2);
                Product product = new Product(id2);
                product.setCode(rs.getString(9));
                // Only the description in the current language is loaded, wrapped as the object's
                // single description entry.
                DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(10));
                ArrayList descr = new ArrayList();
                descr.add(dob);
                product.setAllDescriptions(descr);
                customersalesprice.setProduct(product);
                long id3 = rs.getLong(3);
                SizeDefinition sd = new SizeDefinition(id3);
                sd.setCode(rs.getString(11));
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(12));
                descr = new ArrayList();
                descr.add(dob);
                sd.setAllDescriptions(descr);
                customersalesprice.setSizeDefinition(sd);
                customersalesprice.setCustomerID(rs.getLong(4));
                customersalesprice.setPrice(rs.getDouble(5));
                customersalesprice.setStartDate(rs.getDate(6));
                customersalesprice.setSystemUserID(rs.getLong(7));
                customersalesprice.setTimestamp(rs.getTimestamp(8));
                customersalesprice.setRatificationStartDate(rs.getDate(13));
                customersalesprice.setRatificationUserID(rs.getLong(14));
                customersalesprice.setRatificationTimestamp(rs.getTimestamp(15));
                customersalesprice.setCreationUserID(rs.getLong(16));
                customersalesprice.setCreationTimestamp(rs.getTimestamp(17));
                al.add(customersalesprice);
            }
        } catch (Exception e) {
            // If the handler returns without throwing, the method returns whatever list exists; it
            // is still null when the failure came before the query ran.
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * True when the application server has the master account management module, which controls
     * the extra price-list filling while rows are read.
     */
    private boolean isUseMasterAccManagement() {
        return (AppServer.getInstance().hasModule(ABSModules.MASTERACCOUNTMANAGEMENT));
    }

    /**
     * Returns customer prices and, unless onlyCustomerSpecific is set, general prices from the
     * price lists linked to a customer, as one paged list or as a one-element list holding a row
     * count. The special conditions are removed from sc, so the caller's criteria object is
     * changed.
     */
    public ArrayList getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long languageID = getSession().getCurrentLanguage().getID();
        // Per-call cache keyed by general price list ID, so rows from the same list share one
        // GeneralPriceList and the master-account filling runs once per list.
        HashMap<Long, GeneralPriceList> allGeneralPriceLists = new HashMap<Long, GeneralPriceList>();
        try {
            SelectionCriteria.ConditionObject co = null;
            int productSelectionType = 1;
            boolean checkContractOnly = false;
            // -999 means no customer condition was given; the customer ID filters are then left
            // out of every part of the query.
            long customerID = -999;
            boolean onlyActive = false;
            boolean onlyCustomerSpecific = false;

            // Each special condition is read and then removed, so that getSQLWhere below sees only
            // ordinary column conditions and does not try to map these names to columns.
            co = sc.getConditionForField("showOnlyProducts");
            if (sc != null && co != null) {
                productSelectionType = ((Integer) co.value).intValue();
                sc.removeCondition(co);
            }

            /*
                                    1 - no product list filter
                                    2 - products in the customer's product list
                                    3 - products not in the customer's product list
             */

            co = sc.getConditionForField("showOnlyProductsOwnedByContract");
            if (sc != null && co != null) {
                checkContractOnly = ((Boolean) co.value).booleanValue();
                sc.removeCondition(co);
            }

            co = sc.getConditionForField("customer");
            if (co != null) {
                customerID = ((Long) co.value).longValue();
                sc.removeCondition(co);
            }

            co = sc.getConditionForField("onlyActive");
            if (co != null) {
                onlyActive = ((Boolean) co.value).booleanValue();
                sc.removeCondition(co);
            }

            co = sc.getConditionForField("onlyCustomerSpecific");
            if (co != null) {
                onlyCustomerSpecific = ((Boolean) co.value).booleanValue();
                sc.removeCondition(co);
            }
            // Only needed when a product-list filter (type 2 or 3) is in effect; -1 is placed in
            // the SQL text otherwise but is unused.
            long sizeStarID = -1;
            if (productSelectionType != 1) {
                sizeStarID = pdSizeDefinition.getSizeStarID();
            }

            // Built after the removals; the same where clause is appended to both parts of the
            // UNION and bound once for each part.
            String sqlWhere = getSQLWhere(sc);
            String sqlStatement = "";

            // The customer part is left out for type 3, so that filter lists only general prices
            // for products missing from the customer's product list.
            if (productSelectionType != 3) {
                // Tag 1 marks customer rows. The general price list columns are filled with -1 and
                // nulls, and priority and end date come from the customer's price-type-4 list
                // entry without a general price list, so the columns line up with the general part
                // for the UNION.
                sqlStatement = "SELECT  1 a0, A.CUSTOMERSALESPRICE_ID, A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP,         PRODUCT.PRODUCT_ID PID, PRODUCT.CODE pcode,         SIZEDEFINITION.SIZEDEFINITION_ID SID, SIZEDEFINITION.CODE scode, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + " a1, " + PersistenceDelegate.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + " a2,         -1 a3, null a4, null a5         , (SELECT MIN(PLC.PRIORITY) FROM PRICELISTPERCUSTOMER PLC            WHERE PLC.CUSTOMER_ID = A.CUSTOMER_ID              AND PLC.PRICETYPE = 4 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0) a6         , (SELECT PLC.DATEINACTIVE FROM PRICELISTPERCUSTOMER PLC            WHERE PLC.CUSTOMER_ID = A.CUSTOMER_ID              AND PLC.PRICETYPE = 4 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0)  a7 , null, A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP, " + " A.SIZEBILLINGGROUP_ID, " + " (select SBG.DESCRIPTION from SIZEBILLINGGROUP SBG " + " where SBG.SIZEBILLINGGROUP_ID = A.SIZEBILLINGGROUP_ID) " + "FROM CUSTOMERSALESPRICE A, PRODUCT, SIZEDEFINITION " + "WHERE A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND " + "      A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID ";
                // The customer ID is placed into the text as a number, so it needs no bind
                // position.
                if (customerID != -999) {
                    sqlStatement += "      AND A.CUSTOMER_ID = " + customerID + " ";
                }
                if (productSelectionType == 2) {
                    // A product-list row matches when it names the price's size or the size from
                    // sizeStarID, and it must be active today; the two date placeholders are bound
                    // in the customer block.
                    sqlStatement += "      AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC              WHERE PLPC.CUSTOMER_ID = A.CUSTOMER_ID \n" + "               AND PLPC.PRODUCT_ID = A.PRODUCT_ID \n" + "               AND (PLPC.SIZEDEFINITION_ID = " + sizeStarID + " OR PLPC.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID)\n" + "               AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE > ?) \n";
                }
                if (onlyActive) {
                    // Keeps only the customer price with the latest start date not after today per
                    // product and size, and only while the customer's price-list entry is still
                    // active; three date placeholders.
                    sqlStatement += " AND A.STARTDATE <= ?\n" + "           AND A.STARTDATE =\n" + "               (SELECT MAX(CSP.STARTDATE) \n" + "                  FROM CUSTOMERSALESPRICE CSP \n" + "                 WHERE CSP.CUSTOMER_ID = A.CUSTOMER_ID \n" + "                   AND CSP.STARTDATE <= ? \n" + "                   AND CSP.PRODUCT_ID = A.PRODUCT_ID \n" + "                   AND CSP.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID) \n" + "           AND (SELECT PLC.DATEINACTIVE FROM PRICELISTPERCUSTOMER PLC \n" + "                 WHERE PLC.CUSTOMER_ID = A.CUSTOMER_ID                 AND PLC.PRICETYPE = 4 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0) > ? \n";
                }
                if (sqlWhere != null) {
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                }
                // The UNION joins the general part only when that part is built; with
                // onlyCustomerSpecific set, the statement ends after the customer part.
                if (onlyCustomerSpecific == false) {
                    sqlStatement += " UNION " + "\n";
                }

            }
            if (onlyCustomerSpecific == false) {
                // Tag 2 marks general rows. Priority and end date come from the customer's
                // PRICELISTPERCUSTOMER link to each general price list.
                sqlStatement += "SELECT 2 b0, A.GENERALSALESPRICE_ID, A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP, \n" + "       PRODUCT.PRODUCT_ID PID, PRODUCT.CODE pc, \n" + "       SIZEDEFINITION.SIZEDEFINITION_ID SID, SIZEDEFINITION.CODE sc, \n" + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + " b1, " + PersistenceDelegate.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + " b2, "
                        + "       GENERALPRICELIST.GENERALPRICELIST_ID, GENERALPRICELIST.CODE, GENERALPRICELIST.DESCRIPTION, PRICELISTPERCUSTOMER.PRIORITY, PRICELISTPERCUSTOMER.DATEINACTIVE, A.VOLUMEPRICE, \n" + " A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP, " + " A.SIZEBILLINGGROUP_ID, " + " (select SBG.DESCRIPTION from SIZEBILLINGGROUP SBG " + " where SBG.SIZEBILLINGGROUP_ID = A.SIZEBILLINGGROUP_ID) " + "FROM GENERALSALESPRICE A, GENERALPRICELIST, PRICELISTPERCUSTOMER \n" + "     , PRODUCT, SIZEDEFINITION \n" + "WHERE PRICELISTPERCUSTOMER.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" + "      AND A.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" + "      AND A.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" + "      AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID  ";

                if (customerID != -999) {
                    sqlStatement += "      AND PRICELISTPERCUSTOMER.CUSTOMER_ID = " + customerID + " ";
                }
                if (productSelectionType == 2) {
                    sqlStatement += "      AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC              WHERE PLPC.CUSTOMER_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID \n" + "               AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" + "               AND (PLPC.SIZEDEFINITION_ID = " + sizeStarID + " OR PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID) \n" + "               AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE > ?) \n";
                }
                if (productSelectionType == 3) {
                    // Type 3 keeps only products and sizes absent from the customer's product
                    // list. There are no date placeholders here, unlike type 2.
                    sqlStatement += "      AND NOT EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC              WHERE PLPC.CUSTOMER_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID \n" + "               AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" + "               AND (PLPC.SIZEDEFINITION_ID = " + sizeStarID + " OR PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID) \n" + "               ) ";

                    if (checkContractOnly) {
                        // With checkContractOnly, type 3 is also limited to price lists whose
                        // USAGE is 1; the flag has no effect for other types.
                        sqlStatement += "       AND GENERALPRICELIST.USAGE = 1 \n";
                    }
                }
                if (onlyActive) {
                    // Same latest-start-date rule as the customer part, worked out across all
                    // price lists linked to the customer, plus an active list link; three date
                    // placeholders.
                    sqlStatement += "AND A.STARTDATE <= ? \n" + "           AND A.STARTDATE = \n" + "               (SELECT MAX(GSP.STARTDATE) \n" + "                  FROM GENERALSALESPRICE    GSP, \n" + "                       GENERALPRICELIST     GPL, \n" + "                       PRICELISTPERCUSTOMER PLPC \n" + "                 WHERE PLPC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID \n" + "                   AND GSP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID \n" + "                   AND PLPC.CUSTOMER_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID \n" + "                   AND GSP.STARTDATE <= ? \n" + "                   AND GSP.PRODUCT_ID = A.PRODUCT_ID \n" + "                   AND GSP.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID) \n" + "           AND PRICELISTPERCUSTOMER.DATEINACTIVE > ?";
                }
                if (sqlWhere != null) {
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                }
            }
            // Sorts by product code (8), size code (10), size billing group (24), priority (16)
            // ascending and start date (4) descending, so the row that applies comes first in each
            // group; the flagging loop depends on this order.
            sqlStatement += " ORDER BY 8, 10, 24, 16 ASC, 4 DESC ";
            if (onlyActive) {
                // The outer filter keeps rows whose start date equals the customer's latest valid
                // start date. When both parts are present, COALESCE falls back to the general
                // lists' latest start date if there is no customer price for that product and
                // size.
                sqlStatement = "select ALLPRICES.* \n" + "  from ( " + sqlStatement + "       ) ALLPRICES \n";
                sqlStatement += " WHERE ALLPRICES.STARTDATE = \n"
                        + (productSelectionType != 3 && onlyCustomerSpecific == false ? " COALESCE(" : " ")
                        + (productSelectionType != 3
                        ? " (SELECT MAX(CSPMAX.STARTDATE) \n" + "                  FROM CUSTOMERSALESPRICE CSPMAX \n" + "                 WHERE CSPMAX.PRODUCT_ID = ALLPRICES.PID \n" + "                   AND CSPMAX.SIZEDEFINITION_ID = ALLPRICES.SID \n"
                        + (customerID != -999 ? " AND CSPMAX.CUSTOMER_ID = " + customerID + " " : " ")
                        + "                   AND CSPMAX.STARTDATE <= ? \n" + "                   AND (SELECT PLC.DATEINACTIVE \n" + "                          FROM PRICELISTPERCUSTOMER PLC \n" + "                         WHERE PLC.CUSTOMER_ID = CSPMAX.CUSTOMER_ID \n" + "                           AND PLC.PRICETYPE = 4 \n" + "                           AND NVL(PLC.GENERALPRICELIST_ID, 0) = 0) > ?) \n"
                        : " ")
                        + (productSelectionType != 3 && onlyCustomerSpecific == false ? " , \n" : " ")
                        + (onlyCustomerSpecific == false
                        ? " (SELECT MAX(GSPMAX.STARTDATE) \n" + "                   FROM GENERALSALESPRICE    GSPMAX, \n" + "                        GENERALPRICELIST     GPLMAX, \n" + "                        PRICELISTPERCUSTOMER PLCMAX \n" + "                  WHERE PLCMAX.GENERALPRICELIST_ID = \n" + "                        GPLMAX.GENERALPRICELIST_ID \n" + "                    AND GSPMAX.GENERALPRICELIST_ID = \n" + "                        GPLMAX.GENERALPRICELIST_ID \n" + "                    AND GSPMAX.PRODUCT_ID = ALLPRICES.PID \n" + "                    AND GSPMAX.SIZEDEFINITION_ID = ALLPRICES.SID \n"
                        + (customerID != -999 ? " AND PLCMAX.CUSTOMER_ID = " + customerID + " " : " ")
                        + "                    AND GSPMAX.STARTDATE <= ? \n" + "                    AND PLCMAX.DATEINACTIVE > ?) "
                        : " ")
                        + (productSelectionType != 3 && onlyCustomerSpecific == false ? " )" : "");
            }
            // One date value stands for today in every date placeholder and in the flag
            // comparisons below.
            Date cDate = new Date(System.currentTimeMillis());
            long beginRow = sc.getBeginRow();
            long endRow = sc.getEndRow();
            if (isCountSelect(sc)) {
                // For a count request the whole query is wrapped, and only a single number comes
                // back.
                sqlStatement = "select count(1)   from (select dynamicsql.*           from ( " + sqlStatement + "               ) dynamicsql ) ";
            } else {
                // Oracle ROWNUM paging: with beginRow 11 and endRow 20 the inner select stops at
                // row 20 and the outer select keeps rnum 11 to 20. With endRow 0 or less there is
                // no upper limit, and that placeholder is left out.
                sqlStatement = "select *   from (select dynamicsql.*, rownum rnum           from ( " + sqlStatement + "               ) dynamicsql " + (endRow > 0 ? "         where rownum <= ? ) " : " ) ") + " where rnum >= ? ";
            }
            stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Parameters are bound in the order their placeholders appear in the final text:
            // customer part, general part, general where clause, the outer filter's customer and
            // general sub-selects, then paging.
            int idx = 1;
            if (productSelectionType != 3) {
                stmt.setLong(idx++, languageID);
                stmt.setLong(idx++, languageID);
                if (productSelectionType == 2) {
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                }
                if (onlyActive) {
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                }
                if (sqlWhere != null) {
                    doBindVariables(idx, stmt, sc);
                    // getNoConditions is taken as the number of placeholders doBindVariables
                    // filled, so idx moves past the criteria values.
                    idx += sc.getNoConditions();
                }
            }
            if (onlyCustomerSpecific == false) {
                stmt.setLong(idx++, languageID);
                stmt.setLong(idx++, languageID);
                if (productSelectionType == 2) {
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                }
                if (onlyActive) {
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                }
            }
            // the general price part carries the where clause only when it is part of the query
            if (onlyCustomerSpecific == false && sqlWhere != null) {
                doBindVariables(idx, stmt, sc);
                idx += sc.getNoConditions();
            }
            // The two outer-filter date pairs follow all inner placeholders, customer sub-select
            // first, matching the order of the COALESCE arguments.
            if (productSelectionType != 3) {
                if (onlyActive) {
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                }
            }
            if (onlyCustomerSpecific == false) {
                if (onlyActive) {
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                }
            }
            // endRow comes before beginRow because the ROWNUM limit placeholder is inside the
            // inner select.
            if (!isCountSelect(sc)) {
                if (endRow > 0) {
                    stmt.setLong(idx++, endRow);
                }
                stmt.setLong(idx, beginRow);
            }

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            // A count request returns a list holding only the row count.
            if (isCountSelect(sc)) {
                if (rs.next()) {
                    al.add(rs.getLong(1));
                    return al;
                }
            }
            GenericPrice gwp = null;
            SizeDefinition sd = null;
            Product product = null;
            DescriptionObject dob = null;
            SizeBillingGroup sbg = null;
            ArrayList descr = null;
            String prod = "";
            String size = "";
            // prod, size and previousSizeBillingGroupID remember the last group handled by the
            // flagging step below; they start empty and -1 so that the first row starts a new
            // group.
            long previousSizeBillingGroupID = -1;
            long sizeBillingID;
            CustomerSalesPrice csp = null;
            GeneralSalesPrice gsp = null;
            Product p = null;
            SizeDefinition s = null;
            Date endDate;
            // Column positions, shared by both parts: 1 tag, 2 ID, 3 price, 4 start, 5 user, 6
            // timestamp, 7 to 10 product and size ID and code, 11 and 12 descriptions, 13 to 15
            // general list, 16 priority, 17 end date, 18 volume, 19 to 23 ratification and
            // creation, 24 and 25 size billing group.
            while (rs.next()) {
                idx = 1;
                int type = rs.getInt(idx++);
                if (type == 1) {
                    gwp = new CustomerSalesPrice();
                    gwp.setID(rs.getLong(idx++));
                } else {
                    gwp = new GeneralSalesPrice();
                    // General price IDs are negated, so in the mixed list they differ in sign from
                    // customer price IDs.
                    gwp.setID(-1 * rs.getLong(idx++));
                }
                gwp.setPrice(rs.getDouble(idx++));
                gwp.setStartDate(rs.getDate(idx++));
                gwp.setSystemUserID(rs.getLong(idx++));
                gwp.setTimestamp(rs.getTimestamp(idx++));
                product = new Product(rs.getLong(idx++));
                product.setCode(rs.getString(idx++));
                sd = new SizeDefinition(rs.getLong(idx++));
                sd.setCode(rs.getString(idx++));
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
                descr = new ArrayList();
                descr.add(dob);
                product.setAllDescriptions(descr);

                if (gwp instanceof CustomerSalesPrice) {
                    ((CustomerSalesPrice) gwp).setProduct(product);
                } else {
                    ((GeneralSalesPrice) gwp).setProduct(product);
                }
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
                descr = new ArrayList();
                descr.add(dob);

                sd.setAllDescriptions(descr);
                if (gwp instanceof CustomerSalesPrice) {
                    ((CustomerSalesPrice) gwp).setSizeDefinition(sd);
                } else {
                    ((GeneralSalesPrice) gwp).setSizeDefinition(sd);
                }
                if (gwp instanceof GeneralSalesPrice) {
                    // The list's code and description are read only the first time its ID is seen.
                    // Later rows skip those two columns and reuse the cached object.
                    Long key = Long.valueOf(rs.getLong(idx++));
                    if (!allGeneralPriceLists.containsKey(key)) {
                        gwp.setGeneralPriceList(new GeneralPriceList(key.longValue()));
                        gwp.getGeneralPriceList().setCode(rs.getString(idx++));
                        gwp.getGeneralPriceList().setDescription(rs.getString(idx++));
                        if (isUseMasterAccManagement()) {
                            pdGeneralPriceList.fillGenericPriceForMasterAccManagement(gwp.getGeneralPriceList(), customerID);
                        }
                        allGeneralPriceLists.put(key, gwp.getGeneralPriceList());
                    } else {
                        gwp.setGeneralPriceList(allGeneralPriceLists.get(key));
                        idx++; // GENERALPRICELIST.CODE
                        idx++; // GENERALPRICELIST.DESCRIPTION
                    }
                } else {
                    // Customer rows carry placeholder general-list columns, which are skipped to
                    // keep idx aligned.
                    idx++; // GENERALPRICELIST.GENERALPRICELIST_ID
                    idx++; // GENERALPRICELIST.CODE
                    idx++; // GENERALPRICELIST.DESCRIPTION
                }
                gwp.setPriority(rs.getInt(idx++));
                if (gwp instanceof CustomerSalesPrice) {
                    // For customer rows the end date is the DATEINACTIVE of the customer's own
                    // price-list entry. General rows skip it, and customer rows skip the volume
                    // column after it.
                    gwp.setEndDate(rs.getDate(idx++));
                } else {
                    idx++; // PRICELISTPERCUSTOMER.DATEINACTIVE
                }
                if (gwp instanceof GeneralSalesPrice) {
                    gwp.setVolume(rs.getInt(idx++));
                } else {
                    idx++; // A.VOLUMEPRICE
                }
                gwp.setRatificationStartDate(rs.getDate(idx++));
                gwp.setRatificationUserID(rs.getLong(idx++));
                gwp.setRatificationTimestamp(rs.getTimestamp(idx++));
                gwp.setCreationUserID(rs.getLong(idx++));
                gwp.setCreationTimestamp(rs.getTimestamp(idx++));
                // A NULL group ID leaves no size billing group and its description is not read; it
                // is the last column, so idx no longer matters.
                sizeBillingID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    sbg = new SizeBillingGroup(sizeBillingID);
                    sbg.setDescription(rs.getString(idx++));
                    if (gwp instanceof CustomerSalesPrice) {
                        ((CustomerSalesPrice) gwp).setSizeBillingGroup(sbg);
                    } else {
                        ((GeneralSalesPrice) gwp).setSizeBillingGroup(sbg);
                    }
                }
                // Flags are set only when all prices are returned: 'A' marks the price in effect
                // for its product, size and billing group, and 'B' marks all other rows.
                if (!onlyActive) {
                    if (gwp instanceof CustomerSalesPrice) {
                        csp = (CustomerSalesPrice) gwp;
                        gsp = null;
                        p = csp.getProduct();
                        s = csp.getSizeDefinition();
                    } else {
                        csp = null;
                        gsp = (GeneralSalesPrice) gwp;
                        p = gsp.getProduct();
                        s = gsp.getSizeDefinition();
                    }

                    // A new group starts when the product code, size code or billing group differs
                    // from the last row. Because prod and size change only when a row gets 'A', a
                    // group whose first rows are all 'B' keeps looking for a price to activate in
                    // later rows.
                    if (!p.getCode().equals(prod) || !s.getCode().equals(size) || sizeBillingID != previousSizeBillingGroupID) {

                        previousSizeBillingGroupID = sizeBillingID;
                        if (gwp instanceof CustomerSalesPrice) {
                            endDate = gwp.getEndDate();
                            // java.sql.Date text is yyyy-mm-dd, so comparing strings gives date
                            // order. A customer price whose list entry ended today or earlier is
                            // set to 'B'.
                            if (endDate != null && endDate.toString().compareTo(cDate.toString()) <= 0) {
                                gwp.setDbFlag('B');
                            }
                        }
                        // a price already flagged 'B' is not activated
                        if (gwp.getDbFlag() != 'B' && gwp.getStartDate().toString().compareTo(cDate.toString()) <= 0) {
                            prod = p.getCode();
                            size = s.getCode();
                            // A started price becomes the group's 'A' row, and the group's product
                            // and size codes are stored so that the rest of its rows fall to 'B'.
                            gwp.setDbFlag('A');
                        } else {
                            gwp.setDbFlag('B');
                        }
                    } else {
                        gwp.setDbFlag('B');
                    }
                }
                // Rows from the onlyActive query are added without a flag, since the SQL already
                // kept only the prices in effect.
                al.add(gwp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Binds the ID to the LOAD statement and fills the object with IDs only; product and size
     * details are loaded separately by loadDetails. A missing row raises a SQLException carrying
     * NO_DATA_FOUND.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, CustomerSalesPrice po) throws Exception {
        ResultSet rs = null;
        try {
            CustomerSalesPrice customersalesprice = po;
            int idx = 1;
            stmt.setLong(idx++, customersalesprice.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // idx is 2 after binding the parameter, which matches the result column after the ID.
            long id2 = rs.getLong(idx++);
            customersalesprice.setProduct(new Product(id2));
            long id3 = rs.getLong(idx++);
            customersalesprice.setSizeDefinition(new SizeDefinition(id3));
            customersalesprice.setPrice(rs.getDouble(idx++));
            customersalesprice.setStartDate(rs.getDate(idx++));
            customersalesprice.setCustomerID(rs.getLong(idx++));
            customersalesprice.setSystemUserID(rs.getLong(idx++));
            customersalesprice.setTimestamp(rs.getTimestamp(idx++));
            customersalesprice.setVolume(rs.getInt(idx++));
            customersalesprice.setRatificationStartDate(rs.getDate(idx++));
            customersalesprice.setRatificationUserID(rs.getLong(idx++));
            customersalesprice.setRatificationTimestamp(rs.getTimestamp(idx++));
            customersalesprice.setCreationUserID(rs.getLong(idx++));
            customersalesprice.setCreationTimestamp(rs.getTimestamp(idx++));
            // A NULL size billing group column leaves the object's group unchanged.
            long idSizeBillingGroupID = rs.getLong(idx++);
            if (!rs.wasNull()) {
                customersalesprice.setSizeBillingGroup(new SizeBillingGroup(idSizeBillingGroupID));
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Loads full product and size definition data for the objects that loadInfo created with IDs
     * only.
     */
    @Override
    public void loadDetails(CustomerSalesPrice po) throws ServerArchipelException {
        CustomerSalesPrice customersalesprice = po;
        genericLoadInfo(customersalesprice.getProduct());
        genericLoadInfo(customersalesprice.getSizeDefinition());
    }

    /**
     * Used by both create and store. The insert gets a new ID from the table sequence and binds it
     * first; the update binds the ID last for its where clause. Returns the new ID, or 0 for an
     * update.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        CustomerSalesPrice customersalesprice = (CustomerSalesPrice) po;
        int idx = 1;
        if (createOperation) {
            // The new ID is set on the object before the insert runs, so the object already holds
            // it if the insert then fails.
            id = getTableNextID(Transaction.getConnection(), "CUSTOMERSALESPRICE");
            stmt.setLong(idx++, id);
            po.setID(id);
        }
        stmt.setLong(idx++, customersalesprice.getProduct().getID());
        stmt.setLong(idx++, customersalesprice.getSizeDefinition().getID());
        stmt.setDouble(idx++, customersalesprice.getPrice());
        stmt.setDate(idx++, customersalesprice.getStartDate());
        stmt.setLong(idx++, customersalesprice.getCustomerID());
        stmt.setLong(idx++, sysUserID);
        // The change timestamp is always the current server time, not the object's own timestamp.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(idx++, customersalesprice.getVolume());
        stmt.setDate(idx++, customersalesprice.getRatificationStartDate());
        // A ratification user of 0 is written as NULL, and so is a missing size billing group.
        if (customersalesprice.getRatificationUserID() != 0) {
            stmt.setLong(idx++, customersalesprice.getRatificationUserID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setTimestamp(idx++, customersalesprice.getRatificationTimestamp());
        if (customersalesprice.getSizeBillingGroup() != null) {
            stmt.setLong(idx++, customersalesprice.getSizeBillingGroup().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        if (!createOperation) {
            stmt.setLong(idx++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that changes no row is treated as not found; an insert's row count is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * Inserts a new row by way of createOrStore and returns the generated ID.
     */
    @Override
    public long create(PreparedStatement stmt, CustomerSalesPrice po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Updates the row with the object's ID; raises NO_DATA_FOUND when no row has that ID.
     */
    @Override
    public void store(PreparedStatement stmt, CustomerSalesPrice po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Maps criteria property names to columns of the alias A used in both list queries. Any name
     * not listed raises IllegalArgumentException, so conditions handled elsewhere must be removed
     * before getSQLWhere runs.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if ("customer".equals(property)) {
            return "A.CUSTOMER_ID";
        } else if (property.equals("ratificationstartdate")) {
            return "A.RATIFICATIONSTARTDATE";
        } else if (property.equals("ratificationuser_id")) {
            return "A.RATIFICATIONUSER_ID";
        } else if (property.equals("ratificationtimestamp")) {
            return "A.RATIFICATIONTIMESTAMP";
        } else if (property.equals("creationuser_id")) {
            return "A.CREATIONUSER_ID";
        } else if (property.equals("creationtimestamp")) {
            return "A.CREATIONTIMESTAMP";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }
}
