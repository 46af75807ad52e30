package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.FinishingMethodDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Persistence contract for finishing methods. All calls may throw ServerArchipelException.
 */
public interface IPDFinishingMethod extends IPersistenceDelegate<FinishingMethod> {
	/**
	 * The description depends on the language as well as the finishing method id.
	 */
	String getDescription(long finishingMethodId, long languageId) throws ServerArchipelException;

	/**
	 * Returns an id, not a FinishingMethod entity.
	 */
	long getFinishingMethodStarID() throws ServerArchipelException;

	/**
	 * Takes a generic PersistentObject and loads into it in place.
	 */
	void loadSortAddress(PersistentObject sortAddress) throws ServerArchipelException;

	/**
	 * Fills fm in place for one product, size and customer combination.
	 */
	void loadProductSizeFMDefined(FinishingMethod fm, long customerId, long productId, long sizeId) throws ServerArchipelException;

	/**
	 * Gets the all finishing methods for pwb web.
	 *
	 * @param customerId the customer id
	 * @param productId the product id
	 * @param languageId the language id
	 * @return the all finishing methods for pwb web
	 * @throws ServerArchipelException the server archipel exception
	 */
	ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long customerId, long productId, long languageId) throws ServerArchipelException;

	/**
	 * Returns an id, not an entity.
	 */
	long getFinishingMethodMinID() throws ServerArchipelException;

	/**
	 * Gets the finishing methods per product.
	 *
	 * @param productId the product id
	 * @param sizeId the size id
	 * @param customerId the customer id
	 * @return List of FinishingMethod objects
	 * @throws ServerArchipelException the server archipel exception
	 */
	List<FinishingMethod> getFinishingMethodsPerProduct(long productId, long sizeId, long customerId) throws ServerArchipelException;

	/**
	 * Gets the finishing methods from CPL.
	 *
	 * @param customerId the customer id
	 * @param productId the product id
	 * @param distribPointId the distribution point id
	 * @param departmentId the department id
	 * @param currentDate the current date
	 * @param sizeDefinitionId the size definition id
	 * @return ArrayList object
	 * @throws ServerArchipelException the server archipel exception
	 */
	ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long customerId, long productId, long distribPointId, long departmentId, java.sql.Date currentDate, long sizeDefinitionId) throws ServerArchipelException;

	/**
	 * Gets the all finishing methods for ra.
	 *
	 * @return the all finishing methods for ra
	 * @throws ServerArchipelException the server archipel exception
	 */
	ArrayList<FinishingMethodDTO> getAllFinishingMethodsForRA() throws ServerArchipelException;

	/**
	 * Fills the passed object in place with code and description.
	 */
	void loadFinishingMethodCodeAndDesc(PersistentObject finishingMethod) throws ServerArchipelException;

	/**
	 * customerField is a String, while the customer and product ids are longs.
	 */
	ArrayList getAllFinishingMethodsForConversion(long customerId, String customerField, long productId) throws ServerArchipelException;

	/**
	 * Mixes product filters with a pwb head id and revision date. The revision date is a
	 * java.sql.Date.
	 */
	ArrayList<FinishingMethod> getAllFMsForProduct(long productId, long productSizeId, long incOrGroupedProduct, long pwbHead,
			Date pwbRevisionDate) throws ServerArchipelException;

	String getFMColor(long finishingMethodId) throws ServerArchipelException;

	long getFinishingMethodIDForStockReplenishment() throws ServerArchipelException;

	/**
	 * Resolves one finishing method id for the given pol id.
	 */
	long getFinishingMethodIDForPOLProduct(long polId) throws ServerArchipelException;

	/**
	 * source is a plain long whose meaning is not typed.
	 */
	List<FinishingMethod> getFinishingMethodsForPLPC(long productId, long source) throws ServerArchipelException;

	ArrayList<FinishingMethod> getAvailableFinishingMethodsForContractProduct(long loginID, long contractID) throws ServerArchipelException;

	/**
	 * Both arguments are sets of ids. Finishing methods whose ids are in setAlreadyFMsIDs are
	 * excluded from the result.
	 */
	List<FinishingMethod> getCommonFinishingMethodsForMultipleProductsExcludingAlreadyFMs(Set<Long> setResultedProductIDs, Set<Long> setAlreadyFMsIDs) throws ServerArchipelException;

}
