package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;

/**
 * InvoiceParametersForCustomerDTO data transfer object.
 */
public class InvoiceParametersForCustomerDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Client client;
	private ClientContactPerson clientContactPerson;
	private String clientInvoiceType;
	private Cluster cluster;
	private Customer customer;
	private ArrayList deliveryNotes;
	private String deliveryNotesIDs;
	private Date endDate;
	private String extraName1;
	private String extraName2;
	private String gshForSalesOrderLineEmblemsInvoiced;
	private String gshForSalesOrderLinesInvoiced;
	private BusinessUnit invoiceBU;
	private Date invoiceDate;
	private int invoiceType;
	private Route route;
	private RouteControl routeControl;
	private RouteStop routeStop;
	private Date startDate;
	private Stop stop;
	private boolean differentInvoiceFromSalesFromRSC;
	private boolean generateRevenueInvoices;
	private boolean sampleInvoice;
	private boolean direct;
	private InvoiceLineRentInvoiceEntities invoiceLineRentInvoiceEntities;

	public Client getClient()
	{
		return client;
	}

	public ClientContactPerson getClientContactPerson()
	{
		return clientContactPerson;
	}

	public String getClientInvoiceType()
	{
		return clientInvoiceType;
	}

	public Cluster getCluster()
	{
		return cluster;
	}

	public Customer getCustomer()
	{
		return customer;
	}

	public void setCustomer(Customer customer)
	{
		this.customer = customer;
	}

	public ArrayList getDeliveryNotes()
	{
		return deliveryNotes;
	}

	public String getDeliveryNotesIDs()
	{
		return deliveryNotesIDs;
	}

	public void setDeliveryNotesIDs(String deliveryNotesIDs)
	{
		this.deliveryNotesIDs = deliveryNotesIDs;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public String getExtraName1()
	{
		return extraName1;
	}

	public String getExtraName2()
	{
		return extraName2;
	}

	public String getGshForSalesOrderLineEmblemsInvoiced()
	{
		return gshForSalesOrderLineEmblemsInvoiced;
	}

	public String getGshForSalesOrderLinesInvoiced()
	{
		return gshForSalesOrderLinesInvoiced;
	}

	public BusinessUnit getInvoiceBU()
	{
		return invoiceBU;
	}

	public Date getInvoiceDate()
	{
		return invoiceDate;
	}

	public int getInvoiceType()
	{
		return invoiceType;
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

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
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

	public boolean isGenerateRevenueInvoices()
	{
		return generateRevenueInvoices;
	}

	public boolean isSampleInvoice()
	{
		return sampleInvoice;
	}

	public void setSampleInvoice(boolean sampleInvoice)
	{
		this.sampleInvoice = sampleInvoice;
	}

	public void setDirect(boolean direct)
	{
		this.direct = direct;
	}

	public void setInvoiceLineRentInvoiceEntities(InvoiceLineRentInvoiceEntities invoiceLineRentInvoiceEntities)
	{
		this.invoiceLineRentInvoiceEntities = invoiceLineRentInvoiceEntities;
	}

}
