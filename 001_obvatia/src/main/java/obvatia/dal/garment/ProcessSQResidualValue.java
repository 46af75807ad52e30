/*
 * Recalculates and stores the residual value, replacement price and residual value amount of
 * circulating, non-leased garments for one plant's status quo run. runSQResidualValue reads plant
 * settings and loads the wearer inventory lines that match the status quo's business units. It
 * groups those lines by customer and passes each group to doForEachCustomer in its own committed
 * transaction. There the lines are grouped by wearer, and each line's unique items are split by
 * finishing method, priced against the customer's active price lists and product list entry, and
 * updated one at a time. Counts of updated items, items without a product list entry or scheme,
 * and SQL failures flow back up as DTOResult totals, and wearers with failures, or every wearer at
 * debug level 6, are written to the scheduled process log.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dto.DTOResult;
import obvatia.dto.DTOSQResidualValue;
import obvatia.dto.DTOUiResidualValue;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup of this bean a fresh instance, which suits the per-run state
 * held in fields such as statusID, checkInvoicedBU and debugLevel.
 */
@Service
@Scope("prototype")
public class ProcessSQResidualValue implements MethodObject {
    
    /**
     * Set in initialize for the session locale; every log text and the customer prefix of
     * exception lines are read from this bundle.
     */
    private ABSResourceBundle res=null;
    /**
     * Used in processUI to load the residual value scheme of the found product list entry before
     * its items are valued.
     */
    private IPDResidualValueScheme pdResidualValueScheme;
    /**
     * Looks up the product list entry for customer, product, size and, for matching items,
     * finishing method at the status quo date.
     */
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private Session session;
    /**
     * The inventory query wraps both activity id columns in abs(...), so a product group activity
     * of -5 joins a customer activity of 5.
     */
    private String absBEGIN="abs(";
    private String absEND=")";
    /**
     * Supplies the actual replacement price of each item from the product list entry and the
     * item's historical prices.
     */
    private ContractService contractService; 
    /**
     * Read from DEBUG_LEVEL in initSS; stays 0 if reading fails, and at 6 every wearer is logged
     * even without failures.
     */
    private int debugLevel;
    /**
     * Stays true if the setting cannot be read; it changes both the SQL text and the parameter
     * binding of the inventory query, so initSS must set it before getCollectionForProcess runs.
     */
    private boolean checkInvoicedBU = true;
    /** The item status "in circulation" (UI 20) of the garments valued. */
    private long statusID;

