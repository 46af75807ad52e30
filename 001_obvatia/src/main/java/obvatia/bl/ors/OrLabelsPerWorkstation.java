/*
 * Ties a product, a finishing method and a sterilization run to a size value for labels per
 * workstation.
 */
package obvatia.bl.ors;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.PersistentObject;

/**
 * OrLabelsPerWorkstation business object.
 */
public class OrLabelsPerWorkstation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public OrLabelsPerWorkstation() {
	}

	public OrLabelsPerWorkstation(long id) {
		super(id);
	}

	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * The size is a plain int, defaulting to 0, with no link to a size definition.
	 */
	private int size;
	/**
	 * The sterilization run reference may be null; SterilizationRun itself holds only an id.
	 */
	private SterilizationRun sterilizationRun;

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

}
