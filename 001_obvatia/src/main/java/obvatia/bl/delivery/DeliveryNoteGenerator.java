/*
 * Builds packing notes (the messages call them delivery notes) in two ways: from delivery scans
 * gathered per route control, customer, department and distribution point, or from one work order
 * or sales order. initialize must run first, because it stores the batch flag, dialog code and
 * lock-exception flag. These decide branches here and are also passed to each helper bean fetched
 * through Main.getBean, such as the scan-to-note processor, the note creator and the note
 * processor. The scan paths return one mixed list of message strings and PackingNote objects, and
 * each PackingNote in it triggers a route-control packing status update. The order paths build a
 * single note while the business unit's delivery-note sequence is locked.
 */
package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductService;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SortingColor;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDDeliveryNoteRemark;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDShipmentListLine;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDCustomerProcessList;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSServerUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.PropertiesChecked;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring prototype scope makes a new instance for each bean request, so the flags set by
 * initialize and the per-run lastPN and errorsAdded belong to one requester only.
 */
@Service
@Scope("prototype")
public class DeliveryNoteGenerator implements MethodObject 
{
	/**
	 * Read once when the instance is constructed, so every method works with the session that was
	 * current then; language, business unit, plant and workstation code all come from it.
	 */
	private Session session = AppServer.getCurrentSession();

	/**
	 * Used for generic load, store and create calls by ID and class, and for looking up statuses
	 * by code.
	 */
	private DeliveryService deliveryService;
	
	private GarmentService garmentService;
	
	/**
	 * Supplies the next delivery date of a customer when the caller leaves the delivery date
	 * unset.
	 */
	private ContractService contractService;
	
	/**
	 * Only used to refresh autosoil data after a rental quantity adjustment for a loan.
	 */
	private ProductService productService;
	
	/**
	 * Set by initialize. In the first scan overload it enables the per-customer date recheck and
	 * visit check and suppresses finalization. It is also handed to every helper processor and
	 * decides which departments getDistinctDistributionPoints removes.
	 */
	private boolean fromBatchDeliveryNote;

	/**
	 * Caller context compared against fixed codes such as "TSPacking", "OutScan",
	 * "GarmentDeliveryNote", "OutscanDeliveryLot" and "ComplenenessCheckScansAndCounts"; null
	 * matches none of them.
	 */
	private String dialogCode;

	/**
	 * When true, generateFromWorkOrder rethrows a failure after rolling back instead of only
	 * logging it, and the note processor receives the same flag.
	 */
	private boolean throwRCLockedException;
	
	/**
	 * Forces the scan processor to add to an existing note, and is passed to the in-progress note
	 * lookup during finalization.
	 */
	private boolean startedFromScansAndCounts;
	
	/**
	 * Data-access objects used directly by the generation methods; they are read but not set by
	 * these methods.
	 */
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDPackingNoteContainer pdPackingNoteContainer;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDRouteControl pdRouteControl;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDeliveryScan pdDeliveryScan;
	private IPDTransportArticle pdTransportArticle;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDStop pdStop;
	private IPDCustomerProcessList pdCustomerProcessList;
	private IPDBatchJobContent pdBatchJobContent;
	private IPDWorkOrder pdWorkOrder;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDGarmentSalesHistory pdGarmentSalesHistory;
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private IPDWorkstation pdWorkstation;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDShipmentListLine pdShipmentListLine;
	private IPDPlantProcess pdPlantProcess;
	private IPDBatchJob pdBatchJob;
	private IPDDeliveryNoteRemark pdDeliveryNoteRemark;
	
	private static final String SPACE = " ";
	
	/**
	 * Localized server message bundle loaded in initialize; every user-facing text goes through
	 * it, so methods called before initialize have no bundle.
	 */
	private ABSResourceBundle res;

	/**
	 * Last note reported by the scan processor for the current customer. It is cleared before and
	 * after each customer so the loan step never measures against another customer's note.
	 */
	private PackingNote lastPN = null;

	/**
	 * Read from the FORCEPICKINGFROMSTOCK plant setting in initialize; stays 0 when reading the
	 * setting fails.
	 */
	int settingForcePickingFromStock;
	
	/**
	 * Becomes true once finalization adds a processed note to the result list; it suppresses the
	 * extra progress step at the end of a run and is reset afterwards.
	 */
	private boolean errorsAdded = false;
	
	/**
	 * Only used to find issued substitute items when a uniquely coded work order line has no
	 * matching scans.
	 */
	private IPDIssueHistory pdIssueHistory;

	/**
	 * Property keys read by initialize; a missing key gives false for both flags and null for the
	 * dialog code.
	 */
	public static final String PROPERTY_FROM_BATCH_DELIVERY_NOTE = "fromBatchDeliveryNote";
	public static final String PROPERTY_DIALOG_CODE = "dialogCode";
	public static final String PROPERTY_THROW_RC_LOCKED_EXCEPTION = "throwRCLockedException";
	
