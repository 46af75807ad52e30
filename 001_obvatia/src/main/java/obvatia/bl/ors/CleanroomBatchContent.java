/*
 * One scanned item inside a cleanroom batch. It links to the batch and to the batch customer, and
 * it holds the customer container, the product weight, the unique item, the scanning workstation
 * and the in-scan and out-scan records.
 */
package obvatia.bl.ors;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.PersistentObject;

/**
 * CleanroomBatchContent business object.
 */
public class CleanroomBatchContent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CleanroomBatchContent() {
	}

	public CleanroomBatchContent(long id) {
		super(id);
	}

	/**
	 * The row keeps both the batch customer and the batch, while CleanroomBatchCustomer has its
	 * own batch link; nothing in this class makes the two agree.
	 */
	private CleanroomBatchCustomer cleanroomBatchCustomer;
	private CleanroomBatch cleanroomBatch;
	private String customerContainer;
	/**
	 * The in-scan record is typed as Object while the out-scan record is a Scan, so callers must
	 * cast whatever they stored here.
	 */
	private Object inscanRecord;
	/**
	 * A double that defaults to 0; no unit or range is enforced here.
	 */
	private double productWeight;

	public CleanroomBatchCustomer getCleanroomBatchCustomer() {
		return cleanroomBatchCustomer;
	}

	public void setCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer) {
		this.cleanroomBatchCustomer = cleanroomBatchCustomer;
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public String getCustomerContainer() {
		return customerContainer;
	}

	public void setCustomerContainer(String customerContainer) {
		this.customerContainer = customerContainer;
	}

	public Object getInscanRecord() {
		return inscanRecord;
	}

	public void setInscanRecord(Object inscanRecord) {
		this.inscanRecord = inscanRecord;
	}

	public double getProductWeight() {
		return productWeight;
	}

	public void setProductWeight(double productWeight) {
		this.productWeight = productWeight;
	}

	private Scan outscanRecord;
	/**
	 * Each content row refers to one UniqueItemPool entry; the reference may be null until set.
	 */
	private UniqueItemPool uniqueItem;

	public Scan getOutscanRecord() {
		return outscanRecord;
	}

	public void setOutscanRecord(Scan outscanRecord) {
		this.outscanRecord = outscanRecord;
	}

	public UniqueItemPool getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItemPool uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	/**
	 * The workstation where the item was scanned; it stays null until it is set.
	 */
	private Workstation scanningWorkstation;

	public Workstation getScanningWorkstation() {
		return scanningWorkstation;
	}

	public void setScanningWorkstation(Workstation scanningWorkstation) {
		this.scanningWorkstation = scanningWorkstation;
	}

}
