package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;
import java.sql.Date;

/**
 * Business object States.
 */
public class States extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public States() {
	}

	public States(long id) {
		setID(id);
	}

	private String code;
	private TurnoverGroup turnoverGroup;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	private boolean splitTaxOnInvoice;

	public boolean isSplitTaxOnInvoice() {
		return splitTaxOnInvoice;
	}

	public void setSplitTaxOnInvoice(boolean splitTaxOnInvoice) {
		this.splitTaxOnInvoice = splitTaxOnInvoice;
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
