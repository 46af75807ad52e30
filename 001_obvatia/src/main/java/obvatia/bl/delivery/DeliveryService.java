package obvatia.bl.delivery;

import java.util.HashMap;
import java.util.Properties;
import obvatia.bl.ABSModules;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.product.WeighingCategoryLink;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDWeighingHistory;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSDateUtils;
import obvatia.util.PropertiesChecked;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import org.springframework.stereotype.Service;

/**
 * Service bean: delivery service.
 */
@Service
public class DeliveryService extends GenericService {

	private IPDRouteStop pdRouteStop;

	private IPDRouteControl pdRouteControl;

	private IPDDeliveryVariations pdDeliveryVariations;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDWeighingHistory pdWeighingHistory;

	public PackingNote calculateRouteOnPackingNote(PackingNote packingNote) throws ServerArchipelException {
		// The route and stop that deliver the note's customer on its delivery date.
		RouteStop rs = pdRouteStop.getRouteStopForCustomerForDate(packingNote.getCustomer().getID(), packingNote.getDeliveryDate(), 0, null);
		// Without a stop that day, the note keeps its route and stop number.
		if (rs != null) {
			packingNote.setRoute(rs.getRoute());
			packingNote.setStopNumber(rs.getStopNumber());
		}
		return packingNote;
	}

	public void checkForNegativeCircInventory(Date date, boolean allowLinesWithoutRQA, PackingNoteLine packingNoteLine, ProductListPerCustomer productListPerCustomer, long productListPerDistributionPointID) throws ServerArchipelException {
		// A return may not bring the customer's circulating inventory of the article below zero,
		// unless lines without rental quantity adjustment are allowed.
		if (allowLinesWithoutRQA || packingNoteLine.getDeliveredAmount() >= 0 || productListPerCustomer == null) {
			return;
		}
		// Only returns, with a negative delivered amount, get here; the line's product, size and
		// finishing method must be non-null.
		int circ = pdProductListPerCustomer.getCirculatingInventory(productListPerCustomer.getCustomer().getID(), -1L, date,
				packingNoteLine.getProduct().getID(), packingNoteLine.getSizeDefinition().getID(), packingNoteLine.getFinishingMethod().getID(), false);
		// Example: circulating 5 and delivered -7 give -2, which raises the warning.
		if (circ + packingNoteLine.getDeliveredAmount() < 0) {
			throw new WarningException(getResourceBundle("ServerMessages_Res").getString("msgNegativeCircInventory") + " "
					+ productListPerCustomer.getProduct().getCode() + " (" + circ + ")");
		}
	}

	public int cleanUpDeliveryVariationsSchedulledProcess(long value, long value2, long fromDate, long toDate, int value5, int value6, int value7, int value8, int value9, int value10, int value11, int value12, int value13, boolean value14, boolean value15, boolean value16, boolean value17, boolean value18, boolean value19, boolean value20, boolean value21, boolean value22, boolean value23, int value24, boolean fixMethodLocalVAR, boolean fixMethodForeignVAR, boolean markOnly) throws ServerArchipelException {
		// Negative variations not processed, dated from fromDate up to toDate (yyyymmdd), of the
		// business units of the plant the process runs for (the session's), only take away: they
		// are set processed (or only counted with markOnly, the last flag). Returns the number of
		// variations found.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("processPlant", SelectionCriteria.EQUAL, Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getID()), 9);
		sc.addCondition("amount", SelectionCriteria.LESS, Integer.valueOf(0), 9);
		sc.addCondition("processed", SelectionCriteria.EQUAL, "N", 9);
		// Both date bounds are inclusive.
		sc.addCondition("deliveryDate", SelectionCriteria.GREATER_OR_EQUAL, ABSDateUtils.fromLongToDate(fromDate), 9);
		sc.addCondition("deliveryDate", SelectionCriteria.LESS_OR_EQUAL, ABSDateUtils.fromLongToDate(toDate), 9);
		ArrayList<DeliveryVariations> dvs = pdDeliveryVariations.getCollection(sc, false, false, false);
		if (!markOnly) {
			for (DeliveryVariations dv : dvs) {
				dv.setProcessed(true);
				pdDeliveryVariations.store(dv);
			}
		}
		return dvs.size();
	}

