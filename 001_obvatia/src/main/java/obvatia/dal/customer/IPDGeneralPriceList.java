/*
 * Adds external price import and update calls, all tied to an abs log process job part ID, to the
 * persistence delegate for GeneralPriceList. It also adds a per-chain update and filling for
 * master account management.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general price list objects.
 */
public interface IPDGeneralPriceList extends IPersistenceDelegate<GeneralPriceList> {

	/**
	 * Unlike the other calls, the external update and import methods also throw
	 * java.sql.SQLException.
	 */
	void externalUpdatePrices(long customerID, long absLogProcessJobPartID) throws ServerArchipelException, java.sql.SQLException;

	/**
	 * Takes one ID per price list kind (wash, rent, replacement, sales, weights, repair) and then
	 * the job part ID; all are long, so the order must be kept.
	 */
	void externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID, long generalRepairPriceListID, long absLogProcessJobPartID) throws ServerArchipelException, java.sql.SQLException;

	void fillGenericPriceForMasterAccManagement(GeneralPriceList generalPriceList, long customerID) throws ServerArchipelException;

	void importExternalPrices(long absLogProcessJobPartID) throws ServerArchipelException, java.sql.SQLException;

	void updatePerChain(long generalPriceListID, String priceIndexCode, Date lockDate) throws ServerArchipelException;

	/** The general price lists of the price type offered for the contract. */
	ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long contractID, int priceType) throws ServerArchipelException;
}
