/*
 * Carries the inputs of one not charged line as plain fields: a product line or wearer inventory
 * item, the invoice header, line type and subtype, quantity, price, amount, a depreciation flag
 * and a reason code. Fields hold the Java defaults (null, 0, false) until a setter runs, so an
 * unset quantity or price cannot be told from a zero one. The object keeps no rules between
 * fields: no setter checks its value or clears another field.
 */
package obvatia.bl.invgen.line;

import java.io.Serializable;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;

/**
 * What a not charged invoice line (a loss or residual value the customer is not charged for) is
 * made from; the setters return the object, so that they can be chained.
 */
public class DTONotChargedInvoiceLineInput implements Serializable
{
	/**
	 * Fixed at 1, so serialized instances are read back only as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private ProductListPerCustomer plpc;
	private WearerInventory wearerInventory;
	private InvoiceHeader invoiceHeader;
	/**
	 * Line type and subtype are held as long; an int type from a generator widens into them
	 * without loss.
	 */
	private long invoiceLineType;
	private long invoiceLineSubType;
	private int billQuantity;
	private double price;
	private double amount;
	private boolean useDepreciation;
	/**
	 * Kept as a bare int code; nothing here limits its range or ties it to the other fields.
	 */
	private int noChargeReason;

	public ProductListPerCustomer getPlpc()
	{
		return plpc;
	}

	public DTONotChargedInvoiceLineInput setPlpc(ProductListPerCustomer plpc)
	{
		this.plpc = plpc;
		return this;
	}

	public WearerInventory getWearerInventory()
	{
		return wearerInventory;
	}

	public DTONotChargedInvoiceLineInput setWearerInventory(WearerInventory wearerInventory)
	{
		this.wearerInventory = wearerInventory;
		return this;
	}

	public InvoiceHeader getInvoiceHeader()
	{
		return invoiceHeader;
	}

	public DTONotChargedInvoiceLineInput setInvoiceHeader(InvoiceHeader invoiceHeader)
	{
		this.invoiceHeader = invoiceHeader;
		return this;
	}

	public long getInvoiceLineType()
	{
		return invoiceLineType;
	}

	public DTONotChargedInvoiceLineInput setInvoiceLineType(long invoiceLineType)
	{
		this.invoiceLineType = invoiceLineType;
		return this;
	}

	public long getInvoiceLineSubType()
	{
		return invoiceLineSubType;
	}

	public DTONotChargedInvoiceLineInput setInvoiceLineSubType(long invoiceLineSubType)
	{
		this.invoiceLineSubType = invoiceLineSubType;
		return this;
	}

	public int getBillQuantity()
	{
		return billQuantity;
	}

	public DTONotChargedInvoiceLineInput setBillQuantity(int billQuantity)
	{
		this.billQuantity = billQuantity;
		return this;
	}

	public double getPrice()
	{
		return price;
	}

	public DTONotChargedInvoiceLineInput setPrice(double price)
	{
		this.price = price;
		return this;
	}

	public double getAmount()
	{
		return amount;
	}

	public DTONotChargedInvoiceLineInput setAmount(double amount)
	{
		this.amount = amount;
		return this;
	}

	public boolean isUseDepreciation()
	{
		return useDepreciation;
	}

	public DTONotChargedInvoiceLineInput setUseDepreciation(boolean useDepreciation)
	{
		this.useDepreciation = useDepreciation;
		return this;
	}

	public int getNoChargeReason()
	{
		return noChargeReason;
	}

	public DTONotChargedInvoiceLineInput setNoChargeReason(int noChargeReason)
	{
		this.noChargeReason = noChargeReason;
		return this;
	}
}
