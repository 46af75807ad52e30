package obvatia.bl.garment;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * PriceAvgUpdates.
 */
@Service
@Scope("prototype")
public class PriceAvgUpdates {

	/**
	 * Sets a new average piece value (amount, in currency currencyID) for the stock of the product
	 * (productID) and customer (customerID, -1 for general stock), in the sizes
	 * fromSizeCode..toSizeCode and the grades fromGradeCode..toGradeCode unless all are asked: each
	 * stock reservation per grade gets a new average price row with its quantity on stock, the
	 * reason (reasonCodeID) and remark.
	 */
	public void updatePrices(ProxyCallbackProgressListener proxyPL, long businessUnitID, boolean allSizes, boolean allGrades, String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode, String productCode, long productID, long currencyID, String actualValue, String actualQty, int stockType, String customer, long customerID, String oldPieceValue, double amount, long reasonCodeID, String remark, boolean canCommit) throws ServerArchipelException {
		// One insert-select writes a row for every matching stock reservation per grade. The
		// quantity is the non-unique plus the unique stock, with NVL counting a null part as 0 (12
		// and null give 12). A customerID of -1 matches rows without a customer. A 'Y' flag drops
		// its range test, and BETWEEN includes both ends. A reason code of 0 or less is stored as
		// null.
		MappedPD.execute("insert into STOCKVALUEAVGPP (STOCKVALUEAVGPP_ID, STOCKRESERVATIONPERGRADE_ID, CURRENCY_ID, PIECEVALUE, QUANTITY, TRANSACTIONDATE,"
				+ " REASONCODE_ID, REMARK, TIMESTAMP) select STOCKVALUEAVGPP_SEQ.nextval, G.STOCKRESERVATIONPERGRADE_ID, ?, ?,"
				+ " NVL(G.QTYNONUNIQUE, 0) + NVL(G.SUMQTYUNIQUE, 0), CURRENT_TIMESTAMP, ?, ?, CURRENT_TIMESTAMP from STOCKRESERVATIONPERGRADE G"
				+ " join STOCKDEFINITIONPERITEM D on D.STOCKDEFINITIONPERITEM_ID = G.STOCKDEFINITIONPERITEM_ID"
				+ " join SIZEDEFINITION S on S.SIZEDEFINITION_ID = D.SIZEDEFINITION_ID join QUALITYGRADE Q on Q.QUALITYGRADE_ID = G.QUALITYGRADE_ID"
				+ " where D.PRODUCT_ID = ? and NVL(D.CUSTOMER_ID, -1) = ? and (? = 'Y' or S.CODE between ? and ?) and (? = 'Y' or Q.CODE between ? and ?)",
				currencyID, amount, reasonCodeID > 0 ? reasonCodeID : null, remark, productID, customerID, allSizes ? "Y" : "N", fromSizeCode, toSizeCode, allGrades ? "Y" : "N",
				fromGradeCode, toGradeCode);
	}

}
