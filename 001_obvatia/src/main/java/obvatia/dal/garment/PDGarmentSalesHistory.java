package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.GarmentSalesHistory;

/**
 * GarmentSalesHistory rows (table GARMENTSALESHISTORY).
 */
@Repository
public class PDGarmentSalesHistory extends MappedPD<GarmentSalesHistory> implements IPDGarmentSalesHistory {

	public PDGarmentSalesHistory() {
		super(GarmentSalesHistory.class);
	}
}
