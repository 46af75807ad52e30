package obvatia.bl.delivery;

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

	public PackingNote calculateRouteOnPackingNote(PackingNote packingNote) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void checkForNegativeCircInventory(Date date, boolean value, PackingNoteLine packingNoteLine, ProductListPerCustomer productListPerCustomer, long value2) throws ServerArchipelException {
		// TODO
	}

	public int cleanUpDeliveryVariationsSchedulledProcess(long value, long value2, long value3, long value4, int value5, int value6, int value7, int value8, int value9, int value10, int value11, int value12, int value13, boolean value14, boolean value15, boolean value16, boolean value17, boolean value18, boolean value19, boolean value20, boolean value21, boolean value22, boolean value23, int value24, boolean value25, boolean value26, boolean value27) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl) throws ServerArchipelException {
		// All straight-even-return deliveries and pick-ups of the route control, any stop and product.
		return Main.getBean(StraightEvenReturnProcessing.class).getAllDeliveriesAndPickUps(routeControl, -1, -1, true, true, false, null);
	}

	public Date getNeededDateForWOrkOrderGeneration(long value, long value2, long value3, int value4, boolean value5, long value6, int value7) throws ServerArchipelException {
		// TODO
		return null;
	}

	public Status getStatus(String text, String text2) throws ServerArchipelException {
		return new Status(AppServer.getInstance().getStatusID(text, text2, getSession().getLocale()));
	}

	public Status getStatusWithinTrans(String text, String text2) throws ServerArchipelException {
		return getStatus(text, text2);
	}

	public boolean isSupervisorApprovalRequired(Department department, Customer customer, long value) throws ServerArchipelException {
		// TODO
		return false;
	}

	public void processDeliveriesAndPickUps(RouteControl routeControl, List list) throws ServerArchipelException {
		Main.getBean(StraightEvenReturnProcessing.class).updateAllDeliveriesAndPickUps(routeControl, list, true);
	}

	public void processDeliveryNote(CallbackObject callbackObject, PackingNote packingNote, Plant plant, boolean value2, boolean value3) throws ServerArchipelException {
		// Prices the note, books stock and histories: the delivery-note processing of the plant.
		PackingNoteProcessor processor = Main.getBean(PackingNoteProcessor.class);
		processor.initialize(false, null);
		processor.process(packingNote.getID(), plant, value2, value3);
	}

	public void processScheduledGenerateGarmentDeliveryNotesFromDeliveryScans(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, Object value) throws ServerArchipelException {
		// TODO
	}

	public void processWeighingTicketWithinTrans(WeighingTicket weighingTicket) throws ServerArchipelException {
		// TODO
	}

}
