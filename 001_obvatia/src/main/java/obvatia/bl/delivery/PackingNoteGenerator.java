package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.stereotype.Service;

/**
 * Packing note generator.
 */
@Service
public class PackingNoteGenerator extends GenericService {

	private List<Object> dvToBeUpdated = new ArrayList<>();
	private boolean generatePrePackingNotes;
	public void checkAndDeleteStopIfNoPN(Stop stop) throws ServerArchipelException {
		// TODO
	}

	public void createNewRouteControl(Route route, Date date, Object value, int value2, boolean value3) throws ServerArchipelException {
		// TODO
	}

	public DeliveryVariations fillDeliveryVariationsForTemporaryLoan(DeliveryVariations deliveryVariations) throws ServerArchipelException {
		// TODO
		return null;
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
		// TODO
		return null;
	}

	public void processExtraBagTags(BusinessUnit businessUnit, Object value) throws ServerArchipelException {
		// TODO
	}

	public void updateProcessedDVNotOnPN(List list) throws ServerArchipelException {
		// TODO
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
