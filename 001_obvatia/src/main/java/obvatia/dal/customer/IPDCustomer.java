package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.LinkContactExtraCustomers;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.dto.delivery.DTORoute;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.ra.CustomerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persistence contract for Customer, extending the generic delegate typed on Customer. Every
 * method except setCustomerInactive and doBindVariables reports failures as
 * ServerArchipelException, so callers need only one catch type for the rest.
 */
public interface IPDCustomer extends IPersistenceDelegate<Customer> {
    /**
     * Returns true if the customer is handled by the given businessUnit
     *
     * @param customerId
     * @param businessUnitId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerProcessedByBusinessUnit(long customerId,
                                                     long businessUnitId) throws ServerArchipelException;

    /**
     * Looks up a customer other than exceptThisId by the given CRM number string. The result is
     * wrapped in a DTONumber rather than returned as a Customer.
     */
    public DTONumber getCustomerForCrmNumber(long exceptThisId, String crmNumber) throws ServerArchipelException;

    /**
     * Get customer with minimal information to display on the screen
     *
     * @param processed
     * @param invoiced
     * @param businessUnitId
     * @param defaultBU
     * @param selectCriteria
     * @return
     * @throws ServerArchipelException
     */
    public PersistentObject getMinCustomer(boolean processed,
                                           boolean invoiced, long businessUnitId, boolean defaultBU, SelectionCriteria selectCriteria) throws ServerArchipelException;

    /**
     * Overload of getMinCustomer that also takes a raw ArrayList of the garment insurances a
     * customer of the result may have. The raw type means the element type is not checked at
     * compile time.
     */
    public PersistentObject getMinCustomer(boolean processed,
                                           boolean invoiced, long businessUnitId, boolean defaultBU,
                                           SelectionCriteria selectCriteria,
                                           ArrayList allowedGarmentInsurances) throws ServerArchipelException;

    /**
     * Get customer interface bean (NULL if no customer for given criteria) from a given business unit with minimal infor to use with interface
     *
     * @param processed
     * @param invoiced
     * @param businessUnitId
     * @param defaultBU
     * @param onlyActive
     * @return
     * @throws ServerArchipelException
     */
    public PersistentObject getMinCustomer(boolean processed,
                                           boolean invoiced,
                                           long businessUnitId, boolean defaultBU,
                                           boolean onlyActive) throws ServerArchipelException;

    /**
     * Returns the highest value of customer 's number (active / inactive) for given business unit id
     *
     * @param processed
     * @param invoiced
     * @param businessUnitId
     * @param defaultBU
     * @param selectCriteria
     * @return
     * @throws ServerArchipelException
     */
    public PersistentObject getMaxCustomer(boolean processed,
                                           boolean invoiced, long businessUnitId, boolean defaultBU,
                                           SelectionCriteria selectCriteria) throws ServerArchipelException;

    /**
     * Returns the highest value of customer 's number (active / inactive) for given business unit id(used like max value for vector count value)
     *
     * @param processed
     * @param invoiced
     * @param businessUnitId
     * @param defaultBU
     * @param selectCriteria
     * @param allowedGarmentInsurances
     * @return
     * @throws ServerArchipelException
     */
    public PersistentObject getMaxCustomer(boolean processed,
                                           boolean invoiced, long businessUnitId,
                                           boolean defaultBU, SelectionCriteria selectCriteria,
                                           ArrayList allowedGarmentInsurances) throws ServerArchipelException;

    /**
     * Get customer interface bean (NULL if no customer for given criteria)
     * from a given business unit with minimal info to use with interface
     *
     * @param processed
     * @param invoiced
     * @param businessUnitId
     * @param defaultBU
     * @param onlyActive
     * @return
     * @throws ServerArchipelException
     */
    public PersistentObject getMaxCustomer(boolean processed,
                                           boolean invoiced, long businessUnitId,
                                           boolean defaultBU, boolean onlyActive) throws ServerArchipelException;

    /**
     * Lowest customer for invoicing within a business unit and plant. Callers must pass ids for
     * both; includeInactiveOption widens the search.
     */
    public Customer getMinInvCustomer(long businessUnitId, long fromPlantId, boolean includeInactiveOption) throws ServerArchipelException;

    /**
     * Counterpart of getMinInvCustomer: highest customer for invoicing within a business unit and
     * plant.
     */
    public Customer getMaxInvCustomer(long businessUnitId, long fromPlantId, boolean includeInactiveOption) throws ServerArchipelException;

    /**
     * Get the customer with lowest customer number from invoicing business unit and invoice frequency
     *
     * @param businessUnitId
     * @param invoiceFrequencyId
     * @return
     * @throws ServerArchipelException
     */
    public Customer getMinInvConsolidatedCustomer(long businessUnitId, long invoiceFrequencyId) throws ServerArchipelException;

    /**
     * Get the customer with lowest customer number from invoicing business unit and invoice frequency
     *
     * @param businessUnitID
     * @param invoiceFrequencyID
     * @param noCluster
     * @param invBUOrNotCA
     * @return
     * @throws ServerArchipelException
     */
    public Customer getMinInvConsolidatedCustomer(long businessUnitID, long invoiceFrequencyID,
                                                  boolean noCluster, boolean invBUOrNotCA) throws ServerArchipelException;

    /**
     * Get the customer with highest customer number from invoicing business unit and invoice frequency
     *
     * @param businessUnitId
     * @param invoiceFrequencyId
     * @return
     * @throws ServerArchipelException
     */
    public Customer getMaxInvConsolidatedCustomer(long businessUnitId, long invoiceFrequencyId) throws ServerArchipelException;

    /**
     * Overload of the two-argument form that adds the noCluster and invBUOrNotCA switches.
     */
    public Customer getMaxInvConsolidatedCustomer(long businessUnitID, long invoiceFrequencyID, boolean noCluster,
                                                  boolean invBUOrNotCA) throws
 ServerArchipelException;

    /**
     * Returns a raw ArrayList, so callers must cast the elements themselves.
     */
    public ArrayList getDetailsCollection(SelectionCriteria selectCriteria) throws ServerArchipelException;

