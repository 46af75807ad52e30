package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOGarmentSalesHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private long costCenterID;

	public long getCostCenterID() {
		return costCenterID;
	}

	public void setCostCenterID(long costCenterID) {
		this.costCenterID = costCenterID;
	}

}
