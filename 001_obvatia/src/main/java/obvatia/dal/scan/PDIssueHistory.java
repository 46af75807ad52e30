/*
 * Maps issue-history rows in ISSUEHISTORY to IssueHistory objects and back, as a Spring repository
 * built on PersistenceDelegate. The constructor sets the CREATE, STORE, LOAD and REMOVE
 * statements, and createOrStore and loadInfo bind and read columns in exactly the order those
 * statements list them, so the statement text and both methods must change together. The query
 * methods serve listings, invoicing and shipment or work-order handling. On the invoicing path,
 * getLinesToInvoice reads uninvoiced lines and locks them, and a setLinesToInvoiced variant then
 * stamps the invoice header on them.
 */
package obvatia.dal.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.IssueHistoryDTO;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.VIssueHistory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDIssueHistory extends PersistenceDelegate<IssueHistory> implements IPDIssueHistory {

    /**
     * Used only by actionsBeforeCreatePO, to look up the invoicing business unit for a customer
     * and product pair.
     */
    private IPDProduct pdProduct;
    /**
     * Used by dynamicGetCollection to fetch the cost-center code and description for each listed
     * line.
     */
    private IPDCostCenter pdCostCenter;
    /**
     * Used by the invoice-header export listing to load header details once per distinct invoice
     * header ID.
     */
    private IPDInvoiceHeader pdInvoiceHeader;

    /**
     * When the record has a customer and a product but no invoicing business unit, fills that unit
     * in from pdProduct, keyed by the customer ID and the product ID. A unit already set is never
     * replaced. A record missing either the customer or the product is left unchanged, so
     * createOrStore then writes its INVOICEBUSINESSUNIT_ID as NULL.
     */
    protected void actionsBeforeCreatePO(IssueHistory obj) throws ServerArchipelException {
        IssueHistory history = obj;
        if (	history.getCustomer() != null  && 
                history.getProduct() != null && 
                history.getInvoicedBusinessUnit() == null	)
            history.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(
                        history.getCustomer().getID(), history.getProduct().getID()));
    }
    /**
     * Applies the same invoicing-unit defaulting before an update, so a record stored without that
     * unit gets one on store as well as on create.
     */
    protected void actionsBeforeStorePO(IssueHistory obj) throws ServerArchipelException {
        actionsBeforeCreatePO(obj);         
    }
    
    //~ Constructors: ------------------------------------------------------------------------------

    public PDIssueHistory() {
        // Inserts all 47 columns; getParams(47) supplies the value list. createOrStore binds the
        // new ID first and then the other 46 values in this column order. Adding a column means
        // changing this list, the count, STORE, LOAD, createOrStore and loadInfo together.
        CREATE =
            "insert into ISSUEHISTORY "
            + "(issuehistory_id, processbusinessunit_id, forbusinessunit_id, uniqueitem_link_id, reasoncode_id, customer_link_id "
            + "\t, weareremployment_link_id, distributionpoint_link_id, product_link_id, assigndate, incircdate, quantity "
            + "\t, assignyear, assignweek, assignday, incircyear, incircweek, incircday "
            + "\t, issuestatus, invoiceheader_id, workstationcode, customerowned, customerrelated, issuegrade_id "
            + "\t, requestedgrade_id, prepcharge, currency_id, invoicebusinessunit_id, systemuser_id, timestamp "
            + "\t, primaryid, amount, sizedefinition_link_id, stockroom_id  "
            + ", SUBSTITUTEFORPRODUCT_ID, SUBSTITUTEFORSIZEDEFINITION_ID, workorder_id  "
            + ", exportdate "    
            + ", shipmentlistline_id "     
            + ", originalgrade_id, originalstockdefperitem_id  "     
            + ", stockroomlocation_id, fromnonuniquestock, specialsizechargestatus, specialsizeprice, exchangechargestatus, exchangechargeprice )  values ("
            + getParams(47)
            + " )";
        // Updates the same 46 non-key columns in the same order as CREATE, with the record ID as
        // the 47th and last parameter; createOrStore binds that ID last when createOperation is
        // false.
        STORE =
            "update ISSUEHISTORY set processbusinessunit_id = ?, forbusinessunit_id = ?, uniqueitem_link_id = ?, reasoncode_id = ?, " + " \tcustomer_link_id = ?, weareremployment_link_id = ?, distributionpoint_link_id = ?, product_link_id = ?, assigndate = ?, incircdate = ?, " + " \tquantity = ?, assignyear = ?, assignweek = ?, assignday = ?, incircyear = ?, incircweek = ?, " + " \tincircday = ?, issuestatus = ?, invoiceheader_id = ?, workstationcode = ?, customerowned = ?, customerrelated = ?, " + " \tissuegrade_id = ?, requestedgrade_id = ?, prepcharge = ?, currency_id = ?, invoicebusinessunit_id = ?, systemuser_id = ?, " + " \ttimestamp = ?, primaryid = ?, amount = ?, sizedefinition_link_id = ?, stockroom_id = ?, " + " SUBSTITUTEFORPRODUCT_ID = ?, SUBSTITUTEFORSIZEDEFINITION_ID = ?, workorder_id = ? " + " , exportdate = ? " + " , shipmentlistline_id  = ?" + ", originalgrade_id = ?, originalstockdefperitem_id  = ? " + ", stockroomlocation_id = ?, fromnonuniquestock  = ?, specialsizechargestatus = ?, specialsizeprice = ?, exchangechargestatus = ?, exchangechargeprice = ? " + "   where issuehistory_id = ?";
        // Reads back the 47 columns in CREATE order. loadInfo binds the ID as parameter 1, and
        // because its index has then moved to 2, it starts reading at processbusinessunit_id.
        LOAD =
            "select issuehistory_id, processbusinessunit_id, forbusinessunit_id, uniqueitem_link_id, reasoncode_id, customer_link_id "
            + "\t, weareremployment_link_id, distributionpoint_link_id, product_link_id, assigndate, incircdate, quantity "
            + "\t, assignyear, assignweek, assignday, incircyear, incircweek, incircday "
            + "\t, issuestatus, invoiceheader_id, workstationcode, customerowned, customerrelated, issuegrade_id "
            + "\t, requestedgrade_id, prepcharge, currency_id, invoicebusinessunit_id, systemuser_id, timestamp "
            + "\t, primaryid, amount, sizedefinition_link_id, stockroom_id  "
            + ", SUBSTITUTEFORPRODUCT_ID, SUBSTITUTEFORSIZEDEFINITION_ID, workorder_id  "
            + ", exportdate "
            + ", shipmentlistline_id "  
            + ", originalgrade_id, originalstockdefperitem_id  " 
            + ", stockroomlocation_id, fromnonuniquestock, specialsizechargestatus, specialsizeprice, exchangechargestatus, exchangechargeprice "                   
            + " from ISSUEHISTORY where issuehistory_id = ? ";
        // Single-row delete by the record ID.
        REMOVE =
            "delete from ISSUEHISTORY where issuehistory_id = ?";
    }

    //~ Methods: -----------------------------------------------------------------------------------

    //--OVERRIDDEN METHODS-------------------------------------------------------------------------

    public ArrayList<IssueHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Builds full IssueHistory objects for a listing. Unique or ragged item, invoice header,
        // wearer employment and invoicing business unit are outer-joined. Product, customer and
        // reason code are inner-joined, so a line missing any of those three is not returned.
        // Product and reason-code descriptions come from subselects in the session language, and
        // rows are ordered by product, size and requested grade. The fixed column positions read
        // below run from 1 for issuehistory_id to 52 for stockroom_id.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<IssueHistory> al = null;

        try {
            String sqlStatement =
				"select ih.issuehistory_id, ih.processbusinessunit_id, ih.forbusinessunit_id, ih.uniqueitem_link_id, ih.reasoncode_id, ih.customer_link_id, "
					+ " ih.weareremployment_link_id, ih.distributionpoint_link_id, ih.product_link_id, "
					+ " ih.assigndate, ih.incircdate, ih.quantity, ih.assignyear, ih.assignweek, ih.assignday, "
					+ " ih.incircyear, ih.incircweek, ih.incircday, ih.issuestatus, ih.invoiceheader_id, "
					+ " ih.workstationcode, ih.customerowned, ih.customerrelated, ih.issuegrade_id, "
					+ " ih.requestedgrade_id, ih.prepcharge, ih.currency_id, ih.systemuser_id, ih.timestamp, ui.poolitem, "
					+ " ui.uniqueitem_id, ui.primaryid, ri.raggeditem_id, ri.primaryid , cust.customer_id, cust.customernumber, cust.name ,"
					+ " wearer.weareremployment_id, wearer.wearernumber, wearer.wearername, prod.code, prod.product_id, "
					+ getCFsDescriptionSubSelect("IH.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID()))
					+ ", ih.invoicebusinessunit_id, "
					+ getCFsDescriptionSubSelect("PROD.PRODUCT_LINK_ID", "PRODUCT_LINK", String.valueOf(getSession().getCurrentLanguage().getID()))
					+ ", bu.code,bu.description,ih.primaryid , ih.amount , rc.code,ih.sizedefinition_link_id, ih.stockroom_id from issuehistory ih "
					+ "		 left outer join "
					+ "                 (uniqueitem_link uil "
					+ "                       left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id "
					+ "                       left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id )"
					+ "            on ih.uniqueitem_link_id = uil.uniqueitem_link_id"
					+ "      left outer join invoiceheader on ih.invoiceheader_id = invoiceheader.invoiceheader_id "
					+ "       left outer join weareremployment_link wearer on ih.weareremployment_link_id = wearer.weareremployment_link_id "
					+ "       left outer join businessunit bu on ih.invoicebusinessunit_id = bu.businessunit_id "
					+ "    , product_link prod, customer_link cust, reasoncode rc where ih.product_link_id = prod.product_link_id and "
					+ "      ih.customer_link_id = cust.customer_link_id and "
					+ "      ih.reasoncode_id = rc.reasoncode_id ";

            // The criteria fragment is appended with AND after the fixed join conditions. When the
            // criteria give no fragment, nothing is appended and no variables are bound, so the
            // placeholders in the text and the bound values stay in step.
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement + " AND " + sqlWhere;
            }
            sqlStatement = sqlStatement + " order by ih.product_link_id, ih.sizedefinition_link_id, ih.requestedgrade_id ";

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // The fetch size only sets the initial capacity; the list still grows for every row
            // read.
            al = new ArrayList<IssueHistory>(rs.getFetchSize());

            // These holders are reused for every row. Each read is checked with wasNull right
            // after it, because getLong returns 0 for SQL NULL and only wasNull tells the two
            // apart.
            long id = 0;
            long processBuId = 0;
            long forBuId = 0;
            long distPointId = 0;
            long reasonCodeId = 0;
            long customerId = 0;
            long wearerEmpl = 0;
            long invoiceBuId = 0;
            long currencyId = 0;
            long issueGradeId = 0;
            long requestedGradeId = 0;
            long prodId = 0;

            while (rs.next()) {
                id = rs.getLong(1);

                IssueHistory issuehistory = new IssueHistory(id);

                processBuId = rs.getLong(2);

                if (rs.wasNull()) {
                    issuehistory.setProcessBusinessUnit(null);
                } else {
                    issuehistory.setProcessBusinessUnit(new BusinessUnit(processBuId));
                }

                forBuId = rs.getLong(3);

                if (rs.wasNull()) {
                    issuehistory.setForBusinessUnit(null);
                } else {
                    issuehistory.setForBusinessUnit(new BusinessUnit(forBuId));
                }                

                reasonCodeId = rs.getLong(5);

                if (rs.wasNull()) {
                    issuehistory.setReasonCode(null);
                } else {
                    issuehistory.setReasonCode(new ReasonCode(reasonCodeId));
                }
				// Column 43 is the reason-code description subselect; it is attached, in the
				// session language, to the reason code just built from column 5.
				issuehistory.getReasonCode().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(43));

                distPointId = rs.getLong(8);

                if (rs.wasNull()) {
                    issuehistory.setDistributionPoint(null);
                } else {
                    issuehistory.setDistributionPoint(new DistributionPoint(distPointId));
                }

                issuehistory.setAssignDate(rs.getTimestamp(10));
                issuehistory.setInCircDate(rs.getDate(11));
                issuehistory.setQuantity(rs.getInt(12));
                issuehistory.setAssignYear(rs.getInt(13));
                issuehistory.setAssignWeek(rs.getInt(14));
                issuehistory.setAssignDay(rs.getInt(15));
                issuehistory.setInCircYear(rs.getInt(16));
                issuehistory.setInCircWeek(rs.getInt(17));

                issuehistory.setInCircDay(rs.getInt(18));

                issuehistory.setIssueStatus(rs.getInt(19));

                // An uninvoiced line has a NULL invoiceheader_id, which is kept as 0, the same
                // value createOrStore turns back into NULL on write.
                long idIH = rs.getLong(20);
                if (rs.wasNull()) {
	        		idIH = 0;
                }
                issuehistory.setInvoiceHeaderID(idIH);

                issuehistory.setWorkstationCode(rs.getString(21));
                // Flag columns hold Y or N; any other value, including NULL, reads as false.
                issuehistory.setCustomerOwned("Y".equals(rs.getString(22)));
                issuehistory.setCustomerRelated("Y".equals(rs.getString(23)));

                issueGradeId = rs.getLong(24);
                if (rs.wasNull()) {
                    issuehistory.setIssueGrade(null);
                } else {
                    issuehistory.setIssueGrade(new QualityGrade(issueGradeId));
                }

                requestedGradeId = rs.getLong(25);
                if (rs.wasNull()) {
                    issuehistory.setRequestedGrade(null);
                } else {
                    issuehistory.setRequestedGrade(new QualityGrade(requestedGradeId));
                }

                // A NULL prep charge is marked with -999, so setLinesToInvoiced can write NULL
                // back instead of 0. Any other value, including 0, is kept as read.
                issuehistory.setPrepCharge(rs.getDouble(26));
                if (rs.wasNull()) {
                 issuehistory.setPrepCharge(-999);
                } 

                currencyId = rs.getLong(27);
                if (rs.wasNull()) {
                    issuehistory.setCurrency(null);
                } else {
                    issuehistory.setCurrency(new Currency(currencyId));
                }

                issuehistory.setSystemUserID(rs.getLong(28));
                issuehistory.setTimestamp(rs.getTimestamp(29));

                // Customer ID, number and name come from customer_link columns 35 to 37. That
                // table is inner-joined, so the null branch is reached only when customer_id
                // itself is NULL.
                customerId = rs.getLong(35);

                if (!rs.wasNull()) {
                    Customer cust = new Customer(customerId);
                    cust.setNumber(rs.getLong(36));
                    cust.setName(rs.getString(37));
                    issuehistory.setCustomer(cust);
                } else {
                    issuehistory.setCustomer(null);
                }

                // The wearer employment gets a new Wearer holding only the name (column 40) and
                // the wearer number (column 39); the wearer's own ID is not read.
                wearerEmpl = rs.getLong(38);

                if (!rs.wasNull()) {
                    WearerEmployment wel = new WearerEmployment(wearerEmpl);                    
					wel.setWearer(new Wearer());
			        wel.getWearer().setFullName(rs.getString(40));
			        wel.getWearer().setWearerNumber(rs.getLong(39));
                    issuehistory.setWearerEmployment(wel);
                } else {
                    issuehistory.setWearerEmployment(null);
                }

                // Column 31 is the unique item's ID. A poolitem value of 1 makes a pool item, and
                // any other value a non-pool item. When the link also points to a ragged item
                // (column 33), the next block replaces this item with a non-pool item built from
                // the ragged item's ID and primary ID, because it runs second.
                long uiID = rs.getLong(31);

                if (!rs.wasNull()) {
                    int poolItem = rs.getInt(30);
                    if (poolItem == 1) {
                        issuehistory.setUniqueItem(new UniqueItemPool(uiID));
                    } else {
                        issuehistory.setUniqueItem(new UniqueItemNonPool(uiID));
                    }

                    issuehistory.getUniqueItem().setPrimaryID(rs.getString(32));
                }

                long riID = rs.getLong(33);

                if (!rs.wasNull()) {
                    issuehistory.setUniqueItem(new UniqueItemNonPool(riID));
                    issuehistory.getUniqueItem().setPrimaryID(rs.getString(34));
                }
                    
                // The product ID is column 42 and its code column 41. The description in column 45
                // is applied only when the subselect found one, so a missing translation leaves
                // the product without descriptions rather than with a null one.
                prodId = rs.getLong(42);

                if (!rs.wasNull()) {
                    Product prod = new Product(prodId);
                    prod.setCode(rs.getString(41));

					String prodDesc = rs.getString(45);
					if (!rs.wasNull()) {
						prod.setAllDescriptions(getSession().getCurrentLanguage(), prodDesc);
					}
                    issuehistory.setProduct(prod);
                } else {
                    issuehistory.setProduct(null);
                }            
				
				// The invoicing business unit takes its code and description from the outer-joined
				// businessunit row; with no unit, both columns are ignored.
				invoiceBuId = rs.getLong(44);
				if (rs.wasNull()) {
					issuehistory.setInvoicedBusinessUnit(null);
				} else {
					issuehistory.setInvoicedBusinessUnit(new BusinessUnit(invoiceBuId));
					issuehistory.getInvoicedBusinessUnit().setCode(rs.getString(46));
					issuehistory.getInvoicedBusinessUnit().setDescription(rs.getString(47));
				}            
				
				issuehistory.setPrimaryID(rs.getString(48));			
				issuehistory.setAmount(rs.getDouble(49));
				issuehistory.getReasonCode().setCode(rs.getString(50));	
				// The size definition is always wrapped, so a NULL sizedefinition_link_id gives a
				// SizeDefinition with ID 0 rather than null.
				issuehistory.setSizeDefinition(new SizeDefinition(rs.getLong(51)));
				
				long stockRoomId = rs.getLong(52);	
				if (rs.wasNull()) {					   
					issuehistory.setStockRoom(null);
				} else {
				   issuehistory.setStockRoom(new StockRoom(stockRoomId));
				}

                al.add(issuehistory);
            }
		} catch (Exception e) {
            // Any failure, from SQL or from mapping, goes to ExceptionHandlerServer.handle; the
            // finally block closes the result set and statement either way.
            ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

        return al;
    }

    /**
     * Returns a raw List holding either IssueHistoryDTO rows or, for a count request, a single
     * Long. persistenceDelegateHelper.prepareDynamicSql completes the SQL from the shared FROM and
     * WHERE text, the fixed column list and issuehistory_id as the key column. Callers must know
     * from their own criteria which of the two shapes they get back.
     */
    public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // Uses the same joins as getCollection, so lines without a matching product, customer
            // or reason code are excluded here too.
            String sqlStatement =
			 "  from issuehistory ih  "
			+ "      left outer join           "
			+ "           (uniqueitem_link uil               "
			+ "               left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id               "
			+ "               left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id           "
			+ "           ) on ih.uniqueitem_link_id = uil.uniqueitem_link_id  "
			+ "      left outer join invoiceheader on ih.invoiceheader_id = invoiceheader.invoiceheader_id  "
			+ "      left outer join weareremployment_link wearer on ih.weareremployment_link_id = wearer.weareremployment_link_id  "
			+ "      left outer join businessunit bu on ih.invoicebusinessunit_id = bu.businessunit_id,  "
			+ "      product_link prod, customer_link cust, reasoncode rc  "
			+ "where ih.product_link_id = prod.product_link_id  "
			+ "  and ih.customer_link_id = cust.customer_link_id  "
			+ "  and ih.reasoncode_id = rc.reasoncode_id ";

		    // The loop reads these 26 columns in this order. The invoice header is 0 when not
		    // invoiced, and the primary ID comes from the unique item or else the ragged item. The
		    // wearer's and the line's distribution points are at positions 22 and 23, followed by
		    // the customer link at 24 and the two charge statuses at 25 and 26.
		    String fixedColumns =
	          " ih.issuehistory_id, "
		    + "			  nvl(invoiceheader.invoiceheader_id, 0), "
		    + "			ih.systemuser_id, "
		    + "			ih.timestamp, "
		    + "			ih.incircdate, "
		    + "			cust.customernumber, "
		    + "			cust.name, "
		    + "			wearer.wearernumber, "
		    + "			wearer.wearername, "
		    + "			nvl(ui.primaryid, ri.primaryid), "
		    + "			prod.code prodcode, "
		    + getCFsDescriptionSubSelect("PROD.PRODUCT_LINK_ID", "PRODUCT_LINK", String.valueOf(getSession().getCurrentLanguage().getID())) + " proddesc, "
		    + "			rc.code rccode, "
		    + getCFsDescriptionSubSelect("RC.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID())) + " rcdesc, "
		    + "			ih.quantity, "
		    + "			ih.issuestatus, "
		    + "			bu.code bucode, "
		    + "			bu.description budesc, "
		    + "			ih.amount, "
			+ "			ih.specialsizeprice, "
			+ "			ih.exchangeChargePrice, "
		    + "			wearer.distributionpoint_link_id we_dp_id, "
		    + "			ih.distributionpoint_link_id ih_dp_id, "
		    + "      ih.customer_link_id, IH.SPECIALSIZECHARGESTATUS, ih.exchangeChargeStatus ";				
				
            // Criteria variables are bound only when a fragment exists, while
            // doBindRowLoadVariables runs in every case, after them.
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement + " AND " + sqlWhere;
            }

            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "ih.issuehistory_id", this);
            stmt = con.prepareStatement(sqlToExecute);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();
            al = new ArrayList<IssueHistory>(rs.getFetchSize());

            IssueHistoryDTO vo = null;

            int index;

            // For a count request, the first column of the first row is the total and is returned
            // alone as a Long. An empty count result falls through to the loop and gives an empty
            // list.
            if (isCountSelect(sc) && rs.next()) {
                al.add(new Long(rs.getLong(1)));
                return al;
            }

            while (rs.next()) {
                index = 1;
                vo = new IssueHistoryDTO(rs.getLong(index++));
                vo.setInvoiceHeaderID(rs.getLong(index++));
				vo.setSystemUserID(rs.getLong(index++));
				vo.setTimestamp(rs.getTimestamp(index++));
				vo.setCircDate(rs.getDate(index++));
				vo.setCustNo(rs.getLong(index++));
				vo.setCustName(rs.getString(index++));
				vo.setWearerNo(rs.getLong(index++));
				vo.setWearerName(rs.getString(index++));
				vo.setPrimaryID(rs.getString(index++));
				vo.setProdCode(rs.getString(index++));
				vo.setProdDesc(rs.getString(index++));
				vo.setReasonCode(rs.getString(index++));
				vo.setReasonDesc(rs.getString(index++));
				vo.setQty(rs.getInt(index++));
				vo.setIssueStatus(rs.getInt(index++));
				vo.setBuCode(rs.getString(index++));
				vo.setBuDesc(rs.getString(index++));
				vo.setAmount(rs.getDouble(index++));
				vo.setSpecialSizeChargePrice(rs.getDouble(index++));
				vo.setExchangeChargePrice(rs.getDouble(index++));
				
				// wearer's distribution point first, the issue line's one as fallback
				long distPointLinkID = rs.getLong(index++);				
				// Both branches leave index at 24, the customer link column. For example: wearer
				// point NULL and line point 57 gives 57 after reading column 23; wearer point 12
				// gives 12 and skips column 23; both NULL gives -1.
				if (rs.wasNull()){
					distPointLinkID = rs.getLong(index++);
					if (rs.wasNull())
						distPointLinkID = -1;
				} else {
					index++;
				}
				
				// getHistoryCostCenter is called once per row with the chosen distribution point
				// and the line's customer link ID. An empty list leaves both cost-center fields
				// unset; otherwise element 0 is the code and element 1 the description.
				ArrayList cc = pdCostCenter.getHistoryCostCenter(distPointLinkID, rs.getLong(index++));
				
				if (! cc.isEmpty()){
					vo.setCostCenterCode((String)cc.get(0));
					vo.setCostCenterDesc((String)cc.get(1));
				}
				vo.setSpecialSizeChargeStatus(rs.getByte(index++));
				vo.setExchangeChargeStatus(rs.getByte(index++));
				
                al.add(vo);
            }
        }  catch (Exception e) {
            ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
    }

    /**
     * Fills an existing IssueHistory from the LOAD statement by its ID, and throws an SQLException
     * carrying ExceptionHandlerServer.NO_DATA_FOUND when no row exists. Reading starts at column 2
     * because index, already past the bound ID, is reused. The unique item link column is skipped,
     * so the object's unique item is left as it was. Errors reach the caller directly, and only
     * the result set is closed here, because the statement comes from the caller.
     */
    public void loadInfo(PreparedStatement stmt, IssueHistory po) throws Exception {
		ResultSet rs = null;
		int index = 1;
		
		try {       
			IssueHistory issuehistory = po;
			stmt.setLong(index++, issuehistory.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("",
										"",
										ExceptionHandlerServer.NO_DATA_FOUND);
			}
        
			long processBuId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setProcessBusinessUnit(null);
			} else {
				issuehistory.setProcessBusinessUnit(new BusinessUnit(processBuId));
			}
			long forBuId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setForBusinessUnit(null);
			} else {
				issuehistory.setForBusinessUnit(new BusinessUnit(forBuId));
			}                
			index++; //SKIP UNIQUEITEM_LINK_ID
			long reasonCodeId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setReasonCode(null);
			} else {
				issuehistory.setReasonCode(new ReasonCode(reasonCodeId));
			}        
			long customerId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setCustomer(null);
			} else {
				issuehistory.setCustomer(new Customer(customerId));
			}        
			long wearerEmplId =  rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setWearerEmployment(null);
			}else {
				issuehistory.setWearerEmployment(new WearerEmployment(wearerEmplId));
			}        
			long distPointId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setDistributionPoint(null);
			} else {
				issuehistory.setDistributionPoint(new DistributionPoint(distPointId));
			}        
			long productId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setProduct(null);
			} else {
				issuehistory.setProduct(new Product(productId));
			}
			issuehistory.setAssignDate(rs.getTimestamp(index++));
			issuehistory.setInCircDate(rs.getDate(index++));
			issuehistory.setQuantity(rs.getInt(index++));
			issuehistory.setAssignYear(rs.getInt(index++));
			issuehistory.setAssignWeek(rs.getInt(index++));
			issuehistory.setAssignDay(rs.getInt(index++));
			issuehistory.setInCircYear(rs.getInt(index++));
			issuehistory.setInCircWeek(rs.getInt(index++));
			issuehistory.setInCircDay(rs.getInt(index++));
			issuehistory.setIssueStatus(rs.getInt(index++));
			long idIH = rs.getLong(index++);
			if (rs.wasNull()) {
				idIH = 0;
			}
			issuehistory.setInvoiceHeaderID(idIH); 
			issuehistory.setWorkstationCode(rs.getString(index++));
			issuehistory.setCustomerOwned("Y".equals(rs.getString(index++)));
			issuehistory.setCustomerRelated("Y".equals(rs.getString(index++)));
			long issueGradeId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setIssueGrade(null);
			} else {
				issuehistory.setIssueGrade(new QualityGrade(issueGradeId));
			}
			long requestedGradeId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setRequestedGrade(null);
			} else {
				issuehistory.setRequestedGrade(new QualityGrade(requestedGradeId));
			}
			issuehistory.setPrepCharge(rs.getDouble(index++));
			long currencyId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setCurrency(null);
			} else {
				issuehistory.setCurrency(new Currency(currencyId));
			}
			long invoiceBuId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setInvoicedBusinessUnit(null);
			} else {
				issuehistory.setInvoicedBusinessUnit(new BusinessUnit(invoiceBuId));
			}        
			issuehistory.setSystemUserID(rs.getLong(index++));
			issuehistory.setTimestamp(rs.getTimestamp(index++));
			issuehistory.setPrimaryID(rs.getString(index++));
			issuehistory.setAmount(rs.getDouble(index++));
			// Here a NULL size definition leaves the field null rather than wrapping ID 0.
			long sizeDefId = rs.getLong(index++);
			if (rs.wasNull()) {
			   issuehistory.setSizeDefinition(null);
			} else {
			   issuehistory.setSizeDefinition(new SizeDefinition(sizeDefId));
			}

			long stockRoomId = rs.getLong(index++);
			if (rs.wasNull()) {
			   issuehistory.setStockRoom(null);
			} else {
			   issuehistory.setStockRoom(new StockRoom(stockRoomId));
			}
			
			long substProductId = rs.getLong(index++);
			if (rs.wasNull()) {
			   issuehistory.setSubstituteProduct(null);
			} else {
			   issuehistory.setSubstituteProduct(new Product(substProductId));
			}	
			
			long substSizeDefId = rs.getLong(index++);
			if (rs.wasNull()) {
			   issuehistory.setSubstituteSizeDefinition(null);
			} else {
			   issuehistory.setSubstituteSizeDefinition(new SizeDefinition(substSizeDefId));
			}	

			long workOrderId = rs.getLong(index++);
				if (rs.wasNull()) {
				   issuehistory.setWorkOrder(null);
			} else {
					issuehistory.setWorkOrder(new WorkOrder(workOrderId));
			}

			issuehistory.setExportdate(rs.getDate(index++));
			
			long shipmentLineId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setShipmentListLine(null);
			} else {
				issuehistory.setShipmentListLine(new ShipmentListLine(shipmentLineId));
			}
			
			long originalGradeId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setOriginalGrade(null);
			} else {
				issuehistory.setOriginalGrade(new QualityGrade(originalGradeId));
			}

			long originalStockDefId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setOriginalStockDefPerItem(null);
			} else {
				issuehistory.setOriginalStockDefPerItem(new StockDefinitionPerItem(originalStockDefId));
			}

			long stockRoomLocId = rs.getLong(index++);
			if (rs.wasNull()) {
				issuehistory.setStockRoomLocation(null);
			} else {
				issuehistory.setStockRoomLocation(new StockRoomLocation(stockRoomLocId));
			}

			// The non-unique-stock flag has three values: NULL stays null, Y is true and any other
			// text is false. createOrStore writes the same three states back.
			String fromNonUniqueStock = rs.getString(index++);
			if (rs.wasNull()) {
				issuehistory.setFromNonUniqueStock(null);
			} else {
				issuehistory.setFromNonUniqueStock("Y".equals(fromNonUniqueStock));
			}
				
			
			// Charge statuses are read as bytes and prices as doubles; NULL columns read as 0 for
			// both.
			issuehistory.setSpecialSizeChargeStatus(rs.getByte(index++));
			issuehistory.setSpecialSizeChargePrice(rs.getDouble(index++));
			
			issuehistory.setExchangeChargeStatus(rs.getByte(index++));
			issuehistory.setExchangeChargePrice(rs.getDouble(index++));
			
		}
    	finally {
    		DbUtils.close(rs);
    	}		
	}

    /**
     * Nothing is loaded beyond loadInfo for an issue-history record, so loading details does
     * nothing.
     */
    public void loadDetails(IssueHistory po) throws ServerArchipelException {
    }

    /**
     * Binds every non-key column in CREATE and STORE order and executes the statement. On create,
     * it draws the next ID for ISSUEHISTORY, binds it first and returns it. On store, it binds the
     * object's ID last, returns 0, and throws an SQLException with NO_DATA_FOUND when no row was
     * updated. Null references and an invoice header ID of 0 are written as NULL, and booleans as
     * Y or N.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
                               boolean createOperation) throws Exception {
		long id = 0;    
		int index = 1;
		IssueHistory issuehistory = (IssueHistory) po;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "ISSUEHISTORY");
			stmt.setLong(index++, id);
		}
		if (issuehistory.getProcessBusinessUnit() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getProcessBusinessUnit().getID());
		}
		if (issuehistory.getForBusinessUnit() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getForBusinessUnit().getID());
		}
		if (issuehistory.getUniqueItem() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getUniqueItem().getID());
		}
		if (issuehistory.getReasonCode() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getReasonCode().getID());
		}

		if (issuehistory.getCustomer() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getCustomer().getID());
		}

		if (issuehistory.getWearerEmployment() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getWearerEmployment().getID());
		}					

		if (issuehistory.getDistributionPoint() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getDistributionPoint().getID());
		}
		if (issuehistory.getProduct() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getProduct().getID());
		}
		stmt.setTimestamp(index++, issuehistory.getAssignDate());
		stmt.setDate(index++, issuehistory.getInCircDate());
		stmt.setInt(index++, issuehistory.getQuantity());
		stmt.setInt(index++, issuehistory.getAssignYear());
		stmt.setInt(index++, issuehistory.getAssignWeek());
		stmt.setInt(index++, issuehistory.getAssignDay());
		stmt.setInt(index++, issuehistory.getInCircYear());
		stmt.setInt(index++, issuehistory.getInCircWeek());
		stmt.setInt(index++, issuehistory.getInCircDay());
		stmt.setInt(index++, issuehistory.getIssueStatus());
		// An invoice header ID of 0 means not invoiced and is stored as NULL, so the
		// nvl(INVOICEHEADER_ID, 0) = 0 filters in the invoicing queries still match the line.
		if (issuehistory.getInvoiceHeaderID() == 0) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getInvoiceHeaderID());
		}
		stmt.setString(index++, issuehistory.getWorkstationCode());
		stmt.setString(index++, issuehistory.isCustomerOwned() ? "Y" : "N");
		stmt.setString(index++, issuehistory.isCustomerRelated() ? "Y" : "N");
		if (issuehistory.getIssueGrade() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getIssueGrade().getID());
		}
		if (issuehistory.getRequestedGrade() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getRequestedGrade().getID());
		}
		stmt.setDouble(index++, issuehistory.getPrepCharge());
		if (issuehistory.getCurrency() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getCurrency().getID());
		}	

		if (issuehistory.getInvoicedBusinessUnit() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getInvoicedBusinessUnit().getID());
		}	
                   
		// The user and timestamp come from the call, not from the object: sysUserID and the
		// current time are written on every create and store, whatever values the object holds.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, issuehistory.getPrimaryID());
		stmt.setDouble(index++,issuehistory.getAmount());
		stmt.setLong(index++,issuehistory.getSizeDefinition().getID());

		if (issuehistory.getStockRoom() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getStockRoom().getID());
		}
		
			if (issuehistory.getSubstituteProduct() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getSubstituteProduct().getID());
		}	
		if (issuehistory.getSubstituteSizeDefinition() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, issuehistory.getSubstituteSizeDefinition().getID());			}	
		
		if (issuehistory.getWorkOrder() == null) {
		 stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
		 stmt.setLong(index++, issuehistory.getWorkOrder().getID());
		}

		stmt.setDate(index++, issuehistory.getExportdate());

		if (issuehistory.getShipmentListLine() == null) {
		 stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
		 stmt.setLong(index++, issuehistory.getShipmentListLine().getID());
		}

		if (issuehistory.getOriginalGrade() == null) {
		 stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
		 stmt.setLong(index++, issuehistory.getOriginalGrade().getID());
		}

		if (issuehistory.getOriginalStockDefPerItem() == null) {
		 stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
		 stmt.setLong(index++, issuehistory.getOriginalStockDefPerItem().getID());
		}

		if (issuehistory.getStockRoomLocation() == null) {
		 stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
		 stmt.setLong(index++, issuehistory.getStockRoomLocation().getID());
		}

		// A null flag is written as a VARCHAR NULL, so loadInfo reads it back as null rather than
		// false.
		if (issuehistory.getFromNonUniqueStock() == null) {
		 stmt.setNull(index++, java.sql.Types.VARCHAR);
		} else {
		 stmt.setString(index++, (issuehistory.getFromNonUniqueStock().booleanValue())?"Y":"N");
		}

		stmt.setByte(index++, issuehistory.getSpecialSizeChargeStatus());
		stmt.setDouble(index++, issuehistory.getSpecialSizeChargePrice());
		
		stmt.setByte(index++, issuehistory.getExchangeChargeStatus());
		stmt.setDouble(index++, issuehistory.getExchangeChargePrice());
		// Only an update has the trailing WHERE parameter; binding it on create would exceed the
		// 47 insert placeholders.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// Zero affected rows is treated as missing data only for an update; the insert row count
		// is not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("",
									"",
									ExceptionHandlerServer.NO_DATA_FOUND);		
		}
		return id;
	}

    /**
     * Inserts a new row and returns the ID drawn inside createOrStore.
     */
    public long create(PreparedStatement stmt, IssueHistory po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Updates the row with the object's ID; createOrStore returns 0 in this case, and that value
     * is discarded.
     */
    public void store(PreparedStatement stmt, IssueHistory po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Maps a criteria property name to the column expression used in the listing queries. The ih,
     * cust and invoiceheader prefixes are aliases defined in getCollection and
     * dynamicGetCollection, so a mapped property works only in a query that defines its alias.
     * Matching is exact and case-sensitive, and any other name throws IllegalArgumentException.
     * The workorder_id and shipmentlistline_id keys are spelled as column names, not as property
     * names.
     */
    public String getDBColumnByProperty(String property) {
    	if(property.equals("assignDate")) return "ih.ASSIGNDATE";
    	if(property.equals("assignDay")) return "ih.ASSIGNDAY";
    	if(property.equals("assignWeek")) return "ih.ASSIGNWEEK";
    	if(property.equals("assignYear")) return "ih.ASSIGNYEAR";
    	if(property.equals("currency")) return "ih.CURRENCY_id";
    	if(property.equals("customer")) return "cust.customer_id";
    	if(property.equals("customerOwned")) return "ih.CUSTOMEROWNED";
    	if(property.equals("customerRelated")) return "ih.CUSTOMERRELATED";
    	if(property.equals("distributionPoint")) return "ih.DISTRIBUTIONPOINT_LINK_ID";
    	if(property.equals("forBusinessUnit")) return "ih.FORBUSINESSUNIT_ID";
    	if(property.equals("inCircDate")) return "ih.INCIRCDATE";
    	if(property.equals("inCircDay")) return "ih.INCIRCDAY";
    	if(property.equals("inCircWeek")) return "ih.INCIRCWEEK";
    	if(property.equals("inCircYear")) return "ih.INCIRCYEAR";
    	if(property.equals("invoiceHeaderID")) return "ih.INVOICEHEADER_ID";
    	if(property.equals("issueGrade")) return "ih.ISSUEGRADE_id";
    	if(property.equals("issueStatus")) return "ih.ISSUESTATUS";
    	if(property.equals("invoiceNumber")) return "invoiceheader.invoicenumber";
    	if(property.equals("invoicedBusinessUnit")) return "ih.INVOICEBUSINESSUNIT_ID";
		if(property.equals("workorder_id")) return "ih.WORKORDER_ID";
		if(property.equals("shipmentlistline_id")) return "ih.SHIPMENTLISTLINE_ID";
		if(property.equals("specialSizeChargeStatus")) return "ih.SPECIALSIZECHARGESTATUS";
		if(property.equals("exchangeChargeStatus")) return "ih.EXCHANGECHARGESTATUS";
		else throw new IllegalArgumentException("Wrong property : "+property); 
    }

    /**
     * Records when a unique item entered circulation on its issue lines, along with the derived
     * year, week and day numbers, the current system user and the current time. Only lines of that
     * item whose INCIRCDATE is NULL, or equal to the literal date the nvl compares against, are
     * changed, so a date already recorded is kept. Finding no matching rows is not treated as an
     * error.
     */
    public void updateInCirculationDate(long uniqueItemID, Date inCircDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			String sqlStatement = "update ISSUEHISTORY set INCIRCDATE = ?, INCIRCYEAR = ?, INCIRCWEEK = ?, INCIRCDAY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
								"where UNIQUEITEM_LINK_ID = ? and nvl(INCIRCDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy')";
								
			stmt = con.prepareStatement(sqlStatement);

			// The year, week and day columns are all derived by ABSDateUtils from the same
			// inCircDate that is bound as parameter 1, so the four columns describe one date.
			Calendar cal = ABSCalendar.getInstance();
			cal.setTime(inCircDate);

			stmt.setDate(1, inCircDate);
			stmt.setInt(2, ABSDateUtils.getYearNumberOfWeek(cal.getTime()));
			stmt.setInt(3, ABSDateUtils.getWeekNumber(cal.getTime()));
			stmt.setInt(4, ABSDateUtils.getABSDayOfWeek(inCircDate));
			stmt.setLong(5, getSysUserID());
			stmt.setTimestamp(6, timestamp);
			stmt.setLong(7, uniqueItemID);				
			
			stmt.executeUpdate();
		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

    }

    /**
     * Selects uninvoiced lines by assign date between startDate and endDate, with no activity
     * filter and with the same locking and mapping as the six-argument form.
     */
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) throws ServerArchipelException {
    	return getLinesToInvoice (invoiceBU, customer, startDate, endDate, null, false);
    }
    
    /**
     * Selects a customer's uninvoiced lines for a date window and locks them with FOR UPDATE for
     * the rest of the caller's transaction. The invoicing business unit is optional: when it is
     * null, no filter on it is added and the returned lines carry a null unit. With customer
     * activities, only lines whose product's group belongs to one of those activities are kept.
     * When the export flag is true, INCIRCDATE is compared instead of ASSIGNDATE.
     */
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList customerActivities, boolean exportProteus) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
		ResultSet rs = null;
		ArrayList al = null;
		boolean isInvoicedPerActivity = (customerActivities != null) && !customerActivities.isEmpty();
		
		try {
			// Both date bounds are inclusive and compare the truncated date, so a line stamped at
			// any time on endDate is included. The inner joins to DISTRIBUTIONPOINT and REASONCODE
			// drop lines without a distribution point or a reason code, and results come grouped
			// by process business unit.
			String sqlStatement = "select IH.ISSUEHISTORY_ID, IH.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, IH.ISSUESTATUS, " +
									 "IH.PRODUCT_LINK_ID, IH.REASONCODE_ID, RC.ALLOWPREPCHARGES, IH.QUANTITY, IH.ASSIGNDATE, IH.PROCESSBUSINESSUNIT_ID, ih.incircdate from ISSUEHISTORY IH " +
													" , DISTRIBUTIONPOINT DIP, REASONCODE RC " +
													(isInvoicedPerActivity ? ", PRODUCT PR, PRODUCTGROUP PRG " : "") +
													"where " +                                                                 
													(((invoiceBU != null) ? " IH.INVOICEBUSINESSUNIT_ID = ? and " : "")) +					/* OPTIONAL INVOICE BUSINESSUNIT PARAMETER */ 
													"IH.CUSTOMER_LINK_ID = ? " +
													"and TRUNC(( " + ((!exportProteus) ? "IH.ASSIGNDATE" : "ih.incircdate ") + ")) >= ? " +		/* START DATE */
													"and TRUNC(( " + ((!exportProteus) ? "IH.ASSIGNDATE" : "ih.incircdate ") + ")) <= ? " +		/* END DATE */
													"and nvl(IH.INVOICEHEADER_ID, 0) = 0 " +
													"and IH.DISTRIBUTIONPOINT_LINK_ID " +
													   "= DIP.DISTRIBUTIONPOINT_ID " +
													"and IH.REASONCODE_ID = RC.REASONCODE_ID " +
													(isInvoicedPerActivity ? " and IH.PRODUCT_LINK_ID = PR.PRODUCT_ID and PR.PRODUCTGROUP_ID = PRG.PRODUCTGROUP_ID and  PRG.ACTIVITY_ID in " + addMarksInSQLStatement(customerActivities.size()) : " ") +
													"order by IH.PROCESSBUSINESSUNIT_ID  for update of IH.ISSUEHISTORY_ID ";


			stmt = con.prepareStatement(sqlStatement);
			// Placeholders are bound in text order: the optional business unit, the customer, the
			// start date, the end date, then one per activity. For example, a unit plus two
			// activities gives 1 unit, 2 customer, 3 start, 4 end, and 5 and 6 the activity IDs.
			// Without a unit, every later position moves down by one.
			int index = 1;
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
				// PARAMETER INVOICEBU
			}
			stmt.setLong(index++, customer.getID());
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
			
			if (isInvoicedPerActivity){
				Iterator cua = customerActivities.iterator();
				while (cua.hasNext())
					stmt.setLong(index++, ((CustomerActivities)cua.next()).getActivity().getID());
			}
			rs = stmt.executeQuery();
			al = new ArrayList<IssueHistory>(rs.getFetchSize());
			// Lines are only partly filled: distribution point with its cost center, status,
			// product, reason code with its prep-charge permission, quantity, assign date, process
			// unit and in-circulation date.
			while (rs.next()) {
				IssueHistory ih = new IssueHistory(rs.getLong(1));
				ih.setInvoicedBusinessUnit(invoiceBU); // PARAMETER INVOICEBU
				ih.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
				ih.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(3)));
				ih.setIssueStatus(rs.getInt(4));
				ih.setProduct(new Product(rs.getLong(5)));
				ih.setReasonCode(new ReasonCode(rs.getLong(6)));
				ih.getReasonCode().setAllowPrepCharges("Y".equals(rs.getString(7)));
				ih.setQuantity(rs.getInt(8));
				ih.setAssignDate(rs.getTimestamp(9));
				ih.setProcessBusinessUnit(new BusinessUnit(rs.getLong(10)));
				ih.setInCircDate(rs.getDate(11));
				al.add(ih);					
			}            
		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
    }

    /**
     * Selects all of a customer's uninvoiced lines for a required invoicing business unit assigned
     * up to endDate, with no lower date bound. The lines are locked with FOR UPDATE and ordered by
     * wearer employment, product and process business unit. Besides the base fields, it reads the
     * size definition, the reason code's special-size and exchange-charge flags, and the line's
     * status for both charges.
     */
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date endDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
		// Budget protection applies only when hasBudgetProtection reports the module and the
		// customer's budget-protection object exists with garment setup on. In that case the inner
		// join to DISTRIBPOINTBGPROTECTION also drops lines whose distribution point has no such
		// row.
		boolean excludeBudgetProtection = hasBudgetProtection() && 
											customer.getCustomerBudgetProtection() != null && 
											customer.getCustomerBudgetProtection().isGarmentSetup();

        try {
            String sqlStatement =
                    "select IH.ISSUEHISTORY_ID, IH.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, IH.ISSUESTATUS, " +
					"IH.PRODUCT_LINK_ID, IH.REASONCODE_ID, RC.ALLOWPREPCHARGES, IH.QUANTITY, IH.ASSIGNDATE, IH.WEAREREMPLOYMENT_LINK_ID, IH.PROCESSBUSINESSUNIT_ID " +
					(excludeBudgetProtection ? ", DIPBP.GARMENTSETUP " : "") +
					", IH.SIZEDEFINITION_LINK_ID, RC.SPECIALSIZECHARGE, IH.SPECIALSIZECHARGESTATUS, IH.FORBUSINESSUNIT_ID, RC.CHARGEEXCHANGECHARGE, IH.EXCHANGECHARGESTATUS " + 
					(excludeBudgetProtection ? ",UI.FINISHINGMETHOD_ID " : "") +
					"from ISSUEHISTORY IH " +
					(excludeBudgetProtection ? "left outer join UNIQUEITEM UI on UI.UNIQUEITEM_ID= IH.UNIQUEITEM_LINK_ID" : "")+
					", DISTRIBUTIONPOINT DIP" +
					(excludeBudgetProtection ? ", DISTRIBPOINTBGPROTECTION DIPBP" : "") +
                    ", REASONCODE RC " +
                    "where IH.INVOICEBUSINESSUNIT_ID = ? " +
                    "and IH.CUSTOMER_LINK_ID = ? " +
                    "and TRUNC(IH.ASSIGNDATE) <= ? " +
                    "and nvl(IH.INVOICEHEADER_ID, 0) = 0 and " +
					(excludeBudgetProtection ? " DIPBP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and " : "") +
                    "IH.DISTRIBUTIONPOINT_LINK_ID " +
                    "= DIP.DISTRIBUTIONPOINT_ID " +
                    "and IH.REASONCODE_ID = RC.REASONCODE_ID " +
                    " order by IH.WEAREREMPLOYMENT_LINK_ID, IH.PRODUCT_LINK_ID, IH.PROCESSBUSINESSUNIT_ID  for update of IH.ISSUEHISTORY_ID ";


            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceBU.getID());
            stmt.setLong(2, customer.getID());
            stmt.setDate(3, endDate);
            rs = stmt.executeQuery();
            al = new ArrayList<IssueHistory>(rs.getFetchSize());
            while (rs.next()) {
                IssueHistory ih = new IssueHistory(rs.getLong(1));
                ih.setInvoicedBusinessUnit(invoiceBU);
                ih.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
                ih.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(3)));
                ih.setIssueStatus(rs.getInt(4));
                ih.setProduct(new Product(rs.getLong(5)));
                ih.setReasonCode(new ReasonCode(rs.getLong(6)));
                ih.getReasonCode().setAllowPrepCharges("Y".equals(rs.getString(7)));
                ih.setQuantity(rs.getInt(8));
                ih.setAssignDate(rs.getTimestamp(9));

                long id = rs.getLong(10);
                ih.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
                ih.setProcessBusinessUnit(new BusinessUnit(rs.getLong(11)));

                // Column positions after 11 depend on the budget-protection flag. Without it,
                // columns 12 to 17 are size, special-size flag and status, for-unit, exchange flag
                // and status. With it, column 12 is the garment-setup flag, those six move to 13
                // to 18, and column 19 is the finishing method. Counting with idx keeps both
                // layouts in step with the select list.
                int idx = 12;
                if (excludeBudgetProtection){
					DistribPointBgProtection dipbp = new DistribPointBgProtection(ih.getDistributionPoint().getID());
					dipbp.setGarmentSetup("Y".equals(rs.getString(idx++)));
					ih.getDistributionPoint().setDistributionPointBgProtection(dipbp);
                }
                ih.setSizeDefinition (new SizeDefinition(rs.getLong(idx++)));
                ih.getReasonCode().setSpecialSizeCharge("Y".equals(rs.getString(idx++)));
                ih.setSpecialSizeChargeStatus(rs.getByte(idx++));
                ih.setForBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                ih.getReasonCode().setChargeExchangeCharge("Y".equals(rs.getString(idx++)));
                ih.setExchangeChargeStatus(rs.getByte(idx++));
                if (excludeBudgetProtection){
					id = rs.getLong(idx++);
					if (!rs.wasNull()){
						// This unique item has no ID and only carries the finishing method; lines
						// without a matching unique item get no unique item at all.
						UniqueItem ui = new UniqueItemNonPool();
						ui.setFinishingMethod(new FinishingMethod(id));
						ih.setUniqueItem(ui);
					}
				}
				al.add(ih);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
        }
		return al;
    }

    /**
     * Stamps each given line with the invoice header ID, the header's currency, the line's prep
     * charge, amount and issue status, the current user, and one timestamp shared by all lines. A
     * null or empty list returns before any statement is prepared. Each line is a separate
     * executeUpdate, and a line whose ID no longer exists updates nothing without being reported.
     */
    public void setLinesToInvoiced(List<IssueHistory> issueHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			if (issueHistoryLines == null || issueHistoryLines.isEmpty()) { return; }
			String sqlStatement = "update ISSUEHISTORY set INVOICEHEADER_ID = ?, CURRENCY_ID = ?, PREPCHARGE = ?, AMOUNT = ?, ISSUESTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ISSUEHISTORY_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);								
			Iterator it = issueHistoryLines.iterator();
			while (it.hasNext()) {
				IssueHistory ih = (IssueHistory)it.next();
				int idx = 1;
				stmt.setLong(idx++, invoiceHeader.getID());
				stmt.setLong(idx++, invoiceHeader.getCurrency().getID());
                // Check if prepcharge is null in the db.
                if (ih.getPrepCharge() == -999){
                    stmt.setNull(idx++, java.sql.Types.NUMERIC);
                }
                else {
                    stmt.setDouble(idx++, ih.getPrepCharge());
                }
				stmt.setDouble(idx++, ih.getAmount());
				stmt.setInt(idx++, ih.getIssueStatus());		                
				stmt.setLong(idx++, getSysUserID());
				stmt.setTimestamp(idx++, timestamp);
				stmt.setLong(idx++, ih.getID());
				stmt.executeUpdate();
			}

		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

    }    

    /**
     * Works like setLinesToInvoiced, but for the special-size charge only: it writes the header,
     * currency, special-size price and status, user and a shared timestamp. Prep charge, amount
     * and issue status are left as they are.
     */
    public void setLinesToInvoicedForSpecialSizeCharge(List<IssueHistory> issueHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			if (issueHistoryLines == null || issueHistoryLines.isEmpty()) { return; }
			String sqlStatement = "update ISSUEHISTORY set INVOICEHEADER_ID = ?, CURRENCY_ID = ?, SPECIALSIZEPRICE = ?, SPECIALSIZECHARGESTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ISSUEHISTORY_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);								
			Iterator it = issueHistoryLines.iterator();
			while (it.hasNext()) {
				IssueHistory ih = (IssueHistory)it.next();
				int idx = 1;
				stmt.setLong(idx++, invoiceHeader.getID());
				stmt.setLong(idx++, invoiceHeader.getCurrency().getID());
				stmt.setDouble(idx++,  ih.getSpecialSizeChargePrice());
				stmt.setInt(idx++, ih.getSpecialSizeChargeStatus());				                
				stmt.setLong(idx++, getSysUserID());
				stmt.setTimestamp(idx++, timestamp);
				stmt.setLong(idx++, ih.getID());
				stmt.executeUpdate();
			}
		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

    }   

    /**
     * Works like the special-size variant, but for the exchange charge: it writes the header,
     * currency, exchange price and status, user and a shared timestamp. All other charge columns
     * are left as they are.
     */
    public void setLinesToInvoicedForExchangeCharge(List<IssueHistory> issueHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			if (issueHistoryLines == null || issueHistoryLines.isEmpty()) { return; }
			String sqlStatement = "update ISSUEHISTORY set INVOICEHEADER_ID = ?, CURRENCY_ID = ?, EXCHANGECHARGEPRICE = ?, EXCHANGECHARGESTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ISSUEHISTORY_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);								
			Iterator it = issueHistoryLines.iterator();
			while (it.hasNext()) {
				IssueHistory ih = (IssueHistory)it.next();
				int idx = 1;
				stmt.setLong(idx++, invoiceHeader.getID());
				stmt.setLong(idx++, invoiceHeader.getCurrency().getID());
				stmt.setDouble(idx++,  ih.getExchangeChargePrice());
				stmt.setInt(idx++, ih.getExchangeChargeStatus());				                
				stmt.setLong(idx++, getSysUserID());
				stmt.setTimestamp(idx++, timestamp);
				stmt.setLong(idx++, ih.getID());
				stmt.executeUpdate();
			}
		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

    }    
     
    /**
     * Finds the latest assign date among non-unique stock lines that match a stock reservation. A
     * line matches when it has the same customer (or no customer when the stock definition has
     * none), the same customer-owned flag, and the same stock room, product, size and issue grade.
     * The customer-related flag must be Y exactly when a customer exists.
     */
    public Date getMaxAssignDate(StockReservationPerGrade srpg) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            String sqlStatement =
                "select max(IH.ASSIGNDATE) from ISSUEHISTORY IH where "
                + ((srpg.getStockDefinitionPerItem().getCustomer() != null) ? "IH.CUSTOMER_LINK_ID = ? and " : " nvl(IH.CUSTOMER_LINK_ID, 0) = 0 and ")
                + "nvl(IH.UNIQUEITEM_LINK_ID, 0) = 0 and IH.CUSTOMEROWNED = ? and IH.CUSTOMERRELATED = ? and IH.STOCKROOM_ID = ? and "
                +"IH.PRODUCT_LINK_ID = ? and IH.SIZEDEFINITION_LINK_ID = ? AND IH.ISSUEGRADE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The customer placeholder exists only when the stock definition has a customer.
            // Without a customer, the owned flag is parameter 1, the related flag N is 2 and the
            // grade is 6; with a customer, every position moves up by one, so the grade is 7.
            int index = 1;

            if (srpg.getStockDefinitionPerItem().getCustomer() != null) 
                stmt.setLong(index++, srpg.getStockDefinitionPerItem().getCustomer().getID());

            stmt.setString(index++,srpg.getStockDefinitionPerItem().isCustomerOwned() ? "Y" : "N");
            stmt.setString(index++,srpg.getStockDefinitionPerItem().getCustomer() != null ? "Y" : "N");
            stmt.setLong(index++,srpg.getStockDefinitionPerItem().getStockRoom().getID());
            stmt.setLong(index++,srpg.getStockDefinitionPerItem().getProduct().getID());
            stmt.setLong(index++,srpg.getStockDefinitionPerItem().getSizeDefinition().getID());
            stmt.setLong(index++,srpg.getQualityGrade().getID());

            rs = stmt.executeQuery();
            
            // MAX always yields one row, so when no line matches, the value is NULL and getDate
            // returns null. The empty-result branch and the final return after a handled failure
            // also give null.
            if (!rs.next()) {
                return null;
            }

            return rs.getDate(1);
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }
    
    /**
     * Lists the issue lines on a shipment list that recorded both an original stock definition and
     * a requested grade. Each line carries its unique item's related customer, original stock
     * definition and grade, stock room location, reason code, product, size, ownership flags,
     * issue grade, quantity and non-unique-stock flag. The inner join to UNIQUEITEM by link ID
     * keeps only lines whose link is a unique item ID. An empty result gives an empty list, not
     * null.
     */
    public ArrayList<IssueHistory> getAllForCloseShipment(long shipmentListId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<IssueHistory> issueList = new ArrayList<IssueHistory>();

        try {
            String sqlStatement = "SELECT ih.issuehistory_id, ih.uniqueitem_link_id, ui.relatedcustomer_id \n" + 
	        			   "       , ih.originalstockdefperitem_id, ih.originalgrade_id \n" +
	        			   "       , ih.stockroomlocation_id, ih.reasoncode_id, ih.product_link_id, ih.sizedefinition_link_id \n" +
	        			   "       , ih.customerowned, ih.customerrelated, ih.issuegrade_id, ih.quantity \n" +
	        			   "       , ih.fromnonuniquestock \n" +
	        			   "FROM shipmentlist sl, shipmentlistline sll, issuehistory ih, uniqueitem ui \n" +
	        			   "WHERE sl.shipmentlist_id = ? \n" +
	        			   "      AND sll.shipmentlist_id = sl.shipmentlist_id \n" +
	        			   "      AND ih.shipmentlistline_id = sll.shipmentlistline_id \n" +
	        			   "      AND ih.uniqueitem_link_id = ui.uniqueitem_id \n" +
	        			   "      AND ih.originalstockdefperitem_id IS NOT NULL \n" +
	        			   "      AND ih.requestedgrade_id IS NOT NULL ";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, shipmentListId);
            rs = stmt.executeQuery();
            IssueHistory ih = null;
            while (rs.next()) {
                idx = 1;
                ih = new IssueHistory(rs.getLong(idx++));
                ih.setUniqueItem(new UniqueItemNonPool(rs.getLong(idx++)));
                
                long id = rs.getLong(idx++);
                if (rs.wasNull()) {
                	ih.getUniqueItem().setRelatedCustomer(null);
                } else {
                	ih.getUniqueItem().setRelatedCustomer(new Customer(id));
                }
                
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                	ih.setOriginalStockDefPerItem(null);
                } else {
                	ih.setOriginalStockDefPerItem(new StockDefinitionPerItem(id));
                }

                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                	ih.setOriginalGrade(null);
                } else {
                	ih.setOriginalGrade(new QualityGrade(id));
                }

                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                	ih.setStockRoomLocation(null);
                } else {
                	ih.setStockRoomLocation(new StockRoomLocation(id));
                }

                // These columns are wrapped without a NULL check, so a NULL reads as ID 0. The
                // non-unique-stock flag reads NULL as false, unlike loadInfo, which keeps it null.
                ih.setReasonCode(new ReasonCode(rs.getLong(idx++)));
                ih.setProduct(new Product(rs.getLong(idx++)));
                ih.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                ih.setCustomerOwned("Y".equals(rs.getString(idx++)));
                ih.setCustomerRelated("Y".equals(rs.getString(idx++)));
                ih.setIssueGrade(new QualityGrade(rs.getLong(idx++)));
                ih.setQuantity(rs.getInt(idx++));
                ih.setFromNonUniqueStock(("Y".equals(rs.getString(idx++))));

                issueList.add(ih);
            }
        }catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return issueList;
    }

    /**
     * Lists lines with a non-zero prep charge, either for one invoice header or, when
     * parentHeaderID is positive, for all child headers of that parent, ignoring invoiceHeaderID.
     * Rows come from v_issuehistory in the given language, ordered by header ID. Each row gets the
     * invoice header information loaded through pdInvoiceHeader.
     */
    public ArrayList getLinesStralforsExport_IssueHistory(long invoiceHeaderID, long parentHeaderID, Language language) throws ServerArchipelException
	{
		Connection con      = Transaction.getConnection();
		PreparedStatement stmt   = null;
		ResultSet rs         = null;

		ArrayList issueList = new ArrayList();
        InvoiceHeader ih = null;

		try
		{
			String sqlStatement =
                "select i.productcode,i.productdesc, i.sizedefinitionCode, i.sizedefinitionDesc, i.quantity, i.prepcharge\n" +
                "      ,i.year, i.week, i.departmentnumber, i.departmentdesc, i.wearernumber, i.wearername, i.invoiceheader_id \n" +
                " from v_issuehistory i\n" +
                "where \n" +
                (parentHeaderID > 0 ? " i.invoiceheader_id in (select distinct h.invoiceheader_id from invoiceheader h where h.parentinvoiceheader_id = ?) \n" :  " i.invoiceheader_id  = ? ") +
			    "\t\t\tand i.prepcharge <> 0\n" +
			    "\t\t\tand i.language_id = ?\n" +
                "order by i.invoiceheader_id";

            stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
            if(parentHeaderID > 0) {
                 stmt.setLong(idx++, parentHeaderID);
            } else {
                stmt.setLong(idx++, invoiceHeaderID);
            }
			stmt.setLong(idx++, language.getID());
            // This starts at -1 so the first row always loads its header. Because rows are ordered
            // by header ID, a header is reloaded only when the ID changes, and rows of one header
            // share a single object. For example, headers 5, 5, 7 cause two lookups.
            long prevInvoiceHeader_id = -1;
			
			VIssueHistory issueHis = null;

			rs = stmt.executeQuery();

			while (rs.next())
			{
				idx = 1;
                issueHis = new VIssueHistory();

                issueHis.setProductCode(rs.getString(idx++));
                issueHis.setProductDesc(rs.getString(idx++));
                issueHis.setSizeDefinitionCode(rs.getString(idx++));
                issueHis.setSizeDefinitionDesc(rs.getString(idx++));
				issueHis.setQuantity(rs.getInt(idx++));
                issueHis.setPrepCharge(rs.getDouble(idx++));
                issueHis.setYear(rs.getInt(idx++));
                issueHis.setWeek(rs.getInt(idx++));
				issueHis.setDepartmentNumber(rs.getLong(idx++));
                issueHis.setDepartmentDesc(rs.getString(idx++));
                issueHis.setWearerNumber(rs.getLong(idx++));
				issueHis.setWearerName(rs.getString(idx++));
				long invoiceHeader_id = rs.getLong(idx++);
                if (prevInvoiceHeader_id != invoiceHeader_id) {
                    ih = pdInvoiceHeader.getInvoiceHeaderInfoForStralfors(invoiceHeader_id, language);
				}
                issueHis.setInvoiceHeader(ih);
                prevInvoiceHeader_id = invoiceHeader_id;
				
				issueList.add(issueHis);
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

		return issueList;
	}
    
    /**
     * Fetches only the ID, product, size and requested grade of the lines matching the criteria; a
     * NULL column leaves the matching field unset. The constant condition 0 = 0 lets the criteria
     * fragment always be appended with AND. No ordering is applied.
     */
    public ArrayList<IssueHistory> getCollectionMinimalInfo(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            String sqlStatement =
                    "SELECT IH.ISSUEHISTORY_ID,\n" +
                    "       IH.PRODUCT_LINK_ID,\n" + 
					"       IH.SIZEDEFINITION_LINK_ID,\n" + 
					"       IH.REQUESTEDGRADE_ID\n" + 
					"  FROM ISSUEHISTORY IH\n" + 
					" WHERE 0 = 0 ";

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement + " AND " + sqlWhere;
            }

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            al = new ArrayList<IssueHistory>();

            long id = 0;

            while (rs.next()) {
            	
                int idx = 1;
                
            	IssueHistory issuehistory = new IssueHistory(rs.getLong(idx++));
            	
                id = rs.getLong(idx++);	
                if (!rs.wasNull()){
					issuehistory.setProduct(new Product(id));
				}
                
                id = rs.getLong(idx++);
                if (!rs.wasNull()){
					issuehistory.setSizeDefinition(new SizeDefinition(id));
				}
					
				id = rs.getLong(idx++);
				if (!rs.wasNull()){
					issuehistory.setRequestedGrade(new QualityGrade(id));
				}			

                al.add(issuehistory);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
    
    /**
     * Lists the issue lines whose shipment list lines belong to given pairs of shipment list and
     * work order, with each DTONumber holding the shipment list ID as its ID and the work order ID
     * as its number. Each line carries product, size, requested-grade and reason-code codes and
     * descriptions in the session language. It also carries the unique item's primary and
     * secondary IDs, the transport unit, the work order number and the wearer. A null or empty
     * list returns null without querying.
     */
    public ArrayList<IssueHistory> getItemsOnShipmentList(ArrayList<DTONumber> sllIds) throws ServerArchipelException
	{
    	if ((sllIds != null) && !sllIds.isEmpty())
    	{
    		Connection con      = Transaction.getConnection();
    		PreparedStatement stmt   = null;
    		ResultSet rs         = null;
			ArrayList<IssueHistory> al = null;

    		try
    		{
    			// Each pair is matched as text: the database concatenates the shipment list ID and
    			// the work order ID, and the bound value concatenates getID and getNumber in the
    			// same way. For example, list 12 with work order 345 matches the string 12345.
    			String sqlStatement =
    					"SELECT IH.ISSUEHISTORY_ID,\n" +
    					"       IH.PRODUCT_LINK_ID,\n" +
    					"       P.CODE PRODCODE,\n" +
    					getCFsDescriptionSubSelect("IH.PRODUCT_LINK_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID())) + ",\n" +
    					getCFsLongDescriptionSubSelect("IH.PRODUCT_LINK_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID())) + ",\n" +
    					"       IH.SIZEDEFINITION_LINK_ID,\n" +
    					"       SZ.CODE SZCODE,\n" +
    					getCFsDescriptionSubSelect("IH.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION", String.valueOf(getSession().getCurrentLanguage().getID())) + ",\n" +
    					"       IH.REQUESTEDGRADE_ID,\n" +
    					"       QG.CODE QUALITYG,\n" +
    					getCFsDescriptionSubSelect("IH.REQUESTEDGRADE_ID", "QUALITYGRADE", String.valueOf(getSession().getCurrentLanguage().getID())) + ",\n" +
    					"       IH.REASONCODE_ID,\n" +
    					"       RC.CODE REASCODE,\n" +
    					getCFsDescriptionSubSelect("IH.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID())) + ",\n" +
    					"       IH.UNIQUEITEM_LINK_ID,\n" +
    					"       (SELECT UI.PRIMARYID FROM UNIQUEITEM UI WHERE IH.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID),\n" +
    					"       (SELECT SI.SECONDARYID FROM SECONDARYUNIQUEITEM SI WHERE IH.UNIQUEITEM_LINK_ID = SI.UNIQUEITEM_ID),\n" +
    					"       IH.SHIPMENTLISTLINE_ID,\n" +
    					"       (SELECT SLL.TRANSPORTUNITNUMBER FROM SHIPMENTLISTLINE SLL WHERE IH.SHIPMENTLISTLINE_ID = SLL.SHIPMENTLISTLINE_ID),\n" +
    					"       IH.WORKORDER_ID,\n" +
    					"       (SELECT WO.WORKORDERNUMBER FROM WORKORDER WO WHERE WO.WORKORDER_ID = IH.WORKORDER_ID),\n" +
    					"       IH.WEAREREMPLOYMENT_LINK_ID,\n" +
    					"       W.WEARER_ID,\n" +
    					"       W.WEARERNUMBER,\n" +
    					"       W.FULLNAME,\n" +
    					"       IH.INCIRCDATE,\n" +
    					"       IH.ASSIGNDATE\n" +
    					"  FROM ISSUEHISTORY IH\n" +
    					"    LEFT OUTER JOIN WEAREREMPLOYMENT WE\n" +
    					"      ON IH.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID\n" +
    					"    LEFT OUTER JOIN WEARER W\n" +
    					"      ON WE.WEARER_ID = W.WEARER_ID\n" +
    					"    JOIN PRODUCT P\n" +
    					"      ON IH.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
    					"    JOIN SIZEDEFINITION SZ\n" +
    					"      ON IH.SIZEDEFINITION_LINK_ID = SZ.SIZEDEFINITION_ID\n" +
    					"    JOIN REASONCODE RC\n" +
    					"      ON IH.REASONCODE_ID = RC.REASONCODE_ID\n" +
    					"    JOIN QUALITYGRADE QG\n" +
    					"      ON IH.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID\n" +
    					" WHERE 0 = 0\n" +
    					"   AND IH.SHIPMENTLISTLINE_ID IN ( select sll_1.shipmentlistline_id\n" +
    					"          from shipmentlistline SLL_1, shipmentlist SL, workorderline wol\n" +
    					"         where sll_1.shipmentlist_id = sl.shipmentlist_id\n" +
    					"           and sll_1.workorderline_id = wol.workorderline_id\n" +
        		    	"           and to_char(sl.shipmentlist_id || wol.workorder_id ) in ( " + getParams(sllIds.size()) + ")) ";

    			stmt = con.prepareStatement(sqlStatement);

    			int index = 1;

    			for (DTONumber dto : sllIds) {
    				stmt.setString(index++, "" + dto.getID() + dto.getNumber());
    			}

    			rs = stmt.executeQuery();
    			al = new ArrayList<IssueHistory>();

    			// Each nullable ID is followed by its dependent columns, and when the ID is NULL
    			// those columns are skipped by advancing idx, so positions stay fixed. The layout
    			// is: 1 line, 2 to 5 product, 6 to 8 size, 9 to 11 grade, 12 to 14 reason, 15 to
    			// 17 unique item, 18 and 19 shipment line, 20 and 21 work order, 22 to 25 wearer,
    			// 26 and 27 dates.
    			while (rs.next())
    			{
    				int idx = 1;
                    IssueHistory issuehistory = new IssueHistory(rs.getLong(idx++));
                    long id = rs.getLong(idx++);
    				if (!rs.wasNull())
    				{
	                    issuehistory.setProduct(new Product(id));
	                    issuehistory.getProduct().setCode(rs.getString(idx++));
	                    issuehistory.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
	                    issuehistory.getProduct().addLongDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
    				}
    				else
    					idx += 3;

				id = rs.getLong(idx++);
				if (!rs.wasNull())
				{
					issuehistory.setSizeDefinition(new SizeDefinition(id));
					issuehistory.getSizeDefinition().setCode(rs.getString(idx++));
	                    issuehistory.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
    				}
    				else
    					idx += 2;

				id = rs.getLong(idx++);
				if (!rs.wasNull())
				{
					issuehistory.setRequestedGrade(new QualityGrade(id));
					issuehistory.getRequestedGrade().setCode(rs.getString(idx++));
	                    issuehistory.getRequestedGrade().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
    				}
    				else
    					idx += 2;

				id = rs.getLong(idx++);
				if (!rs.wasNull())
				{
					issuehistory.setReasonCode(new ReasonCode(id));
					issuehistory.getReasonCode().setCode(rs.getString(idx++));
	                    issuehistory.getReasonCode().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
    				}
    				else
    					idx += 2;

				id = rs.getLong(idx++);
				if (!rs.wasNull())
				{
	                    issuehistory.setUniqueItem(new UniqueItemNonPool(id));
	                    issuehistory.getUniqueItem().setPrimaryID(rs.getString(idx++));
	                    issuehistory.getUniqueItem().setSecondaryID(rs.getString(idx++));
    				}
    				else
    					idx += 2;

				id = rs.getLong(idx++);
				if (!rs.wasNull())
				{
					issuehistory.setShipmentListLine(new ShipmentListLine(id));
					issuehistory.getShipmentListLine().setTransportUnitNumber(rs.getInt(idx++));
    				}
    				else
					idx++;

				id = rs.getLong(idx++);
				if (!rs.wasNull())
				{
					issuehistory.setWorkOrder(new WorkOrder(id));
					issuehistory.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
    				}
    				else
					idx++;

				id = rs.getLong(idx++);
				if (!rs.wasNull())
				{
					issuehistory.setWearerEmployment(new WearerEmployment(id));
					issuehistory.getWearerEmployment().setWearer(new Wearer(rs.getLong(idx++)));
					issuehistory.getWearerEmployment().getWearer().setWearerNumber(rs.getLong(idx++));
					issuehistory.getWearerEmployment().getWearer().setFullName(rs.getString(idx++));
    				}
					else
					idx += 3;

					issuehistory.setInCircDate(rs.getDate(idx++));
					issuehistory.setAssignDate(rs.getTimestamp(idx++));

    				al.add(issuehistory);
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

		return null;
	}

    /**
     * Lists a work order's issued unique items that are not yet on a shipment list line, belong to
     * the work order's wearer employment, are in one of two unique-item statuses and have an
     * original grade, ordered by product and size. The processing stock room's flag, when a stock
     * room is set, decides whether work-order picking applies; otherwise the USEWORKORDERPICKING
     * setting decides. Without picking, lines must also have an original stock definition.
     */
    public ArrayList<IssueHistory> getItemsForWOShipmentList(long woId) throws ServerArchipelException
	{
    	Connection con      = Transaction.getConnection();
    	PreparedStatement stmt   = null;
    	ResultSet rs         = null;
		ArrayList<IssueHistory> al = null;
		boolean useWOPicking = AppServer.getBooleanSettingValue("USEWORKORDERPICKING");
		
		// These loads run before the try block, so a failure in them is not routed through
		// ExceptionHandlerServer.handle in this method.
		WorkOrder wo = new WorkOrder(woId);
		genericLoadInfo(wo);
	
		if (wo.getProcessingStockRoom() != null)
		{
			genericLoadInfo(wo.getProcessingStockRoom());
			useWOPicking = wo.getProcessingStockRoom().isUseWorkorderPicking();
		}

    	try
    	{
			String sqlStatement = "select ih.issuehistory_id,\n" +
									"       ih.product_link_id,\n" +
									"       ih.sizedefinition_link_id\n" +
									"  from issuehistory ih, \n" +
									"       workorder wo, \n" +
									"       uniqueitem ui, \n" +
									"       uniqueitemnonpool unp\n" +
									" where ih.workorder_id = wo.workorder_id\n" +
									"   and wo.workorder_id = ?\n" +
									"   and ih.shipmentlistline_id is null\n" +
									"   and ih.uniqueitem_link_id = ui.uniqueitem_id\n" +
									"   and ui.uniqueitem_id = unp.uniqueitem_id\n" +
									"   and unp.weareremployment_id = wo.weareremployment_link_id\n" +
									"   and ui.status_id in (?, ?)\n" +
									"   and ih.originalgrade_id is not null\n" +
        		                       (useWOPicking ? "" : " and ih.originalstockdefperitem_id is not null\n") + 
        		                       " order by ih.product_link_id, ih.sizedefinition_link_id ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, woId);
			// The two statuses are looked up through AppServer by type and code in the session
			// locale and bound as parameters 2 and 3.
			stmt.setLong(2, AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
			stmt.setLong(3, AppServer.getInstance().getStatusID("UI", "30", getSession().getLocale()));
			rs = stmt.executeQuery();
			al = new ArrayList<IssueHistory>();

			while (rs.next())
			{
				int idx = 1;
		                IssueHistory issuehistory = new IssueHistory(rs.getLong(idx++));
		                long id = rs.getLong(idx++);
		                if (!rs.wasNull())
		                    issuehistory.setProduct(new Product(id));
		                id = rs.getLong(idx++);
		                if (!rs.wasNull())
		                    issuehistory.setSizeDefinition(new SizeDefinition(id));

		                al.add(issuehistory);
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

	/**
	 * Lists every issue line of a work order with its item: the first UNION branch joins unique
	 * items and the second joins ragged items. UNION also drops rows that are identical in all
	 * columns. Ragged items come back as UniqueItemNonPool objects carrying the ragged item's ID.
	 * The bind order, language then work order for each branch, shows that the product description
	 * subselect takes the language as a placeholder.
	 */
	public ArrayList<IssueHistory> getIssuedItemsForWorkOrder(long workOrderID) throws ServerArchipelException {
		String sqlStatement = "select 'UNIQUEITEM', " +
											"       ih.issuehistory_id, " +
											"       ih.uniqueitem_link_id, " +
											"       ui.primaryid, " +
											"       ih.primaryid, " +
											"       ih.product_link_id, " +
											"       p.code," +
		                                      PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") + ", " +
											"       ih.sizedefinition_link_id, " +
											"       sd.code " +
											"  from issuehistory ih " +
											"  join uniqueitem ui " +
											"    on ih.uniqueitem_link_id = ui.uniqueitem_id " +
											"  join product p " +
											"    on ih.product_link_id = p.product_id " +
											"  join sizedefinition sd " +
											"    on ih.sizedefinition_link_id = sd.sizedefinition_id " +
											" where ih.workorder_id = ? " +
											" UNION " +
											"select 'RAGGEDITEM', " +
									 "       ih.issuehistory_id, " +
									 "       ri.raggeditem_id, " +
									 "       ri.primaryid, " +
									 "       ih.primaryid, " +
									 "       ih.product_link_id, " +
									 "       p.code," +
		                                      PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") + ", " +
									 "       ih.sizedefinition_link_id, " +
									 "       sd.code " +
									 "  from issuehistory ih " +
									 "  join uniqueitem_link ui " +
									 "    on ih.uniqueitem_link_id = ui.uniqueitem_link_id " +
									 "  join raggeditem ri " +
									 "    on ui.raggeditem_id = ri.raggeditem_id " +
									 "  join product p " +
									 "    on ih.product_link_id = p.product_id " +
									 "  join sizedefinition sd " +
									 "    on ih.sizedefinition_link_id = sd.sizedefinition_id " +
									 " where ih.workorder_id = ?";

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<IssueHistory> result = new ArrayList<IssueHistory>();
		try
		{
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, workOrderID);
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			stmt.setLong(4, workOrderID);
			rs = stmt.executeQuery();
			// Column 1 holds the branch label and is read only to advance i. The item ID and
			// primary ID follow at positions 3 and 4, and when the ID is NULL the primary ID
			// column is skipped.
			int i = 1;

			while (rs.next())
			{
				i = 1;
				rs.getString(i++);
				IssueHistory ih = new IssueHistory(rs.getLong(i++));
				long id = rs.getLong(i++);
				if (!rs.wasNull())
				{
					ih.setUniqueItem(new UniqueItemNonPool(id));
					ih.getUniqueItem().setPrimaryID(rs.getString(i++));
				}
				else
					i++;
				ih.setPrimaryID(rs.getString(i++));
				ih.setProduct(new Product(rs.getLong(i++)));
				ih.getProduct().setCode(rs.getString(i++));
				String description = rs.getString(i++);
				if (!rs.wasNull())
					ih.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
				ih.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
				ih.getSizeDefinition().setCode(rs.getString(i++));

				result.add(ih);
			}
		}
		catch (SQLException e)
		{
			// Only SQLException is routed to ExceptionHandlerServer.handle; other failures leave
			// the method directly, and the finally block still closes the result set and
			// statement.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

    /**
     * True when the application server reports the budget-protection module; getLinesToInvoice
     * uses it to decide whether to add the extra budget-protection columns and joins.
     */
    private boolean hasBudgetProtection() {
        return AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION);
    }


	/**
	 * Returns the product and size of a work-order line issued as a substitute for the given
	 * product and size, as a DTONumber2 with ID -1 and those two IDs. Returns null when no line
	 * matches. Only the first row is used, and with no ORDER BY, which row comes first is
	 * undefined when several match.
	 */
	public DTONumber2 getIssuedSubstituteItemsForWorkOrder(
			long workOrderID, long substituteProductID,
			long substituteSizeDefinitionID) throws ServerArchipelException {
		String sqlStatement = "select ih.product_link_id, ih.sizedefinition_link_id " +
		"  from issuehistory ih" +
		" where ih.workorder_id = ? and ih.substituteforproduct_id = ? and ih.substituteforsizedefinition_id=?";

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTONumber2 dto = null;
		try
		{
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderID);
			stmt.setLong(2, substituteProductID);
			stmt.setLong(3, substituteSizeDefinitionID);
			rs = stmt.executeQuery();
	
			if (rs.next())
			{
				dto = new DTONumber2(-1,rs.getLong(1),rs.getLong(2),"");
			}
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return dto;
	}

}//PDIssueHistory
