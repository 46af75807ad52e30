/*
 * Declares persistence for contract-product BM6 records on top of the generic delegate. It adds
 * existence checks and removal by ID, a single create-or-store call, and compliancy queries for
 * one contract. Those queries report the status per customer, per product for one customer, and
 * filter a list of customers.
 */
package obvatia.dal.billing.bm6;

import obvatia.dal.IPersistenceDelegate;
import java.util.List;
import obvatia.bl.billing.bm6.ContractProductBM6;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the ContractProductBM6 records.
 */
public interface IPDContractProductBM6 extends IPersistenceDelegate<ContractProductBM6> {

	public boolean existsCPBM6(long contractProductID) throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingMethod6Compliancy(long contractID) throws ServerArchipelException;

	/**
	 * Returns a subset of the given customer IDs, judged against the BM6 products of the one
	 * contract.
	 */
	public List<Long> getOnlyBM6Customers(List<Long> customerIDs, long contractID) throws ServerArchipelException;

	/**
	 * Gives one status per BM6 product of the contract for a single customer; the customer-level
	 * queries build on this view.
	 */
	public List<DTOProductCompliancyStatus> getProductBM6CompliancyStatus(long contractID, long customerID) throws ServerArchipelException;

	public boolean isContractProductBM6(long contractProductID) throws ServerArchipelException;

	public void remove(long id) throws ServerArchipelException;


	public void createOrStoreContractProductBM6(ContractProductBM6 contractProductBM6) throws ServerArchipelException;
}
