/*
 * Describes one attribute of a mobile template: a description, disable and hide flags, a
 * decreaseAdjustmentLimit flag and an optional invoice line type. MAATemplateDetail refers to it
 * and holds its own disable and hide flags for each header.
 */
package obvatia.bl.mobile;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.PersistentObject;

/**
 * MAATemplateAttribute business object.
 */
public class MAATemplateAttribute extends PersistentObject
{
	private static final long serialVersionUID = 1L;
	private String description;
	private boolean disable;
	private boolean hide;
	/**
	 * A plain flag; this class attaches no rule to it, and the percentage it may relate to lives
	 * on MAATemplateDetail.
	 */
	private boolean decreaseAdjustmentLimit;
	/**
	 * Null when no invoice line type is set; nothing here requires one.
	 */
	private InvoiceLineType invoiceLineType;

	public MAATemplateAttribute()
	{
		super();
	}

	/**
	 * Passes the id to PersistentObject; the other fields keep their Java defaults (null and
	 * false).
	 */
	public MAATemplateAttribute(long id)
	{
		super(id);
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isDisable()
	{
		return disable;
	}

	public void setDisable(boolean disable)
	{
		this.disable = disable;
	}

	public boolean isHide()
	{
		return hide;
	}

	public void setHide(boolean hide)
	{
		this.hide = hide;
	}

	public boolean isDecreaseAdjustmentLimit()
	{
		return decreaseAdjustmentLimit;
	}

	public void setDecreaseAdjustmentLimit(boolean decreaseAdjustmentLimit)
	{
		this.decreaseAdjustmentLimit = decreaseAdjustmentLimit;
	}

	public InvoiceLineType getInvoiceLineType()
	{
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType)
	{
		this.invoiceLineType = invoiceLineType;
	}
}
