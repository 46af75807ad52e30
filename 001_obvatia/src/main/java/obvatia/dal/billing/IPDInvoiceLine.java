/*
 * Declares the invoice line persistence operations on top of the generic persistence delegate,
 * which it extends with InvoiceLine as its entity type. Most methods address data by primitive
 * long keys (invoice header, invoice line, customer, cost center) or by a SelectionCriteria. They
 * return sums as double, single business objects, typed lists and maps, or raw ArrayList
 * collections whose element type the signature leaves open. No state or call order is expressed
 * here, and every declared method can throw ServerArchipelException, which callers must catch or
 * propagate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxLinesInVertexDTO;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTOLossChargesMonitor;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import com.freedompay.types.Item;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extending IPersistenceDelegate with InvoiceLine as the type argument fixes the entity type for
 * whatever that delegate declares. The methods below add invoice line queries and updates, mostly
 * keyed by ids rather than objects.
 */
public interface IPDInvoiceLine extends IPersistenceDelegate<InvoiceLine> {

   /**
    * Returns an int for one header and one pair of line type and subtype, both passed as int.
    * Elsewhere subtype is a long, as in processLossInvoiceLine and
    * getInvoiceLineCodeAndDescription, so callers converting between them must narrow or widen.
    */
   public int getMaxLineNumber(long invoiceHeaderId, int lineType, int subType) throws ServerArchipelException;

   /**
    * Resolves a line id to an InvoiceLineType object, rather than the int lineType that
    * getMaxLineNumber takes.
    */
   public InvoiceLineType getInvoiceLineTypeForInvoiceLine(long invoiceLineId) throws ServerArchipelException;

   /**
    * Returns a double over whatever the SelectionCriteria selects. getSumOfAmountsOrAdjustments
    * and getSumOfTaxAmounts offer the same criteria form next to header id forms.
    */
   public double getSumOfInvoiceLineAmounts(SelectionCriteria sc) throws ServerArchipelException;

   /**
    * Keyed by the line id alone and returning void, so the result tells a caller nothing about
    * whether a line with that id existed.
    */
   public void updateAmount(long invoiceLineId, double amount) throws ServerArchipelException;

