/*
 * BM6 factors of the contract-product level, plus its list of ContractProductBM6DelDays entries;
 * the list is null until set.
 */
package obvatia.bl.billing.bm6;

import java.util.ArrayList;

/**
 * Business object ContractProductBM6.
 */
public class ContractProductBM6 extends BasicPersistentObjectBM6 {

	private static final long serialVersionUID = 1L;

	private ArrayList<ContractProductBM6DelDays> delDaysPerWeek;

	public ArrayList<ContractProductBM6DelDays> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(ArrayList<ContractProductBM6DelDays> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}

}
