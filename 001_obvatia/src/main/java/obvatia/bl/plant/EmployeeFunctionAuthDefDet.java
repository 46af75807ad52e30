/*
 * Persistent record holding only a Currency reference on top of its PersistentObject base. The
 * field is read and written through a plain getter and setter.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

/**
 * EmployeeFunctionAuthDefDet business object.
 */
public class EmployeeFunctionAuthDefDet extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Currency comes from the customer package.
	 */
	private Currency currency;

	public EmployeeFunctionAuthDefDet()
	{
		super();
	}

	public EmployeeFunctionAuthDefDet(long id)
	{
		super(id);
	}

	public Currency getCurrency()
	{
		return currency;
	}

	public void setCurrency(Currency currency)
	{
		this.currency = currency;
	}

}
