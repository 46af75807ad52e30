/*
 * Extends the generic PackContents persistence operations with queries on what a pack holds. They
 * cover aggregated, full and active contents, contents lacking PLPC for a customer, membership
 * checks and a theoretical weight.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.PackContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for PackContents.
 */
public interface IPDPackContents extends IPersistenceDelegate<PackContents>
{
	/**
	 * The date parameters in this interface are typed Object rather than a date class, so the
	 * compiler does not check what is passed.
	 */
	ArrayList getAggregateContent(long packID, Object deliveryDate) throws ServerArchipelException;

	boolean isProductaPackContent(long productID) throws ServerArchipelException;

	ArrayList getPackContentsWithNoPLPC(long packID, long customerID) throws ServerArchipelException;

	ArrayList loadAllActive(long productID, Object date, int packType) throws ServerArchipelException;

	ArrayList loadAllPackContents(long productID, Object date, int packType) throws ServerArchipelException;

	ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc) throws ServerArchipelException;

	boolean isParentPack(long productID, long packID) throws ServerArchipelException;

	/**
	 * Returns a double weight for one product size in a pack at a date; the date is again an
	 * untyped Object.
	 */
	double getMTheoreticalWeightForPack(long packID, long prodID, long sizeID, Object date) throws ServerArchipelException;
}
