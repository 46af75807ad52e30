package obvatia.bl.applicationaccess;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.exceptions.ServerArchipelException;

/**
 * The scheduled import of stock counts made on hand-held terminals (files of stock room
 * location ID, product size grade reservation ID and quantity counted per line) into the stock
 * quantities, with the difference to the quantity on record.
 */
@Service
public class StockCountingService extends GenericService {

	/**
	 * The counted quantity is cast to integer so that the text from the file is subtracted as a
	 * number. A null QTYNONUNIQUE counts as 0: counted 12 against 10 gives a difference of 2, and
	 * against null gives 12.
	 */
	private static final String STORE_COUNT = "update STOCKQUANTITY set QTYCOUNTED = ?, STOCKDIFFERENCE = cast(? as integer) - NVL(QTYNONUNIQUE, 0),"
			+ " DATECOUNTED = systimestamp, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where STOCKROOMLOCATION_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?";

	/** The count files of the hand-held terminals (HHT*.csv in the folder HHTSTOCKCOUNTFOLDER). */
	public int importCountsFromHHt(PlantProcess plantProcess) throws ServerArchipelException {
		return importCounts(plantProcess, "HHTSTOCKCOUNTFOLDER", "HHT");
	}

	/** The count files of the EasyMobiDik app (EASYMOBIDIK*.csv in the folder EASYMOBIDIKFOLDER). */
	public int importStockCountsFromEasyMobiDik(PlantProcess plantProcess) throws ServerArchipelException {
		return importCounts(plantProcess, "EASYMOBIDIKFOLDER", "EASYMOBIDIK");
	}

	private int importCounts(PlantProcess plantProcess, String folderSetting, String prefix) throws ServerArchipelException {
		int rows = 0;
		for (String[] f : InterfaceFiles.importLines(plantProcess.getPlant(), folderSetting, prefix)) {
			// Each line is location ID, reservation ID, quantity. The quantity is bound twice,
			// once for QTYCOUNTED and once for the difference. A line that matches no row adds 0
			// to the total.
			rows += InterfaceFiles.update(STORE_COUNT, f[2], f[2], plantProcess.getSystemUserID(), f[0], f[1]);
		}
		return rows;
	}
}
