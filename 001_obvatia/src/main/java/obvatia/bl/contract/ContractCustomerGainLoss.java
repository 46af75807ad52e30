/*
 * Gain and loss details of a contract customer: a competitor and a GainLostReason for each side,
 * plus two sales employees. Every field is a plain reference with a getter and setter and is null
 * until set. Nothing ties the gain side to the loss side, so a record may carry either side, both
 * or neither.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;

/**
 * Contract customer gain loss.
 */
public class ContractCustomerGainLoss extends PersistentObject {

	private Competitor gainCompetitor;
	private GainLostReason gainReason;
	private Competitor lostCompetitor;
	private GainLostReason lostReason;
	private Employee salesEmployee;
	/**
	 * Stored independently of salesEmployee, so the two may be the same object or may both be
	 * null.
	 */
	private Employee salesEmployee2;

	public ContractCustomerGainLoss() {
	}

	public ContractCustomerGainLoss(long id) {
		super(id);
	}

	public Competitor getGainCompetitor() {
		return gainCompetitor;
	}

	public void setGainCompetitor(Competitor gainCompetitor) {
		this.gainCompetitor = gainCompetitor;
	}

	public GainLostReason getGainReason() {
		return gainReason;
	}

	public void setGainReason(GainLostReason gainReason) {
		this.gainReason = gainReason;
	}

	public Competitor getLostCompetitor() {
		return lostCompetitor;
	}

	public void setLostCompetitor(Competitor lostCompetitor) {
		this.lostCompetitor = lostCompetitor;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public Employee getSalesEmployee() {
		return salesEmployee;
	}

	public void setSalesEmployee(Employee salesEmployee) {
		this.salesEmployee = salesEmployee;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}
}
