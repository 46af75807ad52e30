package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.Route;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

    private Session session = AppServer.getCurrentSession();

	private ContractService contractService;
    private ApplicationAccessService applicationAccessService;

    
    private IPDRoute pdRoute;
    private IPDCustomer pdCustomer;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDProduct pdProduct;
    private IPDPlant pdPlant;
    private IPDDeliveryScheme pdDeliveryScheme;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDUniqueItemRoute pdUniqueItemRoute;
    private IPDPlantDepartment pdPlantDepartment;
    private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    private IPDCleanroomBatch pdCleanroomBatch;

    
    // Writes the delivery variations of a soil count or soil ticket line, working out their delivery date and amounts.
    protected DeliveryVariations writeDeliveryVariationsSoilCount(SoilHeader soilHeader, SoilLine soilLine, long routeID, long sizeStarID, int qtySoil, int qtyAbused, Date drivingDate, boolean futureDeliveryDate, boolean isFromRouteAssistant, int qtyLoss,int ssDelVarDateDetermination, long cleanroomBatchID, boolean setNotExitForNotVistingDate) throws Exception {
        Date date = null;
        
        String errorMessage = "";
        DeliveryVariations dvSoilCountCopy = new DeliveryVariations();
        try {
            // date of today:
            Date currentDate = new Date(System.currentTimeMillis());
            Calendar cal = ABSCalendar.getInstance();
            
            DeliveryVariations dvSoilCount = new DeliveryVariations();
            // for abused merchandise:
            DeliveryVariations dvReplacement = new DeliveryVariations();
            long dipID = -1;
            long customerID = -1;
            long delPointID = -1;
            long departmentID = -1;
            String reference = null;
            Date dvDate = null;
            
            Date lastVisitDate = null;
            // route object of the last IN route: 
            Route lastInRoute = null;
            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            
            boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
            
            if (soilHeader instanceof SoilTicket){
                customerID = ((SoilTicket) soilHeader).getCustomer().getID();
                // Soil tickets carry no distribution point, so the last distribution point of the
                // customer's last department is used. departmentID and delPointID stay -1 for
                // tickets.
                dipID = pdCustomer.getLastDistibutionOfLastDepartment(customerID);
                reference = String.valueOf(((SoilTicket) soilHeader).getSoilTicketNumber());
                dvDate = ((SoilTicket) soilHeader).getInvoiceDate();
            } 
            
            
            long plantID = -1;
            long filterOnDeliverySchemeIdFromCpl = -1;
            
            if (soilHeader instanceof SoilCount){
                dipID = ((SoilCount) soilHeader).getDistributionPoint().getID();
                customerID = pdDistributionPoint.getCustomerOfDistributionPoint(dipID);
                // The department is loaded on demand because its ID is needed for the visit-day
                // and delivery-date lookups below; the header may arrive with only the
                // distribution point ID set.
                if (((SoilCount) soilHeader).getDistributionPoint().getDepartment() == null) {
                    pdDistributionPoint.loadInfo(((SoilCount) soilHeader).getDistributionPoint());
                }
                departmentID = ((SoilCount) soilHeader).getDistributionPoint().getDepartment().getID();

                dvDate = soilHeader.getCountDate();
                
                // if the delivery point is not loaded, load the distribution point and take its delivery point:
                if (((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint() == null) {
                    pdDistributionPoint.loadInfo(((SoilCount) soilHeader).getDistributionPoint());
                    delPointID = ((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint().getID();
                }

                // load the product if its type of merchandise is not known yet:
                if (soilLine.getProduct().getTypeOfMerchandise() == 0) {
                    pdProduct.loadInfo(soilLine.getProduct());
                }    
                
                boolean isVisited = false;
                
                // check whether the customer is visited on the count date
                try {
                    isVisited = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(dvDate, customerID, true);
                    // Only with date determination 0 is the visit check narrowed to the customer's
                    // visit days for this type of merchandise. A null or empty day list leaves the
                    // result of the scheme check as it is.
                    if (ssDelVarDateDetermination == 0) {
                        ArrayList custDays = pdCustomer.getVisitDaysOfCustomer(customerID, departmentID, soilLine.getProduct().getTypeOfMerchandise());
                        if (isVisited && custDays != null && !custDays.isEmpty()) {
                            int visitDay = ABSDateUtils.getABSDayOfWeek(dvDate);
                            if (!custDays.contains(visitDay)) {
                                isVisited = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
                }
                    
                    
                // When the count date is not a visit day, the last delivery date of the header
                // replaces it. The route lookup, the day-of-week math and the fixed-offset cases
                // below all work from this adjusted date.
                if (!isVisited && soilHeader.getLastDeliveryDate() != null) {
                    dvDate = soilHeader.getLastDeliveryDate();
                }

                if (hasInternalCalc) {
                    BusinessUnit processBU = pdCustomerActivities.getProcessingBUForCustomer(customerID,false);
                    if (processBU != null) {
                        plantID = pdBusinessUnit.getPlantIdForBusinessUnitId(processBU.getID());
                    }
                } else {
                    plantID = pdPlant.getPlantForBusinessUnit(soilHeader.getProcessBusinessUnit().getID());
                }

                // The delivery scheme filter is set only for return merchandise on a
                // delayed-even-exchange scheme. Otherwise it stays -1, and the lookups that take
                // it as a parameter are called with -1.
                if (ProductListPerCustomer.isReturnMerchandiseForDeeDeliveryScheme(soilLine.getDelayedEvenExchange())) {
                    filterOnDeliverySchemeIdFromCpl = pdProductListPerCustomer.getHighestFreqDeliverySchemeIdFromSdl(customerID,dipID,dvDate, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID());
                }

                if (((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint() != null) {
                    delPointID = ((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint().getID();
                }
                // get last in routenumber etc:
                ArrayList al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(customerID, dvDate, soilLine.getProduct().getTypeOfMerchandise(), delPointID, false, plantID, true, filterOnDeliverySchemeIdFromCpl);
                lastInRoute = (Route) al.get(0);
                lastVisitDate = (Date) al.get(1);
                
                // use the location from the product list per customer as reference
                if (soilLine instanceof SoilCountLine) {
                    SoilCountLine scl = ((SoilCountLine)soilLine);
                    if (scl.getPlpc() != null && scl.getPlpc().getLocation()!= null && scl.getPlpc().getLocation().length() > 0) {
                      reference = scl.getPlpc().getLocation();
                    }
                }
                
            }
            // These track day numbers in the ABS week numbering for case 3. The value -1 means no
            // matching delivery day has been found yet.
            int maxDayNumber = -1;
            int actualDayNumber = -1;
            int dayNumber = ABSDateUtils.getABSDayOfWeek(dvDate);
            // delivery variation for the soil count:
            dvSoilCount.setDistributionPoint(new DistributionPoint(dipID));
            dvSoilCount.setProduct(new Product(soilLine.getProduct().getID()));
            dvSoilCount.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvSoilCount.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvSoilCount.setOrigin(1); // 1 = claim
            dvSoilCount.setSoilCountSubType(1); // left on truck
            dvSoilCount.setFixedAmount(false);
            dvSoilCount.setProcessed(false);
            dvSoilCount.setPackingNote(null);
            dvSoilCount.setCauseNote(null);
            dvSoilCount.setUpdateRentQty(false);
            dvSoilCount.setAdjustmentReason(null);
            dvSoilCount.setDeliveryDate(currentDate);
            dvSoilCount.setReference(reference); 
            
            // A cleanroom batch overrides the reference taken from the ticket number or the
            // product list location and uses the batch number instead.
            if (cleanroomBatchID > 0) {
                dvSoilCount.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
                dvSoilCount.setReference(String.valueOf(pdCleanroomBatch.getNumber(cleanroomBatchID)));
            }
            
            //set plantdepartment:                
            PlantDepartment plantDep = null;

            // Under internal calculation a route-assistant call first tries the customer's product
            // plant department. When that yields null, the code falls back to the plant default,
            // or for interactive calls to the workstation's department.
            if (hasInternalCalc && isFromRouteAssistant) {
                // with internal calculation take the plant department of the customer's product
                plantDep = pdCustomerActivities.getCustProductPlantDepartForInternal(soilLine.getProduct().getID(), customerID);
            }
            
            if (plantDep == null) {               
                if (isFromRouteAssistant) {                    
                    plantDep = pdPlantDepartment.getDefaultPlantDepartment(plantID);
                } else {
                    plantDep = session.getWorkstation().getPlantDepartment();
                }
            }
            
            dvSoilCount.setPlantDepartment(plantDep);
            dvSoilCount.setOldPlantDepartment(plantDep);
            
            if (soilHeader instanceof SoilCount){
                dvSoilCount.setSoilCountDate(soilHeader.getCountDate());
            }
            
            
            // used for abused merchandise:
            dvReplacement.setDistributionPoint(new DistributionPoint(dipID));
            dvReplacement.setProduct(new Product(soilLine.getProduct().getID()));
            dvReplacement.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvReplacement.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvReplacement.setOrigin(7); // 7 = "claim, replacement"
            dvReplacement.setFixedAmount(false);
            dvReplacement.setProcessed(false);
            dvReplacement.setPackingNote(null);
            dvReplacement.setCauseNote(null);
            dvReplacement.setUpdateRentQty(false);
            dvReplacement.setAdjustmentReason(null);
            dvReplacement.setDeliveryDate(currentDate);
            dvReplacement.setReference(reference); 
            dvReplacement.setPlantDepartment(plantDep); 
            
            // With date determination 1 the delivery date comes from unique item route planning
            // and the delayed-exchange switch is skipped entirely. Soil counts search the product
            // list on the last visit date, tickets on today.
            if (ssDelVarDateDetermination == 1) {
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(soilHeader instanceof SoilCount ? lastVisitDate : currentDate, customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID());
                // if cpl not found on sizedefinition and finishing method, search on size star  
                if (plpc == null) {
                    plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(soilHeader instanceof SoilCount ? lastVisitDate : currentDate, customerID, soilLine.getProduct().getID(), sizeStarID, soilLine.getFinishingMethod().getID());
                }
                // Without a product list entry, the plant of the current business unit is used and
                // -1 is passed as the list ID.
                long paramPlantID = plpc != null ? pdCustomerActivities.getPlantIDForProcessingBUForPLPC(plpc.getID()) : getActualBusinessUnit().getPlant().getID();
                long paramPlpcID = plpc != null ? plpc.getID() : -1;
                UniqueItemRoute uir = pdUniqueItemRoute.determineDeliveryDateRouteSoil(paramPlantID, customerID, delPointID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), dvDate, paramPlpcID, dipID, "N", true);
                // A planned out date before today is fed back in once as the new start date. The
                // result is not checked again, so it can still lie in the past.
                if (ABSDateUtils.compareSQLDates(uir.getPlannedOutDate(), currentDate) < 0) {
                    uir = pdUniqueItemRoute.determineDeliveryDateRouteSoil(paramPlantID, customerID, delPointID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), uir.getPlannedOutDate(), paramPlpcID, dipID, "N", true);
                }
                // A null planned date is logged and then still stored; the null fallback after the
                // switch replaces it with today or the last visit date.
                if (uir.getPlannedOutDate() == null) {
                    applicationAccessService.logNoPackdeterminedelivery(this.session, "NOPACKDETERMDELIVERY", Thread.currentThread().getStackTrace()[2], null);
                }
                dvSoilCount.setDeliveryDate(uir.getPlannedOutDate());
            }
            else {

            
                int soilLineDelayedExchange = soilLine.getDelayedEvenExchange();
                
                // loop through soilline types
                switch (soilLineDelayedExchange) {
                    
                    case 0:  // exchange immediately
                        dvSoilCount.setDeliveryDate(currentDate); // immediatly
                    break;
                    
                    // For code 1 the search starts one day after the last visit, so a delivery on
                    // that visit day itself is excluded. For code 8 the last visit day itself may
                    // be returned.
                    case 1:  // next visit day driving date, from the day after the last visit
                    case 8:  // next visit day driving date, from the last visit
                        // for soil tickets:
                        if (soilHeader instanceof SoilTicket){
                            dvSoilCount.setDeliveryDate(currentDate);  // immediatly
                        }

                        // for soil counts:
                        if (soilHeader instanceof SoilCount){     
                            try {                            
                            // Get the next delivery date of customer              
                                lastVisitDate = deliverySchemeProcedures.getNextDeliveryDate(
                                        ABSDateUtils.getDatePlusDays(lastVisitDate,soilLine.getDelayedEvenExchange() == 1 ? 1 : 0)
                                        , customerID
                                        , departmentID
                                        , soilLine.getProduct().getTypeOfMerchandise()
                                        , true
                                        , filterOnDeliverySchemeIdFromCpl
                                        , true);
                              
                            } catch (Exception ex){
                                if (!setNotExitForNotVistingDate) {
                                    throw ex;
                                }
                                ExceptionHandlerServer.addToLogOnly("lastVisitDate not use the next del date, for reason : " + ex.getMessage());
                                if (lastVisitDate == null) {
                                   lastVisitDate = currentDate;
                                }
                            }
                            if (lastVisitDate == null) {
                                lastVisitDate = currentDate;
                            }
                            dvSoilCount.setDeliveryDate(lastVisitDate);
                        }
                    break;
                    
                    case 2:  // seven days later, for soil counts with a delivery scheme the next visit day
                        if (soilHeader instanceof SoilTicket) { // for soil tickets:
                            dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(dvDate, 7));
                        }    
                        if (soilHeader instanceof SoilCount){   // for soil counts:                      
                            // For scheme-filtered return merchandise, the next visit after the
                            // last visit replaces the fixed seven days. If that lookup fails,
                            // today is used. The break here leaves the switch.
                            if (filterOnDeliverySchemeIdFromCpl > 0) {
                                Date nextVisitDate = currentDate;
                                try {
                                    nextVisitDate = deliverySchemeProcedures.getNextDeliveryDate(ABSDateUtils.getDatePlusDays(lastVisitDate,1), customerID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), true, filterOnDeliverySchemeIdFromCpl, false);
                                } catch (Exception ex){
                                    ExceptionHandlerServer.addToLogOnly("lastVisitDate2 not use the next del date, for reason : " + ex.getMessage());
                                }
                                    dvSoilCount.setDeliveryDate(nextVisitDate);  
                                    break;
                            }
                            dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(lastVisitDate, 7));
                        }
                    break;
                    
                    // Example, with ABS day numbers: delivery days {2, 4} and a count on day 5.
                    // Here actualDayNumber becomes 4, the date is set to day 4 of the count week,
                    // and 10 days are added. A count on day 1 has no lower day, so the highest day
                    // (4) of that week plus 7 is used.
                    case 3:  // shift from a delivery day of the customer

                        Product product = dvSoilCount.getProduct();
                        pdProduct.loadInfo(product);
                        // errorMessage is set before the lookups so that the outer catch logs a
                        // failure with this step's text.
                        errorMessage = "\t\t" +res.getString("msgCompleteSoilTicket_12")+" " ;
                        ArrayList customerDeliveryDays = pdCustomer.getAllDeliveryDays(customerID, product.getTypeOfMerchandise());

                        // search the list of deliverydays:
                        for (Object customerDeliveryDay : customerDeliveryDays) {
                            Day day = (Day) customerDeliveryDay;

                            // find delivery day with highest number:
                            if (day.getID() > maxDayNumber){
                                maxDayNumber = (int)day.getID();
                            }

                            // find the highest delivery day lower than the actual day:
                            if (day.getID() < dayNumber && actualDayNumber <= day.getID()){
                                actualDayNumber = (int)day.getID();
                            }
                        }

                        // use the lower delivery day plus 10 days if found, else the delivery day with highest number plus 7 days:
                        if (actualDayNumber < dayNumber && actualDayNumber > -1){
                            cal.setTime(dvDate);
                            cal.set(Calendar.DAY_OF_WEEK, ABSDateUtils.fromABSToJavaDayOfWeek(actualDayNumber));
                            dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(new Date(cal.getTime().getTime()), 10));
                        }else{
                            cal.setTime(dvDate);
                            cal.set(Calendar.DAY_OF_WEEK, ABSDateUtils.fromABSToJavaDayOfWeek(maxDayNumber));
                            dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(new Date(cal.getTime().getTime()), 7));
                        }
                    break;
                    
                    case 4: // next delivery date of the route
                        // Route -999 with no last IN route means no route can be resolved, so this
                        // branch always throws. Garment merchandise (type 2) without a garment
                        // delivery day gets its own message; otherwise the message names the
                        // delivery point and scheme codes, which stay null when their lookup found
                        // no row.
                        if (routeID == -999L && lastInRoute == null) {
                            Customer customer = new Customer(customerID);
                            pdCustomer.loadInfo(customer);
                            String deliverySchemeCode = null;
                            String deliveryPointCode = null;
                            try {
                                deliverySchemeCode = (String)HelperService.getObjectByCode("deliveryscheme", "code", 1, new String[] {"deliveryscheme_id"}, new Object[] {filterOnDeliverySchemeIdFromCpl}) ;
                                deliveryPointCode = (String)HelperService.getObjectByCode("deliverypoint", "code", 1, new String[] {"deliverypoint_id"}, new Object[] {delPointID}) ;                    
                            } catch (ExhaustedResultSetException e) {
                                if (filterOnDeliverySchemeIdFromCpl < 0 && soilLine.getProduct().getTypeOfMerchandise() == 2 && !pdCustomerDeliveryScheme.existsDeliveryDayOfTypeOfMerchandise(customerID,2)) {
                                    String msg = res.getString("msgFailed_to_find_GarmentDeliveryDay");
                                    throw new ServerArchipelException(msg);
                                }
                            }
                            if (soilLine.getProduct().getTypeOfMerchandise() == 2 && !pdCustomerDeliveryScheme.existsDeliveryDayOfTypeOfMerchandise(customerID,2)) {
                                String msg = res.getString("msgFailed_to_find_GarmentDeliveryDay");
                                throw new ServerArchipelException(msg);
                            }
                            String msg = res.getString("msgCompleteSoilTicket_16") + " " +customer.getNumber() + " / " + soilHeader.getCountDate();
                            msg += ".\n" + res.getString("msgCompleteSoilTicket_17_1") + " " + deliveryPointCode + " " + res.getString("msgCompleteSoilTicket_17_2") + " " + deliverySchemeCode +" " + res.getString("msgCompleteSoilTicket_17_3");
                            String msg2 = msg + (plantID > 0 ? " PlantID=" + plantID : "");
                            throw new ServerArchipelException(msg, msg2);
                        }
                        if (lastInRoute != null) {
                            routeID = lastInRoute.getID();
                        }
                        Date nextDeliveryDate = pdDeliveryScheme.getDeliveryDateExchangeMethod4(routeID, customerID, delPointID, soilHeader instanceof SoilCount ? lastVisitDate : dvDate, cal, filterOnDeliverySchemeIdFromCpl);
                        
                        // A date that lies before both today and the count date is looked up again
                        // from the count date. This covers a stale last visit date.
                        if (ABSDateUtils.compareSQLDates(nextDeliveryDate, currentDate) < 0 && ABSDateUtils.compareSQLDates(nextDeliveryDate, dvDate) < 0) {
                            nextDeliveryDate = pdDeliveryScheme.getDeliveryDateExchangeMethod4(routeID, customerID, delPointID, dvDate, cal, filterOnDeliverySchemeIdFromCpl);
                        }
                        dvSoilCount.setDeliveryDate(nextDeliveryDate);                       
                    break;
                    
                    case 5: // add 2 weeks 
                        dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(dvDate, 14));
                    break;
                    case 6: // add 4 weeks                    
                        dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(dvDate, 28));
                    break;
                    
                    case 7: // based on the delivery scheme of the product list per customer
                        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(soilHeader instanceof SoilCount ? lastVisitDate : currentDate, customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID());

                        // if cpl not found on sizedefinition and finishing method, search on size star          
                        if (plpc == null) {
                            plpc = pdProductListPerCustomer.getProductListPerCustomer(soilHeader instanceof SoilCount ? lastVisitDate : currentDate, customerID, soilLine.getProduct().getID(), sizeStarID, soilLine.getFinishingMethod().getID());
                        }

                        // Without a product list entry or its scheme, soil tickets use today and
                        // soil counts use the last visit date, which may be null. A null here
                        // falls through to the null fallback below.
                        if (plpc == null || plpc.getDeeDeliveryScheme() == null) {
                            // no deliveryscheme found
                            if (soilHeader instanceof SoilTicket){
                                dvSoilCount.setDeliveryDate(currentDate);
                            }
                            if (soilHeader instanceof SoilCount){
                                // use the last visit date
                                dvSoilCount.setDeliveryDate(lastVisitDate);
                            }
                        } else {

                            if (soilLine.getProduct().getTypeOfMerchandise() == 0) {
                                pdProduct.loadInfo(soilLine.getProduct());
                            } 

                            // DELIVERYDAYS_US selects a plant-based calculation from today, for
                            // counts. Otherwise a department-based calculation from the count date
                            // is used. Tickets start from the driving date in both variants.
                            boolean deliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(), "DELIVERYDAYS_US");
                            
                            Date deliveryDate = null;
                            if (deliveryDaysUS) {
                                deliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(plpc.getDeeDeliveryScheme(), getActualBusinessUnit().getPlant(), customerID, plpc, soilLine.getProduct().getTypeOfMerchandise(), (soilHeader instanceof SoilCount ? currentDate : drivingDate));
                            } else {
                                deliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(plpc.getDeeDeliveryScheme(), customerID, soilLine.getProduct().getTypeOfMerchandise(), (soilHeader instanceof SoilCount ? dvDate : drivingDate), departmentID);
                            }

                            // Only type-3 merchandise retries with type -1. For other types a null
                            // date is left for the fallback after the switch.
                            if (deliveryDate == null) {   
                                if (soilLine.getProduct().getTypeOfMerchandise() == 3) {
                                    if (deliveryDaysUS) {
                                        deliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(plpc.getDeeDeliveryScheme(), getActualBusinessUnit().getPlant(), customerID, plpc, -1, currentDate);
                                    } else {
                                        deliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(plpc.getDeeDeliveryScheme(), customerID, -1, dvDate, departmentID);                                
                                    }
                                    
                                    dvSoilCount.setDeliveryDate(deliveryDate);
                                }    
                            } else {
                                dvSoilCount.setDeliveryDate(deliveryDate);
                            }
                        }
                        break;  
                    }
            }
            
            
            // get the next delivery date with a route stop if a future delivery date is required
            if (futureDeliveryDate && soilHeader instanceof SoilCount && ABSDateUtils.compareSQLDates(dvSoilCount.getDeliveryDate(), currentDate) <= 0) {
                SoilCount soilCount = (SoilCount) soilHeader;
                Date deldate = contractService.getNextDeliveryDateWithRouteStop(ABSDateUtils.getDatePlusDays(currentDate, 1), soilCount.getDistributionPoint().getDepartment().getCustomer().getID(), soilCount.getDistributionPoint().getDepartment().getID(), 0, true, soilCount.getDistributionPoint().getDeliveryPoint().getID());
                dvSoilCount.setDeliveryDate(deldate);
            }
            

            // This final fallback applies when no branch set a date. For soil counts lastVisitDate
            // can itself be null, so the date may still stay null.
            if (dvSoilCount.getDeliveryDate() == null) {
                if (soilHeader instanceof SoilTicket){
                    dvSoilCount.setDeliveryDate(currentDate);
                }
                if (soilHeader instanceof SoilCount){
                    dvSoilCount.setDeliveryDate(lastVisitDate);
                }

            }
            
            // take the delivery date from the delivery scheme of the standard delivery line
            int soilCountCheckDelScheme = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),"SOILCOUNTCHECKDELSCHEME"); 
            if (soilCountCheckDelScheme == 1) {
                long productID = dvSoilCount.getProduct().getID();
                long sizeDefinitionID = dvSoilCount.getSizeDefinition().getID();
                long finishingMethodID = dvSoilCount.getFinishingMethod().getID();
                long distributionPointID = dvSoilCount.getDistributionPoint().getID();
            
                DeliveryScheme deliveryScheme = pdStandardDeliveryLine.getDeliverySchemeByProductSizeDefinitionFinishingMethodDistributionPoint(productID , sizeDefinitionID , finishingMethodID , distributionPointID);
                // date is never assigned in this method and is always null when passed here.
                ProductListPerCustomer productListPerCustomer = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID);
                
                if (deliveryScheme != null && productListPerCustomer != null) {
                    Date deliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(deliveryScheme , dvSoilCount.getPlantDepartment().getPlant() , customerID , productListPerCustomer , pdProduct.getTypeOfMerchandise(productID) ,  ABSDateUtils.getMaxDate(soilHeader.getCountDate(), new Date(System.currentTimeMillis())));
                    dvSoilCount.setDeliveryDate(deliveryDate);
                }
                
            }
            
            // The replacement entry is copied after all date rules have run, so abused and lost
            // merchandise share the soil count's delivery date.
            dvReplacement.setDeliveryDate(dvSoilCount.getDeliveryDate());
            
            int ssAlwaysConsiderDelStopCPL = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ALWAYSCONSIDERDELSTOPCPL");
            // With setting value 2, a temporary delivery stop on the chosen date marks both
            // entries processed before they are written.
            if (ssAlwaysConsiderDelStopCPL == 2) {
                boolean hasTempDeliveryStop = pdTemporaryDeliveryStop.hasTemporaryDeliveryStop(dvSoilCount.getProduct().getID(),dvSoilCount.getSizeDefinition().getID(),dvSoilCount.getFinishingMethod().getID(),dvSoilCount.getDistributionPoint().getID(),dvSoilCount.getDeliveryDate());
                if (hasTempDeliveryStop) {
                    dvSoilCount.setProcessed(true);
                    dvReplacement.setProcessed(true);
                }
            }
            
            //*** CREATE DELIVERY VARIATIONS ***//                
            if (soilLine.getDelayedEvenExchange() != 0   &&  qtySoil != 0 ) {
                dvSoilCount.setAmount(qtySoil);
                errorMessage = "\t\t\t" +res.getString("msgCompleteSoilTicket_13")+" ";
                checkPhaseOutProductAndCreateDV(dvSoilCount);
                pdDeliveryVariations.createOrStoreDV(dvSoilCount);
            }

            // copy dvSoilCount for exchange (returned to the caller)
            dvSoilCountCopy = (DeliveryVariations) dvSoilCount.makeCopy();

            // create dv with shortage: -> if exists
            if (soilLine.getShortageTyped() != 0  && dvSoilCount.getSizeDefinition().getID() != sizeStarID) {
                dvSoilCount.setAmount(soilLine.getShortageTyped());
                dvSoilCount.setSoilCountSubType(2);
                errorMessage = "\t\t\t" +res.getString("msgCompleteSoilTicket_13_2")+" " ;
                checkPhaseOutProductAndCreateDV(dvSoilCount);
                pdDeliveryVariations.createOrStoreDV(dvSoilCount);
            }

            // create dv with rejected: -> if exists
            if (soilLine.getRejectedTyped() != 0 && dvSoilCount.getSizeDefinition().getID() != sizeStarID) {

                int noDeliveryOFRejects;

                // A failed read of the setting is logged and treated as 0, so rejects are
                // delivered and the count goes on.
                try {
                    noDeliveryOFRejects = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "NODELIVERYOFREJECTS");
                } catch (Exception exception) {
                    ExceptionHandlerServer.handleWithLogOnly(exception, "Error getting system setting NODELIVERYOFREJECTS");
                    noDeliveryOFRejects = 0;
                }                

                dvSoilCount.setAmount(soilLine.getRejectedTyped());
                dvSoilCount.setSoilCountSubType(3);
                errorMessage = "\t\t\t" +res.getString("msgCompleteSoilTicket_13_3")+" ";
                // if rejects are not delivered, process the dv
                if (noDeliveryOFRejects == 1) {                   
                    dvSoilCount.setProcessed(true); // process dv 
                    
                    // create a processing correction ticket for the rejects
                    createProcessCorrectionTicketForRejects(dvSoilCount, soilHeader, customerID);
                }

                checkPhaseOutProductAndCreateDV(dvSoilCount);
                pdDeliveryVariations.createOrStoreDV(dvSoilCount);
            }

            // create dv with abused: -> if exists
            if (qtyAbused != 0 && dvSoilCount.getSizeDefinition().getID() != sizeStarID ) {
                dvReplacement.setAmount(qtyAbused); 
                dvReplacement.setSoilCountSubType(0);
                errorMessage = "\t\t\t" +res.getString("msgCompleteSoilTicket_14_1")+" ";
                checkPhaseOutProductAndCreateDV(dvReplacement);
                pdDeliveryVariations.createOrStoreDV(dvReplacement);
            }
            
             // create dv with loss: -> if exists
            if (soilHeader instanceof SoilTicket && qtyLoss != 0 && dvSoilCount.getSizeDefinition().getID() != sizeStarID ) {
                dvReplacement.setAmount(qtyLoss);
                dvReplacement.setSoilCountSubType(6);
                errorMessage = "\t\t\t" +res.getString("msgCompleteSoilTicket_14_2")+" ";
                checkPhaseOutProductAndCreateDV(dvReplacement);
                pdDeliveryVariations.createOrStoreDV(dvReplacement);
            }
            
            return dvSoilCountCopy;
            
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
            throw e; 
 
        }
    }
}
