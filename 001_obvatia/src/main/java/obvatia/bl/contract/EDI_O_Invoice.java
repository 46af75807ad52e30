/*
 * Holds one invoice exported to a customer by EDI as a persistent record of shipment, carrier,
 * contract, supplier and order fields. Each field has a setter and no getter in this class, so
 * values are written one by one after construction and no method here reads them back. Any setter
 * left uncalled keeps the Java default: null for text, 0 for numbers.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * EDI invoice exported to a customer.
 */
public class EDI_O_Invoice extends PersistentObject {

	/**
	 * Creates a record without an id, with every field at its default, to be filled through the
	 * setters.
	 */
	public EDI_O_Invoice() {
	}

	/**
	 * Passes the id to PersistentObject; the fields still start at their defaults and are not
	 * loaded here.
	 */
	public EDI_O_Invoice(long id) {
		super(id);
	}

	/**
	 * Identifiers such as carrier, contract and order numbers are kept as text, so leading zeros
	 * and letters survive; no setter checks length or format.
	 */
	private String billofLadingNumber;
	private String carrierId;
	private String carrierInvoiceNumber;
	private int contractLineNumber;
	private String contractNumber;
	private String fedstripNumber;
	/**
	 * Amounts, quantities and tax are doubles, so decimal values are not held exactly; the
	 * shipment freight alone is an int.
	 */
	private double invoiceAmount;
	private long invoiceNumber;
	private double invoiceQuantity;
	private String itemSerialNumber;
	private String propertyControlNo;
	/**
	 * recordTypeID and transactionSetID are plain ints with no range check; any value is stored as
	 * given.
	 */
	private int recordTypeID;
	/**
	 * The ship date is a plain long, not a date type; this class fixes no unit for it.
	 */
	private long shipDate;
	private String shipmentCity;
	private int shipmentFreight;
	private long shipmentID;
	private double shipmentQuantity;
	private double shipmentTax;
	private String shipmentZipCode;
	private int supplierId;
	private String supplierOrderNumber;
	private String trackingNumber;
	private int transactionSetID;
	private String transactionStatus;
	private String unitOfMeasure;
	private String uspsOrderLine;
	private String uspsOrderNumber;

	public void setBillofLadingNumber(String billofLadingNumber) {
		this.billofLadingNumber = billofLadingNumber;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public void setCarrierInvoiceNumber(String carrierInvoiceNumber) {
		this.carrierInvoiceNumber = carrierInvoiceNumber;
	}

	public void setContractLineNumber(int contractLineNumber) {
		this.contractLineNumber = contractLineNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public void setFedstripNumber(String fedstripNumber) {
		this.fedstripNumber = fedstripNumber;
	}

	public void setInvoiceAmount(double invoiceAmount) {
		this.invoiceAmount = invoiceAmount;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setInvoiceQuantity(double invoiceQuantity) {
		this.invoiceQuantity = invoiceQuantity;
	}

	public void setItemSerialNumber(String itemSerialNumber) {
		this.itemSerialNumber = itemSerialNumber;
	}

	public void setPropertyControlNo(String propertyControlNo) {
		this.propertyControlNo = propertyControlNo;
	}

	public void setRecordTypeID(int recordTypeID) {
		this.recordTypeID = recordTypeID;
	}

	public void setShipDate(long shipDate) {
		this.shipDate = shipDate;
	}

	public void setShipmentCity(String shipmentCity) {
		this.shipmentCity = shipmentCity;
	}

	public void setShipmentFreight(int shipmentFreight) {
		this.shipmentFreight = shipmentFreight;
	}

	public void setShipmentID(long shipmentID) {
		this.shipmentID = shipmentID;
	}

	public void setShipmentQuantity(double shipmentQuantity) {
		this.shipmentQuantity = shipmentQuantity;
	}

	public void setShipmentTax(double shipmentTax) {
		this.shipmentTax = shipmentTax;
	}

	public void setShipmentZipCode(String shipmentZipCode) {
		this.shipmentZipCode = shipmentZipCode;
	}

	public void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

	public void setSupplierOrderNumber(String supplierOrderNumber) {
		this.supplierOrderNumber = supplierOrderNumber;
	}

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public void setTransactionSetID(int transactionSetID) {
		this.transactionSetID = transactionSetID;
	}

	public void setTransactionStatus(String transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public void setUspsOrderLine(String uspsOrderLine) {
		this.uspsOrderLine = uspsOrderLine;
	}

	public void setUspsOrderNumber(String uspsOrderNumber) {
		this.uspsOrderNumber = uspsOrderNumber;
	}
}
