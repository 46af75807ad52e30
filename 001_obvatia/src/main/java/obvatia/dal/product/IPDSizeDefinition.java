/*
 * Extends the generic SizeDefinition operations with size lookups: the size star ID, the billing
 * group of a size, and stock room and conversion sizes. It also matches sizes to aggregated
 * supplier product sizes, aggregated supplier products or supplier models, and runs a generic
 * one-column select.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for SizeDefinition.
 */
public interface IPDSizeDefinition extends IPersistenceDelegate<SizeDefinition>
{
	/**
	 * Takes no parameters and returns a long ID.
	 */
	long getSizeStarID() throws ServerArchipelException;

	SizeBillingGroup loadSizeBillingGroupForSpecificSize(long sizeID) throws ServerArchipelException;

	ArrayList getAllStockRoomSize(long locationID, long productID) throws ServerArchipelException;

	ArrayList getAllSizesForConversion(long customerID, String customerField, long productID) throws ServerArchipelException;

	/**
	 * Returns one SizeDefinition, while the three lookups below it return lists.
	 */
	SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long productID, long aggSupplierProductSizeID) throws ServerArchipelException;

	List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long productID, long aggSupplierProductSizeID) throws ServerArchipelException;

	List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long productID, long aggSupplierProductID) throws ServerArchipelException;

	List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long productID, long supplierModelID) throws ServerArchipelException;

	/**
	 * Takes a complete SQL string built by the caller and returns a String.
	 */
	String selectOneColumnGeneric(String sql) throws ServerArchipelException;
}