    /**
     * Shortest of the getCollectionForSearchField overloads. Each longer overload adds one or more
     * filters: inactiveOption, activeOnly; justDebtors, alsoNotExisting, visibleColumns, allowed
     * garment insurances; or isActive with flagForInterface.
     */
    public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria) throws ServerArchipelException;

    /**
     * Adds the inactiveOption flag to the single-criteria form.
     */
    public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria,
                                                 boolean inactiveOption) throws ServerArchipelException;

    /**
     * Adds activeOnly on top of inactiveOption.
     */
    public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria,
                                                 boolean inactiveOption, boolean activeOnly) throws ServerArchipelException;

    /**
     * Returns a vector with values of SearchField taken from the table
     * corresponding the search field. (<code>justDebtors</code> means to
     * keep only the debtors in the result) The search is made over the key field.
     *
     * @param selectCriteria           SelectionCriteria
     * @param justDebtors              boolean
     * @param alsoNotExisting          boolean
     * @param visibleColumns           String
     * @param allowedGarmentInsurances ArrayList
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getCollectionForSearchField(
            SelectionCriteria selectCriteria,
            boolean justDebtors, boolean alsoNotExisting, String visibleColumns,
            ArrayList allowedGarmentInsurances) throws ServerArchipelException;


    /**
     * Same as the five-argument form, but without the allowed garment insurances.
     */
    public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria,
                                                 boolean justDebtors, boolean alsoNotExisting,
                                                 String visibleColumns) throws ServerArchipelException;

    /**
     * Shares the first three parameters with the other overloads and ends in two booleans, so the
     * argument order must be watched at call sites.
     */
    public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria,
                                                 boolean inactiveOption, boolean activeOnly,
                                                 boolean isActive, boolean flagForInterface) throws ServerArchipelException;

    /**
     * Get the list of all customers from given plant with default PAY BY Iparule
     *
     * @param selectCriteria
     * @return
     * @throws ServerArchipelException
     */
    public List<Customer> getAllPayByCustomersForSearchField(SelectionCriteria selectCriteria) throws ServerArchipelException;

    /**
     * Returns the customers for given login (unique where login and password)
     * Ejb interface for Customer login to CRM soluton
     *
     * @param customerNumber
     * @param password
     * @return
     * @throws ServerArchipelException
     */
    public Customer findByInternetLoginInfo(String customerNumber,
                                            String password) throws ServerArchipelException;


    /**
     * Returns nothing, so the result must be stored on the Customer instance passed in. The caller
     * therefore has to pass a non-null object it owns.
     */
    public void loadDeliveryNoteLayout(Customer customer) throws ServerArchipelException;

    /**
     * Returns true if customer will be delivered on given date.
     *
     * @param customerId
     * @param date
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerDeliveredOnDate(long customerId,
                                             java.sql.Date date) throws ServerArchipelException;

    /**
     * Returns the customer's Language object. getCustomerLanguageCode returns only a String code.
     */
    public Language getCustomerLanguage(long customerId) throws ServerArchipelException;

    /**
     * Returns true if customer will be delivered on given date.
     *
     * @param customerId
     * @param customerShift
     * @param date
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerDeliveredOnDate(long customerId,
                                             java.sql.Date date, int customerShift) throws ServerArchipelException;

    /**
     * Returns a count as a long and takes no parameters.
     */
    public long getNoCustomersUsingGarmentDispenser() throws ServerArchipelException;

    /**
     * Get vector of DeliveryDay for given customer and typeOfMerchandise (not for Garment Dispensers)
     *
     * @param customerId
     * @param typeOfMerchandise
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getAllDeliveryDays(long customerId, int typeOfMerchandise) throws ServerArchipelException;

    /**
     * Used to keep login names unique. The current login name and the customer id are passed so
     * the customer being edited is not counted against itself.
     */
    public boolean isAnotherCustomerWithSameLoginName(
            String loginName, String currentLoginName,
            long customerId) throws ServerArchipelException;

    /**
     * Store in Database delivery days vector for customer and department
     *
     * @param customerId
     * @param typeOfMerchandise
     * @param vectorDeliveryDays
     * @throws ServerArchipelException
     */
    public void storeDeliveryDays(long customerId, int typeOfMerchandise,
                                  ArrayList vectorDeliveryDays) throws ServerArchipelException;

    /**
     * Range selection for statements. Customer and debtor bounds are longs while route bounds are
     * Strings, so route ranges follow string order.
     */
    public ArrayList getSelectedCustomersForStatement(int statement,
                                                      long plantId, long customerFrom, long customerTo,
                                                      String routeFrom, String routeTo, long debtorFrom, long debtorTo) throws ServerArchipelException;

    /**
     * Single-customer counterpart of getSelectedCustomersForStatement, returning a
     * PersistentObject.
     */
    public PersistentObject getCustomerForStatement(long customerId) throws ServerArchipelException;

    /**
     * Lowest debtor for a business unit, mirroring getMinCustomer.
     */
    public PersistentObject getMinDebtor(boolean processed,
                                         boolean invoiced, long businessUnitId) throws ServerArchipelException;

    /**
     * Highest debtor for a business unit, mirroring getMaxCustomer.
     */
    public PersistentObject getMaxDebtor(boolean processed,
                                         boolean invoiced, long businessUnitId) throws ServerArchipelException;

    /**
     * Unlike nearly every other method here, this one throws SQLException rather than
     * ServerArchipelException, so callers must handle the JDBC exception themselves.
     */
    public void setCustomerInactive(Customer customer,
                                    java.sql.Date inactiveDate) throws SQLException;

    /**
     * The method loads the master account name and master account number for the given debtor
     *
     * @param debtor PersistentObject interface wraping the debtor
     * @throws ServerArchipelException
     */
    public void loadInfoLink(PersistentObject debtor) throws ServerArchipelException;

    /**
     * The method loads the customer number and name for the given customer and if the customer is preinvoic loads also the invoice frequency name
     *
     * @param customer Customer
     * @throws ServerArchipelException
     */
    public void loadInfoForPrintQueue(Customer customer) throws ServerArchipelException;

    /**
     * The method loads the customer number and name
     * for the given customer and if the customer is preinvoic loads also the invoice frequency name
     *
     * @param customer Customer
     * @throws ServerArchipelException
     */
    public PersistentObject getInfoCustomerForWorkOrder(
            Customer customer) throws ServerArchipelException;

    /**
     * The method findes the customer related information as custContractRS, ContainerOwner if exists associated, Contract Duration, GarmentProductGroup
     *
     * @param customerId
     * @throws ServerArchipelException
     */
    public Customer getCustomerRelatedInfo(long customerId) throws ServerArchipelException;

    /**
     * The method findes the customer related minimal information as custContractRS, ExtraName1, Extraname2
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public Customer getCustomerMinimalInfo(long customerId) throws ServerArchipelException;

    /**
     * Return the last distribution point of the last department of given customer
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public long getLastDistibutionOfLastDepartment(
            long customerId) throws ServerArchipelException;

    /**
     * Overload of getDetailsCollection that adds the inactive-inclusion and isActive switches.
     */
    public ArrayList getDetailsCollection(SelectionCriteria sc, boolean includeInactiveOption, boolean isActive) throws ServerArchipelException;

    /**
     * Look up the visit days of given customer
     *
     * @param customerId
     * @param departmentId
     * @param typeOfMerchandise
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getVisitDaysOfCustomer(long customerId,
                                            long departmentId, int typeOfMerchandise) throws ServerArchipelException;

    /**
     * One of many getCustomersToInvoice overloads. This one takes a raw department-id list and a
     * BusinessUnit object rather than an id.
     */
    public ArrayList getCustomersToInvoice(long billerId,
                                           boolean confinedToPlant, ArrayList departmentRangeID, BusinessUnit bu, boolean isActive) throws ServerArchipelException;

    /**
     * Returns the list of customers to invoice for the given biller
     *
     * @param billerID
     * @param isActive
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersToInvoice(long billerID, boolean isActive) throws ServerArchipelException;

    /**
     * Get the collection of customers (active & inactive) for the given range(from -to) and plant id
     *
     * @param billerID
     * @param customerFrom
     * @param customerTo
     * @param selectMin      - To control customer from value
     * @param isActive
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersToInvoice(long billerID, long customerFrom, long customerTo,
                                           boolean selectMin, boolean isActive, ArrayList excludedCustomersID, BusinessUnit bu, boolean isInactive) throws ServerArchipelException;

    /**
     * Returns the list of active customers from a plant
     * which are marked for preinvoice or for deletion
     *
     * @param billerID
     * @param validate
     * @param departmentRangeID
     * @param bu          - To get the buissnes unit
     * @param checkExistingMatrixPrices
     * @param isActive
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersToInvoice(long billerID,
                                           boolean validate, ArrayList departmentRangeID, BusinessUnit bu, boolean checkExistingMatrixPrices, boolean isActive) throws ServerArchipelException;

    /**
     * The only overload here that returns ArrayList<Customer> with four extra add-flags. The order
     * of these flags must match exactly, because they are all booleans.
     */
    public ArrayList<Customer> getCustomersToInvoice(
            long billerID, boolean validate, ArrayList departmentRangeID,
            BusinessUnit bu, boolean checkExistingMatrixPrices, boolean isActive,
            boolean addOrg, boolean addPostAdvice, boolean addCutOff, boolean addMatrixOnDeleted) throws ServerArchipelException;

    /**
     * Returns the list wiht all invoice customers for the given plant,range limit and include over several pages.
     *
     * @param billerID
     * @param customerFrom
     * @param customerTo
     * @param limitCust
     * @param overSeveralPages
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersToInvoice(long billerID,
                                           long customerFrom, long customerTo, boolean limitCust,
                                           boolean overSeveralPages) throws ServerArchipelException;


    /**
     * Returns the list wiht all invoice customers for the given plant,range limit, include over several pages and excluded ids.
     *
     * @param billerID
     * @param customerFrom
     * @param customerTo
     * @param limitCust
     * @param overSeveralPages
     * @param excludedCustomersID
     * @param bu
     * @param messageByComm
     * @param isActive
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersToInvoice(long billerID,
                                           long customerFrom, long customerTo, boolean limitCust,
                                           boolean overSeveralPages,
                                           ArrayList excludedCustomersID, BusinessUnit bu,
                                           boolean messageByComm, boolean isActive) throws ServerArchipelException;

    /**
     * Returns the list with all invoice customers fot he given criteria.
     *
     * @param billerID
     * @param customerFrom
     * @param customerTo
     * @param selectMin
     * @param activeOnly
     * @param excludedCustomersID
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<Customer> getCustomersToInvoice(long billerID, long customerFrom,
                                                     long customerTo, boolean selectMin, boolean activeOnly,
                                                     ArrayList excludedCustomersID, BusinessUnit bu, boolean invoiceComm,
                                                     boolean isActive, boolean findAditionalLabourCharges, boolean findRefundsRowsNr,
                                                     boolean showForEachPeriod, boolean greaterThanCutOffDate) throws ServerArchipelException;


    /**
     * Returns the last invoice cut off date for the given information.
     *
     * @param cluster
     * @param invoiceFrequency
     * @param plantId
     * @param customerId
     * @param checkCustomerCutOff
     * @param invComBasPlaPerTyp
     * @param departmentRangeID
     * @param bu
     * @param messageByMail
     * @param isActive
     * @param flagForInterface
     * @return
     * @throws ServerArchipelException
     */
    public Date getLastCustomerCutOffDate(Cluster cluster, InvoiceFrequency invoiceFrequency,
                                          long plantId, long customerId, boolean checkCustomerCutOff,
                                          boolean invComBasPlaPerTyp, ArrayList departmentRangeID,
                                          BusinessUnit bu, boolean messageByMail,
                                          boolean isActive, boolean flagForInterface) throws ServerArchipelException;


    /**
     * Get the customer interface beab with lowest number for a given invoicing business unit and invoice frequency
     *
     * @param invBusinessUnitId
     * @param invoiceFrequencyId
     * @return
     * @throws ServerArchipelException
     */
    public Customer getMinInvCustomer(long invBusinessUnitId,
                                      long invoiceFrequencyId) throws ServerArchipelException;

    /**
     * Get the customer interface bean with hightest number for a given invoicing business unit
     * and invoice frequency
     *
     * @param invBusinessUnitId
     * @param invoiceFrequencyId
     * @return
     * @throws ServerArchipelException
     */
    public Customer getMaxInvCustomer(long invBusinessUnitId,
                                      long invoiceFrequencyId) throws ServerArchipelException;

    /**
     * The method loads the default address and the customers internet information as email
     *
     * @param customer Customer
     * @throws ServerArchipelException
     */
    public void loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException;

    /**
     * The method loads the default address and the debtors information
     * mail information as email
     *
     * @param debtor Debtor
     * @throws ServerArchipelException
     */
    public void loadDebtorInfoForInvoice(Debtor debtor) throws ServerArchipelException;

    /**
     * The method fins the currency for the given customer
     *
     * @param customerId long
     * @return Currency
     * @throws ServerArchipelException
     */
    public Currency getCustomerCurrency(long customerId) throws ServerArchipelException;

    /**
     * Returns true if exists at least one customer active/not deleted/preinvoiced if is specified or not for the given debtor and the fact that is included in invoice
     *
     * @param debtorID
     * @param onlyActive, when true counts only the active customers
     * @param date, when given with onlyActive, the customers inactive by then do not count
     * @return
     * @throws ServerArchipelException
     */
    public boolean existsCustomersForDebtor(long debtorID,
                                            boolean onlyActive,
                                            Date date) throws
 ServerArchipelException;

    /**
     * Returns true if current business unit is assigned as an internal processing business unit for given customer
     *
     * @param customerId
     * @param businessunitId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCurrentBUAnInternalProcessingBUForCustomer(
            long customerId,
            long businessunitId) throws ServerArchipelException;

    /**
     * Method used for updating the BasePlantCustomer table from server side when operation to empty the process buffer is done.
     *
     * @param customerId
     * @param realRSID
     * @throws ServerArchipelException
     */
    public void updateCustomerRelated(long customerId, int realRSID) throws ServerArchipelException;

    /**
     * Returns the content for custContractRS field
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public int getCustomerRelatedValue(long customerId) throws ServerArchipelException;

    /**
     * Returns the type of the contract setup for the given customer (range, range corrected, consumption)
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public int getCustomerContractType(long customerId) throws ServerArchipelException;

    /**
     * Returns all debtors
     *
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getAllDebtors() throws ServerArchipelException;

    /**
     * Get the visit address for given customer id
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public Address getVisitAddress(long customerId) throws ServerArchipelException;

    /**
     * Selects all Customers to print orderform to
     *
     * @param routeControl
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersToPrintOrderForm(RouteControl routeControl) throws ServerArchipelException;

    /**
     * Get all possible codes for combo
     *
     * @param criteria SelectionCriteria
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getCollectionForCombo(SelectionCriteria criteria) throws ServerArchipelException;

    /**
     * Returns the number of active departments for given customer
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public int getNrActiveDepartments(long customerId) throws ServerArchipelException;


    /**
     * Updates the fag Uses Bundles for the given customer
     *
     * @param customerId
     * @param newUsesBundle
     * @throws ServerArchipelException
     */
    public void updateUsesBundles(long customerId, boolean newUsesBundle) throws ServerArchipelException;

    /**
     * Copy delivery days for customer for given old day
     *
     * @param customerId
     * @param toDay
     * @param fromDay
     * @throws ServerArchipelException
     */
    public void copyDeliveryDay(long customerId, long toDay, long fromDay) throws ServerArchipelException;

    /**
     * Delete for customer details from deliveryDay table
     *
     * @param serviceRefId
     * @param visitDay
     * @throws ServerArchipelException
     */
    public void deleteDeliveryDay(long serviceRefId, long visitDay) throws ServerArchipelException;

    /**
     * Returns the list of customers for printing routeplan.
     * The order by status is always 1 - selected customers 2 -- visit customer 3 -- order written from recap form
     *
     * @param deliveryDate
     * @param selectionType
     * @param minDepotCode
     * @param maxDepotCode
     * @param minRouteNr
     * @param maxRouteNr
     * @param minCustomerNr
     * @param maxCustomerNr
     * @param minCommMethod
     * @param maxCommMethod
     * @param languageId
     * @param plantId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersToPrintOrderForm(
            Date deliveryDate, int selectionType, String minDepotCode, String maxDepotCode, long minRouteNr, long maxRouteNr,
            long minCustomerNr, long maxCustomerNr, String minCommMethod, String maxCommMethod, long languageId,
            long plantId) throws ServerArchipelException;

    /**
     * Check for communication method set to Order for given vector of customer id's
     *
     * @param customers
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerCommMethodOrder(ArrayList customers) throws ServerArchipelException;

    /**
     * Get the bulk delivery department for the given customerId
     *
     * @param customerId
     * @return
     */
    public long getBulkDeliveryDepartment(long customerId) throws ServerArchipelException;

    /**
     * Check if customer is active for date
     *
     * @param customerId
     * @param date
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerActiveForDate(long customerId, Date date) throws ServerArchipelException;

    /**
     * Get Customer info for isActiveForDate
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public Customer getCustomerInfoForActive(long customerId) throws ServerArchipelException;

    /**
     * Function which returns the first free number which can be used as customer number
     *
     * @return
     * @throws ServerArchipelException
     */
    public long getFirstFreeCustomerNumber() throws ServerArchipelException;


    /**
     * Overload of getFirstFreeCustomerNumber scoped to the customer numbers from custMin to custMax.
     */
    public long getFirstFreeCustomerNumber(long custMin, long custMax) throws ServerArchipelException;

    /**
     * Returns the max customer number from the condition: SelectMin = false, included inactives = true, include only actives = false
     *
     * @return
     * @throws ServerArchipelException
     */
    public long getMaxCustomerNumber() throws ServerArchipelException;

    /**
     * Returns all customers which are linked to the given master account number or customers that are MA numbers
     *
     * @param masterAccountId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList existsCustomersForMasterAccount(long masterAccountId) throws ServerArchipelException;

    /**
     * Updates the last survey date for the given customer
     *
     * @param customerId
     * @param lastSurvey
     */
    public void updateLastSurveyDate(long customerId, Date lastSurvey) throws ServerArchipelException;

    /**
     * Returns the items which are in use by given customer id
     *
     * @param sc
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getInUseByCustomerCollection(SelectionCriteria sc) throws ServerArchipelException;

    /**
     * Returns true if for customer is set the setting forecast based on inscan or not, based on ContractLevel1TypeId
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerInscanBasedForecast(long customerId) throws ServerArchipelException;

    /**
     * Return deliveryDayID for deliveryTypeId from the scheme in active session for given customer
     *
     * @param customerId
     * @throws ServerArchipelException
     */
    public ArrayList getSchemeDeliveryDaysOnCustomer(long customerId) throws ServerArchipelException;

    /**
     * Returns the deliverToCustomerNumber for the first found container owner for given customer
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public long getFirstDeliverToCustomerNumber(long customerId) throws ServerArchipelException;

    /**
     * Returns true if business unit is defaul or processed for given customer
     *
     * @param customerId
     * @param selectedBusinessUnitId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerDefaultOrProcessedBusinessUnit(long customerId,
                                                            long selectedBusinessUnitId) throws ServerArchipelException;

    /**
     * Returns true if customer is marked for Charge Restocking Fee
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerChargeRestockingFee(long customerId) throws ServerArchipelException;

    /**
     * Export to Oracle
     *
     * @param rb
     * @param plant
     * @param bulletinParams
     * @throws ServerArchipelException
     */
    public void exportOracleAccountReceivableCustomerInfo(
            ABSResourceBundle rb, PlantProcess plant, String bulletinParams) throws ServerArchipelException;

    /**
     * Import payment conditions received from Axapta for Laundry on demand concept
     *
     * @param custList
     * @param logFile
     * @param rb
     * @return
     * @throws ServerArchipelException
     */
    public boolean importPaymentConditionsFromFromAxapta(ArrayList custList,
                                                         ScheduledProcessLogFile logFile, ABSResourceBundle rb) throws ServerArchipelException;

    /**
     * Same import as the three-argument form, with the PlantProcess also passed.
     */
    public boolean importPaymentConditionsFromFromAxapta(ArrayList custList,
                                                         ScheduledProcessLogFile logFile, ABSResourceBundle rb, PlantProcess plant) throws ServerArchipelException;

    /**
     * Returns for the given customer id the value for Split Weekend Invoices attribute
     *
     * @param customerID
     * @return
     * @throws ServerArchipelException
     */
    public int getCustomerSplitInvoices(long customerID) throws ServerArchipelException;

    /**
     * Returns true if for customer is set the value True for Accepts All Products Sent
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerAcceptAllProducts(long customerId) throws ServerArchipelException;

    /**
     * Returns last generated legacy customer number
     *
     * @return
     * @throws ServerArchipelException
     */
    public long getMaxLegacyCustomerNumber() throws ServerArchipelException;

    /**
     * Returns true if for the given master account the value of attribute inherit price list is set true and daughter customer is set to use price list
     *
     * @param daughterCustomerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isMasterAccountInheritPriceList(long daughterCustomerId) throws ServerArchipelException;

    /**
     * The method sets active false for the given customer and the flag lasted customer activity date and assigned once again the checked by role, date and wofcmleftco fields
     *
     * @param currentcustomer Customer
     * @throws ServerArchipelException
     */
    public void updateCustomerForRecordLost(Customer currentcustomer) throws ServerArchipelException;

    /**
     * The method loads the customer settings active for residantial customer
     *
     * @param customer Customer
     * @throws ServerArchipelException
     */
    public void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException;

    /**
     * Returns the switch system name of current customer's container for scan
     *
     * @param currentcustomer
     * @return
     * @throws ServerArchipelException
     */
    public long getCustomerContainerOwner(long currentcustomer) throws ServerArchipelException;

    /**
     * @param customerId
     * @throws ServerArchipelException
     */
    public void createCogPriceListPerCustomer(long customerId) throws ServerArchipelException;

    /**
     * Returns the active customers of the given plant for whom should be calculated the average delivery days per week if the option is marked the check only the customers
     * that processes garment or uniform
     *
     * @param plantId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getAllCustomersForAverageCalcDelStd(long plantId) throws ServerArchipelException;

    /**
     * Returns the list of Customers joined to each active Plant-Customer point with cobra plantidw
     *
     * @param fromCustomerNumber
     * @param toCustomerNumber
     * @throws ServerArchipelException
     */
    public ArrayList getCustomerForCobraExport(String fromCustomerNumber,
                                               String toCustomerNumber, Language language) throws ServerArchipelException;

    /**
     * Returns for the given customer the active contract level 2 for contract level 1= GARMENT and the number of scans on delivery note set flag
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public int getScansOnDeliveryNoteForCustomer(long customerId) throws ServerArchipelException;

    /**
     * Returns true if for the given id the contract level 2 = GARMENT
     *
     * @param contractLevel2ID
     * @return
     * @throws ServerArchipelException
     */
    public boolean isGarmentCust(long contractLevel2ID) throws ServerArchipelException;

    /**
     * Update customer edi method for given customerId
     *
     * @param customerId
     * @param ediMethod
     * @throws ServerArchipelException
     */
    public void updateCustomerEdiMethod(long customerId, int ediMethod) throws ServerArchipelException;

    /**
     * Returns the all customers which have set Allow Report Del Errors and are active or have date les than today for Last Delivery Date
     *
     * @param dateToExecute
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getAllCustomersForPosExport(Date dateToExecute, Language oLang) throws ServerArchipelException;

    /**
     * Update Customer with info from Report Import
     *
     * @param customerId
     * @throws ServerArchipelException
     */
    public void updateCustomerForPosExport(long customerId) throws ServerArchipelException;

    /**
     * Returns the EDI method settings of the given customer
     *
     * @param customerId
     * @param customerEdiMethod
     * @return
     * @throws ServerArchipelException
     */
    public int getCustForEDIFAKTOIO(long customerId, int customerEdiMethod) throws ServerArchipelException;

    /**
     * Returns the customer for the given customer id with the related currency if one
     *
     * @param customerNo
     * @return
     * @throws ServerArchipelException
     */
    public Customer getCustomerAndCurrencyByCustomerNumber(long customerNo) throws ServerArchipelException;

    /**
     * The method returns all the customers connected to the given customer which is set for call in master account
     *
     * @param masterAccountId
     * @param excludedPreinvoice
     * @param includeInactive
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getDeltoCustomersForDebtorMasterAccount(long masterAccountId,
                                                             boolean excludedPreinvoice,
                                                             boolean includeInactive) throws ServerArchipelException;

    /**
     * Returns the number of customers which are PAY BY for the given customer and the customer are not the given one.
     *
     * @param payByCustId
     * @return
     * @throws ServerArchipelException
     */
    public int getNumberOfCustomersConnectedToPayBy(long payByCustId) throws ServerArchipelException;

    /**
     * Returns customer's ordering days for a given type of merchandise from DeliveryDay table
     *
     * @param customerId
     * @param typeOfMerchandise
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<DeliveryDay> loadDeliveryDays(long customerId, int typeOfMerchandise) throws ServerArchipelException;

    /**
     * To get first CRM free customer number
     *
     * @return
     * @throws ServerArchipelException
     */
    public long getFirstFreeCustomerNumberCRM() throws ServerArchipelException;

    /**
     * Lookup by customer number, not by id.
     */
    public Customer getCustomerInfoByNumber(long custNr) throws ServerArchipelException;

    /**
     * Returns only the first match for the given name, so duplicate names yield one customer.
     */
    public Customer getFirstCustomerByName(String cusName) throws ServerArchipelException;

    /**
     * Exports the deliver To and Pick from information to mainframe
     *
     * @return
     */
    public ArrayList getCustomersForRoutePlanningExport() throws ServerArchipelException;

    /**
     * Execute export for Proteus Stage integration
     *
     * @param extraNumber1
     * @param customerId
     * @param exportMode
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList exportCustomerToProteus(long extraNumber1, long customerId, int exportMode) throws ServerArchipelException;

    /**
     * Container owner for this customer: if customer has container owner choose ownerFlag value from container owner for suppress printing delivery note
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerSuppressPrintDelNote(long customerId) throws ServerArchipelException;

    /**
     * Container owner for customer set string for suppress batch label printing in delivery note
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerSuppressPrintDelNoteBatch(long customerId) throws ServerArchipelException;

    /**
     * Returns the customer for given customer id
     *
     * @param customerId
     * @param excludeInAcctive
     * @return
     * @throws ServerArchipelException
     */
    public Customer loadCustForSearchField(long customerId, boolean excludeInAcctive) throws ServerArchipelException;

    /**
     * Overload that adds a raw list of customer ids to exclude. Here the flag is named
     * includeInactive, the opposite sense of excludeInAcctive in the two-argument form.
     */
    public Customer loadCustForSearchField(long customerId,
                                           boolean includeInactive, ArrayList excludedCustids) throws ServerArchipelException;

    /**
     * Checks is the customer accessible for user group with current business unit
     *
     * @param customerId
     * @param userGroupId
     * @param checkInvoiced
     * @param checkProcessed
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerAccesibleForUserGroup(long customerId, long userGroupId, boolean checkInvoiced, boolean checkProcessed) throws ServerArchipelException;

    /**
     * Returns true if exists at least one marked GARMENT contract for the given customer where automatic Sales Order is active
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean existsPLPCForCustWithAutomaticSalesON(long customerId) throws ServerArchipelException;

    /**
     * Returns the list of customers which should be exported
     *
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersForExportToIndaut(long selectedPlantId) throws ServerArchipelException;

    /**
     * Get CostCenterString, CostCenterItemGroupString
     *
     * @param distPointId
     * @return
     * @throws ServerArchipelException
     */
    public PersistentObject getCustomerForDistributionPoint(long distPointId) throws ServerArchipelException;

    /**
     * Returns the collection of debtors (customer which are activeOnly days) for the given customer number range
     * and a given business unit id
     *
     * @param minNumber
     * @param maxNumber
     * @param businessUnitId
     * @return
     * @throws ServerArchipelException
     */
    public List<Customer> getCollectionOfDebtorsByCustomerNumberRange(long minNumber, long maxNumber, long businessUnitId) throws ServerArchipelException;

    /**
     * Returns the default frequency set for given customer
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public InvoiceFrequency getCustomerDefaultFrequency(long customerId) throws ServerArchipelException;

    /**
     * Returns true if exists at least one customer which is select false for to include Activity printout in cost level and to include in Common Cost Group where is grouped more
     * than 1 customer or also has been grouped at least 1
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean existsCommonCustomer(long customerId) throws ServerArchipelException;

    /**
     * Returns the collection of debtors/master accounts for the given plant id and set to be imported in invoice
     *
     * @param plantId
     * @param allCust
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getDebtorsForFinanceChargeGeneration(long plantId, boolean allCust) throws ServerArchipelException;

    /**
     * Returns collection of debtors connected to master account
     *
     * @param plantId
     * @param possibleToImport
     * @return
     * @throws ServerArchipelException
     */
    public HashMap<Customer, ArrayList<Customer>> getDebtorsForFinanceChargeGenerationMap(long plantId, boolean possibleToImport) throws ServerArchipelException;

    /**
     * Returns true if exists at least one non active service line associated with the given customer
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean existsNonActiveSDLPerCustomer(long customerId) throws ServerArchipelException;

    /**
     * Fetches 1 if the dayOfWeek parameter exists in DeliveryDays table for the specified customerOrder
     *
     * @param customerId
     * @param dayOfWeek (monday, tuesday, ...)
     * @return
     */
    public long isDeliveryDay(long customerId, int dayOfWeek) throws ServerArchipelException;

    /**
     * Fetches 1 if the dayOfWeek parameter exists in DeliveryDays table for the specified customerOrder
     *
     * @param customerId
     * @param dayOfWeek
     * @param businessUnitId
     * @return
     */
    public long isDeliveryDay(long customerId, int dayOfWeek, int businessUnitId) throws ServerArchipelException;

    /**
     * Returns the customer mnimal info for synchronization on PDA
     * 0 = customer number
     * 1 = customer name
     * 2 = container owner id
     * 3 = container owner number
     * 4 = container owner name
     *
     * @param customerId
     * @return
     */
    public Customer getCustomerMinimalInfoForPDA(long customerId) throws ServerArchipelException;

    /**
     * Method to get all customers from cluster.
     *
     * @param responseListener
     * @param selectedClusters
     * @param businessUnitID
     * @param packDate
     * @param renewalCode
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomerInACluster(ProxyCallbackProgressListener responseListener, ArrayList selectedClusters, long businessUnitID, Date packDate, long renewalCode) throws ServerArchipelException;

    /**
     * Returns a single String field for the customer id.
     */
    public String getExtraname1ByCustomerId(long custId) throws ServerArchipelException;

    /**
     * Method used to update Sales Person values for customer and it's Turnover Book Lines
     *
     * @param newId
     * @param salesPersonName
     * @param oldId
     * @param extraNumber1
     * @param salesPersonCode
     * @param businessUnitId
     * @param newSalesPersonCode
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList updateSalesPerson(int newId, String salesPersonName, int oldId, long extraNumber1, String salesPersonCode, long businessUnitId, String newSalesPersonCode) throws ServerArchipelException;

    /**
     * Returns for a given customer id the list of the other customers to which the product conversion is allowed by taking in account if the products are active for each
     * customer. Returns also Parent Customer for sub customers.
     *
     * @param plantId
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersForProductConversion(long plantId, int customerId) throws ServerArchipelException;

    /**
     * This method will get Country ID for given Customer ID.
     *
     * @param customerId
     * @return countryID
     * @throws ServerArchipelException
     */
    public long getCountryIDForCustomerID(long customerId) throws ServerArchipelException;

    /**
     * The method is loading customer number and name
     *
     * @param customer
     * @throws ServerArchipelException
     */
    public void loadCustomerShortInfo(PersistentObject customer) throws ServerArchipelException;

    /**
     * The method returns all the customers connected to the given Debtor or PayBy customer which are have also set CallInDebtorMasterAccount
     *
     * @param DebtorOrPayById
     * @param isPayBy
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getDeltoCustomersForDebtorOrPayBy(long DebtorOrPayById,
                                                       boolean isPayBy) throws ServerArchipelException;

    /**
     * Returns true if for at least one plant contract were the restrictions from Master Account are active
     *
     * @param customerId
     * @return
     */
    public boolean isRestrictOnMAProducts(long customerId) throws ServerArchipelException;

    /**
     * Maps a customer id to a bill-to customer id.
     */
    public long getBillToCustomerID(long customerId) throws ServerArchipelException;

    /**
     * Checks a customer id and a debtor id together and returns a boolean.
     */
    public boolean existsInvBUForCustButNotDebtor(long customerId, long debtorId) throws ServerArchipelException;

    /**
     * The method loads the minimal information for Customers, needed for CostforecastData.xml.
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomerInfoForCFD(long customerId) throws ServerArchipelException;

    /**
     * Method called when customer is for create a deleted factory mutation, to set inactive the customer and also to call in/out master account by the value from debtor.
     *
     * @param customerId
     * @param flagForDeletedFactoryMutation
     */
    public Customer getCustomerRelatedInfo(long customerId, boolean flagForDeletedFactoryMutation) throws ServerArchipelException;

    /**
     * Return the customer when savin the mutation for factory buffer and debtor buffer
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public Customer getCustomerVariableServices(long customerId) throws ServerArchipelException;

    /**
     * Returns true if has PLPC UREIDW = Customer or for current BU there is any default and also to exists at least one PLPC or BU is processing or by subcustomer
     *
     * @param customerId
     * @param businessUnitId
     * @param processed
     * @param invoiced
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerProcessedOrInvoicedByBU(long customerId,
                                                     long businessUnitId, boolean processed, boolean invoiced) throws ServerArchipelException;

    /**
     * Returns that least one per contract were used this user group is processed and invoiced by business unit for given customer
     *
     * @param customerId
     * @param userGroupId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerProcessedOrInvoicedByBUPerUserGroup(long customerId,
                                                                 long userGroupId) throws ServerArchipelException;

    /**
     * The method is loading address based on customerId and addressType
     *
     * @param customerId
     * @param addressType
     * @return
     * @throws ServerArchipelException
     */
    public Address getAddressForCustomer(long customerId, String addressType) throws ServerArchipelException;

    /**
     * Get all customers processed and invoiced by the given business unit
     *
     * @param plantId
     * @param businessUnitId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getAllCustomersProcessedAndInvoicedByBU(long plantId, long businessUnitId) throws ServerArchipelException;

    /**
     * Get the number of cost specifications exists for the customer PLPCs having the selected plant (customers:contract level2=Garment) active (memo+lastChange+lastChangeDate)
     *
     * @param customerId
     * @param activeAndContractPharma
     * @throws ServerArchipelException
     */
    public int getCountCustomerCostSpecificationForPLPC(
            long customerId, long activeAndContractPharma) throws ServerArchipelException;

    /**
     * Get the number of cost specifications exists for the customer PLPCs active !(contract level1=Pharma) active (memo+lastChange+lastChangeDate)
     *
     * @param customerId
     * @param extraNumberA
     * @throws ServerArchipelException
     */
    public int getCountCustomerCostSpecificationForActive(
            long customerId, long extraNumberA) throws ServerArchipelException;

    /**
     * Returns true if customer is only for PAY BY
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isPayByCustomerForOthers(long customerId) throws ServerArchipelException;

    /**
     * Returns the csv file separator for the use customer
     *
     * @param customerId
     * @return
     */
    public String getCsvFileSeparatorByCustomerNo(long customerId) throws ServerArchipelException;

    /**
     * Returns true if for current customer is set that the delivery notes are exported into a CSV file
     *
     * @param customerId
     * @return
     */
    public boolean isExportDeliveryNotesToCSV(long customerId) throws ServerArchipelException;

    /**
     * The method finds the minimum info for the Customer.
     *
     * @param customerNumber
     * @param rb
     * @return
     * @throws ServerArchipelException
     */
    public Customer getCustomerForLCTTransaction(String customerNumber, ABSResourceBundle rb) throws ServerArchipelException;

    /**
     * Overload of getCustomerForLCTTransaction with an extra checkUseMultiTab switch.
     */
    public Customer getCustomerForLCTTransaction(String customerNr, ABSResourceBundle rb, boolean checkUseMultiTab) throws ServerArchipelException;

    /**
     * Function which returns the highest number for the given plant and business unit.
     *
     * @param plantId
     * @param businessUnitId
     * @return
     * @throws ServerArchipelException
     */
    public long getHighstCustNoForInternalBU(long plantId, long businessUnitId) throws ServerArchipelException;

    /**
     * Get Customer info from CostCenter table
     *
     * @param customerId
     * @throws ServerArchipelException
     */
    public PersistentObject getCustomerInfoForCostCenter(long customerId) throws ServerArchipelException;

    /**
     * Returns true/false if exist at least one sub customer or sub customer location which have cost of goods items set for the grade that is logged in or the grade that is
     * removed
     *
     * @param customerId
     * @param plantIdw
     * @param gradeIdw
     * @param productGroupIdw
     * @param productSizeIdw
     * @return
     * @throws ServerArchipelException
     */
    public boolean existCOGItemsInCirculation(long customerId,
                                              long plantIdw, long gradeIdw, long productGroupIdw, long productSizeIdw) throws ServerArchipelException;

    /**
     * Load customer info to be stored in CustomerContractTypes
     * id="<customerId>" style="<ACCCTLNR>" kind="GARMENT" code="<complementaryActiveContract>" name="<memo>" />
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public Customer loadCustInfoForCCT(long customerId) throws ServerArchipelException;

    /**
     * Returns the customer for the given address which is in use for new sort session
     *
     * @param scNewSession
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersForNewSortSession(SelectionCriteria scNewSession) throws ServerArchipelException;

    /**
     * Loads customer info for the given invoice header.
     */
    public void loadCustomerInfoForInvoiceHeader(InvoiceHeader oInvoiceHeaderBean) throws ServerArchipelException;

    /**
     * The method loads customer information for garment dispensers and or locker.
     *
     * @param customer Customer
     * @throws ServerArchipelException
     */
    public Customer loadCustomerGarmentDispenserAndLockerManagement(
            Customer customer) throws ServerArchipelException;

    /**
     * Returns a Customer for the given customer id.
     */
    public Customer getCustomerInfoMasterAcc(long customerId) throws ServerArchipelException;


    /**
     * Get all transactions in queue(in work) for given customer.
     *
     * @param customerId  Value of customer part of work order.
     * @throws ServerArchipelException
     * @return number of transactions in queue(in work) for given customer.
     */
    public int getOutstandingWOTypePerCustomer(long customerId) throws ServerArchipelException;

    /**
     * Get all pay by customers where auto invoice on transfer is on
     *
     * @param plantId
     * @param businessUnitState
     * @param useCrMultiTab
     * @param addPostAdvice
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<Customer> getAllPayByCustomersForEmailInvoices(long plantId, int businessUnitState, boolean useCrMultiTab, boolean addPostAdvice) throws ServerArchipelException;

    /**
     * Loads the customer info for the packing note
     *
     * @throws ServerArchipelException
     */
    public void loadCustomerInfoForPackingNote(Customer cust) throws ServerArchipelException;

    /**
     * Takes both the customer and its Contact. Nothing is returned, so any failure surfaces only
     * as the exception.
     */
    public void export_AxaptaDK(Customer customer, Contact customerContact) throws ServerArchipelException;

    /**
     * Method used in screen to load customer number and name
     *
     * @param customer
     * @throws ServerArchipelException
     */
    public void loadCustomerNumberAndName(Customer customer) throws ServerArchipelException;

    /**
     * Method used to find all customer without activity for the period of time specified in BusinessUnitBillingSetup for invoice type OTHER
     *
     * @param customerIdList
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersForClientExcessAmountInvoice(ArrayList customerIdList) throws ServerArchipelException;

    /**
     * Method used to get information about all invoice lines for the given customer with Debit/Credit = true and that are not Used For Invoice
     *
     * @param customerIds
     * @return
     * @throws ServerArchipelException
     */
    public HashMap getInvoicesPerCustomerForClientExcessAmount(ArrayList customerIds) throws ServerArchipelException;

    /**
     * Returns the debtor as a Customer instance, not as a Debtor.
     */
    public Customer getDebtorForCustomer(long customerId) throws ServerArchipelException;

    /**
     * Returns a BusinessUnit object. getCustomerDefaultBusinessUnitID returns only the id.
     */
    public BusinessUnit getCustomerDefaultBU(long customerId) throws ServerArchipelException;

    /**
     * Returns a Customer for the given id.
     */
    public Customer getCustomerMinimalInfoForWO(long customerId) throws ServerArchipelException;

    /**
     * Returns the repeair work order type = value(1) or with line with charge
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerRelatedSetUpForWorkorder(long customerId) throws ServerArchipelException;

    /**
     * The name starts with get but the method returns a boolean.
     */
    public boolean getCleanReturnFreeOfCharge(long customerId) throws ServerArchipelException;

    /**
     * Takes thirteen parameters, most of them booleans, so an argument swapped at a call site
     * still compiles. The parameter order has to be matched carefully.
     */
    public Customer getMinMaxCustomer(boolean min,
                                      boolean processed, boolean invoiced, long businessUnitId,
                                      boolean onlyDebtors,
                                      boolean defaultBU, boolean onlyActive,
                                      long invoiceFrequencyId,
                                      boolean onlyConsolidatedInvoice,
                                      boolean noCluster, boolean defaultOrInvoicedBU,
                                      SelectionCriteria selectCriteria,
                                      boolean invBUOrNotCA) throws ServerArchipelException;

    ///  Get value for RouteStop sorting priority based on customerid
    public int getCustomerSortingPriority(long customerId) throws ServerArchipelException;

    ///  Get all customers connected to SIC code
    public ArrayList getCustomersPerSicCode(long sicCodeId) throws ServerArchipelException;

    /**
     * Get default BusinessUnit fo given customerId for KPI Virtual Stock
     *
     * @param customerId customer Id
     * @return BusinessUnit Id, 0 if less then one record
     * @throws ServerArchipelException
     */
    public long getCustomerDefaultBusinessUnitID(long customerId)
            throws ServerArchipelException;

    ///  Wearer garment budget property
    public boolean isWearerGarmentBudget(final long customerId)
            throws ServerArchipelException;

    ///  Get Plant ID from Customer number for KPI

    public long getCustomerPlantID(long customerNumber)
            throws ServerArchipelException;

    /**
     * The method receives a customerId and adds it into a price list
     * that is used to add special prices for specific customers
     *
     * @param customerId
     * @throws ServerArchipelException
     */
    public void addCustomerSpecialPriceList(final long customerId) throws ServerArchipelException;

    /**
     * The method returns a list of customer ids and gives all customers for which exists at least one rental item with special scan
     *
     * @param customerNumber
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersWithSpecialScan(final long customerNumber)
            throws ServerArchipelException;

    /**
     * The method returns a list of customer numbers and names and gives all customers for which exists at least one rental item with special scan
     *
     * @param customerId
     * @throws ServerArchipelException
     */
    public ArrayList getCustomersWithSpecialScanInfo(long customerId)
            throws ServerArchipelException;


    /**
     * The method returns all fields necessary for Aspect4 message of type 40183 for the given customer.
     *
     * @param customerId
     * @throws ServerArchipelException
     */
    public ArrayList getCustomerInfoForAspect4(long customerId)
            throws ServerArchipelException;

    /**
     * The customer is filled in place.
     */
    public void loadCustomerDetails(PersistentObject customer, boolean isSmallRap)
            throws ServerArchipelException;

    /**
     * Returns a Customer for the given id.
     */
    public Customer getCustomerInfo(long customerId)
            throws ServerArchipelException;

    /**
     * Returns a boolean for the given customer id.
     */
    public boolean existsCustomersForLockerMainCustomer(long customerId)
            throws ServerArchipelException;

    /**
     * Also takes an employee id along with the customer id.
     */
    public boolean existsCustomersForLockerSubCustomer(long customerId,
                                                       long selectedEmployeeId)
            throws ServerArchipelException;

    /**
     * Check if subcustomer is linked to some routes and return RouteId + 1 RouteStopID these routes
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList existsRoutesForLockerSubCustomer(long customerId)
            throws ServerArchipelException;

    /**
     * Check if main customer is linked to some routes and return RouteId + 1 RouteStopID these routes
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList existsRoutesForLockerMainCustomer(long customerId)
            throws ServerArchipelException;

    /**
     * Returns a boolean for the given customer id.
     */
    public boolean areLockersLinkedToSubCustomer(long customerId) throws ServerArchipelException;

    /**
     * actionBy is passed as an int.
     */
    public void unlinkLockersForSubCustomer(long customerId, int actionBy) throws ServerArchipelException;

    /**
     * Keyed by the sub customer's id and returning code/description DTOs.
     */
    public ArrayList<DTOCodeDesc> existsConnectedDeliveryPointsForSubCustomer(long subCustomerId) throws ServerArchipelException;

    /**
     * Keyed by customer id; the user group is the session user's.
     */
    public boolean existsCustomersForBUPerUserGroup(long customerId)
            throws ServerArchipelException;

    /**
     * Overload keyed by the common customer's id and extraNumber1 instead of the customer's own id.
     */
    public ArrayList existsRoutesForLockerSubCustomer(long commonCustomerId, long extraNumber1) throws ServerArchipelException;

    /**
     * Overload keyed by the common customer's id and extraNumber1 instead of the customer's own id.
     */
    public ArrayList existsRoutesForLockerMainCustomer(long commonCustomerId, long extraNumber1) throws ServerArchipelException;

    /**
     * Returns a raw ArrayList for the given customer id.
     */
    public ArrayList loadTimestampAndSysuser(long customerId) throws ServerArchipelException;

    /**
     * Returns a DTORoute built from a route stop, a distribution day and extraNumber10.
     */
    public DTORoute findRouteAtMainCustomer(long routeStopId,
                                            long distributionDayId, long extraNumber10)
            throws ServerArchipelException;

    /**
     * Returns a DTORoute built from the main customer's id and a day value.
     */
    public DTORoute findRouteAtSubCustomer(long mainCustomerId, long dayNW)
            throws ServerArchipelException;

    /**
     * Maps a customer id to a path String.
     */
    public String getPathToOpenFile(long customerId)
            throws ServerArchipelException;

    /**
     * Applies the selectEnabled flag to all customers of the given plant.
     */
    public void updateAllCustomersForCurrentPlant(long plantId, boolean selectEnabled) throws ServerArchipelException;

    /**
     * Returns true if for the given customer is not assigned any digitalRFIDpkId (is null)
     *
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerReturnCleanPerPLPC(long customerId) throws ServerArchipelException;

    /**
     * Route stop bounds are ints while delivery point bounds are Strings.
     */
    public ArrayList<Customer> getAllActiveCustomersProcessedByBUHavingDVAndNotHavingRSID(
            Date deliveryDate, long plantId, long businessUnitId,
            String deliveryPointFrom,
            String deliveryPointTo,
            int routeStopFrom, int routeStopTo) throws ServerArchipelException;

    /**
     * Overload of getCustomerDetailsForUniqueItem. The two-argument form adds an isOrderBatch
     * flag.
     */
    public Customer getCustomerDetailsForUniqueItem(long deliveryOrOrderId) throws ServerArchipelException;

    /**
     * Customer bounds are passed as longs.
     */
    public ArrayList<Customer> getAllActiveCustomersProcessedByBU(Date deliveryDate, long plantId,
                                                                  long businessUnitId, long fromCustomer, long toCustomer)
            throws ServerArchipelException;

    /**
     * Returns nothing, so the grades must be stored on the Customer passed in.
     */
    public void loadCustomerGrades(Customer oCustomerBean) throws ServerArchipelException;

    /**
     * Takes and returns an LACustomerDTO. shortPhase selects a shorter load.
     */
    public LACustomerDTO loadLACustomer(LACustomerDTO oCustomerBean, boolean shortPhase) throws ServerArchipelException;

    /**
     * Takes and returns a GACustomerDTO.
     */
    public GACustomerDTO loadGACustomer(GACustomerDTO customer) throws ServerArchipelException;

    /**
     * Overload that adds a plant id and an int extraNumber10.
     */
    public ArrayList getCustomersWithSpecialScanInfo(long plantId, long customerId, int subcutomerExtraNumber10)
            throws ServerArchipelException;

    /**
     * Keyed by plant and returned as a long.
     */
    public long getTimeZoneHrsDiff(long plantId) throws ServerArchipelException;

    /**
     * Keyed by the customer and the web user.
     */
    public ArrayList loadCustomersForMoveWearerEmployment(long customerId,
                                                          long webUserId)
            throws ServerArchipelException;

    /**
     * Takes the same parameters as loadCustomersForMoveWearerEmployment, but returns a count.
     */
    public int countMoveToCostCentersForCustomerWebUserCount(long customerId,
                                                             long sourceCustomerExtraNumber10)
            throws ServerArchipelException;

    /**
     * Check if the commoncustomer exists
     *
     * @param commonCustomerId
     * @return
     * @throws ServerArchipelException
     */

    public boolean isRelatedCommonCustomer(long commonCustomerId) throws ServerArchipelException;

    /**
     * Returns nothing, so the details must be stored on the Customer passed in.
     */
    public void loadDetailForWeb(final Customer oCustomerBean) throws ServerArchipelException;

    /**
     * Get all customers setup on current debtor as MA and as Bonus invoice
     *
     * @param currDebId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getDebtorMAAndBonusCustomer(long currDebId) throws ServerArchipelException;

    /**
     * Takes four boolean EDI flags in a fixed order.
     */
    public void updateCustomerEdiValues(long ediInfoId, boolean includeCustomerNo,
                                        boolean includeSubCustomerNo, boolean includeSubSubCustomerNo,
                                        boolean includeCostCenterNo)
            throws ServerArchipelException;

    /**
     * Takes a linked person number and a replacement person id.
     */
    public void updateCustomerForReplacedPerson(long linkedPersonNr,
                                                long replPersonId) throws ServerArchipelException;

    /**
     * Overload that adds isOrderBatch.
     */
    public Customer getCustomerDetailsForUniqueItem(long sessionId, boolean isOrderBatch) throws ServerArchipelException;

    /**
     * Takes a customer id and returns its customer number.
     */
    public long getCustomerNumberById(long customerId) throws ServerArchipelException;

    /**
     * Returns ArrayList<Customer> for the given plant.
     */
    public ArrayList<Customer> getAllCustomersWithWebPlannedData(long plantId) throws ServerArchipelException;

    /**
     * The sub-contractor value comes before the customer id.
     */
    public void updateCustomerSubContractor(int subContractor, long customerId)
            throws ServerArchipelException;

    /**
     * Returns a boolean for the given customer id.
     */
    public boolean isCustDebtor(long customerId) throws ServerArchipelException;

    /**
     * Returns a boolean for the given address id.
     */
    public boolean existsCustomerWithAddress(long addressId) throws ServerArchipelException;

    /**
     * Takes a plant id, not a customer id.
     */
    public Customer getCustomerForDeliveryPoint(long plantId) throws ServerArchipelException;

    /**
     * Returns DTONumber entries for the given plant.
     */
    public List<DTONumber> findAllCustomersForProcessBuffer(long plantId) throws ServerArchipelException;

    /**
     * Returns a boolean for the given customer id.
     */
    public boolean isReturnSameContainer(long customerId) throws ServerArchipelException;

    /**
     * Returns an int for the given customer id.
     */
    public int getVariableServicesForCustomer(long customerId) throws ServerArchipelException;

    /**
     * Filters by product group within the plant.
     */
    public List<DTONumber> findCustomersForProcessBufferWithFilterOnProductGroup(long plantID, long productGroupID)
            throws ServerArchipelException;

    /**
     * Filters by product within the plant.
     */
    public List<DTONumber> findCustomersForProcessBufferWithFilterOnProduct(long plantID, long productID)
            throws ServerArchipelException;

    /**
     * Keyed by extraNumber1, product and size.
     */
    public List<DTONumber> findCustomersForProcessBufferWithFilterOnProductAndSize(long extraNumber1, long productId, long sizeId)
            throws ServerArchipelException;

    /**
     * Returns a java.sql.Date.
     */
    public Date getLastInvoiceDate(long customerId) throws ServerArchipelException;

    /**
     * Returns a String code. getCustomerLanguage returns the full Language object.
     */
    public String getCustomerLanguageCode(long customerId) throws ServerArchipelException;

    /**
     * Returns nothing, so the data must be stored on the Customer passed in.
     */
    public void loadCustReturnGarmentAndLinen(Customer customerBean) throws ServerArchipelException;

    /**
     * Declared without a modifier, which in an interface still makes it public and abstract. It
     * throws SQLException, not ServerArchipelException. It receives a caller-owned
     * PreparedStatement and fills its bind variables from the selection criteria, from the given
     * parameter index on, and returns the next index.
     */
    int doBindVariables(int index, PreparedStatement stmt, SelectionCriteria sc) throws SQLException;

    List<CustomerDTO> getAllCustomersForRa(String extraString1, MobileDevice mobileDevice, Date date) throws ServerArchipelException;

    public boolean isCustomerFullPaymentOnDelivery(long customerId) throws ServerArchipelException;

    /**
     * Returns a list of Day objects.
     */
    public List<Day> getDeliveryDaysForCustomerAndDepartment(long customerId, long departmentId, int typeOfMerchandise) throws ServerArchipelException;

    /**
     * Returns both values together in one DTONumber2.
     */
    public DTONumber2 getChargeRepairsAndRepairsCOG(long customerId) throws ServerArchipelException;

    /**
     * The name starts with get but the method returns a boolean.
     */
    public boolean getUseProdSizeSurchargePricing(long customerId) throws ServerArchipelException;

    /**
     * Returns an int for the given customer id.
     */
    public int getCustomerGarmentInsurance(long customerId) throws ServerArchipelException;

    /**
     * Takes the Customer bean and returns an int.
     */
    public int getSendInvoiceTo(Customer oCustomerBean) throws ServerArchipelException;

    /**
     * Returns a boolean for the given customer id.
     */
    public boolean isCustomerChargeWashFirstIssue(long customerId) throws ServerArchipelException;

    /**
     * Takes a customer id and a plant id.
     */
    public List<Customer> getCustomersForMoveClientOnWeb(long customerId, long plantId) throws ServerArchipelException;

    /**
     * Returns nothing, so the data must be stored on the Customer passed in.
     */
    public void loadCustomerMUAInfo(final Customer oCustomerBean) throws ServerArchipelException;

    /**
     * Keyed by bulk packing id.
     */
    public boolean isAutoLoadPacking(long bulkPackingId) throws ServerArchipelException;

    /**
     * Takes a customer id and returns the Customer.
     */
    public Customer loadCustInfoForEbizWeb(long customerId) throws ServerArchipelException;

    /**
     * Returns an int for the given customer id.
     */
    int getCustomerGarmentRentSpecification(long customerId) throws ServerArchipelException;

    /**
     * Keyed by wearer employment id.
     */
    public long getCustomerCurrencyByWearerEmployment(long wearerEmpId) throws ServerArchipelException;

    /**
     * The plant id is passed as a String here, unlike the long plant ids used elsewhere.
     */
    List<DTOCustomerInfo> getCustomersForSearch(String plantIDW, Date selectedDate, boolean bCheckBulkExchange) throws ServerArchipelException;

    /**
     * Returns ArrayList<Customer> for the given row id.
     */
    ArrayList<Customer> getCustomersForTemporaryAssignmentComboBox(long oRowIdW) throws ServerArchipelException;

    /**
     * Takes no parameters.
     */
    List<DTOCustomerInfo> getCustomerListForGeneratePNAtInscan() throws ServerArchipelException;

    /**
     * Takes a business unit id and returns a customer id.
     */
    long getCustomerIDForRouteControlBulkPackingID(long businessUnitId) throws ServerArchipelException;

    /**
     * Both values are passed as ints.
     */
    void updateCustomerPaymentTypeAndMethod(long customerId, int creditCardMethod, int paymentCascadeRule) throws ServerArchipelException;

    /**
     * Returns an int for the given customer id.
     */
    int getCustomerPaymentType(long customerId) throws ServerArchipelException;

    /**
     * Keyed by contact id.
     */
    public List<LinkContactExtraCustomers> getCustomersForContactAdd(long contactId) throws ServerArchipelException;

    /**
     * Single-id form with no date parameter, unlike isCustomerActiveForDate.
     */
    boolean isCustomerActiveForCurrentDate(long customerId) throws ServerArchipelException;

    /**
     * Returns a Customer for the given id.
     */
    Customer loadCustInfoForFreedomPay(long customerId) throws ServerArchipelException;

    /**
     * addressType is passed as a String.
     */
    long getAddressID(long customerId, String addressType) throws ServerArchipelException;

    /**
     * Returns a long for the given customer id.
     */
    long getMasterAccountNumber(long customerId) throws ServerArchipelException;

    /**
     * Returns delivery days grouped under Integer keys.
     */
    Map<Integer, List<DeliveryDay>> getDeliveryDaysForPLPC(long customerId) throws ServerArchipelException;

    /**
     * Returns a long for the given customer id.
     */
    long getCustomerPlantForDeafultBU(long customerId) throws ServerArchipelException;

    /**
     * Keyed by partner id and returns a count.
     */
    long countRouteStopCode(long partnerId) throws ServerArchipelException;

    /**
     * The flag comes before the customer id.
     */
    void updateChargeLossChargeAndResidualValueForBillAssure(boolean chargerLostGarment, long customerId) throws ServerArchipelException;

    /**
     * Returns ArrayList<Customer> for the given debtor.
     */
    ArrayList<Customer> getCustomersListForDebtor(long debtorId) throws ServerArchipelException;

    /**
     * Takes seven parameters, including an explicit list of business unit ids.
     */
    List<Customer> getCustomersForProductConversionWizard(long buID, long marketSegmentID, long masterAccountID, long chainID, String partialName, long custNumber, List<Long> selectedBUsIDsList) throws
 ServerArchipelException;

    /**
     * Returns customer ids as List<Long>.
     */
    List<Long> getCustomerIDsForContactSync(long customerId, long currentCustID, boolean isCustomerInOrder) throws ServerArchipelException;

    /**
     * Returns a Customer for the given id.
     */
    Customer retrieveCustomerMinimalInfoForTeleservices(long customerID) throws ServerArchipelException;
}
