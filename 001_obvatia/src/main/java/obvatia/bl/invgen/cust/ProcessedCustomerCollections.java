/*
 * Holds, for one invoice, the records its line generators took in, one list per kind plus a map of
 * processing business units per activity, so they can be marked invoiced once the invoice is
 * stored. Every list starts empty and each setter turns null into a fresh empty list, so no list
 * getter returns null. Getters hand out the live lists: the route control generator appends the
 * charged lease rows while lines are made, and its trade update reads some lists and then clears
 * them in place, as with the sales order histories and the sales and credit notes. Raw types leave
 * the element type to the callers' casts.
 */
package obvatia.bl.invgen.cust;

import java.util.ArrayList;

/**
 * The records of a customer that one invoice took in (delivery notes and their lines, histories,
 * wearer inventories, not charged lines...), marked as invoiced once the invoice is stored.
 */
@SuppressWarnings("rawtypes")
public class ProcessedCustomerCollections {

	/**
	 * A raw map with no setter: callers fill and read it through the getter, and only they fix
	 * what its keys and values are.
	 */
	private java.util.HashMap allProcessingBUPerActivity = new java.util.HashMap();
	private ArrayList emblemHistories = new ArrayList();
	private ArrayList issueHistories = new ArrayList();
	private ArrayList notChargedInvoiceLineCollection = new ArrayList();
	private ArrayList processedCDNLines = new ArrayList();
	private ArrayList processedCDNSPCharges = new ArrayList();
	private ArrayList processedLossDecreaseWearerInventories = new ArrayList();
	private ArrayList processedLossWearerInventories = new ArrayList();
	private ArrayList processedLossWearerInventoriesBasedOnMax = new ArrayList();
	private ArrayList processedLossWearerInventoriesR = new ArrayList();
	private ArrayList processedNonUniqueItemMBYO = new ArrayList();
	private ArrayList processedOveruseHistory = new ArrayList();
	private ArrayList processedUniqueItemMBYO = new ArrayList();
	private ArrayList processedWearerInventoriesForDeliveredQty = new ArrayList();
	/**
	 * The invoiced sales and credit notes: the trade update keeps the initial note lines whose
	 * work order this list contains (by equals), marks those lines invoiced and then clears the
	 * list, so it only holds notes of the invoice being stored.
	 */
	private ArrayList salesAndCreditNotesInvoiced = new ArrayList();
	private ArrayList miscLines = new ArrayList();
	private ArrayList outOfCircLines = new ArrayList();
	private ArrayList printLabelLines = new ArrayList();
	private ArrayList processedDeliveryNotes = new ArrayList();
	private ArrayList restockingLines = new ArrayList();
	private ArrayList salesHistoryLines = new ArrayList();
	/**
	 * The trade update marks these sales histories invoiced together with their packing note
	 * lines, and the one below together with their emblem histories, each only when non-empty,
	 * then clears both lists in any case.
	 */
	private ArrayList gshForSalesOrderLinesInvoiced = new ArrayList();
	private ArrayList gshForSalesOrderLineEmblemsInvoiced = new ArrayList();
	private ArrayList processedWICredits = new ArrayList();
	private ArrayList deliveryNotesWihoutLines = new ArrayList();
	/**
	 * Has no setter: the route generator's reduceDataToProcess appends the lease rows handed back
	 * for the SQLEASEITEMSLINES collection (a null result adds nothing), and the storing step
	 * passes this list on to mark them invoiced.
	 */
	private ArrayList processedSQLeases = new ArrayList();

	/** The processing business units per activity of the customer. */
	public java.util.HashMap getAllProcessingBUPerActivity() {
		return allProcessingBUPerActivity;
	}

