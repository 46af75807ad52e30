/*
 * BM6 factors defined for one plant and product pair, with the PlantProdSettingsBM6DelDays entries
 * of that pair.
 */
package obvatia.bl.billing.bm6;

import java.util.ArrayList;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;

/**
 * Business object PlantProdSettingsBM6.
 */
public class PlantProdSettingsBM6 extends BasicPersistentObjectBM6 {

	private static final long serialVersionUID = 1L;

	public PlantProdSettingsBM6() {
	}

	/**
	 * Sets only the ID; plant, product, the entry list and the factors stay null.
	 */
	public PlantProdSettingsBM6(long id) {
		setID(id);
	}

	private ArrayList<PlantProdSettingsBM6DelDays> delDaysPerWeek;
	private Plant plant;
	private Product product;

	public ArrayList<PlantProdSettingsBM6DelDays> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(ArrayList<PlantProdSettingsBM6DelDays> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

}
