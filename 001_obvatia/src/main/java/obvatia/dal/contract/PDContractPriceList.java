package obvatia.dal.contract;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractPriceList;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The price lists of the contracts (table CONTRACTPRICELIST): per contract and price type the general
 * price list its customers get, from STARTDATE until ENDDATE (open when null).
 */
@Repository
public class PDContractPriceList extends MappedPD<ContractPriceList> implements IPDContractPriceList {

	/**
	 * The inherited mapping works on table CONTRACTPRICELIST.
	 */
	public PDContractPriceList() {
		super(ContractPriceList.class, "CONTRACTPRICELIST");
	}

	/** The price lists of the contract still running on the date (milliseconds). */
	@Override
	public ArrayList<ContractPriceList> getActiveContractCustomerForContractID(long contractID, long endDateLong) throws ServerArchipelException {
		// ENDDATE >= date keeps a list that ends on the date itself. STARTDATE is not checked, so
		// lists that start after the date are returned too. Ordering by the id after PRICETYPE
		// keeps the order fixed within a type.
		return query(getSelect() + " where CONTRACT_ID = ? and (ENDDATE is null or ENDDATE >= ?) order by PRICETYPE, CONTRACTPRICELIST_ID", contractID,
				new Date(endDateLong));
	}

	/** The price lists of the contract that overlap the period (open ends when a date is null). */
	@Override
	public ArrayList<ContractPriceList> getAvailableContractPriceLists(long contractID, Date startDate, Date endDate) throws ServerArchipelException {
		// The bindings follow the placeholders: endDate twice, then startDate twice. So STARTDATE
		// <= period end and ENDDATE >= period start, both inclusive. A list ending on day 10
		// overlaps a period starting on day 10. A null period date leaves that side unbounded.
		return query(getSelect() + " where CONTRACT_ID = ? and (STARTDATE is null or ? is null or STARTDATE <= ?) and (ENDDATE is null or ? is null"
				+ " or ENDDATE >= ?) order by PRICETYPE, CONTRACTPRICELIST_ID", contractID, endDate, endDate, startDate, startDate);
	}
}
