/*
 * A business unit's data: a code, a description, its plant, contact category, follow-up user,
 * merchant id, pack note number prefix, sterile and non-sterile deposit locations, VAT number and
 * a raw list of activities. Some fields can only be read here (contact category, follow-up user)
 * and some can only be written (ILN number, inquiry flag).
 */
package obvatia.bl.plant;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactCategory;

/**
 * BusinessUnit business object.
 */
public class BusinessUnit extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Only a getter exists in this class, so this stays null unless it is filled by other means.
	 */
	private ContactCategory contactCategory;
	private String description;
	private obvatia.bl.applicationaccess.SysUserProfile followUpUser;
	private long merchantId;
	private String packNoteNumberPrefix;
	private Plant plant;
	/**
	 * A raw list stored by reference; the setter does not copy it.
	 */
	private ArrayList allActivities;
	/**
	 * Only a setter exists here; the value cannot be read back through this class.
	 */
	private long iLNNumber;
	private boolean inquiryAllowedForSwitchboard;
	private String depositLocationSterile;
	private String depositLocationNonSterile;
	private String vatNumber;

	public String getVatNumber()
	{
		return vatNumber;
	}

	public void setVatNumber(String vatNumber)
	{
		this.vatNumber = vatNumber;
	}

	public BusinessUnit()
	{
		super();
	}

	public BusinessUnit(long id)
	{
		super(id);
	}

	/**
	 * Sets the id and the code together; the other fields stay at their defaults.
	 */
	public BusinessUnit(long id, String code)
	{
		super(id);
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public ContactCategory getContactCategory()
	{
		return contactCategory;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public obvatia.bl.applicationaccess.SysUserProfile getFollowUpUser()
	{
		return followUpUser;
	}

	public long getMerchantId()
	{
		return merchantId;
	}

	public String getPackNoteNumberPrefix()
	{
		return packNoteNumberPrefix;
	}

	public Plant getPlant()
	{
		return plant;
	}

	public void setPlant(Plant plant)
	{
		this.plant = plant;
	}

	public ArrayList getAllActivities()
	{
		return allActivities;
	}

	public void setAllActivities(ArrayList allActivities)
	{
		this.allActivities = allActivities;
	}

	public void setILNNumber(long iLNNumber)
	{
		this.iLNNumber = iLNNumber;
	}

	public void setInquiryAllowedForSwitchboard(boolean inquiryAllowedForSwitchboard)
	{
		this.inquiryAllowedForSwitchboard = inquiryAllowedForSwitchboard;
	}

	/**
	 * The sterile and non-sterile deposit locations are two independent strings, both null until
	 * set.
	 */
	public String getDepositLocationSterile()
	{
		return depositLocationSterile;
	}

	public void setDepositLocationSterile(String depositLocationSterile)
	{
		this.depositLocationSterile = depositLocationSterile;
	}

	public String getDepositLocationNonSterile()
	{
		return depositLocationNonSterile;
	}

	public void setDepositLocationNonSterile(String depositLocationNonSterile)
	{
		this.depositLocationNonSterile = depositLocationNonSterile;
	}

	public void setMerchantId(long merchantId)
	{
		this.merchantId = merchantId;
	}

	public void setPackNoteNumberPrefix(String packNoteNumberPrefix)
	{
		this.packNoteNumberPrefix = packNoteNumberPrefix;
	}
}
