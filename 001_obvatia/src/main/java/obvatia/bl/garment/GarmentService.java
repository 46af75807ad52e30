package obvatia.bl.garment;

import java.util.ArrayList;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.garment.IPDGarmentData;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Garment operations shared by the scanning, delivery, billing and purchasing code: wearers,
 * their inventory, work orders and purchase orders.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class GarmentService extends GenericService {

	private IPDDeliveryHistory pdDeliveryHistory;
	private IPDGarmentData pdGarmentData;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDQualityGrade pdQualityGrade;
	private IPDWearer pdWearer;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearerInventory pdWearerInventory;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;

	/** Approves an internal purchase order on behalf of the current user. */
	public void approveInternalPurchaseOrder(PurchaseOrderHeader purchaseOrderHeader) throws ServerArchipelException {
		// The approval user is stored as an int; the cast keeps only the low 32 bits of the
		// profile id.
		purchaseOrderHeader.setApprovalUser_id((int) getSession().getSysUserProfile().getID());
		// The current moment as a java.sql.Date, which maps to an SQL DATE.
		purchaseOrderHeader.setApprovalDate(new Date(System.currentTimeMillis()));
		pdPurchaseOrderHeader.store(purchaseOrderHeader);
	}

	/** The line of the header for the same product, size and grade; -1 when there is none. */
	public long existsPOL(PurchaseOrderLine line) throws ServerArchipelException {
		// A line without quality grade is looked up with grade -1; header, product and size must
		// be set or this throws NullPointerException.
		return pdGarmentData.findPurchaseOrderLine(line.getPurchaseOrderHeader().getID(), line.getProduct().getID(),
				line.getSizeDefinition().getID(), line.getQualityGrade() == null ? -1 : line.getQualityGrade().getID());
	}

	/** Reserves stock for the work order line (delivery from stock, setting 1 or 2). */
	public void makeReservations(long workOrderLineID, int defaultWorkOrderDeliverFrom) throws ServerArchipelException {
		WorkOrderLine line = new WorkOrderLine(workOrderLineID);
		// The line has to be loaded first, because only then does it give the id of its work
		// order, which is loaded on its own.
		pdWorkOrderLine.load(line);
		WorkOrder workOrder = new WorkOrder(line.getWorkOrder().getID());
		pdWorkOrder.load(workOrder);
		obvatia.bl.Main.getBean(ReserveProductSizeGradeOnStock.class).makeWorkOrderLineReservation(line, workOrder);
	}

	/** Whether a work order of the employment for the product and size is not yet filled or cancelled. */
	public boolean hasOutstandingWorkOrders(long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException {
		return pdGarmentData.countOpenWorkOrderLines(wearerEmploymentID, productID, sizeID) > 0;
	}

	/** Assigns a pool item to a wearer employment for a while (-1: no longer assigned). */
	public void updateTempAssignedWearer(long uniqueItemID, long wearerEmploymentID) throws ServerArchipelException {
		pdGarmentData.updateTempAssignedWearer(uniqueItemID, wearerEmploymentID);
	}

	/** The best grade for new garments. */
	public QualityGrade getQualityGradeForNewGarment() throws ServerArchipelException {
		return pdQualityGrade.getQualityGradeForHighPriority(true, false);
	}

	/** The employment's active inventory line for the product and size, with its ids only; null when none. */
	public WearerInventory getWearerInvMinInfoToIssue(long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException {
		List<WearerInventory> list = pdWearerInventory.getActiveInventories(wearerEmploymentID, productID, sizeID);
		// Only the first active line is returned; with several, which one is first depends on the
		// order the query returns.
		return list.isEmpty() ? null : list.get(0);
	}

	/** Cancels the open replacement work order lines of the inventory line; returns how many. */
	public int cancelReplacementWOForWearerInventory(WearerInventory wearerInventory) throws ServerArchipelException {
		return pdGarmentData.cancelOpenReplacementLines(wearerInventory.getID());
	}

	/**
	 * Stores the wearer (route settlement); when it is made inactive its employments' lockers are
	 * released and, if asked, its inventory lines end on the same date.
	 */
	public void updateWearerAndLockerOnTrans(Wearer wearer, boolean storeWearer, boolean releaseLockers, boolean endInventories,
			boolean storeEmployments) throws ServerArchipelException {
		// The wearer is stored before the date test, so it is stored even when nothing else
		// happens.
		if (storeWearer) {
			pdWearer.store(wearer);
		}
		// Nothing more happens while there is no inactive date or it still lies ahead; a date
		// equal to or before now counts as reached.
		if (wearer.getDateInactive() == null || wearer.getDateInactive().after(new java.util.Date())) {
			return;
		}
		for (WearerEmployment we : pdWearerEmployment.getEmploymentsOfWearer(wearer.getID())) {
			// Cleared on the loaded employment only; it is written back below just when
			// storeEmployments is true.
			if (releaseLockers && we.getLocker() != null) {
				we.setLocker(null);
			}
			if (endInventories) {
				// The inventory lines end at the same instant as the wearer's inactive date.
				pdGarmentData.endInventories(we.getID(), new Timestamp(wearer.getDateInactive().getTime()));
			}
			if (storeEmployments) {
				pdWearerEmployment.store(we);
			}
		}
	}

	/** Deletes the employment and, when asked and it was the last one, the wearer. */
	public void deleteWearerEmploymentAndWearer(long wearerEmploymentID, boolean deleteWearer) throws ServerArchipelException {
		WearerEmployment we = new WearerEmployment(wearerEmploymentID);
		// Loaded before it is removed, because its wearer is needed after the removal; its
		// inventory lines are deleted before the employment itself.
		pdWearerEmployment.load(we);
		pdGarmentData.deleteInventories(wearerEmploymentID);
		pdWearerEmployment.remove(wearerEmploymentID);
		// The wearer is removed only when the lookup made after the removal finds no employment
		// left.
		if (deleteWearer && we.getWearer() != null && pdWearerEmployment.getEmploymentsOfWearer(we.getWearer().getID()).isEmpty()) {
			pdWearer.remove(we.getWearer().getID());
		}
	}

	/** Adds the delivered quantity of a packing note line to the delivery history of its day. */
	public void createOrUpdateDeliveryHistory(Date deliveryDate, Customer customer, Department department, DistributionPoint distributionPoint,
			PackingNoteLine line, ProductListPerCustomer plpc, boolean productActive, int origin) throws ServerArchipelException {
		// -1 stands for no department, distribution point, size or finishing method, both in the
		// lookup and in the links of a new row.
		long departmentID = department == null ? -1 : department.getID();
		long distributionPointID = distributionPoint == null ? -1 : distributionPoint.getID();
		long productID = line.getProduct().getID();
		long sizeID = line.getSizeDefinition() == null ? -1 : line.getSizeDefinition().getID();
		long finishingMethodID = line.getFinishingMethod() == null ? -1 : line.getFinishingMethod().getID();
		long processBUID = getSession().getCurrentBusinessUnit().getID();
		// The product id is passed twice, as product and as parent pack product, with pack
		// indication 1; a new row gets the same values below, so a later call finds that row
		// again.
		DeliveryHistory dh = pdDeliveryHistory.getUnique(customer.getID(), departmentID, distributionPointID, productID, sizeID,
				finishingMethodID, deliveryDate, processBUID, productID, (short) 1);
		// The first delivery for this key and day creates the row; later ones add to it, e.g. 5
		// delivered and then 3 gives 8.
		if (dh == null) {
			dh = new DeliveryHistory();
			dh.setCustomerLink(new CustomerLink(customer.getID()));
			dh.setDepartmentLink(new DepartmentLink(departmentID));
			dh.setDistributionPointLink(new DistributionPointLink(distributionPointID));
			dh.setProductLink(new ProductLink(productID));
			dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
			dh.setFinishingMethod(line.getFinishingMethod());
			dh.setDeliveryDate(deliveryDate);
			// Taken from the session, as in the lookup, so a delivery under another business unit
			// gets its own row.
			dh.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
			dh.setParentPackProductID(productID);
			dh.setPackIndication((short) 1);
			// Records only the packing note line that created the row; lines added later leave it
			// unchanged.
			dh.setPackingNoteLineID(line.getID());
			dh.setAmountDelivered(line.getDeliveredAmount());
			pdDeliveryHistory.create(dh);
		} else {
			dh.setAmountDelivered(dh.getAmountDelivered() + line.getDeliveredAmount());
			pdDeliveryHistory.store(dh);
		}
	}

	/** The flag the program sets by itself for the automatic flag id (FLAG.AUTOMATICFLAG_ID); null when none. */
	public Flag getFlagForAutomaticFlagID(long automaticFlagID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("automaticFlagID", automaticFlagID);
		List<Flag> flags = genericGetAll(sc, Flag.class);
		// When several flags share the automatic flag id, only the first one found is returned.
		return flags.isEmpty() ? null : flags.get(0);
	}

	/** Makes the stock reservations of the work orders' lines again (delivery from stock). */
	public void recalculateReservations(Object unused, ArrayList workOrders, Object unused2) throws ServerArchipelException {
		ReserveProductSizeGradeOnStock reserve = obvatia.bl.Main.getBean(ReserveProductSizeGradeOnStock.class);
		for (Object o : workOrders) {
			// A WorkOrder object passed in is loaded again as well, not used as given.
			WorkOrder wo = o instanceof WorkOrder ? (WorkOrder) o : new WorkOrder(((Number) o).longValue());
			pdWorkOrder.load(wo);
			// The line ids come straight from WORKORDERLINE, and each line is loaded before it is
			// reserved.
			for (long lineID : MappedPD.queryIDs("select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?", wo.getID())) {
				WorkOrderLine line = new WorkOrderLine(lineID);
				pdWorkOrderLine.load(line);
				reserve.makeWorkOrderLineReservation(line, wo, false, true);
			}
		}
	}

}
