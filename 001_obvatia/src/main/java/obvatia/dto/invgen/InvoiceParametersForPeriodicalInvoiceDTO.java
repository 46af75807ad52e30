package obvatia.dto.invgen;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;

/**
 * InvoiceParametersForPeriodicalInvoiceDTO data transfer object.
 */
public class InvoiceParametersForPeriodicalInvoiceDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean pwbSelection;
	private boolean allClients;
	private boolean calledFromCreateCorrectionInvoice;
	private Cluster cluster;
	private Date cutOffDate;
	private Date fromDate;
	private String fromDateInAdvance;
	private boolean fromInAdvanceToInArrear;
	private String invoiceBU;
	private Date invoiceDate;
	private InvoiceFrequency invoiceFrequency;
	private int maxClientNo;
	private String maxCustomerNo;
	private int minClientNo;
	private String minCustomerNo;
	private boolean onlySales;
	private String processingFileName;
	private boolean pwbClients;
	private boolean pwbCustomers;
	private Date toDate;
	private String toDateInAdvance;

	public boolean getPwbSelection()
	{
		return pwbSelection;
	}

	public void setPwbSelection(boolean pwbSelection)
	{
		this.pwbSelection = pwbSelection;
	}

	public void setAllClients(boolean allClients)
	{
		this.allClients = allClients;
	}

	public void setCalledFromCreateCorrectionInvoice(boolean calledFromCreateCorrectionInvoice)
	{
		this.calledFromCreateCorrectionInvoice = calledFromCreateCorrectionInvoice;
	}

	public void setCluster(Cluster cluster)
	{
		this.cluster = cluster;
	}

	public void setCutOffDate(Date cutOffDate)
	{
		this.cutOffDate = cutOffDate;
	}

	public void setFromDate(Date fromDate)
	{
		this.fromDate = fromDate;
	}

	public void setFromDateInAdvance(String fromDateInAdvance)
	{
		this.fromDateInAdvance = fromDateInAdvance;
	}

	public void setFromInAdvanceToInArrear(boolean fromInAdvanceToInArrear)
	{
		this.fromInAdvanceToInArrear = fromInAdvanceToInArrear;
	}

	public void setInvoiceBU(String invoiceBU)
	{
		this.invoiceBU = invoiceBU;
	}

	public void setInvoiceDate(Date invoiceDate)
	{
		this.invoiceDate = invoiceDate;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency)
	{
		this.invoiceFrequency = invoiceFrequency;
	}

	public void setMaxClientNo(int maxClientNo)
	{
		this.maxClientNo = maxClientNo;
	}

	public void setMaxCustomerNo(String maxCustomerNo)
	{
		this.maxCustomerNo = maxCustomerNo;
	}

	public void setMinClientNo(int minClientNo)
	{
		this.minClientNo = minClientNo;
	}

	public void setMinCustomerNo(String minCustomerNo)
	{
		this.minCustomerNo = minCustomerNo;
	}

	public void setOnlySales(boolean onlySales)
	{
		this.onlySales = onlySales;
	}

	public void setProcessingFileName(String processingFileName)
	{
		this.processingFileName = processingFileName;
	}

	public void setPwbClients(boolean pwbClients)
	{
		this.pwbClients = pwbClients;
	}

	public void setPwbCustomers(boolean pwbCustomers)
	{
		this.pwbCustomers = pwbCustomers;
	}

	public void setToDate(Date toDate)
	{
		this.toDate = toDate;
	}

	public void setToDateInAdvance(String toDateInAdvance)
	{
		this.toDateInAdvance = toDateInAdvance;
	}

}