    // //////////////////////////////////////////////////////////////////////////
    // MO INITIALISATION
    // //////////////////////////////////////////////////////////////////////////
    @PostConstruct
    private void initialize() {
        // The session captured here supplies the locale for the bundle and the user profile
        // written to systemuser_id on every update.
        session=AppServer.getCurrentSession();
        res=ABSResourceBundle.getBundle("SQMessages_Res", session.getLocale());
    }

    
    /**
     * Returns two counts: index 0 is items updated, index 1 is items not updated, either for lack
     * of a product list entry or scheme, or because of an SQL error.
     */
    public int [] runSQResidualValue(StatusQuoHeader sq, ScheduledProcessLogFile logOk, 
                                          boolean sqFreezeResidualValue,
                                          PlantProcess plantprocess)throws ServerArchipelException {
        int[] result = new int [] { 0, 0 };
        // Settings must be read before the inventory query is built, because checkInvoicedBU
        // decides whether an invoice business unit filter is added.
        initSS(plantprocess.getPlant());
        try {
            // Read before the customers, so a missing status fails the run instead of valuing nothing.
            statusID = AppServer.getInstance().getStatusID("UI", "20", session.getLocale());
            List<DTOSQResidualValue> collection= getCollectionForProcess(sq, plantprocess.getPlant());
            // LinkedHashMap keeps customers in the order the query returns them, which is ordered
            // by customer number and name, so the log follows that order.
            Map<Long, List<DTOSQResidualValue>> mapGroupByCust =
                collection.stream().collect(Collectors.groupingBy(DTOSQResidualValue::getCustomerID,
                                                                  LinkedHashMap::new,
                                                                  Collectors.toList()));
            // The counts live in an array because a lambda may only use effectively final locals,
            // while the array's elements can still change.
            mapGroupByCust.forEach((custID, listDtoSQ) -> {
                try {
                    // Each customer runs in a REQUIRES_NEW transaction that commits on return, so
                    // one customer's failure does not undo updates already committed for others.
                    DTOResult dtoResult =
                        self(this).doForEachCustomer(logOk, custID, listDtoSQ, sq, sqFreezeResidualValue);
                    result[0] = (int)(result[0]+dtoResult.getCountOK());
                    result[1] = (int)(result[1]+dtoResult.getCountNoPLPC()+dtoResult.getCountErrorSql());
                } catch (ServerArchipelException e1) {
                    // groupingBy only creates non-empty groups, so get(0) always finds a line to
                    // take the customer number and name from.
                    writeToLogSQResidualValueIException(logOk, e1.getMessage(),listDtoSQ.get(0).getCustomerNo(),listDtoSQ.get(0).getCustomerName());
                }   
            });              
        }
        catch (ExhaustedResultSetException e) {
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return result;
    }

    /**
     * Each setting is read in its own try, so a failure on one still lets the other be read;
     * failures are only logged and the defaults stay in place.
     */
    private void initSS(Plant plant) {
        try {
            checkInvoicedBU =
                    AppServer.getInstance().getBooleanSettingValue(plant, "CHECKINVOICEBUSINESSUNIT");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }        
        try {
            debugLevel =
                AppServer.getInstance().getIntSettingValue(plant,"DEBUG_LEVEL");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }          
        
    }
    
    /**
     * Writes a single line with the msgSQResVal_1 prefix, the customer number and name, a colon
     * and the exception message.
     */
    private void writeToLogSQResidualValueIException(ScheduledProcessLogFile logOk,
                                                    String message, long customerNo, 
                                                    String customerName) {
        try {
            logOk.addMessageLinePlusNewLine(
                                            res.getString("msgSQResVal_1")+" "+customerNo+" "+customerName+":"+message
                                            );
            
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
       
    }
    

    /**
     * Values every inventory line of one customer and returns the summed counts; an empty or null
     * list returns zero counts without preparing any statement.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)    
    public DTOResult doForEachCustomer(ScheduledProcessLogFile logOk,
                                       Long custID, 
                                       List<DTOSQResidualValue> list,
                                       StatusQuoHeader sq, 
                                       boolean sqFreezeResidualValue) 
                                       throws ServerArchipelException {
        DTOResult dto = new DTOResult();
        DTOResult resultPerUIWithFM = null;
        DTOResult resultPerUIWithoutFM = null;                 
        PreparedStatement stmtUpd = null;
        PreparedStatement stmtUI=null;
        // Both prepared statements are built on this transaction's connection, reused for every
        // inventory line of the customer, and closed in the finally block.
        Connection conn = Transaction.getConnection();
        if (list == null || list.isEmpty()) {
            return new DTOResult();
        }  
        PricesPDHelper pdPrices=Main.getBean(PricesPDHelper.class);
        // Active price lists are fetched once per customer at the status quo date and shared by
        // every processUI call below.
        List<PriceListPerCustomer> prices=pdPrices.getAllActivePriceLists(new Customer(custID.longValue()),3,sq.getStatusQuoDate(),true);            
        // Lines are grouped by wearer number in query order, so counts and log lines are produced
        // per wearer.
        Map<Long, List<DTOSQResidualValue>> mapGroupByWearer =
            list.stream().collect(Collectors.groupingBy(DTOSQResidualValue::getWearerNo, LinkedHashMap::new,
                                                        Collectors.toList()));
        try {
            stmtUpd = prepareSqUpdUI(conn);
            stmtUI=prepareSqUI(conn);
            // Makes sure the customer header is written once, just before the first wearer that
            // gets logged, and never when no wearer is logged.
            boolean shown=false;
            for (Map.Entry<Long, List<DTOSQResidualValue>> myEntry : mapGroupByWearer.entrySet()) {     
                List<DTOSQResidualValue> listDtoSQ = myEntry.getValue();
                // Counters restart for each wearer so the log shows that wearer's totals;
                // increaseCounters then adds them to the customer totals in dto.
                long countOK = 0;
                long countNoPLPC = 0;
                long countErrorSql = 0;
                if(listDtoSQ.isEmpty()){
                    continue;
                }
                for(DTOSQResidualValue dtoSQ:listDtoSQ){
                    List<DTOUiResidualValue> listUI = getCollectionUI(dtoSQ, sqFreezeResidualValue,stmtUI);  
                    if ((listUI == null) || listUI.isEmpty()) {
                        continue;
                    }   
                    // Items whose finishing method equals the line's are valued against a product
                    // list entry with that finishing method; all others are valued with -1 in its
                    // place.
                    List<DTOUiResidualValue> listUIwithFM =
                        listUI.stream().filter(p -> p.isHasFM()).collect(Collectors.toList());
                    long countUI = listUIwithFM.size();                   
                    List<DTOUiResidualValue> listUIwithoutFM =
                        listUI.stream().filter(p -> p.isHasFM()==false).collect(Collectors.toList());
                    long countUINoFM=listUIwithoutFM.size();
                    if (countUI > 0L) {                    
                        resultPerUIWithFM = processUI(dtoSQ, prices,sq.getStatusQuoDate(), countUI, listUIwithFM, true, stmtUpd);
                        countOK += resultPerUIWithFM.getCountOK();
                        countNoPLPC += resultPerUIWithFM.getCountNoPLPC();
                        countErrorSql +=resultPerUIWithFM.getCountErrorSql();
                    }
                    if (countUINoFM > 0L) {                        
                        resultPerUIWithoutFM = processUI(dtoSQ, prices, sq.getStatusQuoDate(), countUINoFM,listUIwithoutFM, false, stmtUpd);
                        countOK += resultPerUIWithoutFM.getCountOK();
                        countNoPLPC +=resultPerUIWithoutFM.getCountNoPLPC();
                        countErrorSql += resultPerUIWithoutFM.getCountErrorSql();
                    } 
                }
                increaseCounters(countOK, countNoPLPC, countErrorSql, dto); 
                // Example: a wearer with 4 updated and 1 item without an entry is logged; one with
                // 5 updated and no failures is logged only at debug level 6.
                if (shouldDisplayLog(countNoPLPC + countErrorSql)) { 
                    DTOSQResidualValue dtoSq = listDtoSQ.get(0);
                    if (!shown) {
                        writeToLogSQResidualValueCustomer(logOk, dtoSq.getCustomerNo(), dtoSq.getCustomerName());             
                        shown=true;
                    }
                    writeToLogSQResidualValueWearer(logOk, dtoSq.getWearerNo(), dtoSq.getWearerName());      
                    writeToLogSQResidualValueItems(logOk, countOK, countNoPLPC, countErrorSql);                      
                } 
                
            }     
        } 
        catch(SQLException e) {
            // An SQL error here, such as a failed prepare, is only logged and the totals collected
            // so far are returned and committed with the transaction.
            ExceptionHandlerServer.handleWithLogOnly(e, "");     
            return dto;
        }
        finally {
            DbUtils.close(stmtUpd);
            DbUtils.close(stmtUI);
        }
          return dto;
    }
 
    /**
     * Finds the product list entry and price for one inventory line, then updates all its items of
     * one finishing-method group; when no entry or no scheme exists, all countUI items are counted
     * as without entry and none is updated.
     */
    private DTOResult processUI(DTOSQResidualValue dtoSQ, 
                                List<PriceListPerCustomer>prices,
                                Date sqDate,
                                long countUI, 
                                List<DTOUiResidualValue> list,
                                boolean hasFM,
                                PreparedStatement stmtUpd) throws ServerArchipelException {
        PricesPDHelper pdPrices=Main.getBean(PricesPDHelper.class);
        DTOResult dto=new DTOResult();
        ProductListPerCustomer plpc =
            pdProductListPerCustomer.getProductListPerCustomer(sqDate, dtoSQ.getCustomerID(),
                                                               dtoSQ.getProductID(), dtoSQ.getSizeID(),
                                                               hasFM?dtoSQ.getFinMethID():-1, -1, false,
                                                               true);                            
        // A product list entry built only to describe product, size and possibly finishing method
        // for the price lookup; it is not read for anything else.
        ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
        dummyPLPC.setBillingMethod(1);
        dummyPLPC.setCustomer(new Customer(dtoSQ.getCustomerID()));
        dummyPLPC.setProduct(new Product(dtoSQ.getProductID()));
        dummyPLPC.setSizeDefinition(new SizeDefinition(dtoSQ.getSizeID()));
        if(hasFM&&(dtoSQ.getFinMethID()!=-1)) {
            dummyPLPC.setFinishingMethod(new FinishingMethod(dtoSQ.getFinMethID()));
        }
        // The price may be null; processUIResidualValue then writes a residual value of 0 and
        // clears the replacement price and amount.
        GenericPrice price=
                pdPrices.findPriceForPriceLists(3, 
                                                      (java.util.ArrayList)prices, dummyPLPC, sqDate, false);                  
        if ((plpc != null)&&(plpc.getResidualValueScheme()!=null)) {
            // The scheme is loaded before updateResidualValue, which calls determineResidualValue
            // on the scheme held by plpc for every item.
            pdResidualValueScheme.load(plpc.getResidualValueScheme());
            int[] count =
                updateResidualValue(price, list, sqDate, dtoSQ.getDecimals(),
                                    plpc,stmtUpd);
            dto.setCountOK(count[0]);
            dto.setCountErrorSql(count[1]);
        }
        else {
            dto.setCountNoPLPC(countUI);
        }
        return dto;
    }

    /**
     * Reads the items of one wearer inventory line with the shared statement; on an SQL error the
     * items read so far are returned after logging.
     */
    private List<DTOUiResidualValue> getCollectionUI(DTOSQResidualValue dtoSQ,
                                                     boolean sqFreezeResidualValue,PreparedStatement stmtUI) {
        ResultSet rs = null;
        List<DTOUiResidualValue> listUI=new ArrayList<DTOUiResidualValue>();
        try {
            int idx = 1;
            // Binding order follows the three placeholders of prepareSqUI: finishing method for
            // the HASFM case, item status, then wearer inventory id.
            stmtUI.setLong(idx++, dtoSQ.getFinMethID());
            stmtUI.setLong(idx++, statusID);
            stmtUI.setLong(idx, dtoSQ.getID());
            rs=stmtUI.executeQuery();
            while(rs.next()) {                
                int index = 1;
                // Column positions must follow the select list of prepareSqUI, from UNIQUEITEM_ID
                // through HASFM.
                DTOUiResidualValue dtoUI=new DTOUiResidualValue(rs.getLong(index++));
                dtoUI.setWashesTotal(rs.getInt(index++));
                dtoUI.setDaysInCircPrevIssue(rs.getInt(index++));
                dtoUI.setLastIssueDate(rs.getDate(index++)); 
                dtoUI.setResidualValue(rs.getDouble(index++));
                dtoUI.setHistReplacementPriceFirstIssue(rs.getDouble(index++));
                dtoUI.setHistReplacementPriceLastIssue(rs.getDouble(index++));
                dtoUI.setHasFM(rs.getInt(index) == 1); 
                // frozen residual values that are already set are left untouched
                if (sqFreezeResidualValue&&(dtoUI.getResidualValue()!=0)) {
                    continue;
                }
                listUI.add(dtoUI);
            }            
        }
        catch(SQLException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");  
            return listUI;
        } finally {
            DbUtils.close(rs);
        }
        return listUI;
      
    }
    /**
     * Parameter positions 1 to 6 are residual value, replacement price, residual value amount,
     * system user, timestamp and item id, and processUIResidualValue binds them in that order.
     */
    private PreparedStatement prepareSqUpdUI(Connection conn) throws SQLException {
        return conn.prepareStatement("update uniqueitem " +
                                     " set residualvalue = ?, " +
                                     "replacementprice = ?, " +
                                     "residualvalueamount = ?, " +
                                     "     systemuser_id = ?, "+
                                     "timestamp = ? " +
                                     " where uniqueitem_id = ?");        
    }
    
    private PreparedStatement prepareSqUI(Connection conn) throws SQLException {  
        // Selects items linked to the wearer inventory line through UNIQUEITEMNONPOOL that have
        // the given status and no lease weeks, a null LEASEWEEKS counting as 0; HASFM is 1 only
        // when the item's finishing method equals the bound one.
        String sqlString ="select UI.UNIQUEITEM_ID, \n"+
        "       UI.WASHESTOTAL, \n"+
        "       UIFI.DAYSINCIRCPREVISSUE, \n"+
        "       UIFI.LASTISSUEDATE, \n"+
        "       UI.RESIDUALVALUE, \n"+
        "       UIFI.HISTREPLACEMENTPRICEFIRSTISSUE, \n"+
        "       UIFI.HISTREPLACEMENTPRICELASTISSUE, \n"+
        "       (case \n"+
        "         when UI.FINISHINGMETHOD_ID = ? then \n"+
        "          1 \n"+
        "         else \n"+
        "          0 \n"+
        "       end) as HASFM \n"+
        "  from UNIQUEITEMNONPOOL UINP \n"+
        "  join UNIQUEITEM UI \n"+
        "    on UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID \n"+
        "   and UI.STATUS_ID = ? \n"+
        "   and NVL(UI.LEASEWEEKS, 0) = 0 \n"+
        "  join UNIQUEITEMFIXEDINFO UIFI \n"+
        "    on UI.UNIQUEITEM_ID = UIFI.UNIQUEITEM_ID \n"+
        " where UINP.WEARERINVENTORY_ID = ? ";
        return conn.prepareStatement(sqlString);        
    }
        

    /**
     * Adds one wearer's counts to the running totals of the customer result.
     */
    private void increaseCounters(long countOK, long countNoPLPC,
                                  long countErrorSql, DTOResult dto) {
        dto.setCountOK(dto.getCountOK()+countOK); 
        dto.setCountNoPLPC(dto.getCountNoPLPC()+countNoPLPC);  
        dto.setCountErrorSql(dto.getCountErrorSql()+countErrorSql);
    }

    /**
     * Loads every wearer inventory line with circulating stock for the status quo's business
     * units, in the order the query sorts them.
     */
    private List<DTOSQResidualValue> getCollectionForProcess(StatusQuoHeader sq, Plant plant) throws ServerArchipelException {
        ResultSet rsWI = null;    
        Connection conn = Transaction.getConnection();
        PreparedStatement stmtWI = null;
        List<DTOSQResidualValue> result=new ArrayList<DTOSQResidualValue>();
        int settingSQResidualValueSelection=0;
        try {
            // If the selection setting cannot be read, the exception goes to the handler and the
            // value stays 0, which adds the inactive-date filter.
            settingSQResidualValueSelection=AppServer.getInstance().getIntSettingValue(plant, "SQRESIDUALVALUESELECTION");
        }catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }
        try {
            stmtWI = prepareSQResidualValueWI(conn,settingSQResidualValueSelection);          
            int idx = 1;
            // Indexes shift with the settings: with checkInvoicedBU true and setting 0 the
            // parameters are 1, 2 and 3; with checkInvoicedBU false the date moves to position 2.
            stmtWI.setLong(idx++,sq.getProcessBusinessUnit().getID());
            if(checkInvoicedBU){
                stmtWI.setLong(idx++,sq.getInvoiceBusinessUnit().getID());
            }
            if(settingSQResidualValueSelection==0){
                stmtWI.setDate(idx, ABSDateUtils.getABSMaxDate());
            }    
            rsWI = stmtWI.executeQuery();
            while (rsWI.next()) {                
                int index = 1;

                // Column positions must match the eleven columns selected in
                // prepareSQResidualValueWI.
                DTOSQResidualValue dto = new DTOSQResidualValue(rsWI.getLong(index++));
                dto.setCustomerID(rsWI.getLong(index++));
                dto.setProductID(rsWI.getLong(index++));
                dto.setSizeID(rsWI.getLong(index++));
                dto.setFinMethID(rsWI.getLong(index++));
                dto.setWearerID(rsWI.getLong(index++));
                dto.setCustomerNo(rsWI.getLong(index++));
                dto.setCustomerName(rsWI.getString(index++));
                dto.setWearerNo(rsWI.getLong(index++));
                dto.setWearerName(rsWI.getString(index++));
                dto.setDecimals(rsWI.getInt(index++));

                result.add(dto);
            }             
           
        } catch (Exception ex) {
            // Any failure goes to ExceptionHandlerServer.handle; the lines read before it are what
            // this method returns if the handler does not throw.
            ExceptionHandlerServer.handle(ex);
            return result;
        } finally {
            DbUtils.close(rsWI,stmtWI);
        }
        return result;

   }

    /**
     * The argument is the sum of items without entry and SQL errors, so logging happens on any
     * failure or at debug level 6.
     */
    private boolean shouldDisplayLog(long countNoPLPCSum){
        return debugLevel==6||countNoPLPCSum>0L;        
    }
    
    /**
     * The SQL text depends on checkInvoicedBU and the selection setting, and
     * getCollectionForProcess must bind parameters for exactly the placeholders added here.
     */
    private PreparedStatement prepareSQResidualValueWI(Connection conn,int settingSQResidualValueSelection) throws Exception {
        String sql="select A.WEARERINVENTORY_ID, \n"+
        "       D.CUSTOMER_ID, \n"+
        "       A.PRODUCT_ID, \n"+
        "       A.SIZEDEFINITION_ID, \n"+
        "       A.FINISHINGMETHOD_ID, \n"+
        "       W.WEARER_ID, \n"+
        "       I.CUSTOMERNUMBER, \n"+
        "       I.NAME, \n"+
        "       W.WEARERNUMBER, \n"+
        "       W.FULLNAME, \n"+
        "       J.INVOICEAMOUNTDECIMALS \n"+
        "  from WEARERINVENTORY A \n"+
        "  join WEAREREMPLOYMENT B \n"+
        "    on A.WEAREREMPLOYMENT_ID = B.WEAREREMPLOYMENT_ID \n"+
        "  join WEARER W \n"+
        "    on B.WEARER_ID = W.WEARER_ID \n"+
        "  join DISTRIBUTIONPOINT C \n"+
        "    on B.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID \n"+
        "  join DEPARTMENT D \n"+
        "    on C.DEPARTMENT_ID = D.DEPARTMENT_ID \n"+
        "  join PRODUCT E \n"+
        "    on A.PRODUCT_ID = E.PRODUCT_ID \n"+
        "  join PRODUCTGROUP F \n"+
        "    on E.PRODUCTGROUP_ID = F.PRODUCTGROUP_ID \n"+
        "  join CUSTOMERACTIVITIES G \n"+
        "    on "+absBEGIN+"F.ACTIVITY_ID"+absEND+" = "+absBEGIN+"G.ACTIVITY_ID"+absEND+" \n"+
        "   and D.CUSTOMER_ID = G.CUSTOMER_ID \n"+
        "  join CUSTOMER I \n"+
        "    on D.CUSTOMER_ID = I.CUSTOMER_ID \n"+
        "  join CURRENCY J \n"+
        "    on I.CURRENCY_ID = J.CURRENCY_ID \n"+
        " where a.circinventory > 0 and  \t\t\t\t"+
                 "g.processbusinessunit_id = ?  "+
                                                                                 (checkInvoicedBU ? " \tand g.invoicebusinessunit_id = ? " : "");        
        // With setting 0 only wearers whose dateinactive differs from the bound maximum date are
        // kept; a null dateinactive makes the comparison unknown in SQL, so those rows drop out
        // too.
        if(settingSQResidualValueSelection==0){
            sql+="\t\t\tand w.dateinactive != ? ";
        }
        // The ordering drives the order of customers and wearers in the grouping maps and thus in
        // the log.
        sql+=        
        " order by i.customernumber, i.name, w.wearernumber, d.customer_id, c.distributionpoint_id,"+
        "          a.product_id, a.sizedefinition_id, a.finishingmethod_id";  
        return conn.prepareStatement(sql);
    }
 
    /**
     * Counts are collected in one shared array: index 0 for updated items, index 1 for SQL
     * failures, each raised by processUIResidualValue.
     */
    private int [] updateResidualValue(GenericPrice price,List<DTOUiResidualValue>list,
                                       Date dt,int decimals,
                                       ProductListPerCustomer plpc,PreparedStatement stmtUpd) 
                                       throws ServerArchipelException {
        int[] result=new int[]{0,0};
        for(DTOUiResidualValue p:list){            
            processUIResidualValue(price, dt, decimals, plpc, result, p, stmtUpd);
        }
        return result;
    }

    /**
     * Computes and writes one item's values; an SQL failure is counted and logged, and the caller
     * goes on with the next item.
     */
    private void processUIResidualValue(GenericPrice price, Date dt,
                                         int decimals, ProductListPerCustomer plpc,
                                         int[] result, DTOUiResidualValue p, PreparedStatement stmtUpd) throws ServerArchipelException {
        long sysUserID =session.getSysUserProfile().getID(); 
        ResidualValueScheme rvs=plpc.getResidualValueScheme();
        try {                        
            UniqueItemFixedInfo uifi = new UniqueItemFixedInfo();
            uifi.setHistReplacementPriceFirstUse(p.getHistReplacementPriceFirstIssue());
            uifi.setHistReplacementPriceLastUse(p.getHistReplacementPriceLastIssue());
            // The replacement price comes from the product list entry together with the item's
            // first and last issue historical prices.
            double replacementPrice=contractService.calculateActualReplacementPrice(plpc, uifi);
            List<Number>al=
                rvs.determineResidualValue(dt, p.getDaysInCircPrevIssue(),
                                           p.getLastIssueDate(), 
                                           p.getWashesTotal());
            // Element 1 of the scheme's result is taken as a percentage, because the amount below
            // divides it by 100.
            double residualValue=(Double)al.get(1);
            if(price!=null){
                stmtUpd.setDouble(1, residualValue);
                stmtUpd.setDouble(2, replacementPrice);                   
                // Example: replacement price 40.00 and residual value 25 give 40.00 * 25 / 100 =
                // 10.00, rounded to the currency's invoice decimals.
                stmtUpd.setDouble(3, ABSNumberUtils.round(replacementPrice*residualValue/100.0,decimals));
            }
            else{
                // Without a price the residual value is forced to 0 and both price and amount are
                // stored as NULL.
                residualValue=0.0;
                stmtUpd.setDouble(1, residualValue);
                stmtUpd.setNull(2, Types.NUMERIC);
                stmtUpd.setNull(3, Types.NUMERIC);
            }    
            stmtUpd.setLong(4,sysUserID);
            // Each item gets the time of its own update, not one time for the whole run.
            stmtUpd.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            stmtUpd.setLong(6, p.getID());
            stmtUpd.executeUpdate();
            result[0]++;                       
        }
        catch(SQLException sqle){
            // Only SQL errors are counted here; a ServerArchipelException, for example from the
            // replacement price calculation, leaves the method and reaches the caller.
            result[1]++;
            ExceptionHandlerServer.handleWithLogOnly(sqle, "");
        }
    }
    // //////////////////////////////////////////////////////////////////////////
    // PRIVATE UTILITIES
    // //////////////////////////////////////////////////////////////////////////

    private void writeToLogSQResidualValueCustomer(ScheduledProcessLogFile logOk, long customerNo, String customerName) throws ServerArchipelException {
        // Customer header line, written once per customer before its first logged wearer.
        logOk.addMessageLinePlusNewLine(res.getString("msgSQResVal_1")+" "+customerNo+" "+customerName);
    }
    private void writeToLogSQResidualValueWearer(ScheduledProcessLogFile logOk, long wearerNo, String wearerName) throws ServerArchipelException {
         // Six spaces indent the wearer line beneath the customer header.
         String blank = ABSStringUtils.rightPad(" ", 6, ' ');
         logOk.addMessageLinePlusNewLine(blank+res.getString("msgSQResVal_2")+" "+wearerNo+" "+wearerName);
    }
    private void writeToLogSQResidualValueItems(ScheduledProcessLogFile logOk,
                                                long countOK, long countNoPLPC,
                                                long countErrorSql) throws ServerArchipelException {
        // The indent is 7 plus the length of msgSQResVal_2, matching the 6-space wearer indent
        // plus that text and one space; a 6-letter label gives 13 spaces, so counts line up after
        // the wearer label.
        String blank =
            ABSStringUtils.rightPad(" ", 7 + res.getString("msgSQResVal_2").length(), ' ');
        logOk.addMessageLinePlusNewLine(blank+res.getString("msgSQResVal_3")+" "+countOK);
        // Lines for items without entry and for SQL errors appear only when their count is above
        // zero, while the updated count is always written.
        if (countNoPLPC > 0)
            logOk.addMessageLinePlusNewLine(blank+res.getString("msgSQResVal_4")+" "+countNoPLPC+" "+res.getString("msgSQResVal_5")+" "+res.getString("msgSQResVal_6"));    
        if (countErrorSql > 0)
            logOk.addMessageLinePlusNewLine(blank+res.getString("msgSQResVal_4")+" "+countErrorSql+" "+res.getString("msgSQResVal_5")+" "+res.getString("msgSQResVal_7"));    
    }

}
