/*
 * Holds a rag reason as a code plus two flags, set and read only through its accessors, with
 * identity from PersistentObject. Both flags start false and the code starts null until set.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: rag reason.
 */
public class RagReason extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Stored flags only; no logic here acts on them.
	 */
	private boolean bypassCustomerInsurance;
	private boolean chargeResidualValue;

	public RagReason() {
	}

	public RagReason(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isBypassCustomerInsurance() {
		return bypassCustomerInsurance;
	}

	public void setBypassCustomerInsurance(boolean bypassCustomerInsurance) {
		this.bypassCustomerInsurance = bypassCustomerInsurance;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

}
