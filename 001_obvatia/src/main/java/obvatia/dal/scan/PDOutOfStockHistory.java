package obvatia.dal.scan;

import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.scan.OutOfStockHistory;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Items taken out of stock (OUTOFSTOCKHISTORY): product, size, grade, stock room and date.
 */
@Repository
public class PDOutOfStockHistory extends MappedPD<OutOfStockHistory> implements IPDOutOfStockHistory {

	public PDOutOfStockHistory() {
		super(OutOfStockHistory.class);
	}

	/** The last date the stock definition's product and size of the grade went out of its stock room (customer related and owned as it is). */
	@Override
	public Date getMaxOutOfStockDate(StockReservationPerGrade srpg) throws ServerArchipelException {
		StockDefinitionPerItem sd = srpg.getStockDefinitionPerItem();
		// With no customer, 0 matches the rows without a related customer through NVL.
		long customerID = sd.getCustomer() == null ? 0 : sd.getCustomer().getID();
		// A null CUSTOMEROWNED counts as 'N'. max gives null when no row matches.
		Timestamp t = SqlRows.timestamp(SqlRows.value("select max(OUTOFSTOCKDATE) from OUTOFSTOCKHISTORY where STOCKROOM_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and QUALITYGRADE_ID = ? and NVL(RELATEDCUSTOMER_ID, 0) = ? and NVL(CUSTOMEROWNED, 'N') = ?", sd.getStockRoom().getID(),
				sd.getProduct().getID(), sd.getSizeDefinition().getID(), srpg.getQualityGrade().getID(), customerID, sd.isCustomerOwned()));
		// null when the item never went out of that stock room.
		return t == null ? null : new Date(t.getTime());
	}
}
