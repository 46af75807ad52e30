/*
 * Carries what the per-customer invoice generator needs for one invoice: who is invoiced, the
 * period and invoice date, and the business unit. It also holds the route, stop and delivery note
 * details of other kinds of invoice. The periodical and turnover generators in this package fill
 * only the customer, the start and end dates, the invoice date and the business unit. For them the
 * other fields keep their defaults of null, 0, false or an empty list. Every getter returns the
 * held reference and every setter stores the given one, with no copy or check.
 */
package obvatia.bl.invgen;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;

/**
 * The parameters of the invoice of one customer (or client): the customer, the period, the route
 * control and stop of a direct invoice, the delivery notes of a sales order invoice.
 */
public class InvoiceParametersForCustomerDTO implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Client client;
	private ClientContactPerson clientContactPerson;
	private int clientInvoiceType;
	private Cluster cluster;
	private Customer customer;
	/**
	 * Starts empty so a caller can read or add to it without a null check, though setDeliveryNotes
	 * can still put null here.
	 */
	private ArrayList<PackingNote> deliveryNotes = new ArrayList<>();
	/**
	 * The IDs of delivery notes; nothing here keeps this list in step with deliveryNotes.
	 */
	private ArrayList<Long> deliveryNotesIDs = new ArrayList<>();
	/**
	 * The periodical generator sets start and end from its parameters, and the turnover forecast
	 * sets the Monday and Sunday that bound its weeks.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * The periodical run sets the given invoice date or, when none is given, the period end; the
	 * forecast always sets the period end.
	 */
	private Date invoiceDate;
	private String extraName1;
	private String extraName2;
	private BusinessUnit invoiceBU;
	/**
	 * Stays 0 unless set, and neither generator in this package sets it.
	 */
	private int invoiceType;
	private Route route;
	private RouteControl routeControl;
	private RouteStop routeStop;
	private Stop stop;
	/**
	 * All flags default to false, and the generators in this package set none of them.
	 */
	private boolean differentInvoiceFromSalesFromRSC;
	private boolean generateRevenueInvoices;
	private boolean sampleInvoice;
	private boolean direct;
	private boolean fromDeliveryNote;
	/** Deliveries of the customer in the period, and whether free of charge deliveries are checked. */
	private int noOfDeliveries;
	private boolean checkFreeOfCharge;
	/**
	 * Null until setInvoiceLineRentInvoiceEntities is called, and the generators in this package
	 * do not call it.
	 */
	private InvoiceLineRentInvoiceEntities invoiceLineRentInvoiceEntities;

	public Client getClient()
	{
		return client;
	}

	public void setClient(Client client)
	{
		this.client = client;
	}

	public ClientContactPerson getClientContactPerson()
	{
		return clientContactPerson;
	}

	public void setClientContactPerson(ClientContactPerson clientContactPerson)
	{
		this.clientContactPerson = clientContactPerson;
	}

	public int getClientInvoiceType()
	{
		return clientInvoiceType;
	}

	public void setClientInvoiceType(int clientInvoiceType)
	{
		this.clientInvoiceType = clientInvoiceType;
	}

	public Cluster getCluster()
	{
		return cluster;
	}

	public void setCluster(Cluster cluster)
	{
		this.cluster = cluster;
	}

	public Customer getCustomer()
	{
		return customer;
	}

	public void setCustomer(Customer customer)
	{
		this.customer = customer;
	}

	public ArrayList<PackingNote> getDeliveryNotes()
	{
		// Returns the list itself, so adding to it changes this object.
		return deliveryNotes;
	}

	public void setDeliveryNotes(ArrayList<PackingNote> deliveryNotes)
	{
		// Replaces the list reference; after passing null, getDeliveryNotes returns null.
		this.deliveryNotes = deliveryNotes;
	}

	public ArrayList<Long> getDeliveryNotesIDs()
	{
		return deliveryNotesIDs;
	}

	public void setDeliveryNotesIDs(ArrayList<Long> deliveryNotesIDs)
	{
		this.deliveryNotesIDs = deliveryNotesIDs;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public Date getInvoiceDate()
	{
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate)
	{
		this.invoiceDate = invoiceDate;
	}

	public String getExtraName1()
	{
		return extraName1;
	}

	public void setExtraName1(String extraName1)
	{
		this.extraName1 = extraName1;
	}

	public String getExtraName2()
	{
		return extraName2;
	}

	public void setExtraName2(String extraName2)
	{
		this.extraName2 = extraName2;
	}

	public BusinessUnit getInvoiceBU()
	{
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU)
	{
		this.invoiceBU = invoiceBU;
	}

	public int getInvoiceType()
	{
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType)
	{
		this.invoiceType = invoiceType;
	}

	public Route getRoute()
	{
		return route;
	}

	public void setRoute(Route route)
	{
		this.route = route;
	}

	public RouteControl getRouteControl()
	{
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl)
	{
		this.routeControl = routeControl;
	}

	public RouteStop getRouteStop()
	{
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop)
	{
		this.routeStop = routeStop;
	}

	public Stop getStop()
	{
		return stop;
	}

	public void setStop(Stop stop)
	{
		this.stop = stop;
	}

	public boolean isDifferentInvoiceFromSalesFromRSC()
	{
		return differentInvoiceFromSalesFromRSC;
	}

	public void setDifferentInvoiceFromSalesFromRSC(boolean differentInvoiceFromSalesFromRSC)
	{
		this.differentInvoiceFromSalesFromRSC = differentInvoiceFromSalesFromRSC;
	}

	public boolean isGenerateRevenueInvoices()
	{
		return generateRevenueInvoices;
	}

	public void setGenerateRevenueInvoices(boolean generateRevenueInvoices)
	{
		this.generateRevenueInvoices = generateRevenueInvoices;
	}

	public boolean isSampleInvoice()
	{
		return sampleInvoice;
	}

	public void setSampleInvoice(boolean sampleInvoice)
	{
		this.sampleInvoice = sampleInvoice;
	}

	public boolean isDirect()
	{
		return direct;
	}

	public void setDirect(boolean direct)
	{
		this.direct = direct;
	}

	public boolean isFromDeliveryNote()
	{
		return fromDeliveryNote;
	}

	public void setFromDeliveryNote(boolean fromDeliveryNote)
	{
		this.fromDeliveryNote = fromDeliveryNote;
	}

	public InvoiceLineRentInvoiceEntities getInvoiceLineRentInvoiceEntities()
	{
		return invoiceLineRentInvoiceEntities;
	}

	public void setInvoiceLineRentInvoiceEntities(InvoiceLineRentInvoiceEntities invoiceLineRentInvoiceEntities)
	{
		this.invoiceLineRentInvoiceEntities = invoiceLineRentInvoiceEntities;
	}

	public int getNoOfDeliveries()
	{
		return noOfDeliveries;
	}

	public void setNoOfDeliveries(int noOfDeliveries)
	{
		this.noOfDeliveries = noOfDeliveries;
	}

	public boolean isCheckFreeOfCharge()
	{
		return checkFreeOfCharge;
	}

	public void setCheckFreeOfCharge(boolean checkFreeOfCharge)
	{
		this.checkFreeOfCharge = checkFreeOfCharge;
	}
}
