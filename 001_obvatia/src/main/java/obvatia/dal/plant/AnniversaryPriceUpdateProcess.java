package obvatia.dal.plant;

import java.math.BigDecimal;
import java.sql.Date;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The scheduled anniversary price update (process 15): on the anniversary of a customer's price
 * list (the day and month it became active, a year or more ago) the prices of its general price
 * list rise by the percentage of the setting ANNIVERSARYPRICEINCREASE.
 */
@Component
public class AnniversaryPriceUpdateProcess
{
	private static final Logger LOG = Logger.getLogger(AnniversaryPriceUpdateProcess.class);

	/**
	 * Price lists of customers whose default business unit is in the plant, active since today's
	 * month and day at least a year ago and still active today; an empty inactive date counts as
	 * never.
	 */
	private static final String LISTS = "select distinct PLC.GENERALPRICELIST_ID from PRICELISTPERCUSTOMER PLC, CUSTOMER C, BUSINESSUNIT BU"
			+ " where PLC.CUSTOMER_ID = C.CUSTOMER_ID and C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ?"
			+ " and to_char(PLC.DATEACTIVE, 'MMDD') = ? and PLC.DATEACTIVE <= ? and NVL(PLC.DATEINACTIVE, DATE '9999-12-31') > ?";

	/** Runs the update for the plant of the process; the number of price lists raised. */
	public int run(PlantProcess plantProcess) throws ServerArchipelException
	{
		String setting = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "ANNIVERSARYPRICEINCREASE");
		if (setting == null || setting.trim().isEmpty())
		{
			LOG.info("Anniversary price update: no percentage set (ANNIVERSARYPRICEINCREASE)");
			return 0;
		}
		// A setting of 3.5 gives the factor 1.035 and a negative one lowers prices; text that is
		// no number throws NumberFormatException.
		BigDecimal factor = BigDecimal.ONE.add(new BigDecimal(setting.trim()).movePointLeft(2));
		Date today = new Date(System.currentTimeMillis());
		// Matched against the month and day the list became active, so a list made active on 29
		// February is only raised in leap years.
		String monthDay = new java.text.SimpleDateFormat("MMdd").format(today);
		int lists = 0;
		for (Long listID : SqlRows.ids(LISTS, plantProcess.getPlant().getID(), monthDay, Date.valueOf(today.toLocalDate().minusYears(1)), today))
		{
			for (String table : new String[] {"GENERALWASHPRICE", "GENERALRENTPRICE", "GENERALSALESPRICE"})
				SqlRows.update("update " + table + " set PRICE = round(PRICE * ?, 4) where GENERALPRICELIST_ID = ?", factor, listID);
			// Counts price lists, not the three tables updated for each one.
			lists++;
		}
		LOG.info("Anniversary price update: " + lists + " price lists raised by " + setting.trim() + "%");
		return lists;
	}
}
