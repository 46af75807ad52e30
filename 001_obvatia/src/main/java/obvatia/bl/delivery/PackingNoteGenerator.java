package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.PDDeliveryNoteNumber;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Packing note generator.
 */
@Service
@Scope("prototype")
public class PackingNoteGenerator extends GenericService {

	private IPDStop pdStop;

	private IPDDeliveryVariations pdDeliveryVariations;

	private IPDPackingNote pdPackingNote;

	private IPDDistributionPoint pdDistributionPoint;

	private IPDStandardDelivery pdStandardDelivery;

	private PDDeliveryNoteNumber pdDeliveryNoteNumber;

	private List<Object> dvToBeUpdated = new ArrayList<>();
	private boolean generatePrePackingNotes;
	public void checkAndDeleteStopIfNoPN(Stop stop) throws ServerArchipelException {
		// A stop made for the run that got no packing note is not driven: it is removed again.
		if (stop != null && stop.getID() > 0 && !pdStop.existsPackingnoteForStopID(stop.getID())) {
			pdStop.remove(stop.getID());
		}
	}

	public void createNewRouteControl(Route route, Date date, Plant plant, int value2, boolean value3) throws ServerArchipelException {
		// A route control of the route for the driving date, in the given plant, with the route's
		// driver; the packing deadline is the start of the driving day.
		RouteControl rc = new RouteControl();
		rc.setRoute(route);
		rc.setDrivingDate(date);
		rc.setPlant(plant);
		rc.setDriver(route.getDriver());
		rc.setPackingDeadline(new Timestamp(date.getTime()));
		rc.setRouteListPrinted(false);
		rc.setID(genericCreate(rc));
	}

	public DeliveryVariations fillDeliveryVariationsForTemporaryLoan(DeliveryVariations deliveryVariations) throws ServerArchipelException {
		// A temporary loan is handed back on its end date: the loan variation is the opposite
		// quantity at that date, still to be processed. Without an end date there is nothing to
		// hand back and the amount stays 0.
		DeliveryVariations loan = deliveryVariations.makeCopy();
		loan.setID(0);
		loan.setProcessed(false);
		loan.setPackingNote(null);
		loan.setCauseNote(deliveryVariations.getPackingNote());
		if (deliveryVariations.getEndDate() == null) {
			loan.setAmount(0);
		} else {
			loan.setDeliveryDate(deliveryVariations.getEndDate());
			loan.setEndDate(null);
			// For example, a loan of 4 gives a variation of -4 on the end date.
			loan.setAmount(-deliveryVariations.getAmount());
		}
		return loan;
	}

	public List<Object> getDvToBeUpdated() {
		return dvToBeUpdated;
	}

	public void processCustomerTransactionally(ProxyCallbackProgressListener proxyCallbackProgressListener, DTOProcessCustomerTransactionally dTOProcessCustomerTransactionally) throws ServerArchipelException {
		// The notes of the customer's distribution points for the stop's delivery date; each note
		// is linked to the stop and the route control it is driven with.
		DTOProcessCustomerTransactionally dto = dTOProcessCustomerTransactionally;
		DTOProcessRouteStop rsDto = dto.getDtoProcessRouteStop();
		ArrayList<DistributionPoint> dps = pdDistributionPoint.getAllActiveDistrPointsForCust(dto.getCustomer().getID(), 0, false, false);
		// Called with no progress callback, and with the route stop's process unit as the
		// responsible unit.
		ArrayList<PackingNote> notes = generatePackingNotes(null, dps, dto.getDeliveryDate(), rsDto.getProductionDate(), dto.getPackDeadlineDate(), null, 0, null,
				rsDto.getProcessBU().getID(), 0, null, null, null, null, false);
		for (PackingNote pn : notes) {
			// The route control is set only on the returned object after the note was stored; only
			// the stop link is written here.
			pn.setRouteControl(rsDto.getRouteControl());
			pdPackingNote.updatePackingNoteWithStop(pn.getID(), dto.getStop());
			if (proxyCallbackProgressListener != null) {
				proxyCallbackProgressListener.setMessage("\t\t" + pn.getNoteNumber());
			}
		}
	}

	/** The id of the finishing method, 0 for none (a variation stored without one reads back without one). */
	private static long finishingMethodID(FinishingMethod fm) {
		return fm == null ? 0 : fm.getID();
	}

	public void setDvToBeUpdated(List<Object> list) {
		this.dvToBeUpdated = list;
	}

	public void setGeneratePrePackingNotes(boolean value) {
		this.generatePrePackingNotes = value;
	}

