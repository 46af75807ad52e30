/*
 * Persistent record for one employee: its number and name, the plant it belongs to, a mobile
 * device, three role flags, an email address, and the dates it became active and inactive. Each
 * value has a plain getter and setter, and no setter checks its input.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;

/**
 * Employee business object.
 */
public class Employee extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * The device type comes from the garment package, so an employee record links across packages.
	 */
	private MobileDevice mobileDevice;
	private long employeeNumber;
	private Plant plant;
	/**
	 * The driver, route manager and collection responsible flags are separate booleans. An
	 * employee can hold any mix of the three roles, including none.
	 */
	private boolean driver;
	private boolean routeManager;
	private boolean collectionResponsible;
	/**
	 * Both dates use java.sql.Date, so they carry a day but no time of day. Nothing here checks
	 * that the inactive date falls after the active date.
	 */
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	private String email;
	private String name;

	public Employee()
	{
		super();
	}

	/**
	 * Passes the id to the PersistentObject base, for an employee known only by its identifier.
	 */
	public Employee(long id)
	{
		super(id);
	}

	public MobileDevice getMobileDevice()
	{
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice)
	{
		this.mobileDevice = mobileDevice;
	}

	public long getEmployeeNumber()
	{
		return employeeNumber;
	}

	public void setEmployeeNumber(long employeeNumber)
	{
		this.employeeNumber = employeeNumber;
	}

	public Plant getPlant()
	{
		return plant;
	}

	public void setPlant(Plant plant)
	{
		this.plant = plant;
	}

	public boolean isDriver()
	{
		return driver;
	}

	public void setDriver(boolean driver)
	{
		this.driver = driver;
	}

	public boolean isRouteManager()
	{
		return routeManager;
	}

	public void setRouteManager(boolean routeManager)
	{
		this.routeManager = routeManager;
	}

	public boolean isCollectionResponsible()
	{
		return collectionResponsible;
	}

	public void setCollectionResponsible(boolean collectionResponsible)
	{
		this.collectionResponsible = collectionResponsible;
	}

	public java.sql.Date getDateActive()
	{
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive)
	{
		this.dateActive = dateActive;
	}

	public java.sql.Date getDateInactive()
	{
		return dateInactive;
	}

	public void setDateInactive(java.sql.Date dateInactive)
	{
		this.dateInactive = dateInactive;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
