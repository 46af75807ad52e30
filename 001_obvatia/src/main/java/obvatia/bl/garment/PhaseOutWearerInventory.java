/*
 * Links this wearer inventory record to a phase-in WearerInventory and to a ProductConversionSize.
 * Both are held as object references with plain accessors and are null until set.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.PersistentObject;

/**
 * PhaseOutWearerInventory business object.
 */
public class PhaseOutWearerInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PhaseOutWearerInventory() {
	}

	public PhaseOutWearerInventory(long id) {
		super(id);
	}

	/**
	 * Holds the whole WearerInventory object rather than its id, so readers get the linked record
	 * directly from the getter.
	 */
	private WearerInventory phaseInWearerInventory;

	public WearerInventory getPhaseInWearerInventory() {
		return phaseInWearerInventory;
	}

	public void setPhaseInWearerInventory(WearerInventory phaseInWearerInventory) {
		this.phaseInWearerInventory = phaseInWearerInventory;
	}

	private ProductConversionSize productConversionSize;

	public ProductConversionSize getProductConversionSize() {
		return productConversionSize;
	}

	public void setProductConversionSize(ProductConversionSize productConversionSize) {
		this.productConversionSize = productConversionSize;
	}

}
