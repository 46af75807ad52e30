/*
 * Builds the head of a new packing note from a delivery note generation request. It loads the
 * distribution point's related data and fills in the customer, dates, request attributes and the
 * current business unit. It then takes the next note number. Prototype scope gives each injection
 * point its own instance, so the fields set by initialize are not shared.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.PDDeliveryNoteNumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Packing note creator.
 */
@Service
@Scope("prototype")
public class PackingNoteCreator extends GenericService {

	private IPDDistributionPoint pdDistributionPoint;

	private PDDeliveryNoteNumber pdDeliveryNoteNumber;

	private boolean fromBatchDeliveryNote;

	private String dialogCode;

	public PackingNote create(ProxyCallbackProgressListener proxyCallbackProgressListener, DeliveryNoteForDeliveryNoteGeneration deliveryNoteForDeliveryNoteGeneration) throws ServerArchipelException {
		// The head of a new delivery note: customer, distribution and delivery point, date, remark,
		// origin and the next number of the business unit. Its lines are added by the caller.
		PackingNote pn = new PackingNote();
		DistributionPoint dp = new DistributionPoint(deliveryNoteForDeliveryNoteGeneration.getDipID());
		// Fills the distribution point's related data. The department and customer below are read
		// from it, so this call must come before them.
		pdDistributionPoint.loadRelatedInfo(dp);
		pn.setDistributionPoint(dp);
		pn.setDepartment(dp.getDepartment());
		// If the department or its customer is missing after loading, the note gets a bare
		// Customer built from the request's customer id.
		pn.setCustomer(dp.getDepartment() != null && dp.getDepartment().getCustomer() != null ? dp.getDepartment().getCustomer()
				: new Customer(deliveryNoteForDeliveryNoteGeneration.getCustomerID()));
		// An id of zero or less means none, and the delivery point then stays null. The employee
		// is handled the same way.
		if (deliveryNoteForDeliveryNoteGeneration.getDelPointID() > 0) {
			pn.setDeliveryPoint(new DeliveryPoint(deliveryNoteForDeliveryNoteGeneration.getDelPointID()));
		}
		pn.setDeliveryDate(deliveryNoteForDeliveryNoteGeneration.getDeliveryDate());
		// The production date is the current moment as a java.sql.Date.
		pn.setProductionDate(new Date(System.currentTimeMillis()));
		pn.setPlantDepartment(deliveryNoteForDeliveryNoteGeneration.getPlantDepartment());
		pn.setTransportArticle(deliveryNoteForDeliveryNoteGeneration.getTa());
		pn.setStatus(deliveryNoteForDeliveryNoteGeneration.getStatus());
		pn.setOrigin(deliveryNoteForDeliveryNoteGeneration.getPackingNoteOrigin());
		pn.setRemark(deliveryNoteForDeliveryNoteGeneration.getPnRemark());
		if (deliveryNoteForDeliveryNoteGeneration.getEmployeeID() > 0) {
			pn.setEmployee(new Employee(deliveryNoteForDeliveryNoteGeneration.getEmployeeID()));
		}
		// The session's current business unit is used as both the process and the invoice unit.
		BusinessUnit bu = getSession().getCurrentBusinessUnit();
		pn.setProcessBU(bu);
		pn.setInvoiceBU(bu);
		// The long from next is narrowed to int, keeping only its low 32 bits.
		pn.setNoteNumber((int) pdDeliveryNoteNumber.next(bu));
		// The listener is optional, and each created note advances the bar by one step.
		if (proxyCallbackProgressListener != null) {
			proxyCallbackProgressListener.incrementBar();
		}
		return pn;
	}

	/**
	 * Stores the two values for this instance. The create method does not read them.
	 */
	public void initialize(boolean fromBatchDeliveryNote, String dialogCode) {
		this.fromBatchDeliveryNote = fromBatchDeliveryNote;
		this.dialogCode = dialogCode;
	}

}
