/*
 * BM6 factors of the product-group level. Its entry list is typed as List, so any List of
 * ProductGroupBM6DelDays can be set, unlike the ArrayList of the other levels.
 */
package obvatia.bl.billing.bm6;

import java.util.ArrayList;
import java.util.List;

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

	private List<ProductGroupBM6DelDays> delDaysPerWeek;

	public List<ProductGroupBM6DelDays> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(List<ProductGroupBM6DelDays> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}

}
