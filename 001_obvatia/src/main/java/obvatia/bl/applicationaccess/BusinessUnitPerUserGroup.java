/*
 * Plain data holder with a single mutable business unit reference, read and written through one
 * getter and setter.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.BusinessUnit;

/**
 * BusinessUnitPerUserGroup.
 */
public class BusinessUnitPerUserGroup {

	private BusinessUnit businessUnit;

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
