package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;

/**
 * Employee business object.
 */
public class Employee extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String email;
	private String employeeNumber;
	private String name;
	private MobileDevice mobileDevice;

	public Employee()
	{
		super();
	}

	public Employee(long id)
	{
		super(id);
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getEmployeeNumber()
	{
		return employeeNumber;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public MobileDevice getMobileDevice()
	{
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice)
	{
		this.mobileDevice = mobileDevice;
	}
}
