package obvatia.bl.billing.bm6;

import java.util.ArrayList;

/**
 * Business object ProductGroupBM6.
 */
public class ProductGroupBM6 extends BasicPersistentObjectBM6 {

	private static final long serialVersionUID = 1L;

	public ProductGroupBM6() {
	}

	public ProductGroupBM6(long id) {
		setID(id);
	}

	private ArrayList<ProductGroupBM6DelDays> delDaysPerWeek;

	public ArrayList<ProductGroupBM6DelDays> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(ArrayList<ProductGroupBM6DelDays> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}

}
