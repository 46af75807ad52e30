/*
 * Declares the persistence operations for invoice headers as a delegate interface bound to
 * InvoiceHeader through IPersistenceDelegate, adding lookups, updates, clean-up and export calls
 * to the inherited ones. Inputs are mostly long ids, java.sql.Date period bounds,
 * SelectionCriteria, RouteControl, Stop and InvoiceHeader or PersistentObject instances. Results
 * come back as single headers, boolean or long answers, or collections, many of them raw ArrayList
 * whose elements arrive as Object and must be cast. As an interface it holds no state and fixes no
 * call order; each call behaves as the implementing class makes it.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.PaymentTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.TaxAuthoritiesDTO;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTOInvoiceHeaderForExportStralfors;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.InternalImage;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.FileWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Binding IPersistenceDelegate to InvoiceHeader makes the inherited operations work on
 * InvoiceHeader. All but nine of the methods declared here declare ServerArchipelException.
 * countStepsCleanAdditionalInfo, countStepsCleanAdditionalInfoOldFinal, getInvoiceHeaderReference,
 * removeInvoicesWithOustandingSERfromCollection and the InvoiceHeader overload of
 * getPaymentTermsDueDate declare nothing. callAccPacExport, callBudgetPrice,
 * processPaymentTransaction and processOpenCredit declare SQLException, so callers of those four
 * need their own SQLException handling.
 */
public interface IPDGenericInvoiceHeader extends IPersistenceDelegate<InvoiceHeader>
{
    /** Creates the header; with assignInvoiceNumber it first gets its number from the business unit's sequence. */
    public long create(boolean assignInvoiceNumber, InvoiceHeader invoiceHeader) throws ServerArchipelException;

    /** Stores the header and its US tax record; withExtraInfo also the client record of a client invoice. */
    public void store(InvoiceHeader invoiceHeader, boolean withExtraInfo) throws ServerArchipelException;

    /**
     * Takes a RouteControl and returns a RouteControl; the signature does not promise the same
     * instance comes back, so callers should keep working with the returned value.
     */
    public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(RouteControl rc)
    throws ServerArchipelException;

    /**
     * Differs from the overload above only by a leading Connection, which lets the caller choose
     * the JDBC connection the work runs on, for example one it already holds open.
     */
    public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(Connection conn,
        RouteControl rc) throws ServerArchipelException;

    /**
     * Has the same argument and result types as the one-argument overload above but a separate
     * name, so route check-in callers select it by name rather than by overload resolution.
     */
    public RouteControl fillRouteControlTotalAmountsFromInvoiceHeaderForRouteCheckIn(RouteControl rc)
    throws ServerArchipelException;

    /**
     * Returns a collection of objects matching the selection criteria
     */
    public ArrayList getCollection(SelectionCriteria selCrit,String extraParameters)
    throws ServerArchipelException;

    /**
     * Returns a collection of objects matching the selection criteria
     */
    public ArrayList getCollection(SelectionCriteria selCrit,
                                   Boolean includeDetails)
    throws ServerArchipelException;

    /**
     * Returns a collection of objects matching the selection criteria
     */
    public ArrayList getCollectionByMissingPrice(SelectionCriteria selCrit,String sortProperty,boolean ascending)
    throws ServerArchipelException;


    /**
     * Returns a collection of objects matching the selection criteria
     */
    public ArrayList getCollectionByRouteControlNotNull(SelectionCriteria selCrit,String sortProperty,
    boolean sortOrder)
    throws ServerArchipelException;

    /**
     * Its three booleans are positional: sortOrder follows sortProperty, secondSortOrder follows
     * secondSortProperty and includeDetails comes last. Swapping any two of them still compiles.
     */
    public ArrayList getCollectionByRouteControlNotNull(SelectionCriteria selCrit, String sortProperty,
    boolean sortOrder, String secondSortProperty, boolean secondSortOrder, boolean includeDetails)
    throws ServerArchipelException;

    /**
     * Returns a collection of objects matching the selection criteria
     */
    public ArrayList getCollection(SelectionCriteria selCrit, String string, boolean asc,
                                   boolean includeDetails)
    throws ServerArchipelException;

    /**
     * Returns a collection of objects matching the selection criteria
     * dynamically with 2 selection criteria
     */
    public ArrayList getCollection(SelectionCriteria selCrit, String parameter,
                                   boolean ascending, String secondParameter, boolean secondAscending,
                                   int fetchSize, boolean oracle, String criteria,
                                   boolean firstParameter)
    throws ServerArchipelException;

    /**
     * Returns a collection of objects matching the selection criteria
     */
    public ArrayList getCollection(SelectionCriteria selCrit,
                                   boolean includeDetails)
    throws ServerArchipelException;

    /**
     * Has the same three parameter types as getCollectionByMissingPrice, so the compiler treats
     * the two as interchangeable at a call site.
     */
    public ArrayList getCollectionMemoryImprovByMissingPrice(SelectionCriteria selCrit, String sortProperty, boolean ascending)
    throws ServerArchipelException;

    /**
     * The sort parameter is named secondSortProperty although it is the only one taken; callers
     * pass a single key and direction.
     */
    public ArrayList getCollectionMemoryImprov(SelectionCriteria selCrit, String secondSortProperty, boolean ascending)
    throws ServerArchipelException;

    /**
     * Takes exactly the nine parameters, in order and type, of the nine-argument getCollection, so
     * a call can switch between the two names without touching its arguments.
     */
    public ArrayList dynamicGetCollection(SelectionCriteria selCrit, String parameter,
                                   boolean ascending, String secondParameter, boolean secondAscending,
                                   int fetchSize, boolean oracle, String criteria,
                                   boolean firstParameter)
    throws ServerArchipelException;

    /**
     * Both ids are long, invoice header first and status second, so swapping them compiles.
     * updateStatus further down has the identical signature.
     */
    public void updateInvoiceHeaderStatus(long invoiceHeaderId,long statusId)
    throws ServerArchipelException;


    /**
     * Each boolean selects one amount of ih, in the order total, tax, discount, net. The four
     * flags are positional: in updateInvoiceHeaderAmounts(ih, true, false, false, true) only the
     * first and fourth are set, and reordering them compiles without warning.
     */
    public void updateInvoiceHeaderAmounts(InvoiceHeader ih, boolean updateTotal,
                                           boolean updateTax, boolean updateDiscount,
                                           boolean updateNet)
    throws ServerArchipelException;

    /**
     * Takes the new RouteControl and the new Stop together and returns nothing, so its effect
     * shows only through ih or through data read afterwards.
     */
    public void updateInvoiceHeaderRouteControl(InvoiceHeader ih,
                                                RouteControl newRouteControl,
                                                Stop newStop)
    throws ServerArchipelException;


