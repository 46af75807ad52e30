package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockValueAvgpp;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Average purchase price values of the stock (STOCKVALUEAVGPP), one row each time a value is set
 * for a stock reservation per grade; the latest row holds the actual value.
 */
@Repository
public class PDStockValueAvgpp extends MappedPD<StockValueAvgpp> implements IPDStockValueAvgpp {

	/** Joins a row (A) to its reservation (G), stock definition (D), size (S) and grade (Q). */
	private static final String JOIN = " join STOCKRESERVATIONPERGRADE G on G.STOCKRESERVATIONPERGRADE_ID = A.STOCKRESERVATIONPERGRADE_ID"
			+ " join STOCKDEFINITIONPERITEM D on D.STOCKDEFINITIONPERITEM_ID = G.STOCKDEFINITIONPERITEM_ID"
			+ " join SIZEDEFINITION S on S.SIZEDEFINITION_ID = D.SIZEDEFINITION_ID join QUALITYGRADE Q on Q.QUALITYGRADE_ID = G.QUALITYGRADE_ID";

	/** Only the latest row of each reservation. */
	private static final String LATEST = " A.STOCKVALUEAVGPP_ID = (select max(B.STOCKVALUEAVGPP_ID) from STOCKVALUEAVGPP B"
			+ " where B.STOCKRESERVATIONPERGRADE_ID = A.STOCKRESERVATIONPERGRADE_ID)";

	public PDStockValueAvgpp() {
		super(StockValueAvgpp.class);
	}

	@Override
	public ArrayList getActualStockValueAvgpp(long stockRoomID, long productID, long sizeID, long qualityID, long customerID) throws ServerArchipelException {
		// General stock has no customer and is found with customerID -1. LATEST keeps only the
		// highest STOCKVALUEAVGPP_ID per reservation.
		return query(getSelect("A") + JOIN + " where" + LATEST + " and D.STOCKROOM_ID = ? and D.PRODUCT_ID = ? and D.SIZEDEFINITION_ID = ?"
				+ " and G.QUALITYGRADE_ID = ? and NVL(D.CUSTOMER_ID, -1) = ?", stockRoomID, productID, sizeID, qualityID, customerID);
	}

	/** Per stock room, size and grade of the product: stock room id, size code, grade code, piece value, quantity (actual values). */
	@Override
	public ArrayList getAllStockroomsStockValueAvgpp(long productID, long customerID, int stockType, boolean allSizes, boolean allGrades, String minSize,
			String maxSize, String minGrade, String maxGrade) throws ServerArchipelException {
		// The 'Y' flags switch the code ranges off. Otherwise BETWEEN is inclusive and compares
		// codes as text, so "10" sorts before "9". Rows are ordered by stock room, size code, then
		// grade code.
		return new ArrayList<>(SqlRows.rows("select D.STOCKROOM_ID, S.CODE, Q.CODE, A.PIECEVALUE, A.QUANTITY from STOCKVALUEAVGPP A" + JOIN + " where" + LATEST
				+ " and D.PRODUCT_ID = ? and NVL(D.CUSTOMER_ID, -1) = ? and (? = 'Y' or S.CODE between ? and ?) and (? = 'Y' or Q.CODE between ? and ?)"
				+ " order by 1, 2, 3", productID, customerID, allSizes ? "Y" : "N", minSize, maxSize, allGrades ? "Y" : "N", minGrade, maxGrade));
	}

	/** The rows of the reservation's stock (the latest only unless the entire history is asked, then within the dates when given). */
	@Override
	public ArrayList getAllStockValueAvgppDetails(long stockRoomID, long productID, long sizeID, long customerID, long gradeID, boolean showEntireHistory,
			Date df, Date dt, SelectionCriteria sc) throws ServerArchipelException {
		// The clause ends in "and ", so each branch below must append a condition.
		String sql = getSelect("A") + JOIN + " where D.STOCKROOM_ID = ? and D.PRODUCT_ID = ? and D.SIZEDEFINITION_ID = ? and NVL(D.CUSTOMER_ID, -1) = ?"
				+ " and G.QUALITYGRADE_ID = ? and ";
		String order = " order by A.STOCKVALUEAVGPP_ID desc";
		// A null df or dt drops that bound, because the row's own date is compared with itself.
		// The "+ 1" takes in the whole end day: with dt at midnight of day X, rows up to just
		// before midnight of X+1 are included.
		return showEntireHistory
				? query(sql + "A.TRANSACTIONDATE >= NVL(?, A.TRANSACTIONDATE) and A.TRANSACTIONDATE < NVL(?, A.TRANSACTIONDATE) + 1" + order,
						stockRoomID, productID, sizeID, customerID, gradeID, df, dt)
				: query(sql + LATEST + order, stockRoomID, productID, sizeID, customerID, gradeID);
	}

	/** The actual values of the stock room's stock (of the customer, -1 general). */
	@Override
	public ArrayList getAllStockValueAvgppGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		return query(getSelect("A") + JOIN + " where" + LATEST + " and D.STOCKROOM_ID = ? and NVL(D.CUSTOMER_ID, -1) = ? order by D.PRODUCT_ID, S.CODE, Q.CODE",
				stockroomID, customerID);
	}
}