	public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl) throws ServerArchipelException {
		// All straight-even-return deliveries and pick-ups of the route control, any stop and product.
		return Main.getBean(StraightEvenReturnProcessing.class).getAllDeliveriesAndPickUps(routeControl, -1, -1, true, true, false, null);
	}

	public Date getNeededDateForWOrkOrderGeneration(long earliestDate, long customerID, long departmentID, int typeOfMerchandise, boolean value5, long wearerID, int defaultDeliveryDays) throws ServerArchipelException {
		// The first delivery day of the customer after the default delivery days from the earliest
		// date (yyyymmdd); that date itself when the customer has no delivery days.
		Date from = ABSDateUtils.getDatePlusDays(ABSDateUtils.fromLongToDate(earliestDate), defaultDeliveryDays);
		// Example: defaultDeliveryDays 2 starts the search two days after the earliest date.
		Date next = Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(from, customerID, departmentID, typeOfMerchandise, value5, false);
		return next == null ? from : next;
	}

	public Status getStatus(String statusType, String statusCode) throws ServerArchipelException {
		// The id is looked up for the session's locale; the code is set as given.
		Status status = new Status(AppServer.getInstance().getStatusID(statusType, statusCode, getSession().getLocale()));
		status.setCode(statusCode);
		return status;
	}

	public Status getStatusWithinTrans(String statusType, String statusCode) throws ServerArchipelException {
		// Same lookup as getStatus.
		return getStatus(statusType, statusCode);
	}

	public boolean isSupervisorApprovalRequired(Department department, Customer customer, long webUserID) throws ServerArchipelException {
		// Web orders of a department wait for the supervisor's approval when that licensed module is
		// on; orders not made by a web user never do.
		return webUserID > 0 && department != null && AppServer.getInstance().hasModule(ABSModules.WEBORDERSUPERVISORAPPROVAL);
	}

	public void processDeliveriesAndPickUps(RouteControl routeControl, List list) throws ServerArchipelException {
		Main.getBean(StraightEvenReturnProcessing.class).updateAllDeliveriesAndPickUps(routeControl, list, true);
	}

	public void processDeliveryNote(CallbackObject callbackObject, PackingNote packingNote, Plant plant, boolean correctionTicket, boolean onSiteInventory) throws ServerArchipelException {
		// Prices the note, books stock and histories: the delivery-note processing of the plant.
		PackingNoteProcessor processor = Main.getBean(PackingNoteProcessor.class);
		processor.initialize(false, null);
		processor.process(packingNote.getID(), plant, correctionTicket, onSiteInventory);
	}

	public ArrayList processScheduledGenerateGarmentDeliveryNotesFromDeliveryScans(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, Object routeControl) throws ServerArchipelException {
		// The delivery scans of the route control given (else of today's route controls) become
		// final garment delivery notes; the notes made and the error texts are returned.
		Date today = new Date(System.currentTimeMillis());
		List<RouteControl> routeControls;
		// Anything other than a RouteControl, null included, selects today's route controls.
		if (routeControl instanceof RouteControl) {
			routeControls = List.of((RouteControl) routeControl);
		} else {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("drivingDate", SelectionCriteria.EQUAL, today, 9);
			routeControls = pdRouteControl.getAvailableRouteControl(sc);
		}
		// Each route control's customers are those with a stop on it; all their departments and
		// distribution points (-1), the processing business unit of the session.
		for (RouteControl rc : routeControls) {
			pdRouteControl.loadSalesNoteCustomerList(rc, -1L);
			ArrayList<CustomerLink> customers = new ArrayList<>();
			// The loaded list holds numeric ids; it is replaced by CustomerLink objects for the
			// same ids.
			for (Object id : rc.getCustomerIDList()) {
				customers.add(new CustomerLink(((Number) id).longValue()));
			}
			rc.setCustomerIDList(customers);
		}
		ArrayList<DepartmentLink> allDepartments = new ArrayList<>(List.of(new DepartmentLink(-1L)));
		ArrayList<DistributionPointLink> allDistributionPoints = new ArrayList<>(List.of(new DistributionPointLink(-1L)));
		// A workstation's run processes the scans of its plant department; the scheduled run has no
		// workstation and processes those of each plant department of the plant in turn.
		List<Long> plantDepartmentIDs = new ArrayList<>(List.of(0L));
		if (AppServer.getCurrentSession().getWorkstationCode() == null) {
			plantDepartmentIDs.clear();
			for (PlantDepartment pd : genericLoadAll(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID(), PlantDepartment.class)) {
				plantDepartmentIDs.add(pd.getID());
			}
		}
		ArrayList result = new ArrayList();
		try {
			for (long plantDepartmentID : plantDepartmentIDs) {
				// New parameter objects for each plant department, so no field carries over from
				// the previous one.
				DeliveryNoteForDeliveryNoteGeneration po = new DeliveryNoteForDeliveryNoteGeneration().setDeliveryDate(today);
				PackingNoteLineForDeliveryNoteGeneration pnlpo = new PackingNoteLineForDeliveryNoteGeneration().setBuDto(new DTOBusinessUnit())
						.setProcessingPlantDepartmentID(plantDepartmentID);
				DeliveryNoteGenerator generator = Main.getBean(DeliveryNoteGenerator.class);
				// The generator is initialized with empty properties.
				generator.initialize(new PropertiesChecked(new Properties()));
				result.addAll(generator.generateFromDeliveryScans(proxyCallbackProgressListenerWithLogger, routeControls, new ArrayList<>(), allDepartments,
						allDistributionPoints, new HashMap<>(), 0, true, 0, today, null, -1L, null, null, po, pnlpo));
			}
			return result;
		} catch (ServerArchipelException e) {
			throw e;
		} catch (Exception e) {
			throw new ServerArchipelException(e.getMessage(), e.toString());
		}
	}

	public void processWeighingTicketWithinTrans(WeighingTicket weighingTicket) throws ServerArchipelException {
		// The weights of the ticket's lines are added to the weighing history of their distribution
		// point and category for the weighing date; the ticket is then processed.
		for (WeighingTicketLine line : genericLoadAll(weighingTicket.getID(), WeighingTicketLine.class)) {
			// -1 marks a line without distribution point or category; a history created for it
			// gets null links.
			long dpID = line.getDistributionPoint() == null ? -1L : line.getDistributionPoint().getID();
			long catID = line.getWeighingCategory() == null ? -1L : line.getWeighingCategory().getID();
			WeighingHistory wh = pdWeighingHistory.getUnique(weighingTicket.getCustomer().getID(), line.getDepartment() == null ? -1L : line.getDepartment().getID(),
					dpID, catID, weighingTicket.getWeighingDate(), weighingTicket.getProcessBU().getID());
			// One history row per customer, department, distribution point, category, date and
			// processing unit. Lines that hit the same row add up.
			boolean create = wh == null;
			if (create) {
				wh = new WeighingHistory();
				wh.setCustomerLink(new CustomerLink(weighingTicket.getCustomer().getID()));
				wh.setDepartmentLink(line.getDepartment() == null ? null : new DepartmentLink(line.getDepartment().getID()));
				wh.setDistributionPointLink(dpID > 0 ? new DistributionPointLink(dpID) : null);
				wh.setWeighingCategoryLink(catID > 0 ? new WeighingCategoryLink(catID) : null);
				wh.setWeighingDate(weighingTicket.getWeighingDate());
				wh.setYear(ABSDateUtils.getYearNumberOfWeek(weighingTicket.getWeighingDate()));
				wh.setWeek(ABSDateUtils.getWeekNumber(weighingTicket.getWeighingDate()));
				wh.setDayNumber(ABSDateUtils.getABSDayOfWeek(weighingTicket.getWeighingDate()));
				wh.setProcessBusinessUnit(weighingTicket.getProcessBU());
				wh.setInvoiceBusinessUnit(weighingTicket.getInvoiceBU());
			}
			// Example: gross 52.5 and tare 2.5 give 50.0, added to the soil or clean weight by
			// ticket type.
			double net = line.getGrossWeight() - line.getTareWeight();
			if (weighingTicket.isSoilTicket()) {
				wh.setSoilWeight(wh.getSoilWeight() + net);
			} else {
				wh.setCleanWeight(wh.getCleanWeight() + net);
			}
			if (create) {
				genericCreate(wh);
			} else {
				genericStore(wh);
			}
		}
		// Set only after every line is stored; an exception on a line leaves the status unchanged.
		weighingTicket.setStatus(getStatus("WT", "30"));
		genericStore(weighingTicket);
	}

}
