/*
 * Persistable settings of a customer's garment dispenser: the owning customer, two pool flags, a
 * temporary-assignment flag, and import settings such as the ID code length, a reason code and two
 * import switches. Every member is a plain field whose setter stores the value unchecked.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * CustomerGarmentDispenser business object.
 */
public class CustomerGarmentDispenser extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * generalPool and relatedPool are separate booleans; nothing here stops both being true or
	 * both false, so callers decide how the two combine.
	 */
	private boolean generalPool;
	private boolean relatedPool;

	public CustomerGarmentDispenser() {
	}

	public CustomerGarmentDispenser(long id) {
		super(id);
	}

	private obvatia.bl.customer.Customer customer;
	private boolean tempAssignPoolItems;
	/**
	 * Starts at 0 until set; the setter accepts any int, negatives included.
	 */
	private int importIDCodeLength;
	private int interfaceI;

	public int getImportIDCodeLength() {
		return importIDCodeLength;
	}

	public void setImportIDCodeLength(int importIDCodeLength) {
		this.importIDCodeLength = importIDCodeLength;
	}

	public int getInterfaceI() {
		return interfaceI;
	}

	public void setInterfaceI(int interfaceI) {
		this.interfaceI = interfaceI;
	}

	/**
	 * Null until set, so callers reading it must handle a missing reason code.
	 */
	private ReasonCode importReasonCode;
	private boolean importGarmTrans;
	private boolean importWearerTrans;

	public ReasonCode getImportReasonCode() {
		return importReasonCode;
	}

	public void setImportReasonCode(ReasonCode importReasonCode) {
		this.importReasonCode = importReasonCode;
	}

	public boolean isImportGarmTrans() {
		return importGarmTrans;
	}

	public void setImportGarmTrans(boolean importGarmTrans) {
		this.importGarmTrans = importGarmTrans;
	}

	public boolean isImportWearerTrans() {
		return importWearerTrans;
	}

	public void setImportWearerTrans(boolean importWearerTrans) {
		this.importWearerTrans = importWearerTrans;
	}

	public obvatia.bl.customer.Customer getCustomer() {
		return customer;
	}

	public void setCustomer(obvatia.bl.customer.Customer customer) {
		this.customer = customer;
	}

	/** Whether pool items the dispenser issues are assigned to the wearer until they come back. */
	public boolean isTempAssignPoolItems() {
		return tempAssignPoolItems;
	}

	public void setTempAssignPoolItems(boolean tempAssignPoolItems) {
		this.tempAssignPoolItems = tempAssignPoolItems;
	}

	public boolean isGeneralPool() {
		return generalPool;
	}

	public void setGeneralPool(boolean generalPool) {
		this.generalPool = generalPool;
	}

	public boolean isRelatedPool() {
		return relatedPool;
	}

	public void setRelatedPool(boolean relatedPool) {
		this.relatedPool = relatedPool;
	}

}
