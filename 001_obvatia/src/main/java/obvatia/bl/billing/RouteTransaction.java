/*
 * Carries one route transaction as a persistent object. It links to a route control, stop,
 * customer, invoice, wearer and type, and it holds generic number, string, double and date slots
 * plus approval and processing state with who and when. Every member is a plain field with a
 * getter and setter; only setNumberValue7 and setNumberValue8 convert their input, mapping a null
 * Long to 0. The one-off order processing reads getCustomerLink and getID from it, and records
 * processed or error through the data layer by ID rather than through setProcessStatus.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;

/**
 * Business object RouteTransaction.
 */
public class RouteTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * approvalStatus and processStatus are bare ints with no range check, and each reads 0 until
	 * it is set.
	 */
	private int approvalStatus;
	private long creationSystemUserID;
	/**
	 * The one-off order processing builds a Customer from this link's ID, so any transaction that
	 * reaches it needs a non-null link.
	 */
	private CustomerLink customerLink;
	private LocalDateTime dateValue1;
	private LocalDateTime dateValue2;
	/**
	 * A long stored separately from the inherited ID; the two are independent values.
	 */
	private long deviceTransaction_ID;
	/**
	 * The generic slots numberValueN, stringValueN, doubleValueN and dateValueN carry no meaning
	 * in this class; the code that fills them decides what each slot holds. The number slots have
	 * gaps, for example there is no numberValue9, 12, 13 or 14.
	 */
	private double doubleValue1;
	private double doubleValue2;
	private double doubleValue3;
	/**
	 * invoiceHeader and invoiceLine are kept as two separate references; nothing here checks that
	 * the line belongs to the header.
	 */
	private InvoiceHeader invoiceHeader;
	private InvoiceLine invoiceLine;
	/**
	 * Refers to another object of this same type, and is null unless it is set.
	 */
	private RouteTransaction masterRouteTransaction;
	private EmblemTemplate newEmblemTemplate;
	private long numberValue1;
	private long numberValue10;
	private long numberValue11;
	private long numberValue2;
	private long numberValue3;
	private long numberValue4;
	private long numberValue5;
	private long numberValue6;
	private long numberValue7;
	private long numberValue8;
	/**
	 * The moments here are LocalDateTime values without a zone, unlike the Timestamp fields of
	 * RouteControl.
	 */
	private LocalDateTime pdaCreationTimestamp;
	private int processStatus;
	private ReasonCode reasonCode;
	/**
	 * Holds a RouteControl object by reference, so changes made to that object elsewhere are also
	 * seen through this getter.
	 */
	private RouteControl routeControl;
	private RouteTransactionType routeTransactionType;
	private Stop stop;
	private String stringValue1;
	private String stringValue10;
	private String stringValue2;
	private String stringValue3;
	private String stringValue6;
	private String stringValue7;
	private String stringValue9;
	private Wearer wearer;
	/**
	 * wearer and wearerInventory are independent references; setting one does not fill the other.
	 */
	private WearerInventory wearerInventory;
	private long workOrderNumber;
	private LocalDateTime approvalTimestamp;
	private long approvedBySystemUserID;
	private LocalDateTime importedTimestamp;
	/**
	 * mobileDevice and deviceTransaction_ID are stored separately and are not checked against each
	 * other.
	 */
	private MobileDevice mobileDevice;
	private long numberValue15;
	/**
	 * plpc and oldPlpc are separate references of the same type; setting one never changes the
	 * other.
	 */
	private ProductListPerCustomer plpc;
	/**
	 * The one-off processing passes its error text to the data layer by ID and does not set this
	 * field on the object.
	 */
	private String processErrorMessage;
	private LocalDateTime processedTimestamp;

	public RouteTransaction() {
	}

	/**
	 * Sets only the inherited ID and keeps every other field at its default; for example,
	 * numberValue7 reads 0 and customerLink is null.
	 */
	public RouteTransaction(long id) {
		setID(id);
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public void setCreationSystemUserID(long creationSystemUserID) {
		this.creationSystemUserID = creationSystemUserID;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public LocalDateTime getDateValue1() {
		return dateValue1;
	}

	public void setDateValue1(LocalDateTime dateValue1) {
		this.dateValue1 = dateValue1;
	}

	public LocalDateTime getDateValue2() {
		return dateValue2;
	}

	public void setDateValue2(LocalDateTime dateValue2) {
		this.dateValue2 = dateValue2;
	}

	public long getDeviceTransaction_ID() {
		return deviceTransaction_ID;
	}

	public void setDeviceTransaction_ID(long deviceTransaction_ID) {
		this.deviceTransaction_ID = deviceTransaction_ID;
	}

	public double getDoubleValue1() {
		return doubleValue1;
	}

	public void setDoubleValue1(double doubleValue1) {
		// The doubleValue slots hold binary floating-point values and default to 0.0.
		this.doubleValue1 = doubleValue1;
	}

	public double getDoubleValue2() {
		return doubleValue2;
	}

	public void setDoubleValue2(double doubleValue2) {
		this.doubleValue2 = doubleValue2;
	}

	public double getDoubleValue3() {
		return doubleValue3;
	}

	public void setDoubleValue3(double doubleValue3) {
		this.doubleValue3 = doubleValue3;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public RouteTransaction getMasterRouteTransaction() {
		return masterRouteTransaction;
	}

	public void setMasterRouteTransaction(RouteTransaction masterRouteTransaction) {
		// Stores the reference as given; passing null clears the link.
		this.masterRouteTransaction = masterRouteTransaction;
	}

	public EmblemTemplate getNewEmblemTemplate() {
		return newEmblemTemplate;
	}

	public void setNewEmblemTemplate(EmblemTemplate newEmblemTemplate) {
		this.newEmblemTemplate = newEmblemTemplate;
	}

	public long getNumberValue1() {
		return numberValue1;
	}

	public void setNumberValue1(long numberValue1) {
		this.numberValue1 = numberValue1;
	}

	public long getNumberValue10() {
		return numberValue10;
	}

	public void setNumberValue10(long numberValue10) {
		this.numberValue10 = numberValue10;
	}

	public long getNumberValue11() {
		return numberValue11;
	}

	public void setNumberValue11(long numberValue11) {
		this.numberValue11 = numberValue11;
	}

	public long getNumberValue2() {
		return numberValue2;
	}

	public void setNumberValue2(long numberValue2) {
		this.numberValue2 = numberValue2;
	}

	public long getNumberValue3() {
		return numberValue3;
	}

	public void setNumberValue3(long numberValue3) {
		this.numberValue3 = numberValue3;
	}

	public long getNumberValue4() {
		return numberValue4;
	}

	public void setNumberValue4(long numberValue4) {
		this.numberValue4 = numberValue4;
	}

	public long getNumberValue5() {
		return numberValue5;
	}

	public void setNumberValue5(long numberValue5) {
		this.numberValue5 = numberValue5;
	}

	public long getNumberValue6() {
		return numberValue6;
	}

	public void setNumberValue6(long numberValue6) {
		this.numberValue6 = numberValue6;
	}

	public long getNumberValue7() {
		return numberValue7;
	}

	/** The device sends no value (null) for a mat it did not identify; it is stored as 0, as any number not set. */
	public void setNumberValue7(Long numberValue7) {
		this.numberValue7 = numberValue7 == null ? 0 : numberValue7;
	}

	/**
	 * Returns a primitive long while the setter takes a Long, so this getter never yields null.
	 */
	public long getNumberValue8() {
		return numberValue8;
	}

	/**
	 * Uses the same mapping as setNumberValue7: null becomes 0 and any other value is unboxed. So
	 * setNumberValue8(null) and setNumberValue8(0L) both leave 0, and the getter cannot tell them
	 * apart.
	 */
	public void setNumberValue8(Long numberValue8) {
		this.numberValue8 = numberValue8 == null ? 0 : numberValue8;
	}

	public LocalDateTime getPdaCreationTimestamp() {
		return pdaCreationTimestamp;
	}

	public void setPdaCreationTimestamp(LocalDateTime pdaCreationTimestamp) {
		this.pdaCreationTimestamp = pdaCreationTimestamp;
	}

	public int getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(int processStatus) {
		// processStatus is only the in-memory value here, and it changes only when this setter is
		// called.
		this.processStatus = processStatus;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public RouteTransactionType getRouteTransactionType() {
		return routeTransactionType;
	}

	/**
	 * Holds the type object itself; its approveManually_YN flag is read through the type and is
	 * not copied into this object.
	 */
	public void setRouteTransactionType(RouteTransactionType routeTransactionType) {
		this.routeTransactionType = routeTransactionType;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public String getStringValue1() {
		return stringValue1;
	}

	/**
	 * The string slots accept null and empty text alike and store whatever is passed.
	 */
	public void setStringValue1(String stringValue1) {
		this.stringValue1 = stringValue1;
	}

	public String getStringValue10() {
		return stringValue10;
	}

	public void setStringValue10(String stringValue10) {
		this.stringValue10 = stringValue10;
	}

	public String getStringValue2() {
		return stringValue2;
	}

	public void setStringValue2(String stringValue2) {
		this.stringValue2 = stringValue2;
	}

	public String getStringValue3() {
		return stringValue3;
	}

	public void setStringValue3(String stringValue3) {
		this.stringValue3 = stringValue3;
	}

	public String getStringValue6() {
		return stringValue6;
	}

	public void setStringValue6(String stringValue6) {
		this.stringValue6 = stringValue6;
	}

	public String getStringValue7() {
		return stringValue7;
	}

	public void setStringValue7(String stringValue7) {
		this.stringValue7 = stringValue7;
	}

	public String getStringValue9() {
		return stringValue9;
	}

	public void setStringValue9(String stringValue9) {
		this.stringValue9 = stringValue9;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	/**
	 * workOrderNumber is a primitive long, so an unset number reads 0.
	 */
	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public LocalDateTime getApprovalTimestamp() {
		return approvalTimestamp;
	}

	public void setApprovalTimestamp(LocalDateTime approvalTimestamp) {
		this.approvalTimestamp = approvalTimestamp;
	}

	public long getApprovedBySystemUserID() {
		return approvedBySystemUserID;
	}

	/**
	 * approvedBySystemUserID and creationSystemUserID read 0 until they are set, and
	 * approvalTimestamp is null until it is set.
	 */
	public void setApprovedBySystemUserID(long approvedBySystemUserID) {
		this.approvedBySystemUserID = approvedBySystemUserID;
	}

	public LocalDateTime getImportedTimestamp() {
		return importedTimestamp;
	}

	public void setImportedTimestamp(LocalDateTime importedTimestamp) {
		this.importedTimestamp = importedTimestamp;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public long getNumberValue15() {
		return numberValue15;
	}

	public void setNumberValue15(long numberValue15) {
		this.numberValue15 = numberValue15;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public String getProcessErrorMessage() {
		return processErrorMessage;
	}

	public void setProcessErrorMessage(String processErrorMessage) {
		this.processErrorMessage = processErrorMessage;
	}

	public LocalDateTime getProcessedTimestamp() {
		return processedTimestamp;
	}

	public void setProcessedTimestamp(LocalDateTime processedTimestamp) {
		this.processedTimestamp = processedTimestamp;
	}

	/**
	 * The fields declared after the accessors above behave like the rest: they are stored and
	 * returned unchanged.
	 */
	private long numberValue16;
	/**
	 * processedBySystemUserID reads 0 if it was never set.
	 */
	private long processedBySystemUserID;
	private String stringValue4;
	private String stringValue5;
	private String stringValue8;
	private ProductListPerCustomer oldPlpc;

	public long getNumberValue16() {
		return numberValue16;
	}

	public void setNumberValue16(long numberValue16) {
		this.numberValue16 = numberValue16;
	}

	public long getProcessedBySystemUserID() {
		return processedBySystemUserID;
	}

	public void setProcessedBySystemUserID(long processedBySystemUserID) {
		this.processedBySystemUserID = processedBySystemUserID;
	}

	public String getStringValue4() {
		return stringValue4;
	}

	public void setStringValue4(String stringValue4) {
		this.stringValue4 = stringValue4;
	}

	public String getStringValue5() {
		return stringValue5;
	}

	public void setStringValue5(String stringValue5) {
		this.stringValue5 = stringValue5;
	}

	public String getStringValue8() {
		return stringValue8;
	}

	public void setStringValue8(String stringValue8) {
		this.stringValue8 = stringValue8;
	}

	public ProductListPerCustomer getOldPlpc() {
		return oldPlpc;
	}

	public void setOldPlpc(ProductListPerCustomer oldPlpc) {
		this.oldPlpc = oldPlpc;
	}
}
