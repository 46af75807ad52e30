package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.stereotype.Service;

/**
 * Packing note generator.
 */
@Service
public class PackingNoteGenerator extends GenericService {

	private IPDStop pdStop;

	private IPDDeliveryVariations pdDeliveryVariations;

	private List<Object> dvToBeUpdated = new ArrayList<>();
	private boolean generatePrePackingNotes;
	public void checkAndDeleteStopIfNoPN(Stop stop) throws ServerArchipelException {
		// A stop made for the run that got no packing note is not driven: it is removed again.
		if (stop != null && stop.getID() > 0 && !pdStop.existsPackingnoteForStopID(stop.getID())) {
			pdStop.remove(stop.getID());
		}
	}

	public void createNewRouteControl(Route route, Date date, Object value, int value2, boolean value3) throws ServerArchipelException {
		// TODO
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
			loan.setAmount(-deliveryVariations.getAmount());
		}
		return loan;
	}

	public List<Object> getDvToBeUpdated() {
		return dvToBeUpdated;
	}

	public void processCustomerTransactionally(ProxyCallbackProgressListener proxyCallbackProgressListener, DTOProcessCustomerTransactionally dTOProcessCustomerTransactionally) throws ServerArchipelException {
		// TODO
	}

	public void setDvToBeUpdated(List<Object> list) {
		this.dvToBeUpdated = list;
	}

	public void setGeneratePrePackingNotes(boolean value) {
		this.generatePrePackingNotes = value;
	}

	public ArrayList<PackingNote> generatePackingNotes(CallbackObject callbackObject, ArrayList<DistributionPoint> distributionPoints, Date deliveryDate, Date packingDate, java.util.Date packingTime, String dialogCode, int updateDelDateContract, Date selectDeliveryDate, long responsibleBU, long period, String fromCode, String toCode, String byCode, String toByCode, boolean onlyChanged) throws ServerArchipelException {
		// TODO
		return null;
	}

	public Date loadDrivingDateForMoveStopRouteControl(long value) throws ServerArchipelException {
		RouteControl rc = genericLoadInfo(value, RouteControl.class);
		return rc == null ? null : rc.getDrivingDate();
	}

	public void processExtraBagTags(BusinessUnit businessUnit, Object value) throws ServerArchipelException {
		// TODO
	}

	public void updateProcessedDVNotOnPN(List list) throws ServerArchipelException {
		// Variations handled in the run without landing on a packing note are marked processed, so
		// the next run does not take them again.
		for (Object o : list) {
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
			int c = Boolean.compare(dv1.getAmount() >= 0, dv2.getAmount() >= 0);
			if (c != 0) {
				return c;
			}
			if (hasRelatedLoanBilling && dv1.getDeliveryDate() != null && dv2.getDeliveryDate() != null) {
				c = dv1.getDeliveryDate().compareTo(dv2.getDeliveryDate());
				if (c != 0) {
					return c;
				}
			}
			c = Integer.compare(Math.abs(dv2.getAmount()), Math.abs(dv1.getAmount()));
			return c != 0 ? c : Long.compare(dv1.getID(), dv2.getID());
		}
	}
}
