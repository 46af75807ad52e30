/*
 * BM6 factors defined for one plant and product group pair, with the PlantPGSettingsBM6DelDays
 * entries of that pair. It has no ID constructor, unlike PlantProdSettingsBM6, so an ID is given
 * after construction through the inherited setID.
 */
package obvatia.bl.billing.bm6;

import java.util.ArrayList;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductGroup;

/**
 * Business object PlantPGSettingsBM6.
 */
public class PlantPGSettingsBM6 extends BasicPersistentObjectBM6 {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, as are plant and productGroup.
	 */
	private ArrayList<PlantPGSettingsBM6DelDays> delDaysPerWeek;
	private Plant plant;
	private ProductGroup productGroup;

	public ArrayList<PlantPGSettingsBM6DelDays> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(ArrayList<PlantPGSettingsBM6DelDays> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

}
