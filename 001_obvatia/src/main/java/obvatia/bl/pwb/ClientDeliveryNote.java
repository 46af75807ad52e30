/*
 * Holds a delivery note for a client: the batch and client it belongs to, its delivery date and
 * note number, the business unit that processed it, and the invoice line it is billed on. It also
 * holds a name with street, zip code, city and state. The address is kept as separate strings on
 * the note rather than as an Address object, so it keeps whatever was set on the note.
 */
package obvatia.bl.pwb;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object: client delivery note.
 */
public class ClientDeliveryNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Batch batch;
	private Client client;
	private Date deliveryDate;
	/**
	 * An int with no uniqueness or range check here.
	 */
	private int noteNumber;
	private BusinessUnit processBU;
	private String city;
	/**
	 * Starts null; ClientDeliveryNoteLine holds its own invoice line reference as well.
	 */
	private InvoiceLine invoiceLine;
	private String name;
	private String state;
	private String street;
	private String zipCode;

	public ClientDeliveryNote() {
	}

	public ClientDeliveryNote(long id) {
		super(id);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public int getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(int noteNumber) {
		this.noteNumber = noteNumber;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

}
