package obvatia.bl.customer;

/**
 * Short names of the companies (databases) for which the program has company-specific behaviour.
 */
public enum CustomerCode {

	AMM, ANG, AUS, BNL, CUS, HUE, LST, NAF, SMG, SWL, WMU;

	/**
	 * @return the company short name this code stands for
	 */
	public String getCode() {
		// Equals the constant name, so renaming a constant changes the code.
		return name();
	}
}
