package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the product conversion objects.
 */
public interface IPDProductConversion extends IPersistenceDelegate<ProductConversion> {

	/**
	 * The result is a HashMap keyed by ProductSizeDTO, so lookups depend on that class's equals
	 * and hashCode.
	 */
	HashMap<ProductSizeDTO,ArrayList<SizeDefinition>> getAllProductConversionForScannedUI(long custID, long destProdID, long destSizeID, long wiID) throws ServerArchipelException;

	long getNextJobRunID() throws ServerArchipelException;

	DTOCodeDesc getOrCreateCheckProductConversionRunRecord() throws ServerArchipelException;

	/**
	 * Returns List<Long>. Unboxing a null element to long throws NullPointerException.
	 */
	List<Long> getPhaseOutDestinationProdSizeFM(long productID, long sizeID, long finishingMethodID, long phaseOutProdID) throws ServerArchipelException;

	/**
	 * p4 and p5 are unnamed int and boolean parameters. checkStartDate and p5 are both boolean, so
	 * swapping them compiles.
	 */
	DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean checkStartDate, int checkingType, int p4, boolean p5) throws ServerArchipelException;

	/**
	 * addMode and ignoreStartDate are both boolean, so types do not guard their order.
	 */
	DTOProductConversion getProductConversionDTOByCheckingType(long custID, long prodID, boolean addMode, long distributionPointID, boolean ignoreStartDate) throws ServerArchipelException;

	ProductConversionSize getProductConversionForGarment(long workOrderLineID) throws ServerArchipelException;

	/**
	 * checkDate is an int, not a boolean like checkSource.
	 */
	ProductConversionSize getProductConversionForIssue(long customerID, long sourceProductID, long wearerInventoryID, long sourceSizeDefinitionID, int checkDate, boolean checkSource) throws ServerArchipelException;

	ProductConversionSize getProductConversionForIssueSubstitute(long workOrderLineID, int p1) throws ServerArchipelException;

	ProductConversionSize getProductConversionForLinen(long workOrderLineID) throws ServerArchipelException;

	/**
	 * wearerInventoryID and sizeStarID are both long. started is the only flag.
	 */
	ProductConversion getProductConversionForWearerInventory(long wearerInventoryID, long sizeStarID, boolean started) throws ServerArchipelException;

	boolean checkProductConversionForMoveWearerEmployment(long customerID, long wearerEmploymentID) throws ServerArchipelException;

	void deleteCheckProductConversionRun() throws ServerArchipelException;

	/**
	 * This is the three-id overload. The six-id overload below adds the source and destination
	 * size definitions and a wearer inventory id.
	 */
	boolean existsProductConversion(long customerID, long sourceProductID, long destinationProductID) throws ServerArchipelException;

	/**
	 * Takes six long parameters in a row, so any order compiles. Calls must follow this
	 * declaration.
	 */
	boolean existsProductConversion(long customerId, long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId, long wearerInvId) throws ServerArchipelException;

	/**
	 * Returns an int. filterOn is an int, not a flag, and the five ids after jobRunID are all
	 * long.
	 */
	int writeCustomersProductConversionWizard(List<Long> customerIDsList, int filterOn, long jobRunID, long sourceProductID, long destProductID, long sourceSizeID, long destSizeID) throws ServerArchipelException;

	/**
	 * The conversions started by the date and still open (status 0) per customer they convert:
	 * conversion id, customer id, source product, destination product, start date, the
	 * conversion's own customer (null for a general one). A general
	 * conversion (no customer) gives each customer whose product list holds its source product;
	 * customerID above 0 keeps only that customer.
	 */
	List<Object[]> getOpenConversionsPerCustomer(long customerID, java.sql.Date date) throws ServerArchipelException;

	/**
	 * Converts the customer's product lines of the conversion's source product (active on the start
	 * date, not yet converted): each gets a line of the destination product (its size mapped by
	 * PRODUCTCONVERSIONSIZE) from the start date on and a PRODUCTCONVERSIONLINE, and
	 * itself ends on the start date. A test run only counts. The number of lines.
	 */
	int convertProductLines(long conversionID, long customerID, long sourceProductID, long destProductID, java.sql.Date startDate, boolean testRun)
			throws ServerArchipelException;

	/**
	 * Moves the customer's wearers' active items of the source product to the destination product
	 * (and mapped size), each change kept in PRODUCTCONVWRINVENTORY. A test run only counts. The
	 * number of items.
	 */
	int convertWearerInventory(long conversionID, long customerID, long sourceProductID, long destProductID, java.sql.Date startDate, boolean testRun)
			throws ServerArchipelException;

	/** Sets the status of the conversion (1 = converted). */
	void setConversionStatus(long conversionID, int status) throws ServerArchipelException;
}
