package obvatia.bl.billing;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlUS;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDCreditCardChargeSchedule;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dto.billing.DTOLossChargesMonitor;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {
	private IPDInvoiceLine pdInvoiceLine;
	private IPDWearerInventory pdWearerInventory;
	private IPDCreditCardChargeSchedule pdCreditCardChargeSchedule;

	/**
	 * Any failure while reading the company name is handled and reported as false.
	 */
	public boolean isWMU() throws ServerArchipelException {
		boolean isWMU = false;
		try {
			isWMU=CustomerCode.WMU.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
		} catch (Exception ex) {
			isWMU = false;
			ExceptionHandlerServer.handle(ex);
		}
		return isWMU;
	}
	
	/**
	 * Builds one monitor row per wearer inventory that is paired with a loss invoice line. Each
	 * row carries the quantity, price and total value of that pairing.
	 */
	public List <DTOLossChargesMonitor> getCollectionForLossChargesMonitor(SelectionCriteria sc) throws ServerArchipelException{
		int chargeLossUsingStay = AppServer.getIntSettingValue("CHARGELOSSUSINGSTAY");
		Map <InvoiceLineProduct,DTOLossChargesMonitor> invoiceLinesWithDTO = this.filteredInvoiceLinesForLossChargesMonitor(sc);
		Map <WearerInventory,InvoiceLineProduct> allWearerInventories = getAllWearerInventories(chargeLossUsingStay,invoiceLinesWithDTO.keySet(),new ArrayList <>(invoiceLinesWithDTO.values()));
		List <DTOLossChargesMonitor> dtoList = new ArrayList<> ();
		for (Map.Entry <WearerInventory, InvoiceLineProduct> entry : allWearerInventories.entrySet()) {
			WearerInventory wearerInv = entry.getKey();
			InvoiceLineProduct invLine = entry.getValue();
			// The same DTO object is fetched for every wearer inventory paired with this invoice
			// line, so the setters below overwrite it per entry.
			DTOLossChargesMonitor dtoWI = invoiceLinesWithDTO.get(invLine);
			dtoWI.setID(wearerInv.getID());
			dtoWI.setTypeOfLoss((int) invLine.getInvoiceLineSubType());
			// sub type 33 gets no loss date
			if (dtoWI.getTypeOfLoss() != 33) {
				dtoWI.setLossDate(getLossDate(wearerInv, invLine));
			} 
			dtoWI.setWearerNumber(wearerInv.getWearerEmployment().getWearer().getWearerNumber());
			dtoWI.setWearerName(wearerInv.getWearerEmployment().getWearer().getFullName());
			dtoWI.setQuantity(calculateLossQuantity(wearerInv, invLine));
			dtoWI.setLossPrice(invLine.getPrice());
			// The total value is quantity times loss price, for example 3 × 12.5 = 37.5.
			dtoWI.setTotalValue(dtoWI.getQuantity()*dtoWI.getLossPrice());
			dtoWI.setInvoiceLineID(invLine.getID());
			dtoList.add(dtoWI);
		}
	return dtoList;
}

	private int calculateLossQuantity(WearerInventory wearerInv, InvoiceLineProduct invLine) throws ServerArchipelException {
		int foundQty=0;
		// A wearer inventory that went inactive after the invoice period end counts its flagged
		// items. One that went inactive before it counts its circulating inventory.
		if (ABSDateUtils.compareSQLDates(wearerInv.getDateInActive(), invLine.getInvoiceHeader().getEndDate()) == 1) {
			foundQty = Main.getBean(LossChargesService.class).getQtyOfFlaggedItems(wearerInv.getID());
		} else if (ABSDateUtils.compareSQLDates(wearerInv.getDateInActive(), invLine.getInvoiceHeader().getEndDate()) == -1) {
			foundQty = wearerInv.getCircInventory();
		}
		if (foundQty > 0) { 
			// Worked example for a non-credit line with adjustment billed qty -3: a found qty of 2
			// returns 2, and a found qty of 5 is capped at 3. A full credit amount always returns
			// the found qty when it is above zero.
			if (invLine.isFullCreditAmount() || !invLine.isCredit() && foundQty < -invLine.getAdjustmentBilledQty()) {
			   return foundQty;
			} else if (!invLine.isCredit() && (foundQty >= -invLine.getAdjustmentBilledQty())) {
				return (int)-invLine.getAdjustmentBilledQty();
			}
		}
		// Reached when no qty was found, including when the inactive date equals the header end
		// date (compare returns 0). Credits use the billed qty, other lines the negated adjustment
		// qty.
		return invLine.isCredit() ? (int)invLine.getBilledQty() : (int)-invLine.getAdjustmentBilledQty();
	}

	private double getDepreciationPercentageForLossPrice(Map<Double, Integer> hashMap) {
		return (double) hashMap.keySet().toArray()[hashMap.size() -1];
	}

	private Date getLossDate(WearerInventory wearerInv, InvoiceLineProduct invLine) {
		// The loss date comes from the event matching the sub type. Any other sub type uses the
		// invoice date.
		switch ((int) invLine.getInvoiceLineSubType()) { 
		case 34: 
		    return wearerInv.getDateInActive();
	    case 35:
	    	return wearerInv.getWearerEmployment().getWearer().getDateInactive();
	    case 36:
	    	return wearerInv.getDummyFlagStartDate();
	    case 39:
	    	return wearerInv.getDummyFlagDecreaseStartDate();
	    default:
	    	return invLine.getInvoiceHeader().getInvoiceDate();
		}
	}

	private Map<InvoiceLineProduct, DTOLossChargesMonitor> filteredInvoiceLinesForLossChargesMonitor(SelectionCriteria sc) throws ServerArchipelException {
		// -1 is passed on for every filter field that is absent from the selection criteria.
		long customerIdFromFilter = -1;
		long buIDFromFilter = -1;
		long depotIdFromFilter = -1;
		long routeNumberFromFilter = -1;
		long plantNumberFromFilter = -1;
		SelectionCriteria.ConditionObject coCustomer = sc.getConditionForField("FILTER_ON_CUSTOMER");
		SelectionCriteria.ConditionObject coBusinessUnit = sc.getConditionForField("FILTER_ON_BUSINESS_UNIT");
		SelectionCriteria.ConditionObject coDepot = sc.getConditionForField("FILTER_ON_DEPOT");
		SelectionCriteria.ConditionObject coRoute = sc.getConditionForField("FILTER_ON_ROUTE");
		SelectionCriteria.ConditionObject coPlant = sc.getConditionForField("FILTER_ON_PLANT");

		if (coCustomer != null) {
			customerIdFromFilter = Long.parseLong(String.valueOf(coCustomer.value));
		}
		if (coBusinessUnit != null) {
			buIDFromFilter = Long.parseLong(String.valueOf(coBusinessUnit.value));
		}
		if (coDepot != null) {
			depotIdFromFilter = Long.parseLong(String.valueOf(coDepot.value));
		}
		if (coRoute != null) {
			// The route is parsed as an int and then widened, so a value outside the int range
			// throws.
			routeNumberFromFilter = Integer.parseInt(String.valueOf(coRoute.value));
		}
		if (coPlant != null) {
			plantNumberFromFilter = Long.parseLong(String.valueOf(coPlant.value));
		}
		return getInvoiceLinesForLossChargesMonitor(customerIdFromFilter, buIDFromFilter, depotIdFromFilter, routeNumberFromFilter, plantNumberFromFilter);
	}
	
	private Map<InvoiceLineProduct, DTOLossChargesMonitor> getInvoiceLinesForLossChargesMonitor(long customerIdFromFilter, long buIdFromFilter, long depotIdFromFilter, long routeNumberFromFilter, long plantNumberFromFilter) throws ServerArchipelException {
		Map<InvoiceLineProduct, DTOLossChargesMonitor> unsettledInvLines = pdInvoiceLine.getInvLinesForLossChargesMonitor(customerIdFromFilter, buIdFromFilter, depotIdFromFilter, routeNumberFromFilter, plantNumberFromFilter, false);
		Map<InvoiceLineProduct, DTOLossChargesMonitor> lastSettledInvLines = pdInvoiceLine.getInvLinesForLossChargesMonitor(customerIdFromFilter, buIdFromFilter, depotIdFromFilter, routeNumberFromFilter, plantNumberFromFilter,true);
		Set<InvoiceLineProduct> allUniqueInvLines = getAllUniqueInvLinesCreditOrRecharged(unsettledInvLines.keySet(),lastSettledInvLines.keySet());
		return allUniqueLossInvLinesLinkedToDTO(unsettledInvLines, lastSettledInvLines, allUniqueInvLines);
	}

	private Set<InvoiceLineProduct> getAllUniqueInvLinesCreditOrRecharged(Set<InvoiceLineProduct> unsettledInvLinesPerCustomer,Set<InvoiceLineProduct> lastSettledInvLinesPerCustomer) {
		Function<InvoiceLineProduct, Long> customerKey = ilp -> ilp.getInvoiceHeader().getCustomer().getID();
		// Last settled lines come first in the stream, so during de-duplication a settled line
		// wins over an unsettled one with the same key.
		Map<Long, List<InvoiceLineProduct>> allInvLinesPerCustomer = Stream.concat(lastSettledInvLinesPerCustomer.stream(), unsettledInvLinesPerCustomer.stream())
				.collect(Collectors.groupingBy(customerKey));
		removeDuplicateLossInvLinesForPerformance(allInvLinesPerCustomer);
		Set<InvoiceLineProduct> allUniqueInvLinesCreditOrRecharged = allInvLinesPerCustomer.values().stream()
				.flatMap(Collection::stream).collect(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(PersistentObject::getID))));
		return allUniqueInvLinesCreditOrRecharged.stream().filter(BillingService::checkQtyAndAmountForLossChargesMonitor).collect(Collectors.toSet());
	}

	private static boolean checkQtyAndAmountForLossChargesMonitor(InvoiceLineProduct ilp) {
		// Lines with a zero amount are dropped. The rest must be a credit, a negative adjustment,
		// or a full credit amount.
		return ilp.getAmount() != 0 && (ilp.isCredit() || ilp.getAdjustmentBilledQty() < 0 || ilp.isFullCreditAmount());
	}

	// keeps only the first line per customer, product, size, finishing method, sub type and wearer
	private void removeDuplicateLossInvLinesForPerformance(Map<Long, List<InvoiceLineProduct>> allUniqueInvLines) {
		HashSet<Object> seen=new HashSet<>();
		allUniqueInvLines.entrySet().forEach(invLine -> invLine.getValue().removeIf(il -> !seen.add(
				Arrays.asList(
						il.getInvoiceHeader().getCustomer().getID(),
						il.getProduct().getID(),
						il.getSizeDefinition().getID(),
						il.getFinishingMethod().getID(),
						il.getInvoiceLineSubType(),
						il.getWearerEmployment().getWearer().getWearerNumber()))));		
	}

	private Map<InvoiceLineProduct, DTOLossChargesMonitor> allUniqueLossInvLinesLinkedToDTO(Map<InvoiceLineProduct, DTOLossChargesMonitor> unsettledInvLines,Map<InvoiceLineProduct, DTOLossChargesMonitor> lastSettledInvLines,Set<InvoiceLineProduct> allUniqueInvLines) {
		Map<InvoiceLineProduct,DTOLossChargesMonitor> allUniqueWithDTO = new HashMap<> ();
		allUniqueInvLines.stream().forEach(invLine -> {
			// The unsettled DTO is preferred, and the last settled DTO is used only when the line
			// has no unsettled entry.
			DTOLossChargesMonitor dto= unsettledInvLines.get(invLine)!=null?unsettledInvLines.get(invLine):lastSettledInvLines.get(invLine);
			allUniqueWithDTO.put(invLine, dto);
		});
		return allUniqueWithDTO;
	}
	
	private Map <WearerInventory,InvoiceLineProduct> getAllWearerInventories(int chargeLossUsingStay,Set <InvoiceLineProduct> invoiceLineSet,ArrayList<DTOLossChargesMonitor> dtoList) throws ServerArchipelException{
		int weeksWarnLossCharge = AppServer.getIntSettingValue("WEEKSWARNLOSSCHARGE");
		Map <WearerInventory,InvoiceLineProduct> allWearerInventories = new HashMap <> ();
		// Only sub types 1, 33, 34, 35, 36 and 39 can be paired with wearer inventory. Lines with
		// other sub types are never returned by the monitor.
		invoiceLineSet=invoiceLineSet.parallelStream().filter(il ->  il.getInvoiceLineSubType() == 36L
				|| il.getInvoiceLineSubType() == 35L || il.getInvoiceLineSubType() == 34L
				|| il.getInvoiceLineSubType() == 39L || il.getInvoiceLineSubType() == 1L
				|| il.getInvoiceLineSubType() == 33L).collect(Collectors.toSet());
		Map<Long, List<InvoiceLineProduct>> invLinesPerCustomer = invoiceLineSet.stream()
				.collect(Collectors.groupingBy(ilp -> ilp.getInvoiceHeader().getCustomer().getID()));
		for (Map.Entry<Long, List<InvoiceLineProduct>> entry : invLinesPerCustomer.entrySet()) {
			long customerID = entry.getKey();
			// The first DTO of the customer supplies the next billing date. Without a DTO the
			// inventory list stays empty, so that customer's lines yield nothing.
			DTOLossChargesMonitor invLineDTO = getLossInvLineDTO(dtoList, customerID);
			List<WearerInventory> wiList = new ArrayList<>();
			if (invLineDTO != null) {
				wiList =pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customerID,invLineDTO.getNextBillingDate(), weeksWarnLossCharge,false,null,chargeLossUsingStay==1);
			}
			for (InvoiceLineProduct ilp : entry.getValue()) {
				List<WearerInventory> filteredWIList = wiList;
				// Sub type 33 lines also consider inventory still to be invoiced up to the next
				// billing date.
				if (ilp.getInvoiceLineSubType() == 33L && invLineDTO != null) {
					boolean allGarmentRentSecification = CustomerInvoiceGeneratorRouteControlUS.isAllGarmentRentSpecification(ilp.getInvoiceHeader().getCustomer());					
					// filteredWIList is the same list object as wiList, so the entries added here
					// stay in wiList for later lines of this customer. They are narrowed to this
					// line only in the next step.
					filteredWIList.addAll(pdWearerInventory.getWearerInvToInvoice(customerID, invLineDTO.getNextBillingDate(), false, invLineDTO.getNextBillingDate(), isWMU() && allGarmentRentSecification, null, false, chargeLossUsingStay == 1, ilp, false));
				} 
				filteredWIList =filteredWearerInvListMatchingInvoiceLine(ilp,wiList);
				addPairOfWearerInventoryAndInvoiceLineProductToMap(allWearerInventories,ilp,filteredWIList);
			}
		}
		return allWearerInventories;
	}
	
	private DTOLossChargesMonitor getLossInvLineDTO(ArrayList<DTOLossChargesMonitor> dtoList, long customerID2) {
		return dtoList.stream().filter(dto -> (dto.getCustomerID() == customerID2)).findFirst().orElse(null);
	}

	private List <WearerInventory> filteredWearerInvListMatchingInvoiceLine(InvoiceLineProduct ilp,List <WearerInventory> wiList) {
		// Product, size, finishing method, wearer employment and wearer number must all match the
		// invoice line.
		return wiList.stream().filter(wInv -> (wInv.getProduct().getID() == ilp.getProduct().getID())
						&& (wInv.getSizeDefinition().getID() == ilp.getSizeDefinition().getID())
						&& (wInv.getFinishingMethod().getID() == ilp.getFinishingMethod().getID())
						&& (wInv.getWearerEmployment().getID() == ilp.getWearerEmployment().getID())
						&& (wInv.getWearerEmployment().getWearer().getWearerNumber() == ilp.getWearerEmployment().getWearer().getWearerNumber()))
				.collect(Collectors.toList());
	}

	private void addPairOfWearerInventoryAndInvoiceLineProductToMap(Map<WearerInventory, InvoiceLineProduct> map,InvoiceLineProduct ilp, List<WearerInventory> wiList) throws ServerArchipelException {
		int chargeLossForDecreaseMax = 0;
		try {
			chargeLossForDecreaseMax = AppServer.getIntSettingValue("CHARGELOSSFORDECREASEMAX");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting system setting CHARGELOSSFORDECREASEMAX");
		}
		for (WearerInventory wInv : wiList) {
			// Only the first invoice line that claims an inventory is kept, so the iteration order
			// of lines decides the pairing.
			if (map.get(wInv) == null) {
				// The loss charged qty is reset to 0 before the check, so the test is circulating
				// inventory minus circulating COG above zero.
				wInv.setLossChargedQty(0);
				if (((wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG()) > 0) 
					|| (chargeLossForDecreaseMax == 1 && wInv.getDecreaseInventory() > 0)) {
					map.put(wInv, ilp);
				}
			}
		}
	}
		
	/**
	 * Writes one line per cancelled item, followed by a summary line for the product and size.
	 */
	public void writeLogForCancelingLossCharges(DTOLossChargesMonitor dtoLossCharges, List <Long> uiPrimaryIdList) throws ServerArchipelException {
		ScheduledProcessLogFile logProcessing = null;
		try {
			logProcessing = createAbsLogProcessJob("LossChargeMonitor", null);
			logProcessing.addMessageLineWithNoTimestamp("", -1, true);
			for (long uiPrimaryID: uiPrimaryIdList) {
				String message = "Loss charge for item " + uiPrimaryID + " for customer " + dtoLossCharges.getCustomerNumber() + ", wearer " + dtoLossCharges.getWearerNumber() + " has been canceled!";
				logProcessing.addMessageLinePlusNewLine(message);
		}
			String message = "Loss charge for item with product " + dtoLossCharges.getProductCode() + " and size definition " + dtoLossCharges.getSizeCode() + " for customer " + dtoLossCharges.getCustomerNumber() + ", wearer " + dtoLossCharges.getWearerNumber() + " has been canceled!";
			logProcessing.addMessageLinePlusNewLine(message);
		}catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,"");
		}
		finally {
			// The log is ended even when writing a message failed, as long as it was created.
			if (logProcessing != null) {
				logProcessing.end();
			}
		}
	}

	private ScheduledProcessLogFile createAbsLogProcessJob(String name, AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
		// When no job is given, a new job is created under the given name. The job ID stays -1 if
		// none exists.
		if (absLogProcessJob == null) {
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(name);
			absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
		}
		long absLogProcessJobID = -1;
		if (absLogProcessJob != null) {
			absLogProcessJobID = absLogProcessJob.getID();
		}
		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(
				getSession().getCurrentBusinessUnit().getPlant());
		return new ScheduledProcessLogFile(name,
				DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm").format(LocalDateTime.now()),
				absLogProcessJobID, settingLogDestination);
	}
	
	public long createCustomerCreditCardChargeSchedule(long customerID,CreditCardChargeSchedule cccSch) throws ServerArchipelException {
		long creditCardChargeScheduleID;
		// A negative ID marks a schedule that has not been stored yet. An existing matching
		// schedule is reused, and otherwise one is created.
		if (cccSch.getID() < 0) {
			creditCardChargeScheduleID=getCreditCardScheduleID(cccSch);
		} else {
			creditCardChargeScheduleID=cccSch.getID();
		}
		// The customer link is written only for a positive customer ID. An existing link is
		// updated, otherwise a new link is created.
		if (customerID > 0) {
			boolean customerLinkToCreditCardChargeSchedule =pdCreditCardChargeSchedule.existsCustomerCCChargeSchedule(customerID);
			if (customerLinkToCreditCardChargeSchedule) {
				pdCreditCardChargeSchedule.storeCustomerCCChargeScheduleLink(customerID,creditCardChargeScheduleID);
			} else {
				pdCreditCardChargeSchedule.createCustomerCCChargeScheduleLink(customerID,creditCardChargeScheduleID);	
			}
		}
		return creditCardChargeScheduleID;
	}

	private long getCreditCardScheduleID(CreditCardChargeSchedule cccSch) throws ServerArchipelException {
		long creditCardChargeScheduleID=pdCreditCardChargeSchedule.getCreditCardChargeScheduleID(cccSch);
		if (creditCardChargeScheduleID < 0) {
			creditCardChargeScheduleID=pdCreditCardChargeSchedule.create(cccSch);
		} 
		return creditCardChargeScheduleID;
	}
}
