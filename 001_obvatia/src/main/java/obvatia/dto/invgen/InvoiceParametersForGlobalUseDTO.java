/*
 * Holds the parameters of one invoice generation run as a Serializable bean, with one getter and
 * one setter per field and no logic between them. The periodical subclass adds its own fields, so
 * every field here is also part of that subclass's state. Values are stored as given: the
 * BusinessUnit and the Date are shared by reference, not copied.
 */
package obvatia.dto.invgen;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.plant.BusinessUnit;

/**
 * The parameters of one invoice generation run, shared by all its generators: the invoice date,
 * the business unit invoicing, the customer range and what kind of run it is.
 */
public class InvoiceParametersForGlobalUseDTO implements Serializable
{
	/**
	 * Each class in a serializable hierarchy is checked against its own value. Changing this one
	 * invalidates serialized forms of this class and of its subclasses.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This is a java.sql.Date, not a java.util.Date, so callers must pass the SQL date type.
	 */
	private Date invoiceDate;
	private BusinessUnit invoiceBU;
	/**
	 * Forms the customer range together with maxCustomerNo. The setters accept any pair of values,
	 * so keeping min at or below max is up to the caller.
	 */
	private long minCustomerNo;
	private long maxCustomerNo;
	private long chainID;
	private long masterAccountID;
	private String dialogcode;
	private String processingFileName;
	/**
	 * Both flags default to false, so a fresh bean reports false for isForSalesOrder and for
	 * isSimulationJob until a setter changes them.
	 */
	private boolean forSalesOrder;
	private boolean simulationJob;

	public Date getInvoiceDate()
	{
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate)
	{
		this.invoiceDate = invoiceDate;
	}

	public BusinessUnit getInvoiceBU()
	{
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU)
	{
		this.invoiceBU = invoiceBU;
	}

	public long getMinCustomerNo()
	{
		return minCustomerNo;
	}

	public void setMinCustomerNo(long minCustomerNo)
	{
		this.minCustomerNo = minCustomerNo;
	}

	public long getMaxCustomerNo()
	{
		return maxCustomerNo;
	}

	public void setMaxCustomerNo(long maxCustomerNo)
	{
		this.maxCustomerNo = maxCustomerNo;
	}

	public long getChainID()
	{
		return chainID;
	}

	public void setChainID(long chainID)
	{
		this.chainID = chainID;
	}

	public long getMasterAccountID()
	{
		return masterAccountID;
	}

	public void setMasterAccountID(long masterAccountID)
	{
		this.masterAccountID = masterAccountID;
	}

	public String getDialogcode()
	{
		return dialogcode;
	}

	public void setDialogcode(String dialogcode)
	{
		this.dialogcode = dialogcode;
	}

	public String getProcessingFileName()
	{
		return processingFileName;
	}

	public void setProcessingFileName(String processingFileName)
	{
		this.processingFileName = processingFileName;
	}

	public boolean isForSalesOrder()
	{
		return forSalesOrder;
	}

	public void setForSalesOrder(boolean forSalesOrder)
	{
		this.forSalesOrder = forSalesOrder;
	}

	public boolean isSimulationJob()
	{
		return simulationJob;
	}

	public void setSimulationJob(boolean simulationJob)
	{
		this.simulationJob = simulationJob;
	}
}
