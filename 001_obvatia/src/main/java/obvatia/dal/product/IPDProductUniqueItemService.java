/*
 * Extends the generic ProductUniqueItemService operations with two RA methods: one returns SQL
 * text and the other loads UISItemDTO rows.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductUniqueItemService;
import obvatia.dto.ra.UISItemDTO;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.List;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence contract for ProductUniqueItemService.
 */
public interface IPDProductUniqueItemService extends IPersistenceDelegate<ProductUniqueItemService>
{
	/**
	 * Receives only the counts of product and customer IDs, not the IDs themselves, and returns a
	 * String.
	 */
	String getSelectForRetrievingUISForRA(int productIdListSize, int customerIdListSize) throws ServerArchipelException;

	/**
	 * Takes the ID lists themselves, plus a java.sql.Date and a route control ID.
	 */
	List<UISItemDTO> loadAllUniqueItemServiceForRA(List<Long> productIdList, List<Long> customerIdList, Date routeDrivingDate, long routeControlId) throws ServerArchipelException;
}
