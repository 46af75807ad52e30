/*
 * Holds the parameters of one client invoice: the client and contact person, the period and
 * invoice date, the route, stop and route control, the lists of lines and special charges, and the
 * wash price and discount lists. Only the two wash lists have setters. No method here assigns any
 * other field, so within this class they keep their Java defaults of null, 0 or false.
 */
package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;
import java.sql.Date;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Cluster;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;

/**
 * InvoiceParametersForClientDTO data transfer object.
 */
public class InvoiceParametersForClientDTO implements Serializable
{
	/**
	 * Serializing an instance also needs every object it refers to to be serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Raw lists, like the other untyped ArrayList fields: no element type is fixed, so elements
	 * come back as Object.
	 */
	private ArrayList cdnLines;
	private Client client;
	private long clientCategoryID;
	private ClientContactPerson clientContactPerson;
	private ArrayList clientDelNoteSpCharges;
	/**
	 * The int fields read 0 and the boolean fields false until something assigns them.
	 */
	private int clientInvoiceType;
	private Cluster cluster;
	private Date endDate;
	private String extraName1;
	private String extraName2;
	private BusinessUnit invoiceBU;
	private Date invoiceDate;
	private int invoiceType;
	private ArrayList plpcLines;
	private Route route;
	private RouteControl routeControl;
	private RouteStop routeStop;
	/**
	 * The only list here with a declared element type.
	 */
	private ArrayList<obvatia.bl.billing.SpecialCharge> spChargesPerInvCategory;
	private Date startDate;
	private Stop stop;
	private boolean generateRevenueInvoices;
	private boolean sampleInvoice;

	public ArrayList getCdnLines()
	{
		return cdnLines;
	}

	public Client getClient()
	{
		return client;
	}

	public long getClientCategoryID()
	{
		return clientCategoryID;
	}

	public ClientContactPerson getClientContactPerson()
	{
		return clientContactPerson;
	}

	public ArrayList getClientDelNoteSpCharges()
	{
		return clientDelNoteSpCharges;
	}

	public int getClientInvoiceType()
	{
		return clientInvoiceType;
	}

	public Cluster getCluster()
	{
		return cluster;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public String getExtraName1()
	{
		return extraName1;
	}

	public String getExtraName2()
	{
		return extraName2;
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

	public ArrayList getPlpcLines()
	{
		return plpcLines;
	}

	public Route getRoute()
	{
		return route;
	}

	public RouteControl getRouteControl()
	{
		return routeControl;
	}

	public RouteStop getRouteStop()
	{
		return routeStop;
	}

	public ArrayList<obvatia.bl.billing.SpecialCharge> getSpChargesPerInvCategory()
	{
		return spChargesPerInvCategory;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public Stop getStop()
	{
		return stop;
	}

	public boolean isGenerateRevenueInvoices()
	{
		return generateRevenueInvoices;
	}

	public boolean isSampleInvoice()
	{
		return sampleInvoice;
	}


	/** The wash price and discount lists of the client invoice. */
	private ArrayList wPriceLists;
	private ArrayList wDiscountLists;

	/**
	 * Returns the list held, not a copy, so changes made by a caller show here.
	 */
	public ArrayList getwPriceLists()
	{
		return wPriceLists;
	}

	/**
	 * Stores the given reference; null is accepted and later returned by the getter.
	 */
	public void setwPriceLists(ArrayList wPriceLists)
	{
		this.wPriceLists = wPriceLists;
	}

	public ArrayList getwDiscountLists()
	{
		return wDiscountLists;
	}

	public void setwDiscountLists(ArrayList wDiscountLists)
	{
		this.wDiscountLists = wDiscountLists;
	}
}
