package obvatia.bl.invgen.line;

import java.io.Serializable;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.garment.WearerInventory;

/**
 * DTONotChargedInvoiceLineInput data transfer object.
 */
public class DTONotChargedInvoiceLineInput implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int billQuantity;
	private InvoiceHeader invoiceHeader;
	private InvoiceLineSubType invoiceLineSubType;
	private String plpc;
	private double price;
	private WearerInventory wearerInventory;
	private boolean useDepreciation;
	private InvoiceLineType invoiceLineType;

	public int getBillQuantity()
	{
		return billQuantity;
	}

	public void setBillQuantity(int billQuantity)
	{
		this.billQuantity = billQuantity;
	}

	public InvoiceHeader getInvoiceHeader()
	{
		return invoiceHeader;
	}

	public InvoiceLineSubType getInvoiceLineSubType()
	{
		return invoiceLineSubType;
	}

	public String getPlpc()
	{
		return plpc;
	}

	public void setPlpc(String plpc)
	{
		this.plpc = plpc;
	}

	public double getPrice()
	{
		return price;
	}

	public WearerInventory getWearerInventory()
	{
		return wearerInventory;
	}

	public boolean isUseDepreciation()
	{
		return useDepreciation;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType)
	{
		this.invoiceLineType = invoiceLineType;
	}

}
