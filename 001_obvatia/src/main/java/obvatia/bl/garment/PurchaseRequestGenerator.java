/*
 * Builds purchase requests for one stockroom and turns chosen purchase requests into purchase
 * orders. generatePurchaseRequests first deletes the stockroom's existing requests and clears
 * their work-order-line links. It then runs up to three passes (stock reservations per grade
 * checked against minimum stock, picked work orders, and direct-issue work orders), and each pass
 * creates or merges requests and links work order lines to them. createPurchaseOrders sorts
 * requests by supplier and customer, writes headers and lines through
 * createORStorePurchaseOrderHeader, and removes each request once its line exists. Progress and a
 * tab-separated report go to a callback listener and a log file, and several system settings are
 * read once and cached in fields.
 */
package obvatia.bl.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.MRPCode;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductRanking;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDPurchaseRequest;
import obvatia.dal.garment.IPDPurchaseRequestAllocation;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProdVolumeDiscountPrice;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance. The run state (log writer,
 * htMinQuantity, generatedPR, debugLevel) lives in fields, is reset at the start of
 * generatePurchaseRequests and is read by the helper methods throughout that call.
 */
@Service @Scope("prototype")
public  class PurchaseRequestGenerator implements MethodObject {
	
	/**
	 * res holds the texts of this generator and res2 the shared purchasing texts. Both are loaded
	 * for the session's current language in the constructor.
	 */
	private ABSResourceBundle res;
	private ABSResourceBundle res2;
	private GarmentService garmentService;
	
	private Session session;
	
	/**
	 * Data access objects through which every read, write, lock and delete in this class goes.
	 * None of the methods here opens a connection of its own.
	 */
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrder pdWorkOrder;
	private IPDPurchaseRequest pdPurchaseRequest;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDQualityGrade pdQualityGrade;		
	private IPDStockRoom pdStockRoom;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDProduct pdProduct;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDSupplier pdSupplier;
	private IPDSupplierProduct pdSupplierProduct;
	private IPDCurrency pdCurrency;
	private IPDSupplierProdVolumeDiscountPrice pdVolumeDiscountPrice;
	private IPDCustomer pdCustomer;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;	
	private IPDMarketSegment pdMarketSegment;		
	private IPDPurchaseRequestAllocation pdPurchaseRequestAllocation;

	private static final String SPACE = " ";
	private static final String TAB = "\t";
	private static final String NEWLINE = "\r\n";

	/**
	 * Status ids resolved once in the constructor from status codes in the session locale. The
	 * work order ones build the allowedStatuses filters of the two work order passes, and the
	 * purchase order one is set on new headers and used to sum ordered quantities.
	 */
	private long statusPOWaitingForApproval;
	private long statusWONew;
	private long statusWOPicked;
	private long statusWOInProgress;
	private long statusWOInProgressWithPriority;
	
    // Cached so after the first read its value is reused
    private int useReplPurchreqPriority = 0;
    /**
     * Set to true by getUseReplPurchreqPriority before the setting is read. If that read fails,
     * the initial 0 stays cached and is never retried.
     */
    private boolean isReadUseReplPurchreqPriority = false;
    // Cached so after the first read its value is reused
    private boolean isReadStoreNonUniquePerLocation;
    /**
     * Filled by isStoreNonUniquePerLocation. Unlike the priority cache, the read flag is set only
     * after a successful read, so a failed read is tried again on the next call.
     */
    private boolean storeNonUniquePerLocation;
    
    /**
     * Module presence flags read lazily by hasFinInterfacePos and hasERPINTEGRATION. Each has a
     * companion flag so the module check happens at most once per instance.
     */
    private boolean hasFinInterfacePos;
    private boolean hasFinInterfacePosRead;
    
    private boolean hasERPINTEGRATION;
    private boolean hasERPINTEGRATIONRead;

    private static final String PROCESSING_FILE_NAME = "GeneratePurchaseRequest";
    private FileWriter logProcessing = null;
    /**
     * Static, so it is shared by all instances. createLogFile compares against it to avoid handing
     * two runs in the same minute the same log file name.
     */
    private static String lastLogMask = "";
    /**
     * Cached GENPURCHASEREQFORGRADES setting, or -1 if it could not be read. A value of 1 gives
     * used grades their own minimum quantity and keeps internal reservations apart. A value of 0
     * makes every generated request ask for the high-priority grade.
     */
    private int genPurchaseReqForGrades;
    private boolean fixedGradeReservation;
    /**
     * Keys of requests created in this run, built only when debugLevel is above 0, so that a
     * second request for the same stockroom, product, size and priority can be flagged in the
     * report.
     */
    private ArrayList generatedPR = null;
    private int debugLevel = 0;
    /**
     * Per-run memory of which stock definition ids already had their minimum quantity applied. The
     * key is the id plus "Y" for the new-garment minimum and plus "N" for the used minimum. The
     * values are never read.
     */
    private Map<String, String> htMinQuantity = null;
    