	public ArrayList getEmblemHistories() {
		return emblemHistories;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes the caller makes show here too;
	 * what the replaced list held is no longer reachable from this holder.
	 */
	public void setEmblemHistories(ArrayList emblemHistories) {
		this.emblemHistories = emblemHistories != null ? emblemHistories : new ArrayList();
	}

	public ArrayList getIssueHistories() {
		return issueHistories;
	}

	/**
	 * As with every setter here, passing null leaves an empty list rather than a null, so the
	 * marking steps can loop without checking.
	 */
	public void setIssueHistories(ArrayList issueHistories) {
		this.issueHistories = issueHistories != null ? issueHistories : new ArrayList();
	}

	public ArrayList getNotChargedInvoiceLineCollection() {
		return notChargedInvoiceLineCollection;
	}

	public void setNotChargedInvoiceLineCollection(ArrayList notChargedInvoiceLineCollection) {
		this.notChargedInvoiceLineCollection = notChargedInvoiceLineCollection != null ? notChargedInvoiceLineCollection : new ArrayList();
	}

	public ArrayList getProcessedCDNLines() {
		return processedCDNLines;
	}

	public void setProcessedCDNLines(ArrayList processedCDNLines) {
		this.processedCDNLines = processedCDNLines != null ? processedCDNLines : new ArrayList();
	}

	public ArrayList getProcessedCDNSPCharges() {
		return processedCDNSPCharges;
	}

	public void setProcessedCDNSPCharges(ArrayList processedCDNSPCharges) {
		this.processedCDNSPCharges = processedCDNSPCharges != null ? processedCDNSPCharges : new ArrayList();
	}

	public ArrayList getProcessedLossDecreaseWearerInventories() {
		return processedLossDecreaseWearerInventories;
	}

	public void setProcessedLossDecreaseWearerInventories(ArrayList processedLossDecreaseWearerInventories) {
		this.processedLossDecreaseWearerInventories = processedLossDecreaseWearerInventories != null ? processedLossDecreaseWearerInventories : new ArrayList();
	}

	public ArrayList getProcessedLossWearerInventories() {
		return processedLossWearerInventories;
	}

	public void setProcessedLossWearerInventories(ArrayList processedLossWearerInventories) {
		this.processedLossWearerInventories = processedLossWearerInventories != null ? processedLossWearerInventories : new ArrayList();
	}

	public ArrayList getProcessedLossWearerInventoriesBasedOnMax() {
		return processedLossWearerInventoriesBasedOnMax;
	}

	public void setProcessedLossWearerInventoriesBasedOnMax(ArrayList processedLossWearerInventoriesBasedOnMax) {
		this.processedLossWearerInventoriesBasedOnMax = processedLossWearerInventoriesBasedOnMax != null ? processedLossWearerInventoriesBasedOnMax : new ArrayList();
	}

	public ArrayList getProcessedLossWearerInventoriesR() {
		return processedLossWearerInventoriesR;
	}

	public void setProcessedLossWearerInventoriesR(ArrayList processedLossWearerInventoriesR) {
		this.processedLossWearerInventoriesR = processedLossWearerInventoriesR != null ? processedLossWearerInventoriesR : new ArrayList();
	}

	public ArrayList getProcessedNonUniqueItemMBYO() {
		return processedNonUniqueItemMBYO;
	}

	public void setProcessedNonUniqueItemMBYO(ArrayList processedNonUniqueItemMBYO) {
		this.processedNonUniqueItemMBYO = processedNonUniqueItemMBYO != null ? processedNonUniqueItemMBYO : new ArrayList();
	}

	public ArrayList getProcessedOveruseHistory() {
		return processedOveruseHistory;
	}

	public void setProcessedOveruseHistory(ArrayList processedOveruseHistory) {
		this.processedOveruseHistory = processedOveruseHistory != null ? processedOveruseHistory : new ArrayList();
	}

	public ArrayList getProcessedUniqueItemMBYO() {
		return processedUniqueItemMBYO;
	}

	public void setProcessedUniqueItemMBYO(ArrayList processedUniqueItemMBYO) {
		this.processedUniqueItemMBYO = processedUniqueItemMBYO != null ? processedUniqueItemMBYO : new ArrayList();
	}

	public ArrayList getProcessedWearerInventoriesForDeliveredQty() {
		return processedWearerInventoriesForDeliveredQty;
	}

	public void setProcessedWearerInventoriesForDeliveredQty(ArrayList processedWearerInventoriesForDeliveredQty) {
		this.processedWearerInventoriesForDeliveredQty = processedWearerInventoriesForDeliveredQty != null ? processedWearerInventoriesForDeliveredQty : new ArrayList();
	}

	public ArrayList getSalesAndCreditNotesInvoiced() {
		return salesAndCreditNotesInvoiced;
	}

	public void setSalesAndCreditNotesInvoiced(ArrayList salesAndCreditNotesInvoiced) {
		// Whatever list is set here is the one the trade update later matches the note lines
		// against and clears in place.
		this.salesAndCreditNotesInvoiced = salesAndCreditNotesInvoiced != null ? salesAndCreditNotesInvoiced : new ArrayList();
	}

	public ArrayList getMiscLines() {
		return miscLines;
	}

	public void setMiscLines(ArrayList miscLines) {
		this.miscLines = miscLines != null ? miscLines : new ArrayList();
	}

	public ArrayList getOutOfCircLines() {
		return outOfCircLines;
	}

	public void setOutOfCircLines(ArrayList outOfCircLines) {
		this.outOfCircLines = outOfCircLines != null ? outOfCircLines : new ArrayList();
	}

	public ArrayList getPrintLabelLines() {
		return printLabelLines;
	}

	public void setPrintLabelLines(ArrayList printLabelLines) {
		this.printLabelLines = printLabelLines != null ? printLabelLines : new ArrayList();
	}

	public ArrayList getProcessedDeliveryNotes() {
		return processedDeliveryNotes;
	}

	public void setProcessedDeliveryNotes(ArrayList processedDeliveryNotes) {
		this.processedDeliveryNotes = processedDeliveryNotes != null ? processedDeliveryNotes : new ArrayList();
	}

	public ArrayList getRestockingLines() {
		return restockingLines;
	}

	public void setRestockingLines(ArrayList restockingLines) {
		this.restockingLines = restockingLines != null ? restockingLines : new ArrayList();
	}

	public ArrayList getSalesHistoryLines() {
		return salesHistoryLines;
	}

	public void setSalesHistoryLines(ArrayList salesHistoryLines) {
		this.salesHistoryLines = salesHistoryLines != null ? salesHistoryLines : new ArrayList();
	}

	/**
	 * Returned live: after the trade update has marked its histories and packing note lines
	 * invoiced and cleared it, this getter yields the same, now empty, list.
	 */
	public ArrayList getGshForSalesOrderLinesInvoiced() {
		return gshForSalesOrderLinesInvoiced;
	}

	public void setGshForSalesOrderLinesInvoiced(ArrayList gshForSalesOrderLinesInvoiced) {
		this.gshForSalesOrderLinesInvoiced = gshForSalesOrderLinesInvoiced != null ? gshForSalesOrderLinesInvoiced : new ArrayList();
	}

	/**
	 * Cleared in the same update as the list above, after its sales histories and emblem histories
	 * are marked invoiced.
	 */
	public ArrayList getGshForSalesOrderLineEmblemsInvoiced() {
		return gshForSalesOrderLineEmblemsInvoiced;
	}

	public void setGshForSalesOrderLineEmblemsInvoiced(ArrayList gshForSalesOrderLineEmblemsInvoiced) {
		this.gshForSalesOrderLineEmblemsInvoiced = gshForSalesOrderLineEmblemsInvoiced != null ? gshForSalesOrderLineEmblemsInvoiced : new ArrayList();
	}

	public ArrayList getProcessedWICredits() {
		return processedWICredits;
	}

	public void setProcessedWICredits(ArrayList processedWICredits) {
		this.processedWICredits = processedWICredits != null ? processedWICredits : new ArrayList();
	}

	public ArrayList getDeliveryNotesWihoutLines() {
		return deliveryNotesWihoutLines;
	}

	public void setDeliveryNotesWihoutLines(ArrayList deliveryNotesWihoutLines) {
		this.deliveryNotesWihoutLines = deliveryNotesWihoutLines != null ? deliveryNotesWihoutLines : new ArrayList();
	}

	/** The status quo lease rows the lease lines were made of. */
	public ArrayList getProcessedSQLeases() {
		// Handed out live so lease rows can be appended in place; with no setter, this one list
		// object serves for the whole life of the holder.
		return processedSQLeases;
	}
}
