/*
 * Links one MAATemplateAttribute to one MAATemplateHeader and adds a decrease-adjustment
 * percentage plus disable and hide flags for that pairing. These flags are separate fields from
 * the attribute's own flags of the same names, and nothing here keeps the two in step.
 */
package obvatia.bl.mobile;

import obvatia.bl.PersistentObject;

/**
 * MAATemplateDetail business object.
 */
public class MAATemplateDetail extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * A double with no range check; its scale (a fraction or a whole percent) is not fixed by this
	 * class, and it defaults to 0.
	 */
	private double decreaseAdjustmentPercent;
	private MAATemplateAttribute maaTemplateAttribute;
	/**
	 * Both links are plain references and may be null until they are set.
	 */
	private MAATemplateHeader maaTemplateHeader;
	private boolean disable;
	private boolean hide;

	public MAATemplateDetail()
	{
		super();
	}

	public MAATemplateDetail(long id)
	{
		super(id);
	}

	public double getDecreaseAdjustmentPercent()
	{
		return decreaseAdjustmentPercent;
	}

	public void setDecreaseAdjustmentPercent(double decreaseAdjustmentPercent)
	{
		this.decreaseAdjustmentPercent = decreaseAdjustmentPercent;
	}

	public MAATemplateAttribute getMaaTemplateAttribute()
	{
		return maaTemplateAttribute;
	}

	public void setMaaTemplateAttribute(MAATemplateAttribute maaTemplateAttribute)
	{
		this.maaTemplateAttribute = maaTemplateAttribute;
	}

	public MAATemplateHeader getMaaTemplateHeader()
	{
		return maaTemplateHeader;
	}

	public void setMaaTemplateHeader(MAATemplateHeader maaTemplateHeader)
	{
		this.maaTemplateHeader = maaTemplateHeader;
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

}
