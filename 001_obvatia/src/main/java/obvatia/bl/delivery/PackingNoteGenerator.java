package obvatia.bl.delivery;

import obvatia.bl.plant.BusinessUnit;

import obvatia.bl.customer.DistributionPoint;
import obvatia.callback.CallbackObject;

import java.util.List;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.Stop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * PackingNoteGenerator.
 */
@Service
public class PackingNoteGenerator extends GenericService {

	// generated-members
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

}