	/**
	 * Needs a current session on the thread. The bundles, the status ids and the two grade
	 * settings all derive from that session's language and business unit plant, so an instance is
	 * tied to the session that built it.
	 */
	public PurchaseRequestGenerator() throws ServerArchipelException {
		super();
		session = AppServer.getCurrentSession();
		res = ABSResourceBundle.getBundle("PurchaseRequestGenerator_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
		res2 = ABSResourceBundle.getBundle("Purchasing_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
		statusPOWaitingForApproval = AppServer.getInstance().getStatusID("PO","05",session.getLocale());
		statusWONew = AppServer.getInstance().getStatusID("WO","10",session.getLocale());
		statusWOPicked = AppServer.getInstance().getStatusID("WO","15",session.getLocale());
		statusWOInProgress = AppServer.getInstance().getStatusID("WO","20",session.getLocale());
		statusWOInProgressWithPriority = AppServer.getInstance().getStatusID("WO","25",session.getLocale());
        genPurchaseReqForGrades = getGenPurchaseReqForGrades();
        fixedGradeReservation = isFixedGradeReservation();
	}	
	
    /**
     * Returns -1 instead of throwing when the setting cannot be read. The handler is called with
     * flags that, going by the return statement, let execution continue.
     */
    protected int getGenPurchaseReqForGrades() throws ServerArchipelException {
        try {
            return AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"GENPURCHASEREQFORGRADES");
        } catch ( Exception ex ) {
            ExceptionHandlerServer.handle(ex, res.getString("msgPurchaseRequest_Generator"), res.getString("msgError_getting")+" GENPURCHASEREQFORGRADES "+res.getString("systemsetting_"),false,true);
            return -1;
        }
    }	
	
    /**
     * Falls back to false on any read failure, which disables the fixed-grade handling in the
     * reservation pass and in reorderAndGroupSRGList.
     */
    protected boolean isFixedGradeReservation() throws ServerArchipelException {
        try {
            return AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),"FIXEDGRADERESERVATION");
        } catch ( Exception ex ) {
            ExceptionHandlerServer.handle(ex, res.getString("msgPurchaseRequest_Generator"), res.getString("msgError_getting")+" FIXEDGRADERESERVATION "+res.getString("systemsetting_"),false,true);
            return false;
        }
    }    
    
	/**
	 * Runs one full generation for a stockroom and returns true when every selected pass
	 * completes. Any failure is reported to the listener, logged and rethrown. The three boolean
	 * selectors pick the passes: minimum stock or reservations only for the stock pass (skipped
	 * when the stockroom uses work order picking), minimum stock together with work order picking
	 * for the picked pass, and isQtyBasedOnDirectWO for the direct-issue pass. The remaining
	 * parameters only narrow the selections or choose the calculation variant.
	 */
	public boolean generatePurchaseRequests(CallbackObject pl, StockRoom stockRoom, 
				boolean isQtyBasedOnMinStock,boolean isQtyBasedOnDirectWO,
				long customerID, long fromWorkOrderNo, long toWorkOrderNo, 
				String referenceNumber, Date fromNeededDate,
				Supplier supplier, ArrayList productGroups,
				int productCategory, Object objectAccordingToProductCategory,
				boolean isWearerIndividualWO, boolean isSalesWO,
				boolean isPoolWO, CustomerRanking customerRanking, 
				int purchaseType, boolean useProductConsumptionRanking, 
				boolean isReservationsOnly) throws Exception {
        // The proxyPl is done for proxy some calls that are present in plProcessCallbackProgressListener
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        // Per-run state is reset here because the same instance keeps these fields between calls.
        // Without clearing htMinQuantity, a second run would skip every minimum quantity already
        // applied in the first run.
        this.generatedPR = new ArrayList();
        this.debugLevel = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"DEBUG_LEVEL");
        String compName = AppServer.getInstance().getDatabaseCode();
        // When the database code is "AUS", two extra stockroom steps run: box quantity corrections
        // are reset before any request is built, and request to work order links are recalculated
        // after the last pass.
        boolean isAUS = (compName != null && "AUS".equalsIgnoreCase(compName));
        htMinQuantity  = new HashMap<String,String>();
        try {
			proxyPL.startProcess();
			// The log file is opened before the first showMessage so that the report header is
			// written to it. It is closed in the finally block whatever the outcome.
			this.logProcessing = new FileEncodingWriter(createLogFile(PROCESSING_FILE_NAME));
			QualityGrade qgMin = null;
			// With grade setting 0, qgMin is passed down to every request builder, which then
			// overwrites the requested grade with it. With any other value it stays null and each
			// request keeps the grade of its reservation or work order line.
			if (this.getGenPurchaseReqForGrades() == 0)
                qgMin = pdQualityGrade.getQualityGradeForHighPriority(true, false);
            if (isAUS)
                resetPOBoxQuantityCorrections( stockRoom.getID() );
			Customer customer = null;
			// The customer is loaded whenever an id of 0 or more is given, but it is only shown,
			// and only filters the direct-issue pass, when the id is above 0.
			if ( customerID > -1 ) {
				customer = new Customer(customerID);
				pdCustomer.loadInfo(customer);
			}
			// The stockroom is locked before anything of it is cleared. The clearing and deleting
			// below then run with that lock taken, and a ResourceBusyException from here reaches
			// the generic catch block with its own error text.
			pdStockRoom.lockAndGetUpdateInfo(stockRoom);
			// clear the previous
			pdWorkOrderLine.clearPurchaseRequestInfo(stockRoom.getID());
			
			// get Purchase Requests for the selected stockroom
			// and delete them
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("stockRoom",SelectionCriteria.EQUAL,new Long(stockRoom.getID()),9);
			pdPurchaseRequest.deleteRecords(sc) ;
			
			Iterator it;
			DTOStockReservationPerGrade srpgDto;
			StockReservationPerGrade srpg;
			StockReservationPerGradeExtended srpgExt;			
			WorkOrderLine wol;
			long prevSDIID;
			String prevNewGarment;
			long prevOrderedRemaininQty; 
			long prevSRGAlreadyOrdered;
			ArrayList allSRPG = null;
			ArrayList allWOL = null;
			ArrayList allWOLPicked = null;
			// Decides which stock based pass runs: with work order picking the reservation pass is
			// skipped and picked work orders are used for minimum stock instead.
			boolean useWorkOrderPicking = stockRoom.isUseWorkorderPicking();
			
			// Formatted with the same pattern as createLogFile uses, but here it only appears in
			// the start message and never changes the log name.
			String logMask = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm").format(ABSCalendar.getInstance().getTime());
			
			showMessage(proxyPL, res.getString("Generate_PurchaseRequest")+SPACE+res.getString("msgStarting")+SPACE+logMask);
			showMessage(proxyPL, res2.getString("lblStockRoom") + " :" + TAB + stockRoom.getCode() + TAB + stockRoom.getName());
			showMessage(proxyPL, res2.getString("titleRequestsBasedOn"));
			showMessage(proxyPL, res.getString("msgBased1")+TAB+":"+(isQtyBasedOnMinStock?res.getString("msgYES"):res.getString("msgNO")));
			showMessage(proxyPL, res.getString("msgBased3")+TAB+TAB+":"+(isReservationsOnly?res.getString("msgYES"):res.getString("msgNO")));
			showMessage(proxyPL, res.getString("msgBased2")+TAB+TAB+":"+(isQtyBasedOnDirectWO?res.getString("msgYES"):res.getString("msgNO")));
			if ( supplier != null )
				showMessage(proxyPL, res2.getString("msgSupplier") + TAB + supplier.getName());
			// A single product group is shown by code, several groups by the "multiple" text. An
			// empty list shows nothing.
			if ( productGroups != null && !productGroups.isEmpty() ) {
				ProductGroup pg = null;
				if (productGroups.size() == 1)
					pg = (ProductGroup)productGroups.get(0);
				showMessage(proxyPL, res2.getString("msgProductGroup") + TAB + (pg!=null? ("" + pg.getCode()) : res2.getString("multiple")));
			}
			// Product category 1 means all products, 2 a single Product, 3 a ProductRanking and 4
			// an MRPCode. The object argument is cast to the matching type, so it must be of that
			// type for categories 2 to 4.
			String prod = null;
			if (productCategory == 1)
				prod = res2.getString("msgAllProducts");
			else if (productCategory == 2)
				prod = ((Product)objectAccordingToProductCategory).getCode();
			if (prod != null)
				showMessage(proxyPL, res2.getString("msgProduct") + TAB + prod);
			if (productCategory == 3)
				showMessage(proxyPL, res2.getString("msgProductRanking") + TAB + ((ProductRanking)objectAccordingToProductCategory).getRanking());
			if (productCategory == 4)
				showMessage(proxyPL, res2.getString("msgMRPCode") + TAB + ((MRPCode)objectAccordingToProductCategory).getCode());
			// The work order filters are echoed only for the direct-issue pass, because only that
			// pass applies them. The customer ranking is shown only when no customer was chosen.
			if (isQtyBasedOnDirectWO) {
				if ( customerRanking != null && (customerID <= 0) )
					showMessage(proxyPL, res2.getString("msgCustomerRanking") + TAB + customerRanking.getRanking());
				if ( customerID > 0 )
					showMessage(proxyPL, res.getString("msgForCustomer") + TAB + TAB + ":" + customer.getNumber() + TAB + customer.getName());
				if ( fromWorkOrderNo > 0 )
					showMessage(proxyPL, res.getString("msgFromWOs") + TAB + TAB + ":" + fromWorkOrderNo + SPACE + res.getString("msgTo") + SPACE + toWorkOrderNo);
				if ( referenceNumber != null && !"".equals(referenceNumber.trim()))
					showMessage(proxyPL, res.getString("msgWithRef") + TAB + TAB + ":" + referenceNumber);
				if ( fromNeededDate != null )
					showMessage(proxyPL, res.getString("msgOnlyNeeded") + TAB + TAB + ":" + fromNeededDate);
				if ( productCategory > 0 ) {
					showMessage(proxyPL, res2.getString("msgWearerIndividualWO") + TAB + (isWearerIndividualWO?res.getString("msgYES"):res.getString("msgNO")));
					showMessage(proxyPL, res2.getString("msgSalesWO") + TAB + (isSalesWO?res.getString("msgYES"):res.getString("msgNO")));
				}
			}
			// First report header row. Its column order matches the values that showMessageLine
			// and showMessageLineDebug write for each created request; the SRPG Id column appears
			// only when debugLevel is above 0.
			showMessage(proxyPL, res.getString("msgMessage")
					+TAB+TAB+TAB+TAB+res.getString("msgSupplier")
					+TAB+res.getString("msgProduct")
					+TAB+TAB+res.getString("msgSize")
					+TAB+res.getString("msgGrade")
					+TAB+res.getString("msgActual")
					+SPACE+TAB+res.getString("msgReserved")
					+TAB+res.getString("msgOutst")
					+TAB+res.getString("msgMin")
					+TAB+res.getString("msgOrdered")
					+(debugLevel>0?TAB+"SRPG Id":""));
			// The second header row is padded with one space per character of the localized
			// first-row labels, so its words start under the right columns whatever the language.
			String lineM = "";
			StringBuilder result = new StringBuilder("");
			for (int i = 0; i < res.getString("msgMessage").length(); i++) {
			  ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] { SPACE });
			}
			ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] { TAB+TAB+TAB+TAB });
			ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] { res.getString("msgNumber")+TAB });
			for (int i = 0; i < res.getString("msgProduct").length(); i++) {
			  ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] { SPACE });
			}
			for (int i = 0; i < res.getString("msgSize").length(); i++) {
			  ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] { SPACE });
			}
			ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] { TAB+TAB });
			for (int i = 0; i < res.getString("msgGrade").length(); i++) {
			  ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] { SPACE });
			}
			lineM = result.toString();
			lineM += TAB+TAB+TAB;
			lineM += res.getString("msgOnStock")+SPACE;
			lineM += res.getString("msgViaWO")+TAB+TAB;
			lineM += res.getString("msgPO")+TAB;
			lineM += res.getString("msgStock")+TAB;
			lineM += res.getString("msgQTY")+TAB;
			lineM += (debugLevel>0?TAB+TAB+TAB+TAB:"");
			showMessage(proxyPL,lineM );
			lineM = "";
			result = new StringBuilder("");
			// A separator line of 127 dashes closes the report header.
			for(int i = 0; i < 127; i++) {
			  ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] { "-" });
			}
			lineM = result.toString();
			showMessage(proxyPL,lineM );
			// The overall bar has four units: one after the header, one after each of the three
			// passes.
			proxyPL.setNoOfUnitsBar(4);
			proxyPL.incrementBar();
			
			// The reservation pass needs minimum stock or reservations-only and a stockroom
			// without work order picking. Each selected record is checked against its minimum
			// stock or, in reservations-only mode, against zero economic stock.
			if (( isQtyBasedOnMinStock || isReservationsOnly ) && !useWorkOrderPicking) {
				// get Actual/Reserved/Ordered/Minimum quantities for
				// all products/sizes/grades in this stockroom
				sc = new SelectionCriteria();
				sc.addCondition("stockRoom",SelectionCriteria.EQUAL,new Long(stockRoom.getID()),9);
				sc.addCondition("genPurchaseReqForGrades",SelectionCriteria.EQUAL,new Integer(genPurchaseReqForGrades),9);
				sc.addCondition("excludeCustomerRelated",SelectionCriteria.EQUAL,new Boolean(true),9);
				if ( !stockRoom.isServiceEmblem() )
					sc.addCondition("excludeEmblems",SelectionCriteria.NOT_EQUAL,new Boolean(true),9);
				sc.addCondition("orderBySdiAndPriority",SelectionCriteria.EQUAL, new Boolean(true), 9);
				sc.addCondition("useForPurchReqCalculation",SelectionCriteria.EQUAL,new Boolean(true),9);
				sc.addCondition("loadSupplier",SelectionCriteria.EQUAL, new Boolean(true), 9);
				// The same criteria object is passed to the stock definition id queries below and
				// then to getCollection, so they all see the same filters.
				fromFiltersToSelectionCriteria(supplier, productGroups, productCategory, objectAccordingToProductCategory, sc);
				
                // sdiExt ends up as the list of stock definition ids to keep. Without ranking it
                // is chosen by purchaseType (negative for external and internal, 0 for external
                // only, otherwise internal only). Fixed grade reservation with grade setting 1
                // switches the internal part to the dedicated internal query.
                ArrayList<Long> sdiExt = new ArrayList<Long>();
                if ( !useProductConsumptionRanking ) {
    				// For both supplier kinds under fixed grade reservation, the external and
    				// internal id lists are fetched separately and concatenated, so one list can
    				// hold ids from both queries.
    				if (purchaseType < 0) {//external and internal
    				   if (fixedGradeReservation && genPurchaseReqForGrades==1) {
    					  sdiExt = pdStockReservationPerGrade.getSDIListForPurchasingExternal(0,stockRoom.getID(),genPurchaseReqForGrades,purchaseType,false,sc,isReservationsOnly);
    					  ArrayList sdiInt = pdStockReservationPerGrade.getSDIListForPurchasingInternal(1,stockRoom.getID(),genPurchaseReqForGrades,purchaseType, sc);
    					  sdiExt.addAll(sdiInt);
    				   } else {
                           sdiExt = pdStockReservationPerGrade.getSDIListForPurchasingExternal(-1,stockRoom.getID(),genPurchaseReqForGrades,purchaseType,false,sc,isReservationsOnly);
    			       }
    				} else if (purchaseType == 0) {//only external
                        sdiExt = pdStockReservationPerGrade.getSDIListForPurchasingExternal(0,stockRoom.getID(),genPurchaseReqForGrades,purchaseType,false, sc,isReservationsOnly);
    				} else {//only internal
    			       if (fixedGradeReservation && genPurchaseReqForGrades==1) {
    					  sdiExt = pdStockReservationPerGrade.getSDIListForPurchasingInternal(-1,stockRoom.getID(),genPurchaseReqForGrades,purchaseType, sc);
    				   } else {
                           sdiExt = pdStockReservationPerGrade.getSDIListForPurchasingExternal(-1,stockRoom.getID(),genPurchaseReqForGrades,purchaseType,false,sc,isReservationsOnly);
    			       } 	
    				}
                }
    			// With consumption ranking, the ranking variant of the external query replaces
    			// whatever the branch above would have chosen.
    			if ( useProductConsumptionRanking ) {
    			   sdiExt = pdStockReservationPerGrade.getSDIListForPurchasingExternal(-1,stockRoom.getID(),genPurchaseReqForGrades,purchaseType,true, sc,isReservationsOnly);
    			} // Calculation based on product consumption ranking
				ArrayList srgList = new ArrayList<DTOStockReservationPerGrade>();
				
	            // With ranking, an empty id list means nothing qualifies and the collection query
	            // is skipped, leaving srgList empty. Without ranking the query runs even for an
	            // empty list.
	            if ( !useProductConsumptionRanking || (sdiExt != null && !sdiExt.isEmpty()) ) {
                   srgList = pdStockReservationPerGrade.getCollection(sc,false,false,true,sdiExt);
                }
                // Grouping is never split for the ranking variant. Otherwise the fixed grade
                // setting decides whether internal records of the same item stay separate.
                if ( !useProductConsumptionRanking ) {
                   allSRPG = reorderAndGroupSRGList(srgList,this.fixedGradeReservation);
                } else {
                   allSRPG = reorderAndGroupSRGList(srgList,false);
                }
                // prevSDIID and prevNewGarment track the last processed item and its new or used
                // flag. prevOrderedRemaininQty and prevSRGAlreadyOrdered carry results from one
                // record to the next record of that same item.
                if (allSRPG != null && !allSRPG.isEmpty()) { // make sure something to process
                    prevSDIID = -1;
                    prevNewGarment = "";
                    prevSRGAlreadyOrdered = -1;
                    prevOrderedRemaininQty = 0;
                    proxyPL.setNoOfSubunitsBar(allSRPG.size());
                    for (it = allSRPG.iterator();it.hasNext();) {           
                        srpgDto = (DTOStockReservationPerGrade)it.next();
                        srpg = new StockReservationPerGrade();
                        srpg.fromDTOStockReservationPerGrade(srpgDto);
                        srpgExt = new StockReservationPerGradeExtended(srpg);
                        srpgExt.setIncludedSRG(srpgDto.getIncludedSRG());
                        // Carry-over is reset when the stock definition changes or when the item
                        // switches between new ("N") and used ("U") grades. Quantity left over for
                        // one item or grade class never counts for another.
                        if (prevSDIID!=srpgExt.getStockReservationPerGrade().getStockDefinitionPerItem().getID() || 
                                (prevSDIID==srpgExt.getStockReservationPerGrade().getStockDefinitionPerItem().getID() && prevNewGarment != (srpgExt.getStockReservationPerGrade().getQualityGrade().isNewGarment()?"N":"U"))) {
                            prevOrderedRemaininQty = 0;
                            prevSRGAlreadyOrdered = 0;
                        }
                        // For example, if the previous record of this item returned 3, the next
                        // record treats 3 more units as already ordered.
                        srpgExt.setPrevOrderedRemaining(prevOrderedRemaininQty);
                        // The first reservation id that the previous record skipped as already
                        // covered is offered to this record. If none of this record's own
                        // reservation ids links a work order line,
                        // createPurchaseRequestForSRPGWithPrio can link the lines of that skipped
                        // reservation instead.
                        if (prevSRGAlreadyOrdered > 0) {
                            ArrayList<Long> srgAlredyOrdered = new ArrayList<Long>();    
                            srgAlredyOrdered.add(prevSRGAlreadyOrdered);
                            srpgExt.setSkippedSRGAlreadyOrdered(srgAlredyOrdered);
                        }
                        // Only the minimum-stock builder returns a carry-over quantity; the
                        // slow-mover builder always leaves it at the previous value.
                        if ( !useProductConsumptionRanking ) {
                            prevOrderedRemaininQty = createPurchaseRequestForSRPG(proxyPL, srpgExt,qgMin,purchaseType,isReservationsOnly);
                        } else {
                            createPurchaseRequestForSRPGSlowMovers(proxyPL, srpgExt,qgMin,isReservationsOnly);
                        } 	
                        // Each processed DTO is removed from allSRPG as the loop goes.
                        it.remove();
                        proxyPL.incrementSubUnitsBar();
                        // Recorded after the builder runs, so the next iteration compares against
                        // this record. The builders clear the skipped list when they create a
                        // request, so only records that were covered pass a skipped id on.
                        prevSDIID = srpgExt.getStockReservationPerGrade().getStockDefinitionPerItem().getID();
                        prevNewGarment = (srpgExt.getStockReservationPerGrade().getQualityGrade().isNewGarment()?"N":"U");
                        if (!srpgExt.getSkippedSRGAlreadyOrdered().isEmpty())
                            prevSRGAlreadyOrdered = srpgExt.getSkippedSRGAlreadyOrdered().get(0);
                    }
		        }
			}
			proxyPL.incrementBar();
			// Picked work orders are only considered for minimum-stock generation in stockrooms
			// that use work order picking, which is the exact case the reservation pass excludes.
			if ( isQtyBasedOnMinStock && useWorkOrderPicking ) {
				// Lines are restricted by stockroom, by fixed deliverFrom and origin values, and
				// to the picked and both in-progress work order statuses, plus the user product
				// filters.
				sc = new SelectionCriteria();
				sc.addCondition("stockRoomID",SelectionCriteria.EQUAL,new Long(stockRoom.getID()),9);
				sc.addCondition("deliverFrom",SelectionCriteria.EQUAL,new Long(2),9);
				sc.addCondition("origin",SelectionCriteria.NOT_EQUAL,new Long(7),9);
				ArrayList allowedStatuses = new ArrayList();
				allowedStatuses.add(new Long(statusWOPicked));
				allowedStatuses.add(new Long(statusWOInProgress));
				allowedStatuses.add(new Long(statusWOInProgressWithPriority));
				sc.addCondition("allowedStatuses", SelectionCriteria.EQUAL ,allowedStatuses,9);
				fromFiltersToSelectionCriteria(supplier, productGroups, productCategory, objectAccordingToProductCategory, sc);
				allWOLPicked = pdWorkOrderLine.getWOLForPRGeneration(sc,true);
				long purchaseRequestID;
				if (allWOLPicked != null && !allWOLPicked.isEmpty()) {
					proxyPL.setNoOfSubunitsBar(allWOLPicked.size());
					for (it = allWOLPicked.iterator();it.hasNext();) { 
						wol = (WorkOrderLine)it.next(); 
                        // Each picked line gets its own request or is merged into a matching one.
                        // The returned id is -1 when nothing is left to order.
                        purchaseRequestID = createPurchaseRequestForWOL(proxyPL,stockRoom,wol,true,qgMin);  
						if (purchaseRequestID > 0) {
							// The link from the work order line to the request is written here and
							// not inside createPurchaseRequestForWOL, so a merged request ends up
							// linked from every line that contributed.
							pdWorkOrderLine.updateColumn("WORKORDERLINE", "PURCHASEREQUEST_ID", wol.getID(), purchaseRequestID);
							// In debug mode, any work order line that the DAL reports as linked to
							// this request is written to the database log with the pass number 4
							// as prefix.
							if(this.debugLevel>0) {
								String wrongWOL = pdWorkOrderLine.getLinkedWOLForPurchaseRequest(purchaseRequestID);
								if(wrongWOL != null)
									writeLogToDB("4. Generation Based On Picked Work Orders. pdWorkOrderLine.updateColumn WOL-POL: " + wol.getID() + "--" +purchaseRequestID + "..." + wrongWOL);
							}
						}
						it.remove();
						proxyPL.incrementSubUnitsBar();
					}
				} else { 
					showMessage(proxyPL, res.getString("msgNoWOPicked"));
				}
			}
			proxyPL.incrementBar();
			// The direct-issue pass differs from the picked pass in its deliverFrom value, in
			// using the new status instead of picked, and in the optional customer, number range,
			// reference, date and ranking filters.
			if (isQtyBasedOnDirectWO) {
				long purchaseRequestID;
				sc = new SelectionCriteria();
				sc.addCondition("stockRoomID",SelectionCriteria.EQUAL,new Long(stockRoom.getID()),9);
				sc.addCondition("deliverFrom",SelectionCriteria.EQUAL,new Long(1),9);
				sc.addCondition("origin",SelectionCriteria.NOT_EQUAL,new Long(7),9);
				// Builds a comma list of origin codes from the three work order kind flags. All
				// three set give "1,3,4,6,2". With none set the condition is added with an empty
				// string.
				StringBuilder filterOrigin = new StringBuilder();
				// Wearer individual direct issue work orders
				if (isWearerIndividualWO) {
					filterOrigin.append(1).append(",");
					filterOrigin.append(3).append(",");
					filterOrigin.append(4);
				}
				// Sales individual direct issue work orders
				if (isSalesWO)  {
					if (filterOrigin.length() > 0)
						filterOrigin.append(",");
					filterOrigin.append(6);
				}
				// Pooling work order
				if (isPoolWO)  {
					if (filterOrigin.length() > 0)
						filterOrigin.append(",");
					filterOrigin.append(2);
				}
				sc.addCondition("filterOrigin",SelectionCriteria.EQUAL, filterOrigin.toString(), 9);
				
				// New, in progress and in progress with priority are the statuses that can still
				// need direct-issue stock.
				ArrayList allowedStatuses = new ArrayList();
				allowedStatuses.add(new Long(statusWONew));
				allowedStatuses.add(new Long(statusWOInProgress));
				allowedStatuses.add(new Long(statusWOInProgressWithPriority));
				sc.addCondition("allowedStatuses", SelectionCriteria.EQUAL ,allowedStatuses,9);
				
				// Each filter is added only when a value was given: a customer id above 0, work
				// order numbers above 0, a non-blank reference, a needed date (lines needed on or
				// before it), a customer ranking.
				if ( customerID > 0 )
					sc.addCondition("customer_link_id",SelectionCriteria.EQUAL, new Long(customerID), 9);
				if ( fromWorkOrderNo > 0 )
					sc.addCondition("workOrderNumber",SelectionCriteria.GREATER_OR_EQUAL, new Long(fromWorkOrderNo), 9);
				if ( toWorkOrderNo>0 )
					sc.addCondition("workOrderNumber",SelectionCriteria.LESS_OR_EQUAL, new Long(toWorkOrderNo), 9);
				if ( referenceNumber != null && !"".equals(referenceNumber.trim()))
					sc.addCondition("referenceNumber",SelectionCriteria.EQUAL, referenceNumber, 9);
				if ( fromNeededDate != null )
					sc.addCondition("neededDate",SelectionCriteria.LESS_OR_EQUAL, fromNeededDate, 9);
				if ( customerRanking != null )
					sc.addCondition("filterForCustomerRanking", SelectionCriteria.EQUAL, new Long(customerRanking.getID()), 9 );
				fromFiltersToSelectionCriteria(supplier, productGroups, productCategory, objectAccordingToProductCategory, sc);
				allWOL = pdWorkOrderLine.getWOLForPRGeneration(sc,false);
				if (allWOL != null && !allWOL.isEmpty()) {
					proxyPL.setNoOfSubunitsBar(allWOL.size());
					for (it = allWOL.iterator();it.hasNext();) { 
            			wol = (WorkOrderLine)it.next();       	
						// Same merge-or-create logic as the picked pass, but the open quantity is
						// counted against the filled quantity and booked as direct issue.
						purchaseRequestID = createPurchaseRequestForWOL(proxyPL, stockRoom, wol,false,qgMin);					
						if (purchaseRequestID > 0) {
							pdWorkOrderLine.updateColumn("WORKORDERLINE", "PURCHASEREQUEST_ID", wol.getID(), purchaseRequestID);
							if(this.debugLevel>0) {
							    String wrongWOL = pdWorkOrderLine.getLinkedWOLForPurchaseRequest(purchaseRequestID);
                                if(wrongWOL != null)
                                    writeLogToDB("5. Generation Based On Direct issue Work Orders. pdWorkOrderLine.updateColumn WOL-POL: " + wol.getID() + "--" + purchaseRequestID + "..." + wrongWOL);
				            }
						}
						it.remove();
						proxyPL.incrementSubUnitsBar();
					}
				} else { 
					showMessage(proxyPL, res.getString("msgNoWODirect"));
				}
			}
            // Runs after both work order passes, so the recalculation sees every link written in
            // this run.
            if (isAUS)
                this.recalculatePrWoLinks();
			proxyPL.incrementBar();
			return true;
		} catch (ProcessCancelledException pce) {			
			// don't show the exception
			throw pce;
		} catch (SeqNextValFailure snvfe) {
			// The sequence failure text is shown as is before being rethrown.
			showErrorMessage(proxyPL, snvfe.getMessage());
			throw snvfe;
		} catch (RecordChangedException rcex) {
			// The changed-record message is extended with the user and time of the last update
			// when the exception carries that information, then logged, shown and rethrown.
			String msg = res.getString("recChanged");
			if (rcex.getPOUpdateInfo() != null) {
				String sysUserName = AppServer.getInstance().getSysUserName(rcex.getPOUpdateInfo().getSystemUserID());
				String timeStr = "" + new java.util.Date(rcex.getPOUpdateInfo().getTimestamp().getTime());
				msg += SPACE + res.getString("recChangedBy")+ SPACE + sysUserName +
				SPACE + res.getString("recChangedAt") + SPACE + timeStr;
			}
			ExceptionHandlerServer.handleWithLogOnly(rcex, msg);
			showErrorMessage(proxyPL, msg);
			throw rcex;
		} catch (Exception ex) {
			// Any other failure gets one of two prefixes: the busy-resource one when a lock could
			// not be obtained, the general one otherwise. The exception itself is rethrown
			// unchanged.
			if (ex instanceof ResourceBusyException)
				proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage2")+ex.getMessage());
			else
				proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage1")+ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_PurchaseRequest"));				
			throw ex;
		}
		finally {
			// Closing the log and ending the listener process happen for success and failure
			// alike. A close failure is only logged so that endProcess still runs.
			try {
				if (logProcessing != null)
					logProcessing.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			} 	
			proxyPL.endProcess(session);
		}
	}

    /**
     * Adds the user filters shared by all three passes to the given criteria. Product group ids
     * are joined with commas, for example groups with ids 5 and 8 give "5,8". Category 1 adds no
     * product filter, and categories 2 to 4 add one only when the matching object is non-null.
     */
    private void fromFiltersToSelectionCriteria(Supplier supplier, ArrayList productGroups, int productCategory, Object objectAccordingToProductCategory, SelectionCriteria sc) {
        if ( supplier != null )
            sc.addCondition("filterOnSupplierID",SelectionCriteria.EQUAL,new Long(supplier.getID()),9);
        if ( productGroups != null && !productGroups.isEmpty() ) {
        	StringBuffer str = new StringBuffer();
        	int j = productGroups.size();
        	for (int i=0; i<j; i++)
        		str.append(String.valueOf(((ProductGroup)productGroups.get(i)).getID() + (i<j-1? "," : "")));
        	if ( str.length() > 0 )
        		sc.addCondition("filterOnProductGroupMultiple",SelectionCriteria.EQUAL,str.toString(),9);        	
        }
        switch ( productCategory ) {
	        case 2:
	            if ( objectAccordingToProductCategory != null )
	                sc.addCondition("filterProductID",SelectionCriteria.EQUAL,new Long(((Product)objectAccordingToProductCategory).getID()),9);
	            break;
	        case 3:
	            if ( objectAccordingToProductCategory != null )
	                sc.addCondition("filterProductRankingID",SelectionCriteria.EQUAL,new Long(((ProductRanking)objectAccordingToProductCategory).getID()),9);
	            break;
	        case 4:
	            if ( objectAccordingToProductCategory != null )
	                sc.addCondition("filterMRPCodeID",SelectionCriteria.EQUAL,new Long(((MRPCode)objectAccordingToProductCategory).getID()),9);
	            break;
        }
	}

    // Returns the remaining ordered quantity that is carried over to the next record of the same item.
    private long createPurchaseRequestForSRPG(ProxyCallbackProgressListener proxyPL, StockReservationPerGradeExtended srpgExt, QualityGrade minPrioQuality, int purchaseType,boolean isReservationsOnly) throws ServerArchipelException {
        // Checks one grouped reservation record against its minimum stock and, when short, creates
        // one or two requests for the gap. Economic stock is on stock minus reserved, plus ordered
        // unless in reservations-only mode. The return value is what the caller hands to the next
        // record of the same item as extra ordered quantity. It is 0 for a stockroom that the
        // chosen supplier does not deliver to, even when some remainder was computed earlier.
        PurchaseRequest purchaseRequest = null;
        StockDefinitionPerItem sdpi = srpgExt.getStockReservationPerGrade().getStockDefinitionPerItem();
        pdStockDefinitionPerItem.loadInfo(sdpi);
        pdStockDefinitionPerItem.getAdditionalInformation(sdpi);
        SupplierProduct supplierProduct = null;
        // With DEFPREQSUPPLIERPRIORITY at 0, the supplier product of the item's default supplier
        // is used. Any other value asks the DAL for the supplier product of that priority, and a
        // found one also replaces the supplier used for the quantity queries.
        int prio = this.getDefPReqSupplierPriority();
        if (prio == 0) { // get general Supplier
            supplierProduct = getSupplierProduct(sdpi.getDefaultSupplier().getID(), sdpi.getProduct().getID(), sdpi.getSizeDefinition().getID());
        }
        else // get Supplier by Priority
        {
        	supplierProduct =  pdSupplierProduct.getSuppProdForPurchasingByPrio(sdpi.getID(), prio);            
        }
        Supplier supplier = sdpi.getDefaultSupplier();
        if ( supplierProduct != null )
        	supplier = supplierProduct.getSupplier();
        // On stock and reserved depend on the supplier type because the DAL counts grades
        // differently for internal suppliers under fixed grade reservation.
        long physicalOnStock = getPhysicalOnStock(srpgExt.getStockReservationPerGrade(), supplier.getSupplierType());
        long reserved = getQtyReserved(srpgExt.getStockReservationPerGrade(), supplier.getSupplierType());
        long ordered = getQtyOrdered(srpgExt.getStockReservationPerGrade(), sdpi );   
        // The quantity carried over from the previous record of this item counts as ordered, so
        // one surplus covers several records. Reservations-only mode ignores it.
        if (!isReservationsOnly)
            ordered += srpgExt.getPrevOrderedRemaining();
        long prevOrderedRemaining = 0;
        long qtyReservedAlreadyOrdered = 0;
        // In reservations-only mode, reservations that are already on order count as covered, so
        // only reservations with neither stock nor an order behind them create a request.
        if (isReservationsOnly)
            qtyReservedAlreadyOrdered = getQtyReservedAlreadyOrdered(srpgExt.getStockReservationPerGrade(), supplier.getSupplierType());
        // Example: 10 on stock, 4 reserved and nothing reserved already on order give an economic
        // stock of 6 before orders are added.
        long economicStock = physicalOnStock - reserved + qtyReservedAlreadyOrdered; 
        // Only internal suppliers under fixed grade reservation with grade setting 1 pass a
        // positive stock-plus-ordered total on as the default carry-over. All other cases start
        // from 0.
        if (supplier.getSupplierType() == 1 && this.fixedGradeReservation && this.genPurchaseReqForGrades == 1  
                && ((ordered + economicStock) > 0))
            prevOrderedRemaining = ordered + economicStock;
        // Continuing the example with 3 ordered, economic stock becomes 9. Reservations-only mode
        // compares the 6 against zero instead.
        if (!isReservationsOnly)
            economicStock += ordered;
        // Perhaps less efficient, but here minQty will be read only
        // once for used and once for new grade.
        long minQty = 0;
        // The minimum applies once per item and grade class. The first record of an item takes the
        // new-garment minimum; under grade setting 1 the first used-grade record takes the used
        // minimum instead. Every later record of the item uses 0, so for example a second
        // new-grade record only orders what its own reservations lack.
        if ( !htMinQuantity.containsKey(sdpi.getID()+"Y")) {
            minQty = sdpi.getMinQtyNew();
            htMinQuantity.put(sdpi.getID()+"Y", "Y");
        }
        if ( (!htMinQuantity.containsKey(sdpi.getID()+"N")) && (this.genPurchaseReqForGrades == 1) && (!srpgExt.getStockReservationPerGrade().getQualityGrade().isNewGarment())) {
            // generate 1 purchase Request for used
            minQty = sdpi.getMinQtyUsed();
            htMinQuantity.put(sdpi.getID()+"N", "N");
        } 
        // Covered case: no request. Example: economic stock 15 against a minimum of 12 returns 3
        // for the next record. When the minimum is 0 or not reached, the default carry-over
        // computed above is returned instead.
        if ((!isReservationsOnly && economicStock >= minQty) || (isReservationsOnly && economicStock >= 0)) {
            // A covered record that has reservations and stock left records its own id as skipped,
            // so the main loop can offer it to the next record for linking work order lines.
            if (reserved > 0 && economicStock > 0) // reservation exists and part of it is already covered with the available
                srpgExt.getSkippedSRGAlreadyOrdered().add(srpgExt.getStockReservationPerGrade().getID());
            return ((minQty > 0)&&(economicStock-minQty >= 0)?(economicStock-minQty):prevOrderedRemaining);
        } 
        // In reservations-only mode the request covers just the shortfall below zero. Example:
        // economic stock -4 gives a request for 4.
        if ( isReservationsOnly )
            minQty = 0;
	    long qtyRequestedStock = 0;
	    // Uses the cached setting when it has been read before. Otherwise
	    // getUseReplPurchreqPriority reads it and marks it read.
	    int useReplPrio = isReadUseReplPurchreqPriority ? useReplPurchreqPriority:this.getUseReplPurchreqPriority();	    
	    // Continue here comparing only the WorkOrders that need the Stock on enough various grades,
        // and so make purchase request based on this amount and not based on the minQty
        if (useReplPrio > 0) {
            // With replenishment priority, the shortfall is split: reservations made with priority
            // but not yet ordered get a priority 1 request, and the rest of the shortfall gets a
            // priority 2 request.
            long qtyReservedWithPriority = 0;
            long qtyOrderedWithPriority = 0;
            long qtyNeededForPriority = 0;
            long qtyTotalRequested = 0;
            SelectionCriteria sc = new SelectionCriteria();
            // Only reservations whose inventory trigger matches this fixed value count as reserved
            // with priority.
            sc.addCondition("RC.INVENTORYTRIGGER",SelectionCriteria.EQUAL,new Long(6),9);
            qtyReservedWithPriority = pdWorkOrderLineReservation.getQtyReservedForSRPG(srpgExt.getStockReservationPerGrade().getID(), sc);
            qtyOrderedWithPriority = pdPurchaseOrderLine.getQtyOrderedWithPriorityForSRPG(srpgExt.getStockReservationPerGrade().getID());
            // Example: 5 reserved with priority and 3 ordered with priority give 2 needed. A
            // minimum of 12 against an economic stock of 9 gives 3 requested in total.
            qtyNeededForPriority = qtyReservedWithPriority - qtyOrderedWithPriority;
            qtyTotalRequested = minQty - economicStock;
            //check if stockRoom is linked to supplier
            try {
                // The chosen supplier must be among the stockroom's suppliers. If it is not, an
                // error line names supplier, stockroom, product, size and grade and no request is
                // made. A failure while checking is only logged, and generation goes on as if the
                // supplier had been found.
                StockRoom stockRoom = sdpi.getStockRoom();
                List<StockRoomSupplier> stockRoomSuppliers = pdStockRoom.getAllSuppliers(stockRoom.getID());
                boolean stockRoomSupplierFound = false;
                Iterator<StockRoomSupplier> stockRoomSuppliersIterator = stockRoomSuppliers.iterator();
                while (stockRoomSuppliersIterator.hasNext() && !stockRoomSupplierFound) {
                    StockRoomSupplier stockRoomSupplier = stockRoomSuppliersIterator.next();
                    if (stockRoomSupplier.equals(supplier)) {
                        stockRoomSupplierFound = true;
                    }
                    stockRoomSuppliersIterator.remove(); //early cleanup
                }
                // The equality test compares StockRoomSupplier entries with a Supplier, so the
                // outcome depends on the equals of StockRoomSupplier. The iterator removes each
                // checked entry from the list it got.
                if (!stockRoomSupplierFound) {
                    showErrorMessage(proxyPL, res.getString("msgSupplier") + " " + supplier.getName() + " " + res.getString("msgDoesNotDeliverToStockroom") + " " + stockRoom.getName() + " " + res.getString("msgForProductSizeGrade") + " " + sdpi.getProduct().getCode() + " / " + sdpi.getSizeDefinition().getCode() + " / " + srpgExt.getStockReservationPerGrade().getQualityGrade().getCode() );
                    return 0;                    
                }
            }
            catch (Exception exception) {
                ExceptionHandlerServer.handleWithLogOnly(exception, res.getString("Generate_PurchaseRequest")); 
            }            
            // In the example, 2 needed is at most 3 requested, so 2 go to a priority 1 request and
            // the remaining 1 to a priority 2 request. Either part is skipped when it is 0 or
            // less.
            if (qtyNeededForPriority <= qtyTotalRequested) {
                qtyRequestedStock = qtyNeededForPriority;
                if (qtyRequestedStock > 0) {
	                purchaseRequest = fillPurchaseRequest(proxyPL,sdpi,srpgExt,supplierProduct, qtyRequestedStock,1, getPurchaseRequestType(purchaseType), false);
        			if ( minPrioQuality != null )
        				purchaseRequest.setRequestedGrade(minPrioQuality);	                
	                createPurchaseRequestForSRPGWithPrio(proxyPL, purchaseRequest, physicalOnStock,reserved,ordered,srpgExt,sdpi, false);
                }
                qtyRequestedStock = qtyTotalRequested - qtyNeededForPriority;                
                if (qtyRequestedStock > 0) {
	                purchaseRequest = fillPurchaseRequest(proxyPL,sdpi,srpgExt,supplierProduct, qtyRequestedStock, 2, getPurchaseRequestType(purchaseType), false);
        			if ( minPrioQuality != null )
        				purchaseRequest.setRequestedGrade(minPrioQuality);
	                createPurchaseRequestForSRPGWithPrio(proxyPL, purchaseRequest, physicalOnStock,reserved,ordered,srpgExt, sdpi,false);
                }
            } else {
                // When the priority need exceeds the total shortfall (say 5 against 3), one
                // priority 1 request for the whole 3 is made.
                qtyRequestedStock = qtyTotalRequested;
                purchaseRequest = fillPurchaseRequest(proxyPL,sdpi,srpgExt,supplierProduct, qtyRequestedStock, 1, getPurchaseRequestType(purchaseType), false);
    			if ( minPrioQuality != null )
    				purchaseRequest.setRequestedGrade(minPrioQuality);
                createPurchaseRequestForSRPGWithPrio(proxyPL, purchaseRequest, physicalOnStock,reserved,ordered,srpgExt,sdpi, false);
            }
        } else {
            // Without replenishment priority, one priority 2 request covers the full gap, for
            // example 12 - 9 = 3. A non-zero minimum then clears the carry-over, because this
            // request already brings the item up to its minimum.
            qtyRequestedStock = minQty - economicStock;
	        purchaseRequest = fillPurchaseRequest(proxyPL,sdpi,srpgExt,supplierProduct,qtyRequestedStock,2,getPurchaseRequestType(purchaseType), false);
			if ( minPrioQuality != null )
				purchaseRequest.setRequestedGrade(minPrioQuality);            
            if (minQty > 0)
                prevOrderedRemaining = 0;            
            createPurchaseRequestForSRPGWithPrio(proxyPL, purchaseRequest, physicalOnStock,reserved,ordered,srpgExt, sdpi, false);
        }
        // A new empty list replaces the skipped ids once a request has been made, so the main loop
        // does not pass this record's ids on to the next record.
        srpgExt.setSkippedSRGAlreadyOrdered(new ArrayList<Long>());
        return prevOrderedRemaining;
    }
    
    /**
     * Maps the purchase type selection to the request type stored on the request: 0 gives 2, 1
     * gives 1, and any other value (including the negative "both" selection) gives 0. Slow-mover
     * requests use 3 instead.
     */
    private int getPurchaseRequestType(int purchaseType) {
        if (purchaseType == 0)
            return 2;
        if (purchaseType == 1)
            return 1;
        return 0;
    }
    
    // Creates a purchase request for the open quantity of the work order line,
	// or adds it to an existing matching purchase request
	private long createPurchaseRequestForWOL(ProxyCallbackProgressListener proxyPL, StockRoom stockRoom, WorkOrderLine wol, boolean forPickedWorkOrders, QualityGrade minPrioQuality) throws ServerArchipelException {
		// Open quantity is ordered minus cancelled minus picked (picked pass) or filled (direct
		// pass). Example: 10 ordered, 2 cancelled, 3 filled leaves 5. Nothing is created when that
		// is 0 or less, and -1 is returned.
		long quantityToOrder = (long)wol.getQuantityOrdered() - wol.getQuantityCancelled() -
				(forPickedWorkOrders?wol.getQuantityPicked():wol.getQuantityFilled());
		Supplier supplier;
		if (quantityToOrder<=0)
			return -1;
		
		// An existing purchase order line is subtracted only when its header is in neither the
		// "40" nor the "50" status, it has some cancelled quantity, nothing received, and quantity
		// still open. Example: 8 ordered, 3 cancelled leaves 5 to subtract.
		if (wol.getPurchaseOrderLine()!=null) { // adjust order qty to that existing on the PO
			long statusIDCompleted = AppServer.getInstance().getStatusID("PO", "40", session.getLocale());
			long statusIDCancelled = AppServer.getInstance().getStatusID("PO", "50", session.getLocale());
			
			PurchaseOrderLine pol = wol.getPurchaseOrderLine();
			if ((pol.getPurchaseOrderHeader().getStatus().getID() != statusIDCompleted &&
					pol.getPurchaseOrderHeader().getStatus().getID() != statusIDCancelled &&
					pol.getQuantityCancelled()>0)&&
					(pol.getQuantityReceived()==0)&&
					(pol.getQuantityOrdered()-pol.getQuantityCancelled()>0)) {
				quantityToOrder-=(long)(pol.getQuantityOrdered()-pol.getQuantityCancelled());
			}
		}
		// Filled but not yet picked units are also subtracted. Example in the picked pass: 10
		// ordered, 4 picked gives 6; 5 filled against 4 picked removes 1 more, leaving 5.
		if (wol.getQuantityFilled()>0 && wol.getQuantityFilled()>wol.getQuantityPicked()) {
			quantityToOrder-=(long)(wol.getQuantityFilled()-wol.getQuantityPicked());
		}
		if (quantityToOrder<=0)
			return -1;
			
		// Product and size are loaded first because their codes are used in the report lines and
		// the stock definition lookups below.
		pdProduct.loadInfo(wol.getProduct());
		pdSizeDefinition.loadInfo(wol.getSizeDefinition());
		
		PurchaseRequest purchaseRequest;
		purchaseRequest = new PurchaseRequest();
		purchaseRequest.setStockRoom(stockRoom);
		purchaseRequest.setProduct(wol.getProduct());
		purchaseRequest.setSizeDefinition(wol.getSizeDefinition());
		// As in the reservation pass, qgMin overrides the work order line's own requested grade
		// when grade setting 0 is active.
		if ( minPrioQuality != null )
			purchaseRequest.setRequestedGrade(minPrioQuality);
		else
			purchaseRequest.setRequestedGrade(wol.getRequestedGrade());
		// Only customer-owned work orders carry their customer onto the request. That in turn
		// selects a customer-specific stock definition and keeps the request apart in the
		// getUnique match and in header grouping.
		if ( wol.getWorkOrder().isCustomerOwned() )
			purchaseRequest.setCustomer(wol.getWorkOrder().getCustomer());
		else
			purchaseRequest.setCustomer(null);
		// Supplier precedence: the product's supplier, replaced by the default supplier of the
		// size-level stock definition, or when there is none, by that of the product-level stock
		// definition.
		supplier = wol.getProduct().getSupplier();
		StockDefinitionPerItem stockDefinitionPerItem = getStockDefinitionPerItem(purchaseRequest);
		if (stockDefinitionPerItem != null && stockDefinitionPerItem.getDefaultSupplier() != null) {
			supplier = stockDefinitionPerItem.getDefaultSupplier(); 
		} else {
			stockDefinitionPerItem = getStockDefinitionPerItem(purchaseRequest.getStockRoom(),purchaseRequest.getCustomer(),purchaseRequest.getProduct());
			if (stockDefinitionPerItem != null && stockDefinitionPerItem.getDefaultSupplier() != null) {
				supplier = stockDefinitionPerItem.getDefaultSupplier(); 
			}
		}
		SupplierProduct supplierProduct = null;
		if (supplier!= null) {
			pdSupplier.loadInfo(supplier);
			supplierProduct = getSupplierProduct(supplier.getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID());
		}
		// The copy keeps the supplier product as it was before the validity checks below clear the
		// working reference.
		SupplierProduct supplierProductCopy = supplierProduct!=null?supplierProduct.makeCopy():null;
		purchaseRequest.setSupplier(supplier);
		purchaseRequest.setSupplierProduct(supplierProduct);
		// Supplier number and codes are taken before the supplier may be cleared, so report lines
		// still show the originally chosen supplier number.
		long supplierNumber = purchaseRequest.getSupplier() != null ? purchaseRequest.getSupplier().getSupplierNumber() : 0;
		String productDescr = purchaseRequest.getProduct().getCode();
		String sizeCode = purchaseRequest.getSizeDefinition().getCode();
		boolean isSupplierBelongsStockRoom = false;
		// The supplier counts as belonging to the stockroom when one of the stockroom's supplier
		// entries has the same supplier id.
		if ( supplier != null ) {
			List<StockRoomSupplier> stockRoomSuppliers;
            stockRoomSuppliers = pdStockRoom.getAllSuppliers(stockRoom.getID());
			for ( Iterator itSupplier = stockRoomSuppliers.iterator(); itSupplier.hasNext(); ) {
				StockRoomSupplier srs = (StockRoomSupplier)itSupplier.next();
				if ( srs.getSupplier().getID() == supplier.getID() ) {
					isSupplierBelongsStockRoom = true;
					break;
				}
			}
		}
		Boolean supplierWasActive = null;
		if ( supplierProduct != null )
			supplierWasActive = supplierProduct.isActive(); 
		// Missing, inactive or not linked to the stockroom: the request is left without supplier,
		// so createPurchaseOrders will skip it until a supplier is set, for example through
		// changePurchaseRequestSupplier.
		if ( (supplierProduct == null) || 
			  (!supplierProduct.isActive()) ||
			  (!isSupplierBelongsStockRoom)
		   ) {
			purchaseRequest.setSupplier(null);
			purchaseRequest.setSupplierProduct(null);
			supplierProduct = null;
			supplier = null; //no longer a valid supplier
		}
		// An internal supplier is kept on the request when it is linked to the stockroom of the item
		long stockRoomID = stockDefinitionPerItem != null && stockDefinitionPerItem.getStockRoom() != null ? stockDefinitionPerItem.getStockRoom().getID() :-1;
		if (supplier != null && supplier.getSupplierType() == 1 && stockRoomID != -1)
		{
			// Only an internal supplier linked to the stock definition's stockroom is put back.
			// The supplier product stays cleared.
			boolean internalSupplierStockRoom = pdSupplier.existsStockRoomSupplier(stockRoomID, supplier.getID());
			if (internalSupplierStockRoom)
				purchaseRequest.setSupplier(supplier);
		}
		// Picked lines always get priority 2. Direct-issue lines get 3 when
		// USEREPLPURCHREQPRIORITY is above 0, otherwise 2. This setting is read fresh here instead
		// of from the cached field.
		int priorityToSet = -1;
		if ( forPickedWorkOrders )
			priorityToSet = 2;
		else{
			int useReplPurchReqPriority = -1;
			useReplPurchReqPriority = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"USEREPLPURCHREQPRIORITY");
			if(useReplPurchReqPriority>0){
				priorityToSet = 3;
			}else{
				priorityToSet = 2;
			}
		}
		purchaseRequest.setPriority(priorityToSet); 
		// getUnique looks for an existing request with the same key data. Lines of the same
		// product, size, grade, customer, supplier and priority therefore add up on one request
		// instead of creating several.
		long purchaseRequestID =  pdPurchaseRequest.getUnique(purchaseRequest);
		if (purchaseRequestID > 0) {
			// if exists a PurchaseRequest with the same data of the current WOL,
			// add the WOL info to that record
			purchaseRequest = new PurchaseRequest(purchaseRequestID);
			pdPurchaseRequest.loadInfo(purchaseRequest);
			// Merging adds this line's quantity to the stock or direct issue part, depending on
			// the pass.
			if ( forPickedWorkOrders )
				purchaseRequest.setRequestedStock(purchaseRequest.getRequestedStock()+quantityToOrder);
			else
				purchaseRequest.setRequestedDirectIssue(purchaseRequest.getRequestedDirectIssue()+quantityToOrder); 
			// The earlier of the two needed dates wins, so the merged request keeps the date of
			// its most urgent line.
			if (ABSDateUtils.compareSQLDates(wol.getWorkOrder().getNeededDate(),purchaseRequest.getRequestedDate()) <0)
				purchaseRequest.setRequestedDate(wol.getWorkOrder().getNeededDate());
			
			// The order quantity is recalculated from the new total with minimum order and box
			// rounding, using the supplier product of this line's resolution, which may be null
			// after the checks above.
			long calculatedOrder = getCalculatedOrder(proxyPL,purchaseRequest.getRequestedDirectIssue() + purchaseRequest.getRequestedStock(), supplierProduct, supplierNumber, productDescr, sizeCode);
			purchaseRequest.setCalculatedOrder(calculatedOrder);
			purchaseRequest.setQuantityOrder(calculatedOrder);
			pdPurchaseRequest.storeInfo(purchaseRequest);
			showMessageLine(proxyPL, res.getString("msgUpdatedPurchaseR")+TAB, supplierNumber, productDescr, sizeCode, (purchaseRequest.getRequestedGrade()!=null && purchaseRequest.getRequestedGrade().getCode()!=null)?purchaseRequest.getRequestedGrade().getCode():"");
			return purchaseRequestID;
		} else { // new Purchase Request must be done now
			// A new request starts with this line's needed date and the quantity in the part
			// matching the pass; the other part is 0.
			purchaseRequest.setRequestedDate(wol.getWorkOrder().getNeededDate());			
			if (forPickedWorkOrders) {
				purchaseRequest.setRequestedDirectIssue(0);
				purchaseRequest.setRequestedStock(quantityToOrder);
			} else {
				purchaseRequest.setRequestedDirectIssue(quantityToOrder);
				purchaseRequest.setRequestedStock(0);
			}
			if ((supplierWasActive!=null) && (supplierWasActive==false) && (supplier!=null) && (supplier.getSupplierType()== 0)) {
				supplierProduct = supplierProductCopy;
				purchaseRequest.setSupplier(supplier);
			}			
			// Sets supplier, price, expected delivery and the best price and term flags. The
			// stockroom id passed is that of the stock definition, or -1 without one.
			fillPurchaseRequestFromSupplierProduct(proxyPL,purchaseRequest,supplierProduct,supplier,stockDefinitionPerItem != null && stockDefinitionPerItem.getStockRoom() != null ? stockDefinitionPerItem.getStockRoom().getID() :-1,productDescr,sizeCode);
			
			long calculatedOrder = getCalculatedOrder(proxyPL,purchaseRequest.getRequestedDirectIssue() + purchaseRequest.getRequestedStock(), supplierProduct, supplierNumber, productDescr, sizeCode);
            purchaseRequest.setCalculatedOrder(calculatedOrder);
            purchaseRequest.setQuantityOrder(calculatedOrder);
			purchaseRequest.setID(pdPurchaseRequest.create(purchaseRequest));		
			showMessageLine(proxyPL, res.getString("msgCreatedPurchaseR")+TAB, supplierNumber, productDescr, sizeCode, (purchaseRequest.getRequestedGrade()!=null && purchaseRequest.getRequestedGrade().getCode()!=null)?purchaseRequest.getRequestedGrade().getCode():null);
			return purchaseRequest.getID();
		}
	}
	/**
	 * Writes one created-request report line with the quantities in the column order of the first
	 * header row.
	 */
	private void showMessageLine(ProxyCallbackProgressListener proxyPL, String message, long supplierNumber, String productCode, String sizeCode, String qualityGradeCode,
			long qtyOnStock, long qtyReserved, long qtyPO, long qtyMinStock, long qtyOrdered) {
		showMessage(proxyPL, message+TAB+supplierNumber+TAB+arrangeProductCode(productCode)+TAB+sizeCode+TAB+qualityGradeCode
				+TAB+qtyOnStock+TAB+qtyReserved+TAB+TAB+qtyPO+TAB+qtyMinStock+TAB+qtyOrdered);
	}
	private void showMessageLine(ProxyCallbackProgressListener proxyPL, String message, long supplierNumber, String productCode, String sizeCode, String qualityGradeCode) {
		showMessage(proxyPL, message+TAB+supplierNumber+TAB+arrangeProductCode(productCode)+TAB+sizeCode+TAB+qualityGradeCode);
	}
	/**
	 * The debug variant appends the stock reservation per grade id for the extra header column.
	 */
	private void showMessageLineDebug(ProxyCallbackProgressListener proxyPL, String message, long supplierNumber, String productCode, String sizeCode, String qualityGradeCode,
            long qtyOnStock, long qtyReserved, long qtyPO, long qtyMinStock, long qtyOrdered,long srpgId) {
        showMessage(proxyPL, message+TAB+supplierNumber+TAB+arrangeProductCode(productCode)+TAB+sizeCode+TAB+qualityGradeCode
                +TAB+qtyOnStock+TAB+qtyReserved+TAB+TAB+qtyPO+TAB+qtyMinStock+TAB+qtyOrdered+TAB+srpgId);
    }
	private void showMessageLine(ProxyCallbackProgressListener proxyPL, String message, long supplierNumber, String productCode, String sizeCode) {
		showMessage(proxyPL, message+TAB+supplierNumber+TAB+arrangeProductCode(productCode)+TAB+sizeCode);
	}
    /**
     * Codes of up to 7 characters get an extra tab so the next column lines up with longer codes.
     */
    private String arrangeProductCode(String productCode) {
        if (productCode.length()>7) 
            return productCode;
        return productCode+TAB;
    }
    
	private void fillPurchaseRequestFromSupplierProduct(ProxyCallbackProgressListener proxyPL, PurchaseRequest purchaseRequest, SupplierProduct supplierProduct,Supplier defaultSupplier,long stockRoomID,String productCode, String sizeDefinitionCode) throws ServerArchipelException {
        // Validates the supplier product against the default supplier and fills the supplier
        // fields of the request. External suppliers (type 0) report a missing product, an inactive
        // one (which is then dropped) or a missing price. Internal suppliers (type 1) with a known
        // stockroom keep the product only when the stockroom is linked to them.
        boolean internalSupplierStockRoom = false;
	    if (defaultSupplier != null && defaultSupplier.getSupplierType() == 0) {
            if (supplierProduct == null) {
                if (proxyPL!=null)
                    showErrorMessage(proxyPL, res.getString("msgSupplNotFound")+TAB+defaultSupplier.getSupplierNumber()+TAB+arrangeProductCode(productCode)+TAB+sizeDefinitionCode);
            } else if(!supplierProduct.isActive()) {
                if (proxyPL!=null)
                    showMessageLine(proxyPL,res.getString("msgSupplier")+SPACE+res.getString("msgNotActive")+TAB, defaultSupplier.getSupplierNumber(), productCode, sizeDefinitionCode);
                supplierProduct = null;
            } else if(supplierProduct.getActualPrice() == null) {
                if (proxyPL!=null)
                    showMessageLine(proxyPL,res.getString("msgNoActivePrice"), defaultSupplier.getSupplierNumber(), productCode, sizeDefinitionCode);                
            }
        } else if (defaultSupplier != null && defaultSupplier.getSupplierType() == 1 && stockRoomID != -1) {
            internalSupplierStockRoom = pdSupplier.existsStockRoomSupplier(stockRoomID, defaultSupplier.getID());
            if ( !internalSupplierStockRoom )
            	supplierProduct = null;
        }
		// Without a usable supplier product, the request loses its supplier. Its expected delivery
		// is today plus the default supplier's delivery days, or plus 1 day when those are
		// unknown, and price 0 with both best flags false.
		Date today = new Date(System.currentTimeMillis());
		if (supplierProduct == null) {
			purchaseRequest.setSupplier(null);
			purchaseRequest.setSupplierProduct(null);
			purchaseRequest.setExpectedDeliveryDate(ABSDateUtils.getDatePlusDays(today, defaultSupplier!=null && defaultSupplier.getDeliveryDay()!=null?defaultSupplier.getDeliveryDay().getDays():1));
			purchaseRequest.setPurchasePrice(0);
			purchaseRequest.setBestPrice(false);
			purchaseRequest.setBestTerms(false);
		} else {
			// With a supplier product, its supplier replaces the default one, and delivery days,
			// price and the best price and term flags come from it. A product without actual price
			// gets price 0 and is compared at 0.
			purchaseRequest.setSupplier(supplierProduct.getSupplier());
			purchaseRequest.setSupplierProduct(supplierProduct);
			purchaseRequest.setExpectedDeliveryDate(ABSDateUtils.getDatePlusDays(today, supplierProduct.getDeliveryDay().getDays()));
			double crtPrice = 0;
			if (supplierProduct.getActualPrice()!=null)
				crtPrice = supplierProduct.getActualPrice().getPrice();
			
			ArrayList bestPriceAndDeliveryTerm = isBestPriceAndTerm(crtPrice, supplierProduct.getDeliveryDay().getDays(), purchaseRequest);
			purchaseRequest.setBestPrice(((Boolean)bestPriceAndDeliveryTerm.get(0)).booleanValue());
			purchaseRequest.setBestTerms(((Boolean)bestPriceAndDeliveryTerm.get(1)).booleanValue());
			if (supplierProduct.getActualPrice() != null)
				purchaseRequest.setPurchasePrice(supplierProduct.getActualPrice().getPrice());
			else 
				purchaseRequest.setPurchasePrice(0);
		}
		// When DEFPREQSUPPLIERPRIORITY is 0 and the internal supplier is linked to the stockroom,
		// the stockroom's default supplier is restored, even if the supplier product was from
		// another supplier.
		if (internalSupplierStockRoom && this.getDefPReqSupplierPriority() == 0)
		{	// assign the default supplier of the stockroom
			purchaseRequest.setSupplier(defaultSupplier);
			purchaseRequest.setSupplierProduct(supplierProduct);
		}	
	}


	/**
	 * Raises the requested total to the minimum order quantity and then up to a whole number of
	 * boxes. Example: 7 requested, minimum 10, box 4 gives 10, remainder 2, so 12. Without a
	 * supplier product both values are 1, so the total stays as is. A box quantity of 0 is
	 * reported and aborts with an exception.
	 */
	private long getCalculatedOrder(ProxyCallbackProgressListener proxyPL, long requestedTotal, SupplierProduct supplierProduct, long supplierNr, String productCode, String sizeDefinitionCode) throws ServerArchipelException{
		long minOrderedQty = 1 ;
		long boxQty = 1;
		if (supplierProduct!=null){ //in case no supplierproduct is available, use 1
			minOrderedQty = supplierProduct.getMinOrderQty();
			boxQty = supplierProduct.getBoxQuantity();
			if (boxQty==0){ //in case no boxqty is available, throw exception
				if (proxyPL!=null)
					  showMessageLine(proxyPL, res.getString("msgBoxQtyZ")+". "+res.getString("msgBoxQtyM"), supplierNr, productCode, sizeDefinitionCode);
				throw new ServerArchipelException(res.getString("msgBoxQtyZ")+" "+supplierNr+" "+productCode+" "+sizeDefinitionCode+"."+res.getString("msgBoxQtyM"));
			}
		}
	
		// Negative totals are raised to the minimum first, so the rounding only ever works on a
		// value of at least the minimum order quantity.
		long calculatedOrder =  Math.max(requestedTotal, minOrderedQty);
		long calcModuloQty = calculatedOrder % boxQty;
		  if (calcModuloQty != 0)
			  calculatedOrder = calculatedOrder + boxQty - calcModuloQty;
		return calculatedOrder;
		
	}

    /**
     * Sums quantities on purchase order lines not for direct issue with the status resolved from
     * code "05" for the same product, size and stockroom, with priority below 3. The customer must
     * match for customer-owned items, otherwise it must be empty.
     */
    private long getOrderedInPurchaseOrderLine(StockDefinitionPerItem sdpi) throws ServerArchipelException {
    	SelectionCriteria sc = new SelectionCriteria();
    	sc.addCondition("product",SelectionCriteria.EQUAL,new Long(sdpi.getProduct().getID()),9);
    	sc.addCondition("sizeDefinition",SelectionCriteria.EQUAL,new Long(sdpi.getSizeDefinition().getID()),9);
    	sc.addCondition("status",SelectionCriteria.EQUAL,new Long(statusPOWaitingForApproval),9);
    	sc.addCondition("stockRoom",SelectionCriteria.EQUAL,new Long(sdpi.getStockRoom().getID()),9);
    	sc.addCondition("priority",SelectionCriteria.LESS,new Long(3),9);
    	if( sdpi.isCustomerOwned() && (sdpi.getCustomer() != null) )
    		sc.addCondition("customer",SelectionCriteria.EQUAL,new Long(sdpi.getCustomer().getID()),9);
    	else
    		sc.addCondition("customer",SelectionCriteria.IS_NULL,null,9);    		
    	long sumOrderedNotDirect=pdPurchaseOrderLine.getSumOrderedNotDirect(sc);
    	return sumOrderedNotDirect;
	}

	public SupplierProduct getSupplierProduct(long supplierProductID) throws ServerArchipelException {
		SupplierProduct supplierProduct = null;			
		supplierProduct = pdSupplierProduct.getSupplierProductForPurchasing(supplierProductID);
		return supplierProduct;
	}

	public SupplierProduct getSupplierProduct(long supplierID, long productID, long sizeDefID)  throws ServerArchipelException {
		SupplierProduct obj = null;
		obj = pdSupplierProduct.getSupplierProductForPurchasing(supplierID,productID,sizeDefID);
		return obj;
	}

	/**
	 * Determines if <code>crtPrice</code> is the best price and <code>crtDeliveryDays</code>
	 * the best delivery term for the product and size of the purchase request.
	 * @param crtPrice
	 * @param crtDeliveryDays
	 * @param purchaseRequest
	 * @return list with the best price flag and the best delivery term flag
	 * @throws ServerArchipelException
	 */
	private ArrayList isBestPriceAndTerm(double crtPrice, long crtDeliveryDays, PurchaseRequest purchaseRequest) throws ServerArchipelException {
		long stockRoomID = purchaseRequest.getStockRoom().getID();
		ArrayList bestPriceAndTerm = new ArrayList(2);
		// The request must already have a supplier, product, size and stockroom, since their ids
		// are read directly. The DAL returns two flags: best price first, then best term.
		boolean[] ret = pdSupplierProduct.isBestPriceAndTerm(purchaseRequest.getSupplier().getID(), purchaseRequest.getProduct().getID(),
				 purchaseRequest.getSizeDefinition().getID(), stockRoomID, crtPrice, crtDeliveryDays);
		boolean isBestPrice = ret[0];
		boolean isBestDeliveryTerm = ret[1];
		bestPriceAndTerm.add(new Boolean(isBestPrice));
		bestPriceAndTerm.add(new Boolean(isBestDeliveryTerm));
		return bestPriceAndTerm;
	}

	/**
	 * Returns the first needed date of the work orders for the stock reservation per grade.
	 * 
	 * @return Date
	 */
	private Date getFirstNeededDate(long stockReservationPerGradeID) throws ServerArchipelException {
		// With replenishment priority active, the DAL is told to take it into account when finding
		// the first needed date.
		int useReplPrio = isReadUseReplPurchreqPriority ? useReplPurchreqPriority:this.getUseReplPurchreqPriority();  				
		return pdWorkOrder.getFirstNeededDate(stockReservationPerGradeID , useReplPrio > 0);
	}

	/**
	 * Shows a message on the progress listener and writes the message
	 * to the log file.
	 * 
	 * @param proxyPL
	 * @param message
	 */
	private void showMessage(ProxyCallbackProgressListener proxyPL, String message) {
		// The listener always gets the message. The log file only when open; a write failure there
		// is logged and does not stop generation.
		proxyPL.setMessage(message);
		if (logProcessing != null) {
			try {
				addToLog(logProcessing, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}	
	}

	/**
	 * Shows an error message on the progress listener and writes the
	 * message to the log file.
	 * 
	 * @param proxyPL
	 * @param message
	 */
	private void showErrorMessage(ProxyCallbackProgressListener proxyPL, String message) {
		// Same as showMessage but sets the message as an error on the listener.
		proxyPL.setErrorMessage(message);
		if (logProcessing != null) {
			try {
				addToLog(logProcessing, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * Lines end with carriage return and line feed.
	 */
	private void addToLog(FileWriter fw, String message) throws IOException {
		fw.write(message + NEWLINE);
	}

	/**
	 * Names the file after the current minute. If the previous run took that name, the mask moves
	 * one minute on until it differs, so two runs started in the same minute write to separate
	 * files.
	 */
	private synchronized File createLogFile(String fileName) {
		String logMask;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		Calendar cal = ABSCalendar.getInstance();
		logMask = sdf.format(cal.getTime());

		// a name already used by the previous run is moved one minute further
		while(logMask.equals(lastLogMask)) {
			cal.add(Calendar.MINUTE, 1);
			logMask = sdf.format(cal.getTime());
		}
		// Remembered for the next call, on any instance, since the field is static.
		lastLogMask = logMask;

		fileName = fileName + "_" + logMask +".log";
		String folder = null;
		// Without a configured log folder, the "StockRoom" folder is relative to the working
		// directory. The folder is created before the file is returned.
		if (ABSFolders.getInstance().getLogFolder().length() > 0)
			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "StockRoom";
		else
			folder = "StockRoom";		
		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}

	/**
	 * Finds or creates the open header for the supplier, customer, stockroom and status, writes
	 * the lines under it, and returns the header id. Existing headers get the order amount added
	 * and keep the earlier requested date. Each line then merges into a matching existing line or
	 * is created, its work order lines are pointed at it and its request is removed.
	 */
	private long createORStorePurchaseOrderHeader(Supplier supplier, StockRoom stockRoom, Customer customer,
			double orderAmount, Date dateRequested, ArrayList purchaseOrderLines, int prio, int prioFromRequest) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		PurchaseOrderHeader purchaseOrderHeader = new PurchaseOrderHeader();
		purchaseOrderHeader.setSupplier(supplier);
		purchaseOrderHeader.setCustomer(customer);
		purchaseOrderHeader.setStatus(new Status(statusPOWaitingForApproval));
		purchaseOrderHeader.setStockRoom(stockRoom);
		purchaseOrderHeader.setFinExpDate(null);
				
		// Header type follows the supplier type. Only internal suppliers (non-zero type) get a
		// supplying stockroom.
		int supplierType = supplier.getSupplierType();
		purchaseOrderHeader.setPurchaseorderType(supplierType);
		if(supplierType!=0)
			purchaseOrderHeader.setSupplyingStockroom(supplier.getSupplyingStockroom());
		else
			purchaseOrderHeader.setSupplyingStockroom(null);
		purchaseOrderHeader.setProcessedToWorkOrder(false);			
        purchaseOrderHeader.setDeliveryPointLinkId(null);           
        // The caller's prio replaces the request's priority only when it is not -999 and the
        // request priority is 1 or 2. Example: prio 3 with request priority 2 gives 3; a request
        // priority of 3 is kept as is.
        if(prio!=-999 &&  (1==prioFromRequest || 2==prioFromRequest))
         purchaseOrderHeader.setPriority(prio);
        else
         purchaseOrderHeader.setPriority(prioFromRequest);

		// getUnique returns -1 when no matching header exists, which leads to the creation branch.
		long pohID= pdPurchaseOrderHeader.getUnique(purchaseOrderHeader);
		if (pohID > -1) {
			purchaseOrderHeader.setID(pohID);
			pdPurchaseOrderHeader.loadInfo(purchaseOrderHeader);
			purchaseOrderHeader.setOrderAmount(purchaseOrderHeader.getOrderAmount()+orderAmount);
			if (ABSDateUtils.compareSQLDates(dateRequested,purchaseOrderHeader.getRequestedDate()) <0)
				purchaseOrderHeader.setRequestedDate(dateRequested);
			pdPurchaseOrderHeader.store(purchaseOrderHeader);
		} else {
			// A new header gets today as order date, number 0, the supplier's currency and
			// shipment type, the caller's user as orderer, and -999 users with the maximum date
			// for every not-yet-done step (export, approval, confirmation, receiving, cancelling).
			purchaseOrderHeader.setOrderDate(today);
			purchaseOrderHeader.setPurchaseOrderNumber(0);
			purchaseOrderHeader.setBusinessUnit(session.getCurrentBusinessUnit());
			purchaseOrderHeader.setRequestedDate(dateRequested);
			purchaseOrderHeader.setOrdertype(0);
			purchaseOrderHeader.setExportDate(ABSDateUtils.getABSMaxDate());
			purchaseOrderHeader.setExportUser_id(-999);
			purchaseOrderHeader.setExportBatchnumber(-999);
			purchaseOrderHeader.setApprovalDate(ABSDateUtils.getABSMaxDate());
			purchaseOrderHeader.setApprovalUser_id(-999);
			purchaseOrderHeader.setConfirmDate(ABSDateUtils.getABSMaxDate());
			purchaseOrderHeader.setConfirmedUser_id(-999);
			purchaseOrderHeader.setFirstReceivingDate(ABSDateUtils.getABSMaxDate());
			purchaseOrderHeader.setLastReceivingDate(ABSDateUtils.getABSMaxDate());
			purchaseOrderHeader.setCurrency(supplier.getCurrency());
			purchaseOrderHeader.setOrigin(1);
			purchaseOrderHeader.setCancelDate(ABSDateUtils.getABSMaxDate());
			purchaseOrderHeader.setCancelUser_id(-999);
			purchaseOrderHeader.setOrderAmount(orderAmount);
			purchaseOrderHeader.setOrderUser_id(session.getSysUserProfile().getID());
			purchaseOrderHeader.setShipmentType(supplier.getShipmentType());
			purchaseOrderHeader.setID(pdPurchaseOrderHeader.create(purchaseOrderHeader));
			purchaseOrderHeader.setRemark((supplier.getOrderFormRemark()));
		}
		// Lines are linked to the header first because existsPOL matches on the header as well.
		for (Iterator it = purchaseOrderLines.iterator();it.hasNext();) {
			PurchaseOrderLine purchaseOrderLine = (PurchaseOrderLine)it.next();
			purchaseOrderLine.setPurchaseOrderHeader(purchaseOrderHeader);
			// A matching line takes the added ordered, stock and direct-issue quantities, and the
			// new line object takes its id, so the work order updates below point at the merged
			// line.
			long existsPOL=garmentService.existsPOL(purchaseOrderLine);
			if (existsPOL > -1){
				PurchaseOrderLine returnedPOL = new PurchaseOrderLine(existsPOL);
				pdPurchaseOrderLine.load(returnedPOL);
				returnedPOL.setQuantityOrdered(returnedPOL.getQuantityOrdered()+ purchaseOrderLine.getQuantityOrdered());
				returnedPOL.setQuantityOrderedStock(returnedPOL.getQuantityOrderedStock() + purchaseOrderLine.getQuantityOrderedStock());
				returnedPOL.setQuantityOrderedDirrectIssue(returnedPOL.getQuantityOrderedDirrectIssue() + purchaseOrderLine.getQuantityOrderedDirrectIssue());
				pdPurchaseOrderLine.store(returnedPOL);
				purchaseOrderLine.setID(returnedPOL.getID());
			}else
				purchaseOrderLine.setID(pdPurchaseOrderLine.create(purchaseOrderLine));

			// Both work order line updates are keyed by the request id. The request is removed
			// only after them, since afterwards that id no longer exists.
			pdWorkOrderLine.updatePurchaseOrderLine(purchaseOrderLine.getPurchaseRequestID(),
					purchaseOrderLine.getID());
			pdWorkOrderLine.updateWOLPurchaseOrderLine(purchaseOrderLine.getPurchaseRequestID(),
			        purchaseOrderLine.getID());

			// Delete the Purchase Request once its Purchase Order Line is created
			pdPurchaseRequest.remove(purchaseOrderLine.getPurchaseRequestID());
		}
		// With AUTOMPROCINTPO at 2, internal orders are approved at once after their lines exist,
		// with the confirm date reset to the maximum date first.
		int useAutomProcIntPO=0;
	    useAutomProcIntPO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"AUTOMPROCINTPO");
		if ( useAutomProcIntPO == 2 && purchaseOrderHeader.getPurchaseorderType() == 1 ) {
			purchaseOrderHeader.setConfirmDate(ABSDateUtils.getABSMaxDate());
			garmentService.approveInternalPurchaseOrder(purchaseOrderHeader);
		}
		return purchaseOrderHeader.getID();
	}
	/**
	 * Creates purchase orders from <code>purchaseRequests</code>, one header per
	 * supplier and customer.
	 * @param purchaseRequests
	 * @param prio
	 * @return the created or updated purchase order headers
	 * @throws ServerArchipelException
	 */
    @AbsTransactional(doCommit=true,propagation=AbsPropagation.REQUIRES_NEW)
    public ArrayList createPurchaseOrders(ArrayList purchaseRequests, int prio) throws ServerArchipelException {
		// Returns an empty list for null input. The sort modifies the caller's list in place.
		ArrayList ret = new ArrayList();
		long pohID = -1;
		if (purchaseRequests == null)
			return ret;
		Collections.sort(purchaseRequests,new PRComparator());

		PurchaseRequest purchaseRequest;
		PurchaseRequest previousPurchaseRequest;
		HashMap qtysToOrderPerProductSupplier = new HashMap();
		Customer previousCustomer = null;
		Supplier previousSupplier = null;
		Iterator it;
		PurchaseOrderLine purchaseOrderLine = null;
		PurchaseOrderHeader poh;
		purchaseRequest = null;
		previousPurchaseRequest = null;
		StringBuilder msgSkippedLines = new StringBuilder("");		
		double orderAmount = 0;
		Date dateRequested = null;
		ArrayList purchaseOrderLines = new ArrayList();
		String msg;
		double totalQtyToOrderPerSupplProduct;
		IPOPrice obj;
		Date today = new Date(System.currentTimeMillis());
		// First pass: totals the order quantity per active supplier product over all requests, so
		// the volume discount price later depends on the whole run's quantity for that product and
		// not on a single request.
		for (it = purchaseRequests.iterator(); it.hasNext();) {
			purchaseRequest = (PurchaseRequest) it.next();
			dateRequested = purchaseRequest.getExpectedDeliveryDate();
			if (dateRequested == null || ABSDateUtils.compareSQLDates(dateRequested,ABSDateUtils.getABSMaxDate()) == 0)
				dateRequested=ABSDateUtils.getDatePlusDays(today,1);
			if (purchaseRequest.getSupplier() == null)
				continue;
			SupplierProduct supplierProduct = null;
			if (purchaseRequest.getSupplierProduct() != null)
				supplierProduct = getSupplierProduct(purchaseRequest.getSupplierProduct().getID());
			else
				supplierProduct = getSupplierProduct(purchaseRequest.getSupplier().getID(), purchaseRequest.getProduct().getID(), purchaseRequest.getSizeDefinition().getID());
			if (supplierProduct != null && supplierProduct.isActive()) {
                totalQtyToOrderPerSupplProduct = purchaseRequest.getQuantityOrder();
				if (qtysToOrderPerProductSupplier.containsKey(supplierProduct)) {
					totalQtyToOrderPerSupplProduct+=((Double)qtysToOrderPerProductSupplier.get(supplierProduct)).doubleValue();
					qtysToOrderPerProductSupplier.remove(supplierProduct);
				}
				qtysToOrderPerProductSupplier.put(supplierProduct,totalQtyToOrderPerSupplProduct);
			}				
		}
		previousSupplier = null;
		purchaseRequest = null;    		
		// Second pass: walks the sorted requests and flushes a header whenever supplier or
		// customer changes from the previous request. Lines are collected in purchaseOrderLines
		// and the amount in orderAmount until the flush.
		for (it = purchaseRequests.iterator(); it.hasNext();) {
			msg = null;
			previousPurchaseRequest = purchaseRequest;
			if (purchaseRequest != null) {
				previousSupplier = purchaseRequest.getSupplier();
				previousCustomer = purchaseRequest.getCustomer();
			}
			purchaseRequest = (PurchaseRequest) it.next();
			
			// A flush happens only when a previous supplier exists and the current request has no
			// supplier, another supplier, or a different customer; a null and a non-null customer
			// count as different.
			if (previousSupplier != null
			    && ((purchaseRequest.getSupplier() == null)
			        || !purchaseRequest.getSupplier().equals(previousSupplier)
			        || (purchaseRequest.getCustomer() == null && previousCustomer != null)
			        || (purchaseRequest.getCustomer() != null && previousCustomer == null)
			        || (purchaseRequest.getCustomer() != null && previousCustomer != null && !purchaseRequest.getCustomer().equals(previousCustomer)))
			        ) {
				// The lines are written with the previous group's supplier and customer but with
				// this request's stockroom and priority.
				pohID = createORStorePurchaseOrderHeader(previousSupplier, purchaseRequest.getStockRoom(), previousCustomer, orderAmount, dateRequested, purchaseOrderLines, prio, purchaseRequest.getPriority());
				poh = new PurchaseOrderHeader(pohID);				
				poh.setPurchaseorderType(previousSupplier.getSupplierType());
				ret.add(poh);
				orderAmount = 0;
				dateRequested = null;
				purchaseOrderLines = new ArrayList();
			}
			// Requests without supplier never produce a line. Because the comparator sorts them in
			// an undefined place, they can also trigger a flush of the group before them.
			if (purchaseRequest.getSupplier() == null)
				continue;
			// The currency is loaded once per supplier change; its decimals are needed for the
			// order amount.
			if (previousSupplier == null || !purchaseRequest.getSupplier().equals(previousSupplier))
				pdCurrency.loadInfo(purchaseRequest.getSupplier().getCurrency());
			SupplierProduct supplierProduct = null;
			if (purchaseRequest.getSupplierProduct() != null)
				supplierProduct = getSupplierProduct(purchaseRequest.getSupplierProduct().getID());
			else
				supplierProduct = getSupplierProduct(purchaseRequest.getSupplier().getID(), purchaseRequest.getProduct().getID(), purchaseRequest.getSizeDefinition().getID());
			// External requests with a missing or inactive supplier product are skipped and their
			// message collected. Internal ones go on, because their price comes from the internal
			// supplier product looked up below.
			if (supplierProduct == null || !supplierProduct.isActive()) {
				if (supplierProduct == null) {
					msg = res.getString("msgSupplNotFound")
							+ SPACE + purchaseRequest.getSupplier().getSupplierNumber() + SPACE + purchaseRequest.getSupplier().getName() + SPACE + res.getString("msgProduct") + SPACE + purchaseRequest.getProduct().getCode();
					ExceptionHandlerServer.addToLog(msg);
				} else if(!supplierProduct.isActive()) {
					msg = res.getString("msgSupplier") + SPACE + purchaseRequest.getSupplier().getSupplierNumber() + SPACE + purchaseRequest.getSupplier().getName() + SPACE + res.getString("msgProduct") + SPACE + purchaseRequest.getProduct().getCode()+SPACE+res.getString("msgNotActive");
					ExceptionHandlerServer.addToLog(msg);
				}
				if(purchaseRequest.getSupplier().getSupplierType() == 0) {
					if (msg != null) {
						msgSkippedLines.append(msg);
						msgSkippedLines.append("\n");
					}
					continue;
				}
			}
			// Volume discount prices current today are loaded so getVolumeDiscountPriceForQuantity
			// can pick the price for the total quantity.
			if ( supplierProduct != null )
				supplierProduct.setAllVolumeDiscountPrices(pdVolumeDiscountPrice.loadAll(supplierProduct.getID(), new Date(System.currentTimeMillis()),true,false));
			// Keep the earliest expected delivery date
			if(dateRequested==null || ABSDateUtils.compareSQLDates(dateRequested,purchaseRequest.getExpectedDeliveryDate()) >0) {				
				dateRequested=purchaseRequest.getExpectedDeliveryDate();
				if(ABSDateUtils.compareSQLDates(dateRequested,ABSDateUtils.getABSMaxDate()) == 0)
					dateRequested=ABSDateUtils.getDatePlusDays(today,1);
			}
			purchaseOrderLine = new PurchaseOrderLine();
			int supplierType = purchaseRequest.getSupplier().getSupplierType();
			purchaseOrderLine.setProduct(purchaseRequest.getProduct());
			purchaseOrderLine.setSizeDefinition(purchaseRequest.getSizeDefinition());
			// External lines always order the high-priority grade. Internal lines carry the grade
			// the request asked for.
			if(supplierType==0)
				purchaseOrderLine.setQualityGrade(pdQualityGrade.getQualityGradeForHighPriority(true,false));
			else
				purchaseOrderLine.setQualityGrade(purchaseRequest.getRequestedGrade());
			purchaseOrderLine.setLastReceiveDate(ABSDateUtils.getABSMaxDate());
			// Quantities are cast to int, so values above the int range wrap around.
			purchaseOrderLine.setQuantityOrdered((int)purchaseRequest.getQuantityOrder());
			purchaseOrderLine.setQuantityOrderedStock((int)purchaseRequest.getRequestedStock());
			purchaseOrderLine.setQuantityOrderedDirrectIssue((int)purchaseRequest.getRequestedDirectIssue());
			purchaseOrderLine.setQuantityReceived(0);
			purchaseOrderLine.setQuantityCancelled(0);			
			purchaseOrderLine.setQuantityConfirmed(0);
			totalQtyToOrderPerSupplProduct = 0;
			if (qtysToOrderPerProductSupplier.containsKey(supplierProduct))
				totalQtyToOrderPerSupplProduct+=((Double)qtysToOrderPerProductSupplier.get(supplierProduct)).doubleValue();
			
			purchaseOrderLine.setConfirmedDate(ABSDateUtils.getABSMaxDate());
			purchaseOrderLine.setConfirmationUser_id(-999);
			purchaseOrderLine.setDbFlag('I');
			purchaseOrderLine.setPurchaseRequestID(purchaseRequest.getID());
			// The tax code "T" is set only when the financial interface module is present.
			String taxCode = (this.hasFinInterfacePos())?"T":null;
			purchaseOrderLine.setTaxCode(taxCode);
			purchaseOrderLine.setFinExpDate(null);
			purchaseOrderLine.setFinExpQtyOrdered(0);
			purchaseOrderLine.setFinExpQtyCancelled(0);
                            
			// External: price by volume discount and the additional info from the SupplierProduct.
			// Internal: the info of the internal SupplierProduct of the stockroom.
			if(supplierType==0) {
				// The price tier is chosen by the run-wide total for this supplier product.
				// Example: two requests of 30 and 20 are priced at the tier for 50. Without a tier
				// the price is 0 and a message is logged.
				obj = supplierProduct.getVolumeDiscountPriceForQuantity(totalQtyToOrderPerSupplProduct, false);
				if (obj != null)
					purchaseOrderLine.setPurchasePrice(obj.getPrice());
				else {
					ExceptionHandlerServer.addToLog(res.getString("msgNoActivePrice")	+ SPACE + purchaseRequest.getSupplier().getSupplierNumber() + SPACE + purchaseRequest.getSupplier().getName() + SPACE + res.getString("msgProduct") + SPACE + purchaseRequest.getProduct().getCode());
					purchaseOrderLine.setPurchasePrice(0);
				}
				purchaseOrderLine.setUniqueitem(supplierProduct.isUnique());
				purchaseOrderLine.setRemark(supplierProduct.getRemark());
				purchaseOrderLine.setTurnoverGroup(supplierProduct.getTurnoverGroup());
				purchaseOrderLine.setPacking(supplierProduct.getPacking());
				purchaseOrderLine.setSupplierProductCode(supplierProduct.getSupplierProductCode());
				purchaseOrderLine.setSupplierSizeCode(supplierProduct.getSupplierSizeCode());
			} else {
				// Internal lines need the internal supplier product for this stockroom. Without
				// one, the line is skipped with a message that ends up on the last header as
				// internal remark.
				supplierProduct = getSupplierProductInternal(purchaseRequest.getSupplier().getID(),purchaseRequest.getProduct().getID(), purchaseRequest.getSizeDefinition().getID(), purchaseRequest.getStockRoom().getID());
				if (supplierProduct==null) {
					msg = res.getString("msgSize") + SPACE + purchaseRequest.getSizeDefinition().getCode() +SPACE + res.getString("msgNotDefined") + SPACE + res.getString("msgProduct") + SPACE + purchaseRequest.getProduct().getCode() + " . " + res.getString("msgPONoteCreated");
					ExceptionHandlerServer.addToLog(msg);
					msgSkippedLines.append(msg);
					msgSkippedLines.append("\n");
					continue;
				} else {
					purchaseOrderLine.setSupplierProductCode(supplierProduct.getSupplierProductCode());
					purchaseOrderLine.setSupplierSizeCode(supplierProduct.getSupplierSizeCode());
					purchaseOrderLine.setPurchasePrice(supplierProduct.getActualPrice().getPrice());
					purchaseOrderLine.setTurnoverGroup(null);
					purchaseOrderLine.setPacking(0);
					purchaseOrderLine.setUniqueitem(supplierProduct.isUnique());
					purchaseOrderLine.setRemark(supplierProduct.getRemark());
					// Market Segment not part of anything, so retrieve default one
					if(this.hasERPINTEGRATION()) {
						SelectionCriteria sc = new SelectionCriteria();
						sc.addCondition("DEFAULTFORINTPO",SelectionCriteria.EQUAL, Boolean.TRUE, 9 );
						ArrayList defaultMarketSegment = pdMarketSegment.getCollection(sc);
						// if a default market segment exists it is set, otherwise it stays null
						if ( (defaultMarketSegment != null) && !defaultMarketSegment.isEmpty()) {
						    purchaseOrderLine.setMarketSegment((MarketSegment)defaultMarketSegment.get(0));
						}
					}
					// For slow-mover requests (type 3), the line is flagged unique when a unique
					// work order line is linked to the request.
					if ( purchaseRequest.getRequestType() == 3 ) { 
	                    boolean existsUniqueWOL = pdWorkOrderLine.existsUniqueWorkOrderLineForPR(purchaseRequest.getID());
	                    if ( existsUniqueWOL ) 
	                        purchaseOrderLine.setUniqueitem(true);					    
					}
				}
			}
			purchaseOrderLines.add(purchaseOrderLine);
			// Each line's amount is rounded to the currency's invoice decimals before it is added.
			// Example: 3 units at 2.005 with 2 decimals add 6.02 or 6.01 depending on the rounding
			// mode of ABSNumberUtils.round.
			orderAmount +=	ABSNumberUtils.round(purchaseRequest.getQuantityOrder()	* purchaseOrderLine.getPurchasePrice(),	purchaseRequest.getSupplier().getCurrency().getInvoiceAmountDecimals());
		}
		// The last group is flushed here with the last request's own supplier, customer, stockroom
		// and priority. Only this final header gets the supplier set and the collected
		// skipped-line messages as internal remark.
		if (purchaseRequest != null && purchaseRequest.getSupplier() != null) {
			if(dateRequested==null || ABSDateUtils.compareSQLDates(dateRequested,purchaseRequest.getExpectedDeliveryDate())>0) {				
				dateRequested=purchaseRequest.getExpectedDeliveryDate();
				if(ABSDateUtils.compareSQLDates(dateRequested,ABSDateUtils.getABSMaxDate()) == 0)
					dateRequested=ABSDateUtils.getDatePlusDays(today,1);
			}
			pohID = createORStorePurchaseOrderHeader(purchaseRequest.getSupplier(), purchaseRequest.getStockRoom(), purchaseRequest.getCustomer(), orderAmount, dateRequested, purchaseOrderLines, prio, purchaseRequest.getPriority());
			poh = new PurchaseOrderHeader(pohID);
			poh.setSupplier(purchaseRequest.getSupplier());
			poh.setPurchaseorderType(purchaseRequest.getSupplier().getSupplierType());
			if (!msgSkippedLines.toString().isEmpty())
				poh.setInternalRemark(msgSkippedLines.toString());
			ret.add(poh);
		}
		return ret;
	}
	/**
	 * Switches a stored request to another supplier product: it is loaded and locked, the supplier
	 * fields and price are refilled, the order quantity is rounded again and the request is
	 * stored. supplierProduct must not be null, since its supplier is read directly.
	 */
	public	void changePurchaseRequestSupplier(PurchaseRequest purchaseRequest, SupplierProduct supplierProduct) throws ServerArchipelException {
		pdPurchaseRequest.loadInfo(purchaseRequest);
		pdPurchaseRequest.lockAndGetUpdateInfo(purchaseRequest);
		if (purchaseRequest.getSupplier() != null) {
			pdSupplier.loadInfo(purchaseRequest.getSupplier());
			// Moving from an internal to an external supplier resets the requested grade to the
			// high-priority grade, matching what createPurchaseOrders orders from external
			// suppliers.
			if (purchaseRequest.getSupplier().getSupplierType() == 1) {
				if (supplierProduct.getSupplier().getSupplierType() == 0)
					purchaseRequest.setRequestedGrade(pdQualityGrade.getQualityGradeForHighPriority(true,false));				
			}
		}
		purchaseRequest.setSupplier(supplierProduct.getSupplier());
		purchaseRequest.setSupplierProduct(supplierProduct);
		// With no default supplier and no stockroom id, only the supplier product itself is used,
		// so the validity checks for external and internal suppliers are skipped.
		fillPurchaseRequestFromSupplierProduct(null, purchaseRequest, supplierProduct,null,-1,null,null);
		long calculatedOrder = getCalculatedOrder(null,purchaseRequest.getRequestedDirectIssue() + purchaseRequest.getRequestedStock(), 
				  supplierProduct, (purchaseRequest.getSupplier()!=null?purchaseRequest.getSupplier().getSupplierNumber():0), 
				  (purchaseRequest.getProduct()!=null?purchaseRequest.getProduct().getCode():""), null);
		purchaseRequest.setQuantityOrder(calculatedOrder);
		purchaseRequest.setCalculatedOrder(calculatedOrder);
		purchaseRequest.setSupplier(supplierProduct.getSupplier());
		// A supplier product without a positive id is stored as no link, while the supplier is
		// kept.
		purchaseRequest.setSupplierProduct(supplierProduct.getID()>0?supplierProduct:null);
		pdPurchaseRequest.store(purchaseRequest);
	}

	public StockDefinitionPerItem getStockDefinitionPerItem(PurchaseRequest purchaseRequest) throws ServerArchipelException {
		return getStockDefinitionPerItem(purchaseRequest.getStockRoom(), purchaseRequest.getCustomer(), purchaseRequest.getProduct(), purchaseRequest.getSizeDefinition());
	}
	
	/**
	 * Looks the stock definition up by stockroom, product, size, customer and customer-owned flag.
	 * A null customer searches with a null customer id and "N"; any customer with "Y". No match,
	 * either by exception or by an id of -1 or lower, gives null.
	 */
	public StockDefinitionPerItem getStockDefinitionPerItem(	StockRoom stockRoom, Customer customer, Product product, SizeDefinition sizeDefinition) throws ServerArchipelException {
		Long myCustomerID = null;
		boolean customerOwned = false;
		if (customer != null) {			
			myCustomerID = new Long(customer.getID());
			customerOwned = true;
		}
		String[] fieldNames = {"STOCKROOM_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "CUSTOMER_ID","CUSTOMEROWNED" };
		Object[] values = { 	new Long(stockRoom.getID()), 
				                new Long(product.getID()), 
				                new Long(sizeDefinition.getID()), 
				                myCustomerID, (customerOwned? "Y" : "N") };
		long stockDefinitionPerItemID = -1;
		try {
			stockDefinitionPerItemID = HelperService.getIDByCode("STOCKDEFINITIONPERITEM", "STOCKDEFINITIONPERITEM_ID",5, fieldNames, values);
		} catch (ExhaustedResultSetException erse) {
			return null;
		}		
		if (stockDefinitionPerItemID > -1) {
			StockDefinitionPerItem stockDefinitionPerItem = new StockDefinitionPerItem(stockDefinitionPerItemID);
			pdStockDefinitionPerItem.loadInfo(stockDefinitionPerItem);
			return stockDefinitionPerItem;
		}
		return null;
	}

	/**
	 * Same lookup without the size, used as product-level fallback when no size-specific
	 * definition exists.
	 */
	public StockDefinitionPerItem getStockDefinitionPerItem(StockRoom stockRoom, Customer customer, Product product) throws ServerArchipelException {
		Long myCustomerID = null;
		boolean customerOwned = false;
		if (customer != null) {			
			myCustomerID = new Long(customer.getID());
			customerOwned = true;
		}
		String[] fieldNames = {"STOCKROOM_ID", "PRODUCT_ID", "CUSTOMER_ID","CUSTOMEROWNED" };
		Object[] values = { 	new Long(stockRoom.getID()), 
				                new Long(product.getID()), 
				                myCustomerID, (customerOwned? "Y" : "N") };
		long stockDefinitionPerItemID = -1;
		try {
			stockDefinitionPerItemID = HelperService.getIDByCode("STOCKDEFINITIONPERITEM", "STOCKDEFINITIONPERITEM_ID",4, fieldNames, values);
		} catch (ExhaustedResultSetException erse) {
			return null;
		}		
		if (stockDefinitionPerItemID > -1) {
			StockDefinitionPerItem stockDefinitionPerItem = new StockDefinitionPerItem(stockDefinitionPerItemID);
			pdStockDefinitionPerItem.loadInfo(stockDefinitionPerItem);
			return stockDefinitionPerItem;
		}
		return null;
	}
	
	/**
	 * Lists the supplier products matching sc and marks as preferred the one of the stock
	 * definition's default supplier. Without a stock definition every product with a supplier is
	 * preferred. Any failure is handled and gives null instead of a list.
	 */
	public ArrayList<SupplierProduct> getSupplierProductsPreferedFilled(SelectionCriteria sc,StockRoom stockRoom, Customer customer,Product product, SizeDefinition sizeDefinition) throws ServerArchipelException{
		ArrayList<SupplierProduct> newAllSupplierProducts=new ArrayList<SupplierProduct>();
		try{
			StockDefinitionPerItem stockDefinitionPerItem=getStockDefinitionPerItem(stockRoom, customer, product, sizeDefinition);
			ArrayList<SupplierProduct > allSupplierProducts=pdSupplierProduct.getCollectionForSupplierType(sc);						
			Iterator<SupplierProduct> it=allSupplierProducts.iterator();
			while (it.hasNext()) {
				SupplierProduct supplierProduct = it.next();
				// With a stock definition, its default supplier must be non-null, since equals is
				// called on it.
				boolean isPreferedSupplier=(stockDefinitionPerItem!=null && stockDefinitionPerItem.getDefaultSupplier().equals(supplierProduct.getSupplier())) || (stockDefinitionPerItem==null && supplierProduct.getSupplier()!=null);
				
				if(supplierProduct.getSupplier().getCurrency()!=null){
					pdCurrency.loadInfo(supplierProduct.getSupplier().getCurrency());
				}
				supplierProduct.setPreferedSupplier(isPreferedSupplier);
				newAllSupplierProducts.add(supplierProduct);
			}
			return  newAllSupplierProducts;
		} catch (Exception e){			
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}	
	/**
	 * Orders requests by supplier id and, for the same supplier, by customer id with -1 for no
	 * customer, so each supplier and customer pair forms one consecutive run for
	 * createPurchaseOrders.
	 */
	static class PRComparator implements Comparator {

		public int compare(Object obj1, Object obj2) {
			PurchaseRequest purchaseRequest1 = (PurchaseRequest)obj1;
			PurchaseRequest purchaseRequest2 = (PurchaseRequest)obj2;
			// A pair with a missing supplier always compares as -1, whichever side is null.
			if (purchaseRequest1.getSupplier() == null || purchaseRequest2.getSupplier() == null)
				return -1;
			long supplierID1 = purchaseRequest1.getSupplier().getID();
			long supplierID2 = purchaseRequest2.getSupplier().getID();
            if ( supplierID1 == supplierID2 ) {
            	long customerID1 = -1;
                long customerID2 = -1;
                if ( purchaseRequest1.getCustomer() != null )
                	customerID1 = purchaseRequest1.getCustomer().getID();
                if ( purchaseRequest2.getCustomer() != null )
                	customerID2 = purchaseRequest2.getCustomer().getID();
                return Long.compare(customerID1,customerID2);
            } else
                return Long.compare(supplierID1, supplierID2);
		}
	}
	/**
     * Reads the system setting "STORENONUNIQUEPERLOCATION".
     * True means that non unique articles are stored per location.
     * 
     * @return boolean
     * @throws ServerArchipelException
     */
    protected boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
        // Once read successfully, the cached value is returned without touching the settings
        // again.
        if (this.isReadStoreNonUniquePerLocation) {
            return this.storeNonUniquePerLocation;
        }
        try {
            this.storeNonUniquePerLocation = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),"STORENONUNIQUEPERLOCATION");
            this.isReadStoreNonUniquePerLocation = true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, "Error getting system setting STORENONUNIQUEPERLOCATION ");
        }
        return this.storeNonUniquePerLocation;
    }
    /**
     * Returns the first internal supplier product for this supplier, product, size and stockroom,
     * or null when there is none.
     */
    public SupplierProduct getSupplierProductInternal(long supplierID, long productID, long sizeDefID, long stockroomId) throws ServerArchipelException{
        SelectionCriteria sc=new SelectionCriteria();
        sc.addCondition("filterOnSupplierType",SelectionCriteria.EQUAL,"Int",9 );                
        sc.addCondition("selectForStockRoomID",SelectionCriteria.EQUAL,new Long(stockroomId),9);
        sc.addCondition("selectForSupplierID",SelectionCriteria.EQUAL,new Long(supplierID),9);
        sc.addCondition("selectForProductID",SelectionCriteria.EQUAL,new Long(productID),9);
        sc.addCondition("selectForSizeDefinitionID",SelectionCriteria.EQUAL,new Long(sizeDefID),9);
        ArrayList allSupplierProducts = pdSupplierProduct.getCollectionForSupplierType(sc);
        if (allSupplierProducts!= null && !allSupplierProducts.isEmpty()) {
            return (SupplierProduct)allSupplierProducts.get(0);
        } else {
            return null;
        }
    }	
    /**
     * Groups consecutive records of the same stock definition per item and the
     * same new/used grade into one record, summing the quantities and keeping the
     * ids of the grouped records as included SRG.
     * With "FIXEDGRADERESERVATION", grade setting 1 and an internal supplier the
     * records are kept separate.
     * 
     * @param allSRPG
     */
    private ArrayList reorderAndGroupSRGList(ArrayList allSRPG, boolean fixedGradeReserv ) {
        // Works only on input ordered by stock definition, as the reservation query requests,
        // because it compares each record only with the last one kept. The first record of each
        // run of the same item and new/used flag is kept and the following ones are summed into
        // it.
        ArrayList newList = new ArrayList();
        Iterator it;
        long prevSdiID = -1;
        boolean prevNewGarm = false;  
        DTOStockReservationPerGrade prevSrpg = new DTOStockReservationPerGrade();
        
        for (it = allSRPG.iterator();it.hasNext();) {
            DTOStockReservationPerGrade srpg = (DTOStockReservationPerGrade)it.next();
            Supplier supplier = new Supplier(srpg.getSupplierID());
            supplier.setSupplierType(srpg.getSupplierType());
            if (srpg.isNewGarment() == prevNewGarm && srpg.getStockDefinitionPerItemID() == prevSdiID) {
                // Under fixed grade reservation with grade setting 1, an internal record is kept
                // as its own entry and becomes the new reference for merging, so a later external
                // record of the same item adds to it.
                if (fixedGradeReserv && this.genPurchaseReqForGrades == 1 && supplier.getSupplierType() == 1){
                    prevSrpg = srpg;
                    // they should be put into newList as they are for in this case to work
                    newList.add(prevSrpg);
                    prevSdiID = srpg.getStockDefinitionPerItemID();
                    prevNewGarm = srpg.isNewGarment();
                    continue;
                }
                // Merging adds every reserved, on stock and ordered quantity into the kept DTO
                // object. Example: two records reserving 2 and 3 leave one record reserving 5.
                prevSrpg.setQtyUniqueReserved(prevSrpg.getQtyUniqueReserved() + srpg.getQtyUniqueReserved());
                prevSrpg.setQtyNonUniqueReserved(prevSrpg.getQtyNonUniqueReserved() + srpg.getQtyNonUniqueReserved());
                prevSrpg.setQtyUniqueWithModifReserved(prevSrpg.getQtyUniqueWithModifReserved() + srpg.getQtyUniqueWithModifReserved());                     
                prevSrpg.setQtyNonUnique(prevSrpg.getQtyNonUnique() + srpg.getQtyNonUnique());                     
                prevSrpg.setQtyUniqueOrdered(prevSrpg.getQtyUniqueOrdered() + srpg.getQtyUniqueOrdered());
                prevSrpg.setQtyNonUniqueOrdered(prevSrpg.getQtyNonUniqueOrdered() + srpg.getQtyNonUniqueOrdered());
                prevSrpg.setQtyUniqueOrderedDirectIssue(prevSrpg.getQtyUniqueOrderedDirectIssue() + srpg.getQtyUniqueOrderedDirectIssue());
                prevSrpg.setQtyNonUniqueOrderedDirectIssue(prevSrpg.getQtyNonUniqueOrderedDirectIssue() + srpg.getQtyNonUniqueOrderedDirectIssue());                     
                prevSrpg.setSumQtyUnique(prevSrpg.getSumQtyUnique() + srpg.getSumQtyUnique());
                prevSrpg.setSumQtyNonUnique(prevSrpg.getSumQtyNonUnique() + srpg.getSumQtyNonUnique());
                
                // The merged record's id is kept so that createPurchaseRequestForSRPGWithPrio can
                // link work order lines of the merged reservations when none link to the kept
                // record's own id.
                if (prevSrpg.getIncludedSRG() == null)
                    prevSrpg.setIncludedSRG(new ArrayList<Long>());
                prevSrpg.getIncludedSRG().add(srpg.getID());
                
            } else {
                
                prevSrpg = srpg;
                newList.add(prevSrpg);
                prevSdiID = srpg.getStockDefinitionPerItemID();
                prevNewGarm = srpg.isNewGarment();
                it.remove();
            }               
        }
        return newList;
    }
    /**
     * Builds an unsaved request for one reservation record. Normal requests take the item's
     * default supplier, the given priority, a box-rounded order quantity and the first needed date
     * or a delivery-based date. Slow-mover requests have no supplier, priority 2, an unrounded
     * order quantity and the slow-mover needed date or the maximum date.
     */
    private PurchaseRequest fillPurchaseRequest(ProxyCallbackProgressListener proxyPL, StockDefinitionPerItem sdpi, StockReservationPerGradeExtended srpg, SupplierProduct supplierProduct, long qtyRequestedStock, int priority, int requestType,boolean forSlowMovers) throws ServerArchipelException {
        Date today = new Date(System.currentTimeMillis());
        PurchaseRequest purchaseRequest = new PurchaseRequest ();
        purchaseRequest.setStockRoom(sdpi.getStockRoom());
        purchaseRequest.setProduct(sdpi.getProduct());
        purchaseRequest.setSizeDefinition(sdpi.getSizeDefinition());
        purchaseRequest.setRequestedGrade(srpg.getStockReservationPerGrade().getQualityGrade());
        purchaseRequest.setRequestType(requestType);
        if (sdpi.isCustomerOwned())
            purchaseRequest.setCustomer(sdpi.getCustomer());
        purchaseRequest.setRequestedDirectIssue(0);
        purchaseRequest.setRequestedStock(qtyRequestedStock);
        // Normal requests take the stock definition's default supplier, which must be non-null
        // since its number is read right after.
        if(!forSlowMovers) {
            purchaseRequest.setSupplier(sdpi.getDefaultSupplier());
            purchaseRequest.setPriority(priority);
            purchaseRequest.setSupplierProduct(supplierProduct);
        } else {
            purchaseRequest.setSupplier(null);
            purchaseRequest.setPriority(2);
            purchaseRequest.setSupplierProduct(null);
        }
        long supplierNumber = 0;
        if(!forSlowMovers)
            supplierNumber=purchaseRequest.getSupplier().getSupplierNumber();
        fillPurchaseRequestFromSupplierProduct(proxyPL, purchaseRequest,supplierProduct,purchaseRequest.getSupplier(),sdpi != null && sdpi.getStockRoom() != null ? sdpi.getStockRoom().getID():-1, purchaseRequest.getProduct().getCode(), purchaseRequest.getSizeDefinition().getCode());
        
        // Slow-mover quantities are not rounded here; processPurchaseRequest later sets each
        // supplier part to exactly its allocated quantity.
        long calculatedOrder = qtyRequestedStock;        
        if(!forSlowMovers)
            calculatedOrder = getCalculatedOrder(proxyPL,purchaseRequest.getRequestedDirectIssue() + purchaseRequest
                .getRequestedStock(), supplierProduct, supplierNumber, purchaseRequest.getProduct().getCode(), purchaseRequest.getSizeDefinition().getCode());            
        purchaseRequest.setQuantityOrder(calculatedOrder);
        purchaseRequest.setCalculatedOrder(calculatedOrder);
        // Without a first needed date, the requested date is today plus the supplier product's
        // delivery days, or the supplier's days, or 1 day when neither is known.
        if(!forSlowMovers) {
            purchaseRequest.setRequestedDate(getFirstNeededDate(srpg.getStockReservationPerGrade().getID()));
            if (purchaseRequest.getRequestedDate() == null) {
                if(supplierProduct==null)
                    purchaseRequest.setRequestedDate( ABSDateUtils.getDatePlusDays( today, ( purchaseRequest 
                        .getSupplier() != null && purchaseRequest.getSupplier().getDeliveryDay() != null ? purchaseRequest.getSupplier().getDeliveryDay().getDays() : 1 ) ) );
                else
                    purchaseRequest.setRequestedDate(ABSDateUtils.getDatePlusDays(today,supplierProduct.getDeliveryDay().getDays()));
            }
        } else {
            purchaseRequest.setRequestedDate(pdWorkOrder.getFirstNeededDateForSlowMovers(srpg.getStockReservationPerGrade().getID() ));
            if(purchaseRequest.getRequestedDate() == null)
                purchaseRequest.setRequestedDate(ABSDateUtils.getABSMaxDate());
        }
        return purchaseRequest;
    }
    
    /**
     * Creates the request and links work order lines to it. Returns the new id, or -1 when a
     * request with the same unique key already exists, in which case nothing is reported or
     * linked.
     */
    private long createPurchaseRequestForSRPGWithPrio(ProxyCallbackProgressListener proxyPL, PurchaseRequest purchaseRequest, 
            long physicalOnStock,long reserved,long ordered,StockReservationPerGradeExtended srpg, StockDefinitionPerItem sdpi, boolean forSlowMovers)
            throws ServerArchipelException {
        long purchaseRequestID = -1;
    	try {
    		purchaseRequest.setID(pdPurchaseRequest.create(purchaseRequest));
    		purchaseRequestID = purchaseRequest.getID();
    	} catch (UniqueConstrainedException uce) {
    		return -1;
    	}
    	// The minimum shown in the report is recomputed from the stock definition, so it can
    	// differ from the value used for the decision when htMinQuantity set it to 0.
    	long minQty = sdpi.getMinQtyNew();
        if (this.genPurchaseReqForGrades == 1 && !srpg.getStockReservationPerGrade().getQualityGrade().isNewGarment())
            // generate 1 purchase Request for used
            minQty = sdpi.getMinQtyUsed();
        if (this.debugLevel > 0) 
            showMessageLineDebug(proxyPL,res.getString("msgCreatedPurchaseR")+TAB, sdpi.getDefaultSupplier().getSupplierNumber(), purchaseRequest.getProduct().getCode(), purchaseRequest.getSizeDefinition().getCode(), (purchaseRequest.getRequestedGrade()!=null && purchaseRequest.getRequestedGrade().getCode()!=null)?purchaseRequest.getRequestedGrade().getCode():null,
                    physicalOnStock, reserved, ordered, minQty, purchaseRequest.getCalculatedOrder(),srpg.getStockReservationPerGrade().getID());
        else
            showMessageLine(proxyPL,res.getString("msgCreatedPurchaseR")+TAB, sdpi.getDefaultSupplier().getSupplierNumber(), purchaseRequest.getProduct().getCode(), purchaseRequest.getSizeDefinition().getCode(), (purchaseRequest.getRequestedGrade()!=null && purchaseRequest.getRequestedGrade().getCode()!=null)?purchaseRequest.getRequestedGrade().getCode():null,
                physicalOnStock, reserved, ordered, minQty, purchaseRequest.getCalculatedOrder());
        // In debug mode, a request for the same stockroom, product, size and priority as an
        // earlier one in this run is flagged as a duplicate.
        if ( this.debugLevel > 0 ) {
            String PRId = Long.toString(purchaseRequest.getStockRoom().getID()) + Long.toString(purchaseRequest.getProduct().getID()) + 
                Long.toString(purchaseRequest.getSizeDefinition().getID()) + Integer.toString(purchaseRequest.getPriority());
            if ( this.generatedPR.contains(PRId) ) {
                showMessage(proxyPL, "\t!!! WARNING: Duplicate Purchase Request (product/size)!");
            }
            else
                this.generatedPR.add(PRId);
        }
        // Linking tries the record's own reservation id first. If that updates no row, it tries
        // the merged ids and then the skipped ids, and stops at the first id that updates a row.
        if (purchaseRequestID > 0) {
            if(!forSlowMovers) {
                int useReplPrio = isReadUseReplPurchreqPriority ? useReplPurchreqPriority:this.getUseReplPurchreqPriority();
                // The priority passed is the request's own when replenishment priority is on,
                // otherwise the setting's value itself (0 or lower).
                int nrRowsUpdated = pdWorkOrderLine.updatePurchaseRequest(srpg.getStockReservationPerGrade().getID(), purchaseRequestID, (useReplPrio>0 ? purchaseRequest.getPriority():useReplPrio));
                // Make extra check if not rows were updated but StockReservationsPerGrade were grouped while
                // reorderAndGroupSRGList() function (i.e record exists in Included Array)
                if (nrRowsUpdated == 0 && srpg.getIncludedSRG() != null && srpg.getIncludedSRG().size() > 0) {
                    for (Iterator itIncl = srpg.getIncludedSRG().iterator();itIncl.hasNext();) {
                        long srgInclID = ((Long)itIncl.next()).longValue();
                        nrRowsUpdated = pdWorkOrderLine.updatePurchaseRequest(srgInclID, purchaseRequestID, (useReplPrio>0 ? purchaseRequest.getPriority():useReplPrio));
                        if (nrRowsUpdated > 0) {
                            if(this.debugLevel>0) {
                                String wrongWOL = pdWorkOrderLine.getLinkedWOLForPurchaseRequest(purchaseRequestID);
                                if(wrongWOL != null)
                                    writeLogToDB("1. Included SRG: " + wrongWOL);
                            }
                            break;
                        }                        
                    }
                }
                // Same check for the StockReservationsPerGrade that were skipped because they were already ordered
                if (nrRowsUpdated == 0  && srpg.getSkippedSRGAlreadyOrdered() != null && !srpg.getSkippedSRGAlreadyOrdered().isEmpty()) {    
                    for (Iterator itIncl = srpg.getSkippedSRGAlreadyOrdered().iterator();itIncl.hasNext();) {
                        long srgInclID = ((Long)itIncl.next()).longValue();
                        nrRowsUpdated = pdWorkOrderLine.updatePurchaseRequest(srgInclID, purchaseRequestID, (useReplPrio>0 ? purchaseRequest.getPriority():useReplPrio));
                        if (nrRowsUpdated > 0) {
                            if(this.debugLevel>0) {
                                String wrongWOL = pdWorkOrderLine.getLinkedWOLForPurchaseRequest(purchaseRequestID);
                                if(wrongWOL != null)
                                    writeLogToDB("2. SkippedSRGAlreadyOrdered: " + wrongWOL);
                            }
                            break;
                        }
                    }
                }                
                // In debug mode, a request that ends up with no linked work order line is flagged
                // in the report.
                if (nrRowsUpdated == 0 && this.debugLevel > 0) {
                   showMessage(proxyPL, "\t!!! WARNING: No WorkOrder linked!");
                }
            } else {
                // Slow-mover requests use the plain link update without priority and do not fall
                // back to skipped reservation ids.
                int nrRowsUpdated = pdWorkOrderLine.updateWOLPurchaseRequest(srpg.getStockReservationPerGrade().getID(), purchaseRequestID);
                // Make extra check if not rows were updated but StockReservationsPerGrade were grouped while
                // reorderAndGroupSRGList() function (i.e record exists in Included Array)
                if (nrRowsUpdated == 0 && srpg.getIncludedSRG() != null && srpg.getIncludedSRG().size() > 0) {
                    for (Iterator itIncl = srpg.getIncludedSRG().iterator();itIncl.hasNext();) {
                        long srgInclID = ((Long)itIncl.next()).longValue();
                        nrRowsUpdated = pdWorkOrderLine.updateWOLPurchaseRequest(srgInclID, purchaseRequestID);
                        if (nrRowsUpdated > 0) {
                            if(this.debugLevel>0) {
                                String wrongWOL = pdWorkOrderLine.getLinkedWOLForPurchaseRequest(purchaseRequestID);
                                if(wrongWOL != null)
                                    writeLogToDB("3. Included SRG (slow movers): " + wrongWOL);
                            }
                            break;
                        }                        
                    }
                }
                if (nrRowsUpdated == 0 && this.debugLevel > 0) {
                    showMessage(proxyPL, "\t!!! WARNING: No WorkOrder linked!");
                }                
            }
        }        
        return purchaseRequestID;        
    }    
    /**
     * Sets the read flag before reading, so even a failed read counts as done and leaves the last
     * value, initially 0, in the cache.
     */
    protected int getUseReplPurchreqPriority() throws ServerArchipelException {
        isReadUseReplPurchreqPriority = true;        
        try {
            useReplPurchreqPriority = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"USEREPLPURCHREQPRIORITY");
        } catch ( Exception e ) {
            ExceptionHandlerServer.handle(e, "Error getting system setting USEREPLPURCHREQPRIORITY ");
        }
        return useReplPurchreqPriority;        
    }
    
    private boolean hasFinInterfacePos() {
        if ( !this.hasFinInterfacePosRead ) {
            hasFinInterfacePos = AppServer.getInstance().hasModule(ABSModules.FININTERFACEPOS);
            this.hasFinInterfacePosRead = true;
        }
        return hasFinInterfacePos;
    }
    
    private boolean hasERPINTEGRATION() {
        if ( !this.hasERPINTEGRATIONRead ) {
            hasERPINTEGRATION = AppServer.getInstance().hasModule(ABSModules.ERPINTEGRATION);
            this.hasERPINTEGRATIONRead = true;
        }
        return hasERPINTEGRATION;
    }   

    /**
     * The on stock, reserved and reserved-already-ordered figures all depend on the fixed grade
     * and grade settings as well as the supplier type, so internal and external suppliers can see
     * different quantities for the same record.
     */
    private long getPhysicalOnStock(StockReservationPerGrade srpg, int supplierType) throws ServerArchipelException {
        return pdStockReservationPerGrade.getPhysicalOnStock(srpg, supplierType, this.fixedGradeReservation, this.genPurchaseReqForGrades);        
    }
    
    private long getQtyReserved(StockReservationPerGrade srpg, int supplierType) throws ServerArchipelException {
        return pdStockReservationPerGrade.getQtyReserved(srpg, supplierType, this.fixedGradeReservation, this.genPurchaseReqForGrades);        
    }    

    private long getQtyReservedAlreadyOrdered(StockReservationPerGrade srpg, int supplierType) throws ServerArchipelException {
        return pdStockReservationPerGrade.getQtyReservedAlreadyOrdered(srpg, supplierType, this.fixedGradeReservation, this.genPurchaseReqForGrades);        
    }      
    
    // Ordered quantity for stock: ordered minus ordered for direct issue,
    // plus the quantity on purchase orders waiting for approval
    private long getQtyOrdered(StockReservationPerGrade srpg, StockDefinitionPerItem sdpi) throws ServerArchipelException {
        // Example: 6 unique and 4 non-unique ordered, of which 2 for direct issue, plus 3 on
        // purchase orders waiting for approval, gives 6 + 4 - 2 + 3 = 11.
        long qtyOrdered = 0;
        qtyOrdered = srpg.getQtyUniqueOrdered() + srpg.getQtyNonUniqueOrdered() - srpg.getQtyUniqueOrderedDirectIssue() - 
            srpg.getQtyNonUniqueOrderedDirectIssue() + getOrderedInPurchaseOrderLine(sdpi);   
        return qtyOrdered;
    }
    /**
     * Carries one reservation record through the main loop together with the loop's bookkeeping:
     * the merged reservation ids from grouping, the reservation ids skipped as already covered,
     * and the ordered quantity carried over from the previous record of the same item.
     */
    class StockReservationPerGradeExtended {
        StockReservationPerGrade   stockReservationPerGrade;
        ArrayList includedSRG; // the same sdi, between new/used 1 PR is generated,
        // so the PR might include also other srpg ids
        ArrayList<Long> skippedSRGAlreadyOrdered = new ArrayList<Long>();
        /**
         * Set by the main loop before the builder runs and added to the ordered quantity unless in
         * reservations-only mode.
         */
        long prevOrderedRemaining;
        public StockReservationPerGradeExtended(StockReservationPerGrade stockReservationPerGrade) {            
            setStockReservationPerGrade(stockReservationPerGrade);
        }
        public void setIncludedSRG(ArrayList includedSRG) {
            this.includedSRG = includedSRG;
        }
        public ArrayList getIncludedSRG() {
            return includedSRG;
        }
        public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
            this.stockReservationPerGrade = stockReservationPerGrade;
        }
        public StockReservationPerGrade getStockReservationPerGrade() {
            return this.stockReservationPerGrade;
        }
        void setPrevOrderedRemaining(long prevOrderedRemaining) {
            this.prevOrderedRemaining = prevOrderedRemaining;
        }
        long getPrevOrderedRemaining() {
            return this.prevOrderedRemaining;
        }
        
        void setSkippedSRGAlreadyOrdered(ArrayList<Long> skippedSRGAlreadyOrdered) {
            this.skippedSRGAlreadyOrdered = skippedSRGAlreadyOrdered;
        }
        ArrayList<Long> getSkippedSRGAlreadyOrdered() {
            return this.skippedSRGAlreadyOrdered;
        }
    }
    /**
     * Slow-mover variant for consumption ranking: the alternative supplier replaces the default
     * supplier, the shortfall below the minimum becomes one supplier-less request of type 3, and
     * processPurchaseRequest spreads it over suppliers with stock.
     */
    private void createPurchaseRequestForSRPGSlowMovers(ProxyCallbackProgressListener proxyPL, StockReservationPerGradeExtended srpgEx, QualityGrade minPrioQuality,boolean isReservationsOnly) throws ServerArchipelException {
        PurchaseRequest purchaseRequest = null;
        StockReservationPerGrade srpg = srpgEx.getStockReservationPerGrade();
        StockDefinitionPerItem sdpi = srpg.getStockDefinitionPerItem();
        pdStockDefinitionPerItem.loadInfo(sdpi);
        pdStockDefinitionPerItem.getAdditionalInformation(sdpi);
        // Overwrites the default supplier on the loaded stock definition object, so later code in
        // this call sees the alternative supplier.
        sdpi.setDefaultSupplier(pdStockDefinitionPerItem.getAlternativeSupplier( sdpi.getStockRoom().getID(),sdpi.getProduct().getID(),sdpi.getSizeDefinition().getID(),sdpi.isCustomerOwned(),sdpi.getCustomer()!=null?sdpi.getCustomer().getID():0,1, sdpi.getID() ) );
        long physicalOnStock = 0;
        // With non-unique items stored per location, the summed non-unique quantity is used
        // instead of the plain non-unique quantity.
        boolean nonUniquePerLocation = isStoreNonUniquePerLocation();
        if (nonUniquePerLocation) {
            physicalOnStock = srpg.getSumQtyUnique() + srpg.getSumQtyNonUnique();
        } else
            physicalOnStock = srpg.getSumQtyUnique() + srpg.getQtyNonUnique();
        long reserved = srpg.getQtyUniqueReserved() + srpg.getQtyNonUniqueReserved();
        long ordered = srpg.getQtyUniqueOrdered() + srpg.getQtyNonUniqueOrdered() - srpg.getQtyUniqueOrderedDirectIssue() 
            - srpg.getQtyNonUniqueOrderedDirectIssue() + getOrderedInPurchaseOrderLine(sdpi);     
        // Example: 8 on stock, 5 reserved, 2 ordered give 5 against a minimum of 10, so 5 are
        // requested. Unlike the non-ranking path, each record applies the full minimum, since
        // htMinQuantity is not used here.
        long economicStock = physicalOnStock - reserved; 
        if (!isReservationsOnly)
            economicStock += ordered;
        long minQty = sdpi.getMinQtyNew();
        if (this.genPurchaseReqForGrades == 1 && !srpg.getQualityGrade().isNewGarment())
            // generate 1 purchase Request for used
            minQty = sdpi.getMinQtyUsed();
        // Covered records return without a request and without any carry-over for the next record.
        if (!isReservationsOnly && economicStock >= minQty) 
            return;
        if (isReservationsOnly && economicStock >= 0) 
            return;
        
        long qtyRequestedStock = 0;
       
        // In reservations-only mode the request is the minimum plus the shortfall, since the
        // minimum is not set to 0 here. Example: minimum 10 and economic stock -3 give 13.
        qtyRequestedStock = minQty - economicStock;
        purchaseRequest = fillPurchaseRequest(proxyPL,sdpi,srpgEx,null,qtyRequestedStock,2,3,true);
        if (minPrioQuality != null)
            purchaseRequest.setRequestedGrade(minPrioQuality);
        
        createPurchaseRequestForSRPGWithPrio(proxyPL, purchaseRequest, physicalOnStock,reserved,ordered,srpgEx, sdpi,true);
        // The split runs even when the create above hit an existing request and returned -1.
        processPurchaseRequest(sdpi,purchaseRequest);
    }
    private void processPurchaseRequest(StockDefinitionPerItem sdpi,PurchaseRequest preq) throws ServerArchipelException {
        //iterate over PurchaseRequest quantities available for the product and
        // size definition pair, from supplierproduct + stockdefinitionperitem  
        Date today = new Date(System.currentTimeMillis());
        Date maxABSDate = ABSDateUtils.getABSMaxDate(); 
        // m_remainder starts at the full requested stock and drops by each supplier's part until
        // it reaches 0 or the suppliers run out.
        long m_qtyOnPR = 0;
        long m_remainder = preq.getRequestedStock();
        long m_qtyAvailable = 0;
        // prCopy holds the request being assigned to the current supplier. The first one comes
        // from the request just created, and each later one is a new record for the remainder.
        PurchaseRequest prCopy = (PurchaseRequest)preq.makeCopy();
        // getSuppliersQtyPerSDI returns : qty available, quality grade, supplier id, delivery days, stock reservation per grade id
        ArrayList suppliersQty = pdStockDefinitionPerItem.getSuppliersQtyPerSDI(sdpi.getID(), preq.getRequestedGrade().getID(), preq.getRequestedStock());
        if ((suppliersQty == null) || (suppliersQty.isEmpty()))
        return;
        Iterator it = suppliersQty.iterator();
        // Example: 10 requested with supplier quantities 6, 3 and 5 gives parts of 6, 3 and 1. If
        // the suppliers run out first, the last created remainder record stays as created, with no
        // supplier assigned.
        while ((it.hasNext()) && (m_remainder > 0)) {
            ArrayList elem = (ArrayList)it.next();
            m_qtyAvailable = ((Long)elem.get(0)).longValue();
            if (m_qtyAvailable >= m_remainder) { // n qty available
                m_qtyOnPR = m_remainder;
                m_remainder = 0;
            }
            else { // remainder
                m_qtyOnPR = m_qtyAvailable;
                m_remainder -= m_qtyAvailable;
            }
            // Each entry holds, in this order, the available quantity, grade id, supplier id,
            // delivery days and reservation id, as listed above.
            Supplier s = new Supplier(((Long)elem.get(2)).longValue());
            pdSupplier.loadInfo(s);
            prCopy.setSupplier(s);
            prCopy.setExpectedDeliveryDate(ABSDateUtils.getDatePlusDays(today,(Integer)elem.get(3)));
            prCopy.setRequestedStock(m_qtyOnPR);
            prCopy.setQuantityOrder(m_qtyOnPR);
            prCopy.setCalculatedOrder(m_qtyOnPR);
            QualityGrade qg = new QualityGrade(((Long)elem.get(1)).longValue());
            pdQualityGrade.loadInfo(qg);
            prCopy.setRequestedGrade(qg);
            // A requested date still at the maximum date, meaning no slow-mover needed date was
            // found, takes the expected delivery date of this supplier.
            if (ABSDateUtils.compareSQLDates(prCopy.getRequestedDate(), maxABSDate) == 0)
                prCopy.setRequestedDate(prCopy.getExpectedDeliveryDate());
            // The store runs with the lock-and-check switched off and the switch is turned on
            // again right after, so later stores keep their check.
            pdPurchaseRequest.setLockAndGetUpdateInfo(false);
            pdPurchaseRequest.store(prCopy);
            pdPurchaseRequest.setLockAndGetUpdateInfo(true);
            // Each supplier part records which reservation it covers and how much, through an
            // allocation record.
            PurchaseRequestAllocation pra = new PurchaseRequestAllocation();
            pra.setPurchaseRequest(prCopy);            
            pra.setStockReservationPerGrade(new StockReservationPerGrade(((Long)elem.get(4)).longValue()));
            pra.setQtyAllocated(m_qtyOnPR);
            pdPurchaseRequestAllocation.create(pra);
            if (m_remainder > 0) { // create a new copy for the remainder, to be allocated to the next supplier
                prCopy = (PurchaseRequest)preq.makeCopy();
                prCopy.setRequestedStock(m_remainder);
                prCopy.setQuantityOrder(m_remainder);
                prCopy.setCalculatedOrder(m_remainder);
                // The remainder is created at once so it has an id before the next iteration
                // stores it with the next supplier's data.
                long id = pdPurchaseRequest.create(prCopy);
                prCopy.setID(id);
            }           
        }
    }

    /**
     * Only called for the "AUS" database code at the end of a run.
     */
    private void recalculatePrWoLinks() throws SQLException {
        pdStockRoom.recalculatePrWoLinks();
    }
    
    private void resetPOBoxQuantityCorrections(long stockRoom_id) throws SQLException {
        pdStockRoom.resetPOBoxQuantityCorrections(stockRoom_id);
    }
    
    /**
     * Falls back to 0 on failure, which selects the default supplier path in
     * createPurchaseRequestForSRPG and the stockroom default supplier in
     * fillPurchaseRequestFromSupplierProduct.
     */
    protected int getDefPReqSupplierPriority() throws ServerArchipelException {
        try {
            return AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"DEFPREQSUPPLIERPRIORITY");
        } catch ( Exception ex ) {
            ExceptionHandlerServer.handle(ex, res.getString("msgPurchaseRequest_Generator"), res.getString("msgError_getting")+" DEFPREQSUPPLIERPRIORITY "+res.getString("systemsetting_"),false,true);
            return 0;
        }
    } 
    
    /**
     * Synchronized on the class, so writes from all instances go to the log job one at a time.
     */
    public static void writeLogToDB(String strMessage) throws ServerArchipelException {
        synchronized(PurchaseRequestGenerator.class) {
            Main.getBean(LogProcessJob.class).writeGeneralLogMessage(5, strMessage, null);
        }
    }
}
