/*
 * Extends the generic WeighingCategory operations with SelectionCriteria list queries, a
 * dialog-specific load by ID and an EAN uniqueness check.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for WeighingCategory.
 */
public interface IPDWeighingCategory extends IPersistenceDelegate<WeighingCategory>
{
	ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes the category's own ID along with the EAN number. The EAN is a long, not a String, so
	 * leading zeros cannot be kept.
	 */
	boolean isEANNumberUnique(long wcID, long eanNumber) throws ServerArchipelException;

	ArrayList<WeighingCategory> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	WeighingCategory loadWeighingCategoryForWeighingCategoryDialog(long weighingCategoryID) throws ServerArchipelException;
}
