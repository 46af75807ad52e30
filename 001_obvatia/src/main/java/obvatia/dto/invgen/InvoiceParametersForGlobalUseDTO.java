package obvatia.dto.invgen;

import java.io.Serializable;
import java.util.Date;

/**
 * InvoiceParametersForGlobalUseDTO data transfer object.
 */
public class InvoiceParametersForGlobalUseDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long chainID;
	private long masterAccountID;
	private String maxCustomerNo;
	private String minCustomerNo;
	private String dialogcode;
	private boolean forSalesOrder;
	private Date invoiceDate;
	private String processingFileName;

	public long getChainID()
	{
		return chainID;
	}

	public long getMasterAccountID()
	{
		return masterAccountID;
	}

	public String getMaxCustomerNo()
	{
		return maxCustomerNo;
	}

	public String getMinCustomerNo()
	{
		return minCustomerNo;
	}

	public void setDialogcode(String dialogcode)
	{
		this.dialogcode = dialogcode;
	}

	public void setForSalesOrder(boolean forSalesOrder)
	{
		this.forSalesOrder = forSalesOrder;
	}

	public void setInvoiceDate(Date invoiceDate)
	{
		this.invoiceDate = invoiceDate;
	}

	public void setProcessingFileName(String processingFileName)
	{
		this.processingFileName = processingFileName;
	}

}
