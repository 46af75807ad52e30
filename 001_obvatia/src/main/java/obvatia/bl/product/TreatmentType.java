/*
 * Describes a treatment type: its code, an older code, a color string, an active flag, a flag for
 * registering it by default, and the characteristics template that goes with it. These are
 * independent bean fields with no checks. TreatmentTypePerBU keeps its own register-by-default
 * flag and a sequence number per business unit.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.CharacteristicsTemplate;

/**
 * TreatmentType business object.
 */
public class TreatmentType extends PersistentObjectDesc
{
	private static final long serialVersionUID = 1L;

	private CharacteristicsTemplate characteristicsTemplate;
	private boolean active;
	private String code;
	/**
	 * Stored as given, with no check on its format.
	 */
	private String color;
	private String legacyCode;
	/**
	 * New objects start with false until the setter is called.
	 */
	private boolean registerByDefault;

	public TreatmentType()
	{
		super();
	}

	public TreatmentType(long id)
	{
		super(id);
	}

	public CharacteristicsTemplate getCharacteristicsTemplate()
	{
		return characteristicsTemplate;
	}

	public void setCharacteristicsTemplate(CharacteristicsTemplate characteristicsTemplate)
	{
		this.characteristicsTemplate = characteristicsTemplate;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public void setLegacyCode(String legacyCode)
	{
		this.legacyCode = legacyCode;
	}

	public void setRegisterByDefault(boolean registerByDefault)
	{
		this.registerByDefault = registerByDefault;
	}

	public boolean isActive()
	{
		return active;
	}

	public String getCode()
	{
		return code;
	}

	public String getColor()
	{
		return color;
	}

	public String getLegacyCode()
	{
		return legacyCode;
	}

	public boolean isRegisterByDefault()
	{
		return registerByDefault;
	}
}
