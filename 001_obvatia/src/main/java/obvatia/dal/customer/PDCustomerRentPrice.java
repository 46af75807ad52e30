/*
 * Maps customer rent prices between CustomerRentPrice objects and the CUSTOMERRENTPRICE table, and
 * builds joined lists of them for display. The constructor fills the inherited CREATE, STORE, LOAD
 * and REMOVE strings, and create, store and loadInfo take a prepared statement whose placeholders
 * and columns they bind or read in the same order as those strings. getCollection joins each price
 * to its product, size and finishing method with descriptions in the session language, and passes
 * the work to getCollectionExtended when the criteria carry a showOnlyProducts condition. That
 * method unions customer prices with general price-list prices into one list of GenericRentPrice.
 * copyCustomerRentPrice and updateCustomerRentPriceCoefficient work in bulk over the prices of one
 * product-list entry or one customer.
 */
package obvatia.dal.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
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
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * PersistenceDelegate for CustomerRentPrice
 **/
@Repository
public final class PDCustomerRentPrice
        extends PersistenceDelegate<CustomerRentPrice>
        implements IPDCustomerRentPrice {
  /**
   * Supplies the wildcard size-definition ID that getCollectionExtended matches against
   * product-list entries when the selection type is 2 or 3.
   */
  private IPDSizeDefinition pdSizeDefinition;
  /**
   * Fills master-account data on each general price list read by getCollectionExtended, but only
   * when the MASTERACCOUNTMANAGEMENT module is present.
   */
  private IPDGeneralPriceList pdGeneralPriceList;

  public PDCustomerRentPrice() {
    // Fourteen placeholders: the new ID first, then the same thirteen values that STORE sets,
    // which lets createOrStore share one binding sequence for both statements. The creation user
    // and creation timestamp are not listed here or in STORE, so this class reads them but never
    // writes them.
    CREATE = "insert into CUSTOMERRENTPRICE " +
        "(customerrentprice_id, productlistpercustomer_id, price, " +
        "startdate, changesperweek, typeofrent, " +
        "systemuser_id, timestamp, invoicefrequencynumber, " +
        "ratificationstartdate, ratificationuser_id, ratificationtimestamp, " +
        "contractcoefficient, sizebillinggroup_id)" +
        "values (" + getParams(14) + ")";

    // The key is the last placeholder, so createOrStore binds it after the thirteen value columns,
    // only on an update.
    STORE = "update CUSTOMERRENTPRICE set " +
        "productlistpercustomer_id = ?, " +
        "price = ?, " +
        "startdate = ?, " +
        "changesperweek = ?, " +
        "typeofrent = ?, " +
        "systemuser_id = ?, " +
        "timestamp = ?, " +
        "invoicefrequencynumber = ?, " +
        "ratificationstartdate = ?, " +
        "ratificationuser_id = ?, " +
        "ratificationtimestamp = ?, " +
        "contractcoefficient = ?, " +
        "sizebillinggroup_id = ? " +
        "where customerrentprice_id = ? ";

    // Column 1 is the key itself; loadInfo starts reading at column 2. Creation user and creation
    // timestamp sit between the ratification timestamp and the coefficient, and loadInfo reads
    // them in that position.
    LOAD = "select " +
        "customerrentprice_id, " +
        "productlistpercustomer_id, " +
        "price, " +
        "startdate, " +
        "changesperweek, " +
        "typeofrent, " +
        "systemuser_id, " +
        "timestamp, " +
        "invoicefrequencynumber, " +
        "ratificationstartdate, " +
        "ratificationuser_id, " +
        "ratificationtimestamp, " +
        "creationuser_id, " +
        "creationtimestamp, " +
        "contractcoefficient, " +
        "sizebillinggroup_id " +
        "from CUSTOMERRENTPRICE " +
        "where customerrentprice_id = ? ";

    REMOVE = "delete from CUSTOMERRENTPRICE " +
        "where customerrentprice_id = ? ";
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc)
          throws ServerArchipelException {

    // A showOnlyProducts condition selects the union query, which also takes general price-list
    // prices into account. The criteria object is handed over as is, and that method removes its
    // control conditions from it.
    if (sc != null && sc.getConditionForField("showOnlyProducts") != null) {
      return getCollectionExtended(sc);
    }
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<GenericRentPrice> al = null;
    try {
      // Only prices whose customer has an own rent price list (price type 2, no general price
      // list) active today are returned. If a customer has no such list, none of its prices are
      // listed, even though the rows exist.
      String sqlStatement =
          "SELECT A.CUSTOMERRENTPRICE_ID, A.PRODUCTLISTPERCUSTOMER_ID, " +
              "A.TYPEOFRENT, A.CHANGESPERWEEK, " +
              "A.STARTDATE, A.PRICE, A.SYSTEMUSER_ID, A.TIMESTAMP, " +
              "PRODUCT.PRODUCT_ID, PRODUCT.CODE, " +
              PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") +
              ", " +
              "SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, " +
              PersistenceDelegate.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") +
              ", " +
              "FINISHINGMETHOD.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE, " +
              PersistenceDelegate.getCFsDescriptionSubSelect("FINISHINGMETHOD.FINISHINGMETHOD_ID", "FINISHINGMETHOD") +
              ", " +
              "A.INVOICEFREQUENCYNUMBER, A.RATIFICATIONSTARTDATE, " +
              "A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, " +
              "A.CREATIONUSER_ID, A.CREATIONTIMESTAMP, A.contractcoefficient, A.SIZEBILLINGGROUP_ID " +
              "FROM CUSTOMERRENTPRICE A, PRODUCTLISTPERCUSTOMER PLPC, " +
              "PRODUCT, SIZEDEFINITION, FINISHINGMETHOD " +
              "WHERE A.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
              "AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
              "AND PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
              "AND PLPC.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID " +
              "AND EXISTS (SELECT 1 FROM PRICELISTPERCUSTOMER PC " +
              "WHERE PC.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
              "AND PC.GENERALPRICELIST_ID IS NULL " +
              "AND PC.PRICETYPE = 2 " +
              "AND PC.DATEACTIVE <= ? " +
              "AND PC.DATEINACTIVE > ? ) ";
      // Extra conditions come from the criteria, mapped to columns through getDBColumnByProperty.
      // A property it does not know makes that method throw.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      sqlStatement = sqlStatement +
          " ORDER BY PRODUCT.CODE, SIZEDEFINITION.CODE, " +
          "FINISHINGMETHOD.CODE ASC, " +
          "A.TYPEOFRENT, A.CHANGESPERWEEK, " +
          "A.STARTDATE DESC";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The three description sub-selects come before any other placeholder in the text, and each
      // takes the session language. For that reason the three language IDs must be bound ahead of
      // the two dates.
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());

      // One date serves both bounds, so a price list counts as active when DATEACTIVE is on or
      // before today and DATEINACTIVE is after today. A list that becomes inactive today is
      // already excluded.
      Date cDate = new Date(System.currentTimeMillis());
      stmt.setDate(idx++, cDate);
      stmt.setDate(idx++, cDate);
      // The criteria values take the places that follow the five fixed ones, starting at index 6.
      if (sqlWhere != null) {
        doBindVariables(idx, stmt, sc);
      }
      rs = stmt.executeQuery();
      // The fetch size is only a capacity hint, so the list grows past it as rows arrive.
      al = new ArrayList<>(rs.getFetchSize());
      while (rs.next()) {
        long id = rs.getLong(1);
        CustomerRentPrice customerrentprice = new CustomerRentPrice(id);
        long id2 = rs.getLong(2);
        ProductListPerCustomer plpc = new ProductListPerCustomer(id2);

        // Columns 9 to 17 are three groups of ID, code and description, for product, size
        // definition and finishing method. Each object gets a single description in the session
        // language, not its full set.
        Product product = new Product(rs.getLong(9));
        product.setCode(rs.getString(10));
        DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(11));
        ArrayList<DescriptionObject> descr = new ArrayList<>();
        descr.add(dob);
        product.setAllDescriptions(descr);
        plpc.setProduct(product);

        SizeDefinition sd = new SizeDefinition(rs.getLong(12));
        sd.setCode(rs.getString(13));
        dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(14));
        descr = new ArrayList<>();
        descr.add(dob);
        sd.setAllDescriptions(descr);
        plpc.setSizeDefinition(sd);

        FinishingMethod fm = new FinishingMethod(rs.getLong(15));
        fm.setCode(rs.getString(16));
        dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(17));
        descr = new ArrayList<>();
        descr.add(dob);
        fm.setAllDescriptions(descr);
        plpc.setFinishingMethod(fm);

        customerrentprice.setProductListPerCustomer(plpc);
        customerrentprice.setTypeOfRent(rs.getByte(3));
        customerrentprice.setChangesPerWeek(rs.getShort(4));
        customerrentprice.setStartDate(rs.getDate(5));
        customerrentprice.setPrice(rs.getDouble(6));
        customerrentprice.setSystemUserID(rs.getLong(7));
        customerrentprice.setTimestamp(rs.getTimestamp(8));

        // Columns 18 to 25 follow the description sub-selects in the select list, which is why
        // they are read after them and not after column 8.
        customerrentprice.setInvoiceFrequencyNumber(rs.getShort(18));
        customerrentprice.setRatificationStartDate(rs.getDate(19));
        customerrentprice.setRatificationUserID(rs.getLong(20));
        customerrentprice.setRatificationTimestamp(rs.getTimestamp(21));
        customerrentprice.setCreationUserID(rs.getLong(22));
        customerrentprice.setCreationTimestamp(rs.getTimestamp(23));

        customerrentprice.setCoefficient(rs.getDouble(24));

        // A NULL size billing group reads as 0 from getLong, so wasNull decides whether a group is
        // attached. Without that check, a NULL would become a group with ID 0.
        long sizeBillingID = rs.getLong(25);
        if (!rs.wasNull())
          customerrentprice.setSizeBillingGroup(new SizeBillingGroup(sizeBillingID));

        al.add(customerrentprice);
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Asks the application server each time it is called, and getCollectionExtended calls it once
   * per general-price row.
   */
  private boolean isUseMasterAccManagement() {
    return AppServer.getInstance().hasModule(ABSModules.MASTERACCOUNTMANAGEMENT);
  }

  /**
   * Selection types: 1 (the default) lists customer prices and all active general prices for the
   * customer. 2 limits both halves to products in a product-list entry active today. 3 drops the
   * customer half and lists only general prices for products with no entry at all, optionally only
   * from lists with USAGE 1. Control conditions are removed from the caller's criteria, so they
   * are absent from it afterwards.
   */
  public ArrayList<GenericRentPrice> getCollectionExtended(final SelectionCriteria sc) throws ServerArchipelException {
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<GenericRentPrice> al = null;
    final long languageID = getSession().getCurrentLanguage().getID();
    try {
      SelectionCriteria.ConditionObject co = null;
      int productSelectionType = 1;
      boolean checkContractOnly = false;
      // -999 marks "no customer given". In that case neither half is filtered by customer, and
      // -999 is also what reaches fillGenericPriceForMasterAccManagement.
      long customerID = -999;
      // The criteria is dereferenced here before the null test below, so a null criteria fails at
      // this line.
      co = sc.getConditionForField("showOnlyProducts");
      if (sc != null && co != null) {
        productSelectionType = ((Integer) co.value).intValue();
        // Removing the control conditions before getSQLWhere keeps them out of the generated WHERE
        // text. Only real column conditions stay, and those are bound later.
        sc.removeCondition(co);
      }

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

      // A product-list entry whose size is this wildcard ID matches every size of its product in
      // the type 2 and 3 sub-queries. Type 1 never uses it, so it is only looked up for the other
      // types.
      long sizeStarID = -1;
      if (productSelectionType != 1)
        sizeStarID = pdSizeDefinition.getSizeStarID();

      String sqlWhere = getSQLWhere(sc);
      String sqlStatement = "";
      if (productSelectionType != 3) {
        // The customer half selects the same 31 columns as the general half so the UNION lines up.
        // A leading 1 marks the row as a customer price, and -1, null, null fill the general
        // price-list ID, code and description. Priority is the lowest priority among the
        // customer's own rent price lists active today.
        sqlStatement =
            "SELECT  1, A.CUSTOMERRENTPRICE_ID, A.PRODUCTLISTPERCUSTOMER_ID, A.TYPEOFRENT, A.CHANGESPERWEEK, " +
                "        A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP, " +
                "        PRODUCT.PRODUCT_ID, PRODUCT.CODE, " +
                "        SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, " +
                "        FINISHINGMETHOD.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE, " +
                PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") +
                ", " +
                PersistenceDelegate.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") +
                ", " +
                PersistenceDelegate.getCFsDescriptionSubSelect("FINISHINGMETHOD.FINISHINGMETHOD_ID", "FINISHINGMETHOD") +
                ", " +
                "        -1, null, null " +
                "        , (SELECT MIN(PLC.PRIORITY) FROM PRICELISTPERCUSTOMER PLC " +
                "           WHERE PLC.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
                "             AND PlC.DATEACTIVE <= ? AND PLC.DATEINACTIVE > ? " +
                "             AND PLC.PRICETYPE = 2 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0) " +
                ", A.INVOICEFREQUENCYNUMBER, A.RATIFICATIONSTARTDATE, " +
                "A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, " +
                "A.CREATIONUSER_ID,  A.CREATIONTIMESTAMP, A.CONTRACTCOEFFICIENT, " +
                "A.SIZEBILLINGGROUP_ID, (select SBG.DESCRIPTION from SIZEBILLINGGROUP SBG " +
                " where SBG.SIZEBILLINGGROUP_ID = A.SIZEBILLINGGROUP_ID) " +
                "FROM CUSTOMERRENTPRICE A,PRODUCTLISTPERCUSTOMER PLPC, " +
                "PRODUCT, SIZEDEFINITION, FINISHINGMETHOD " +
                "WHERE A.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
                "AND       PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
                "AND       PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
                "AND       PLPC.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID " +
                "AND       EXISTS (SELECT 1 FROM PRICELISTPERCUSTOMER PC " +
                "WHERE PC.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
                "AND       nvl(PC.GENERALPRICELIST_ID, 0) = 0 " +
                "AND       PC.PRICETYPE = 2 AND PC.DATEACTIVE <= ? AND PC.DATEINACTIVE > ? ) ";

        // The customer ID is inserted as a literal, not as a placeholder, so it adds nothing to
        // the binding count.
        if (customerID != -999) {
          sqlStatement += "      AND PLPC.CUSTOMER_ID = " + customerID + " ";
        }
        if (productSelectionType == 2) {
          sqlStatement += "      AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE > ? ";
        }

        if (sqlWhere != null) {
          sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        }

        // UNION also removes rows that are identical in every column. A customer row and a general
        // row always differ in the first column, so neither half can hide the other.
        sqlStatement += " UNION \n";
      }

      // The general half marks its rows with 2. It selects -1 where the customer half has the
      // product-list entry ID, and NULL for the contract coefficient. Each row also carries the
      // price-list code, description and the priority of the customer's link to that list, and
      // only links active today are used.
      sqlStatement +=
          "SELECT 2, A.GENERALRENTPRICE_ID, -1, A.TYPEOFRENT, A.CHANGESPERWEEK, \n" +
              "       A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP, \n" +
              "       PRODUCT.PRODUCT_ID, PRODUCT.CODE, \n" +
              "       SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, \n" +
              "       FINISHINGMETHOD.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE, \n" +
              PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") +
              ", " +
              PersistenceDelegate.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") +
              ", " +
              PersistenceDelegate.getCFsDescriptionSubSelect("FINISHINGMETHOD.FINISHINGMETHOD_ID", "FINISHINGMETHOD") +
              ", " +
              "       GENERALPRICELIST.GENERALPRICELIST_ID, GENERALPRICELIST.CODE, " +
              "GENERALPRICELIST.DESCRIPTION, PC.PRIORITY \n" +
              ", A.INVOICEFREQUENCYNUMBER, A.RATIFICATIONSTARTDATE, " +
              "A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, " +
              "A.CREATIONTIMESTAMP, null, A.SIZEBILLINGGROUP_ID, " +
              " (select SBG.DESCRIPTION from SIZEBILLINGGROUP SBG " +
              " where SBG.SIZEBILLINGGROUP_ID = A.SIZEBILLINGGROUP_ID) " +
              "FROM GENERALRENTPRICE A, GENERALPRICELIST, PRICELISTPERCUSTOMER PC \n" +
              "     , PRODUCT, SIZEDEFINITION, FINISHINGMETHOD\n" +
              "WHERE PC.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" +
              "      AND A.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" +
              "      AND A.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" +
              "      AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID \n" +
              "      AND A.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID \n" +
              "      AND PC.DATEACTIVE <= ? AND PC.DATEINACTIVE > ? \n  ";

      if (customerID != -999) {
        sqlStatement += "      AND PC.CUSTOMER_ID = " + customerID + " ";
      }

      // Under type 2, a general price is kept only if the customer has a product-list entry,
      // active today, for the same product and finishing method. The entry must have the same size
      // or the wildcard size.
      if (productSelectionType == 2) {
        sqlStatement +=
            "      AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC " +
                "              WHERE PLPC.CUSTOMER_ID = PC.CUSTOMER_ID \n " +
                "              AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID \n " +
                "              AND (PLPC.SIZEDEFINITION_ID = " + sizeStarID +
                " OR PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID) \n " +
                "              AND PLPC.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID \n " +
                "              AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE > ?) \n";
      }
      // Type 3 is the reverse: general prices for products the customer has no product-list entry
      // for at all, whatever that entry's dates. checkContractOnly matters only in this branch.
      if (productSelectionType == 3) {
        sqlStatement +=
            "      AND NOT EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC " +
                "              WHERE PLPC.CUSTOMER_ID = PC.CUSTOMER_ID \n " +
                "              AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID \n " +
                "              AND (PLPC.SIZEDEFINITION_ID = " + sizeStarID +
                " OR PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID) \n " +
                "              AND PLPC.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID) ";
        if (checkContractOnly) {
          sqlStatement += "       AND GENERALPRICELIST.USAGE = 1 \n";
        }
      }

      // The same criteria text is applied to the general half as well, so its values are bound a
      // second time further down.
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      // Position-based sort over the union: 11, 13 and 15 are the product, size and
      // finishing-method codes, 4 and 5 are type of rent and changes per week, 22 is the
      // price-list priority, 20 is the price-list code and 7 is the start date, newest first.
      // Adding or moving a select column shifts these numbers.
      sqlStatement += " ORDER BY 11 ASC, 13 ASC, 15 ASC, 4 ASC, 5 ASC, 22, 20 ASC, 7 DESC";

      final Date cDate = new Date(System.currentTimeMillis());

      // Binding follows the order of placeholders in the text. Worked example for type 2 with no
      // criteria: customer half 3 languages + 4 dates + 2 dates = 9, general half 3 languages + 2
      // dates + 2 dates = 7, 16 in total. Type 3 binds only the general half.
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      if (productSelectionType != 3) {
        stmt.setLong(idx++, languageID);
        stmt.setLong(idx++, languageID);
        stmt.setLong(idx++, languageID);

        // The first two dates belong to the MIN(PRIORITY) sub-select in the select list, the next
        // two to the EXISTS in the WHERE clause.
        stmt.setDate(idx++, cDate);
        stmt.setDate(idx++, cDate);
        stmt.setDate(idx++, cDate);
        stmt.setDate(idx++, cDate);
        if (productSelectionType == 2) {
          stmt.setDate(idx++, cDate);
          stmt.setDate(idx++, cDate);
        }
        if (sqlWhere != null) {
          doBindVariables(idx, stmt, sc);
          // doBindVariables does not return the next index here, so idx is moved past the criteria
          // values by their count before the general half is bound.
          idx += sc.getNoConditions();
        }
      }

      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);

      stmt.setDate(idx++, cDate);
      stmt.setDate(idx++, cDate);
      if (productSelectionType == 2) {
        stmt.setDate(idx++, cDate);
        stmt.setDate(idx++, cDate);
      }

      if (sqlWhere != null) {
        doBindVariables(idx, stmt, sc);
        idx += sc.getNoConditions();
      }

      rs = stmt.executeQuery();
      al = new ArrayList<>(rs.getFetchSize());

      GenericRentPrice grp = null;
      FinishingMethod fm = null;
      SizeDefinition sd = null;
      Product product = null;
      DescriptionObject dob = null;
      ArrayList<DescriptionObject> descr = null;
      while (rs.next()) {
        // Each row is read in strict column order. idx restarts at 1, and every branch below must
        // advance it by the same number of columns in both row types.
        idx = 1;
        int type = rs.getInt(idx++);
        if (type == 1) {
          grp = new CustomerRentPrice();
          grp.setID(rs.getLong(idx++));
        } else {
          grp = new GeneralRentPrice();
          // General-price IDs are negated. A general price with ID 42 appears as -42, so it can be
          // told apart from a customer price with ID 42 in the same list.
          grp.setID(-1 * rs.getLong(idx++));
        }

        // General rows supply -1 here, which is not NULL, so plpc stays non-null for them but is
        // never attached. A customer row with a NULL entry ID would leave plpc null, and setting
        // its product further down would then throw.
        ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(idx++));
        if (rs.wasNull()) {
          plpc = null;
        }

        if (grp instanceof CustomerRentPrice) {
          ((CustomerRentPrice) grp).setProductListPerCustomer(plpc);
        }

        grp.setTypeOfRent(rs.getInt(idx++));
        grp.setChangesPerWeek(rs.getInt(idx++));
        grp.setPrice(rs.getDouble(idx++));
        grp.setStartDate(rs.getDate(idx++));
        grp.setSystemUserID(rs.getLong(idx++));
        grp.setTimestamp(rs.getTimestamp(idx++));

        product = new Product(rs.getLong(idx++));
        product.setCode(rs.getString(idx++));
        sd = new SizeDefinition(rs.getLong(idx++));
        sd.setCode(rs.getString(idx++));
        fm = new FinishingMethod(rs.getLong(idx++));
        fm.setCode(rs.getString(idx++));

        // Product, size and finishing method are attached to the product-list entry for customer
        // prices, and directly to the price for general prices.
        dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
        descr = new ArrayList<>();
        descr.add(dob);
        product.setAllDescriptions(descr);
        if (grp instanceof CustomerRentPrice) {
          plpc.setProduct(product);
        } else {
          ((GeneralRentPrice) grp).setProduct(product);
        }

        dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
        descr = new ArrayList<>();
        descr.add(dob);
        sd.setAllDescriptions(descr);
        if (grp instanceof CustomerRentPrice) {
          plpc.setSizeDefinition(sd);
        } else {
          ((GeneralRentPrice) grp).setSizeDefinition(sd);
        }

        dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
        descr = new ArrayList<>();
        descr.add(dob);
        fm.setAllDescriptions(descr);
        if (grp instanceof CustomerRentPrice) {
          plpc.setFinishingMethod(fm);
        } else {
          ((GeneralRentPrice) grp).setFinishingMethod(fm);
        }

        if (grp instanceof GeneralRentPrice) {
          ((GeneralRentPrice) grp).setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
          ((GeneralRentPrice) grp).getGeneralPriceList().setCode(rs.getString(idx++));
          ((GeneralRentPrice) grp).getGeneralPriceList().setDescription(rs.getString(idx++));
          // fillGenericPriceForMasterAccManagement runs once per general row and may issue further
          // work per row when the module is active.
          if (isUseMasterAccManagement()) {
            pdGeneralPriceList.fillGenericPriceForMasterAccManagement(((GeneralRentPrice) grp).getGeneralPriceList(), customerID);
          }
        } else {
          // Customer rows skip the three placeholder columns (-1, null, null) so the priority is
          // read from column 22 in both row types.
          idx++;
          idx++;
          idx++;
        }

        grp.setPriority(rs.getInt(idx++));
        grp.setInvoiceFrequencyNumber(rs.getInt(idx++));
        grp.setRatificationStartDate(rs.getDate(idx++));
        grp.setRatificationUserID(rs.getLong(idx++));
        grp.setRatificationTimestamp(rs.getTimestamp(idx++));
        grp.setCreationUserID(rs.getLong(idx++));
        grp.setCreationTimestamp(rs.getTimestamp(idx++));

        // General rows carry NULL here, so wasNull leaves their coefficient unchanged instead of
        // setting it to 0.
        final double contractCoefficient = rs.getDouble(idx++);
        if (!rs.wasNull()) {
          grp.setCoefficient(contractCoefficient);
        }

        // The group description is read only when a group exists. It is the last column, so not
        // advancing idx on NULL shifts no later read.
        final long sizeBillingID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          grp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingID));
          grp.getSizeBillingGroup().setDescription(rs.getString(idx++));
        }

        al.add(grp);
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  @Override
  public List<CustomerRentPrice> copyCustomerRentPrice(long plpcOldID, long plpcNewID) throws ServerArchipelException {
    final Connection conn = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<CustomerRentPrice> crpList = new ArrayList<>();
    try {
      stmt = conn.prepareStatement("select crp.customerrentprice_id  from customerrentprice crp  where crp.productlistpercustomer_id = ?");
      stmt.setLong(1, plpcOldID);
      rs = stmt.executeQuery();

      while (rs.next()) {
        final long crpID = rs.getLong(1);

        CustomerRentPrice crp = new CustomerRentPrice(crpID);
        // Loading the full row first means every value column of the old price is carried over.
        // Only the key and the owning product-list entry change.
        loadInfo(crp);

        // The old ID is cleared before the insert; createOrStore then assigns the next table ID.
        crp.setID(-1);
        crp.setProductListPerCustomer(new ProductListPerCustomer(plpcNewID));

        // A unique-constraint failure on one copy is collected instead of stopping the loop, so
        // the remaining prices are still copied.
        try {
          create(crp);
        } catch (UniqueConstrainedException uce) {
          crpList.add(crp);
        }
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return crpList;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, CustomerRentPrice po)
          throws Exception {
    ResultSet rs = null;
    try {
      CustomerRentPrice customerrentprice = po;
      int idx = 1;
      // After binding the key, idx is 2, which is exactly the first column to read, because LOAD
      // selects the key as column 1.
      stmt.setLong(idx++, customerrentprice.getID());
      rs = stmt.executeQuery();
      if (rs.next()) {
        long id2 = rs.getLong(idx++);
        customerrentprice.setProductListPerCustomer(new ProductListPerCustomer(id2));
        customerrentprice.setPrice(rs.getDouble(idx++));
        customerrentprice.setStartDate(rs.getDate(idx++));
        customerrentprice.setChangesPerWeek(rs.getShort(idx++));
        customerrentprice.setTypeOfRent(rs.getByte(idx++));
        customerrentprice.setSystemUserID(rs.getLong(idx++));
        customerrentprice.setTimestamp(rs.getTimestamp(idx++));
        customerrentprice.setInvoiceFrequencyNumber(rs.getShort(idx++));
        customerrentprice.setRatificationStartDate(rs.getDate(idx++));
        customerrentprice.setRatificationUserID(rs.getLong(idx++));
        customerrentprice.setRatificationTimestamp(rs.getTimestamp(idx++));
        customerrentprice.setCreationUserID(rs.getLong(idx++));
        customerrentprice.setCreationTimestamp(rs.getTimestamp(idx++));
        // LOAD selects the creation columns before the coefficient, and the reads here follow that
        // order. Reordering either side shifts every value after the ratification timestamp.
        customerrentprice.setCoefficient(rs.getDouble(idx++));

        long sizeBillingID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          customerrentprice.setSizeBillingGroup(new SizeBillingGroup(sizeBillingID));
        }

      } else
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public void loadDetails(CustomerRentPrice po)
          throws ServerArchipelException {
    CustomerRentPrice customerrentprice = po;
    // Loads the referenced product-list entry, and the size billing group only when one is
    // attached, since a price may have no group.
    genericLoad(customerrentprice.getProductListPerCustomer());
    if (customerrentprice.getSizeBillingGroup() != null)
      genericLoad(customerrentprice.getSizeBillingGroup());
  }

  /**
   * Shared by create and store. On create, the new ID comes first and is returned. On store, the
   * key is bound last for the WHERE clause and 0 is returned. The product-list entry must be set,
   * as its ID is read without a null check.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po,
                            long sysUserID, boolean createOperation)
          throws Exception {
    long id = 0;
    CustomerRentPrice customerrentprice = (CustomerRentPrice) po;
    int idx = 1;
    if (createOperation) {
      // The ID is written into the object before the insert runs, so it stays set even if
      // executeUpdate then fails.
      id = getTableNextID(Transaction.getConnection(), "CUSTOMERRENTPRICE");
      stmt.setLong(idx++, id);
      po.setID(id);
    }
    stmt.setLong(idx++, customerrentprice.getProductListPerCustomer().getID());
    stmt.setDouble(idx++, customerrentprice.getPrice());
    stmt.setDate(idx++, customerrentprice.getStartDate());
    stmt.setInt(idx++, customerrentprice.getChangesPerWeek());
    stmt.setInt(idx++, customerrentprice.getTypeOfRent());
    stmt.setLong(idx++, sysUserID);
    // The timestamp column always gets the current server time; any timestamp already on the
    // object is not written.
    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
    stmt.setInt(idx++, customerrentprice.getInvoiceFrequencyNumber());
    stmt.setDate(idx++, customerrentprice.getRatificationStartDate());
    // A ratification user of 0 is stored as NULL, not as the number 0.
    if (customerrentprice.getRatificationUserID() != 0)
      stmt.setLong(idx++, customerrentprice.getRatificationUserID());
    else
      stmt.setNull(idx++, Types.NUMERIC);
    stmt.setTimestamp(idx++, customerrentprice.getRatificationTimestamp());

    stmt.setDouble(idx++, customerrentprice.getCoefficient());

    if (customerrentprice.getSizeBillingGroup() != null) {
      stmt.setLong(idx++, customerrentprice.getSizeBillingGroup().getID());
    } else {
      stmt.setNull(idx++, Types.NUMERIC);
    }

    if (!createOperation) {
      stmt.setLong(idx++, po.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that matches no row is reported as no data found. On create, the row count is not
    // checked.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

  @Override
  public long create(PreparedStatement stmt, CustomerRentPrice po,
                     long sysUserID)
          throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, CustomerRentPrice po, long sysUserID)
          throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  @Override
  public String getDBColumnByProperty(String property) {

    if ("customer".equals(property)) {
      return "PLPC.CUSTOMER_ID";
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
    } else if (property.equals("sizebillinggroup_id")) {
      return "A.SIZEBILLINGGROUP_ID";
    }
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  //<editor-fold defaultstate="collapsed" desc="extended methods">

  @Override
  public void updateCustomerRentPriceCoefficient(long customerId, double coefficient) throws ServerArchipelException {
    final Connection con = Transaction.getConnection();

    String sqlStatement = "update customerrentprice crp " +
        "set crp.contractcoefficient = ? " +
        "where crp.productlistpercustomer_id " +
        " in (select plpc.productlistpercustomer_id " +
        "from productlistpercustomer plpc " +
        "where plpc.customer_id = ?)";

    try (PreparedStatement stmt = con.prepareStatement(sqlStatement)) {
      stmt.setDouble(1, coefficient);
      stmt.setLong(2, customerId);

      // The number of updated rows is not checked, so a customer with no prices completes without
      // error.
      stmt.executeUpdate();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }
  
  //</editor-fold>

}
