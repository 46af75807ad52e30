/*
 * Lists or counts the garments (unique items) that a customer's wearers currently hold, for a web
 * portal. Each query joins two branches with UNION ALL: non-pool items tied to a wearer employment
 * through UNIQUEITEMNONPOOL, and pool items lent through WEARERTEMPASSIGNMENT that have no return
 * date yet. Both branches keep only items whose status is the circulation status for the session
 * locale. The caller's SelectionCriteria is changed along the way, because conditions handled here
 * are removed from it. The other conditions go through getSQLWhere and are bound once for each
 * branch, in the order the placeholders appear.
 */
package obvatia.dal.webportal;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.scan.UniqueItemWeb;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDGarmentWebPortal extends PersistenceDelegate<UniqueItemWeb> implements IPersistenceDelegateBasic {

	/**
	 * Looked up once per row to replace the product code and description with the customer's own
	 * ones when those are not blank.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;

	/**
	 * Used only when showParentProduct is true, to load each row's parent product.
	 */
	private IPDProduct pdProduct;

  
	/**
	 * Builds one two-branch query with the remaining criteria and maps every row to a
	 * UniqueItemWeb. It swaps in customer-specific codes and descriptions, optionally loads the
	 * parent product, and applies any "code" filter in Java. The filter therefore sees the
	 * displayed code and not PRODUCT.CODE.
	 */
	public List<UniqueItemWeb> getGarmentsPerCustomer(long customerID, long languageID, SelectionCriteria sc, boolean showParentProduct)
			throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<UniqueItemWeb> result = new ArrayList<UniqueItemWeb>();
    // A single date is used for every flag cutoff in both branches and for the product list
    // lookup, so all of them use the same day.
    Date today = Date.valueOf(LocalDate.now());
    try {
      boolean bSelectProduct = false; 
      String mask = null;
      int productRelOperator = -1;
      String sqlSelectionCriteria = "";	    
		  // The "code" condition is taken out of sc so getSQLWhere does not put it into the SQL.
		  // Its mask and operator are kept for doesProductMatch, which runs after the customer
		  // code has been swapped in.
		  SelectionCriteria.ConditionObject co = sc.getConditionForField("code");
		  if (co != null) {
			  bSelectProduct = true;
			  mask = (String)co.value;
			  productRelOperator = co.relOperator;
			  sc.removeCondition(co);
		  }
      
		  // The ID filter checks both the primary ID and the secondary ID joined as SUI, so an
		  // item matches on either one. Removing it from sc keeps doBindVariables to the
		  // conditions that getSQLWhere turns into SQL.
		  co = sc.getConditionForField("primaryOrSecondaryIDCode");
		  if (co != null) {
			  sqlSelectionCriteria +=" and ("
					  + getOneWhereClause("", "UNIQUEITEM.PRIMARYID", co.relOperator, (String)co.value, true)
					  + " OR "
					  + getOneWhereClause("", "SUI.SECONDARYID", co.relOperator, (String)co.value, true)
					  + ")";
			  sc.removeCondition(co);
		  }
		  
      
      // valid record should be in circulation
      long statusInCirc = AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale());
      // Used only by getProductCodeDesc, and only when no customer description exists.
      boolean showLongDescriptions = AppServer.getBooleanSettingValue("SHOWLONGPRODUCTDESC");

      // Computed after both removals. A null result means no extra conditions, and then neither
      // branch gets an AND clause nor extra binds.
      String sqlWhere = getSQLWhere(sc);
      
      // The read loop reads columns by position, so the order here must match it. The literal 1 in
      // the first column marks a non-pool row. NOOFFLAGS counts web-visible flags that started on
      // or before today. FLAGDESC takes the smallest description among the flags with the earliest
      // such start date. Placeholders in order: language, date, language, date, customer, status,
      // then any sqlWhere binds.
      String sqlStatement = "select 1 as NONPOOLGARMENTS,\r\n" + 
      		"       UNIQUEITEM.UNIQUEITEM_ID,\r\n" + 
      		"       UNIQUEITEM.PRIMARYID,\r\n" + 
      		"       UNIQUEITEM.LASTSCANDATE,\r\n" + 
      		"       WEARER.FULLNAME,\r\n" + 
      		"       UNIQUEITEM.PRODUCT_ID,\r\n" + 
      		"       PRODUCT.CODE, "
      		+ getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + ", "
      		+ getCFsLongDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + 
      		"        , UNIQUEITEM.SIZEDEFINITION_ID,\r\n" + 
      		"        SIZEDEFINITION.CODE, "
      		+ getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) + 
      		"        , UNIQUEITEM.FINISHINGMETHOD_ID," 
                    + getCFsDescriptionSubSelect("UNIQUEITEM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID))
      		+ "       , V_NOOFFLAGS.NOOFFLAGS,\r\n" + 
      		"       (select min(FLD.DESCRIPTION)\r\n" + 
      		"          from UNIQUEITEMFLAG UIF, FLAG F, FLAG_DESC FLD\r\n" + 
      		"         where UIF.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n" + 
      		"           and UIF.FLAG_ID = F.FLAG_ID\r\n" + 
      		"           and F.USEINWEBAPPLICATION = 'Y'\r\n" + 
      		"           and UIF.STARTDATE =\r\n" + 
      		"               (select min(UIF2.STARTDATE)\r\n" + 
      		"                  from UNIQUEITEMFLAG UIF2, FLAG F2, FLAG_DESC FLD2\r\n" + 
      		"                 where UIF2.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID\r\n" + 
      		"                   and UIF2.FLAG_ID = F2.FLAG_ID\r\n" + 
      		"                   and F2.USEINWEBAPPLICATION = 'Y'\r\n" + 
      		"                   and FLD2.LANGUAGE_ID = ? \r\n" + 
      		"                   and UIF2.STARTDATE <= TRUNC(?))\r\n" + 
      		"           and FLD.FLAG_ID = F.FLAG_ID\r\n" + 
      		"           and FLD.LANGUAGE_ID = ? ) FLAGDESC,\r\n" +      		      		
      		
      		"       (select SUI.SECONDARYID\r\n" + 
      		"          from SECONDARYUNIQUEITEM SUI\r\n" + 
      		"         where SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID) SECIDCODE,\r\n" +
      		"       UNIQUEITEMNONPOOL.GARMENTSEQUENCENUMBER,\r\n" + 
      		"       WEARER.WEARERNUMBER,\r\n" + 
      		"       WEARER.CUSTOMEREMPLOYEENUMBER,\r\n" + 
      		"       LOCKER.LOCKER\r\n" + 
      		"  from UNIQUEITEM\r\n" + 
      		"  left outer join (select UIF.UNIQUEITEM_ID, count(1) NOOFFLAGS\r\n" + 
      		"                     from UNIQUEITEMFLAG UIF, FLAG F\r\n" + 
      		"                    where UIF.FLAG_ID = F.FLAG_ID\r\n" + 
      		"                      and F.USEINWEBAPPLICATION = 'Y'\r\n" + 
      		"                      and UIF.STARTDATE <= ? \r\n" + 
      		"                    group by UIF.UNIQUEITEM_ID) V_NOOFFLAGS\r\n" + 
      		"    on V_NOOFFLAGS.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n" + 
      		"  left outer join SECONDARYUNIQUEITEM SUI\r\n" +
      		"    on SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID, UNIQUEITEMNONPOOL,\r\n" + 
      		" WEAREREMPLOYMENT\r\n" + 
      		"  left outer join LOCKER\r\n" + 
      		"    on LOCKER.LOCKER_ID = WEAREREMPLOYMENT.LOCKER_ID, WEARER, PRODUCT,\r\n" + 
      		" SIZEDEFINITION\r\n" + 
      		" where UNIQUEITEM.UNIQUEITEM_ID = UNIQUEITEMNONPOOL.UNIQUEITEM_ID\r\n" + 
      		"   and UNIQUEITEMNONPOOL.WEAREREMPLOYMENT_ID =\r\n" + 
      		"       WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID\r\n" + 
      		"   and WEAREREMPLOYMENT.WEARER_ID = WEARER.WEARER_ID\r\n" + 
      		"   and WEARER.CUSTOMER_ID = ? \r\n" + 
      		"   and UNIQUEITEM.PRODUCT_ID = PRODUCT.PRODUCT_ID\r\n" + 
      		"   and UNIQUEITEM.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\r\n" + 
      		"   and UNIQUEITEM.STATUS_ID = ? \r\n" +
      		sqlSelectionCriteria;
		  // Criteria are appended to this branch here and to the pool branch below, so their bind
		  // values have to be set twice.
		  if (sqlWhere != null) {
			  sqlStatement += " AND " + sqlWhere;
		  }      		
      		
      // The pool branch must return the same number and kind of columns as the first branch for
      // UNION ALL. The literal 2 in column 1 marks a pool row, and the literal 1 takes the place
      // of the garment sequence number. Only pool items (POOLITEM = 1) whose temporary assignment
      // has no return date are included.
      sqlStatement += " union all \r\n" +
      		"select 2 as POOLGARMENTS,\r\n" + 
      		"       UNIQUEITEM.UNIQUEITEM_ID,\r\n" + 
      		"       UNIQUEITEM.PRIMARYID,\r\n" + 
      		"       UNIQUEITEM.LASTSCANDATE,\r\n" + 
      		"       WEARER.FULLNAME,\r\n" + 
      		"       UNIQUEITEM.PRODUCT_ID,\r\n" + 
      		"       PRODUCT.CODE, "
      		+ getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + ", "
      		+ getCFsLongDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + 
      		"        , UNIQUEITEM.SIZEDEFINITION_ID,\r\n" + 
      		"          SIZEDEFINITION.CODE, "
      		+ getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) + 
      		"       ,  UNIQUEITEM.FINISHINGMETHOD_ID," 
                    + getCFsDescriptionSubSelect("UNIQUEITEM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID))
      		+ "      , V_NOOFFLAGS.NOOFFLAGS,\r\n" + 
      		"       (select min(FLD.DESCRIPTION)\r\n" + 
      		"          from UNIQUEITEMFLAG UIF, FLAG F, FLAG_DESC FLD\r\n" + 
      		"         where UIF.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n" + 
      		"           and UIF.FLAG_ID = F.FLAG_ID\r\n" + 
      		"           and F.USEINWEBAPPLICATION = 'Y'\r\n" + 
      		"           and UIF.STARTDATE =\r\n" + 
      		"               (select min(UIF2.STARTDATE)\r\n" + 
      		"                  from UNIQUEITEMFLAG UIF2, FLAG F2, FLAG_DESC FLD2\r\n" + 
      		"                 where UIF2.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID\r\n" + 
      		"                   and UIF2.FLAG_ID = F2.FLAG_ID\r\n" + 
      		"                   and F2.USEINWEBAPPLICATION = 'Y'\r\n" + 
      		"                   and FLD2.LANGUAGE_ID = ? \r\n" + 
      		"                   and UIF2.STARTDATE <= TRUNC(?))\r\n" + 
      		"           and FLD.FLAG_ID = F.FLAG_ID\r\n" + 
      		"           and FLD.LANGUAGE_ID = ? ) FLAGDESC,\r\n" +      		      		
      		"       (select SUI.SECONDARYID\r\n" + 
      		"          from SECONDARYUNIQUEITEM SUI\r\n" + 
      		"         where SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID) SECIDCODE,\r\n" +      		
      		"       1,\r\n" +
      		"       WEARER.WEARERNUMBER,\r\n" + 
      		"       WEARER.CUSTOMEREMPLOYEENUMBER,\r\n" + 
      		"       LOCKER.LOCKER\r\n" + 
      		"  from UNIQUEITEM\r\n" + 
      		"  left outer join (select UIF.UNIQUEITEM_ID, count(1) NOOFFLAGS\r\n" + 
      		"                     from UNIQUEITEMFLAG UIF, FLAG F\r\n" + 
      		"                    where UIF.FLAG_ID = F.FLAG_ID\r\n" + 
      		"                      and F.USEINWEBAPPLICATION = 'Y'\r\n" + 
      		"                      and UIF.STARTDATE <= ? \r\n" + 
      		"                    group by UIF.UNIQUEITEM_ID) V_NOOFFLAGS\r\n" + 
      		"    on V_NOOFFLAGS.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n" + 
      		"  left outer join SECONDARYUNIQUEITEM SUI\r\n" +
      		"    on SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID, WEARERTEMPASSIGNMENT WTA,\r\n" + 
      		" WEAREREMPLOYMENT\r\n" + 
      		"  left outer join LOCKER\r\n" + 
      		"    on LOCKER.LOCKER_ID = WEAREREMPLOYMENT.LOCKER_ID, WEARER, PRODUCT,\r\n" + 
      		" SIZEDEFINITION\r\n" + 
      		" where WTA.UNIQUEITEM_LINK_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n" + 
      		"   and WTA.WEAREREMPLOYMENT_ID = WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID\r\n" + 
      		"   and WEAREREMPLOYMENT.WEARER_ID = WEARER.WEARER_ID\r\n" + 
      		"   and WEARER.CUSTOMER_ID = ? \r\n" + 
      		"   and UNIQUEITEM.PRODUCT_ID = PRODUCT.PRODUCT_ID\r\n" + 
      		"   and UNIQUEITEM.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\r\n" +
  			"\t\tand UNIQUEITEM.POOLITEM = 1 \n"+    
  			"   and WTA.RETURNFROMWEARERDATE is null\r\n" + 
      		"   and UNIQUEITEM.STATUS_ID = ? "
      		+ sqlSelectionCriteria ;
		  if (sqlWhere != null) {
			  sqlStatement += " AND " + sqlWhere;
		  }      		
     
      
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // These six binds follow the first branch's placeholder order: language, today, language,
      // today, customer, status.
      stmt.setLong(idx++, languageID);
      stmt.setDate(idx++, today);
      stmt.setLong(idx++, languageID);
      stmt.setDate(idx++, today);       
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, statusInCirc);
      
		  if (sqlWhere != null) {
			  doBindVariables(idx, stmt, sc);
		  }      
		  
		  // Moves past the first branch's criteria binds. For example, with two bound conditions,
		  // parameters 7 and 8 hold them and the pool branch starts at 9.
		  idx+=sc.getNoOfConditionsUsedToBindVariables();
      // The same six values again, in the same order, for the pool branch's placeholders.
      stmt.setLong(idx++, languageID);
      stmt.setDate(idx++, today);
      stmt.setLong(idx++, languageID);      
      stmt.setDate(idx++, today);       
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, statusInCirc);
		  if (sqlWhere != null) {
			  doBindVariables(idx, stmt, sc);
		  }      
      rs = stmt.executeQuery();
      while (rs.next()) {
    	  idx = 1;
    	  // Column 1 is 1 for non-pool rows and 2 for pool rows.
    	  boolean isPoolItem = (rs.getInt(idx++) == 2);
    	  UniqueItemWeb uiw = new UniqueItemWeb(rs.getLong(idx++));
    	  uiw.setUniqueItemPool(isPoolItem);
    	  uiw.setPrimaryID(rs.getString(idx++));
    	  uiw.setLastScanDate(rs.getTimestamp(idx++));
    	  uiw.setWearerFullName(rs.getString(idx++));
    	  long productId = rs.getLong(idx++);
    	  String productCode = rs.getString(idx++);
    	  String productDesc = rs.getString(idx++);
    	  String productLongDesc = rs.getString(idx++);
    	  long sizeId = rs.getLong(idx++);
    	  uiw.setSizeCode(rs.getString(idx++));
    	  uiw.setSizeDesc(rs.getString(idx++));
    	  long finMethId = rs.getLong(idx++);
    	  // A null finishing method becomes -1, the value passed to the product list lookup below.
    	  if (rs.wasNull()) {
    		  finMethId = -1;
    	  }
    	  uiw.setFinishingMethodDesc(rs.getString(idx++));
    	  // A row with no web flags gets NOOFFLAGS as SQL NULL from the outer join, which getInt
    	  // turns into 0.
    	  uiw.setNumberOfFlags(rs.getInt(idx++));
    	  uiw.setUniqueItemFlagDescription(rs.getString(idx++));
    	  uiw.setSecondaryID(rs.getString(idx++));
    	  // Pool rows always get sequence number 1. The placeholder column still has to be skipped
    	  // so the columns after it line up.
    	  if (!isPoolItem) 
    		  uiw.setGarmentSequenceNumber(rs.getInt(idx++));
    	  else {
    		  uiw.setGarmentSequenceNumber(1);
    		  idx++; 
    	  }
    	  uiw.setWearerNumber(rs.getLong(idx++));
    	  uiw.setAdminNumber(rs.getString(idx++));
    	  uiw.setLocker(rs.getString(idx++));
    	  // Per-row lookup of the customer's settings for this product, size and finishing method,
    	  // as of today.
    	  ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(today, customerID, productId, sizeId, finMethId, -1, false, true);
    	  String productCustomDescription = null;
    	  if (plpc != null) {
    		  // A null or blank custom code keeps PRODUCT.CODE, and a null or blank custom
    		  // description leaves productCustomDescription null.
    		  productCode = (plpc.getCustomCode() != null && !"".equals(plpc.getCustomCode().trim())) ? plpc.getCustomCode() : productCode;
        	  productCustomDescription = (plpc.getCustomDescription() != null && !"".equals(plpc.getCustomDescription().trim())) ? plpc.getCustomDescription() : productCustomDescription;
    	  }
    	  uiw.setProductCode(productCode);
    	  // The base description is stored as it is; the custom description only affects the
    	  // combined productCodeDesc.
    	  uiw.setProductDesc(productDesc);
    	  boolean productMatch = true;
    	  if (bSelectProduct) {
    		  // Compared against the code after substitution, so a customer code can match even
    		  // when PRODUCT.CODE does not.
    		  productMatch = doesProductMatch(mask, productRelOperator, productCode);
    	  }
    	  uiw.setProductCodeDesc(getProductCodeDesc(showLongDescriptions, productDesc, productLongDesc, productCustomDescription));
    	  if (showParentProduct) {
    		  uiw.setParentProduct(getParentProduct(languageID, productId));
    	  }
    	  // A row is kept when there is no code filter or when it matched. Rows that do not match
    	  // have still gone through the lookups and the parent load above.
    	  if (!bSelectProduct || (bSelectProduct && productMatch)) 
    		  result.add(uiw);
      }
    } catch (SQLException e) {
      // The SQLException goes to the shared handler. If the handler returns, the rows added so far
      // are returned.
      ExceptionHandlerServer.handle(e);
    } finally {
      // Only the result set and statement are closed; the connection belongs to Transaction and
      // stays open here.
      DbUtils.close(rs, stmt);
    }
    return result;
  }

	/**
	 * Priority: the customer description, then the long description when SHOWLONGPRODUCTDESC is
	 * set, otherwise the short description. A null long description is returned as null.
	 */
	private String getProductCodeDesc(boolean showLongDescriptions, String productDesc, String productLongDesc, String productCustomDescription) {
		if (productCustomDescription != null)
			return productCustomDescription;
		if (showLongDescriptions)
			return productLongDesc;
		else
			return productDesc;
	}

	// Checks the product code filter against the (possibly customer specific) code, by relational operator id
	private boolean doesProductMatch(String mask, int productRelOperator, String productCode) {
		// Prefix test. Only the code is upper-cased, so the mask must already be upper case. For
		// example, mask "SHI" matches code "shirt" because "SHIRT" starts with "SHI", but mask
		// "shi" does not.
		if (productRelOperator == 8 || productRelOperator == 11) {
			return productCode.toUpperCase().startsWith(mask);
		}
		else if (productRelOperator == SelectionCriteria.LIKE || productRelOperator == 12) {
			// Contains test, with the same upper-case requirement on the mask as the prefix test.
			return productCode.toUpperCase().indexOf(mask) != -1;
		}
		else if (productRelOperator == SelectionCriteria.EQUAL) {
			// Only equality ignores case on both sides.
			return productCode.equalsIgnoreCase(mask);
		}
		// Any other operator matches nothing, so every row is dropped when such an operator is
		// used for "code".
		return false;
	}

	private Product getParentProduct(long languageID, long productId) throws ServerArchipelException {
		// The Product carries the child's ID; pdProduct loads the parent's code and description
		// into it in the given language.
		Product product = new Product(productId);
		pdProduct.loadParentWithCodeAndDescriptionForWeb(product, languageID);
		return product;
	}


	/**
	 * Counts the same two groups of in-circulation items as getGarmentsPerCustomer. Each branch
	 * returns one count row, and the loop adds them: 12 non-pool and 3 pool items give 15. A
	 * "code" condition is not removed here, so it goes to SQL through getDBColumnByProperty and
	 * PRODUCT.CODE.
	 */
	public int countGarmentsPerCustomer(long customerID, SelectionCriteria sc) throws ServerArchipelException {
	    int count=0;
	    Connection con = Transaction.getConnection();    
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    try {
	      // valid record should be in circulation
	      long statusInCirc = AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale());
	      String sqlSelectionCriteria = "";
			  SelectionCriteria.ConditionObject co = sc.getConditionForField("primaryOrSecondaryIDCode");
			  if (co != null) {
				  sqlSelectionCriteria +=" AND ("
						  + getOneWhereClause("", "UNIQUEITEM.PRIMARYID", co.relOperator, (String)co.value, true)
						  + " OR "
						  + getOneWhereClause("", "SUI.SECONDARYID", co.relOperator, (String)co.value, true)
						  + ")";
				  sc.removeCondition(co);
			  }
	      String sqlWhere = getSQLWhere(sc);
	      String sqlStatement="select count(1)\r\n" + 
	    	  		" from UNIQUEITEM ";
      	  // SECONDARYUNIQUEITEM is joined only when the ID filter exists, because only that clause
      	  // refers to the SUI alias.
      	  if (!sqlSelectionCriteria.isEmpty())
	    		  sqlStatement += " left outer join SECONDARYUNIQUEITEM SUI "+
	    				  " on SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID ";
	      sqlStatement+= " ,UNIQUEITEMNONPOOL, WEAREREMPLOYMENT, WEARER, PRODUCT \r\n" + 
	    	  		" where UNIQUEITEM.UNIQUEITEM_ID = UNIQUEITEMNONPOOL.UNIQUEITEM_ID\r\n" + 
	    	  		"   and UNIQUEITEMNONPOOL.WEAREREMPLOYMENT_ID =\r\n" + 
	    	  		"       WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID\r\n" + 
	    	  		"   and WEAREREMPLOYMENT.WEARER_ID = WEARER.WEARER_ID\r\n" + 
	    	  		"\t\tand UNIQUEITEM.PRODUCT_ID = PRODUCT.PRODUCT_ID \n"+    	  		
	    	  		"   and WEARER.CUSTOMER_ID = ? \r\n" + 
	    	  		"   and UNIQUEITEM.STATUS_ID = ? \r\n"+sqlSelectionCriteria;
			  if (sqlWhere != null) {
				  sqlStatement += " AND " + sqlWhere;
			  }	      
	
	      sqlStatement+=" union all \r\n"+ 
	    	" select count(1)\r\n" + 
	  		" from UNIQUEITEM ";
	  	if (!sqlSelectionCriteria.isEmpty())
		  sqlStatement += " left outer join SECONDARYUNIQUEITEM SUI " +
				  "    on SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID";
	  	sqlStatement+= " \t\t\t\t,WEARERTEMPASSIGNMENT WTA,\r\n" + 
	    	  		"       WEAREREMPLOYMENT,\r\n" + 
	    	  		"       WEARER, PRODUCT \r\n" + 
	    	  		" where WTA.UNIQUEITEM_LINK_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n" + 
	    	  		"   and WTA.WEAREREMPLOYMENT_ID = WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID\r\n" +
	    	  		"\t\tand UNIQUEITEM.PRODUCT_ID = PRODUCT.PRODUCT_ID \n"+	    	  		
	    	  		"   and WEAREREMPLOYMENT.WEARER_ID = WEARER.WEARER_ID\r\n" + 
	    	  		"   and WTA.RETURNFROMWEARERDATE is null\r\n" + 
	    	  		"   and WEARER.CUSTOMER_ID = ? \r\n" + 
	    	  		"   and UNIQUEITEM.STATUS_ID = ? \r\n"+sqlSelectionCriteria;
	      if (sqlWhere != null) {
	    	  sqlStatement+= " and " + sqlWhere;
	      }	    	  
	      stmt = con.prepareStatement(sqlStatement);
	      int idx = 1;
	      // Each branch needs customer, status, then any criteria binds; the second set starts
	      // after the first branch's criteria binds.
	      stmt.setLong(idx++, customerID);
	      stmt.setLong(idx++, statusInCirc);
			  if (sqlWhere != null) {
				  doBindVariables(idx, stmt, sc);
			  }		     
		  idx+=sc.getNoOfConditionsUsedToBindVariables();
	      stmt.setLong(idx++, customerID);
	      stmt.setLong(idx++, statusInCirc);
			  if (sqlWhere != null) {
				  doBindVariables(idx, stmt, sc);
			  }		      
	      rs = stmt.executeQuery();
	      while (rs.next()) {
	    	  // Adds the first branch's count and then the pool branch's count.
	    	  count += rs.getInt(1);
	      }
	    } catch (SQLException e) {
	      ExceptionHandlerServer.handle(e);
	    } finally {
	      DbUtils.close(rs, stmt);
	    }
	    return count;		
	}
	
	  /**
	   * Maps criteria property names to qualified columns. Every table used here is joined in each
	   * branch of both queries. Any other name throws IllegalArgumentException.
	   */
	  @Override
	  public String getDBColumnByProperty(final String property) {
	      
	    if (property.equals("customerEmployeeNumber")) return "WEARER.CUSTOMEREMPLOYEENUMBER";
	    if (property.equals("wearerNumber")) return "WEARER.WEARERNUMBER";
	    if (property.equals(("wearer_ID"))) return "WEARER.WEARER_ID";
	    if (property.equals("searchName")) return "WEARER.SEARCHNAME";
		if(property.equals("code")) return "PRODUCT.CODE";
		if(property.equals("wearerEmployment")) return "WEAREREMPLOYMENT.WEAREREMPLOYMENT_id";
		if(property.equals("customerOwned")) return "UNIQUEITEM.CUSTOMEROWNED";
		throw new IllegalArgumentException("Wrong property : " + property);

	  }

	/**
	 * Returns a new empty list whatever the criteria.
	 */
	@Override
	public ArrayList<UniqueItemWeb> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<UniqueItemWeb>();
	}

	/**
	 * Writes nothing and returns 0.
	 */
	@Override
	public long create(PreparedStatement stmt, UniqueItemWeb obj, long sysUserID) throws Exception {
		return 0;
	}

	/**
	 * Loads nothing; the object is left unchanged.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemWeb obj) throws Exception {
		
	}

	/**
	 * Stores nothing.
	 */
	@Override
	public void store(PreparedStatement stmt, UniqueItemWeb obj, long sysUserID) throws Exception {
		
	}

}
