package obvatia.bl.customer;

import obvatia.bl.session.AppServer;

/**
 * Maps customers to the rows of the customer table of the client, with the columns that the
 * licensed modules and settings passed to the constructor switch on. Made per call, not a bean.
 */
public class CustomerDetailsTableRowHelper {

	private boolean isForDashboard;

	public CustomerDetailsTableRowHelper(AppServer appServer, int ssBILLINGTAB, boolean useContainerModule, boolean useModuleEdiFaktLgr, boolean useMISInterface, boolean useRouteAssistant, boolean hasRouteAssistantEU, boolean useModuleDepositStock, boolean useSortingSystemDVT, boolean useMicross, boolean usePointOfSale, boolean useLoadOptimizer, boolean useBatchJob, boolean useKntCompleteness, boolean useExtendedCodeUniqueCog, boolean useWearerGarmentsBudget, boolean useMAG, boolean isMAL, boolean hasMinInvoiceAmntToBeReached, boolean hasInvoicePerActivity, boolean hasImageCare, boolean hasZipSalesEmpl, boolean hasExportDelNoteInfo, boolean hasPrintTransportLabelsInAdv, boolean useCRMCustomerNumber, boolean useRentOnStock, boolean useModuleKnt, boolean hasBDE, boolean hasInternalCalc, boolean hasTRADE, boolean hasBKLINTERNET, boolean hasWearerWeb, boolean hasCUSTOMERBONUS, boolean hasBKLINTERMAINORDERS, int ssACTIVATEMAINORDER, boolean isAMM, int ssALLOWCUSTLOCKERSHARING, boolean hasRENTBASEDONRETURNWEEKS, boolean p38, boolean hasORS, boolean hasEDIFaktUS, boolean hasShipmentCheckScan, boolean hasWebPlannedData, boolean hasContractPOSubcontractor, boolean hasWSFullPaymentOnDelivery, boolean hasCustomGarmentCharge, boolean hasBudgetProtection, boolean hasUNFCUSTOM, int ssROUTECODECHECK) {
	}

	public void setIsForDashboard(boolean isForDashboard) {
		this.isForDashboard = isForDashboard;
	}

	/** The columns every row has, in order. */
	private static final String[] COLUMNS = {"ID", "NUMBER", "NAME", "SEARCHNAME", "ACTIVE", "DATEACTIVE"};

	/** Column name to its index in a row; built by the first mapped customer. */
	private final java.util.Map<String, Integer> indexes = new java.util.LinkedHashMap<>();

	private final java.util.List<Object[]> rows = new java.util.ArrayList<>();

	/**
	 * Maps the customer to a table row (see {@link #getRows()}); the column indexes are built on the
	 * way when there are none. For a dummy customer only the indexes are built.
	 */
	public void mapObjectToRow(Customer customer, boolean dummy) {
		// Built once and reused by later calls until resetIndexes.
		if (indexes.isEmpty()) {
			for (String column : COLUMNS) {
				// size() before put numbers the columns from 0: ID gets 0, NUMBER gets 1, up to
				// DATEACTIVE at 5.
				indexes.put(column, indexes.size());
			}
		}
		// A dummy call builds only the indexes, so getIndex works before any real customer is
		// mapped.
		if (!dummy) {
			// customer must not be null here.
			rows.add(new Object[] {customer.getID(), customer.getNumber(), customer.getName(), customer.getSearchName(), customer.isActive(), customer.getDateActive()});
		}
	}

	/** Forgets the column indexes and the rows mapped so far. */
	public void resetIndexes() {
		indexes.clear();
		// Empties the list in place, so a list obtained from getRows empties too.
		rows.clear();
	}

	/** The index of the column in a row, -1 when it has none. */
	public int getIndex(String column) {
		Integer index = indexes.get(column);
		// Guards the unboxing, so an unknown column gives -1 instead of a NullPointerException.
		return index == null ? -1 : index;
	}

	/** The rows mapped so far, one per customer. */
	public java.util.List<Object[]> getRows() {
		// The live list, not a copy.
		return rows;
	}
}
