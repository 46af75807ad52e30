package obvatia.dal.customer;

/**
 * P d response code translation.
 */
public class PDResponseCodeTranslation {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/BillingService.java:3432
	public String getFieldByCode(String p0, int p1) {
		return null;
	}
}
