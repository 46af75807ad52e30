package obvatia.bl.garment;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

/**
 * Base of the garment dispenser importers (processes 19/20): for every customer with a garment
 * dispenser of the importer's interface type it imports the dispenser's files from the folder
 * GDIMPORTFOLDER/&lt;customer number&gt; (setting of the plant) and moves them to "Processed".
 */
public abstract class GDImporter implements MethodObject, IScheduledProcessProcessor {

	/** Stay codes of the dispenser transactions (STAY.CODE). */
	static final int STAY_CLEAN = 1, STAY_ISSUE = 2, STAY_OUT_OF_GD = 3, STAY_SOIL = 4;

	/** Interface type the importer handles (CUSTOMERGARMENTDISPENSER.INTERFACEI). */
	protected int type;
	protected String initialPath;
	protected String path;
	protected boolean isExportSecondary;
	protected ABSResourceBundle res;
	protected Plant processPlant;
	/**
	 * US-ASCII unless a subclass replaces it.
	 */
	protected Charset asciiCharset = StandardCharsets.US_ASCII;
	protected BufferedReader bufferedReader;
	protected String errorMsg = "";
	protected boolean findFile;
	protected List<Integer> pairImportedAndErrors;
	protected int noOfImportedLinesPerFile;
	protected int noOfImportedLines;
	protected int noOfErrors;
	protected Stay stayClean;
	protected Stay stayIssue;
	protected Stay stayOutOfGD;
	protected Stay staySoil;
	protected TransactionType transactionTypeClean;
	protected TransactionType transactionTypeIssue;
	protected TransactionType transactionTypeOutOfGD;
	protected TransactionType transactionTypeSoil;

	protected HelperService helperService;
	protected ScanService scanService;
	protected GarmentService garmentService;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueItemNonPool pdUniqueItemNonPool;
	protected IPDWearer pdWearer;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDDepartment pdDepartment;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDGDTransaction pdGDTransaction;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDStay pdStay;
	protected IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;

	@PostConstruct
	void init() throws ServerArchipelException {
		// Default-locale bundle; validateSettings replaces it with the plant's language.
		res = ABSResourceBundle.getBundle("GDImporter_Res");
		// Runs at @PostConstruct, so a subclass must set type before then, or the stays are looked
		// up for type 0.
		stayClean = stay(STAY_CLEAN);
		stayIssue = stay(STAY_ISSUE);
		stayOutOfGD = stay(STAY_OUT_OF_GD);
		staySoil = stay(STAY_SOIL);
		// The transaction types use the same codes 1 to 4 as the stays.
		transactionTypeClean = new TransactionType(STAY_CLEAN);
		transactionTypeIssue = new TransactionType(STAY_ISSUE);
		transactionTypeOutOfGD = new TransactionType(STAY_OUT_OF_GD);
		transactionTypeSoil = new TransactionType(STAY_SOIL);
	}

	private Stay stay(int code) throws ServerArchipelException {
		// Without pdStay injected at init time every stay gets id -1.
		return new Stay(pdStay == null ? -1 : pdStay.getStayID(code, type));
	}

