/*
 * Reserves stock for work order lines and their emblems. For a line it walks the stockrooms
 * serving the business unit, then size variants, ownership levels, unique/non-unique levels and
 * applicable quality grades, takes available quantity from each StockReservationPerGrade row it
 * finds, and records a WorkOrderLineReservation per row used. Any quantity still open goes either
 * to backorder processing (advanced purchasing module) or to a reservation on the purchase
 * stockroom, possibly through a phase-in product conversion. The decrease methods walk the
 * existing reservation rows and take the same amounts back off both the rows and the grade
 * counters. initialize(plant) has to run first, because it sets the message bundle and the module
 * flags that most paths read.
 */
package obvatia.dal.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.BackOrderWOLE;
import obvatia.bl.garment.DTOStockRoom;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh instance, so the session, flags and settings below
 * belong to one caller and are not shared between requests.
 */
@Service
@Scope("prototype")
public class ReserveProductSizeGradeOnStock implements MethodObject {

	/**
	 * Server message bundle in the session locale, set by initialize; the error paths that build
	 * user messages need it.
	 */
	private transient ABSResourceBundle res;
	
	/**
	 * Data-access objects through which every stock, reservation, work order and product row is
	 * read, created or stored.
	 */
	IPDStockRoomServicingBU pdStockRoomServicingBU;
	IPDStockReservationPerGrade pdStockReservationPerGrade;
	IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	/**
	 * The session current when the instance is built; its locale, current business unit, plant and
	 * user profile are read throughout.
	 */
	Session session = AppServer.getCurrentSession();

	IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	IPDQualityGrade pdQualityGrade;
	IPDProduct pdProduct;
	IPDCustomer pdCustomer;
	IPDWorkOrderLineEmblemReservation pdWorkOrderLineEmblemReservation;
	IPDEmblemTemplateLine pdEmblemTemplateLine;
	IPDSizeDefinition pdSizeDefinition;
	IPDStockQuantity pdStockQuantity;
	IPDProductListPerCustomer pdProductListPerCustomer;
	IPDStockRoom pdStockRoom;
	IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	IPDWorkOrderLine pdWorkOrderLine;
	IPDSupplierProduct pdSupplierProduct;
	IPDProductConversion pdProductConversion;
	IPDBackOrderAllocationWOL pdBackOrderAllocationWOL;
	IPDBackOrderAllocationWOLE pdBackOrderAllocationWOLE;
	IPDBackOrderWOLE pdBackOrderWOLE;
	IPDContact pdContact;
	IPDBusinessUnit pdBusinessUnit;
	IPDWorkOrder pdWorkOrder;
	
	/**
	 * Plant-level default for work order picking; isUseWorkOrderPicking falls back to it when the
	 * work order has no processing stockroom.
	 */
	boolean useWorkOrderPicking;
	/**
	 * Module flags for the plant, filled by initialize; hasAdvancedPurchasing decides whether
	 * unreserved quantity goes to backorder processing or to the purchase stockroom.
	 */
	boolean useStockroomModule;
	boolean hasPHASEINOUTPLPC;
	boolean hasAdvancedPurchasing;
	boolean hasPSPOOSonGivenPlant;
	/**
	 * Controls how the requested grade is used: 1 puts it in front of the applicable grades, 2
	 * first runs a pass with the requested grade alone and then the applicable list; set to 1 when
	 * the setting cannot be read.
	 */
	int ssGradeOverUniquelyCoded;
	
	/**
	 * Must be called before any reservation method, since res and the module flags stay unset
	 * until then.
	 */
	public void initialize(Plant plant) 
	{
		res = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());

