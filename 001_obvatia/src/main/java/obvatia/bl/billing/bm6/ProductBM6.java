/*
 * BM6 factors of the product level with its ProductBM6DelDays entries. Unlike the plant levels, it
 * holds no reference of its own to a plant or product.
 */
package obvatia.bl.billing.bm6;

import java.util.ArrayList;

/**
 * Business object ProductBM6.
 */
public class ProductBM6 extends BasicPersistentObjectBM6 {

	private static final long serialVersionUID = 1L;

	private ArrayList<ProductBM6DelDays> delDaysPerWeek;

	public ArrayList<ProductBM6DelDays> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(ArrayList<ProductBM6DelDays> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}

}
