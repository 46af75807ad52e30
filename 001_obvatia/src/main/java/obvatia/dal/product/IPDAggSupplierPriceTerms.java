/*
 * Adds lookups to the generic persistence contract for aggregated supplier price terms. One
 * returns a DTO per supplier, product and size, one returns terms for a purchase requisition, and
 * two are existence checks.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.wof.DTOAggPriceTerm;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for AggSupplierPriceTerms.
 */
public interface IPDAggSupplierPriceTerms extends IPersistenceDelegate<AggSupplierPriceTerms>
{
	DTOAggPriceTerm getAggSuppProdPriceTermPerSuppAndLaundryProd(long supplierID, long productID, long sizeID) throws ServerArchipelException;

	/**
	 * priceTermsLevel is an Object here, while existActivePriceTermsForLevelParent takes its level
	 * as an int.
	 */
	AggSupplierPriceTerms getPriceTermForPurchaseRequisition(Object priceTermsLevel, long priceTermsParentID, int p3, int p4, int p5, int p6) throws ServerArchipelException;

	boolean existActivePriceTermsForLevelParent(int level, long parentID) throws ServerArchipelException;

	boolean existsSupplierPriceTermsForDelDay(long id) throws ServerArchipelException;
}
