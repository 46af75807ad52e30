/*
 * Declares the PriceListPerCustomer persistence operations that go beyond the generic ones
 * inherited from IPersistenceDelegate<PriceListPerCustomer>. These are checks and lookups keyed by
 * customer, price type, price list and priority, and updates tied to contract price lists and to
 * extended or terminated contracts. Other methods maintain MA lists, reporting through a resource
 * bundle, log file and progress listener, and run a ratification round trip over
 * DTOPriceRatification lists. The interface holds no state, and every method reports failure
 * through ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the persistence delegate interface for the
 * PriceListPerCustomer persistence object
 * and a descendant of the IPersistenceDelegete interface.
 * It outlines the specific PriceListPerCustomer methods for
 * some business cases and provides the methods for the
 * persistence operations through it's superclass.
 * 
 */
public interface IPDPriceListPerCustomer extends IPersistenceDelegate<PriceListPerCustomer> {	
	
	/**
	 * Adds an isInternal flag to SelectionCriteria-based loading and returns a raw ArrayList whose
	 * elements callers cast themselves.
	 */
	java.util.ArrayList getCollection(SelectionCriteria aSelectionCriteria, boolean isInternal) throws ServerArchipelException;	
	boolean existsCustomerSpecificPrice(long customerId,int priceType) throws ServerArchipelException;
	 
	/**
	 * The three MA methods share the bundle, log file and progress listener parameters; add and
	 * delete take one PriceListPerCustomer, while update takes the old one first and the new one
	 * second.
	 */
	public void addPriceListOfMA (ABSResourceBundle bundle, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener progressListener, PriceListPerCustomer pLPerCustomer) throws ServerArchipelException;
	public void deletePriceListOfMA (ABSResourceBundle bundle, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener progressListener, PriceListPerCustomer pLPerCustomer) throws ServerArchipelException;
	public void updatePriceListOfMA (ABSResourceBundle bundle, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener progressListener, PriceListPerCustomer pLPerCustomerOld, PriceListPerCustomer pLPerCustomerNew) throws ServerArchipelException;
	
	public boolean isProductDefinedInPriceListPerCustomer (long productId, long priceListId, long customerId, long contractCustomerId) throws ServerArchipelException;
	public void updatePriceListPerCustomerForContractPriceListStartDate (long priceListId, java.sql.Date startDate) throws ServerArchipelException;
		
	public ArrayList getPriceListsPerContractCustomer (SelectionCriteria sc)throws ServerArchipelException;  
	
	/**
	 * priceType and priority are int here, but getMinPriorityForCustomerAndPriceType and
	 * getAvailablePriorityForCustomerAndPriceType take them as short, so int values need a
	 * narrowing cast there.
	 */
	public boolean existsCustAndPriceTypeAndPriorityCombination(long customerId, int priceType, int priority)throws ServerArchipelException;
	public boolean existsCustAndPriceTypeAndPriceListCodeCombination(long customerId, int priceType, long priceListCode)throws ServerArchipelException;
	
    /**
     * Returns the priority as an int and takes an internal flag in addition to the customer and
     * price type.
     */
    public int getFirstPriorityNotUsed(long customerId, int priceType, boolean internal)throws ServerArchipelException;

    public PriceListPerCustomer getPriceListPerCustomer(long customerId, int priceTypeId, long priceListId, Date currentDate)throws ServerArchipelException;
    public void updatePriceListPerCustomer(long priceListId, String okStatus, Date endDate) throws ServerArchipelException;
    public void disconnectPriceListFromContract (long priceListId, int priceTypeId) throws ServerArchipelException;
	public boolean isPriceListInUseByCustomers(long priceListId, int priceType) throws ServerArchipelException;  

    /**
     * The Customer object comes first, followed by currentPriceListId, contractId and code, all
     * three of them long, so their order is checked only by position.
     */
    public void addPriceListPerCustomer(Customer customer, long currentPriceListId, long contractId, long code) throws ServerArchipelException;

