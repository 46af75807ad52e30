package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.plant.PlantDepartment;

/**
 * ProductGroup business object.
 */
public class ProductGroup extends PersistentObjectDesc
{
	private static final long serialVersionUID = 1L;

	private Activity activity;
	private String code;
	private PlantDepartment soilReceivingPlantDepartment;
	private boolean correctionOverDeliveries;
	private boolean correctionShortages;

	public ProductGroup()
	{
		super();
	}

	public ProductGroup(long id)
	{
		super(id);
	}

	public Activity getActivity()
	{
		return activity;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public PlantDepartment getSoilReceivingPlantDepartment()
	{
		return soilReceivingPlantDepartment;
	}

	public boolean isCorrectionOverDeliveries()
	{
		return correctionOverDeliveries;
	}

	public boolean isCorrectionShortages()
	{
		return correctionShortages;
	}

}
