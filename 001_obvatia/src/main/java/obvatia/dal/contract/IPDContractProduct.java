package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.ContractProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d contract product.
 */
public interface IPDContractProduct extends IPersistenceDelegate<ContractProduct> {

	ArrayList getAvailableContractProducts(long p0) throws ServerArchipelException;

	long getProductIDForContractProduct(long p0) throws ServerArchipelException;

	void updateContractProductsEndDates(ContractDTO p0, long p1, boolean p2) throws ServerArchipelException;
}