	public ArrayList<PackingNote> generatePackingNotes(CallbackObject callbackObject, ArrayList<DistributionPoint> distributionPoints, Date deliveryDate, Date packingDate, java.util.Date packingTime, String dialogCode, int updateDelDateContract, Date selectDeliveryDate, long responsibleBU, long period, String fromCode, String toCode, String byCode, String toByCode, boolean onlyChanged) throws ServerArchipelException {
		// One note a standard delivery of a distribution point (by its sequence number): its lines
		// for the delivery day and, on the point's first note, the variations of the point not yet
		// processed and due by the delivery date (one line a product, size and finishing method).
		// The note takes the linen reduce factor of its customer; the standard delivery is last
		// packed for the delivery date (a cancelled note clears that again), and is not packed a
		// second time for that date.
		ArrayList<PackingNote> notes = new ArrayList<>();
		// A responsible unit id of 0 or less falls back to the session's unit, which also supplies
		// the note numbers.
		BusinessUnit bu = responsibleBU > 0 ? new BusinessUnit(responsibleBU) : getSession().getCurrentBusinessUnit();
		String status = generatePrePackingNotes ? "10" : "20";
		for (DistributionPoint dp : distributionPoints) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("distributionpoint_id", SelectionCriteria.EQUAL, Long.valueOf(dp.getID()), 9);
			sc.addCondition("deliveryDate", SelectionCriteria.LESS_OR_EQUAL, deliveryDate, 9);
			sc.addCondition("processed", SelectionCriteria.EQUAL, "N", 9);
			ArrayList<DeliveryVariations> dvs = pdDeliveryVariations.getCollection(sc, false, false, false);
			// A null result counts as no variations.
			if (dvs == null) {
				dvs = new ArrayList<>();
			}
			for (long sequence : pdPackingNote.getStandardDeliverySequences(dp.getID())) {
				ArrayList<PackingNoteLine> lines = pdPackingNote.getStandardDeliveryLines(dp.getID(), (int) sequence, ABSDateUtils.getABSDayOfWeek(deliveryDate), deliveryDate);
				StandardDelivery sd = pdStandardDelivery.getDeliveryStandard(dp.getID(), (int) sequence);
				if (sd.getLastPackingDate() != null && ABSDateUtils.compareSQLDates(sd.getLastPackingDate(), deliveryDate) == 0) {
					// Only the standard lines are dropped; pending variations can still produce a
					// note for this sequence.
					lines.clear(); // packed already for the date
				}
				if (dvs.isEmpty() && lines.isEmpty()) {
					// No lines and no variations means no note: no number is drawn and the last
					// packing date stays unchanged.
					continue;
				}
				// Negatives first, then the largest change, with id as the tie-break, so matching
				// and storing follow a fixed order.
				dvs.sort(new MyProcessDeliveryVariationsComparator(false));
				pdDistributionPoint.loadRelatedInfo(dp);
				PackingNote pn = new PackingNote();
				pn.setDistributionPoint(dp);
				pn.setDepartment(dp.getDepartment());
				// When a department is present its customer must be set. Without a department the
				// note has no customer and a reduce factor of 0.
				pn.setCustomer(dp.getDepartment() != null ? genericLoadInfo(dp.getDepartment().getCustomer().getID(), Customer.class) : null);
				pn.setReduceFactor(pn.getCustomer() != null ? pn.getCustomer().getLinenReduceFactor() : 0);
				pn.setSequenceNumber((int) sequence);
				pn.setDeliveryPoint(dp.getDeliveryPoint());
				pn.setDeliveryDate(deliveryDate);
				pn.setProductionDate(packingDate != null ? packingDate : deliveryDate);
				// Only the date part of the packing time is kept as the deadline.
				pn.setDeadline(packingTime != null ? new Date(packingTime.getTime()) : null);
				pn.setProcessBU(bu);
				pn.setInvoiceBU(bu);
				pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", status, getSession().getLocale())));
				pn.setNoteNumber((int) pdDeliveryNoteNumber.next(bu));
				for (PackingNoteLine l : lines) {
					l.setPackingNote(pn);
					// Lines without variations deliver exactly their standard amount.
					l.setToBeDeliveredAmount(l.getStandardAmount());
					l.setDbFlag('I');
				}
				for (DeliveryVariations dv : dvs) {
					PackingNoteLine line = null;
					for (PackingNoteLine l : lines) {
						// There is no break, so the last matching line wins. Comparing by
						// finishingMethodID lets a missing method match a missing one.
						if (l.getProduct().getID() == dv.getProduct().getID() && l.getSizeDefinition().getID() == dv.getSizeDefinition().getID()
								&& finishingMethodID(l.getFinishingMethod()) == finishingMethodID(dv.getFinishingMethod())) {
							line = l;
						}
					}
					if (line == null) {
						// No standard line for this product, size and method: the new line starts
						// at standard 0 and carries only variations.
						line = new PackingNoteLine();
						line.setPackingNote(pn);
						line.setProduct(dv.getProduct());
						line.setSizeDefinition(dv.getSizeDefinition());
						line.setFinishingMethod(dv.getFinishingMethod());
						line.setDbFlag('I');
						lines.add(line);
					}
					line.setVariationAmount(line.getVariationAmount() + dv.getAmount());
					// For example, standard 5 with variations -3 and -4 gives a variation of -7
					// and delivers max(0, -2) = 0.
					line.setToBeDeliveredAmount(Math.max(0, line.getStandardAmount() + line.getVariationAmount()));
				}
				pn.setAllPackingNoteLines(lines);
				// The note must be created first so that its id exists before the variations are
				// linked to it.
				pn.setID(pdPackingNote.create(pn));
				// This is stamped even when the lines were cleared at 401, and it blocks later
				// runs for the same date.
				sd.setLastPackingDate(deliveryDate);
				genericStore(sd);
				for (DeliveryVariations dv : dvs) {
					dv.setPackingNote(pn);
					dv.setProcessed(true);
					pdDeliveryVariations.store(dv);
				}
				notes.add(pn);
				if (callbackObject != null) {
					callbackObject.incrementBar();
				}
				// Variations go only on the point's first generated note; later sequences of the
				// point get none.
				dvs = new ArrayList<>();
			}
		}
		return notes;
	}

	public Date loadDrivingDateForMoveStopRouteControl(long routeControlID) throws ServerArchipelException {
		RouteControl rc = genericLoadInfo(routeControlID, RouteControl.class);
		// Returns null when no route control has this id.
		return rc == null ? null : rc.getDrivingDate();
	}

	public void processExtraBagTags(BusinessUnit businessUnit, Object bagTagsPerCustomer) throws ServerArchipelException {
		// The bag tags made per customer during the run (customer -> bag tags) are saved with the
		// stop and date they were planned on.
		if (bagTagsPerCustomer instanceof java.util.Map) {
			for (Object tags : ((java.util.Map<?, ?>) bagTagsPerCustomer).values()) {
				// A map value that is a single tag is wrapped. Every element must be a BagTag, or
				// the cast fails.
				for (Object tag : (tags instanceof java.util.Collection ? (java.util.Collection<?>) tags : List.of(tags))) {
					genericStore((BagTag) tag);
				}
			}
		}
	}

	public void updateProcessedDVNotOnPN(List list) throws ServerArchipelException {
		// Variations handled in the run without landing on a packing note are marked processed, so
		// the next run does not take them again.
		for (Object o : list) {
			// Every element must be a DeliveryVariations, or the cast fails.
			DeliveryVariations dv = (DeliveryVariations) o;
			dv.setProcessed(true);
			pdDeliveryVariations.store(dv);
		}
	}

	/**
	 * Orders delivery variations for processing: negative variations (returns of loans) first, then
	 * positive ones. Within each group, with related loan billing the oldest delivery date comes
	 * first so that loans are settled in the order they were given; otherwise the largest change
	 * comes first.
	 */
	public static class MyProcessDeliveryVariationsComparator implements Comparator<DeliveryVariations> {

		private final boolean hasRelatedLoanBilling;

		public MyProcessDeliveryVariationsComparator(boolean hasRelatedLoanBilling) {
			this.hasRelatedLoanBilling = hasRelatedLoanBilling;
		}

		@Override
		public int compare(DeliveryVariations dv1, DeliveryVariations dv2) {
			// false sorts before true, so negative amounts come first and a zero amount counts
			// with the positives.
			int c = Boolean.compare(dv1.getAmount() >= 0, dv2.getAmount() >= 0);
			if (c != 0) {
				return c;
			}
			// The date applies only when both dates are set; otherwise ordering falls through to
			// the amount.
			if (hasRelatedLoanBilling && dv1.getDeliveryDate() != null && dv2.getDeliveryDate() != null) {
				c = dv1.getDeliveryDate().compareTo(dv2.getDeliveryDate());
				if (c != 0) {
					return c;
				}
			}
			// dv2 is compared first, so larger absolute amounts come first: -5 before -2.
			c = Integer.compare(Math.abs(dv2.getAmount()), Math.abs(dv1.getAmount()));
			// The id tie-break gives a total order, so equal variations keep a stable sequence.
			return c != 0 ? c : Long.compare(dv1.getID(), dv2.getID());
		}
	}
}
