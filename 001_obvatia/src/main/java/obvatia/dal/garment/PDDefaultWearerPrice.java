package obvatia.dal.garment;

import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Default rent prices per wearer function (DEFAULTWEARERPRICE), each valid from its start date.
 */
@Repository
public class PDDefaultWearerPrice extends MappedPD<DefaultWearerPrice> implements IPDDefaultWearerPrice {

	public PDDefaultWearerPrice() {
		super(DefaultWearerPrice.class);
	}

	@Override
	public DefaultWearerPrice getActualPrice(long wearerFunctionID) throws ServerArchipelException {
		// Today is the date. The cast holds because this mapper yields DefaultWearerPrice rows.
		return (DefaultWearerPrice) getActualPrice(wearerFunctionID, new Date(System.currentTimeMillis()));
	}

	/** The price valid on the date: the one with the latest start date not after it. */
	@Override
	public IPOPrice getActualPrice(long wearerFunctionID, Date date) throws ServerArchipelException {
		// A price starting on the date itself already applies. With starts on days 10 and 20, day
		// 15 gets the day 10 price and day 20 the day 20 price.
		return queryOne(getSelect() + " where WEARERFUNCTION_ID = ? and STARTDATE <= ? order by STARTDATE desc", wearerFunctionID, date);
	}

	/** The prices of the wearer function. */
	@Override
	public List<DefaultWearerPrice> loadAll(long wearerFunctionID) throws ServerArchipelException {
		return loadAllBy("WEARERFUNCTION_ID", wearerFunctionID);
	}

	@Override
	public void storeAll(long wearerFunctionID, List<? extends DefaultWearerPrice> prices) throws ServerArchipelException {
		// The prices are stored as the full set under WEARERFUNCTION_ID, the same key loadAll and
		// removeAll use.
		storeAllBy("WEARERFUNCTION_ID", wearerFunctionID, prices);
	}

	@Override
	public void removeAll(long wearerFunctionID) throws ServerArchipelException {
		removeAllBy("WEARERFUNCTION_ID", wearerFunctionID);
	}
}