    /**
     * Unlike the one-argument overload below, it also receives the previous number, as a String
     * next to the header.
     */
    public void updateInvoiceNumber(InvoiceHeader ih,
                                    String oldInvoiceNumber)
    throws ServerArchipelException;
    

    public void updateInvoiceNumber(InvoiceHeader ih)
    throws ServerArchipelException;

    /**
     * Accepts a typed List<RouteControl> but returns a raw ArrayList, so elements come back as
     * Object and must be cast.
     */
    public ArrayList getInvoiceNumbersForRouteControls(List<RouteControl> rcCollection)
    throws ServerArchipelException;

    /**
     * Adds only isFinal to the route-control input of the lookup above; the result is again a raw
     * ArrayList.
     */
    public ArrayList getInvoicesToPrintForRouteControls(List<RouteControl> rcCollection, boolean isFinal)
            throws ServerArchipelException;

    /**
     * Unlike its route-control neighbours, the input is a raw ArrayList too, so the compiler does
     * not check what elements the caller puts in.
     */
    public ArrayList getInvoicesToPrintForDeliveryNotes(ArrayList dnCollection)
    throws ServerArchipelException;

    /**
     * Keyed by a single route control id instead of a collection of route controls.
     */
    public ArrayList getInvoicesWithoutSWTicket(long routeControlId)
    throws ServerArchipelException;

    /**
     * First of three overloads of this name. This one takes a RouteControl; the others take a raw
     * ArrayList of route controls and a bare long routeControlId.
     */
    public void updateRCPrebillAndPayThisAmount(RouteControl rc)
    throws ServerArchipelException;

    /**
     * The object is typed as the general PersistentObject, so the compiler does not require an
     * InvoiceHeader here. Like every Date in this interface, the Date is java.sql.Date.
     */
    public void updateSubsetExtraInfo(PersistentObject ppo, Date periodToDate)
    throws ServerArchipelException;

    /**
     * Returns a long, while the three-argument overload below returns boolean. Java allows this
     * because the parameter lists differ, but moving a call between overloads changes the result
     * type the caller must handle.
     */
    public long existsGeneratedInvoice(long customerId,long businessUnitId, Date lastDayPrevUnpaidPeriod, Date currentPeriodToDate)
            throws ServerArchipelException;
    public boolean existsGeneratedInvoice(long customerId,long businessUnitId, long invoiceTypeId)
            throws ServerArchipelException;

    /**
     * Adds a raw ArrayList of invoice header ids to exclude; otherwise it has the same arguments
     * and long result as the four-argument form.
     */
    public long existsGeneratedInvoice(long customerId,long businessUnitId, Date lastDayPrevUnpaidPeriod, Date currentPeriodToDate,
            ArrayList excludeInvoiceHeaderIds) throws ServerArchipelException;
    public boolean existsCreditedRestoreInvWithUnsettledCredit(long customerId, long pBusinessUnitId)
    throws ServerArchipelException;

    /**
     * Criteria-based form. existsInvoice(long) further down checks by a single header id instead.
     */
    public boolean existsInvoice(SelectionCriteria selectionCriteria)
    throws ServerArchipelException;

    /**
     * languageId is the sixth argument here, after debtorId, whereas getInvoicesToPrint and
     * getInvoicesToPrintWithoutAppendix take it second and getInvoicesToDelete third. Since all
     * these ids are long, copying an argument list between the methods compiles even when the
     * order is wrong.
     */
    public ArrayList getInvoiceAppendixesToPrint(long customerId,long businessUnitId,
                                                 long plantId, long routeId, long debtorId,
                                                 long languageId, Date lastDayPrevUnpaidPeriod,
                                                 Date currentPeriodFromDate,
                                                 ArrayList manualInvoices,
                                                 boolean isInvoicesMerge,
                                                 boolean isRentalsFirst)
    throws ServerArchipelException;

    /**
     * Takes two raw ArrayLists, invoiceHeaders then appendixes. Both have the same static type, so
     * swapping them compiles.
     */
    public ArrayList getInvoiceAppendixesToPrint(ArrayList invoiceHeaders, ArrayList appendixes)
    throws ServerArchipelException;

    /**
     * Five-argument form. The two overloads below first add a raw ArrayList of header ids to
     * exclude, then an excludeCreditedAndFinalisedInv flag.
     */
    public InvoiceHeader getPreviousGeneratedInvoice(long customerId,long businessUnitId,
                                                     String invoiceNumber,boolean settled,
                                                     long debtorId)
    throws ServerArchipelException;



    public InvoiceHeader getPreviousGeneratedInvoice(long customerId,long businessUnitId,
                                                     String invoiceNumber,boolean settled,
                                                     long debtorId,
                                                     ArrayList excludeInvoiceHeaderIds)
    throws ServerArchipelException;

    /**
     * Its first parameter is named wearerId where the other two overloads use customerId; type and
     * position are the same long.
     */
    public InvoiceHeader getPreviousGeneratedInvoice(long wearerId, long businessUnitId,
                                                     String invoiceNumber,boolean settled,
                                                     long debtorId,
                                                     ArrayList excludeInvoiceHeaderIds,
                                                     boolean excludeCreditedAndFinalisedInv)
    throws ServerArchipelException;
    
    /**
     * Single-id form. The list forms further down add persistAccountNumber, then persistDiscount,
     * then a leading progress listener.
     */
    public void cleanAdditionalInfo(long invoiceHeaderId)
    throws ServerArchipelException;
    
    /**
     * Takes twenty-eight positional parameters: ten long ids, two Dates, two ints and fourteen
     * booleans. The compiler checks only counts and kinds, so swapping isRentalsFirst with
     * isAddWashesToRental, or appUserId with formVersionId, still compiles; callers must follow
     * the declared order exactly.
     */
    public ArrayList getInvoicesToPrint(long customerId,long languageId,long businessUnitId,
                                                 long plantId, long routeId, long debtorId,
                                                 Date lastDayPrevUnpaidPeriod,
                                                 Date currentPeriodFromDate,
                                                 long splitUpCode,
                                                 boolean isInvoicesMerge,
                                                 boolean isRentalsFirst,
                                                 boolean isAddWashesToRental,
                                                 boolean isAptlyResortPC,
                                                 boolean isAddItemsPrice,
                                                 boolean isSortSplitUp,
                                                 boolean isAlphabRental,
                                                 int sortingMode,
                                                 boolean isOneInvoiceLinePerItem,
                                                 boolean isAptlyResortFin,
                                                 boolean isAddSplitUpScan,
                                                 long appUserId,
                                                 long formVersionId,
                                                 boolean forceSortingByOffice,
                                                 boolean ignoreIgnoreSplitUpCodeLinks,
                                                 int bithArtSerNrEntry,
                                                 long recIdLastProcess,
                                                 boolean replaceProductDescr, boolean invIndex)
    throws ServerArchipelException;
    
    
    /**
     * Has three Date parameters: periodToDate comes first, and periodFrom and periodTo sit after
     * populationId. The two longer overloads below keep these eleven leading parameters and append
     * more.
     */
    public ArrayList getConsolidatedInvoicesToPrint(Date periodToDate,
                                                     long customerId,long businessUnitId,
                                                     long plantId, long routeId, long debtorId, long populationId,
                                                     Date periodFrom,Date periodTo, long wearerId, boolean rentalsFirst)
    throws ServerArchipelException;
    
