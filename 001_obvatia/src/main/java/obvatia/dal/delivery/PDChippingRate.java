package obvatia.dal.delivery;

import java.util.List;

import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import org.springframework.stereotype.Repository;

/**
 * Chipping rates (CHIPPINGRATE): per business unit, week and product (size, finishing method) the share in percent of
 * the pieces that carry a chip.
 */
@Repository
public class PDChippingRate implements IPDChippingRate {

	/** The unit's rate for the week and product (a rate of any size or finishing method when none is set for them), -1 when none. */
	@Override
	public int getChippingRate(long businessUnitID, Object week, Object year, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// NVL(.., -1) in (-1, ?) accepts a rate for the exact size or finishing method or one for
		// any. Oracle's ascending order puts nulls last, so the exact rate comes first.
		List<Object[]> rows = SqlRows.rows("select CHIPPINGRATE from CHIPPINGRATE where BUSINESSUNIT_ID = ? and RATEWEEK = ? and RATEYEAR = ? and PRODUCT_ID = ?"
				+ " and NVL(SIZEDEFINITION_ID, -1) in (-1, ?) and NVL(FINISHINGMETHOD_ID, -1) in (-1, ?) order by SIZEDEFINITION_ID, FINISHINGMETHOD_ID",
				businessUnitID, week, year, productID, sizeID, finishingMethodID);
		// A null rate reads as -1, the same as no row.
		return rows.isEmpty() || rows.get(0)[0] == null ? -1 : ((Number) rows.get(0)[0]).intValue();
	}

	/** The latest week (number) and year (number2) up to this week for which the unit has rates, null when none. */
	@Override
	public DTONumber2 getWeekAndYear(long businessUnitID) throws ServerArchipelException {
		java.util.Date now = new java.util.Date();
		// Year and week combine as year * 100 + week, so week 52 of year Y (Y*100+52) sorts below
		// week 1 of year Y+1 ((Y+1)*100+1).
		List<Object[]> rows = SqlRows.rows("select RATEWEEK, RATEYEAR from CHIPPINGRATE where BUSINESSUNIT_ID = ? and RATEYEAR * 100 + RATEWEEK <= ?"
				+ " order by RATEYEAR desc, RATEWEEK desc", businessUnitID, ABSDateUtils.getYearNumberOfWeek(now) * 100 + ABSDateUtils.getWeekNumber(now));
		// -1 fills the DTO's id slot; it is not a row id.
		return rows.isEmpty() ? null : new DTONumber2(-1, SqlRows.toLong(rows.get(0)[0]), SqlRows.toLong(rows.get(0)[1]), null);
	}
}
