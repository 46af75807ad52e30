/*
 * Holds one queued label for a residential item as plain state. It records the item and its
 * client, the business units that handle and invoice it, the layout, printer, station and a text
 * buffer, and what the label charges: amount, price, quantity, the chargeable and preprinted
 * flags, patching, a delivery-note id and an invoice line. Getters return fields as stored and
 * setters overwrite them, with no checks or derived values. It implements IPrintQueue in the same
 * way PrintQueue does.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.pwb.Client;
import obvatia.bl.plant.BusinessUnit;
import java.math.BigDecimal;
import obvatia.bl.billing.InvoiceLine;
import java.sql.Timestamp;import obvatia.bl.PersistentObject;

/**
 * A label of a residential item to print (table PRINTQUEUERESIDENTIALITEM), with its charge.
 */
public class PrintQueueResidentialItem extends PersistentObject implements IPrintQueue {

	/**
	 * Serialization version; changing it breaks the reading of instances serialized under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Client client;
	private BusinessUnit invoicedBusinessUnit;
	private LabelLayout labelLayout;
	private UniqueResidentialItem uniqueResidentialItem;

	private double amount;
	/**
	 * Both chargeable and preprinted are false until set.
	 */
	private boolean chargeable;
	/**
	 * Kept as a bare id rather than an object; it is 0 when never set.
	 */
	private long clientDeliveryNoteID;
	private Timestamp creationDate;
	private InvoiceLine invoiceLine;
	private LabelPrinter labelPrinter;
	private int patching;
	private boolean preprinted;
	/**
	 * Because it is a BigDecimal, the price is null rather than 0 until set, unlike the double
	 * amount.
	 */
	private BigDecimal price;
	private boolean processed;
	private int quantity;
	private String stationNumber;
	/**
	 * Mutable label text; the getter hands out this same builder, so appends made by callers
	 * change the entry.
	 */
	private StringBuilder stringBuilderToPrint;

	public PrintQueueResidentialItem() {
	}

	public PrintQueueResidentialItem(long id) {
		// The id goes to the PersistentObject constructor, unlike PrintQueue, which calls setID.
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public boolean isChargeable() {
		return chargeable;
	}

	public void setChargeable(boolean chargeable) {
		this.chargeable = chargeable;
	}

	public long getClientDeliveryNoteID() {
		return clientDeliveryNoteID;
	}

	public void setClientDeliveryNoteID(long clientDeliveryNoteID) {
		this.clientDeliveryNoteID = clientDeliveryNoteID;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public LabelPrinter getLabelPrinter() {
		return labelPrinter;
	}

	public void setLabelPrinter(LabelPrinter labelPrinter) {
		this.labelPrinter = labelPrinter;
	}

	public int getPatching() {
		return patching;
	}

	public void setPatching(int patching) {
		this.patching = patching;
	}

	public boolean isPreprinted() {
		return preprinted;
	}

	public void setPreprinted(boolean preprinted) {
		this.preprinted = preprinted;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(String stationNumber) {
		this.stationNumber = stationNumber;
	}

	public StringBuilder getStringBuilderToPrint() {
		return stringBuilderToPrint;
	}

	public void setStringBuilderToPrint(StringBuilder stringBuilderToPrint) {
		this.stringBuilderToPrint = stringBuilderToPrint;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}
}
