/*
 * Described persistent type holding a code, a debit/credit text, a factory description, a legacy
 * code, two numbers and a predefined flag; its accessors store values unchanged.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;
import java.util.ArrayList;

/**
 * Business object ARTransactionType.
 */
public class ARTransactionType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public ARTransactionType() {
	}

	public ARTransactionType(long id) {
		setID(id);
	}

	private String code;
	private String debitCredit;
	private String factoryDescription;
	private String legacyCode;
	/**
	 * typeNumber and usage are primitive ints, so they read 0 when unset, and nothing here checks
	 * their range.
	 */
	private int typeNumber;
	private int usage;
	/**
	 * A new instance is not predefined until setPredefined(true) is called.
	 */
	private boolean predefined;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public int getTypeNumber() {
		return typeNumber;
	}

	public void setTypeNumber(int typeNumber) {
		this.typeNumber = typeNumber;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	public boolean isPredefined() {
		return predefined;
	}

	public void setPredefined(boolean predefined) {
		this.predefined = predefined;
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		// The cast gives the null argument a type, so the call binds to the setAllDescriptions
		// overload that takes a Language; the description text is passed on unchanged.
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