	/**
	 * Must be called before any generate method, since it sets the flags, dialog code and message
	 * bundle they rely on. A failure reading the force-picking setting is only logged.
	 */
	public void initialize(PropertiesChecked dleNoteGeneratorProperties) throws ServerArchipelException
	{
		this.fromBatchDeliveryNote = 
			dleNoteGeneratorProperties.getBooleanProperty(PROPERTY_FROM_BATCH_DELIVERY_NOTE, false);
		this.dialogCode = 
			dleNoteGeneratorProperties.getProperty(PROPERTY_DIALOG_CODE, null);
		this.throwRCLockedException = 
			dleNoteGeneratorProperties.getBooleanProperty(PROPERTY_THROW_RC_LOCKED_EXCEPTION, false);
		// Only this exact dialog code turns scans-and-counts mode on; any other code or null
		// leaves it false.
		this.startedFromScansAndCounts = dialogCode != null && "ComplenenessCheckScansAndCounts".equals(dialogCode);
		// The locale comes from the session language code, so messages follow the user's language.
		this.res = ABSResourceBundle.getBundle(
				"ServerMessages_Res",
				ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
		try {
			this.settingForcePickingFromStock = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "FORCEPICKINGFROMSTOCK");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
	}

	/**
	 * Returns the out-scan-no-delivery count of the first line in pn that matches the scan's
	 * product, size and finishing method and has a count above zero. Example: matching lines with
	 * counts 0 and 3 give 3, because the 0 line is skipped and the method returns at the 3. Any
	 * exception, such as a null pn when the processor produced no note, yields 0.
	 */
	private long getPackingNoteLineFullfilledQty(PackingNote pn, DeliveryScan ds)
	{
		long fullFilledQty = 0;
		try
		{
			Iterator<PackingNoteLine> it = pn.getAllPackingNoteLines().iterator();
			while (it.hasNext())
			{
				PackingNoteLine pnl = it.next();
				if (pnl.getOutScanNoDelivery() > 0 && ds.getProductLink().getID() == pnl.getProduct().getID() && 
						ds.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID() &&
							ds.getFinishingMethod().getID() == pnl.getFinishingMethod().getID())
				{
					// Returning here means only one matching line ever contributes, even though
					// the value is added to the running total.
					fullFilledQty += pnl.getOutScanNoDelivery();
					return fullFilledQty;
				}
			}
		} catch (Exception ex) {}

		return fullFilledQty;
	}

	/**
	 * Batch generation from delivery scans. It resolves the plant department into po, then for
	 * each route control and customer fixes the delivery date, gathers scans per department and
	 * distribution point, and passes them sorted to the scan processor. It then books loan
	 * variations and optionally finalizes in-progress notes. At the end it closes finished batch
	 * job contents and updates route-control packing status. Errors are returned as strings beside
	 * the produced PackingNote objects, and any unexpected exception ends the run with whatever
	 * was collected.
	 */
	public ArrayList generateFromDeliveryScans(ProxyCallbackProgressListener proxyPL, List<RouteControl> routeControls, 
			List<CustomerLink> customers, ArrayList<DepartmentLink> departments, ArrayList<DistributionPointLink> distributionPoints, 
			HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed, int deliveryDateSelectionMode,
			boolean finalizePackingNotes, int plantDepartmentSelection, Date deliveryScansReferenceDate, 
			HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId,
			long garmentBatchID, List<DTONumber> shipmentListIDs, ArrayList<DeliveryScan> deliveryScans,
			DeliveryNoteForDeliveryNoteGeneration po, PackingNoteLineForDeliveryNoteGeneration pnlpo) throws Exception
	{
		// Shared by every processor call and by colour release at the end, so it is initialized
		// once per run.
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		
		// Configured once per run from this generator's flags and the BATCHADDTOEXISTINGNOTE
		// setting; the same instance handles every customer.
		DeliveryScansToPNProcessor deliveryScansToPnProcessor = getDeliveryScanProcessor(); 

		ArrayList errors = new ArrayList();
		// Caching covers the whole run; the finally block stops it on every exit, including the
		// early error returns.
		Transaction.startCaching(CacheManager.BATCHDELIVERYNOTES);
		
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

 		try
 		{
	 		boolean scanByRoute = false;
	 		// When the SCANBYROUTE setting cannot be read, the run continues as if it were off;
	 		// the value is only used to decide whether unvisited batch customers are skipped.
	 		try {
	 			scanByRoute = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SCANBYROUTE");
	 		} catch (Exception ex) {
	 			scanByRoute = false;
	 			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_getting1") + " SCANBYROUTE " + res.getString("systemsetting_"));
	 		}

	 		if (proxyPL != null)
	 		{
	 			proxyPL.setMessage("(" + (finalizePackingNotes ? res.getString("msgFinalizePackingNote3") : res.getString("msgFinalizePackingNote4")) + ") " + res.getString("msgRetrieveDeliveryScans") + "...");
	 		}

            List<Long> shipmentListLineIDs = null;
            // Shipment list lines are resolved once here and later narrowed to each department and
            // distribution point.
            if (shipmentListIDs != null && !shipmentListIDs.isEmpty())
            {
                shipmentListLineIDs = pdShipmentListLine.getShipmentListLineListFromShipmentListWorkOrderLine(shipmentListIDs);
            }
            // Plant department priority: an explicit processing plant department ID above zero,
            // else the workstation's plant department, else the first plant department of the
            // plant (the processing business unit's plant when one is given).
            if (pnlpo.getProcessingPlantDepartmentID() > 0L)
            {
        		po.setPlantDepartment(new PlantDepartment(pnlpo.getProcessingPlantDepartmentID()));
        	}
 			else
 			{
 				try
 				{
 					Workstation ws = (Workstation) pdWorkstation.getWorkstation(session.getWorkstationCode(), false);
 					po.setPlantDepartment(ws.getPlantDepartment());
 					if (po.getPlantDepartment() == null)
 					{
 						long plantId = session.getCurrentBusinessUnit().getPlant().getID();
 						// A positive processing business unit overrides the session plant; if its
 						// plant ID cannot be looked up, the session plant is kept and the error is
 						// only logged.
 						if(pnlpo.getBuDto().getProcessingBusinessUnitID() > 0l)
 						{
							try {
								plantId = (Long)HelperService.getObjectByCode("BUSINESSUNIT", "PLANT_ID", 1, new String[] {"BUSINESSUNIT_ID"}, new Object[] {pnlpo.getBuDto().getProcessingBusinessUnitID()});
 							} catch (Exception e) {
 								ExceptionHandlerServer.handleWithLogOnly(e, "");
 							}
 						}
 						List<PlantDepartment> plantDepartments = (List<PlantDepartment>) deliveryService.genericLoadAll(plantId, PlantDepartment.class);
 						// With no plant department at all the run cannot place notes, so it stops
 						// with an error message; the finally block still stops caching.
 						if (plantDepartments == null || plantDepartments.isEmpty())
 						{
 							if (proxyPL != null)
 							{
 								proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage4"));
 							}
 							errors.add(res.getString(" proxyPL_ErrorMessage4"));
 							return errors;
 						}
 						Iterator<PlantDepartment> ita = plantDepartments.iterator();
 						if (ita.hasNext())
 						{
 							po.setPlantDepartment(ita.next());
 						}
 					}
 				}
 				catch (Exception ex)
 				{
 					// Any failure while resolving the plant department, including a missing
 					// workstation, ends the run with two error messages and the exception text.
 					if (proxyPL != null)
 					{
 						proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage5"));
 						proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());
 					}
 					errors.add(res.getString(" proxyPL_ErrorMessage5"));
 					errors.add(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());
 					return errors;
 				}
 			}
	 		
	 		Iterator<RouteControl> itRC = routeControls.iterator();
	 		if (!routeControls.isEmpty())
	 		{
	 			if (proxyPL != null)
	 			{
	 				// The progress bar gets one unit per route control, plus the steps added later
	 				// for notes.
	 				proxyPL.setNoOfUnitsBar(routeControls.size());
	 			}
	 		}

			// Becomes true once any processor call reports true; it gates the batch job status
			// update after the loop.
			boolean ret = false;

			Iterator<CustomerLink> itCust = null;
			RouteControl rcOrig = null;
			long routeControlID = -1L;
			RouteControl rc = null;
			
			// One criteria object is reused by every scan query of the run; TSPacking adds its
			// condition once, while the shipment-list condition is replaced per distribution
			// point.
			SelectionCriteria sc = new SelectionCriteria();
			if(dialogCode != null && dialogCode.equals("TSPacking")){
				sc.addCondition("TSPacking", -1, null, -1);
			}
			
			// Runs once per route control. With TSPacking it runs even when the list is empty,
			// then using all customers and route control ID -1, and the break at the end limits it
			// to one pass. Example: TSPacking with three route controls handles only the first.
			while(itRC.hasNext() || (dialogCode != null && dialogCode.equals("TSPacking")))
			{
				if(itRC.hasNext()){
					rcOrig = itRC.next();
					routeControlID = rcOrig.getID();
					rc = null;
					
					// Only real route controls are reloaded with their route; otherwise rc stays
					// null and is passed to the processor as null.
					if (routeControlID > 0)
					{
						rc = deliveryService.genericLoadInfo(routeControlID, RouteControl.class);
						rc.setRoute(deliveryService.genericLoadInfo(rc.getRoute().getID(), Route.class));
						
						if (proxyPL != null)
						{
							proxyPL.setMessage("   ");
							proxyPL.setMessage(res.getString("msgRoute") + " " + rc.getRoute().getRouteNumber());
							proxyPL.setMessage(res.getString("msgRetrieveDeliveryScans"));
						}
					}

					// A route control's own customer list takes priority; an empty list falls back
					// to all customers passed in.
					itCust = rcOrig.getCustomerIDList().isEmpty() ? customers.iterator() : rcOrig.getCustomerIDList().iterator();
					
				}else{
					// Only reached in TSPacking mode after the route controls are used up or when
					// none were given.
					itCust = customers.iterator();
				}

				CustomerLink cust = null;
				
				boolean deliveryDateWasNull = false;
				Date nextDeliveryDate = null;
				
				while (itCust.hasNext())
				{
					cust = itCust.next();
					long customerID = cust.getID();

					boolean processCustomer = true;

					// A null delivery date or the ABS maximum date both count as unset. The date
					// is then derived for this customer, and deliveryDateWasNull makes the end of
					// the loop clear it again so the next customer derives its own.
					if ((po.getDeliveryDate() == null) ||
						(ABSDateUtils.fromDateToLong(po.getDeliveryDate()) == ABSDateUtils.fromDateToLong(ABSDateUtils.getABSMaxDate())))
					{
						deliveryDateWasNull = true;
						po.setDeliveryDate(contractService.getNextDeliveryDateWithinTrans(nextDeliveryDate, customerID, -1L, 2, true, false, 0L, -2L));
					}

					// Batch mode checks the visit for real customers only. A customer not visited
					// on the date is processed only if a stop exists for that date.
					if (fromBatchDeliveryNote && customerID > -1)
					{
						try 
						{
							// repeat getting next delivery date, as this has in the same transaction been modified by scan processing 
							if ((po.getDeliveryDate() == null) || po.getDeliveryDate().equals(ABSDateUtils.getABSMaxDate()))
							{
								deliveryDateWasNull = true;
								po.setDeliveryDate(contractService.getNextDeliveryDateWithinTrans(po.getDeliveryDate(), customerID, -1L, 2, true, false, 0L, -2L));
							}

							boolean custVisited = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(po.getDeliveryDate(), customerID, true);
							
							if (!custVisited)
							{
								processCustomer = ((pdStop.getStopForCustomerForDate(customerID, po.getDeliveryDate(), false) != null));
							}
							// A customer is skipped with a warning when not visited, its date was
							// derived, and the route control's plant number equals the customer
							// ID, provided the customer had no stop or SCANBYROUTE is off.
							if ((!processCustomer || !scanByRoute) && !custVisited && deliveryDateWasNull && rcOrig != null &&
									rcOrig.getDTOPlant() != null && rcOrig.getDTOPlant().getNumber() == customerID)
							{
								if (proxyPL != null)
								{
									proxyPL.setMessage(res.getString("Warning_Mgs") + ": " + res.getString("msgCustomer2") + " " + cust.getCustomerNumber() + " " + res.getString("msgNotVisited") + " " + res.getString("msgOnDate") + po.getDeliveryDate().toString());
								}
								processCustomer = false;
							}
						}
						catch (ProcessCancelledException ex)
						{
							// A cancelled date lookup records an error for this customer and skips
							// it; other customers continue.
							processCustomer = processCancelledException(proxyPL, errors, cust);
						}
					}
					
					// Per customer, maps each department ID to the distribution point IDs already
					// queried, so a department listed twice does not fetch the same scans twice.
					HashMap<Long, ArrayList<Long>> departmentsCheckedForDelVars = new HashMap<Long, ArrayList<Long>>();
					
					if (processCustomer)
					{
						List<DeliveryScan> scans = new ArrayList<DeliveryScan>();
						
						 Iterator<DepartmentLink> it = departments.iterator();
						 List<DeliveryScan> loanVariationLines = new ArrayList<>();
						 while (it.hasNext())
						 {
							 long departmentID = it.next().getID();
							 // Departments with a non-positive ID bypass the delivery-day check;
							 // others are only used when delivered on the delivery date.
							 if(departmentID <= 0 || pdDepartment.isDepartmentDeliveredOnDate(departmentID, po.getDeliveryDate())){
								 boolean calledFromScansAndCountsDialog = "ComplenenessCheckScansAndCounts".equals(dialogCode);
								 boolean calledFromBatchDNDialog = "GarmentDeliveryNote".equals(dialogCode);
								 boolean calledFromOutscanDialog = "OutScan".equals(dialogCode);	
								 
								 ArrayList<Long> deliveryPoints = null;
								 boolean useRouteDateOnly = false;
								 
								 // With a per-route map and a real route control, scans are
								 // restricted to this customer's delivery points for that route
								 // and only the route date is used. A missing entry leaves the
								 // list null.
								 if (deliveryPointsPerCustomerAndRouteControlId != null && routeControlID > 0)
								 {
									 useRouteDateOnly = true;							 
									 HashMap<Long, ArrayList<Long>> deliveryPointsPerCustomerId = deliveryPointsPerCustomerAndRouteControlId.get(routeControlID);
									 deliveryPoints = deliveryPointsPerCustomerId != null ? deliveryPointsPerCustomerId.get(customerID) : null;
								 }
									
									List<DeliveryScan> allDeliveryScans = new ArrayList<DeliveryScan>();
									
									ArrayList<Long> distrPointsCheckedForDelVars = new ArrayList<Long>();
									long distributionPointID = -1L;
									if (departmentsCheckedForDelVars.containsKey(departmentID)){
										distrPointsCheckedForDelVars = departmentsCheckedForDelVars.get(departmentID);
									}
									// Scans count as coming from a batch job only when the batch
									// job content has a batch job with a positive ID.
									boolean fromOSB=false;
									if (pnlpo.getBjc()!= null && pnlpo.getBjc().getBatchJob()!= null 
											&& pnlpo.getBjc().getBatchJob().getID() > 0l){
										fromOSB =true;
									}
									
									for (DistributionPointLink dispIter:distributionPoints)
									{
										distributionPointID = dispIter.getID();
										// When both IDs are real, the distribution point must
										// belong to this department. Department -1 or distribution
										// point -1 skips this filter, so the query runs without
										// it.
										if (departmentID != -1 && distributionPointID != -1)
										{
											DepartmentLink dispDepartment = dispIter.getDepartmentLink();
											
											// A distribution point whose department link was not
											// loaded is logged with the current stack trace and
											// skipped instead of aborting the run.
											if(dispDepartment == null){
											    String msgError = res.getString("msgGeneratePNDepartmentNotLoaded01") + " " + dispIter.getDistributionPointNumber() + " | " +
											    			dispIter.getDescription() + " " + res.getString("msgGeneratePNDepartmentNotLoaded02");
											    StringBuilder sbStackTrace = new StringBuilder();
											    StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
											    // Starting at index 1 leaves out the getStackTrace
											    // frame itself, which is element 0 of the array.
											    for (int i=1; i<stElements.length; i++) {
											        StackTraceElement ste = stElements[i];
											        sbStackTrace.append("\n\t" + (i==1? "Stack trace: ": "at ") + ste);
											    }
											    ExceptionHandlerServer.addToLog(ABSCalendar.getInstance().getTime() + " GenerateDeliveryNotes process has been affected by: " + msgError + sbStackTrace, false);	
                                                continue;
											}else if(dispDepartment.getID() != departmentID){
											    continue;
											}
										}

                                            // The previous distribution point's shipment-list
                                            // condition must be removed first, or the query would
                                            // be narrowed by stale line IDs.
                                            SelectionCriteria.ConditionObject shipmentListLineIDsCondition = sc.getConditionForField("shipmentlistline_id");
                                            if (shipmentListLineIDsCondition != null)
                                            {
                                                sc.removeCondition(shipmentListLineIDsCondition);
                                            }
                                            if (shipmentListLineIDs!= null && !shipmentListLineIDs.isEmpty())
                                            {
                                                List<Long> shipmentListLines = pdShipmentListLine.getShipmentListLineForDepartment(shipmentListLineIDs, departmentID, distributionPointID);
                                                sc.addCondition("shipmentlistline_id", SelectionCriteria.EQUAL, shipmentListLines, 9);
                                            }
											// Each distribution point is queried once per
											// department and customer; the ID is recorded even in
											// OutscanDeliveryLot mode, where no query is made.
											if (!distrPointsCheckedForDelVars.contains(distributionPointID)){
												try {
													// Without an explicit reference date, scans are
													// selected against the delivery date.
													Date referenceDate = deliveryScansReferenceDate == null ? po.getDeliveryDate() : deliveryScansReferenceDate;
                                                    // OutscanDeliveryLot uses the scans passed by the
                                                    // caller, which are added after the department loop.
                                                    if (!"OutscanDeliveryLot".equals(dialogCode))
                                                    {
                                                        // The processing business unit is used when
                                                        // positive, else the session's business unit. The
                                                        // same choice is repeated for every query and lookup
                                                        // below.
                                                        List<DeliveryScan> deliveryScansForDN =
                                                                pdDeliveryScan.getDeliveryScansForDeliveryNote(pnlpo.getBuDto()
                                                                        .getProcessingBusinessUnitID() > 0 ?
                                                                        pnlpo.getBuDto().getProcessingBusinessUnitID() :
                                                                        session.getCurrentBusinessUnit().getID(),
                                                                        customerID,
                                                                        departmentID,
                                                                        distributionPointID,
                                                                        routeControlID,
                                                                        pnlpo.getProcessingPlantDepartmentID(),
                                                                        calledFromScansAndCountsDialog, calledFromBatchDNDialog,
                                                                        calledFromOutscanDialog, -1L, pnlpo.getBjc() != null,
                                                                        referenceDate, pnlpo.getBuDto().getInternalBusinessUnitId(),
                                                                        pnlpo.getInternalPlantDepartmentId(),
                                                                        plantDepartmentSelection, deliveryDateSelectionMode,
                                                                        deliveryPoints, useRouteDateOnly, garmentBatchID,
                                                                        sc, fromOSB, -1L );
                                                        allDeliveryScans.addAll(deliveryScansForDN);
                                                    }
                                                    distrPointsCheckedForDelVars.add(distributionPointID);
												} catch (ResourceBusyException rbe) {
													// If the scans are locked by another user, the whole
													// run stops with an error message. Notes already
													// processed for earlier customers stay in the
													// returned list.
													if (proxyPL != null) {
														proxyPL.setErrorMessage(res.getString("AnotherUserGeneratesDeliveryNotes"));
													}
													errors.add(res.getString("AnotherUserGeneratesDeliveryNotes"));
                                                    return errors;
												}
											}
									}
									
									departmentsCheckedForDelVars.put(departmentID, distrPointsCheckedForDelVars);
									// Outscan-sort mode adds standard delivery lines and delivery
									// variation lines. A scan is added only when no scan already
									// gathered for the department has the same product.
									if (pnlpo.isShowallOutscanSort())
									{
										List<DeliveryScan> standardLines =
												pdStandardDelivery.getAllStandardDeliveryScansForOutscanSort(po.getDeliveryDate(),
														customerID, departmentID, pnlpo.getProcessingPlantDepartmentID(), fromOSB,
														pnlpo.getBuDto().getProcessingBusinessUnitID() > 0L ?
																pnlpo.getBuDto().getProcessingBusinessUnitID() :
																session.getCurrentBusinessUnit().getID(),
														pnlpo.getBuDto().getInternalBusinessUnitId());
										addListDeliveryScans(allDeliveryScans, standardLines);
										
										List<DeliveryScan> variationLines = pdDeliveryVariations.getAllDeliveryVariationScansForOutscanSort(po.getDeliveryDate(),	
												customerID, departmentID, calledFromScansAndCountsDialog,
												pnlpo.getBuDto().getProcessingBusinessUnitID() > 0L ?
														pnlpo.getBuDto().getProcessingBusinessUnitID() :
														session.getCurrentBusinessUnit().getID(),
														pnlpo.getProcessingPlantDepartmentID(),pnlpo.getBuDto().getInternalBusinessUnitId(),pnlpo.getInternalPlantDepartmentId(), fromOSB);
										
										// Loan variations are set aside before the merge, so they
										// are kept for the loan step even when the merge drops
										// them as duplicates. The list grows across all
										// departments of the customer.
										for(int i = 0;i<variationLines.size();i++) {
                                                DeliveryScan varScan = variationLines.get(i);
                                                if(varScan.isDeliveryvariationForLoan())
                                                    loanVariationLines.add(varScan);
                                            }

										addListDeliveryScans(allDeliveryScans, variationLines);
									}
									
									if (allDeliveryScans != null && !allDeliveryScans.isEmpty())
										 scans.addAll(allDeliveryScans);
							 }
						 }
						 
                        // The caller's scans are appended once for each processed customer.
                        if ("OutscanDeliveryLot".equals(dialogCode))
                        {
                            scans.addAll(deliveryScans);
                        }

						if(!scans.isEmpty()){
							//Generate dn for all scans under current route
							// for all scans under current customer 
							lastPN = null;
							 if (scans != null)
					 		{
					 			// Scans are handed to the processor in
					 			// DeliveryScanComparatorBySizeFmID order.
					 			Collections.sort(scans, new DeliveryScanComparatorBySizeFmID());
					 		}
							 
							 // The processor is called before the OR, so it runs for every
							 // customer; putting ret first would skip processing once any call had
							 // returned true.
							 ret = deliveryScansToPnProcessor.process(scans, proxyPL, rc, errors, finalizePackingNotes, scanProcedures, po, pnlpo) || ret;
							 
							// OutScanNoDelivery and DeliveryVariation for Loan(Organizer)
							 lastPN = deliveryScansToPnProcessor.getLastPN();
							 for(int i = 0;i<loanVariationLines.size();i++) {
								DeliveryScan varScan = loanVariationLines.get(i);
								// Measures how much of this loan variation's product, size and
								// finishing method the last note covers; 0 when no matching line
								// exists.
								int fullFilledQty = (int) getPackingNoteLineFullfilledQty(lastPN, varScan);
								if(varScan.isDeliveryvariationForLoan()) {
									// get Delivery Variation on scan
									DeliveryVariations dv = deliveryService.genericLoadInfo(varScan.getDeliveryVariationId(), DeliveryVariations.class);
									
									//Create new DeliveryVariation linked to new DeliveryVariationSource(Loan)
									// fill new DV with correct data
									PackingNoteGenerator pnGenerator = null;
									pnGenerator =  Main.getBean(PackingNoteGenerator.class);
									DeliveryVariations tempLoandv = pnGenerator.fillDeliveryVariationsForTemporaryLoan(dv);
									// The derived variation is saved only when its amount is
									// non-zero and the source variation's origin is 3.
									if (tempLoandv.getAmount() != 0 && dv.getOrigin() == 3){
										// save new DV
										try {
											// Keeps this save from updating rental quantities,
											// since the adjustment below records the loan
											// quantity.
											tempLoandv.setUpdateRentQty(false);
											pdDeliveryVariations.create(tempLoandv, false);
										} catch (UniqueConstrainedException ex) {
											// An existing variation with the same unique key is
											// updated instead, with its amount added. Example:
											// stored 4 plus new 2 is saved as 6.
											long idDelR = pdDeliveryVariations.getUnique(tempLoandv);
											int amountR = deliveryService.genericLoadInfo(idDelR, DeliveryVariations.class).getAmount();
											tempLoandv.setID(idDelR);
											tempLoandv.setAmount(tempLoandv.getAmount() + amountR);
											deliveryService.genericStore(tempLoandv);
										} 
										// Looks up the distribution point's product list entry for
										// the scan's product, size and finishing method; -1 means
										// none exists.
										long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(varScan.getDistributionPointLink().getID (),varScan.getProductLink().getID (),varScan.getSizeDefinitionLink().getID (),varScan.getFinishingMethod().getID ());
										if(plpdpID == -1)
										{
											//When loan doesn't exists in database (following unique constrains >> create new one
											ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
											plpdp.setProduct(new Product (varScan.getProductLink().getID ()));
											plpdp.setSizeDefinition(new SizeDefinition(varScan.getSizeDefinitionLink().getID ()));
											plpdp.setFinishingMethod(varScan.getFinishingMethod());
											
											plpdp.setDistributionPoint(new DistributionPoint(varScan.getDistributionPointLink().getID ()));
											// A new entry gets ordering method 2, holiday usage
											// factor 100 and the next count sequence. Example: a
											// current maximum of 7 gives sequence 8, stored as a
											// short.
											plpdp.setOrderingMethod((byte) 2);
											
											plpdp.setHolydayUsageFactor(100);
											int seq = pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(plpdp.getDistributionPoint().getID())+1;
											plpdp.setCountSequence((short) seq);
										
											deliveryService.genericCreate(plpdp);
											plpdpID = plpdp.getID();
											
											// Standard delivery lines are created for the new
											// entry where none exist yet.
											pdStandardDeliveryLine.createNotExistingSDL(plpdpID, plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(), plpdp.getFinishingMethod().getID());
										}
										// A rental quantity adjustment is only recorded when the
										// last note actually covers some of the loan.
										if (fullFilledQty != 0 ){
											// Corresponding Product Loan for after Return on Loan(Organizer)(auto soil)
											RentalQuantityAdjustment rentalQtyAdjustment = new RentalQuantityAdjustment();
											rentalQtyAdjustment.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
											rentalQtyAdjustment.setAdjustmentDate(po.getDeliveryDate());
											rentalQtyAdjustment.setQuantity(fullFilledQty);
											rentalQtyAdjustment.setReasonCode(dv.getAdjustmentReason());
											rentalQtyAdjustment.setRemark(dv.getReference());		
											rentalQtyAdjustment.setDeliveryVariation(dv);
											// An adjustment that already exists for the same
											// unique key is reloaded and increased. Example:
											// existing 5 plus covered 3 is stored as 8.
											long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
											if(rqaID > 0) {
												rentalQtyAdjustment.setID(rqaID);
												rentalQtyAdjustment = deliveryService.genericLoadInfo(rqaID, RentalQuantityAdjustment.class);
												rentalQtyAdjustment.setQuantity(fullFilledQty+rentalQtyAdjustment.getQuantity());
												rentalQtyAdjustment.setDeliveryVariation(dv);
												rentalQtyAdjustment.setRemark(dv.getReference());
												pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
											}
											else {
												deliveryService.genericCreate(rentalQtyAdjustment);
											}
											// Autosoil data is refreshed for the product list
											// entry the adjustment points to, whether it was
											// created or updated.
											productService.updateAutosoilForPLPC(rentalQtyAdjustment.getProductListPerDistributionPoint().getID());			
										}	
									}
								}
							}						 
							lastPN = null;
						}
						else
						{
							if (proxyPL != null)
							{
								proxyPL.setMessage(res.getString("msgNoDeliveryScans"));
							}
						}
						
						// Finalization runs per customer only when requested and outside batch
						// mode.
						if (finalizePackingNotes && !fromBatchDeliveryNote)
						{
							if (proxyPL != null) {
								proxyPL.setMessage(" ");
							}
							
							// Copies are passed because getDistinctDistributionPoints removes
							// entries from the lists it gets. The copies keep the caller's lists
							// whole for later customers; ArrayList.clone copies only the list, not
							// its elements.
							@SuppressWarnings("unchecked")
							ArrayList<DepartmentLink> departmentsCopy = (ArrayList<DepartmentLink>)departments.clone();
							@SuppressWarnings("unchecked")
							ArrayList<DistributionPointLink> distributionPointsCopy = (ArrayList<DistributionPointLink>)distributionPoints.clone();
							
							ArrayList<DistributionPoint> distributionPointsList = 
								getDistinctDistributionPoints(cust.getID(), po.getDeliveryDate(), routeControlID, customerDeliverypointsToBeProcessed, 
										departmentsCopy, distributionPointsCopy, pnlpo.getBuDto().getProcessingBusinessUnitID() > 0 ? pnlpo.getBuDto().getProcessingBusinessUnitID() : session.getCurrentBusinessUnit().getID());
							
							// Walks the result list so far. Each PackingNote not yet marked
							// processed gets its lines and containers loaded when missing, is
							// flagged as empty when it has neither, gets its email flags set, and
							// is marked processed so later customers skip it.
							Iterator<PackingNote> itPnErr = errors.iterator();
						 	ArrayList<Long> pnEmptyIDs = new ArrayList<Long>();
						 	while (itPnErr.hasNext())
						 	{
						 		Object pn = itPnErr.next();
						 		if (pn instanceof PackingNote && !((PackingNote)pn).isProcessed())
						 		{
						 			if ((((PackingNote)pn).getAllPackingNoteLines() == null) ||
						 					((PackingNote)pn).getAllPackingNoteLines().isEmpty())
						 			{
						 				((PackingNote)pn).setAllPackingNoteLines(
						 						pdPackingNoteLine.loadAll(((PackingNote)pn).getID()));
						 			}
						 			if ( (((PackingNote)pn).getAllPNContainers() == null) ||
						 					((PackingNote)pn).getAllPNContainers().isEmpty())
						 			{
						 				((PackingNote)pn).setAllPNContainers(
						 						pdPackingNoteContainer.loadAll(((PackingNote)pn).getID()));
						 				
						 			}
						 			if ((((PackingNote)pn).getAllPackingNoteLines() == null || ((PackingNote)pn).getAllPackingNoteLines().isEmpty()) &&
						 					(((PackingNote)pn).getAllPNContainers() == null || ((PackingNote)pn).getAllPNContainers().isEmpty()))
						 			{
						 				pnEmptyIDs.add(((PackingNote)pn).getID());
						 				if (proxyPL != null) {
						 					proxyPL.setMessage(res.getString("msgPackingNote1") + " " + ((PackingNote)pn).getNoteNumber() + " " + res.getString("msgPackingNote2"));
						 				}
						 			}
						 			// Whether the note may be emailed follows the department
						 			// setting, while the department's own delivery-note email flag
						 			// is always set true.
						 			boolean isEmailDeliveryNote = pdDepartment.isDeliveryNoteEmail(((PackingNote)pn).getDistributionPoint().getDepartment().getID());
						 			((PackingNote)pn).setEmailMayBeSent(isEmailDeliveryNote);
						 			((PackingNote)pn).getDistributionPoint().getDepartment().setDelNoteToEmail(true);

						 			((PackingNote)pn).setProcessed(true);
						 		}
						 	}
						 	// Empty notes found above get their status updated in one call.
						 	if(!pnEmptyIDs.isEmpty())
						 		pdPackingNote.updateStatusEmptyPackingNotes(pnEmptyIDs);

							if ((distributionPointsList != null) && !distributionPointsList.isEmpty())
							{
								long distributionPointID = -1;
								long delPointID = -1;
								DistributionPoint distribPoint = null;

								Iterator<DistributionPoint> itDip2 = distributionPointsList.iterator();
								while (itDip2.hasNext())
								{
									distribPoint = itDip2.next();
									distributionPointID = distribPoint.getID();
									delPointID = distribPoint.getDeliveryPoint() != null ? distribPoint.getDeliveryPoint().getID() : -1;

									// Looks for an in-progress note for this distribution point
									// and delivery point on the delivery date; a missing delivery
									// point is passed as -1.
									long packingNoteId = pdPackingNote.getPackingNoteInProgress(distributionPointID, delPointID, 
											pnlpo.getBuDto().getProcessingBusinessUnitID() > 0 ? pnlpo.getBuDto().getProcessingBusinessUnitID() : session.getCurrentBusinessUnit().getID(), 
											po.getDeliveryDate(), -1L, pnlpo.getBuDto().getInternalBusinessUnitId(), startedFromScansAndCounts);

									if (packingNoteId > 0)
									{
										// Loaded before processing so the progress message can
										// show customer, department and distribution point
										// numbers.
										PackingNote pn = pdPackingNote.loadInfoForErrorMessage(packingNoteId);
										if (proxyPL != null)
										{
											proxyPL.setMessage(res.getString("msgFinalizePackingNote1") + " " + 
													pn.getNoteNumber() + " " + res.getString("msgFinalizePackingNote2") + " " + 
														pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + 
														" " + res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " " + 
														pn.getDistributionPoint().getDistributionPointNumber() + ".");
										}
										// Processes the in-progress note for the session plant;
										// the result of processing is read back from storage
										// below.
										getPackingNoteProcessor().process(packingNoteId, session.getCurrentBusinessUnit().getPlant(), false, true);

										// Lines and containers are taken from storage when the
										// loaded object has none. If both are still empty, the
										// note's status is set to the PN status with code 40.
										if(!pn.isProcessed()) {
											List lines = pn.getAllPackingNoteLines();
											if (lines == null || lines.isEmpty())
												lines = pdPackingNoteLine.loadAll(packingNoteId);
											
											if ( (pn.getAllPNContainers() == null) || pn.getAllPNContainers().isEmpty())
								 			{
								 				pn.setAllPNContainers(
								 						pdPackingNoteContainer.loadAll(pn.getID()));
								 				
								 			}
											if ((lines == null || lines.isEmpty()) && (pn.getAllPNContainers() == null || pn.getAllPNContainers().isEmpty())) // none or all completed in error condition
											{
												try
												{
													// A failure to change the status is logged and
													// finalization continues with the next distribution
													// point.
													pdPackingNote.updateColumn("PACKINGNOTE", "STATUS_ID", pn.getID(), deliveryService.getStatus("PN", "40").getID(), 2);
													if (proxyPL != null)
													{
														proxyPL.setMessage(res.getString("msgPackingNote1") + " " + pn.getNoteNumber() + " " + res.getString("msgPackingNote2"));
													}
												} catch (Exception e) {
													ExceptionHandlerServer.addToLog("error when cancelling Packing note: " + e.getMessage());
												}
											}
											boolean isEmailDeliveryNote = pdDepartment.isDeliveryNoteEmail(pn.getDistributionPoint().getDepartment().getID());
											pn.setEmailMayBeSent(isEmailDeliveryNote);
											pn.setProcessed(true);
											pn.getDistributionPoint().getDepartment().setDelNoteToEmail(true);
										}
										
										if (proxyPL != null) {proxyPL.addProcessedObject(pn);}
										// Finalized notes join the result list, so they are
										// counted and drive route-control updates at the end of
										// the run.
										errors.add(pn);
										errorsAdded = true;
									}
								}
							}
						}
					}
					// Restores the unset date so the next customer derives its own delivery date.
					if(deliveryDateWasNull){
						deliveryDateWasNull=false;
						po.setDeliveryDate(null);
					}
				}
				// One progress step per route control pass.
				if (proxyPL != null) {proxyPL.incrementBar();}
				
				if(dialogCode != null && dialogCode.equals("TSPacking")){
					break;
				}
			} // End of routeControl iterator
			
			//Batch done -> set status to done
			if(pnlpo.getBjc() != null && pnlpo.getBjc().getID()>0 && ret){
				// Runs only when a batch job content with a positive ID was given and some
				// processor call returned true. Every content of that department and planned date
				// gets status 4, and its batch job gets status 3 once no other contents remain.
				List<BatchJobContent> contents = pdBatchJobContent.getAllBatchJobContentsForDeliveryNote(pnlpo.getBjc().getDepartment().getID(), pnlpo.getBjc().getPlannedDeliveryDate());
				Iterator<BatchJobContent> it = contents.iterator();
				while(it.hasNext()){
					// The caller's pnlpo is left holding the last batch job content of this loop.
					pnlpo.setBjc(it.next());
					pnlpo.getBjc().setStatus(4);
					pdBatchJobContent.updateColumn("BATCHJOBCONTENT", "STATUS", pnlpo.getBjc().getID(), 4, 2);
					if(!pdBatchJobContent.hasAnotherBatchJobContent(pnlpo.getBjc().getBatchJob().getID())){
						pdBatchJob.updateColumn("BATCHJOB", "STATUS", pnlpo.getBjc().getBatchJob().getID(), 3, 2);
					}
					// The sorting colour is read before the process list rows are deleted, then
					// released for reuse.
					SortingColor color = pdCustomerProcessList.getSortingColorOfBJC(pnlpo.getBjc().getID());
					pdCustomerProcessList.deleteCPLForBatchJobContent(pnlpo.getBjc().getID());
					scanProcedures.removeUsedColor(color);
				}
			}
			
			// Adds a final step when finalization added no note in this run.
			if (proxyPL != null && !errorsAdded) {proxyPL.incrementBar();}
			
			errorsAdded = false;
			int nrDN = 0;

			// Only PackingNote entries count: each updates its route control's packing status and
			// adds a progress step. Example: a result of one message and two notes reports 2
			// delivery notes.
			Iterator it = errors.iterator();
		 	while (it.hasNext())
		 	{
		 		Object obj = it.next();
		 		if (obj instanceof PackingNote)
		 		{
		 			PackingNote pn = (PackingNote) obj;
		 			//Update routeControl packing status
		 			updateRCPackingStatus(pn);
		 			nrDN++;
		 			if (proxyPL != null) {proxyPL.incrementBar();}
		 		}
		 	}
		 	
		 	if (proxyPL != null) 
		 	{
		 		proxyPL.setMessage("   ");
		 		proxyPL.setMessage(res.getString("msgTotalOf") + " " + nrDN + " " + res.getString("msgDeliverynotesCreated"));
		 	}
			
			return errors;
 		}
 		catch(Exception e)
 		{
           	// Any unexpected exception is handled centrally and the messages and notes collected
           	// so far are returned.
           	ExceptionHandlerServer.handle(e);
            return errors;
 		}
 		finally
 		{
 			Transaction.stopCaching();
 		}
	}

