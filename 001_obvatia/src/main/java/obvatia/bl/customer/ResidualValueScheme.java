package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * Residual value scheme.
 */
public class ResidualValueScheme extends PersistentObject {

	private ArrayList calculationBasis;
	private int calculationWeeks;
	private InvoiceLineProduct code;
	private int replacementPriceType;

	public ResidualValueScheme() {
	}

	public ResidualValueScheme(long id) {
		super(id);
	}

	public ArrayList getCalculationBasis() {
		return calculationBasis;
	}

	public int getCalculationWeeks() {
		return calculationWeeks;
	}

	public InvoiceLineProduct getCode() {
		return code;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/scan/ScanProcedures.java:1747
	public ResValSchemeDefinition getProperDefinition(int p0) {
		return null;
	}

	public int getReplacementPriceType() {
		return replacementPriceType;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/RecordLostCustomerProcedures.java:284
	public ArrayList determineResidualValue(Date p0, long p1, Date p2, int p3) {
		return null;
	}
}
