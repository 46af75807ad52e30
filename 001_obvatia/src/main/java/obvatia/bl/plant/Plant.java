/*
 * Persistent record for a plant: its code, number, name, description, timezone, address, country,
 * language, an image and its departments. Most values have a plain getter and setter; the
 * description can only be set.
 */
package obvatia.bl.plant;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;

/**
 * Plant business object.
 */
public class Plant extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private Address address;
	private Country country;
	private Language language;
	private String description;
	/**
	 * Raw image bytes. getImage and setImage hand over the same array reference without copying
	 * it, so changing the array changes this plant's image.
	 */
	private byte[] image;
	/**
	 * Raw ArrayList, so the element type is not enforced here. The getter returns the list itself,
	 * not a copy.
	 */
	private ArrayList allPlantDepartments;
	private String name;
	/**
	 * The timezone is kept as a String, and nothing here checks that it names a valid zone.
	 */
	private String timezone;
	private String code;
	/**
	 * A long number kept separately from the String code.
	 */
	private long number;

	public Plant()
	{
		super();
	}

	public Plant(long id)
	{
		super(id);
	}

	public Address getAddress()
	{
		return address;
	}

	public void setAddress(Address address)
	{
		this.address = address;
	}

	public Country getCountry()
	{
		return country;
	}

	public void setCountry(Country country)
	{
		this.country = country;
	}

	public Language getLanguage()
	{
		return language;
	}

	public void setLanguage(Language language)
	{
		this.language = language;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public byte[] getImage()
	{
		return image;
	}

	public void setImage(byte[] image)
	{
		this.image = image;
	}

	public ArrayList getAllPlantDepartments()
	{
		return allPlantDepartments;
	}

	public void setAllPlantDepartments(ArrayList allPlantDepartments)
	{
		this.allPlantDepartments = allPlantDepartments;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTimezone()
	{
		return timezone;
	}

	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public long getNumber()
	{
		return number;
	}

	public void setNumber(long number)
	{
		this.number = number;
	}
}