    /**
     * Appends forEU, includeCreditInvoices and finalize to the eleven-argument form and still
     * returns a raw ArrayList.
     */
    public ArrayList getConsolidatedInvoicesToPrint(Date periodToDate,
                                                     long customerId,long businessUnitId,
                                                     long plantId, long routeId, long debtorId, long populationId,
                                                     Date periodFrom,Date periodTo, long wearerId, boolean rentalsFirst,
                                                     boolean forEU, boolean includeCreditInvoices, boolean finalize)
    throws ServerArchipelException;
    
    /**
     * Sixteen-argument form that adds reprint and a long transportRouteNumber. It is the only one
     * of the three overloads that returns a typed ArrayList<InvoiceHeader>.
     */
    public ArrayList<InvoiceHeader> getConsolidatedInvoicesToPrint(Date periodToDate,
                                                     long customerId,long businessUnitId,
                                                     long plantId, long routeId, long debtorId, long populationId,
                                                     Date periodFrom,Date periodTo, long wearerId, boolean rentalsFirst, 
                                                     boolean forEU, boolean includeCreditInvoices, boolean finalize, boolean reprint,
                                                     long transportRouteNumber)
    throws ServerArchipelException;
    
    
    /**
     * Starts with an int type, and languageId is third. Fourteen of its eighteen parameters are
     * longs or booleans, so an ordering mistake among them compiles.
     */
    public ArrayList getInvoicesToDelete(int type,long customerId,long languageId,long businessUnitId,
                                                 long plantId, long routeId, long debtorId,
                                                 Date lastDayPrevUnpaidPeriod,
                                                 Date currentPeriodFromDate,
                                                 boolean isInvoicesMerge,
                                                 boolean isRentalsFirst,int sortingMode,
                                                 boolean sortSplitUp,
                                                 boolean sortAlphabRental,
                                                 boolean isOneInvoiceLinePerItem,
                                                 long appUserId,
                                                 long formVersionId,
                                                 boolean forceSortingByOffice)
    throws ServerArchipelException;

    /**
     * Takes a PersistentObject rather than an InvoiceHeader and returns void, so the caller sees
     * any loaded data only through po or through later reads.
     */
    public void loadWithLock(PersistentObject po)
    throws ServerArchipelException;

    /**
     * Returns void despite the get prefix, so whatever number it obtains reaches the caller
     * through ih or bu, not through a return value.
     */
    public void getInvoiceNumber(InvoiceHeader ih, BusinessUnit bu)
    throws ServerArchipelException;

    /**
     * Argument and result are both PersistentObject, so callers cast the result to the type they
     * expect.
     */
    public PersistentObject getCustomerInfoForPrint(PersistentObject invoice)
    throws ServerArchipelException;

    /**
     * The overload below adds isPDFExport; this form takes the object alone.
     */
    public PersistentObject getInvoiceInfoForExport(PersistentObject paramPO) throws ServerArchipelException;
    
    public PersistentObject getInvoiceInfoForExport(PersistentObject paramPO, boolean isPDFExport) throws ServerArchipelException;
    
    /**
     * Keyed by a long statement id instead of an object, unlike the two export lookups above.
     */
    public PersistentObject getStatementInfoForExport(long paramStatementId) throws ServerArchipelException;

    /**
     * The status here is an int, while updateStatus and updateInvoiceHeaderStatus take a long
     * status id.
     */
    public void updateEmailStatus(long invoiceHeaderId, int statusId) throws ServerArchipelException;

    public void updateStatus(long invoiceHeaderId, long statusId) throws ServerArchipelException;
    
    /**
     * Six overloads follow in two families, OldFinal and Final, each with a single-id, id-list and
     * listener-plus-list form. Only the Final family takes persistDiscount, and only its listener
     * form also takes a FileWriter.
     */
    public void cleanAdditionalInfoOldFinal(long invoiceHeaderId) throws ServerArchipelException;
    public void cleanAdditionalInfoOldFinal(ArrayList invoiceHeaderIds) throws ServerArchipelException;
    public void cleanAdditionalInfoOldFinal(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaderIds) throws ServerArchipelException;
    public void cleanAdditionalInfoFinal(long invoiceHeaderId, boolean persistDiscount) throws ServerArchipelException;
    public void cleanAdditionalInfoFinal(ArrayList invoiceHeaderIds, boolean persistDiscount) throws ServerArchipelException;
    /**
     * The caller passes in a FileWriter and nothing here hands it back, so the caller keeps its
     * own reference to it.
     */
    public void cleanAdditionalInfoFinal(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaderIds, boolean persistDiscount, FileWriter failedInfoFileWriter) throws ServerArchipelException;
    
    /**
     * Maps one long child id to a long parent id; getChildsOfConsolidatedInvoice below takes a
     * parent id and returns a collection.
     */
    public long getParentInvoiceID(long childInvoiceID) throws ServerArchipelException;
    /**
     * getChildrenOfConsolidatedInvoice and the typed getChildrenForConsolidatedInvoices further
     * down also take a single long header id; this one returns a raw ArrayList.
     */
    public ArrayList getChildsOfConsolidatedInvoice(long parentInvoiceID) throws ServerArchipelException;
    
    public int checkARTransactionForInvoice(long invoiceHeaderId) throws ServerArchipelException;
    
    public void restorePutUpForInvoice(long invoiceHeaderId) throws ServerArchipelException;

    /**
     * Four long ids are followed by a double. deliveredAmount is the only fractional value, so an
     * int passed there widens silently.
     */
    public void updateDeliveredAmountForInvoice(long invoiceHeaderId, long rentalContractId, long rentalLineId, long starchId, double deliveredAmount) throws ServerArchipelException;
    
    public void setInvoiceToNullInHistoryTables(long invoiceHeaderId) throws ServerArchipelException;
    
