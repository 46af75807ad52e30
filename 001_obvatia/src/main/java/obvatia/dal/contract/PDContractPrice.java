package obvatia.dal.contract;

import org.springframework.stereotype.Repository;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The prices of the contract price lists (table CONTRACTPRICE under CONTRACTPRICELIST).
 */
@Repository
public class PDContractPrice implements IPDContractPrice {

	/** Removes the prices of the contract's price lists of the price type (e.g. 6 prep charges, 10 exchange charges). */
	@Override
	public void removeAllPrices(long contractID, int priceType) throws ServerArchipelException {
		// Only the price rows go; the CONTRACTPRICELIST rows stay. Lists of every period of the
		// contract with that price type are cleared, ended ones included.
		MappedPD.execute("delete from CONTRACTPRICE where CONTRACTPRICELIST_ID in (select CONTRACTPRICELIST_ID from CONTRACTPRICELIST"
				+ " where CONTRACT_ID = ? and PRICETYPE = ?)", contractID, priceType);
	}
}
