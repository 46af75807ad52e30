/*
 * Declares the persistence contract for IssueHistory records by extending IPersistenceDelegate
 * typed to IssueHistory. It provides look-ups that return lists of lines by selection criteria,
 * shipment list or work order. It provides invoicing support: getLinesToInvoice overloads select
 * lines for a business unit and customer up to an end date, and setLinesToInvoiced variants take a
 * list of IssueHistory with an InvoiceHeader. Every method except getDBColumnByProperty declares a
 * checked exception. createOrStore declares plain Exception and the rest declare
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of issue history.
 */
public interface IPDIssueHistory extends IPersistenceDelegate<IssueHistory> {

	/**
	 * Returns a raw List, so callers cast the elements themselves; this signature does not fix
	 * their type.
	 */
	public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Works on a PreparedStatement the caller supplies and a PersistentObject rather than an
	 * IssueHistory, and returns a long; the caller passes createOperation to pick between create
	 * and store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;

	/**
	 * The only method here that declares no checked exception; maps a property name to a column
	 * name string.
	 */
	public String getDBColumnByProperty(String property);

	public void updateInCirculationDate(long uniqueItemID, Date inCircDate) throws ServerArchipelException;

	/**
	 * Three overloads: this one takes a start and end date, the next adds customer activities and
	 * an export flag, and the third takes only an end date.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) throws ServerArchipelException;

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList customerActivities, boolean exportProteus) throws ServerArchipelException;

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date endDate) throws ServerArchipelException;

	/**
	 * The three setLinesToInvoiced methods share one parameter shape, lines plus InvoiceHeader,
	 * and differ only in name.
	 */
	public void setLinesToInvoiced(List<IssueHistory> issueHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public void setLinesToInvoicedForSpecialSizeCharge(List<IssueHistory> issueHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public void setLinesToInvoicedForExchangeCharge(List<IssueHistory> issueHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/**
	 * Returns a java.sql.Date for a StockReservationPerGrade, the same argument
	 * getMaxOutOfStockDate takes.
	 */
	public Date getMaxAssignDate(StockReservationPerGrade srpg) throws ServerArchipelException;

	public ArrayList<IssueHistory> getAllForCloseShipment(long shipmentListId) throws ServerArchipelException;

	public ArrayList getLinesStralforsExport_IssueHistory(long invoiceHeaderID, long parentHeaderID, Language language) throws ServerArchipelException;

	public ArrayList<IssueHistory> getCollectionMinimalInfo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes the IDs wrapped as DTONumber in an ArrayList rather than as plain longs.
	 */
	public ArrayList<IssueHistory> getItemsOnShipmentList(ArrayList<DTONumber> sllIds) throws ServerArchipelException;

	public ArrayList<IssueHistory> getItemsForWOShipmentList(long woId) throws ServerArchipelException;

	public ArrayList<IssueHistory> getIssuedItemsForWorkOrder(long workOrderID) throws ServerArchipelException;

	/**
	 * Unlike the other work-order look-up, returns a single DTONumber2 rather than a list,
	 * narrowed by a substitute product ID and size definition ID.
	 */
	public DTONumber2 getIssuedSubstituteItemsForWorkOrder( long workOrderID, long substituteProductID, long substituteSizeDefinitionID) throws ServerArchipelException;
}
