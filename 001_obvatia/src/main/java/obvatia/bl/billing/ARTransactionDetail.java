/*
 * Persistent line holding a double amount with links to a BusinessUnit and a TurnoverGroup. It
 * declares no constructors, so only the implicit no-argument one exists and any key is set through
 * inherited methods.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object ARTransactionDetail.
 */
public class ARTransactionDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	private BusinessUnit businessUnit;
	private TurnoverGroup turnoverGroup;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

}
