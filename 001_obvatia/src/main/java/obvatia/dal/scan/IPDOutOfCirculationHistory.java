package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.OutOfCirculationHistoryPerCustomer;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDOutOfCirculationHistory extends
		IPersistenceDelegate<OutOfCirculationHistory> {

	/**
	 * Return all out of circulation history lines which need to load. 
	 * 
	 * @param bu
	 * @param customer - To invoice.
	 * @param dateFrom - For the history lines.
	 * @param dateTo - For the history lines.
	 * @param invoiceTypeValue - 1=invoice loss, 2=invoice non-loss, 3=invoice lump sum
	 * @return An ArrayList containing out of circulation lines.
	 * @throws ServerArchipelException
	 */
	public abstract ArrayList getLinesToInvoice(BusinessUnit bu,
			Customer customer, Date dateFrom, Date dateTo,
			int invoiceTypeValue) throws ServerArchipelException;
	
	/**
	 * Return all ooc records (for one customer at a time) for the given date
     *        and 
     *       invoiceLine (for that customer) is null or link is empty
     *  
	 * @param bu : active BU
	 * @param customer
	 * @param dateFrom : date of the ooc lines
	 * @param invoiceTypeValue :    invoiceTypeValue = 1: invoice loss 
	 *                       		invoiceTypeValue = 2: invoice non loss
	 * @param includeLostItems : true for normal oocs; false for lost ones
	 * @return ArrayList of OOC for given customer
	 * @throws ServerArchipelException
	 */	
	public abstract ArrayList getLinesToInvoice(BusinessUnit bu,
			Customer customer, Date dateFrom,
			int invoiceTypeValue, boolean includeLostItems) throws ServerArchipelException;
	
	/**
	 * Set the given out of circulation history lines into the given invoice.
	 * 
	 * @param lines - The lines to set.
	 * @param invoice - The invoice into which they will be set.
	 * @throws ServerArchipelException
	 */
	public abstract void setLinesToInvoiced(List lines, InvoiceHeader invoice)
			throws ServerArchipelException;
	
    /**
     * Return last to be invoiced non loss out of circulation record. 
     * @param criteria - to search for (for one customer).
     * 
     * We assume: there is only one ooc line with blank invoice link per customer  
     * 
	 * @return last out of circulation record
     * @throws ServerArchipelException
     */
	public abstract PersistentObject getLastRecord(SelectionCriteria criteria) throws ServerArchipelException;
	
    /**
	 * Return all lines to be invoiced i.e. ooc is null or empty for given Customer, Date and Order of Out Of Circulation records  
	 * 
	 * @param bu : active BU
	 * @param customer
	 * @param dateFrom : date of the ooc lines
	 * @param vOrder : ArrayList of ordering
	 * @param includeLostItems : true for normal oocs; false for lost ones
	 * @return ArrayList of OOC that were selected by the user in EJB
	 * @throws ServerArchipelException
	 */
	
	public abstract ArrayList getLinesToInvoice(BusinessUnit bu,
			Customer customer, Date dateFrom,
			ArrayList vOrder, boolean includeLostItems) throws ServerArchipelException;
	
	/**
	 * Return all lines to be invoiced i.e. ooc is null or empty for given Customer, Date Range and Order of Out Of Circulation records  
	 * 
	 * @param bu : active BU
	 * @param customer
	 * @param dateFrom : 01/01/yyyy where selected year is last to be excluded
	 * @param dateTo : 31/12/yyyy where selected year is the one to be included
	 * @param vOrder : ArrayList of ordering
	 * @return ArrayList of OOC that were selected by the user in EJB
	 * @throws ServerArchipelException
	 */
	
	public abstract ArrayList getLinesToInvoice(BusinessUnit bu,
			Customer customer, Date dateFrom, Date dateTo,
			ArrayList vOrder) throws ServerArchipelException;
	
	/**
	 * Return all lines to be invoiced i.e. ooc is null or empty for given Customer, Date Range and Order of Out Of Circulation records 
	 * 
	 * @param bu : active BU
	 * @param customer
	 * @param dateFrom : 01/01/yyyy where selected year is last to be excluded
	 * @param dateTo : 31/12/yyyy where selected year is the one to be included
	 * @param vOrder : ArrayList of ordering
	 * @param vSelect : ArrayList of selected ooc records
	 * @return ArrayList of OOC that were selected by the user in EJB
	 * @throws ServerArchipelException
	 */
	
	public abstract ArrayList getLinesToInvoice(BusinessUnit bu,
			Customer customer, Date dateFrom, Date dateTo,
			ArrayList vOrder, ArrayList vSelect) throws ServerArchipelException;
	
	/**
	 * Return all lines to be invoiced i.e. ooc is null or empty for given Customer, Date Range, invoiceTypeValue and Order of Out Of Circulation records  
	 * 
	 * @param bu : active BU
	 * @param customer
	 * @param dateFrom : 01/01/yyyy where selected year is last to be excluded
	 * @param dateTo : 31/12/yyyy where selected year is the one to be included
	 * @param invoiceTypeValue :    invoiceTypeValue = 1: invoice loss 
	 *                    		    invoiceTypeValue = 2: invoice non loss
	 * @param vOrder : ArrayList of ordering
	 * @return ArrayList of OOC that were selected by the user in EJB
	 * @throws ServerArchipelException
	 */
	public abstract ArrayList getLinesToInvoice(BusinessUnit bu,
			Customer customer, Date dateFrom, Date dateTo, int invoiceTypeValue,
			ArrayList vOrder) throws ServerArchipelException;
	
	/**
	 * Fill in the ooc info specified in the Rota form template with the given ooc history id.
	 * 
	 * @param oocHistoryId
	 * @param lang
	 * @return dataList (ArrayList of ArrayList)
	 * @throws ServerArchipelException
	 */
	public ArrayList getLinesRotaformExport_ResidValue (long oocHistoryId, Language lang) throws ServerArchipelException;

	/**
	 * Get the total and monthly revenue from restocking of each pickup per garment order for a particular garment order or for a particular customer
	 *
	 * @param criteria
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public abstract ArrayList getRestockingCollectionPerf(SelectionCriteria criteria) throws ServerArchipelException;
	
	/**
	 * Fills in ooc info for Stralfors (given ooc exportCode from/to).
	 * @param from
	 * @param to 
	 * @param language (except is used to return a list of ArrayList with only the first arrayList filled in with info for each entity)
	 * @param wearerType
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getLinesStralforsExport_ResidValue (long from, long to, Language language, int wearerType) throws ServerArchipelException;
	
	/**
	 * Get the Out of circulation per customer occurred in the period.
	 *
	 * @param criteria
	 * @return List<OutOfCirculationHistoryPerCustomer>
	 * @throws ServerArchipelException
	 */
	public abstract List<OutOfCirculationHistoryPerCustomer> dynamicGetCollectionForCustomer(SelectionCriteria criteria) throws ServerArchipelException;
	
	/**
	 * Get the OOC for the unique item with the given primary id, processed by the given business unit.
	 *  
	 * @param businessUnitID the processing business unit
	 * @param primaryID the unique item's primary id
	 * @return OutOfCirculationHistory
	 * @throws ServerArchipelException
	 */
	public OutOfCirculationHistory findOutOfCircForUniqueItem (long businessUnitID, String primaryID) throws ServerArchipelException;

}
