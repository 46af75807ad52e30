package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * A color (of emblem texts and borders, or of residential items), with its descriptions.
 */
public class Color extends PersistentObjectDesc
{
	private static final long serialVersionUID = 1L;
	private String code;
	/**
	 * Marks the color as usable for residential items; false on a new color until set.
	 */
	private boolean useForResidential;

	public Color()
	{
		super();
	}

	public Color(long id)
	{
		super(id);
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		// The code is stored as given, with no check for null or duplicates.
		this.code = code;
	}

	public boolean isUseForResidential()
	{
		return useForResidential;
	}

	public void setUseForResidential(boolean useForResidential)
	{
		this.useForResidential = useForResidential;
	}
}
