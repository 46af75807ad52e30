/*
 * Groups a phase-in and a phase-out WearerInventory with a ProductConversionSize in one
 * serializable holder. Each setter stores the reference it is given, with no copy or null check,
 * so later changes to those objects show through this one. Serializing this holder also serializes
 * each non-null referenced object.
 */
package obvatia.dto.product;

import java.io.Serializable;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.WearerInventory;

/**
 * DTOPhaseOutWearerInventory data transfer object.
 */
public class DTOPhaseOutWearerInventory implements Serializable
{
	private static final long serialVersionUID = 1L;

	private WearerInventory phaseInWearerInventory;
	private WearerInventory phaseOutWearerInventory;
	private ProductConversionSize productConversionSize;

	public WearerInventory getPhaseInWearerInventory()
	{
		return phaseInWearerInventory;
	}

	public void setPhaseInWearerInventory(WearerInventory phaseInWearerInventory)
	{
		this.phaseInWearerInventory = phaseInWearerInventory;
	}

	public void setPhaseOutWearerInventory(WearerInventory phaseOutWearerInventory)
	{
		this.phaseOutWearerInventory = phaseOutWearerInventory;
	}

	public void setProductConversionSize(ProductConversionSize productConversionSize)
	{
		this.productConversionSize = productConversionSize;
	}

}
