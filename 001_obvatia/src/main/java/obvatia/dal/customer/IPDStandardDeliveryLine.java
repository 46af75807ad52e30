/*
 * Declares the operations a StandardDeliveryLine store must offer, beyond those inherited from
 * IPDPOChild typed to StandardDeliveryLine. Most lookups, existence checks and amount queries are
 * keyed by productListPerCustomerId, usually narrowed by deliverySchemeId, distributionPointId and
 * dayId. Further methods update lifespan and start dates, locations and amounts, and run larger
 * jobs such as route export, renewal and average amounts. Most methods throw
 * ServerArchipelException, but prepareStatementRouteStopsForRouteInfoExport and fillAllAmounts
 * throw SQLException, so their callers handle the JDBC exception directly. The interface holds no
 * state and sets no call order.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.product.Activity;
import obvatia.bl.product.Product;
import obvatia.dal.IPDPOChild;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.FileWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Here too Java makes abstract on the interface and public abstract on each method implicit;
 * methods written without them are still abstract.
 */
public abstract interface IPDStandardDeliveryLine
		extends IPDPOChild<StandardDeliveryLine> {

    /**
     * The boolean isInternal goes with the customer line id; several other methods here repeat
     * this flag.
     */
    public abstract boolean existsLinesForPLPC(long productListPerCustomerId, boolean isInternal) throws ServerArchipelException;
    public abstract ArrayList getSDLToInvoice(long productListPerCustomerId, Date dateFrom,Date dateTo) throws ServerArchipelException;    
    /**
     * Extends the three-argument form above with an isInternal flag and an int invoiceInterval.
     */
    public abstract ArrayList getSDLToInvoice(long productListPerCustomerId, Date dateFrom,Date dateTo, boolean isInternal, int invoiceInterval) throws ServerArchipelException;
    public abstract void updateSDLLifespan(long productListPerCustomerId, Date lifespanStart, Date lifespanEnd) throws ServerArchipelException;
	public abstract ArrayList getAllDeliverySchemes(long productListPerCustomerId)throws ServerArchipelException;
    /**
     * Adds a validityDate to the one-argument form above.
     */
    public abstract ArrayList getAllDeliverySchemes(long productListPerCustomerId,Date validityDate)throws ServerArchipelException;
	/**
	 * Together with the next three methods, this forms a family of existence checks with
	 * progressively narrower keys. This one checks scheme and point, the next adds dayId, and the
	 * fourth adds product and size. The third takes only the customer line and day.
	 */
	public abstract boolean existsStandardDeliveryForDeliveryScheme(long productListPerCustomerId,
			long deliverySchemeId, long distributionPointId)
					throws ServerArchipelException;

	public abstract boolean existsStandardDeliveryForDeliverySchemeAndDay(
			long productListPerCustomerId, long deliverySchemeId,
			long distributionPointId, long dayId)
					throws ServerArchipelException;
    public abstract boolean existsStandardDeliveryForStandardDeliveryLine(long productListPerCustomerId, long dayId) throws ServerArchipelException;
    public abstract boolean existsStandardDeliveryForDeliverySchemeAndDayAndProduct(long productListPerCustomerId,long deliverySchemeId, long distributionPointId, long dayId,long productId, long productSizeId) throws ServerArchipelException;
	
	/**
	 * Returns a raw ArrayList for the same three-part key as
	 * existsStandardDeliveryForDeliveryScheme; the form with dayId follows.
	 */
	public abstract ArrayList getStandardDeliveriesForDeliveryScheme(
			long productListPerCustomerId, long deliverySchemeId,
			long distributionPointId) throws ServerArchipelException;

	public abstract ArrayList getStandardDeliveriesForDeliverySchemeAndDay(
			long productListPerCustomerId, long deliverySchemeId,
			long distributionPointId, long dayId)
					throws ServerArchipelException;
    /**
     * This fourth overload adds withDeletedRecords to the day-keyed lookup above.
     */
    public abstract ArrayList getStandardDeliveriesForDeliverySchemeAndDay(long productListPerCustomerId,long deliverySchemeId, long distributionPointId, long dayId, boolean withDeletedRecords) throws ServerArchipelException;
	/**
	 * The same name and parameter appear on IPDRentalQuantityAdjustment; each interface declares
	 * its own, so a call resolves by the receiver's type.
	 */
	public abstract int getLineCountPerPLPDP(long productListPerDipId)
			throws ServerArchipelException;
	
	public abstract ArrayList getAllActiveForStorageScan(long companyId, long forConsPointId,long forCustomerId)throws ServerArchipelException;
	/**
	 * java.sql.Date is written out in full here, but it is the same type as the imported Date used
	 * elsewhere. Takes the four-part key plus a date and a withDeleted flag.
	 */
	public abstract int getStandardAmount(long productListPerCustomerId, long deliverySchemeId, long distributionPointId, long dayId, java.sql.Date date, boolean withDeleted) throws ServerArchipelException;
	
	public abstract ArrayList getMatchingSDL(long productListPerCustomerId, long deliverySchemeId, long distributionPointId, Date startDate) throws ServerArchipelException;
    /**
     * Adds allFutureAndActives to the four-argument form above.
     */
    public abstract ArrayList getMatchingSDL(long productListPerCustomerId, long deliverySchemeId, long distributionPointId, Date date,boolean allFutureAndActives) throws ServerArchipelException;

	public abstract int getQtyToBeDeliveredForInscan(long productListPerCustomerId)throws ServerArchipelException;
    /**
     * Takes the full four-part key plus a validateFor date. The overload taking only the customer
     * line id, activeOn and allFutureAndActives comes later.
     */
    public abstract StandardDeliveryLine getStandardDeliveryLine(long productListPerCustomerId, long deliverySchemeId, long distributionPointId, long deliveryDayId, Date validateFor) throws ServerArchipelException;
    /**
     * Takes an int totalAmount besides product, size, finishing method, cost center, distribution
     * point and date.
     */
    public abstract ArrayList getSDLinesWithFreeOfCharge(long productId, long sizeId, long finishingMethodId, long costCenterId, long distributionPointId, Date date,int totalAmount) throws ServerArchipelException;
	public abstract ArrayList getSDLinesWithFreeOfChargeInCplPerDate(long productId, long sizeId, long finishingMethodId, long costCenterId, long distributionPointId, Date startDate, Date endDate, int invoiceFrequency) throws ServerArchipelException;  
	public abstract ArrayList getLinesToRecordLostCustomer(long customerId, Date d) throws ServerArchipelException;  
    public abstract int getAmountForStdDeliveryLine(long productListPerCustomerId, long standardDelLineId) throws ServerArchipelException;
    /**
     * Takes the four-part key plus two ints, amount and avgAmount, and a from date; it returns an
     * int.
     */
    public abstract int updateStdDelAmntForAvgCalculation(long productListPerCustomerId, long deliverySchemeId, long distributionPointId, long dayId, int amount, int avgAmount, Date from) throws ServerArchipelException;

	/**
	 * One loadAll takes a DTOStandardDeliveryLineLoadParameters bundle; the other takes a single
	 * dependingKey.
	 */
	public abstract ArrayList<StandardDeliveryLine> loadAll(DTOStandardDeliveryLineLoadParameters pinp) throws ServerArchipelException;
	@Override
    public abstract ArrayList<StandardDeliveryLine> loadAll(long dependingKey) throws ServerArchipelException;
	/**
	 * Returns an array of raw ArrayLists whose length the signature does not fix. The same
	 * tourIdentifiers array shape is taken by the PreparedStatement method below.
	 */
	public abstract ArrayList[] getLinesForRouteInfoExport(long companyId, Date startDate, Date endDate, String[] tourIdentifiers) throws ServerArchipelException;
	/**
	 * Throws SQLException rather than ServerArchipelException. The PreparedStatement it returns is
	 * AutoCloseable, so a caller can hold it in try-with-resources.
	 */
	public abstract PreparedStatement prepareStatementRouteStopsForRouteInfoExport(String[] tourIdentifiers) throws SQLException;
	public abstract ArrayList getMinMaxDateActiveForExternalRouteOptimizationForGarments(long companyId, long mailBeforeOption) throws ServerArchipelException;

	public abstract ArrayList getDateActiveAndInactiveForExternalRouteOptimizationForNonGarments(long companyId, long mailBeforeOption) throws ServerArchipelException;
	/**
	 * Four consecutive String parameters (tourIdentOri, tourIdentIter, aqdIdentOri, aqdIdentIter)
	 * mean that swapping any two of them still compiles. Besides returning a long, it takes
	 * isDryRun, a FileWriter, a log file name and a progress listener.
	 */
	public abstract long processRenewal(long companyId, long customerId, Date deliveryDateFrom, Date deliveryDateTo, String tourIdentOri, String tourIdentIter, String aqdIdentOri, String aqdIdentIter, long pieceAmount, boolean isDryRun, FileWriter fileWriter, String shortCustomerIdent, String logFileName, ProxyCallbackProgressListener listener) throws ServerArchipelException;
	
	/**
	 * Selects by company, customer, a start and end tour number as Strings, and dayId.
	 */
	public abstract ArrayList getStandardDeliveriesLines(long companyId, long customerId,  String startTourNumber, String endTourNumber, long dayId) throws ServerArchipelException;

	public abstract ArrayList getAllOverlapSDL(long productListPerCustomerId, long deliverySchemeId, long distributionPointId, long dayId) throws ServerArchipelException;

    public abstract void updateStandardDeliveryLineEndDate(long productListPerCustomerId, Date lifespanEnd) throws ServerArchipelException;

    public abstract void updateStandardDeliveryLineEndDate(long productListPerCustomerId, Date lifespanEnd, Activity activity) throws ServerArchipelException;

    public abstract void updateStartDateForConfirmMountingOrder(long productListPerCustomerId, Date startDateMountingOrder) throws ServerArchipelException;

    public abstract void updateStandardDeliveryLineLocation(long productListPerCustomerId, String orderGroupId, String stopId) throws ServerArchipelException;
    public abstract StandardDelivery getStartDeliveryForConfirmMountingOrder(long productListPerCustomerId) throws ServerArchipelException;

	/**
	 * This overload has an unrelated key: customer, scheme and day, plus an int maxLines and a
	 * Timestamp startingFrom.
	 */
	public abstract ArrayList getStandardDeliveriesLines(long customerId, long deliverySchemeId, long day, int maxLines, Timestamp startingFrom) throws ServerArchipelException;

	/**
	 * Eight of its eleven parameters are Strings in a fixed order, so an argument slip among them
	 * is not caught at compile time.
	 */
	public abstract ArrayList getStandardDeliveriesLinesForCancellation(long companyId, long customerId, long productId, long sizeId, long finishingMethodId, String colorIdent, String barcode, String distributionPointIdent, String planIdent, String distributionPoint1, String distributionPoint2) throws ServerArchipelException;

	public abstract void deleteFutureSDLofCustomer(long customerId, Date earliestDate) throws ServerArchipelException;

	/**
	 * Adds an Activity to the two-argument form above; endDate updates come as the same pair.
	 */
	public abstract void deleteFutureSDLofCustomer(long customerId, Date earliestDate, Activity activity) throws ServerArchipelException;
	public abstract StandardDeliveryLine getDeliverySchemeForMountingOrder(long productListPerCustomerId) throws ServerArchipelException;
	public abstract void checkLifespan(StandardDeliveryLine standardDeliveryLine) throws ServerArchipelException;
	/**
	 * Takes the line together with its oldEndDate and a force flag, so the caller must supply the
	 * end date as it was before the change.
	 */
	public abstract void storeStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine, Date oldEndDate, boolean force) throws ServerArchipelException;

	public abstract ArrayList getStandardDeliveriesLinesWithoutOverlappingTempDelStop(long companyId, long customerId, long deliverySchemeId, long distributionPointId, Date envelopeStartDate, Date envelopeEndDate, ArrayList deliveryStopList) throws ServerArchipelException;

	public abstract boolean existsActiveSDLForDepartmentDistributionPoint(long departmentId,  long distributionPointId) throws ServerArchipelException;

	public abstract void inactivateSDLForDepartmentDistributionPoint(long departmentId,  long distributionPointId) throws ServerArchipelException;

	public abstract boolean existsLinesForProductListDistributionPoint(long productListDistributionPointId) throws ServerArchipelException;
	
	/**
	 * acquireLock is a long and lockTimeout an int; the result is a typed List rather than a raw
	 * ArrayList.
	 */
	public abstract List<StandardDeliveryLine> getLinesForAddAverageOrders(Date currentDate, long acquireLock,	int lockTimeout) throws ServerArchipelException;

	public abstract boolean checkActiveSDLForPNGeneration(long productListPerCustomerId, long deliverySchemeId, long distributionPointId, long dayId, long activityId, Date productNoteGenerationDate) throws ServerArchipelException;
	public abstract boolean existsDeliveryStandardLinesStartDate(long productListPerCustomerId, long deliverySchemeId, long distributionPointId, Date lifespanStart, Date lifespanEnd) throws ServerArchipelException;
	public abstract void updateAllDeliveryStandardLinesStartDate(long productListPerCustomerId, long deliverySchemeId, long distributionPointId, Date oldLifespanStart, Date lifespanStart) throws ServerArchipelException;

	public abstract String getPackingInstructionsForProduct(long customerId, long productId, long productSizeId, long finishingMethodId) throws ServerArchipelException;

	/**
	 * Returns nothing and throws SQLException, unlike its neighbours; it takes a typed list of
	 * lines and a plpcId.
	 */
	public abstract void fillAllAmounts(List<StandardDeliveryLine> sdls, long plpcId) throws SQLException;
	
	public abstract boolean isSDLOnlyNotActive(long distributionPointId, DeliveryVariations delVariation, Date date) throws ServerArchipelException; 
	
	public abstract List<StandardDeliveryLine> getMatchingSDLForDeliverypoint(long departmentId, Date activeOn, long deliverySchemeID) throws ServerArchipelException;
	
	public abstract List<StandardDeliveryLine> getStandardDeliveryLineForPLPD(long productListPerDistributionPointId, Date activeOn, boolean allFutureAndActives) throws ServerArchipelException;
	
    public abstract void createNotExistingSDL(long plpdId, long productId, long sizeId, long finishingMethodId)throws
 ServerArchipelException;
    /**
     * Overloads the five-key getStandardDeliveryLine with just the customer line, an activeOn date
     * and allFutureAndActives.
     */
    public abstract StandardDeliveryLine getStandardDeliveryLine(long productListPerCustomerId, Date activeOn, boolean allFutureAndActives) throws ServerArchipelException;
    public abstract void updateDateInactiveOnStandardDeliveryLines(long plpcId, Date startDateOfActivity, boolean toActiveDate, Date inactiveDate) throws ServerArchipelException;
    public abstract DeliveryScheme getDeliverySchemeByProductSizeDefinitionFinishingMethodDistributionPoint(long productId, long sizeDefinitionId, long finishingMethodId, long distributionPointId) throws ServerArchipelException;

	/**
	 * Returns a long, while getStandardAmount returns an int, for a similar four-part key over an
	 * interval from intervalFrom to intervalUntil.
	 */
	public abstract long getAllSDLAmountInInterval(long productListPerCustomerId, long deliverySchemeId, long distributionPointId,
			long dayId, Date intervalFrom, Date intervalUntil) throws ServerArchipelException;

	public abstract ArrayList<StandardDeliveryLine> getAllSDLsFromPLPCMinimal(long plpcId, Date yw) throws ServerArchipelException;
	
	public abstract List<StandardDeliveryLine> getStandardDeliveryLineList(long plpcId, Date date) throws ServerArchipelException;

	public abstract void updateSDLsForQuitPLPC(Date activeOn, long productListPerCustomerId) throws ServerArchipelException;

	public abstract void updateAmountPerDay(StandardDeliveryLine currentSDL)  throws ServerArchipelException;

	/**
	 * Takes the same DTO and list of Long line ids as getBillQtySumPerCustomerExclCurrentSDL; only
	 * the name and the summed quantity differ.
	 */
	public abstract int getAmountSumPerCustomerExclCurrentSDL(DTOProductListPerCustomer dto, List<Long> sdlIds) throws ServerArchipelException;

	public abstract int getBillQtySumPerCustomerExclCurrentSDL(DTOProductListPerCustomer dto, List<Long> sdlIds) throws ServerArchipelException;

	public abstract boolean checkWhetherSeasonTypeForStandardDeliveryLineChanged(long sdlId, long plpcId) throws ServerArchipelException;

	public abstract void unlinkStandardDeliveryLineFromSeason(long sdlId) throws ServerArchipelException;

	public abstract long getStandardDeliveryLinePerPLPCAndSeason(long sdlId) throws ServerArchipelException;

	public abstract void inactivateStandardDeliveryLines(long nggMbyoId) throws ServerArchipelException;
	public abstract StandardDeliveryLine  getStandardDeliveryLineForDateAndDeliveryScheme(long productListPerCustomerId,
			Date date, long orderSequence) throws ServerArchipelException;

	public abstract int getFixedRentQuantityForProduct(Product product, Customer customer) throws ServerArchipelException;

	public abstract ProductListPerCustomer getPLPCForAutosoilUpdate(long productListPerCustomerId) throws ServerArchipelException;

	public abstract int getNoOfDeliverySchemes(long plpcId) throws ServerArchipelException;
	
	/**
	 * isCPLDeliverySchemeSameAsPLPC takes the same two ids in reverse order. Both are long, so
	 * passing them swapped compiles without warning.
	 */
	public boolean isPLPCDeliverySchemeSameAsCPL(long plpcId, long cplId) throws ServerArchipelException;
	
	public boolean isCPLDeliverySchemeSameAsPLPC(long cplId, long plpcId) throws ServerArchipelException;
		

	/**
	 * Sets each standard delivery amount of the customer's active standard delivery lines to the
	 * average quantity delivered (rounded) at its distribution point on its day since the date, per
	 * the line's product and size (DELIVERYHISTORY); an amount with no deliveries stays. The number
	 * of amounts set.
	 */
	int averageStandardDeliveryAmounts(long customerID, java.sql.Date since) throws ServerArchipelException;
}
