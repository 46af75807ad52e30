package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCreditCardChargeSchedule;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.PDCashInSummary;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.PDResponseCodeTranslation;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.plant.IPDCreditCardFixedPayDates;
import obvatia.dto.billing.DTOCashInSummary;
import obvatia.dto.webx.WorkOrderLineRouteCheckInDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.text.MessageFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjuster;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {

	private IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private IPDRouteControl pdRouteControl;
	private IPDRouteStop pdRouteStop;
	private IPDARTransaction pdARTransaction;
	private IPDCustomer pdCustomer;
	private IPDStop pdStop;
	private IPDContact pdContact;
	private IPDWorkOrder pdWorkOrder;
	private IPDCreditCardTransaction pdCreditCardTransaction;
	private IPDCreditCardChargeSchedule pdCreditCardChargeSchedule;
	private IPDCreditCardFixedPayDates pdCreditCardFixedPayDates;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private PDCashInSummary pdCashInSummary;
	private IPDWorkOrderLine pdWorkOrderLine;

	public long createContractCreditCardChargeSchedule(long contractID, CreditCardChargeSchedule cccSch)
			throws ServerArchipelException {
		long creditCardChargeScheduleID = getCreditCardScheduleID(cccSch);
		boolean contractLinkToCreditCardChargeSchedule = pdCreditCardChargeSchedule
				.existsContractCCCChargeSchedule(contractID);
		if (contractLinkToCreditCardChargeSchedule) {
			pdCreditCardChargeSchedule.storeContractComponentCCChargeSchLink(contractID, creditCardChargeScheduleID);
		} else {
			pdCreditCardChargeSchedule.createContractComponentCCChargeSchLink(contractID, creditCardChargeScheduleID);
		}
		return creditCardChargeScheduleID;
	}



	public long getNextCreditCardPaymentDateForStopDTO(Date drivingDate, long customerID, double routeAssistantVersion)
			throws ServerArchipelException {
		CreditCardChargeSchedule creditCardChargeSchedule = pdCreditCardChargeSchedule
				.getCustomerCCChargeSchedule(customerID);
		LocalDate nextDate = null;
		if (creditCardChargeSchedule != null) {
			LocalDate estimatedNextDate = null;
			// Schedule type 1 charges on a fixed day of the month. If that day is on or before the
			// route date, the next month's day is used, so the result is always after the route
			// date. A day number past the month's length makes atDay throw.
			LocalDate routeDate = drivingDate.toLocalDate();
			switch (creditCardChargeSchedule.getType()) {
			case 1:
				estimatedNextDate = YearMonth.from(routeDate).atDay(creditCardChargeSchedule.getDayOfMonth());
				nextDate = estimatedNextDate.isAfter(routeDate) ? estimatedNextDate
						: YearMonth.from(routeDate.plusMonths(1)).atDay(creditCardChargeSchedule.getDayOfMonth());
				break;
			// Type 2 is the last day of the month. Driving on the last day rolls forward to the
			// last day of the next month, so 31 Jan gives 28 or 29 Feb.
			case 2:
				estimatedNextDate = routeDate.with(TemporalAdjusters.lastDayOfMonth());
				nextDate = estimatedNextDate.isAfter(routeDate) ? estimatedNextDate
						: routeDate.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
				break;
			// Type 3 is the Nth weekday of the month, for example the 2nd Tuesday. If it has
			// already passed or falls on the route date, the same rule is applied to the following
			// month.
			case 3:
				TemporalAdjuster temporalAdjuster = TemporalAdjusters.dayOfWeekInMonth(
						creditCardChargeSchedule.getDayOfWeekInMonth(),
						DayOfWeek.of(creditCardChargeSchedule.getDayOfWeek()));
				estimatedNextDate = routeDate.with(temporalAdjuster);
				nextDate = estimatedNextDate.isAfter(routeDate) ? estimatedNextDate
						: routeDate.plusMonths(1).with(temporalAdjuster);
				break;
			// Type 4 is the next given weekday, always strictly after the route date. Driving on a
			// Monday with Monday set gives the Monday a week later.
			case 4:
				nextDate = routeDate
						.with(TemporalAdjusters.next(DayOfWeek.of(creditCardChargeSchedule.getDayOfWeek())));
				break;
			case 5:
				// Type 5 is the day after the customer's next billing day. nextDate is still null
				// here and comes back unchanged when the customer has no billing days.
				nextDate = getDateOfDayAfterBillingDay(customerID, nextDate, routeDate);
				break;
			case 6:
				nextDate = pdCreditCardFixedPayDates.getNextCreditCardPaymentDate(drivingDate);
				break;
			default:
				break;
			}
		}
		// -1 means the caller is not the route assistant app, so the plain date encoding is used.
		// A missing schedule, an unknown type or no date found all return -1.
		if (routeAssistantVersion == -1) {
			return nextDate == null ? -1 : ABSDateUtils.fromDateToLong(Date.valueOf(nextDate));
		}
		else {
			return nextDate == null ? -1
					: ABSMobileUtils.fromDateToLongForMobile(Date.valueOf(nextDate), MobileAppCode.RA,
							routeAssistantVersion);
		}
	}

	private LocalDate getDateOfDayAfterBillingDay(long customerID, LocalDate nextDate, LocalDate routeDate)
			throws ServerArchipelException {
		List<Integer> billingDayList = pdCustomerDeliveryScheme.getAllBillingDaysForCustomer(customerID);
		// ISO weekday numbers run from 1 for Monday to 7 for Sunday. Billing day ids are compared
		// against these numbers.
		int drivingDayID = routeDate.getDayOfWeek().getValue(); // DayOfWeek enum class
		if (billingDayList != null && !billingDayList.isEmpty()) {
			// check current day
			if (billingDayList.contains(drivingDayID)) {
				// current route day is a billing day , return day after
				nextDate = routeDate.plusDays(1);
			} else {
				// get next billing day id
				int nextBillingDayID = billingDayList.stream().filter(d -> d > drivingDayID).min(Integer::compare)
						.orElse(billingDayList.stream().filter(d -> d < drivingDayID).min(Integer::compare).orElse(-1));
				// get date of next billing day id
				nextDate = nextBillingDayID == -1 ? null
						: routeDate.with(TemporalAdjusters.next(DayOfWeek.of(nextBillingDayID))).plusDays(1);
			}
		}
		return nextDate;
	}

	public CreditCardTransaction loadCreditCardTransaction(long creditCardTransactionID)
			throws ServerArchipelException {
		CreditCardTransaction creditCardTransaction = new CreditCardTransaction(creditCardTransactionID);
		pdCreditCardTransaction.load(creditCardTransaction);
		int ssCreditCardGateway = AppServer.getIntSettingValue("CREDITCARDGATEWAY");
		// Gateway 2 translates the numeric profile status into a remark. The message is reset to
		// null when no status is present. A non-numeric status makes parseInt throw.
		if (ssCreditCardGateway == 2) {
			String newProfileProcStatusMsg = null;
			if (!ABSStringUtils.isEmpty(creditCardTransaction.getProfileProcStatus())) {
				newProfileProcStatusMsg = Main.getBean(PDResponseCodeTranslation.class).getFieldByCode("REMARK",
						Integer.parseInt(creditCardTransaction.getProfileProcStatus()));
			}
			creditCardTransaction.setProfileProcStatusMsg(newProfileProcStatusMsg);
		}

		// without an amount or AR transaction, take the open debit amount of the linked invoice or statement
		if (ssCreditCardGateway >= 2 && creditCardTransaction.getInvoiceHeader() != null && creditCardTransaction.getAmount() == 0.0 && creditCardTransaction.getArtransaction() == null) {
			if (creditCardTransaction.getInvoiceHeader().getDocumentType() == 1) {
				creditCardTransaction.setAmount(
						pdARTransaction.getOpenDebitAmountPerInvoice(creditCardTransaction.getInvoiceHeader().getID())
								.get(ProcessCreditCardTransactionElectronicPayment.Amount.CHARGE)
				);
			} else if (creditCardTransaction.getInvoiceHeader().getDocumentType() == 2) {
				creditCardTransaction.setAmount(pdARTransaction.getFinanceChargeOpenDebitAmountPerStatement(creditCardTransaction.getInvoiceHeader().getID())
						.get(ProcessCreditCardTransactionElectronicPayment.Amount.CHARGE));
			}
		}
		

		// The customer is built only from the bill-to link, carrying just its id and payment type.
		if (creditCardTransaction.getBillToCustomerLink() != null) {
			creditCardTransaction.setCustomer(new Customer(creditCardTransaction.getBillToCustomerLink().getID()));
			creditCardTransaction.getCustomer().setPaymentType(
					pdCustomer.getCustomerPaymentType(creditCardTransaction.getBillToCustomerLink().getID())
					);
		}

		return creditCardTransaction;
	}

	public DTOCashInSummary getDTOCashInSummary(long routeControlID) throws ServerArchipelException {
		DTOCashInSummary dto = new DTOCashInSummary(routeControlID);
		// The COD, charge and settled parts must all be loaded before computeTotals runs.
		pdCashInSummary.loadDTOCashInSummaryForCOD(dto);
		pdCashInSummary.loadDTOCashInSummaryForCharge(dto);
		pdCashInSummary.loadDTOCashInSummaryForTotalSettled(dto);
		dto.computeTotals();
		return dto;
	}

	public List<Contact> getContactsForRouteCheckIn(long routeControlID, String routeCode,
			SelectionCriteria conditions) throws ServerArchipelException {
		return pdContact.getContactsForRouteCheckIn(routeControlID, routeCode, conditions);
	}

	public ArrayList<Stop> getAllStopsForMaps(SelectionCriteria sc, long deliveredForRcID, boolean isSettlementActive)
			throws ServerArchipelException {
		if (!isFilterForRS(sc)) {
			ArrayList<StopVO> stopsList = (ArrayList<StopVO>) pdStop.getCollection(sc, true, deliveredForRcID,
					isSettlementActive);
			return pdStop.getStopsForMaps(stopsList);
		} else {
			return pdRouteStop.getCollectionForMaps(sc);
		}
	}

	/**
	 * The "fromRS" condition is removed from the criteria before querying, so it never reaches the
	 * SQL. A missing condition or null criteria means stop-based maps.
	 */
	private boolean isFilterForRS(SelectionCriteria sc) {
		if (sc == null) {
			return false;
		}
		SelectionCriteria.ConditionObject co = sc.getConditionForField("fromRS");
		if (co != null) {
			sc.removeCondition(co);
			return (boolean) co.value;
		} else {
			return false;
		}
	}

	public void updateWorkOrdersFromWebX(List<WorkOrderLineRouteCheckInDTO> linesChanged)
			throws ServerArchipelException {
		// Lines are grouped by work order, so each order's status is updated once. This relies on
		// equals and hashCode of WorkOrder for orders built from the same id. Lines whose order
		// lookup fails are logged and left out.
		Map<WorkOrder, ArrayList<WorkOrderLineRouteCheckInDTO>> workOrdersAndLines = new HashMap<>();
		for (WorkOrderLineRouteCheckInDTO wol : linesChanged) {
			fillWorkOrderMap(workOrdersAndLines, wol);
		}
		int ssDefaultWorkOrderDelFrom = AppServer
				.getIntSettingValue("DEFAULTWORKORDERDELFROM");
		int ssWorkOrderReservation = AppServer.getIntSettingValue("WORKORDERRESERVATION");
		for (Map.Entry<WorkOrder, ArrayList<WorkOrderLineRouteCheckInDTO>> entry : workOrdersAndLines.entrySet()) {
			// Reason codes are written after the status update and reservations, for every line in
			// the group.
			if (!entry.getValue().isEmpty()) {
				updateWorkOrderBasedOnSS(entry.getKey(), entry.getValue(), ssDefaultWorkOrderDelFrom,
						ssWorkOrderReservation);
				for (WorkOrderLineRouteCheckInDTO wol : entry.getValue()) {
					updateReasonCodes(wol);
				}
			}
		}
	}

	private void fillWorkOrderMap(Map<WorkOrder, ArrayList<WorkOrderLineRouteCheckInDTO>> workOrdersAndLines,
			WorkOrderLineRouteCheckInDTO wol) throws ServerArchipelException {
		// Failures are handled per line, so one bad work order number does not stop the rest of
		// the batch.
		try {
			workOrdersAndLines.computeIfAbsent(
					new WorkOrder(pdWorkOrder.findWOByNumberAndBusinessUnit(wol.getWorkOrderNumber(),
							getSession().getCurrentBusinessUnit().getID())),
					v -> new ArrayList<>()).add(wol);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	private void makeReservations(WorkOrderLineRouteCheckInDTO wol, int ssDefaultWorkOrderDelFrom)
			throws ServerArchipelException {
		try {
			// Reservations are only made when the delivery source setting is 1 or 2. Any other
			// value is skipped.
			if (ssDefaultWorkOrderDelFrom == 2
					|| ssDefaultWorkOrderDelFrom == 1) {
				garmentService.makeReservations(wol.getID(), ssDefaultWorkOrderDelFrom);
			}
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	private void updateReasonCodes(WorkOrderLineRouteCheckInDTO wol) throws ServerArchipelException {
		try {
			pdWorkOrderLine.updateReasonCodeForWebX(wol);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	private void updateWorkOrderBasedOnSS(WorkOrder wol, ArrayList<WorkOrderLineRouteCheckInDTO> wols,
			int ssDefaultWorkOrderDelFrom, int ssWorkOrderReservation) throws ServerArchipelException {
		// 1 = approved, 2 = rejected
		if (wols.get(0).getStateApproveReject() == 1) {
			// Status depends on the reservation setting. Setting 1 gives 10. Setting 2 gives 10
			// for replacements and 05 otherwise. Settings 3 and 4 give 05. Any other value leaves
			// the status untouched, but reservations are still made.
			switch (ssWorkOrderReservation) {
			case 1:
				updateWorkOrderStatus(wol, "10", false);
				break;
			case 2:
				if (wols.get(0).isReplacement()) {
					updateWorkOrderStatus(wol, "10", false);
				} else {
					updateWorkOrderStatus(wol, "05", false);
				}
				break;
			case 3:
			case 4:
				updateWorkOrderStatus(wol, "05", false);
				break;
			default:
				break;
			}
			for (WorkOrderLineRouteCheckInDTO line : wols) {
				makeReservations(line, ssDefaultWorkOrderDelFrom);
			}
		} else if (wols.get(0).getStateApproveReject() == 2) {
			// A rejection sets status 40 with the rejected remark and makes no reservations.
			updateWorkOrderStatus(wol, "40", true);
		}
	}

	private void updateWorkOrderStatus(WorkOrder wol, String status, boolean rejectedRemark)
			throws ServerArchipelException {
		try {
			pdWorkOrder.updateWorkOrderFromWebClientX(wol.getID(), status, rejectedRemark);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl routeControl, RouteStop routeStop)
			throws ServerArchipelException {
		return Main.getBean(ManualInvoiceService.class).getStopForRouteControlAndCustomer(customer, routeControl,
				routeStop);
	}
	
	public void deleteCustomerSpecialCharge(long customerID, long specialchargeID) throws ServerArchipelException {
		pdCustomerSpecialCharge.removeRecordsAndConnectedCharges(customerID, specialchargeID);
		// With the bill-assure module, the deleted charge is reloaded after removal to check its
		// flag. If that flag is set, the customer's loss charge and residual value are
		// recalculated.
		if(AppServer.getInstance().hasModule(ABSModules.BILLASSURE)) {
			SpecialCharge deletedCustomerSpecialCharge = genericLoadInfo(specialchargeID, SpecialCharge.class);
			if(deletedCustomerSpecialCharge.isEnableBillAssure()) {
				customerService.updateChargeLossChargeAndResidualValueForBillAssure(false, customerID);
			}
		}
	}
	
	/**
	 * The copy is moved one week ahead of the original driving date. All statuses, print flags,
	 * times and totals are reset so the new route control starts unsettled and empty. The passed
	 * object is changed in place.
	 */
	public void createRouteControl(RouteControl routeControl, boolean logUniqueConstrainedException) throws ServerArchipelException{
		// Both dates are derived from the old original driving date. That is why the driving date
		// is set before the original date is overwritten.
		routeControl.setDrivingDate(ABSDateUtils.getDatePlusDays(routeControl.getOriginalDrivingDate(), 7));
		routeControl.setOriginalDrivingDate(ABSDateUtils.getDatePlusDays(routeControl.getOriginalDrivingDate(), 7));
		routeControl.setDriver(routeControl.getRoute().getDriver());
		routeControl.setPackingstatus(1);
		routeControl.setSettlementstatus(1);
		routeControl.setSoilcountstatus(1);
		routeControl.setInvoicesGenStatus(1);
		routeControl.setSoilTicketPrinted(false);
		routeControl.setRouteListPrinted(false);
		routeControl.setStartTime(null);
		routeControl.setReturnDate(null);
		routeControl.setReturnTime(null);
		routeControl.setTotalChargePreBilled(0.0);
		routeControl.setTotalChargeMinusAdj(0.0);
		routeControl.setTotalChargePlusAdj(0.0);
		routeControl.setTotalChargeUndelivered(0.0);
		routeControl.setTotalChargePayThisAmnt(0.0);
		routeControl.setTotalCodPreBilled(0.0);	
		routeControl.setTotalCodMinusAdj(0.0);	
		routeControl.setTotalCodPlusAdj(0.0);	
		routeControl.setTotalCodUndelivered(0.0);	
		routeControl.setTotalCodPayThisAmnt(0.0);	
		routeControl.setTotalCodDelayed(0.0);
		routeControl.setTotalCashCollected(0.0);
		routeControl.setVoucherAmount(0.0);
		routeControl.setOverageAmount(0.0);
		routeControl.setTotalChargeCollections(0.0);
		routeControl.setPocketPCStatus(0);
		routeControl.setStraightEvenReturnStatus(0);
		routeControl.setReturnStatus(1);
		pdRouteControl.create(routeControl, logUniqueConstrainedException);
	}
	
	/**
	 * Creates the route control of the following week for each settled route control
	 * eligible for auto generation and logs the outcome.
	 * 
	 * @return number of route controls created
	 * @throws ServerArchipelException
	 */
	public int generateRouteControlsSchedulledProcess(ScheduledProcessLogFile processingLog)
			throws ServerArchipelException {

		List<RouteControl> routeControls = pdRouteControl.getSettledRouteControlsForAutoGeneration();

		// counted inside the lambda below, hence an AtomicInteger
		AtomicInteger counter = new AtomicInteger();
		if (routeControls == null) {
			return counter.intValue();
		}

		routeControls.forEach(routeControl -> {
			try {
				createRouteControl(routeControl, false);
				counter.addAndGet(1);
				processingLog.addMessageLinePlusNewLine(" ");
				processingLog.addMessageLinePlusNewLine(MessageFormat.format(
						getResourceBundle().getString("msgGenerateRCCreated"), routeControl.getDrivingDate(),
						routeControl.getRoute().getRouteNumber(), routeControl.getRoute().getDescription()));
			} catch (UniqueConstrainedException e) {
				try {
					processingLog.addMessageLinePlusNewLine(MessageFormat.format(
							getResourceBundle().getString("msgGenerateRCAlreadyExists"), routeControl.getDrivingDate(),
							routeControl.getRoute().getRouteNumber(), routeControl.getRoute().getDescription()));
				} catch (ServerArchipelException e1) {
					// This logs the unique-constraint exception e, not e1, the message-formatting
					// failure.
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		});
		return counter.intValue();
	}

}
