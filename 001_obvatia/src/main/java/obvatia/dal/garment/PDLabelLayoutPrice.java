package obvatia.dal.garment;

import java.sql.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Prices of label layouts (LABELLAYOUTPRICE: LABELLAYOUT_ID, PRICE, STARTDATE), each valid from its start date.
 */
@Repository
public class PDLabelLayoutPrice implements IPDLabelLayoutPrice {

	/** The price valid on the date; null when there is none. */
	@Override
	public IPOPrice getActualPrice(long labelLayoutID, Date date) throws ServerArchipelException {
		// The latest start date on or before the date wins. With prices starting on day 10 and day
		// 20, asking for day 15 gives the day-10 price.
		long id = MappedPD.queryLong("select LABELLAYOUTPRICE_ID from LABELLAYOUTPRICE where LABELLAYOUT_ID = ? and STARTDATE <= ? order by STARTDATE desc",
				labelLayoutID, date);
		// 0 is taken as no price found.
		if (id == 0) {
			return null;
		}
		// The price is carried in an EmblemTemplateLinePrice and read by a second query on the
		// found id.
		EmblemTemplateLinePrice price = new EmblemTemplateLinePrice(id);
		price.setPrice(MappedPD.queryDouble("select PRICE from LABELLAYOUTPRICE where LABELLAYOUTPRICE_ID = ?", id));
		return price;
	}
}