   /**
    * The first of three overloads, carrying neither a quantity nor a price. The next adds an int
    * quantity, and the widest adds a GenericSpecialChargePrice, a customer id and a recalculate
    * flag.
    */
   public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious line, SpecialCharge specialCharge) throws ServerArchipelException;

   public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious line, SpecialCharge specialCharge, int quantity) throws ServerArchipelException;

   /**
    * The line is passed as an InvoiceLineVarious object rather than an id, unlike updateAmount.
    * customerId is a primitive long, so it cannot be null and a caller must always supply a
    * number.
    */
   public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious line, SpecialCharge specialCharge, int quantity, GenericSpecialChargePrice price, long customerId, boolean recalculate) throws ServerArchipelException;

   /**
    * Looks up by a String code within one header and returns a single InvoiceLineVarious, so this
    * signature can give back at most one line per code and header.
    */
   public InvoiceLineVarious getSpecialChargeInvoiceLine(String code, long invoiceHeaderId) throws ServerArchipelException;

   /**
    * Declared without the public modifier, as are several methods further down. Interface methods
    * are public either way, so callers see no difference.
    */
   List<InvoiceLineProduct> getSoilCountInvLines(long invoiceHeaderId) throws ServerArchipelException;

   /**
    * Two overloads return a double for either one header id or a SelectionCriteria. The plus and
    * minus adjustment sums that follow take only a header id.
    */
   public double getSumOfAmountsOrAdjustments(long invoiceHeaderId) throws ServerArchipelException;

   public double getSumOfAmountsOrAdjustments(SelectionCriteria sc) throws ServerArchipelException;

   /**
    * Answers with a boolean from a running total, a general InvoiceLine and a checkOnly flag, so
    * acting on the answer is left to the caller.
    */
   public boolean shouldAddMinInvAmountLine(double totalAmount, InvoiceLine line, boolean checkOnly) throws ServerArchipelException;

   public double getSumOfInvoiceLinePlusAdjustments(long invoiceHeaderId) throws ServerArchipelException;

   public double getSumOfInvoiceLineMinusAdjustments(long invoiceHeaderId) throws ServerArchipelException;

   /**
    * Seven getCollection overloads take the criteria plus one, two, three, four, five, seven or
    * eight boolean flags; none takes six. The flags are positional, so a caller must match each
    * position to the overload called. All seven return a raw ArrayList that callers must cast.
    */
   public ArrayList getCollection(SelectionCriteria sc, boolean option1) throws ServerArchipelException;

   public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2, boolean option3) throws ServerArchipelException;

   public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2, boolean option3, boolean option4) throws ServerArchipelException;

   public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5) throws ServerArchipelException;

   public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7) throws ServerArchipelException;

   /**
    * Both creators take a raw List, and createInvoiceLineAddition a raw ArrayList. Nothing in
    * these signatures ties the elements to the CostCenterInvoiceLine and CostCenterReport types
    * that getters further down return.
    */
   public void createCostCenterInvoiceLines(long invoiceHeaderId, List lines) throws ServerArchipelException;

   public void createCostCenterReport(long invoiceHeaderId, List reports) throws ServerArchipelException;

   public void createInvoiceLineAddition(long invoiceHeaderId, ArrayList additions) throws ServerArchipelException;

   /**
    * These three read methods are keyed by header id and return raw ArrayList collections.
    */
   public ArrayList getCostCenterReports(long invoiceHeaderId) throws ServerArchipelException;

   public ArrayList getInvoiceLinesAddition(long invoiceHeaderId) throws ServerArchipelException;

   public ArrayList getCostCenterReportLines(long invoiceHeaderId) throws ServerArchipelException;

   /**
    * One overload takes the header id alone; the other also takes a cost center id.
    */
   public void deleteCostCenterInfo(long invoiceHeaderId) throws ServerArchipelException;

   public void deleteCostCenterInfo(long invoiceHeaderId, long costCenterId) throws ServerArchipelException;

   /**
    * Returns a CostCenter object for one line id, while getCostCenterIdFromCostCenterInvoiceLines
    * returns a plain long for the same kind of key.
    */
   public CostCenter getCostCenter(long invoiceLineId) throws ServerArchipelException;

   /**
    * Returns a long rather than void, as do both updateAmountForStatesTaxInvoiceLine overloads.
    * Amount, tax percentage and taxable amount are three adjacent doubles, so a swapped argument
    * still compiles.
    */
   public long updateAmountForTaxInvoiceLine(long invoiceHeaderId, double amount, double taxPercentage, double taxableAmount) throws ServerArchipelException;

   /**
    * With simulate set the loss lines are computed and returned but should not be stored; only
    * items active since weeksWarnLossCharge weeks before the invoice date count.
    */
   public ArrayList processPossibleLossInvoiceLine(long customerId, Date invoiceDate, int invoiceType, int weeksWarnLossCharge, boolean simulate) throws ServerArchipelException;

   /**
    * One loss charge line for the wearer employment's items of a product and size; credit selects
    * a crediting line rather than a charge.
    */
   public ArrayList processLossInvoiceLine(long customerId, long productId, long sizeId, long finishingMethodId, long wearerEmploymentId, Date invoiceDate, double quantity, long subType, int relatedProduct, String reference, int processLoss, boolean grace, boolean credit, long invoiceLineId, InvoiceHeader creditedHeader) throws ServerArchipelException;

   /**
    * Takes the line and customer objects plus two positional booleans. With a void result, any
    * outcome reaches the caller only through the objects passed in or through storage.
    */
   public void fillCustomerTurnoverGroupForInvoiceLine(InvoiceLine line, Customer customer, Currency currency, boolean useCostCenter, boolean store) throws ServerArchipelException;

   /**
    * Returns a List of String rather than an object, so the caller reads the values by their
    * position in the list.
    */
   public List<String> getInvoiceLineCodeAndDescription(int lineType, long subTypeId, long productId, long languageId, long customerId) throws ServerArchipelException;

   /**
    * The date range form returns one int and has an includeCredits flag. The year form returns a
    * HashMap with Integer keys and values and has no credits flag.
    */
   public int getBilledAmountRentGenerated(long customerId, long wearerId, long productId, long sizeId, Date fromDate, Date toDate, boolean includeCredits) throws ServerArchipelException;

   public HashMap<Integer, Integer> getBilledAmountRentGenerated(long customerId, long wearerId, long productId, long sizeId, int year) throws ServerArchipelException;

   public ArrayList getSpecChargeCodes(long invoiceHeaderId) throws ServerArchipelException;

   /**
    * Returns an ArrayList typed as CostCenterInvoiceLine for one line id, while the next method
    * returns a single long for the same key.
    */
   public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceLineId) throws ServerArchipelException;

   public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceLineId) throws ServerArchipelException;

   public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2) throws ServerArchipelException;

   /**
    * These export readers take the whole InvoiceHeader object, unlike most methods here, which
    * take its id. The residual reader returns one InvoiceLineProduct, and the value lines reader
    * also takes a line id.
    */
   public ArrayList getLinesForEDIFaktSeeburger(InvoiceHeader header) throws ServerArchipelException;

   public InvoiceLineProduct getResidualLineForEDIFaktSeeburger(InvoiceHeader header) throws ServerArchipelException;

   public ArrayList getResValueLinesForEDIFaktSeeburger(InvoiceHeader header, long invoiceLineId) throws ServerArchipelException;

   /**
    * java.sql.Date, not java.util.Date, is the Date type throughout this interface, so callers
    * holding a java.util.Date must convert before calling.
    */
   public double getTaxPercForEDIFaktSeeburger(long invoiceHeaderId, Date fromDate, Date toDate) throws ServerArchipelException;

   public ArrayList getLinesForEDIFaktRipplinger(InvoiceHeader header) throws ServerArchipelException;

   /**
    * Tax amounts come in three shapes: a list of Double per tax type and code, one double per
    * state and tax id, and one double per tax code alone.
    */
   public ArrayList<Double> getAmountForTax(long invoiceHeaderId, int taxType, String taxCode) throws ServerArchipelException;

   public double getAmountForStatesForTaxUS(long invoiceHeaderId, int taxType, long stateId, long taxId) throws ServerArchipelException;

   public double getAmountForStatesForTaxEU(long invoiceHeaderId, String taxCode) throws ServerArchipelException;

   /**
    * Returns a double, while getDeliveredQtyForSoilTicketLine further down takes the same line id
    * and returns an int.
    */
   public double getDeliveryQtyForSoilTicketLine(long invoiceLineId) throws ServerArchipelException;

   /**
    * Has only a code parameter, with no header or customer id, unlike getSpecialChargeInvoiceLine.
    */
   public boolean hasUnSettledInvoiceLine(String code) throws ServerArchipelException;

   public double getOverAmountForInvAmtDependentSpecialCharge(long invoiceHeaderId, String code) throws ServerArchipelException;

   /**
    * Single object lookups by a pair of keys: line id with cost center id, and header id with cost
    * center id.
    */
   public CostCenterInvoiceLine getCostCenterInvoiceLine(long invoiceLineId, long costCenterId) throws ServerArchipelException;

   public CostCenterReport getCostCenterReportLine(long invoiceHeaderId, long costCenterId) throws ServerArchipelException;

   /**
    * The shorter overload drops lineType and subType. Both return a raw ArrayList for a header, a
    * tax code and a cost center.
    */
   public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId, String taxCode, long costCenterId, int lineType, int subType) throws ServerArchipelException;

   public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId, String taxCode, long costCenterId) throws ServerArchipelException;

   public ArrayList getLinesToRecordLostCustomer(long invoiceHeaderId) throws ServerArchipelException;

   /**
    * The normal and consolidated readers take a Language, while the additions reader takes only
    * the header id.
    */
   public ArrayList getLinesRotaformExport_NormalInvoice(long invoiceHeaderId, Language language) throws ServerArchipelException;

   public ArrayList getLinesRotaformExport_Additions(long invoiceHeaderId) throws ServerArchipelException;

   public ArrayList getLinesRotaformExport_ConsInvoice(long invoiceHeaderId, Language language) throws ServerArchipelException;

   public ArrayList getLinesRotaformExport_ConsInvoiceLayout3(long invoiceHeaderId, Language language) throws ServerArchipelException;

   public ArrayList getAllLinesForConsolidatedVolvoExport(long invoiceHeaderId) throws ServerArchipelException;

   public ArrayList getAllLinesForVolvoExport(long invoiceHeaderId) throws ServerArchipelException;

   public ArrayList getAllTaxLinesForVolvoExport(long invoiceHeaderId) throws ServerArchipelException;

   /**
    * Goes from a wearer inventory id to a line id. getWearerInventoryIdForInvoiceLine further down
    * goes the other way.
    */
   public long getInvoiceLineForLossCharge(long wearerInventoryId) throws ServerArchipelException;

   public ArrayList getInvoiceLinesCorrection(InvoiceHeader header) throws ServerArchipelException;

   /**
    * These two overloads differ only by the trailing boolean option3. layout is an int and
    * language a Language object.
    */
   public ArrayList getAllInvoiceLinesForStralforsExport(long invoiceHeaderId, long costCenterId, boolean option1, int layout, Language language, boolean option2, boolean option3) throws ServerArchipelException;

   public ArrayList getAllInvoiceLinesForStralforsExport(long invoiceHeaderId, long costCenterId, boolean option1, int layout, Language language, boolean option2) throws ServerArchipelException;

   public ArrayList getAllInvoiceLinesForStralforsExportCostReport(long invoiceHeaderId, long costCenterId, Language language) throws ServerArchipelException;

   public ArrayList getCummulatedInvoiceLineInfo(long customerId, Date invoiceDate) throws ServerArchipelException;

   public ArrayList getCollectionSimple(SelectionCriteria sc) throws ServerArchipelException;

   /**
    * The shorter overload lacks taxableAmount. Both take the line object and return a long, like
    * updateAmountForTaxInvoiceLine, which takes a header id instead.
    */
   public long updateAmountForStatesTaxInvoiceLine(InvoiceLineVarious line, double amount) throws ServerArchipelException;

   public long updateAmountForStatesTaxInvoiceLine(InvoiceLineVarious line, double amount, double taxableAmount) throws ServerArchipelException;

   public void createInvoiceLineDetail(InvoiceLine line, ArrayList details) throws ServerArchipelException;

   public double getTotalInvoiceAmount(long invoiceHeaderId) throws ServerArchipelException;

   /**
    * Takes the date range first and then four long ids. Adjacent longs in this order compile even
    * when swapped, so callers must keep the declared order.
    */
   public boolean isPlpcAlreadyInvoicedForImageCareInSameWeek(Date fromDate, Date toDate, long customerId, long wearerId, long productId, long sizeId) throws ServerArchipelException;

   public CostCenter getFirstCostCenterInvLineForInvHeader(InvoiceHeader header) throws ServerArchipelException;

   public void updateCostCenterInvLines(long invoiceLineId, long costCenterId) throws ServerArchipelException;

   public String getInvoiceLineSubTypeDescription(long invoiceLineId) throws ServerArchipelException;

   /**
    * Takes two long line ids, so swapping them compiles without complaint; the credited line's id
    * comes first.
    */
   public void updateCreditInvoiceLine(long invoiceLineId, long creditInvoiceLineId) throws ServerArchipelException;

   public InvoiceLineProduct getInvoiceLineProductForAdjustInSettlement(long invoiceLineId) throws ServerArchipelException;

   public boolean isInvoiceLineCredited(long invoiceLineId) throws ServerArchipelException;

   public void createCostReportExtraInfo(long invoiceHeaderId, ArrayList extraInfo) throws ServerArchipelException;

   public ArrayList getCostReportExtraInfoLines(long invoiceHeaderId) throws ServerArchipelException;

   public ArrayList getCollectionInvoiceLineExcessAmount(SelectionCriteria sc) throws ServerArchipelException;

   public ArrayList getCollectionForClientRestExcessAmounts(SelectionCriteria sc) throws ServerArchipelException;

   /**
    * Takes the list first and the line id second, the reverse of createInvoiceLineClientRents and
    * createInvoiceLineActivitiesPerProcBU.
    */
   public void updateInvoiceLineExcessAmount(List excessAmounts, long invoiceLineId) throws ServerArchipelException;

   public InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(long invoiceLineId) throws ServerArchipelException;

   public ArrayList getWearerInventoriesToCreditLossChargeLine(long productId, long sizeId, long wearerEmploymentId) throws ServerArchipelException;

   /**
    * The first takes a raw ArrayList, the second a typed List of InvoiceLineActivity.
    */
   public void createInvoiceLineClientRents(long invoiceLineId, ArrayList clientRents) throws ServerArchipelException;

   public void createInvoiceLineActivitiesPerProcBU(long invoiceLineId, List<InvoiceLineActivity> activities) throws ServerArchipelException;

   public int getDeliveredQtyForSoilTicketLine(long invoiceLineId) throws ServerArchipelException;

   public void removeAllInvoiceLineAdjustments(long invoiceHeaderId) throws ServerArchipelException;

   public InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(long customerId, long wearerId, long productId, long sizeId, int quantity) throws ServerArchipelException;

   /**
    * Matches the date range form of getBilledAmountRentGenerated, with an extra int
    * replacementType before the dates.
    */
   public int getBilledAmountReplacementGenerated(long customerId, long wearerId, long productId, long sizeId, int replacementType, Date fromDate, Date toDate, boolean includeCredits) throws ServerArchipelException;

   public Date getLastInvoicedBillingDateForPLPC(long customerId, long wearerId, long productId, long sizeId) throws ServerArchipelException;

   /**
    * The first takes a contract PO id and the second a header id, each paired with a customer id.
    */
   public boolean existsInvoiceLineForContractPOCustomer(long contractPOId, long customerId) throws ServerArchipelException;

   public double getSumInvoiceLineAmountWithoutPO(long invoiceHeaderId) throws ServerArchipelException;

   public boolean existsInvoiceLineWithoutContractPO(long invoiceHeaderId, long customerId) throws ServerArchipelException;

   public boolean hasSpecialChargeLinePercForLoss(long invoiceHeaderId) throws ServerArchipelException;

   public long getWearerInventoryIdForInvoiceLine(long invoiceLineId) throws ServerArchipelException;

   /**
    * Both are keyed by a line id; the first takes a raw ArrayList and the second a raw List.
    */
   public void createInvoiceLineCurrency(long invoiceLineId, ArrayList currencies) throws ServerArchipelException;

   public void createInvoiceLineVariousCurrency(long invoiceLineId, List currencies) throws ServerArchipelException;

   /**
    * These three readers return typed DTOInvoiceLineRequest lists. The credited variant also takes
    * the credited header id, ahead of the customer id.
    */
   public List<DTOInvoiceLineRequest> getAllLinesForConsolidatedHUTaxExport(long invoiceHeaderId, long customerId) throws ServerArchipelException;

   public List<DTOInvoiceLineRequest> getAllLinesForRegularInvoicesHUTaxExport(long invoiceHeaderId, long customerId) throws ServerArchipelException;

   public List<DTOInvoiceLineRequest> getAllLinesForCreditedInvoicesHUTaxExport(long invoiceHeaderId, long creditedInvoiceHeaderId, long customerId) throws ServerArchipelException;

   public double getInvoiceAmountForPO(long contractPOId, long customerId) throws ServerArchipelException;

   /**
    * The old and new contract PO ids are adjacent longs, so their order must follow the
    * declaration: old first, then new.
    */
   public void changeContractPO(long invoiceHeaderId, long oldContractPOId, long newContractPOId) throws ServerArchipelException;

   public String getInvoiceLinesAndDescriptionConnectedToCPO(long contractPOId, long customerId) throws ServerArchipelException;

   public double getAmountOfInvoiceLinesWithNoAttachedPO(long invoiceHeaderId) throws ServerArchipelException;

   public List<DTOInvoiceVATSummary> getAllTaxLinesforHUTaxExport(long invoiceHeaderId) throws ServerArchipelException;

   boolean existsReplacementInvoicedForCustomer(long customerId) throws ServerArchipelException;

   /**
    * Returns a single int sum. The grouped variant below returns a Map from String keys to Integer
    * sums, with period as an int.
    */
   public int sumOfDeliveredQtysForGarmentWash(long customerId, long productId, long sizeId, long finishingMethodId, Date invoiceDate, int cog) throws ServerArchipelException;

   public Map<String, Integer> getSumOfDeliveredQtysForWashProductGroupedByProductSizeWearerEmployment(long customerId, long wearerId, long productId, long sizeId, Date invoiceDate, int period) throws ServerArchipelException;

   public void removeCreditInvoiceLineIDFromOriginalLines(long creditInvoiceHeaderId) throws ServerArchipelException;

    void createInvoiceLineClients(long invoiceHeaderId, ArrayList clients) throws ServerArchipelException;

    /**
     * Returns counts keyed by java.sql.Date, one entry per date value. contractId and costCenterId
     * are passed alongside customer, wearer and product.
     */
    Map<Date, Integer> countQuantitiesPerDeliveredDay(long customerId, long wearerId, long contractId, long productId, Date fromDate, Date toDate, long costCenterId) throws ServerArchipelException;

    /**
     * Keyed by InvoiceLineProduct objects, so lookups in the returned Map depend on how that class
     * defines equals and hashCode.
     */
    Map<InvoiceLineProduct, DTOLossChargesMonitor> getInvLinesForLossChargesMonitor(long customerId, long businessUnitId, long depotId, long routeNumber, long costCenterId, boolean excludeTechnical) throws ServerArchipelException;

    boolean checkInvoiceLinkedToPo(long invoiceHeaderId) throws ServerArchipelException;

    boolean isWeeklySpecialChargeAlreadyBilled(long customerId, String code, Date fromDate, Date toDate) throws ServerArchipelException;

    InvoiceLine getInvoiceLine(long id) throws ServerArchipelException;

    double getRoundedAmount(double amount, double amountTax, int amountDecimalFractionDigits) throws ServerArchipelException;

    InvoiceLineVarious getInvoiceLineVariousForTeapps(long invoiceHeaderId, String code) throws ServerArchipelException;

    List<InvoiceLine> getInvoiceLinesForTeapps(long invoiceHeaderId) throws ServerArchipelException;

    /**
     * Returns nothing, and of its arguments only the two lists are mutable objects, so any result
     * for the caller goes into those lists or into storage.
     */
    void loadFreedompayInvoiceItems(long invoiceHeaderId, List<Item> itemEntries, boolean allocationActive, List<Long> ignoreInvoiceLineIds) throws ServerArchipelException;

    Date getInvoiceDateForCreditedLine(long invoiceLineId) throws ServerArchipelException;

    List<TaxLinesInVertexDTO> getDataForTaxLinesInVertex(long invoiceId) throws ServerArchipelException;

    void deleteTaxLinesForInvoiceHeader(long invoiceHeaderId) throws ServerArchipelException;

    /**
     * One overload takes a SelectionCriteria; the other takes one header id together with a List
     * of header ids.
     */
    double getSumOfTaxAmounts(SelectionCriteria sc) throws ServerArchipelException;

    double getSumOfTaxAmounts(long invoiceHeaderId, List<Long> invoiceHeaderIds) throws ServerArchipelException;

    void storeTaxGroupAndType(InvoiceLine line) throws ServerArchipelException;

    InvoiceLineExtraInfo getInvoiceLineExtraInfoTaxAndCombinedTax(long invoiceLineID) throws ServerArchipelException;

    long getOriginalInvoiceLineForCreditedLine(long creditedLineID) throws ServerArchipelException;

    void updateInvoiceLinesWithNewContractPO(long invoiceHeaderId, long contractPOId) throws ServerArchipelException;

    /**
     * Shares its first six parameters with countQuantitiesPerDeliveredDay, but takes a header id
     * where that method takes a cost center id. It returns one int total rather than a map.
     */
    int countNotYetBilledDelivQtyFromLastWeek(long customerId, long wearerId, long contractId, long productId, Date fromDate, Date toDate, long invoiceHeaderId) throws ServerArchipelException;

    /**
     * The widest getCollection overload, with eight positional flags.
     */
    ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8) throws ServerArchipelException;

    /**
     * Gives the listed lines the turnover group; the single line variant does the same for one
     * id.
     */
    void updateTurnoverGroupForInvoiceLines(long turnoverGroupId, List<Long> invoiceLineIds) throws ServerArchipelException;

    /**
     * The turnover group id comes first and both ids are long, so swapping them compiles; callers
     * must keep this order.
     */
    void updateTurnoverGroupForOneInvoiceLine(long turnoverGroupId, long invoiceLineId) throws ServerArchipelException;

    /** Deletes the rows of the table whose column has the value. */
    void removeRecords(String tableName, String column, Long value) throws ServerArchipelException;

}
