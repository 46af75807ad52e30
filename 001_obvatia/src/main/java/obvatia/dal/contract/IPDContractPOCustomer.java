/*
 * Declares the delegate for links between contract purchase orders and contract customers: DTO
 * lookup by purchase order, lookup by contract customer, removal and update of links matched by
 * purchase order, contract customer and end date, and replacement of one purchase order by
 * another.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract p o customer objects.
 */
public interface IPDContractPOCustomer extends IPersistenceDelegate<ContractPOCustomer> {

	ArrayList<DTOContractPurchaseOrderCustomer> getContractPOCustomerDTOsForContractPurchaseOrderID(long contractPurchaseOrderID) throws ServerArchipelException;

	/**
	 * The end date is passed as a long, not a Date, and the update below takes the same three
	 * keys.
	 */
	void removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDateLong) throws ServerArchipelException;

	/**
	 * Takes the old order's id but the new order as an object.
	 */
	void replacePurchaseOrder(long oldContractPurchaseOrderID, ContractPurchaseOrder cpo) throws ServerArchipelException;

	void updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDateLong) throws ServerArchipelException;

	/** The purchase orders linked to the contract customer. */
	ArrayList<ContractPOCustomer> getContractPurchaseOrdersForContractCustomerID(long contractCustomerID) throws ServerArchipelException;

	/** Unlinks the purchase order from the contract customer. */
	void removeContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException;
}
