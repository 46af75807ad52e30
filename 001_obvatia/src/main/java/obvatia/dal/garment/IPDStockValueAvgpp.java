/*
 * Declares collection queries over StockValueAvgpp beyond IPersistenceDelegate, each returning a
 * raw ArrayList whose elements callers must cast, and each throwing ServerArchipelException.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StockValueAvgpp;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StockValueAvgpp rows.
 */
public interface IPDStockValueAvgpp extends IPersistenceDelegate<StockValueAvgpp> {

	ArrayList getActualStockValueAvgpp(long stockRoomID, long productID, long sizeID, long qualityID, long customerID) throws ServerArchipelException;
	/**
	 * Takes no stock room, unlike getActualStockValueAvgpp; sizes and grades come both as the
	 * flags allSizes and allGrades and as code strings minSize, maxSize, minGrade and maxGrade.
	 */
	ArrayList getAllStockroomsStockValueAvgpp(long productID, long customerID, int stockType, boolean allSizes, boolean allGrades, String minSize, String maxSize, String minGrade, String maxGrade) throws ServerArchipelException;

	/**
	 * The range df and dt is java.sql.Date, so a java.util.Date has to be converted before the
	 * call; showEntireHistory is passed next to it.
	 */
	ArrayList getAllStockValueAvgppDetails(long stockRoomID, long productID, long sizeID, long customerID, long gradeID, boolean showEntireHistory, Date df, Date dt, SelectionCriteria sc) throws ServerArchipelException;
	ArrayList getAllStockValueAvgppGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException;

}
