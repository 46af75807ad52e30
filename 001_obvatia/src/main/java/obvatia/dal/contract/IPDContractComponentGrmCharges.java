/*
 * Declares the delegate for ContractComponentGrmCharges objects, adding lookups and bulk updates
 * keyed by a contract id and a method that fills an object from a result set row.
 */
package obvatia.dal.contract;

import java.sql.ResultSet;
import java.sql.SQLException;
import obvatia.bl.contract.ContractComponentGrmCharges;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract component grm charges objects.
 */
public interface IPDContractComponentGrmCharges extends IPersistenceDelegate<ContractComponentGrmCharges> {

	int getContractGarmentRentSpecification(long contractID) throws ServerArchipelException;

	boolean isContractProdSizeSurchargePricing(long contractID) throws ServerArchipelException;

	/**
	 * It throws SQLException rather than ServerArchipelException, so callers handle JDBC errors
	 * themselves.
	 */
	int readDataIntoObject(ResultSet rs, ContractComponentGrmCharges contractComponentGrmCharges, int index) throws SQLException;

	void updateAllowReturnToStockForAllContractProduct(long contractID) throws ServerArchipelException;

	void updateChargeLossChargeAndResidualValueForBillAssure(boolean isEnableBillAssure, long contractID) throws ServerArchipelException;
}
