/*
 * Describes a group of products: its code, the activity it belongs to, a soil receiving plant
 * department, and two flags for correcting over-deliveries and shortages. Like Product, it extends
 * the description-carrying base class, and every member is a plain accessor with no validation.
 */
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
	private PlantDepartment soilReceivingPlantDepartment;
	/**
	 * The two correction flags are independent of each other. Either, both or neither may be set.
	 */
	private boolean correctionOverDeliveries;
	private boolean correctionShortages;
	private String code;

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

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public PlantDepartment getSoilReceivingPlantDepartment()
	{
		return soilReceivingPlantDepartment;
	}

	public void setSoilReceivingPlantDepartment(PlantDepartment soilReceivingPlantDepartment)
	{
		this.soilReceivingPlantDepartment = soilReceivingPlantDepartment;
	}

	public boolean isCorrectionOverDeliveries()
	{
		return correctionOverDeliveries;
	}

	public void setCorrectionOverDeliveries(boolean correctionOverDeliveries)
	{
		this.correctionOverDeliveries = correctionOverDeliveries;
	}

	public boolean isCorrectionShortages()
	{
		return correctionShortages;
	}

	public void setCorrectionShortages(boolean correctionShortages)
	{
		this.correctionShortages = correctionShortages;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}
}
