package obvatia.dal.contract;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.ContractProduct;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The products of the contracts (table CONTRACTPRODUCT): product, size and finishing method of a
 * contract from STARTDATE until ENDDATE (open when null).
 */
@Repository
public class PDContractProduct extends MappedPD<ContractProduct> implements IPDContractProduct {

	public PDContractProduct() {
		super(ContractProduct.class, "CONTRACTPRODUCT");
	}

	/** The products of the contract that have not ended before today. */
	@Override
	public ArrayList<ContractProduct> getAvailableContractProducts(long contractID) throws ServerArchipelException {
		// Today comes from the clock. ENDDATE >= today keeps a product ending today, and STARTDATE
		// is not checked, so products starting later are included.
		return query(getSelect() + " where CONTRACT_ID = ? and (ENDDATE is null or ENDDATE >= ?) order by CONTRACTPRODUCT_ID", contractID,
				new Date(System.currentTimeMillis()));
	}

	@Override
	public long getProductIDForContractProduct(long contractProductID) throws ServerArchipelException {
		// Looks up by the primary key, so at most one row matches.
		return queryLong("select PRODUCT_ID from CONTRACTPRODUCT where CONTRACTPRODUCT_ID = ?", contractProductID);
	}

	/**
	 * With the end date control on, the products of the contract that would end before the date
	 * (milliseconds, the first invoice's date) end on that date instead, as the contract does.
	 */
	@Override
	public void updateContractProductsEndDates(ContractDTO contract, long dateLong, boolean endDateControl) throws ServerArchipelException {
		// With the control off, no row changes.
		if (endDateControl) {
			Date d = new Date(dateLong);
			// ENDDATE < d never matches a null ENDDATE, so open products stay open. Products
			// ending on or after the date keep their own end, so no end date moves earlier. The
			// same d is both the new end and the bound.
			execute("update CONTRACTPRODUCT set ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ? and ENDDATE < ?", d,
					getSysUserID(), new Timestamp(System.currentTimeMillis()), contract.getID(), d);
		}
	}
}
