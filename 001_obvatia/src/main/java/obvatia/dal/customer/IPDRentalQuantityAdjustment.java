/*
 * Declares the operations a RentalQuantityAdjustment store must offer, beyond those inherited from
 * IPDPOChild typed to RentalQuantityAdjustment. These cover rent amounts and balances looked up by
 * distribution-point line, customer line or product, and reads of adjustments for invoicing,
 * mounting orders, loans and cancellation fees. They also cover updates and deletes keyed by
 * delivery variation, mounting order or product note. Every method is declared to throw
 * ServerArchipelException, so callers handle one checked exception type. The interface itself
 * keeps no state and fixes no call order, and every date parameter is java.sql.Date.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.RentalQuantityAdjustmentDTO;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.dal.IPDPOChild;
import obvatia.dto.DTOTwoIntegers;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.FileWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * For an interface, Java makes the abstract modifier and each member's public abstract implicit,
 * so these keywords change nothing.
 */
public abstract interface IPDRentalQuantityAdjustment
				extends IPDPOChild<RentalQuantityAdjustment> {

	/**
	 * Two overloads share this name: this one takes only the line id, and the next also takes a
	 * java.sql.Date.
	 */
	public abstract int getRentAmountPerPLPDip(long productListPerDipId) throws ServerArchipelException;
	public abstract int getRentAmountPerPLPDip(long productListPerDipId, Date date) throws ServerArchipelException;
	public abstract void updateRentalQtyAndSetNullDelVar(RentalQuantityAdjustment rqA) throws ServerArchipelException;
	/**
	 * The raw ArrayList return leaves the element type unchecked by the compiler, so callers must
	 * cast each element they read.
	 */
	public abstract ArrayList getRQAForDelVar(long delVarId) throws ServerArchipelException;
	/**
	 * Takes a typed list of adjustments, with the distribution-point line id passed as a separate
	 * argument rather than read from the list.
	 */
	public abstract void storeAllForProductListPerDistribPoint(ArrayList<RentalQuantityAdjustment> rqaList, long productListPerDistribPointId) throws ServerArchipelException;
	public abstract int getRentAmountPerPLPCustomer(DTORentAmountPLPCCustomerInput pinp) throws ServerArchipelException;
    /**
     * dates is a raw List and checkRecords a String-to-Integer map; the caller's map object itself
     * is handed over, not a copy.
     */
    public abstract ArrayList getRQAtoInvoicePerCostCenter(long customerId, long productId, long sizeId, long finishingMethodId, List dates, long invoicePeriodId, HashMap<String, Integer> checkRecords) throws ServerArchipelException;
    public abstract void deleteRelatedRentalQuantityAdjustments(long deliveryVariationId) throws ServerArchipelException;
    public abstract RentalQuantityAdjustment getRentalQuantityAdjustment(long rentalQuantityAdjustmentId) throws ServerArchipelException;
    /** The id of the adjustment with the same unique key (distribution point line, date, reason), or -1. */
    public abstract long getUnique(RentalQuantityAdjustment rentalQuantityAdjustment) throws ServerArchipelException;
    /**
     * This eight-parameter form is the next one minus withDeleted, withTemp, colors and
     * appendColorToKey. Both return a raw HashMap whose key and value types the signature leaves
     * open.
     */
    public abstract HashMap getRentAmountPerPLPCustomerPerYearWeek(
            long customerId,
            long productId,
            long sizeId,
            long finishingMethodId,
            Date dateFrom,
            Date dateTo,
            long distributionPointId,
            boolean isInternal)
            throws ServerArchipelException;
    public abstract HashMap getRentAmountPerPLPCustomerPerYearWeek(
            long customerId,
            long productId,
            long sizeId,
            long finishingMethodId,
            Date dateFrom,
            Date dateTo,
            long distributionPointId,
            boolean isInternal,
            boolean withDeleted,
            boolean withTemp,
            ArrayList colors,
            boolean appendColorToKey)
            throws ServerArchipelException;
    public abstract int getRentAmountForProduct(long distributionPointId, long productId, long sizeId, long finishingMethodId, Date date) throws ServerArchipelException;
    public abstract int getRentAmountForCustomerAndProduct(long productId, long sizeId, long finishingMethodId, long customerId, Date date) throws ServerArchipelException;
    public abstract void updateAdjustmentDateForCancelMountingOrder(long mountingOrderId, Date rentalQtyAdjustmentDate) throws ServerArchipelException;
    public abstract void updateAdjustmentDateForNotApprovedMountingOrder(long mountingOrderId, Date date) throws ServerArchipelException;
    public abstract ArrayList getRentalQuantitiesForConfirmMountingOrder(long mountingOrderId) throws ServerArchipelException;
 	public abstract ArrayList getRQAForMountDismountOrder(ArrayList conditionMap, boolean mounting) throws ServerArchipelException;
	public abstract void updateMountingOrder(long originalMountingOrderId, long repeatedMountingOrderId) throws ServerArchipelException;
	/**
	 * Returns nothing; the caller supplies the FileWriter, next to company, invoice period and
	 * customer ids.
	 */
	public abstract void automaticBilling(long companyId, long invoicePeriodId, long customerId, FileWriter fileWriter) throws ServerArchipelException;
    public abstract ArrayList getRQAtoInvoicePerDip(long companyId, long invoicePeriodId, long productId, long sizeId, long customerId, ArrayList productListPerCustomersAL, boolean withTempRecords, boolean withDeletedRecords, long distributionPointId) throws ServerArchipelException;
    public abstract int getRentalQuantitiesForDismounting(long mountingOrderId, Date rentalQtyAdjustmentDate) throws ServerArchipelException;
    public abstract int getRentAmountForCancellationFee(long customerId, long productListPerCustomerId) throws ServerArchipelException;
    public abstract void updateFutureRQA(long productListPerDistribPointId, long preferedProductListPerCusomterId) throws ServerArchipelException;
    public abstract ArrayList getRQAPerPLPC(long companyId, long customerId, long productId, long sizeId, Date dateFrom, Date dateTo) throws ServerArchipelException;
    public abstract void deleteRelatedRQAperPN(long productNoteId) throws ServerArchipelException;
    public abstract ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria selectionCriteria) throws ServerArchipelException;
	public abstract ArrayList getCircInventoryPerProductDip(long plpdId,
			long invoicePeriodId, long productId, long sizeId, Date rqaLowerDate,
			int maxForNullValue) throws ServerArchipelException;
	/**
	 * Takes two company ids, companyId and companyId2, among six arguments. Since the ids are all
	 * long, swapping any two of them still compiles.
	 */
	public abstract int getOustandingLoanPerPLPCustomerForPLPC(long companyId, long customerId,
			long costCenterId, long companyId2, Date optionalDateFrom,
			long plpcId) throws ServerArchipelException;
	public abstract int getLineCountPerPLPDP(long productListPerDipId) throws ServerArchipelException;
	/**
	 * This overload swaps the single line id of the form above for four separate long ids in
	 * company, customer, product, size order.
	 */
	public abstract int getLineCountPerPLPDP(long companyId, long customerId, long productId, long sizeId) throws ServerArchipelException;
	/**
	 * getRentalQuantityAdjustmentByDate takes the same plpdId, date and idExc trio, but returns
	 * the adjustment rather than a boolean.
	 */
	public abstract boolean isRentalQtyAdjustmentAlreadyUpdated(long plpdId, Date adjDate, long idExc) throws ServerArchipelException;
    public abstract RentalQuantityAdjustment createRentalQtyToClosePeriod(NonGarmentMBYO nggMbyo, ProductListPerCustomer plpCust, ReasonCode reasonCode, int assocRentQuantity) throws ServerArchipelException;
    public abstract boolean isCOG(long plpcId) throws ServerArchipelException;
    public abstract int getBalancePerPLPDip(long ppdId) throws ServerArchipelException;
	/**
	 * Adds an includeFuture flag to the one-argument form above.
	 */
	public abstract int getBalancePerPLPDip(long ppdId, boolean includeFuture)
			throws ServerArchipelException;
	/**
	 * Returns the created RentalQuantityAdjustment, built from a customer line id, an amount, a
	 * reason code and a nonGarmentMbyoId.
	 */
	public abstract RentalQuantityAdjustment createRQARecordPerDistributionPoints(long productListPerCustomerId, int amount, ReasonCode reasonCode, long nonGarmentMbyoId) throws ServerArchipelException;
	public abstract void updateRQAForQMG(long productListPerDistribPointId,
			int quantityMon, String shortKeyIdent) throws ServerArchipelException;
	public abstract int getSumRQAForQMGChecks(long rentalQuantityAdjustmentId,
			DTOProductListPerCustomer returnedPlpc, Date firstDayNextMonth)
			throws ServerArchipelException;
	/**
	 * Returns two ints from one call, packed in a DTOTwoIntegers, for a single line id.
	 */
	public abstract DTOTwoIntegers getFutureRentalQuantitiesForPLPD(
			long productListPerDipId) throws ServerArchipelException;

	public abstract RentalQuantityAdjustment getRentalQuantityAdjustmentByDate(long plpdId, Date rentalQuantityAdjustmentDate, long idExc) throws
 ServerArchipelException;
	/**
	 * Unlike getUnique, which takes the entity and yields an id, this takes a
	 * RentalQuantityAdjustmentDTO and yields a whole RentalQuantityAdjustment.
	 */
	public abstract RentalQuantityAdjustment getRentalQuantityAdjustmentByUniqueContraint(RentalQuantityAdjustmentDTO rqa) throws ServerArchipelException;

}
