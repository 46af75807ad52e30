package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d contract p o customer.
 */
public interface IPDContractPOCustomer extends IPersistenceDelegate<ContractPOCustomer> {

	ArrayList<DTOContractPurchaseOrderCustomer> getContractPOCustomerDTOsForContractPurchaseOrderID(long p0) throws ServerArchipelException;

	void removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long p0, long p1, long p2) throws ServerArchipelException;

	void replacePurchaseOrder(long p0, ContractPurchaseOrder p1) throws ServerArchipelException;

	void updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long p0, long p1, long p2) throws ServerArchipelException;
}
