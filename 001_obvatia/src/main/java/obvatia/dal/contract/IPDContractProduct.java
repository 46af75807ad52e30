/*
 * Declares the delegate for contract products, adding a lookup of a contract's products, an
 * id-to-product mapping and a bulk end-date update.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.ContractProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract product objects.
 */
public interface IPDContractProduct extends IPersistenceDelegate<ContractProduct> {

	ArrayList<ContractProduct> getAvailableContractProducts(long contractID) throws ServerArchipelException;

	long getProductIDForContractProduct(long contractProductID) throws ServerArchipelException;

	/**
	 * The date is passed as a long, together with an endDateControl flag.
	 */
	void updateContractProductsEndDates(ContractDTO contract, long dateLong, boolean endDateControl) throws ServerArchipelException;
}
