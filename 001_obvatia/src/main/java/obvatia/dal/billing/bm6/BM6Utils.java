package obvatia.dal.billing.bm6;

import java.sql.ResultSet;
import java.sql.SQLException;

import obvatia.bl.billing.bm6.BasicPersistentObjectBM6;
import obvatia.bl.billing.bm6.BasicPersistentObjectBM6DelDays;
import obvatia.bl.billing.bm6.FactorsBM6;

/**
 * Reads BM6 factor rows into {@link FactorsBM6}. A factor already found on a more specific level
 * is kept: only factors still null are taken from the row.
 */
public final class BM6Utils {

	private BM6Utils() {
	}

	/**
	 * Reads ONEOFFPRICEMULTIPLIER, CHANGEDONEOFFPRICEMULTIPLIER, INVENTORYMAINTPERC and
	 * CHANGEDINVENTORYMAINTPERC, starting at the column index.
	 */
	public static void populateBM6Factors(FactorsBM6 factors, ResultSet rs, int index) throws SQLException {
		// Both factor pairs go into the single level object of the factors.
		BasicPersistentObjectBM6 level = factors.getLevelBM6();
		Double oneOff = getDouble(rs, index);
		if (level.getOneOffPriceMultiplier() == null && oneOff != null) {
			level.setOneOffPriceMultiplier(oneOff);
			// The changed flag sits in the column after its value and is read only when the value
			// is taken; only "Y" counts as true, and NULL counts as false.
			level.setChangedOneOffPriceMultiplier("Y".equals(rs.getString(index + 1)));
		}
		Double maintPerc = getDouble(rs, index + 2);
		if (level.getInventoryMaintPerc() == null && maintPerc != null) {
			level.setInventoryMaintPerc(maintPerc);
			level.setChangedInventoryMaintPerc("Y".equals(rs.getString(index + 3)));
		}
	}

	/**
	 * Reads CIRCINVENTORYMULTIPLIER, CHANGEDCIRCINVMULTIPLIER, LOADPERCENTPERDAY and
	 * CHANGEDLOADPERCPERDAY, starting at the column index, into the entry for the number of
	 * deliveries per week.
	 */
	public static void populateBM6FactorsDelDays(FactorsBM6 factors, ResultSet rs, int index, int deliveriesPerWeek) throws SQLException {
		// deliveriesPerWeek counts from 1, so 1 maps to element 0; the list must already hold an
		// entry for that count.
		BasicPersistentObjectBM6DelDays day = factors.getListBM6DelDays().get(deliveriesPerWeek - 1);
		day.setDeliveriesPerWeek(deliveriesPerWeek);
		Double multiplier = getDouble(rs, index);
		if (day.getCircInventoryMultiplier() == null && multiplier != null) {
			day.setCircInventoryMultiplier(multiplier);
			day.setChangedCircInvMultiplier("Y".equals(rs.getString(index + 1)));
		}
		Double loadPerc = getDouble(rs, index + 2);
		if (day.getLoadPercentPerDay() == null && loadPerc != null) {
			day.setLoadPercentPerDay(loadPerc);
			day.setChangedLoadPercPerDay("Y".equals(rs.getString(index + 3)));
		}
	}

	/**
	 * SQL NULL stays null instead of 0.0, which the "still null" checks above rely on to let more
	 * specific levels win.
	 */
	private static Double getDouble(ResultSet rs, int index) throws SQLException {
		double v = rs.getDouble(index);
		return rs.wasNull() ? null : Double.valueOf(v);
	}
}
