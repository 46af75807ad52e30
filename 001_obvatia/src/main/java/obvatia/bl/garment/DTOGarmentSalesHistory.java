/*
 * A serializable transfer bean naming a garment sales history record by ID and carrying a cost
 * center ID; equality uses the record ID alone.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOGarmentSalesHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private long costCenterID;
	private long garmentSalesHistoryID;

	public DTOGarmentSalesHistory() {
	}

	public DTOGarmentSalesHistory(long garmentSalesHistoryID) {
		this.garmentSalesHistoryID = garmentSalesHistoryID;
	}

	public long getGarmentSalesHistoryID() {
		return garmentSalesHistoryID;
	}

	public void setGarmentSalesHistoryID(long garmentSalesHistoryID) {
		this.garmentSalesHistoryID = garmentSalesHistoryID;
	}

	/** The same garment sales history record. */
	@Override
	public boolean equals(Object o) {
		// Two beans with ID 7 are equal even when their cost center IDs differ; beans built with
		// the no-argument constructor all start at ID 0.
		return o instanceof DTOGarmentSalesHistory && ((DTOGarmentSalesHistory) o).garmentSalesHistoryID == garmentSalesHistoryID;
	}

	@Override
	public int hashCode() {
		// Hashes the same ID that equals compares; changing the ID of a bean already used as a
		// HashSet element or HashMap key leaves it where lookups will not find it.
		return Long.hashCode(garmentSalesHistoryID);
	}

	public long getCostCenterID() {
		return costCenterID;
	}

	public void setCostCenterID(long costCenterID) {
		this.costCenterID = costCenterID;
	}

}