    public void inactivateAllPlcsEasyCare(long customerId) throws ServerArchipelException;

    public void changeDefaultGeneralPriceList(long customerId,long defaultPriceListId) throws ServerArchipelException;
    public boolean customerHasPriceList(Customer customer, long priceListId)throws ServerArchipelException;
	public void updatePriceListPerCustomerWithDates(Customer customer, long defaultPriceListId)throws ServerArchipelException;

    /**
     * Returns the same List<DTOPriceRatification> type that confirmRatification and
     * deleteForRatification take, so a caller can pass the loaded entries back unchanged.
     */
    public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerId,int priceTypeId,long plcId)throws ServerArchipelException;
    public void confirmRatification(List<DTOPriceRatification> dTOPriceRatificationV)throws ServerArchipelException;
    public void deleteForRatification (List<DTOPriceRatification> dTOPriceRatificationV)throws ServerArchipelException;


    public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList cPriceList, ContractCustomer customer)   throws ServerArchipelException;
    /**
     * Same lookup as the overload above, with an extra isInternal flag.
     */
    public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList cPriceList, ContractCustomer customer, boolean isInternal)   throws ServerArchipelException;
    public void updatePriceListsPerCustomersForExtendedContract(PriceListPerCustomer plPerCustomer, long customerId) throws ServerArchipelException;
    public void updatePriceListsPerCustomersForTerminatedContract(PriceListPerCustomer plPerCustomer, long customerId) throws ServerArchipelException;

    /**
     * priceTypeId and priority are short and the result is a short as well.
     */
    public short getMinPriorityForCustomerAndPriceType(long customerId, short priceTypeId, short priority)throws ServerArchipelException;

	/**
	 * Remove and update below take identical parameters (ContractPriceList, priceListId,
	 * customerId), so only the method name decides the effect.
	 */
	public void removePriceListPerCustomerForCPLAndCustomer(ContractPriceList contractPriceList, long priceListId, long customerId) throws ServerArchipelException;
    
	public void updatePriceListPerCustomerForCPLAndCustomer(ContractPriceList contractPriceList, long priceListId, long customerId) throws ServerArchipelException;

	public ArrayList<Integer> getAllPriceTypeAvailable()throws ServerArchipelException;

	/**
	 * The second long is named priceListCode here and code in updatePriceListsPerCustomersEndDate
	 * below; both methods pair it with a plpcId.
	 */
	public ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long plpcId, long priceListCode)throws ServerArchipelException;
    public void updatePriceListsPerCustomersEndDate(long plpcId, long code)throws ServerArchipelException;
    
    public ArrayList<PriceListPerCustomer> getPriceListPerCustomerForProcessing(long plpcId, long plcId)throws ServerArchipelException;

    public boolean existsCustAndPriceType(long customerId, int typeId)throws ServerArchipelException;

    /**
     * Same arguments as getMinPriorityForCustomerAndPriceType plus a further int cont.
     */
    public short getAvailablePriorityForCustomerAndPriceType(long customerId, short priceTypeId, short priority, int cont)throws ServerArchipelException;
    
    public boolean hasAccessForUserGroup(long userGroupId, long customerID) throws ServerArchipelException;
    
    public boolean existsCustomerSpecificInsurancePriceList (long customerID)throws ServerArchipelException;

	public void removePriceListPerCustomerForContractCustomer(GeneralPriceList generalPriceList, long customerId) throws ServerArchipelException;
    
    public boolean existsCustomerSpecificPriceListPerCustomerForType(long customerId, int priceType) throws ServerArchipelException;

	/**
	 * Unlike most checks here, this takes a currentDate and returns the priority as an int rather
	 * than a boolean.
	 */
	public int getPriorityForActiveCustomerSpecificList(long customerId, int priceType, Date currentDate)throws ServerArchipelException;
	public String getPriceIndexCodeForCustomerAndPriceType(long customerId, int priceTypeId)throws ServerArchipelException;
}