    /**
     * Three overloads with five, seven and nine parameters. Each longer one keeps the shorter
     * one's parameters in order, and the later two add an int appendixTypeId and a String
     * addSplitUpCode.
     */
    public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long wearerId, long debtorId, Date invoiceDate, long invoiceTypeId, long languageId) throws ServerArchipelException;
    public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long wearerId, long debtorId, Date invoiceDate, long invoicetypeId, long languageId, int appendixTypeId, String addSplitUpCode) 
    throws ServerArchipelException;
    /**
     * Adds the booleans addOrDelete and autoEfective at the end of the seven-argument form.
     */
    public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long wearerId, long debtorId, Date invoiceDate, long invoicetypeId, long languageId, int appendixTypeId, String addSplitUpCode, 
                                                          boolean addOrDelete, boolean autoEfective) 
    throws ServerArchipelException;
    
    public InvoiceHeader getInvoiceHeaderByNumber(long invoiceNumber) throws ServerArchipelException;
    /**
     * Adds an int documentType to a long number; both lookups return a single InvoiceHeader rather
     * than a collection.
     */
    public InvoiceHeader getDocumentHeaderByNumber(long documentNumber, int documentType) throws ServerArchipelException;
    
    public Date getMinInvoiceDate() throws ServerArchipelException;
    
    public ArrayList getTaxPercentages(long invoiceHeaderId) throws ServerArchipelException;
    
    public ArrayList getInvoiceNumbersForStop(Stop stop) throws ServerArchipelException;
    /**
     * Takes a debtorId as well as the Stop, where getInvoiceNumbersForStop takes the Stop alone.
     */
    public ArrayList getInvoicesForStop(Stop stop, long debtorId) throws ServerArchipelException;
    
    /**
     * These three overloads take a raw ArrayList of header ids. The first has only
     * persistAccountNumber, the second adds persistDiscount, and the third adds a leading
     * ProxyCallbackProgressListener.
     */
    public void cleanAdditionalInfo(ArrayList invoiceHeaderIds, boolean persistAccountNumber) throws ServerArchipelException;
    public void cleanAdditionalInfo(ArrayList invoiceHeaderIds, boolean persistAccountNumber, boolean persistDiscount) throws ServerArchipelException;
    public void cleanAdditionalInfo(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaderIds, boolean persistAccountNumber, 
                                    boolean persistDiscount) throws ServerArchipelException;
    
    /**
     * removeInvoiceHeaders and cancelInvoiceHeader both take a raw ArrayList of ids, so a list
     * passed to the wrong one compiles.
     */
    public void removeInvoiceHeaders(ArrayList invoiceHeaderIds) throws ServerArchipelException;
    public void cancelInvoiceHeader(ArrayList invoiceHeaderIds) throws ServerArchipelException;

    public void updateRCPrebillAndPayThisAmount(ArrayList routeControlColl) throws ServerArchipelException;
    public ArrayList getSpecChargeCodes(long invoiceHeaderId) throws ServerArchipelException;

    /**
     * Takes the signature as an InternalImage together with the user name String, keyed by a long
     * header id.
     */
    public void createInvoiceSignature(long invoiceHeaderId, String userName, InternalImage signatureImage) throws ServerArchipelException;

    /**
     * Takes two arguments of the same Customer type, business first and intStatementRecipient
     * second, so swapping them compiles. The result is a double.
     */
    public double getPreviousBalanceForStatement(Date fromDate, Customer business, Customer intStatementRecipient) throws ServerArchipelException;

    /**
     * The day interval is given as two ints, from then to, after the long customer id.
     */
    public double getOldTransactionsAmountByDays(long customerId, int oldDaysIntervalFrom, int oldDaysIntervalTo) throws ServerArchipelException;
    /**
     * Single-argument form; the three-argument overload further down adds a from Date and a
     * boolean.
     */
    public ArrayList getGeneratedInvoiceHeaders(long customerId) throws ServerArchipelException;
    public ArrayList getManualInvoiceHeaders(long customerId) throws ServerArchipelException;

    /**
     * Ten parameters, with a long invoiceTypeId where the print lookups have languageId.
     */
    public ArrayList getInvoicesForEdiFAKT(long customerId, long businessUnitId,
            long plantId, long routeId, long debtorId, long invoiceTypeId,
            Date lastDayPrevUnpaidPeriod, Date currentPeriodFromDate,
            boolean isInvoicesMerge, boolean isRentalsFirst) throws ServerArchipelException;
    
    /**
     * Declared without the public modifier, which changes nothing: interface methods are public
     * either way.
     */
    boolean existsInvoiceLinesFinanceCharge(long invoiceHeaderId) throws ServerArchipelException;
    
    /**
     * The cut-off Date comes first, and invoiceType is a long here.
     */
    public boolean existsInvoiceWithEndDateBiggerThanCutOffDate(Date currentCutOffDate, long customerId, long businessUnitId, long invoiceType) throws ServerArchipelException;
    public void updateFinanceChargeForCancel(InvoiceHeader invoiceHeader) throws ServerArchipelException;

    /**
     * The overload below adds businessUnitId after the Date.
     */
    InvoiceHeader getPreviousFinalInvoice(long wearerId, Date invoiceStartDate) throws ServerArchipelException;
    InvoiceHeader getPreviousFinalInvoice(long wearerId, Date invoiceStartDate, long businessUnitId) throws ServerArchipelException;

    /**
     * Returns an int quantity. The nine-argument overload below adds paySplitCodeLinkId and
     * includeCreditedInvoices, and the Hashtable variants further down share the same seven
     * leading parameters.
     */
    public int getWashBilledQuantity(long customerId, long rentalLineId, long starchId, long spinId, boolean deductCredits, Date fromDate, Date toDate) throws ServerArchipelException;
    public int getWashBilledQuantity(long customerId, long rentalLineId, long starchId, long spinId, boolean deductCredits, Date fromDate, Date toDate, long paySplitCodeLinkId, boolean includeCreditedInvoices) throws ServerArchipelException;

    /**
     * storeUS further down takes the same PersistentObject type; neither is typed to
     * InvoiceHeader.
     */
    void loadUSInfo(PersistentObject ih) throws ServerArchipelException;

    /**
     * Its three trailing booleans, doNotExportPayCust, onlyZeroPayCust and updateOnlyNullPayCust,
     * are positional. The child list is a raw ArrayList, and the Status is passed as an object
     * rather than an id.
     */
    void updateChildInvoices(ArrayList childInvoices, Status  status, InvoiceHeader consInvoiceHeader, boolean doNotExportPayCust, boolean onlyZeroPayCust, boolean updateOnlyNullPayCust) throws ServerArchipelException;
    
    /**
     * Takes a raw ArrayList of parent invoice ids.
     */
    public void resetRCInvoiceStatus(ArrayList parentInvoiceIds) throws ServerArchipelException;
    
    public void updateInvoiceForCompleteSettlement(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    
    public void updateInvoiceForFinalizeInvoices(InvoiceHeader invoiceHeader) throws ServerArchipelException;

    public void getInvoiceExtraInfo(PersistentObject po) throws ServerArchipelException;

    /**
     * Returns a typed ArrayList<InvoiceHeader>. invoiceType is an int here, while most invoice
     * type ids elsewhere in this interface are long.
     */
    ArrayList<InvoiceHeader> getInvoicesReadyToSend(long invoiceHeaderId, int invoiceType, boolean rentalsFirst, boolean prodOrContact) throws ServerArchipelException;
    
    ArrayList getInvoicesForEDIFaktSeeburger(long businessUnitId, Date fromDate, Date toDate) throws ServerArchipelException;
    
    ArrayList getInvoicesForEDIFaktRipplinger(long invoiceNumber, Date fromDate, Date toDate) throws ServerArchipelException;
    
    ArrayList getInvoicesForEDIFaktVolvo(long debtorId, Date fromDate, Date toDate, String reference) throws ServerArchipelException;

    ArrayList getInvoicesForAvenanceExport(long debtorId, Date fromDate, Date toDate) throws ServerArchipelException;

    /**
     * Takes one route control id; lockInvoiceHeaders further down takes an ArrayList<Long> of ids
     * instead.
     */
    void lockInvoiceHeadersAndLines(long routeControlId) throws ServerArchipelException;
    
    boolean isInvoiceAppendixDefinedForCustomer(long debtorId, int appendixType) throws ServerArchipelException;
    /**
     * The five-argument overload below adds selectPayingIH and names its third flag
     * onlyNotesWithContent instead of printOnlyAppendixWithNotes; in both overloads it is the
     * first boolean.
     */
    ArrayList getAppendixesToPrintForInvoice(long invoiceHeaderId, int appendixType, boolean printOnlyAppendixWithNotes, boolean appendixWithPrice) throws ServerArchipelException;
    ArrayList getAppendixesToPrintForInvoice(long invoiceHeaderId, int appendixType, boolean onlyNotesWithContent, boolean appendixWithPrice, boolean selectPayingIH) throws ServerArchipelException;
    InvoiceHeader getInvoiceInfoForPrinting(long invoiceHeaderId, int appendixType) throws ServerArchipelException;
    /**
     * Two free-text Strings, searchFilter and searchType, come last, after the period dates.
     */
    ArrayList getInvoiceInfoFromPayByListForPrinting(long payByList, long businessUnitId, Date periodFromDate, Date periodToDate, String searchFilter, String searchType) throws ServerArchipelException;

    int getPaymenttypeForPayByCustomer(long invoiceHeaderId) throws ServerArchipelException;
    void fillInvoiceExtraInfoForAcceptGiro(InvoiceHeader invoiceHeader, boolean generateHash) throws ServerArchipelException;

    void restoreCutOffDate(long customerId) throws ServerArchipelException;
    /**
     * The overload above narrows the call to one customer id; this one takes no argument.
     */
    void restoreCutOffDate() throws ServerArchipelException;
    public boolean isLastGeneratedInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * The overload below adds a long invoiceType.
     */
    public ArrayList getNotFinalizedInvoices(long customerId, long businessUnitId) throws ServerArchipelException;
    public ArrayList getNotFinalizedInvoices(long customerId, long businessUnitId, long invoiceType) throws ServerArchipelException;
    /**
     * Takes a String installLink, two longs and three positional booleans, isShift, isPutUp and
     * isWash.
     */
    public boolean existsNotInvoicedInfo(String installLink, long wearerId, long stopId, boolean isShift, boolean isPutUp, boolean isWash) throws ServerArchipelException;;

    /**
     * The three-argument overload further down takes customerId, pdfForWeb and companyId and
     * returns List rather than ArrayList.
     */
    public ArrayList<InvoiceHeader> getInvoicesToExportToPDF(long routeControlId, boolean pdfForWeb) throws ServerArchipelException;
    public void updateInvoiceCheckNumber(long invoiceHeaderId, String accGIroOcr) throws ServerArchipelException;
    public int getFirstRouteNumberForDateAndCustomer(long wearerId, Date splitUpDate) throws ServerArchipelException;

    void loadOnlyDebtorAndSplitUpCode(InvoiceHeader ih) throws ServerArchipelException;

    String getGeneralInvoiceRemark(long invoiceTypeId) throws ServerArchipelException;

    /**
     * creditCustomer is an int and the invoice number a long.
     * getPayByCustomerFromInvoiceNumberAndType further down has the same two parameter types.
     */
    long getCustomerInvoiceByNumberAndType(int creditCustomer, long invoiceNumber) throws ServerArchipelException;

    public TaxAuthoritiesDTO getTaxAuthorities(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * The final modifiers on its parameters bind neither callers nor implementers, since final on
     * a parameter of an abstract method has no effect. periodFinalizeDate is a String rather than
     * a Date, and number formatting is passed in as a NumberFormat.
     */
    public void exportOracleAccountReceivableInvoiceInfo(ABSResourceBundle res, final PlantProcess plantProcess, final String periodFinalizeDate, final NumberFormat numberFormat) throws ServerArchipelException;

    /**
     * Takes a long invoice type id and returns a String; getInvoiceLayout further down has the
     * same shape.
     */
    String getConsolidatedInvoiceLayout(long invoiceTypeId) throws ServerArchipelException;
    /**
     * Two Dates, then a raw ArrayList of invoice type ids.
     */
    ArrayList getInvoiceCollectionForRotaformExport(Date finalDate, Date nextFinalDate , ArrayList invoiceTypeIds) throws ServerArchipelException;
    ArrayList getChildInvoicesRotaformExport(long invoiceHeaderId) throws ServerArchipelException;
    void updateInvoicesForRotaFormAndDocuware(long invoiceTypeId, long invoiceNumber, Date invoiceDate, boolean isParentGla870) throws ServerArchipelException;
    /**
     * Inserts an extra boolean before isParentGla870, so that flag moves from the fourth to the
     * fifth position between the two overloads.
     */
    void updateInvoicesForRotaFormAndDocuware(long invoiceTypeId, long invoiceNumber, Date invoiceDate, boolean isParentDocuware, boolean isParentGla870) throws ServerArchipelException;
    InvoiceHeader getInvoiceInfoForDocuware(long invoiceHeaderId) throws ServerArchipelException;
    ArrayList getAllInvoicesForDocuwareExport() throws ServerArchipelException;
    ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceNumber) throws ServerArchipelException;
    public void updateConsInvoiceLayout(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * Returns a BusinessUnit and takes a long defaultBusinessUnitId alongside the isDirectInvoice
     * flag.
     */
    public BusinessUnit getProcessBUForARTransaction(long invoiceHeaderId, boolean isDirectInvoice, long defaultBusinessUnitId) throws ServerArchipelException;
    public void actionsBeforeCleanUp(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaderIds) throws ServerArchipelException;

    /**
     * Takes the same listener and raw id list as actionsBeforeCleanUp, plus persistAccountNumber.
     */
    public void actionsAfterCleanUp(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaderIds, boolean persistAccountNumber) throws ServerArchipelException;
    public ArrayList getChildrenOfConsolidatedInvoice(long invoiceHeaderId) throws ServerArchipelException;
    /**
     * Takes no arguments and declares no exception, like the OldFinal counterpart below; the
     * result is a plain int.
     */
    public int countStepsCleanAdditionalInfo();
    public int countStepsCleanAdditionalInfoOldFinal();
    public ArrayList getInvoicesForStralforsExport() throws ServerArchipelException;
    ArrayList getInvoicesForStralforsExport(long customerId) throws ServerArchipelException;
    InvoiceHeader getInvoiceInfoForStralforsExport(long invoiceHeaderId) throws ServerArchipelException;
    /**
     * Third overload of this name: the others take no argument or a customerId alone, this one a
     * wearerId and a businessUnitId.
     */
    ArrayList getInvoicesForStralforsExport(long wearerId, long businessUnitId) throws ServerArchipelException;
    public void updateInvoiceForStralfors(long customerId, long businessUnitId, Date fromDate, Date toDate) throws ServerArchipelException;
    BusinessUnit getStralforsProcessingBU(long customerId, Language debtorLanguage) throws ServerArchipelException;
    ArrayList getChildFrontPageInfoForStralforsExport(long invoiceHeaderId, Language debtorLanguageId) throws ServerArchipelException;
    ArrayList getAllChildsForPayByDeatilStralforsExport(long invoiceHeaderId) throws ServerArchipelException;
    public void loadDebtorInfoForPrint(PersistentObject po) throws ServerArchipelException;
    ArrayList<InvoiceHeader> getEUInvoicesForWeb(Date invoiceDate, long invoiceHeaderId, boolean tot) throws ServerArchipelException;
    public List<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long invoiceHeaderId) throws ServerArchipelException;
    /**
     * The overload below takes an invoice number, an invoice type id and a period date range
     * instead of a header id; both return List<InvoiceHeader>.
     */
    public List<InvoiceHeader> getExportResendPostingToAxapta(long invoiceHeaderId) throws ServerArchipelException;
    public List<InvoiceHeader> getExportResendPostingToAxapta(long invoiceNumber, long invoiceTypeId, Date periodFromDate, Date periodToDate) throws ServerArchipelException;
    public void export_AxaptaDK(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    public int hasChildInvoiceInAdvance(long invoiceHeaderId) throws ServerArchipelException;
    public void updateInvoicesForPaidAmount(ArrayList invoiceToUpdate) throws ServerArchipelException;
    void updateInvoicesForUndExport(long invoiceHeaderId, Date pDate) throws ServerArchipelException;
    /**
     * Takes a raw ArrayList of ids and a Date and returns a raw ArrayList;
     * updateInvoicesForUndExport above takes a single id with the same Date.
     */
    ArrayList getInvoicesForUndExport(ArrayList pInvoiceIdsColl, Date pDate) throws ServerArchipelException;
    public void createOrUpdateEDIInfo(InvoiceHeader invoiceHeader, boolean pCopyFromDBToPO) throws ServerArchipelException;
    void disconnectIHFromRC(InvoiceHeader invoiceHeader, boolean updateExportInvoiceStatusStop) throws ServerArchipelException;
    public InvoiceHeader getPreviousDirectOrPeriodicalInvoice(long customerId, Date currentPeriodFromDate) throws ServerArchipelException;
    public ArrayList getInvoicesToCorrectForInAdvanceLines(long wearerId, Date lastDayPrevUnpaidPeriod, long businessUnitId) throws ServerArchipelException;
    /**
     * The singular form returns one InvoiceHeader; the plural forms below and further down return
     * raw ArrayLists for the same period arguments.
     */
    public InvoiceHeader getGeneratedInvoiceInAdvance(long wearerId, long businessUnitId, Date lastDayPrevUnpaidPeriod, Date currentPeriodToDate, ArrayList excludeInvoiceHeaderIds) throws ServerArchipelException;
    public ArrayList getGeneratedInvoicesInAdvance(long customerId, long businessUnitId, Date lastDayPrevUnpaidPeriod, Date currentPeriodToDate, ArrayList excludeInvoiceHeaderIds) throws ServerArchipelException;
    public void updateRouteControlTotalAmountsFromInvoiceHeader(ArrayList invoiceRouteControls) throws ServerArchipelException;
    public ArrayList getInvoiceHeadersForSchedule(long businessUnitId, long invoiceTypeId, boolean forExport) throws ServerArchipelException;
    public void updatePrintDate(ArrayList cols, boolean canBeNull) throws ServerArchipelException;
    public void updateInvoiceJob(ArrayList cols, long jobId) throws ServerArchipelException;
    public String getIncompleteEDIInformation(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    public void updateInvoiceExtraPayCustForFinalizeInvoices(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    public long getNoOfCreditedChildrenForConsolidatedInvoices(long invoiceHeaderId) throws ServerArchipelException;
    /**
     * Takes both a RouteControl and a Stop, where disconnectIHFromRC above takes only the header
     * and a boolean.
     */
    public void connectIHToRC(InvoiceHeader invoiceHeader, RouteControl rc, Stop stop) throws ServerArchipelException;
    /**
     * Returns a String. tripStopNumber is an int and costCenters a double, so an int passed as
     * costCenters widens silently.
     */
    public String getExportInvoiceForPDA(long invoiceHeaderId, ArrayList periodPutops, int tripStopNumber, double costCenters) throws ServerArchipelException;
    public ArrayList getInvoicesForPDAStop(Stop pdaStop, long wearerId) throws ServerArchipelException;
    /**
     * Works from an InvoiceHeader and two ints and declares no exception, unlike the id overload
     * below. paymentType precedes numberOfDays and both are int, so swapping them compiles.
     */
    public Date getPaymentTermsDueDate(InvoiceHeader invoiceHeader, int paymentType, int numberOfDays);
    public Date getPaymentTermsDueDate(long invoiceHeaderId) throws ServerArchipelException;
    public String getInvoiceLayout(long invoiceTypeId) throws ServerArchipelException;
    public void updateInvoiceDateForInvoiceHeaders(ArrayList ihColl, Date periodToDate) throws ServerArchipelException;
    /**
     * Adds cancelledInvoicesOnly to the five-argument getGeneratedInvoicesInAdvance.
     */
    public ArrayList getGeneratedInvoicesInAdvance(long customerId, long businessUnitId, Date lastDayPrevUnpaidPeriod, Date currentPeriodToDate, ArrayList excludeInvoiceHeaderIds, boolean cancelledInvoicesOnly) throws ServerArchipelException;
    public InvoiceHeader getInvoiceHeaderInfoForStralfors(long invoiceHeaderId, Language debtorLanguageId) throws ServerArchipelException;
    public long getInvoiceNumberForInvoiceHeaderID(long invHeaderId) throws ServerArchipelException;
    public ArrayList getPrevInvoicesInAdvToBeCredited(long invoiceHeaderId) throws ServerArchipelException;
    public boolean getNotFinalizedInvoicesPerActivity(long customerId, long activityId, long businessUnitId) throws ServerArchipelException;
    public boolean existsInvoicePerActivWithEndDateBiggerThanCutOffDate(Date currentCutOffDate, long customerId, long activityId, long businessUnitId) throws ServerArchipelException;
    boolean checkInvoicesForPayByCustomer(long payByCustomerId) throws ServerArchipelException;
    public void updateInvoicesForPayByCustomer(long invoiceNumber, long parentWearerId) throws ServerArchipelException;
    public Customer getCustomerFromInvoiceNumber(long invoiceNumber) throws ServerArchipelException;
    /**
     * sortProperty is a long here, while the other collection lookups take sort properties as
     * Strings.
     */
    public ArrayList getSimpleCollection(SelectionCriteria selCrit, long sortProperty, boolean useDialect) throws ServerArchipelException;
    public Customer getCustInfoForFinancialDetails(long customerId) throws ServerArchipelException;
    public ArrayList getInvoiceInfoAfterUpdateOfSpecialOrder(long srOrderId) throws ServerArchipelException;
    /**
     * Returns a BigDecimal and declares no exception.
     */
    public BigDecimal getInvoiceHeaderReference(long invoiceHeaderId);
    public ArrayList getInvoicesToPrintForBatches(ArrayList batchNumbers) throws ServerArchipelException;
    public void loadMinInfo(InvoiceHeader ih) throws ServerArchipelException;
    public void updateCostCenterHistInvDataStatus(long costCenterId, long statusId) throws ServerArchipelException;
    public ArrayList getInvoiceHeadersForCleanUpHistInvData(ScheduledProcessLogFile logFile) throws ServerArchipelException;
    public ArrayList getInvoicesForStralforsExportDTO(long customerId, long businessUnitId, long connectedBU) throws ServerArchipelException;
    /**
     * Takes the DTO type imported from obvatia.dto.billing and returns an InvoiceHeader.
     */
    public InvoiceHeader fromDTOToInvoiceHeader(DTOInvoiceHeaderForExportStralfors dto) throws ServerArchipelException;
    public boolean hasCreditedInvoiceLines(long invoiceHeaderId, boolean isActivity) throws ServerArchipelException;
    public boolean existNotExportedInvStralfors(long invoiceHeaderId) throws ServerArchipelException;
    public boolean existNotExportedInvItella(long invoiceHeaderId) throws ServerArchipelException;
    public long getCustomerWithNotSettledInvoice(ArrayList invoiceIds, Date periodToDate) throws ServerArchipelException;
    public void updateInvoiceHeaderForCancelStop(long invoiceHeaderId) throws ServerArchipelException;
    /**
     * List form of the single-id overload above; the ids travel in a raw ArrayList.
     */
    public void updateInvoiceHeaderForCancelStop(ArrayList invoiceHeaderIds) throws ServerArchipelException;
    public void getDiscountInfoFromIHEI(PersistentObject po) throws ServerArchipelException;
    public void updateChanges_Customer_Wearer(long newWearerId, long oldWearerId, Date periodToDate) throws ServerArchipelException;
    public int getInvoiceCredited(long invoiceHeaderId) throws ServerArchipelException;
    public void updateInvoiceRouteNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * Returns a raw Hashtable, so keys and values come back unchecked.
     */
    public Hashtable getWashBilledQuantityPerYearWeek(long customerId, long rentalLineId, long starchId, long spinId, boolean deductCredits, Date fromDate, Date toDate)
            throws ServerArchipelException;
    /**
     * Also takes a Hashtable named result; the signature does not fix whether the returned table
     * is that same object.
     */
    public Hashtable getWashBilledQuantityPerYearWeek(long customerId, long rentalLineId, long starchId, long spinId, boolean deductCredits, Date fromDate, Date toDate, long paySplitCodeLinkId,
            Hashtable result) throws ServerArchipelException;
    /**
     * Takes a Customer object and a long statement number after the due Date.
     */
    public void updateDueDateForInvoicesAfterGenerateStatement(Date dueDate, Customer customer, long statementNumber) throws ServerArchipelException;
    public void updateBankAccount(long instJobId, String accUpdateType, long bankAccount) throws ServerArchipelException;
    public void updateInvoiceLineExcessAmountForCredit(long invoiceHeaderId) throws ServerArchipelException;
    /**
     * credited is an int, matching the int returned by getInvoiceCredited.
     */
    public void updateCredited(long invoiceHeaderId, int credited) throws ServerArchipelException;
    /**
     * Takes a SelectionCriteria for appendixes plus three booleans and returns a typed
     * ArrayList<InvoiceAppendix>.
     */
    public ArrayList<InvoiceAppendix> getAppendixesToPrintForInvoiceWithSC(long appendixNumber, SelectionCriteria scAppendix, boolean printOutOnlyAppWithContent, boolean appendixWithPrice, boolean selectPayingIH) throws ServerArchipelException;
    public Date getInvoiceDateFromInvoiceLine(long ilId) throws ServerArchipelException;
    public long getPayByCustomerFromInvoiceNumberAndType(int creditCustomer, long invoiceNumber) throws ServerArchipelException;
    public boolean updateTotalPlusTotalMinusAdj(InvoiceHeader ih) throws ServerArchipelException;
    public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoices(long parentInvoiceHeaderId) throws ServerArchipelException;
    /**
     * expressStopOnly and a double totalAmount follow the Stop and the debtor id.
     */
    ArrayList getInvoiceDTOsForPDAStop (Stop stop, long debtorId, boolean expressStopOnly, double totalAmount) throws ServerArchipelException;
    /**
     * Takes a raw ArrayList of route controls, unlike the List<RouteControl> other route-control
     * lookups accept.
     */
    public boolean existsInvoiceFinalized(ArrayList routeControls) throws ServerArchipelException;
    public String getEmailAddressForInvoiceHeader(long invoiceHeaderId) throws ServerArchipelException;
    /**
     * Three-argument overload that adds a from Date and a boolean to the id;
     * getManualInvoiceHeaders below has the same shape, with the id named wearerId.
     */
    public ArrayList getGeneratedInvoiceHeaders(long customerId, Date fromDate, boolean eligibleForFinalization) throws ServerArchipelException;
    public ArrayList getRedelivInvoiceHeaders(long wearerId, Date lastDayPrevUnpaidPeriod) throws ServerArchipelException;
    public ArrayList getManualInvoiceHeaders(long wearerId, Date fromDate, boolean instantCustomerStopsForInvoice) throws ServerArchipelException;
    public Date getLastDayInvoicePeriod(ArrayList invoiceIds) throws ServerArchipelException;
    public void updateParentForConsolidatedInvoice(long invoiceHeaderId) throws ServerArchipelException;
    /**
     * Third overload of updateRCPrebillAndPayThisAmount, keyed by a bare long routeControlId.
     */
    public void updateRCPrebillAndPayThisAmount(long routeControlId) throws ServerArchipelException;
    public void updateInvoicesForSettlementRejectReason(ArrayList ihIds, int reason) throws ServerArchipelException;
    void storeUS(PersistentObject ih) throws ServerArchipelException;

    /**
     * Takes a typed ArrayList<Long>, one of the few id lists here that declares its element type.
     */
    public void lockInvoiceHeaders(ArrayList<Long> data) throws ServerArchipelException;
    /**
     * Declares SQLException instead of ServerArchipelException and returns Map<Integer, Object>,
     * so callers cast each value.
     */
    public Map<Integer, Object> callAccPacExport(long ihInvoiceNumber) throws SQLException;
    /**
     * Returns nothing and declares no exception, so any result is visible only as a change to the
     * passed ihIds.
     */
    public void removeInvoicesWithOustandingSERfromCollection(ArrayList ihIds);
    /**
     * Declares SQLException and returns a double computed from a customer id, a
     * CustomerBudgetDefinition and a header.
     */
    public double callBudgetPrice(long customerId, CustomerBudgetDefinition budgetDef, InvoiceHeader ih) throws SQLException;
    /**
     * Takes a file path String and a long uploadMode; importNotReconciliatedPayments below has the
     * same two parameter types.
     */
    public void importReconciliationFile(String file, long uploadMode) throws ServerArchipelException;
    public void importNotReconciliatedPayments(String file, long uploadMode) throws ServerArchipelException;
    
    /**
     * Eight parameters: three longs, a boolean, two Strings and two Dates, with lastSystemDate
     * passed as a String rather than a Date.
     */
    public long exportCustomerData(long wearerId, boolean writeIntoFile, String fileName, String lastSystemDate, long accountId, long financialYearId, Date periodFromDate, Date periodToDate) throws ServerArchipelException;
    /**
     * processOpenCredit below takes the same four parameter types, and both declare SQLException.
     */
    public void processPaymentTransaction(PaymentTransaction paymentTransaction, long payCustId, String fileName, long bankSettingId) throws SQLException;
    public void processOpenCredit(PaymentTransaction paymentTransaction, long payCustId, String fileName, long bankSettingId) throws SQLException;
    public ArrayList<InvoiceHeader> getClientInvoicesToExportToPDF() throws ServerArchipelException;
    public PersistentObject getClientInvoiceInfoForExport(PersistentObject po) throws ServerArchipelException;
    public boolean existsInvoice(long invoiceHeaderId) throws ServerArchipelException;
    /**
     * Takes invoiceNumberFrom as a String, while invoice numbers elsewhere in this interface are
     * mostly long.
     */
    public ArrayList<InvoiceHeader> getBrothersPartofConsolidatedInvoice(long parentInvoiceId, String invoiceNumberFrom) throws ServerArchipelException;
    public boolean hasTestInvoices(long wearerId) throws ServerArchipelException;
    /**
     * Takes List<RouteControl> and returns List<Long>, both typed.
     */
    List<Long> getSampleInvoicesForRouteControls(List<RouteControl> routeControls) throws ServerArchipelException;
    void removeAllSampleInvoices() throws ServerArchipelException;
    void updateSampleInvoiceNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    boolean existsGeneratedSampleInvoice(long customerId, long businessUnitId, Date lastDayPrevUnpaidPeriod) throws ServerArchipelException;
    public InvoiceHeader getInvoiceHeaderForARTransaction(long invoiceHeaderId) throws ServerArchipelException;
    public boolean existsEDIInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    public void deleteTempTableInvoiceHeadersForCleanUpHistInvData() throws ServerArchipelException ;

    /**
     * Two int options, pDebtorCreType and statementCopies, sit at either end of two booleans; the
     * result is a typed ArrayList<Long>.
     */
    public ArrayList<Long> getStatementsForExportToPDF(long customerId, int pDebtorCreType, boolean pPreviewInvInPDF, boolean pResendEmail, int statementCopies)
            throws ServerArchipelException;

    public void updateFinalizationSystemUserAndTimestamp(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    public InvoiceHeader getPreviousDirectGeneratedInvoice(long customerId, long businessUnitId) throws ServerArchipelException;
    public void loadInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * Takes a long previousUploadedInvoiceNumber and a finalized flag and returns
     * List<InvoiceHeader>.
     */
    List<InvoiceHeader> getInvoiceHeadersForVertexBatchControl(long previousUploadedInvoiceNumber, boolean finalized) throws ServerArchipelException;
    boolean isOpenCashApplication(long invoiceNumber, InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * Takes and returns ArrayList<InvoiceHeader>; the signature does not fix whether the result is
     * the same list.
     */
    public ArrayList<InvoiceHeader> loadPrintDate(ArrayList<InvoiceHeader> invoiceHeaders) throws ServerArchipelException;
    public void removeInvoiceRouteInfo(ArrayList invoiceHeaderIds) throws ServerArchipelException;
    /**
     * Overload of getInvoicesToExportToPDF keyed by customer and company ids; it returns List
     * where the route-control overload returns ArrayList.
     */
    List<InvoiceHeader> getInvoicesToExportToPDF(long customerId, boolean pdfForWeb, long companyId)
            throws ServerArchipelException;

    /**
     * languageId is second, as in getInvoicesToPrint, and the nine parameters end with
     * isInvoicesMerge.
     */
    ArrayList getInvoicesToPrintWithoutAppendix(long customerId, long languageId, long businessUnitId, long plantId, long routeId, long debtorId, Date lastDayPrevUnpaidPeriod, 
            Date currentPeriodFromDate, boolean isInvoicesMerge) throws ServerArchipelException;

    public void updateCreditInvoiceSeries(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * Takes the same InvoiceHeader argument as updateCreditInvoiceSeries above.
     */
    public void updateCreditInvoiceSeriesForChildInvoices(InvoiceHeader invoiceHeader) throws ServerArchipelException;

    void setInvoiceHeaderLockAndAutoSettleOnRA(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * The check is keyed by a long named customerNumber, while the setter above takes an
     * InvoiceHeader.
     */
    boolean isInvoiceHeaderLockAndAutoSettleOnRA(long customerNumber) throws ServerArchipelException;
}
