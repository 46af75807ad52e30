package obvatia.dal.contract;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The additional billing settings of the contract products (table CONTRACTPRODUCTADDBILLING), e.g.
 * the residual value scheme of billing method 6.
 */
@Repository
public class PDContractProductAddBilling implements IPDContractProductAddBilling {

	/** The residual value scheme of the contract product; -1 when it has none. */
	@Override
	public long getResidualValueSchemeIDForContractProduct(long contractProductID) throws ServerArchipelException {
		// The not null filter keeps rows without a scheme out of the list. With several rows the
		// query sets no order, so which one comes first is not fixed.
		ArrayList<Long> ids = MappedPD.queryIDs("select RESIDUALVALUESCHEME_ID from CONTRACTPRODUCTADDBILLING where CONTRACTPRODUCT_ID = ?"
				+ " and RESIDUALVALUESCHEME_ID is not null", contractProductID);
		// -1 stands for no scheme; callers check for it before using the value as an id.
		return ids.isEmpty() ? -1 : ids.get(0);
	}
}
