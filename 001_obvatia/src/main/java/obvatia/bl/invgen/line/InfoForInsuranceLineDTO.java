/*
 * Pairs an insurance invoice line subtype with its description; with no setters, both stay as the
 * constructor received them, subtype first and description second.
 */
package obvatia.bl.invgen.line;

import java.io.Serializable;

/**
 * InfoForInsuranceLineDTO data transfer object.
 */
public class InfoForInsuranceLineDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String description;
	private int invLineSubType;

	public InfoForInsuranceLineDTO(int invLineSubType, String description)
	{
		this.invLineSubType = invLineSubType;
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public int getInvLineSubType()
	{
		return invLineSubType;
	}

}
