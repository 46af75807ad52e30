package obvatia.dto.product;

import java.io.Serializable;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.PhaseOutWearerInventory;

/**
 * DTOPhaseOutWearerInventory data transfer object.
 */
public class DTOPhaseOutWearerInventory implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long phaseInWearerInventory;
	private PhaseOutWearerInventory phaseOutWearerInventory;
	private ProductConversionSize productConversionSize;

	public long getPhaseInWearerInventory()
	{
		return phaseInWearerInventory;
	}

	public void setPhaseInWearerInventory(long phaseInWearerInventory)
	{
		this.phaseInWearerInventory = phaseInWearerInventory;
	}

	public void setPhaseOutWearerInventory(PhaseOutWearerInventory phaseOutWearerInventory)
	{
		this.phaseOutWearerInventory = phaseOutWearerInventory;
	}

	public void setProductConversionSize(ProductConversionSize productConversionSize)
	{
		this.productConversionSize = productConversionSize;
	}

}
