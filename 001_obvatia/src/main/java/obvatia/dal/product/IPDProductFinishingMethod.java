package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for ProductFinishingMethod.
 */
public interface IPDProductFinishingMethod extends IPersistenceDelegate<ProductFinishingMethod>
{
	/**
	 * Returns a single FinishingMethod, not the ProductFinishingMethod link.
	 */
	FinishingMethod getFirstFinMethod(long productID) throws ServerArchipelException;

	/**
	 * Raw ArrayList. The overloads below add flags and a customer filter.
	 */
	ArrayList loadAll(long productID) throws ServerArchipelException;

	/**
	 * withSpecialCharge and p3 are both booleans, so a swap compiles unnoticed.
	 */
	ArrayList loadAll(long productID, boolean withSpecialCharge, boolean p3) throws ServerArchipelException;

	/**
	 * Two more longs than the three-argument form. The customer ID comes before the size
	 * definition ID.
	 */
	ArrayList loadAll(long productID, boolean withSpecialCharge, boolean p3, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_SizeDefID) throws ServerArchipelException;

	boolean existsFinMethodSize(long productID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, so its elements are unchecked at compile time.
	 */
	void storeAll(long productID, ArrayList productFinishingMethods) throws ServerArchipelException;

	void removeProductFinishingMethod(long productID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * Five long parameters. Any order mistake compiles.
	 */
	ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long customerID, long productID, long sizeID, long webUserLanguageID, long sizeStarID) throws ServerArchipelException;

	/**
	 * Typed List, unlike the raw loadAll results above.
	 */
	List<ProductFinishingMethod> getAllProductFinishingMethods(long productID) throws ServerArchipelException;

	/** The special charges linked to the product's finishing method with the frequency given. */
	ArrayList<SpecialCharge> loadRelatedSpecialCharges(long productID, long finishingMethodID, int frequency) throws ServerArchipelException;

	/** As above; with perPieceRent only the charges billed per piece of rent. */
	ArrayList<SpecialCharge> loadRelatedSpecialCharges(long productID, long finishingMethodID, int frequency, boolean perPieceRent) throws ServerArchipelException;

	/** The pieces delivered on the packing note of the products whose finishing method carries the special charge. */
	int getQtyDeliveredForSpecialChargeFromDeliveryNote(long packingNoteID, long specialChargeID) throws ServerArchipelException;
}