	/**
	 * Each call fetches a fresh processor and passes it this generator's batch flag and dialog
	 * code.
	 */
	private PackingNoteProcessor getPackingNoteProcessor() throws ServerArchipelException {
		PackingNoteProcessor pnProcessor = Main.getBean(PackingNoteProcessor.class);
		pnProcessor.initialize(fromBatchDeliveryNote, dialogCode);
		return pnProcessor;
	}

	/**
	 * Updates the packing status of the route control the note belongs to.
	 */
	private void updateRCPackingStatus(PackingNote pn) throws ServerArchipelException {
		pdRouteControl.updateRouteControlPackingStatus(pn.getRouteControl());		
	}

	/**
	 * Route-driven generation. The customers of each route control are the keys of
	 * deliveryPointsPerCustomerAndRouteControlId, which must have an entry for every route control
	 * given. Each customer must also appear in customers as a link equal to new CustomerLink(id).
	 * Unlike the batch overload, every real customer gets the visit check, the route control is
	 * locked without waiting, scans come from the garment delivery-note query, and nothing is
	 * finalized.
	 */
	public ArrayList generateFromDeliveryScans(ProxyCallbackProgressListener proxyPL, List<RouteControl> routeControls, 
			List<CustomerLink> customers, List<DepartmentLink> departments, List<DistributionPointLink> distributionPoints, 
			int deliveryDateSelectionMode, boolean finalizePackingNotes, int plantDepartmentSelection, Date deliveryScansReferenceDate, 
			HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId,
			DeliveryNoteForDeliveryNoteGeneration po, PackingNoteLineForDeliveryNoteGeneration pnlpo) throws Exception
	{
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		
		DeliveryScansToPNProcessor deliveryScansToPnProcessor = getDeliveryScanProcessor();

		ArrayList errors = new ArrayList();
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
 		try
 		{
	 		if (proxyPL != null)
	 		{
	 			// The start message formats the delivery date as day-month-year, so po must carry
	 			// a date when a listener is given.
	 			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				proxyPL.setMessage((finalizePackingNotes ? "(Finalizing)" : "(Generating)") + 
						" Retrieve Delivery Scans for delivery date " + sdf.format(po.getDeliveryDate()) + "...");
	 		}

            // Held locally and written to po right before each processor call.
            PlantDepartment plantDepartment = null;
        	// Same priority as the batch overload: explicit processing plant department, then
        	// workstation, then the first plant department of the plant.
        	if (pnlpo.getProcessingPlantDepartmentID() > 0L)
        	{
        		plantDepartment = new PlantDepartment(pnlpo.getProcessingPlantDepartmentID());
        	}
 			else
 			{
 				try
 				{
 					Workstation ws = (Workstation) pdWorkstation.getWorkstation(session.getWorkstationCode(), false);
 					plantDepartment = ws.getPlantDepartment();
 					if (plantDepartment == null)
 					{
 						long plantId = session.getCurrentBusinessUnit().getPlant().getID();
 						if(pnlpo.getBuDto().getProcessingBusinessUnitID() > 0l)
 						{
							try {
								plantId = (Long)HelperService.getObjectByCode("BUSINESSUNIT", "PLANT_ID", 1, new String[] {"BUSINESSUNIT_ID"}, new Object[] {pnlpo.getBuDto().getProcessingBusinessUnitID()});
 							} catch (Exception e) {
 								ExceptionHandlerServer.handleWithLogOnly(e, "");
 							}
 						}
 						List<PlantDepartment> plantDepartments = (List<PlantDepartment>) deliveryService.genericLoadAll(plantId, PlantDepartment.class);
 						if (plantDepartments == null || plantDepartments.isEmpty())
 						{
 							if (proxyPL != null)
 							{
 								proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage4"));
 							}
 							errors.add(res.getString(" proxyPL_ErrorMessage4"));
 							return errors;
 						}
 						Iterator<PlantDepartment> ita = plantDepartments.iterator();
 						if (ita.hasNext())
 						{
 							plantDepartment = ita.next();
 						}
 					}
 				}
 				catch (Exception ex)
 				{
 					// A failure resolving the plant department returns two error messages with the
 					// exception text.
 					if (proxyPL != null)
 					{
 						proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage5"));
 						proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());
 					}
 					errors.add(res.getString(" proxyPL_ErrorMessage5"));
 					errors.add(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());
 					return errors;
 				}
 			}
	 		
	 		Iterator<RouteControl> itRC = routeControls.iterator();
	 		if (!routeControls.isEmpty())
	 		{
	 			if (proxyPL != null)
	 			{
	 				proxyPL.setNoOfUnitsBar(routeControls.size());
	 			}
	 		}

			boolean ret = false;

			Iterator<Long> itCust = null;
			RouteControl rcOrig = null;
			
			// One pass per route control; the progress message shows " no Route" when the control
			// has no route.
			while (itRC.hasNext()) {

				rcOrig = itRC.next();
				if (proxyPL != null)
				{
					proxyPL.setMessage("   ");
					proxyPL.setMessage(res.getString("msgRoute") + " " + (rcOrig.getRoute() != null ? rcOrig.getRoute().getRouteNumber(): " no Route"));
					proxyPL.setMessage(res.getString("msgRetrieveDeliveryScans"));
				}

				// Customer IDs come from the map entry of this route control, not from the
				// customers list.
				itCust = deliveryPointsPerCustomerAndRouteControlId.get(rcOrig.getID()).keySet().iterator();
				CustomerLink cust = null;
				while (itCust.hasNext())
				{
					
					long customerID = itCust.next();
					// The full CustomerLink is needed for its number in messages; indexOf gives -1
					// when no equal link is in the list.
					cust = customers.get(customers.indexOf(new CustomerLink(customerID)));				
					
					boolean processCustomer = true;
					
					// Customers not visited on the delivery date and without a stop that day are
					// skipped with a warning.
					if (customerID > -1)
					{
						try 
						{
							boolean custVisited = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(po.getDeliveryDate(), customerID, true);
							if (!custVisited)
							{
								processCustomer = ((pdStop.getStopForCustomerForDate(customerID, po.getDeliveryDate(), false) != null));
							}
							if (!processCustomer && proxyPL != null)
							{
								proxyPL.setMessage(res.getString("Warning_Mgs") + ": " + res.getString("msgCustomer2") + " " + cust.getCustomerNumber() + " " + res.getString("msgNotVisited") + " " + res.getString("msgOnDate") + po.getDeliveryDate().toString());
							}
						}
						catch (ProcessCancelledException ex)
						{
							// A cancelled lookup records an error and skips the customer.
							processCustomer = processCancelledException(proxyPL, errors, cust);
						}
					}
					// Real route controls are locked without waiting, once for each of their
					// customers, even when the customer is already skipped. If another process
					// holds the lock, only this customer is skipped and the run goes on.
					if(rcOrig.getID()>0){
						try
						{
							pdRouteControl.lockAndGetUpdateInfo(rcOrig, "NOWAIT");
						}
						catch (ResourceBusyException ex)
						{
							if (proxyPL != null)
							{
								if(rcOrig.getRoute() != null)
									proxyPL.setErrorMessage("ResourceBusyException - routeControls can not be locked - other process is started on " + res.getString("msgRoute") + " " + rcOrig.getRoute().getRouteNumber() + " " + res.getString("msgOnDate") + po.getDeliveryDate().toString());
								else
									proxyPL.setErrorMessage("ResourceBusyException - routeControls can not be locked - other process is started on routeControl id = " + rcOrig.getID());
							}
							errors.add("ResourceBusyException - routeControls can not be locked - other process is started on routeControl id = " + rcOrig.getID());
							processCustomer = false;
						}
					}
					// Tracks, per department, the distribution points already queried for this
					// customer so none is queried twice.
					HashMap<Long, ArrayList<Long>> departmentsCheckedForDelVars = new HashMap<Long, ArrayList<Long>>();
					
					if (processCustomer)
					{
						List<DeliveryScan> scans = new ArrayList<DeliveryScan>();
						
						 Iterator<DepartmentLink> it = departments.iterator();
						 List<DeliveryScan> loanVariationLines = new ArrayList<>();
						 
						 while (it.hasNext())
						 {
							 long departmentID = it.next().getID();
							 ArrayList<Long> deliveryPoints = null;
							 
							 // The delivery points of this customer on this route restrict the
							 // scan query; null when the customer has none listed.
							 HashMap<Long, ArrayList<Long>> deliveryPointsPerCustomerId = deliveryPointsPerCustomerAndRouteControlId.get(rcOrig.getID());
							 deliveryPoints = deliveryPointsPerCustomerId != null ? deliveryPointsPerCustomerId.get(customerID) : null;
								
								List<DeliveryScan> scans2 = new ArrayList<DeliveryScan>();
								
								ArrayList<Long> distrPointsCheckedForDelVars = new ArrayList<Long>();
								long distributionPointID = -1L;
								if (departmentsCheckedForDelVars.containsKey(departmentID)){
									distrPointsCheckedForDelVars = departmentsCheckedForDelVars.get(departmentID);
								}
								
								for (DistributionPointLink dispIter:distributionPoints)
								{
									distributionPointID = dispIter.getID();
									// When both IDs are real, the distribution point must belong
									// to the department; a missing department link is logged with
									// the stack trace and skipped.
									if (departmentID != -1 && distributionPointID != -1)
									{
										DepartmentLink dispDepartment = dispIter.getDepartmentLink();
										
										if(dispDepartment == null){
										    String msgError = res.getString("msgGeneratePNDepartmentNotLoaded01") + " " + dispIter.getDistributionPointNumber() + " | " +
										    			dispIter.getDescription() + " " + res.getString("msgGeneratePNDepartmentNotLoaded02");
										    StringBuilder sbStackTrace = new StringBuilder();
										    StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
										    for (int i=1; i<stElements.length; i++) {
										        StackTraceElement ste = stElements[i];
										        sbStackTrace.append("\n\t" + (i==1? "Stack trace: ": "at ") + ste);
										    }
										    ExceptionHandlerServer.addToLog(ABSCalendar.getInstance().getTime() + " GenerateDeliveryNotes process has been affected by: " + msgError + sbStackTrace, false);	
                                            continue;
										}else if(dispDepartment.getID() != departmentID){
										    continue;
										}
									}
										
										if (!distrPointsCheckedForDelVars.contains(distributionPointID)){
											try {
												// Without an explicit reference date, scans are
												// selected against the delivery date.
												Date referenceDate = deliveryScansReferenceDate == null ? po.getDeliveryDate() : deliveryScansReferenceDate;
												
												List<DeliveryScan> deliveryScansForDN = 
													pdDeliveryScan.getDeliveryScansForGarmentDN(
															pnlpo.getBuDto().getProcessingBusinessUnitID() > 0 ? pnlpo.getBuDto().getProcessingBusinessUnitID() : session.getCurrentBusinessUnit().getID(), 
															customerID, departmentID, distributionPointID, 
															pnlpo.getProcessingPlantDepartmentID(), referenceDate, 
															pnlpo.getBuDto().getInternalBusinessUnitId(), pnlpo.getInternalPlantDepartmentId(),
															plantDepartmentSelection, deliveryDateSelectionMode, deliveryPoints);
												scans2.addAll(deliveryScansForDN);
												distrPointsCheckedForDelVars.add(distributionPointID);
											} catch (ResourceBusyException rbe) {
												// Another user generating delivery notes on these
												// scans stops the whole run with an error message.
												if (proxyPL != null) {
													proxyPL.setErrorMessage(res.getString("AnotherUserGeneratesDeliveryNotes"));
												}
												errors.add(res.getString("AnotherUserGeneratesDeliveryNotes"));
	                                            return errors;
											}
										}
								}
								
								departmentsCheckedForDelVars.put(departmentID, distrPointsCheckedForDelVars);
								if (scans2 != null && !scans2.isEmpty())
									 scans.addAll(scans2);
						 }

						// Scans of all departments of the customer are processed together in
						// DeliveryScanComparatorBySizeFmID order.
						if(!scans.isEmpty()){
							//Generate dn for all scans under current route
							// for all scans under current customer 
							lastPN = null;
							 if (scans != null)
					 		{
					 			Collections.sort(scans, new DeliveryScanComparatorBySizeFmID());
					 		}
							 po.setPlantDepartment(plantDepartment);
							 // The route control passed to the processor is the one from the
							 // caller's list, not a reloaded copy.
							 ret = deliveryScansToPnProcessor.process(scans, proxyPL, rcOrig, errors, finalizePackingNotes, scanProcedures, po, pnlpo) || ret;
							 
							// OutScanNoDelivery and DeliveryVariation for Loan(Organizer)
							 lastPN = deliveryScansToPnProcessor.getLastPN();
							 for (int i = 0;i<loanVariationLines.size();i++) {
								DeliveryScan varScan = loanVariationLines.get(i);
								int fullFilledQty = (int) getPackingNoteLineFullfilledQty(lastPN, varScan);
								if(varScan.isDeliveryvariationForLoan()) {
									// get Delivery Variation on Delivery Scan
									DeliveryVariations dv = new DeliveryVariations (varScan.getDeliveryVariationId());
									pdDeliveryVariations.loadInfo(dv);
									//Create new DeliveryVariation linked to new DeliveryVariationSource(Loan)
									// fill new DV with correct data
									
									PackingNoteGenerator pnGenerator = null;
									pnGenerator =  Main.getBean(PackingNoteGenerator.class);
									DeliveryVariations tempLoandv = pnGenerator.fillDeliveryVariationsForTemporaryLoan(dv);
									if (tempLoandv.getAmount() != 0 && dv.getOrigin() == 3){
										// save new DV
										try {
											tempLoandv.setUpdateRentQty(false);
											pdDeliveryVariations.create(tempLoandv, false);
										} catch (UniqueConstrainedException ex) {
											long idDelR = pdDeliveryVariations.getUnique(tempLoandv);
											int amountR = deliveryService.genericLoadInfo(idDelR, DeliveryVariations.class).getAmount();
											tempLoandv.setID(idDelR);
											tempLoandv.setAmount(tempLoandv.getAmount() + amountR);
											deliveryService.genericStore(tempLoandv);
										} 
										long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(varScan.getDistributionPointLink().getID (),varScan.getProductLink().getID (),varScan.getSizeDefinitionLink().getID (),varScan.getFinishingMethod().getID ());
										if(plpdpID == -1)
										{
											//When loan doesn't exists in database (following unique constrains >> create new one
											ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
											plpdp.setProduct(new Product (varScan.getProductLink().getID ()));
											plpdp.setSizeDefinition(new SizeDefinition(varScan.getSizeDefinitionLink().getID ()));
											plpdp.setFinishingMethod(varScan.getFinishingMethod());
											
											plpdp.setDistributionPoint(new DistributionPoint(varScan.getDistributionPointLink().getID ()));
											plpdp.setOrderingMethod((byte) 2);
											
											plpdp.setHolydayUsageFactor(100);
											int seq = pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(plpdp.getDistributionPoint().getID())+1;
											plpdp.setCountSequence((short) seq);
										
											deliveryService.genericCreate(plpdp);
											plpdpID = plpdp.getID();
											
											pdStandardDeliveryLine.createNotExistingSDL(plpdpID, plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(), plpdp.getFinishingMethod().getID());
										}
										if (fullFilledQty != 0 ){
											// Corresponding Product Loan for after Return on Loan(Organizer)(auto soil)
											RentalQuantityAdjustment rentalQtyAdjustment = new RentalQuantityAdjustment();
											rentalQtyAdjustment.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
											rentalQtyAdjustment.setAdjustmentDate(po.getDeliveryDate());
											rentalQtyAdjustment.setQuantity(fullFilledQty);
											rentalQtyAdjustment.setReasonCode(dv.getAdjustmentReason());
											rentalQtyAdjustment.setRemark(dv.getReference());		
											rentalQtyAdjustment.setDeliveryVariation(dv);
											long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
											if(rqaID > 0) {
												rentalQtyAdjustment.setID(rqaID);
												rentalQtyAdjustment = deliveryService.genericLoadInfo(rqaID, RentalQuantityAdjustment.class);
												rentalQtyAdjustment.setQuantity(fullFilledQty+rentalQtyAdjustment.getQuantity());
												rentalQtyAdjustment.setDeliveryVariation(dv);
												rentalQtyAdjustment.setRemark(dv.getReference());
												pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
											}
											else {
												deliveryService.genericCreate(rentalQtyAdjustment);
											}
											productService.updateAutosoilForPLPC(rentalQtyAdjustment.getProductListPerDistributionPoint().getID());			
										}	
									}
								}
							}						 
							lastPN = null;
						}
						else
						{
							if (proxyPL != null)
							{
								// The customer number is added here because a run may cover
								// several customers of one route.
								proxyPL.setMessage("For customer " + cust.getCustomerNumber() + " " + res.getString("msgNoDeliveryScans"));
							}
						}
					}
				}
				// One progress step per route control.
				if (proxyPL != null) {proxyPL.incrementBar();}
			} // End of routeControl iterator
			
			if (proxyPL != null && !errorsAdded) {proxyPL.incrementBar();}
			
			errorsAdded = false;
			int nrDN = 0;

			// Every PackingNote in the result updates its route control's packing status and is
			// counted in the total.
			Iterator it = errors.iterator();
		 	while (it.hasNext())
		 	{
		 		Object obj = it.next();
		 		if (obj instanceof PackingNote)
		 		{
		 			PackingNote pn = (PackingNote) obj;
		 			//Update routeControl packing status
		 			updateRCPackingStatus(pn);
		 			nrDN++;
		 			if (proxyPL != null) {proxyPL.incrementBar();}
		 		}
		 	}
		 	
		 	if (proxyPL != null) 
		 	{
		 		proxyPL.setMessage("   ");
		 		proxyPL.setMessage(res.getString("msgTotalOf") + " " + nrDN + " " + res.getString("msgDeliverynotesCreated"));
		 	}
			
			return errors;
 		}
 		catch(Exception e)
 		{
           	// Unexpected exceptions are handled centrally and the list collected so far is
           	// returned.
           	ExceptionHandlerServer.handle(e);
            return errors;
 		}
 		finally
 		{
 			Transaction.stopCaching();
 		}
	}

	/**
	 * Records a missing-delivery-date error for the customer, both on the listener and in errors,
	 * and returns false so the caller skips that customer.
	 */
	private boolean processCancelledException(	ProxyCallbackProgressListener proxyPL, 
			ArrayList errors, CustomerLink cust) 
	{
		if (proxyPL != null) 
		{
			proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " + res.getString("msgNoDeliveryDate") + cust.getCustomerNumber() + ">");
		}
		errors.add(res.getString(" proxyPL_ErrorMessage6") + " " + res.getString("msgNoDeliveryDate") + cust.getCustomerNumber() + ">");
		return false;
	}
	
	/**
	 * Adding to an existing note is on in scans-and-counts mode or when the plant's
	 * BATCHADDTOEXISTINGNOTE setting is true.
	 */
	private DeliveryScansToPNProcessor getDeliveryScanProcessor() throws ServerArchipelException
	{
		DeliveryScansToPNProcessor deliveryScansToPnProcessor = 
			Main.getBean(DeliveryScansToPNProcessor.class);
		deliveryScansToPnProcessor.setAddToExistingNote(startedFromScansAndCounts || 
				ABSServerUtils.getBooleanSetting(session.getCurrentBusinessUnit().getPlant(), 
						"BATCHADDTOEXISTINGNOTE"));
		deliveryScansToPnProcessor.setFromBatchDeliveryNote(fromBatchDeliveryNote);
		deliveryScansToPnProcessor.setDialogCode(dialogCode);
		return deliveryScansToPnProcessor;
	}

	/**
	 * Returns the distribution points to finalize for a customer, sorted with
	 * MyDistributionPointComparator. A delivery-point map selects per delivery point; without it,
	 * the department and distribution point link lists are paired, and entries are removed from
	 * those passed lists as they are used.
	 */
	public ArrayList<DistributionPoint> getDistinctDistributionPoints(long customerId, Date deliveryDate, long routeControlID,
			HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed, 
			List<DepartmentLink> departments, List<DistributionPointLink> distributionPoints, long processingBusinessUnitId) 
		throws ServerArchipelException
	{
		ArrayList<DistributionPoint> distributionPointsList = new ArrayList<DistributionPoint>();
		DistributionPointLink dip = null;
		DistributionPoint distribPoint = null;
		
		if (customerDeliverypointsToBeProcessed != null)
		{
			Long key = Long.valueOf(customerId);
			ArrayList<DeliveryPoint> list = customerDeliverypointsToBeProcessed.get(key);
			boolean allDeliveryPoints = false;
			// A missing entry, or a single entry with a non-positive ID, means all delivery
			// points. Example: a list holding only delivery point -1 selects every distribution
			// point of the customer.
			if(list == null || (list.size() == 1 && list.get(0).getID() <= 0)){
				allDeliveryPoints = true;
			}
			if (allDeliveryPoints)
			{
				// -1 asks for the customer's distribution points regardless of delivery point;
				// each keeps its own loaded delivery point.
				List<DistributionPoint> distribPointsPerDelPoint = 
						pdDistributionPoint.getDistributionPointForCustomerDelivPoint(customerId, -1L, true, false);
				if ((distribPointsPerDelPoint != null) && !distribPointsPerDelPoint.isEmpty())
				{
					Iterator<DistributionPoint> it5 = distribPointsPerDelPoint.iterator();
					while (it5.hasNext())
					{
						DistributionPoint dip5 = it5.next();
						distribPoint = new DistributionPoint(dip5.getID());
						distribPoint.setDistributionPointNumber(dip5.getDistributionPointNumber());
						distribPoint.setDepartment(dip5.getDepartment());
						distribPoint.setDeliveryPoint(dip5.getDeliveryPoint());
						// A pair already in the list is not added again, as judged by
						// compareDistributionPointAndDeliveryPoint.
						if (!distribPoint.compareDistributionPointAndDeliveryPoint(distributionPointsList))
						{
							distributionPointsList.add(distribPoint);
						}
					}
				}
			}else{
				//Key represents all delivery points of customer included in packing note
				//Loop through all delivery points
				Iterator<DeliveryPoint> itDeliverypoint = list.iterator();
				while(itDeliverypoint.hasNext()) {
					DeliveryPoint deliveryPoint = itDeliverypoint.next();
					// Distribution points linked to this delivery point are collected first; their
					// delivery point is set to the requested one instead of the loaded one.
					List<DistributionPoint> distribPointsPerDelPoint = 
							pdDistributionPoint.getDistributionPointForCustomerDelivPoint(customerId, deliveryPoint.getID(), true, false);

					if ((distribPointsPerDelPoint != null) && !distribPointsPerDelPoint.isEmpty())
					{
						Iterator<DistributionPoint> it5 = distribPointsPerDelPoint.iterator();
						while (it5.hasNext())
						{
							DistributionPoint dip5 = it5.next();
							distribPoint = new DistributionPoint(dip5.getID());
							distribPoint.setDistributionPointNumber(dip5.getDistributionPointNumber());
							distribPoint.setDepartment(dip5.getDepartment());
							distribPoint.setDeliveryPoint(deliveryPoint);
							if (!distribPoint.compareDistributionPointAndDeliveryPoint(distributionPointsList))
							{
								distributionPointsList.add(distribPoint);
							}
						}
					}
					
					// Distribution points that have delivery scans for this delivery point, date,
					// route control and business unit are added too, so points with scans but no
					// direct link are still finalized.
					distribPointsPerDelPoint = 
							pdDistributionPoint.getDistributionPointForDeliveryScan(customerId, deliveryPoint.getID(), deliveryDate, routeControlID, processingBusinessUnitId);
					
					if ((distribPointsPerDelPoint != null) && !distribPointsPerDelPoint.isEmpty())
					{
						Iterator<DistributionPoint> it5 = distribPointsPerDelPoint.iterator();
						while (it5.hasNext())
						{
							DistributionPoint dip5 = it5.next();
							distribPoint = new DistributionPoint(dip5.getID());
							distribPoint.setDistributionPointNumber(dip5.getDistributionPointNumber());
							distribPoint.setDepartment(dip5.getDepartment());
							distribPoint.setDeliveryPoint(deliveryPoint);
							if (!distribPoint.compareDistributionPointAndDeliveryPoint(distributionPointsList))
							{
								distributionPointsList.add(distribPoint);
							}
						}
					}
				}
			}
		}
		else
		{
			DepartmentLink dep = null;
			long departmentID = -1;
			Iterator<DistributionPointLink> itDip = null;
			Iterator<DepartmentLink> itDep = departments.iterator();
			while (itDep.hasNext())
			{
				dep = itDep.next();
				departmentID = dep.getID();
				
				itDip = distributionPoints.iterator();
				while (itDip.hasNext())
				{
					dip = itDip.next();
					long newDepId = -1;
					// A link without a department gets -1 and is only matched by department -1.
					if (dip.getDepartmentLink() != null)
						newDepId = dip.getDepartmentLink().getID();
					if (newDepId != departmentID)
						continue;
					distribPoint = new DistributionPoint(dip.getID());

					// Department info is loaded only for points not yet listed, by contains on the
					// list.
					if (!distributionPointsList.contains(distribPoint))
					{
						pdDistributionPoint.loadDepartmentInfo(distribPoint);
						distribPoint.setDeliveryPoint(dip.getDeliveryPoint());
						distributionPointsList.add(distribPoint);
					}
					// Links with a real ID are removed from the passed list once used, so later
					// departments and calls do not see them again.
					if (dip.getID() != -1)
						itDip.remove();
				}
				// Departments without a customer link, or linked to this customer, are removed
				// from the passed list. In batch mode department -1 is kept; the other departments
				// are removed as usual.
				boolean excludeCurrentDep = dep.getCustomerLink() == null || (dep.getCustomerLink() != null && dep.getCustomerLink().getID() == customerId); 
				if (excludeCurrentDep && (!fromBatchDeliveryNote || dep.getID() != -1))
				{
					itDep.remove(); // when departments are removed they will not be found with the customer anymore
				}
			}
		}
		
		Collections.sort(distributionPointsList, new MyDistributionPointComparator());
		
		return distributionPointsList;
	}
	
	/**
	 * Appends each scan whose product no scan in parentlist already has, by equalProductTo, then
	 * re-sorts the whole list with DeliveryScanComparator.
	 */
	private void addListDeliveryScans(List<DeliveryScan> parentlist,List<DeliveryScan> addedList)
	{
		for(DeliveryScan addDs : addedList){
			if (!containsDeliveryScan(parentlist,addDs)){
				parentlist.add(addDs);				
			} 
		}
		
		Collections.sort(parentlist, new DeliveryScanComparator());
	}

	/**
	 * Linear search returning true at the first scan with an equal product.
	 */
	private boolean containsDeliveryScan(List<DeliveryScan> scans2,DeliveryScan scan)
	{
		for (int i=0; i<scans2.size(); i++)
		{
			DeliveryScan initialScan = scans2.get(i);
			if(initialScan.equalProductTo(scan)) {
				return true;
			}
		}
		return false;
	}

	private boolean isProcessActivatedForCurrPlant() throws ServerArchipelException 
	{
		return pdPlantProcess.isProcessActivatedForCurrPlant();
	}

	/**
	 * Work order origins 6 and 7 go to the sales-order path; every other origin builds the note
	 * from the work order's lines and scans.
	 */
	public List<PackingNote> generate(ProxyCallbackProgressListener proxyPL, WorkOrderForDeliveryNoteGeneration wopo) 
		throws Exception
	{
		// origins 6 and 7 are sales orders
		if (wopo.getWorkOrder().getOrigin() == 6 ||
				wopo.getWorkOrder().getOrigin() == 7 )
		{
			return generateFromSalesOrder(proxyPL, wopo);
		}
		else
		{
			return generateFromWorkOrder(proxyPL, wopo);
		}
	}
	
	/**
	 * Builds and processes one packing note for a work order. The default transport article is
	 * required, and the business unit's delivery-note sequence stays locked until the finally
	 * block. Lines are sorted and one packing note line is made per run of product, size and
	 * finishing method. The note is stored, its assigned items and scans updated, the cutoff
	 * checked, the note processed and the transaction committed. On failure the transaction is
	 * rolled back, and the error is either rethrown or logged, with an empty list returned.
	 */
	private List<PackingNote> generateFromWorkOrder(ProxyCallbackProgressListener proxyPL, 
			WorkOrderForDeliveryNoteGeneration woPo) 
		throws Exception
	{
		PackingNoteLineCreator packingNoteLineCreator =
			Main.getBean(PackingNoteLineCreator.class);
		packingNoteLineCreator.setDialogCode(dialogCode);

		boolean bDelayInCirc = false;

		Date currentDate = new Date (System.currentTimeMillis() );

		boolean isProcessActivated = isProcessActivatedForCurrPlant();
		int allowDeliveryBeforeCutOff = 0;

		List<PackingNote> notes = new ArrayList<PackingNote>();

		// get transport article
		TransportArticle ta = null;
		// A failure to read the default transport article is reported and then treated like a
		// missing one, which aborts before the sequence is locked.
		try
		{
			ta = pdTransportArticle.getDefaultTransportArticle();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e, res.getString("msgTransportArticle"));
		}
		if (ta == null)
		{
			throw new Exception(res.getString("msgTransportArticle"));
		}


	    try
	    {
			// Stays 0 when the setting cannot be read, which disables the cutoff check below.
			allowDeliveryBeforeCutOff = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALLOWDELIVERYBEFORECUTOFF");
		}
		catch (Exception e)
		{
            ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		// A plant department ID of -1 means the line creator's last plant department is used
		// instead.
		PlantDepartment plantDepartment = new PlantDepartment(woPo.getPlantDepartmentID());
	    if (woPo.getPlantDepartmentID() == -1)
	    {
	        plantDepartment = packingNoteLineCreator.getLastPlantDepartment(proxyPL);
	    }

	    try
		{
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");

			pdWorkOrder.loadDetails(woPo.getWorkOrder());

	    	// Three fixed steps plus one per work order line.
	    	if (proxyPL != null) {proxyPL.setNoOfUnitsBar(3 + woPo.getWorkOrder().getAllWorkOrderLines().size());}

			// Needs at least one work order line; the first line's product is passed to the note
			// creator.
			long firstProductID = woPo.getWorkOrder().getAllWorkOrderLines().get(0).getProduct().getID();
			long statusPNProgressID = AppServer.getInstance().getStatusID("PN", "20", session.getLocale());
			
			// The grouping loop only compares each line with the previous one, so it depends on
			// this order.
			Collections.sort(woPo.getWorkOrder().getAllWorkOrderLines(), new WorkOrderLineComparatorForDN());
			
			Iterator<WorkOrderLine> it = woPo.getWorkOrder().getAllWorkOrderLines().iterator();
			
			// Scans of this work order in the current business unit provide the per-item counters
			// and the items to put into circulation.
			List<DeliveryScan> deliveryScans = 
				pdDeliveryScan.getDeliveryScansForWorkOrder(session.getCurrentBusinessUnit().getID(), woPo.getWorkOrder().getID(), false);

			// Delivery point priority: locker, then garment dispenser, then the employment's own
			// delivery point, else the distribution point's. The employment itself must be
			// present, and a delivery point must result, because its ID is read below.
			DeliveryPoint delPoint = 
				woPo.getWorkOrder().getWearerEmployment() != null && woPo.getWorkOrder().getWearerEmployment().getDistributionPoint() != null ? 
						woPo.getWorkOrder().getWearerEmployment().getDistributionPoint().getDeliveryPoint() : null;

			if (woPo.getWorkOrder().getWearerEmployment().getLocker() != null) 
				delPoint = woPo.getWorkOrder().getWearerEmployment().getLocker().getDeliveryPoint();
			else if (woPo.getWorkOrder().getWearerEmployment().getGarmentDispenser() != null)
				delPoint = woPo.getWorkOrder().getWearerEmployment().getGarmentDispenser().getDeliveryPoint();
			else if (woPo.getWorkOrder().getWearerEmployment().getDeliveryPoint() != null) 
				delPoint = woPo.getWorkOrder().getWearerEmployment().getDeliveryPoint();

			DeliveryNoteForDeliveryNoteGeneration po = new DeliveryNoteForDeliveryNoteGeneration();
			
			// With the plant's SETTLEMENTACTIVE setting on, route controls that are already
			// invoiced are left out when the note is created.
			boolean settlementActive = 
				ABSServerUtils.getBooleanSetting(session.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
			
			po.setEmployeeID(woPo.getEmployeeID())
				.setDeliveryDate(woPo.getDeliveryDate())
				.setDipDescr(woPo.getWorkOrder().getWearerEmployment().getDistributionPoint().getRemarkOnDeliveryNote(woPo.getDeliveryDate()))
				.setPnRemark(woPo.getWorkOrder().getWearerEmployment().getDistributionPoint().getRemarkOnPackingNote(woPo.getDeliveryDate()))
				.setDipID(woPo.getWorkOrder().getWearerEmployment().getDistributionPoint().getID())
				.setCustNo(woPo.getWorkOrder().getWearerEmployment().getWearer().getCustomer().getNumber())
				.setDelPointID(delPoint.getID())
				.setPlantDepartment(plantDepartment)
				.setTa(ta)
				.setCustomerID(woPo.getWorkOrder().getWearerEmployment().getWearer().getCustomer().getID())
				.setStatus(new Status(statusPNProgressID))
				.setFirstProductID(firstProductID)
				.setCreateForWO(true)
				.setExcludeInvoicedRouteControls(settlementActive);

			// The creator builds the note from the parameters and returns it unsaved; it is stored
			// after all lines are added.
			PackingNote pn = getPackingNoteCreator().create(proxyPL, po);
			
			ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
			scanProcedures.initialize(null);
			
			pn.setOrigin(4);
			
			// State of the previous run of lines; -1 marks that no run has started yet, so the
			// first line emits nothing.
			long productID = -1;
			long sizeDefinitionID = -1;
			long finishingMethodID = -1;
			int packSeq = 0;
			boolean isCodeUniquely = false;
			int qtyFilled = 0;
			
			WorkOrderLine workOrderLine = null;
			while(it.hasNext())
			{
				// A line for the previous run is emitted whenever product, size or finishing
				// method changes. Example: lines A, A, B emit A when B arrives, and B is emitted
				// after the loop.
				workOrderLine = it.next();
				
				if (proxyPL != null) {proxyPL.incrementBar();}
				
				// a new product/size/finishing method starts: create the line for the previous one
				if (((productID != workOrderLine.getProduct().getID()) || (sizeDefinitionID != workOrderLine.getSizeDefinition().getID()) || 
					(finishingMethodID != workOrderLine.getFinishingMethod().getID())) &&
					(productID != -1) && (sizeDefinitionID != -1) && (finishingMethodID != -1) )
				{
					int counterWash = 0;
					int counterWashCog = 0;
					int counterCog = 0;
					int deliveredAmount = 0;
					int counterNoDelivery = 0;

					
					// Uniquely coded lines take their counters from the matching scans; others
					// only use the filled quantity recorded from the previous line.
					if (isCodeUniquely)
					{
						List<Integer> counters = getCounterQtys(deliveryScans, productID, sizeDefinitionID, finishingMethodID);
						if (counters != null)
						{
							counterWash = counters.get(0);
							counterWashCog = counters.get(1);
							counterCog = counters.get(2);
							deliveredAmount = counters.get(3);
							counterNoDelivery = counters.get(4);
						}
					}
					else
					{
						deliveredAmount = qtyFilled;
					}
					
					lastPN = pn;

					PackingNoteLineForDeliveryNoteGeneration pnlpo = new PackingNoteLineForDeliveryNoteGeneration();
					// Work order lines are tagged through setCreateForWO so the line creator can
					// treat them as such.
					pnlpo.setProdID(productID).setPackSeq(packSeq).setFmID(finishingMethodID).setSizeID(sizeDefinitionID).setCounter(deliveredAmount)
						.setCounterWash(counterWash).setCounterWashCog(counterWashCog).setCounterCog(counterCog)
						.setCounterNoDelivery(counterNoDelivery).setCreateForWO(true); 
					
					PackingNoteLine pnl =
						packingNoteLineCreator.createLine(pn, pnlpo);
					pnl.setOrigin(4);

					pn.addPackingNoteLine(pnl);
				}
				
				productID = workOrderLine.getProduct().getID();
				sizeDefinitionID = workOrderLine.getSizeDefinition().getID();
				finishingMethodID = workOrderLine.getFinishingMethod().getID();
				
				packSeq = workOrderLine.getProduct().getPackingSequence();
				isCodeUniquely = workOrderLine.isCodeUniquely();
				qtyFilled = workOrderLine.getQuantityFilled();
			}
			
			int counterWash = 0;
			int counterWashCog = 0;
			int counterCog = 0;
			int counterNoDelivery = 0;
			int deliveredAmount = 0;

			// The final run is emitted here with the last line's values; the loop has to have run
			// at least once.
			if (workOrderLine.isCodeUniquely())
			{
				List<Integer> counters = getCounterQtys(deliveryScans, workOrderLine.getProduct().getID(),
						workOrderLine.getSizeDefinition().getID(),	workOrderLine.getFinishingMethod().getID());
				if (counters != null)
				{
					counterWash = counters.get(0);
					counterWashCog = counters.get(1);
					counterCog = counters.get(2);
					deliveredAmount = counters.get(3);
					counterNoDelivery = counters.get(4);
					// nothing found: count the issued substitute items instead
					boolean counterSumZero =
							counterWash + counterWashCog + counterCog + deliveredAmount + counterNoDelivery == 0;
					if (counterSumZero) {
						// The substitute's two numbers are used as product and size, with the
						// line's finishing method, to recount the scans.
						DTONumber2 dto =
							pdIssueHistory.getIssuedSubstituteItemsForWorkOrder(workOrderLine.getWorkOrder().getID(),
									workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID());
						if (dto != null) {
							counters = getCounterQtys(deliveryScans, dto.getNumber(), dto.getNumber2(),	workOrderLine.getFinishingMethod().getID());
							if (counters != null)
							{
								counterWash = counters.get(0);
								counterWashCog = counters.get(1);
								counterCog = counters.get(2);
								deliveredAmount = counters.get(3);
								counterNoDelivery = counters.get(4);
							}
						}
					}
				}
			}
			else
			{
				deliveredAmount = workOrderLine.getQuantityFilled();
			}

			lastPN = pn;

			PackingNoteLineForDeliveryNoteGeneration pnlpo = new PackingNoteLineForDeliveryNoteGeneration();
			pnlpo.setProdID(productID).setPackSeq(packSeq).setFmID(finishingMethodID).setSizeID(sizeDefinitionID).setCounter(deliveredAmount)
				.setCounterWash(counterWash).setCounterWashCog(counterWashCog).setCounterCog(counterCog)
				.setCounterNoDelivery(counterNoDelivery).setCreateForWO(true); 
			
			PackingNoteLine pnl = packingNoteLineCreator.createLine(pn, pnlpo);

			pnl.setOrigin(4);
			pn.addPackingNoteLine(pnl);

			// The note is stored before the items and scans are updated, because its ID links the
			// scans to it.
			long pnID = deliveryService.genericCreate(pn);
			if (proxyPL != null)
			{
				proxyPL.setMessage(res.getString("msgCreated_delivery_note") + " " + pn.getNoteNumber() + " " +
						res.getString("Customer") +	" " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " +
						res.getString("department") + " " +	pn.getDistributionPoint().getDepartment().getNumber() + " " +
						res.getString("distribution_point") + " " +	pn.getDistributionPoint().getDistributionPointNumber() + ".");
			}

			if (proxyPL != null) {proxyPL.incrementBar();proxyPL.setMessage(res.getString("msgPutAssignInCirc"));}
			// Circulation is delayed only when the delivery date lies after today and the plant
			// process is activated; otherwise items go into circulation directly.
			if (ABSDateUtils.compareSQLDates(pn.getDeliveryDate(), currentDate) > 0)
			{
				if (isProcessActivated)
				{
					bDelayInCirc = true;
				}
				else
				{
					bDelayInCirc = false;
				}
			}

			if (proxyPL != null && bDelayInCirc) {proxyPL.incrementBar();proxyPL.setMessage(res.getString("msgRemainAssigned"));}
			// Only scans whose previous stay equals this status ID are put into circulation for
			// the note.
			long statusAssigned = AppServer.getInstance().getStatusID("UI", "30", session.getLocale());
			if (deliveryScans != null && !deliveryScans.isEmpty())
			{
				Iterator<DeliveryScan> itd = deliveryScans.iterator();
				while (itd.hasNext())
				{
					DeliveryScan ds = itd.next();
					long uniqueItemID = ds.getUniqueItemLink().getID();
					long statusID = ds.getPreviousStay().getID();
					if (statusID == statusAssigned)
					{
						scanProcedures.putAssignedInCirculationOnDeliveryNote(uniqueItemID, pn.getDeliveryDate(), bDelayInCirc);
					}
				}
			}

			if (proxyPL != null) {proxyPL.incrementBar();proxyPL.setMessage(res.getString("msgSetDelScanToPro"));}
			// Marks this work order's scans in the current business unit as processed for the new
			// note.
			pdDeliveryScan.setDeliveryScansToProcess(session.getCurrentBusinessUnit().getID(), pnID, woPo.getWorkOrder().getID());

			if (proxyPL != null) {proxyPL.incrementBar(); proxyPL.setMessage(res.getString("msgProcessPN"));}
			
			boolean allowProcessDeliveryNote = true;
			// The cutoff check runs only when the setting is above zero and the delivery date is
			// on or before the oldest cutoff date of the note's lines. A failure to compute that
			// date is logged and skips the check.
			if(allowDeliveryBeforeCutOff > 0)
			{
				pdCustomer.loadCustomerInfoForPackingNote(pn.getCustomer());
				Date oldestCutoffDate = null;
				try
				{
					oldestCutoffDate = pdCustomerActivities.getMinCutOffDateForPackingNote(pn.getAllPackingNoteLines(), pn.getCustomer().getID());
				}
				catch (Exception e)
				{
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}

				if (oldestCutoffDate != null && ABSDateUtils.compareSQLDates(pn.getDeliveryDate(), oldestCutoffDate) <= 0)
				{
					// The conditions are tested in order, and a customer with invoice frequency 5
					// always matches this first, warning-only case.
					if (allowDeliveryBeforeCutOff == 1 && !pn.getCustomer().isDirectInvDeliveries() || (pn.getCustomer().getInvoiceFrequency().getID() == 5L))
					{
						if (proxyPL != null)
						{
							proxyPL.setMessage(res.getString("msgCutOffDateLog") + ABSStringUtils.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateLog2"));
						}
					}
					else if ( (allowDeliveryBeforeCutOff == 2 && !pn.getCustomer().isDirectInvDeliveries())  || (pn.getCustomer().getInvoiceFrequency().getID() == 5L))
					{
						// Setting 2 blocks processing for customers without direct invoice
						// deliveries. Example: setting 2, no direct deliveries, frequency 1,
						// delivery date before the cutoff gives an error and no processing.
						if (proxyPL != null)
						{
							proxyPL.setErrorMessage(res.getString("Error") + " " + res.getString("msgCutOffDateErrorLog")
                                    + " " + ABSStringUtils.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate)
                                    + res.getString("msgCutOffDateErrorLog2"));
						}
						allowProcessDeliveryNote = false;
					}
					else if (allowDeliveryBeforeCutOff == 3 && !pn.getCustomer().isInvoiceFrequencyDirectCustomer())
					{
						// Setting 3 blocks processing unless the customer's invoice frequency
						// counts as direct.
						if (proxyPL != null)
						{
							proxyPL.setErrorMessage(res.getString("Error") + " " + res.getString("msgCutOffDateErrorLog")
                                    + " " + ABSStringUtils.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate)
                                    + res.getString("msgCutOffDateErrorLog2"));
						}
						allowProcessDeliveryNote = false;
					}
					else if (allowDeliveryBeforeCutOff == 4 && pn.getCustomer().isInvoiceFrequencyDirectCustomer())
					{
						// Setting 4 only warns, and only for customers whose invoice frequency
						// counts as direct.
						if (proxyPL != null)
						{
							proxyPL.setMessage(res.getString("msgCutOffDateLog") + ABSStringUtils.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateLog2"));
						}
					}
				}
			}

			if(allowProcessDeliveryNote)
			{
				// Processing is told to handle on-site inventory and whether a locked route
				// control should throw.
				PropertiesChecked processingBooleanParams = new PropertiesChecked(null);
				processingBooleanParams.setBooleanProperty("onSiteInventory", true);
				processingBooleanParams.setBooleanProperty("throwRCLockedException", throwRCLockedException);
				getPackingNoteProcessor().process(null, pnID, session.getCurrentBusinessUnit().getPlant(), null, processingBooleanParams);
			}
			// Commits even when processing was blocked by the cutoff, so the stored note and scan
			// updates persist.
			Transaction.commit();

			if (proxyPL != null) {proxyPL.addProcessedObject(pn);}
			notes.add(pn);
		}
		catch(Exception e)
		{
       		// Rolls back everything since the last commit. The failure is rethrown when
       		// throwRCLockedException is set; otherwise it is logged and an empty list is returned.
       		Transaction.rollback();
    		if (proxyPL != null) 
    		{
    			proxyPL.setErrorMessage("\t  " + res.getString("msgFailWO") + " " + woPo.getWorkOrder().getWorkOrderNumber() + "; " + e.getMessage());
    		}
    		if (this.throwRCLockedException) 
    		{
        		throw e;
    		}
    		ExceptionHandlerServer.handleWithLogOnly(e, "");
    		return notes;
		}
		finally
		{
			// The sequence lock is released on every path, including the rethrow.
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
		}
		
		return notes;
	}

	/**
	 * Each call fetches a new creator and passes it this generator's batch flag and dialog code.
	 */
	private PackingNoteCreator getPackingNoteCreator() throws ServerArchipelException 
	{
		PackingNoteCreator pnCreator = Main.getBean(PackingNoteCreator.class);
		pnCreator.initialize(fromBatchDeliveryNote, dialogCode);
		return pnCreator;
	}

	/**
	 * Counts scans matching product, size and finishing method, and returns five values in the
	 * order washing, washing-cog, cog, delivered and no-delivery. Returns null when there are no
	 * scans at all. Example: three matches, two not charged for washing of which one is customer
	 * owned, plus one charged and customer owned, give 2, 1, 2, 3.
	 */
	private List<Integer> getCounterQtys(List<DeliveryScan> deliveryScans, long prodID, long sizeID, long finMethID)
	{
		if (deliveryScans != null && !deliveryScans.isEmpty())
		{
			int counterWash = 0;
			int counterWashCog = 0;
			int counterCog = 0;
			int deliveredAmt = 0;
			int counterNoDeliveredAmt = 0;

			Iterator<DeliveryScan> it = deliveryScans.iterator();
			while (it.hasNext())
			{
				DeliveryScan deliveryScan = it.next();
				if ((deliveryScan.getProductLink().getID() == prodID) &&
						deliveryScan.getSizeDefinitionLink().getID() == sizeID &&
						deliveryScan.getFinishingMethod().getID() == finMethID)
				{
					if (!deliveryScan.isChargeWashing())
					{
						counterWash++;
					}
					if (deliveryScan.getUniqueItemLink().isCustomerOwned())
					{
						counterCog++;
					}
					if (!deliveryScan.isChargeWashing() && deliveryScan.getUniqueItemLink().isCustomerOwned())
					{
						counterWashCog++;
					}
					deliveredAmt++;
					if (deliveryScan.getOutScanNoDelivery() != 0)
					{
						counterNoDeliveredAmt++;
					}
				}
			}
			
			List<Integer> counters = new ArrayList<Integer>();
			counters.add(counterWash);
			counters.add(counterWashCog);
			counters.add(counterCog);
			counters.add(deliveredAmt);
			counters.add(counterNoDeliveredAmt);
			
			return counters;
		}
		return null;
	}

	/**
	 * Builds one packing note for a sales work order from its garment sales history. Sales
	 * quantities are summed onto work order lines and emblems, adjacent equal lines are merged,
	 * and each line is enriched with the customer's product list entry. Processing status and
	 * delivery history are set when the workstation and the PROCESSSALESDN setting allow, then the
	 * note is stored and the sales history updated. Exceptions are handled and logged, not
	 * rethrown, and the sequence lock is always released.
	 */
	private List<PackingNote> generateFromSalesOrder(ProxyCallbackProgressListener proxyPL, 
			WorkOrderForDeliveryNoteGeneration woPo) 
		throws Exception
	{
		PackingNoteLineCreator packingNoteLineCreator =
			Main.getBean(PackingNoteLineCreator.class);
		packingNoteLineCreator.setDialogCode(dialogCode);

		List<PackingNote> notes = new ArrayList<PackingNote>();
		
		PlantDepartment plantDepartment = new PlantDepartment(woPo.getPlantDepartmentID());
	    if (woPo.getPlantDepartmentID() == -1)
	    {
	        plantDepartment = packingNoteLineCreator.getLastPlantDepartment(proxyPL);
	    }

	    DistributionPoint dPoint = woPo.getWorkOrder().getDistributionPoint();

	    // get transport article
		StandardDelivery stdDelivery = null;
		// The distribution point's standard delivery supplies the transport article and plant
		// department when it has them; otherwise the default transport article is used.
		if (dPoint != null)
		{
	    	stdDelivery = pdStandardDelivery.getDeliveryStandard(dPoint.getID(), (byte) 1, true);
	    	if (stdDelivery != null)
	    	{
	    		stdDelivery.setDistributionPoint(dPoint);
	    	}
	    }
	    TransportArticle ta = stdDelivery != null ? stdDelivery.getTransportArticle() : null;
	    if (ta == null)
	    {
	    	ta = pdTransportArticle.getDefaultTransportArticle();
		}
	    if (ta == null) {
			throw new Exception(res.getString("msgTransportArticle"));
		}
	    
	    // A standard delivery with a positive plant department overrides both the parameter and
	    // the line creator's choice.
	    if (stdDelivery != null && stdDelivery.getPlantDepartment() != null && stdDelivery.getPlantDepartment().getID() > 0)
		{
			plantDepartment = stdDelivery.getPlantDepartment();
		}

	    try
	    {
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");

			pdWorkOrder.loadDetails(woPo.getWorkOrder());

			// Needs at least one work order line for the first product ID passed to the creator.
			long firstProductID = woPo.getWorkOrder().getAllWorkOrderLines().get(0).getProduct().getID();
			long statusPNProgressID = AppServer.getInstance().getStatusID("PN", "20", session.getLocale());

			List<GarmentSalesHistory> salesLines = pdGarmentSalesHistory.getLinesForPackingNote(woPo.getWorkOrder().getID());
			List<WorkOrderLine> workOrderLines = new ArrayList<WorkOrderLine>();
			List<WorkOrderLineEmblem> workOrderLinesEmblem = new ArrayList<WorkOrderLineEmblem>();

			// sum qty for pn.
			for (int i=0; i<salesLines.size(); i++)
			{
				// Sums sales quantities onto their work order lines. The first match replaces the
				// loaded filled quantity, later ones add to it. Example: sales of 2 and 3 on one
				// line give 5. Only lines with sales are kept, in first-seen order.
				GarmentSalesHistory gs = salesLines.get(i);

				for (int j = 0; j < woPo.getWorkOrder().getAllWorkOrderLines().size(); j++) {
					WorkOrderLine wol = woPo.getWorkOrder().getAllWorkOrderLines().get(j);
					if (gs.getWorkOrderLine() != null && gs.getWorkOrderLine().getID() == wol.getID()) {
						if (workOrderLines.contains(wol)) {
							wol.setQuantityFilled(wol.getQuantityFilled() + gs.getQuantity());
						}
						else {
							wol.setQuantityFilled(gs.getQuantity());
							workOrderLines.add(wol);
						}
						break;
					}
				}
			}

			List<WorkOrderLineEmblem> workOrderLinesEmblemAll = pdWorkOrderLineEmblem.loadAllWO(woPo.getWorkOrder().getID());
	    	if (proxyPL != null) {proxyPL.setNoOfUnitsBar(workOrderLines.size() + workOrderLinesEmblemAll.size());}
			
			// sum qty for pn.
			for (int i=0; i<salesLines.size(); i++)
			{
				// Same summing for emblems into their issued quantity. On the first match, the
				// emblem's line also takes the finishing method from the sales line's emblem.
				GarmentSalesHistory gs = salesLines.get(i);

				for (int j = 0; j < workOrderLinesEmblemAll.size(); j++) {
					WorkOrderLineEmblem wole = workOrderLinesEmblemAll.get(j);
					if (gs.getWorkOrderLineEmblem() != null && gs.getWorkOrderLineEmblem().getID() == wole.getID()) {
						if (workOrderLinesEmblem.contains(wole)) {
							wole.setQtyIssued(wole.getQtyIssued() + gs.getQuantity());
						}
						else {
							wole.setQtyIssued(gs.getQuantity());
							wole.getWorkOrderLine().setFinishingMethod(gs.getWorkOrderLineEmblem().getWorkOrderLine().getFinishingMethod());
							workOrderLinesEmblem.add(wole);
						}
						break;
					}
				}
			}

			Iterator<WorkOrderLine> it = workOrderLines.iterator();
			
			DeliveryPoint delPoint = woPo.getWorkOrder().getDistributionPoint().getDeliveryPoint();
			
			// Origin 6 makes notes and lines with origin 11; any other origin gives 12.
			int pnOrigin = woPo.getWorkOrder().getOrigin() == 6
					? 11
					: 12;

			DeliveryNoteForDeliveryNoteGeneration po = new DeliveryNoteForDeliveryNoteGeneration();
			boolean settlementActive = 
				ABSServerUtils.getBooleanSetting(session.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
			
			po.setEmployeeID(woPo.getEmployeeID())
				.setDeliveryDate(woPo.getDeliveryDate())
				.setDipDescr(woPo.getWorkOrder().getDistributionPoint().getRemarkOnDeliveryNote(woPo.getDeliveryDate()))
				.setPnRemark(woPo.getWorkOrder().getDistributionPoint().getRemarkOnPackingNote(woPo.getDeliveryDate()))
				.setDipID(woPo.getWorkOrder().getDistributionPoint().getID())
				.setCustNo(woPo.getWorkOrder().getCustomer().getNumber())
				.setDelPointID(delPoint.getID())
				.setPlantDepartment(plantDepartment)
				.setTa(ta)
				.setCustomerID(woPo.getWorkOrder().getCustomer().getID())
				.setStatus(new Status(statusPNProgressID))
				.setFirstProductID(firstProductID)
				.setCreateForWO(true)
				.setPackingNoteOrigin(pnOrigin)
				.setExcludeInvoicedRouteControls(settlementActive);

			// Sequence number, parcel trace code and sales note are set before storing, so they
			// are saved with the note.
			PackingNote pn = getPackingNoteCreator().create(proxyPL, po);
			pn.setSequenceNumber((byte)1);
			pn.setParcelTraceCode(woPo.getParcelTracking());
			pn.setSalesNote(woPo.getWorkOrder());
			
			// Here the department's email flag follows the department setting, unlike finalization
			// in the scan path, which always sets it.
			boolean isEmailDeliveryNote = pdDepartment.isDeliveryNoteEmail(woPo.getWorkOrder().getDistributionPoint().getDepartment().getID());
 			pn.getDistributionPoint().getDepartment().setDelNoteToEmail(isEmailDeliveryNote);
			
			// The work order's invoice business unit wins over the customer's default one.
			if (woPo.getWorkOrder().getInvoiceBusinessUnit() != null) 
			{
				pn.setInvoiceBU(woPo.getWorkOrder().getInvoiceBusinessUnit());
			}
			else
			{
				pn.setInvoiceBU(woPo.getWorkOrder().getCustomer().getDefaultInvoiceBU());
			}
			
			if (woPo.getWorkOrder().getOrigin() == 6 ||
					woPo.getWorkOrder().getOrigin() == 7)
			{
				// Transport costs are calculated only when none were calculated yet for this work
				// order.
				pn.setCalculateTransportCosts(!pdPackingNote.isTransportCostCalculated(woPo.getWorkOrder().getID()));
			}
			
			long productID = -1;
			long sizeDefinitionID = -1;
			long finishingMethodID = -1;
			ProductListPerCustomer plpc = null;
			boolean isActivePLPC = false;
			WorkOrderLine workOrderLine = null;
			PackingNoteLine pnl = null;

			// Sales notes have no scans, so these counters stay zero for every line.
			int counterWash = 0;
			int counterWashCog = 0;
			int counterCog = 0;
			int counterNoDelivery = 0;
			
			while(it.hasNext())
			{
				workOrderLine = it.next();

				if (proxyPL != null) {proxyPL.incrementBar();}
				
				// Only consecutive entries with the same product, size and finishing method merge;
				// their filled quantities add to the existing line's delivered amount.
				if ((productID == workOrderLine.getProduct().getID()) && (sizeDefinitionID == workOrderLine.getSizeDefinition().getID()) && 
					(finishingMethodID == workOrderLine.getFinishingMethod().getID()))
				{
					pnl.setDeliveredAmount(pnl.getDeliveredAmount() + workOrderLine.getQuantityFilled());
				}
				else
				{

					// An entry valid on the delivery date counts as active; otherwise an entry
					// without the date filter is used and marked inactive.
					isActivePLPC = true;
					plpc = pdProductListPerCustomer.getProductListPerCustomer(woPo.getDeliveryDate(), woPo.getWorkOrder().getCustomer().getID(), 
								workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID(), 
								workOrderLine.getFinishingMethod().getID());
					if (plpc == null)
					{
						isActivePLPC = false;
						plpc = pdProductListPerCustomer.getProductListPerCustomer(null, woPo.getWorkOrder().getCustomer().getID(), 
								workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID(), 
								workOrderLine.getFinishingMethod().getID());
					}
					
					int deliveredAmount = workOrderLine.getQuantityFilled();
					int packSeq = workOrderLine.getProduct().getPackingSequence();

					lastPN = pn;
					
					PackingNoteLineForDeliveryNoteGeneration pnlpo = new PackingNoteLineForDeliveryNoteGeneration();
					pnlpo.setProdID(workOrderLine.getProduct().getID()).setPackSeq(packSeq).setFmID(workOrderLine.getFinishingMethod().getID())
						.setSizeID(workOrderLine.getSizeDefinition().getID()).setCounter(deliveredAmount).setCounterWash(counterWash)
						.setCounterWashCog(counterWashCog).setCounterCog(counterCog).setCounterNoDelivery(counterNoDelivery).setCreateForWO(true); 
					
					pnl =
						packingNoteLineCreator.createLine(pn, pnlpo);

					pnl.setOrigin(pnOrigin);
					pnl.setCustomDesc(plpc != null ? plpc.getCustomDescription() : null);
					pnl.setCustomCode(plpc != null ? plpc.getCustomCode() : null);
					pnl.setProductListPerCustomer(plpc);
					if (plpc != null) 
					{
						pnl.getProductListPerCustomer().setProductActive(isActivePLPC);
					}
					

					pn.addPackingNoteLine(pnl);
				}
				
				productID = workOrderLine.getProduct().getID();
				sizeDefinitionID = workOrderLine.getSizeDefinition().getID();
				finishingMethodID = workOrderLine.getFinishingMethod().getID();
				
				// Every work order line ID, merged ones included, is recorded on the packing note
				// line it contributes to.
				pnl.getWorkOrderLineIds().add(Long.valueOf(workOrderLine.getID()));

				// add woles (emblems)
    			lastPN = pn;					
				// Emblem lines are created for each work order line, after the line it belongs to.
				packingNoteLineCreator.createEmblemLine(proxyPL, woPo.getDeliveryDate(), woPo.getWorkOrder(), workOrderLinesEmblem,
						pnOrigin, pn, workOrderLine);
			}
			
			Workstation ws = 
			       (Workstation)pdWorkstation.getWorkstation(session.getWorkstationCode(), false);
			
			boolean allowProcessDeliveryNote = false;
		    int ssPROCESSSALESDN = 0;
			try
			{
				// An unreadable PROCESSSALESDN setting is treated as 0.
				ssPROCESSSALESDN = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PROCESSSALESDN");
			}
			catch (Exception ex)
			{	
	           	ssPROCESSSALESDN = 0;
	            ExceptionHandlerServer.handleWithLogOnly(ex, "PROCESSSALESDNerror Reading systemsetting");
			}
		 	
		 	// Processing is allowed when the workstation's print-and-processing mode is 1 or 2,
		 	// and the setting is 0, or 2 for a customer of type 0. Example: setting 1 never allows
		 	// it.
		 	allowProcessDeliveryNote = 
	        	((ws.getDelNotePrintAndProcessing() == 1 || ws.getDelNotePrintAndProcessing() == 2) && 
		 			(ssPROCESSSALESDN == 0 || (ssPROCESSSALESDN == 2 && woPo.getWorkOrder().getCustomer().getCustomerType() == 0)));
		    if(allowProcessDeliveryNote)
		    {
				Status status = new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale()));
				
				// Delivery history is written per line with the line's product list entry, whether
				// that entry is active, and the line's origin.
				Iterator<PackingNoteLine> itPnl = pn.getAllPackingNoteLines().iterator();
				while(itPnl.hasNext())
				{
					PackingNoteLine pnlIt = itPnl.next();
					
					garmentService.createOrUpdateDeliveryHistory(woPo.getDeliveryDate(), woPo.getWorkOrder().getCustomer(), 
							woPo.getWorkOrder().getDistributionPoint().getDepartment(), woPo.getWorkOrder().getDistributionPoint(), 
							pnlIt, pnlIt.getProductListPerCustomer(), pnlIt.getProductListPerCustomer() != null && pnlIt.getProductListPerCustomer().isProductActive(), pnlIt.getOrigin());
				}
				
				pn.setStatus(status);
				
				// An active delivery note remark for the plant and delivery date is attached when
				// one exists.
				long dnrID = pdDeliveryNoteRemark.getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(session.getCurrentBusinessUnit().getPlant().getID(), pn.getDeliveryDate());
				if(dnrID > 0)
					pn.setDeliveryNoteRemark(new DeliveryNoteRemark(dnrID));
			}
		    // The generated ID is set on the note, so it stays usable after creation.
		    pn.setID(deliveryService.genericCreate(pn));
			
			if (proxyPL != null)
			{
				proxyPL.setMessage(res.getString("msgCreated_delivery_note") + " " + pn.getNoteNumber() + " " +
						res.getString("Customer") +	" " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " +
						res.getString("department") + " " +	pn.getDistributionPoint().getDepartment().getNumber() + " " +
						res.getString("distribution_point") + " " +	pn.getDistributionPoint().getDistributionPointNumber() + ".");
			}

			if (proxyPL != null) {proxyPL.incrementBar();proxyPL.setMessage(res.getString("msgProcessPN"));}

			// Links the summed sales history to the stored note's lines.
			pdGarmentSalesHistory.updateGarmentSalesHistoryForPackingNote(pn.getAllPackingNoteLines());
			
			if (proxyPL != null) {proxyPL.addProcessedObject(pn);}
			notes.add(pn);
		}
		catch(Exception e)
		{
			// The failure is handled and reported with the work order number, and the list is
			// returned without the note.
			ExceptionHandlerServer.handle(e);
			if (proxyPL != null) 
			{
				proxyPL.setErrorMessage("\t  " + res.getString("msgFailWO") + " " + woPo.getWorkOrder().getWorkOrderNumber() + "; " + e.getMessage());
			}
		}
		finally
		{
        	PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
		}
		
		return notes;
	}
	
}