		// A failed read of the picking setting is only logged, so useWorkOrderPicking keeps its
		// default false.
		try {
			useWorkOrderPicking = AppServer.getInstance().getBooleanSettingValue(plant, "USEWORKORDERPICKING");
		}
		catch(Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// The stockroom module (MAG) gates all emblem reservation methods; the other three flags
		// select phase-in conversion, backorder handling and out-of-stock restrictions.
		useStockroomModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.MAG);
		hasPHASEINOUTPLPC = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.PHASEINOUTPLPC);
		hasAdvancedPurchasing = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ADVANCEDPURCHASING);
		hasPSPOOSonGivenPlant = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.PSPOOS);
		
		try {
			// Read without a plant, unlike the other settings, so one value applies to all plants.
			ssGradeOverUniquelyCoded = AppServer.getIntSettingValue("GRADEOVERUNIQUELYCODED");
		}
		catch(Exception e) {
			ssGradeOverUniquelyCoded = 1;
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}
	
	/**
	 * The processing stockroom's own USEWORKORDERPICKING column wins over the plant setting: a
	 * stored "Y" means picking. With no work order or stockroom, or when the query fails (logged
	 * only), the plant flag is returned. When this is true, every reservation method here returns
	 * without changing anything.
	 */
	public boolean isUseWorkOrderPicking(WorkOrder workorder) {
		if(workorder != null && workorder.getProcessingStockRoom() != null) {
			try {
				return "Y".equals(pdStockRoom.selectOneColumnGeneric("select S.USEWORKORDERPICKING from STOCKROOM S where S.STOCKROOM_ID = "
						+ workorder.getProcessingStockRoom().getID()).toString());
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return useWorkOrderPicking;
	}

	/**
	 *  All modifications that have affected the quantity.
	 *  No matter if the grade is the same it should delete the reservation and then ask for new reservations
	 * @throws Exception 
	 */
	public void updateWorkOrderLineReservation(WorkOrderLine prevWorkOrderLine, WorkOrderLine currentWorkOrderLine, WorkOrder workorder) throws Exception {
		// Convenience form: updates both the reservation rows and the grade counters, with no
		// decrease or cancelled quantity.
		updateWorkOrderLineReservation(prevWorkOrderLine, currentWorkOrderLine, workorder, true, true, 0, 0);
	}

	/**
	 *  All modifications that have affected the quantity.
	 *  No matter if the grade is the same it should delete the reservation and then ask for new reservations
	 */
	public void updateWorkOrderLineReservation(WorkOrderLine prevWorkOrderLine, WorkOrderLine currentWorkOrderLine, WorkOrder workorder, 
			boolean updateWorkOrderLineReservation, boolean updateStockReservationPerGrade, long decreaseQty, long qtyCancelledOnWOL) throws ServerArchipelException {
		
		// With work order picking on, reservations are not kept at all, so nothing is adjusted.
		if (isUseWorkOrderPicking(workorder))
			return;

		// Compares the net quantities (ordered minus cancelled). Example: previous 10 ordered and
		// 2 cancelled gives 8, current 15 and 3 gives 12; since 8 < 12 the current line is
		// rewritten in place to 5 ordered and 1 cancelled, so only the extra net 4 is reserved.
		// The caller's line object is changed by this.
		if(prevWorkOrderLine.getQuantityOrdered() - prevWorkOrderLine.getQuantityCancelled() < currentWorkOrderLine.getQuantityOrdered() - currentWorkOrderLine.getQuantityCancelled()) {
			// do a greater reservation
			currentWorkOrderLine.setQuantityOrdered(currentWorkOrderLine.getQuantityOrdered() - prevWorkOrderLine.getQuantityOrdered());
			// The in-place change must cover both fields, or makeWorkOrderLineReservation would
			// reserve the full net quantity again on top of what is already reserved.
			currentWorkOrderLine.setQuantityCancelled(currentWorkOrderLine.getQuantityCancelled() - prevWorkOrderLine.getQuantityCancelled());
			// do not decrease from backorder even in case advanced purchasing
			this.makeWorkOrderLineReservation(currentWorkOrderLine, workorder);	
		}
		else {
			// if workorder line quantity decreases, the purchase quantity reserved will also decrease
			if (hasAdvancedPurchasing) {
				// Under advanced purchasing the backorder reservation is reduced first, and the
				// returned value becomes both the stock decrease and the quantity cancelled on the
				// line, so stock reservations are touched only for that amount.
				decreaseQty = Main.getBean(BackOrderProcessing.class).decreaseBackOrderWOLQuantityReserved(currentWorkOrderLine.getID(), (int)decreaseQty);
				qtyCancelledOnWOL = decreaseQty;
			}
			// An equal net quantity also lands in this branch; a zero decrease then changes
			// nothing, because the decrease loop runs only while the quantity is positive.
			if (!hasAdvancedPurchasing || decreaseQty > 0)
				decreaseQuantityReserved(currentWorkOrderLine.getID(), decreaseQty, updateWorkOrderLineReservation, updateStockReservationPerGrade, qtyCancelledOnWOL);
		}
	}

	/**
	 * Try to make the reservation for this workorderline
	 * @param workorderline
	 * @param workorder
	 * @throws ServerArchipelException
	 */
	public void makeWorkOrderLineReservation(WorkOrderLine workorderline, WorkOrder workorder) throws ServerArchipelException {

		// Defaults to no out-of-stock restriction checks and no forced recalculation.
		makeWorkOrderLineReservation(workorderline, workorder, false);
	}

	public void makeWorkOrderLineReservation(WorkOrderLine workorderline, WorkOrder workorder, boolean hasPSPOOS) throws ServerArchipelException {

		// Defaults forceRecalculation to false; only the advanced-purchasing backorder
		// synchronisation reads it.
		makeWorkOrderLineReservation(workorderline, workorder, hasPSPOOS, false);
	}

	/**
	 * Reserves only for products that record passive stock on work orders delivered from stock
	 * (deliverFrom 2), not for status "05" lines whose approval status is not 2, and not when
	 * picking is in use.
	 */
	public void makeWorkOrderLineReservation(WorkOrderLine workorderline, WorkOrder workorder, boolean hasPSPOOS,
														boolean forceRecalculation) throws ServerArchipelException {		
		// do perform the reservation ?
		if (!pdProduct.isRecordPassiveStock(workorderline.getProduct().getID())
				|| workorder.getDeliverFrom() != 2L
				|| (workorder.getStatus().getCode().equals("05")
				&& workorderline.getApprovalStatus() != 2)
				|| isUseWorkOrderPicking(workorder))
			return;
		
		// check the workorder origin
		if(workorder.getOrigin() == 12)
			return;

		// addModif becomes true if any modification is not stocked with the standard size; it
		// enables the unique-with-modification stock type (3) in makeReservations.
		boolean addModif = false;

		ArrayList workOrderLineModifications = workorderline.getAllWorkOrderLineModification();
		if (workOrderLineModifications != null && !workOrderLineModifications.isEmpty()) {
			for(Iterator it = workOrderLineModifications.iterator(); it.hasNext(); ) {
				WorkOrderLineModification wolm = (WorkOrderLineModification)it.next();
				if (!wolm.isStockWithStandardSize())
					addModif = true;
			}
		} // if
		
		// The customer ID is passed on only when the product list per customer marks this product,
		// size and finishing method as customer related; otherwise -1 restricts the search to
		// general stock.
		boolean custRelated = false;
		if(workorder.getCustomer() != null && workorderline.getProduct() != null && 
				workorderline.getSizeDefinition() != null && workorderline.getFinishingMethod() != null) {
			custRelated = pdProductListPerCustomer.getPLPCCustomerRelated(workorder.getCustomer().getID(), 
					workorderline.getProduct().getID(), workorderline.getSizeDefinition().getID(), workorderline.getFinishingMethod().getID());
		}

		// Location-based availability is read from the session's business unit plant, not from the
		// work order's plant.
		boolean useLocations = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "STORENONUNIQUEPERLOCATION");
		StockRoom preferredStockRoom = workorder.getProcessingStockRoom();
		long preferredStockRoomId = preferredStockRoom != null ? preferredStockRoom.getID() : -1;
		// Stays 0 unless advanced purchasing is on and a processing stockroom exists; a value of 1
		// makes backorder allocations count against available stock.
		int includeBackOrderInAvailableCalc = 0;
		if (hasAdvancedPurchasing && preferredStockRoomId > 0) {
			DTOStockRoom dtoStockRoom = pdStockRoom.getStockroomInfoForWOReplenishment(preferredStockRoomId);
			includeBackOrderInAvailableCalc = dtoStockRoom.getBackOrdersInAvailableCalc();
		}
		boolean useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USESTOCKROOMPRIORITY");
		// Origins 8 and 9 always ignore stockroom priority, whatever the setting says.
		if (workorder.getOrigin() == 8 || workorder.getOrigin() == 9)
			useStockRoomPriority = false;
		// The quantity to reserve is the net ordered minus cancelled quantity of the line as
		// passed in, which is only the increase when called from updateWorkOrderLineReservation.
		reserveProductSizeGradeOnStock(workorder, workorderline.getID(), workorderline.getProduct().getID(), workorderline.getSizeDefinition().getID(), 
				workorderline.getRequestedGrade(), workorderline.isCodeUniquely(), addModif, 
				workorderline.getQuantityOrdered() - workorderline.getQuantityCancelled(), 
				custRelated ? workorder.getCustomer().getID() : -1L, preferredStockRoomId, includeBackOrderInAvailableCalc,
				useStockRoomPriority, useLocations, hasPSPOOS, forceRecalculation);
	}
	
	/**
	 * Builds the search levels (stockrooms, ownership, uniqueness, grades), runs makeReservations
	 * over them, then places whatever is left through backorder processing or
	 * reserveQuantityRemaining.
	 */
	private void reserveProductSizeGradeOnStock(WorkOrder workorder, long workOrderLineID, long productID, long sizeID, 
			QualityGrade grade, boolean unique, boolean modifyYN, long quantity, long customerID, long preferredStockRoomId,
			int includeBackOrderInAvailableCalc, boolean useStockRoomPriority, boolean useLocations, boolean hasPSPOOS,
			boolean forceRecalculation) throws ServerArchipelException 
	{
		// Merchandise type 4 selects emblem stockrooms in the stockroom lookup.
		boolean emblem = pdProduct.getTypeOfMerchandise(productID) == 4;
		
		ArrayList<StockRoom> stockrooms = null;
		// Uses the work order's business unit when there is one, otherwise the session's.
		long bu_ID = -1;
		if (workorder != null && workorder.getBusinessUnit() != null) {
			bu_ID = workorder.getBusinessUnit().getID();
		}
		else {
			bu_ID = session.getCurrentBusinessUnit().getID();
		}
		
		// The order of this list is the order in which stockrooms are drained, so preference and
		// priority are decided by the loader.
		stockrooms = pdStockRoomServicingBU.loadAllForReservation(bu_ID, false, emblem, preferredStockRoomId, useStockRoomPriority);
		
		// determine the attributes valid for the stock
		int settingReserveUnfinishedSize = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "RESERVEUNFINISHEDSIZE");
		// Reservation settings are read from the session business unit's plant each call, so a
		// changed setting takes effect on the next reservation.
		boolean settingFixedGradeReservation = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "FIXEDGRADERESERVATION");
		int uniqueItemReservationRule = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "UNIQUEITEMRESERVATIONRULE");

		 // used by quantity remaining 
		StockRoom purchaseStockroom = getPurchaseStockroomForReservation(stockrooms, emblem, preferredStockRoomId, useStockRoomPriority, bu_ID);
		
		// A customer with a related customer is replaced by that related customer's ID, so stock
		// owned by the related customer is searched.
		if(customerID > 0) {
			Customer customerRelated = pdCustomer.getCustomerRelatedInfo(customerID);
			if(customerRelated != null) customerID = customerRelated.getID(); 
		}
		
		// With a customer the order is customer-owned (Y), stock-owned but tied to the customer
		// (N), then general (G). Without one only G is searched. makeReservations checks for size
		// 3 to tell these apart.
		ArrayList<String> stockTypeLevel = new ArrayList<String>();
		if(customerID > 0) {
			stockTypeLevel.add("Y"); // customer owned
			stockTypeLevel.add("N"); // stock owned
			stockTypeLevel.add("G"); // sub stockRoom
		} else {
			stockTypeLevel.add("G"); // sub stockRoom
		}
		
		// A unique line tries unique stock before non-unique stock; a non-unique line never takes
		// unique stock.
		ArrayList<String> uniqueLevel = new ArrayList<String>();
		if(unique) { 
			uniqueLevel.add("Y");
			uniqueLevel.add("N");
		} else {		
			uniqueLevel.add("N");
		}
				
		ArrayList<QualityGrade> qualities = new ArrayList<QualityGrade>();
		// The applicable grades depend on the requested grade; in mode 1 the requested grade is
		// put at index 0, so it is tried first and is the grade used later for the backorder row.
		qualities = pdQualityGrade.getAllApplicableQualityGrades(grade.getID());
		if (ssGradeOverUniquelyCoded == 1)
			qualities.add(0, grade);

		// In case level = 2 then try first only with grade, then to lower levels like level=1
		if (ssGradeOverUniquelyCoded == 2) {
			// Mode 2 pass: only the requested grade, across all stockrooms and levels, before
			// lower grades are tried.
			ArrayList<QualityGrade> qualityList = new ArrayList<QualityGrade>();
			qualityList.add(0, grade);
	
			// The remainder of the first pass becomes the input of the second, so quantity already
			// covered is not reserved twice.
			quantity = makeReservations(workorder, workOrderLineID, productID, sizeID, unique, modifyYN, quantity, customerID, useStockRoomPriority, useLocations, settingReserveUnfinishedSize,
					uniqueItemReservationRule, settingFixedGradeReservation, stockrooms, purchaseStockroom, 
					stockTypeLevel, uniqueLevel, qualityList, false, hasPSPOOS, includeBackOrderInAvailableCalc, forceRecalculation);			
		}
		// Main pass over the grade list; the returned value is the quantity no stock could cover.
		quantity = makeReservations(workorder, workOrderLineID, productID, sizeID, unique, modifyYN, quantity, customerID, useStockRoomPriority, useLocations, settingReserveUnfinishedSize,
				uniqueItemReservationRule, settingFixedGradeReservation, stockrooms, purchaseStockroom, 
				stockTypeLevel, uniqueLevel, qualities, false, hasPSPOOS, includeBackOrderInAvailableCalc, forceRecalculation);			
		
		//reserve quantity remaining on first stockroom and quality gradea
		SizeUtility sizeUtility = Main.getBean(SizeUtility.class);
		
		// Under advanced purchasing the remainder, even when zero, is handed to backorder
		// synchronisation against the purchase stockroom row for the first grade in the list (in
		// mode 2 the first applicable grade, not the requested one).
		if (hasAdvancedPurchasing) {
			if (qualities != null && !qualities.isEmpty()) {
				StockReservationPerGrade srpg = getSRGForReservation(purchaseStockroom.getID(), productID, sizeID, false, customerID, qualities.get(0).getID());
				Main.getBean(BackOrderProcessing.class).synchronizeBackOrderWOL(unique, workOrderLineID, srpg, (int)quantity, qualities.get(0), forceRecalculation);
			}
		}
		else {
			// Without advanced purchasing the remainder is reserved on the purchase stockroom
			// using the standard and unfinished sizes held by the SizeUtility bean.
			reserveQuantityRemaining(workorder, workOrderLineID, productID, sizeID, unique, modifyYN, quantity, customerID, useStockRoomPriority, useLocations, settingReserveUnfinishedSize, uniqueItemReservationRule, 
							settingFixedGradeReservation, stockrooms, purchaseStockroom, stockTypeLevel, uniqueLevel, sizeUtility.getStandardSize(), sizeUtility.getUnfinishedSize(), qualities, false, 
							quantity, hasPSPOOS, includeBackOrderInAvailableCalc);
		}
	}
	
	/**
	 * Same search with forceRecalculation false, discarding the remainder; used for the phase-in
	 * conversion product, whose shortfall is not reserved anywhere else.
	 */
	private void makeReservations(WorkOrder workorder, long workOrderLineID, long productID, long sizeID, 
								  boolean unique, boolean modifyYN, long quantity, long customerID, 
								  boolean useStockRoomPriority, boolean useLocations, int settingReserveUnfinishedSize, int uniqueItemReservationRule, 
								  boolean settingFixedGradeReservation, ArrayList stockrooms, StockRoom purchaseStockroom, 
								  ArrayList stockTypeLevel, ArrayList uniqueLevel, ArrayList qualities, boolean runningForPhaseInProduct,
								  boolean hasPSPOOS, int includeBackOrderInAvailableCalc) throws ServerArchipelException
	{
		makeReservations(workorder, workOrderLineID, productID, sizeID, unique, modifyYN, quantity, customerID, useStockRoomPriority, useLocations, 
				settingReserveUnfinishedSize, uniqueItemReservationRule, 
				settingFixedGradeReservation, stockrooms, purchaseStockroom, 
				stockTypeLevel, uniqueLevel, qualities, runningForPhaseInProduct, hasPSPOOS, includeBackOrderInAvailableCalc, false);
		}

	/**
	 * Nested search, outermost first: stockroom, size, ownership level, unique level, grade. Every
	 * loop stops once quantity reaches 0, and each hit reserves min(available, still needed) on
	 * that grade row. Returns the quantity still open, which equals the input when nothing was
	 * found.
	 */
	private long makeReservations(WorkOrder workorder, long workOrderLineID, long productID, long sizeID, 
			  boolean unique, boolean modifyYN, long quantity, long customerID, 
			  boolean useStockRoomPriority, boolean useLocations, int settingReserveUnfinishedSize, int uniqueItemReservationRule, boolean settingFixedGradeReservation, 
			  ArrayList stockrooms, StockRoom purchaseStockroom, 
			  ArrayList stockTypeLevel, ArrayList uniqueLevel, ArrayList qualities, boolean runningForPhaseInProduct,
			  boolean hasPSPOOS, int includeBackOrderInAvailableCalc, boolean forceRecalculation) throws ServerArchipelException {
		
		// Only the first stockroom is searched with the full size list from SizeUtility; later
		// stockrooms use the reduced list built at the end of the outer loop.
		boolean firstStock = true;
		SizeUtility sizeUtility = Main.getBean(SizeUtility.class);
		// The size list depends on whether the work order has a wearer employment.
		sizeUtility.determineSizes(productID, sizeID, workorder.getWearerEmployment() != null);
		ArrayList<SizeDefinition> sizes = sizeUtility.getSizes();
		SizeDefinition unfinishedSize = sizeUtility.getUnfinishedSize();
		
		for (Iterator itStockrooms = stockrooms.iterator(); itStockrooms.hasNext() && quantity > 0;) {
			StockRoomServicingBU stockroom = (StockRoomServicingBU) itStockrooms.next();
			
			// level 1: find SizeDefinition with the same productID
			// level 2: find SizeDefinition of UnfinishedItem
			for(Iterator itSize = sizes.iterator(); itSize.hasNext();) {
				// Size list order matters: the first entry is the one kept for later stockrooms.
				SizeDefinition sizeDefinition = (SizeDefinition) itSize.next();
				
				// level 3: find customerOwned Stock from tbl StockDefinitionPerItem
				// level 4: find stock from tbl StockDefinitionPerItem when customer = null
				for(Iterator itStockType = stockTypeLevel.iterator(); itStockType.hasNext() && quantity > 0;) {
					// "G" is searched as stock not owned by the customer with no customer (-1); it
					// is kept apart from "N" only so both levels can be tried in turn.
					String customerOwned = (String)itStockType.next();
					long localCustomerId = customerID;
					if("G".equals(customerOwned)) {
						customerOwned = "N";
						localCustomerId = -1;
					}		

					// level 5: unique=Y will be check as third level
					// level 6: unique=N was set as fourth level
					for(Iterator itUniqueLevel = uniqueLevel.iterator(); itUniqueLevel.hasNext() && quantity > 0;) {
						String uniqueType = (String)itUniqueLevel.next();

						// check the sdi
						// find the sdi on stockroom with customer and size
						// T = (Y || N)					 
						StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(stockroom.getID(), productID, sizeDefinition.getID(), ("Y".equals(customerOwned)), localCustomerId);
						// Skips to the next unique level; the same definition is looked up again
						// there.
						if(sdi == null) continue;
						
						for(Iterator itQualities = qualities.iterator(); itQualities.hasNext() && quantity > 0;) {
							QualityGrade qg = (QualityGrade)itQualities.next();
							// With fixed-grade reservation, general stock on the customer path
							// only gives new-garment grades; used grades are still taken from
							// customer-owned and customer-tied stock.
							if (localCustomerId < 0 && stockTypeLevel.size()==3 && "N".equals(customerOwned) && (!qg.isNewGarment()) && settingFixedGradeReservation)
								continue;
							
							// No grade row means this grade was never stocked here, so there is
							// nothing to reserve.
							StockReservationPerGrade srg = pdStockReservationPerGrade.getStockReservationPerGrade(sdi.getID(), qg.getID());
							if (srg == null)
								continue;
							
							long m_available = 0;
							long m_reserve = 0;
							
							StockReservationPerGrade srg_qty = null;
							// Current stock quantities for the grade row, optionally per location;
							// unique reservations need this and are skipped when it is null.
							srg_qty = pdStockQuantity.getAvailableStockQuantity(srg.getID(), useLocations);

							// Only restriction ID 2 is acted on here, and it skips the row; the
							// MAX restriction (ID 5) is not applied in this search.
							if(hasPSPOOS) {
								//NEVER has id = 2, MAX has id = 5
								OOSRestriction oor = pdStockReservationPerGrade.getRestrictionForOOSAction(stockroom.getID(), productID,
										sizeDefinition.getID(), qg.getID(), ("Y".equals(customerOwned)), localCustomerId, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
								if(oor != null && oor.getID() == 2){
									// never can be reserved => jump to next iteration !
									continue;
								}
							} 
							if("Y".equals(uniqueType)) {
								// unique can be reserved
								
								if(srg_qty == null) continue;
								
								// Lines with modifications first take non-unique stock as stock
								// type 3. Example: 10 non-unique on hand and 4 already reserved
								// this way gives 6 available; a need of 8 reserves 6 and leaves 2.
								if (modifyYN)
								{
									m_available = srg_qty.getQtyNonUnique() - srg.getQtyUniqueWithModifReserved();
									if (m_available > 0) {
										m_reserve = Math.min(m_available, quantity);
										srg.setQtyUniqueWithModifReserved(srg.getQtyUniqueWithModifReserved() + m_reserve);
										pdStockReservationPerGrade.storeInfo(srg);
										// Stock type 3 marks the row so decreases later take from
										// the unique-with-modification counter.
										createWorkOrderLineReservation(workOrderLineID, m_reserve, srg, 3);
										quantity -= m_reserve;
										if (quantity == 0) 
											return quantity;
									}
								}
								// Unique availability is units ordered as unique minus units
								// already reserved as unique, recorded below as stock type 2.
								m_available = srg_qty.getQtyUniqueOrdered() - srg.getQtyUniqueReserved();
								if (includeBackOrderInAvailableCalc == 1) {
									// When the processing stockroom counts backorders, quantities
									// already allocated to line and emblem backorders on this row
									// are subtracted first, which can make availability zero or
									// negative, so nothing is reserved.
									m_available = m_available - pdBackOrderAllocationWOL.getQtyAllocatedForBackOrderWOL(srg.getID(), 2)
											- pdBackOrderAllocationWOLE.getQtyAllocatedForBackOrderWOLE(srg.getID(), 1);
								}
								if (m_available > 0) {
									m_reserve = Math.min(m_available, quantity);
									srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() + m_reserve);
									pdStockReservationPerGrade.storeInfo(srg);
									createWorkOrderLineReservation(workOrderLineID, m_reserve, srg, 2);
									quantity -= m_reserve;
									if (quantity == 0) return quantity;
								}
							}
							else
							{	// normal level => reserve nonunique
								// Uses the location-aware ordered quantity only when location
								// storage is on and a quantity row exists; otherwise the grade
								// row's own non-unique count.
								if(useLocations && srg_qty != null) {
									m_available = srg_qty.getQtyNonUniqueOrdered() - srg.getQtyNonUniqueReserved();
								} else {
									m_available = srg.getQtyNonUnique() - srg.getQtyNonUniqueReserved();
								}	// if(useLocations)
								
								if (includeBackOrderInAvailableCalc == 1) {
									m_available = m_available - pdBackOrderAllocationWOL.getQtyAllocatedForBackOrderWOL(srg.getID(), 1)
											- pdBackOrderAllocationWOLE.getQtyAllocatedForBackOrderWOLE(srg.getID(), 1);
								}
								if (m_available > 0) {
									m_reserve = Math.min(m_available, quantity);
									srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() + m_reserve);
									pdStockReservationPerGrade.storeInfo(srg);
									// Stock type 1 marks a non-unique reservation for the matching
									// decrease.
									createWorkOrderLineReservation(workOrderLineID, m_reserve, srg, 1);
									quantity -= m_reserve;
									if (quantity == 0) return quantity;
								}
							} // if normal level
						} // for quality
					} // for unique		
				} // for customer
			} // for size
			// After the first stockroom the size list shrinks to its first size plus the
			// unfinished size (when there is one), so other stockrooms are searched only for
			// those. The list from SizeUtility is changed in place.
			if (firstStock) {
				SizeDefinition size = sizes.get(0);
				sizes.clear();
				sizes.add(size);

				if (unfinishedSize != null)
					sizes.add(unfinishedSize);
				firstStock = false;
			}
		} // for stockroom
		// Positive only when every stockroom and level ran out before the need was covered.
		return quantity;
	}
	
	/**
	 * quantity reservation on first stockrooms. If stockrooms have 0 stock, the reservation will be made to main BUStockroom
	 * @throws ServerArchipelException
	 */
	private void reserveQuantityRemaining(WorkOrder workorder, long workOrderLineID, long productID, long sizeID, 
			  boolean unique, boolean modifyYN, long quantity, long customerID, 
			  boolean useStockRoomPriority, boolean useLocations, int settingReserveUnfinishedSize, int uniqueItemReservationRule, boolean settingFixedGradeReservation, 
			  ArrayList stockrooms, StockRoom purchaseStockroom, ArrayList stockTypeLevel, ArrayList uniqueLevel, ProductSize standardSize, SizeDefinition unfinishedSize, ArrayList qualities,
			  boolean runningForPhaseInProduct, long requestedQty, boolean hasPSPOOS, int includeBackOrderInAvailableCalc) throws ServerArchipelException
	{
		// check if isPhaseInPhaseOutCompatible = yes should be made another reservation * conversionfactor																	 
		if (quantity > 0 && hasPHASEINOUTPLPC && !runningForPhaseInProduct) {
			// With the phase-in/out module, a line with a product conversion reserves the open
			// quantity only on the destination product and size; any shortfall there is left
			// unreserved.
			ProductConversionSize pcs = getProductConversionSize(workorder, workOrderLineID, productID);
			
			if (pcs != null) {
				makeReservations(workorder, workOrderLineID, pcs.getProductConversion().getDestinationProduct().getID(), pcs.getDestinationSizeDefinition().getID(), 
						unique, modifyYN, quantity, customerID, useStockRoomPriority, 
						useLocations, settingReserveUnfinishedSize, uniqueItemReservationRule, settingFixedGradeReservation, 
						stockrooms, purchaseStockroom, stockTypeLevel, uniqueLevel, qualities, true, hasPSPOOS, includeBackOrderInAvailableCalc);
				return; // IMPORTANT!!! becasue is made only with ProductConversion Stock, no default reservation to be made
			}
		}

		// Starts from the line's unique flag; the unique item reservation rule may override it.
		// The reservation size is the standard size if there is one, else the requested size when
		// RESERVEUNFINISHEDSIZE is 1, else the unfinished size, else the requested size.
		boolean v_ReserveUniqueYN = unique;

		// find sizeDefinition
		long sizeSDI = standardSize != null ? 
						standardSize.getID() : settingReserveUnfinishedSize == 1 ? 
								sizeID : unfinishedSize != null ? 
										unfinishedSize.getID() : sizeID;
		
		// find the sdi on stockroom with customer and size
		// T = (Y || N)

		// create new Reservation
		if (quantity > 0) {
			// a) completare Rezervare in Purchase cu reservedQty = sold
			StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(purchaseStockroom.getID(), productID, sizeID, false, customerID);
			// The definition is looked up with the requested size and customer only to choose
			// grade and uniqueness; the grade is the last in the list unless the requested-grade
			// rule applies, then the first.
			QualityGrade qg = getQualityGradeForReservation(useStockRoomPriority, settingFixedGradeReservation, qualities, sdi);
			
			// Any non-zero rule can change uniqueness here, even for a non-unique line.
			if (uniqueItemReservationRule > 0) {
				v_ReserveUniqueYN = isReserveUnique(productID, sizeID, uniqueItemReservationRule, unique, sdi);
			}
			// Step a reserves on the purchase stockroom's existing general row for the reservation
			// size and grade; if none exists the quantity passes unchanged to step b.
			StockReservationPerGrade stockreservation = pdStockReservationPerGrade.getStockReservationPerGrade(purchaseStockroom.getID(), productID, sizeSDI, false, -1L, qg.getID());
			
			OOSRestriction oor = null;
			// Restrictions are checked only when out-of-stock handling is on; otherwise oor stays
			// null and reservation is unlimited.
			if(hasPSPOOS) {
				oor = pdStockReservationPerGrade.getRestrictionForOOSAction(purchaseStockroom.getID(), productID,
						sizeSDI, qg.getID(), false, -1L, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
			} 
			// A NEVER restriction (ID 2) skips step a entirely, and step b then raises the
			// out-of-stock error.
			if(oor == null || oor.getID() != 2){
				boolean maxQtyAllowed = false; 
				long maxReserve = 0;
				// A MAX restriction (ID 5) caps the reservation at the ordered but still
				// unreserved quantity.
				if(oor != null && oor.getID() == 5) {
					maxQtyAllowed = true;
				}
				
				if(stockreservation != null) {
					// Example: 10 ordered, 7 reserved, 5 needed gives min(3, 5) = 3; if reserved
					// already exceeds ordered the cap is floored at 0.
					if(maxQtyAllowed) maxReserve = Math.max(Math.min(v_ReserveUniqueYN ? stockreservation.getQtyUniqueOrdered() - stockreservation.getQtyUniqueReserved()
							: stockreservation.getQtyNonUniqueOrdered() - stockreservation.getQtyNonUniqueReserved(), quantity), 0);
					// Applies the same capped or full amount to the grade counters that the
					// reservation row below records.
					calculateMaxAllowedReservation(v_ReserveUniqueYN, maxQtyAllowed, quantity, stockreservation);
					pdStockReservationPerGrade.storeInfo(stockreservation);
					// No reservation row is created when a MAX cap comes out at 0.
					if(!maxQtyAllowed || maxReserve > 0) createWorkOrderLineReservation(workOrderLineID, maxQtyAllowed ? maxReserve : quantity, stockreservation, v_ReserveUniqueYN ? 2 : 1);
					// Without a cap everything is covered; with a cap the uncovered part, 2 in the
					// example, moves on to step b.
					if(!maxQtyAllowed) quantity = 0; else quantity -= maxReserve;
				}
			}
		}
		
		// b) punem restul necomletat (dup sold) pe ItemNou
		if (quantity > 0) {
			// Unlike step a, this fetches or creates the general definition for the reservation
			// size, so step b always has a row to reserve on.
			StockDefinitionPerItem sdi = getSDIForReservation(purchaseStockroom.getID(), productID, sizeSDI, false, -1L);
			QualityGrade qg = getQualityGradeForReservation(useStockRoomPriority, settingFixedGradeReservation, qualities, sdi);

			// Here the rule can only change uniqueness for lines that asked for unique.
			if (unique && uniqueItemReservationRule != 0)
			{
				v_ReserveUniqueYN = isReserveUnique(productID, sizeID, uniqueItemReservationRule, unique, sdi);
			}
			
			// May be null; a new grade row is then created below.
			StockReservationPerGrade srg = pdStockReservationPerGrade.getStockReservationPerGrade(sdi.getID(), qg.getID());
			
			OOSRestriction oor = null;
			if(hasPSPOOS) {
				oor = pdStockReservationPerGrade.getRestrictionForOOSAction(purchaseStockroom.getID(), productID,
						sizeSDI, qg.getID(), false, -1L, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
			} 
			
			// NEVER: an out-of-stock contact is created for the work order, and
			// putErrorMessageInLog throws, so nothing after this is reserved; the message quantity
			// is what was already reserved earlier (requested minus open).
			if(oor != null && oor.getID() == 2){
				long bu_ID = workorder != null && workorder.getBusinessUnit() != null ? workorder.getBusinessUnit().getID() : session.getCurrentBusinessUnit().getID();
				long cu_ID = workorder != null && workorder.getCustomer() != null ? workorder.getCustomer().getID() : -1;
				pdContact.createWoOOSContact(bu_ID, workorder.getID(), cu_ID, session.getSysUserProfile().getID());
				putErrorMessageInLog(productID, sizeSDI, qg.getID(), 2L, (requestedQty - quantity));
			}
			
			boolean maxQtyAllowed = false; 
			if(oor != null && oor.getID() == 5) {
				maxQtyAllowed = true;
			}
			
			// A new grade row starts with only the reserved counter set by
			// calculateMaxAllowedReservation.
			if(srg == null) {
				srg = new StockReservationPerGrade();
				srg.setStockDefinitionPerItem(sdi);
				srg.setQualityGrade(qg);
				calculateMaxAllowedReservation(v_ReserveUniqueYN, maxQtyAllowed, quantity, srg);
				srg.setID(pdStockReservationPerGrade.create(srg));
			} else {
				calculateMaxAllowedReservation(v_ReserveUniqueYN, maxQtyAllowed, quantity, srg);
				pdStockReservationPerGrade.store(srg);
			}
			
			// The open quantity is not reduced in step b, so under a MAX restriction this branch
			// always throws, after the capped counters have been stored.
			if(hasPSPOOS && maxQtyAllowed && quantity > 0) {
				long bu_ID = workorder != null && workorder.getBusinessUnit() != null ? workorder.getBusinessUnit().getID() : session.getCurrentBusinessUnit().getID();
				long cu_ID = workorder != null && workorder.getCustomer() != null ? workorder.getCustomer().getID() : -1;
				pdContact.createWoOOSContact(bu_ID, workorder.getID(), cu_ID, session.getSysUserProfile().getID());
				putErrorMessageInLog(productID, sizeSDI, qg.getID(), 5L, (requestedQty - quantity));
			}
			
			// Otherwise the whole open quantity is reserved on this row, even beyond what was
			// ordered.
			createWorkOrderLineReservation(workOrderLineID, quantity, srg, v_ReserveUniqueYN ? 2 : 1);
		}
	}

	/**
	 * Returns null without a work order; otherwise passes wearer employment ID (-1 if none) and
	 * customer type (-1 if no customer).
	 */
	public ProductConversionSize getProductConversionSize(WorkOrder workorder, long workOrderLineID, long productID) throws ServerArchipelException {
		
		if (workorder == null)
			return null;
		return getProductConversionSize(
				workorder.getWearerEmployment() == null ? -1L : workorder.getWearerEmployment().getID(), 
				workorder.getCustomer() == null ? -1 : workorder.getCustomer().getCustomerType(),
				workOrderLineID,
				productID
		);
	}

	/**
	 * A wearer-employment order uses the issue-substitute conversion; otherwise only customer type
	 * 0 looks one up, by merchandise type 2 (garment) or 1 (linen). Every other case returns null.
	 */
	public ProductConversionSize getProductConversionSize(long wearerEmploymentID, int customerType, long workOrderLineID, long productID) throws ServerArchipelException {
		ProductConversionSize pcs = null;
		if (wearerEmploymentID > 0)
			pcs = pdProductConversion.getProductConversionForIssueSubstitute(workOrderLineID, 0);
		else {
			if (customerType == 0) {
				int typeOfMerchandise = pdProduct.getTypeOfMerchandise(productID);
				if (typeOfMerchandise == 2) {
					pcs = pdProductConversion.getProductConversionForGarment(workOrderLineID);
				}
				else if (typeOfMerchandise == 1) {
					pcs = pdProductConversion.getProductConversionForLinen(workOrderLineID);
				}
			} // if
		}
		return pcs;
	}

	/**
	 * Reads product, size and grade codes, fills the NEVER or MAX message with them and the
	 * quantity, and always ends by throwing OutOfServiceException.
	 */
	private void putErrorMessageInLog(long productID, long sizeID, long qgID, long oosRestriction, long qty) throws ServerArchipelException {
		String prod_code = pdProduct.selectOneColumnGeneric("SELECT p.code FROM product p WHERE p.product_id = "+ productID).toString();
		String size_code = pdSizeDefinition.selectOneColumnGeneric("SELECT sd.code FROM sizedefinition sd WHERE sd.sizedefinition_id = "+ sizeID).toString();
		String quality_code = pdQualityGrade.selectOneColumnGeneric("SELECT qg.code FROM qualitygrade qg WHERE qg.qualitygrade_id = "+ qgID).toString();

		String msg = oosRestriction == 2L ? 
					res.getString("msgOOSwithRestrictionNever") : res.getString("msgOOSwithRestrictionMax");
		
		String[] values = { String.valueOf(prod_code), String.valueOf(size_code), String.valueOf(quality_code), String.valueOf(qty)};
		MessageFormat messageFormat = new MessageFormat(msg);
		msg = messageFormat.format(values);

		throw new OutOfServiceException(msg);
	}

	/**
	 * Adds to the unique or non-unique reserved counter. With a cap it adds min(ordered −
	 * reserved, quantity), floored at 0; example: 10 ordered, 12 reserved, 5 needed gives −2,
	 * floored to 0, so the counter is unchanged.
	 */
	private void calculateMaxAllowedReservation(boolean v_ReserveUniqueYN,
												boolean maxQtyAllowed, 
												long quantity, 
												StockReservationPerGrade srg) {
		if (v_ReserveUniqueYN) {
			if(maxQtyAllowed) {
				long maxReserve = Math.min(srg.getQtyUniqueOrdered() - srg.getQtyUniqueReserved(), quantity);
				maxReserve = Math.max(maxReserve, 0);
				srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() + maxReserve);
			} else {
				srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() + quantity);
			}
		} else {
			if(maxQtyAllowed) {
				long maxReserve = Math.min(srg.getQtyNonUniqueOrdered() - srg.getQtyNonUniqueReserved(), quantity);
				maxReserve = Math.max(maxReserve, 0);
				srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() + maxReserve);
			} else {
				srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() + quantity);
			}
		}
	}

	/**
	 * Defaults to the last grade in the list; the first (requested) grade is used only when
	 * isReserveRequestedGrade holds.
	 */
	private QualityGrade getQualityGradeForReservation(boolean useStockRoomPriority, boolean settingFixedGradeReservation, ArrayList qualities, StockDefinitionPerItem sdi) {
		QualityGrade qg = (QualityGrade)qualities.get(qualities.size()-1);
		
		boolean reservedRequestedGradeYN = false;
		reservedRequestedGradeYN = isReserveRequestedGrade(useStockRoomPriority, settingFixedGradeReservation, sdi);
		
		if(reservedRequestedGradeYN) {
			qg =(QualityGrade)qualities.get(0);
		}
		return qg;
	}

	/**
	 * Rule 1 always gives non-unique. Otherwise, with a default supplier of type 1 or without a
	 * supplier product for the size, the result is unique unless the rule is 3; a supplier
	 * product's own unique flag decides when it exists. Without a definition or supplier the
	 * line's flag is kept.
	 */
	private boolean isReserveUnique(long productID, long sizeID, int uniqueItemReservationRule, boolean unique, StockDefinitionPerItem sdi)
			throws ServerArchipelException {
		boolean v_ReserveUniqueYN = unique;
		
		if (uniqueItemReservationRule == 1)		// Always non-unique
		{
			v_ReserveUniqueYN = false;
		}
		else if (sdi != null && sdi.getDefaultSupplier() != null)
		{
			if (sdi.getDefaultSupplier().getSupplierType() == 1)
			{
				v_ReserveUniqueYN = uniqueItemReservationRule != 3;
			}
			else
			{
				SupplierProduct sp = pdSupplierProduct.getSupplierProductForSuppProdSize(sdi.getDefaultSupplier().getID(), productID, sizeID);
				if (sp == null)
				{
					v_ReserveUniqueYN = uniqueItemReservationRule != 3;
				}
				else
				{
					v_ReserveUniqueYN = sp.isUnique();
				}
			}
		}
		return v_ReserveUniqueYN;
	}

	/**
	 * The requested grade is kept only without stockroom priority, with a type-1 default supplier
	 * and with fixed-grade reservation on.
	 */
	private boolean isReserveRequestedGrade(boolean useStockRoomPriority, boolean settingFixedGradeReservation, StockDefinitionPerItem sdi) {
		return !useStockRoomPriority && sdi != null
				&& sdi.getDefaultSupplier() != null
				&& sdi.getDefaultSupplier().getSupplierType() == 1
				&& settingFixedGradeReservation;
	}
	
	/**
	 * Stock type 1 is non-unique, 2 unique and 3 unique with modification, matching the counters
	 * decreaseQuantityReserved later subtracts from.
	 */
	private void createWorkOrderLineReservation(long workOrderLineID, long m_reserve, StockReservationPerGrade srg, int stockType) throws ServerArchipelException {
		WorkOrderLineReservation wolr = new WorkOrderLineReservation();
		wolr.setWorkOrderLineID(workOrderLineID);
		wolr.setStockReservationPerGrade(srg);
		wolr.setStocktype(stockType);
		wolr.setQuantity(m_reserve);
		insertUpdateWorkOrderLineReservation(wolr, m_reserve);
	}

	/**
	 *  All modifications that have affected the quantity.
	 *  No matter if the grade is the same it should delete the reservation
	 */
	public void decreaseQuantityReserved(long workOrderLineID, long quantity) throws ServerArchipelException {
		// Convenience form updating both reservation rows and grade counters with nothing
		// cancelled on the line.
		decreaseQuantityReserved(workOrderLineID, quantity, true, true);
	}

	public void decreaseQuantityReserved(long workOrderLineID, long quantity, boolean updateWorkOrderLineReservation, boolean updateStockReservationPerGrade) throws ServerArchipelException {
		// Passes zero as the cancelled quantity, so reservation rows keep their quantities and
		// only grade counters decrease.
		decreaseQuantityReserved(workOrderLineID, quantity, updateWorkOrderLineReservation, updateStockReservationPerGrade, 0);
	}

	/**
	 *  All modifications that have affected the quantity.
	 *  No matter if the grade is the same it should delete the reservation
	 */
	public void decreaseQuantityReserved(long workOrderLineID, long quantity, boolean updateWorkOrderLineReservation, boolean updateStockReservationPerGrade, long qtyCancelledOnWOL) throws ServerArchipelException {
		// The work order is loaded from the line so the stockroom-level picking setting can be
		// checked.
		if (isUseWorkOrderPicking(getWorkorderForWolID(workOrderLineID)))
			return;
		
		// Rows come newest sequence first, so the latest reservations are released first.
		ArrayList reservations = getWorkOrderLineReservations(workOrderLineID);
		if (reservations == null || reservations.isEmpty())
			return;
			
		for(Iterator it = reservations.iterator(); it.hasNext() && quantity > 0; ) {
			WorkOrderLineReservation wolr = (WorkOrderLineReservation) it.next();
			StockReservationPerGrade srg = wolr.getStockReservationPerGrade();
			// Reloads the grade row so the counters subtracted from are the stored ones.
			pdStockReservationPerGrade.loadInfo(srg);

			// The row's quantity is saved before the cancelled amount is taken off, because the
			// grade counters are reduced by the original row quantity.
			long wolrQtyBeforeWolrDecrease = wolr.getQuantity();
			if (updateWorkOrderLineReservation)
			{
				// A row no larger than the cancelled quantity is deleted; otherwise it shrinks.
				// Example: row 5 with 3 cancelled leaves 2.
				if (wolr.getQuantity() <= qtyCancelledOnWOL) {
					// delete the workorderline reservation
					pdWorkOrderLineReservation.removeWorkOrderLineReservation(workOrderLineID, wolr.getStocktype(), srg.getID(), wolr.getSequenceNumber());					
				}
				else
				{
					wolr.setQuantity(wolr.getQuantity() - qtyCancelledOnWOL);
					pdWorkOrderLineReservation.store(wolr);
				}
			}

			// A row that fits in the open decrease is released in full, otherwise only the open
			// amount is. Example: decrease 7 over rows 5 then 4: the first takes 5, leaving 2; the
			// second takes 2, leaving 0.
			if (wolrQtyBeforeWolrDecrease <= quantity) {
				long decreaseQuantity = wolrQtyBeforeWolrDecrease;
				if(wolr.getStocktype() == 1) 
					srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() - decreaseQuantity);
				if(wolr.getStocktype() == 2) 
					srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - decreaseQuantity);
				if(wolr.getStocktype() == 3)
					srg.setQtyUniqueWithModifReserved(srg.getQtyUniqueWithModifReserved() - decreaseQuantity);
				quantity -= decreaseQuantity;
				// The cancelled quantity is used up alongside, so later rows shrink only by what
				// is left of it.
				qtyCancelledOnWOL = Math.max(qtyCancelledOnWOL - decreaseQuantity, 0);
			} else {
				if(wolr.getStocktype() == 1) 
					srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() - quantity);
				if(wolr.getStocktype() == 2) 
					srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - quantity);
				if(wolr.getStocktype() == 3)
					srg.setQtyUniqueWithModifReserved(srg.getQtyUniqueWithModifReserved() - quantity);
				quantity = 0;
				qtyCancelledOnWOL = 0;
			}
			// With this false the counters change only in memory and are not stored.
			if (updateStockReservationPerGrade)
				pdStockReservationPerGrade.store(srg);
		}
	}
	
	/**
	 * Returns null for a non-positive ID or a line without a parent; the loaded processing
	 * stockroom lets the picking check use it.
	 */
	private WorkOrder getWorkorderForWolID(long workOrderLineID) throws ServerArchipelException {
		if(workOrderLineID <= 0) return null;

		long woID = pdWorkOrderLine.getParentWOID(workOrderLineID);
		if(woID <= 0) return null;

		WorkOrder workorder = new WorkOrder(woID);
		pdWorkOrder.loadInfo(workorder);
		
		if(workorder.getProcessingStockRoom() != null) {
			pdStockRoom.loadInfo(workorder.getProcessingStockRoom());
		}
		return workorder;
	}

	/**
	 * If loadInfoWithCheck finds the row, reserveQuantity is added to the quantity on the loaded
	 * object and stored; a NO_DATA_FOUND error means a new row under the next free sequence
	 * number. Other SQL errors go to the handler.
	 */
	private void insertUpdateWorkOrderLineReservation(WorkOrderLineReservation wolr, long reserveQuantity) throws ServerArchipelException {
		boolean insert = true; 
		try {
			pdWorkOrderLineReservation.loadInfoWithCheck(wolr);
			wolr.setQuantity(wolr.getQuantity() + reserveQuantity);
			insert = false;
		} catch (SQLException e) {
			int sqlErrorCode = e.getErrorCode();
			if (sqlErrorCode != ExceptionHandlerServer.NO_DATA_FOUND) {
				ExceptionHandlerServer.handle(e);
			}
		}

		if(insert) {
			wolr.setSequenceNumber(pdWorkOrderLineReservation.getLastFreeSequence(wolr.getWorkOrderLineID()));
			pdWorkOrderLineReservation.create(wolr);
		} else {
			pdWorkOrderLineReservation.store(wolr);
		}
	}
	
	
	/**
	 * Reservation rows of the line, newest sequence first, each with its grade row loaded. The
	 * join keeps only rows whose stockroom serves the work order's business unit. Errors go to the
	 * handler and whatever was collected is returned.
	 */
	public ArrayList getWorkOrderLineReservations(long workOrderLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		String sqlStatement = "select a.stockreservationpergrade_id,a.stocktype,a.quantity, a.sequencenumber "
				+ "from "
				+ "workorderlinereservation a, "
				+ "stockreservationpergrade b, "
				+ "stockdefinitionperitem c, "
				+ "stockroomsservicingbu d, "
				+ "workorder w, "
				+ "workorderline wl, "
				+ "qualitygrade q "
				+ "where a.workorderline_id = ? "
				+ "and a.stockreservationpergrade_id = b.stockreservationpergrade_id "
				+ "and b.stockdefinitionperitem_id = c.stockdefinitionperitem_id "
				+ "and b.qualitygrade_id = q.qualitygrade_id "
				+ "and c.stockroom_id = d.stockroom_id "
				+ "and d.businessunit_id = w.businessunit_id " 
				+ "and w.workorder_id = wl.workorder_id " 
				+ "and wl.workorderline_id = a.workorderline_id "
				+ "order by a.sequencenumber desc ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineID);
			

			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderLineReservation wolr = new WorkOrderLineReservation();
				wolr.setWorkOrderLineID(workOrderLineID);
				wolr.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(1)));
				wolr.setStocktype(rs.getInt(2));
				wolr.setQuantity(rs.getLong(3));
				wolr.setSequenceNumber(rs.getLong(4));
				
				pdStockReservationPerGrade.loadInfo(wolr.getStockReservationPerGrade());
				al.add(wolr);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return al;
	}

	/**
	 * Emblem reservations are made only with the stockroom module, on work orders that are still
	 * new, without picking and not of origin 12, for a product that records passive stock.
	 */
	public void makeWorkOrderLineEmblemReservation(WorkOrderLineEmblem embl) throws ServerArchipelException {
		//check if stockroom module present
		if (!useStockroomModule)
			return;
		
		//check if workorder status is new
		if(!isWorkOrderStatusNew(embl.getID())) {
			return;
		}

		WorkOrder workorder = getWorkorderForWolEmblemID(embl.getID());
		if (isUseWorkOrderPicking(workorder))
			return;
		
		// check the workorder origin
		if(workorder != null && workorder.getOrigin() == 12)
			return;

		ArrayList stockrooms = getStockroomsForEmblemProcessing(workorder);
		StockRoom purchaseStockroom = getPurchaseStockroomForEmblemProcessing(stockrooms);

		//find product
		Product product = getProductForEmblemProcessing(embl);
		if (product == null || !product.isRecordPassiveStock())
			return;
		
		//find size
		SizeDefinition size = getSizeForEmblemProcessing(embl);
		if(size == null)
			return;

		// determine the attributes valid for the stock
		QualityGrade qg = getQualityGradeForEmblemProcessing();

		// Only the part not yet issued is reserved.
		int qtyToReserve = embl.getQtyRequested() - embl.getQtyIssued();
		
			// Drains the emblem stockrooms in order until the need is covered.
			for(Iterator it2 = stockrooms.iterator(); it2.hasNext() && qtyToReserve > 0;) {
				StockRoom sr = (StockRoom)it2.next();
				// The grade row is looked up as general stock with customer 0.
				StockReservationPerGrade srpg = pdStockReservationPerGrade.getStockReservationPerGrade(sr.getID(), product.getID(), size.getID(), false, 0L, qg.getID());
				if(srpg == null) continue;
				
				// Counters from the emblem availability query, not the grade row's own, decide
				// what is free.
				StockReservationPerGrade srgQty = pdStockQuantity.getAvailableStockQuantityForEmblemReservations(srpg.getID());
				//if there is a srg for this sr
				if (srgQty != null) {
					//if there is enough quantity for this srg to fill in 
					if (qtyToReserve <= srgQty.getQtyNonUnique() - srgQty.getQtyNonUniqueReserved()) {
						srpg.setQtyNonUniqueReserved(srgQty.getQtyNonUniqueReserved() + qtyToReserve);
						pdStockReservationPerGrade.store(srpg);

						WorkOrderLineEmblemReservation woler = new WorkOrderLineEmblemReservation(embl.getID());
						woler.setStockReservationPerGrade(srpg);
						woler.setQuantity(qtyToReserve);
						insertUpdateWorkOrderLineEmblemReservation(woler);

						qtyToReserve = 0;
					}
					//reserve for this srg the maximum available quantity
					else {
						//if there is available quantity for this srg
						if ((srgQty.getQtyNonUnique() - srgQty.getQtyNonUniqueReserved()) > 0) {
							// Otherwise all that is free is reserved and the counter is set equal
							// to the on-hand count. Example: 10 on hand, 6 reserved, need 7: 4
							// reserved, 3 left.
							qtyToReserve -= (int) (srgQty.getQtyNonUnique() - srgQty.getQtyNonUniqueReserved());

							WorkOrderLineEmblemReservation woler = new WorkOrderLineEmblemReservation(embl.getID());
							woler.setStockReservationPerGrade(srpg);
							woler.setQuantity((int) (srgQty.getQtyNonUnique() - srgQty.getQtyNonUniqueReserved()));
							insertUpdateWorkOrderLineEmblemReservation(woler);

							srpg.setQtyNonUniqueReserved(srgQty.getQtyNonUnique());
							pdStockReservationPerGrade.store(srpg);
						}
					}
				}
			}
			// if there is a quantity not reserved
			if (qtyToReserve > 0) {
				StockReservationPerGrade srpg = getSRGForReservation(purchaseStockroom.getID(), product.getID(), size.getID(), false, 0L, qg.getID());
				if (hasAdvancedPurchasing)
					Main.getBean(BackOrderProcessing.class).synchronizeBackOrderWOLE(false, embl.getID(),srpg, qtyToReserve, qg);
				else
				{
					// Reloads the row so the addition starts from the stored reserved count.
					pdStockReservationPerGrade.loadInfo(srpg);
					srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() + qtyToReserve);
					pdStockReservationPerGrade.store(srpg);
					
					WorkOrderLineEmblemReservation woler = new WorkOrderLineEmblemReservation(embl.getID());
					woler.setStockReservationPerGrade(srpg);
					woler.setQuantity(qtyToReserve);
					insertUpdateWorkOrderLineEmblemReservation(woler);
				}
			}
	}
	
	
	/**
	 * Loads only what the emblem checks need: origin and processing stockroom.
	 */
	private WorkOrder getWorkorderForWolEmblemID(long emblemID) throws ServerArchipelException {
		if(emblemID <= 0) return null;

		WorkOrder workorder = pdWorkOrderLineEmblem.getWorkOrderOriginAndStockRoom(emblemID);

		if(workorder != null && workorder.getProcessingStockRoom() != null) {
			pdStockRoom.loadInfo(workorder.getProcessingStockRoom());
		}
		
		return workorder;
	}

	/**
	 * Merges into an existing emblem reservation by adding quantities; NoDataFoundException means
	 * a new row is created.
	 */
	private void insertUpdateWorkOrderLineEmblemReservation(WorkOrderLineEmblemReservation woler) throws ServerArchipelException {
		boolean insert = true; 
		int qty = woler.getQuantity();
		try {
			pdWorkOrderLineEmblemReservation.loadInfo(woler, false);
			woler.setQuantity(qty + woler.getQuantity());
			insert = false;
		} catch (NoDataFoundException n) {
		} catch (ServerArchipelException d) {
			ExceptionHandlerServer.handle(d);
		}
		
		if(insert) {
			pdWorkOrderLineEmblemReservation.create(woler);
		} else {
			pdWorkOrderLineEmblemReservation.storeInfo(woler);
		}
	}

	
	/**
	 * Modify the emblem reservation according to edited quantities requested and/or issued 
	 */
	public void syncronizeEmblemReservations(WorkOrderLineEmblem embl) throws ServerArchipelException {
		// diff is open quantity minus quantity reserved. Positive diff reserves the extra.
		// Negative diff, under advanced purchasing, reduces the backorder first; its result is
		// negated back into diff, and only a still-negative value lowers stock reservations.
		int diff = qtyToUpdateEmblemReservations(embl);
		if (diff > 0)
			increaseEmblemReservations(embl, diff);
		else if (diff < 0) {
			if (hasAdvancedPurchasing)
				diff = -Main.getBean(BackOrderProcessing.class).decreaseBackOrderWOLEQuantityReserved(embl.getID(), - diff);
			if (!hasAdvancedPurchasing || diff < 0)
				decreaseEmblemReservations(embl, diff);
		}
	}
	
	/**
	 * Removes every reservation row of the emblem and gives each quantity back to its grade row,
	 * flooring the counter at 0.
	 */
	public void deleteWorkOrderLineEmblemReservation(long workOrderLineEmblemID) throws ServerArchipelException {
		if(!useStockroomModule)
			return;
		
		WorkOrderLineEmblem we = new WorkOrderLineEmblem(workOrderLineEmblemID);
		pdWorkOrderLineEmblem.loadInfo(we);
		
		if(isUseWorkOrderPicking(getWorkorderForWolID(we.getWorkOrderLine() != null ? we.getWorkOrderLine().getID() : -1)))
			return;
		
		// obtain workorderlineemblemreservation
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("id", SelectionCriteria.EQUAL, Long.valueOf(workOrderLineEmblemID), 9);
		ArrayList<WorkOrderLineEmblemReservation> reservations = pdWorkOrderLineEmblemReservation.getCollection(sc);
		if (reservations == null)
			return;
		
		for (Iterator<WorkOrderLineEmblemReservation> it2 = reservations.iterator(); it2.hasNext();) {
			WorkOrderLineEmblemReservation woler = it2.next();
			pdWorkOrderLineEmblemReservation.removeWorkOrderLineEmblemReservation(woler);

			// update StockReservationPerGrade
			StockReservationPerGrade srpg = new StockReservationPerGrade(woler.getStockReservationPerGrade().getID());
			pdStockReservationPerGrade.loadInfo(srpg);
			srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() - woler.getQuantity());
			if(srpg.getQtyNonUniqueReserved() < 0) 
				srpg.setQtyNonUniqueReserved(0);
			pdStockReservationPerGrade.store(srpg);
		}
	}
	
	/**
	 * Releases emblem reservations after issuing. On a partial issue (qtyToIssue > qtyIssued) rows
	 * shrink by issued pieces times emblems per piece, rounded up. Example: 6 requested on 4
	 * ordered gives 2 per piece, so 3 issued releases 6. Otherwise every row is removed.
	 */
	public void decreaseWorkOrderLineEmblemReservation(long workOrderLineEmblemID, int qtyToIssue, int qtyIssued) throws ServerArchipelException {
		if(!useStockroomModule)
			return;

		WorkOrderLineEmblem we = new WorkOrderLineEmblem(workOrderLineEmblemID);
		pdWorkOrderLineEmblem.loadInfo(we);
		
		WorkOrderLine ww = we.getWorkOrderLine();
		pdWorkOrderLine.loadInfo(ww);
		
		if(isUseWorkOrderPicking(getWorkorderForWolID(ww.getID())))
			return;
		
		// obtain workorderlineemblemreservation
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("id", SelectionCriteria.EQUAL, Long.valueOf(workOrderLineEmblemID), 9);
		ArrayList<WorkOrderLineEmblemReservation> reservations = pdWorkOrderLineEmblemReservation.getCollection(sc);
		if (reservations == null)
			return;
		
		int qtyIssuedLeft = qtyIssued * (int)ABSNumberUtils.roundUp(we.getQtyRequested() / (double)ww.getQuantityOrdered());
		for (Iterator<WorkOrderLineEmblemReservation> it2 = reservations.iterator(); it2.hasNext();) {
			WorkOrderLineEmblemReservation woler = it2.next();
			pdWorkOrderLineEmblemReservation.loadInfo(woler);

			// number of emblems per piece in workorderline
			int qtyPerPiece = (int)ABSNumberUtils.roundUp(we.getQtyRequested() / (double)ww.getQuantityOrdered());
			// number of emblems reservation to decrease 
			int qtyToDecrease = woler.getQuantity();
			
			// A row going to zero or below is removed and the overflow moves to the next row.
			// Example: row 4 against 6 leaves −2, so 2 carries on and the grade counter drops by
			// the full 4.
			if(qtyToIssue > qtyIssued){
				woler.setQuantity(woler.getQuantity() - qtyIssuedLeft);

				if(woler.getQuantity() <= 0) {
					pdWorkOrderLineEmblemReservation.removeWorkOrderLineEmblemReservation(woler);
					qtyIssuedLeft = -woler.getQuantity();
				} else {
					pdWorkOrderLineEmblemReservation.store(woler);
					// A row that only shrinks lowers its grade counter by the amount consumed, and
					// nothing carries on.
					qtyToDecrease = qtyIssuedLeft;
					qtyIssuedLeft = 0;
				}
			} else {
				pdWorkOrderLineEmblemReservation.removeWorkOrderLineEmblemReservation(woler);
			} 

			// update StockReservationPerGrade
			StockReservationPerGrade srpg = new StockReservationPerGrade(woler.getStockReservationPerGrade().getID());
			pdStockReservationPerGrade.loadInfo(srpg);
			// Floored at 0 so a grade counter never goes negative.
			srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() - qtyToDecrease);
			if(srpg.getQtyNonUniqueReserved() < 0) 
				srpg.setQtyNonUniqueReserved(0);
			pdStockReservationPerGrade.store(srpg);
		}
	}
	
	/*
	 * True if the work order of the emblem line exists and its status is not 05, 40 or 30
	 */
	private boolean isWorkOrderStatusNew(long workOrderLineEmblemID) throws ServerArchipelException {
		// False also when no status row is found, or when the query fails and the handler returns.
		Connection con =  Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = "select d.code from workorderlineemblem a, workorderline b, workorder c, status d "
							+"where a.workorderlineemblem_id = ? and a.workorderline_id = b.workorderline_id and b.workorder_id = c.workorder_id "
							+"and c.status_id = d.status_id";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineEmblemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				String statusCode = rs.getString(1);
				return !statusCode.equals("05") 
					&& !statusCode.equals("40")
					&& !statusCode.equals("30");
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return false;
	}
	
	/**
	 * Returns the grade row, creating it (and the stock definition if needed) when missing. For an
	 * existing row the definition's product, size, stockroom, ownership and customer are set on
	 * the returned object only; nothing is stored here.
	 */
	public StockReservationPerGrade getSRGForReservation(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, long qualityGradeID) throws ServerArchipelException {
		StockReservationPerGrade srg = pdStockReservationPerGrade.getStockReservationPerGrade(stockRoomID, productID, sizeID, customerOwned, customerID, qualityGradeID);
		if (srg == null) {
			StockDefinitionPerItem sdi = getSDIForReservation(stockRoomID, productID, sizeID, customerOwned, customerID); 
			srg = new StockReservationPerGrade();
			srg.setStockDefinitionPerItem(sdi);
			srg.setQualityGrade(new QualityGrade(qualityGradeID));
			srg.setID(pdStockReservationPerGrade.create(srg));
		} else {
			StockDefinitionPerItem sdi = srg.getStockDefinitionPerItem();
			sdi.setProduct(new Product(productID));
			sdi.setSizeDefinition(new SizeDefinition(sizeID));
			sdi.setStockRoom(new StockRoom(stockRoomID));
			sdi.setCustomerOwned(customerOwned);			
			if(customerID > 0) {
				sdi.setCustomer(new Customer(customerID));			
			}
		}
		return srg;
	}

	/**
	 * A new definition is created with maximum new and used quantities of 999 and customer-owned
	 * false whatever was asked. Under advanced purchasing it has no default supplier; otherwise
	 * the data layer fills one in.
	 */
	public StockDefinitionPerItem getSDIForReservation(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID) throws ServerArchipelException {
		StockDefinitionPerItem sdi = null;
		
		sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoomID, productID, sizeID, customerOwned, customerID);
		if (sdi == null) {
			sdi = new StockDefinitionPerItem();
			sdi.setStockRoom(new StockRoom(stockRoomID));
			sdi.setProduct(new Product(productID));
			sdi.setSizeDefinition(new SizeDefinition(sizeID));
			sdi.setCustomer(customerID > 0 ? new Customer(customerID) : null);
			sdi.setCustomerOwned(false);
			sdi.setMaxQtyNew(999);
			sdi.setMaxQtyUsed(999);
			
			if (hasAdvancedPurchasing)
			{
				sdi.setDefaultSupplier(null);
			}
			else
			{
				pdStockDefinitionPerItem.putDefaultSupplier(sdi);
			}
			sdi.setID(pdStockDefinitionPerItem.create(sdi));
		}
		
		return sdi;
	}

	/**
	 * Same stockroom selection that reserveProductSizeGradeOnStock uses, so callers see the
	 * stockrooms a reservation would search.
	 */
	public ArrayList<StockRoom> getStockroomsForReservations(WorkOrder workOrder, WorkOrderLine workOrderLine) throws ServerArchipelException {
		ArrayList<StockRoom> stockrooms = null;
		boolean emblem = pdProduct.getTypeOfMerchandise(workOrderLine.getProduct().getID()) == 4;
		long bu_ID = -1;
		if (workOrder != null && workOrder.getBusinessUnit() != null) {
			bu_ID = workOrder.getBusinessUnit().getID();
		}
		else {
			bu_ID = session.getCurrentBusinessUnit().getID();
		}
		
		boolean useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USESTOCKROOMPRIORITY");
		if (workOrder != null && (workOrder.getOrigin() == 8 || workOrder.getOrigin() == 9))
			useStockRoomPriority = false;
		
		long preferredStockRoomId = workOrder != null && workOrder.getProcessingStockRoom() != null ? workOrder.getProcessingStockRoom().getID() : -1;
		stockrooms = pdStockRoomServicingBU.loadAllForReservation(bu_ID, false, emblem, preferredStockRoomId, useStockRoomPriority);
		return stockrooms;
	}

	/**
	 * Throws on an empty list, with the emblem message, the preferred-stockroom-not-serving
	 * message (preferred set, no priority), or a general message. Otherwise returns the last
	 * stockroom flagged as purchase, or the first in the list if none is flagged.
	 */
	public StockRoom getPurchaseStockroomForReservation(ArrayList<StockRoom> stockrooms, boolean emblem, long preferredStockRoomID, boolean useStockRoomPriority, long buID) throws ServerArchipelException {
		if(stockrooms == null || stockrooms.isEmpty())
		{
			if (emblem)
			{
				ExceptionHandlerServer.addToLogOnly(res.getString("msgNoStockRoomForEmblems") + ", for BusinessUnit= " + session.getCurrentBusinessUnit().getID() + ", preferredStockRoomId= " + preferredStockRoomID + ", useStockRoomPriority= " + useStockRoomPriority + "bu_ID=" + buID);  
				throw new ServerArchipelException(res.getString("msgNoStockRoomForEmblems"));
			}
			else if (preferredStockRoomID != -1 && !useStockRoomPriority)
			{
				StockRoom preferredStockRoom = new StockRoom(preferredStockRoomID);
				pdStockRoom.loadInfo(preferredStockRoom);
				BusinessUnit bu = pdBusinessUnit.getBusinessUnitCodeAndDesc(buID);
				throw new ServerArchipelException(MessageFormat.format(res.getString("msgStockRoomNotServicingBu"), preferredStockRoom.getCode(), bu.getCode()));
			}
			else
			{
				throw new ServerArchipelException("There are no stockrooms atached to current business unit !");
			}
		}
	
		StockRoom purchaseStockroom = null;
		for(Iterator itSt = stockrooms.iterator(); itSt.hasNext();){
			StockRoomServicingBU sr = (StockRoomServicingBU)itSt.next();
			if(sr.isPurchaseStockroom()) {
				purchaseStockroom = sr;
			}
		}
		if(purchaseStockroom == null) purchaseStockroom = stockrooms.get(0);
		
		return purchaseStockroom;
	}

	/**
	 * decreaseQty is negative. Example: −5 over rows 3 then 4: the first row is removed (counter
	 * −3, leaving −2), the second drops to 2 (counter −2, leaving 0).
	 */
	public void decreaseEmblemReservations(WorkOrderLineEmblem embl, int decreaseQty) throws ServerArchipelException {
		// obtain workorderlineemblemreservation
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("id", SelectionCriteria.EQUAL, Long.valueOf(embl.getID()), 9);
		ArrayList<WorkOrderLineEmblemReservation> reservations = pdWorkOrderLineEmblemReservation.getCollection(sc);
		if (reservations == null)
			return;
		
		for (Iterator<WorkOrderLineEmblemReservation> it2 = reservations.iterator(); it2.hasNext() && decreaseQty != 0;) {
			WorkOrderLineEmblemReservation woler = it2.next();
			if (woler.getQuantity() >= -decreaseQty)
			{
				woler.setQuantity(woler.getQuantity() + decreaseQty);
				if (woler.getQuantity() == 0)
					pdWorkOrderLineEmblemReservation.removeWorkOrderLineEmblemReservation(woler);
				else
					pdWorkOrderLineEmblemReservation.storeInfo(woler);
				StockReservationPerGrade srpg = new StockReservationPerGrade(woler.getStockReservationPerGrade().getID());
				pdStockReservationPerGrade.loadInfo(srpg);
				srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() + decreaseQty);
				pdStockReservationPerGrade.store(srpg);
				decreaseQty = 0;
			}
			else
			{
				pdWorkOrderLineEmblemReservation.removeWorkOrderLineEmblemReservation(woler);
				StockReservationPerGrade srpg = new StockReservationPerGrade(woler.getStockReservationPerGrade().getID());
				pdStockReservationPerGrade.loadInfo(srpg);
				srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() - woler.getQuantity());
				pdStockReservationPerGrade.store(srpg);
				decreaseQty += woler.getQuantity();
			}
		}
	}

	/**
	 * The caller's emblem is changed so the generic reservation reserves exactly the increase.
	 */
	private void increaseEmblemReservations(WorkOrderLineEmblem embl, int increaseQty) throws ServerArchipelException {
		embl.setQtyRequested(increaseQty);
		embl.setQtyIssued(0);
		makeWorkOrderLineEmblemReservation(embl);
	}

	/**
	 * Returns 0 when stock is not tracked, the order is not new, picking is used or the
	 * product/size is missing or not passive. Otherwise open quantity minus reserved, with
	 * backorder counted as reserved. Example: 10 requested, 2 issued, 5 reserved, 1 backordered
	 * gives 8 − 6 = 2.
	 */
	private int qtyToUpdateEmblemReservations(WorkOrderLineEmblem embl) throws ServerArchipelException {
		int diff = 0;
		
		//check if stockroom module present
		if (!useStockroomModule)
			return diff;
		
		//check if workorder.status new
		if(!isWorkOrderStatusNew(embl.getID())) {
			return diff;
		}

		if(isUseWorkOrderPicking(getWorkorderForWolEmblemID(embl.getID())))
			return diff;
		
		Product product = null;
		SizeDefinition size = null;
		
		if(embl.getEmblemTemplateLine() != null) {
			pdEmblemTemplateLine.loadInfo(embl.getEmblemTemplateLine());
			product = embl.getEmblemTemplateLine().getProduct();
			size = embl.getEmblemTemplateLine().getSizeDefinition();
		} else {
			product = embl.getProduct();
			size = embl.getSizeDefinition();
		}
				
		if (product == null || size == null)
			return diff;
		pdProduct.loadInfo(product);
		
		if(!product.isRecordPassiveStock())
			return diff;

		int qtyToBeReserved = embl.getQtyRequested() - embl.getQtyIssued();
		int qtyReserved = pdWorkOrderLineEmblemReservation.getQuantityReserved(embl.getID());
		
		if (hasAdvancedPurchasing)
		{
			BackOrderWOLE bWOLE = pdBackOrderWOLE.getBackOrderWOLE(embl.getID());
			if (bWOLE != null)
			{
				qtyReserved += bWOLE.getQuantity();
			}
		}
		
		diff = qtyToBeReserved - qtyReserved;
		return diff;
	}

	/**
	 * Without a work order it uses the session's business unit with stockroom priority and no
	 * preferred stockroom; it throws when no emblem stockroom is found.
	 */
	public ArrayList getStockroomsForEmblemProcessing(WorkOrder workorder) throws ServerArchipelException {
		boolean useStockRoomPriority = true;
		long preferredStockRoomId = -1;
		long BUId = session.getCurrentBusinessUnit().getID();

		if(workorder != null) {
			useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USESTOCKROOMPRIORITY");
			if (workorder.getOrigin() == 8 || workorder.getOrigin() == 9)
				useStockRoomPriority = false;
			
			StockRoom	preferredStockRoom = workorder.getProcessingStockRoom();
			preferredStockRoomId = preferredStockRoom != null ? preferredStockRoom.getID() : -1;
			BUId = workorder.getBusinessUnit().getID();
		}
		ArrayList stockrooms = pdStockRoomServicingBU.loadAllForEmblems(BUId, preferredStockRoomId, useStockRoomPriority);
		if (stockrooms == null || stockrooms.isEmpty()) 
		{
			ExceptionHandlerServer.addToLogOnly(res.getString("msgNoStockRoomForEmblems") + ", for BusinessUnit= " + session.getCurrentBusinessUnit().getID() + ", preferredStockRoomId= " + preferredStockRoomId + ", useStockRoomPriority= " + useStockRoomPriority);  
			throw new ServerArchipelException(res.getString("msgNoStockRoomForEmblems"));
		}
		else
		{
			return stockrooms;
		}
	}

	/**
	 * Unlike getPurchaseStockroomForReservation, the first stockroom flagged as purchase wins; the
	 * list must not be empty.
	 */
	public StockRoom getPurchaseStockroomForEmblemProcessing(
			ArrayList stockrooms) {
		StockRoom purchaseStockroom = null;
		for(Iterator itSt = stockrooms.iterator(); itSt.hasNext();){
			StockRoomServicingBU sr = (StockRoomServicingBU)itSt.next();
			if(sr.isPurchaseStockroom()) {
				purchaseStockroom = sr;
				break;
			}
		}
		if(purchaseStockroom == null) purchaseStockroom = (StockRoom)stockrooms.get(0);
		
		return purchaseStockroom;
	}

	/**
	 * Takes the product from the emblem template line when there is one, and returns null for
	 * products that do not record passive stock.
	 */
	public Product getProductForEmblemProcessing(WorkOrderLineEmblem embl) throws ServerArchipelException {
		Product product = null;
		
		if(embl.getEmblemTemplateLine() != null) {
			pdEmblemTemplateLine.loadInfo(embl.getEmblemTemplateLine());
			product = embl.getEmblemTemplateLine().getProduct();
		} else {
			product = embl.getProduct();
		}
		if(product != null) {
			pdProduct.loadInfo(product);
		}
		
		if(product != null && !product.isRecordPassiveStock()) {
			product = null;
		}

		return product;
	}

	/**
	 * The template line's size takes precedence over the emblem's own size.
	 */
	public SizeDefinition getSizeForEmblemProcessing(WorkOrderLineEmblem embl) throws ServerArchipelException {
		SizeDefinition size = null;

		if(embl.getEmblemTemplateLine() != null) {
			pdEmblemTemplateLine.loadInfo(embl.getEmblemTemplateLine());
			size = embl.getEmblemTemplateLine().getSizeDefinition();
		} else {
			size = embl.getSizeDefinition();
		}
		
		return size;
	}

	/**
	 * Uses the first grade returned for priority 2 and throws when there is none, which blocks all
	 * emblem reservation.
	 */
	public QualityGrade getQualityGradeForEmblemProcessing() throws ServerArchipelException {
		QualityGrade qg = null;
		ArrayList grades = pdQualityGrade.getQualityGradesWithHigherPriority(2);
		if(grades != null && !grades.isEmpty()) {
			qg =(QualityGrade)grades.get(0);
		} else { // no qualityGrade
			throw new ServerArchipelException("msgNoQualityGrade1");
		}
		return qg;
	}
}