	/** Imports the files of one customer from {@link #path}. */
	public abstract void importInfo(ScheduledProcessLogFile log, Customer customer, String processPath, boolean isExportSecondary,
			CustomerGarmentDispenser customerGarmentDispenser, ScanProcedures scanProcedures, PlantProcess plantprocess)
			throws ServerArchipelException;

	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		initialPath = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "GDIMPORTFOLDER");
		if (initialPath == null || initialPath.trim().isEmpty()) {
			// Level 3 is the same level used for rejected lines.
			log.addMessageLinePlusNewLine(res.getString("msgNoFolder"), 3);
			return false;
		}
		// Paths are later built by concatenation, so the folder must end with a separator.
		if (!initialPath.endsWith(File.separator)) {
			initialPath += File.separator;
		}
		processPlant = plantProcess.getPlant();
		res = ABSResourceBundle.getBundle("GDImporter_Res", ABSStringUtils.getLocale(processPlant.getLanguage().getCode()));
		return true;
	}

	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("interfaceI", type);
		ScanProcedures scanProcedures = obvatia.bl.Main.getBean(ScanProcedures.class);
		for (CustomerGarmentDispenser cgd : pdCustomerGarmentDispenser.getCollection(sc)) {
			Customer customer = helperService.genericLoadInfo(cgd.getCustomer().getID(), Customer.class);
			// path is instance state that updateGDTTransactionNotImportForCustomer reads later, so
			// it must be set before importInfo runs.
			path = initialPath + customer.getNumber();
			// the imported files are moved to the customer's Processed folder
			new File(path, "Processed").mkdirs();
			importInfo(log, customer, path, isExportSecondary, cgd, scanProcedures, plantProcess);
		}
		// The counters are never reset here, so a second execute on the same instance adds to the
		// earlier totals.
		log.addMessageLinePlusNewLine(noOfImportedLines + " " + res.getString("lines_imported") + ", " + noOfErrors + " "
				+ res.getString("lines_rejected"));
	}

	/**
	 * After a dispenser's process log was imported: the customer's transactions sent to the
	 * dispenser that the log did not confirm are marked as not imported (own transaction).
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateGDTTransactionNotImportForCustomer(String fileName) throws ServerArchipelException {
		// The customer number is taken from the last folder name of path and must parse as a long;
		// fileName is not used. With REQUIRES_NEW this commits on its own.
		pdGDTransaction.updateGDTTransactionNotInImportTransactionsFile(Long.parseLong(new File(path).getName()));
	}

	/** Writes a rejected line of the file into the log. */
	protected void writeImportError(ScheduledProcessLogFile log, int line, String importLine, String transaction, String message)
			throws ServerArchipelException {
		writeImportError(log, line, importLine, transaction, message, false);
	}

	/** As above; a warning does not count as an error. */
	protected void writeImportError(ScheduledProcessLogFile log, int line, String importLine, String transaction, String message,
			boolean warning) throws ServerArchipelException {
		// Warnings are logged at level 2 and errors at level 3.
		log.addMessageLinePlusNewLine(res.getString("msgLine") + " " + line + " (" + transaction + "): " + message, warning ? 2 : 3);
		log.addMessageLinePlusNewLine("  " + importLine, warning ? 2 : 3);
	}

	/** A pool item issued by a dispenser that assigns pool items to wearers goes to the wearer for a while. */
	protected boolean shouldTempAssignToWearer(CustomerGarmentDispenser cgd, UniqueItem uniqueItem) {
		// A null dispenser never assigns.
		return cgd != null && cgd.isTempAssignPoolItems() && uniqueItem instanceof UniqueItemPool;
	}

	/** Assigns the item to the wearer on an issue; any other transaction ends the assignment. */
	protected void processTempAssignPool(String code, long uniqueItemID, WearerEmployment wearerEmployment) throws ServerArchipelException {
		// An issue without a wearer employment clears the assignment, just as any other code does.
		boolean issue = String.valueOf(STAY_ISSUE).equals(code) && wearerEmployment != null;
		garmentService.updateTempAssignedWearer(uniqueItemID, issue ? wearerEmployment.getID() : -1);
	}

	/** The wearer's first employment, to which pool items are assigned for a while. */
	protected WearerEmployment getWearerEmploymentForWearerTempAssign(long wearerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("wearer", wearerID);
		List<WearerEmployment> list = pdWearerEmployment.getCollection(sc);
		// Takes the first employment in collection order; returns null when the wearer has none.
		return list.isEmpty() ? null : list.get(0);
	}

	/** Whether a work order of the wearer employment for the inventory's product and size is still open. */
	protected boolean wearerHasOutstandingWorkorders(long wearerEmploymentID, WearerInventory wearerInventory) throws ServerArchipelException {
		// Requires the inventory's product and size to be set.
		return garmentService.hasOutstandingWorkOrders(wearerEmploymentID, wearerInventory.getProduct().getID(),
				wearerInventory.getSizeDefinition().getID());
	}

	/**
	 * Flags in field 3 of a line: flag codes separated by commas, each added to the item from the
	 * transaction date on; unknown codes are rejected into the log.
	 */
	protected void processUniqueItemFlags(ScheduledProcessLogFile log, obvatia.dto.garment.DTOGarmentDispenserWearerTransaction dto,
			String importLine, java.util.Date date, UniqueItem uniqueItem, String flags) throws ServerArchipelException {
		// Blank flags leave the item untouched; its flag list is not even created.
		if (flags == null || flags.trim().isEmpty()) {
			return;
		}
		if (uniqueItem.getAllUniqueItemFlags() == null) {
			uniqueItem.setAllUniqueItemFlags(new ArrayList<>());
		}
		// A code that appears twice adds two flag entries.
		for (String code : flags.split(",")) {
			long flagID = HelperService.findIDByCode("FLAG", "CODE", "FLAG_ID", code.trim());
			// An unknown code is logged as a warning and skipped; the other codes and the line
			// itself are still processed.
			if (flagID <= 0) {
				writeImportError(log, dto.getCrtLine(), importLine, dto.getTransaction(), code + " " + res.getString("msgnot_found_1"), true);
				continue;
			}
			UniqueItemFlag uif = new UniqueItemFlag(flagID);
			uif.setUniqueItemID(uniqueItem.getID());
			// Truncated to java.sql.Date, so the flag starts on the transaction's day.
			uif.setStartDate(new java.sql.Date(date.getTime()));
			uif.setDbFlag('I');
			uniqueItem.getAllUniqueItemFlags().add(uif);
		}
	}

	/**
	 * An item scanned by the dispenser without a regular out scan is booked at the distribution
	 * point it was last delivered to.
	 */
	protected void processNoRegularOutscan(long wearerNumber, UniqueItem uniqueItem, CustomerGarmentDispenser cgd, long customerID,
			long distributionPointID, Scan scan) throws ServerArchipelException {
		// Without a distribution point or a scan the item is left unchanged.
		if (distributionPointID <= 0 || scan == null) {
			return;
		}
		uniqueItem.setDistributionPointID(distributionPointID);
		// A scan without a timestamp books the out scan at the current time.
		uniqueItem.setLastOutScanDate(new Timestamp(scan.getScanTimestamp() == null ? System.currentTimeMillis()
				: scan.getScanTimestamp().getTime()));
	}

	protected void deleteRenamedFileIfExists(File file) {
		if (file.exists()) {
			// The result of delete is ignored; if it fails, the following rename fails and that
			// failure is logged.
			file.delete();
		}
	}

	/** Moves an imported file to Processed/&lt;name&gt;_&lt;timestamp&gt;&lt;extension&gt;. */
	protected void renameFile(ScheduledProcessLogFile log, String customerNumber, String fileName, File file, String extension)
			throws ServerArchipelException {
		File dir = new File(initialPath + customerNumber + File.separatorChar + "Processed");
		dir.mkdirs();
		// "trans.csv" with extension ".csv" becomes "trans_<timestamp>.csv"; a name without a dot
		// is kept whole.
		int dot = fileName.lastIndexOf('.');
		File target = new File(dir, (dot < 0 ? fileName : fileName.substring(0, dot)) + "_"
				+ ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())) + extension);
		// renameTo does not reliably replace an existing file, so any earlier target is removed
		// first.
		deleteRenamedFileIfExists(target);
		// renameTo returns false instead of throwing; on failure the file stays in the customer
		// folder.
		if (file.renameTo(target)) {
			log.addMessageLinePlusNewLine(res.getString("msgProcessedFile") + " " + target);
		} else {
			log.addMessageLinePlusNewLine(res.getString("msgUnableToMove") + " " + fileName + " " + res.getString("msgToDir") + " Processed", 3);
		}
	}
}
