/*
 * Declares packing-note persistence on top of IPersistenceDelegate typed to PackingNote. It covers
 * loading and locking notes, status and invoice updates over id lists, moving or cancelling stops,
 * exchange-cart links, standard-delivery lookups and invoicing queries. Many methods take a
 * List<Long> of packing note ids, and several return raw collections whose element types are fixed
 * by the implementation.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteTax;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of packing note.
 */
public interface IPDPackingNote extends IPersistenceDelegate<PackingNote> {

	/**
	 * Builds DeliveryVariations from a list of Long ids.
	 */
	public ArrayList<DeliveryVariations> buildDelVarForCancelledPrePackingNoteList(List<Long> list) throws ServerArchipelException;

	/**
	 * The getter returns Object while the matching setter takes a Hashtable, so callers must cast
	 * the result.
	 */
	public Object getBtCreatedPerCust() throws ServerArchipelException;

	/**
	 * Returns DTONumber wrappers for the given id list.
	 */
	public ArrayList<DTONumber> getBulkPackingNotes(List<Long> list) throws ServerArchipelException;

	public ArrayList getCollectionForCombo(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	/**
	 * Returns a String for the id list and an int reduce factor.
	 */
	public String getCustomerWithWrongReduceFactor(List<Long> list, int reduceFactor) throws ServerArchipelException;

	/** Delivered and picked-up quantities of the packing notes of the stops in the comma-separated stop ID list. */
	public java.util.List<obvatia.dto.ra.DeliveryPickUpDTO> getDelPickUpInfoForRAMobile(String stopIDList) throws ServerArchipelException;

	/**
	 * Answers with a boolean per packing note id.
	 */
	public boolean getDepartmentEmailMayBeSent(long packingNoteID) throws ServerArchipelException;

	public ArrayList<Long> getListForCustomerAutoLoadPacking(List<Long> list) throws ServerArchipelException;

	/**
	 * Takes a typed id list but returns a raw ArrayList.
	 */
	public ArrayList getNoteNumbers(List<Long> list) throws ServerArchipelException;

	/**
	 * Keyed by an ExchangeCart object and a java.sql.Date.
	 */
	public PackingNote getPackingNoteForExchangeCart(ExchangeCart exchangeCart, Date date) throws ServerArchipelException;

	public ArrayList<PackingNote> getPackingNoteInfoForRegenerate(List<Long> list) throws ServerArchipelException;

	/**
	 * Both the argument and the result are raw collections.
	 */
	public ArrayList getPackingNotesForDeletedTestInvoices(List list) throws ServerArchipelException;

	public void insertPackingNoteTax(PackingNoteTax packingNoteTax) throws ServerArchipelException;

	/**
	 * Takes the note and returns void, so loaded data must be placed on the passed object.
	 */
	public void loadDetails(PackingNote packingNote) throws ServerArchipelException;

	public void loadInfo(PackingNote packingNote) throws ServerArchipelException;

	/**
	 * Takes an id and returns a PackingNote, unlike loadInfo above, which fills a passed object.
	 */
	public PackingNote loadInfoForErrorMessage(long packingNoteID) throws ServerArchipelException;

	/**
	 * Returns an int rather than a boolean, so the meaning of each value rests with the
	 * implementation.
	 */
	public int loadWithLock(PackingNote packingNote) throws ServerArchipelException;

	/**
	 * Keyed by a route-control id and returns a raw ArrayList.
	 */
	public ArrayList lockPackingNotes(long routeControlID) throws ServerArchipelException;

	/**
	 * Counterpart of getBtCreatedPerCust, taking a raw Hashtable.
	 */
	public void setBtCreatedPerCust(Hashtable hashtable) throws ServerArchipelException;

	public void storeInfo(PackingNote packingNote) throws ServerArchipelException;

	/**
	 * Overload with a raw List and an invoiced flag. A call with a single List argument binds to
	 * the one-argument overload below instead.
	 */
	public void updateInvoiceStatus(List list, boolean invoiced) throws ServerArchipelException;

	/** Marks the packing notes as invoiced. */
	public void updateInvoiceStatus(List<Long> packingNoteIDs) throws ServerArchipelException;

	/**
	 * Applies one long status id to every id in the list.
	 */
	public void updatePackingNoteStatusForList(List<Long> list, long statusID) throws ServerArchipelException;

	/**
	 * Takes a whole Stop object instead of a stop id.
	 */
	public void updatePackingNoteWithStop(long packingNoteID, Stop stop) throws ServerArchipelException;

	/** The lines of the distribution point's standard delivery with the sequence number for the day (ABS day of week) active on the delivery date. */
	public ArrayList<obvatia.bl.delivery.PackingNoteLine> getStandardDeliveryLines(long distributionPointID, int sequenceNumber, long dayID, java.sql.Date deliveryDate) throws ServerArchipelException;

	/** The sequence numbers of the distribution point's standard deliveries, in order. */
	public ArrayList<Long> getStandardDeliverySequences(long distributionPointID) throws ServerArchipelException;

	/**
	 * Takes a stop id and returns void.
	 */
	public void updatePackingNotesForCancelStop(long stopID) throws ServerArchipelException;

	public void updatePrePackingNotes(List<Long> list) throws ServerArchipelException;

	public void updateStatusEmptyPackingNotes(List<Long> list) throws ServerArchipelException;

	/**
	 * This one takes a java.util.Date timestamp while most date parameters here are java.sql.Date.
	 * It returns Long ids.
	 */
	public ArrayList<Long> getDeliveryNotesOnCompleteSettlement(long routeControlID, java.util.Date timestamp) throws ServerArchipelException;

	/**
	 * Keyed by a String business-unit code and returns an int.
	 */
	public int getNoteNumber(String businessUnitCode) throws ServerArchipelException;

	public ArrayList<PackingNote> getNotesForBulkConsignment(long customerID, Date date) throws ServerArchipelException;

	/**
	 * The origin is an int code paired with the invoice header id.
	 */
	public long getPackingNoteIDForinvoiceAndOrigin(long invoiceHeaderID, int origin) throws ServerArchipelException;

	/**
	 * Returns a wildcard ArrayList, so the element type is not checked at compile time.
	 */
	public ArrayList<?> getPackingNotesToMove(long stopID) throws ServerArchipelException;

	/**
	 * Keyed by a packing note line id rather than a note id.
	 */
	public boolean isPackingNoteLineOnPickList(long packingNoteLineID) throws ServerArchipelException;

	public boolean isTransportCostCalculated(long packingNoteID) throws ServerArchipelException;

	/**
	 * Takes a raw List together with one consignment note id.
	 */
	public void setNotesForConsignment(List list, long consignmentNoteID) throws ServerArchipelException;

	/**
	 * A generic single-column update. Table and column names are plain strings, and sqlType
	 * travels with the long value to the implementation.
	 */
	public void updateColumn(String tableName, String columnName, long id, long value, int sqlType) throws ServerArchipelException;

	/**
	 * The boolean flags whether the note is being processed at the workstation.
	 */
	public void updateInProcessAtWorkstation(long packingNoteID, long workstationID, boolean inProcess) throws ServerArchipelException;

	/**
	 * The second argument is an untyped Object, so any value compiles.
	 */
	public void updateOutOfCirculationHistoryForPackingNote(PackingNote packingNote, Object scansOnDeliveryNote) throws ServerArchipelException;

	/**
	 * Takes both stop ids, a RouteControl object, the stop number and a date in one call.
	 */
	public void updatePackingNotesForMoveStop(long oldStopID, long newStopID, RouteControl routeControl, int stopNumber, Date date) throws ServerArchipelException;

	public void updateSortBatchesForPN(long packingNoteID) throws ServerArchipelException;

	/**
	 * Overload with an untyped third argument returning a raw ArrayList. The seven-argument
	 * overload below returns a single long.
	 */
	public ArrayList getPackingNoteInProgress(long distributionPointID, long deliveryPointID, Object value3) throws ServerArchipelException;

	/** The id of the packing note in progress for the distribution point, delivery point and date, or -1. */
	public long getPackingNoteInProgress(long distributionPointID, long deliveryPointID, long processingBusinessUnitID, Date deliveryDate,
			long routeControlID, long internalBusinessUnitID, boolean startedFromScansAndCounts) throws ServerArchipelException;

	/**
	 * Links one packing note id to one exchange cart id.
	 */
	public void updatePackingNoteForExchangeCart(long packingNoteID, long exchangeCartID) throws ServerArchipelException;

	public void updatePackingNoteStatus(long packingNoteID, long statusID) throws ServerArchipelException;

	/**
	 * Returns a String reference for a note id.
	 */
	public String getPNReferenceNumber(long packingNoteID) throws ServerArchipelException;

	/** The number of days with a delivery to the customer from one date to the other, both included. */
	public int getNoOfDeliveriesBetween2Dates(long customerID, java.util.Date fromDate, java.util.Date toDate) throws ServerArchipelException;

	/** Those of the notes that are not invoiced yet. */
	public ArrayList<PackingNote> getNotInvoicedNotes(List<PackingNote> packingNotes) throws ServerArchipelException;

	/**
	 * Keyed by a java.sql.Date alone and returns stop ids as Long.
	 */
	public ArrayList<Long> listOfStopIDsThatHaveASalesNote(Date date) throws ServerArchipelException;


	/** The customer's delivery notes not yet invoiced, of the stop (above 0) or else delivered in the period, each with its lines. */
	public ArrayList<PackingNote> getNotesToInvoice(long customerID, java.util.Date start, java.util.Date end, long stopID) throws ServerArchipelException;
}
