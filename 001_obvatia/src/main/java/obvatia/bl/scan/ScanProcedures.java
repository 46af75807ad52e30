package obvatia.bl.scan;
import obvatia.bl.Main;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.ABSModules;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import java.util.Calendar;
import java.util.Iterator;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.UniqueORPackRagContents;
import obvatia.bl.ors.UniqueORPackUniqueContents;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.stream.Collectors;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Supplier;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.IPrintQueue;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.util.ABSResourceBundle;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerReissuePrice;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.DTODeliveryDateWithRouteStop;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.NoDataFoundException;
import obvatia.util.ABSStringUtils;
import java.util.Optional;
import obvatia.util.SelectionCriteria;
import java.util.Arrays;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Wearer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dto.DTORagInBatchMultiple;
import obvatia.util.ProcessCancelledException;
import java.text.SimpleDateFormat;
import obvatia.dto.ResidualValueAmtPerc;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.bl.garment.Locker;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import java.sql.Types;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.garment.CustomerGarmentDispenser;
import java.sql.SQLException;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.bl.product.FabricCharge;

@Service 
@Scope("prototype")
public class ScanProcedures extends ScanProcesses { 

  private obvatia.dal.garment.IPDPickListLine pdPickListLine;
  private obvatia.dal.garment.IPDPickListLineLocation pdPickListLineLocation;

  /**
   * Confirms picked items on a location of a pick list line: the quantity is added to what the
   * location and the line have picked; a unique item given by its code leaves its stock location.
   * Complete picking confirms the rest of a location this way without item codes.
   */
  public void processConfirmPicking(boolean pickedWithDifferences, String idCode, int quantity, long pickListID,
      long pickListLineID, long pickListLineLocationID, boolean completePicking) throws ServerArchipelException {
    obvatia.bl.garment.PickListLine line = new obvatia.bl.garment.PickListLine(pickListLineID);
    obvatia.bl.garment.PickListLineLocation location = new obvatia.bl.garment.PickListLineLocation(pickListLineLocationID);
    pdPickListLine.load(line);
    pdPickListLineLocation.load(location);
    if (idCode != null && !idCode.isEmpty()) {
      UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(-1L, idCode);
      if (ui == null) {
        throw new ServerArchipelException("Unknown item " + idCode);
      }
      pdUniqueItemFixedInfo.updateStockRoomLocation(ui.getUniqueItemFixedInfo().getID(), -1);
    }
    location.setQtyPicked(location.getQtyPicked() + quantity);
    line.setQtyPicked(line.getQtyPicked() + quantity);
    line.setPickWithDiff(line.isPickWithDiff() || pickedWithDifferences);
    pdPickListLineLocation.storeInfo(location);
    pdPickListLine.storeInfo(line);
  }
  
/**
* Creates a new delivery scan for a unique item before it is returned to stock.
* A newWearerEmploymentID of -1 means the item's own wearer employment is used.
*/
    
  public void createDeliveryScanBeforeReturnToStockUniqueItem(
      UniqueItem uniqueItem, 
      long newWearerEmploymentID) throws ServerArchipelException 
  {
  
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      Date currentDate  = new Date(System.currentTimeMillis());
      
      // The cast runs before any type check, so a unique item that is not a UniqueItemNonPool
      // fails here with ClassCastException; the instanceof branch below never sees another type.
      UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;
      // Built even when newWearerEmploymentID is -1; it is only loaded and read on the plant path
      // with a real ID.
      WearerEmployment delScanWE = new WearerEmployment(newWearerEmploymentID);
      
      DeliveryScan deliveryScan = new DeliveryScan();
        deliveryScan.setBusinessUnit(uniqueItem.getBusinessUnit());
        deliveryScan.setScanTimeStamp(timestamp);
        deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
      
      if (plantProcess == null) 
      {
        deliveryScan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
        deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));
        
        deliveryScan.setDistributionPointLink(
          new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));

        /* Load the DistributionPoint info to have access to the DistributionPoint Number and Name */
        pdDistributionPoint.loadRelatedInfoLink(deliveryScan.getDistributionPointLink());
      } 
      else 
      { 
        if (uniqueItem instanceof UniqueItemNonPool) 
        {
          deliveryScan.setCustomerLink(new CustomerLink(uinp.getWearerEmployment().getWearer().getCustomer().getID()));
        } 
        else 
        {
          deliveryScan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
        }

        // Only the plant path honours newWearerEmploymentID; without a plant process the item's
        // own wearer employment is always used, whatever value is passed.
        if (newWearerEmploymentID != -1) 
        {
          // A failed load is handled and execution continues, so the steps below may read a wearer
          // employment that was never filled in.
          try 
          {
            pdWearerEmployment.loadJustInfo(delScanWE);
          } 
          catch (Exception e) 
          {
            ExceptionHandlerServer.handle(e);
          }
          
          // The distribution point, wearer, dispenser and locker are loaded before the links are
          // built, because the delivery point fallbacks read through the dispenser and locker.
          pdDistributionPoint.loadInfo(delScanWE.getDistributionPoint());
          if (delScanWE.getWearer() != null) 
            pdWearer.loadInfo(delScanWE.getWearer());
          if (delScanWE.getGarmentDispenser() != null) 
            pdGarmentDispenser.loadInfo(delScanWE.getGarmentDispenser());
          if (delScanWE.getLocker() != null) 
            pdLocker.loadInfo(delScanWE.getLocker());          

          deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(newWearerEmploymentID));
          deliveryScan.setDistributionPointLink(new DistributionPointLink(delScanWE.getDistributionPoint().getID()));

          // The number is copied onto the link so later readers of the scan need not load the
          // distribution point again.
          long distribPointNumber = delScanWE.getDistributionPoint().getDistributionPointNumber();
          
          deliveryScan.getDistributionPointLink().setDistributionPointNumber(distribPointNumber);

          if (delScanWE.getDeliveryPoint() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getDeliveryPoint().getID()));
          } 
          else if (delScanWE.getGarmentDispenser() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getGarmentDispenser().getDeliveryPoint().getID()));
          } 
          else if (delScanWE.getLocker() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getLocker().getDeliveryPoint().getID()));
          }
        }
        else 
        {
          try 
          {
            pdWearerEmployment.loadJustInfo(uinp.getWearerEmployment());
          } 
          catch (Exception e) 
          {
            ExceptionHandlerServer.handle(e);
          }
          
          pdDistributionPoint.loadInfo(uinp.getWearerEmployment().getDistributionPoint());
          
          if (uinp.getWearerEmployment().getWearer() != null) 
            pdWearer.loadInfo(uinp.getWearerEmployment().getWearer());
          
          if (uinp.getWearerEmployment().getGarmentDispenser() != null) 
            pdGarmentDispenser.loadInfo(uinp.getWearerEmployment().getGarmentDispenser());
          
          if (uinp.getWearerEmployment().getLocker() != null) 
            pdLocker.loadInfo(uinp.getWearerEmployment().getLocker());          

          deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));
          deliveryScan.setDistributionPointLink(
                new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));          
          
          deliveryScan.getDistributionPointLink().setDistributionPointNumber(
            uinp.getWearerEmployment().getDistributionPoint().getDistributionPointNumber());
        }
      }
        
        /* Without a new WearerEmployment, or with no Delivery Point found yet, get Delivery Point from the item's WearerEmployment */
        
        if ((newWearerEmploymentID == -1) || (deliveryScan.getDeliveryPointLink() == null)) 
        {
          if (uinp.getWearerEmployment().getDeliveryPoint() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getDeliveryPoint().getID()));
          } 
          else if (uinp.getWearerEmployment().getGarmentDispenser() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getID()));
          } 
          else if (uinp.getWearerEmployment().getLocker() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getLocker().getDeliveryPoint().getID()));
          }          
        }
        
        /* If there is still no Delivery Point, fall back to the Distribution Point's Delivery Point */
        
        if (deliveryScan.getDeliveryPointLink() == null)
          deliveryScan.setDeliveryPointLink(
              new DeliveryPointLink(uinp.getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID()));

        deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
        deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());
        
        // With internal calculation on, the session's current business unit is recorded as the
        // processing unit.
        if (hasInternalCalc) 
          deliveryScan.setInternalProcessingBU(getSession().getCurrentBusinessUnit());
        
        if (plantProcess == null) 
        {
          if (uniqueItem.getUniqueItemRoute() != null
              && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) 
          {
            try 
            {
              deliveryScan.setRouteControl(
                  createRouteControl(uniqueItem.getUniqueItemRoute().getLastOutRoute(), 
                  uniqueItem.getUniqueItemRoute().getLastOutDate()));
            } 
            catch (Exception ex) 
            {
              ExceptionHandlerServer.handle(ex);
              deliveryScan.setRouteControl(null);
              System.out.println("Problems creating routecontrol using route id = " + uniqueItem.getUniqueItemRoute().getID());
            }

            // A stop is looked up only when the route control was created and the route has no
            // last out stop yet, so an existing last out stop is never overwritten.
            if (deliveryScan.getRouteControl() != null
                && uniqueItem.getUniqueItemRoute() != null
                && uniqueItem.getUniqueItemRoute().getLastOutStop() == null
                && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) 
            {
              RouteStop rs = null;
              
              if (uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops() != null
                  && !uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().isEmpty()) 
              {
                // Only the first route stop of the last out route is used as the reference for
                // matching.
                rs = uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().get(0);
              }
              
              /* Prefer the stop matching the route stop number, otherwise take the first one */
              Stop fStop = null;
              
              if (rs != null) 
              {
                // This lookup needs the customer and delivery point links, so it must run after
                // both are set above.
                ArrayList<Stop> allStops = pdStop.getStopsPerRouteStop(rs.getID(), 
                                      deliveryScan.getRouteControl().getID(), 
                                      deliveryScan.getCustomerLink().getID(), 
                                      deliveryScan.getDeliveryPointLink().getID());
                
                if (allStops != null && !allStops.isEmpty()) 
                {
                  for (Stop s : allStops) 
                  {
                    if (s.getStopNumber() == rs.getStopNumber()) 
                    {
                      fStop = s;
                      break;
                    }
                  }
                  
                  // With no stop number match, the first stop returned is taken; an empty or null
                  // list leaves the last out stop unchanged.
                  if (fStop == null) 
                    fStop = allStops.get(0);
                }
              }
              
              if (fStop != null)
                uniqueItem.getUniqueItemRoute().setLastOutStop(fStop);              
            }
          }
        } 
        else 
        {
          // Plant scans carry no route control or packing note.
          deliveryScan.setRouteControl(null);
          deliveryScan.setPackingNote(null);
        }

        Date deliveryDate = null;
        
        try 
        {
          DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

          // The planned delivery date comes from the delivery scheme for the customer from today;
          // if that lookup fails the error is only logged and the date stays unset.
          deliveryDate = deliverySchemeProcedures.getNextDeliveryDate(currentDate, 
            deliveryScan.getCustomerLink().getID(), -1l, -1, false, false);

          deliveryScan.setPlannedDeliveryDate(deliveryDate);
        } 
        catch (Exception e) 
        {
          ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }

        // A scan made before return to stock is never from stock and always charges washing.
        deliveryScan.setFromStock(false);
        deliveryScan.setChargeWashing(true);
        deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
        deliveryScan.setPlantDepartment(new PlantDepartment(getPlantDepartmentID()));
        // The locker comes from the item's own wearer employment even when a new wearer employment
        // was given.
        deliveryScan.setLocker(uinp.getWearerEmployment().getLocker());
        deliveryScan.setReasonCode(null);
        deliveryScan.setScanStation(getSession().getWorkstationCode());
        // The out scan no delivery code is fixed at 8 for this kind of scan.
        deliveryScan.setOutScanNoDelivery(8);

        // The scan is persisted only after every link and flag has been set.
        pdDeliveryScan.create(deliveryScan);   
  }
	
	/**
	 * Returns one unique item to stock: resets its status and stay, records out-of-circulation
	 * history when it came from a customer, removes routes, flags and delivery scans, and books
	 * stock, rent and dispenser follow-ups. Throws when a smart barcode item has no usable rag
	 * reason setting.
	 */
	public void returnToStockUniqueItem(
			ReturnToStockUIPO dto)
			throws ServerArchipelException {
		UniqueItem uniqueitem;
		ProductListPerCustomer plpc;
		boolean isCustomerOwned = false;
		boolean hasResidualValueHistory = false;
		String dbCode = "";
		boolean hasJSGCustom = false;
		boolean isCustomerEUT = false;
		boolean hasCleanroomBatches = false;
		boolean hasCleanroom = false;
		boolean hasVariableServices = false;

		
		// Emblems are detached before any other change to the item.
		detachEmblems(dto.getUniqueItem(), null);
	
		int settingOutOfCircHistOpn = 0;
		// A missing or unreadable OUTOFCIRCHISTORYTOPN setting is logged only and treated as 0, so
		// the return still goes ahead.
		try {
			settingOutOfCircHistOpn = AppServer.getInstance().getIntSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(),
					"OUTOFCIRCHISTORYTOPN");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting") +
					"OUTOFCIRCHISTORYTOPN");
			settingOutOfCircHistOpn = 0;
		}
		
		hasResidualValueHistory = (AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY));
		hasJSGCustom = (AppServer.getInstance().hasModule(ABSModules.JSGCUSTOM));
		dbCode = AppServer.getInstance().getDatabaseCode();
        // The database code is compared case-insensitively; only EUT, EUP and URM count as an EUT
        // customer here.
        isCustomerEUT = "EUT".equalsIgnoreCase(dbCode) || "EUP".equalsIgnoreCase(dbCode) || "URM".equalsIgnoreCase(dbCode);
        hasVariableServices = AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES);
		hasCleanroomBatches = AppServer.getInstance().hasModule(ABSModules.CLEANROOMBATCHES);
		hasCleanroom = AppServer.getInstance().hasModule(ABSModules.CLEANROOM);
		
		uniqueitem = dto.getUniqueItem();
		plpc = dto.getPLPC();
		
		
		// Customer-owned status is read before the item is changed, because the repair history for
		// variable services near the end needs the value the item had on arrival.
		if(hasVariableServices) isCustomerOwned = pdUniqueItem.isUniqueItemCOG(uniqueitem.getID());
		// For EUT databases a delivery scan is created first, so that the item has one before the
		// return is booked.
		if (isCustomerEUT) createDeliveryScanBeforeReturnToStockUniqueItem(uniqueitem, -1L);
		
		pdUniqueItem.updateORPackStatus(uniqueitem);

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		long transactionTypeID = 0;
		
		Date currentDate = new Date(System.currentTimeMillis());
		
		WearerEmployment we;
		boolean pool = false;
		BusinessUnit oldBusinessUnit;
		if (uniqueitem.getPoolItem() == 1) {
			pool = true;
		}

		// The business unit is kept before it is overwritten, because the history "for" business
		// unit and the garment dispenser transaction both need the unit the item belonged to.
		oldBusinessUnit = uniqueitem.getBusinessUnit();
		
		/** 
		 * For products with passive stock and setting "OverAllUniqueGarmentID"
		 * set the Business Unit to the BU which manages the stock room
		 */
		if (uniqueitem.getProduct().isRecordPassiveStock()
				&& AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID()) {
			DTOBusinessUnit managedbyBusinessUnit = pdStockRoom
					.getManagedByBUForStockRoom(uniqueitem.getUniqueItemFixedInfo()
							.getStockRoomLocation().getStockRoom().getID());
			uniqueitem.setBusinessUnit(new BusinessUnit(managedbyBusinessUnit.getID()));
		} else {
			uniqueitem.setBusinessUnit(getSession().getCurrentBusinessUnit());
		}

		// The previous status must be saved before the status becomes "10", because the
		// transaction type, history, web service, rent and dispenser steps below all branch on the
		// previous status code.
		uniqueitem.setPrevStatus(uniqueitem.getStatus());
		uniqueitem.setStatus(getStatus("10"));
		uniqueitem.setStatusChangeDate(timestamp);
		uniqueitem.setPrevStay(uniqueitem.getStay());
		uniqueitem.setStayChangeDate(timestamp);
		uniqueitem.setStay(new Stay(AppServer.getInstance().getStayID(1, 10,
				getSession().getLocale())));

		// A lease of 0 weeks is stored as null, so it takes the non-lease branches below.
		if (uniqueitem.getLeaseWeeks() != null
				&& uniqueitem.getLeaseWeeks().intValue() == 0) {
			uniqueitem.setLeaseWeeks(null);
		}
		
		// The previous status decides the transaction type: "30" gives 16, "25" or "10" gives 412,
		// "70" gives 18 and anything else gives 15.
		if (uniqueitem.getPrevStatus().getCode().equals("30")) // location unknown
		{
			transactionTypeID = 16; // return to stock from location unknown
		} else if (uniqueitem.getPrevStatus().getCode().equals("25")
				|| uniqueitem.getPrevStatus().getCode().equals("10")) {
			transactionTypeID = 412; // return to stock from ready for stock
										// transaction
		} else if (uniqueitem.getPrevStatus().getCode().equals("70")) // to
																		// repair
		{
			transactionTypeID = 18; // return to stock
		} else {
			transactionTypeID = 15; // return to stock
		}

		Scan scan = uniqueitem.makeScan(getSession().toUserSession(),
				transactionTypeID);

		scan.setIssueDate(null);
		scan.setDaysLate(0);
		scan.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
		scan.setRoute(null);
		scan.setCustomerOwned(uniqueitem.isCustomerOwned());

		// The replacement price is used by the history amount, the residual value percentage and
		// the residual value amount.
		double replacementPrice = contractService.calculateActualReplacementPrice(plpc, uniqueitem.getUniqueItemFixedInfo());
		ArrayList residualValue = null;
		
		// residualValue is filled only when the scheme's calculation basis is 3. Every later read
		// of residualValue.get(0) is guarded by the same condition.
		if (hasResidualValueHistory && plpc != null) {
			ResidualValueScheme rvs = plpc.getResidualValueScheme();
			if (rvs.getCalculationBasis() == 3)
				residualValue = calculateResidualValueActualWeeksInUse(rvs, uniqueitem, replacementPrice, null, true, true);
		}
		OutOfCirculationHistory history = null;

		// History is written only for items that have a customer and did not come from status "25"
		// or "10", which are already in stock.
		if (uniqueitem.getCustomer() != null
				&& !uniqueitem.getPrevStatus().getCode().equals("25") && 
				!uniqueitem.getPrevStatus().getCode().equals("10")) {
			history = new OutOfCirculationHistory();
			history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
			history.setForBusinessUnit(oldBusinessUnit);
			history.setUniqueItem(uniqueitem);
			history.setOutOfCircDate(timestamp);
			history.setInCircDate(uniqueitem.getUniqueItemFixedInfo()
					.getFirstIssueDate());
			history.setReasonCode(uniqueitem.getUniqueItemFixedInfo()
					.getReasonCode());
			history.setQuantity(1);
			Calendar calendar = ABSCalendar.getInstance();
			history.setOutOfCircYear(ABSDateUtils
					.getYearNumberOfWeek(calendar.getTime()));
			history.setOutOfCircWeek(ABSDateUtils.getWeekNumber(calendar
					.getTime()));
			history.setOutOfCircDay(ABSDateUtils
					.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
			// Days are turned into whole weeks by rounding, for example 10 days / 7 = 1.43, which
			// gives 1 week.
			history.setWeeksInUsePrevIssue((int) (ABSNumberUtils
					.round(uniqueitem.getUniqueItemFixedInfo()
							.getDaysInCircPrevIssue() / 7d, 0)));
			history.setWeeksInUseThisIssue((int) (ABSNumberUtils
					.round(ABSDateUtils.getDaysBetween(uniqueitem
							.getUniqueItemFixedInfo().getLastIssueDate(),
							currentDate) / 7d, 0)));
			history.setNormLifeTime(dto.getNormLifeTime());
			history.setEndDateFullRent(uniqueitem.getUniqueItemFixedInfo()
					.getEndDateFullRent());
			// Leased items keep their residual value as the theoretical percentage and have no
			// entered or charged percentage.
			if (uniqueitem.getLeaseWeeks() == null) {
				history.setTheoreticalPercentage(dto.getCalculatedPercentage());
				history.setEnteredPercentage(dto.getEnteredPercentage()
						.getEnteredPercentage());
				history.setToBeChargePercentage(dto.getEnteredPercentage()
						.getPercentage(replacementPrice));
			} else {
				history.setTheoreticalPercentage(uniqueitem.getResidualValue());
				history.setEnteredPercentage(0.0);
				history.setToBeChargePercentage(0.0);
			}

			history.setRagReason(null);
			if (!pool) {
				history.setCustomer(uniqueitem.getCustomer());
			} else {
				if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null) {
					history.setCustomer(((UniqueItemPool) uniqueitem)
							.getDistributionPoint().getDepartment()
							.getCustomer());
				} else if (((UniqueItemPool) uniqueitem)
						.getLastDistributionPointLink() != null) {
					history.setCustomer(((UniqueItemPool) uniqueitem)
							.getLastDistributionPointLink().getDepartmentLink()
							.getCustomerLink().getCustomer());
				} else
					history.setCustomer(uniqueitem.getRelatedCustomer());
			}

			// Status 4 is used for leased items. Status 1 is used when the reason code does not
			// charge residual value, a loss charge date exists, the item is customer owned, or
			// only new grades may be charged and the grade is not new. Every other case gets
			// status 0.
			if (uniqueitem.getLeaseWeeks() != null) {
				history.setStatus(4);
			} else if ((history.getReasonCode() != null
					&& !history.getReasonCode().isChargeResidualValue())
					|| ((pool == false)
							&& ((((UniqueItemNonPool) uniqueitem).getWearerInventory().getLossChargeDate() != null)
									|| (uniqueitem.getUniqueItemFixedInfo()
											.getLossChargeDate() != null)))
					|| uniqueitem.isCustomerOwned()
					|| (getChargeResValueForGrade() != 0 && plpc != null
							&& plpc.isChargeResValueNewOnly() && !dto
							.getQualityGrade().isNewGarment())) {
				history.setStatus(1);
			} else {
				history.setStatus(0);
			}

			if (pool == false) {
				history.setWearerEmployment(((UniqueItemNonPool) uniqueitem)
						.getWearerEmployment());
				history.setDistributionPoint(((UniqueItemNonPool) uniqueitem)
						.getWearerEmployment().getDistributionPoint());
			} else {
				history.setWearerEmployment(null);
				if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null) {
					history.setDistributionPoint(((UniqueItemPool) uniqueitem)
							.getDistributionPoint());
				} else if (((UniqueItemPool) uniqueitem)
						.getLastDistributionPointLink() != null) {
					history.setDistributionPoint(((UniqueItemPool) uniqueitem)
							.getLastDistributionPointLink()
							.getDistributionPoint());
				} else if (uniqueitem.getRelatedCustomer() != null) {
					history.setDistributionPoint(new DistributionPoint(
							pdCustomer
									.getLastDistibutionOfLastDepartment(uniqueitem
											.getRelatedCustomer().getID())));
				}
			}

			history.setInvoiceHeaderID(0);
			history.setProduct(uniqueitem.getProduct());
			history.setSizeDefinition(dto.getSize());
			history.setWorkstationCode(getSession().getWorkstationCode());
			history.setCustomerOwned(uniqueitem.isCustomerOwned());
			history.setCustomerRelated(uniqueitem.getRelatedCustomer() != null);
			history.setQualityGrade(uniqueitem.getUniqueItemFixedInfo()
					.getQualityGrade());
			// A custom amount is used as given. With neither the residual value history module nor
			// JSGCUSTOM the amount is 0. Otherwise the amount is the entered percentage of the
			// replacement price, rounded to the customer currency decimals.
			if (dto.getEnteredPercentage().isCustomAmount()) {
				history.setAmount(dto.getEnteredPercentage().getAmount());
				history.setResidualValue(replacementPrice);
			} else if (!hasResidualValueHistory && !hasJSGCustom) {
				history.setAmount(0d);
			} else {
				history.setResidualValue(replacementPrice);
				// The customer currency is loaded on demand, because its decimals are needed for
				// rounding.
				if (uniqueitem.getCustomer().getCurrency() == null) {
					uniqueitem.getCustomer().setCurrency(
							pdCustomer.getCustomerCurrency(uniqueitem
									.getCustomer().getID()));
				}

				history.setAmount(dto.getEnteredPercentage().getRoundedAmount(
						replacementPrice, uniqueitem.getCustomer()
								.getCurrency().getDecimals()));
				if (hasResidualValueHistory && plpc != null) {
					ResidualValueScheme rvs = plpc.getResidualValueScheme();
					if (rvs.getCalculationBasis() == 3) {
						history.setAmount((Double)residualValue.get(0));
					}
				}
				
				history.setCurrency(uniqueitem.getCustomer().getCurrency());
			}

			if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
				history.setStockRoom(uniqueitem.getUniqueItemFixedInfo()
						.getStockRoomLocation().getStockRoom());
				history.setRowCode(uniqueitem.getUniqueItemFixedInfo()
						.getStockRoomLocation().getRowCode());
				history.setLocationCode(uniqueitem.getUniqueItemFixedInfo()
						.getStockRoomLocation().getLocationCode());
				history.setAreaCode(uniqueitem.getUniqueItemFixedInfo()
						.getStockRoomLocation().getAreaCode());
			}

			history.setChargeType(1);
			history.setPrimaryID(uniqueitem.getPrimaryID());
			history.getCustomer().setScansOnDeliveryNote(
					pdCustomer.getScansOnDeliveryNoteForCustomer(history
							.getCustomer().getID()));
			// -1 is set only when the customer does not take back returned-to-stock items and the
			// setting is not 1; every other case gets -999.
			if (!history.getCustomer().isReturnedToStockItems()
					&& settingOutOfCircHistOpn != 1)
				history.setPackingNoteID(-1);
			else
				history.setPackingNoteID(-999);

			if (history.getCustomer() != null) {
				history.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(
						history.getCustomer().getID(), 
						history.getProduct().getID(), 
						true, 
						false));
			} else {
				history.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(
						-1L, 
						history.getProduct().getID(), 
						true, 
						false));
			}
		}
		
		// This call is made whether or not a history was built, so history may be null here.
		scanService.undoRagResidualValueHistory(uniqueitem, plpc, history, 
				dto.getTransactionType(), 
				dto.getEnteredPercentage(), 
				dto.getCalculatedPercentage());
		
		uniqueitem.setPlannedDeliveryDate(null);
		uniqueitem.setLastInScanDate(null);
		uniqueitem.setLastOutScanDate(null);
		uniqueitem.setLastScanDate(timestamp);

		// Pool items keep their current distribution point as the last link before it is cleared.
		// Non-pool items keep their wearer employment as the last link instead.
		if (pool == true) {
			if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null) {
				((UniqueItemPool) uniqueitem)
						.setLastDistributionPointLink(new DistributionPointLink(
								((UniqueItemPool) uniqueitem)
										.getDistributionPoint().getID()));
			}

			((UniqueItemPool) uniqueitem).setDistributionPoint(null);
		} else {
			if (uniqueitem instanceof UniqueItemNonPool) {
				uniqueitem.setLastWearerEmploymentLink(new WearerEmploymentLink(
						((UniqueItemNonPool) uniqueitem).getWearerEmployment()
								.getID()));
			}
		}

		uniqueitem.setDeliveryFromStock(false);
		uniqueitem.setPoolItem(0);

		uniqueitem.getUniqueItemFixedInfo().setLastOnStockDate(currentDate);
		uniqueitem.getUniqueItemFixedInfo().setDaysInStockPrevious(0);
		// Days in circulation add up over issues, for example 20 previous days plus 15 since the
		// last issue gives 35.
		uniqueitem.getUniqueItemFixedInfo().setDaysInCircPrevIssue(
				uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()
						+ ABSDateUtils.getDaysBetween(uniqueitem
								.getUniqueItemFixedInfo().getLastIssueDate(),
								currentDate));

		// Without residual value history, -999 is stored unless a custom amount was entered.
		if (!hasResidualValueHistory) {
			uniqueitem.setResidualValueAmount(dto.getEnteredPercentage()
					.isCustomAmount() ? dto.getEnteredPercentage().getAmount()
					: -999);
		} else {
			if (plpc != null && plpc.getResetRvUponReissue() == 1) {
				uniqueitem.setResidualValueAmount(0d);
			} else {
				ResidualValueScheme rvs = plpc != null ? plpc
						.getResidualValueScheme() : null;
				if (rvs != null && rvs.getCalculationBasis() == 3) {
					uniqueitem.setResidualValueAmount((Double)residualValue.get(0));
				} else {
					// This is the calculated percentage of the price, for example 40 * 250 / 100 =
					// 100.
					uniqueitem.setResidualValueAmount(dto
							.getCalculatedPercentage()
							* replacementPrice
							/ 100);
				}
			}
			uniqueitem.setResidualValue(dto.getEnteredPercentage()
					.getPercentage(replacementPrice));
		}

		// Loaded flags are marked 'D' so the store call deletes them.
		ArrayList flags = pdUniqueItemFlag.loadAll(uniqueitem.getID(), false);
		if (flags != null) {
			Iterator it = flags.iterator();
			while (it.hasNext()) {
				UniqueItemFlag flag = (UniqueItemFlag) it.next();
				flag.setDbFlag('D'); // To remove flags after transaction
			}
			uniqueitem.setAllUniqueItemFlags(flags);
		}

		String prevStatusCode = uniqueitem.getPrevStatus().getCode();
		int settingRouteReturnReduction = AppServer.getInstance()
				.getIntSettingValue(
						getSession().getCurrentBusinessUnit().getPlant(),
						"ROUTERETURNITEMREDUCTION");
		// Wearer inventory and credit are updated only for non-pool items that really left
		// circulation. A previous status "80" is skipped when ROUTERETURNITEMREDUCTION is 1, and
		// "70" is always skipped.
		if (!pool
				&& uniqueitem instanceof UniqueItemNonPool
				&& !("25".equals(prevStatusCode) || "10"
						.equals(prevStatusCode))
				&& (settingRouteReturnReduction != 1 || !"80"
						.equals(prevStatusCode))
				&& (!"70".equals(prevStatusCode))) {
			long plpcID = pdProductListPerCustomer
					.getActiveProductListPerCustomerID(
							uniqueitem.getCustomer().getID(), uniqueitem
									.getProduct().getID(), uniqueitem
									.getSizeDefinition().getID(),
							uniqueitem.getFinishingMethod().getID());
			// When no price list line exists for the item's size, the star size is tried next.
			if (plpcID == 0) {
				plpcID = pdProductListPerCustomer
						.getActiveProductListPerCustomerID(uniqueitem
								.getCustomer().getID(), uniqueitem
								.getProduct().getID(), pdSizeDefinition
								.getSizeStarID(), uniqueitem
								.getFinishingMethod().getID());
			}
			createOrUpdateWearerInvAndInvCredit(uniqueitem, plpcID, dto
					.getAction(), currentDate);
		}

		if (dto.getReplacementWorkOrderID() > 0) {
			uniqueitem.setReplacementWorkOrder(new WorkOrder(dto
					.getReplacementWorkOrderID()));
		}

		// Do I have list of flags?
		if (uniqueitem.getAllUniqueItemFlags() != null &&
				!uniqueitem.getAllUniqueItemFlags().isEmpty()) {
			// if yes, then create new list and update db_flag attribute - set
			// it to 'D' to delete those items.
			ArrayList uiFlags = new ArrayList();
			Iterator iter = uniqueitem.getAllUniqueItemFlags().iterator();
			while (iter.hasNext()) {
				UniqueItemFlag flag = (UniqueItemFlag) iter.next();
				flag.setDbFlag('D');
				uiFlags.add(flag);
			}

			// set the new list of unique item flags with db_flag = 'D' to
			// corresponding unique item
			uniqueitem.setAllUniqueItemFlags(uiFlags);
		}

		updateUniqueItemPurchaseInfoForIssuePoolItemOrReturnToStock(-1, uniqueitem);

		// The item must be stored before the cleanroom, scan, route and history records are
		// written.
		pdUniqueItem.store(uniqueitem);

		if (hasCleanroomBatches || hasCleanroom) {
			// Update cleanroom batch content for the returned item
			updateCleanroomBatchContentForReturnedToStockItem(uniqueitem);
		}

		if (uniqueitem.getPrevStatus() != null
				&& !uniqueitem.getPrevStatus().getCode().equals("25")
				&& !uniqueitem.getPrevStatus().getCode().equals("10")) {
			// The web service transaction is created before the scan, and it receives the scan ID
			// once the scan exists.
			long webServiceTransactionID = pdUniqueItem
					.createWebServiceTransaction(uniqueitem, "D", -1L);
			
			UniqueItemRoute uir = new UniqueItemRoute(uniqueitem.getID());
			// A route that cannot be loaded is treated as no route.
			try {
				pdUniqueItemRoute.loadInfo(uir, false);
				uniqueitem.setUniqueItemRoute(uir);
			} catch (Exception e) {
				uniqueitem.setUniqueItemRoute(null);
			}

			if (uniqueitem.getUniqueItemRoute() != null) {
				pdUniqueItemRoute.remove(uniqueitem.getID());
			}
			if (pool == false) {
				pdUniqueItemNonPool.remove(uniqueitem.getID());
			}
			pdScan.create(scan);
			pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());
			pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(uniqueitem.getID(), -1, isCustomerEUT);
		}

		// The same history object is created twice: once with charge type 1, then again with
		// charge type 2 for the restocking fee. The status of the second record is 0 only when the
		// reason code and the customer both allow the fee.
		if (history != null) {
			pdOutOfCirculationHistory.create(history);
			history.setChargeType(2);

			boolean chargeCustomer = pdCustomer
					.isCustomerChargeRestockingFee(history.getCustomer()
							.getID());

			if (history.getReasonCode() != null
					&& history.getReasonCode().isChargeRestockingFee() && chargeCustomer) {
				history.setStatus(0);
			} else {
				history.setStatus(1);
			}

			pdOutOfCirculationHistory.create(history);
			if (hasVariableServices && !pool) {
				scanService.createRepairHistoryForVariableServices(false, history, isCustomerOwned);
			}
		}

		int value = ServerMgr.getInstance().checkForModuleAvailability(
				getSession().getCurrentBusinessUnit().getPlant().getCode(),
				ABSModules.MAG);

		// A value of 0 means the module is licensed. A value of 1 is only logged, and any other
		// value is ignored.
		if (value == 0) {
			if (uniqueitem.getProduct().isRecordPassiveStock()) {
				updateStockQuantityForReturnToStock(uniqueitem, transactionTypeID);
			}
		} else {
			if (value == 1) {
				ExceptionHandlerServer.handleWithLogOnly(
						new Exception(
								"Licence for stockroom has expired !"),
						"Licence stockroom");
			}
		}

		// garment dispenser
		if (!pool && uniqueitem instanceof UniqueItemNonPool
				&& !uniqueitem.getPrevStatus().getCode().equals("25")
				&& uniqueitem.getPrevStatus() != null
				&& !uniqueitem.getPrevStatus().getCode().equals("10")) {
			we = ((UniqueItemNonPool) uniqueitem).getWearerEmployment();
			
			pdWearerEmployment.loadRelatedInfo(we);
			
			if (we.getGarmentDispenser() != null) {
				pdWearerEmployment.createGDTransactionForReturnToStockOrRag(
						oldBusinessUnit, 
						we, 
						uniqueitem, 
						dto.getSize(), 
						dto.getQualityGrade(), 
						false);
			}
			
			if (dto.isCreateWearerGarmBudgetTrans()) {
				ReturnToStockNonUIPO dtoDummy = new ReturnToStockNonUIPO();
				dtoDummy.setQuantity(1);
				
				createWearerBudgetTransaction(uniqueitem, dtoDummy, -1L);
			}
		} else {
			createGarmentDispenserTransactionWNC(uniqueitem, 21);
		}

		boolean hasRentBasedOnReturnWeeks = hasRentBasedOnReturnWeeks();
		boolean settlementActive = isSettlementActive();
		
		// Return rent is charged only before settlement, when the customer allows it with a
		// positive number of weeks, and only for non-free items issued before today.
		if (hasRentBasedOnReturnWeeks
				&& !settlementActive
				&& plpc != null
				&& uniqueitem.getPrevStatus() != null
				&& !uniqueitem.getPrevStatus().getCode().equals("25")
				&& !uniqueitem.getPrevStatus().getCode().equals("10")
				&& plpc.getCustomer() != null
				&& plpc.getCustomer().getAllowChargeReturnRent() == 1
				&& plpc.getCustomer().getReturnRentWeeks() > 0
				&& !pool
				&& uniqueitem instanceof UniqueItemNonPool
				&& !((UniqueItemNonPool) uniqueitem).isFreeExtraGarment()
				&& ABSDateUtils.compareSQLDates(uniqueitem
						.getUniqueItemFixedInfo().getLastIssueDate(),
						currentDate) < 0) {
			createUniqueItemReturnRent(uniqueitem, currentDate, false, plpc
					.getCustomer());
		}
		
		// minimum rent
		if (hasRentBasedOnReturnWeeks
				&& !settlementActive
				&& plpc != null
				&& uniqueitem.getPrevStatus() != null
				&& !uniqueitem.getPrevStatus().getCode().equals("25")
				&& !uniqueitem.getPrevStatus().getCode().equals("10")
				&& plpc.getCustomer() != null
				&& plpc.getCustomer().getAllowChargeMinRent() == 1
				&& plpc.getCustomer().getMinRentWeeks() > 0
				&& !pool
				&& uniqueitem instanceof UniqueItemNonPool
				&& !((UniqueItemNonPool) uniqueitem).isFreeExtraGarment()
				&& ABSDateUtils.compareSQLDates(uniqueitem
						.getUniqueItemFixedInfo().getLastIssueDate(),
						currentDate) < 0) {
			createUniqueItemReturnRent(uniqueitem, currentDate, true, plpc
					.getCustomer());
		}

		// smart barcode items are ragged from stock with the configured rag reason
		if (isSmartBarcode(uniqueitem.getPrimaryID())) {
			String ssRagReasonStockSmartBC = ssRagReasonStockSmartBC();

			if (ssRagReasonStockSmartBC == null) {
				throw new ServerArchipelException(
						res.getString("msgErrorNoSsRAGREASONSTOCKSMARTBC"));
			}

			RagReason ragReason = pdRagReason.getRagReasonForCode(ssRagReasonStockSmartBC);

			if (ragReason == null) {
				throw new ServerArchipelException(
						res.getString("msgErrorNoSsRAGREASONSTOCKSMARTBC"));
			}

			ragUniqueItemFromStock(false, uniqueitem, ragReason, false, false,
					uniqueitem.getUniqueItemFixedInfo().getReasonCode());
		}
	}

	/**
	 * Every emblem is detached with the same rag reason; null or empty emblem lists do nothing.
	 */
	public void detachEmblems(UniqueItem uniqueitem, RagReason ragReason) throws ServerArchipelException {
		if(uniqueitem.getAllEmblems() == null || uniqueitem.getAllEmblems().isEmpty())
			return;
		UniqueItemEmblem uie;
		for (Iterator<UniqueItemEmblem> it = uniqueitem.getAllEmblems().iterator(); it.hasNext(); ) {
			uie = it.next();
			scanService.detachUniqueEmblem(uniqueitem, uie, ragReason);
		}
	}
	
	/**
	 * Any failure reading the setting is logged and counts as inactive.
	 */
	public boolean isSettlementActive() {
		boolean settlementActive;
		try {
			settlementActive = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting") + "SETTLEMENTACTIVE");
			settlementActive=false;
		}
		return settlementActive;
	}

	public boolean hasRentBasedOnReturnWeeks() {
		return AppServer.getInstance().hasModule(ABSModules.RENTBASEDONRETURNWEEKS);
    }
	
	/**
	 * Only ten-character codes count as smart barcodes, and only with the module on; a null code
	 * throws when the module is on.
	 */
	public boolean isSmartBarcode(String idCodePrimaryID) {
		return AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES)
				&& idCodePrimaryID.length() == 10;
	}
	
	/**
	 * Returns null when the setting cannot be read.
	 */
	public String ssRagReasonStockSmartBC() {
		String ragReasonStockSmartBC;
		try {
			ragReasonStockSmartBC = AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "RAGREASONSTOCKSMARTBC");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting") + "RAGREASONSTOCKSMARTBC");
			ragReasonStockSmartBC = null;
		}
		return ragReasonStockSmartBC;
	}
	
	/**
	 * The item must be a UniqueItemNonPool; the casts throw otherwise. Steps run in a fixed order:
	 * stock return update, rent stop end date, conversion inventory, locker, substitute.
	 */
	public void createOrUpdateWearerInventory(UniqueItem uniqueitem, long plpcID, int action, Date currentDate) throws ServerArchipelException {
			updateWearerInventoryForReturnToStock(uniqueitem, action);
			contractService.setTemporaryRentStopEndDate(uniqueitem, currentDate);
			createDestWearerInvForProductConversionLine(uniqueitem, plpcID, action);
			disconnectLocker(((UniqueItemNonPool)uniqueitem).getWearerEmployment());
			updateUniqueItemSubstitute(uniqueitem);
	}

	/**
	 * The credit is decided first, while the item still carries its loss charge data, before the
	 * inventory updates for the return run.
	 */
	public void createOrUpdateWearerInvAndInvCredit(UniqueItem uniqueitem, long plpcID, int action, Date currentDate) throws ServerArchipelException {
		createOrUpdateWearerInventoryCredit(uniqueitem,currentDate);
		createOrUpdateWearerInventory(uniqueitem,plpcID, action, currentDate);
	}

	/**
	 * Clearing a substitute also adds 1 to the substitute quantity of its work order line, when
	 * one is linked.
	 */
	private void updateUniqueItemSubstitute(UniqueItem uniqueitem) throws ServerArchipelException {
		if(uniqueitem.getSubstituteProduct() !=null || uniqueitem.getSubstituteSizeDefinition() !=null) {
			if(uniqueitem.getSubstituteWorkOrderLine() !=null) {
				pdWorkOrderLine.updateSubstituteQuantity(uniqueitem.getSubstituteWorkOrderLine().getID(),1);
			}
			uniqueitem.setSubstituteProduct(null);
			uniqueitem.setSubstituteSizeDefinition(null);
			uniqueitem.setSubstituteWorkOrderLine(null);
		}
	}

	private void createDestWearerInvForProductConversionLine(UniqueItem uniqueitem, long plpcID, int action)
			throws ServerArchipelException {
		// A destination inventory is created only for action 2, a positive conversion line, a
		// wearer-bound item that is not a free extra garment, and an active destination product
		// line.
		if(hasCustomerConversionProduct && !((UniqueItemNonPool)uniqueitem).isFreeExtraGarment() && action == 2 && plpcID>0L) {
			ProductConversionLine conversionLine = pdProductConversionLine.getProductLineToConvertTo(plpcID, -1L);
			if(conversionLine!=null) {
				pdProductListPerCustomer.loadInfo(conversionLine.getDestinationPLPC());
				// Activity of the destination line is checked against today's date, not the scan
				// date passed by the caller.
				if(conversionLine.getDestinationPLPC().isActive(new java.sql.Date(System.currentTimeMillis()))) {
					long sizeToConvertTo = pdProductConversionSize.getSizeToConvertTo(conversionLine.getProductConversion().getID(), uniqueitem.getSizeDefinition().getID(), -1L);
					WearerInventory destWi = pdWearerInventory.getWearerInventory(((UniqueItemNonPool)uniqueitem).getWearerEmployment().getID(), conversionLine.getDestinationPLPC().getProduct().getID(), sizeToConvertTo);
					// An existing destination inventory for that wearer, product and size is left
					// as it is; a new one starts with all quantities at zero, active from the
					// conversion start date with no end date.
					if(destWi == null) {
						destWi = (WearerInventory)((UniqueItemNonPool)uniqueitem).getWearerInventory().makeCopy();
						destWi.setProduct(conversionLine.getDestinationPLPC().getProduct());
						destWi.setSizeDefinition(new SizeDefinition(sizeToConvertTo));
						destWi.setMaxInventory(0);
						destWi.setCircInventory(0);
						destWi.setChangesPerWeek(0);
						destWi.setDateActive(conversionLine.getProductConversion().getStartDate());
						destWi.setDateInActive(ABSDateUtils.getABSMaxDate());
						destWi.setReturnedQty(0);
						destWi.setQtyToBeReturnedDecreaseMax(0);
						destWi.setQtyToBeReturnedReplacement(0);
						pdWearerInventory.create(destWi);
					}
				}
			}
		}
	}

	/**
	 * Automatic flags 4, 7 and 16 count only when that flag exists and is set on the item; a
	 * missing flag or empty list gives false.
	 */
	private void updateWearerInventoryForReturnToStock(UniqueItem uniqueitem, int action) throws ServerArchipelException {
		Flag flagReplacement = getAutomaticFlag(4);
		Flag flagDecrease = getAutomaticFlag(7);
		Flag flagAutoDecrease = getAutomaticFlag(16);
		ArrayList flags2 = pdUniqueItemFlag.loadAll(uniqueitem.getID(),true);
		pdWearerInventory.updateWearerInventoryForReturnToStock(uniqueitem.getID(), ((flagReplacement != null && flags2!=null && flags2.contains(new UniqueItemFlag(flagReplacement.getID())))),
				(flagDecrease != null && flags2!=null && flags2.contains(new UniqueItemFlag(flagDecrease.getID()))),
				(flagAutoDecrease != null && flags2!=null && flags2.contains(new UniqueItemFlag(flagAutoDecrease.getID()))),
				action == 2);
	}


	/**
	 * Credits a loss charge only when the item is charged for loss, the grace period is positive,
	 * and the charge is still within that period. The wearer-inventory invoice line wins over the
	 * fixed-info one when fetching the invoice date.
	 */
	private void createOrUpdateWearerInventoryCredit(UniqueItem uniqueitem, Date currentDate) throws ServerArchipelException {
		Date lossChargeDate = ((UniqueItemNonPool)uniqueitem).getWearerInventory().getLossChargeDate();
		InvoiceLineProduct lossChargeInvoiceLine = ((UniqueItemNonPool)uniqueitem).getWearerInventory().getLossChargeInvoiceLine();
		Date lossChargeDateUI = uniqueitem.getUniqueItemFixedInfo().getLossChargeDate();
		InvoiceLineProduct lossChargeInvoiceLineUI = uniqueitem.getUniqueItemFixedInfo().getLossChargeInvoiceLine();
		Date invoiceDate = null;
		// Weeks become days as 7 * weeks; e.g. 3 weeks gives 21 days added to the reference date,
		// and the credit applies while that date is on or after currentDate.
		int weeksGracePeriod = getWeeksLossGracePeriod();
		if(lossChargeInvoiceLine != null && lossChargeInvoiceLine.getID()>0)
			invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLine.getID());
		else if(lossChargeInvoiceLineUI != null && lossChargeInvoiceLineUI.getID()>0)
			invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLineUI.getID());
		
		// credit the loss charge only while it is still within the grace period
		if( ((UniqueItemNonPool)uniqueitem).isChargedForLoss() && weeksGracePeriod>0 && (
			( lossChargeInvoiceLine != null &&
					lossChargeInvoiceLine.getID()!=0 && ((lossChargeDate == null) &&
							ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate, 7*weeksGracePeriod),currentDate)>=0 ||
							(lossChargeDate != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDate,7*weeksGracePeriod),currentDate)>=0))) ||
			( lossChargeInvoiceLineUI != null &&
					lossChargeInvoiceLineUI.getID()!=0 && ((lossChargeDateUI == null) &&
							ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate, 7*weeksGracePeriod),currentDate)>=0 ||
							(lossChargeDateUI!=null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDateUI,7*weeksGracePeriod),currentDate)>=0)))))
		 {
			long wicID = createUpdateWearerInventoryCredit(uniqueitem,((UniqueItemNonPool)uniqueitem).getWearerInventory(),((UniqueItemNonPool)uniqueitem).isFreeExtraGarment(),1,0);
			uniqueitem.getUniqueItemFixedInfo().setWearerInventoryCreditID(wicID);
		}
	}

	/**
	 * Takes a unique item out of circulation. It writes the ragged item, the scan and the
	 * out-of-circulation history, moves OR pack contents to rag contents, and removes the unique
	 * item. flagsFromCache must hold the replacement flag at index 0, the decrease-max-inventory
	 * flag at 1 and the automatic-decrease flag at 2. invoiceHeaderID is -1 when there is no
	 * invoice header to link.
	 */
	public void ragUniqueItem(boolean forReturnToStock, boolean forRagBatch, ReturnToStockUIPO dto, RagReason ragReason, long invoiceHeaderID, boolean fromSettlement, List<Flag> flagsFromCache) throws ServerArchipelException {
		String dbCode = AppServer.getInstance().getDatabaseCode();
		boolean isCustomerEUT = "EUT".equalsIgnoreCase(dbCode) || "EUP".equalsIgnoreCase(dbCode) || "URM".equalsIgnoreCase(dbCode);
		boolean isCustomerOwned = false;
		
		UniqueItem uniqueitem = dto.getUniqueItem();

		if (isCustomerEUT) {
			// The delivery scan is made here, before the item's status is copied to its previous
			// status and the item is removed, because it is built from the item as it stands now.
			createDeliveryScanBeforeReturnToStockUniqueItem (uniqueitem, -1);
		} 
		
		pdUniqueItem.updateORPackStatus(uniqueitem);
		// The previous status and stay must be kept before the scan changes them. The transaction
		// type, the route-return check and the final status all read getPrevStatus.
		uniqueitem.setPrevStatus(uniqueitem.getStatus());
		uniqueitem.setPrevStay(uniqueitem.getStay());
		
		boolean hasResidualValueHistory = 	AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY);
		boolean hasBundleSort = 			AppServer.getInstance().hasModule(ABSModules.BUNDLESORT);
		boolean hasVariableServices = 		AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES);
		boolean hasCleanroomBatches = 		AppServer.getInstance().hasModule(ABSModules.CLEANROOMBATCHES);
		boolean hasCleanroom = 				AppServer.getInstance().hasModule(ABSModules.CLEANROOM);
		
		IPricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
		pdPrices.setPlantProcess(plantProcess);
		
		Date currentDate = new Date (System.currentTimeMillis());
		boolean pool = (uniqueitem.getPoolItem() == 1);
		
		int weeksGracePeriod = getWeeksLossGracePeriod();
		
		// These are the positions of the automatic flags in flagsFromCache, not flag IDs.
		int AUTOMATICFLAG_REPLACEMENT = 0;
		int AUTOMATICFLAG_RETURNTOSTOCK_DECREASE_MAX_INV = 1;
		int AUTOMATICFLAG_RETURNTOSTOCK_AUTOMATIC_DECREASE_MAX_INV = 2;
		
		ArrayList<UniqueORPackUniqueContents> alUOPC = pdUniqueORPackUniqueContents.getUniqueORPackUniqueContentsForUniqueItem(uniqueitem.getID());
		
		RaggedItem rag = uniqueitem.makeRaggedItem(ragReason);
		
		// The replacement work order from the dialog wins over the one stored on the item. If
		// neither is set, the link is cleared.
		if (dto.getReplacementWorkOrderID() > 0) {
			rag.setReplacementWorkOrderID(dto.getReplacementWorkOrderID());
		} else if(uniqueitem.getReplacementWorkOrder() != null) {
			rag.setReplacementWorkOrderID(uniqueitem.getReplacementWorkOrder().getID());
 		}else {
 			rag.setReplacementWorkOrderID(null);
 		}
		
		// Only non-pool items carry a garment sequence number and a wearer employment. Pool items
		// may point at a distribution point instead.
		if (pool == false && uniqueitem instanceof UniqueItemNonPool)
			rag.setGarmSequenceNumber(((UniqueItemNonPool)uniqueitem).getGarmentSequenceNumber());
		
		if (!pool) {
			if(uniqueitem instanceof UniqueItemNonPool) {
				rag.setWearerEmploymentLink(new WearerEmploymentLink(((UniqueItemNonPool)uniqueitem).getWearerEmployment().getID()));
				rag.setDistributionPointLink(new DistributionPointLink(((UniqueItemNonPool)uniqueitem).getWearerEmployment().getDistributionPoint().getID()));
			}
		}else {
			rag.setWearerEmploymentLink(null);
			if(uniqueitem instanceof UniqueItemPool) {
				if (((UniqueItemPool)uniqueitem).getDistributionPoint() != null)
					rag.setDistributionPointLink(new DistributionPointLink(((UniqueItemPool)uniqueitem).getDistributionPoint().getID()));
			}
		}
		// Days in circulation adds the earlier issues to the current one. For example, 120 earlier
		// days plus an issue 30 days ago gives 150.
		rag.setDaysInCirculation(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSDateUtils.getDaysBetween(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate));
		rag.setDaysInStock(uniqueitem.getUniqueItemFixedInfo().getDaysInStockPrevious());
		
		if (pool == false) {
			if(uniqueitem instanceof UniqueItemNonPool) {
				rag.setLastWearerEmploymentLink(((UniqueItemNonPool)uniqueitem).getLastWearerEmploymentLink());
			}
		}else {
			if(uniqueitem instanceof UniqueItemPool) {
				if (uniqueitem.getLastDistributionPoint() != null)
					rag.setLastDistributionPointLink(((UniqueItemPool)uniqueitem).getLastDistributionPointLink());
			}
		}
		// A reason code picked in the dialog is written back onto the item, so later reads of the
		// item's reason code give the dialog value.
		if (dto.getReasonCode() != null) {
			uniqueitem.getUniqueItemFixedInfo().setReasonCode(dto.getReasonCode());
		}
		rag.setReasonCode(dto.getReasonCode() == null? uniqueitem.getUniqueItemFixedInfo().getReasonCode() : dto.getReasonCode());
		
		GenericPrice price = null;
		ArrayList resV = null;
		// Only items with a customer and no lease weeks are priced from the customer price lists.
		// Leased (contract) items use their stored residual value. A failure in pricing is handled
		// and the rag still goes ahead with no price.
		if (uniqueitem.getCustomer() != null && uniqueitem.getLeaseWeeks() == null ) {
			try {
				ArrayList prices = pdPrices.getAllActivePriceLists(uniqueitem.getCustomer(), 3, currentDate, true);
				ProductListPerCustomer myPlpc = new ProductListPerCustomer();
				myPlpc.setCustomerID(uniqueitem.getCustomer().getID());
				myPlpc.setProduct(uniqueitem.getProduct());
				myPlpc.setSizeDefinition(uniqueitem.getSizeDefinition());
				myPlpc.setFinishingMethod(uniqueitem.getFinishingMethod());
				
				if(uniqueitem instanceof UniqueItemNonPool) {
					// When a wearer inventory exists, the price is looked up on its product and
					// size, not on the item's own.
					if (((UniqueItemNonPool)uniqueitem).getWearerInventory() != null) {
						WearerInventory wearerInv = ((UniqueItemNonPool)uniqueitem).getWearerInventory();
						pdWearerInventory.load(wearerInv);
						
						myPlpc.setProduct(wearerInv.getProduct());
						myPlpc.setSizeDefinition(wearerInv.getSizeDefinition());					
					}					
				}
				
				
				price = pdPrices.findPriceForPriceLists(3, prices, myPlpc, currentDate, false);				

				// A custom amount is used as it is. Otherwise the residual value is a percentage
				// of the replacement price, rounded to the currency's decimals when the item has a
				// currency.
				if (dto.getEnteredPercentage().isCustomAmount()) {
					rag.setResidualValue(dto.getEnteredPercentage().getAmount());
				} else {
					// round residual value based on the item currency
					if (price != null) {
						double residualValue = (uniqueitem.getUniqueItemFixedInfo() != null && uniqueitem.getUniqueItemFixedInfo().getCurrency() != null)
								? dto.getEnteredPercentage().getRoundedAmount(price.getPrice(), uniqueitem.getUniqueItemFixedInfo().getCurrency().getDecimals())
								: dto.getEnteredPercentage().getAmount(price.getPrice());

						rag.setResidualValue(residualValue);
					}

					// With residual-value history on, the scheme calculation overrides the
					// percentage-based value. resV[0] holds the amount and resV[1] holds the
					// percentage used further down.
					if (hasResidualValueHistory) {
						long resValueSchemeID = pdProductListPerCustomer.getResidualValueSchemeID(myPlpc.getCustomer().getID(), myPlpc.getProduct().getID(), myPlpc.getSizeDefinition().getID(), myPlpc.getFinishingMethod().getID());
						myPlpc.setResidualValueScheme(new ResidualValueScheme(resValueSchemeID));
						resV = calculateResidualValue(myPlpc, uniqueitem, price!=null?price.getPrice():0);
						rag.setResidualValue((Double) resV.get(0));
					}
				}
			} catch(Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}else if ( uniqueitem.getLeaseWeeks() != null ) {
			//contract uniqueitem
			rag.setResidualValue(uniqueitem.getResidualValueAmount());
		}
		rag.setHistReplacementPriceFirstUse(uniqueitem.getUniqueItemFixedInfo().getHistReplacementPriceFirstUse());
		rag.setHistReplacementPriceLastUse(uniqueitem.getUniqueItemFixedInfo().getHistReplacementPriceLastUse());
		
		// With no price found, the percentage is worked out against a replacement price of 0.
		double replacePrice = 0; 
		if (price!=null)
			replacePrice = price.getPrice();
		
		rag.setResidualValuePercentage(dto.getEnteredPercentage().getPercentage(replacePrice));
		// Leased items are always charged. Other items are charged only when the reason code or
		// rag reason asks for it and the item is not customer-owned. The grade rule is met when
		// grade charging is off, when the product is not new-only, or when the grade is new.
		if (uniqueitem.getLeaseWeeks() != null)
			rag.setResValueCharged(1);
		else if ((rag.getReasonCode().isChargeResidualValue() || ragReason.isChargeResidualValue()) && !uniqueitem.isCustomerOwned() && (getChargeResValueForGrade() == 0 || !dto.getPLPC().isChargeResValueNewOnly() || dto.getQualityGrade().isNewGarment()))
			rag.setResValueCharged(1);
		else rag.setResValueCharged(0);
		
		long transactionTypeID;
		// Previous status 70 picks its own transaction type: 47 for a single rag or 48 for a rag
		// batch. Other statuses give 42 or 43. Any plant process overrides both with 45.
		if (!forRagBatch) {
			if (uniqueitem.getPrevStatus() != null && "70".equals(uniqueitem.getPrevStatus().getCode()))
				transactionTypeID = 47L;
			else transactionTypeID = 42L;
		} else if (uniqueitem.getPrevStatus() != null && "70".equals(uniqueitem.getPrevStatus().getCode()))
			transactionTypeID = 48L;
		else transactionTypeID = 43L;

		if (this.plantProcess != null)
			transactionTypeID = 45L;
		
		Scan scan;
		// With a plant process, the scan is made with no user session, and it takes the business
		// unit from the item.
		if (this.plantProcess == null) {
			scan = uniqueitem.makeScan(getSession().toUserSession(), transactionTypeID);
		} else {
			scan = uniqueitem.makeScan(null, transactionTypeID);
			scan.setBusinessUnit(uniqueitem.getBusinessUnit());
		}
		
		// Every rag scan gets item status 40. The issue date is cleared only for single rags, not
		// for batches.
		scan.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale())));
		if (!forRagBatch) {
			scan.setIssueDate(null);
		}
		scan.setDaysLate(0);
		//we use the reasoncode selected in the dialog first before taking the uniqueitem's reasoncode
		scan.setReasonCode(dto.getReasonCode() == null? uniqueitem.getUniqueItemFixedInfo().getReasonCode() : dto.getReasonCode());
		scan.setRoute(null);
		
		scan.setCustomerOwned(uniqueitem.isCustomerOwned());

		// The flag options must be loaded before updateFlagsList narrows the dialog flags to the
		// ReturnToStock options.
		getFlagsForMultipleDialogs();
		updateFlagsList(uniqueitem, dto.getScanFlags(), flagOptionsPerDialog.get("ReturnToStock"));		
		
		scan.setAllFlags(dto.getScanFlags());
		
		if (uniqueitem.getCustomer() != null)
			uniqueitem.getCustomer().setCurrency(pdCustomer.getCustomerCurrency(uniqueitem.getCustomer().getID()));
		
		OutOfCirculationHistory history = null;
		
		// The history takes rag.getResidualValue, so it must be built after the residual value
		// above has been set.
		history = makeOutOfCirculationHistory(uniqueitem, ragReason, dto.getEnteredPercentage(), dto.getCalculatedPercentage(), dto.getNormLifeTime(), price, dto.getSize(),forRagBatch,pool,rag.getResidualValue(), dto.getPLPC(), dto.getQualityGrade());
		if (hasResidualValueHistory && resV != null)
			history.setAmount((Double) resV.get(0));
		
		// the quality grade from the dialog is an input grade, not an output grade, so it is not kept on the history
		if (history != null) {
			history.setQualityGrade(null);

			// keep reference to the given invoice header
			if (invoiceHeaderID != -1) {
				history.setInvoiceHeaderID(invoiceHeaderID);
			}

			// Plant-process rags record all percentages as 0.
			if (plantProcess != null) {
				history.setTheoreticalPercentage(0);
				history.setEnteredPercentage(0);
				history.setToBeChargePercentage(0);
			}
		}
		
		if (pool == false) {
			if(uniqueitem instanceof UniqueItemNonPool) {
				// The flags are looked up by fixed position in flagsFromCache, so that list must
				// hold at least three entries.
				Flag flagReplacement = flagsFromCache.get(AUTOMATICFLAG_REPLACEMENT);
				Flag flagDecrease = flagsFromCache.get(AUTOMATICFLAG_RETURNTOSTOCK_DECREASE_MAX_INV);
				Flag flagAutoDecrease = flagsFromCache.get(AUTOMATICFLAG_RETURNTOSTOCK_AUTOMATIC_DECREASE_MAX_INV);
				
				ArrayList activeFlags = pdUniqueItemFlag.loadAll(uniqueitem.getID(), true);
				ArrayList allFlags = pdUniqueItemFlag.loadAll(uniqueitem.getID(), false);
				
				Date lossChargeDate = ((UniqueItemNonPool)uniqueitem).getWearerInventory().getLossChargeDate();
				InvoiceLineProduct lossChargeInvoiceLine = ((UniqueItemNonPool)uniqueitem).getWearerInventory().getLossChargeInvoiceLine();

				Date lossChargeDateUI = uniqueitem.getUniqueItemFixedInfo().getLossChargeDate();
				InvoiceLineProduct lossChargeInvoiceLineUI = uniqueitem.getUniqueItemFixedInfo().getLossChargeInvoiceLine();
				
				// The invoice date comes from the wearer inventory's loss charge line first, then
				// from the item's own. It stays null when neither line has a positive ID.
				Date invoiceDate = null;
				if (lossChargeInvoiceLine != null && lossChargeInvoiceLine.getID() > 0) {
					invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLine.getID());
				} else if (lossChargeInvoiceLineUI != null && lossChargeInvoiceLineUI.getID() > 0) {
					invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLineUI.getID());
				}

                int settingRouteReturnReduction = (AppServer.getInstance()).getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "ROUTERETURNITEMREDUCTION");

                // The wearer inventory is updated when there is no previous status. With setting
                // 1, it is updated when the current status is not 80. With setting 0, it is
                // updated when the previous status is neither 70 nor 25.
                if( (uniqueitem.getPrevStatus() == null) ||
                    ((settingRouteReturnReduction == 1) && (uniqueitem.getStatus() != null) && ("80".equals(uniqueitem.getStatus().getCode()) == false)) ||
                    ((settingRouteReturnReduction == 0) && (uniqueitem.getPrevStatus() != null) && ("70".equals(uniqueitem.getPrevStatus().getCode()) == false) && ("25".equals(uniqueitem.getPrevStatus().getCode()) == false)) ) {

                    // A credit is created only for loss-charged items inside the grace period. For
                    // example, 4 grace weeks allow up to 28 days after the loss charge date, or
                    // after the invoice date when no loss charge date is set. A grace period of 0
                    // or less never gives a credit.
                    if (((UniqueItemNonPool)uniqueitem).isChargedForLoss() && weeksGracePeriod > 0 &&
                        // the inventory credit is only created within the loss grace period
                        ( ( (lossChargeInvoiceLine != null && lossChargeInvoiceLine.getID() != 0) &&
                            ((lossChargeDate == null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate, 7 * weeksGracePeriod), currentDate) >= 0) ||
                             (lossChargeDate != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDate, 7 * weeksGracePeriod), currentDate) >= 0))
                          ) ||
                          ( (lossChargeInvoiceLineUI != null && lossChargeInvoiceLineUI.getID() != 0) &&
                            ((lossChargeDateUI == null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate, 7 * weeksGracePeriod), currentDate) >= 0) ||
                             (lossChargeDateUI != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDateUI, 7 * weeksGracePeriod), currentDate) >= 0))
                          )
                        )
                       ) {
                        // Settlement runs make their own credits, so none is created here in that
                        // case.
                        if (!fromSettlement) {
                            long wicID = createUpdateWearerInventoryCredit(uniqueitem, ((UniqueItemNonPool)uniqueitem).getWearerInventory(),
                                    ((UniqueItemNonPool) uniqueitem).isFreeExtraGarment(), 1, 0);
                            if (forReturnToStock) {
                                if (lossChargeInvoiceLineUI != null && lossChargeInvoiceLineUI.getID() != 0)
                                    rag.setLossChargeInvoiceLineID(lossChargeInvoiceLineUI.getID());
                                rag.setWearerInventoryCreditID(wicID);
                            }
                        }
                    }
                    pdWearerInventory.updateWearerInventoryForReturnToStock(uniqueitem.getID(),
                            flagReplacement != null && allFlags != null && allFlags.contains(new UniqueItemFlag(flagReplacement.getID())),
                            flagDecrease != null && activeFlags != null && activeFlags.contains(new UniqueItemFlag(flagDecrease.getID())),
                            flagAutoDecrease != null && activeFlags != null && activeFlags.contains(new UniqueItemFlag(flagAutoDecrease.getID())),
                            dto.getAction() == 2);

                    // The locker stays connected when the UNFCUSTOM module is present.
                    if (!AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM)) {
                        disconnectLocker(((UniqueItemNonPool) uniqueitem).getWearerEmployment());
                    }
                }
				
				// stop the temporary rent, ending it on the date the item is returned
				contractService.setTemporaryRentStopEndDate(uniqueitem, currentDate);
				
				updateUniqueItemSubstitute(uniqueitem);
			}
		}
		
		if ((hasBundleSort) && pool) {
			pdBundleSortBox.deleteBundleSortBoxContentForRag(uniqueitem.getID());
		}
		
		// The ragged item must exist before the OR pack rag contents that refer to it are created.
		// It must also exist before the cleanroom batch update.
		pdRaggedItem.create(rag);
		
		if (alUOPC != null) {
			Iterator it = alUOPC.iterator();
			while (it.hasNext()) {
				UniqueORPackUniqueContents uopuc = (UniqueORPackUniqueContents)it.next();
				UniqueORPackRagContents uoprc = new UniqueORPackRagContents(uopuc.getID());
				uoprc.setRaggedItem(rag);
				uoprc.setUniqueORPackContents(uopuc.getUniqueORPackContents());
				pdUniqueORPackRagContents.create(uoprc);
			}
		}
		
		// The unique contents are deleted only after they have been copied into rag contents.
		pdUniqueORPackUniqueContents.deleteUniqueORPackUniqueContents(uniqueitem.getID());
		
		if (hasVariableServices && history!=null) { 
			isCustomerOwned = history.isCustomerOwned();
			if (history.getUniqueItem() != null)
			{
				isCustomerOwned = pdUniqueItem.isUniqueItemCOG(uniqueitem.getID());
			}
		}
		
		// The web service transaction is created before the item is removed. Its scan ID is filled
		// in once the scan exists.
		long webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueitem, "D", -1);
		
		if (hasCleanroomBatches || hasCleanroom) {
			updateCleanroomBatchContentForUniqueItem(uniqueitem, rag);
		}
		// From here on the unique item row is gone. Only the in-memory object is used after this
		// point.
		pdUniqueItem.remove(uniqueitem.getID());

		// For smart barcodes, a scan timestamp that clashes with a stored scan for the same
		// primary ID and business unit is moved to 30 seconds past the latest stored one. For
		// example, if stored scans end at 10:00:00, the new scan gets 10:00:30.
		if (isSmartBarcode(uniqueitem.getPrimaryID())) {
			List<Long> listOfScanTimestampsToLongForID = pdScan.getListOfScanTimestampsToLongForID(scan.getPrimaryID(), scan.getBusinessUnit().getID());
			//lets check if we have scans in the DB already for this primary ID
			if (!listOfScanTimestampsToLongForID.isEmpty()) {
				//if in the DB we already have a scan with this primary ID lets check if scan timestamp conflicts with the current scan
				long currentScanTimestampToLong = ABSDateUtils.fromTimestampToLong(scan.getScanTimestamp());
				if (listOfScanTimestampsToLongForID.contains(currentScanTimestampToLong)) {
					logger.info("Scan with primary ID: " + scan.getPrimaryID() + " with BU: " + scan.getBusinessUnit().getID() + " has scan timestamp = " + scan.getScanTimestamp());
					logger.info("Scan timestamps already in the DB: " + listOfScanTimestampsToLongForID.stream().map(String::valueOf).collect(Collectors.joining(",")));

					//We need to take the maximum scan greatest timestampLong value, for the same barcode (mlsdn) in the scan Table, and then add 30 sec
					LongSummaryStatistics collect = listOfScanTimestampsToLongForID.stream().collect(Collectors.summarizingLong(Long::longValue));
					long maxScanTimestampToLong = collect.getMax();

					scan.setScanTimestamp(Timestamp.from(ABSDateUtils.fromLongToTimestamp(maxScanTimestampToLong).toInstant().plusSeconds(30))); //add 30 secs

					logger.info("Increased scan timestamp: " + scan.getScanTimestamp() + " for scan primary ID: " + scan.getPrimaryID());
				}
			}
		}

		pdScan.create(scan);
		
		pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());
		
		pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(uniqueitem.getID(), -1, isCustomerEUT);
		
		if (history!=null && history.getCustomer()!=null) {
			// OOCH consolidation rules against an existing history record
			boolean hasAUSCustom = AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);
			OutOfCirculationHistory existingHistory = null;
			// With AUSCUSTOM and an existing history that has a rag reason,
			// allowCreateAndCancelOOCH decides the outcome. Index 1 cancels the old record by
			// setting its status to 2. Index 0 allows the new record to be created.
			if (hasAUSCustom) {
				existingHistory = pdOutOfCirculationHistory.findOutOfCircForUniqueItem(getSession().getCurrentBusinessUnit().getID(), uniqueitem.getPrimaryID());
				if (existingHistory != null && existingHistory.getRagReason() != null) {
					RagReason ragReasonOOCH = existingHistory.getRagReason();
					pdRagReason.loadInfo(ragReasonOOCH);
					ReasonCode reasonCodeOOCH = existingHistory.getReasonCode();
					pdReasonCode.loadInfo(reasonCodeOOCH);

					String[] typesOfCharges = new String[]{"Replacement", "Ruin", "Abuse"};
					String driverSelected = driverOrStockroomSelection(typesOfCharges, ragReasonOOCH, reasonCodeOOCH);
					String stockroomSelected = driverOrStockroomSelection(typesOfCharges, ragReason, dto.getReasonCode() == null ? uniqueitem.getUniqueItemFixedInfo().getReasonCode() : dto.getReasonCode());

					boolean[] createAndCancelOOCHrecord = allowCreateAndCancelOOCH(typesOfCharges, driverSelected, stockroomSelected, existingHistory.getStatus(), existingHistory.getInvoiceHeaderID());
					if (createAndCancelOOCHrecord[1]) {
						pdOutOfCirculationHistory.updateColumn("OutOfCirculationHistory", "STATUS", existingHistory.getID(), Integer.valueOf(2));
					}

					if (createAndCancelOOCHrecord[0]) {
						pdOutOfCirculationHistory.create(history);
					}
				}
			}

			// In every other case the new history is always created.
			if (!hasAUSCustom || existingHistory == null || existingHistory.getRagReason() == null) {
				pdOutOfCirculationHistory.create(history);
			}

			if(hasVariableServices && !pool){
				scanService.createRepairHistoryForVariableServices(true, history, isCustomerOwned);
			}
		}
		
		if (pool == false && plantProcess == null && uniqueitem instanceof UniqueItemNonPool) {
			WearerEmployment we = ((UniqueItemNonPool)uniqueitem).getWearerEmployment();
			pdWearerEmployment.loadRelatedInfo(we);
			
			if (we.getGarmentDispenser() != null) {
				pdWearerEmployment.createGDTransactionForReturnToStockOrRag(getSession().getCurrentBusinessUnit(), we, uniqueitem, dto.getSize(), dto.getQualityGrade(), true);
				
			}
			
			if(dto.isCreateWearerGarmBudgetTrans()) {
				ReturnToStockNonUIPO dtoDummy = new ReturnToStockNonUIPO();
				dtoDummy.setQuantity(1);
				createWearerBudgetTransaction(uniqueitem, dtoDummy, -1);
			}
		}else if(uniqueitem instanceof UniqueItemPool){
			createGarmentDispenserTransactionWNC(uniqueitem, 22);
		}
		
		boolean hasRentBasedOnReturnWeeks = false;
		hasRentBasedOnReturnWeeks = hasRentBasedOnReturnWeeks();
		
		boolean settlementActive = false;
		settlementActive = isSettlementActive();
		
		ProductListPerCustomer plpc = dto.getPLPC();
		// Return rent and minimum rent are charged only for non-pool, non-free-extra items whose
		// last issue date is before today, and only when settlement is not active.
		if (hasRentBasedOnReturnWeeks && !settlementActive && plpc!=null && plpc.getCustomer()!=null && plpc.getCustomer().getAllowChargeReturnRent()==1 && plpc.getCustomer().getReturnRentWeeks()>0 && !pool && uniqueitem instanceof UniqueItemNonPool && !((UniqueItemNonPool)uniqueitem).isFreeExtraGarment() 
				&& ABSDateUtils.compareSQLDates(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate) < 0)
			createUniqueItemReturnRent(uniqueitem, currentDate, false, plpc.getCustomer());	
		if (hasRentBasedOnReturnWeeks && !settlementActive && plpc!=null && plpc.getCustomer()!=null && plpc.getCustomer().getAllowChargeMinRent()==1 && plpc.getCustomer().getMinRentWeeks()>0 && !pool && uniqueitem instanceof UniqueItemNonPool && !((UniqueItemNonPool)uniqueitem).isFreeExtraGarment() 
				&& ABSDateUtils.compareSQLDates(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate) < 0)
			createUniqueItemReturnRent(uniqueitem, currentDate, true, plpc.getCustomer());
		if  (hasResidualValueHistory) {
			ResidualValueHistory rvh = new ResidualValueHistory();
			rvh.setUniqueItemLink(new UniqueItemLink(uniqueitem.getID()));
			if (uniqueitem.getCustomer() != null )
				rvh.setCustomerLink(new CustomerLink(uniqueitem.getCustomer().getID()));
			if (uniqueitem.getDepartment() != null )
				rvh.setDepartmentLink(new DepartmentLink(uniqueitem.getDepartment().getID()));
			rvh.setDistributionPointLink(new DistributionPointLink(uniqueitem.getDistributionPointID()));
			if(uniqueitem instanceof UniqueItemNonPool) {
				WearerEmployment we = ((UniqueItemNonPool)uniqueitem).getWearerEmployment();
				if (we != null)
					rvh.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
			}
			if (uniqueitem.getProduct()!=null)
				rvh.setProductLink(new ProductLink(uniqueitem.getProduct().getID()));
			if (uniqueitem.getSizeDefinition()!=null)
				rvh.setSizeDefinitionLink(new SizeDefinitionLink(uniqueitem.getSizeDefinition().getID()));
			rvh.setFinishingMethod(uniqueitem.getFinishingMethod());
			long now = System.currentTimeMillis();
			rvh.setCalculationDate(new Timestamp(now));
			
			if (dto.getTransactionType() == 3) {
				rvh.setTransactionType(3);
			} else rvh.setTransactionType(4);
			
			rvh.setYear(ABSDateUtils.getYearNumberOfWeek(new Date(now)));
			rvh.setWeek(ABSDateUtils.getWeekNumber(new Date(now)));
			
			ResidualValueScheme rvs = plpc!=null?plpc.getResidualValueScheme():null;
			if (rvs != null) {
				rvh.setResidualValueScheme(rvs);
				pdResidualValueScheme.load(rvs);
				rvh.setResidualValueSchemeCode(rvs.getCode());
				rvh.setBaseCalculationWeeks(rvs.getCalculationWeeks());
				rvh.setReplacementPriceType((byte) rvs.getReplacementPriceType());
				int age = 0;
				
				//we will use calculation basis to understand based on which value we will find the proper calculation definition
				int ageInWeeks = (int) Math.ceil((uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()+ABSDateUtils.getDaysBetween(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), new java.sql.Date(System.currentTimeMillis())))/7.0);
				if (rvs.getCalculationBasis()==1) {
					
					age = ageInWeeks;
				}
				else
					age = uniqueitem.getWashesTotal();
				
				rvh.setCalculationBasis(rvs.getCalculationBasis());
				ResValSchemeDefinition def = rvs.getProperDefinition(age); 
				if (def != null) {
					rvh.setResValSchemeDefinition(def);
					rvh.setDefinitionType((byte) def.getDefinitionType());
					rvh.setStartRange(def.getRangeStart());
					rvh.setEndRange(def.getRangeEnd());
					rvh.setStartPercentage(def.getStartPercentage());
					rvh.setEndPercentage(def.getEndPercentage());
					rvh.setFixedPercentage(def.getFixedPercentage());
				}

				double replacementPrice = contractService.calculateActualReplacementPrice(plpc, uniqueitem.getUniqueItemFixedInfo());
				rvh.setReplacementPrice(replacementPrice);
				rvh.setResidualValueAmount(dto.getEnteredPercentage().getAmount(0));
				rvh.setResidualValuePercentage(dto.getEnteredPercentage().getPercentage(replacementPrice));
				rvh.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
				// This line reads history without a null check, so it relies on
				// makeOutOfCirculationHistory returning a history whenever a scheme is present.
				rvh.setCalculationWeeks(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
				
				// Basis 3 counts only the current issue's weeks and takes the percentage from
				// resV[1]. That needs the residual-value calculation above to have run.
				if (rvs.getCalculationBasis() == 3)
				{
					rvh.setWeeksInCirc(history.getWeeksInUseThisIssue());
					rvh.setResidualValuePercentage((Double) resV.get(1));
				}
				else
					rvh.setWeeksInCirc(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
				
				// Weeks on stock round up. For example, 10 days gives 2 weeks.
				rvh.setWeeksOnStock((int) ABSNumberUtils.roundUp(uniqueitem.getUniqueItemFixedInfo().getDaysInStockPrevious()/7.0));
				
				rvh.setWashes(uniqueitem.getWashesTotal());
				pdResidualValueHistory.create(rvh);
			}
		}
	}

   private String driverOrStockroomSelection(String[] typesOfCharges, RagReason ragReason,
                                             ReasonCode reasonCode) {

        String driverOrStockroomSelected=null;

        // Only three flag combinations pick a charge type; any other combination, such as exactly
        // one residual-value flag set, returns null. typesOfCharges must hold at least three
        // entries.
        if ((!ragReason.isChargeResidualValue()) && (!reasonCode.isChargeResidualValue()) && (!ragReason.isBypassCustomerInsurance())) {

            driverOrStockroomSelected = typesOfCharges[0];

        }

        // The three conditions are mutually exclusive, so at most one assignment runs and their
        // order does not matter.
        if ((ragReason.isChargeResidualValue()) && (reasonCode.isChargeResidualValue()) && (!ragReason.isBypassCustomerInsurance())) {

            driverOrStockroomSelected = typesOfCharges[1];

        }

        if ((ragReason.isChargeResidualValue()) && (reasonCode.isChargeResidualValue()) && (ragReason.isBypassCustomerInsurance())) {

            driverOrStockroomSelected = typesOfCharges[2];

        }

        return driverOrStockroomSelected;

    }

    private boolean[] allowCreateAndCancelOOCH(String[] typesOfCharges, String driverSelected,
                                               String stockroomSelected, int invoiceOOCHStatus, long invoiceHeaderIdOOCH) {

        // Index 0 is the create flag and index 1 the cancel flag. Both stay false unless a rule
        // below matches.
        boolean createAndCancelOOCHrecord[] = {false, false};

        // If either selection is null, no record is created or cancelled, and {false, false} is
        // returned.
        if ((driverSelected != null) && (stockroomSelected != null)) {

            // These statuses are read from the status and header id. For example, status 0 with
            // header id 0 is not invoiced, status 0 with header id 15 is charged, and status 2 is
            // invoiced but not charged.
            boolean  statusNotInvoiced = (invoiceOOCHStatus == 0) && (invoiceHeaderIdOOCH <= 0);
            boolean  statusInvoicedButNotCharged = (invoiceOOCHStatus != 0);
            boolean  statusCharged = (invoiceOOCHStatus == 0) && (invoiceHeaderIdOOCH > 0);

            // The three statuses cover every status and header id pair, so the first two branches
            // depend only on which charge types were selected.
            boolean  allStatusesAllowed = (statusNotInvoiced || statusInvoicedButNotCharged || statusCharged);

            // Comparisons ignore case, so selections differing from typesOfCharges only in letter
            // case still match.
            if (driverSelected.equalsIgnoreCase(typesOfCharges[0]) && (allStatusesAllowed) && (stockroomSelected.equalsIgnoreCase(typesOfCharges[1]))) {

                createAndCancelOOCHrecord[0]=true;

            } else if (driverSelected.equalsIgnoreCase(typesOfCharges[0]) && (allStatusesAllowed) && stockroomSelected.equalsIgnoreCase(typesOfCharges[2])) {

                createAndCancelOOCHrecord[0]=true;

            } else if (driverSelected.equalsIgnoreCase(typesOfCharges[1]) && (statusNotInvoiced) && stockroomSelected.equalsIgnoreCase(typesOfCharges[2])) {

                createAndCancelOOCHrecord[0]=true;
                createAndCancelOOCHrecord[1]=true;

            }else if (driverSelected.equalsIgnoreCase(typesOfCharges[1]) && (statusInvoicedButNotCharged) && stockroomSelected.equalsIgnoreCase(typesOfCharges[2])) {

                createAndCancelOOCHrecord[0]=true;

            }

        }

        return createAndCancelOOCHrecord;

    }

    /**
     * The item must be a UniqueItemPool, otherwise the casts below throw ClassCastException.
     */
    private void createGarmentDispenserTransactionWNC(UniqueItem uniqueitem, int gdTransactionType)
            throws ServerArchipelException {
        DistributionPoint dip=null;

        // The current distribution point takes precedence. The last distribution point link is
        // used only when no current one is set.
        if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null) {
            dip = ((UniqueItemPool) uniqueitem).getDistributionPoint();
            // Related info is loaded before use because department, customer and delivery point
            // are read from dip below.
            pdDistributionPoint.loadRelatedInfo(dip);
        } else if (((UniqueItemPool) uniqueitem).getLastDistributionPointLink() != null) {
            dip = new DistributionPoint(((UniqueItemPool)uniqueitem).getLastDistributionPointLink().getID());
            pdDistributionPoint.loadRelatedInfo(dip);
        }

        // With no current or last distribution point, no transaction is written.
        if (dip!=null) {
            GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(
                    dip.getDepartment().getCustomer().getID(),
                    dip.getDeliveryPoint().getID());

            // A transaction is written only when the customer has a garment dispenser, the pool
            // kind matches the item, and the dispenser interface type is 6. A related-pool
            // dispenser needs an item with a related customer, and a general-pool dispenser needs
            // one without.
            if (pdCustomerGarmentDispenser.existsGarmentDispenserForCustomer(
                    dip.getDepartment().getCustomer().getID()) &&
                    ((pdCustomerGarmentDispenser.isRelatedPoolCustomerGarmentDispenser(
                            dip.getDepartment().getCustomer().getID()) &&
                            uniqueitem.getRelatedCustomer() != null) ||
                    (pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(
                            dip.getDepartment().getCustomer().getID()) &&
                            uniqueitem.getRelatedCustomer() == null)) && (gd.getInterfaceType() == 6)) {

                // The transaction is filled from the item before it is persisted.
                GDTransaction gdTransaction=contractService.createGDTransaction(gdTransactionType, dip.getDepartment().getCustomer(), uniqueitem.getProduct().getCode(), uniqueitem.getSizeDefinition().getCode(),null, null);

                gdTransaction.setBusinessUnit(uniqueitem.getBusinessUnit());
                gdTransaction.setGarmentDispenserCode(gd.getCode());
                gdTransaction.setDepartmentNumber(dip.getDepartment().getNumber());
                gdTransaction.setPrimaryID(uniqueitem.getPrimaryID());
                gdTransaction.setSecondaryID(uniqueitem.getSecondaryID());
                gdTransaction.setLastIssueDate(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate());
                gdTransaction.setGradeCode(uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getCode());
                gdTransaction.setNumberOfWashings(uniqueitem.getWashesTotal());
                gdTransaction.setCustomerOwned(uniqueitem.isCustomerOwned());

                pdGDTransaction.create(gdTransaction);
            }
        }
    }


    public ArrayList issuePoolItem(boolean isDirectIssue, long workOrderID, long customerID,
                            long productID, long sizeDefID, long finMethodID, long reasonCodeID,
                            long requestedQualityGradeID, long issuedQualityGradeID,
                            String primaryID, long codeLabelLayoutID, ArrayList emblemTemplateLines,
                            java.sql.Date endDateFullRent, boolean isCustomerOwned,
                            boolean isCustomerRelated, BusinessUnit bu, Supplier supplier,
                            long codeLabelPrinterID, long uniqueItemID, boolean
                                                   calledFromReceiveItemsFromPO,
                            PurchaseOrderLine purchaseOrderLine,
                            boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag,
                            Date missingFlagDate, String missingFlagRemark, WorkOrderLine workOrderLine, DistributionPoint dip,
                            boolean itemWillBeSold)
                            throws Exception {
        // This overload passes null for the two trailing arguments of the fuller overload.
        return issuePoolItem( isDirectIssue, workOrderID, customerID, productID, sizeDefID, finMethodID, reasonCodeID,
                requestedQualityGradeID,  issuedQualityGradeID, primaryID, codeLabelLayoutID, emblemTemplateLines,
                 endDateFullRent,  isCustomerOwned, isCustomerRelated,bu, supplier, codeLabelPrinterID, uniqueItemID,
                 calledFromReceiveItemsFromPO, purchaseOrderLine, issueAsLeaseItem,replacementPrice, putMissingFlag,
                 missingFlagDate, missingFlagRemark, workOrderLine, dip, itemWillBeSold,null,null);

    }

	/**
	 * Issues one pool unique item and returns a list whose first element is always the stored
	 * item; a print queue record follows only when both a printer and a layout are given. The pool
	 * branch runs only when this is not a direct issue and uniqueItemID is set; every other call
	 * creates a new item with a new ID.
	 */
	public ArrayList issuePoolItem(boolean isDirectIssue, long workOrderID, long customerID, long productID, long sizeDefID, long finMethodID,
			long reasonCodeID, long requestedQualityGradeID, long issuedQualityGradeID, String primaryID, long codeLabelLayoutID, ArrayList emblemTemplateLines,
			Date endDateFullRent, boolean isCustomerOwned, boolean isCustomerRelated, BusinessUnit bu, Supplier supplier, long codeLabelPrinterID, long uniqueItemID,
			boolean calledFromReceiveItemsFromPO, PurchaseOrderLine purchaseOrderLine, boolean issueAsLeaseItem, double replacementPrice,
			boolean putMissingFlag, Date missingFlagDate, String missingFlagRemark, WorkOrderLine workOrderLine,
			DistributionPoint dip, boolean itemWillBeSold, String secondaryID, long[] fabricCharges) throws Exception {		
		Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis());
		Date todayDate = new Date(System.currentTimeMillis());
		
		Status statusInCirc = new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
		Stay stayInStock = new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale()));
		
		// These hold the item's grade and stock room location from before the issue. They are read
		// only by the issue history branch for pool items; -1 and 0 both count as "none" there
		// because it tests "> 0".
		long prevQualityGradeID = -1;
		long prevStockRoomLocationID = -1;
		long prevStockRoomID = -1;
		
		// Starts as the passed flag, but the pool branch overwrites it with the item's stored
		// ownership before that is changed. The sales history status further down therefore
		// reflects ownership as it was before this issue.
		boolean saveCoGUnique = isCustomerOwned;		
		long webServiceTransactionID = -1;
		
		UniqueItem uniqueItem;
		Scan scan;
		
		// ISSUED FROM A UNIQUE ITEM THAT IS IN THE POOL
		if (!isDirectIssue && uniqueItemID != -1) {

			uniqueItem = new UniqueItemPool(uniqueItemID);
			pdUniqueItem.load(uniqueItem);

			if (purchaseOrderLine != null && purchaseOrderLine.getID() > 0) {
				pdPurchaseOrderLine.load(purchaseOrderLine);
			}
			// Captured before the stay is replaced so the scan below can record where the item
			// came from.
			Stay previousUniqueItemStay = uniqueItem.getStay();
			// Change item info
			uniqueItem.setPrevStatus(uniqueItem.getStatus());
			uniqueItem.setPrevStay(uniqueItem.getStay());
			uniqueItem.setStatus(statusInCirc);
			uniqueItem.setStatusChangeDate(todayTimestamp);
			if (secondaryID != null) uniqueItem.setSecondaryID(secondaryID);
			// The stay change date moves only when the stay really changes. Re-issuing an item
			// already in stock keeps its original date.
			if (uniqueItem.getStay() == null || uniqueItem.getStay().getID() != stayInStock.getID()) {
				uniqueItem.setStayChangeDate(todayTimestamp);
			}
			uniqueItem.setStay(stayInStock);
			uniqueItem.setFinishingMethod(new FinishingMethod(finMethodID));
			uniqueItem.setPoolItem(1);

			// Must be read before setCustomerOwned on the next line, otherwise the prior ownership
			// is lost.
			saveCoGUnique = uniqueItem.isCustomerOwned();
			uniqueItem.setCustomerOwned(isCustomerOwned); 
			if (customerID != -1) {
				long masterAccount_id = HelperService.getIDByCode("customer", "customer_id", "masteraccount_id", customerID);
				int customerRelatedType = (int) HelperService.getIDByCode("customer", "customer_id", "customerrelated", customerID);
				// When the customer belongs to a different master account and its related type is
				// 3, the item is tied to the master account instead of the customer.
				if (masterAccount_id != customerID && customerRelatedType == 3) {
					uniqueItem.setRelatedCustomer(new MasterAccount(masterAccount_id));
				}
				else {
					uniqueItem.setRelatedCustomer(new Customer(customerID));
				}
			}
			else {
				uniqueItem.setRelatedCustomer(null);
			}
			uniqueItem.setDeliveryFromStock(false);
			uniqueItem.setStartRentFrom(1);
			

			// Now update fixed info
			if (uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
				uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(todayDate);
			}
			uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(todayDate);
			uniqueItem.getUniqueItemFixedInfo().setNumberOfIssues(uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() + 1);
			uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(endDateFullRent);

			// Read before the grade is replaced; this assumes the loaded item already has a
			// quality grade.
			prevQualityGradeID = uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID();
			uniqueItem.getUniqueItemFixedInfo().setQualityGrade(new QualityGrade(issuedQualityGradeID));
			uniqueItem.getUniqueItemFixedInfo().setIssuedByWorkOrder(new WorkOrder(workOrderID));
			uniqueItem.getUniqueItemFixedInfo().setReasonCode(new ReasonCode(reasonCodeID));
			// The worked value is the previous circulation days plus the days since the item was
			// last on stock. For example, 40 previous days plus 12 days since the last on-stock
			// date stores 52.
			uniqueItem.getUniqueItemFixedInfo().setDaysInStockPrevious(uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()
										+ ABSDateUtils.getNoDaysInBetween(uniqueItem.getUniqueItemFixedInfo().getLastOnStockDate(), todayDate));			
			uniqueItem.getUniqueItemFixedInfo().setTemporaryID(false);
			// The location must be read before it is cleared below, so the issue history can still
			// report where the item was taken from.
			prevStockRoomLocationID = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
				? uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID()
				: 0;
			if (prevStockRoomLocationID > 0) {
				prevStockRoomID = HelperService.getIDByCode("StockRoomLocation", "StockRoomLocation_id", "StockRoom_ID", prevStockRoomLocationID);
			}
			uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(null); // stock location is NULL

			// Clears any loss charge from an earlier loss, so a re-issued item starts without one.
			uniqueItem.getUniqueItemFixedInfo().setLossChargeInvoiceLine(new InvoiceLineProduct(0));
			uniqueItem.getUniqueItemFixedInfo().setLossChargeDate(null);

			if (issueAsLeaseItem) {
				// Lease values are set only the first time an item is leased. A pool item that
				// already has lease weeks keeps its residual values.
				if (uniqueItem.getLeaseWeeks() == null) {
					uniqueItem.setLeaseWeeks(0);
					uniqueItem.setReplacementPrice(replacementPrice);
					uniqueItem.setResidualValueAmount(replacementPrice);
					uniqueItem.setResidualValue(100);
				}
			}
			else {
				uniqueItem.setResidualValue(0);
			}
			
			((UniqueItemPool) uniqueItem).setDistributionPoint(dip);
			
			// If this is part of PO scan, then add it to the PO info!
			if (purchaseOrderLine != null && purchaseOrderLine.getID() > 0 && !isDirectIssue) {
				uniqueItem.getUniqueItemFixedInfo().setPurchasePrice(purchaseOrderLine.getPurchasePrice());
				// The received count is capped at the ordered quantity, so scanning more items
				// than ordered does not push the line past 100%.
				if (purchaseOrderLine.getQuantityReceived() < purchaseOrderLine.getQuantityOrdered()) {
					purchaseOrderLine.setQuantityReceived(purchaseOrderLine.getQuantityReceived() + 1);
					pdPurchaseOrderLine.store(purchaseOrderLine);					
				}
			}
			// This dereferences workOrderLine, so a non-null line is required on every call; the
			// same holds for updateUIEmblems below.
			updateUniqueItemPurchaseInfoForIssuePoolItemOrReturnToStock(workOrderLine.getID(), uniqueItem);
			
			pdUniqueItem.store(uniqueItem);

			webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);

			// Transaction type 22 marks a re-issue of an existing pool item; the new-item branch
			// uses 20.
			long transactionTypeID = 22L;
			
			scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
			scan.setPrevStay(previousUniqueItemStay);
		}
		// New unique item or ISSUED FROM A UNIQUE ITEM THAT WAS NOT IN POOL
		else {
			
			uniqueItem = new UniqueItemPool(-1);
			uniqueItem.setBusinessUnit(bu);
			uniqueItem.setPrimaryID(primaryID);
			// Also use the ID code as secondary ID code when the business unit assigns ID codes to the secondary
			if (scanService.isAssignIDCodeToSecondary(uniqueItem.getBusinessUnit().getID(), 1, uniqueItem.getPrimaryID())) {
				uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());
			}
			if (secondaryID != null) uniqueItem.setSecondaryID(secondaryID);
			uniqueItem.setIdCodeSequenceNumber(1);
			uniqueItem.setStatus(statusInCirc);
			uniqueItem.setStatusChangeDate(todayTimestamp);
			uniqueItem.setStay(stayInStock);
			uniqueItem.setStayChangeDate(todayTimestamp);
			uniqueItem.setLastScanDate(todayTimestamp);
			uniqueItem.setItemInfoUpdateDate(todayDate);
			uniqueItem.setProduct(new Product(productID));
			uniqueItem.setSizeDefinition(new SizeDefinition(sizeDefID));
			uniqueItem.setFinishingMethod(new FinishingMethod(finMethodID));
			uniqueItem.setPoolItem(1);
			// On a direct issue, an item that will be sold is always marked customer owned.
			uniqueItem.setCustomerOwned((isDirectIssue && itemWillBeSold) || isCustomerOwned);  // if product will be sold, then it must also be marked as owned
			if (customerID != -1) {
				long masterAccount_id = HelperService.getIDByCode("customer", "customer_id", "masteraccount_id", customerID);
				int customerRelatedType = (int) HelperService.getIDByCode("customer", "customer_id", "customerrelated", customerID);
				if (masterAccount_id != customerID && customerRelatedType == 3) {
					uniqueItem.setRelatedCustomer(new MasterAccount(masterAccount_id));
				}
				else {
					uniqueItem.setRelatedCustomer(new Customer(customerID));
				}
				
				// Now load the customer/master account group/parent customer info as well
				pdCustomer.loadInfo(uniqueItem.getRelatedCustomer());
			} 
			else {
				uniqueItem.setRelatedCustomer(null);
			}
			uniqueItem.setDeliveryFromStock(false);
			uniqueItem.setStartRentFrom(1);

			UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo();
			uniqueItemFixedInfo.setPurchaseDate(todayDate);
			uniqueItemFixedInfo.setFirstIssueDate(todayDate);
			uniqueItemFixedInfo.setLastIssueDate(todayDate);
			uniqueItemFixedInfo.setNumberOfIssues(1);
			uniqueItemFixedInfo.setEndDateFullRent(endDateFullRent);
			uniqueItemFixedInfo.setQualityGrade(new QualityGrade(issuedQualityGradeID));

			Currency currency = null;
			if (supplier != null) {
				currency = supplier.getCurrency();
			}
			else {
				currency = new Currency(pdCountry.getCurrencyIdForCountry(pdBusinessUnit.getCountryIDFromBU(bu.getID())));
			}
			
			//Use the PO's supplier and PO's purchase price only when receiving from a PO or with advanced purchasing,
			//otherwise look up the purchase info (FIFO, supplier default or via the work order line).
			if (!calledFromReceiveItemsFromPO && !AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING)) {
				if (AppServer.getInstance().hasModule(ABSModules.FIFOVALUATION) 
						&& 
						uniqueItem.getProduct().isRecordPassiveStock() //check for passive
						&&
						uniqueItemFixedInfo.getQualityGrade().getStockValuationMethod() == 1) {
					try {
						if (isDirectIssue) {
							pdUniqueItemFixedInfo.getDefaultSupplierPurchaseInfo(uniqueItemFixedInfo, -1, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), new Date(System.currentTimeMillis()));
						}
						else {
							// The issuing work order is set only after this block, so the object
							// read here is whatever a new UniqueItemFixedInfo holds.
							WorkOrder workOrder = uniqueItemFixedInfo.getIssuedByWorkOrder();
							pdWorkOrder.loadInfo(workOrder);
							pdUniqueItemFixedInfo.getOldestFIFOPurchaseInfo(uniqueItemFixedInfo, workOrder.getProcessingStockRoom().getID(), 
									uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), 
									uniqueItemFixedInfo.getQualityGrade().getID(), new Date(System.currentTimeMillis()));
						}
					}
					catch (Exception e) {
						ExceptionHandlerServer.handle(e);
					}
				}
				else {
					if (uniqueItemFixedInfo.getPurchasePrice() <= 0) {
						try {
							pdUniqueItemFixedInfo.getPurchaseInfoDirectViaWOL(uniqueItemFixedInfo, workOrderLine.getID(), new Date(System.currentTimeMillis()));
						}
						catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
					}					
				}
			}
			else {
				uniqueItemFixedInfo.setSupplier(purchaseOrderLine != null && purchaseOrderLine.getPurchaseOrderHeader() != null ? purchaseOrderLine.getPurchaseOrderHeader().getSupplier() : supplier);
				uniqueItemFixedInfo.setCurrency(purchaseOrderLine != null && purchaseOrderLine.getPurchaseOrderHeader() != null ? purchaseOrderLine.getPurchaseOrderHeader().getCurrency() : currency);
				// Without a PO line, the purchase price becomes 0.
				uniqueItemFixedInfo.setPurchasePrice(purchaseOrderLine != null ? purchaseOrderLine.getPurchasePrice() : 0);
			}
			uniqueItemFixedInfo.setIssuedByWorkOrder(new WorkOrder(workOrderID));
			uniqueItemFixedInfo.setReasonCode(new ReasonCode(reasonCodeID));
			uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);
			
			if (issueAsLeaseItem) {
				uniqueItem.setLeaseWeeks(0);
				uniqueItem.setReplacementPrice(replacementPrice);
				uniqueItem.setResidualValueAmount(replacementPrice);
				uniqueItem.setResidualValue(100);
			}
			else {
				uniqueItem.setResidualValue(0);
			}

			((UniqueItemPool) uniqueItem).setDistributionPoint(dip);
			
			// The item must be created before the secondary ID is added, because addSecondaryID
			// needs the new ID.
			long newID = pdUniqueItem.create(uniqueItem);
			
			//create secondary id code if there is one
			if (uniqueItem.getSecondaryID() != null && !"".equals(uniqueItem.getSecondaryID())) {
				pdUniqueItem.addSecondaryID(newID, uniqueItem.getSecondaryID(), uniqueItem.getPrimaryID(), uniqueItem.getBusinessUnit().getID());
			}
			
			webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "A", -1);
			
			long transactionTypeID = 20L;
			scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
		}

		if (putMissingFlag) {
			Flag flagMissingEmblem = getAutomaticFlag(11);
			if (flagMissingEmblem != null) {
				UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagMissingEmblem, missingFlagDate, missingFlagRemark);
				// 'I' marks the flag for insertion when all flags are stored.
				uniqueItemFlag.setDbFlag('I');
				if (uniqueItem.getAllUniqueItemFlags() == null) uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
				uniqueItem.getAllUniqueItemFlags().add(uniqueItemFlag);
				pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
			}
		}
		// The scan must exist before its ID is written back onto the web service transaction
		// created earlier.
		pdScan.create(scan);
		pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());

		IssueHistory issueHistory = uniqueItem.makeIssueHistory(getSession().toUserSession(), todayDate, requestedQualityGradeID, uniqueItem.getRelatedCustomer() == null);
		// Receiving from a PO takes the stock room from the PO header. A direct issue with a work
		// order overrides it below with the processing stock room, or with null when there is
		// none.
		if (calledFromReceiveItemsFromPO && purchaseOrderLine != null) {
			issueHistory.setStockRoom(purchaseOrderLine.getPurchaseOrderHeader().getStockRoom());
		}
		issueHistory.setDistributionPoint(dip);
		
		
		issueHistory.setWorkOrder(workOrderID != -1 ? new WorkOrder(workOrderID) : null);
		if (issueHistory.getCustomer() != null) {				
			issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(issueHistory.getCustomer().getID(), issueHistory.getProduct().getID(), true, false));	
		}

		// store stockroom for processing
		if (isDirectIssue && workOrderID != -1) {
			long stockroomID = pdWorkOrder.getProcessingStockroom(workOrderID);
			if (stockroomID > 0 ) {
				issueHistory.setStockRoom(new StockRoom(stockroomID));
			}
			else {
				issueHistory.setStockRoom(null);
			}
		}

		if (isDirectIssue) { // NULL info if this was a direct Issue
			issueHistory.setOriginalGrade(uniqueItem.getUniqueItemFixedInfo() != null ? uniqueItem.getUniqueItemFixedInfo().getQualityGrade() : null);
			issueHistory.setStockRoomLocation(null);
			// A direct issue without a unique item ID counts as a withdrawal from non-unique
			// stock.
			issueHistory.setFromNonUniqueStock(uniqueItemID == -1); // Direct Issue?  Then non-unique item stock withdrawal
		}
		else if (uniqueItemID != -1) {
			StockReservationPerGrade srg = null;
			try {
				srg = pdStockReservationPerGrade.getStockReservationPerGrade(
						prevStockRoomID,
						uniqueItem.getProduct().getID(),
						uniqueItem.getSizeDefinition().getID(),
						uniqueItem.isCustomerOwned(),
						isCustomerRelated ? customerID : -1,
						uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID());
			} catch (ServerArchipelException sae) {
				ExceptionHandlerServer.handleWithLogOnly(sae, "ERR-issueNonPoolUniqueItem-srg:" + sae.getMessage());
			}
			// This value is overwritten with null two lines below, so the lookup's result does not
			// reach the history.
			issueHistory.setOriginalStockDefPerItem(srg != null ? srg.getStockDefinitionPerItem() : null);
			issueHistory.setOriginalGrade(prevQualityGradeID > 0 ? new QualityGrade(prevQualityGradeID) : null);
			issueHistory.setOriginalStockDefPerItem(null);
			issueHistory.setStockRoomLocation((prevStockRoomLocationID > 0 ? new StockRoomLocation(prevStockRoomLocationID) : null));
			issueHistory.setFromNonUniqueStock(false);
		}
		pdIssueHistory.create(issueHistory);
		
		updateUIEmblems(emblemTemplateLines, uniqueItem, new Product(productID), issueHistory,
						customerID == -1 ? null : new Customer(customerID), null, null, new ReasonCode(reasonCodeID),
						issueHistory.getIssueStatus(), 1, workOrderLine.getID());

		if (itemWillBeSold) {
			// When no distribution point is given, the customer's first one is used for the sales
			// history.
			if (dip == null) dip = pdDistributionPoint.getFirstDistributionPointOfCustomer(uniqueItem.getCustomer().getID());
			int status = 0;
			// Sales history status is 1 when the item was customer owned before this issue, and 0
			// otherwise.
			if (saveCoGUnique) status = 1;
			createGarmentSalesHistory(uniqueItem, uniqueItem.getCustomer(), (dip != null ? dip.getDepartment() : null), dip, null, uniqueItem.getProduct(), uniqueItem.getSizeDefinition(), 
									new QualityGrade(requestedQualityGradeID), customerID != -1, 1, 0,
									calledFromReceiveItemsFromPO ? purchaseOrderLine.getPurchaseOrderHeader().getStockRoom() : (isDirectIssue ? issueHistory.getStockRoom() : null), workOrderLine, status, new ReasonCode(reasonCodeID));
		}

		//Add/remove fabric charges if applicable
		stockRoomService.createUniqueItemFabricCharges(fabricCharges, uniqueItem.getID());
		
		
		ArrayList uniqueItemAndPo = new ArrayList();
		uniqueItemAndPo.add(uniqueItem);
		// A label is queued only when both a printer ID and a layout ID are given.
		if (codeLabelPrinterID != -1 && codeLabelLayoutID != -1) {
			IPrintQueue printQueue = applicationAccessService.createPrinterQueueRecord(uniqueItem, 1, codeLabelPrinterID, codeLabelLayoutID, 1, todayDate, 0, false);
			uniqueItemAndPo.add(printQueue);
		}

		//Garment dispenser: ordering the next batch
		if (customerID > 0) {
			// A garment dispenser transaction is created only when codes exist for this customer,
			// product, size and grade. If the customer has no dispenser code, the gap is only
			// logged and the issue still succeeds.
			GDTransaction gdtCheck = pdGDTransaction.loadCodesForGDTransaction(customerID, productID, sizeDefID, issuedQualityGradeID);
			if (gdtCheck != null) {
				String gdCode = pdGarmentDispenser.getFirstGarmentDispenserCode(customerID, true);
				if (gdCode == null) {
					ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenser_Res");
					ExceptionHandlerServer.addToLog(res.getString ("msgNoGarmentDispenser") + " " + gdtCheck.getCustomer().getNumber());
				}
				else {
					// The 20 passed here is a transaction type specific to the garment dispenser.
					GDTransaction gdTransaction = contractService.createGDTransaction(20, new Customer(customerID), gdtCheck.getProductCode(), gdtCheck.getSizeCode(), null, null);
					gdTransaction.setBusinessUnit(uniqueItem.getBusinessUnit());
					gdTransaction.setGarmentDispenserCode(gdCode);
					gdTransaction.setPrimaryID(uniqueItem.getPrimaryID());
					gdTransaction.setSecondaryID(uniqueItem.getSecondaryID());
					gdTransaction.setLastIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
					gdTransaction.setGradeCode(gdtCheck.getGradeCode());
					gdTransaction.setNumberOfWashings(uniqueItem.getWashesTotal());
					gdTransaction.setCustomerOwned(uniqueItem.isCustomerOwned());
					pdGDTransaction.create(gdTransaction);					
				}
			}			
		}		
		
		return uniqueItemAndPo;
	}

    //update purchase info for issue pool item, and the unique item as well
    public void updateUniqueItemPurchaseInfoForIssuePoolItemOrReturnToStock(long workOrderLineId, UniqueItem uniqueItem) throws ServerArchipelException{
        // Purchase info is filled in here only when the advanced purchasing module is absent.
        if(!AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING)){
            UniqueItemFixedInfo uniqueItemFixedInfo = uniqueItem.getUniqueItemFixedInfo();
            // The FIFO lookup is used only when all three hold: the FIFO valuation module is
            // present, the product records passive stock, and the quality grade's valuation method
            // is 1. Every other case takes the direct or default-supplier path below.
            if(AppServer.getInstance().hasModule(ABSModules.FIFOVALUATION) && uniqueItem.getProduct().isRecordPassiveStock() && uniqueItemFixedInfo.getQualityGrade().getStockValuationMethod()==1){
                // Only an item without a positive purchase price is looked up, so an existing
                // price is never overwritten.
                if (uniqueItemFixedInfo.getPurchasePrice()<=0){ 	                    		
                    try{
                        pdUniqueItemFixedInfo.getFIFOPurchaseInfoViaWO(uniqueItemFixedInfo,-1,uniqueItemFixedInfo.getIssuedByWorkOrder().getID(),uniqueItem.getProduct().getID(),uniqueItem.getSizeDefinition().getID(),uniqueItemFixedInfo.getQualityGrade().getID(),new Date(System.currentTimeMillis()));  
                    }catch(Exception e){
                        // A failed lookup is only handled and the scan goes on, so the item can
                        // keep a price of zero or less.
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }else{
                if (uniqueItemFixedInfo.getPurchasePrice()<=0){ 	
                    try{
                        // A negative work order line id means there is no line to read from, so
                        // the default supplier's purchase info is used.
                        if(workOrderLineId<0){								
                            pdUniqueItemFixedInfo.getDefaultSupplierPurchaseInfo(uniqueItemFixedInfo,workOrderLineId,uniqueItem.getProduct().getID(),uniqueItem.getSizeDefinition().getID(),new Date(System.currentTimeMillis()));
                        }else{
                            pdUniqueItemFixedInfo.getPurchaseInfoDirectViaWOL(uniqueItemFixedInfo,workOrderLineId,new Date(System.currentTimeMillis()));

                        }	
                    }catch(Exception e){
                        ExceptionHandlerServer.handle(e);
                    }
                }	
            }														
        }
    }
    
    public void returnToStockNonUniqueItem(ReturnToStockNonUIPO dto) throws ServerArchipelException{
        detachEmblems(dto, null);
        Date currentDate = new Date(System.currentTimeMillis());
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        NonUniqueItem nonunique;
        int weeksGracePeriod = getWeeksLossGracePeriod();
        int items = dto.getNonUniqueItems().size();
        // An empty list returns here, but emblems have already been detached and the grace period
        // read.
        if (items<1){
            return;
        }
        // The first item stands for the whole batch: its wearer inventory, issue date and loss
        // charge state are used for all items.
        nonunique = (NonUniqueItem) dto.getNonUniqueItems().get(0);
        Flag flagReplacement = this.getAutomaticFlag(4);
        Flag flagDecrease = this.getAutomaticFlag(7);
        //Check if the out of Circulation History is going to be captured TOP N
        int settingOutOfCircHistOpn = 0;
        try{
            settingOutOfCircHistOpn = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "OUTOFCIRCHISTORYTOPN");
        }catch(Exception e){
            ExceptionHandlerServer.handleWithLogOnly(e, (res.getString("Error_setting")+ "OUTOFCIRCHISTORYTOPN"));
            settingOutOfCircHistOpn = 0; //Something very wrong happen. the history is updated without further sareches.
        }
        WearerInventory wi = nonunique.getWearerInventory();
        pdWearerInventory.loadInfo(wi);
        Date lossChargeDate =  wi.getLossChargeDate();
        InvoiceLineProduct lossChargeInvoiceLine = wi.getLossChargeInvoiceLine();	
        Date invoiceDate = null;
        if (lossChargeInvoiceLine!=null && lossChargeInvoiceLine.getID()>0){
            invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLine.getID());
        }
        int freeItems=0;
        int replaced =0;
        boolean creditReturn = false; //Did we give the customer credit? If yes we may have to increment the max.
        boolean returnDecreaseMax = false; //Did we send a decrease max email? If yes we may have to increment the max as the decrease max will soon be reversed.
        Iterator<NonUniqueItem> flagIterator = dto.getNonUniqueItems().iterator();
        NonUniqueItem nui;
        while(flagIterator.hasNext()){
            nui = flagIterator.next();
            if (nui.isFreeItem()){
                freeItems++;
            }
            //Is it a replacement? If yes decrement the stock issue.
            if ((flagReplacement != null && nui.getFlag() != null && nui.getFlag().getID()==flagReplacement.getID() && ABSDateUtils.compareSQLDates(currentDate, nui.getFlagStartDate())>=0)){
                replaced++;
            }					
            //Is it a decrease to max? If yes add one to the max to undo it if necessary.
            if (flagDecrease != null && nui.getFlag() != null && nui.getFlag().getID()==flagDecrease.getID() && ABSDateUtils.compareSQLDates(currentDate, nui.getFlagStartDate())>=0){
                returnDecreaseMax = true;												            	
            }	            
        }
        //credit the loss charge if the items come back within the grace period
        if (nonunique.isChargedForLoss() && weeksGracePeriod > 0 && lossChargeInvoiceLine!=null && lossChargeInvoiceLine.getID()!= 0L){
            // The grace window counts from the loss charge date, or from the invoice date when no
            // loss charge date is set. For example, with a 2 week grace period the window is 14
            // days: a return on day 14 is credited, one on day 15 is not.
            if(((lossChargeDate == null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate,7*weeksGracePeriod), currentDate)>=0) || (lossChargeDate != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDate,7*weeksGracePeriod), currentDate)>=0))){
                creditReturn = true;
                createUpdateWearerInventoryCredit(null,wi, false, items, freeItems);	                	            	
            }
        }
        disconnectLocker(new WearerEmployment(dto.getwEmplID()));
        //out of circ history!
        OutOfCirculationHistory history = new OutOfCirculationHistory();
        history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit()); //We didn't check if there is a current BU set yet
        history.setForBusinessUnit(new BusinessUnit(dto.getDefaultBUID()));
        history.setUniqueItem(null);
        history.setOutOfCircDate(timestamp);
        history.setInCircDate(nonunique.getIssueDate());
        history.setReasonCode(dto.getReasonCode());
        history.setQuantity(items);
        Calendar calendar = ABSCalendar.getInstance();
        history.setOutOfCircYear(ABSDateUtils.getYearNumberOfWeek(calendar.getTime()));
        history.setOutOfCircWeek(ABSDateUtils.getWeekNumber(calendar.getTime()));
        history.setOutOfCircDay(ABSDateUtils.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
        // Weeks in use are rounded to the nearest whole week. For example, 10 days gives 1.43,
        // stored as 1, and 11 days gives 1.57, stored as 2.
        history.setWeeksInUseThisIssue((int)ABSNumberUtils.round(ABSDateUtils.getDaysBetween(nonunique.getIssueDate(), currentDate)/7.0, 0));
        history.setNormLifeTime(dto.getNormLifeTime());
        history.setTheoreticalPercentage(dto.getCalculatedPercentage());
        history.setEnteredPercentage(dto.getEnteredPercentage().getEnteredPercentage());
        history.setCustomer(new Customer(dto.getCustomerID()));
        if (!dto.getReasonCode().isChargeResidualValue()){
            history.setStatus(1);
        }else{
            //We'll need to collect this
            history.setStatus(0);
        }
        double replacePrice = 0;            
        if (dto.getEnteredPercentage().isCustomAmount()){
        	ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
        	dummyPLPC.setBillingMethod(1);
        	dummyPLPC.setCustomer(new Customer(dto.getCustomerID()));
        	dummyPLPC.setProduct(new Product(dto.getProductID()));
        	dummyPLPC.setSizeDefinition(new SizeDefinition(dto.getSizeID()));
        	GenericPrice price = pdPrices.findPrice(3, dummyPLPC, currentDate, false);
            if (price != null){ 		
                replacePrice = price.getPrice();		
                }
            history.setResidualValue(replacePrice);  
            history.setAmount(dto.getEnteredPercentage().getAmount());
            }
            // replacePrice stays 0 unless a custom amount was entered, so the percentage is then
            // worked out against a price of 0.
            double percentage = dto.getEnteredPercentage().getPercentage(replacePrice);  
            history.setToBeChargePercentage(percentage);
            history.setWearerEmployment(new WearerEmployment(dto.getwEmplID()));
            history.setDistributionPoint(new DistributionPoint(dto.getDipID()));
            history.setProduct(new Product(dto.getProductID()));
            history.setSizeDefinition(new SizeDefinition(dto.getSizeID()));
            history.setWorkstationCode(getSession().getWorkstationCode());
            history.setCustomerOwned(false); //nonunique's are always our property
            history.setCustomerRelated(dto.isCustomerRelated());
            history.setQualityGrade(new QualityGrade(dto.getQualityGrade() != null ? dto.getQualityGrade().getID() : -1L));
            if (dto.getStockroomID()>0){
            	history.setStockRoom(new StockRoom(dto.getStockroomID()));
            }
            history.setChargeType(1); //1 is residual 2 is restocking
            if (dto.getStockroomLocations()!=null && !dto.getStockroomLocations().isEmpty()){
                StockRoomLocation srl = dto.getStockroomLocations().get(0);
                history.setRowCode(srl.getRowCode());
                history.setLocationCode(srl.getLocationCode());
                history.setAreaCode(srl.getAreaCode());
            }
            // The same history object is stored twice, first as a residual charge (type 1) and
            // then, after its fields change, as a restocking charge (type 2).
            pdOutOfCirculationHistory.create(history);

            Customer cust = pdCustomer.getCustomerInfo(dto.getCustomerID());
            boolean chargeCustomer = cust.isChargeRestockingFee();
            history.setChargeType(2);
            // A restocking fee is left to collect only when both the reason code and the customer
            // ask for one.
            if (dto.getReasonCode().isChargeRestockingFee() && chargeCustomer){        
                //Do we want to charge him a restocking charge?
                history.setStatus(0);
            }else{
                history.setStatus(1);          	
            }
            // A loss charge date overrides the restocking decision above and marks the record as
            // not to be charged.
            if (lossChargeDate!=null){
                history.setStatus(1); //not charged when a loss charge date is set
            }

            // The packing note stays open (-1) only when the setting is not 1 and the customer has
            // fewer than 8 scans on a delivery note. Otherwise it is stored as closed (-999).
            if (settingOutOfCircHistOpn != 1 && cust.getScansOnDeliveryNote() < 8){
                history.setPackingNoteID(-1L);
            }else{
                history.setPackingNoteID(-999L);//id equal to -999 means is closed for scanning
            }  
            pdOutOfCirculationHistory.create(history);
            //Variable Services Flow Starts here
            boolean hasVariableServices = AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES);
            if (hasVariableServices){
            	scanService.createRepairHistoryForVariableServices(false,history,history.isCustomerOwned());
            }
            //Variable Services Flow Ends here
            Iterator<NonUniqueItem> nonUniqueIterator = dto.getNonUniqueItems().iterator();
            NonUniqueItem nu;
            while( nonUniqueIterator.hasNext() ){
                nu = nonUniqueIterator.next();			                        
                if (nu.getSubstituteWorkOrderLine()!=null){
                    // Each item carrying a substitute line adds 1 to that line before the item
                    // itself is removed.
                    pdWorkOrderLine.updateSubstituteQuantity(nu.getSubstituteWorkOrderLine().getID(), 1);	                				
                }
                pdNonUniqueItem.remove(nu.getID());
            }
            // A value of 0 means the module is valid and 1 means it has expired, which is only
            // logged. Any other value skips the stock update silently.
            int value = ServerMgr.getInstance().checkForModuleAvailability(getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.MAG);
            if(value==0){//valid module
                if (pdProduct.isRecordPassiveStock(dto.getProductID())){
                    updateStockQuantityForReturnToStockNonUnique(dto, 15L, -1, ""); //if there is informationabout the product in the stock we increase the level of the stock quantity
                   }
                }else if(value==1){
                    Exception e = new Exception("Licence for stockroom has expired !");
                    ExceptionHandlerServer.handleWithLogOnly(e,"Licence stockroom");
                }
                //call the method for update the wearer budget transaction
                if(dto.isCreateWearerGarmBudgetTrans()){
                    createWearerBudgetTransaction(null, dto, wi.getFinishingMethod().getID());
                }
                // The counts passed here were gathered before the items were removed, so this call
                // must stay after the counting loop.
                pdWearerInventory.updateWearerInventoryForReturnToStockNonUnique(nonunique.getWearerInventory().getID(), freeItems , items, replaced, creditReturn, returnDecreaseMax, dto.getAction() == 2);
            }

            /**
             * An empty or null emblem list does nothing. ragReasonCode is null for a return to
             * stock.
             */
            private void detachEmblems(ReturnToStockNonUIPO dto, RagReason ragReasonCode) throws ServerArchipelException {
                if (dto.getEmblems()!=null && !dto.getEmblems().isEmpty()){
                    Iterator<EmblemTemplateLine> emblemIterator = dto.getEmblems().iterator();
                    EmblemTemplateLine etl;
                    while ( emblemIterator.hasNext() ){
                        etl = emblemIterator.next();            		
                        scanService.detachNonUniqueEmblem(etl, dto, ragReasonCode);
                    }
                }            	
            }

            public void ragNonUniqueItem(ReturnToStockNonUIPO dto, RagReason ragreason, boolean fromSettlement) throws ServerArchipelException {

                detachEmblems(dto, ragreason);
                Date currentDate = new Date(System.currentTimeMillis());
                Timestamp timestamp = new Timestamp(System.currentTimeMillis());

                int items = dto.getNonUniqueItems().size();
                NonUniqueItem nonunique;
                int weeksGracePeriod = getWeeksLossGracePeriod();
                // The list must hold at least one item, because get(0) throws on an empty list.
                nonunique = (NonUniqueItem) dto.getNonUniqueItems().get(0);

                Flag flagReplacement = this.getAutomaticFlag(4);
                Flag flagDecrease = this.getAutomaticFlag(7);
			//Check if the out of Circulation History is going to be captured TOP N
			int settingOutOfCircHistOpn = 0; 
			try{
				settingOutOfCircHistOpn = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "OUTOFCIRCHISTORYTOPN");
			}catch(Exception e){
				ExceptionHandlerServer.handleWithLogOnly(e, (res.getString("Error_setting")+ "OUTOFCIRCHISTORYTOPN"));
				settingOutOfCircHistOpn = 0; //Something very wrong happen. the history is updated without further sareches.
			}
			WearerInventory wi = nonunique.getWearerInventory();
			pdWearerInventory.loadInfo(wi);
			Date lossChargeDate =  wi.getLossChargeDate();
			InvoiceLineProduct lossChargeInvoiceLine = wi.getLossChargeInvoiceLine();
			if (lossChargeInvoiceLine==null){
				// When the wearer inventory has no loss charge invoice line, the first item's line
				// is used for both the invoice date and the credit check.
				lossChargeInvoiceLine = nonunique.getLossChargeInvoiceLine(); //take it from the non unique item if not found in wearerinventory
			}
			Date invoiceDate = null;
			if (lossChargeInvoiceLine!=null && lossChargeInvoiceLine.getID()>0L){
				invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLine.getID());
			}
			int freeItems=0;
			int replaced =0;
			boolean creditReturn = false; //Did we give the customer credit? If yes we may have to increment the max.
			boolean returnDecreaseMax = false; //Did we send a decrease max email? If yes we may have to increment the max as the decrease max will soon be reversed
			Iterator<NonUniqueItem> flagIterator = dto.getNonUniqueItems().iterator();
			NonUniqueItem nui;
			while( flagIterator.hasNext() ){
				nui = flagIterator.next();
				if (nui.isFreeItem()){
					freeItems++;
				}
	            //Is it a replacement? If yes decrement the stock issue.
	            if ((flagReplacement != null && nui.getFlag() != null && nui.getFlag().getID()==flagReplacement.getID() && ABSDateUtils.compareSQLDates(currentDate, nui.getFlagStartDate())>=0)){
	                replaced++;
	            }					
	            //Is it a decrease to max? If yes add one to the max to undo it if necessary.
	            if (flagDecrease != null && nui.getFlag() != null && nui.getFlag().getID()==flagDecrease.getID() && ABSDateUtils.compareSQLDates(currentDate, nui.getFlagStartDate())>=0){
	            	returnDecreaseMax = true;												            	
				}	            
	 		}						
			//credit the loss charge if the items come back within the grace period
            if (nonunique.isChargedForLoss() && weeksGracePeriod > 0 && lossChargeInvoiceLine!=null && lossChargeInvoiceLine.getID()!= 0L){
            	if(((lossChargeDate == null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate,7*weeksGracePeriod), currentDate)>=0) ||(lossChargeDate != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDate,7*weeksGracePeriod), currentDate)>=0))){
            	creditReturn = true;
            	// Within the grace period creditReturn is set even for a settlement, so the max is
            	// still adjusted, but no credit is created because it is handled elsewhere.
            	if (!fromSettlement){
            		createUpdateWearerInventoryCredit(null,wi, false, items, freeItems);
            	}
            }
            }
            //out of circ history!
            if(!(AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM))) disconnectLocker(new WearerEmployment(dto.getwEmplID()));
            OutOfCirculationHistory history = new OutOfCirculationHistory();
            // When the session has no current business unit, the default business unit from the
            // dto is used as the processing unit.
            history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit()==null? new BusinessUnit(dto.getDefaultBUID()):getSession().getCurrentBusinessUnit());
            history.setForBusinessUnit(new BusinessUnit(dto.getDefaultBUID()));
            history.setUniqueItem(null);                	
            history.setOutOfCircDate(timestamp);
            history.setInCircDate(nonunique.getIssueDate());
            history.setReasonCode(dto.getReasonCode());
            history.setQuantity(items);
            Calendar calendar = ABSCalendar.getInstance();
            history.setOutOfCircYear(ABSDateUtils.getYearNumberOfWeek(calendar.getTime()));
            history.setOutOfCircWeek(ABSDateUtils.getWeekNumber(calendar.getTime()));
            history.setOutOfCircDay(ABSDateUtils.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
            history.setWeeksInUseThisIssue((int)ABSNumberUtils.round(ABSDateUtils.getDaysBetween(nonunique.getIssueDate(), currentDate)/7.0, 0));
            history.setNormLifeTime(dto.getNormLifeTime());
            history.setTheoreticalPercentage(dto.getCalculatedPercentage());
            history.setRagReason(ragreason);            
            history.setEnteredPercentage(dto.getEnteredPercentage().getEnteredPercentage());
            history.setCustomer(new Customer(dto.getCustomerID()));
                // The item is to be collected when either the reason code or the rag reason
                // charges residual value. The rag reason must not be null here, because it is
                // dereferenced.
                if (!history.getReasonCode().isChargeResidualValue() && !history.getRagReason().isChargeResidualValue()){
                    history.setStatus(1);
                }else{
                    //We'll need to collect this
                    history.setStatus(0);
                }
                history.setWearerEmployment(new WearerEmployment(dto.getwEmplID()));
                history.setDistributionPoint(new DistributionPoint(dto.getDipID()));
                history.setProduct(new Product(dto.getProductID()));
                history.setSizeDefinition(new SizeDefinition(dto.getSizeID()));
                history.setWorkstationCode( getSession().getWorkstationCode());
                // A blank workstation code falls back to the plant's first workstation, but only
                // when plantProcess is set.
                if((history.getWorkstationCode()==null || "".equalsIgnoreCase(history.getWorkstationCode().trim())) && plantProcess != null)history.setWorkstationCode(pdWorkstation.getFirstWorkstationCode(plantProcess.getPlant().getID())); 
                //nonunique's are always our property
                history.setCustomerOwned(false);
                history.setCustomerRelated(dto.isCustomerRelated());
                // A ragged item gets no quality grade, unlike a return to stock.
                history.setQualityGrade(null);
                history.setChargeType(1); //1 is residual 2 is restocking                
                
                ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
            	dummyPLPC.setBillingMethod(1);
            	dummyPLPC.setCustomer(history.getCustomer());
            	dummyPLPC.setProduct(history.getProduct());
            	dummyPLPC.setSizeDefinition(history.getSizeDefinition());
            	// Unlike a return to stock, the price is always looked up here, so the percentage
            	// and amount use the real replacement price.
            	GenericPrice price = pdPrices.findPrice(3, dummyPLPC, currentDate, false);
                double replacePrice = 0;
                if (price != null){ 		
                    replacePrice = price.getPrice();		
                }
                history.setToBeChargePercentage(dto.getEnteredPercentage().getPercentage(replacePrice));
                history.setResidualValue(replacePrice);
                // The amount is based on the whole batch. For example, a price of 20 with 3 items
                // gives a base of 60.
                history.setAmount(dto.getEnteredPercentage().getAmount(replacePrice*items)); 
                Customer cust = pdCustomer.getCustomerInfo(dto.getCustomerID());
                if (settingOutOfCircHistOpn != 1 && cust.getScansOnDeliveryNote()<8){
                	 history.setPackingNoteID(-1L);
                }else{
                	 history.setPackingNoteID(-999L);//id equal to -999 means is closed for scanning
                }
                // Only one history record, the residual one, is written for a rag, with no
                // separate restocking record.
                pdOutOfCirculationHistory.create(history);

                //Variable Services Flow Starts here
                boolean hasVariableServices = AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES);
                if (hasVariableServices){
                	// true marks this as the rag flow, where return to stock passes false.
                	scanService.createRepairHistoryForVariableServices(true,history,history.isCustomerOwned());
                }
                //Variable Services Flow Ends here
                //if the item had a scheduled replacement then update the substitute quantity
                Iterator<NonUniqueItem> nonUniqueIterator = dto.getNonUniqueItems().iterator();
                NonUniqueItem nu;
                while( nonUniqueIterator.hasNext() ){
                    nu = nonUniqueIterator.next();
                    if (nu.getSubstituteWorkOrderLine()!=null){
                        pdWorkOrderLine.updateSubstituteQuantity(nu.getSubstituteWorkOrderLine().getID(), 1);	                	
                    }

                    // Items are removed only after the history is stored, because the history
                    // still reads the first item's issue date.
                    pdNonUniqueItem.remove(nu.getID());
                }
                //call the method for update the wearer budget transaction
                if(dto.isCreateWearerGarmBudgetTrans()){
                	createWearerBudgetTransaction(null, dto, wi.getFinishingMethod().getID());
                }
                pdWearerInventory.updateWearerInventoryForReturnToStockNonUnique(nonunique.getWearerInventory().getID(), freeItems , items, replaced, creditReturn, returnDecreaseMax , dto.getAction() == 2);
            }
    /**
     * Issues a non-pool unique item.
     */
    public ArrayList issueNonPoolUniqueItem(boolean issueDirect, WearerInventory wearerInventory, Product product,
                                            SizeDefinition sizeDef, FinishingMethod finishingMethod,
                                            WearerEmployment wearerEmployment, long workOrderID,
                                            BusinessUnit processBusinessUnit, Date deliveryDate, Route route,
                                            int startRentFrom, Date startDateFullRent, Date endDateFullRent,
                                            ReasonCode reasonCode, Date flagStartDate, Supplier supplier, Currency currency,
                                            Customer customerRelated, boolean itemWillBeSold, boolean itemFreeOfCharge,
                                            QualityGrade qualityGrade, QualityGrade requestedGrade, int garmSeqNo,
                                            boolean issueFromStock, UniqueItemNonPool uniqueItem, List modifications,
                                            List emblems, long codeLabelLayoutID, long nameLabelLayoutID,
                                            long codeLabelPrinterID, long nameLabelPrinterID,
                                            boolean issueFromUniqueStock, boolean issueAsLeaseItem,
                                            double replacementPrice, boolean putMissingFlag, Date missingFlagDate,
                                            String missingFlagRemark, SubstituteProduct substProduct,
                                            SubstituteSize substSize, WorkOrderLine workOrderLine,
                                            boolean issueCustomerOwned, boolean updateUniqueItemsProductSize,
                                            boolean calledFromDirectIssue, List uiFlagMissingModifications,
                                            int optionSelected, long stopID, DTONumber2 dtoPhaseInQty,
                                            List<QualityGrade> cachedQG) throws ServerArchipelException {

        // Delegates with calledFromReceiveItemsFromPO false, no purchase order line and no
        // preloaded product list per customer, so the product list is looked up during the issue.
        return issueNonPoolUniqueItem(issueDirect, wearerInventory, product, sizeDef, finishingMethod, wearerEmployment,
                workOrderID, processBusinessUnit, deliveryDate, route,
                startRentFrom, startDateFullRent, endDateFullRent, reasonCode, flagStartDate, supplier, currency,
                customerRelated,
                itemWillBeSold, itemFreeOfCharge, qualityGrade, requestedGrade, garmSeqNo,
                issueFromStock, uniqueItem, modifications, emblems, codeLabelLayoutID, nameLabelLayoutID,
                codeLabelPrinterID, nameLabelPrinterID,
                issueFromUniqueStock, false, null, issueAsLeaseItem, replacementPrice, putMissingFlag, missingFlagDate, missingFlagRemark,
                substProduct, substSize, workOrderLine, issueCustomerOwned, updateUniqueItemsProductSize,
                calledFromDirectIssue, uiFlagMissingModifications,
                optionSelected, stopID, dtoPhaseInQty,null, cachedQG);
    }

    /**
     * Issues a non-pool unique item.
     */
    public ArrayList issueNonPoolUniqueItem(boolean issueDirect, WearerInventory wearerInventory, Product product,
                                            SizeDefinition sizeDef, FinishingMethod finishingMethod,
                                            WearerEmployment wearerEmployment, long workOrderID,
                                            BusinessUnit processBusinessUnit, Date deliveryDate, Route route,
                                            int startRentFrom, Date startDateFullRent, Date endDateFullRent,
                                            ReasonCode reasonCode, Date flagStartDate, Supplier supplier, Currency currency,
                                            Customer customerRelated, boolean itemWillBeSold, boolean itemFreeOfCharge,
                                            QualityGrade qualityGrade, QualityGrade requestedGrade, int garmSeqNo,
                                            boolean issueFromStock, UniqueItemNonPool uniqueItem, List modifications,
                                            List emblems, long codeLabelLayoutID, long nameLabelLayoutID,
                                            long codeLabelPrinterID, long nameLabelPrinterID, boolean issueFromUniqueStock,
                                            boolean calledFromReceiveItemsFromPO, PurchaseOrderLine purchaseOrderLine,
                                            boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag,
                                            Date missingFlagDate, String missingFlagRemark, SubstituteProduct substProduct,
                                            SubstituteSize substSize, WorkOrderLine workOrderLine,
                                            boolean issueCustomerOwned, boolean updateUniqueItemsProductSize,
                                            boolean calledFromDirectIssue, List uiFlagMissingModifications,
                                            int optionSelected, long stopID, DTONumber2 dtoPhaseInQty,
                                            ProductListPerCustomer plpc,
                                            List<QualityGrade> listQG) throws ServerArchipelException {

        long workOrderLineID = -1;
        long webServiceTransactionID = -1;
        boolean createWebServiceTransactionForProductSizChange = false;

        // Zero means no option was passed, so the plant setting UPDATEGRADEUPONISSUE is read; if
        // that read fails, the value stays 0 and only the log records it.
        if (optionSelected == 0) {
            try {
                optionSelected = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "UPDATEGRADEUPONISSUE");
            }
            catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }

        if (workOrderLine != null) {
            workOrderLineID = workOrderLine.getID();
        }

        boolean scanByRoute = isScanByRoute();
        long qg_id = qualityGrade.getID();
        // The grade is resolved from listQG first; a miss loads it and appends it to listQG, so
        // the caller's list grows and later calls in the same batch reuse the loaded grade. listQG
        // must therefore be non-null and mutable.
        Optional<QualityGrade> qgOptional = listQG.stream().filter(q -> q.getID() == qg_id).findFirst();
        if(qgOptional.isPresent()) {
            qualityGrade = qgOptional.get();
        } else {
            pdQualityGrade.loadInfo(qualityGrade);
            listQG.add(qualityGrade);
        }

        Timestamp now = new Timestamp(System.currentTimeMillis());
        Date today = new Date(System.currentTimeMillis());
        Flag flagFreeOfCharge = getAutomaticFlag(5);
        Flag flagMissingEmblem = getAutomaticFlag(11);
        Flag flagSubstitute = getAutomaticFlag(12);
        UniqueItemNonPool oldUniqueItem = null;

        // When a phase-in quantity is given, its ID names the wearer inventory whose product, size
        // and finishing method IDs drive the requested size and finishing method further down.
        WearerInventory phasedInWI = dtoPhaseInQty != null ? new WearerInventory(dtoPhaseInQty.getID()) : null;
        if (phasedInWI != null) {
            pdWearerInventory.loadProdSizeFmIDs(phasedInWI);
        }


        // An ID above zero means an existing item is being reissued. Its stored state is loaded
        // before any setter runs, because oldUniqueItem is the reference for the product, size,
        // stock and residual value decisions below.
        if (uniqueItem.getID() > 0) {
            oldUniqueItem = new UniqueItemNonPool(uniqueItem.getID());
            try {
                pdUniqueItem.load(oldUniqueItem);
                uniqueItem.setSecondaryID(oldUniqueItem.getSecondaryID());
                pdUniqueItem.updateSecondaryIDBU(uniqueItem.getID(), processBusinessUnit.getID());
            }
            catch (NoDataFoundException ndfe) {
                // A positive ID with no stored row stops the issue here, before anything is
                // written.
                throw new ServerArchipelException(res.getString("msgUniqueItemNotFound"));
            }
        }

        uniqueItem.setBusinessUnit(processBusinessUnit);
        uniqueItem.setIdCodeSequenceNumber(1);
        // The previous status must be captured before the status is overwritten below.
        uniqueItem.setPrevStatus(uniqueItem.getStatus());

        uniqueItem.setStartRentFrom(startRentFrom);
        // Outside a plant process, start-rent options 1 and 5 give status 20 and every other
        // option gives 30. Inside a plant process, the status is always 20.
        if (plantProcess == null) {
            uniqueItem.setStatus(getStatus(startRentFrom == 1 || startRentFrom == 5 ? "20" : "30"));
        } else {
            uniqueItem.setStatus(getStatus("20"));
        }
        uniqueItem.setStatusChangeDate(now);


        if (plantProcess == null) {
            uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
        } else {
            uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 23, getSession().getLocale())));
        }
        uniqueItem.setStayChangeDate(now);
        uniqueItem.setPlannedDeliveryDate(deliveryDate);
        uniqueItem.setLastInScanDate(null);
        uniqueItem.setLastOutScanDate(null);
        uniqueItem.setLastScanDate(now);
        uniqueItem.setItemInfoUpdateDate(today);


        SizeDefinition originalRequestedSize = phasedInWI == null ? sizeDef : phasedInWI.getSizeDefinition();
        // The requested size counts as an alternative only for an existing item whose stored size
        // is registered as an alternative for it. In that case the stored size is not kept, and
        // the requested size is written instead.
        boolean alternativeSize = oldUniqueItem != null && pdAlternativeSizeDefinition.isAlternativeForSize(oldUniqueItem.getSizeDefinition().getID(), originalRequestedSize.getID());

        // Product precedence: substitute product, then the stored product of an existing item (or
        // the requested product when updateUniqueItemsProductSize is set), then the requested
        // product. With a phase-in quantity on a new item, the product already on uniqueItem is
        // left unchanged.
        if (substProduct != null) {
            uniqueItem.setProduct(substProduct.getProduct());
            createWebServiceTransactionForProductSizChange = true;
        } else if (oldUniqueItem != null) {
            uniqueItem.setProduct(updateUniqueItemsProductSize ? product : oldUniqueItem.getProduct());
        }

        //we have to keep the original product set on uniqueItem
        else if(dtoPhaseInQty == null) {
            uniqueItem.setProduct(product);
        }

        // Size follows the same precedence as product, except that an alternative size bypasses
        // the substitute and stored sizes and writes the requested size.
        if (substSize != null && !alternativeSize) {
            uniqueItem.setSizeDefinition(substSize.getSize());
            createWebServiceTransactionForProductSizChange = true;
        } else if (oldUniqueItem != null && !alternativeSize) {
            uniqueItem.setSizeDefinition(updateUniqueItemsProductSize ? sizeDef : oldUniqueItem.getSizeDefinition());
        }

        //we have to keep the original sizeDef set on uniqueItem
        else if(dtoPhaseInQty == null || alternativeSize) {
            uniqueItem.setSizeDefinition(originalRequestedSize);
        }

        // A positive Number2 on the phase-in DTO overrides the passed finishing method with that
        // ID.
        uniqueItem.setFinishingMethod(dtoPhaseInQty != null && dtoPhaseInQty.getNumber2() > 0 ? new FinishingMethod(dtoPhaseInQty.getNumber2()) : finishingMethod);

        uniqueItem.setPoolItem(2);
        // Captured before the customer-owned flag is overwritten. For a new item (ID -1) it equals
        // the requested flag; for an existing item it is the prior stored value. It later decides
        // the garment sales status.
        boolean saveCOGUnique = uniqueItem.getID() == -1 ? issueCustomerOwned : uniqueItem.isCustomerOwned();
        uniqueItem.setCustomerOwned(issueCustomerOwned);

        uniqueItem.setRelatedCustomer(customerRelated);
        uniqueItem.setDeliveryFromStock(true);
        uniqueItem.setStartRentFrom(startRentFrom);

        StockRoom stockRoom = null;

        //set the fixed info purchase date
        if (uniqueItem.getUniqueItemFixedInfo() == null) {
            uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo());
        }
        uniqueItem.getUniqueItemFixedInfo().setPurchaseDate(today);
        uniqueItem.getUniqueItemFixedInfo().setLossChargeInvoiceLine(new InvoiceLineProduct(0));
        uniqueItem.getUniqueItemFixedInfo().setLossChargeDate(null);

        boolean isFirstIssue = false;
        // The first issue date is written only once. Option 4 uses the full-rent start date.
        // Status 30 leaves it unset, so a later issue with another status still counts as the
        // first issue. Option 5 uses the full-rent start date, and any other option uses today.
        if (uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
            isFirstIssue = true;
            if (startRentFrom == 4) {
                uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(startDateFullRent);
            } else if (!uniqueItem.getStatus().getCode().equals("30")) {
                if (startRentFrom == 5) {
                    uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(startDateFullRent);
                } else {
                    uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(today);
                }
            }
        }

        // The last issue date is rewritten on every issue. Option 4 takes precedence even for
        // status 30; otherwise status 30 clears the date.
        if (startRentFrom == 4) {
            uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(startDateFullRent);
        } else if (uniqueItem.getStatus().getCode().equals("30")) {
            uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(null);
        } else if (startRentFrom == 5) {
            uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(startDateFullRent);
        } else {
            uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(today);
        }

        // Status 30 does not count as an issue, so the issue counter and the days-in-stock figure
        // are left unchanged.
        if (!uniqueItem.getStatus().getCode().equals("30")) {
            uniqueItem.getUniqueItemFixedInfo().setNumberOfIssues(uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() + 1);
        }

        uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(endDateFullRent);
        if (substSize != null && substSize.getQualityGrade() != null) {
            uniqueItem.getUniqueItemFixedInfo().setQualityGrade(substSize.getQualityGrade());
        } else if (optionSelected == 2 || uniqueItem.getUniqueItemFixedInfo().getQualityGrade() == null) {
            uniqueItem.getUniqueItemFixedInfo().setQualityGrade(qualityGrade);
        }

        if (!uniqueItem.getStatus().getCode().equals("30")) {
            // Example: 12 days from the previous issue plus 30 days between the last on-stock date
            // and today gives 42.
            uniqueItem.getUniqueItemFixedInfo().setDaysInStockPrevious(uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSDateUtils.getNoDaysInBetween(uniqueItem.getUniqueItemFixedInfo().getLastOnStockDate(), today));
        }
        uniqueItem.getUniqueItemFixedInfo().setSupplier(supplier);
        uniqueItem.getUniqueItemFixedInfo().setCurrency(currency);
        if (uniqueItem.getID() == -1) {
            uniqueItem.getUniqueItemFixedInfo().setPurchasePrice(0);
        }
        // When receiving from a purchase order, the order's supplier, currency and price replace
        // the values passed in. The supplier and currency are replaced only if the line has a
        // header.
        if (calledFromReceiveItemsFromPO && purchaseOrderLine != null) {
            if (purchaseOrderLine.getPurchaseOrderHeader() != null) {
                uniqueItem.getUniqueItemFixedInfo().setSupplier(purchaseOrderLine.getPurchaseOrderHeader().getSupplier());
                uniqueItem.getUniqueItemFixedInfo().setCurrency(purchaseOrderLine.getPurchaseOrderHeader().getCurrency());
            }
            uniqueItem.getUniqueItemFixedInfo().setPurchasePrice(purchaseOrderLine.getPurchasePrice());
        }
        uniqueItem.getUniqueItemFixedInfo().setReasonCode(reasonCode);

        // The stock room is read from the stored location before the location is possibly cleared
        // below. It is then used for the stock reservation lookup and the issue history.
        if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
            pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
            stockRoom = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom();
        }

        int moveItemsIntoTransit = 0;
        // If the module or setting lookup fails, moveItemsIntoTransit stays 0. As a result, the
        // location is cleared.
        try {
            boolean hasPOSplitModule = AppServer.getInstance().hasModule(ABSModules.POSPLIT);
            boolean hasShipmentListModule = AppServer.getInstance().hasModule(ABSModules.SHIPMENTLIST);
            if (stockRoom != null && (hasPOSplitModule || hasShipmentListModule)) {
                moveItemsIntoTransit = (int) HelperService.getIDByCode("stockRoom", "stockRoom_ID", "MoveItemsIntoTransit", stockRoom.getID());
            }

        } catch (ServerArchipelException e) {
        }

        // The stock room location is kept only when the stock room is configured to move items
        // into transit (value 1).
        if (moveItemsIntoTransit != 1) {
            uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(null);
        }

        if (workOrderID != -1) {
            uniqueItem.getUniqueItemFixedInfo().setIssuedByWorkOrder(new WorkOrder(workOrderID));
        }
        uniqueItem.setGarmentSequenceNumber(garmSeqNo);
        uniqueItem.setWearerInventory(wearerInventory);
        uniqueItem.setWearerEmployment(wearerEmployment);
        uniqueItem.setFreeExtraGarment(itemFreeOfCharge);

        //manage flags
        if (itemFreeOfCharge) {
            //set free of charge flag
            if (flagFreeOfCharge != null) {
                UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagFreeOfCharge, flagStartDate, "");
                uniqueItemFlag.setDbFlag('I');
                // The flag list may be null on a fresh item, so each flag branch creates it before
                // adding. Flags marked 'I' are inserted when the item is persisted.
                if (uniqueItem.getAllUniqueItemFlags() == null) {
                    uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                }
                uniqueItem.getAllUniqueItemFlags().add(uniqueItemFlag);
            }
        }
        if (putMissingFlag) {
            //set missing emblem flag
            if (flagMissingEmblem != null) {
                UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagMissingEmblem, missingFlagDate, missingFlagRemark);
                uniqueItemFlag.setDbFlag('I');
                if (uniqueItem.getAllUniqueItemFlags() == null) {
                    uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                }
                uniqueItem.getAllUniqueItemFlags().add(uniqueItemFlag);
            }
        }
        if (substProduct != null) {
            if (flagSubstitute != null) {
                UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagSubstitute, null, "");
                // The substitute flag gets the maximum date as its start date instead of a given
                // date.
                uniqueItemFlag.setStartDate(ABSDateUtils.getABSMaxDate());
                uniqueItemFlag.setDbFlag('I');
                if (uniqueItem.getAllUniqueItemFlags() == null) {
                    uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                }
                uniqueItem.getAllUniqueItemFlags().add(uniqueItemFlag);
            }
        }

        if (uiFlagMissingModifications != null && !uiFlagMissingModifications.isEmpty()) {
            if (uniqueItem.getAllUniqueItemFlags() == null) {
                uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
            }
            uniqueItem.getAllUniqueItemFlags().addAll(uiFlagMissingModifications);
        }

        //route
        if (scanByRoute && plantProcess == null) {
            // The route record is built with the current item ID, which is -1 for a new item. The
            // real ID is set after create, before the route is saved.
            uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
            uniqueItem.getUniqueItemRoute().setPlannedOutDate(deliveryDate);
            if (route != null && route.getID() > 0) {
                uniqueItem.getUniqueItemRoute().setPlannedOutRoute(route);
            }

            // An explicit stop wins. Otherwise, with ROUTECONTROLCREATION 3 or 4, a missing route
            // control is created for the route and date, and the stop is taken from the wearer's
            // next delivery date.
            if (stopID > 0) {
                uniqueItem.getUniqueItemRoute().setPlannedOutStop(new Stop(stopID));
            } else {
                try {
                    //check setting ROUTECONTROLCREATION
                    long idPlant = HelperService.getIDByCode("BUSINESSUNIT", "BUSINESSUNIT_ID", "PLANT_ID", uniqueItem.getBusinessUnit().getID());

                    int settingRouteControl = AppServer.getInstance().getIntSettingValue(new Plant(idPlant), "ROUTECONTROLCREATION");
                    if (settingRouteControl == 3 || settingRouteControl == 4) {
                        RouteControl rc = null;
                        if (route != null) {
                            rc = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
                        }

                        if (route != null && route.getID() > 0 && rc == null) {
                            pdRoute.load(route); //load the plant for the route
                            PackingNoteGenerator packingNoteGenerator = Main.getBean(PackingNoteGenerator.class);
                            packingNoteGenerator.createNewRouteControl(route, deliveryDate, route.getPlant(), 1, true);
                        }

                        DTODeliveryDateWithRouteStop dtoDeliveryDateWithRouteStop = contractService.getNextDeliveryDateWithRouteStopFromWearer(ABSDateUtils.fromDateToLong(deliveryDate), wearerEmployment.getWearer().getCustomer().getID(), wearerEmployment.getDistributionPoint() != null && wearerEmployment.getDistributionPoint().getDepartment() != null ? wearerEmployment.getDistributionPoint().getDepartment().getID() : -1, 2, true, wearerEmployment.getWearer().getID(), -1, true);
                        if (dtoDeliveryDateWithRouteStop != null && dtoDeliveryDateWithRouteStop.getPlannedOutStopID() > 0) {
                            uniqueItem.getUniqueItemRoute().setPlannedOutStop(new Stop(dtoDeliveryDateWithRouteStop.getPlannedOutStopID()));
                        }

                    }
                } catch (ServerArchipelException exc) {
                    // Route lookup failures are only logged, so the issue continues without a
                    // planned stop.
                    ExceptionHandlerServer.addToLogOnly(ABSStringUtils.getPrintStackTrace(-1, 0));

                }
            }
        }


        uniqueItem.setAllUniqueItemModifications(modifications);

        if (issueAsLeaseItem) {
            //set the default values for lease weeks
            if (uniqueItem.getID() == -1 || uniqueItem.getLeaseWeeks() == null) {

                uniqueItem.setLeaseWeeks(0);
                uniqueItem.setReplacementPrice(replacementPrice);
                uniqueItem.setResidualValueAmount(replacementPrice);
                uniqueItem.setResidualValue(100.0);
            }
        } else {
            uniqueItem.setResidualValue(0);
        }


        //compute the residual value and the replacement price before the unique item is stored
        try {
            if (plpc == null) {
                plpc = scanService.getProductListPerCustomer(wearerEmployment.getWearer().getCustomer().getID(),
                        product.getID(),
                        sizeDef.getID(),
                        finishingMethod.getID(),
                        ABSDateUtils.fromDateToLong(deliveryDate));
            }

            // Billing method 5, or no product list found, zeroes the residual value. Any failure
            // in this block is only logged, so the item is still stored.
            if (plpc != null && plpc.getBillingMethod() != 5) {
                boolean hasResidualValueHistory = AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY);
                double replacementPrice1 = 0;
                double actualPrice = 0;
                if (hasResidualValueHistory) {

                    GenericPrice price = null;
                    price = pdPrices.findPrice(3, plpc, new Date(System.currentTimeMillis()), false);

                    if (price != null) {
                        actualPrice = price.getPrice();
                    }

                    // On a reissue, historical first-use and last-use prices that are still 0 are
                    // initialised with the current price before the actual replacement price is
                    // computed.
                    if (!isFirstIssue) {
                        if (uniqueItem.getUniqueItemFixedInfo().getHistReplacementPriceFirstUse() == 0) {
                            uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceFirstUse(actualPrice);
                        }
                        if (uniqueItem.getUniqueItemFixedInfo().getHistReplacementPriceLastUse() == 0) {
                            uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceLastUse(actualPrice);
                        }
                    }

                    replacementPrice1 = contractService.calculateActualReplacementPrice(plpc, uniqueItem.getUniqueItemFixedInfo());
                    ResidualValueScheme rvs = plpc.getResidualValueScheme();
                    // Replacement price types 1, 2 and 3 pick the current price, the historical
                    // first-use price, and the calculated actual price respectively. A first issue
                    // always uses the current price and starts at 100% residual value.
                    if (rvs != null && (rvs.getReplacementPriceType() == 1 || rvs.getReplacementPriceType() == 2 || rvs.getReplacementPriceType() == 3)) {
                        if (isFirstIssue) {
                            uniqueItem.setReplacementPrice(actualPrice);
                            uniqueItem.setResidualValueAmount(uniqueItem.getReplacementPrice());
                            uniqueItem.setResidualValue(100);
                        } else {
                            if (rvs.getReplacementPriceType() == 1) {
                                uniqueItem.setReplacementPrice(actualPrice);

                            } else if (rvs.getReplacementPriceType() == 2) {
                                uniqueItem.setReplacementPrice(uniqueItem.getUniqueItemFixedInfo().getHistReplacementPriceFirstUse());

                            } else if (rvs.getReplacementPriceType() == 3) {
                                uniqueItem.setReplacementPrice(replacementPrice1);
                            }

                            if (!isFirstIssue && plpc.getResetRvUponReissue() == 1) {
                                CustomerReissuePrice crprice = pdCustomerReissuePrice.getActualPrice(plpc.getID(), new Date(System.currentTimeMillis()));
                                if (crprice != null) {
                                    uniqueItem.setResidualValueAmount(crprice.getPrice() + uniqueItem.getResidualValueAmount());
                                }

                                if (uniqueItem.getReplacementPrice() != 0) {
                                    // Example: residual amount 30 with replacement price 40 gives
                                    // (long)(0.75 * 100) = 75. The fraction is truncated, and the
                                    // zero check avoids a division by zero.
                                    uniqueItem.setResidualValue((long) ((uniqueItem.getResidualValueAmount() / uniqueItem.getReplacementPrice()) * 100));
                                }
                            }
                        }
                    }

                    // The historical prices are updated after the replacement price is chosen, so
                    // that type 2 reads the value as it was before this issue.
                    if (isFirstIssue) {
                        uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceFirstUse(actualPrice);
                        uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceLastUse(actualPrice);
                    } else {
                        if (plpc.getResetRvUponReissue() == 0) {
                            uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceLastUse(replacementPrice1);
                        } else if (plpc.getResetRvUponReissue() == 1) {
                            uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceLastUse(replacementPrice1);
                        }
                    }
                }
            } else {
                uniqueItem.setResidualValue(0);
            }
        } catch (ServerArchipelException exc) {
            ExceptionHandlerServer.addToLogOnly(ABSStringUtils.getPrintStackTrace(-1, 0));
        }

        if (substProduct != null) {
            // For substitutes, the requested product and size are stored as the substitute fields,
            // while the item itself carries the substitute product and size set above.
            uniqueItem.setSubstituteProduct(product);
            createWebServiceTransactionForProductSizChange = true;

        }
        if (substSize != null) {
            uniqueItem.setSubstituteSizeDefinition(sizeDef);
            createWebServiceTransactionForProductSizChange = true;
        }


        // A new item is created, given its secondary ID, and recorded with an "A" web service
        // transaction. An existing item is restocked if its product or size changes and is then
        // stored with "U".
        if (uniqueItem.getID() == -1) {
            updateUniqueItemPurchaseInfoForIssueNonPoolItem(issueDirect, workOrderID, uniqueItem, workOrderLineID, stockRoom);
            long newID = pdUniqueItem.create(uniqueItem);
            uniqueItem.updateSystemUserAndTimestampFromPOUpdateInfo(PersistenceDelegate.getPOUpdateInfo("UNIQUEITEM", uniqueItem.getID()));
            if (uniqueItem.getSecondaryID() != null && !uniqueItem.getSecondaryID().isEmpty()) {
                pdUniqueItem.addSecondaryID(newID, uniqueItem.getSecondaryID(), uniqueItem.getPrimaryID(), uniqueItem.getBusinessUnit().getID());
            }
            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "A", -1);
        } else {

            if (updateUniqueItemsProductSize) {
                try {
                    // Stock is adjusted against the stored item before it is overwritten. A
                    // failure here goes to the exception handler and the store still proceeds.
                    scanService.updateStockWhenChangingUniqueItem(uniqueItem, oldUniqueItem);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }

            uniqueItem.setLastWearerEmploymentLink(null);
            uniqueItem.setReplacementWorkOrder(null);

            updateUniqueItemPurchaseInfoForIssueNonPoolItem(issueDirect, workOrderID, uniqueItem, workOrderLineID, stockRoom);
            pdUniqueItem.store(uniqueItem);
            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);

        }
        //route
        if (scanByRoute && plantProcess == null) {
            // The route record is saved only after create or store, so it gets the item's real ID.
            uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
            pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
        }

        // Plant processes always use transaction type 28, regardless of the computed type.
        long transactionTypeID = getTransactionTypeID(issueDirect || calledFromDirectIssue, workOrderID == -1, uniqueItem.getStatus().getCode());
        if (plantProcess != null) {
            transactionTypeID = 28L;
        }

        Scan scan = null;
        if (plantProcess == null) {
            scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
        } else {
            scan = uniqueItem.makeScan(null, transactionTypeID);
            scan.setBusinessUnit(processBusinessUnit);
        }


        if (scanByRoute && route != null && route.getID() > 0) {
            scan.setRoute(route);
        }

        // The scan is stamped one second ahead, so it sorts after the scan timestamps taken at the
        // start of this call.
        scan.setScanTimestamp(new java.sql.Timestamp(System.currentTimeMillis() + 1000));

        pdScan.create(scan);

        // The first web service transaction is linked to this scan. A product or size change then
        // adds a further "U" transaction after it.
        pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());
        if (createWebServiceTransactionForProductSizChange) {
            pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);
        }

        IssueHistory issueHistory = null;
        if (issueFromUniqueStock) {
            if (plantProcess == null) {
                // The issue date is passed only for status 20. A flat-rated customer's issue that
                // is not the first for this employment gets status 1.
                issueHistory = uniqueItem.makeIssueHistory(getSession().toUserSession(), uniqueItem.getStatus().getCode().equals("20") ? today : null, uniqueItem.getCustomer(), requestedGrade.getID(), itemFreeOfCharge);

                if (issueHistory.getIssueStatus() == 0 && wearerEmployment.getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge()) {
                    boolean firstIssue = isFirstIssuePerEmployment(wearerEmployment.getID());
                    if (!firstIssue) {
                        issueHistory.setIssueStatus(1);
                    }
                }
            } else {
                issueHistory = uniqueItem.makeIssueHistory(null, uniqueItem.getStatus().getCode().equals("20") ? today : null, uniqueItem.getCustomer(), requestedGrade.getID(), itemFreeOfCharge);
                issueHistory.setProcessBusinessUnit(processBusinessUnit);
                // In a plant process, the issue history uses the plant's first workstation code
                // and is always given status 1.
                String importGDWorkstation = pdWorkstation.getFirstWorkstationCode(plantProcess.getPlant().getID());
                issueHistory.setWorkstationCode(importGDWorkstation);
                issueHistory.setIssueStatus(1);
            }
            issueHistory.setWearerEmployment(wearerEmployment);
            issueHistory.setDistributionPoint(wearerEmployment.getDistributionPoint());
            issueHistory.setStockRoom(stockRoom);
            // A purchase order receipt takes the stock room from the order header in place of the
            // location's stock room.
            if (calledFromReceiveItemsFromPO && purchaseOrderLine != null && purchaseOrderLine.getPurchaseOrderHeader() != null) {
                issueHistory.setStockRoom(purchaseOrderLine.getPurchaseOrderHeader().getStockRoom());
            }

            if (substProduct != null) {
                issueHistory.setSubstituteProduct(product);
            }
            if (sizeDef != null) {
                issueHistory.setSubstituteSizeDefinition(sizeDef);
            }

            issueHistory.setWorkOrder(workOrderID != -1 ? new WorkOrder(workOrderID) : null);

            if (issueHistory.getCustomer() != null) {
                issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(issueHistory.getCustomer().getID(), issueHistory.getProduct().getID(), true, false));
            }

            setIssueHistoryExchangeChargeStatus(issueHistory, workOrderID, wearerEmployment);

            if (issueDirect) {
                issueHistory.setOriginalGrade(oldUniqueItem != null && oldUniqueItem.getUniqueItemFixedInfo() != null ? oldUniqueItem.getUniqueItemFixedInfo().getQualityGrade() : null);
                issueHistory.setOriginalStockDefPerItem(null);
                issueHistory.setStockRoomLocation(null);
                issueHistory.setFromNonUniqueStock(false);
            } else {
                if (uniqueItem != null && uniqueItem.getUniqueItemFixedInfo() != null) {

                    // The stock location comes from the stored item, loading its fixed info if the
                    // location is not present. With no stock room, srl must be non-null, or the
                    // reservation lookup fails.
                    StockRoomLocation srl = oldUniqueItem != null && oldUniqueItem.getUniqueItemFixedInfo() != null ? oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() : null;
                    if (srl == null && oldUniqueItem != null && oldUniqueItem.getUniqueItemFixedInfo() != null) {
                        pdUniqueItemFixedInfo.loadInfo(oldUniqueItem.getUniqueItemFixedInfo());
                        srl = oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
                    }

                    StockReservationPerGrade srg = null;
                    try {
                        srg = pdStockReservationPerGrade.getStockReservationPerGrade(
                                stockRoom != null ? stockRoom.getID() : srl.getStockRoom().getID(),
                                uniqueItem.getProduct().getID(),
                                uniqueItem.getSizeDefinition().getID(),
                                uniqueItem.isCustomerOwned(),
                                customerRelated == null ? -1 : customerRelated.getID(),
                                uniqueItem.getUniqueItemFixedInfo().getQualityGrade() != null ?
                                        uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID()
                                        : qualityGrade.getID());
                    } catch (ServerArchipelException sae) {
                        // A reservation lookup failure is only logged, and the original grade and
                        // stock definition are left null.
                        ExceptionHandlerServer.handleWithLogOnly(sae, "ERR-issueNonPoolUniqueItem-srg:" + sae.getMessage());
                    }
                    issueHistory.setOriginalGrade(srg != null ? srg.getQualityGrade() : null);
                    issueHistory.setOriginalStockDefPerItem(srg != null ? srg.getStockDefinitionPerItem() : null);
                    issueHistory.setStockRoomLocation(srl);
                    issueHistory.setFromNonUniqueStock(false);

                }
            }
            pdIssueHistory.create(issueHistory);

            updateUIEmblems(emblems, uniqueItem, uniqueItem.getProduct(), issueHistory, uniqueItem.getCustomer(), wearerEmployment.getDistributionPoint(), wearerEmployment, reasonCode, computeEmblemHistoryStatus(itemFreeOfCharge, uniqueItem.getCustomer()), 1, workOrderLineID);


            if (itemWillBeSold) {
                double resValue = 0.00;
                if (issueFromStock) {
                    // The residual value is determined only when issuing from stock; otherwise,
                    // the sale is recorded with 0.
                    ArrayList normValueAndResValue = determineResidualValue(uniqueItem, new Date(System.currentTimeMillis())); //use the system date
                    resValue = (Double) normValueAndResValue.get(1);
                }
                int status = 0;
                // Customer-owned status is taken from before the update. A customer-owned item not
                // issued directly gets sales status 1.
                if (saveCOGUnique && !issueDirect) //customer-owned item not issued directly is still to be processed
                {
                    status = 1;
                }
                createGarmentSalesHistory(uniqueItem, uniqueItem.getCustomer(), wearerEmployment.getDistributionPoint().getDepartment(), wearerEmployment.getDistributionPoint(), wearerEmployment, uniqueItem.getProduct(), uniqueItem.getSizeDefinition(), requestedGrade, customerRelated != null, 1, resValue, calledFromReceiveItemsFromPO && purchaseOrderLine != null ? purchaseOrderLine.getPurchaseOrderHeader().getStockRoom() : stockRoom, workOrderLine, status, reasonCode);
            }
        }

        //create the garment dispenser transaction

        if (wearerEmployment.getGarmentDispenser() != null && plantProcess == null && substProduct == null) {
            long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale());
            if (uniqueItem.getSizeDefinition() != null) {
                String sizeDefinitionLegacySizeCode = (String) HelperService.getObjectByCode("sizedefinition", "legacysizecode", 1, new String[]{"sizedefinition_id"}, new Long[]{uniqueItem.getSizeDefinition().getID()});
                uniqueItem.getSizeDefinition().setLegacySizeCode(sizeDefinitionLegacySizeCode);
            }

            GDTransaction gdTransaction = uniqueItem.makeGDTransactionForIssue(gdTransactionStatusID);
            gdTransaction.setPersonalizedItem(wearerInventory.isPersonalizedGarment());
            gdTransaction.setDummyForPool(wearerEmployment.getWearer().isDummyForPool());
            gdTransaction.setSecondaryID(uniqueItem.getSecondaryID());
            gdTransaction.setAdminNr(wearerEmployment.getWearer().getCustomerEmployeeNumber());
            gdTransaction.setWearerName(wearerEmployment.getWearer().getFullName());
            gdTransaction.setCustomerOwned(uniqueItem.isCustomerOwned());
            pdGDTransaction.create(gdTransaction);

        }


        // Repair history rows are created only for customers with variable services, one per
        // repair type linked to the given modifications. Amount is 0, and quantity and minutes
        // come from the repair type defaults.
        if (uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getVariableServices() != 0) {
            if (modifications != null && !modifications.isEmpty()) { //there are modifications
                List modificationsRepair = pdModification.getModificationRepair(modifications, uniqueItem.isCustomerOwned());
                for (int j = 0; j < modificationsRepair.size(); j++) {
                    RepairHistory rh = new RepairHistory();
                    RepairType repair = (RepairType) modificationsRepair.get(j);
                    rh.setRepairType(repair);
                    rh.setCustomer(uniqueItem.getCustomer());
                    rh.setDistributionPoint(wearerEmployment.getDistributionPoint());
                    rh.setWearerEmployment(wearerEmployment);
                    rh.setProduct(uniqueItem.getProduct());
                    rh.setUniqueItem(uniqueItem);

                    rh.setRepairDate(now);
                    rh.setYear(ABSDateUtils.getYearNumber(today));
                    rh.setWeek(ABSDateUtils.getWeekNumber(today));
                    rh.setDay(ABSDateUtils.getDayOfMonth(today));
                    rh.setBusinessUnit((getSession().getCurrentBusinessUnit()));
                    rh.setPrimaryID(uniqueItem.getPrimaryID());
                    rh.setAmount(0);
                    rh.setQuantity(repair.getDefaultFor());
                    rh.setMinutes(repair.getDefaultTime());
                    rh.setCustomerOwned(uniqueItem.isCustomerOwned());
                    rh.setStatus(scanService.computeRepairHistoryStatus(uniqueItem.getCustomer().getVariableServices(), uniqueItem.getUniqueItemFixedInfo().getReasonCode()));
                    pdRepairHistory.create(rh);
                }
            }
        }

        BusinessUnit invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(), uniqueItem.getProduct().getID());

        // A copy of the employment is taken before printing and put back on the item afterwards,
        // so the label printing calls cannot change the employment the item ends up with.
        WearerEmployment savWearerEmployment = (WearerEmployment) wearerEmployment.makeCopy();
        ArrayList valuesToReturn = new ArrayList();

        try {
            // A printer or layout ID of -1 disables that label. Print failures are only logged, so
            // the issue itself is not undone.
            if ((codeLabelPrinterID != -1) && (codeLabelLayoutID != -1)) {
                IPrintQueue printQueue = applicationAccessService.createPrinterQueueRecord(uniqueItem, 1, codeLabelPrinterID, codeLabelLayoutID, 1, today, garmSeqNo, false);
                valuesToReturn.add(printQueue);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Code Label not printed when issuing unique item " + uniqueItem.getPrimaryID());
        }

        try {
            if ((nameLabelPrinterID != -1) && (nameLabelLayoutID != -1)) {
                // A name label needs an invoice business unit. If none is found, the label is
                // skipped with a log entry.
                if (invoiceBU != null) {
                    invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(), uniqueItem.getProduct().getID(), true, false);
                    IPrintQueue printQueue = applicationAccessService.createPrinterQueueRecord(uniqueItem, 2, nameLabelPrinterID, nameLabelLayoutID, 1, today, garmSeqNo, invoiceBU, false);
                    valuesToReturn.add(printQueue);
                } else {
                    ExceptionHandlerServer.addToLog("Name Label not printed when issuing unique item " + uniqueItem.getPrimaryID() + "; no invoiceBU found for customer/product!");
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Name Label not printed when issuing unique item " + uniqueItem.getPrimaryID());
        }
        uniqueItem.setWearerEmployment(savWearerEmployment);//keep the initial wearer employment

        ragSmartBarcodeMBYOLinkedToThisItem(uniqueItem.getCustomer().getID(), uniqueItem.getWearerInventory().getID());

        // The returned list holds only the print queue records created, so it is empty when no
        // labels were queued.
        return valuesToReturn;

    }
	/**
	 * Chooses where the purchase price and supplier info on the item's fixed info come from, using
	 * the item's state, the work order and the FIFO valuation. Does nothing at all when advanced
	 * purchasing is active.
	 */
	public void updateUniqueItemPurchaseInfoForIssueNonPoolItem(boolean issueDirect, long workOrderID, UniqueItemNonPool uniqueItem, long workOrderLineID, StockRoom stockRoom) throws ServerArchipelException {
		
		if (AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING)) return;
		UniqueItemFixedInfo uniqueItemFixedInfo = uniqueItem.getUniqueItemFixedInfo();
		// stock valuation method 1 is FIFO
		boolean isFIFO = AppServer.getInstance().hasModule(ABSModules.FIFOVALUATION) &&
				uniqueItem.getProduct().isRecordPassiveStock() && 
				uniqueItemFixedInfo.getQualityGrade().getStockValuationMethod() == 1;

		// Without a work order the given stock room is used, or -1 when none is given.
		long stockRoomID = stockRoom != null?stockRoom.getID():-1;
		
		// With a work order, an existing FIFO item looks up by -1 and every other item looks up by
		// the work order's processing stock room, whatever stock room was passed in.
		if (workOrderID > 0)
			stockRoomID = uniqueItem.getID() > 0 && isFIFO?-1:pdWorkOrder.getProcessingStockroom(workOrderID);
		
		try {
		 // pick the purchase info source from item state, work order and valuation method
		 if (uniqueItem.getID() == -1 && (workOrderID == -1 && (isFIFO || uniqueItemFixedInfo.getPurchasePrice() <= 0.0D) || workOrderID > 0 && isFIFO && issueDirect) || uniqueItem.getID() > 0 && !isFIFO && workOrderID == -1 && uniqueItemFixedInfo.getPurchasePrice() <= 0.0D) {
			 pdUniqueItemFixedInfo.getDefaultSupplierPurchaseInfo(uniqueItemFixedInfo, stockRoomID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), new Date(System.currentTimeMillis()));
		 } else if (workOrderID > 0L && !isFIFO && uniqueItemFixedInfo.getPurchasePrice() <= 0.0D) {
			 // workorder for non-fifo if PP=0
			  pdUniqueItemFixedInfo.getPurchaseInfoDirectViaWOL(uniqueItemFixedInfo, workOrderLineID, new Date(System.currentTimeMillis()));
		 } else if (uniqueItem.getID() == -1 && workOrderID > 0L && isFIFO && !issueDirect) {
			 // A new FIFO item issued through a work order but not directly takes the oldest FIFO
			 // purchase for its product, size and quality grade in the stock room.
			 pdUniqueItemFixedInfo.getOldestFIFOPurchaseInfo(uniqueItemFixedInfo, stockRoomID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItemFixedInfo.getQualityGrade().getID(), new Date(System.currentTimeMillis()));
		 } else if (uniqueItem.getID() > 0L && isFIFO){
			  // An existing FIFO item takes its purchase info from the work order that issued it.
			  // Here stockRoomID is -1 when a work order was given.
			  pdUniqueItemFixedInfo.getFIFOPurchaseInfoViaWO(uniqueItemFixedInfo, stockRoomID, uniqueItemFixedInfo.getIssuedByWorkOrder().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItemFixedInfo.getQualityGrade().getID(), new Date(System.currentTimeMillis()));
		  }

		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Sets the exchange charge status. Code 1 is used without the module, without a work order,
	 * when a COG item was already replaced by this work order, or when the work order is not a
	 * replacement. Otherwise codes 6 and 0 come from the customer's exchange charge setting.
	 */
	public void setIssueHistoryExchangeChargeStatus(IssueHistory issueHistory, long workOrderID, WearerEmployment wearerEmployment) throws ServerArchipelException{
		if(AppServer.getInstance().hasModule(ABSModules.GARMENTEXCHANGECHARGE) && workOrderID > 0){
			boolean existCOGReplaced = pdWorkOrder.existsCOGItemReplacedByWorkOrder(workOrderID, wearerEmployment.getID());
			boolean isWOForReplacement = pdWorkOrder.isReplacementWorkOrder(workOrderID);

			if(existCOGReplaced || !isWOForReplacement)
				issueHistory.setExchangeChargeStatus((byte) 1);
			else if (!pdCustomerExtraInfo.isCustomerUsingExchangeCharge(issueHistory.getCustomer().getID())) {
				// customer does not use exchange charge
				issueHistory.setExchangeChargeStatus((byte) 6);
			} else {
				// customer uses exchange charge
				issueHistory.setExchangeChargeStatus((byte) 0);
			}
		} else{
			 issueHistory.setExchangeChargeStatus((byte) 1);
		}
	}

	/**
	 * Rags the MBYO smart barcode linked to one wearer inventory. This runs only with the buyout
	 * charge and smart barcode modules, a customer using the buyout charge, and the plant setting
	 * DETERMINESTARTRENT equal to 0.
	 */
	public void ragSmartBarcodeMBYOLinkedToThisItem(long customerID, long wearerInventoryID) throws ServerArchipelException{
		long plantID = (getSession().getCurrentBusinessUnit()).getPlant().getID();
		// The automatic flags 4, 7 and 16 for the plant are read once and passed to the rag call.
		List<Flag> flagsFromCache = Arrays.asList(AppServer.getInstance().getAutoFlag(4, plantID),
				AppServer.getInstance().getAutoFlag(7, plantID),
				AppServer.getInstance().getAutoFlag(16, plantID));

		if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) && pdCustomerExtraInfo.isCustomerUsingMerchandiseBuyoutCharge(customerID) && AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES) &&
				AppServer.getInstance().getIntSettingValue((getSession().getCurrentBusinessUnit()).getPlant(), "DETERMINESTARTRENT") == 0) {

			SelectionCriteria sc = new SelectionCriteria();
			ReasonCode reasonCodeProcessLostItems = null;

			try {
				// The first reason code marked for processing lost items is used. When the list is
				// empty, get(0) throws, the error is only logged, and null is passed on.
				sc.addCondition("processlostitems", SelectionCriteria.EQUAL, "Y", 9);
				List<ReasonCode> list = pdReasonCode.getCollection(sc);
				reasonCodeProcessLostItems = list.get(0);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgReasonCodeLost"));
			}

			RagReason ragReasonProcessLostItems = null;
			try {
				// The same criteria object is reused, so its conditions must be cleared before the
				// rag reason query.
				sc.resetConditions();
				sc.addCondition("PROCESSLOSTITEMS", SelectionCriteria.EQUAL, "Y", 9);
				List<RagReason> list = pdRagReason.getCollection(sc);
				ragReasonProcessLostItems = list.get(0);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgReasonRagLost"));
			}

			// rag only the smart barcode linked to this wearer inventory
			long smartBarcodeID = pdUniqueItem.getSmartBarcodeMBYOForRagging(reasonCodeProcessLostItems, ragReasonProcessLostItems, wearerInventoryID);
			// An ID of 0 or below means no smart barcode is linked, so nothing is ragged.
			if (smartBarcodeID > 0) {
				UniqueItemNonPool smartBarcode = new UniqueItemNonPool(smartBarcodeID);
				pdUniqueItem.ragUniqueItem(smartBarcode, reasonCodeProcessLostItems, ragReasonProcessLostItems, this, false, flagsFromCache);
			}
		}
	}

	/**
	 * Creates a non-unique item for the wearer inventory and queues its code and name labels. It
	 * returns the printer queue records that were created, which may be an empty list.
	 */
	public ArrayList issueNonPoolNonUniqueItem(WearerInventory wearerInventory, WearerEmployment wearerEmployment,
                                               Date startDateFullRent, Date flagStartDate, ReasonCode reasonCode, boolean itemFreeOfCharge, int garmSeqNo,
                                               long codeLabelLayoutID, long nameLabelLayoutID, long codeLabelPrinterID, long nameLabelPrinterID,
                                               boolean putMissingFlag, Date missingFlagDate, SubstituteProduct substProduct, SubstituteSize substSize,
                                               long workorderLineID)
		throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		Flag flagSubstitute = getAutomaticFlag(12);

		NonUniqueItem nonUniqueItem = new NonUniqueItem(-1L);
		nonUniqueItem.setWearerInventory(wearerInventory);
		nonUniqueItem.setIssueDate(today);
		nonUniqueItem.setStartRentDate(startDateFullRent);
		nonUniqueItem.setSequenceNumber(garmSeqNo);
		nonUniqueItem.setReasonCode(reasonCode);

		// If item is free of charge the Free of Charge flag should be put on the item
		if (itemFreeOfCharge) {
			nonUniqueItem.setFlag(getAutomaticFlag(5));
			if (nonUniqueItem.getFlag() != null)
				nonUniqueItem.setFlagStartDate(flagStartDate);
		}
		// If item is missing the Missing flag should be put on the item
		else if (putMissingFlag) {
			nonUniqueItem.setFlag(getAutomaticFlag(11));
			if (nonUniqueItem.getFlag() != null)
				nonUniqueItem.setFlagStartDate(missingFlagDate);
		}
		nonUniqueItem.setFreeItem(itemFreeOfCharge);

		// A substitute overrides any free or missing flag with the substitute flag, starting from
		// the maximum date. substSize must be non-null whenever substProduct is.
		if (substProduct != null) {
			nonUniqueItem.setSubstituteProduct(substProduct.getProduct());
			nonUniqueItem.setSubstituteSizeDefinition(substSize.getSize());
			nonUniqueItem.setFlag(flagSubstitute);
			nonUniqueItem.setFlagStartDate(ABSDateUtils.getABSMaxDate());
		}

		if (substProduct != null && workorderLineID > 0){
			nonUniqueItem.setSubstituteWorkOrderLine(new WorkOrderLine(workorderLineID));
		}
		
		// The item is created before the labels are queued so that the queue records and log
		// messages carry its ID.
		pdNonUniqueItem.create(nonUniqueItem);
		ArrayList printQueuesToReturn = new ArrayList();
		// A label failure is only logged and does not undo the issued item. Each label is skipped
		// when its printer or layout is -1.
		try {
			if (codeLabelPrinterID != -1 && codeLabelLayoutID != -1) {
				printQueuesToReturn.add(applicationAccessService.createPrinterQueueRecord(nonUniqueItem, 4, codeLabelPrinterID, codeLabelLayoutID, 1, today, garmSeqNo, false));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Code Label not printed when issuing non unique item " + nonUniqueItem.getID());
		}

		try {
			if (nameLabelPrinterID != -1 && nameLabelLayoutID != -1) {
				BusinessUnit invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(), nonUniqueItem.getWearerInventory().getProduct().getID());
				printQueuesToReturn.add(applicationAccessService.createPrinterQueueRecord(nonUniqueItem, 2, nameLabelPrinterID, nameLabelLayoutID, 1, today, garmSeqNo, invoiceBU, false));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Name Label not printed when issuing non unique item " + nonUniqueItem.getID());
		}

		// rag the smart barcode MBYO linked to this wearer inventory
		ragSmartBarcodeMBYOLinkedToThisItem(nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getCustomer().getID(), nonUniqueItem.getWearerInventory().getID());
		return printQueuesToReturn;
	}

	public void putAssignedInCirculationOnDeliveryNote(long uniqueItemID, Date deliveryDate) throws ServerArchipelException {
		putAssignedInCirculationOnDeliveryNote(uniqueItemID, deliveryDate, false);
	}

	/**
	 * Puts an assigned unique item in circulation, or marks it for delayed circulation, when its
	 * start rent source is 0 or 2. IDs of 0 or below are ignored. A missing ID code is only logged
	 * at debug level before the lookup.
	 */
	public void putAssignedInCirculationOnDeliveryNote(long uniqueItemID, Date deliveryDate, boolean bDelayInCirc) throws ServerArchipelException {
		if (uniqueItemID > 0L) {
			// This stores the delay flag on the instance as well, so later calls on this prototype
			// bean see it.
			this.bDelayInCirc = bDelayInCirc;
			// get info of ui from db
			String IDCode = this.pdUniqueItem.getPrimaryOrSecondaryID(uniqueItemID, true);
			if (logger.isDebugEnabled() && IDCode == null)
				logger.debug("putAssignedInCirculationOnDeliveryNote. Cannot find IDCode for uniqueItemID = " + uniqueItemID);
			UniqueItem uniqueItem = this.pdUniqueItem.getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode);
			//check if item is assigned and can be put in circulation
			Status statusAssigned = new Status(AppServer.getInstance().getStatusID("UI", "30", getSession().getLocale()));
			// Status codes: "30" is assigned and "20" is in circulation.
			if (uniqueItem.getStatus().getID() ==  statusAssigned.getID() &&
					(uniqueItem.getStartRentFrom() == 2 ||
					uniqueItem.getStartRentFrom() == 0)) {
				// get fixed info from db

				uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
				pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
				// get status in circulation
				Status statusInCirc = new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
				// get info belong to assigned status of item
				if (uniqueItem instanceof UniqueItemPool) {
					// Fills in the distribution point, department and customer details of the last
					// link so that the status change records them.
					if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null) {
						pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
					} else if (((UniqueItemPool)uniqueItem).getLastDistributionPointLink() != null) {
						DistributionPoint dip = new DistributionPoint((((UniqueItemPool)uniqueItem).getLastDistributionPointLink()).getID());
						pdDistributionPoint.loadRelatedInfo(dip);
						(((UniqueItemPool)uniqueItem).getLastDistributionPointLink()).setDistributionPointNumber(dip.getDistributionPointNumber());
						(((UniqueItemPool)uniqueItem).getLastDistributionPointLink()).setDescription(dip.getDescription());
						DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
						dept.setDepartmentNumber(dip.getDepartment().getNumber());
						dept.setDescription(dip.getDepartment().getDescription());
						CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
						cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
						cust.setName(dip.getDepartment().getCustomer().getName());
						dept.setCustomerLink(cust);
						(((UniqueItemPool)uniqueItem).getLastDistributionPointLink()).setDepartmentLink(dept);
					}
				} else if (uniqueItem instanceof UniqueItemNonPool) {
					if (((UniqueItemNonPool)uniqueItem).getWearerEmployment() != null) {
						pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
					}
					if (((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink() != null) {
						pdWearerEmploymentLink.loadInfo(((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink());
						// The link's distribution point is updated in place with the freshly
						// loaded number, description and department.
						DistributionPoint dip = new DistributionPoint((((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink()).getDistributionPoint().getID());
						pdDistributionPoint.loadRelatedInfo(dip);
						(((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink()).getDistributionPoint().setDistributionPointNumber(dip.getDistributionPointNumber());
						(((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink()).getDistributionPoint().setDescription(dip.getDescription());
						DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
						dept.setDepartmentNumber(dip.getDepartment().getNumber());
						dept.setDescription(dip.getDepartment().getDescription());
						CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
						cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
						cust.setName(dip.getDepartment().getCustomer().getName());
						dept.setCustomerLink(cust);

						(((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink()).getDistributionPoint().setDepartmentLink(dept);
					}
				}
				// put item in circulation
				if (!bDelayInCirc){
					uniqueItem.setPrevStatus(uniqueItem.getStatus());
					uniqueItem.setStatus(statusInCirc);
					uniqueItem.setStatusChangeDate(new Timestamp(deliveryDate.getTime()));
					uniqueItem.setStartRentFrom(0);
					// the issue left the assigned item's issue dates to its delivery
					if (uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate() == null)
						uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(deliveryDate);
					uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(deliveryDate);
				}else{
					uniqueItem.setStatus(statusAssigned);
					uniqueItem.setPrevStatus(uniqueItem.getPrevStatus());
					uniqueItem.setStartRentFrom(4);
				}
				
				// Item state is stored before the status change transaction is written. Type 24 is
				// used for circulation and 35 for a delay.
				pdUniqueItem.storeInfo(uniqueItem);

				//create status change
				if (!bDelayInCirc){
					long transactionTypeID = 24L;
					putAssignedInCirculation(uniqueItem, deliveryDate, new Timestamp(System.currentTimeMillis()), transactionTypeID, deliveryDate, bDelayInCirc);
				}else{
					long transactionTypeID = 35L;
					putAssignedInCirculation(uniqueItem, deliveryDate, new Timestamp(System.currentTimeMillis()), transactionTypeID, deliveryDate, bDelayInCirc);	
				}
			}
		}
	}

	/**
	 * Rags a unique item from stock as a stock correction.
	 * @param uniqueitem
	 * @param ragReason
	 * @param modifiedStock
	 * @param reason
	 * @throws ServerArchipelException
	 */
	public void ragUniqueItemFromStockCorrection( UniqueItem uniqueitem, RagReason ragReason, boolean modifiedStock, ReasonCode reason) throws ServerArchipelException{
		// Same as the plain stock rag, but recorded as a stock correction with a reason code.
		ragUniqueItemFromStock(false, uniqueitem, ragReason, modifiedStock, true, reason);
	}
	
	public void ragUniqueItemFromStock( UniqueItem uniqueitem, RagReason ragReason, boolean modifiedStock) throws ServerArchipelException{
		ragUniqueItemFromStock(false, uniqueitem, ragReason, modifiedStock, false, null);	
	}
    
   
    
    
    /**
     * Rag a garment
     * This procedure will create a new RaggedItem and a new Scan and log it in the OutOfStockHistory
     * The unique item will be removed and the transaction writtern to the table StockTransaction
     * @throws ServerArchipelException
     */
    public void ragUniqueItemFromStock(boolean forRagBatch, UniqueItem uniqueitem,RagReason ragReason, boolean modifiedStock, boolean correction, ReasonCode reason)throws ServerArchipelException{
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      Date currentDate = new Date(System.currentTimeMillis());
      long time = System.currentTimeMillis();

      boolean hasResidualValueHistory = AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY);
      boolean hasCleanroomBatches = AppServer.getInstance().hasModule(ABSModules.CLEANROOMBATCHES);
      boolean hasCleanroom = AppServer.getInstance().hasModule(ABSModules.CLEANROOM);

      RaggedItem rag = uniqueitem.makeRaggedItem(ragReason);
      
      if (forRagBatch){
       rag.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
       
       if (uniqueitem.getLeaseWeeks() != null){
        rag.setResidualValue(uniqueitem.getResidualValueAmount());
       }
      }
      if (correction){
        rag.setReasonCode(reason);
      }
      rag.setLastWearerEmploymentLink(uniqueitem.getLastWearerEmploymentLink());

      // A leased garment is always marked as charged, whatever the reason codes say. Otherwise
      // charging is switched off when the correction reason says not to charge, when the rag
      // reason says not to charge, or when the item is customer owned. Because && binds tighter
      // than ||, a null reason only skips the first test.
      if (uniqueitem.getLeaseWeeks() != null){
          rag.setResValueCharged(1);
       }else if (reason != null && reason.isChargeResidualValue() == false ||
                         ragReason.isChargeResidualValue() == false  ||
                         uniqueitem.isCustomerOwned()){
          rag.setResValueCharged(0);
      }else{
          rag.setResValueCharged(1);
      }

      long transactionTypeID;
      // The transaction type is 44 for a correction, 40 for a single rag and 41 for a rag batch.
      // The same value is used for the scan and for the stock transaction written further down.
      if (correction){
        transactionTypeID = 44;
      }else{
      if (forRagBatch == false){
        transactionTypeID = 40;
      }else{
        transactionTypeID = 41;
      }
      }
      Scan scan = uniqueitem.makeScan(this.getSession().toUserSession(), transactionTypeID);
      // A single rag clears the issue, wearer and distribution point on the scan. A rag batch
      // keeps them and restores the previous stay if the item has one.
      if (forRagBatch == false){
          scan.setIssueDate(null);
          scan.setWearerEmploymentLink(null);
          scan.setDistributionPointLink(null);
          }else{
          if (uniqueitem.getPrevStay() != null){
            scan.setStay(uniqueitem.getPrevStay());
          }
      }
      if (correction){
        scan.setReasonCode(reason);
      }
      scan.setRoute(null);
      scan.setDaysLate(0);
      scan.setCustomerOwned(uniqueitem.isCustomerOwned());
      scan.setStatus(this.getStatus("40"));

      //if the unique item is an in in stock item that we can the out of stock history
      OutOfStockHistory history = null;
      StockReservationPerGrade srg = null;
      // Out of stock history and stock quantity changes apply only to items that currently sit in
      // a stock room location. For any other item, srg stays null and every stock step below is
      // skipped.
      if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null){
        history = uniqueitem.makeOutOfStockHistory( getSession().getCurrentBusinessUnit(), ragReason);
        history.setReasoncode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
        if (correction){
          history.setReasoncode(reason);
        }

        //reduce the stock quantities
             srg = pdStockReservationPerGrade.getStockReservationPerGrade(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(),
                                                                                                                 uniqueitem.getProduct().getID(),
                                                                                                                 uniqueitem.getSizeDefinition().getID(),
                                                                                                                 uniqueitem.isCustomerOwned() ,
                                                                                                                 uniqueitem.getRelatedCustomer() == null ? 0 : uniqueitem.getRelatedCustomer().getID(),
                                                                                                                 uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getID());
        if (srg != null){
            ArrayList woList = pdWorkOrder.getWorkOrdersForSRG(srg.getID());
            // The stock quantity at the item's location goes down by one. The last flag is the
            // inverse of modifiedStock.
            stockRoomService.createOrStoreStockQuantity(srg.getID(),
                                                        uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID(),
                                                        -1,
                                                        !modifiedStock);
            if (correction){
              StockQuantity sq = new StockQuantity();
              sq.setStockReservationPerGrade(srg);
              sq.setStockRoomLocation(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation());
              pdStockQuantity.load(sq);
              // On a correction, a stock difference that is recorded and not zero is adjusted by
              // one. This offsets the unit just removed.
              if (sq.getStockDifference() != null && sq.getStockDifference() != 0){
                pdStockQuantity.updateStockDifference(sq, 1);
              }
            }

            //recalculate the stock reservation after this ragging.
            try{
              int settingRECALCSTOCKRESERVAFTERRAG = 0;
              settingRECALCSTOCKRESERVAFTERRAG = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(),"RECALCSTOCKRESERVAFTERRAG");
              if (settingRECALCSTOCKRESERVAFTERRAG == 1 && pdStockRoom.isStockRegisterPicking(srg.getID()) == false){
                this.garmentService.recalculateReservations(null, woList, null);
              }
            }
            catch (Exception exc){
              ExceptionHandlerServer.addToLog(ABSStringUtils.getPrintStackTrace(0, -1) + exc.getMessage());
              }
         }
        //decrease the FIFO stock value for new, not customer owned garments
        if (srg != null && stockRoomService.hasModuleFifoValuation() && uniqueitem.isCustomerOwned() == false && uniqueitem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()){
          stockRoomService.decreaseStockValueFifo(srg,
               1,
               3,
               null,
               null, null);
        }
 
      }

      //for a leased garment, log the out of circulation history.
      OutOfCirculationHistory history2 = null;
      // Out of circulation history is written only for leased garments, meaning those where lease
      // weeks is not null.
      if (uniqueitem.getLeaseWeeks() != null){
        history2 = new OutOfCirculationHistory();
        history2.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
        history2.setForBusinessUnit(rag.getBusinessUnit());
        history2.setUniqueItem(uniqueitem);
        history2.setOutOfCircDate(timestamp);
        // In a rag batch, circulation is counted from the first issue date. In a single rag it is
        // counted from the last issue date.
        if (forRagBatch){
          history2.setInCircDate(rag.getFirstIssueDate());
        }else{
          history2.setInCircDate(rag.getLastIssueDate());
        }
        history2.setReasonCode(rag.getReasonCode());
        history2.setQuantity(1);
        history2.setOutOfCircYear(ABSDateUtils.getYearNumberOfWeek(currentDate));
        history2.setOutOfCircWeek(ABSDateUtils.getWeekNumber(currentDate));
        history2.setOutOfCircDay(ABSDateUtils.getABSDayOfWeek(currentDate));
        // Weeks are rounded up from days, so 8 days in circulation counts as 2 weeks and 0 days
        // counts as 0.
        history2.setWeeksInUsePrevIssue((int)ABSNumberUtils.roundUp(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()/ 7.0 ));
        history2.setEndDateFullRent(rag.getEndDateFullRent());
        history2.setTheoreticalPercentage(uniqueitem.getResidualValue());
        history2.setEnteredPercentage(0.0);
        history2.setToBeChargePercentage(uniqueitem.getResidualValue());
        history2.setRagReason(rag.getRagReason());
        
        history2.setCustomer(uniqueitem.getLastCustomer());
        // If the item has no last customer, the related customer is used instead.
        if (history2.getCustomer() == null){
            history2.setCustomer(uniqueitem.getRelatedCustomer());
        }
        history2.setStatus(5);
        
        if (uniqueitem.getLastWearerEmploymentLink() != null){
          WearerEmployment we = new WearerEmployment(uniqueitem.getLastWearerEmploymentLink().getID());
          history2.setWearerEmployment(we);
        }
        history2.setDistributionPoint(uniqueitem.getLastDistributionPoint());
        //if there is no distribution point then get the first point of the customer.
        if (history2.getDistributionPoint() == null &&
                     history2.getCustomer() != null){
          history2.setDistributionPoint(pdDistributionPoint.getFirstDistributionPointOfCustomer(history2.getCustomer().getID()));
        }
        history2.setProduct(new Product(rag.getProductLink().getID()));
        history2.setSizeDefinition(new SizeDefinition(rag.getSizeDefinitionLink().getID()));
        history2.setWorkstationCode(getSession().getWorkstationCode());
        history2.setCustomerOwned(rag.isCustomerOwned());
        history2.setCustomerRelated(rag.getRelatedCustomer() != null);
        history2.setResidualValue(uniqueitem.getResidualValueAmount());
        history2.setAmount(uniqueitem.getResidualValueAmount());
        history2.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
        if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
          history2.setStockRoom(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().
                                        getStockRoom());
        }
        history2.setPrimaryID(uniqueitem.getPrimaryID());
        history2.setChargeType(3);
        if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
          history2.setRowCode(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode());
          history2.setLocationCode(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode());
        }
        // This overwrites the reason code set from the ragged item above. In a correction, that
        // means the history keeps the item's fixed reason code rather than the correction reason.
        history2.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
      }


      //persist the data
      pdRaggedItem.create(rag);
      pdScan.create(scan);
        
      // Cleanroom batch content is updated when either cleanroom module is active.
      if(hasCleanroomBatches || hasCleanroom){
        updateCleanroomBatchContentForUniqueItem(uniqueitem, rag);
      }
      // The unique item is removed only after the ragged item and scan exist and the cleanroom
      // batch content has been relinked to the ragged item, because that relinking still reads the
      // item's ID from the batch content rows.
      pdUniqueItem.remove(uniqueitem.getID());
      // Stock transactions are written only when a stock reservation was found, so ragging an item
      // that is not in a stock room location leaves no stock transaction. With correction set, the
      // reason parameter must be non-null or this dereference fails.
      if (srg != null){
        long stockTransactionID =
               stockRoomService.createOrStoreStockTransaction(srg.getID(),
                                                              correction ? reason.getID() : uniqueitem.getUniqueItemFixedInfo().getReasonCode().getID(),
                                                              -1l,
                                                              true,
                                                              transactionTypeID,
                                                              false,
                                                              new java.sql.Date(time),
                                                              new java.sql.Timestamp(time),
                                                              uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID(),
                                                              -1l,
                                                              0,
                                                              0L,
                                                              null,
                                                              0,
                                                              0.0,
                                                              rag.getID(),
                                                              -1L,
                                                                "");
        if (transactionTypeID == 41 || transactionTypeID == 40 || transactionTypeID == 44){
          pdStockTransaction.updateStockTransaction(stockTransactionID,transactionTypeID, srg.getID());
        }
        }
      if (history != null){
        pdOutOfStockHistory.create(history);
      }
      if (history2 != null){
        pdOutOfCirculationHistory.create(history2);
      }
      if (hasResidualValueHistory ){
      //log a closing record in the residual value history for the ragged unique item
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("UNIQUEITEM_LINK_ID", SelectionCriteria.EQUAL, uniqueitem.getID(), 9);
        ArrayList<ResidualValueHistory>  list = pdResidualValueHistory.getCollection(sc);
        ResidualValueHistory rvh = null;
        // If residual value history already exists, the first record is copied as a new row: ID 0
        // makes it a new insert. It is closed with transaction type 4 and a zero amount. If no
        // history exists, a closing record is built from scratch.
        if (list != null && list.isEmpty() == false){
          rvh = list.get(0);
          rvh.setID(0);
          rvh.setCalculationDate(timestamp);
          rvh.setTransactionType(4);
          rvh.setYear(ABSDateUtils.getYearNumberOfWeek(currentDate));
          rvh.setWeek(ABSDateUtils.getWeekNumber(currentDate));
          rvh.setResidualValueAmount(0.0);
        }else{
          rvh = new ResidualValueHistory();
          rvh.setUniqueItemLink(new UniqueItemLink((uniqueitem.getID())));
          if (uniqueitem.getProduct() != null){
            rvh.setProductLink(new ProductLink(uniqueitem.getProduct().getID()));
          }
          if (uniqueitem.getSizeDefinition() != null){
            rvh.setSizeDefinitionLink(new SizeDefinitionLink(uniqueitem.getSizeDefinition().getID()));
          }
          rvh.setFinishingMethod(uniqueitem.getFinishingMethod());
          rvh.setCalculationDate(timestamp);
          rvh.setTransactionType(4);
          rvh.setYear(ABSDateUtils.getYearNumberOfWeek(currentDate));
          rvh.setWeek(ABSDateUtils.getWeekNumber(currentDate));
          rvh.setBaseCalculationWeeks(0);
          rvh.setReplacementPriceType((byte)1);
          rvh.setDefinitionType((byte)1);
          rvh.setReplacementPrice(0.0);
          if (uniqueitem.getCustomer() != null){
            // The calculation basis is taken from the customer's residual value scheme, when a
            // product list entry is found. A finishing method of null is passed as -1.
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(new Date(System.currentTimeMillis()), uniqueitem.getCustomer().getID(), uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(), uniqueitem.getFinishingMethod() == null ? -1 : uniqueitem.getFinishingMethod().getID());
            ResidualValueScheme rvs = null;
            if (plpc != null){
              rvs = plpc.getResidualValueScheme();
              pdResidualValueScheme.load(rvs);
            }
            if (rvs != null){
              rvh.setCalculationBasis(rvs.getCalculationBasis());
            }
          }
          rvh.setResidualValuePercentage(0.0);
          rvh.setResidualValueAmount(0.0);
          rvh.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
          rvh.setCalculationWeeks((int)ABSNumberUtils.roundUp(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()/7.0));
          rvh.setWeeksInCirc((int)ABSNumberUtils.roundUp(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()/7.0));
          // Weeks on stock add the days already spent in stock before to the days since the item
          // was last put in stock, then round up to whole weeks. For example, 10 + 5 = 15 days
          // gives 3 weeks.
          rvh.setWeeksOnStock((int)ABSNumberUtils.roundUp((uniqueitem.getUniqueItemFixedInfo().getDaysInStockPrevious() + ABSDateUtils.getDaysBetween(currentDate,uniqueitem.getUniqueItemFixedInfo().getLastOnStockDate()))/ 7.0));
          rvh.setWashes(uniqueitem.getWashesTotal());
        }


        pdResidualValueHistory.create(rvh);

      }
    }



   /**
    * Batches with status 2 (completed) keep their content rows, which are relinked to the ragged
    * item in a single update. Content in batches that are not completed is deleted instead.
    */
   private void updateCleanroomBatchContentForUniqueItem(UniqueItem uniqueitem, RaggedItem rag) throws ServerArchipelException {
        List<CleanroomBatch> cleanroomBatchList = pdCleanroomBatch.getCleanroomBatchForUniqueItem(uniqueitem.getID());
        List<Long> cleanroomBatchCompletedIdList = new ArrayList<Long>();
        for (CleanroomBatch cleanroomBatch : cleanroomBatchList) {
            //batch status 2 = completed
            if(cleanroomBatch.getBatchStatus() == 2){
                cleanroomBatchCompletedIdList.add(cleanroomBatch.getID());
            } else {
                updateCleanroomBatchWhenStatusIsNotCompleted(uniqueitem, cleanroomBatch);
            }
        }
        if(!cleanroomBatchCompletedIdList.isEmpty()){
            pdCleanroomBatchContent.updateCleanroomBatchContentForUniqueItem(uniqueitem.getID(), rag.getID(), cleanroomBatchCompletedIdList);
        }
    }


    private void updateCleanroomBatchWhenStatusIsNotCompleted(UniqueItem uniqueitem, CleanroomBatch cleanroomBatch) throws ServerArchipelException {
          List<Long> cleanroomBatchCustomerList;
        // The batch customers are read before the content rows are deleted. After the delete,
        // those same customers are checked for leftover rows.
        cleanroomBatchCustomerList = pdCleanroomBatchContent.getCleanroomBatchCustomerForUniqueItem(uniqueitem.getID(), cleanroomBatch.getID());
        pdCleanroomBatchContent.deleteCleanroomBatchContentForUniqueItem(uniqueitem.getID(), cleanroomBatch.getID());

        for (long cleanroomBatchCustomerId : cleanroomBatchCustomerList) {
            boolean areStillCountsConnectedToCustomer = pdCleanroomBatchCountContent.areStillRecordsForCleanroomBatchCustomer(cleanroomBatchCustomerId);
            boolean areStillUniqueItemsConnectedToCustomer = pdCleanroomBatchContent.areStillRecordsForCleanroomBatchCustomer(cleanroomBatchCustomerId);

            // A batch customer is removed only when it has no count content and no unique item
            // content left.
            if(areStillCountsConnectedToCustomer == false && areStillUniqueItemsConnectedToCustomer == false) {
                pdCleanroomBatchCust.remove(cleanroomBatchCustomerId);
            }
        }
    }

    /**
     * When an item is returned to stock, only batches that are not completed lose the item.
     * Completed batches stay as they are.
     */
    private void updateCleanroomBatchContentForReturnedToStockItem(UniqueItem uniqueitem) throws ServerArchipelException {
        List<CleanroomBatch> cleanroomBatchList = pdCleanroomBatch.getCleanroomBatchForUniqueItem(uniqueitem.getID());
        for (CleanroomBatch cleanroomBatch : cleanroomBatchList) {
            if(cleanroomBatch.getBatchStatus() != 2){
                updateCleanroomBatchWhenStatusIsNotCompleted(uniqueitem, cleanroomBatch);
            }
        }
    }


    /**
     * Rag a non unique item
     * This procedure will refresh the quantity in the stockRoom for the given stock reservation (which has a quantityNonUnique)
     * and write the OutOfStockHistory and stocktransaction
     * @param stockRoomID
     * @param customerOwned
     * @param customerID
     * @param productID
     * @param sizeID
     * @param ragReasonID
     * @param quantity
     * @throws ServerArchipelException
     */
    public void ragNonUniqueItemFromStock(long stockRoomID,
                                             boolean customerOwned,
                                             long customerID,
                                             long productID,
                                             long supplierID,
                                             long sizeID,
                                             long gradeID,
                                             long ragReasonID,
                                             int quantity,
                                             long reasonCodeID,
                                             //used for storing the flag of a non unique rag  (track item location)
                                             boolean storeNonUniqueLoc,
                                             long locationID,
                                             long stockResGradeID) throws ServerArchipelException{
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      OutOfStockHistory history = new OutOfStockHistory();
      history.setProcessedBusinessUnit(getSession().getCurrentBusinessUnit());
      history.setStockroom(new StockRoom(stockRoomID));
      history.setUniqueitem(null);
      history.setOutOfStockDate(timestamp);
      history.setQuantity(quantity);
      history.setProduct(new Product(productID));
      history.setSizeDefinition(new SizeDefinition(sizeID));
      history.setQualityGrade(new QualityGrade(gradeID));
      history.setCustomerOwned(customerOwned);
      history.setRelatedCustomer(customerID > 0 ? new Customer(customerID) : null);
      Calendar calendar = ABSCalendar.getInstance();
      history.setOutOfStockYear(ABSDateUtils.getYearNumberOfWeek(calendar.getTime()));
      history.setOutOfStockWeek(ABSDateUtils.getWeekNumber(calendar.getTime()));
      history.setOutOfStockDay(ABSDateUtils.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
      history.setRagReason(new RagReason(ragReasonID));
      if (supplierID > 0){
        history.setSupplier(new Supplier(supplierID));
      }else{
        history.setSupplier(null);
      }
      history.setReasoncode(new ReasonCode(reasonCodeID));
      StockReservationPerGrade srg = new StockReservationPerGrade(stockResGradeID);
      pdStockReservationPerGrade.load(srg);
      // srg is never null here, since it was just created. A stock reservation ID that does not
      // exist is therefore not caught by this check.
      if (srg != null){
        //do not update the stock reservation if we removed the non unique location from here
       if (storeNonUniqueLoc == false){
          srg.setQtyNonUnique(srg.getQtyNonUnique() - quantity);
          if (srg.getQtyNonUnique() < 0){
            srg.setQtyNonUnique(0);
          }
          pdStockReservationPerGrade.store(srg);
        }else{
            StockQuantity sq = new StockQuantity();
          sq.setStockReservationPerGrade(new StockReservationPerGrade(stockResGradeID));
          sq.setStockRoomLocation(new StockRoomLocation(locationID));
          pdStockQuantity.load(sq);
          sq.setQtyNonUnique(sq.getQtyNonUnique() - quantity);
          if (sq.getQtyNonUnique() < 0){
            sq.setQtyNonUnique(0);
          }
          pdStockQuantity.store(sq);
        }
        //recalculate the stock reservation after this ragging.
        try{
          int settingRECALCSTOCKRESERVAFTERRAG = 0;
          settingRECALCSTOCKRESERVAFTERRAG = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(),"RECALCSTOCKRESERVAFTERRAG");
          //load the work orders of this SRG
          ArrayList woList = pdWorkOrder.getWorkOrdersForSRG(srg.getID());
          if (settingRECALCSTOCKRESERVAFTERRAG == 1 && pdStockRoom.isStockRegisterPicking(srg.getID()) == false){
            this.garmentService.recalculateReservations(null, woList,null);
          }

        }
        catch (Exception exc){
          ExceptionHandlerServer.addToLog(ABSStringUtils.getPrintStackTrace(0, -1) + exc.getMessage());
          }


        //make the stockTransaction
        long time = System.currentTimeMillis();
        long transactionTypeID = 40;//40 ragged item
        // A non-unique rag records the negative quantity as its own transaction with no ragged
        // item, so -1 is passed for the ragged item ID. The type is always 40, even for
        // corrections.
        long stockTransactionID =
                      stockRoomService.createOrStoreStockTransaction(srg.getID(),
                                                                     reasonCodeID,
                                                                     -quantity,
                                                                     false,
                                                                     transactionTypeID,//40 ragged item
                                                                     false,
                                                                     new java.sql.Date(time),
                                                                     new java.sql.Timestamp(time),
                                                                     locationID,
                                                                     -1l,
                                                                     0,
                                                                     0L,
                                                                     (String)null,
                                                                     0,
                                                                     0.0,
                                                                     -1L,
                                                                     -1L,
                                                                     "");
        //store the type of the scan
        pdStockTransaction.updateStockTransaction(stockTransactionID,transactionTypeID, srg.getID());


        //load the quality grade
        pdQualityGrade.loadInfo(srg.getQualityGrade());


      }
      // This reads the quality grade loaded just above. It is placed outside the srg block, but
      // srg is always non-null at this point.
      if (stockRoomService.hasModuleFifoValuation() &&
                customerOwned == false &&
                srg.getQualityGrade().isNewGarment() ){
        stockRoomService.decreaseStockValueFifo(srg,
             quantity,
             3,
             null,
             null, null);
            }

      //write history
      pdOutOfStockHistory.create(history);
    }
    
    /**
     * Warnings are logged at priority 2.
     */
    private void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {
        proxyPL.setWarningMessage(message);
        addToLog(fw, message, 2);
    }

    
    /**
     * Errors are logged at priority 3 and normal messages at priority 1.
     */
    private void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean error){
        if (error) {
            proxyPL.setErrorMessage(message);
            addToLog(fw, message, 3);

        } else {
            proxyPL.setMessage(message);
            addToLog(fw, message, 1);
        }
    
    
    }
    
    /**
         * Schrijft een regel naar de log file.
         * @param fw
         * @param message
         * @param priority
         */
        private void addToLog(ScheduledProcessLogFile fw, String message, int priority) {
            // A failure to write the log is only recorded and not rethrown, so logging can never
            // abort the scheduled process.
            try {
                fw.addMessageLinePlusNewLine(message, priority);
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
	/**
	 * Rags the non-pool, pool and stock items that match the selection criteria.
	 * Every item is logged; the rag itself is only performed when the run is not a test run.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = false, propagation = AbsPropagation.REQUIRES_NEW)
	public void ragItemsInBatch (final CallbackObject progress, SelectionCriteria sc, 
			int settingLogDestination, long absLogProcessJobID, ArrayList stays)
	    throws ServerArchipelException
	{
		Transaction.startCaching(CacheManager.OBJECTS);
		
		boolean ragUnique = false;
		boolean ragNonUnique = false;
		// The default is a test run. Nothing is ragged unless the criteria explicitly set testRun
		// to false.
		boolean testRun = true;
		boolean ragNonPoolItems = false;
		boolean ragPoolItems = false;
		boolean ragStockItems = false;
		int poolType = 0;
		long customerStockRelatedID = -1;
        String stockRoomCode = null;
        String stockRoomName = null;
        String rowCode = null;
        String locationCode = null;
																	
		long minCustomerNo = -1;
		long maxCustomerNo = -1;
		long minDepartmentNo = -1;
		long maxDepartmentNo = -1;
		long minWearerNo = -1;
		long maxWearerNo = -1;
		long minWearerEmpNo = -1;
		long maxWearerEmpNo = -1;
		String minProductCode = null;
		String maxProductCode = null;
		String minSizeCode = null;
		String maxSizeCode = null;
		String minQualityGradeCode = null;
		String maxQualityGradeCode = null;
		Date minDate = null;
		Date maxDate = null;
		ReasonCode adjustmentReason = null;
		RagReason ragReason = null;

		boolean allCustomers = true;
		boolean allDepartments = true;
		boolean allWearers = true;
		boolean allWearerEmployments = true;
		boolean allProducts = true;
		boolean allSizes = true;
		boolean allQualityGrades = true;
		boolean allDates = true;
		
		UniqueItem uniqueItem = null;
		NonUniqueItem nonUniqueItem = null;
		Customer previousCustomer = null;
		Customer customer = null;
		Wearer wearer = null;
		Wearer previousWearer = null;
		long totalWearer = 0;
		long totalCustomer = 0;
		long totalNotRaggedWearer = 0;
		long totalNotRaggedCustomer = 0;
		
		Customer customerRelated = null;
		
		Flag flag = null;
        Date flagStartDate_StartDate = null;
        Date flagStartDate_EndDate = null;
        
        boolean createWearerGarmBudgetTrans = false;
        
        boolean includeAssigned = true;
        ArrayList assignedItems = null;
        ArrayList returnedItems = null;
        ArrayList notDeliveredItems = null;
        ArrayList invalidStayItems = null;
        boolean includeReturned = false;
        
        int settingRagInBatchStay = 0;
        
        try
        {
	        // If a setting cannot be read, the error is handled and the value stays 0. A value of
	        // 0 turns off both the stay-flag check and the extra log.
	        settingRagInBatchStay = AppServer.getInstance().getIntSettingValue(
	        		                    getSession().getCurrentBusinessUnit().getPlant(), "RAGINBATCHSTAY");
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        
        int settingRagInBatchExtraLog = 0;
        
        try
        {
	        settingRagInBatchExtraLog = AppServer.getInstance().getIntSettingValue(
	        		                    getSession().getCurrentBusinessUnit().getPlant(), "RAGINBATCHEXTRALOG");
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        
		// Options like testRun stay in the criteria and are copied into the copies used for the
		// queries. The rag-scope options are removed from the criteria, so only the relevant pass
		// adds its own flag back.
		SelectionCriteria.ConditionObject co = sc.getConditionForField("testRun");
		if (co != null)
			testRun = ((Boolean) co.value).booleanValue();

		co = sc.getConditionForField("adjustmentReason");
		if (co != null)
			adjustmentReason = (ReasonCode) co.value;

		co = sc.getConditionForField("ragReason");
		if (co != null)
			ragReason = (RagReason) co.value;

		co = sc.getConditionForField("ragNonPoolItems");
		if (co != null)
		{
			ragNonPoolItems = ((Boolean) co.value).booleanValue();
			sc.removeCondition(co);
		}

		co = sc.getConditionForField("ragStockItems");
		if (co != null)
		{
			ragStockItems = ((Boolean) co.value).booleanValue();
			sc.removeCondition(co);
		}

		co = sc.getConditionForField("ragPoolItems");
		if (co != null)
		{
			ragPoolItems = ((Boolean) co.value).booleanValue();
			sc.removeCondition(co);

			co = sc.getConditionForField("poolType");
			if (co != null)
			{
				poolType = ((Integer) co.value).intValue();

				co = sc.getConditionForField("customerRelated");
				if (co != null)
				{
					customerRelated = (Customer) co.value;
					sc.removeCondition(co);
				}
			}
		}
		
		
		if (ragStockItems)
        {
		    co = sc.getConditionForField("customerStockRelatedID");
		    if (co != null)
		        customerStockRelatedID = ((Long) co.value).longValue();
		
            co = sc.getConditionForField("stockRoomCode");
            if (co != null)
                stockRoomCode = (String) co.value;
            
            co = sc.getConditionForField("stockRoomName");
            if (co != null)
                stockRoomName = (String) co.value;

            co = sc.getConditionForField("rowCode");
            if (co != null)
                rowCode = (String) co.value;

            co = sc.getConditionForField("locationCode");
            if (co != null)
                locationCode = (String) co.value;
        }
        
		co = sc.getConditionForField("uniqueness");
		if (co != null)
		{
			// Uniqueness 1 means unique only, 2 means non-unique only, and 3 means both. Any other
			// value, or no value, selects neither, and in that case the non-pool pass finds
			// nothing to rag.
			int uniqueness = ((Integer) co.value).intValue();
			sc.removeCondition(co);

			if (uniqueness == 1 || uniqueness == 3)
				ragUnique = true;

			if (uniqueness == 2 || uniqueness == 3)
				ragNonUnique = true;
		}
		co = sc.getConditionForField("minCustomerNo");
		if (co != null)
			minCustomerNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("maxCustomerNo");
		if (co != null)
			maxCustomerNo = ((Long) co.value).longValue();
		
		co = sc.getConditionForField("minDepartmentNo");
		if (co != null)
			minDepartmentNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("maxDepartmentNo");
		if (co != null)
			maxDepartmentNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("minWearerNo");
		if (co != null)
			minWearerNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("maxWearerNo");
		if (co != null)
			maxWearerNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("minWearerEmpNo");
		if (co != null)
			minWearerEmpNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("maxWearerEmpNo");
		if (co != null)
			maxWearerEmpNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("minProductCode");
		if (co != null)
			minProductCode = (String) co.value;

		co = sc.getConditionForField("maxProductCode");
		if (co != null)
			maxProductCode = (String) co.value;

		co = sc.getConditionForField("minSizeCode");
		if (co != null)
			minSizeCode = (String) co.value;

		co = sc.getConditionForField("maxSizeCode");
		if (co != null)
			maxSizeCode = (String) co.value;

		co = sc.getConditionForField("minDate");
		if (co != null)
			minDate = (Date) co.value;

		co = sc.getConditionForField("maxDate");
		if (co != null)
			maxDate = (Date) co.value;

		co = sc.getConditionForField("minQualityGradeCode");
		if (co != null)
			minQualityGradeCode = (String) co.value;

		co = sc.getConditionForField("maxQualityGradeCode");
		if (co != null)
			maxQualityGradeCode = (String) co.value;

		co = sc.getConditionForField("flag");
		if (co != null)
			flag = (Flag) co.value;
		
        co = sc.getConditionForField("flagStartDate_StartDate");
        if (co != null)
            flagStartDate_StartDate = (Date) co.value;

        co = sc.getConditionForField("flagStartDate_EndDate");
        if (co != null)
            flagStartDate_EndDate = (Date) co.value;
        
        co = sc.getConditionForField("createWearerGarmBudgetTrans");
        if (co != null)
        {
            createWearerGarmBudgetTrans = ((Boolean) co.value).booleanValue();
            sc.removeCondition(co);
        }
        
        co = sc.getConditionForField("includeAssigned");
        if (co != null)
            includeAssigned = ((Boolean) co.value).booleanValue();
        
        co = sc.getConditionForField("includeReturned");
        if (co != null)
            includeReturned = ((Boolean) co.value).booleanValue();
		
		// A range filter counts as active only when its minimum is set. The maximum is not
		// checked.
		allCustomers = minCustomerNo == -1;
		allDepartments = minDepartmentNo == -1;
		allWearers = minWearerNo == -1;
		allWearerEmployments = minWearerEmpNo == -1;
		allProducts = minProductCode == null;
		allSizes = minSizeCode == null;
		allDates = minDate == null;
		allQualityGrades = minQualityGradeCode == null;
		
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		ScheduledProcessLogFile logProcessing = null;
		int nrRecords = 0;
		String name = "RagInBatch";
		String msg = "";
		// The log name gets a timestamp suffix, for example 20240105_14h30.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		
		try
		{
			proxyPL.startProcess();
			
			logProcessing = new ScheduledProcessLogFile(name, sdf.format(ABSCalendar.getInstance().getTime()), "",
					                         -1, absLogProcessJobID, settingLogDestination);
			
			// The labels are padded to 15 or 25 characters so that the values line up in columns
			// in the log.
			msg = ABSStringUtils.rightPad(res.getString("msgSPDateTime") + ":", 15, ' ') + 
			      new Timestamp(System.currentTimeMillis());
		    showMessage(proxyPL, logProcessing, msg, false);

		    msg = ABSStringUtils.rightPad(res.getString("msgSPUser") + ":", 15, ' ') + 
	    	      getSession().getSysUserProfile().getName();
	        showMessage(proxyPL, logProcessing, msg, false);
            
            msg = ABSStringUtils.rightPad(res.getString("msgSPTypeRun") + ":", 15, ' ') + 
            	  (testRun ? res.getString("msgSPTest") : res.getString("msgSPDefinitive"));
            showMessage(proxyPL, logProcessing, msg, false);

            msg = ABSStringUtils.rightPad(res.getString("msgSPRagFromCirc") + ":", 25, ' ') + 
			      ((ragNonPoolItems || ragPoolItems) ? "Y" : "N");
			showMessage(proxyPL, logProcessing, msg, false);

            msg = ABSStringUtils.rightPad(res.getString("msgSPRagStock") + ":", 25, ' ') + 
			      (ragStockItems ? "Y" : "N");
			showMessage(proxyPL, logProcessing, msg, false);
			
            msg = ABSStringUtils.rightPad(res.getString("msgStockRoom") + ":", 25, ' ') + 
            	  stockRoomCode + " " + stockRoomName;
            showMessage(proxyPL, logProcessing, msg, false);
            
            msg = ABSStringUtils.rightPad(res.getString("msgRowLocation") + ":", 25, ' ') + 
            	  rowCode + " / " + locationCode;
            showMessage(proxyPL, logProcessing, msg, false);
            
            String strC = ""; 
            if (ragPoolItems && customerRelated != null)
            	strC = customerRelated.getNumber() + " " + customerRelated.getName();
            else
            	if (allCustomers)
            		strC = res.getString("msgSPAll");
            	else
            		strC = minCustomerNo + " - " + maxCustomerNo;
        	msg = ABSStringUtils.rightPad(res.getString("msgSPCustomer") + ":", 15, ' ') + strC;
			showMessage(proxyPL, logProcessing, msg, false);
			
			msg = ABSStringUtils.rightPad(res.getString("msgSPDepartment") + ":", 15, ' ') + 
            		 (allDepartments ? res.getString("msgSPAll") : minDepartmentNo + " - " + maxDepartmentNo);
			showMessage(proxyPL, logProcessing, msg, false);
			
			if (ragNonPoolItems)
			{
				msg = ABSStringUtils.rightPad(res.getString("msgSPWearer") + ":", 15, ' ') + 
        		 (allWearers ? res.getString("msgSPAll") : minWearerNo + " - " + maxWearerNo);
				showMessage(proxyPL, logProcessing, msg, false);
				
				msg = ABSStringUtils.rightPad(res.getString("msgSPWearerEmp") + ":", 15, ' ') + 
						(allWearerEmployments ? res.getString("msgSPAll") : minWearerEmpNo + " - " + maxWearerEmpNo);
				showMessage(proxyPL, logProcessing, msg, false);
			}
			
			msg = ABSStringUtils.rightPad(res.getString("msgSPProduct") + ":", 15, ' ') + 
					(allProducts ? res.getString("msgSPAll") : minProductCode + " - " + maxProductCode);
			showMessage(proxyPL, logProcessing, msg, false);
			

			msg = ABSStringUtils.rightPad(res.getString("msgSPSize") + ":", 15, ' ') + 
					(allSizes ? res.getString("msgSPAll") : minSizeCode + " - " + maxSizeCode);
			showMessage(proxyPL, logProcessing, msg, false);
			
			msg = ABSStringUtils.rightPad(res.getString("msgQualityGrade") + ":", 15, ' ') + 
					(allQualityGrades ? res.getString("msgSPAll") : minQualityGradeCode + " - " + maxQualityGradeCode);
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("msgSPEndContr") + ": " + 
		     		(allDates ? res.getString("msgSPAll") :
						           ABSDateUtils.getDefaultDateFormat().format(minDate) + " - " +
						           ABSDateUtils.getDefaultDateFormat().format(maxDate));
			showMessage(proxyPL, logProcessing, msg, false);
			
			msg = res.getString("msgSPForFlag") + ": " + 
		                (flag == null ? res.getString("msgSPAll") :
		                	              flag.getCode() + " " + 
		                                  (flag.getDescription(getSession().getCurrentLanguage()) != null ? 
		                                	flag.getDescription(getSession().getCurrentLanguage()).getDescription() : "") +
		                                  ", " + res.getString("msgSPForFlagStartDate") + 
		                                  ABSDateUtils.getDefaultDateFormat().format(flagStartDate_StartDate) + 
		                                  " - " + ABSDateUtils.getDefaultDateFormat().format(flagStartDate_EndDate));
			showMessage(proxyPL, logProcessing, msg, false);
			
			if (ragNonPoolItems)
			{
				msg = res.getString("msgSPRagFromCirc") + " " + res.getString("msgSPRagNonPool");
				showMessage(proxyPL, logProcessing, msg, false);
				
				if (ragUnique && (!ragNonUnique))
				{
					msg = res.getString("lblRagFrom") + " " + res.getString("rbUnique");
					showMessage(proxyPL, logProcessing, msg, false);
				}
				else if ((!ragUnique) && ragNonUnique)
				{
					msg = res.getString("lblRagFrom") + " " + res.getString("rbNonUnique");
					showMessage(proxyPL, logProcessing, msg, false);
				}				
				else
				{
					msg = res.getString("lblRagFrom") + " " + res.getString("rbUniqueAndNot");
					showMessage(proxyPL, logProcessing, msg, false);
				}
				SelectionCriteria scInCirculation = sc.makeCopy();
				scInCirculation.addCondition("ragNonPoolItems", SelectionCriteria.EQUAL, Boolean.TRUE, 9);
				ArrayList allUniqueItemsToRag = null;
				if (ragUnique)
				{
					msg = res.getString("msgPleaseWaitUnique");
					showMessage(proxyPL, logProcessing, msg, false);
					allUniqueItemsToRag = self(this).innerGetUniqueItemsToRag(scInCirculation);
				}
				ArrayList allNonUniqueItemsToRag = null;
				
				if (ragNonUnique)
				{
					msg = res.getString("msgPleaseWaitNUnique");
					showMessage(proxyPL, logProcessing, msg, false);
					allNonUniqueItemsToRag = self(this).innerGetNonUniqueItemsToRag(scInCirculation);
				}

				msg = res.getString("msgStartPr");
				showMessage(proxyPL, logProcessing, msg, false);
				
				// Unique and non-unique items are merged into one list so that customer and wearer
				// totals can be printed with each change of customer and wearer. The per-wearer
				// grouping depends on that ordering.
				ArrayList mixedItemsToRag = mixArrays(allUniqueItemsToRag, allNonUniqueItemsToRag);
				// With no non-pool items, the method returns here and skips the pool and stock
				// passes entirely. The finally block still closes the progress listener and the
				// log.
				if (mixedItemsToRag == null)
					return;
				Iterator it = mixedItemsToRag.iterator();
				
				ArrayList<DTORagInBatchMultiple> dtoRagMultiList = new ArrayList<>();
				
				while(it.hasNext())
				{
					Product crtProduct;
					SizeDefinition crtSizeDefinition;
					WearerEmployment crtWEmp;
					PersistentObject po = (PersistentObject) it.next();
					if (po instanceof UniqueItemNonPool)
					{
						uniqueItem = (UniqueItemNonPool) po;
						
						// A customer that has any rag reasons configured, checked with -1, only
						// allows the reasons on its own list. Customers with no list allow every
						// reason. Items that are blocked are skipped, and the warning is printed
						// once per run of consecutive items for the same customer.
						if (((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer() != null && 
						    pdCustomerRagReason.isCustomerRagReasonForCustomer(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getID(), -1) && 
						   !pdCustomerRagReason.isCustomerRagReasonForCustomer(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getID(), ragReason.getID()))
						{
							if (!((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().equals(previousCustomer))
							{ 
								msg = res.getString("msgRagReason") + " " + ragReason.getCode() + " " + res.getString("not allowed for customer") + " " + 
										((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getNumber() + ".";
								showMessage(proxyPL, logProcessing, msg, false);
							}
							// previousCustomer is updated here without printing a customer header.
							// So if the next allowed item belongs to this same customer, its
							// header and the previous customer's totals are not printed.
							previousCustomer = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer();							
							continue;
						}
												
                        pdUniqueItem.loadInfo(uniqueItem);
                        pdUniqueItem.loadSecondaryIDInfo(uniqueItem);
                        
                        pdProduct.loadInfo(uniqueItem.getProduct());
                        
						pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
						
						pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem, true, false);
						pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
						pdStatus.loadInfo(uniqueItem.getStatus());
						if (uniqueItem.getPrevStatus() !=  null)
							pdStatus.loadInfo(uniqueItem.getPrevStatus());
						
						pdStay.loadInfo(uniqueItem.getStay());
						if (uniqueItem.getPrevStay() != null)
							pdStay.loadInfo(uniqueItem.getPrevStay());
						
						// A new fixed-info object is attached before it is loaded. This gives the
						// line below a value for getEndDateFullRent.
						UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(uniqueItem.getID());
						uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);

                        pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());
                        
						nonUniqueItem =  null;
						
						crtProduct = uniqueItem.getProduct();
						crtSizeDefinition = uniqueItem.getSizeDefinition();
						crtWEmp = ((UniqueItemNonPool) uniqueItem).getWearerEmployment();

						customer = ((UniqueItemNonPool) uniqueItem).getCustomer();
					}
					else
					{
						uniqueItem = null;
						nonUniqueItem = (NonUniqueItem) po;
						crtProduct = nonUniqueItem.getWearerInventory().getProduct();
						crtSizeDefinition = nonUniqueItem.getWearerInventory().getSizeDefinition();
						crtWEmp = nonUniqueItem.getWearerInventory().getWearerEmployment();
						customer = nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getCustomer();

						if (customer != null && 
						    pdCustomerRagReason.isCustomerRagReasonForCustomer(customer.getID(), -1) && 
						   !pdCustomerRagReason.isCustomerRagReasonForCustomer(customer.getID(), ragReason.getID()))
						{
							if (!customer.equals(previousCustomer)) 
                            {
								msg = res.getString("msgRagReason") + " " + ragReason.getCode() + " " + res.getString("not allowed for customer") + 
									  " " + customer.getNumber() + ".";
								showMessage(proxyPL, logProcessing, msg, false);
							}
							previousCustomer = customer;							
							continue;
						}
					}
					wearer = crtWEmp.getWearer();
					
					// A null customer never starts a new customer block, except on the first item,
					// where previousCustomer is still null. On that first item, customer.getNumber
					// below would fail if the customer were null.
					if ((previousCustomer == null) || ((customer != null) && (!customer.equals(previousCustomer))))
					{
						// When the customer changes, the last wearer of the previous customer is
						// closed here, so the wearer block below only has to deal with wearer
						// changes inside the same customer.
						if (previousWearer != null)
						{
							msg = "    " + res.getString("msgSPTotalWearer") + " " + previousWearer.getWearerNumber() + " " + res.getString("msgSPRagged") + ": " + 
					                  totalWearer;
							if (settingRagInBatchExtraLog == 1)
								msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedWearer;
							showMessage(proxyPL, logProcessing, msg, false);
						}

						if (previousCustomer != null)
						{
	                        // Items that were skipped are only listed, and only added to the
	                        // customer's not-ragged total, when RAGINBATCHEXTRALOG is 1. With any
	                        // other value the lists are dropped without being printed.
	                        if (settingRagInBatchExtraLog == 1)
	                        {
	    						printAssignedItems(assignedItems, proxyPL, logProcessing);
                                if (assignedItems != null)
                                    totalNotRaggedCustomer += assignedItems.size();
	    						assignedItems = null;
	    						printReturnedItems(returnedItems, proxyPL, logProcessing);
                                if (returnedItems != null)
                                    totalNotRaggedCustomer += returnedItems.size();
	    						returnedItems = null;
	    						printNotDeliveredItems(notDeliveredItems, proxyPL, logProcessing);
                                if (notDeliveredItems != null)
                                    totalNotRaggedCustomer += notDeliveredItems.size();
	    						notDeliveredItems = null;
                                printInvalidStayItems(invalidStayItems, proxyPL, logProcessing, true);
                                if (invalidStayItems != null)
                                    totalNotRaggedCustomer += invalidStayItems.size();
	    						invalidStayItems = null;
	                        }
	    					msg = res.getString("msgSPTotalCustomer") + " " + previousCustomer.getNumber() + " " + res.getString("msgSPRagged") + ": " + 
		                  		  totalCustomer;
	    					if (settingRagInBatchExtraLog == 1)
	    						msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedCustomer; 
			                
			                showMessage(proxyPL, logProcessing, msg, false);
						}

		                msg = res.getString("msgSPCustomer") + ": " + customer.getNumber() + " " +
			                  customer.getName();
						showMessage(proxyPL, logProcessing, msg, false);
						previousCustomer = customer;
						previousWearer = null;
						totalWearer = 0;
						totalNotRaggedWearer = 0;
						
						totalCustomer = 0;
						totalNotRaggedCustomer = 0;
					}
					
					{
						if ((previousWearer == null) || (!wearer.equals(previousWearer)))
						{
							if (previousWearer != null)
							{
								msg = "  " + res.getString("msgSPTotalWearer") + " " + previousWearer.getWearerNumber() + " " + res.getString("msgSPRagged") + ": " + 
				                      totalWearer;
								if (settingRagInBatchExtraLog == 1)
									msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedWearer;
				                showMessage(proxyPL, logProcessing, msg, false);
														
								totalWearer = 0;
								totalNotRaggedWearer = 0;
							}
							
	                        msg = "  " + res.getString("msgSPWearer") + ": " + wearer.getWearerNumber() + " " +
	                              wearer.getFullName();
	    					showMessage(proxyPL, logProcessing, msg, false);
	    					previousWearer = wearer;
						}
                        String productDesc = "";
                        if (crtProduct.getDescription(getSession().getCurrentLanguage()) != null)
                        	productDesc = crtProduct.getDescription(getSession().getCurrentLanguage()).getDescription();
                        
						boolean assigned = false;
						if (uniqueItem != null && uniqueItem.getStatus() != null)
						{
						    // An item with status "30" is held back only when assigned items are
						    // excluded. A held-back item is still passed to the batch, marked as
						    // assigned.
						    assigned = !includeAssigned && uniqueItem.getStatus().equals(getStatus("30"));
						}
						boolean returned = false;
                        if (uniqueItem != null && uniqueItem.getStatus() != null)
                        {
                        	// Status "70" works the same way, but here the default excludes
                        	// returned items, because includeReturned starts as false.
                        	returned = !includeReturned && uniqueItem.getStatus().equals(getStatus("70"));
                        }
						boolean notDelivered = uniqueItem != null && uniqueItem.isNotDelivered();
						boolean invalidStay = false;
						if (uniqueItem != null && uniqueItem.getStay() != null)
						{
						    // An explicit stays list takes priority over the setting. Only when no
						    // list is given, and RAGINBATCHSTAY is 1, does the stay's own
						    // isIncludedRagInBatch flag decide. An item with no stay is never
						    // counted as an invalid stay.
						    invalidStay = (stays != null && !stays.contains(uniqueItem.getStay()))
						                 || (settingRagInBatchStay == 1 && stays == null && !uniqueItem.getStay().isIncludedRagInBatch());
						}
						if (uniqueItem != null && uniqueItem instanceof UniqueItemNonPool)
						{
	                        // Not-delivered is checked before invalid stay, so an item that
	                        // matches both conditions is counted only once, in the not-delivered
	                        // list.
	                        if (!assigned && !returned)
	                        {
	                            if (notDelivered)
	                            {
	                                if (notDeliveredItems == null)
	                                    notDeliveredItems = new ArrayList();
	                                notDeliveredItems.add(uniqueItem);
	                                
	                                totalNotRaggedWearer++;
	                            }
	                            else
	                            {
	                                if (invalidStay)
	                                {
	                                    if (invalidStayItems == null)
	                                        invalidStayItems = new ArrayList();
	                                    invalidStayItems.add(uniqueItem);
	                                    
	                                    totalNotRaggedWearer++;
	                                }
	                                else
	                                {
		                                msg = "    " + ABSStringUtils.rightPad(uniqueItem.getPrimaryID(), 20, ' ') + " " + 
		                                	  ABSStringUtils.rightPad(crtProduct.getCode(), 8, ' ') + " " +
		                                	  ABSStringUtils.rightPad(productDesc, 30, ' ') + " " +
		        				              ABSStringUtils.rightPad(crtSizeDefinition.getCode(), 8, ' ') + " " +
		                                	  ABSDateUtils.getDefaultDateFormat().format(uniqueItem.getUniqueItemFixedInfo().getEndDateFullRent());
		
		                                totalWearer++;
		                                totalCustomer++;
	                                }
	                            }
	                        }
	                        else
	                        {
	                            if (assigned)
	                            {
	                                if (assignedItems == null)
	                                    assignedItems = new ArrayList();
	                                assignedItems.add(uniqueItem);
	                                
	                                totalNotRaggedWearer++;
	                            }
	                            if (returned)
	                            {
	                                if (returnedItems == null)
	                                    returnedItems = new ArrayList();
	                                returnedItems.add(uniqueItem);
	                                
	                                totalNotRaggedWearer++;
	                            }
	                        }						    
						}
						else
						{
	                        // Non-unique items have no primary ID, so that column is filled with
	                        // blanks. They are always counted as ragged, because the assigned,
	                        // returned, not-delivered and stay checks apply only to unique items.
	                        msg = "    " + ABSStringUtils.rightPad(" ", 20, ' ') + " " + 
		                    	  ABSStringUtils.rightPad(crtProduct.getCode(), 8, ' ') + " " +
		                    	  ABSStringUtils.rightPad(productDesc, 30, ' ') + " " +
			                      ABSStringUtils.rightPad(crtSizeDefinition.getCode(), 8, ' ');
	                        totalWearer++;
	                        totalCustomer++;
						}
						
						// In a definitive run, each item line is not printed here. It is handed
						// over inside the DTO, so the batch call below can log it together with
						// the outcome of the rag.
						if (!testRun)
						{						    
						    DTORagInBatchMultiple dtoRagMultiple = new DTORagInBatchMultiple(adjustmentReason,
	                                                                                         ragReason, 
	                                                                                         uniqueItem,
	                                                                                         nonUniqueItem,
	                                                                                         customer,
	                                                                                         createWearerGarmBudgetTrans,
	                                                                                         crtProduct,
	                                                                                         crtSizeDefinition,
	                                                                                         crtWEmp,
	                                                                                         assigned,
	                                                                                         returned,
	                                                                                         notDelivered,
	                                                                                         invalidStay,
	                                                                                         msg);
	                        
	                        dtoRagMultiList.add(dtoRagMultiple);
						}
						else
                        	showMessage(proxyPL, logProcessing, msg, false);
					}
				}

				long plantID = getSession().getCurrentBusinessUnit() == null ?
						         -1 :
						         getSession().getCurrentBusinessUnit().getPlant() == null ? 
			                             -1 : 
						                 getSession().getCurrentBusinessUnit().getPlant().getID();				
				// The auto flags 4, 7 and 16 are read for the current plant. When there is no
				// business unit or no plant, the plantID passed is -1.
				List<Flag> flagsFromCache = Arrays.asList(AppServer.getInstance().getAutoFlag(4, plantID),
	                                                      AppServer.getInstance().getAutoFlag(7, plantID),
	                                                      AppServer.getInstance().getAutoFlag(16, plantID));
                
				// Non-pool items are ragged in one batch after the loop has ended. Up to this
				// point no non-pool item has been changed, so a failure in the loop leaves the
				// batch unragged. The three auto flags are looked up once and passed in, so each
				// item does not look them up again.
				self(this).ragNonPoolItemsMulti(dtoRagMultiList, proxyPL, logProcessing, flagsFromCache);
				
				if (wearer != null)
				{
					msg = " " + res.getString("msgSPTotalWearer") + " " + wearer.getWearerNumber() + " " + res.getString("msgSPRagged") + ": " + 
	                  	  totalWearer;
					if (settingRagInBatchExtraLog == 1)
						msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedWearer;
					showMessage(proxyPL, logProcessing, msg, false);
				}
				if (customer != null)
				{
					// At the final customer total, the not-ragged count is reset and then rebuilt
					// only from the leftover lists. The per-wearer not-ragged counters are not
					// part of it.
					totalNotRaggedCustomer = 0;
                    if (settingRagInBatchExtraLog == 1)
                    {
                        printAssignedItems(assignedItems, proxyPL, logProcessing);
                        if (assignedItems != null)
                            totalNotRaggedCustomer += assignedItems.size();
                        assignedItems = null;
                        printReturnedItems(returnedItems, proxyPL, logProcessing);
                        if (returnedItems != null)
                            totalNotRaggedCustomer += returnedItems.size();
                        returnedItems = null;
                        printNotDeliveredItems(notDeliveredItems, proxyPL, logProcessing);
                        if (notDeliveredItems != null)
                            totalNotRaggedCustomer += notDeliveredItems.size();
                        notDeliveredItems = null;
                        printInvalidStayItems(invalidStayItems, proxyPL, logProcessing, true);
                        if (invalidStayItems != null)
                            totalNotRaggedCustomer += invalidStayItems.size();
                        invalidStayItems = null;
                    }
					msg = res.getString("msgSPTotalCustomer") + " " + customer.getNumber() + " " + res.getString("msgSPRagged") + ": " + 
		                  totalCustomer;
					if (settingRagInBatchExtraLog == 1)
						msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedCustomer;
	                
	                showMessage(proxyPL, logProcessing, msg, false);
				}
			}
			
			if (ragPoolItems)
			{
				// pool type 1 = generic pool, 2 = customer related pool, 3 = pool at customer
				msg = res.getString("msgSPRagFromCirc") + " " + 
				      res.getString(poolType == 1 ? 
				    	            "msgSPRagGenPool" :
				        	        (poolType == 2 ?
				        	        "msgSPRagCRPool" :
				        	        "msgSPRagAtCustPool"));

				showMessage(proxyPL, logProcessing, msg, false);

				msg = res.getString("lblRagFrom") + " " + res.getString("rbUnique");
				showMessage(proxyPL, logProcessing, msg, false);

				SelectionCriteria scInCirculation = sc.makeCopy();
				scInCirculation.addCondition("ragPoolItems", SelectionCriteria.EQUAL, Boolean.TRUE, 9);

				msg = res.getString("msgPleaseWaitUnique");
				showMessage(proxyPL, logProcessing, msg, false);

				ArrayList allUniqueItemsToRag = self(this).innerGetUniqueItemsToRag(scInCirculation);
                
				msg = res.getString("msgStartPr");
				showMessage(proxyPL, logProcessing, msg, false);

				// A null result ends the whole method, which skips the stock pass as well.
				if (allUniqueItemsToRag == null)
					return;
				Iterator it = allUniqueItemsToRag.iterator();
				
				long totalQty = 0;

                long plantID = getSession().getCurrentBusinessUnit() == null ?
                        -1 :
                        getSession().getCurrentBusinessUnit().getPlant() == null ? 
                            -1 : 
                            getSession().getCurrentBusinessUnit().getPlant().getID();				
				List<Flag> flagsFromCache = Arrays.asList(AppServer.getInstance().getAutoFlag(4, plantID),
                                                          AppServer.getInstance().getAutoFlag(7, plantID),
                                                          AppServer.getInstance().getAutoFlag(16, plantID));

                while(it.hasNext())
				{
					PersistentObject po = (PersistentObject) it.next();
					uniqueItem = (UniqueItemPool) po;
					
					// The distribution point is saved here because loading the last
					// distribution-point link can replace it on the item. It is put back straight
					// after that load.
					DistributionPoint savedDip = ((UniqueItemPool) uniqueItem).getDistributionPoint(); 
					
					// Pool type 3 uses the customer of the distribution point's department when
					// there is one. Otherwise, pool types 2 and 3 use the related customer. For
					// pool type 1, customer keeps the value from the earlier passes and is not
					// used in the checks.
					if (poolType == 3 && 
						   ((UniqueItemPool) uniqueItem).getDistributionPoint() != null)
						customer = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getCustomer();
					else if (poolType == 2 || poolType == 3)
						customer = ((UniqueItemPool) uniqueItem).getRelatedCustomer();
					
					if (poolType != 1 && 
						pdCustomerRagReason.isCustomerRagReasonForCustomer(customer.getID(), -1) && 
						!pdCustomerRagReason.isCustomerRagReasonForCustomer(customer.getID(), ragReason.getID()))
					{
						if (poolType != 1 && !customer.equals(previousCustomer)) 
						{
							msg = res.getString("msgRagReason") + " " + ragReason.getCode() + " " + res.getString("not allowed for customer") + 
								  " " + customer.getNumber() + ".";
							showMessage(proxyPL, logProcessing, msg, false);
						}
						previousCustomer = customer;							
						continue;
					}
					
                    pdUniqueItem.loadInfo(uniqueItem);
                    pdUniqueItem.loadSecondaryIDInfo(uniqueItem);
                    
                    if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null)
                        pdDistributionPoint.loadRelatedInfoLink(((UniqueItemPool) uniqueItem).getLastDistributionPointLink());
                    ((UniqueItemPool) uniqueItem).setDistributionPoint(savedDip);
                    
                    pdProduct.loadInfo(uniqueItem.getProduct());
                    
                	pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
                	
					UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(uniqueItem.getID());
					uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);

                    pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());
                    
					Product crtProduct = uniqueItem.getProduct();
					SizeDefinition crtSizeDefinition = uniqueItem.getSizeDefinition();
					
					if (poolType != 1 && ((previousCustomer == null) || (!customer.equals(previousCustomer))))
					{
						if (previousCustomer != null)
						{
	                        if (settingRagInBatchExtraLog == 1)
	                        {
	        					printInvalidStayItems(invalidStayItems, proxyPL, logProcessing, false);
                                if (invalidStayItems != null)
                                    totalNotRaggedCustomer += invalidStayItems.size();
	        					invalidStayItems = null;
	                        }
	        				msg = res.getString("msgSPTotalCustomer") + " " + previousCustomer.getNumber() + " " + res.getString("msgSPRagged") + ": " + 
	        	            	  totalCustomer;
	        				if (settingRagInBatchExtraLog == 1)
	        					msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedCustomer;
	                        
	        				showMessage(proxyPL, logProcessing, msg, false);
						}
						
						msg = res.getString("msgSPCustomer") + ": " + customer.getNumber() + " " +
			                  customer.getName();
						showMessage(proxyPL, logProcessing, msg, false);
						previousCustomer = customer;
						totalCustomer = 0;
						totalNotRaggedCustomer = 0;
					}
					
                    String productDesc = "";
                    if (crtProduct.getDescription(getSession().getCurrentLanguage()) != null)
                    	productDesc = crtProduct.getDescription(getSession().getCurrentLanguage()).getDescription();

					boolean assigned = false;
					if (uniqueItem != null && uniqueItem.getStatus() != null)
					{
                        assigned = !includeAssigned && uniqueItem.getStatus().equals(getStatus("30"));
					}
					boolean returned = false;
                    if (uniqueItem != null && uniqueItem.getStatus() != null)
                    {
                    	returned = !includeReturned && uniqueItem.getStatus().equals(getStatus("70"));
                    }
					boolean notDelivered = uniqueItem != null && uniqueItem.isNotDelivered();
                    boolean invalidStay = false;
                    if (uniqueItem != null && uniqueItem.getStay() != null)
                    {
                        invalidStay = (stays != null && !stays.contains(uniqueItem.getStay()))
                                     || (settingRagInBatchStay == 1 && stays == null && !uniqueItem.getStay().isIncludedRagInBatch());
                    }
					// For pool items, the not-ragged cases are only collected and do not add to a
					// not-ragged counter. The "not ragged" totals here therefore count only
					// invalid stays.
					if (!assigned && !returned)
					{
						if (notDelivered)
						{
							if (notDeliveredItems == null)
								notDeliveredItems = new ArrayList();
							notDeliveredItems.add(uniqueItem);
						}
						else
						{
                            if (invalidStay)
                            {
                                if (invalidStayItems == null)
                                    invalidStayItems = new ArrayList();
                                invalidStayItems.add(uniqueItem);
                            }
                            else
                            {
		                        msg = "    " + ABSStringUtils.rightPad(uniqueItem.getPrimaryID(), 20, ' ') + " " + 
	                            	  ABSStringUtils.rightPad(crtProduct.getCode(), 8, ' ') + " " +
	                            	  ABSStringUtils.rightPad(productDesc, 30, ' ') + " " +
	                                  ABSStringUtils.rightPad(crtSizeDefinition.getCode(), 8, ' ');
		                        showMessage(proxyPL, logProcessing, msg, false);

		                        totalCustomer++;
                                totalQty++;
							}
						}
					}
					else
					{
						if (assigned)
						{
							if (assignedItems == null)
								assignedItems = new ArrayList();
							assignedItems.add(uniqueItem);
						}
						if (returned)
						{
							if (returnedItems == null)
								returnedItems = new ArrayList();
							returnedItems.add(uniqueItem);
						}
					}
					
					// Pool items are ragged one by one, inside the loop. Unlike the non-pool pass,
					// this happens even for items that are held back, with their flags passed
					// along.
					if (!testRun)
						self(this).ragPoolItems(adjustmentReason, ragReason, uniqueItem, assigned, returned, notDelivered,
							                invalidStay, flagsFromCache);

				}

				if (poolType != 1 && customer != null)
				{
					totalNotRaggedCustomer = 0;
                    if (settingRagInBatchExtraLog == 1)
                    {
                        printAssignedItems(assignedItems, proxyPL, logProcessing);
                        assignedItems = null;
                        printReturnedItems(returnedItems, proxyPL, logProcessing);
                        returnedItems = null;
                        if (notDeliveredItems != null)
                        {
                        	msg = "    " + res.getString("msgNotRaggedNotDelivered");
                            showMessage(proxyPL, logProcessing, msg, false);
                        	msg = "    " + 
                                  ABSStringUtils.rightPad(res.getString("msgIDCode"), 20, ' ') + " " + 
                                  ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ') + " " +
                                  ABSStringUtils.rightPad(res.getString("Product_Description"), 30, ' ') + " " +
                                  ABSStringUtils.rightPad(res.getString("msgSizeCode"), 8, ' ') + " " +
                                  ABSStringUtils.rightPad(res.getString("msg_repl_End_Date"), 10, ' ');
                            showMessage(proxyPL, logProcessing, msg, false);

                        	
                            Iterator it1 = notDeliveredItems.iterator();
                            while (it1.hasNext())
                            {
                                UniqueItemPool ui = (UniqueItemPool) it1.next();
                                
                                String productDesc = "";
                                if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null)
                                	productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage()).getDescription();
                                msg = "    " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " " + 
                                	  ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " " +
                                	  ABSStringUtils.rightPad(productDesc, 30, ' ') + " " +
                                	  ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " " +
                                	  ABSDateUtils.getDefaultDateFormat().format(ui.getUniqueItemFixedInfo().getEndDateFullRent());
                                showMessage(proxyPL, logProcessing, msg, false);
                            }
                        }
                        if (settingRagInBatchExtraLog == 1)
                        {
							printInvalidStayItems(invalidStayItems, proxyPL, logProcessing, false);
                            if (invalidStayItems != null)
                                totalNotRaggedCustomer += invalidStayItems.size();
							invalidStayItems = null;
                        }
                    }
					msg = res.getString("msgSPTotalCustomer") + " " + customer.getNumber() + " " + res.getString("msgSPRagged") + ": " + 
		                  totalCustomer;
					if (settingRagInBatchExtraLog == 1)
						msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedCustomer;
	                
	                showMessage(proxyPL, logProcessing, msg, false);
				}
				
				// The generic pool (type 1) is not grouped by customer, so it reports only a
				// single total quantity.
				if (poolType == 1)
				{
					msg = res.getString("msgSPTotalRagStoc") + ": " + totalQty;
					showMessage(proxyPL, logProcessing, msg, false);
				}
			}

			msg = "";
			showMessage(proxyPL, logProcessing, msg, false);
			
			if (ragStockItems)
			{
				msg = res.getString("msgSPRagStock");
				showMessage(proxyPL, logProcessing, msg, false);

				SelectionCriteria scStock = sc.makeCopy();
				scStock.addCondition("ragStockItems", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
				ArrayList allUniqueItemsToRag = self(this).innerGetUniqueItemsToRag(scStock);

				Iterator it = allUniqueItemsToRag.iterator();
				long totalragStock = 0;
				long prevCustID = -1;
				while(it.hasNext())
				{
					uniqueItem = (UniqueItem) it.next();
					
					// Stock items check the rag reason against customerStockRelatedID from the
					// criteria, not against each item's own related customer, which is used only
					// to decide whether the check applies and what the message says.
					if (uniqueItem.getRelatedCustomer() != null && 
					    pdCustomerRagReason.isCustomerRagReasonForCustomer(customerStockRelatedID, -1) &&
					    !pdCustomerRagReason.isCustomerRagReasonForCustomer(customerStockRelatedID, ragReason.getID()))
					{
						if (prevCustID != uniqueItem.getRelatedCustomer().getID()) 
						{
							msg = res.getString("msgRagReason") + " " + ragReason.getCode() + " " + res.getString("not allowed for customer") + 
								  " " + uniqueItem.getRelatedCustomer().getNumber() + ".";
							showMessage(proxyPL, logProcessing, msg, false);
						}
						prevCustID = uniqueItem.getRelatedCustomer().getID();							
						continue;
					}
                    pdUniqueItem.loadInfo(uniqueItem);
                    pdUniqueItem.loadSecondaryIDInfo(uniqueItem);
                    
                    pdProduct.loadInfo(uniqueItem.getProduct());
                    
                	pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
                	
                    String productDesc = "";
                    if (uniqueItem.getProduct().getDescription(getSession().getCurrentLanguage()) != null)
                    	productDesc = uniqueItem.getProduct().getDescription(getSession().getCurrentLanguage()).getDescription();
                    
                    boolean invalidStay = false;
                    if (uniqueItem != null && uniqueItem.getStay() != null)
                    {
                        invalidStay = (stays != null && !stays.contains(uniqueItem.getStay()))
                                     || (settingRagInBatchStay == 1 && stays == null && !uniqueItem.getStay().isIncludedRagInBatch());
                    }
                    if (invalidStay)
                    {
                        if (invalidStayItems == null)
                            invalidStayItems = new ArrayList();
                        invalidStayItems.add(uniqueItem);
                    }
                    else
                    {
	                    msg = ABSStringUtils.rightPad(uniqueItem.getPrimaryID(), 20, ' ') + " " + 
		                  	  ABSStringUtils.rightPad(uniqueItem.getProduct().getCode(), 8, ' ') + " " +
		                  	  ABSStringUtils.rightPad(productDesc, 30, ' ') + " " +
		                      ABSStringUtils.rightPad(uniqueItem.getSizeDefinition().getCode(), 8, ' ');
	
						showMessage(proxyPL, logProcessing, msg, false);
                    }
					// Invalid-stay stock items are counted in totalragStock but never ragged, so
					// the stock total counts items selected, including the ones skipped here.
					if (!testRun && !invalidStay)
						self(this).ragStockItems(adjustmentReason, ragReason, uniqueItem);

					// This counter also runs in a test run, so the stock total is the same for
					// test and definitive runs.
					totalragStock++;
				}

				msg = res.getString("msgSPTotalRagStoc") + " " + totalragStock;
				showMessage(proxyPL, logProcessing, msg, false);
			}

		}
		catch (ProcessCancelledException pce)
		{
			// On cancellation, nrRecords is never increased, so the message always reports 0
			// records.
			proxyPL.setCancelledMessage(nrRecords + " " + res.getString("proxyPL_CancelledMessage100"));
		}					
		catch (Exception e)
		{
		    ExceptionHandlerServer.handle(e);
		}	
		finally
		{
			// The progress listener is always ended first, whether the run succeeds or fails. A
			// failure while closing the log is handled separately, so that it cannot hide an
			// earlier error.
			proxyPL.endProcess(getSession());
			try
			{
				if (logProcessing != null)
            		logProcessing.end();
			}
			catch(Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}					
	}
    /**
     * The read runs in its own committed transaction, separate from the rag calls made per item
     * later.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public ArrayList innerGetNonUniqueItemsToRag(SelectionCriteria scInCirculation) throws ServerArchipelException {
        ArrayList allNonUniqueItemsToRag = pdNonUniqueItem.getNonUniqueItemsToRag(scInCirculation);
        return allNonUniqueItemsToRag;
    }

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public ArrayList innerGetUniqueItemsToRag(SelectionCriteria scInCirculation) throws ServerArchipelException {
        ArrayList allUniqueItemsToRag = pdUniqueItem.getUniqueItemsToRag(scInCirculation);
        return allUniqueItemsToRag;
    }

    /**
     * Each stock item is ragged in its own new transaction, so a failure rolls back only that
     * item.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void ragStockItems(ReasonCode adjustmentReason, RagReason ragReason, UniqueItem uniqueItem)
            throws ServerArchipelException {
        // Fixed info, stock room location and modifications are reloaded fresh before ragging. Any
        // fixed info already attached to the item is replaced.
        UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(uniqueItem.getID());
        uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);
        pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());
        uniqueItem.getUniqueItemFixedInfo().setReasonCode(adjustmentReason);
        if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
            pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
        }
        uniqueItem.setAllUniqueItemModifications(pdUniqueItem.loadAllModifications(uniqueItem.getID()));
        // The flag is true only when the item's stock size is not the standard one.
        ragUniqueItemFromStock(true, uniqueItem, ragReason, !uniqueItem.isStockWithStandardSize(), false, null);
    }

    /**
     * Each pool item is ragged in its own new transaction.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void ragPoolItems(ReasonCode adjustmentReason, RagReason ragReason, UniqueItem uniqueItem, boolean assigned,
            boolean returned, boolean notDelivered, boolean invalidStay, List<Flag> flagsFromCache)
            throws ServerArchipelException {
        // Items flagged as assigned, returned, not delivered or with an invalid stay are skipped
        // without any message. The caller reports them.
        if (!assigned && !returned && !notDelivered && !invalidStay) {
            // The residual value uses today's date and is worked out before the reason code is
            // overwritten with the adjustment reason.
            ArrayList normValueAndResValue = determineResidualValue(uniqueItem, new Date(System.currentTimeMillis()));
            uniqueItem.getUniqueItemFixedInfo().setReasonCode(adjustmentReason);
            ragUniqueItem(false, true, fillReturnToStockUIPo(uniqueItem, false, normValueAndResValue), ragReason, -1L,
                    false, flagsFromCache);
        }
    }

    /**
     * Runs in its own new transaction. One failing item rolls back the whole list and stops the
     * loop.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void ragNonPoolItemsMulti(List<DTORagInBatchMultiple> dtoList, ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, List<Flag> flagsFromCache) throws ServerArchipelException {
        // Object caching is switched on for the whole batch so that objects repeated across items
        // are loaded only once.
        Transaction.startCaching(CacheManager.OBJECTS);
        // A null list is reported as 0 items and processed as empty.
        showMessage(proxyPL, logProcessing, "Processing rag " + (dtoList == null ? 0 : dtoList.size()) + " items...",
                false);

        if (dtoList != null) {
            for (DTORagInBatchMultiple x : dtoList) {
                ragNonPoolItems(x.getAdjustmentReason(), x.getRagReason(), x.getUniqueItem(), x.getNonUniqueItem(),
                        x.getCustomer(), x.isCreateWearerGarmBudgetTrans(), x.getCrtProduct(), x.getCrtSizeDefinition(),
                        x.getCrtWEmp(), x.isAssigned(), x.isReturned(), x.isNotDelivered(), x.isInvalidStay(),
                        flagsFromCache);
                // The progress message for an item is shown only after that item has been ragged.
                showMessage(proxyPL, logProcessing, x.getMessageToDisplay(), false);
            }
        }

    }

    /**
     * SUPPORTS joins the caller's transaction when called from ragNonPoolItemsMulti, so all items
     * in one batch commit or fail together.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.SUPPORTS)
    public void ragNonPoolItems(ReasonCode adjustmentReason, RagReason ragReason, UniqueItem uniqueItem,
            NonUniqueItem nonUniqueItem, Customer customer, boolean createWearerGarmBudgetTrans, Product crtProduct,
            SizeDefinition crtSizeDefinition, WearerEmployment crtWEmp, boolean assigned, boolean returned,
            boolean notDelivered, boolean invalidStay, List<Flag> flagsFromCache) throws ServerArchipelException {
        // Unique non-pool items go through the unique rag path. Anything else is treated as a
        // non-unique item, so nonUniqueItem, customer, crtProduct, crtSizeDefinition and crtWEmp
        // must not be null on that branch.
        if (uniqueItem instanceof UniqueItemNonPool) {
            if (!assigned && !returned && !notDelivered && !invalidStay) {
                // The item's current reason code is passed in before it is replaced by the
                // adjustment reason on the next line. Swapping the two lines would feed the
                // adjustment reason into the calculation.
                ArrayList normValueAndResValue = determineResidualValue(uniqueItem,
                        uniqueItem.getUniqueItemFixedInfo().getReasonCode(), new Date(System.currentTimeMillis()));
                uniqueItem.getUniqueItemFixedInfo().setReasonCode(adjustmentReason);
                ragUniqueItem(false, true,
                        fillReturnToStockUIPo(uniqueItem, createWearerGarmBudgetTrans, normValueAndResValue), ragReason,
                        -1L, false, flagsFromCache);
            }
        } else {
            // -1 marks a missing finishing method or reason code for determineResidualValue.
            long finID = -1L;
            if (nonUniqueItem.getWearerInventory().getFinishingMethod() != null) {
                finID = nonUniqueItem.getWearerInventory().getFinishingMethod().getID();
            }
            long reasonID = -1L;
            if (nonUniqueItem.getReasonCode() != null) {
                reasonID = nonUniqueItem.getReasonCode().getID();
            }
            ArrayList normValueAndResValue = determineResidualValue(customer.getID(),
                    nonUniqueItem.getWearerInventory().getProduct().getID(),
                    nonUniqueItem.getWearerInventory().getSizeDefinition().getID(), finID, reasonID,
                    nonUniqueItem.getIssueDate(), new Date(System.currentTimeMillis()));
            // The result list is positional: index 0 holds the norm lifetime as an Integer, 1 the
            // residual percentage as a Double, and 2 the ProductListPerCustomer, which
            // fillReturnToStockUIPo reads. Unboxing fails with a NullPointerException if index 0
            // or 1 is null.
            int normLifeTime = (Integer) normValueAndResValue.get(0);
            double calculatedPercentage = (Double) normValueAndResValue.get(1);
            ArrayList nonUniqueItems = new ArrayList();
            nonUniqueItems.add(nonUniqueItem);
            ReturnToStockNonUIPO dto = new ReturnToStockNonUIPO();
            dto.setNonUniqueItems(nonUniqueItems);
            dto.setProductID(crtProduct.getID());
            dto.setSizeID(crtSizeDefinition.getID());
            dto.setCustomerID(customer.getID());
            dto.setDefaultBUID(customer.getDefaultBU().getID());
            dto.setDipID(crtWEmp.getDistributionPoint().getID());
            dto.setWEmplID(crtWEmp.getID());
            dto.setCalculatedPercentage(calculatedPercentage);
            // The entered percentage starts equal to the calculated one, so no manual override is
            // applied.
            dto.setEnteredPercentage(new ResidualValueAmtPerc(calculatedPercentage));
            dto.setNormLifeTime(normLifeTime);
            dto.setCreateWearerGarmBudgetTrans(createWearerGarmBudgetTrans);
            dto.setReasonCode(adjustmentReason);
            ragNonUniqueItem(dto, ragReason, false);
        }
    }

    private ReturnToStockUIPO fillReturnToStockUIPo(UniqueItem uniqueItem, boolean createWearerGarmBudgetTrans,
            ArrayList normValueAndResValue) {
        ReturnToStockUIPO dto = fillReturntoStockUIPoMinimal(uniqueItem, normValueAndResValue);
        ProductListPerCustomer plpc = (ProductListPerCustomer) normValueAndResValue.get(2);
        dto.setPLPC(plpc);
        // Transaction type is fixed at 3 for every unique item ragged through this class.
        dto.setTransactionType(3);
        dto.setCreateWearerGarmBudgetTrans(createWearerGarmBudgetTrans);
        return dto;
    }

    /**
     * The report prints a header and then one row per UniqueItemNonPool. Other element types are
     * skipped silently. Fixed column widths are 10/20/8/30/8/10. A null list prints nothing, not
     * even the header.
     */
    private void printAssignedItems(ArrayList assignedItems, ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing) {
        String msg = "";
        if (assignedItems != null) {
            msg = "    " + res.getString("msgNotRaggedAssigned");
            showWarningMessage(proxyPL, logProcessing, msg);
            msg = "    " + ABSStringUtils.rightPad(res.getString("msgSPWearer"), 10, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgIDCode"), 20, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("Product_Description"), 30, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgSizeCode"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msg_repl_End_Date"), 10, ' ');
            showWarningMessage(proxyPL, logProcessing, msg);
            Iterator it1 = assignedItems.iterator();
            UniqueItemNonPool ui;
            while (it1.hasNext()) {
                PersistentObject po = (PersistentObject) it1.next();
                if ((po instanceof UniqueItemNonPool)) {
                    ui = (UniqueItemNonPool) po;

                    String productDesc = "";
                    // Falls back to an empty description when the product has none in the session
                    // language.
                    if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null) {
                        productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage())
                                .getDescription();
                    }
                    msg = "    "
                            + ABSStringUtils.rightPad("" + ui.getWearerEmployment().getWearer().getWearerNumber(), 10,
                                    ' ')
                            + " " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(productDesc, 30, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " "
                            + ABSDateUtils.getDefaultDateFormat()
                                    .format(ui.getUniqueItemFixedInfo().getEndDateFullRent());
                    showWarningMessage(proxyPL, logProcessing, msg);
                }
            }
        }
    }

    /**
     * Same layout as the assigned report, but the last column is the last scan date instead of the
     * end date of the full rent.
     */
    private void printNotDeliveredItems(ArrayList notDeliveredItems, ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing) {
        String msg = "";
        if (notDeliveredItems != null) {
            msg = "    " + res.getString("msgNotRaggedNotDelivered");
            showWarningMessage(proxyPL, logProcessing, msg);
            msg = "    " + ABSStringUtils.rightPad(res.getString("msgSPWearer"), 10, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgIDCode"), 20, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("Product_Description"), 30, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgSizeCode"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgScanDate"), 10, ' ');
            showWarningMessage(proxyPL, logProcessing, msg);
            Iterator it1 = notDeliveredItems.iterator();
            UniqueItemNonPool ui;
            while (it1.hasNext()) {
                PersistentObject po = (PersistentObject) it1.next();
                if ((po instanceof UniqueItemNonPool)) {
                    ui = (UniqueItemNonPool) po;

                    String productDesc = "";
                    if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null) {
                        productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage())
                                .getDescription();
                    }
                    msg = "    "
                            + ABSStringUtils.rightPad("" + ui.getWearerEmployment().getWearer().getWearerNumber(), 10,
                                    ' ')
                            + " " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(productDesc, 30, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " "
                            + ABSDateUtils.getDefaultDateFormat().format(ui.getLastScanDate());
                    showWarningMessage(proxyPL, logProcessing, msg);
                }
            }
        }
    }

    /**
     * Unlike the other reports, this one also lists pool items. The wearer column is only in the
     * header when nonPool is true, while the rows follow each item's own type. In a mixed list the
     * columns therefore do not line up.
     */
    private void printInvalidStayItems(ArrayList invalidStayItems, ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, boolean nonPool) {
        String msg = "";
        if (invalidStayItems != null) {
            msg = "    " + res.getString("msgNotRaggedInvalidStay");
            showWarningMessage(proxyPL, logProcessing, msg);
            msg = "    ";
            if (nonPool) {
                msg = msg + ABSStringUtils.rightPad(res.getString("msgSPWearer"), 10, ' ') + " ";
            }
            msg = msg + ABSStringUtils.rightPad(res.getString("msgIDCode"), 20, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("Product_Description"), 30, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgSizeCode"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgStay"), 30, ' ');
            showWarningMessage(proxyPL, logProcessing, msg);
            Iterator it1 = invalidStayItems.iterator();
            while (it1.hasNext()) {
                PersistentObject po = (PersistentObject) it1.next();
                if ((po instanceof UniqueItemNonPool)) {
                    UniqueItemNonPool ui = (UniqueItemNonPool) po;

                    String productDesc = "";
                    if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null) {
                        productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage())
                                .getDescription();
                    }
                    String stayDesc = "";
                    // Falls back to the stay's factory description when there is no description in
                    // the session language.
                    if (ui.getStay().getDescription(getSession().getCurrentLanguage()) != null) {
                        stayDesc = ui.getStay().getDescription(getSession().getCurrentLanguage()).getDescription();
                    } else {
                        stayDesc = ui.getStay().getFactoryDescription();
                    }
                    msg = "    "
                            + ABSStringUtils.rightPad("" + ui.getWearerEmployment().getWearer().getWearerNumber(), 10,
                                    ' ')
                            + " " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(productDesc, 30, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(stayDesc, 30, ' ');
                    showWarningMessage(proxyPL, logProcessing, msg);
                } else {
                    // Anything that is not a UniqueItemNonPool is cast to UniqueItemPool. Any
                    // other type throws ClassCastException.
                    UniqueItemPool ui = (UniqueItemPool) po;

                    String productDesc = "";
                    if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null) {
                        productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage())
                                .getDescription();
                    }
                    msg = "    " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(productDesc, 30, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad("" + ui.getStay().getFactoryDescription(), 30, ' ');
                    showWarningMessage(proxyPL, logProcessing, msg);
                }
            }
        }
    }

    private void printReturnedItems(ArrayList returnedItems, ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing) {
        String msg = "";
        if (returnedItems != null) {
            msg = "    " + res.getString("msgNotRaggedReturned");
            showWarningMessage(proxyPL, logProcessing, msg);
            msg = "    " + ABSStringUtils.rightPad(res.getString("msgSPWearer"), 10, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgIDCode"), 20, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("Product_Description"), 30, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgSizeCode"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msg_repl_End_Date"), 10, ' ');
            showWarningMessage(proxyPL, logProcessing, msg);

            Iterator it1 = returnedItems.iterator();
            UniqueItemNonPool ui;
            while (it1.hasNext()) {
                PersistentObject po = (PersistentObject) it1.next();
                if ((po instanceof UniqueItemNonPool)) {
                    ui = (UniqueItemNonPool) po;

                    String productDesc = "";
                    if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null) {
                        productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage())
                                .getDescription();
                    }
                    msg = "    "
                            + ABSStringUtils.rightPad("" + ui.getWearerEmployment().getWearer().getWearerNumber(), 10,
                                    ' ')
                            + " " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(productDesc, 30, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " "
                            + ABSDateUtils.getDefaultDateFormat()
                                    .format(ui.getUniqueItemFixedInfo().getEndDateFullRent());
                    showWarningMessage(proxyPL, logProcessing, msg);
                }
            }
        }
    }

    public void assignChipCodeToUniqueItem(long uniqueItemID, String newChipCode, int mode)
            throws ServerArchipelException, ScanException {
        UniqueItem uniqueItem = getCurrentUniqueItem(uniqueItemID);
        // A null item after the session has reconnected means the cached item is gone. The scan
        // must be repeated against the server named in the message. A null item without
        // reconnection is not handled here.
        if ((uniqueItem == null) && (getSession().isReconnected())) {
            throw new ScanException(this.res.getString("msgReconnectedTo") + " "
                    + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". "
                    + this.res.getString("msgScanAgain"));
        }
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // Mode 2 stores the code as a secondary ID and mode 1 replaces the primary ID. Any other
        // mode value changes neither ID but still stamps the scan date, stores the item and
        // records a scan.
        if (mode == 2) {
            try {
                pdUniqueItem.addSecondaryID(uniqueItemID, newChipCode, null,
                        getSession().getCurrentBusinessUnit().getID());
            } catch (Exception e) {
                // Only unique-constraint failures are handled, by constraint name. Any other
                // exception from addSecondaryID is swallowed and the secondary ID is still set on
                // the in-memory item below.
                if ((e instanceof UniqueConstrainedException)) {
                    // A clash on XPKSECONDARYUNIQUEITEM is resolved by changing the ID code of the
                    // existing row instead of adding a new one.
                    if (((UniqueConstrainedException) e).getOriginalMessage().contains("XPKSECONDARYUNIQUEITEM")) {
                        pdUniqueItem.changeUniqueItemIDCode(uniqueItemID, newChipCode, false);
                    }
                    // A clash on XAK1SECONDARYUNIQUEITEM aborts with a user message read from the
                    // AssignChipScanForm_Res bundle, not this class's res, so the item is neither
                    // stored nor scanned.
                    if (((UniqueConstrainedException) e).getOriginalMessage().contains("XAK1SECONDARYUNIQUEITEM")) {
                        ABSResourceBundle res = ABSResourceBundle.getBundle("AssignChipScanForm_Res");
                        throw new ServerArchipelException(res.getString("msgChiIsStillInUse"));
                    }
                }
            }
            uniqueItem.setSecondaryID(newChipCode);
        }
        if (mode == 1) {
            uniqueItem.setPrimaryID(newChipCode);
        }
        uniqueItem.setLastScanDate(timestamp);
        pdUniqueItem.storeInfo(uniqueItem);
        // Scan fields are reset to neutral values after makeScan, so this scan has no lateness,
        // reason, route, batch, date offset or quality test.
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 91L);
        scan.setDaysLate(0);
        scan.setReasonCode(null);
        scan.setRoute(null);
        scan.setBatchnumber(null);
        scan.setScanDateOffset(0);
        scan.setQualityTestType(null);
        this.pdScan.create(scan);
        // The item is removed only after its info and the scan are stored. If either step throws,
        // it stays in place.
        removeUI(uniqueItemID);
    }

	public boolean attachMaxXXWashesFlag(long uiID, int scanType) throws ServerArchipelException, ScanException {
		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		if (currentUniqueItem == null) {
			throw new ScanException("Reconnected to server " + AppServer.getInstance().getHostName()
					+ ". Please scan again the item.");

		}
		/*
		 * Scan types -> 1 - INSCAN 2 - OUTSCAN 3 - OUT/ATTR 4 - IN/ATTR 5 - IN repair
		 * 6 - OUT repair 7 - DEMODIRTY 11 - AUTO/ATTR 13 - Lost&found 14 - Customer ID
		 * 15- Repair out 16 - ScanToRefresh 22 - TransferOutscan 52 - EXTWearerOutscan
		 */
		final int inscanAllowHourInterval = getInscanAllowHourInterval();
		final int outscanAllowHourInterval = getOutscanAllowHourInterval();
		// test whether it already has the automatic flag
		Flag flagMaxXXWashes = getAutomaticFlag(6);
		// Automatic flag 6 is the max-washes flag; without it configured no flag can be attached.
		if (flagMaxXXWashes == null) {
			// there's no flag defined
			return false;
		}
		// The flag is attached at most once per item; if it is already there, nothing is done.
		UniqueItemFlag uif = pdUniqueItemFlag.getUniqueItemFlag(currentUniqueItem.getID(), flagMaxXXWashes.getID());
		if (uif != null) {
			// already has this flag
			return false;
		}
		if (currentUniqueItem.getCustomer() == null) {
			// item has no customer
			return false;
		}
		// retrieve the current ProductListPerCustomer for this item
		// if there's no product list, there's no change to get the flag
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(
				new Date(System.currentTimeMillis()), currentUniqueItem, -1, false, true);
		if (plpc == null) {
			return false;
		}

		// get the number of washes of this unique item
		final int noOfWashesTotal = currentUniqueItem.getWashesTotal() + 1;
		// get the number of washes for special treatment
		final int plpcNoWashes = pdProductListPerCustomer.getNumberWashesSpecialTreatment(plpc.getID());
		// A zero or negative special-treatment limit means no flag and keeps the modulo below from
		// dividing by zero.
		if (plpcNoWashes <= 0) {
			return false;
		}
		boolean createUIFlag = true;
		final char countWashesAt = getCountWashesAt();
		switch (scanType) {
		// An inscan counts only when washes are counted at inscan, or when counted at outscan with
		// an inscan hour interval set and the item in stay 30.
		case 1:
			// if it was counted at outscan and the item is in stay 30 -> consider
			// this as inscan for this item
			if ((countWashesAt == 'I')
					|| (countWashesAt == 'O' && inscanAllowHourInterval > 0 && currentUniqueItem.getStay().getStayNr() == 30)) {
				// The wash count includes the current wash, so with a limit of 50 the flag is
				// attached at the 50th, 100th, 150th wash and so on.
				createUIFlag = (noOfWashesTotal % plpcNoWashes) == 0;
			} else {
				createUIFlag = false;
			}
			break;
		case 22:
		// A regular or transfer outscan counts when washes are counted at outscan, or when counted
		// at inscan with an outscan hour interval set and the item in stay 20.
		case 2:
			// if it was counted in inscan and this one is an regular outscan or transfer
			// outscan -> consider this as outscan for this item
			if ((countWashesAt == 'O') || (countWashesAt == 'I' && outscanAllowHourInterval > 0 && currentUniqueItem
					.getStay().getStayNr() == 20)) {
				createUIFlag = (noOfWashesTotal % plpcNoWashes) == 0;
			} else {
				createUIFlag = false;
			}
			break;
		case 3:
		case 6:
		case 7:
		case 13:
		case 14:
		case 16:
			createUIFlag = false;
			break;
		// An inscan with attribution always checks the wash limit, whatever the counting point.
		case 4:
			createUIFlag = (noOfWashesTotal % plpcNoWashes) == 0;
			break;
		case 11:
		// Automatic attribution and external wearer outscan count at outscan only when the
		// treatment check is off.
		case 52:
			if ((getUseTreatmentCheck() == 0 && countWashesAt == 'O')
					|| (countWashesAt == 'I' && outscanAllowHourInterval > 0 && currentUniqueItem.getStay()
							.getStayNr() == 20)) {
				createUIFlag = (noOfWashesTotal % plpcNoWashes) == 0;
			} else {
				createUIFlag = false;
			}
			break;
		case 15:
			// if it was counted in inscan -> consider this as outscan for this item
			if ((countWashesAt == 'O') || (countWashesAt == 'I' && outscanAllowHourInterval > 0 && currentUniqueItem
					.getStay().getStayNr() == 20)) {
				createUIFlag = (noOfWashesTotal % plpcNoWashes) == 0;
			} else {
				createUIFlag = false;
			}
			break;
		default:
			createUIFlag = false;
			break;
		}
		if (!createUIFlag) {
			// there's no match so return
			return false;
		}
		// attach the new flag
		uif = new UniqueItemFlag(flagMaxXXWashes, new Date(System.currentTimeMillis()), "");
		// The 'I' marker tells storeAll to insert this as a new flag row.
		uif.setDbFlag('I');
		ArrayList<UniqueItemFlag> flags = new ArrayList<UniqueItemFlag>();
		flags.add(uif);
		pdUniqueItemFlag.storeAll(currentUniqueItem.getID(), flags);
		return true;
	}

	/***
	 * Disconnect WearerEmployment from Locker -> loading from DB the current connected Locker to Wearer Employment
	 * 
	 * @param we
	 * @throws ServerArchipelException
	 */
	public void disconnectLocker(WearerEmployment we) throws ServerArchipelException {
		try {
			pdWearerEmployment.loadJustInfo(we);
			if (we.getLocker() == null) {
				return;
			}
			// The locker is released only when the employment has no circulating inventory left
			// and its inactive date is before the maximum date, that is an end date has been set.
			if (pdWearerInventory.countWearerInventoryWithCircInventory(we.getID()) == 0
					&& (ABSDateUtils.compareSQLDates(ABSDateUtils.getABSMaxDate(),
							pdWearerEmployment.getWearerDateInactive(we.getID())) > 0)) {
				Locker locker = we.getLocker();
				pdLocker.loadInfo(locker);
				// The locker is freed only when this is its last connected employment; shared
				// lockers stay in use and only this employment's link is removed.
				if (pdLocker.getNoOfConnectedEmployments(locker.getID()) == 1) {
					locker.setLockerStatus((short) 1);
					locker.setConnectedWearerEmp(null);
					pdLocker.store(locker);
				}
				// disconnect the Locker from WearerEmployment
				we.setLocker(null);
				// The employment takes over the locker's delivery point so it keeps somewhere to
				// deliver to after the locker is removed.
				we.setDeliveryPoint(locker.getDeliveryPoint());
				pdWearer.loadInfo(we.getWearer());
				pdWearerEmployment.storeInfo(we);
			}

		} catch (Exception e) {
			// Every failure, including checked ones, goes through the server exception handler.
			ExceptionHandlerServer.handle(e);
		}
	}

	public void ragAfterGracePeriod() throws ServerArchipelException {
		OutputStreamWriter log = null;
		int countUI = 0;
		int countWINV = 0;
		try {
			final String path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes"
					+ File.separatorChar + "RagAfterGracePeriod_"
					+ ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt";
			HelperTools.makeFolder(ABSFolders.getInstance().getLogFolder() + "processes");
			log = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
			writeToLog(log, res.getString("RagafterGracePeriod"));
			writeToLog(log, " ");

			writeToLog(log, res.getString("Processingdate") + " "
					+ ABSDateUtils.getDefaultDateFormat().format(new Date(System.currentTimeMillis())));
			writeToLog(log, " ");
			writeToLog(
					log,
					ABSStringUtils.LeftPad(res.getString("Customer"), 10, ' ')
							+ ABSStringUtils.LeftPad(res.getString("WearerEmployment"), 18, ' ')
							+ ABSStringUtils.LeftPad(res.getString("Product"), 14, ' ')
							+ ABSStringUtils.LeftPad(res.getString("Size"), 10, ' ')
							+ ABSStringUtils.LeftPad(res.getString("LossChargeDate"), 17, ' ')
							+ ABSStringUtils.LeftPad(res.getString("Qtyragged"), 11, ' '));
			writeToLog(log, ABSStringUtils.LeftPad("", 80, '-'));
			// for all garments that have the lost charge date in the wearer inventory
			// assigned
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("processlostitems", SelectionCriteria.EQUAL, "Y", 9);
			ArrayList reasons = garmentService.genericGetAll(sc, ReasonCode.class);
			ReasonCode reasonCode = null;
			// Without a lost-item reason code or rag reason nothing is ragged; the finally block
			// still writes totals of zero and closes the log.
			if (reasons == null || reasons.isEmpty()) {
				writeToLog(log, res.getString("msgReasonCodeLost"));
				return;
			} else {
				// Only the first reason code flagged for lost items is used; its residual value
				// charge is switched off in memory for this run.
				reasonCode = (ReasonCode) reasons.get(0);
				// forbid reason code to charge the residual value when dealing with Lost
				reasonCode.setChargeResidualValue(false);
			}
			sc = new SelectionCriteria();
			sc.addCondition("PROCESSLOSTITEMS", SelectionCriteria.EQUAL, Boolean.TRUE, 9);
			reasons = scanService.genericGetAll(sc, RagReason.class);
			RagReason ragReason = null;
			if (reasons == null || reasons.isEmpty()) {
				writeToLog(log, res.getString("msgReasonRagLost"));
				return;
			} else {
				ragReason = (RagReason) reasons.get(0);
				// forbid rag reason to charge the residual value when dealing with Lost
				ragReason.setChargeResidualValue(false);
			}
			int noOfWeeks = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "WEEKSLOSSGRACEPERIOD");
			// The cutoff lies noOfWeeks back from today; with 4 weeks on 29 March it is 1 March,
			// and only loss charge dates before it are processed.
			final Date lossChargeDateTill = ABSDateUtils.getDatePlusWeeks(new Date(System.currentTimeMillis()),
					-noOfWeeks);
			// get all WearerInventory states
			ArrayList wearerInventories = pdWearerInventory.getAllWInvForRagAfterGracePeriod(lossChargeDateTill,
					plantProcess.getPlant().getID());
			if (wearerInventories != null && !wearerInventories.isEmpty()) {
				// there are active wearer inventory states for which the grace period has expired 
				Iterator it = wearerInventories.iterator();
				WearerInventory wInv;
				WearerEmployment wEmp;
				int qty;
				while (it.hasNext()) {
					wInv = (WearerInventory) it.next();
					wEmp = wInv.getWearerEmployment();
					// load garments from wearer inventory
					pdWearerInventory.loadInfo(wInv);

					pdProduct.loadInfo(wInv.getProduct());
					pdSizeDefinition.loadInfo(wInv.getSizeDefinition());
					wInv.setWearerEmployment(wEmp);
					// Each wearer inventory is ragged in its own committed transaction through
					// self(this); a plain this call would skip the annotation on
					// innerRagAfterGracePeriod.
					qty = self(this).innerRagAfterGracePeriod(wInv, reasonCode, ragReason, log);
					countUI += qty;
					countWINV++;
				}
			}

			// get all lost unique items that have a lossChargeDate before
			// lossChargeDateTill param
			final ArrayList uniqueItems = pdUniqueItem.getAllUIFixedInfoForRagAfterGracePeriod(lossChargeDateTill);
			// for each unique item update the wearer inventory linked to it with
			// each loss charged date
			if (uniqueItems != null && !uniqueItems.isEmpty()) {
				WearerInventory prevWInv = new WearerInventory(-1L);
				WearerInventory wInvWithInfo = new WearerInventory(-1L);
				Iterator itui = uniqueItems.iterator();
				UniqueItemNonPool uinp = null;
				WearerInventory wInv;
				WearerEmployment wEmp;
				long plantID = -1;
				if (getSession().getCurrentBusinessUnit() != null
						&& getSession().getCurrentBusinessUnit().getPlant() != null) {
					plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
				}
				List<Flag> flagsFromCache = Arrays.asList(AppServer.getInstance().getAutoFlag(
						4, plantID), AppServer.getInstance().getAutoFlag(
						7, plantID), AppServer.getInstance().getAutoFlag(
						16, plantID));
				int qty = 0;
				while (itui.hasNext()) {
					uinp = (UniqueItemNonPool) itui.next();
					// rag the unique item
					pdUniqueItem.ragUniqueItem(uinp, reasonCode, ragReason, this, false, flagsFromCache);
					qty++;
					countUI++;
					wInv = uinp.getWearerInventory();
					// Inventory rows are only flushed when the item's wearer inventory changes, so
					// the list must come back grouped by wearer inventory; unsorted input would
					// store the same row several times, once per run, with partial counts.
					if (!wInv.equals(prevWInv)) {
						// The sentinel ID of -1 marks that no wearer inventory has been loaded
						// yet, so nothing is stored or logged on the first item.
						if (wInvWithInfo.getID() != -1L) {
							// Negative quantities are clamped to zero before storing, so an
							// inventory already at 0 stays at 0 instead of going to -1.
							if (wInvWithInfo.getFreeOfChargerQty() < 0) {
								wInvWithInfo.setFreeOfChargerQty(0);
							}
							if (wInvWithInfo.getCircInventory() < 0) {
								wInvWithInfo.setCircInventory(0);
							}
							// Called through self(this) so the REQUIRES_NEW transaction applies
							// and each inventory row commits on its own; a failure on one row does
							// not roll back earlier rows.
							self(this).storeWearerInventoryInfo(wInvWithInfo);
							countWINV++;
							if (wInvWithInfo.getLossChargeDate() != null) {
								writeToLog(
										log,
										ABSStringUtils.LeftPad(
												wInvWithInfo.getWearerEmployment().getWearer().getCustomer().getNumber()
														+ "", 10, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getWearer()
														.getWearerNumber()
														+ "", 15)
												+ "/"
												+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment()
														.getSequenceNumber()
														+ "", 2, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getProduct().getCode(), 14, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getSizeDefinition().getCode(), 10,
														' ')
												+ ABSStringUtils.LeftPad(ABSDateUtils.getDefaultDateFormat().format(
														wInvWithInfo.getLossChargeDate()), 17, ' ')
												+ ABSStringUtils.LeftPad(qty + "", 11, ' '));
							} else {
								writeToLog(
										log,
										ABSStringUtils.LeftPad(
												wInvWithInfo.getWearerEmployment().getWearer().getCustomer().getNumber()
														+ "", 10, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getWearer()
														.getWearerNumber()
														+ "", 15)
												+ "/"
												+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment()
														.getSequenceNumber()
														+ "", 2, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getProduct().getCode(), 14, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getSizeDefinition().getCode(), 10,
														' ') + ABSStringUtils.LeftPad(qty + "", 11, ' '));
							}

						}

						// The quantity is reset here and the rag above already counted the current
						// item, so each logged line covers its inventory's run starting from its
						// first item.
						qty = 0;
						wInvWithInfo.setID(wInv.getID());
						wEmp = wInv.getWearerEmployment();
						// load garments from wearer inventory
						pdWearerInventory.loadInfo(wInvWithInfo);
						pdProduct.loadInfo(wInvWithInfo.getProduct());
						pdSizeDefinition.loadInfo(wInvWithInfo.getSizeDefinition());
						wInvWithInfo.setWearerEmployment(wEmp);
						if (uinp.isFreeExtraGarment()) {
							// Only the first item of each wearer inventory decrements a counter
							// here; later items of the same inventory skip this block, so a run of
							// three lost items lowers the count by one, not three.
							wInvWithInfo.setFreeOfChargerQty(wInvWithInfo.getFreeOfChargerQty() - 1);
						} else {
							wInvWithInfo.setCircInventory(wInvWithInfo.getCircInventory() - 1);
						}
					}
					prevWInv.setID(wInv.getID());
				}
				// store last wearerInventory
				if (wInvWithInfo.getFreeOfChargerQty() < 0) {
					wInvWithInfo.setFreeOfChargerQty(0);
				}
				if (wInvWithInfo.getCircInventory() < 0) {
					wInvWithInfo.setCircInventory(0);
				}
				// The last inventory in the list is never followed by a change of ID, so it is
				// stored after the loop; this call goes directly on this, not through self(this).
				storeWearerInventoryInfo(wInvWithInfo);
				countWINV++;
				if (wInvWithInfo.getLossChargeDate() != null) {
					writeToLog(
							log,
							ABSStringUtils.LeftPad(
									wInvWithInfo.getWearerEmployment().getWearer().getCustomer().getNumber() + "", 10,
									' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getWearer()
											.getWearerNumber()
											+ "", 15)
									+ "/"
									+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getSequenceNumber()
											+ "", 2, ' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getProduct().getCode(), 14, ' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getSizeDefinition().getCode(), 10, ' ')
									+ ABSStringUtils.LeftPad(ABSDateUtils.getDefaultDateFormat().format(
											wInvWithInfo.getLossChargeDate()), 17, ' ')
									+ ABSStringUtils.LeftPad(qty + "", 11, ' '));
				} else {
					writeToLog(
							log,
							ABSStringUtils.LeftPad(
									wInvWithInfo.getWearerEmployment().getWearer().getCustomer().getNumber() + "", 10,
									' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getWearer()
											.getWearerNumber()
											+ "", 15)
									+ "/"
									+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getSequenceNumber()
											+ "", 2, ' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getProduct().getCode(), 14, ' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getSizeDefinition().getCode(), 10, ' ')
									+ ABSStringUtils.LeftPad(qty + "", 11, ' '));
				}
			}
		} catch (IOException ex) {
			ExceptionHandlerServer.handle(ex, " ");
		} finally {
			try {
				// Runs even when the log could not be opened, so log may be null here; any
				// exception from writing or closing is only logged.
				writeToLog(log,
						ABSStringUtils.rightPad(res.getString("Total"), 75, ' ')
								+ ABSStringUtils.LeftPad(countUI + "", 5, ' '));
				writeToLog(log, res.getString("msgTotalInv") + " " + countWINV);
				if (log != null) {
					log.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error closing file !");
			}
		}
	}

	/**
	 * Runs in its own committed transaction so each wearer inventory update is kept even if a
	 * later one fails.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void storeWearerInventoryInfo(WearerInventory wInvWithInfo) throws ServerArchipelException {
		// The row is locked and refreshed before storing so concurrent scans do not overwrite each
		// other's counts.
		pdWearerInventory.lockAndGetUpdateInfo(wInvWithInfo);
		pdWearerInventory.storeInfo(wInvWithInfo);
	}

	/**
	 * One committed transaction per wearer inventory: all its unique and non-unique items are
	 * ragged and its counts are zeroed together.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public int innerRagAfterGracePeriod(WearerInventory wInv, ReasonCode reasonCode, RagReason ragReason,
			OutputStreamWriter log) throws ServerArchipelException, IOException {
		int qty;
		// rag all unique and non unique items for this wearer inventory
		qty = pdUniqueItem.ragInBatch(wInv, reasonCode, ragReason, this)
				+ pdNonUniqueItem.ragInBatch(wInv, reasonCode, ragReason, this);
		writeToLog(
				log,
				ABSStringUtils.LeftPad(wInv.getWearerEmployment().getWearer().getCustomer().getNumber() + "", 10, ' ')
						+ ABSStringUtils.LeftPad(wInv.getWearerEmployment().getWearer().getWearerNumber() + "", 15)
						+ "/"
						+ ABSStringUtils.LeftPad(wInv.getWearerEmployment().getSequenceNumber() + "", 2, ' ')
						+ ABSStringUtils.LeftPad(wInv.getProduct().getCode(), 14, ' ')
						+ ABSStringUtils.LeftPad(wInv.getSizeDefinition().getCode(), 10, ' ')
						+ (wInv.getLossChargeDate() != null ? ABSStringUtils.LeftPad(
								ABSDateUtils.getDefaultDateFormat().format(wInv.getLossChargeDate()), 17, ' ') : "")
						+ ABSStringUtils.LeftPad(qty + "", 11, ' '));
		// After every item is ragged, nothing is left in circulation or free of charge for this
		// inventory.
		wInv.setCircInventory(0);
		wInv.setFreeOfChargerQty(0);
		pdWearerInventory.storeInfo(wInv);
		return qty;
	}

	/**
	 * Use this method for returning (credit)returned items to stock
	 * 
	 * @param uniqueItem {@link UniqueItem} which will be returned
	 * @param workorderID ID of workorder
	 * @param updateStatusToInProgress boolean flag
	 * @param updateStatusToCompleted boolean flag
	 * @param workorderLineID ID of workorder line
	 * @param qtyReturned quantity value
	 * @param unique boolean flag
	 * @param srl {@link StockRoomLocation}
	 * @param customerRelated boolean flag
	 * @param sizeID ID of size
	 * @param grade quality grade
	 * @param rag boolean flag
	 * @param ragReason {@link RagReason}
	 * @throws ServerArchipelException An exception which is thrown by server methods
	 */
	public void returnCreditItems(UniqueItem uniqueItem, long workorderID, boolean updateStatusToInProgress,
			boolean updateStatusToCompleted, long workorderLineID, int qtyReturned,
			boolean unique, StockRoomLocation srl, boolean customerRelated, long sizeID, QualityGrade grade, boolean rag, RagReason ragReason)
					throws ServerArchipelException {
		// Get timestamp
		Date today = new Date(System.currentTimeMillis());
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		// Get workorder
		WorkOrder wo = new WorkOrder(workorderID);
		pdWorkOrder.load(wo);
		// Load customer and currency
		pdCustomer.loadInfo(wo.getCustomer());
		pdCurrency.loadInfo(wo.getCustomer().getCurrency());
		// Switch status of workorder
		if (updateStatusToCompleted) {
			long statusID = AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale());
			wo.setStatus(new Status(statusID));
			wo.setCompletionDate(today);
			// Store
			pdWorkOrder.store(wo);
		} else if (updateStatusToInProgress) {
			long statusID = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
			wo.setStatus(new Status(statusID));
			// Store
			pdWorkOrder.store(wo);
		}

		// Get WorkOrderline
		WorkOrderLine wol = new WorkOrderLine(workorderLineID);
		// Update quantity-returned and completionDate
		pdWorkOrderLine.load(wol);
		wol.setQuantityReturned(wol.getQuantityReturned() + qtyReturned);
		// Completion is set only on an exact match; a batch that pushes quantity returned past
		// quantity to be credited leaves the line without a completion date.
		if (wol.getQuantityReturned() == wol.getQuantityToBeCredited()) {
			wol.setCompletionDate(today);
		}
		pdWorkOrderLine.store(wol);

		// Create GarmentSalesHistory-instance
		long invoiceBU = pdCustomerActivities.getInvoiceBUForCustProduct(

				wo.getCustomer().getID(),
				wol.getProduct().getID(),
				getSession().getCurrentBusinessUnit().getID());

		// Lookup falls back in three steps: the invoice unit for this customer and product at the
		// current business unit, then the same with -1 as the unit argument, then the customer's
		// default business unit.
		if (invoiceBU == -1) {
			invoiceBU = pdCustomerActivities.getInvoiceBUForCustProduct(wo.getCustomer().getID(), wol.getProduct().getID(),
					-1);
		}
		if (invoiceBU == -1) {
			invoiceBU = wo.getCustomer().getDefaultBU().getID();
		}
		GarmentSalesHistory gsh = new GarmentSalesHistory();
		// TODO Create correct scan and gsh for articles which are not stored in
		// Uniqueitem
		gsh.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
		gsh.setInvoiceBusinessUnit(new BusinessUnit(invoiceBU));
		gsh.setCustomer(wo.getCustomer());
		gsh.setDepartment(wo.getDistributionPoint().getDepartment());
		gsh.setDistributionPoint(wo.getDistributionPoint());
		gsh.setProduct(wol.getProduct());
		gsh.setSizeDefinition(wol.getSizeDefinition());
		// Unique item
		if (unique) {
			gsh.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
			gsh.setUniqueItem(uniqueItem);
			// A unique item always books exactly one piece as a negative (credit) quantity,
			// whatever qtyReturned says; only non-unique lines use qtyReturned.
			gsh.setQuantity(-1);
			gsh.setPrimaryID(uniqueItem.getPrimaryID());
		} else {
			gsh.setQualityGrade(wol.getRequestedGrade());
			gsh.setQuantity(-qtyReturned);
		}
		if (srl != null) {
			gsh.setStockRoom(srl.getStockRoom());
		}
		gsh.setSalesdate(timestamp);
		gsh.setCustomerRelated(customerRelated);
		gsh.setResValPercentage(100D);
		gsh.setSalesPrice(wol.getSalesPrice());
		// Status = exists
		gsh.setStatus(1);
		// TODO: Correct year and week for invoice
		gsh.setYear(ABSDateUtils.getYearNumber(today));
		gsh.setWeek(ABSDateUtils.getWeekNumber(today));
		gsh.setDay(ABSDateUtils.getABSDayOfWeek(today));
		gsh.setCurrency(wo.getCustomer().getCurrency());
		// The amount stays positive even though the quantity is negative. Example: qtyReturned 3
		// at sales price 12.345 with 2 invoice decimals gives 37.04 (exact product 37.035,
		// rounding as ABSNumberUtils.round applies it).
		gsh.setAmount(ABSNumberUtils.round(qtyReturned * wol.getSalesPrice(), wo.getCustomer().getCurrency().getInvoiceAmountDecimals()));
		// Set workorderline-ID for relation with WorkOrderline and Stock
		gsh.setWorkOrderLine(wol);
		// Set reason code of the workorderline
		gsh.setReasonCode(wol.getReasonCode());

		// Store GarmentSalesHistory
		pdGarmentSalesHistory.create(gsh);
		// Rag check
		RaggedItem ragitem = null;
		// The ragged item is only built here; it is created after the unique item is removed
		// further down, so nothing is written for it in this block.
		if (rag) {
			if (uniqueItem != null) {
				ragitem = uniqueItem.makeRaggedItem(ragReason);
				// Set distribution-point to pools
				if (uniqueItem instanceof UniqueItemPool) {
					if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
						ragitem.setDistributionPointLink(new DistributionPointLink(((UniqueItemPool) uniqueItem).getDistributionPoint().getID()));
					}
					if (uniqueItem.getLastDistributionPoint() != null) {
						// The condition tests the base class getter but copies the pool-specific
						// link.
						ragitem.setLastDistributionPointLink(((UniqueItemPool) uniqueItem).getLastDistributionPointLink());
					}
				}
				// Set reasoncode
				ragitem.setReasonCode(wol.getReasonCode());
			}
		}
		// Update (not removed) UniqueItem
		if (!(uniqueItem == null) && !rag) {
			uniqueItem.setCustomerOwned(false);
			if (customerRelated) {
				uniqueItem.setRelatedCustomer(pdCustomer.getCustomerRelatedInfo(wo.getCustomer().getID()));
			} else {
				uniqueItem.setRelatedCustomer(null);
			}
			uniqueItem.setPrevStatus(uniqueItem.getStatus());
			uniqueItem.setStatus(getStatus("10"));
			// The previous stay has to be captured before setStay, otherwise prevStay would equal
			// the new stay and the scan below would record no transition.
			uniqueItem.setPrevStay(uniqueItem.getStay());
			uniqueItem.setStayChangeDate(timestamp);
			uniqueItem.setStay(
					new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
			uniqueItem.setLastScanDate(timestamp);
			uniqueItem.setPoolItem(0);
			if (uniqueItem instanceof UniqueItemPool) {
				UniqueItemPool uinp = (UniqueItemPool) uniqueItem;
				if (uinp.getDistributionPoint() != null) {
					// The current distribution point is kept as the last one before it is cleared,
					// so the pool item remembers where it came from.
					uinp.setLastDistributionPointLink(new DistributionPointLink(uinp.getDistributionPoint().getID()));
				}
				uinp.setDistributionPoint(null);
			}
			// UniqueItem could have another sizeID as the set one
			uniqueItem.setSizeDefinition(new SizeDefinition(sizeID));
			uniqueItem.setItemInfoUpdateDate(today);
			uniqueItem.getUniqueItemFixedInfo().setLastOnStockDate(today);
			uniqueItem.getUniqueItemFixedInfo().setDaysInStockPrevious(0);
			uniqueItem.getUniqueItemFixedInfo().setQualityGrade(grade);
			uniqueItem.getUniqueItemFixedInfo().setReasonCode(wol.getReasonCode());
			uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(srl);
			pdUniqueItem.store(uniqueItem);
		}
		// TODO Correct way to handle non-unique articles
		long transactionTypeID = 53L;
		// Only unique items get a scan; non-unique returns produce only the sales history and
		// stock update.
		if (uniqueItem != null) {
			Scan scan = new Scan();
			scan.setBusinessUnit(getSession().getCurrentBusinessUnit());
			scan.setPrimaryID(uniqueItem.getPrimaryID());
			scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
			scan.setScanTimestamp(timestamp);
			scan.setCustomerLink(new CustomerLink(wo.getCustomer().getID()));
			scan.setDistributionPointLink(new DistributionPointLink(wo.getDistributionPoint().getID()));
			scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
			scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
			// Without rag the scan copies the stay and status just stored on the item. With rag
			// the item keeps its old values, so the target stay and status "40" are set directly
			// and the item's current stay becomes the previous one.
			if (!rag) {
				scan.setStay(uniqueItem.getStay());
				scan.setStatus(uniqueItem.getStatus());
				scan.setPrevStay(uniqueItem.getPrevStay());
			} else {
				scan.setStay(new Stay(
						AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
				scan.setStatus(getStatus("40"));
				scan.setPrevStay(uniqueItem.getStay());
			}
			scan.setScanStation(getSession().getWorkstationCode());
			scan.setTransactionType(new TransactionType(transactionTypeID));
			scan.setReasonCode(wol.getReasonCode());
			scan.setCustomerOwned(false);
			scan.setQualityGrade(grade);
			// TODO: Correct year and week for scan.
			scan.setYear(ABSDateUtils.getYearNumber(today));
			scan.setWeek(ABSDateUtils.getWeekNumber(today));
			scan.setDayNo(ABSDateUtils.getABSDayOfWeek(today));
			pdScan.create(scan);
		}
		// Finish operations when rag: remove UniqueItem and create ragged item
		if (rag && (uniqueItem != null)) {
			pdUniqueItem.remove(uniqueItem.getID());
			pdRaggedItem.create(ragitem);
		}
		// Update passive stock when passive-item and not rag
		if (!rag && wol.getProduct().isRecordPassiveStock()) {
			// A rag return never touches passive stock.
			if(uniqueItem != null){
				updateStockQuantityForReturnToStock(uniqueItem, transactionTypeID, workorderLineID);
			} else { // not uniqueitem
				ArrayList<StockRoomLocation> locations = new ArrayList<StockRoomLocation>();
				// srl is added before the null check, so the list may hold a null entry; it is
				// only used when srl and its stock room are present.
				locations.add(srl);
				if (srl != null && srl.getStockRoom() != null) {
					// Add non-uniqueItem stock
					ReturnToStockNonUIPO dto = fillReturnToStockPo(
							qtyReturned,
							srl.getStockRoom().getID(),
							customerRelated,
							grade.getID(),
							wo.getCustomer().getID(), wol, wol.getReasonCode());
					dto.setStockroomLocations(locations);
					updateStockQuantityForReturnToStockNonUnique(dto, -1, transactionTypeID, null, -1, "",
							-1);
				}
			}
		}
	}

	/**
	 * This method fills return to stock for non UNIQUE
	 * 
	 * @param qtyReturned quantity value
	 * @param stockRoomID ID of stock room
	 * @param customerRelated boolean flag
	 * @param gradeID quality grade
	 * @param customerID ID of customer
	 * @param wol {@link WorkOrderLine}
	 * @param reasonCode {@link ReasonCode}
	 * @return {@link ReturnToStockNonUIPO}
	 */
	private ReturnToStockNonUIPO fillReturnToStockPo(int qtyReturned, long stockRoomID, boolean customerRelated,
			long gradeID, long customerID, WorkOrderLine wol, ReasonCode reasonCode) {
		ReturnToStockNonUIPO dto = new ReturnToStockNonUIPO();
		dto.setCustomerRelated(customerRelated);
		dto.setProductID(wol.getProduct().getID());
		dto.setSizeID(wol.getSizeDefinition().getID());
		dto.setCustomerID(customerID);
		dto.setQuantity(qtyReturned);
		dto.setReasonCode(reasonCode);
		dto.setQualityGrade(new QualityGrade(gradeID));
		dto.setStockroomID(stockRoomID);
		return dto;
	}

	/**
	 * Method for changing owner of item from one tot an another customer
	 * 
	 * @param uniqueItemID ID of item
	 * @param customerID ID of customer
	 * @param temporary boolean flag
	 * @throws ServerArchipelException
	 */
	public void moveGarmentToAnotherCustomer(long uniqueItemID, long customerID, boolean temporary) throws ServerArchipelException {
		// Load item
		UniqueItemNonPool uinp = new UniqueItemNonPool(uniqueItemID);
		pdUniqueItem.loadInfo(uinp);
		pdUniqueItemNonPool.loadInfo(uinp);
		// TODO Is the WearerEmployment already set?
		// Load fixedInfo
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uinp.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		if (uif.getQualityGrade() != null) {
			pdQualityGrade.loadInfo(uif.getQualityGrade());
		}
		uinp.setUniqueItemFixedInfo(uif);
		// Get highest active wearer
		long wearernr = pdWearer.getMaxWearerActive(customerID);
		long wearerID = 0;
		try {
			wearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customerID, "WEARERNUMBER", wearernr);
		} catch(ExhaustedResultSetException e) {
			throw new ServerArchipelException(res.getString("msgNoWearer"));
		}
		WearerInventory wi = pdWearerInventory.getFirstWearerInventory(wearerID,
				uinp.getProduct().getID(), uinp.getSizeDefinition().getID());
		// If there isn't a wearerInventory record yet, create a new one
		if (wi == null) {
			// In the wearerinventory is a reference to a wearerEmployment.
			// But a wearer, can have more than one wearerEployment
			// For now the first WearerEmployment will be set
			List employments = pdWearerEmployment.loadAll(wearerID);
			wi = new WearerInventory();
			// Only the first employment is used; a wearer with no employment at all makes get(0)
			// throw.
			wi.setWearerEmployment((WearerEmployment) employments.get(0));
			wi.setProduct(uinp.getProduct());
			wi.setSizeDefinition(uinp.getSizeDefinition());
			wi.setFinishingMethod(uinp.getFinishingMethod());
			wi.setChangesPerWeek(1);
			// Free extra garments count against the free-of-charge quantities, all others against
			// circulating and max inventory, both when creating and when incrementing.
			if (uinp.isFreeExtraGarment()) {
				wi.setFreeOfChargerQty(1);
				wi.setMaxFreeOfCharge(1);
			} else {
				wi.setCircInventory(1);
				wi.setMaxInventory(1);
			}
			wi.setDateActive(new Date(System.currentTimeMillis()));
			wi.setDateInActive(ABSDateUtils.getABSMaxDate());
			wi.setPersonalizedGarment(true);
			// Store to db;
			pdWearerInventory.create(wi);
		} else {
			if (uinp.isFreeExtraGarment()) {
				wi.setFreeOfChargerQty(wi.getFreeOfChargerQty() + 1);
				wi.setMaxFreeOfCharge(wi.getMaxFreeOfCharge() + 1);
			} else {
				wi.setCircInventory(wi.getCircInventory() + 1);
				wi.setMaxInventory(wi.getMaxInventory() + 1);
			}
			pdWearerInventory.store(wi);
		}
		// Decrease old wearerInventory with one
		pdWearerInventory.loadInfo(uinp.getWearerInventory());
		uinp.getWearerInventory().setCircInventory(uinp.getWearerInventory().getCircInventory() - 1);
		if (uinp.getWearerInventory().getCircInventory() < 0) {
			uinp.getWearerInventory().setCircInventory(0);
		}
		uinp.getWearerInventory().setMaxInventory(uinp.getWearerInventory().getMaxInventory() - 1);
		if (uinp.getWearerInventory().getMaxInventory() < 0) {
			uinp.getWearerInventory().setMaxInventory(0);
		}
		pdWearerInventory.store(uinp.getWearerInventory());
		// Switch wearer
		// Backup wearer when temporary
		if (temporary) {
			uinp.setOriginalWearerEmployment(uinp.getWearerEmployment());
			uinp.setOriginalWearerInventory(uinp.getWearerInventory());
			uinp.setMovedDate(new Date(System.currentTimeMillis()));
		} else {
			uinp.setOriginalWearerEmployment(null);
			uinp.setOriginalWearerInventory(null);
			uinp.setMovedDate(null);
		}
		// The new employment is loaded after being set, so the wearer is available for the
		// customer change below.
		uinp.setWearerEmployment(wi.getWearerEmployment());
		pdWearerEmployment.loadInfo(uinp.getWearerEmployment());
		uinp.setWearerInventory(wi);
		// Store data
		pdUniqueItemNonPool.storeInfo(uinp);
		// Set the new customer on the wearer
		uinp.getWearerEmployment().getWearer().setCustomer(pdCustomer.getCustomerMinimalInfo(customerID));
		// Create a scan
		Scan scan = uinp.makeScan(getSession().toUserSession(), 88L);
		pdScan.create(scan);
	}

	/**
	 * Method used for receiving serial dismounted items
	 * 
	 * @param uniqueitem {@link UniqueItem}
	 * @param normLifeTime normal life time
	 * @param workOrder {@link WorkOrder}
	 * @param wolID ID of {@link WorkOrderLine}
	 * @param qualityGradeID ID of quality grade
	 * @param isCustomerRelated boolean flag
	 * @throws ServerArchipelException
	 */
	public void receiveItemsFromDismountingOrderUnique(UniqueItem uniqueitem, int normLifeTime, WorkOrder workOrder,
			long wolID, long qualityGradeID, boolean isCustomerRelated) throws ServerArchipelException {
		Date currentDate = new Date(System.currentTimeMillis());
		// The business unit is captured before fillUniqueItemForDismounting changes the item,
		// because the out-of-circulation history needs the old one.
		BusinessUnit oldBusinessUnit = uniqueitem.getBusinessUnit();
		long transactionTypeID = 0;
		// Transaction type: 15 when there is no previous status, 16 when the previous status code
		// is "30", otherwise it stays 0.
		if (uniqueitem.getPrevStatus() != null) {
			pdStatus.loadInfo(uniqueitem.getPrevStatus());
			if (uniqueitem.getPrevStatus().getCode().equals("30")) {
				transactionTypeID = 16L;
			}
		} else {
			transactionTypeID = 15L;
		}

		fillUniqueItemForDismounting(uniqueitem, workOrder, isCustomerRelated);
		// Now switch quality grade, the type gained after receiving the goods.
		// Thus after decoding and grading in the factory...

		uniqueitem.getUniqueItemFixedInfo().setQualityGrade(new QualityGrade(qualityGradeID));
		uniqueitem.getUniqueItemFixedInfo().setLastOnStockDate(currentDate);
		uniqueitem.getUniqueItemFixedInfo().setDaysInStockPrevious(0);
		// The days in circulation are added before the issue date could change. Example: 40
		// previous days plus an issue 10 days ago gives 50.
		uniqueitem.getUniqueItemFixedInfo().setDaysInCircPrevIssue(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()
				+ ABSDateUtils.getDaysBetween(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate));

		// Delete route when present
		// Get route and delete it.
		UniqueItemRoute uir = new UniqueItemRoute(uniqueitem.getID());
		// Any load failure is taken to mean the item has no route.
		try {
			pdUniqueItemRoute.loadInfo(uir, false);
			uniqueitem.setUniqueItemRoute(uir);
		} catch (Exception e) {
			uniqueitem.setUniqueItemRoute(null);
		}

		// Reset the route info. We are back in stock.
		if (uniqueitem.getUniqueItemRoute() != null) {
			pdUniqueItemRoute.remove(uniqueitem.getID());
		}
		// Remove flags
		ArrayList flags = pdUniqueItemFlag.loadAll(
				uniqueitem.getID(), false);
		if (flags != null) {
			Iterator it = flags.iterator();
			UniqueItemFlag flag = null;
			while(it.hasNext()){
				flag = (UniqueItemFlag)it.next();
				// Flags are marked 'D' instead of being removed from the list, so the store below
				// deletes them.
				flag.setDbFlag('D');
			}
			uniqueitem.setAllUniqueItemFlags(flags);
		}
		pdUniqueItem.store(uniqueitem);
		// Make a scan
		Scan scan = fillScanForDismounting(uniqueitem, workOrder, transactionTypeID);
		pdScan.create(scan);

		// Remove all related delivery scans
		pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(uniqueitem.getID());

		// Make outofscope record
		OutOfCirculationHistory history = fillOutOfCirculationHistoryForDismounting(uniqueitem, workOrder,
				oldBusinessUnit, normLifeTime);
		if (history != null) {
			pdOutOfCirculationHistory.create(history);
			// Now check if restocking fee has to be charged.
			history.setChargeType(2);
			boolean chargeCustomer = pdCustomer.isCustomerChargeRestockingFee(history
					.getCustomer().getID());

			// Status 0 means the fee is charged; it needs both a chargeable reason code and a
			// customer who is charged restocking fees.
			if (history.getReasonCode().isChargeRestockingFee()
					&& chargeCustomer) {
				history.setStatus(0);
			} else {
				history.setStatus(1);

			}

			// Now create OOCH for restocking fee
			pdOutOfCirculationHistory.create(history);
		}
		/** ************************************************************************ */
		/** Also update the stockrooms when necessary. */
		/** ************************************************************************ */
		long stockTransactionID = -1;
		// Check if stockroom module is in license
		int value = ServerMgr.getInstance().checkForModuleAvailability(
				getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.MAG);

		// A module check result of 0 means the stockroom licence is valid; 1 logs an expiry
		// warning; any non-zero value skips the stock update.
		if (value != 0) {
			if (value == 1) {
				// Write expired warning to exceptionfile
				ExceptionHandlerServer.handleWithLogOnly(new Exception("Licence for stockroom has expired !"),
						"Licence stockroom");
			}
		} else if (pdProduct.isRecordPassiveStock(uniqueitem.getProduct().getID())) {
			stockTransactionID = updateStockQuantityForReturnToStock(uniqueitem,
					transactionTypeID);
		}
		// When a workorderline is available, then the quantityreturned is
		// updated
		WorkOrderLine wol = new WorkOrderLine(wolID);
		// Update quantity-returned
		pdWorkOrderLine.loadInfo(wol);
		// Each call returns exactly one unique item, so the returned quantity increases by one.
		wol.setQuantityReturned(wol.getQuantityReturned() + 1);
		pdWorkOrderLine.store(wol);

		// Get workorder
		WorkOrder wo = wol.getWorkOrder();
		pdWorkOrder.loadInfo(wo);
		// If the status of the MO is not completed, then put the status into
		// in progress state
		long statusMOCompleted = AppServer.getInstance().getStatusID("MO", "30", getSession().getLocale());
		// A completed order keeps its status; any other status becomes "in progress".
		if (wo.getStatus().getID() != statusMOCompleted) {
			long statusMoInProgress = AppServer.getInstance().getStatusID("MO", "20", getSession().getLocale());
			wo.setStatus(new Status(statusMoInProgress));

			pdWorkOrder.store(wo);
		}

		// A stock transaction is linked to the order line only when the stock update above
		// actually produced an ID.
		if (stockTransactionID > 0) {
			stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID, wol.getID(),
					1L);
		}
	}

	/**
	 * Books items returned from a dismounting work order as non-unique stock. It writes
	 * out-of-circulation history, optionally returns stock, and moves the work order on unless it
	 * is already in the status held as statusMOCompleted.
	 */
	public void receiveItemsFromDismountingOrderNonUnique(WorkOrder workOrder, WorkOrderLine workOrderLine,
			int normLifeTime, boolean customerRelated, ReasonCode reasonCode, long qualityGradeID,
			ArrayList stockRoomLocations, int quantity) throws ServerArchipelException {
		OutOfCirculationHistory history = null;
		StockRoomLocation srl = null;
		long statusMOCompleted = -1;

		statusMOCompleted = AppServer.getInstance().getStatusID("MO", "30", getSession()
				.getLocale());

		// Only the first location is used for the history and for the stockroom check. A null or
		// empty list leaves srl null, which skips the stock return below.
		if (stockRoomLocations != null && !stockRoomLocations.isEmpty()) {
			srl = (StockRoomLocation) stockRoomLocations.get(0);
		}

		history = fillOutOfCirculationHistoryForDismountingNU(workOrder, workOrderLine, normLifeTime, reasonCode,
				qualityGradeID, srl, quantity);

		if (history != null) {
			// The history is created once as filled in. It is then created again with charge type
			// 2 and a status that depends on the restocking fee.
			pdOutOfCirculationHistory.create(history);
			history.setChargeType(2);
			boolean chargeCustomer = pdCustomer.isCustomerChargeRestockingFee(history.getCustomer().getID());
			// Status 0 applies only when both the reason code and the customer ask for a
			// restocking fee. Otherwise the status is 1.
			if (history.getReasonCode().isChargeRestockingFee() && chargeCustomer) {
				history.setStatus(0);
			} else {
				history.setStatus(1);
			}
			pdOutOfCirculationHistory.create(history);
		}

		int value = ServerMgr.getInstance().checkForModuleAvailability(
				getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.MAG);
		// A module availability of 0 allows the stock return and 1 only logs an expired licence.
		// Any other value does neither.
		if (value == 0) {
			if (pdProduct.isRecordPassiveStock(workOrderLine.getProduct().getID()) && srl != null
					&& srl.getStockRoom() != null) {
				pdWorkOrderLine.loadInfo(workOrderLine);
				// The returned quantity accumulates on the freshly loaded line, so earlier returns
				// on the same line are kept.
				workOrderLine.setQuantityReturned(workOrderLine.getQuantityReturned() + quantity);
				pdWorkOrderLine.store(workOrderLine);

				// the stock transaction is delayed as long as the work order is not completed
				boolean stockTransactionDelayed = !(statusMOCompleted == workOrder.getStatus().getID());

				ReturnToStockNonUIPO dto = fillReturnToStockPo(quantity, srl.getStockRoom().getID(), customerRelated,
						qualityGradeID, workOrder.getCustomer().getID(), workOrderLine, reasonCode);
				dto.setStockroomLocations(stockRoomLocations);
				updateStockQuantityForReturnToStockNonUnique(dto, -1L, 15L, stockTransactionDelayed, -1L, "", -1L);
			}
		} else if (value == 1) {
			ExceptionHandlerServer.handleWithLogOnly(new Exception("Licence for stockroom has expired !"),
					"Licence stockroom");
		}
		// end check stockroom
		pdWorkOrder.loadInfo(workOrder);
		// The work order is reloaded first so this check sees its stored status. A completed order
		// is never moved back to in progress.
		if (workOrder.getStatus().getID() != statusMOCompleted) {
			long statusMoInProgress = AppServer.getInstance().getStatusID("MO", "20",
					getSession().getLocale());
			workOrder.setStatus(new Status(statusMoInProgress));
			pdWorkOrder.store(workOrder);
		}
	} // end receiveItemsFromDismountingOrderNonUnique

	/**
	 * Undoes an outscan batch.
	 * @param idCode the unique item to undo.
	 * @return 0 when done or nothing to undo, 1 when the item is not awaiting outscan, 2 when it is on a packing note (BNL).
	 * @throws ServerArchipelException when things go wrong.  
	 */
	public int undoOutscanSortBatch(String idCode) throws ServerArchipelException 
	{
		// The overloads fill in defaults: no scan time, outScanNoDelivery 0,
		// isOverAllUniqueGarmentID false, fromOSB true and scanType -1.
		return undoOutscanSortBatch(idCode,null,0);
	}

	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, boolean isOverAllUniqueGarmentID)
			throws ServerArchipelException {
		return undoOutscanSortBatch(idCode,scanTime,isOverAllUniqueGarmentID,0);
	}

	public int undoOutscanSortBatch(String idCode, int outScanNoDelivery) throws ServerArchipelException {
		return undoOutscanSortBatch(idCode,null,outScanNoDelivery);
	}

	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, int outScanNoDelivery)
			throws ServerArchipelException {
		return undoOutscanSortBatch(idCode,scanTime,false,outScanNoDelivery);
	}

	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, boolean isOverAllUniqueGarmentID,
			int outScanNoDelivery) throws ServerArchipelException {
		return undoOutscanSortBatch(idCode,scanTime,isOverAllUniqueGarmentID,outScanNoDelivery,true);
	}

	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, boolean isOverAllUniqueGarmentID,
			int outScanNoDelivery, boolean fromOSB) throws ServerArchipelException {
		return undoOutscanSortBatch(idCode,scanTime,isOverAllUniqueGarmentID,outScanNoDelivery,fromOSB,-1);
	}

	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, boolean isOverAllUniqueGarmentID,
			int outScanNoDelivery, boolean fromOSB, int scanType) throws ServerArchipelException {
		UniqueItem currentUniqueItem = getCurrentUniqueItem(idCode);
		int retVal = 0;
		Date today;
		Date deliveryDate;

		// Falls back to a lookup by ID code. Without a business unit the search runs at plant
		// level with -1 as the unit.
		if (currentUniqueItem == null)
		{
		if ( getSession().getCurrentBusinessUnit() != null)
		{
			currentUniqueItem = getUniqueItemByIDCode( getSession().getCurrentBusinessUnit().getID(), idCode, true, isOverAllUniqueGarmentID );
		}
		else
		{
			// Not in a business unit context, try to do it on plant level
			currentUniqueItem = getUniqueItemByIDCode(-1L, idCode, true, true );
		}
		}

		// From here on the item is dereferenced, so a code that matches nothing fails at this
		// point.
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(currentUniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		currentUniqueItem.setUniqueItemFixedInfo(uif);

		// The route is only loaded when no plant process is set. Any load failure stores a route
		// with ID 0, so later code never sees a null route.
		boolean scanByRoute = ((plantProcess == null) ? isScanByRoute() : false);
		if (scanByRoute) {
			UniqueItemRoute uir = new UniqueItemRoute(currentUniqueItem.getID());
			try {
				pdUniqueItemRoute.loadInfo(uir, false);
				currentUniqueItem.setUniqueItemRoute(uir);
			} catch (NoDataFoundException ndfe) {
				currentUniqueItem.setUniqueItemRoute(new UniqueItemRoute(0));
			} catch (Exception e) {
				currentUniqueItem.setUniqueItemRoute(new UniqueItemRoute(0));
			}
		}
		if (currentUniqueItem instanceof UniqueItemNonPool) {
			if (((UniqueItemNonPool) currentUniqueItem).getWearerEmployment() != null) {
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) currentUniqueItem).getWearerEmployment());
			}
		}

		long stayID = getStayIdForOutscanGarment();
		// Only an item whose stay is the outscan stay can be undone. Anything else returns 1
		// without changes.
		if (currentUniqueItem.getStay().getID() != stayID) {
			// Not awaiting outscan so can't be undone.
			retVal = 1;
		} else {
			today = new java.sql.Date(System.currentTimeMillis());
			deliveryDate = pdDeliveryScan.getDeliveryDateForDeliveryNoteOnDeliveryScans(currentUniqueItem.getID(),
					currentUniqueItem.getBusinessUnit().getID());

			if (deliveryDate != null) {
				// This item has a delivery scan regarding it.
				if (ABSDateUtils.compareSQLDates(deliveryDate, today) < 0) {
					// Different days between systems.
					retVal = 0;
				} else {
					String scanAction = null;
					switch (scanType) {
					case 3: // repairing
						scanAction = res.getString("msgTypeRepair");
						break;
					case 4: // rewashing
						scanAction = res.getString("msgTypeRewash");
						break;
					case 25: // treatment
						scanAction = res.getString("msgTypeTreatment");
						break;
					default:
						scanAction = res.getString("msgTypeReplacement");
						break;
				}
					boolean bnl = false;
					try {
						bnl = AppServer.getInstance().getDatabaseCode().equals(CustomerCode.BNL.getCode());
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						bnl = false;
					}
					// The BNL database reports the packing note case as 2 instead of throwing. If
					// the database code cannot be read, the exception path is taken.
					if (bnl){
						return 2; 
					}
					else{
					throw new ServerArchipelException(res.getString("msgOutscanItemOnPackingNote1") + " " + scanAction
							+ " " + res.getString("msgOutscanItemOnPackingNote2"));
					}
				}
			} else {
				// this uniqueitem has no delivery scan and can be undone.
				deleteOrUpdateDeliveryScansOutscanSortBatch(scanTime, outScanNoDelivery, fromOSB, scanType, currentUniqueItem);

				pdProduct.loadInfo(currentUniqueItem.getProduct());
				createOptimaHistory(currentUniqueItem.getProduct(), 1.0, false);

				// Restores the previous stay. Without one, the item gets the stay looked up for
				// (1, 30).
				currentUniqueItem
						.setStay(currentUniqueItem.getPrevStay() != null ? currentUniqueItem.getPrevStay() : new Stay(
								AppServer.getInstance().getStayID(1, 30,
										getSession().getLocale())));
				// lastOutscanDate and plannedDeliveryDate come from the instance, so they must be
				// set by earlier processing.
				currentUniqueItem.setLastOutScanDate((lastOutscanDate == null) ? currentUniqueItem.getLastOutScanDate()
						: lastOutscanDate);
				currentUniqueItem.setPlannedDeliveryDate(plannedDeliveryDate);

				// undo the washes counted by the outscan
				if ( increaseWashes )
				{
					// Both wash counters drop by one, matching the single wash the outscan added.
					// The cast assumes a non-pool item whenever increaseWashes is set.
					currentUniqueItem.setWashesTotal( 
							currentUniqueItem.getWashesTotal() - 1);
					(( UniqueItemNonPool )currentUniqueItem).setWashesThisIssue( (( UniqueItemNonPool )currentUniqueItem).getWashesThisIssue() - 1);
				}
				
				pdUniqueItem.storeInfo(currentUniqueItem);
				// The reload picks up the stored values before processOutScan works on the item.
				pdUniqueItem.load(currentUniqueItem); // reload !
				if ( increaseWashes )
				{
					// The per-issue wash count is stored separately, and only when it was changed.
					pdUniqueItemNonPool.storeInfo( (UniqueItemNonPool)currentUniqueItem );
				}

				try
				{
					// Without a scan time, one second before now is used, e.g. a call at 12:00:05
					// scans at 12:00:04.
					if ( scanTime == null )
						processOutScan(currentUniqueItem, null, false, true, null, new Timestamp(System.currentTimeMillis() - 1000L), 0L, 22);
					else
						processOutScan(currentUniqueItem, null, false, true, null, scanTime, 0L, 22);
				}
				catch ( NoDataFoundException e )
				{
					// The item has already been stored by this point, so a return of 1 here does
					// not roll that back.
					return 1;
				}

				addUI(currentUniqueItem);
			}
		}
		if (retVal != 0) {
			return retVal;
		}
		return 0;
	}

	private void deleteOrUpdateDeliveryScansOutscanSortBatch(Timestamp scanTime, int outScanNoDelivery, boolean fromOSB, int scantype,
			UniqueItem currentUniqueItem) throws ServerArchipelException {
		// Read before the delivery scans are deleted or updated, so it reflects the state before
		// the undo.
		boolean isFromStock = pdDeliveryScan.isFromStock(currentUniqueItem.getID());

		if (fromOSB) {
			pdDeliveryScan.deleteOrUpdateDeliveryScansFromOutscanSortBatch(currentUniqueItem.getID(), scanTime,
					outScanNoDelivery);
		} else {
			pdDeliveryScan.deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(currentUniqueItem.getID(),
					outScanNoDelivery, currentUniqueItem.getBusinessUnit().getID());
		}

		// Mark the item as delivered from stock again.
		if (((scantype == 4) || (scantype == 3) || 
				(scantype == 6) || (scantype == -1)) && isFromStock) {
			currentUniqueItem.setDeliveryFromStock(true);
		}
	}

	/**
	 * Outscans every item on the active stock deliveries of the route control through the
	 * alternative procedure, then marks active stock completed.
	 */
	public void clearActiveStockLocationsAlternativeProcedure(long routeControlID) throws ServerArchipelException {
		ArrayList aSDDForAlternativeProcedures = pdActiveStockDelivery
				.getAllForActiveOutscanAlternativeProcedure(routeControlID);
		if (aSDDForAlternativeProcedures != null && !aSDDForAlternativeProcedures.isEmpty()) {
			Iterator it = aSDDForAlternativeProcedures.iterator();
			while (it.hasNext()) {
				ActiveStockDeliveryDetail asdd = (ActiveStockDeliveryDetail) it.next();

				// reload the active stock delivery before it gets updated
				pdActiveStockDelivery.load(asdd.getActiveStockDelivery());
				UniqueItem uniqueItem = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), asdd
						.getUniqueID(), true);
				UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
				pdUniqueItemFixedInfo.loadInfo(uif);
				uniqueItem.setUniqueItemFixedInfo(uif);

				pdStatus.loadInfo(uniqueItem.getStatus());
				pdStay.loadInfo(uniqueItem.getStay());

				UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
				try {
					pdUniqueItemRoute.loadInfo(uir, false);
					uniqueItem.setUniqueItemRoute(uir);
				} catch (NoDataFoundException ndfe) {
					// A missing route is replaced below by a route with ID 0, so the outscan
					// always has a route object.
					uniqueItem.setUniqueItemRoute(null);
				} catch (Exception e) {
					uniqueItem.setUniqueItemRoute(null);
				}
				if (uniqueItem.getUniqueItemRoute() == null) {
					uir = new UniqueItemRoute(0);
					uniqueItem.setUniqueItemRoute(uir);
				}

				setActiveStockOutscanDelivery(asdd.getActiveStockDelivery(), null, null);
				// The cast requires every listed item to be a pool item.
				processActiveStockOutScan((UniqueItemPool) (uniqueItem), null, true, true, true);
			}
			// Runs only when there was at least one detail, so an empty route control stays not
			// completed.
			pdRouteControl.updateColumn("ROUTECONTROL", "ROUTECONTROL_ID", routeControlID, "ACTIVESTOCKCOMPLETED",
					"Y", Types.VARCHAR);

		}
	}

	/**
	 * Reverses a unique stock reception: rags the item, writes a scan, takes one unit out of stock
	 * and the purchase order, and removes the reception record.
	 */
	public void undoStockReceptionUnique(UniqueItem uniqueitem, ReceiveInStockHistory receiveInStockHistory,
			PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException {
		// Can undo it, and make unique item no longer part of batch !!!
		long ragReasonDefaultID = -1;
		long purchaseOrderLineID = purchaseOrderLine.getID();
		long time = System.currentTimeMillis();
		long rcDefaultID = -1;
		try {
			// Both default reasons must exist. Failing either stops the method before anything is
			// changed.
			ragReasonDefaultID = HelperService.getIDByCode("RAGREASON", "DEFAULTREASONUNDORECEIVEPO",
					"RAGREASON_ID", "Y");
		} catch (Exception sae) {
			throw new ServerArchipelException(res.getString("msgDefaultRagReasonStockReceptionNotFound"));
		}
		try {
			rcDefaultID = HelperService.getIDByCode("REASONCODE", "DEFAULTREASONUNDORECEIVEPO", "REASONCODE_ID", "Y");
		} catch (Exception re) {
			throw new ServerArchipelException(res.getString("msgDefaultReasonStockReceptionNotFound"));
		}

		long stockRoomID = HelperService.getIDByCode("PURCHASEORDERHEADER", "PURCHASEORDERHEADER_ID",
				"STOCKROOM_ID", purchaseOrderLine.getPurchaseOrderHeader().getID());
		RaggedItem rag = uniqueitem.makeRaggedItem(new RagReason(ragReasonDefaultID));
		rag.setReasonCode(new ReasonCode(rcDefaultID));
		long transactionTypeID = 102L;
		// The scan is built before the unique item is removed, while its data is still available.
		Scan scan = uniqueitem.makeScan(getSession().toUserSession(), transactionTypeID);
		// Delete the unique item
		pdUniqueItem.remove(uniqueitem.getID());
		pdRaggedItem.create(rag);
		// The scan links to the ragged item, because the unique item no longer exists.
		scan.setUniqueItemLink(new UniqueItemLink(rag.getID()));
		scan.setTransactionType(new TransactionType(transactionTypeID));
		scan.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "40",
				getSession().getLocale()))); // Ragged
		scan.setReasonCode(rag.getReasonCode());
		pdScan.create(scan);
		OutOfStockHistory history = null;
		StockReservationPerGrade srg = null;
		long srlID = -1;
		if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
			srlID = uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID();
		} else {
			String[] fieldNames = { "STOCKROOM_ID", "ROWCODE", "LOCATIONCODE" };
			Object[] values = { receiveInStockHistory.getStockRoom().getID(), receiveInStockHistory.getRowCode(),
					receiveInStockHistory.getLocationCode() };
			srlID = HelperService.getIDByCode("STOCKROOMLOCATION", "STOCKROOMLOCATION_ID",
					fieldNames.length, fieldNames, values);
			StockRoomLocation srl = new StockRoomLocation(srlID);
			pdStockRoomLocation.loadInfo(srl);
		}
		history = uniqueitem.makeOutOfStockHistory(getSession().getCurrentBusinessUnit(), rag.getRagReason());
		history.setReasoncode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
		history.setReasoncode(rag.getReasonCode());
		history.setStockroom(new StockRoom(stockRoomID));
		long sdiID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoomID, uniqueitem.getProduct().getID(),
				uniqueitem.getSizeDefinition().getID(), uniqueitem.getRelatedCustomer() == null ? -1 : uniqueitem
						.getRelatedCustomer().getID(), uniqueitem.isCustomerOwned(), true);
		long srgID = stockRoomService.createOrGetStockReservationPerGrade(sdiID, uniqueitem.getUniqueItemFixedInfo()
				.getQualityGrade().getID(), true);
		srg = new StockReservationPerGrade(srgID);
		long stockQuantityID = -1;
		long stockTransactionID = -1;

		// Reduces the stock quantity at the location by one.
		stockRoomService.createOrStoreStockQuantity(srg.getID(), srlID, -1, true);
		stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(), rag.getReasonCode().getID(),
				-1, true, transactionTypeID, false, new java.sql.Date(time), new java.sql.Timestamp(time), srlID, -1, 0,
				0, null, 0, 0, rag.getID(), -1, "");
		// rewrite the type of the stock transaction
		pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, srg.getID(), purchaseOrderLine
				.getPurchaseOrderHeader().getPurchaseOrderNumber(), purchaseOrderLine.getPurchaseOrderHeader()
				.getPurchaseorderType() == 0 ? 2 : 1);

		// This in-memory remainder is only used if the query below is not reached. The query
		// result replaces it.
		long mpolRemainingQty = (long) (purchaseOrderLine.getQuantityOrdered() - purchaseOrderLine.getQuantityReceived() - purchaseOrderLine
				.getQuantityCancelled());
		try {
			mpolRemainingQty = HelperService.getIDByCode("PURCHASEORDERLINE", "PURCHASEORDERLINE_ID",
					"QUANTITYORDERED - QUANTITYRECEIVED", purchaseOrderLineID);
		} catch (ExhaustedResultSetException ndfe) {
			ExceptionHandlerServer.addToLog("ScanProcedures.undoStockReceptionUnique, purchaseOrderLineID="
					+ purchaseOrderLineID + ", stacktrace:\n"
					+ ABSStringUtils.getPrintStackTrace(0, -1));
			// try to process when search fails
			mpolRemainingQty = 0;
		}
		// The purchase order link and received quantity change only for a real line and a created
		// transaction.
		if (purchaseOrderLineID > 0 && stockTransactionID != -1) {
			stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLineID, -1,
					(String) HelperService.getObjectByCode("receiveInStockHistory", "supplierdelnotenumber", 1,
							new String[] { "receiveInStockHistory_id" },
							new Object[] { Long.valueOf(receiveInStockHistory.getID()) }));
			pdPurchaseOrderLine.updateQuantity(purchaseOrderLineID, "quantityReceived", -1);
		}

		if (stockRoomService.hasModuleFifoValuation() && !uniqueitem.isCustomerOwned()
				&& uniqueitem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
			// FIFO value is reduced only for new, non-customer-owned garments.
			stockRoomService.decreaseStockValueFifo(srg, 1, 3, null , null, null);
		}
		if (mpolRemainingQty >= 0) {
			boolean polUnique = "Y"
					.equals(HelperService.getObjectByCode("PURCHASEORDERLINE", "UNIQUEITEM", 1,
							new String[] { "PURCHASEORDERLINE_ID" }, new Object[] { Long.valueOf(purchaseOrderLineID) }));
			pdStockReservationPerGrade.updateQtyOrdered(srg.getID(), -1, polUnique);
		}
		pdOutOfStockHistory.create(history);

		// The reception record is removed last, after the history that replaces it is written.
		pdReceiveInStockHistory.remove(receiveInStockHistory.getID());
	}
	
	/**
	 * Cancel a specified quantity given a non-uniquely coded products reception.
	 * 
	 * @param receiveInStockHistory
	 * @param purchaseOrderLine
	 * @throws ServerArchipelException
	 */
	public void undoStockReceptionNonUnique(ReceiveInStockHistory receiveInStockHistory, PurchaseOrderLine purchaseOrderLine, long stockTransferHeaderID, long stockTransferLineID, int quantity) throws ServerArchipelException
	{
		// One clock reading is reused for the history date and for the transaction date and
		// timestamp, so all records of this undo carry the same time.
		final long time = System.currentTimeMillis();
		long srlID = -1;
		// goods receiving info
		String supplDelNoteNumber = (String) HelperService.getObjectByCode("receiveInStockHistory", "supplierdelnotenumber", 1, new String[] { "receiveInStockHistory_id" }, new Object[] { receiveInStockHistory.getID() });
		
		// the reception must still have enough stock available to undo
		final int qtyStock = pdReceiveInStockHistory.getAvailableQtyForReceiveHistory(receiveInStockHistory.getID());
		// This check runs before anything is changed, so a short reception leaves all data
		// untouched.
		if (qtyStock < quantity)
			throw new ServerArchipelException(res.getString("msgQtyNotEnoughStock"));
		
		pdReceiveInStockHistory.loadInfo(receiveInStockHistory);
		// If the undone quantity covers the whole reception row, the row is removed instead of
		// being reduced to zero or below.
		if (receiveInStockHistory.getQuantity() > quantity)
		{
			pdReceiveInStockHistory.updateQuantity(receiveInStockHistory.getID(), "quantity", -quantity);
		}
		else
		{
			pdReceiveInStockHistory.remove(receiveInStockHistory.getID());
		}
		
		long ragReasonDefaultID = -1;
		long rcDefaultID = -1;
		// Both default reasons must be configured. A failed lookup is reported as a user message
		// instead of the underlying exception.
		try
		{
			ragReasonDefaultID = HelperService.getIDByCode("RAGREASON", "DEFAULTREASONUNDORECEIVEPO", "RAGREASON_ID", "Y");
		}
		catch (Exception sae)
		{
			throw new ServerArchipelException(res.getString("msgDefaultRagReasonStockReceptionNotFound"));
		}
		try
		{
			rcDefaultID = HelperService.getIDByCode("REASONCODE", "DEFAULTREASONUNDORECEIVEPO", "REASONCODE_ID", "Y");
		}
		catch (Exception re)
		{
			throw new ServerArchipelException(res.getString("msgDefaultReasonStockReceptionNotFound"));
		}
		
		// stockroom ID
		long stockRoomID = HelperService.getIDByCode("PURCHASEORDERHEADER", "PURCHASEORDERHEADER_ID", "STOCKROOM_ID", purchaseOrderLine.getPurchaseOrderHeader().getID());
		
		// The module check is read once up front and used for the transfer-line update at the end.
		final boolean hasTransferStock = AppServer.getInstance().hasModule(ABSModules.TRANSFERSTOCK);
		
		OutOfStockHistory history = new OutOfStockHistory();
		history.setProcessedBusinessUnit(getSession().getCurrentBusinessUnit());
		history.setStockroom(new StockRoom(stockRoomID));
		history.setUniqueitem(null);
		history.setOutOfStockDate(new Timestamp(time));
		history.setQuantity(quantity);
		history.setProduct(receiveInStockHistory.getProduct());
		history.setSizeDefinition(receiveInStockHistory.getSizeDefinition());
		history.setQualityGrade(receiveInStockHistory.getQualityGrade());
		history.setCustomerOwned(receiveInStockHistory.isCustomerOwned());
		history.setRelatedCustomer((receiveInStockHistory.getCustomer() != null && receiveInStockHistory.getCustomer().getID() > 0) ? receiveInStockHistory.getCustomer() : null);
		Calendar calendar = ABSCalendar.getInstance();
		history.setOutOfStockYear(ABSDateUtils.getYearNumberOfWeek(calendar.getTime()));
		history.setOutOfStockWeek(ABSDateUtils.getWeekNumber(calendar.getTime()));
		history.setOutOfStockDay(ABSDateUtils.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
		history.setRagReason(new RagReason(ragReasonDefaultID));
		history.setSupplier(purchaseOrderLine.getPurchaseOrderHeader().getSupplier());
		history.setReasoncode(new ReasonCode(rcDefaultID));
		
		long stockDefPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoomID, receiveInStockHistory.getProduct().getID(), receiveInStockHistory.getSizeDefinition().getID(), receiveInStockHistory.getCustomer().getID(), receiveInStockHistory.isCustomerOwned(), true,
				purchaseOrderLine.getPurchaseOrderHeader().getSupplier() == null ? -1 : purchaseOrderLine.getPurchaseOrderHeader().getSupplier().getID());
		
		long stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID, receiveInStockHistory.getQualityGrade().getID(), true);
		
		// find SRL
		String[] fieldNames = { "STOCKROOM_ID", "ROWCODE", "LOCATIONCODE" };
		Object[] values = { receiveInStockHistory.getStockRoom().getID(), receiveInStockHistory.getRowCode(), receiveInStockHistory.getLocationCode() };
		try
		{
			// The location comes from the stockroom, row and location code recorded on the
			// reception. If no row matches, the undo stops here, after the reception row has
			// already been changed.
			srlID = HelperService.getIDByCode("STOCKROOMLOCATION", "STOCKROOMLOCATION_ID", fieldNames.length, fieldNames, values);
		}
		catch (ExhaustedResultSetException ndfe)
		{
			throw new ServerArchipelException(res.getString("msgStockRoomLocNotDetermined"));
		}
		final StockRoomLocation srl = new StockRoomLocation(srlID);
		pdStockRoomLocation.loadInfo(srl);
		
		// An ID of zero or below means no quantity row exists yet for this grade and location, so
		// a new one is created below.
		long stockQuantityID = HelperService.findIDByCode("STOCKQUANTITY", "STOCKRESERVATIONPERGRADE_ID", "STOCKRESERVATIONPERGRADE_ID", stockResPerGradeID, "STOCKROOMLOCATION_ID", srlID);
		
		StockQuantity stockQuantity = new StockQuantity(stockQuantityID);
		stockQuantity.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
		stockQuantity.setStockRoomLocation(new StockRoomLocation(srlID));
		
		if (stockQuantityID > 0)
		{
			pdStockQuantity.load(stockQuantity);
		}
		// Stock can't go below zero: with 2 on hand and quantity 5, the stored non-unique quantity
		// becomes 0, not -3.
		long qtyNU = stockQuantity.getQtyNonUnique() - quantity;
		stockQuantity.setQtyNonUnique(qtyNU < 0 ? 0 : qtyNU);
		
		if (stockQuantityID <= 0)
		{
			pdStockQuantity.create(stockQuantity);
		}
		else
		{
			pdStockQuantity.store(stockQuantity);
		}
		// create transaction
		long transactionTypeID = 102L;
		// The quantity is passed negated, so the transaction records stock leaving.
		long stockTransactionID = stockRoomService.createOrStoreStockTransaction(stockResPerGradeID, rcDefaultID, -quantity, false, transactionTypeID, false, new java.sql.Date(time), new Timestamp(time), srlID, -1, 0, purchaseOrderLine.getPurchaseOrderHeader().getPurchaseOrderNumber(), null, 0,
				0, -1, -1, "");
		
		// The last argument is 2 for purchase order type 0 and 1 otherwise.
		pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, stockResPerGradeID, purchaseOrderLine.getPurchaseOrderHeader().getPurchaseOrderNumber(), purchaseOrderLine.getPurchaseOrderHeader().getPurchaseorderType() == 0 ? 2 : 1);
		
		// The open quantity is taken from the values held in purchaseOrderLine as passed in. It
		// must stay ahead of the quantityReceived update below so the reduction is based on the
		// state before the undo.
		long mpolRemainingQty = (long) purchaseOrderLine.getQuantityOrdered() - purchaseOrderLine.getQuantityReceived() - purchaseOrderLine.getQuantityCancelled();
		
		// Cancel purchaseorderline
		if (purchaseOrderLine.getID() > -1 && (stockTransactionID != -1))
		{
			stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLine.getID(), -quantity, supplDelNoteNumber);
			pdPurchaseOrderLine.updateQuantity(purchaseOrderLine.getID(), "quantityReceived", -quantity);
		}
		
		StockReservationPerGrade srg = new StockReservationPerGrade(stockResPerGradeID);
		
		// Fifo valuation - TRANSFER BACK NEW GARMENTS
		if (srg != null  && stockRoomService.hasModuleFifoValuation() && receiveInStockHistory.isCustomerOwned() && receiveInStockHistory.getQualityGrade().isNewGarment()){
			stockRoomService.decreaseStockValueFifo(srg, quantity, 3, null, null, null);
		}
		
		// When the line still has an open quantity, the ordered quantity on the reservation drops
		// by the full undone quantity.
		long m_ToReduce = quantity;
		if (mpolRemainingQty <= 0)
		{
			// The purchase order line is already fully received or over-received, so only the part
			// still counted as ordered is released. Example: ordered 10, received 12, cancelled 0,
			// quantity 3 gives 10 - (12 - 3) = 1. A negative result is floored at 0.
			m_ToReduce = ((long) purchaseOrderLine.getQuantityOrdered()) - (purchaseOrderLine.getQuantityReceived() - quantity);
			if (m_ToReduce < 0)
			{
				m_ToReduce = 0;
			}
		}
		// The reduction is negated and cast to int before it is passed on.
		pdStockReservationPerGrade.updateQtyOrdered(srg.getID(), -(int) m_ToReduce, false);
		
		pdOutOfStockHistory.create(history);
		
		// look up the stock transfer line when stock transfer is enabled
		if (purchaseOrderLine.getPurchaseOrderHeader().getPurchaseorderType() == 1 && hasTransferStock)
		{
			// When no header ID is given, it is resolved from the purchase order's business unit,
			// stockroom and header.
			if (stockTransferHeaderID <= 0)
			{
				StockTransferHeader sth = pdStockTransferHeader.getStockTransferHeaderForPurchaseOrder(purchaseOrderLine.getPurchaseOrderHeader().getBusinessUnit().getID(), purchaseOrderLine.getPurchaseOrderHeader().getStockRoom().getID(), purchaseOrderLine.getPurchaseOrderHeader().getID());
				stockTransferHeaderID = sth.getID();
			}
			
			// find a line
			String[] fieldNamesSTL = { "STOCKTRANSFERHEADER_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID", "QUALITYGRADE_ID", "CUSTOMER_LINK_ID", "CUSTOMEROWNED", "UNIQUELYCODED" };
			try
			{
				if (stockTransferLineID <= 0)
				{
					Object[] valuesSTL = { stockTransferHeaderID, purchaseOrderLine.getProduct().getID(), purchaseOrderLine.getSizeDefinition().getID(), purchaseOrderLine.getQualityGrade().getID(), null, "N", (purchaseOrderLine.isUniqueitem() ? 2L : 0L) };
					stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNamesSTL, valuesSTL);
				}
				else
				{
					// modify unique flag if necessary
					Object[] valuesSTL = { stockTransferHeaderID, purchaseOrderLine.getProduct().getID(), purchaseOrderLine.getSizeDefinition().getID(), purchaseOrderLine.getQualityGrade().getID(), null, "N", (purchaseOrderLine.isUniqueitem() ? 0L : 2L) };
					stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNamesSTL, valuesSTL);
				}
			}
			catch (ServerArchipelException sae)
			{
				// A missing transfer line is only logged and the undo continues. If the ID was
				// looked up here, it stays at or below zero and the transfer update below is
				// skipped. A caller-supplied ID is kept.
				logger.error("STOCKTRANSFERLINE not found for  stockTransferHeaderID / ProductID / SizeDefinitionID / QualityGrade /  Uniqueitem:" + stockTransferHeaderID + " / " + purchaseOrderLine.getProduct().getID() + " / " + purchaseOrderLine.getSizeDefinition().getID() + " / "
						+ purchaseOrderLine.getQualityGrade().getID() + " / " + purchaseOrderLine.isUniqueitem());
			}
		}
		
		// This also runs when the caller passed a transfer line ID, even if the transfer-stock
		// branch above was not taken.
		if (stockTransferLineID > 0)
		{
			// update line
			pdStockTransferLine.updateQuantityReceivedForSDOPush(stockTransferLineID, -quantity);
			// update header
			pdStockTransferHeader.updateQuantityReceivedForSDOPush(stockTransferHeaderID);
		}
	}

    /**
     * Processes an "outScan" to a customer/distributionpoint of an item with a uiID. Provide a new finishing method.
     *
     * @param uiID              id of unique item of which all relations will be set
     * @param newFmID           the new finishing method
     * @param customerID        id of the customer to deliver this uiID to.
     *                          passed is the chosen customerID on which the packing note will be based.
     * @param refDate           the date the item is to be delivered. Null means not determined.
     * @param distributionPoint the destination
     * @param scanFlags         A list of ScanFlag objects that apply to this scan.
     * @throws ScanException            Thrown when the unique item has the wrong type, supplied wrong arguments.
     * @throws ServerArchipelException  for a failed database call
     */
    @SuppressWarnings("unchecked")
    public void processOutScanFromScansAndCounts(long uiID, long newFmID, long customerID,
                                                 Date refDate, long distributionPoint,
                                                 ArrayList scanFlags) throws ServerArchipelException, ScanException {
        // The date without time is used for the washes count, the loan return, the product list
        // lookups and the variations. The timestamp at 125 marks the scan moments.
        Date currentDate = new Date(System.currentTimeMillis());

        UniqueItem  currentUniqueItem = getCurrentUniqueItem(uiID);

        // After a reconnect, a missing item most likely means the session was lost. The user is
        // asked to scan again instead of getting the type error below.
        if (currentUniqueItem == null && getSession().isReconnected()) {
            throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() +
                      ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString("msgScanAgain"));
        }
        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

        // check the unique item
        if (!(currentUniqueItem instanceof UniqueItemPool )) {
            // This also covers a null item when the session was not reconnected.
            throw new ScanException(res.getString("msgUnique_item_is_not"));
        }

	    // Route lookup only happens when there is no plant process. With a plant process the scan
	    // is stored without route control.
	    boolean scanByRoute = (plantProcess == null) ? isScanByRoute() : false;
    	
        UniqueItemPool uniqueItem = (UniqueItemPool) currentUniqueItem;


        pdUniqueItem.loadInfo(uniqueItem); // loads up the product properties in the item

        // First check whether we need to process a GD Transaction
        DistributionPoint dp =  uniqueItem.getDistributionPoint();
        // A garment dispenser transaction is only considered for an item with no related customer
        // that still sits at a distribution point. The dispenser is looked up by that point's
        // customer and delivery point.
        if(uniqueItem.getRelatedCustomer() == null &&  dp != null) {
            pdDistributionPoint.loadRelatedInfo(dp);
            GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(dp.getDepartment().getCustomer().getID(), dp.getDeliveryPoint().getID());

            if (gd != null) {
                if (pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(dp.getDepartment().getCustomer().getID())) {
                    CustomerGarmentDispenser cgd = new CustomerGarmentDispenser (dp.getDepartment().getCustomer().getID());
                    pdCustomerGarmentDispenser.loadInfo(cgd);
                    // Create the GD transaction internally unless the dispenser's interface type is 6
                    if (cgd.getInterfaceI() != 6) {
                        long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale());

                        java.sql.Timestamp now  = new java.sql.Timestamp(System.currentTimeMillis());
                        GDTransaction gdTransaction = new GDTransaction();
                        gdTransaction.setCustomer(dp.getDepartment().getCustomer());
                        gdTransaction.setGdTransactionType(21);
                        gdTransaction.setCreationDate(now);
                        gdTransaction.setStatus(new Status(gdTransactionStatusID));
                        gdTransaction.setGarmentDispenserCode(gd.getCode());
                        gdTransaction.setPrimaryID(uniqueItem.getPrimaryID());
                        // This runs before 126 stamps the new out-scan time, so the last issue
                        // date is the item's previous out-scan. An item that was never scanned out
                        // uses today instead.
                        gdTransaction.setLastIssueDate(uniqueItem.getLastOutScanDate() == null ?
                                                       ABSDateUtils.fromTimestampToDate(now) : ABSDateUtils.fromTimestampToDate(uniqueItem.getLastOutScanDate()));
                        gdTransaction.setProductCode(uniqueItem.getProduct().getCode());
                        gdTransaction.setSizeCode(uniqueItem.getSizeDefinition().getCode());
                        gdTransaction.setNumberOfWashings(0L);
                        gdTransaction.setBusinessUnit(uniqueItem.getBusinessUnit());
                        gdTransaction.setChangesPerWeek(0);
                        gdTransaction.setPersonalizedItem(false);
                        gdTransaction.setCredit(0);
                        gdTransaction.setCustomerOwned(false);

                        pdGDTransaction.create(gdTransaction);
                    }
                }
            }
        }
        // update lastScanDate in uniqueItem
        java.sql.Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        uniqueItem.setLastOutScanDate(timestamp);
        uniqueItem.setLastScanDate(timestamp);
        // It is also possible for outscans to disregard the stock location the item was still assigned to
        // For instance it was not inscanned but found somewhere and the stock does not correctly reflect this
        uniqueItem.setActiveStockLocation(null);
        // Keep the old stay before it is overwritten at 135. The exchange check further down
        // compares this previous stay with the new one.
        uniqueItem.setPrevStay(uniqueItem.getStay());
        uniqueItem.setStayChangeDate(timestamp);

        long stayID = getStayIdForOutscanGarment();
        uniqueItem.setStay(new Stay(stayID));
        setTotalWashesAndPutFlagIfNeeded(currentDate, uniqueItem, stayID);
        uniqueItem.setDeliveryFromStock(false);
        uniqueItem.setPlannedDeliveryDate(null);
        if(uniqueItem.getDistributionPoint() != null){
	        // Record where the item was before 142 replaces the distribution point. The exchange
	        // handling below needs this link, and it stays unset when the item had no distribution
	        // point.
	        uniqueItem.setLastDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
        }
        uniqueItem.setDistributionPoint(new DistributionPoint(distributionPoint));
	    uniqueItem.setFinishingMethod(new FinishingMethod(newFmID));
        // register the return of an unrelated loan
        if (uniqueItem.getUnrelatedLoan() != null) {
            UnrelatedLoan unrelatedLoan = uniqueItem.getUnrelatedLoan();
            pdUnrelatedLoan.loadInfo(unrelatedLoan);
            // Each out-scan of a loaned item counts one returned piece and unlinks the item from
            // the loan.
            unrelatedLoan.setReturnedQty(unrelatedLoan.getReturnedQty() + 1);
            unrelatedLoan.setReturnDate(currentDate);
            pdUnrelatedLoan.storeInfo(unrelatedLoan);
            uniqueItem.setUnrelatedLoan(null);
        }

        DeliveryScan deliveryScan = new DeliveryScan();

        // Fill out the scan table.
        deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
        if(hasInternalCalc) {
            deliveryScan.setInternalProcessingBU(getSession().getCurrentBusinessUnit());
        }
        deliveryScan.setTimestamp(timestamp);
        deliveryScan.setScanTimeStamp(timestamp);
        deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
        deliveryScan.setCustomerLink(new CustomerLink(customerID));
        deliveryScan.setWearerEmploymentLink(null);
        DistributionPoint distrPoint = new DistributionPoint(distributionPoint);
        // The distribution point must be loaded before its delivery point ID can be read on the
        // next lines.
        pdDistributionPoint.load(distrPoint); //Must load the DP into it because of the way loading works with parent objects
        deliveryScan.setDistributionPointLink(new DistributionPointLink(distributionPoint));
        deliveryScan.setDeliveryPointLink(new DeliveryPointLink(distrPoint.getDeliveryPoint().getID()));

        deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
        // The finishing method was already replaced at 143, so the scan records the new finishing
        // method, not the one the item arrived with.
        deliveryScan.setFinishingMethod(new FinishingMethod(uniqueItem.getFinishingMethod().getID()));
        // The packing note is left empty, and the calling procedure is expected to fill it.
        deliveryScan.setPackingNote(null);  // Whoever uses this must put something there.
        deliveryScan.setFromStock(uniqueItem.isDeliveryFromStock());
        // Delivery from stock was cleared at 137, so the previous stay recorded here is always the
        // item's current stay, the one assigned at 135.
        deliveryScan.setPreviousStay(uniqueItem.isDeliveryFromStock() ? null : uniqueItem.getStay());
        deliveryScan.setReasonCode(null); // this property is not used at this wrapper level.
        deliveryScan.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());

        deliveryScan.setChargeWashing(true);
        deliveryScan.setOutScanNoDelivery(0);

        // The plannedDeliveryDate is set to the refDate passed in by the calling outscan procedure.
        deliveryScan.setPlannedDeliveryDate(refDate);

        if(scanByRoute){
	        Route outgoingRoute = null;
	        Date routeDate = currentDate;
	        try{
	            DeliveryPoint delPoint = new DeliveryPoint(deliveryScan.getDeliveryPointLink().getID());
	            // A count of zero skips the search loop entirely. The plant comes from the plant
	            // process if there is one, otherwise from the session's business unit.
	            boolean hasStops = pdRouteStop.getNoOfRouteStopsForCustomer(customerID, delPoint.getID(), (plantProcess == null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : plantProcess.getPlant().getID()) == 0 ? false : true;

	            //we look up to one year forward
	            for(int count = 0; hasStops && count < 365 && outgoingRoute == null; count++){
	                routeDate = deliverySchemeProcedures.getNextDeliveryDate(routeDate,customerID, -1, 2, false, false);
	                RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(routeDate, customerID, delPoint.getID(), (plantProcess == null) ? null : plantProcess.getPlant(), 0);
	                if(routeStop != null){
	                    outgoingRoute = routeStop.getRoute();
	                    ArrayList rs = new ArrayList();
	                    rs.add(routeStop);
	                    // Only the stop that was found is attached to the route.
	                    outgoingRoute.setAllRouteStops(rs);
	                 }
	                 else{
	                     routeDate = ABSDateUtils.getDatePlusDays(routeDate,1);
	                 }
	            }
	        }
	        catch(Exception e){
	            ExceptionHandlerServer.handle(e);
	        }
	        if(outgoingRoute != null){
				// routeDate is the date on which the stop was found, so the route control matches
				// that day's run.
				deliveryScan.setRouteControl(pdRouteControl.getRouteControlForRouteAndDate(outgoingRoute.getID(),routeDate));
			}
        }
        
        // The item has to be stored before the scan records that reference it are created.
        long transactionTypeID = getTransactionTypeIdForOutscan();
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
        fillScan(scan, uniqueItem, null, timestamp, customerID, new DistributionPoint(distributionPoint));

        pdUniqueItem.storeInfo(uniqueItem);
        // Any loss record for this item gets today as its returned date.
        pdUniqueItemLoss.updateReturnedDateForInscan(uniqueItem.getID(), new java.sql.Date(System.currentTimeMillis()));
        // Flags are adjusted for the pool out-scan before being attached to the scan at 224, so
        // the stored scan carries the updated list.
        updateFlagsForPoolOutscan(scanFlags, uniqueItem);
        pdDeliveryScan.create(deliveryScan);
        scan.setAllFlags(scanFlags);
        pdScan.create(scan);

        boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate,customerID, uniqueItem.getProduct().getID(),
                                                                                         uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(),
                                                                                         -1, false, true );
        // Label data is only prepared for pool type 3 items whose customer product list has a
        // delivery label layout, on a workstation with label printers.
        if(uniqueItem.getPoolItem() == 3) {
            // load the label data when a delivery label layout and label printers are configured
            if (plpc != null && plpc.getDeliveryLabelLayout() != null && (getSession().getWorkstation().getWorkstationLabelPrinters() != null && !getSession().getWorkstation().getWorkstationLabelPrinters().isEmpty())) {
                try {
                    long labelLayoutID = -1;
                    if(plpc.getDeliveryLabelLayout() != null) {
                        labelLayoutID = plpc.getDeliveryLabelLayout().getID();
                    }
                    
                    long labelPrinterID = scanService.getConfiguredLabelPrinterID(labelLayoutID); // get the printer

                    // -1 means no layout or no configured printer. In that case the item's related
                    // data is not loaded.
                    if(labelPrinterID != -1 && labelLayoutID != -1){
                        uniqueItem.setRelatedCustomer(new Customer(customerID));
                        pdCustomer.loadInfo(uniqueItem.getRelatedCustomer());

                        pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
                        pdDeliveryPoint.loadInfo(uniqueItem.getDistributionPoint().getDeliveryPoint());
                        pdProduct.load(uniqueItem.getProduct());
                        if(uniqueItem.getBusinessUnit().getPlant() != null){
                            pdPlant.loadInfo(uniqueItem.getBusinessUnit().getPlant());
                        }
                    }
                }
                catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
        
        // Additional handling of items that were exchanged.
        if(uniqueItem.getPrevStay().getID() == uniqueItem.getStay().getID() && uniqueItem.getLastDistributionPointLink() != null) { // item did not go through the plant so there must have been an exchange

            DistributionPoint dip = new DistributionPoint( uniqueItem.getLastDistributionPointLink().getID());
            // The customer is the owner of the previous distribution point, not the customerID
            // passed in.
            Customer cust = new Customer(pdDistributionPoint.getCustomerOfDistributionPoint(dip.getID()));
            
            //adjust the OSI so rental mutations will be adjusted
            if(recOnSiteInv) {
                pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(currentDate, cust.getID(), dip.getID(),
                        uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(),
                        5, null, -1);
            }
            
            // Check if the product can be exchanged without notification
            plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate,cust.getID(), uniqueItem.getProduct().getID(),
                                                                                         uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(),
                                                                                         -1, false, true);
            DistributionPoint packingNoteDistributionPoint = new DistributionPoint(distributionPoint);
            // A delivery variation is recorded only when the previous point's product list allows
            // delayed even exchange, and the item now goes to a different distribution point.
            if(plpc != null && plpc.getDelayedEvenExchange() > 0 && packingNoteDistributionPoint != null && packingNoteDistributionPoint.getID() != uniqueItem.getLastDistributionPointLink().getID()) {
                DeliveryVariations delVars = new DeliveryVariations(-1);
                delVars.setDistributionPoint(dip);
                delVars.setProduct(uniqueItem.getProduct());
                delVars.setSizeDefinition(uniqueItem.getSizeDefinition());
                delVars.setFinishingMethod(uniqueItem.getFinishingMethod());
                delVars.setDeliveryDate(currentDate);
                // Each exchanged item adds one unit to the previous distribution point's variation
                // for today.
                delVars.setAmount(1);
                delVars.setFixedAmount(false);
                delVars.setProcessed(false);
                delVars.setOrigin(1);
                delVars.setUpdateRentQty(false);

                try {
                    pdDeliveryVariations.create(delVars);
                }
                catch(Exception e) {                                                                                               //identical rec found
                    // A unique or primary key violation means a matching variation already exists.
                    // It is looked up by its unique index and its amount is raised by one instead.
                    if((e instanceof  UniqueConstrainedException) || ((e instanceof SQLException) && (((((SQLException)e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) || (((SQLException)e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))))) {
                        DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(delVars.getDistributionPoint().getID(),
                                                                                                            delVars.getProduct().getID(),
                                                                                                            delVars.getSizeDefinition().getID(),
                                                                                                            delVars.getFinishingMethod().getID(),
                                                                                                            -1,
                                                                                                            false,
                                                                                                            delVars.getDeliveryDate(),
                                                                                                            delVars.getOrigin(),
                                                                                                            delVars.getCauseNote().getID(),
                                                                                                            delVars.isUpdateRentQty(),
                                                                                                            delVars.getSoilCountSubType(),
                                                                                                            delVars.getReference(),
                                                                                                            (delVars.getWebOrderLine() == null) ? -1 : delVars.getWebOrderLine().getID(),
                                                                                                            -1,
                                                                                                            -1,
                                                                                                            -1);
                        if(delVar != null) { //inc amount by one
                            delVar.setAmount(delVar.getAmount()+1);
                            pdDeliveryVariations.store(delVar);

                        }
                        else {
                            // The duplicate was reported but no matching row was found, so the
                            // original error is handled.
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                    else {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
        }
        // History is written with a quantity of 1.0 for the workstation's plant department when
        // batch job use is enabled.
        if(useBatchJob){
            pdProduct.loadInfo(uniqueItem.getProduct());
            PlantDepartment plantDepartment = new PlantDepartment(getSession().getWorkstation().getPlantDepartment().getID());
            pdPlantDepartment.load(plantDepartment);
            createOptimaHistory(uniqueItem.getProduct(), 1.0, true, plantDepartment);
        }

    }

    // CHECKSTYLE:OFF ParameterNumber

	/**
	 * @param poolType pool type; 2 marks customer-owned items
	 * @return the print queue records of the labels to be printed
	 * @throws ServerArchipelException
	 */
    public ArrayList<IPrintQueue> issueItemsForBundleSortScan(
    		int qty, String primaryID, long productID, long sizeID, int poolType, long customerID, int qualityGradeType, 
    		long reasonCodeID, boolean printLabels, long bundleSortBoxID) throws ServerArchipelException {
    	
    	ArrayList<IPrintQueue> labelsForPrinting = new ArrayList<IPrintQueue>(qty);
		// Create unique items
		ArrayList<UniqueItemPool> itemsToIssue = new ArrayList<UniqueItemPool>(qty);
		// Without a captured ID, qty items are created, each with a freshly generated ID code.
		// With a captured ID, exactly one item is created and qty is ignored, so the returned list
		// holds at most one label.
		if (primaryID == null) { // No ID captured
			for (int i=1;i<=qty;i++) {
				String idCode = scanService.generateIdCode(1);
				UniqueItemPool ui = new UniqueItemPool(-1L);
				ui.setPrimaryID(idCode);
				itemsToIssue.add(ui);
			}
		} else { // ID captured
			UniqueItemPool ui = new UniqueItemPool(-1L);
			ui.setPrimaryID(primaryID);
			itemsToIssue.add(ui);
		}
		// Update record(s)
		BusinessUnit bu = getSession().getCurrentBusinessUnit();
		Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis());
		java.sql.Date todayDate = new java.sql.Date(System.currentTimeMillis());
		Status statusInCirc = new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
		Stay stayBundleScan = new Stay(AppServer.getInstance().getStayID(1, 39, getSession().getLocale()));
		
		for (UniqueItemPool uniqueItem : itemsToIssue) {
			uniqueItem.setBusinessUnit(bu);
			if (scanService.isAssignIDCodeToSecondary(uniqueItem.getBusinessUnit().getID(), 1, uniqueItem.getPrimaryID())) {
				uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());
			}
			uniqueItem.setIdCodeSequenceNumber(1);
			uniqueItem.setStatus(statusInCirc);
			uniqueItem.setStatusChangeDate(todayTimestamp);
			uniqueItem.setStay(stayBundleScan);
			uniqueItem.setStayChangeDate(todayTimestamp);
			uniqueItem.setLastScanDate(todayTimestamp);
			uniqueItem.setItemInfoUpdateDate(todayDate);
			uniqueItem.setProduct(new Product(productID));
			uniqueItem.setSizeDefinition(new SizeDefinition(sizeID));
			uniqueItem.setFinishingMethod(null); // product as issued does not have a finishing method
			uniqueItem.setPoolItem(1);
			// Any nonzero quality grade type counts as seconds, and those items start with a wash
			// total of 5. The same flag picks the conversion quality grade below.
			if (qualityGradeType != 0) { // Seconds
				uniqueItem.setWashesTotal(5);
			}
			uniqueItem.setCustomerOwned(poolType == 2);
			// Pool type 2 marks an item as customer owned. A customer is linked for any nonzero
			// pool type, but only when customerID is positive.
			if (poolType != 0 && customerID > 0) { // Customer pool
				uniqueItem.setRelatedCustomer(new Customer(customerID));
			}
			uniqueItem.setDeliveryFromStock(false);
			uniqueItem.setStartRentFrom(1);
			UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo();
			uniqueItemFixedInfo.setPurchaseDate(todayDate);
			uniqueItemFixedInfo.setFirstIssueDate(todayDate);
			uniqueItemFixedInfo.setLastIssueDate(todayDate);
			uniqueItemFixedInfo.setNumberOfIssues(1);
			uniqueItemFixedInfo.setEndDateFullRent(ABSDateUtils.getABSMaxDate());
			uniqueItemFixedInfo.setQualityGrade(new QualityGrade(pdQualityGrade.getQualityGradeForConversion(qualityGradeType == 0)));
	
			// The supplier is looked up once per item, inside the loop. The supplier must not be
			// null, since its currency is read right away.
			Supplier supplier;
			if (hasAdvancedPurchasing()) {
				supplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(getSession().getCurrentBusinessUnit().getID());
			} else {
				supplier = pdProduct.getSupplierInfo(productID);
			}
			uniqueItemFixedInfo.setSupplier(supplier);
			uniqueItemFixedInfo.setCurrency(supplier.getCurrency());
			
			uniqueItemFixedInfo.setReasonCode(new ReasonCode(reasonCodeID));
			uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);

			// insert record(s)
			long newID = pdUniqueItem.create(uniqueItem);
	
			// secondary ID
			if ( uniqueItem.getSecondaryID() != null && !"".equals(uniqueItem.getSecondaryID())) {
				pdUniqueItem.addSecondaryID(newID, uniqueItem.getSecondaryID(), uniqueItem.getPrimaryID(), uniqueItem.getBusinessUnit().getID());
			}
			
			// insert scan
			Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 37L);				
			pdScan.create(scan);

			// insert issue history
			IssueHistory issueHistory = uniqueItem.makeIssueHistory(
					getSession().toUserSession(),
					todayDate,
					uniqueItemFixedInfo.getQualityGrade().getID(),
					uniqueItem.getRelatedCustomer() == null);
			issueHistory.setFromNonUniqueStock(false);
			// Pool types 0 and 2 always get issue status 1. Only pool type 1 checks the customer's
			// chargeprecharges setting.
			if (poolType != 1) {
				issueHistory.setIssueStatus(1);
			} else {
				// Any value other than "N" in the chargeprecharges column, including null, gives
				// issue status 0, which leaves the issue open for charging.
				Object customerChargePreCharges = pdCustomer.selectOneColumnGeneric("SELECT chargeprecharges FROM CUSTOMER WHERE CUSTOMER_ID = "+customerID);
				if("N".equals(customerChargePreCharges)) {
					issueHistory.setIssueStatus(1);
				} else {
					issueHistory.setIssueStatus(0);
				}
			}
			// The invoicing business unit is looked up only for issues still open for charging,
			// and only when the issue history carries a customer.
			if(issueHistory.getIssueStatus()==0){
				if(issueHistory.getCustomer() != null){
					issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit( issueHistory.getCustomer().getID(), 
								issueHistory.getProduct().getID(),true,false));
				}
			}
			pdIssueHistory.create(issueHistory);
			
			// create garment dispenser transaction (if needed/applicable)
			if (poolType > 0 && customerID > 0) { // only for customer pools
				// check on garment dispenser
				GDTransaction gdtCheck = pdGDTransaction.loadCodesForGDTransaction(
					customerID, productID, sizeID, uniqueItemFixedInfo.getQualityGrade().getID());
				// create GD record (if needed/applicable)
				if (gdtCheck != null) {
					String gdCode = pdGarmentDispenser.getFirstGarmentDispenserCode(customerID, true);
					// A customer with no garment dispenser code is only logged, and the issue
					// itself still goes ahead.
					if (gdCode == null) {
						ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenser_Res");
						ExceptionHandlerServer.addToLog(res.getString("msgNoGarmentDispenser") +
								" " + gdtCheck.getCustomer().getNumber());
					} else {
						GDTransaction gdTransaction = contractService.createGDTransaction(
							20,
							new Customer(customerID),
							gdtCheck.getProductCode(),
							gdtCheck.getSizeCode(),
							null,
							null);
						gdTransaction.setBusinessUnit(uniqueItem.getBusinessUnit());
						gdTransaction.setGarmentDispenserCode(gdCode);
						gdTransaction.setPrimaryID(uniqueItem.getPrimaryID());
						gdTransaction.setSecondaryID(uniqueItem.getSecondaryID());
						gdTransaction.setLastIssueDate(uniqueItemFixedInfo.getLastIssueDate());
						gdTransaction.setGradeCode(gdtCheck.getGradeCode());
						gdTransaction.setNumberOfWashings(uniqueItem.getWashesTotal());
						gdTransaction.setCustomerOwned(uniqueItem.isCustomerOwned());
						pdGDTransaction.create(gdTransaction);
					}
				}
			}
			 
			pdBundleSortBox.getBundleSortBoxForScan(uniqueItem,bundleSortBoxID);
			
			//Print labels if requested
			if(printLabels){
				// The layout ID falls back to -1 when the business unit has no bundle sort label
				// layout. The printer is looked up only for a positive layout, so a label is
				// queued only when both IDs are set.
				long codeLabelLayoutID = -1;
				long codeLabelPrinterID = -1;
				codeLabelLayoutID = ABSNumberUtils.toInt(pdCustomer.selectOneColumnGeneric("SELECT bundlesortlabellayout_id FROM BUSINESSUNIT WHERE BUSINESSUNIT_ID = "+getSession().getCurrentBusinessUnit().getID()),-1);
				if (codeLabelLayoutID > 0) {
					codeLabelPrinterID = scanService.getConfiguredLabelPrinterID(codeLabelLayoutID);
				}
				if (codeLabelPrinterID != -1 && codeLabelLayoutID != -1){
					try {
						IPrintQueue printQueue = applicationAccessService.createPrinterQueueRecord(uniqueItem, 1,
								codeLabelPrinterID, codeLabelLayoutID, 1, todayDate, 0, false);

						labelsForPrinting.add(printQueue);
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, this.res.getString("Error"));
					}
				}
			}
		}
		return labelsForPrinting;
	}    
    
	/**
	 * @param bsbcList contents of the bundle sort box, or null when no bundle sort box is involved
	 * @return the ID codes of the created bundles
	 * @throws ServerArchipelException
	 */
	public ArrayList<String> createBundles(
			String idCode, boolean generate, int nrBundles,
			long customerID, long productID, long sizeID, long finishingMethodID,
			int qty, int maxQty, ArrayList<BundleSortBoxContents> bsbcList) throws ServerArchipelException {
		// When generate is false, nrBundles only sizes the list, and exactly one bundle is created
		// with the given idCode.
		ArrayList<String> bundles = new ArrayList<String>(nrBundles);

		UniqueBundle ub = new UniqueBundle();
		ub.setBusinessUnit(getSession().getCurrentBusinessUnit());
		ub.setCreationDate(new java.sql.Date(System.currentTimeMillis()));
		if (customerID > 0) { 
			ub.setCustomer(new Customer(customerID));
		}
		ub.setStatus(new Status(AppServer.getInstance().getStatusID("BN", "10", getSession().getLocale())));
		ub.setStay(new Stay(AppServer.getInstance().getStayID(4, 10, getSession().getLocale())));
		ub.setProduct(new Product(productID));
		ub.setSizeDefinition(new SizeDefinition(sizeID));
		// Bundles filled from a bundle sort box hold unique items ("U") and get no finishing
		// method or max quantity. All other bundles are non-unique ("N") and carry the finishing
		// method.
		ub.setFinishingMethod(bsbcList != null ? null : new FinishingMethod(finishingMethodID));
		ub.setContentsType(bsbcList != null ? "U" : "N");
		ub.setQuantity(qty);
		if (bsbcList != null) {
			ub.setMaxQuantity(maxQty);
		}

		if (!generate) {
			ub.setPrimaryID(idCode);
			pdUniqueBundle.create(ub);
			bundles.add(idCode);
		} else {
			// The same UniqueBundle object is reused for every generated bundle, with only its
			// primary ID changed before each create.
			for (int i=1;i<=nrBundles;i++) {
				idCode = scanService.generateIdCode(4);
				ub.setPrimaryID(idCode);
				pdUniqueBundle.create(ub);
				bundles.add(idCode);
			}
		}
		
		// When several bundles are generated, the item links use ub after the loop, so every item
		// is linked to the last created bundle.
		if (bsbcList != null) {
			long bsbID = 0;
			for (BundleSortBoxContents bsbc : bsbcList) {
				// add record to UBIL that links unique item to unique bundle
				UniqueBundleItemLink ubil = new UniqueBundleItemLink();
				ubil.setUniqueBundle(ub);
				ubil.setBundleScanDate(bsbc.getTimestamp());
				ubil.setUniqueItem(bsbc.getUniqueitem());
				pdUniqueBundleItemLink.create(ubil);
				// update unique item with unique bundle that it is assigned to
				pdUniqueBundleItemLink.updateUniqueItem(bsbc.getUniqueitem().getID(), ub.getID());
				// remember the bundle sort box to delete
				if (bsbID == 0) {
					bsbID = bsbc.getID();
				}
			}
			// delete bundle sort box from table
			pdBundleSortBox.remove(bsbID);
		}

		return bundles;
	}

	private boolean hasAdvancedPurchasing() {
		return AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
	}

	public void processPoolOutscanFromCleanroomBatch( String cleanroombatchNumber,   long cleanroomBatchId,
	        long uiID, long customerID,  long depID,  long dipID, ArrayList scanFlags, String customerContainer,double productWeight, boolean updateCleanroomBatchStatus) throws ScanException, ServerArchipelException {

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
	    // The item is stored, together with its outscan flags, before the scan is made, so the
	    // scan and the batch records see the updated item.
	    UniqueItemPool uniqueItem = updateUniqueItemForPoolOutscan(cleanroombatchNumber, uiID, dipID);
	    updateFlagsForPoolOutscan(scanFlags, uniqueItem);
	    pdUniqueItem.storeInfo(uniqueItem);
	    Scan scan = createScan(uniqueItem, timestamp, dipID, customerID, scanFlags, cleanroombatchNumber);
	    List<CleanroomBatchContent> crbc = getCleanroomBatchContentRecords(uniqueItem, cleanroomBatchId);
	    CleanroomBatchCustomer crbcust = getCleanroombatchCustomerForProcessPoolOutscan(cleanroomBatchId, uniqueItem, dipID, customerContainer, depID, customerID);
	    // If the item already has a content record in this batch, only the first record gets the
	    // outscan. Otherwise a new content record is created that has an outscan and no inscan.
	    if (crbc.isEmpty()) {
	    	createCleanroombatchContentForPoolOutscan(crbcust, uniqueItem, cleanroomBatchId, scan, customerContainer, productWeight);
	    } else {
	    	CleanroomBatchContent cleanroomBatchContent = crbc.get(0);
	    	updateCleanroomBatchContentOutscanColumn(scan,cleanroomBatchContent);
	    }
	    if (updateCleanroomBatchStatus) {
	    updateCleanroomBatchStatus(cleanroomBatchId);
	    }
	    createDeliveryScan(uniqueItem, timestamp, dipID, customerID, crbcust, cleanroombatchNumber);
	    }


	public void updateFlagsForPoolOutscan(ArrayList scanFlags, UniqueItemPool uniqueItem) throws ServerArchipelException {
		getFlagsForMultipleDialogs();
		updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
	    pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
	}

	public void createDeliveryScan(UniqueItemPool uniqueItem, Timestamp timestamp, long dipID, long customerID, CleanroomBatchCustomer cleanroomBatchCustomer, String cleanroombatchNumber) throws ServerArchipelException{
		// insert delivery scan
		DeliveryScan deliveryScan = new DeliveryScan();
		deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		if (hasInternalCalc) {
			deliveryScan.setInternalProcessingBU(getSession().getCurrentBusinessUnit());
		}
		deliveryScan.setTimestamp(timestamp);
		deliveryScan.setScanTimeStamp(timestamp);
		deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		deliveryScan.setCustomerLink(new CustomerLink(customerID));
		deliveryScan.setWearerEmploymentLink(null);
		DistributionPoint distrPoint = new DistributionPoint(dipID);
		pdDistributionPoint.load(distrPoint);
		deliveryScan.setDistributionPointLink(new DistributionPointLink(dipID));
		deliveryScan.setDeliveryPointLink(new DeliveryPointLink(distrPoint.getDeliveryPoint().getID()));
		deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
		deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
		// The item must have a finishing method here, because its ID is read without a null check.
		deliveryScan.setFinishingMethod(new FinishingMethod(uniqueItem.getFinishingMethod().getID()));
		deliveryScan.setPackingNote(null);
		deliveryScan.setFromStock(uniqueItem.isDeliveryFromStock());
		deliveryScan.setPreviousStay(uniqueItem.isDeliveryFromStock()?null:uniqueItem.getStay());
		deliveryScan.setReasonCode(null);
		deliveryScan.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());
		deliveryScan.setScanStation(getSession().getWorkstation().getCode());
		deliveryScan.setChargeWashing(true);
		deliveryScan.setOutScanNoDelivery(0);
		deliveryScan.setBatchNumber(cleanroombatchNumber);
		// The planned delivery date comes from the batch customer record. That record is either
		// found in the batch, or newly created from the route and date of the distribution point.
		Date deliveryDate = cleanroomBatchCustomer.getDeliveryDate();
		deliveryScan.setPlannedDeliveryDate(deliveryDate);
		// Route control is set only when no plant process is set and scanning is by route. It is
		// set only when the batch customer also has a delivery route.
		boolean scanByRoute = plantProcess == null? isScanByRoute():false;
		if (scanByRoute) {
			Route outgoingRoute = cleanroomBatchCustomer.getDeliveryRoute();
			if (outgoingRoute != null) {
				deliveryScan.setRouteControl(pdRouteControl.getRouteControlForRouteAndDate(outgoingRoute.getID(), deliveryDate));
			}
		}
		
		pdDeliveryScan.create(deliveryScan);
	}

	

	public Scan createScan(UniqueItemPool uniqueItem, Timestamp timestamp, long dipID, long customerID, ArrayList scanFlags, String cleanroombatchNumber) throws ServerArchipelException {
		// insert scan
		long transactionTypeID = getTransactionTypeIdForOutscan();
		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
		fillScan(scan, uniqueItem, null, timestamp, customerID, new DistributionPoint(dipID));
	    scan.setAllFlags(scanFlags);
	    scan.setBatchnumber(cleanroombatchNumber);
	    pdScan.create(scan);
		return scan;
	}

	public long getTransactionTypeIdForOutscan() {
		return 2L;
	}

	public void createCleanroombatchContentForPoolOutscan(CleanroomBatchCustomer cbCust, UniqueItemPool uniqueItem, long cleanroomBatchId, Scan scan, String customerContainer, double productWeight) throws ServerArchipelException{
		CleanroomBatch cb = new CleanroomBatch(cleanroomBatchId);
		CleanroomBatchContent cleanroomBatchContent = new CleanroomBatchContent(); 
		cleanroomBatchContent.setCleanroomBatch(cb);

		cleanroomBatchContent.setUniqueItem(uniqueItem);
		cleanroomBatchContent.setScanningWorkstation(getSession().getWorkstation());  
		cleanroomBatchContent.setInscanRecord(null); 
		cleanroomBatchContent.setOutscanRecord(scan);
		cleanroomBatchContent.setProductWeight(productWeight);
		cleanroomBatchContent.setCleanroomBatchCustomer(cbCust);
		cleanroomBatchContent.setCustomerContainer(customerContainer);
		pdCleanroomBatchContent.create(cleanroomBatchContent);
	}

	public void updateCleanroomBatchStatus(long cleanroomBatchID) throws ServerArchipelException{
		CleanroomBatch cb = new CleanroomBatch(cleanroomBatchID);
		// Batch status 8 is set whenever the caller asks for it, without checking the current
		// status.
		cb.setBatchStatus(8);
		pdCleanroomBatch.changeCleanroomBatchStatus(cb); // update cleanroom batch status
	}


	
	public CleanroomBatchCustomer getCleanroombatchCustomerForProcessPoolOutscan(long cleanroomBatchId, UniqueItemPool uniqueItem, long dipID, String container, long depId, long customerId) throws ServerArchipelException {
		CleanroomBatchCustomer cleanroomBatchCustomer = pdCleanroomBatchCust.getCleanroombatchCustomerForPoolItem(cleanroomBatchId, dipID,
						uniqueItem.getProduct().getID(), uniqueItem.getFinishingMethod().getID(),
						uniqueItem.getSizeDefinition().getID(), container);
		
		// The lookup falls back in steps. First it tries an exact match on distribution point,
		// product, finishing method, size and container. Then it takes any record for the batch
		// and distribution point with the earliest delivery date. Last, it creates a new record
		// from the delivery route and date.
		if (cleanroomBatchCustomer == null) {
			List<CleanroomBatchCustomer> cleanroomBatchCustomerList =
					getAllCleanroomBatchCustomersForCleanroomBatchAndDistributionPoint(cleanroomBatchId, dipID);
				if (cleanroomBatchCustomerList != null && !cleanroomBatchCustomerList.isEmpty()) {
					cleanroomBatchCustomer = getCleanroombatchCustomerFromListWithClosestDeliveryDate(cleanroomBatchCustomerList);
				}
		}
		if (cleanroomBatchCustomer == null) {
			DTORouteDeliveryDateInfo dtoRouteDeliveryDate = getDeliveryRouteAndDate(dipID, depId, customerId);
			cleanroomBatchCustomer = createCleanroomBatchCustomerRecord(uniqueItem, cleanroomBatchId, dtoRouteDeliveryDate.getDeliveryDate(), dtoRouteDeliveryDate.getID(), null);
		}
		return cleanroomBatchCustomer;
	}
	
	/**
	 * This sorts the given list in place, so callers see the list reordered. Every record must
	 * have a delivery date, otherwise the comparison throws.
	 */
	public CleanroomBatchCustomer getCleanroombatchCustomerFromListWithClosestDeliveryDate(List<CleanroomBatchCustomer> cleanroomBatchCustomerList) {
		if (cleanroomBatchCustomerList.isEmpty()) {
			return null;
		}
		cleanroomBatchCustomerList.sort((c1, c2) -> 
	    c1.getDeliveryDate().compareTo(c2.getDeliveryDate()));
		return cleanroomBatchCustomerList.get(0);
	}
	
	public List<CleanroomBatchCustomer> getAllCleanroomBatchCustomersForCleanroomBatchAndDistributionPoint(long cleanroomBatchId, long dipID) throws ServerArchipelException {
		SelectionCriteria scCleanroomBatchCustomer = new SelectionCriteria();
		scCleanroomBatchCustomer.addCondition("CLEANROOMBATCH", SelectionCriteria.EQUAL, Long.valueOf(cleanroomBatchId), 9);
		scCleanroomBatchCustomer.addCondition("DISTRIBUTIONPOINT", SelectionCriteria.EQUAL, Long.valueOf(dipID), 9);
		return pdCleanroomBatchCust.getCollection(scCleanroomBatchCustomer);
	}

    public UniqueItemPool updateUniqueItemForPoolOutscan(String cleanroombatchNumber, long uiID, long dipID) throws ScanException, ServerArchipelException {
        Date currentDate = new Date(System.currentTimeMillis());
        UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);

        // Only pool items can be outscanned here; any other type is rejected with a message.
        if (!(currentUniqueItem instanceof  UniqueItemPool)) {
            throw new ScanException(res.getString("msgUniqueItemNonPool"));
        }
        UniqueItemPool uniqueItem = (UniqueItemPool)currentUniqueItem;
        pdUniqueItem.loadInfo(uniqueItem);
        // -------------------------------------------------------------------------------------------------------------
        // UPDATE/INSERT UNIQUE ITEM
        // -------------------------------------------------------------------------------------------------------------
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        uniqueItem.setLastOutScanDate(timestamp);
        uniqueItem.setLastScanDate(timestamp);

        // Clear the active stock location
        uniqueItem.setActiveStockLocation(null);

        // The old stay is kept before it is overwritten, so the wash check in
        // setTotalWashesAndPutFlagIfNeeded can compare it with the new stay.
        uniqueItem.setPrevStay(uniqueItem.getStay());
        uniqueItem.setStayChangeDate(timestamp);

        uniqueItem.setBatchNumber(cleanroombatchNumber);
        long stayID = getStayIdForOutscanGarment();
        uniqueItem.setStay(new Stay(stayID));
        // This runs before deliveryFromStock is reset, because the wash check reads that flag.
        setTotalWashesAndPutFlagIfNeeded(currentDate, uniqueItem, stayID);
        uniqueItem.setDeliveryFromStock(false);
        uniqueItem.setPlannedDeliveryDate(null);
        // The current distribution point is kept as the last link before dipID replaces it.
        if (uniqueItem.getDistributionPoint() != null) {
            uniqueItem.setLastDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
        }
        uniqueItem.setDistributionPoint(new DistributionPoint(dipID));
        return uniqueItem;
    }

    public long getStayIdForOutscanGarment() throws ServerArchipelException {
        return (AppServer.getInstance().getStayID(1, 20, getSession().getLocale()));
    }

    public void setTotalWashesAndPutFlagIfNeeded(Date currentDate, UniqueItemPool uniqueItem, long stayID) throws ServerArchipelException {
        char countWashesAt = getCountWashesAt();
        int outscanAllowHourInterval = getOutscanAllowHourInterval();
        Flag flagMaxWashes = getAutomaticFlag(1);

        // Counting on 'O' adds a wash unless the item came from stock with at most one issue;
        // counting on 'I' adds one only with a positive allowed hour interval and when the
        // previous stay is the outscan stay. && binds tighter than ||, so each mode's conditions
        // group on their own.
        if (countWashesAt == 'O' && ((!uniqueItem.isDeliveryFromStock()) // Not from stock, count wash regardless of previous stay
                || uniqueItem.getUniqueItemFixedInfo() != null && uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1)
                || countWashesAt == 'I' && outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID) {
            uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
            // We reached a wash break; so we put a flag on it (if necessary).
            int maxWashes = getMaxWashes(uniqueItem, null);
            // The flag is added only when the new total equals the maximum exactly, so it is added
            // once, on the wash that reaches the limit; a maximum of 0 never flags.
            if (maxWashes != 0 && maxWashes == uniqueItem.getWashesTotal() && flagMaxWashes != null) {
                UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes.getID());
                uif.setFlagType((short) 1);
                uif.setStartDate(currentDate);
                uif.setDbFlag('I');
                // The flag list may be null, so it is created before the new flag is appended;
                // setting 'I' on it marks it for insertion.
                if (uniqueItem.getAllUniqueItemFlags() == null) uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                uniqueItem.getAllUniqueItemFlags().add(uif);
            }
        }
    }

    public long[] checkFabricChargesForIssue(long productID, long stockroomID) throws ServerArchipelException {
        long fabricCharges[] = {0L, 0L, 0L};
        long[] fabrics = pdProduct.getFabricIDsForProduct(productID);
        List<FabricCharge> fabricChargesPerFabric;
        for (int i = 0; i < 3; i++) {
            // Each of the three fabric slots is checked; a slot of 0 or below stays 0 in the
            // result.
            if (fabrics[i] > 0L) {
                fabricChargesPerFabric = pdFabricCharge.getFabricCharges(fabrics[i], stockroomID);
                if (!fabricChargesPerFabric.isEmpty()) {
                    // The first charge being consumed gives -2; a second charge also unconsumed
                    // gives -1; otherwise the first charge ID is returned. This relies on the list
                    // order from getFabricCharges.
                    if (fabricChargesPerFabric.get(0).getConsumed() == 1) {
                        fabricCharges[i] = -2;      // Charges are fully consumed
                    } else if ((fabricChargesPerFabric.size() != 1) && (fabricChargesPerFabric.get(1).getConsumed() != 1)) {
                        fabricCharges[i] = -1;      // Amount of not consumed charges is > 1
                    } else
                        fabricCharges[i] = fabricChargesPerFabric.get(0).getID();  // Normal situation
                }
            }
        }
        return fabricCharges;
    }

    public long determinePurchaseOrderLineForFIFOUniqueItem(UniqueItemFixedInfo uniqueItemFixedInfo, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
        long poLineID = -1;
        QualityGrade qg = new QualityGrade(qualityGradeID);
        pdQualityGrade.load(qg);
        // A purchase order line is looked up only without the advanced purchasing module and with
        // valuation method 1; otherwise, or when the lookup fails or finds no line, -1 is
        // returned.
        if (!AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING) && qg.getStockValuationMethod() == 1) {
            try {
                pdUniqueItemFixedInfo.getFIFOPurchaseInfoViaWO(uniqueItemFixedInfo, -1L, uniqueItemFixedInfo.getIssuedByWorkOrder().getID(), productID, sizeDefinitionID, qualityGradeID, new Date(System.currentTimeMillis()));
                if (uniqueItemFixedInfo.getPurchaseOrderLine() != null) {
                    poLineID = uniqueItemFixedInfo.getPurchaseOrderLine().getID();
                }
            } catch (Exception e) {
                // A lookup failure is passed to the handler and not rethrown, so the caller gets
                // -1.
                ExceptionHandlerServer.handle(e);
            }
        }
        return poLineID;
    }

    public ReturnToStockUIPO fillReturntoStockUIPoMinimal(UniqueItem uniqueItem, ArrayList normValueAndResValue) {
        // The list must hold an Integer at index 0 and a Double at index 1, or the casts throw.
        int normLifeTime = (Integer) normValueAndResValue.get(0);
        double calculatedPercentage = (Double) normValueAndResValue.get(1);
        ReturnToStockUIPO dto = new ReturnToStockUIPO();
        dto.setUniqueItem(uniqueItem);
        dto.setSize(uniqueItem.getSizeDefinition());
        dto.setCalculatedPercentage(calculatedPercentage);
        dto.setEnteredPercentage(new ResidualValueAmtPerc(calculatedPercentage));
        dto.setNormLifeTime(normLifeTime);
        dto.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
        return dto;
    }
    }
