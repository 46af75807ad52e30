/*
 * Extends the global invoice-run parameters with period dates, in-advance dates, an invoice
 * frequency, a cluster, client bounds and selection flags. Again there is one plain accessor pair
 * per field. Because it inherits from InvoiceParametersForGlobalUseDTO, an instance can be passed
 * wherever the global parameters are expected while still carrying these extra values. The dates,
 * the frequency and the cluster are stored by reference, and the primitives start at 0 or false.
 */
package obvatia.dto.invgen;

import java.sql.Date;

import obvatia.bl.customer.Cluster;
import obvatia.bl.billing.InvoiceFrequency;

/**
 * The parameters of a periodical invoice run: the period, the invoice frequency or cluster, and
 * which customers and clients are invoiced.
 */
public class InvoiceParametersForPeriodicalInvoiceDTO extends InvoiceParametersForGlobalUseDTO
{
	/**
	 * Declared apart from the superclass's field of the same name. Serialization compares each
	 * class's value separately, so changing either one affects only that class's part of the
	 * stream.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * fromDate and toDate hold one range, and fromDateInAdvance and toDateInAdvance hold a second,
	 * separate range. None of the setters relate the two ranges or check their order.
	 */
	private Date fromDate;
	private Date toDate;
	private Date cutOffDate;
	private Date fromDateInAdvance;
	private Date toDateInAdvance;
	/**
	 * invoiceFrequency and cluster can both be set at once. The bean holds them independently and
	 * does not require a choice between them.
	 */
	private InvoiceFrequency invoiceFrequency;
	private Cluster cluster;
	private boolean calledFromCreateCorrectionInvoice;
	private boolean fromInAdvanceToInArrear;
	private boolean onlySales;
	private boolean pwbCustomers;
	private boolean pwbClients;
	private boolean allClients;
	/**
	 * A plain int with no constants defined here, so the meaning of each value is decided by the
	 * code that reads it.
	 */
	private int pwbSelection;
	/**
	 * The client bounds are int, while the inherited customer bounds are long. A client number
	 * above Integer.MAX_VALUE (2147483647) therefore cannot be stored here.
	 */
	private int minClientNo;
	private int maxClientNo;

	public Date getFromDate()
	{
		return fromDate;
	}

	public void setFromDate(Date fromDate)
	{
		this.fromDate = fromDate;
	}

	public Date getToDate()
	{
		return toDate;
	}

	public void setToDate(Date toDate)
	{
		this.toDate = toDate;
	}

	public Date getCutOffDate()
	{
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate)
	{
		this.cutOffDate = cutOffDate;
	}

	public Date getFromDateInAdvance()
	{
		return fromDateInAdvance;
	}

	public void setFromDateInAdvance(Date fromDateInAdvance)
	{
		this.fromDateInAdvance = fromDateInAdvance;
	}

	public Date getToDateInAdvance()
	{
		return toDateInAdvance;
	}

	public void setToDateInAdvance(Date toDateInAdvance)
	{
		this.toDateInAdvance = toDateInAdvance;
	}

	public InvoiceFrequency getInvoiceFrequency()
	{
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency)
	{
		this.invoiceFrequency = invoiceFrequency;
	}

	public Cluster getCluster()
	{
		return cluster;
	}

	public void setCluster(Cluster cluster)
	{
		this.cluster = cluster;
	}

	public boolean isCalledFromCreateCorrectionInvoice()
	{
		return calledFromCreateCorrectionInvoice;
	}

	public void setCalledFromCreateCorrectionInvoice(boolean calledFromCreateCorrectionInvoice)
	{
		this.calledFromCreateCorrectionInvoice = calledFromCreateCorrectionInvoice;
	}

	public boolean isFromInAdvanceToInArrear()
	{
		return fromInAdvanceToInArrear;
	}

	public void setFromInAdvanceToInArrear(boolean fromInAdvanceToInArrear)
	{
		this.fromInAdvanceToInArrear = fromInAdvanceToInArrear;
	}

	public boolean isOnlySales()
	{
		return onlySales;
	}

	public void setOnlySales(boolean onlySales)
	{
		this.onlySales = onlySales;
	}

	public boolean isPwbCustomers()
	{
		return pwbCustomers;
	}

	public void setPwbCustomers(boolean pwbCustomers)
	{
		this.pwbCustomers = pwbCustomers;
	}

	public boolean isPwbClients()
	{
		return pwbClients;
	}

	public void setPwbClients(boolean pwbClients)
	{
		this.pwbClients = pwbClients;
	}

	public boolean isAllClients()
	{
		return allClients;
	}

	public void setAllClients(boolean allClients)
	{
		this.allClients = allClients;
	}

	public int getPwbSelection()
	{
		return pwbSelection;
	}

	public void setPwbSelection(int pwbSelection)
	{
		this.pwbSelection = pwbSelection;
	}

	public int getMinClientNo()
	{
		return minClientNo;
	}

	public void setMinClientNo(int minClientNo)
	{
		this.minClientNo = minClientNo;
	}

	public int getMaxClientNo()
	{
		return maxClientNo;
	}

	public void setMaxClientNo(int maxClientNo)
	{
		this.maxClientNo = maxClientNo;
	}
}
