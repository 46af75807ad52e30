/*
 * Carries the settings one plant holds for one product: a minimum approval quantity, a put-up
 * type, an active flag, a clean-room batch pair scan flag and a changed-for-update flag. Every
 * member is a plain accessor, so nothing here enforces a range or keeps the flags in step.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * PlantProductSettings business object.
 */
public class PlantProductSettings extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private int minApprovalQty;
	private Plant plant;
	private Product product;
	private String putUpType;
	private boolean active;
	/**
	 * Set and read only through its accessors. No setter in this class raises it when another
	 * field changes, so a caller that relies on it must set it along with the change.
	 */
	private boolean changedForUpdate;
	private boolean cleanRoomBatchPairScan;

	public PlantProductSettings()
	{
		super();
	}

	public PlantProductSettings(long id)
	{
		super(id);
	}

	public int getMinApprovalQty()
	{
		return minApprovalQty;
	}

	public Plant getPlant()
	{
		return plant;
	}

	public void setPlant(Plant plant)
	{
		this.plant = plant;
	}

	public Product getProduct()
	{
		return product;
	}

	public void setProduct(Product product)
	{
		this.product = product;
	}

	public String getPutUpType()
	{
		return putUpType;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isChangedForUpdate()
	{
		return changedForUpdate;
	}

	public boolean isCleanRoomBatchPairScan()
	{
		return cleanRoomBatchPairScan;
	}

	public void setMinApprovalQty(int minApprovalQty)
	{
		this.minApprovalQty = minApprovalQty;
	}

	public void setPutUpType(String putUpType)
	{
		this.putUpType = putUpType;
	}

	public void setChangedForUpdate(boolean changedForUpdate)
	{
		this.changedForUpdate = changedForUpdate;
	}

	public void setCleanRoomBatchPairScan(boolean cleanRoomBatchPairScan)
	{
		this.cleanRoomBatchPairScan = cleanRoomBatchPairScan;
	}
}
