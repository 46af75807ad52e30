/*
 * Spring service that builds label print-queue records and either prints them on the server or
 * hands back the rendered print line, and that runs scheduled plant processes.
 * runProcessWithinTrans marks a plant process as in progress, runs its optional pre-script,
 * dispatches on the process ID to a bean or data-access call, runs the post-script and stores a
 * final status. invoiceJob, markContactsAsClosed and checkCreditCardSettings are steps of that
 * dispatch. Further methods upload, validate and activate licenses, track dialog use in an
 * AppServer map backed by a database log, and store user settings. Most methods read or replace
 * the current Session, and many process branches swap it for a nested dummy session.
 */
package obvatia.bl.applicationaccess;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactResolution;
import obvatia.dal.applicationaccess.IPDDialogUseLog;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDLicenseInfo;
import obvatia.dal.applicationaccess.IPDLicenseInfoEvent;
import obvatia.dal.applicationaccess.IPDMenu;
import obvatia.dal.applicationaccess.IPDMenuItem;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPredefinedReport;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDTeleservicesExport;
import obvatia.dal.applicationaccess.IPDUserGroup;
import obvatia.dal.applicationaccess.IPDWebUserGridSettings;
import obvatia.dal.applicationaccess.IPDWebUserSearchSettings;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.webX.IPDSystemUserPreference;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceJob;
import obvatia.dal.billing.IPDInvoiceJobBusinessUnit;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.dal.database.IPDDatabaseScriptExecution;
import obvatia.dal.delivery.IPDDeliveryAverage;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.x.IPDSystemUserWebGridSettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.UniqueCurtain;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import obvatia.bl.ABSModules;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.AccountReceivableOracle;
import obvatia.bl.billing.AxaptaInterface;
import obvatia.bl.billing.EDIFaktSystem;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.ExportInvoicesToStralfors;
import obvatia.bl.billing.ExportToDocuware;
import obvatia.bl.billing.HungarianTaxExport;
import obvatia.bl.billing.HungarianTaxExportXML;
import obvatia.bl.billing.ImportSoilCount;
import obvatia.bl.billing.PosFinancialInterface;
import obvatia.bl.billing.ProcessCreateDeliveryDocs;
import obvatia.bl.billing.ProcessCreditCardTransactionOrbital;
import obvatia.bl.billing.ProcessCreditCardTransactionUSAEPay;
import obvatia.bl.billing.ProcessCreditCardTransactionsFactory;
import obvatia.bl.billing.ProcessExportInvoicesSMG;
import obvatia.bl.billing.ProcessFillRouteStatusControl;
import obvatia.bl.billing.ProcessGenerateRouteControls;
import obvatia.bl.billing.StatementGeneratorProcess;
import obvatia.bl.contract.ProcessUSPSImportExport;
import obvatia.bl.customer.ExportToCobra;
import obvatia.bl.customer.HTSFinancialStockTransactionProcessing;
import obvatia.bl.customer.InterfaceAutomaticBilling;
import obvatia.bl.customer.ProcessInactivateCustomerDeliverySchemes;
import obvatia.bl.customer.SettleSubcontractorRoutesProcessing;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.bl.delivery.ExportDeliveryNotes;
import obvatia.bl.delivery.ExportToGalaxie;
import obvatia.bl.delivery.ImportOrdersTVNO;
import obvatia.bl.delivery.InterfaceBOSWebSrv;
import obvatia.bl.delivery.PDSImportScheduledProcess;
import obvatia.bl.delivery.ProcessCleanUpNegativeDeliveryVariations;
import obvatia.bl.delivery.ProcessCreatePutUpDocs;
import obvatia.bl.delivery.ProcessGenerateGarmentDeliveryNotes;
import obvatia.bl.garment.ExportStockTransactionsInterface;
import obvatia.bl.garment.GarmentDispenserFactory;
import obvatia.bl.garment.InterfaceIndaut;
import obvatia.bl.garment.ProcessImportLctTransactions;
import obvatia.bl.pwb.HL7Interface;
import obvatia.bl.scan.FindItemsLostPerBU;
import obvatia.bl.scan.InterfaceSoilScan;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.MarkItemsLostPerBU;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.ScansCleaning;
import obvatia.bl.scan.ScheduledProcessRunnerWithLog;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.garment.ImportDWProcess;
import obvatia.dal.garment.ProcessCleanUpWearers;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import obvatia.dal.garment.WorkOrderReplenismentProcessing;
import obvatia.dal.plant.AnniversaryPriceUpdateProcess;
import obvatia.dal.scan.UniqueItemProcessor;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.bl.delivery.ProcessAutomaticRenewalFOCA;
import obvatia.bl.delivery.ProcessChippingRate;
import obvatia.bl.invgen.InvoiceGeneratorTurnoverForecast;
import obvatia.bl.invgen.InvoiceParametersForTurnoverDTO;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.PWBMgr;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.SQLException;
import java.util.Iterator;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.billing.InvoiceJobGenerator;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.plant.PlantDepartment;
import obvatia.util.ABSSystemUtils;
import obvatia.util.SendReportsFromServer;
import java.sql.Time;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import obvatia.bl.PlantInfo;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductSize;
import obvatia.dto.DTOCode;
import obvatia.exceptions.InvalidWebServiceWorkstationException;
import obvatia.license.LicInfo;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.dto.applicationaccess.webX.SystemUserSettingsDTO;
import obvatia.exceptions.ApplicationServerMissingFromLicense;
import obvatia.exceptions.DuplicateLicenseException;
import obvatia.exceptions.InvalidLicenseException;
import obvatia.util.ABSFolders;
import obvatia.util.LicenseUtils;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSEmailUtil;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.LinkedList;

@Service
public class ApplicationAccessService extends GenericService {

	// dal entities
	private IPDInvoiceJob pdInvoiceJob;
	/**
	 * Loads and stores plant processes, runs many of the database-side process bodies dispatched
	 * in runProcessWithinTrans, and answers isProcessActiveAndStartedForCurrentPlant for the
	 * credit card and tax import branches.
	 */
	private IPDPlantProcess pdPlantProcess;
	/**
	 * The only service-type field declared here; runProcessWithinTrans uses it for process IDs 14
	 * and 16, the two stock-count import branches.
	 */
	private StockCountingService stockCountingService;
	private IPDInvoiceJobBusinessUnit pdInvoiceJobBusinessUnit;
	private IPDReportParam pdReportParam;
	/**
	 * Backs the integer-returning database processes (loss for pool items, web sales import and
	 * export, generic purge) and the appendix lookup behind exportInvoiceAppendixes.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;	
	private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
	private IPDLabelPrinter pdLabelPrinter;
	/**
	 * Persists print-queue rows: create returns the new ID that createPrinterQueueRecord stores on
	 * the record, and load refreshes a record by that ID before its print line is built.
	 */
	private IPDPrintQueue pdPrintQueue;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDProduct pdProduct;
	private IPDUniqueORPack pdUniqueORPack;

	// dals
	private IPDCustomer pdCustomer = null;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDReasonCode pdReasonCode;
	private IPDClient pdClient;
	private IPDCustomerActivities pdCustomerActivities = null;
	private IPDWeighingTicket pdWeighingTicket;
	private IPDWebUserGridSettings pdWebUserGridSettings;
	private IPDAppServerClusterContent pdAppServerClusterContent;
	private IPDAppServerCluster pdAppServerCluster;
	private IPDDatabaseScriptExecution pdDatabaseScriptExecution;
	/**
	 * Supplies the first business unit of a plant, which most process branches put into the
	 * current or dummy session before running the process body.
	 */
	private IPDBusinessUnit pdBusinessUnit = null;
	private IPDUniqueItem pdUniqueItem;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
	private IPDContract pdContract;
	private IPDDeliveryScan pdDeliveryScan;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDDatabaseScript pdDatabaseScript;
	private IPDWebUserSearchSettings pdWebUserSearchSettings;
	private IPDWearer pdWearer;
	private IPDLanguage pdLanguage;
	private IPDUserGroup pdUserGroup;
	private IPDWorkOrder pdWorkOrder;
	private IPDSortBatch pdSortBatch;
	private IPDInvoiceJobSchedule pdInvoiceJobSchedule;
	private IPDDeliveryHistory pdDeliveryHistory;
	private IPDRemitBatch pdRemitBatch;
	private IPDPlant pdPlant;
	private IPDProductFinishingMethod pdProductFinishingMethod;
	private IPDResidentialItemScan pdResidentialItemScan;
	private IPDDeliveryAverage pdDeliveryAverage;
	private IPDPredefinedReport pdPredefinedReport;
	/**
	 * Resolves the registered application server by name and port; the license methods use its ID
	 * (or -1 when none is registered) for license events and hardware keys.
	 */
	private IPDApplicationServer pdApplicationServer = null;
	private IPDWorkstation pdWorkstation;
	private IPDSystemUserPreference pdSystemUserPreference;
	private IPDSystemUserWebGridSettings pdSystemUserWebGridSettings;
	private IPDSysUserProfile pdSysUserProfile = null;
	private IPDLicenseInfo pdLicenseInfo;
	private IPDLicenseInfoEvent pdLicenseInfoEvent;
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;	
	private IPDLabelLayout pdLabelLayout;
	private IPDDialogs pdDialogs = null;
	/**
	 * Stores dialog-use rows: openDialogUse creates one with its open timestamp, and
	 * closeDialogUse reloads it by ID and stores it again with a close timestamp.
	 */
	private IPDDialogUseLog pdDialogUseLog = null;
	private IPDContact pdContact = null;
	private IPDContactResolution pdContactResolution = null;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDWashingProcess pdWashingProcess;
	private IPDMenu pdMenu = null;
	private IPDMenuItem pdMenuItem = null;
	private IPDTeleservicesExport pdTeleservicesExport = null;

	/**
	 * Passes straight through to the LabelPrintersManager bean; commitTransaction is forwarded
	 * unchanged, so the caller decides whether that call commits.
	 */
	public void printPrintQueueOnServer(PrintQueue printQueue, LabelPrinter labelPrinter, boolean commitTransaction) {
		Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, commitTransaction);
	}

	/**
	 * Any exception from the data layer is passed to ExceptionHandlerServer.handle; null is
	 * returned only when that handler returns instead of throwing.
	 */
	public ArrayList<UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException {
		try {
			return pdUserGroup.getUserGroupsForPlant(plantID);
		}
		catch(java.lang.Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity, boolean freeofCharge) throws ServerArchipelException {
		// Shortest overload: no issue date, garment sequence number 0, no invoice business unit,
		// and writeOrsLabelToAsciiFile defaults to true through the chain below.
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, null, 0, freeofCharge);
	}

	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity, Date issueDate, int garmentSequenceNumber, boolean freeOfCharge) throws ServerArchipelException {
		// Adds a null invoice business unit; it only matters when the chosen label type leaves no
		// product on the record (see the invoiced-BU choice near the end of the full overload).
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, issueDate, garmentSequenceNumber, null, freeOfCharge);
	}

	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity, Date issueDate, int garmentSequenceNumber, BusinessUnit invoiceBU, boolean freeOfCharge) throws ServerArchipelException {
		// Sets writeOrsLabelToAsciiFile to true, so callers of this overload get server-side
		// printing whenever the printer does not request a print file.
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, issueDate, garmentSequenceNumber, invoiceBU, freeOfCharge, true);
	}


	/**
	 * Builds one PrintQueue row from po according to labelTypePrintQueue, resolves the customer
	 * and wearer employment, picks the invoiced business unit, persists the row, and then either
	 * prints it on the server or attaches the rendered print line. A missing reason code is filled
	 * with the default labeling reason afterwards. The po type must match the label type; cases 3,
	 * 4, 10 and 11 cast without checking and fail with ClassCastException on a mismatch.
	 */
	public PrintQueue createPrinterQueueRecord(PersistentObject po,
			int labelTypePrintQueue, long labelPrinterID, long labelLayoutID,
			int quantity, Date issueDate, int garmentSequenceNumber,
			BusinessUnit invoiceBU, boolean freeOfCharge, boolean writeOrsLabelToAsciiFile) throws ServerArchipelException
	{
		// Returns before any printer load or database write, so a null item produces no
		// print-queue row at all.
		if (po == null)
		{
		  return null;
		}
		Customer customer = null;
		WearerEmployment wearerEmployment = null;
		// The printer is loaded up front because its getGeneratePrintFile value later decides
		// whether the label is printed on the server or returned as a string.
		LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
		pdLabelPrinter.load(labelPrinter);
		PrintQueue printQueue = new PrintQueue();
		printQueue.setLabelPrinter(labelPrinter);
		printQueue.setCreationDate(new Timestamp(System.currentTimeMillis()));
		printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
		printQueue.setLabelType(labelTypePrintQueue);
		printQueue.setQuantity(quantity);
		// Station code and business unit come from the current session, so this method needs an
		// active session even when called from a scheduled process.
		printQueue.setStationNumber(getSession().getWorkstationCode());
		printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());
		printQueue.setProcessed(false);
		printQueue.setInvoiceNumber(0);
		printQueue.setIssueDate(issueDate);
		printQueue.setGarmentSequenceNumber(garmentSequenceNumber);
		// Print queue type 1 is the default; the pool-item label types 6, 7, 9 and the type 10
		// branch override it with 3.
		printQueue.setPrintQueueType(1);
		// freeOfCharge maps to status 1, otherwise status 0; nothing else in this method changes
		// the status afterwards.
		if (freeOfCharge)
		{
			printQueue.setStatus(1);
		} else
		{
		  printQueue.setStatus(0);
		}
		
		// Only filled by the shared branch for label types 6, 7 and 9, which attaches a
		// distribution point to it.
		UniqueItemPool ui = null;
		switch (labelTypePrintQueue)
		{
			// Label type 1: the item is copied with makeCopy, and the customer comes from the
			// wearer for non-pool items or from getRelatedCustomer for pool items. The reason code
			// comes from the item's fixed info when present, otherwise it stays null and is
			// replaced by the default labeling reason after the row is created.
			case 1:
				UniqueItem uniqueItem = (UniqueItem) po.makeCopy();
				if (uniqueItem instanceof UniqueItemNonPool)
				{
					wearerEmployment = (WearerEmployment) ((UniqueItemNonPool) uniqueItem).getWearerEmployment().makeCopy();
					customer = wearerEmployment.getWearer().getCustomer();
				}
				if (uniqueItem instanceof UniqueItemPool)
				{
				   customer = uniqueItem.getRelatedCustomer();
				}
				printQueue.setUniqueItem(uniqueItem);
				printQueue.setProduct(uniqueItem.getProduct());
				printQueue.setSizeDefinition(uniqueItem.getSizeDefinition());
				printQueue.setReasonCode(uniqueItem.getUniqueItemFixedInfo() != null ? uniqueItem.getUniqueItemFixedInfo().getReasonCode() : null);
				printQueue.setCustomerOwned(uniqueItem.isCustomerOwned());
				
				Flag flag = null;
				// Looks up the flag for automatic flag ID 21; any lookup failure is swallowed and
				// leaves flag null, in which case no flag is removed from the item.
				try 
				{
					flag = garmentService.getFlagForAutomaticFlagID(21L);
				} catch (Exception e) {}
				if (flag != null)
				{	
					 pdUniqueItemFlag.removeUniqueItemFlagForFlag(uniqueItem.getID(), flag.getID());
				}
				break;
			// Label type 2 accepts four item types. For non-pool items and non-unique items the
			// invoice business unit is computed here from customer and product, because this
			// branch never sets a product on the record and the final invoiced-BU choice then
			// falls back to this invoiceBU value. Any other type raises a localized exception.
			case 2:
				if (po instanceof UniqueItemNonPool)
				{
					wearerEmployment = (WearerEmployment) ((UniqueItemNonPool) po).getWearerEmployment().makeCopy();
					invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(), ((UniqueItemNonPool)po).getProduct().getID());
					printQueue.setCustomerOwned(((UniqueItemNonPool)po).isCustomerOwned());
				} 
				else if (po instanceof NonUniqueItem)
				{
					wearerEmployment = (WearerEmployment) ((NonUniqueItem) po).getWearerInventory().getWearerEmployment().makeCopy();
					invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(), ((NonUniqueItem) po).getWearerInventory().getProduct().getID());
					ReasonCode reasonCode = ((NonUniqueItem)po).getReasonCode();
					printQueue.setReasonCode(reasonCode);
					// Customer-owned is true exactly when the reason code's inventory trigger
					// equals 9; the same rule is applied in cases 3 and 4 and for work order lines
					// here.
					printQueue.setCustomerOwned(reasonCode.getInventoryTrigger() == 9);
				}
				else if (po instanceof WorkOrderLine)
				{
					WorkOrderLine workOrderLine = (WorkOrderLine)po;
					wearerEmployment = (WearerEmployment)workOrderLine.getWorkOrder().getWearerEmployment().makeCopy();
					printQueue.setCustomerOwned(workOrderLine.getReasonCode().getInventoryTrigger() == 9);
				}
				else if (po instanceof WearerEmployment)
				{
					wearerEmployment = (WearerEmployment) po.makeCopy();
				} 
				else
				{
					// The //NOI18N marker flags the literal resource key only; the message itself
					// comes from the resource bundle, and the second argument is an empty detail
					// string.
					throw new ServerArchipelException(getResourceBundle().getString("msgName_labels_can_be"),"");   //NOI18N
				}
				customer = wearerEmployment.getWearer().getCustomer();
				break;
			// Label type 3 casts po to WorkOrderLine directly and takes product, size and reason
			// code from the line, so the invoiced BU is computed from the wearer's customer and
			// that product.
			case 3:
				WorkOrderLine workOrderLine = (WorkOrderLine)po;
				wearerEmployment = (WearerEmployment)workOrderLine.getWorkOrder().getWearerEmployment().makeCopy();
				customer = wearerEmployment.getWearer().getCustomer();
				printQueue.setProduct(workOrderLine.getProduct());
				printQueue.setSizeDefinition(workOrderLine.getSizeDefinition());
				printQueue.setReasonCode(workOrderLine.getReasonCode());
				printQueue.setCustomerOwned(workOrderLine.getReasonCode().getInventoryTrigger() == 9);
				break;
			// Label type 4 overrides the issueDate and garmentSequenceNumber parameters already
			// set on the record with the non-unique item's own values. The reason code is loaded
			// before its inventory trigger is read, so the customer-owned test sees loaded data.
			case 4:
				NonUniqueItem nonUniqueItem = (NonUniqueItem) po;
				wearerEmployment = (WearerEmployment) nonUniqueItem.getWearerInventory().getWearerEmployment().makeCopy();
				customer = wearerEmployment.getWearer().getCustomer();
				printQueue.setProduct(nonUniqueItem.getWearerInventory().getProduct());
				printQueue.setSizeDefinition(nonUniqueItem.getWearerInventory().getSizeDefinition());
				printQueue.setIssueDate(nonUniqueItem.getIssueDate());
				printQueue.setGarmentSequenceNumber(nonUniqueItem.getSequenceNumber());
				pdReasonCode.loadInfo(nonUniqueItem.getReasonCode());
				printQueue.setReasonCode(nonUniqueItem.getReasonCode());
				printQueue.setCustomerOwned(nonUniqueItem.getReasonCode().getInventoryTrigger() == 9);
				break;
			case 6:
				//falling through
			case 7:
				//falling through
			case 9:
			
				// Shared branch for label types 6, 7 and 9: the pool item is copied and linked
				// with its product and size, and the record gets print queue type 3.
				ui = (UniqueItemPool) po.makeCopy();
				printQueue.setUniqueItem(ui);
				printQueue.setProduct(ui.getProduct());
				printQueue.setSizeDefinition(ui.getSizeDefinition());
				printQueue.setPrintQueueType(3);
				
				int settingPackLabelPrinting = 0;
				// If the PACKLABELPRINTING setting cannot be read, the error is logged only and
				// the value 0 is used, which skips the customer, department and distribution point
				// lookup below.
				try {
					settingPackLabelPrinting = AppServer.getIntSettingValue("PACKLABELPRINTING");
				} catch (Exception e){
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
					settingPackLabelPrinting = 0;
				}
				
				if(settingPackLabelPrinting > 0){
					// Pattern "hh" is the 12-hour field, so the extra-logging timestamps do not
					// show AM or PM; the formatter is only used for those log lines.
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
					// The result is read positionally: index 0 is the customer, 1 the department,
					// 2 the distribution point. Only emptiness is checked, so a list with fewer
					// than three entries fails with IndexOutOfBoundsException.
					ArrayList<PersistentObject> al = pdUniqueORPack.getCustDepDistribPointForUniqueORPack(ui.getID());
					
					if (AppServer.getInstance().isScansExtraloggingEnabled())
						ExceptionHandlerServer.addToLog("10. before loading dep/dip "+" TIME: "+dateFormat.format(new java.util.Date(System.currentTimeMillis())));
					
					if ((al != null) && (!al.isEmpty())) {
						customer = (Customer) al.get(0);
						pdCustomer.loadInfo(customer);
						
						Department dep = (Department) al.get(1);
						pdDepartment.loadInfo(dep);
						DistributionPoint dp = (DistributionPoint) al.get(2);
						pdDistributionPoint.load(dp);	
						// The department is linked to the distribution point before it is set on
						// the copied pool item, so the item carries the loaded department with it
						// into the print queue.
						dp.setDepartment(dep);
						ui.setDistributionPoint(dp);
						
						if (AppServer.getInstance().isScansExtraloggingEnabled())
							ExceptionHandlerServer.addToLog("10. after loading dep/dip "+" TIME: "+dateFormat.format(new java.util.Date(System.currentTimeMillis())));
					}
				}
				break;
			// Label type 10 rewrites the product of the passed object: its ABC code becomes the
			// finishing method code and its legacy product code the finishing method description
			// in the session language. The customer stays null, so the invoiced BU is computed
			// with customer ID -1.
			case 10: 
				OrLabelsPerWorkstation or = (OrLabelsPerWorkstation) po;
				or.getProduct().setABCCode(or.getFinishingMethod().getCode());
				or.getProduct().setLegacyProductCode(or.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
				printQueue.setUniqueItem(null); //don't add related UniqueItem
				printQueue.setProduct(or.getProduct());
 				printQueue.setSizeDefinition(or.getSize());
				printQueue.setPrintQueueType(3);							
				printQueue.setSterilizationRun(or.getSterilizationRun());
				printQueue.setFinishingMethod(or.getFinishingMethod());
				break;
			case 11: 
				// Label type 11 works on a copy of the curtain. A separate distribution point
				// object is loaded only to copy its number and description onto the copy's own
				// distribution point; the delivery point is then looked up and loaded, and the
				// washing process is loaded only when the curtain has one.
				UniqueCurtain uniqueCurtain = (UniqueCurtain) po.makeCopy();
				customer = uniqueCurtain.getDistributionPoint().getDepartment().getCustomer();
				DistributionPoint dp = new DistributionPoint(uniqueCurtain.getDistributionPoint().getID());
				pdDistributionPoint.loadDepartmentInfo(dp);
				uniqueCurtain.getDistributionPoint().setDistributionPointNumber(dp.getDistributionPointNumber());
				uniqueCurtain.getDistributionPoint().setDescription(dp.getDescription());
				uniqueCurtain.getDistributionPoint().setDeliveryPoint(pdDeliveryPoint.getDeliveryPointForDistribPoint(uniqueCurtain.getDistributionPoint().getID()));
				pdDeliveryPoint.loadInfo(uniqueCurtain.getDistributionPoint().getDeliveryPoint());
				if (uniqueCurtain.getWashingProcess() != null){
					pdWashingProcess.loadInfo(uniqueCurtain.getWashingProcess());
				}
				printQueue.setUniqueCurtain(uniqueCurtain);
				break;
		} //switch
		
		
		
		// Invoiced business unit choice: with customer and product it is computed per customer,
		// with a product but no customer it is computed with customer ID -1 (as for label type
		// 10), and with no product the invoiceBU parameter is used as given, which may be null.
		if ((customer != null) && (printQueue.getProduct() != null))
		{
			printQueue.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(customer.getID(), printQueue.getProduct().getID(), true, false));
		} else if ((customer == null) && (printQueue.getProduct() != null))
		{
			printQueue.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(-1, printQueue.getProduct().getID(), true, false));
		} else
		{
			printQueue.setInvoicedBusinessUnit(invoiceBU);
		}
		printQueue.setCustomer(customer);
		printQueue.setWearerEmployment(wearerEmployment);
	
		//Let's create the label print
		printQueue.setID(pdPrintQueue.create(printQueue));
		
		
		// For non-ORS label types a printer with getGeneratePrintFile equal to 1 always gets the
		// rendered string; otherwise writeOrsLabelToAsciiFile chooses between a server-side print
		// and the string. For ORS types 6, 7, 9 and 10 the same flag alone decides. Server
		// printing passes false, so that call does not commit.
		if (printQueue.getLabelType() != 6
				&& printQueue.getLabelType() != 7
				&& printQueue.getLabelType() != 10
				&& printQueue.getLabelType() != 9){
			//For all labels other than the ORS ones we check the label printer first
			if (labelPrinter.getGeneratePrintFile() == 1){
				StringBuilder sb = getLineToPrintLabel(printQueue);
				printQueue.setStringBuilderToPrint(sb);
			}
			else {
				if (writeOrsLabelToAsciiFile){
					LabelPrintersManager labelPrintersManager = Main.getBean(LabelPrintersManager.class);
					labelPrintersManager.printLabelOnServer(printQueue, labelPrinter, false);
				}
				else{
					StringBuilder sb = getLineToPrintLabel(printQueue);
					printQueue.setStringBuilderToPrint(sb);
				}
			}
		}
		else if (writeOrsLabelToAsciiFile){
			//The StringBuilder is not set when the label is printed on the server
			LabelPrintersManager labelPrintersManager = Main.getBean(LabelPrintersManager.class);
			labelPrintersManager.printLabelOnServer(printQueue, labelPrinter, false);
		}
		else {
			StringBuilder sb = getLineToPrintLabel(printQueue);
			printQueue.setStringBuilderToPrint(sb);
		}

		// The default labeling reason is only applied when no reason code was set; since the row
		// already exists, the single ReasonCode_ID column is updated directly instead of storing
		// the whole record. A default ID of 0 or less leaves the reason code null.
		if (printQueue.getReasonCode() == null)
		{
			long  rcID = pdReasonCode.getDefaultReasonForLabeling();
			if (rcID > 0)
			{
				printQueue.setReasonCode(new ReasonCode(rcID));
				pdPrintQueue.updateColumn("PrintQueue", "ReasonCode_ID", printQueue.getID(), Long.valueOf(rcID));  //NOI18N
			}
		}
		
		return printQueue;
	}
	
	/**
	 * Only acts when the plant process has a cluster whose master application server has a
	 * positive ID; otherwise it returns without touching anything. The cluster content row is
	 * keyed by the master server ID and is stored with actual status 4.
	 */
	public void updateAppServerClusterContentStatus(PlantProcess plantProcess) throws ServerArchipelException
	{		
		long masterAppServerId = -1;
		if (plantProcess.getAppServerCluster() != null)
		{
			pdAppServerCluster.loadInfo(plantProcess.getAppServerCluster());
			if (plantProcess.getAppServerCluster().getMasterApplicationServer() != null)
			{
				masterAppServerId = plantProcess.getAppServerCluster().getMasterApplicationServer().getID();				
			}
		}
		if (masterAppServerId <= 0)
		{
			return;
		}
		AppServerClusterContent appServerClusterContent = new AppServerClusterContent(masterAppServerId);
		appServerClusterContent.setAppServerCluster(plantProcess.getAppServerCluster());
		appServerClusterContent.setActualStatus(4);
		try
		{
			pdAppServerClusterContent.store(appServerClusterContent);
		}
		catch (Exception e)
		{
			//errors while storing the status are ignored
		}
	}
	
	/**
	 * Stores status 1, the last-run time and this application server as the processing server, and
	 * with rescheduleProcess the next scheduled time is computed from now. The commit persists the
	 * claim before the long-running process body starts, so a later Transaction.rollback in
	 * runProcessWithinTrans does not undo it.
	 */
	private void putStatusINPROGRESS(PlantProcess plantprocess,
			Calendar now, Timestamp lastRun, boolean rescheduleProcess) throws ServerArchipelException
	{
		plantprocess.setStatus(1);
		plantprocess.setLastRun(lastRun);
		plantprocess.setProcessedByAppSrv(AppServer.getInstance()
				.getRegisteredDBObject());
		if (rescheduleProcess)
		{
			plantprocess.setScheduledDateTime(plantprocess
					.computeScheduledDateTime(now));
		}
		pdPlantProcess.storePlantProcessInfo(plantprocess,
				plantprocess.getSystemUserID());
		Transaction.commit();
	}

	/**
	 * Stores status 2 and clears the processing server, then commits; this is the normal final
	 * step of runProcessWithinTrans.
	 */
	private void putStatusRUN_SUCCESSFULLY(PlantProcess plantprocess)
			throws ServerArchipelException
	{
		plantprocess.setStatus(2);
		plantprocess.setProcessedByAppSrv(null);
		pdPlantProcess.storePlantProcessInfo(plantprocess,
				plantprocess.getSystemUserID());
		Transaction.commit();
	}
	
	/**
	 * Stores status 3, clears the processing server and commits before rethrowing the same
	 * exception, so the failure status survives while the caller still sees the original error.
	 */
	public void onProcessException(Exception e, PlantProcess plantprocess) throws Exception
	{
		plantprocess.setStatus(3);
		plantprocess.setProcessedByAppSrv(null);
		pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
		Transaction.commit();
		throw e;
	}
	
	/**
	 * Delegates to the SendDocumentsByEmail bean; docType selects which document type's email
	 * settings that bean applies.
	 */
	public void sendEmail(Plant plant, List<String> listFilesToSend, int docType) throws ServerArchipelException
	{
		SendDocumentsByEmail sendDocumentsByEmail = Main.getBean(SendDocumentsByEmail.class);
		sendDocumentsByEmail.sendEmailForDocType(plant, listFilesToSend, docType);
	}

  /**
   * Runs the given plant process together with its pre- and post-scripts and stores the resulting status.
   *
   * @param plantProcess
   * @param rescheduleProcess
   * @param reference to be used in the script executions
   * @param comment to be used in the script execution
   * @return the id of the process job log, or -1
   * @throws Exception
   */
  public long runProcessWithinTrans(PlantProcess plantProcess, boolean rescheduleProcess, String reference, String comment) throws Exception {

    // Stays -1 for every process except ID 87, whose branch replaces it with the ID of the log job
    // it uses, so most callers receive -1.
    long absLogProcessJob_id = -1;

    // The process ID is narrowed to int; it drives the switch below and every ID-specific rule in
    // this method (log creation, status handling, rollback).
    int col = (int) plantProcess.getProcess().getID();

    Calendar now = ABSCalendar.getInstance();
    // lastRun is taken from the same instant as now and is also stamped on every script execution
    // row written by this run.
    Timestamp lastRun = new Timestamp(now.getTime().getTime());

    Timestamp plantprocessLastRun = null;
    // For process 69 the plant process is reloaded before putStatusINPROGRESS overwrites its
    // last-run time, so the previous last-run value can be handed to the import in that branch.
    if (col == 69) {
      pdPlantProcess.load(plantProcess);
      plantprocessLastRun = plantProcess.getLastRun();
    }
    int cleanUpdeliveryScans = -1;
    // Process 74 is only claimed when the plant setting CLEANUPDELIVERYSCANS is above 0. A failed
    // read logs the error and keeps -1, so with a setting of 0 or an error the branch does nothing
    // and neither the in-progress nor the success status is written, although pre- and
    // post-scripts still run.
    if (col == 74) {
      try {
        if ((plantProcess != null) && (plantProcess.getPlant() != null)) {
          cleanUpdeliveryScans = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "CLEANUPDELIVERYSCANS");
        }
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
      }

      if (cleanUpdeliveryScans > 0) {
        putStatusINPROGRESS(plantProcess, now, lastRun, rescheduleProcess);
      }
    } else {
      putStatusINPROGRESS(plantProcess, now, lastRun, rescheduleProcess);
    }

    // A value of -1 disables log job creation below; 2 additionally makes the created log job
    // write to a file.
    int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant());
    AbsLogProcessJob absLogProcessJob = null;

    /**
     * Create logbean
     */
    if (settingLogDestination > -1
        && (col != 90 && col != 83 && col != 92 && col != 93 && col != 104 && col != 91
            && col != 120 && col != 126)) {

      // A log job is created when logging is enabled and the process is not one of 83, 90, 91, 92,
      // 93, 104, 120 and 126. When creation returns null only a log line is written and the run
      // continues without a log job.
      LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
      ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(null);
      contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
      contextAbsLogprocess.setPlantProcessID(plantProcess.getID());

      absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

      // set logDestination and flag log database
      if (absLogProcessJob != null) {
        absLogProcessJob.setWriteAlsoInFile(settingLogDestination == 2);
      } else {
        ExceptionHandlerServer.addToLogOnly("absLogProcessJob is null - could not be created, please check!!!"); //$NON-NLS-1$
      }
    }

    if (absLogProcessJob == null && settingLogDestination > -1 && reference != null) {
      // Fallback for the excluded processes: when a reference is passed, a log job is still
      // created with workstation -1 and database-only output, so the reference and comment can be
      // recorded.
      LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
      ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(null);
      contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
      contextAbsLogprocess.setPlantProcessID(plantProcess.getID());
      contextAbsLogprocess.setWorkstationID(-1);

      absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

      // set logDestination and flag log database
      absLogProcessJob.setWriteAlsoInFile(false);
    }

    if (absLogProcessJob != null && reference != null) {
      // Reference and comment go into a new part of the log job; writeReferenceAndCommentToDB does
      // nothing unless the job has a positive ID.
      writeReferenceAndCommentToDB(absLogProcessJob, reference, comment);

    }
    // Process beans and helpers such as checkCreditCardSettings, invoiceJob and
    // markContactsAsClosed read the log job from the plant process, so it must be attached before
    // the dispatch.
    plantProcess.setAbsLogProcessJob(absLogProcessJob);
    if (plantProcess.getPreScript() != null) {
      // The active flags of all three scripts are refreshed from the database before they are
      // checked, so an in-memory flag cannot enable a script that was deactivated since the plant
      // process was loaded.
      plantProcess.getPreScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getPreScript().getID()));
    }

    if (plantProcess.getScheduledScript() != null) {
      plantProcess.getScheduledScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getScheduledScript().getID()));
    }

    if (plantProcess.getPostScript() != null) {
      plantProcess.getPostScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getPostScript().getID()));
    }

    // check the scripts previous to the execution of the process
    if (plantProcess.getPreScript() != null && !plantProcess.getPreScript().isActive()) {
      // Inactive scripts are only reported at log level 2; they are skipped by the checks further
      // down and do not stop the process itself.
      ExceptionHandlerServer.addToLogOnly("Plant process pre-script " + plantProcess.getPreScript().getCode() + " not active!", 2); //$NON-NLS-1$ //$NON-NLS-2$
    }

    if (plantProcess.getScheduledScript() != null && !plantProcess.getScheduledScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly("Plant process scheduled-script " + plantProcess.getScheduledScript().getCode() + " not active!", 2); //$NON-NLS-1$ //$NON-NLS-2$
    }

    if (plantProcess.getPostScript() != null && !plantProcess.getPostScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly("Plant process post-script " + plantProcess.getPostScript().getCode() + " not active!", 2); //$NON-NLS-1$ //$NON-NLS-2$
    }

    if (plantProcess.getPreScript() != null && plantProcess.getPreScript().isActive()) {
      // The pre-script runs as phase 1; any exception is turned into result 1, and the execution
      // row is recorded either way.
      DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
      databaseScriptExecution.setResult(0);

      try {
        Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 1);
      } catch (Exception e) {
        databaseScriptExecution.setResult(1);
      }

      databaseScriptExecution.setDatabaseScript(plantProcess.getPreScript());
      databaseScriptExecution.setTimestamp(lastRun);

      pdDatabaseScriptExecution.create(databaseScriptExecution);
      // A failed pre-script stores status 4, releases the processing server and returns before the
      // process body, the post-script and the final status step.
      if (databaseScriptExecution.getResult() == 1) {
        plantProcess.setStatus(4);
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
    }


    // Both financial beans are initialized for every process, although only processes 40 to 42 use
    // the first and 58 to 62 the second.
    AccountReceivableOracle accountReceivableOracle = Main.getBean(AccountReceivableOracle.class);
    accountReceivableOracle.initialize(plantProcess);

    PosFinancialInterface posFinancialInterface = Main.getBean(PosFinancialInterface.class);
    posFinancialInterface.initialize(plantProcess.getPlant());

    StatusQuoScheduledProcess sqProcess = Main.getBean(StatusQuoScheduledProcess.class);
    // Each case below is one process ID. Branches that return early store the plant process
    // themselves and skip the post-script and the final status step; all others fall through to
    // them.
    switch (col) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 23:
    case 24:
    case 36:
    case 38:
    case 39:
    case 71:
    case 72:
    case 88:
    case 124:
      // All these process IDs share the same runSQ entry point, which receives the plant process
      // and reads what it needs from it.
      sqProcess.runSQ(plantProcess);
      break;
    case 12:
      Main.getBean(UniqueItemProcessor.class).putItemsInCirculation(plantProcess);
      break;

    case 13:
      Main.getBean(UniqueItemProcessor.class).putAutoReplacementFlag(plantProcess);
      break;

    case 14:
      stockCountingService.importCountsFromHHt(plantProcess);
      break;

    case 15:
      Main.getBean(AnniversaryPriceUpdateProcess.class).run(plantProcess);
      break;

    case 16:
      stockCountingService.importStockCountsFromEasyMobiDik(plantProcess);
      break;

    case 17:
      pdWearer.exportForLineCards(plantProcess);
      break;

    case 18:
      Main.getBean(ImportSoilCount.class).importSoilCountFiles(plantProcess);
      break;

    case 19:
    case 20:
      // Processes 19 and 20 use the plant's first business unit, set it on the outer session when
      // that has none or lacks a plant, and then run every garment dispenser interface inside a
      // nested dummy session with a shared log. gd.getGDInterface receives col, so each process ID
      // gets its own implementation per interface.
      BusinessUnit businessUnit = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());

      Session dummySessionImportGarmentDispenser = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      // set the first business unit in the session if none is set yet
      if (getSession().getCurrentBusinessUnit() == null || getSession().getCurrentBusinessUnit().getPlant() == null) {
        getSession().setBusinessUnit(businessUnit);
      }

      // run every known garment dispenser interface
      GarmentDispenserFactory gd = GarmentDispenserFactory.getInstance();
      List<Integer> interfaces = gd.getAllInterfaces();
      ScheduledProcessRunnerWithLog sheduledProcessRunner = Main.getBean(ScheduledProcessRunnerWithLog.class);

      ScheduledProcessLogFile log = null;

      try {
        AppServer.startNestedSession(dummySessionImportGarmentDispenser);
        dummySessionImportGarmentDispenser.setBusinessUnit(businessUnit);

        log = sheduledProcessRunner.getLog(plantProcess);
        for (Integer selectedInterface : interfaces) {
          sheduledProcessRunner.runProcess(plantProcess, gd.getGDInterface(col, selectedInterface), log);
        }
        // Status 6 or 3 left by a dispenser run releases the processing server and returns early;
        // the finally block still ends the log and the nested session before the method returns.
        if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
          plantProcess.setProcessedByAppSrv(null);
          pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
          return absLogProcessJob_id;
        }
      } finally {
        sheduledProcessRunner.endLog(log);
        AppServer.endNestedSession();
      }
      break;

    case 21:
    case 22:
    case 25:
    case 138:
      // Processes 21, 22, 25 and 138 share the email bean, which receives col to pick its variant;
      // status 6 afterwards returns early without the success status.
      Main.getBean(EmailInvoicesProcess.class).sendInvoicesByEmail(plantProcess, col);
      if (plantProcess.getStatus() == 6) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 26:
    case 27:
    case 28:
      // Processes 26 to 28 send invoices by fax; getAllServerProcesses drops these three IDs for
      // plants without the fax module.
      Main.getBean(EmailInvoicesProcess.class).sendInvoicesByFax(plantProcess, col);
      break;

    case 29:
      Main.getBean(UniqueItemProcessor.class).putSeasonalFlag(plantProcess);
      break;

    case 30:
      sqProcess.runSQ(plantProcess);
      break;

    case 31:
      pdPlantProcess.load(plantProcess);

      // Process 31 replaces the session's business unit with the plant's first one and gives it a
      // bare Plant holding only the ID before the scan procedures run.
      getSession().setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));
      getSession().getCurrentBusinessUnit().setPlant(new Plant(plantProcess.getPlant().getID()));

      ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
      scanProcedures.initialize(plantProcess);

      // Noparam passed
      scanProcedures.ragAfterGracePeriod();
      break;

    case 32:
      pdPlantProcess.load(plantProcess);
      // The sort batch preparation only runs when the plant has the sorting system module and its
      // value is exactly "DVT"; otherwise the process ends successfully without doing anything.
      if (AppServer.getInstance().hasModuleForPlant(plantProcess.getPlant().getCode(), ABSModules.SORTINGSYSTEM)
          && "DVT".equals(AppServer.getInstance().getModuleValueForPlant(plantProcess.getPlant().getCode(), ABSModules.SORTINGSYSTEM))) //$NON-NLS-1$
      {
        pdSortBatch.runSortBatchPreparation(plantProcess.getPlant().getID());
      }


      break;

    case 33:
      Main.getBean(ScansCleaning.class).cleanUpScans(plantProcess, true);
      break;

    case 34:
      Main.getBean(ScansCleaning.class).cleanUpScans(plantProcess, false);
      break;

    case 35:
      pdPlantProcess.load(plantProcess);

      Session ds = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(ds);

        // The forecast covers the current week only: fromWeekNo and toWeekNo are the same week
        // number, and the year comes from getYearNumberOfWeek for that date.
        Date forecastDate = new Date(System.currentTimeMillis());
        int year = ABSDateUtils.getYearNumberOfWeek(forecastDate);
        int week = ABSDateUtils.getWeekNumber(forecastDate);

        generateTurnoverForecast(plantProcess.getPlant(), year, week, week, false);
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 37:
      pdPlantProcess.load(plantProcess);

      // The dummy session is created here without startNestedSession, as in processes 44 to 46,
      // and the process bean is then initialized and run.
      AppServer.getInstance().createDummySession(plantProcess.getPlant());

      InternalValueCalculationProcess internalValueCalculationProcess = Main.getBean(InternalValueCalculationProcess.class);
      internalValueCalculationProcess.initialize(plantProcess);

      internalValueCalculationProcess.runProcess();
      break;


    case 40:
      accountReceivableOracle.importOracleAccountReceivableLateCharge();
      break;


    case 41:
      accountReceivableOracle.exportOracleAccountReceivableCustomerInfo();
      break;

    case 42:
      accountReceivableOracle.exportOracleAccountReceivableInvoiceInfo();
      break;


    case 43:
      pdUniqueItem.temporaryWearerInventoryRentStop(plantProcess);
      break;

    case 44:
      AppServer.getInstance().createDummySession(plantProcess.getPlant());

      Main.getBean(AxaptaInterface.class).importPaymentConditionsFromFromAxapta(plantProcess);
      break;

    case 45:
      AppServer.getInstance().createDummySession(plantProcess.getPlant());
      Main.getBean(AxaptaInterface.class).importWorkOrdersFromAxapta(plantProcess);
      break;

    case 46:
      AppServer.getInstance().createDummySession(plantProcess.getPlant());
      Main.getBean(AxaptaInterface.class).exportInvoicesToAxapta(plantProcess);
      break;

    case 47:
      // Exports stock transactions with today's date as both period start and end; the boolean and
      // the trailing null are passed through unchanged.
      Main.getBean(ExportStockTransactionsInterface.class).exportStockTransactions(plantProcess, false,
          new java.sql.Date(System.currentTimeMillis()), new java.sql.Date(System.currentTimeMillis()), null);
      break;

    case 48:
      pdPlantProcess.load(plantProcess);

      pdProductListPerCustomer.disableSoilCountPerProduct(plantProcess);
      break;

    case 49:
      Main.getBean(AxaptaInterface.class).importProductsFromAxapta(plantProcess);
      break;

    case 50:
      pdUniqueItemNonPool.moveGarmentToOriginalCustomer(plantProcess, getResourceBundle());
      break;

    case 51:
      sqProcess.runSQ(plantProcess);
      break;

    case 52:
      ExportToDocuware exportToDocuware = Main.getBean(ExportToDocuware.class);
      exportToDocuware.initialize(plantProcess.getPlant(), true);

      exportToDocuware.createIndexAndPDFFilesForProcess();
      break;

    case 53:
      contractService.averageCalculationStandardDeliveries(plantProcess);
      break;
    case 54:
      Main.getBean(ExportToCobra.class).createExportFile(plantProcess.getPlant());
      break;
    case 55:

      Session dummySession = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession);
        Main.getBean(ExportInvoicesToStralfors.class).exportInvoices(-1);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 56:
      pdWearerBudgetTransaction.processWearerBudget(plantProcess);
      break;
    case 57:
      // The many -1 and null arguments leave every filter of the export at its default; only the
      // plant process and the value 0 are specific.
      Main.getBean(EDIFaktSystem.class).exportInvoicesToEDIFaktOIO(null, plantProcess, 0, null, null, -1, -1, -1, -1, -1, -1, null, null, -1);
      break;
    case 58:
      // Processes 58 to 62 run the same export with codes 1 to 5 respectively, all on the bean
      // initialized with the plant before the switch.
      posFinancialInterface.export(1);
      break;
    case 59:
      posFinancialInterface.export(2);
      break;
    case 60:
      posFinancialInterface.export(3);
      break;
    case 61:
      posFinancialInterface.export(4);
      break;
    case 62:
      posFinancialInterface.export(5);
      break;
    case 64:
      pdContract.updateContractPrices(plantProcess);
      break;

    case 65:
      pdContract.automaticExtendContracts(plantProcess);
      break;
    case 66:
      Session dummySessionTvno = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySessionTvno);
        ImportOrdersTVNO importOrdersTVNO = Main.getBean(ImportOrdersTVNO.class);
        importOrdersTVNO.initialize(plantProcess.getPlant());
        importOrdersTVNO.doImport();
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 67:
      HL7Interface hL7Interface = Main.getBean(HL7Interface.class);
      hL7Interface.initialize(plantProcess.getPlant());
      hL7Interface.doImport();
      break;
    case 68:
      ExportDeliveryNotes exportDeliveryNotes = Main.getBean(ExportDeliveryNotes.class);
      exportDeliveryNotes.initialize(plantProcess.getPlant());
      exportDeliveryNotes.exportDeliveryNote();
      break;

    case 69:
      BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      // Without a session, process 69 runs inside a dummy session with the first business unit and
      // a workstation of ID -1 that allows all products and adding products. With a session, only
      // missing pieces are filled in: business unit, plant and language, and a workstation when
      // none exists or its ID is 0 or less.
      if (getSession() == null) {
        Session dummySessionDW = AppServer.getInstance().createDummySession(plantProcess.getPlant());
        try {
          AppServer.startNestedSession(dummySessionDW);
          dummySessionDW.setBusinessUnit(bu);
          Workstation dummyWorkstationDW = new Workstation(-1);
          dummyWorkstationDW.setDelNoteAllowAllProducts(true);
          dummyWorkstationDW.setDelNoteAllowAddProducts(1);
          dummySessionDW.setWorkstation(dummyWorkstationDW);
          Main.getBean(ImportDWProcess.class).importDW(plantProcess, plantprocessLastRun);
        } finally {

          AppServer.endNestedSession();
        }
      } else {
        if (getSession().getCurrentBusinessUnit() == null) {
          getSession().setBusinessUnit(bu);
          getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
          if (plantProcess.getPlant().getLanguage() != null) {
            getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
          }
        }
        // An existing workstation with a non-positive ID is reused but gets the same two
        // delivery-note permissions as the dummy workstation.
        if (getSession().getWorkstation() == null || getSession().getWorkstation().getID() <= 0) {
          Workstation workstationDW;
          if (getSession().getWorkstation() == null) {
            workstationDW = new Workstation(-1);
          } else {
            workstationDW = getSession().getWorkstation();
          }
          workstationDW.setDelNoteAllowAllProducts(true);
          workstationDW.setDelNoteAllowAddProducts(1);
          getSession().setWorkstation(workstationDW);
        }
        Main.getBean(ImportDWProcess.class).importDW(plantProcess, plantprocessLastRun);
      }
      break;
    case 70:
      InterfaceBOSWebSrv interfaceBOS = Main.getBean(InterfaceBOSWebSrv.class);
      interfaceBOS.removeWebSrvLog(plantProcess);
      break;
    case 73:


      pdPurchaseOrderHeader.processStockDelivery(plantProcess);

      // Status 6 after the stock delivery processing releases the processing server and returns
      // early, skipping the post-script and success status.
      if (plantProcess.getStatus() == 6) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;
    case 74:
      if (cleanUpdeliveryScans > 0) {
        pdDeliveryScan.cleanUpDeliveryScans(plantProcess, cleanUpdeliveryScans);
      }

      break;
    case 75:
      // Caching is started under the invoice job key before the invoice job run, and the session
      // gets the first business unit, its plant and the loaded plant language only when it has no
      // business unit yet.
      Transaction.startCaching(CacheManager.PROC_INVOICE_JOB);
      pdPlantProcess.load(plantProcess);
      BusinessUnit firstBU = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      pdBusinessUnit.loadInfo(firstBU);

      if (getSession().getCurrentBusinessUnit() == null) {
        getSession().setBusinessUnit(firstBU);
        getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
        if (plantProcess.getPlant().getLanguage() != null) {
          pdLanguage.loadInfo(plantProcess.getPlant().getLanguage());
          getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
        }
      }

      invoiceJob(plantProcess, firstBU);
      break;
    case 76:
      pdPlantProcess.load(plantProcess);

      if (getSession().getCurrentBusinessUnit() == null) {
        getSession().setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));

        getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
      }
      // The first business unit is only put into the session when it has none, so an existing
      // session business unit wins for the mount order check.
      pdWorkOrder.checkMountOrderAvailability(plantProcess);
      break;
    case 77:
      BusinessUnit firstBUForExport = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      // Processes 77 and 78 follow the pattern of process 69: a nested dummy session with the
      // first business unit when there is no session, otherwise missing business unit, plant and
      // language are filled into the current session. Process 77 exports with the plant's
      // language.
      if (getSession() == null) {
        Session dummySessionExport = AppServer.getInstance().createDummySession(plantProcess.getPlant());
        try {
          AppServer.startNestedSession(dummySessionExport);

          dummySessionExport.setBusinessUnit(firstBUForExport);
          InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
          interfaceIndaut.initialize(plantProcess);
          interfaceIndaut.exportIndaut(plantProcess.getPlant().getLanguage());
        } finally {

          AppServer.endNestedSession();
        }

      } else {
        if (getSession().getCurrentBusinessUnit() == null) {
          getSession().setBusinessUnit(firstBUForExport);
          getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
          if (plantProcess.getPlant().getLanguage() != null) {
            getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
          }
        }
        InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
        interfaceIndaut.initialize(plantProcess);
        interfaceIndaut.exportIndaut(plantProcess.getPlant().getLanguage());
      }
      break;
    case 78:
      BusinessUnit firstBUForImport = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      if (getSession() == null) {
        Session dummySessionImport = AppServer.getInstance().createDummySession(plantProcess.getPlant());
        try {
          AppServer.startNestedSession(dummySessionImport);

          dummySessionImport.setBusinessUnit(firstBUForImport);
          InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
          interfaceIndaut.initialize(plantProcess);
          interfaceIndaut.importIndaut();
        } finally {

          AppServer.endNestedSession();
        }
      } else {
        if (getSession().getCurrentBusinessUnit() == null) {
          getSession().setBusinessUnit(firstBUForImport);
          getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
          if (plantProcess.getPlant().getLanguage() != null) {
            getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
          }
        }
        InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
        interfaceIndaut.initialize(plantProcess);
        interfaceIndaut.importIndaut();
      }
      // Only the import branch checks for status 6 or 3 afterwards and returns early; the export
      // branch above always continues to the post-script.
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 79:
      Main.getBean(InterfaceSoilScan.class).importSoilScan(plantProcess);
      break;

    case 80:
      Main.getBean(InterfaceAutomaticBilling.class).runProcess(plantProcess.getPlant());
      break;
    case 81:
      pdPlantProcess.load(plantProcess);

      // Process 81 loads the first business unit in full before using it, unlike 77 and 78, and
      // uses it for the dummy session or fills it into a session without one;
      // ServerMgr.isHowLogging is passed to the import.
      BusinessUnit firstBusinessUnitOfPlant = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      pdBusinessUnit.loadInfo(firstBusinessUnitOfPlant);

      if (getSession() == null) {
        Session dummySessionImportPDS = AppServer.getInstance().createDummySession(plantProcess.getPlant());
        try {
          AppServer.startNestedSession(dummySessionImportPDS);
          dummySessionImportPDS.setBusinessUnit(firstBusinessUnitOfPlant);
          PDSImportScheduledProcess PDSImportScheduledProcess = Main.getBean(PDSImportScheduledProcess.class);
          PDSImportScheduledProcess.initialize(plantProcess, ServerMgr.isHowLogging());
          PDSImportScheduledProcess.importPDS();
        } finally {

          AppServer.endNestedSession();
        }
      } else {

        if (getSession().getCurrentBusinessUnit() == null) {
          getSession().setBusinessUnit(firstBusinessUnitOfPlant);
          getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
        }

        PDSImportScheduledProcess PDSImportScheduledProcess = Main.getBean(PDSImportScheduledProcess.class);
        PDSImportScheduledProcess.initialize(plantProcess, ServerMgr.isHowLogging());
        PDSImportScheduledProcess.importPDS();
      }

      break;

    case 82:
      ProcessCleanUpLogs processCleanUpLogs = Main.getBean(ProcessCleanUpLogs.class);
      processCleanUpLogs.initialize(plantProcess);
      processCleanUpLogs.run();
      break;

    case 83:
      Main.getBean(HTSFinancialStockTransactionProcessing.class).runCollectProcess(plantProcess);
      break;

    case 84:
      Main.getBean(HTSFinancialStockTransactionProcessing.class).runExportProcess(plantProcess);
      break;

    case 85:
      BusinessUnit firstBUSettle = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      pdBusinessUnit.loadInfo(firstBUSettle);

      Session dummySessionSettle = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySessionSettle);
        dummySessionSettle.setBusinessUnit(firstBUSettle);
        dummySessionSettle.getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
        SettleWebCatalogRoutesProcessing settleWebCatalogRoutesProcessing = Main.getBean(SettleWebCatalogRoutesProcessing.class);
        settleWebCatalogRoutesProcessing.runProcess(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }

      break;

    case 86:
      ProcessCleanUpWearers processCleanUpWearers = Main.getBean(ProcessCleanUpWearers.class);
      processCleanUpWearers.initialize(plantProcess);
      processCleanUpWearers.run();
      break;
    case 87:
      // Process 87 makes sure a log job exists even when logging was disabled or creation failed
      // above, creating one for workstation -1. Its ID becomes this method's return value, the
      // only case where that value is not -1.
      if (plantProcess.getAbsLogProcessJob() == null) {
        LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
        ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(null);
        contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
        contextAbsLogprocess.setPlantProcessID(plantProcess.getID());
        contextAbsLogprocess.setWorkstationID(-1);
        absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
        plantProcess.setAbsLogProcessJob(absLogProcessJob);
      }
      BusinessIntelligenceProcessing businessIntelligenceProcessing = Main.getBean(BusinessIntelligenceProcessing.class);
      businessIntelligenceProcessing.runRevenueGrowthProcess(plantProcess);
      if (plantProcess != null) {
        absLogProcessJob_id = plantProcess.getAbsLogProcessJob().getID();
      }

      break;

    case 90:
      // Process 90 runs the scheduled script as phase 2 and records the script text, reference and
      // comment. On failure status 5 is set only on the object and the exception propagates out of
      // this method, so the post-script and final status are not reached here.
      if (plantProcess.getScheduledScript() != null && plantProcess.getScheduledScript().isActive()) {
        DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
        databaseScriptExecution.setResult(0);
        String errMsg = ""; //$NON-NLS-1$

        try {
          Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 2);
        } catch (Exception e) {
          databaseScriptExecution.setResult(1);
          errMsg = e.getMessage();
        }

        databaseScriptExecution.setDatabaseScript(plantProcess.getScheduledScript());
        databaseScriptExecution.setTimestamp(lastRun);
        databaseScriptExecution.setScript(plantProcess.getScheduledScript().getScript());
        databaseScriptExecution.setReference(reference);
        databaseScriptExecution.setComment(comment);
        pdDatabaseScriptExecution.create(databaseScriptExecution);

        if (databaseScriptExecution.getResult() == 1) {
          plantProcess.setStatus(5);
          throw new ServerArchipelException(errMsg);
        }
      }
      break;
    case 91:
      sqProcess.runExportInvoicesToEtra(plantProcess);

      break;
    case 92:
      // Processes 92 and 93 call the same database routine with import true or false; any non-zero
      // return code is raised as an exception carrying that value.
      int imResult = processWmuWebSales(true, plantProcess.getID());

      if (imResult != 0) {
        throw new ServerArchipelException("Returned value " + imResult);
      }
      break;

    case 93:
      int exResult = processWmuWebSales(false, plantProcess.getID());

      if (exResult != 0) {
        throw new ServerArchipelException("Returned value " + exResult);
      }
      break;

    case 94:
      ProcessExportToItella processExportToItella = Main.getBean(ProcessExportToItella.class);
      processExportToItella.initialize(plantProcess);
      processExportToItella.run();
      break;

    case 95:

      ProcessCleanUpHistInvData processCleanUpHistInvData = Main.getBean(ProcessCleanUpHistInvData.class);
      processCleanUpHistInvData.initialize(plantProcess);
      processCleanUpHistInvData.run();


      break;

    case 96:
      Main.getBean(ProcessImportLctTransactions.class).run(plantProcess);
      break;

    case 97:

      // A non-zero result from the purge routine is treated as failure; details are only in the
      // log written by the routine.
      int purgeResult = genericPurge(plantProcess.getPlant().getID(), plantProcess.getID());
      if (purgeResult != 0) {
        throw new ServerArchipelException("Error running generic purge! Check logfile...");
      }
      break;

    case 98:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);

      // If the credit card settings do not fit, the status set by the check is stored, the
      // app-server claim is cleared and the method returns.
      if (!checkCreditCardSettings(plantProcess)) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }

      // Process 98 exports and 99 imports, both through the same bean, after the credit card
      // gateway check accepted the process.
      ProcessCreditCardTransactionOrbital processCreditCardTransactionOrbital = Main
          .getBean(ProcessCreditCardTransactionOrbital.class);
      processCreditCardTransactionOrbital.exportTransactions(plantProcess);
      break;

    case 99:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);

      if (!checkCreditCardSettings(plantProcess)) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }

      ProcessCreditCardTransactionOrbital importCreditCardTransactionOrbital = Main
          .getBean(ProcessCreditCardTransactionOrbital.class);
      importCreditCardTransactionOrbital.importTransactions(plantProcess);
      break;

    case 100:
    case 101:
      SendReportsByEmail sendReportsByEmail = null;

      // The inner switch repeats col only to choose the bean: 100 sends delivery notes with
      // grouping enabled, and 101 first fills the plant and business unit when the session has
      // none; the default branch is not reachable from the outer case labels.
      switch (col) {
      case 100:
        sendReportsByEmail = Main.getBean(SendDeliveryNotesByEmail.class);

        sendReportsByEmail.setGrouppingUsed(true);
        break;

      case 101:
        if (getSession().getCurrentBusinessUnit() == null) {
          loadPlantAndBuInfoIntoCurrentSession(plantProcess);
        }

        sendReportsByEmail = Main.getBean(SendConsignmentNotesByEmail.class);

        break;

      default:
        sendReportsByEmail = null;
        break;
      }

      if (sendReportsByEmail != null) {

        // Status 6 or 3 after sending releases the processing server and returns early, like the
        // other mail branches.
        sendReportsByEmail.sendReportsByEmail(plantProcess, plantProcess.getAbsLogProcessJob());
        if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
          plantProcess.setProcessedByAppSrv(null);
          pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
          return absLogProcessJob_id;
        }
      }
      break;
    case 102:
      ProcessInactivateCustomerDeliverySchemes processInactive = Main.getBean(ProcessInactivateCustomerDeliverySchemes.class);
      processInactive.run(plantProcess);
      break;

    case 103:
      Session dummySession103 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession103);

        ProcessPrintPickOrders processPrintPickOrders = Main.getBean(ProcessPrintPickOrders.class);
        processPrintPickOrders.initialize(plantProcess);
        processPrintPickOrders.run();
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 104:

      // A non-zero result from the loss calculation is raised as an exception carrying the
      // returned value.
      int lossResult = processLossForPoolItems(plantProcess.getID());
      if (lossResult != 0) {
        throw new ServerArchipelException("Returned value " + lossResult);
      }
      break;

    case 105:
      Session dummySession105 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession105);

        // The statement generator branches differ only in the calls: 105 generates finance
        // charges, 106 prints and exports statements, 114 does both, and 147 generates charges and
        // then generateStatements.
        StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
        statementGeneratorProcess.initialize(plantProcess);
        statementGeneratorProcess.generateFinanceCharges();
      } finally {

        AppServer.endNestedSession();
      }

      break;
    case 106:
      Session dummySession106 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession106);

        StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
        statementGeneratorProcess.initialize(plantProcess);
        statementGeneratorProcess.generatePrintAndExportStatements(106);
      } finally {
        AppServer.endNestedSession();
      }

      break;
    case 107:
      Session dummySession107 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession107);
        // Processes 107, 109, 110, 111 and 112 run a data-access routine inside a nested dummy
        // session for the plant and end the session in finally even when the routine fails.
        pdPlantProcess.processExportInvoicesToGP(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 108:
      Session dummySession114 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession114);
        ProcessExportInvoicesToPDF processExportInvoicesToPDF = Main.getBean(ProcessExportInvoicesToPDF.class);
        processExportInvoicesToPDF.initialize(plantProcess);
        processExportInvoicesToPDF.run();
      } finally {
        AppServer.endNestedSession();
      }

      break;
    case 109:
      Session dummySession109 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession109);
        pdPlantProcess.processImportCustomersOnHoldFromGP(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }

      break;
    case 110:
      Session dummySession110 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession110);

        pdPlantProcess.processImportSalesItemCostFromGP(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 111:
      Session dummySession111 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession111);

        pdPlantProcess.processImportDirectSalesItemFromGP(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 112:
      Session dummySession112 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession112);
        pdPlantProcess.processExportDispatchedSalesItemToGP(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 113:
      Session dummySession113 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession113);
        ProcessExportInvoicesSMG processExportInvoicesSMG = Main.getBean(ProcessExportInvoicesSMG.class);
        processExportInvoicesSMG.initialize(plantProcess);
        processExportInvoicesSMG.exportInvoices();
      } finally {
        AppServer.endNestedSession();
      }
      // Status 6 or 3 after the invoice export releases the processing server and returns early.
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 114:
      Session dummySession114b = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession114b);
        StatementGeneratorProcess proc = Main.getBean(StatementGeneratorProcess.class);
        proc.initialize(plantProcess);
        proc.generateFinanceCharges();
        proc.generatePrintAndExportStatements(114);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 115:
      Session dummySession115 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession115);
        // This bean receives the plant process through a setter instead of initialize, and then
        // runs its scheduled process inside the nested session.
        ProcessEmailPOD processEmailPOD = Main.getBean(ProcessEmailPOD.class);
        processEmailPOD.setPlantProcess(plantProcess);
        processEmailPOD.runScheduledProcess();
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 116:
      processFillSizeRatio(plantProcess.getPlant().getID(), plantProcess.getID());
      break;

    case 117:
      Session dummySession116 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession116);

        Main.getBean(ProcessSaperionPDFArchiving.class).doExport(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 118:
      processUpdateDeliveryVariationsLLG(plantProcess.getID());
      break;

    case 119:
      processScrutiny(plantProcess.getPlant().getID(), plantProcess.getID());
      break;

    case 120:
      processDetermineSlowFastMovers(plantProcess.getID());
      break;

    case 121:
      Session dummySession119 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession119);
        // The nested dummy session is needed because processCompleteWeighingTickets reads plant
        // departments and processes each ticket through the delivery service in a session context.
        processCompleteWeighingTickets(plantProcess.getPlant());
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 122:
      processAddORDVToExistingPN(plantProcess.getPlant().getID());
      break;

    case 123:
      processAutoCompleteCleanroomCharges(plantProcess);
      break;

    case 125:
      processImportContractPurchaseOrder();
      break;

    case 126:
      processDeliveredQuantitiesPlannedData(plantProcess.getPlant().getID(), plantProcess.getID(), plantProcess.getSystemUserID());
      break;

    case 127:
      processRecalculateNormStockLevels(plantProcess);
      break;

    case 128:
      processRecalculateStandardDeliveries(plantProcess);
      break;

    case 129:
      processFillWeightBasedDeliveryHistory(plantProcess.getPlant().getID(), plantProcess.getSystemUserID(),
          plantProcess.getID());
      break;

    case 130:
      processSendContainerUsageReportByEmail(plantProcess);
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 131:
      processImportPERLStockCounts(plantProcess.getPlant().getID());
      break;

    case 132:
      processDeliveryEfficiencyCheck(plantProcess.getPlant().getID());
      break;

    case 133:
      processChargeToProductWeekly(plantProcess);
      break;

    case 134:
      processChargeToProductDaily(plantProcess);
      break;

    case 135:
      processCloseRemitBatchPortal();
      break;

    case 136:
      pdPlantProcess.processFillProdProcBufferSnapshot(plantProcess);
      break;

    case 137:
      Session dummySessionSettleSubcontractorRoutes = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      // Unlike most branches, the business unit is set on the dummy session before it becomes the
      // nested session; the final status step treats process 137 like 98 and 99.
      BusinessUnit firstBUSettleSubcontractorRoutes = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess
          .getPlant().getID());
      dummySessionSettleSubcontractorRoutes.setBusinessUnit(firstBUSettleSubcontractorRoutes);
      try {
        AppServer.startNestedSession(dummySessionSettleSubcontractorRoutes);
        SettleSubcontractorRoutesProcessing settleSubcontractorRoutesProcessing = Main
            .getBean(SettleSubcontractorRoutesProcessing.class);
        settleSubcontractorRoutesProcessing.runProcess(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 139:
      processFillDeliveryAverage(plantProcess);
      break;

    case 140:
      processCreateResidentialInscan(plantProcess);
      break;
    case 141:
      procesCalculateChippingRateStandardFormula(plantProcess);
      break;
    case 142:
      procesCalculateChippingRateDeviatingFormula(plantProcess);
      break;
    case 143:
      processAutomaticRenewalFOCA(plantProcess);
      break;
    case 144:
      // Process 144 calls the bean's plant-process entry point, unlike sendEmail above, which
      // passes plant, files and document type.
      Main.getBean(SendDocumentsByEmail.class).sendEmail(plantProcess);
      break;

    case 145:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);

      // Process 145 passes the same gateway check as 98 and 99; the check rejects it when
      // CREDITCARDGATEWAY is 0.
      if (!checkCreditCardSettings(plantProcess)) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }

      ProcessCreditCardTransactionUSAEPay processCreditCardTransactionUSAEPay = Main
          .getBean(ProcessCreditCardTransactionUSAEPay.class);

      processCreditCardTransactionUSAEPay.processCreditCardTransactions(plantProcess);

      break;

    case 146:
      pdPlantProcess.load(plantProcess);
      Main.getBean(HungarianTaxExport.class).doProcessForScheduler(plantProcess);
      break;

    case 147:
      Session dummySession138 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession138);
        StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
        statementGeneratorProcess.initialize(plantProcess);
        statementGeneratorProcess.generateFinanceCharges();
        statementGeneratorProcess.generateStatements(147);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 148:
      pdPlantProcess.processGenerateDeliveryLot(plantProcess);
      break;

    case 149:
      Main.getBean(ProcessFillRouteStatusControl.class).callFillRouteStatusConctrol(plantProcess);
      break;
    case 150:
      pdPlantProcess.load(plantProcess);
      Main.getBean(HungarianTaxExportXML.class).exportInvoicesByScheduler(plantProcess);

      break;

    case 151:

      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess, Main.getBean(MarkItemsLostPerBU.class));

      break;
    case 152:

      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess, Main.getBean(FindItemsLostPerBU.class));
      break;

    case 153:

      markContactsAsClosed(plantProcess);

      break;

    case 154:

      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess, Main.getBean(ExportToGalaxie.class));
      break;

    case 155:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);

      // The plant and business unit are loaded into the session first because the running-instance
      // check works on the current plant; the transactions are only created when no other instance
      // of 155 is active and started there.
      if (!pdPlantProcess.isProcessActiveAndStartedForCurrentPlant(155)) {
        ProcessCreateCreditCardTransactions processCreditCardTransaction = Main.getBean(ProcessCreateCreditCardTransactions.class);
        processCreditCardTransaction.doProcess(plantProcess);
      }

      // Only status 3 triggers the early return here; any other status continues to the
      // post-script and the success status.
      if (plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 156:

      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess, Main.getBean(ProcessCleanUpLostItemsFlags.class));
      break;

    case 157:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      if (!pdPlantProcess.isProcessActiveAndStartedForCurrentPlant(157)) {
        // The factory chooses the credit card transaction implementation; like 155, the body is
        // skipped while another instance of 157 is active for the plant.
        ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().processCreditCardTransactions(
            plantProcess);
      }

      if (plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }

      break;

    case 158:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      Main.getBean(ProcessRefreshCreditCardTokens.class).execute(plantProcess);
      break;

    case 159:
      Main.getBean(WorkOrderReplenismentProcessing.class).generateWorkOrderReplenishment(plantProcess);
      break;

    case 160:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      if (!pdPlantProcess.isProcessActiveAndStartedForCurrentPlant(160)) {
        // Same guarded pattern as 155 and 157, here running the tax response import through the
        // logging runner.
        Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
            Main.getBean(ProcessImportVertexBCITaxResponse.class));
      }

      if (plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }

      break;

    case 161:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      // Processes 161, 168, 170 to 173, 175 and 176 load the plant, business unit and, when
      // missing, the first workstation of the plant into the session before running a bean through
      // the logging runner; each then returns early on its own set of statuses.
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessAutomaticSettlement.class)
          );
      if (plantProcess.getStatus() == 6) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 163:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessBillingMethod6Recalculation.class)
          );
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;
    case 164:
      Main.getBean(ProcessAutoSoilRecalculation.class).doProcess(plantProcess);
      break;

    case 168:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessGenerateGarmentDeliveryNotes.class)
          );
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 170:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessCleanUpNegativeDeliveryVariations.class)
          );
      if (plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 171:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessGenerateRouteControls.class));

      if (plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 172:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessTeleserviceImportContact.class));
      if (plantProcess.getStatus() == 6) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 173:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessTeleserviceExport.class));
      if (plantProcess.getStatus() == 6) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 175:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessCreatePutUpDocs.class));
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 176:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessCreateDeliveryDocs.class));
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    // Processes 998 and 999 create a dummy session and set its business unit, but do not start it
    // nested; the system user ID is taken from the current session's user profile.
    case 998:
      Session dummySession148 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      BusinessUnit firstBU148 = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      dummySession148.setBusinessUnit(firstBU148);
      ProcessUSPSImportExport processUSPSImportExport = Main.getBean(ProcessUSPSImportExport.class);
      processUSPSImportExport
          .callImportContractPOProcedure(plantProcess, getSession().getSysUserProfile().getID());
      break;

    case 999:
      Session dummySession149 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      BusinessUnit firstBU149 = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      dummySession149.setBusinessUnit(firstBU149);
      ProcessUSPSImportExport processUSPSImportExport1 = Main.getBean(ProcessUSPSImportExport.class);
      processUSPSImportExport1.callImportFedStripPOProcedure(plantProcess, getSession().getSysUserProfile().getID());
      break;

    default:
      break;
    }

    // Processes 86, 127 and 128 are checked only after the switch: a status of 6 or 3 set by their
    // body releases the server and returns before the post-script.
    if (col == 127 || col == 128 || col == 86) {
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
    }

    if (plantProcess.getPostScript() != null && plantProcess.getPostScript().isActive()) {
      // The post-script runs as phase 3 and is recorded like the pre-script; a failure stores
      // status 5 and returns, so the success status is never written.
      DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
      databaseScriptExecution.setResult(0);

      try {
        Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 3);
      } catch (Exception e) {
        databaseScriptExecution.setResult(1);
      }

      databaseScriptExecution.setDatabaseScript(plantProcess.getPostScript());
      databaseScriptExecution.setTimestamp(lastRun);

      pdDatabaseScriptExecution.create(databaseScriptExecution);

      // set status of plant process
      if (databaseScriptExecution.getResult() == 1) {
        plantProcess.setStatus(5);
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
    }

    // Final status: process 74 only gets the success status when it was claimed, processes 98, 99
    // and 137 roll back instead when their body left status 3, and every other process gets the
    // success status, which commits.
    if (col == 74) {
      if (cleanUpdeliveryScans > 0) {
        putStatusRUN_SUCCESSFULLY(plantProcess);
      }

    } else {
      if (col == 98
          || col == 99 || col == 137) {
        if (plantProcess.getStatus() == 3) {
          Transaction.rollback();
        } else {
          putStatusRUN_SUCCESSFULLY(plantProcess);
        }
      } else {
        putStatusRUN_SUCCESSFULLY(plantProcess);
      }
    }

    // Stores the plant process once more after the status step; in the rollback branch this is the
    // only store of its state in this method.
    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());


    return absLogProcessJob_id;
  }

	/**
	 * Only acts when the session has no workstation or one with ID 0; it then loads the
	 * workstation for the plant's first workstation code and puts it into the session.
	 */
	private void loadFirstWorkstationCode(long plantID) throws ServerArchipelException {
		if ((getSession().getWorkstation() == null) || (getSession().getWorkstation().getID() == 0)) {
			String workstationCode = pdWorkstation.getFirstWorkstationCode(plantID);
			Workstation dummyWorkstationDW = (Workstation) pdWorkstation.getWorkstation(workstationCode);
			getSession().setWorkstation(dummyWorkstationDW);
		}
	}

	/**
	 * Unlike the inline session setup of other branches, this replaces the session's business unit
	 * unconditionally with the fully loaded first business unit of the plant and links it to the
	 * plant process's plant.
	 */
	private void loadPlantAndBuInfoIntoCurrentSession(PlantProcess plantProcess) throws ServerArchipelException {
		// Always takes the first business unit of the plant
		pdPlantProcess.load(plantProcess);
		BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
		pdBusinessUnit.loadInfo(bu);
		getSession().setBusinessUnit(bu);
		getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
	}

	/**
	 * This method checks if the CreditCardGateway setting fits the credit card
	 * import processes. When the setting does not fit, the process is marked
	 * and cannot be executed.
	 * 
	 * @param plantprocess
	 * @return boolean True for no errors, False when the setting is not valid
	 *         for this process
	 */
	public boolean checkCreditCardSettings(PlantProcess plantprocess) throws ServerArchipelException {
		// Rejects process 98 or 99 when CREDITCARDGATEWAY is 1, and process 145 when it is 0;
		// every other combination returns true. For example, process 99 with gateway 0 passes,
		// process 145 with gateway 1 passes.
		int creditCardGateway = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(),
				"CREDITCARDGATEWAY");
		long processId = plantprocess.getProcess().getID();
		final ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res", getSession().getLocale());
		if ((((processId == 99L) || (processId == 98L)) && (creditCardGateway == 1)) || (processId == 145L && creditCardGateway == 0)) {
			ScheduledProcessLogFile	logProcessing = null;
			long absLogProcessJobID = -1;
			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());

			// The log job ID is only used when log destination is set and is not 1; otherwise -1
			// makes the log file handle output without a database job.
			if (settingLogDestination > -1 && settingLogDestination != 1)
			{
				AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
				if (absLogProcessJob != null)
				{
					absLogProcessJobID = absLogProcessJob.getID();
				}
			}
			logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
					ABSStringUtils.getTimestampToString(plantprocess.getLastRun()), null, 0, absLogProcessJobID,
					settingLogDestination);
			// One localized message is written at level 3 and status 3 is set on the object only;
			// the caller stores it before returning.
			logProcessing.addMessageLinePlusNewLine(res.getString("msgInvalidCreditCardSetting"), 3);
			plantprocess.setStatus(3);
			return false;
		}

		return true;
	}

	private void processAutomaticRenewalFOCA(PlantProcess plantprocess) throws ServerArchipelException {
		// The renewal only runs when either module is licensed, FREEOFCHARGEINCPLPERDATE is true,
		// FREEOFCHARGECPL is exactly 2 and OVERUSECONTRACTRENEWAL is not 0. With a renewal setting
		// of 0 the method returns silently, and the setting value itself is handed to
		// renewContract.
		boolean hasModule = AppServer.getInstance().hasModule(ABSModules.WISBASIS)
				|| AppServer.getInstance().hasModule(ABSModules.BKLBASIS);

		boolean freeOfChargeInCplPerDate = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(),
				"FREEOFCHARGEINCPLPERDATE");

		int freeOfChargeCpl = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "FREEOFCHARGECPL");

		int overuseContractRenewal = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(),
				"OVERUSECONTRACTRENEWAL");

		boolean isProcessAvailable = (hasModule && freeOfChargeInCplPerDate) && (freeOfChargeCpl == 2
				&& overuseContractRenewal != 0);

		if (!isProcessAvailable) {
			return;
		}

		ProcessAutomaticRenewalFOCA process = Main.getBean(ProcessAutomaticRenewalFOCA.class);

		process.renewContract(plantprocess, overuseContractRenewal);
	}

	/**
	 * One DTO is reused for every business unit of the plant; each unit is linked to the plant,
	 * put into the session and into the DTO before its customers are generated, so the session
	 * ends with the last unit. No business units means no forecast at all.
	 */
	public void generateTurnoverForecast(Plant plant, int year, int fromWeekNo, int toWeekNo, boolean skip)
			throws ServerArchipelException {
		InvoiceGeneratorTurnoverForecast invoiceGeneratorTurnoverForecast = Main.getBean(InvoiceGeneratorTurnoverForecast.class);
		InvoiceParametersForTurnoverDTO invoiceParamForTurnoverDTO = new InvoiceParametersForTurnoverDTO();
		invoiceParamForTurnoverDTO.setYear(year);
		invoiceParamForTurnoverDTO.setFromWeekNo(fromWeekNo);
		invoiceParamForTurnoverDTO.setToWeekNo(toWeekNo);
		invoiceParamForTurnoverDTO.setSkip(skip);
		invoiceParamForTurnoverDTO.setBusinessUnit(getSession().getCurrentBusinessUnit());
		invoiceParamForTurnoverDTO.setForecastDate(new Date(System.currentTimeMillis()));
		invoiceParamForTurnoverDTO.setProcessingFileName("GenerateTurnoverForecast");

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plantID", SelectionCriteria.EQUAL, Long.valueOf(plant.getID()), 9);

		ArrayList businessUnits = this.pdBusinessUnit.getCollection(sc);
		if ((businessUnits == null) || (businessUnits.isEmpty())) {
			return;
		}
		Iterator it = businessUnits.iterator();
		while (it.hasNext()) {
			BusinessUnit bu = (BusinessUnit) it.next();
			bu.setPlant(plant);
			getSession().setBusinessUnit(bu);
			invoiceParamForTurnoverDTO.setBusinessUnit(bu);
			new ProxyCallbackProgressListener(null);
			// The customer range 0 to 999999999999 with -1 as first argument asks for all
			// customers to invoice for the unit; the boolean and null arguments are passed as
			// given.
			ArrayList customers = this.pdCustomer.getCustomersToInvoice(-1L, 0L, 999999999999L, false, false, null,
					bu, false);
			invoiceGeneratorTurnoverForecast.doGenerate(customers, invoiceParamForTurnoverDTO);
		}
	}
	
	private void procesCalculateChippingRateDeviatingFormula(PlantProcess plantprocess)
			throws ServerArchipelException {
		
		ProcessChippingRate processChippingRate = Main.getBean(ProcessChippingRate.class);
		// Formula 2 for process 142; the standard formula in the method below uses 1, and both go
		// through the same chipping rate bean.
		processChippingRate.calculateChippingPercentage(plantprocess, 2);
		
	}

	private void procesCalculateChippingRateStandardFormula(PlantProcess plantprocess) throws ServerArchipelException {
		
		ProcessChippingRate processChippingRate = Main.getBean(ProcessChippingRate.class);
		processChippingRate.calculateChippingPercentage(plantprocess, 1);
		
	}

	private int processLossForPoolItems(long plantProcessId) throws SQLException {

		// Returns the database routine's code unchanged; process 104 treats any non-zero value as
		// failure.
		return pdInvoiceHeader.processLossForPoolItems(plantProcessId);

	}
	
	private int processWmuWebSales(boolean isImportProcess, long plantProcessId) throws SQLException 
	{

		// isImportProcess selects the direction of the same routine; processes 92 and 93 raise an
		// exception for a non-zero result.
		return pdInvoiceHeader.processWmuWebSales(isImportProcess, plantProcessId);
	}
	
	private int genericPurge(long plantId, long plantProcessId) throws ServerArchipelException
	{

		// Returns the purge routine's code; process 97 treats any non-zero value as failure.
		return pdInvoiceHeader.genericPurge(plantId, plantProcessId);
	}

	public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException {
		// Null or empty input returns -1 without touching the database; a failure is also reported
		// as -1 when the exception handler returns instead of throwing.
		if (reportParams == null || reportParams.isEmpty()) {
			return -1;
		}

		try {
			return pdReportParam.createReportParams(reportParams);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	public void updateCDNResidentialPrinterQueueRecord(long uiID, long clientDeliveryNoteID)
			throws ServerArchipelException {
		// Links an existing residential print-queue row for the unique item to the client delivery
		// note.
		pdPrintQueueResidentialItem.updateClientDeliveryNote(uiID, clientDeliveryNoteID);
	}

	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice,
			boolean userSaysToChargePatching) throws ServerArchipelException {
		// Overload chain: the station comes from the session, patching defaults to false and
		// fromWebApp to false in the overloads below.
		return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity,
				isReprint, userSaysToInvoice, userSaysToChargePatching, getSession().getWorkstationCode());
	}

	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice)
			throws ServerArchipelException {
		return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity,
				isReprint, userSaysToInvoice, getSession().getWorkstationCode());
	}

	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice,
                                                                         String stationNumber) throws ServerArchipelException {
		return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity,
				isReprint, userSaysToInvoice, false, stationNumber);
	}

	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice,
			boolean userSaysToChargePatching, String stationNumber) throws ServerArchipelException {
		return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity,
				isReprint, userSaysToInvoice, userSaysToChargePatching, stationNumber, false);
	}

	/**
	 * Creates a residential print-queue row: loads client, customer and residential settings,
	 * locks the client for update, works out whether the label is chargeable and whether a
	 * free-of-charge label is used up, persists the row, then prints or renders it.
	 */
	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice,
			boolean userSaysToChargePatching, String stationNumber, boolean fromWebApp) throws ServerArchipelException {
		int chargeResidentialLabels;
		// A failed read of CHARGERESIDENTIALLABELS is logged only and falls back to 1, the rule
		// that uses a free label when one is available and charges otherwise.
		try {
			chargeResidentialLabels = AppServer.getIntSettingValue("CHARGERESIDENTIALLABELS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
			chargeResidentialLabels = 1;
		}
		// The setting is read first, so a null item still reads it but creates nothing and returns
		// null.
		if (po == null) {
			return null;
		}

		UniqueResidentialItem uri = (UniqueResidentialItem) po;

		Client client = this.pdClient.getClientByID(uri.getClient().getID());
		this.pdClient.loadDetails(client);

		this.pdCustomer.loadInfo(client.getCustomer());

		// The client is locked through lockAndGetUpdateInfo before its free-of-charge counter is
		// read and possibly decremented and stored below.
		this.pdClient.lockAndGetUpdateInfo(client);
		CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
		this.pdCustomerResidentialSettings.load(crs);

		client.getCustomer().setCustomerResidentialSettings(crs);

		Product product = null;

		if ((uri instanceof UniqueResidentialItemProduct)) {
			product = ((UniqueResidentialItemProduct) uri).getProduct();
		}

		// The business unit stored on the record comes from PWBMgr for the customer and product;
		// product is only known for the product subtype and stays null otherwise.
		BusinessUnit businessUnitForPrintCalculated = Main.getBean(PWBMgr.class).calculateBusinessUnitForPrintingLabels(client.getCustomer(), product);

		BusinessUnit invoicedBU = null;
		long invoicedBU_ID = -1;
		// A customer-specific invoiced business unit wins when one is found (ID above -1);
		// otherwise the session's current business unit is used.
		invoicedBU_ID = this.pdCustomerActivities.getInvoicedBUForPrintQueueResidentialLabels(
				client.getCustomer().getID(), getSession().getCurrentBusinessUnit().getID());
		if (invoicedBU_ID > -1) {
			invoicedBU = new BusinessUnit(invoicedBU_ID);
		} else {
			invoicedBU = getSession().getCurrentBusinessUnit();
		}

		boolean chargeLabel = true;
		boolean decrFreeOfCharge = false;
		boolean existsFreeOfChargeLabels = false;
		boolean hasModuleFakt = AppServer.getInstance().hasModule(ABSModules.FAKT);

		if (hasModuleFakt) {
			if ((client != null) && (client.getBillingInfo() != null)) {
				existsFreeOfChargeLabels = client.getBillingInfo().getLabelsFreeOfCharge() > 0;
			}
			// Charging rules per setting value. Example: setting 3, not a reprint, two free labels
			// left, userSaysToInvoice false gives decrement true and charge false, so the counter
			// drops from 2 to 1. Setting 5 with a reprint gives neither. Values outside 0 to 5
			// keep the defaults: charge true, no decrement.
			switch (chargeResidentialLabels) {
			case 0:
				decrFreeOfCharge = false;
				chargeLabel = false;
				break;
			case 1:
				decrFreeOfCharge = existsFreeOfChargeLabels;
				chargeLabel = !existsFreeOfChargeLabels;
				break;
			case 2:
				decrFreeOfCharge = false;
				chargeLabel = isReprint;
				break;
			case 3:
				decrFreeOfCharge = (!isReprint) && (existsFreeOfChargeLabels);
				chargeLabel = (isReprint) || ((!existsFreeOfChargeLabels) && (userSaysToInvoice));
				break;
			case 4:
				decrFreeOfCharge = (!isReprint) && (existsFreeOfChargeLabels);
				chargeLabel = (!isReprint) && (!existsFreeOfChargeLabels);
				break;
			case 5:
				decrFreeOfCharge = (!isReprint) && (existsFreeOfChargeLabels);
				chargeLabel = (!isReprint) && (!existsFreeOfChargeLabels) && (userSaysToInvoice);
			}

			// The counter is decremented by one and stored at once, even when fromWebApp later
			// forces the label to be non-chargeable.
			if (decrFreeOfCharge) {
				client.getBillingInfo().setLabelsFreeOfCharge(client.getBillingInfo().getLabelsFreeOfCharge() - 1);
				this.pdClient.store(client);
			}
		}
		// Web requests are never charged, whatever the setting decided; a free-label decrement
		// made above still stands.
		if (fromWebApp) {
			chargeLabel = false;
		}

		PrintQueueResidentialItem printQueue = new PrintQueueResidentialItem();
		LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
		this.pdLabelPrinter.load(labelPrinter);
		printQueue.setLabelPrinter(labelPrinter);

		printQueue.setCreationDate(new Timestamp(System.currentTimeMillis()));

		LabelLayout labelLayout = new LabelLayout(labelLayoutID);
		this.pdLabelLayout.loadInfo(labelLayout);
		printQueue.setLabelLayout(labelLayout);

		printQueue.setProcessed(false);
		printQueue.setUniqueResidentialItem(uri);
		printQueue.setClient(client);
		printQueue.setStationNumber(stationNumber);
		printQueue.setQuantity(quantity);
		printQueue.setBusinessUnit(businessUnitForPrintCalculated);
		printQueue.setInvoicedBusinessUnit(invoicedBU);
		printQueue.setInvoiceLine(null);
		printQueue.setPrice(null);
		printQueue.setAmount(0.0D);
		printQueue.setClientDeliveryNoteID(clientDeliveryNoteID);
		// The label is only chargeable with the FAKT module licensed; without it chargeLabel keeps
		// its default but has no effect.
		printQueue.setChargeable(hasModuleFakt && chargeLabel);
		printQueue.setPreprinted(uri instanceof UniqueResidentialItemProduct);
		// Patching is stored as 1 or 0 from the caller's flag; price, amount and invoice line
		// start empty.
		printQueue.setPatching(userSaysToChargePatching ? 1 : 0);

		printQueue.setID(this.pdPrintQueueResidentialItem.create(printQueue));

		// Residential printers with getGeneratePrintFile 1 or 2 get the rendered string; all
		// others print on the server without committing. The non-residential method above treats
		// only 1 this way.
		if ((labelPrinter.getGeneratePrintFile() == 1) || (labelPrinter.getGeneratePrintFile() == 2)) {
			StringBuilder sb = getLineToPrintLabel(printQueue);
			printQueue.setStringBuilderToPrint(sb);
		} else {
			Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, false);
		}

		return printQueue;
	}
	
	/**
	 * Export appendixes to pdf's and store files on disk
	 * 
	 * @param language
	 *            the language to be printed on the report
	 * @param copyNumber
	 *            appendixes of type 18 are skipped when greater than 0
	 * @return the total page count at index 0 and the list of exported files at index 1
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<?> exportInvoiceAppendixes(SendReportsFromServer sendReportsFromServer, InvoiceHeader ih, Language language,
			boolean filterOnCustomerLanguage, int copyNumber, String sysSettingWeighingUnit) {
		// Result list: index 0 holds the total page count as Integer, index 1 the list of exported
		// file names. Example: three appendixes with copyNumber 1, one of type 18 and two
		// exporting 2 and 3 pages, give [5, two files].
		ArrayList<Object> returnedData = new ArrayList<Object>(2);
		int totalPages = 0;
		ArrayList<String> allPdfFiles = new ArrayList<String>();

		ArrayList<InvoiceAppendix> appendixes = null;
		InvoiceAppendix invoiceAppendix = null;
		// A failed lookup is logged and treated as no appendixes, so the result is [0, empty list]
		// instead of an exception.
		try {
			appendixes = retrieveInvoiceAppendixes(ih.getID());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			appendixes = null;
		}
		if (appendixes != null && !appendixes.isEmpty()) {
			Iterator<InvoiceAppendix> itIa = appendixes.iterator();
			while (itIa.hasNext()) {
				invoiceAppendix = itIa.next();
				if (invoiceAppendix.getInvoiceAppendixType() == 18 && copyNumber > 0) {
					continue;
				}
				try {
					String aFileName = sendReportsFromServer.exportInvoiceAppendix(ih, invoiceAppendix, language, filterOnCustomerLanguage,
							ih.getDebtor().getNumber(), sysSettingWeighingUnit, null);
					// Blank or null file names are not counted; the page count is read from
					// sendReportsFromServer right after each export, so it reflects that export. A
					// failing appendix is logged and skipped.
					if (aFileName != null && !"".equalsIgnoreCase(aFileName.trim())) {
						int aPages = sendReportsFromServer.getPageCount();
						totalPages += aPages;
						allPdfFiles.add(aFileName);
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
		}
		returnedData.add(0, Integer.valueOf(totalPages));
		returnedData.add(1, allPdfFiles);

		return returnedData;
	}

	/**
	 * Retrieves the appendixes to print for an invoice
	 * 
	 * @param invoiceId
	 * @return the appendixes to print
	 * @throws ServerArchipelException
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<InvoiceAppendix> retrieveInvoiceAppendixes(long invoiceId) throws ServerArchipelException {
		ArrayList<InvoiceAppendix> cachedInvoiceAppendixes = null;
		SelectionCriteria sc = new SelectionCriteria();
		// Appendixes with report type 2 are excluded; the three boolean flags are passed to the
		// data layer as given.
		sc.addCondition("reporttype", SelectionCriteria.NOT_EQUAL, Integer.valueOf(2), 9);
		cachedInvoiceAppendixes = pdInvoiceHeader.getAppendixesToPrintForInvoiceWithSC(invoiceId, sc, true, false, false);
		return cachedInvoiceAppendixes;
	}

	/**
	 * Create invoicejob per businessunit that needs to be invoiced now
	 * 
	 * @param plantprocess
	 * @throws ServerArchipelException
	 */
	private void invoiceJob(PlantProcess plantprocess, BusinessUnit firstBU) throws ServerArchipelException {
		if (logger.isInfoEnabled()) {
			logger.info("Process InvoiceJob ");
		}
		// startTimestamp is shared by every invoice generator created in this run and by the
		// summary written at the end.
		Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
		ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res", getSession().getLocale());

		Date startDate = new Date(System.currentTimeMillis());
		boolean isCreateInvoice = false;
		String invoiceJobLogDir = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "INVOICEJOBLOGDIR");
		if (logger.isInfoEnabled()) {
			logger.info("invoiceJobLogDir = " + invoiceJobLogDir);
		}
		// store in test invoicejob yes or not?
		boolean settingStoreTestInvoiceJob = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(),
				"STORETESTINVINVOICEJOB");
		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
		long absLogProcessJobID = -1;
		if (settingLogDestination > -1 && settingLogDestination != 1) {
			// get logProcessJob if exist
			AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
		}

		// Log level 3 is passed here; the log job ID is only used when log destination is set and
		// not 1.
		ScheduledProcessLogFile logProcessInvoiceJob = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
				ABSStringUtils.getTimestampToString(plantprocess.getLastRun()), null, 3, absLogProcessJobID,
				settingLogDestination);
		try {
			// Only schedules due for today's date are fetched; the list is consumed as it is
			// processed.
			ArrayList<InvoiceJobSchedule> invoicejobSchedules = pdInvoiceJob.getInvoiceJobScheduleForProcess(startDate);

			ArrayList<InvoiceJobSchedule> invoicejobSchedules_copy = new ArrayList<InvoiceJobSchedule>();
			Hashtable<String, ArrayList<ScheduledProcessLogFile>> filesPerBU = new Hashtable<String, ArrayList<ScheduledProcessLogFile>>();
			String folder = "";
			boolean existSQProcess = false;
			boolean useOldSQ = false;

			int i = 0;

			logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgInvJob_processing"));
			logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgStartDateTime") + " " + DateFormat.getDateTimeInstance().format(startTimestamp));

			// The loop runs until every schedule is removed or an exception escapes. A schedule
			// whose SQ process still exists (and is not an old-style SQ run) gets status 6 and is
			// skipped; when all remaining schedules are waiting, the thread sleeps 300000 ms (five
			// minutes) and restarts at index 0.
			while (!invoicejobSchedules.isEmpty()) {
				InvoiceJobSchedule invoiceJobSchedule = invoicejobSchedules.get(i);
				InvoiceJob ij = new InvoiceJob(invoiceJobSchedule.getInvoiceJob().getID());
				pdInvoiceJobSchedule.load(invoiceJobSchedule);
				pdInvoiceJob.loadInfo(ij);
				// Old-style SQ means invoice type 3 with type run 0; for those the existing SQ
				// process does not block generation.
				useOldSQ = ij.getInvoiceType() == 3 && invoiceJobSchedule.getTypeRun() == 0;
				existSQProcess = pdPlantProcess.checkExistSQProcessForInvoiceJob(invoiceJobSchedule.getInvoiceJob(), useOldSQ);
				// as long as the SQ job was not released and the sq invoice is
				// about to be printed
				if (existSQProcess && !useOldSQ) {
					Main.getBean(ApplicationAccessServiceProcessor.class).updateStatusInvoiceJobSchedule(6L, invoiceJobSchedule.getID());
					i = i + 1;
					if (invoicejobSchedules.size() == i) {
						// all remaining schedules are waiting: pause before checking them again
						Thread.sleep(300000);
						i = 0;
					}
				} else {
					// Status 2 marks the schedule as being processed before its business units are
					// collected by invoice job ID.
					Main.getBean(ApplicationAccessServiceProcessor.class).updateStatusInvoiceJobSchedule(2L, invoiceJobSchedule.getID());
					// collect BusinessUnits for invoiceJob
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("invoiceJob", SelectionCriteria.EQUAL, Long.valueOf(invoiceJobSchedule.getInvoiceJob().getID()), 9);

					ArrayList<InvoiceJobBusinessUnit> invoiceJobBusinessUnits = pdInvoiceJobBusinessUnit.getCollection(sc);
					if (invoiceJobBusinessUnits != null && !invoiceJobBusinessUnits.isEmpty()) {
						pdInvoiceJob.loadDetails(ij);
						logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("titleInvoiceJob") + " " + ij.getCode()
								+ " "
								+ (invoiceJobSchedule.getTypeRun() != 0 ? res.getString("msgStep1") : res.getString("msgGenerate"))
								+ " " + res.getString("msgStartAt") + " "
								+ DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));

						invoiceJobSchedule.setInvoiceJob(ij);
						Iterator<InvoiceJobBusinessUnit> it = invoiceJobBusinessUnits.iterator();
						while (it.hasNext()) {
							InvoiceJobBusinessUnit ijbu = it.next();

							// Determine if this invoiceJob is activated for
							// this businessUnit today

							boolean processForBU = pdInvoiceJob.getInvoiceFrequencyID(ijbu.getBusinessUnit().getID()) != -999;
							if (!processForBU && invoiceJobSchedule.getInvoiceJob().getCluster() != null) {
								processForBU = pdInvoiceJob.getInvoiceFrequencyFromCluster(invoiceJobSchedule.getInvoiceJob().getCluster().getID()) != 0;
							}

							if (processForBU) {
								// Each business unit is generated inside its own nested dummy
								// session for its plant, ended in finally even when generation
								// fails.
								Session ds = AppServer.getInstance().createDummySession(ijbu.getBusinessUnit().getPlant());
								try {
									AppServer.startNestedSession(ds);
									ds.setBusinessUnit(ijbu.getBusinessUnit());

									InvoiceJobGenerator invoiceJobGenerator = Main.getBean(InvoiceJobGenerator.class);
									invoiceJobGenerator.setStartTimestamp(startTimestamp);

									isCreateInvoice = invoiceJobGenerator.generateInvoice(invoiceJobSchedule, ijbu, invoiceJobLogDir, absLogProcessJobID,
											settingStoreTestInvoiceJob);

									// store the created invoice reports in a
									// ScheduledProcessLogFile
									Hashtable<String, ArrayList<ScheduledProcessLogFile>> fbu = invoiceJobGenerator.getFilesPerBU();
									ArrayList<ScheduledProcessLogFile> files = null;
									// files are added to the list already collected for this key, so earlier jobs
									// for the same businessUnit keep their files
									if (filesPerBU.containsKey(ijbu.getEmailAddress() + "||" + ijbu.getID())) {
										files = filesPerBU.get(ijbu.getEmailAddress() + "||" + ijbu.getID());
									} else {
										files = new ArrayList<ScheduledProcessLogFile>();
									}
									if (fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()) != null) {
										files.addAll(fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()));
									}
									filesPerBU.put(ijbu.getEmailAddress() + "||" + ijbu.getID(), files);
									// Only the folder of the last generator that ran is kept and
									// handed to the summary generator below.
									folder = invoiceJobGenerator.getFolder();
								} finally {
									AppServer.endNestedSession();
								}
							}
						}
					}
					// Status 3 is set when the generation flag is true after the business unit
					// loop.
					if (isCreateInvoice) // invoices are created
					{
						Main.getBean(ApplicationAccessServiceProcessor.class).updateStatusInvoiceJobSchedule(3L, invoiceJobSchedule.getID());
					}
					// add into a copy arrayList it will be used for mails
					invoicejobSchedules_copy.add(invoiceJobSchedule);
					// remove the processed invoiceJobSchedule
					invoicejobSchedules.remove(invoiceJobSchedule);
					i = 0;
				}
				// Schedules with a type run other than 0 are committed one by one, so a later
				// failure does not undo them.
				if (invoiceJobSchedule.getTypeRun() != 0) {
					Transaction.commit();
				}
			}
			// used for email invoice
			Hashtable<InvoiceJob, List<InvoiceJobSchedule>> allInvoiceJobSchedForInvJob = new Hashtable<InvoiceJob, List<InvoiceJobSchedule>>();
			Iterator<InvoiceJobSchedule> iterInvoiceJobSched = invoicejobSchedules_copy.iterator();
			while (iterInvoiceJobSched.hasNext()) {
				InvoiceJobSchedule invoiceJobSched = iterInvoiceJobSched.next();
				// Schedules with type run 0 or 2 keep their status; all others get status 4 before
				// the summary.
				if (invoiceJobSched.getTypeRun() != 0 && invoiceJobSched.getTypeRun() != 2) {
					Main.getBean(ApplicationAccessServiceProcessor.class).updateStatusInvoiceJobSchedule(4L, invoiceJobSched.getID());
				}

				List<InvoiceJobSchedule> invJobSchedForInvJob = new ArrayList<InvoiceJobSchedule>();
				logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("titleInvoiceJob") + " " + invoiceJobSched.getInvoiceJob().getCode() + " " + res.getString("msgStep3")
						+ " " + res.getString("msgStartAt") + " "
						+ DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));
				long invjobID = invoiceJobSched.getInvoiceJob().getID();
				// Groups schedules per invoice job: the key scan finds a list already stored for
				// the same job ID, the schedule is appended, and the list is stored back under the
				// schedule's job.
				Enumeration<InvoiceJob> allInvJob = allInvoiceJobSchedForInvJob.keys();
				while (allInvJob.hasMoreElements()) {
					InvoiceJob invoiceJob = allInvJob.nextElement();
					if (invjobID == invoiceJob.getID()) {
						invJobSchedForInvJob = allInvoiceJobSchedForInvJob.get(invoiceJobSched.getInvoiceJob());
					}
				}

				invJobSchedForInvJob.add(invoiceJobSched);
				allInvoiceJobSchedForInvJob.put(invoiceJobSched.getInvoiceJob(), invJobSchedForInvJob);
				pdInvoiceJobSchedule.updateAfterGeneratingProcess(invoiceJobSched);
			}

			// The summary and closing run in a nested dummy session with the first business unit
			// of the process's plant, using the collected files, the last folder and the processed
			// schedules.
			Session ds = AppServer.getInstance().createDummySession(plantprocess.getPlant());
			try {
				AppServer.startNestedSession(ds);
				ds.setBusinessUnit(firstBU);

				InvoiceJobGenerator invoiceJobGenerator = Main.getBean(InvoiceJobGenerator.class);

				invoiceJobGenerator.writeSummary(startTimestamp, allInvoiceJobSchedForInvJob, invoiceJobLogDir, absLogProcessJobID);

				if (filesPerBU != null) {
					invoiceJobGenerator.setFilesPerBU(filesPerBU);
				}
				invoiceJobGenerator.setFolder(folder);
				// Log summary Invoice Job Schedules Processed and email log
				// file.
				invoiceJobGenerator.closeInvoiceJob(invoicejobSchedules_copy, logProcessInvoiceJob, settingStoreTestInvoiceJob);
			} finally {
				AppServer.endNestedSession();
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (logProcessInvoiceJob != null)
					logProcessInvoiceJob.end();
			} catch (Exception e2) {
				ExceptionHandlerServer.handle(e2, " ");
			}
		}
	}

	private void processImportContractPurchaseOrder() throws SQLException {
		// Delegates to the data layer; processes 125 and 135 below also call a single data-access
		// method each.
		pdPurchaseOrderHeader.processImportContractPurchaseOrder();
	}

	private void processCloseRemitBatchPortal() throws ServerArchipelException {
		pdRemitBatch.closeAllRemitBatchPortal();
	}

	private void processDeliveredQuantitiesPlannedData(long plantId, long plantProcessId, long systemUserId) throws SQLException {
		// Runs the database routine with plant, plant process and system user IDs; process 126 is
		// excluded from log job creation.
		pdDeliveryHistory.processDeliveredQuantitiesPlannedData(plantId, plantProcessId, systemUserId);
	}

	private void processRecalculateNormStockLevels(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
		pdDeliveryHistory.processRecalculateNormStockLevels(plantprocess);
	}

	private void processRecalculateStandardDeliveries(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
		pdDeliveryHistory.processRecalculateStandardDeliveries(plantprocess);
	}

	private void processFillSizeRatio(long plantId, long plantProcessId) throws SQLException {
		pdPlantProcess.processFillSizeRatio(plantId, plantProcessId);
	}

	private void processUpdateDeliveryVariationsLLG(long plantProcessId) throws SQLException {
		pdPlantProcess.processUpdateDeliveryDate(plantProcessId);
	}

	private void processScrutiny(long plantId, long plantProcessId) throws SQLException {
		pdPlantProcess.processScrutiny(plantId, plantProcessId);
	}

	private void processAddORDVToExistingPN(long plantId) throws SQLException {
		pdPlantProcess.processAddORDVToExistingPN(plantId);
	}

	private void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		pdPlantProcess.processAutoCompleteCleanroomCharges(plantProcess);
	}

	/**
	 * Creates a residential printer queue record for the web
	 */
	public PrintQueueResidentialItem createResidentialPrinterQueueRecordFromWeb(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID,
			int quantity, String stationNumber) throws ServerArchipelException {
		// Web variant: never a reprint, no user invoice choice, no patching, and fromWebApp true,
		// so the label is never chargeable, though a free label can still be used up under
		// settings 1, 3, 4 and 5.
		return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, false, false, false, stationNumber, true);
	}

	private void processDetermineSlowFastMovers(long plantProcessId) throws SQLException {
		pdPlantProcess.processDetermineSlowFastMovers(plantProcessId);
	}

	public void processCompleteWeighingTickets(Plant plant) throws ServerArchipelException {
		// Plant departments are loaded once when the plant has none; each ticket returned for
		// today is then processed in turn. Any exception ends the loop and goes to the handler, so
		// tickets after a failing one wait for the next run.
		try {
			if (ABSSystemUtils.isEmpty(plant.getAllPlantDepartments())) {
				plant.setAllPlantDepartments(genericLoadAll(plant.getID(), PlantDepartment.class));
			}
			List<WeighingTicket> weighingTicketsNotProcessed = pdWeighingTicket
					.getCollectionForCleanUpAndBlockForUpdate(new Date(System.currentTimeMillis()));
			for (WeighingTicket weighingTicket : weighingTicketsNotProcessed) {
				deliveryService.processWeighingTicketWithinTrans(weighingTicket);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

	}
	
	
	/**
	 * Upsert keyed by web user and page: an existing row only gets the new value, otherwise a new
	 * row is created; errors go to the handler.
	 */
	public void saveWebUserGridSettings(long webUserID, String page, String value) throws ServerArchipelException {
		try {
			WebUserGridSettings wugs = pdWebUserGridSettings.getByWebUserIDAndPage(webUserID, page);
			
			if (wugs != null) {
				wugs.setValue(value);
				pdWebUserGridSettings.store(wugs);
			}
			else {
				wugs = new WebUserGridSettings();
				wugs.setWebUser(new WEBUser(webUserID));
				wugs.setPage(page);
				wugs.setValue(value);
				pdWebUserGridSettings.create(wugs);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * Same upsert as above, keyed by web user, page and property, so one page can hold several
	 * stored search properties.
	 */
	public void saveWebUserSearchSettings(long webUserID, String page, String property, String value) throws ServerArchipelException {
		try {
			WebUserSearchSettings wugs = pdWebUserSearchSettings.getByWebUserIDPageAndProperty(webUserID, page, property);
			
			if (wugs != null) {
				wugs.setValue(value);
				pdWebUserSearchSettings.store(wugs);
			}
			else {
				wugs = new WebUserSearchSettings();
				wugs.setWebUser(new WEBUser(webUserID));
				wugs.setPage(page);
				wugs.setProperty(property);
				wugs.setValue(value);
				pdWebUserSearchSettings.create(wugs);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * Fills the weight based delivery history for the given plant.
	 * @param plantId
	 * @param systemUserID
	 * @param plantProcessId
	 * @throws SQLException
	 */
	private void processFillWeightBasedDeliveryHistory(long plantId, long systemUserID, long plantProcessId) throws SQLException {
		
		pdPlantProcess.processFillWeightBasedDeliveryHistory(plantId, systemUserID, plantProcessId);

	}
	
	public StringBuilder getLineToPrintLabel(IPrintQueue printQueue) throws ServerArchipelException {
		// ORS label types 6, 7, 9 and 10 are rendered straight from the in-memory record; other
		// types are first reloaded from the database by ID, so the record must have been created.
		// Residential records load their extra print information instead.
		if (printQueue instanceof PrintQueue) {
			pdLabelPrinter.loadInfo(printQueue.getLabelPrinter());
			
			//label types 6, 7, 9 and 10 use the ORS label printer
			if (((PrintQueue)printQueue).getLabelType() != 6 && ((PrintQueue)printQueue).getLabelType() != 7 && ((PrintQueue)printQueue).getLabelType() != 10 && ((PrintQueue)printQueue).getLabelType() != 9) {
				pdPrintQueue.load((PrintQueue)printQueue);
			
				return Main.getBean(LabelPrintersManager.class).getLineToPrintLabel((PrintQueue)printQueue, printQueue.getLabelPrinter());
			}
			else {
				return Main.getBean(LabelPrintersManager.class).getLineToPrintLabelORS((PrintQueue)printQueue, printQueue.getLabelPrinter());
			}
		}
		else {
			pdPrintQueueResidentialItem.loadAdditionalPrintInformation((PrintQueueResidentialItem)printQueue);
			pdLabelPrinter.loadInfo(printQueue.getLabelPrinter());
			return Main.getBean(LabelPrintersManager.class).getLineToPrintLabel((PrintQueueResidentialItem)printQueue, printQueue.getLabelPrinter());
		}
	}
	
	/**
	 * Writes reference and comment (if input is not null) to DB (if input has id)
	 */
	public void writeReferenceAndCommentToDB(AbsLogProcessJob absLogProcessJob, String reference, String comment) throws ServerArchipelException {
		LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
		// Only writes for a positive job ID and a non-null reference. The reference becomes the
		// first line; the comment is split on '\n', so "a\nb\n" writes "a", "b" and an empty line,
		// and a null comment writes nothing.
		long absLogProcessJobId = absLogProcessJob.getID();
		
		if (absLogProcessJobId > 0 && reference != null) {
			try {
				AbsLogProcessJobPart p = new AbsLogProcessJobPart();
				
				p.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobId));
				
				p = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(p);

				logProcessJob.writeAbsProcessLogLineToDB(p.getID(), reference, 1);
	
				String msg = comment;
				if (msg != null && !msg.contains("\n"))
					logProcessJob.writeAbsProcessLogLineToDB(p.getID(), comment, 1);
				else {
					// comment contains new line characters
					while (msg != null && msg.contains("\n")) {
						int pos = msg.indexOf('\n');
						String str = msg.substring(0, pos);
						logProcessJob.writeAbsProcessLogLineToDB(p.getID(), str, 1);
						
						msg = msg.substring(pos + 1);
					}
					
					if (msg != null)
						logProcessJob.writeAbsProcessLogLineToDB(p.getID(), msg, 1);
				}
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
	
	public void onProcessExecFinally(long absLogProcessJobId) {
		// Only positive IDs get an end timestamp; the -1 returned by most runs leaves the log
		// untouched.
		if (absLogProcessJobId > 0)
			Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJobId);
	}
	
	private void processSendContainerUsageReportByEmail(PlantProcess plantprocess) throws Exception {
		// Used by process 130; the caller reads the status afterwards and returns early on 6 or 3.
		SendReportsByEmail sendReportsByEmail = Main.getBean(SendContainerUsageReportsByEmail.class);
		sendReportsByEmail.sendReportsByEmail(plantprocess, plantprocess.getAbsLogProcessJob());
	}	
	
	/**
	 * Imports PERL stockcounts
	 * @param plantId
	 * @throws Exception
	 */
	private void processImportPERLStockCounts(long plantId) throws Exception {
		
		pdPlantProcess.processImportPERLStockCounts(plantId);

	}
	
	private void processDeliveryEfficiencyCheck(long plantId) throws Exception {
		
		pdPlantProcess.processDeliveryEfficiencyCheck(plantId);

	}	
	
	private void processChargeToProductWeekly(PlantProcess plantprocess) throws Exception {
		
		pdPlantProcess.processChargeToProductWeekly(plantprocess);
	}
	
	private void processChargeToProductDaily(PlantProcess plantprocess) throws Exception {
		
		pdPlantProcess.processChargeToProductDaily(plantprocess);

	}	
	
	/**
	 * Checks whether module, on which workflow dialog belongs to, is licensed for given plant or demo for this plant is not outdated
	 * @param dialogCode - code of the workflow dialog
	 * @param plantID - plant id
	 * @return - <b>true</b> when workflow dialog belongs to licensed module, or demo is active, <b>false</b> in other case
	 */
	public boolean isWorkflowDialogLicensedForPlant(String dialogCode, long plantID) {
		// Returns false for a null or empty code. The first dialog of the plant with a matching
		// code decides: a non-demo dialog is licensed, a demo one only while its end date plus one
		// day is not before now, so a demo ending at midnight stays valid through its end date.
		boolean licensed = false;
		if (dialogCode != null && !dialogCode.isEmpty()) {
			List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(plantID);
			for (Dialogs licensedDialog : licensedDialogs) {
				if (licensedDialog.getCode().equals(dialogCode)) {
					if (licensedDialog.isDemo()) {
						java.util.Date demoEndDate = licensedDialog.getDemoEndDate();
						Calendar cal = ABSCalendar.getInstance();
						cal.clear();
						cal.setTime(demoEndDate);
						cal.add(Calendar.DAY_OF_YEAR, 1);
						Calendar currentDate = ABSCalendar.getInstance();
						if (cal.before(currentDate)) {
							break;
						}
					}
					licensed = true;
					break;
				}
			}
		}
		return licensed;
	}
	
	/**
	 * Gets the plants for which given workflow dialog code is not licensed
	 * @param dialogCode - code of workflow dialog which is checked
	 * @param plantIDs - list of plant IDs for which license for given workflow dialog code is checked
	 * @return - codes and names of the plants for which license for given workflow dialog code is not valid
	 * @throws ServerArchipelException - Database exception
	 */
	private List<DTOCode> getPlantsNotLicensedForWorkflowDialog(String dialogCode, List<Long> plantIDs) throws ServerArchipelException {
		// Collects the code and name of each plant that fails the license check; null or empty
		// plant IDs give an empty list.
		List<DTOCode> plantsNotLicensed = new ArrayList<>();
		if (plantIDs != null && !plantIDs.isEmpty()) {
			for (Long plantID : plantIDs) {
				if (!isWorkflowDialogLicensedForPlant(dialogCode, plantID)) {
					plantsNotLicensed.add(pdPlant.getPlantCodeAndNameByID(plantID));
				}
			}
		}
		return plantsNotLicensed;
	}
	
	/**
	 * Gets map of workflow dialog codes with the plants for which license is not valid for given workflow dialog 
	 * @param dialogCodes - list of workflow dialog codes to check
	 * @param plantIDs - list of plant IDs to check
	 * @return - map of workflow dialog codes with the plants for which license is not valid for given workflow dialog
	 * @throws ServerArchipelException - Database exception
	 */
	public Map<String, List<DTOCode>> getNotLicensedWorkflowDialogs(List<String> dialogCodes, List<Long> plantIDs) throws ServerArchipelException {
		// Only dialogs with at least one unlicensed plant get an entry, so an empty map means
		// every dialog is licensed for every plant checked.
		Map<String, List<DTOCode>> notLicensedDialogs = new HashMap<>();
		if (dialogCodes != null && !dialogCodes.isEmpty()) {
			if (plantIDs != null && !plantIDs.isEmpty()) {
				for (String dialogCode : dialogCodes) {
					List<DTOCode> notLicensedPlantIDs = getPlantsNotLicensedForWorkflowDialog(dialogCode, plantIDs);
					if (notLicensedPlantIDs != null && !notLicensedPlantIDs.isEmpty()) {
						notLicensedDialogs.put(dialogCode, notLicensedPlantIDs);
					}
				}
			}
		}

		return notLicensedDialogs;
	}
	
	/**
	 * @throws ServerArchipelException 
	 * 
	 */
	public ArrayList dynamicGetAllBundleProducts(SelectionCriteria sc, long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException {
		// Without a customer, the product list is expanded into one bundle product per finishing
		// method; with a customer ID of 1 or more the data layer's customer list is returned as
		// is.
		ArrayList bundleProductsList = new ArrayList();
		if (customerID < 1) {
			BundleProduct bundleProduct, product;
			ArrayList productsAndSizeList;
			List<ProductFinishingMethod> productFinishingMethodList = new ArrayList<>();
			productsAndSizeList = pdProduct.dynamicGetBundleProductsCollection(sc, productID, shortDesc, distinct);
			// A begin row of 0 returns the raw product and size rows without finishing method
			// expansion.
			if (sc.getBeginRow() == 0) 
				return productsAndSizeList;
			
			long previousProductID = -1;
			for (Iterator iter = productsAndSizeList.iterator(); iter.hasNext();) {
				product = (BundleProduct)iter.next();
				// Finishing methods are only fetched when the product ID changes from the previous
				// row, so rows P1, P1, P2 cause two lookups; this relies on rows of one product
				// being consecutive.
				if (previousProductID != product.getID())
					productFinishingMethodList = pdProductFinishingMethod.getAllProductFinishingMethods(product.getID());
				previousProductID = product.getID();

				for (Iterator iterFinishingMethod = productFinishingMethodList.iterator(); iterFinishingMethod.hasNext();) {
					ProductFinishingMethod productFinishingMethod = (ProductFinishingMethod)iterFinishingMethod.next();
					
					bundleProduct = createNewBundleProduct(product, productFinishingMethod);
					bundleProductsList.add(bundleProduct);
				}
			}
		}
		else
			bundleProductsList = pdProduct.dynamicGetBundleProductsCollectionForCustomer(sc, customerID, shortDesc, distinct);

		return bundleProductsList;
	}

	/**
	 * @throws ServerArchipelException 
	 * 
	 */
	public List<BundleProduct> getAllBundleProducts(long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException {
		// Unpaged variant of the method above: always expands per finishing method when no
		// customer is given, with the same per-product lookup reuse.
		List<BundleProduct> bundleProductsList = new ArrayList<>();
		if (customerID < 1) {
			BundleProduct bundleProduct, product;
			List<ProductFinishingMethod> productFinishingMethodList = new ArrayList<>();
			List<BundleProduct> productsAndSizeList = pdProduct.getBundleProductsCollection(productID, shortDesc, distinct);
			
			long previousProductID = -1;
			for (BundleProduct obvaTiaProduct : productsAndSizeList) {
				product = obvaTiaProduct;
				if (previousProductID != product.getID())
					productFinishingMethodList = pdProductFinishingMethod.getAllProductFinishingMethods(product.getID());
				previousProductID = product.getID();

				for (ProductFinishingMethod productFinishingMethod : productFinishingMethodList) {
					bundleProduct = createNewBundleProduct(product, productFinishingMethod);
					bundleProductsList.add(bundleProduct);
				}
			}
		}
		else
			bundleProductsList = pdProduct.getBundleProductsCollectionForCustomer(customerID, shortDesc, distinct);

		return bundleProductsList;
	}
	
	private BundleProduct createNewBundleProduct(BundleProduct product, ProductFinishingMethod productFinishingMethod) {
		// Copies only the first product size, the description in the session language and one
		// finishing method, so a product with three finishing methods yields three objects sharing
		// ID and size.
		BundleProduct bundleProduct = new BundleProduct(product.getID());
		bundleProduct.setPack(product.isPack());
		bundleProduct.setCode(product.getCode());
		bundleProduct.addDescription(product.getDescription(getSession().getCurrentLanguage()));
		bundleProduct.setShortDescription(product.getShortDescription());
		bundleProduct.addProductSize(((ProductSize)product.getAllProductSizes().get(0)));
		bundleProduct.addProductFinishingMethod(productFinishingMethod);
		return bundleProduct;
	}	
	
	/**
	 * Inscan residential items from previous proces at current plant
	 * @param plantprocess
	 * @throws SQLException, ServerArchipelException
	 */
	private void processCreateResidentialInscan(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
		
		pdResidentialItemScan.processCreateResidentialInscan(plantprocess);

	}

	private void processFillDeliveryAverage(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
		
		pdDeliveryAverage.processFillDeliveryAverage(plantprocess);

	}
	
	/**
	 * Store or create the predefined reports
	 * @param fixedInfo
	 */
	public void storePredefinedReportFixedInfo(String[] fixedInfo, long systemUserID, Timestamp currentTime) throws ServerArchipelException {

		// Existing reports are loaded once up front; fixedInfo is read in groups of five: dialog
		// code, report file, and three descriptions. Ten entries give two groups; a remainder of
		// fewer than five is ignored.
		List<PredefinedReport> dbPredefinedReports = genericGetAll(null, PredefinedReport.class);
		
		List<Dialogs> dbDialogs = AppServer.getInstance().getDbCachedDialogs();
		for (Dialogs dialog : dbDialogs) {
			for (int i = 0; i < (fixedInfo.length / 5); i++) {
				//the 'i * 5' is related to a fixed constant: a fixedinfo has a length of 5
				if (dialog.getCode().equalsIgnoreCase(fixedInfo[(i * 5) + 0])) {						
					PredefinedReport fixedPredefinedReport = new PredefinedReport();
					fixedPredefinedReport.setID(-1L);
					fixedPredefinedReport.setRptFileName(fixedInfo[(i * 5) + 1]);
					fixedPredefinedReport.setNlDescription(fixedInfo[(i * 5) + 2]);
					fixedPredefinedReport.setEnDescription(fixedInfo[(i * 5) + 3]);
					fixedPredefinedReport.setGeDescription(fixedInfo[(i * 5) + 4]);
					fixedPredefinedReport.setSystemUserID(systemUserID);
					fixedPredefinedReport.setTimestamp(currentTime);
					fixedPredefinedReport.setDialogs(new Dialogs(dialog.getID()));
					
					//Search in db for fixed reports
					Optional<PredefinedReport> optionalPrefReport = dbPredefinedReports.stream()
							 .filter(dbPredifReport -> (dbPredifReport.getDialogs().getID() == dialog.getID()) &&
									 				   dbPredifReport.getRptFileName().equalsIgnoreCase(fixedPredefinedReport.getRptFileName()))
					         .findFirst();
					//If found the predefined report should be stored
					if (optionalPrefReport.isPresent()) {
						fixedPredefinedReport.setID(optionalPrefReport.get().getID());
					}
					if (fixedPredefinedReport.getID() > 0) {
						pdPredefinedReport.storeInfo(fixedPredefinedReport);
					} else {
						pdPredefinedReport.createInfo(fixedPredefinedReport);
					}
				}
			}
		}
	}
	
	/**
	 *  setInactiveDialogs			Description:	Selects and inactivates the dialogs that need to be inactive according to the licence.
	 * @param licInfo - information from the licence file
	 */
	public void setInactiveDialogs(LicInfo licInfo) throws ServerArchipelException, SQLException {
		// Collects the dialogs of every module of every licensed plant; with none it returns
		// before touching the database.
		int i, j;
		ArrayList<Dialogs> dlgs = new ArrayList<>();
		// Get list of dialog codes
		for (i = 0; i < licInfo.getPlants().size(); i++) {
			PlantInfo plantInfo = licInfo.getPlants().get(i);
			for (j = 0; j < plantInfo.getModuleList().size(); j++) {
				obvatia.bl.Module module = plantInfo.getModule(j);
				dlgs.addAll(module.getDialogList());
			}
		}
		if (dlgs.isEmpty()) {
			return;
		}
		// Create the string with the dialog codes which need to be inactive.
		boolean isDeliveryNote = false;
		StringBuilder strCodes = new StringBuilder();
		// Builds a quoted, comma-separated list such as 'A','B' of unique codes, skipping repeats
		// with a scan over the earlier entries, and sets isDeliveryNote when the code DeliveryNote
		// is added in that loop.
		ABSStringUtils.concatenateStringsToStringBuilder(strCodes, new String[] { "'" + dlgs.get(0).getCode() + "'" });
		for (i = 1; i < dlgs.size(); i++) {
			String dlgCode = dlgs.get(i).getCode();
			boolean found = false;
			for (j = 0; j < i; j++) {
				if (dlgCode.equals(dlgs.get(j).getCode())) {
					found = true;
					break;
				}
			}
			if (!found) {
				ABSStringUtils.concatenateStringsToStringBuilder(strCodes, new String[] { "," + "'" + dlgCode + "'" });
				if (!isDeliveryNote) {
					isDeliveryNote = "DeliveryNote".equals(dlgCode);
				}
			}
		}

		// The code list and flag go to the data layer, which then also clears the flag options.
		pdApplicationServer.updateWithInactiveDialogsThatDoNotHaveLicense(isDeliveryNote, strCodes);
		pdApplicationServer.deleteFromFlagOptions();
	}

	/**
     * Get the workstation for specified code
     * @param stationNo code
     * @return Workstation with the info
     */
	public Workstation getWorkstationForLoginWebMobileUser(String stationNo) {
		// Any failure, including a missing workstation or business unit, is logged with the
		// station code and turned into InvalidWebServiceWorkstationException, so callers never get
		// null from this method.
		Workstation ws = null;
		try {
			ws = (Workstation)pdWorkstation.getWorkstation(stationNo, false, true);
			
			pdPlant.loadInfo(ws.getBusinessUnit().getPlant());
		}
		catch(Exception e) {
			ExceptionHandlerServer.addToLog("Unable to retrieve workstation code: " + stationNo);
			throw new InvalidWebServiceWorkstationException();
		}
		return ws;
	}	
	
	public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck () {
		try {
			// Returns null when the check fails; the error is only logged.
			return pdApplicationServer.getDBConsistencyCheck();
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return null;
		}
	}

	/**
	 * Get all the active processes of the specified application server cluster
	 * 
	 * @param appServerClusterId Identifier of server cluster
	 * @return A list with all the active processes of the specified application server cluster
	 * @throws ServerArchipelException If a problem occurs when accessing the data layer
	 */
	public ArrayList<PlantProcess> getAllServerProcesses(long appServerClusterId) throws ServerArchipelException {
		ArrayList<PlantProcess> arrReturn = null;

		try {
			// Only active processes of the cluster are returned; processes 26, 27 and 28 are
			// removed for plants without the fax module, while processes without a plant are kept.
			SelectionCriteria arrCriteria = new SelectionCriteria();
			arrCriteria.addCondition("APPSERVERCLUSTER_ID", SelectionCriteria.EQUAL, appServerClusterId, 9);
			arrCriteria.addCondition("active", SelectionCriteria.EQUAL, true, 9);
			arrReturn = pdPlantProcess.getCollection(arrCriteria);
			
			// fax processes are dropped for plants without the fax module
			Iterator<PlantProcess> iterator = arrReturn.iterator();
			while(iterator.hasNext())
			{
				PlantProcess pp = iterator.next();
				if(pp.getPlant() != null && 
						(pp.getProcess().getID() == 28L ||
						pp.getProcess().getID() == 26L ||
						pp.getProcess().getID() == 27L))
				{
					boolean enabled=false;
					enabled = AppServer.getInstance().hasModuleForPlant(pp.getPlant().getCode(), ABSModules.FAXMODULE);
					if(!enabled)
						iterator.remove();
				}
			}
		} catch(Exception e) {
			// When the handler returns instead of throwing, the result may be null or partly
			// filtered.
			ExceptionHandlerServer.handle(e, ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgFail_to_load"));
		}

		return arrReturn;
	}

	/**
	 * Assign the current host name, server port and server key of the host where the
	 * application server with the specified name, port and key will provide services from
	 * 
	 * @param strServerName Name of the application server
	 * @param lServerPort Port of the application server
	 * @param strServerKey Key of the application server
	 * @return A client side representation of the aplication server
	 */
	public ApplicationServer refreshAppicationServerInfo(String strServerName, int lServerPort, String strServerKey) {
		ApplicationServer appReturn = null;
		
		try {
			// The name is uppercased both for the lookup and on the returned object; a lookup
			// failure is logged and null is returned.
			appReturn = pdApplicationServer.getRegisteredServer(strServerName.toUpperCase(), lServerPort);
			
			appReturn.setServerName(strServerName.toUpperCase());
			appReturn.setServerPort(lServerPort);
			appReturn.setServerKey(strServerKey);
		} catch(ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"");
		}

		return appReturn;
	}
	/**
	 * Get the directory where the SQL scripts are
	 * 
	 * @param createDatabase Whether the directory of the database creation scripts is wanted
	 * @return An object representing the directory where the SQL scripts are
	 * @throws ServerArchipelException If the directory does not exist
	 */
	public File getDirectoryName(boolean createDatabase) throws ServerArchipelException {
		// createDatabase selects the creation-scripts folder instead of the general scripts
		// folder. A missing directory raises an exception through the handler; if that returns,
		// the caller still gets the File for the configured name.
		File fileReturn = new File("");

		try {
			String strDirName = ABSFolders.getInstance().getSQLScriptsFolder();
			if (createDatabase){
				strDirName = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
			}
			fileReturn = new File(strDirName);

			if(!fileReturn.isDirectory())
				throw new ServerArchipelException("Directory " + strDirName + " not found.", "");
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e, " ");
		}

		return fileReturn;
	}
	
	/**
	 * Get the path of the last listed SQL script file whose name starts with the template
	 * 
	 * @param fileDirectory Directory name
	 * @param strTemplateFileName Start of the file name
	 * @return The path of the last listed matching file
	 * @throws ServerArchipelException If no file is found
	 */
	public String getFileName(File fileDirectory, String strTemplateFileName) throws ServerArchipelException {
		String strReturn = null;

		try {
			String strTempFileName = strTemplateFileName;
			// Matches names starting with the template and ending in ".sql", both compared in
			// lower case, so "UPD" matches "upd_1.SQL"; the last name in the order File.list
			// returns wins.
			FilenameFilter ff = (fileDirectory1, strName) -> strName.toLowerCase().startsWith(strTempFileName.toLowerCase()) && strName.toLowerCase().endsWith(".sql");
			String[] strFileNameArray = fileDirectory.list(ff);
			
			if((strFileNameArray != null) && (strFileNameArray.length > 0))
				strReturn = fileDirectory + String.valueOf(File.separatorChar) 
						+ strFileNameArray[strFileNameArray.length - 1];
			else
				throw new ServerArchipelException("No file starting with "+strTemplateFileName+" found.", "");
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e, " ");
		}

		return strReturn;
	}
	
	public void logNoPackdeterminedelivery(Session session,String sClassAndMethod,StackTraceElement stackTraceElement,UniqueItem item){

		
		String sRes=null;
		
		String sApplicationServerName=AppServer.getInstance().getApplicationServerName();
		int iApplicationServerPort=AppServer.getInstance().getApplicationServerPort();
		
		String sAppIdentif="[ APPCONTEXT= %s : %d ] / %s";
		
		// Placeholder values apply without a session. With a session its business unit must be
		// set, because its code is read unguarded.
		List<Object> listSessionParams=new ArrayList<Object>(Arrays.asList("",0,""));
		
		if (session!=null)
			listSessionParams=new ArrayList<Object>(Arrays.asList(session.getIPAddress(),session.getPortClient(),session.getCurrentBusinessUnit().getCode()));
		
		String sSessionIdentif="[ %s : %d ] / [ %s ]";
		sSessionIdentif=String.format(sSessionIdentif, listSessionParams.toArray());
		
		sAppIdentif=String.format(sAppIdentif,sApplicationServerName,iApplicationServerPort,sSessionIdentif)+"\n";
		
		sRes=sAppIdentif;

		String sUserIdentif="[ USERCONTEXT= %s ]";
		String userSessionIdentifFmt="%1$d / %2$d / %3$s";
		// Without a session the user part reads "0 / 0 / null"; with one it holds workstation ID,
		// system user ID (-1 when missing) and session UUID.
		String userSessionIdentif=String.format(userSessionIdentifFmt, 0L,0L,null);
		
		if (session!=null){
			
			long lWorkstationID = session.getWorkstation()!=null ? session.getWorkstation().getID() : -1L;
			long lSystemUserID = session.getSysUserProfile()!=null ? session.getSysUserProfile().getID() : -1L;
			userSessionIdentif=String.format(userSessionIdentifFmt,lWorkstationID,lSystemUserID,session.getSessionUUID());
		}
		
		sUserIdentif=String.format(sUserIdentif,userSessionIdentif)+"\n";
		
		sRes+=sUserIdentif;
		
		String sParamLst="[ PARAMLST= %s ]";
		
		// The only parameter logged is the item ID, or -1 for a null item.
		String sParamToLog = String.format("%d", item!=null ? item.getID() : -1L);
		
		sParamLst=String.format(sParamLst,sParamToLog);
		sRes+=sParamLst+"\n";
		
		String sStackTrace="[ STACKTRACE= %s ]";
		
		
		sStackTrace=String.format(sStackTrace,stackTraceElement.toString());
		sRes+=sStackTrace+"\n";
		
		// The message has four lines: application context, user context, parameter list and stack
		// trace. It is stored with log type 8 and priority 2, with the plant only when the session
		// has one with a positive ID; a failed insert is just logged.
		AbsLog absLog = new AbsLog();
		absLog.setLogType(8);
		absLog.setLogSource(sClassAndMethod);
		absLog.setPriority(2);
		if (session!=null && session.getCurrentBusinessUnit()!=null && 
				session.getCurrentBusinessUnit().getPlant()!=null && session.getCurrentBusinessUnit().getPlant().getID()>0){
			
			absLog.setPlant(session.getCurrentBusinessUnit().getPlant());
			
		}
		absLog.setMessage(sRes);

		try {
			genericCreate(absLog);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"Unable to LOG record into ABSLOG for logNoPackdeterminedelivery()");
		}
		
		
	}

	public void saveSettingsPreferencesForUser(SystemUserSettingsDTO susDTO) throws ServerArchipelException {
		// Preferences with a null value are skipped; the rest are stamped with the current user
		// and updated when they have a positive ID, otherwise created.
		for (SystemUserPreference sup : susDTO.getSystemUserPreferences().values()) {
			if (sup.getValue() != null) {
				sup.setSystemUserID(getSession().getSysUserProfile().getID());
				if (sup.getID() > 0) {
					pdSystemUserPreference.storeInfo(sup);
				} else {
					pdSystemUserPreference.create(sup); 
				}
			} 
		}
		// The user's language is only changed when a language code is provided.
		if (susDTO.getLanguageCode()!=null)
			pdSysUserProfile.updateLanguageFromSystemUser(susDTO.getLanguageCode());
	}

	public SystemUserSettingsDTO getSettingsPreferencesForUser() throws ServerArchipelException {
		SystemUserSettingsDTO susDTO = new SystemUserSettingsDTO();
		// Preferences are looked up by user ID, but the language by user name.
		susDTO.setSystemUserPreferences(pdSystemUserPreference.getSystemUserPreferences(getSession().getSysUserProfile().getID()));
		susDTO.setLanguageCode(pdSysUserProfile.getLanguageFromSystemUser(getSession().getSysUserProfile().getName()).getCode());
		return susDTO;
	}
	
	public void saveSystemUserWebGridSettings(SystemUserWebGridSettings systemUserGridSettings) throws ServerArchipelException {
		try {
			// Upsert keyed by the current user and the grid component; an existing row keeps its
			// ID and only gets the new value.
			long systemUserID = getSession().getSysUserProfile().getID();
			SystemUserWebGridSettings existingSystemUserGridSettings = pdSystemUserWebGridSettings.findGridSettingsBySystemUserAndPage(systemUserID, systemUserGridSettings.getComponent());
			if (existingSystemUserGridSettings != null) {
				existingSystemUserGridSettings.setValue(systemUserGridSettings.getValue());
				pdSystemUserWebGridSettings.store(existingSystemUserGridSettings);
			} else {
				systemUserGridSettings.setSystemUserID(systemUserID);
				pdSystemUserWebGridSettings.create(systemUserGridSettings);
			}
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public long storeFileLicenseIntoDatabase(byte[] license, String licenseFilename,
			String licenseDescription, boolean insertLicenseInfoEvent) throws ServerArchipelException {
		Timestamp activationTimestamp = new Timestamp(System.currentTimeMillis());
		LicenseInfo licenseInfo = new LicenseInfo();
		// File names in format 0 get a timestamp inserted before the last dot, so name.ext becomes
		// name<yyyyMMddHHmm>.ext using the activation time; other formats are stored unchanged.
		if (LicenseUtils.getLicenseFileNameFormat(licenseFilename) == 0) {
			String strFileNameTimestamp = new SimpleDateFormat("yyyyMMddHHmm").format(activationTimestamp);
			int position = licenseFilename.lastIndexOf('.');
			licenseFilename = licenseFilename.substring(0, position) + strFileNameTimestamp + licenseFilename.substring(position);
		}
		licenseInfo.setLicense(license);
		licenseInfo.setLicenseFilename(licenseFilename);
		licenseInfo.setCreationTimestamp(activationTimestamp);
		licenseInfo.setRemark(licenseDescription);
		pdLicenseInfo.create(licenseInfo);
		// The license event is only written when requested; uploadNewLicense passes false, and
		// activateLicense writes the event itself.
		if (insertLicenseInfoEvent) {
			storeLicenseInfoEventIfNeeded(licenseInfo);
		}
		return licenseInfo.getID();
	}
	
	/**
	 * Store a LicenseInfoEvent for the specified license and the current application server,
	 * unless that license is already the latest one of the server.
	 * 
	 * @param licenseInfo specified license
	 * @return sequence number found before storing
	 * @throws ServerArchipelException in case of LicenseInfoEvent searching / storing error
	 */
	public long storeLicenseInfoEventIfNeeded(LicenseInfo licenseInfo) throws ServerArchipelException {
		ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());
		// An unregistered server is represented by ID -1 throughout the lookups below.
		long applicationServerID = applicationServer != null? applicationServer.getID() : -1;
		long sequenceNumber = pdLicenseInfoEvent.getSequenceNumberForLicenseInfoAndApplicationServer(licenseInfo.getID(), applicationServerID);
		// An event is only added when this license is not already the latest one for the server.
		// Example: found sequence 4 gives a new event with sequence 5, and 4 is returned.
		if (pdLicenseInfoEvent.getLatestLicenseInfoID(applicationServerID) != licenseInfo.getID()) {
			ExceptionHandlerServer.addToLog("adding license " + licenseInfo.getLicenseFilename() + " to database with sequence number " + (sequenceNumber + 1L) + " for application server " + applicationServerID, true);
			Timestamp activationTimestamp = new Timestamp(System.currentTimeMillis());
			LicenseInfoEvent licenseInfoEvent = new LicenseInfoEvent();
			licenseInfoEvent.setLicenseInfo(licenseInfo);
			licenseInfoEvent.setApplicationServer(applicationServer);
			licenseInfoEvent.setSequenceNumber(sequenceNumber + 1L);
			licenseInfoEvent.setActivationTimestamp(activationTimestamp);
			pdLicenseInfoEvent.create(licenseInfoEvent);
		}
		return sequenceNumber;
	}

	public LicenseInfo getLatestLicenseOnOtherApplicationServers() throws ServerArchipelException {
		// Uses the latest license key held by ServerMgr and the registered server's ID, so this
		// server must be registered.
		DTOLicenseInfoEvent latestLicInfoKey = ServerMgr.getInstance().getLatestLicInfoKey();
		ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());
		return pdLicenseInfo.getLatestLicenseOnOtherApplicationServers(latestLicInfoKey.getLicenseInfoID(), latestLicInfoKey.getSequenceNumber(), applicationServer.getID());
	}

	public void uploadNewLicense(LicenseInfo licenseInfo) throws ServerArchipelException {
		try {			
			// Upload steps: the file name must be format 2, the content is decoded and parsed,
			// environments are checked, a license equal to the latest one apart from its version
			// is rejected, and every active server key must be present. Any failure goes to the
			// handler.
			checkLicenseFileName(licenseInfo);
			String dialogs = ServerMgr.getInstance().getDialogs();
			byte[] licenseContent = licenseInfo.getLicense();
			String license = LicenseUtils.decodeLicense(licenseContent, ExceptionHandlerServer.getErrorLog());
			StringBuilder licenseToRemake = new StringBuilder();
			LicInfo licInfo = LicenseUtils.parseLicenseData(licenseInfo.getLicenseFilename(), license, dialogs, 1, ServerMgr.getInstance().getDatabaseSettingsCode(), ServerMgr.getInstance().isOnlineLicenseGlobalSetting(), licenseToRemake);
			if (ServerMgr.getInstance().isEnvironmentCheck()) {
				ServerMgr.getInstance().checkEnvironment(licInfo);
			}
			ServerMgr.getInstance().checkLicenseEnvironment(licenseInfo.getLicenseFilename(), licInfo);
			LicInfo latestLicInfo = ServerMgr.getInstance().getLatestLicInfo();
			if (licInfo != null) {
				if (licInfo.equalsIgnoreVersion(latestLicInfo)) {
					throw new DuplicateLicenseException(licenseInfo.getLicenseFilename());
				}
				checkIfAppServerIsMissing(licInfo);
			}
			// When parsing filled licenseToRemake, that content is encoded and stored instead of
			// the uploaded bytes.
			if (licenseToRemake.length() > 0) {
				license = licenseToRemake.toString();
				licenseContent = LicenseUtils.encodeLicense(license, ExceptionHandlerServer.getErrorLog());
			}
			String licenseFileName = licenseInfo.getLicenseFilename();
			ExceptionHandlerServer.addToLog("storing license " + licenseFileName + " from file to database", true);
			// Stored without a license event, so the upload does not make the license active on
			// this server.
			long licenseInfoID = storeFileLicenseIntoDatabase(licenseContent, licenseFileName, licenseInfo.getRemark(), false);
			licenseInfo.setID(licenseInfoID);
			Main.getBean(LicenseComparator.class).compareLicenses(getLatestLicense(), licenseInfo);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * Check proper name format of the uploaded license
	 * 
	 * @param licenseInfo new uploaded license data
	 * @throws InvalidLicenseException If License has incorrect name
	 */
	private void checkLicenseFileName(LicenseInfo licenseInfo) throws InvalidLicenseException {
		// Only format 2 is accepted; format 0 names, which storeFileLicenseIntoDatabase would
		// stamp with a timestamp, are rejected here.
		int licenseFormat = LicenseUtils.getLicenseFileNameFormat(licenseInfo.getLicenseFilename()); 
		if (licenseFormat != 2) {
			throw new InvalidLicenseException("License filename should have format License_<EnvironmentStage>_<EnvironmentName>_<YYYYMMDDhhmm>.<CustomerCode>!");
		}
	}
	
	/**
	 * Check if stored active app servers are all present in the new license
	 * 
	 * @param licInfo new license data
	 * @throws ServerArchipelException If the active application server keys are missing from the new license
	 */
	private void checkIfAppServerIsMissing(LicInfo licInfo) throws ServerArchipelException {
		// Keys of active servers minus the license's keys; any leftover raises an exception
		// listing them. Example: active K1 and K2 with a license holding only K1 fails with "K2".
		List<String> activeHardwareKeys = pdApplicationServer.getActiveApplicationServers();
		activeHardwareKeys.removeAll(licInfo.getHardwareKeys());
		if (!activeHardwareKeys.isEmpty()) {
			throw new ApplicationServerMissingFromLicense(String.join(", ", activeHardwareKeys));
		}
	}

	public void activateLicense(LicenseInfo licenseInfo) throws ServerArchipelException {
		try {
			checkLicenseFileName(licenseInfo);
			String dialogs = ServerMgr.getInstance().getDialogs();
			String license = LicenseUtils.decodeLicense(licenseInfo.getLicense(), ExceptionHandlerServer.getErrorLog());
			// Activation parses without a remake buffer, checks servers and environment, registers
			// the license with ServerMgr using the stored sequence plus one, and then writes the
			// license event if needed.
			LicInfo licInfo = LicenseUtils.parseLicenseData(licenseInfo.getLicenseFilename(), license, dialogs, 1, ServerMgr.getInstance().getDatabaseSettingsCode(), ServerMgr.getInstance().isOnlineLicenseGlobalSetting());
			if (licInfo != null) {
				checkIfAppServerIsMissing(licInfo);
			}
			ServerMgr.getInstance().checkLicenseEnvironment(licenseInfo.getLicenseFilename(), licInfo);
		    ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());
		    long applicationServerID = applicationServer != null? applicationServer.getID() : -1;
			long licenseInfoID = licenseInfo.getID();
			long sequenceNumber = pdLicenseInfoEvent.getSequenceNumberForLicenseInfoAndApplicationServer(licenseInfo.getID(), applicationServerID) + 1;
			ServerMgr.getInstance().addLicense(new DTOLicenseInfoEvent(licenseInfoID, sequenceNumber), licInfo);
			storeLicenseInfoEventIfNeeded(licenseInfo);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public boolean validateLicense(byte[] licenseContent, String licenseFilename) throws ServerArchipelException {
		// A file name that fails validation returns false without decoding. During parsing, a
		// ServerArchipelException is rethrown to the caller while any other exception returns
		// false.
		if (!LicenseUtils.validate(licenseFilename)) {
			return false;
		}
		try {
			String license = LicenseUtils.decodeLicense(licenseContent, ExceptionHandlerServer.getErrorLog());
			String dialogs = ServerMgr.getInstance().getDialogs();
			StringBuilder licenseToRemake = new StringBuilder();
			LicenseUtils.parseLicenseData(licenseFilename, license, dialogs, 1, ServerMgr.getInstance().getDatabaseSettingsCode(), ServerMgr.getInstance().isOnlineLicenseGlobalSetting(), licenseToRemake);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "The license does not have the correct format!");
			if (e instanceof ServerArchipelException) {
				throw (ServerArchipelException) e;
			}
			return false;
		}
		return true;
	}
	
	public HashMap<String, String> getModulesPerPlant(Plant plant) {
        HashMap<String, String> modulesPerPlant = new HashMap<String, String>();
        LicInfo licInfo = ServerMgr.getInstance().getLatestLicInfo();
        // Uses the first plant in the latest license whose code equals the plant's code; an
        // unknown plant gives an empty map of module code to module value.
        Optional<PlantInfo> result = licInfo.getPlants().stream().filter(plantInfo -> plantInfo.getCode().equals(plant.getCode())).findFirst();
        if (result.isPresent()) {
            result.get().getModuleList().forEach(module -> modulesPerPlant.put(module.getCode(), module.getValue()));
        }
        return modulesPerPlant;
	}
	
	/**
	 * Retrieve the latest license from the database
	 * @return Latest license
	 */
	public LicenseInfo getLatestLicense() throws ServerArchipelException {
		return pdLicenseInfo.getLatestLicense();
	}
	
	/**
	 * Retrieve license updates
	 * 
	 * @param currentLicenseInfo current license
	 * @param newLicenseInfo new uploaded license
	 * @return License updates
	 */
	public List<LicenseInfoAdjustment> getLicenseAdjustments(LicenseInfo currentLicenseInfo, LicenseInfo newLicenseInfo) {
		return Main.getBean(LicenseComparator.class).compareLicenses(currentLicenseInfo, newLicenseInfo);
	}

	public void updateCurrentApplicationServerHardwareKey(String hardwareKey)
			throws ServerArchipelException {
		// The server must be registered; its hardware key is replaced by the given value.
		ApplicationServer applicationServer = pdApplicationServer
				.getRegisteredServer(
						AppServer.getInstance().getApplicationServerName(),
						AppServer.getInstance().getApplicationServerPort());
		pdApplicationServer.updateApplicationServerHardwareKey(
				applicationServer.getID(), hardwareKey);
	}

	/**
	 * Logs the use of a specific dialog. The use is described by:<br>
	 * - the currently logged on user;<br>
	 * - the name of the dialog;<br>
	 * - the plant and the workstation on which the client connects from.<br>
	 * Returns false if the dialog is unknown or an error occurred.
	 */
	public boolean logDialogUse(long currentSysUserID, boolean register,
			String formName, long plantID, long workstationID)
			throws ServerArchipelException {
		try {
			// Returns false for an unknown dialog or a data-layer error. Registering opens a use;
			// unregistering closes one only when the key is in the AppServer map, otherwise it
			// logs and still returns true.
			Dialogs currentDialog = pdDialogs.getDialogForCode(formName);
			if (currentDialog == null) {
				ExceptionHandlerServer
						.addToLogOnly("Cannot find dialog with name "
								+ formName);
				return false;
			}
			DialogUseLog dialogUseLog = new DialogUseLog(new Plant(plantID),
					new Workstation(workstationID), currentDialog);
			dialogUseLog.setSystemUserID(currentSysUserID);
			if (register) {
				openDialogUse(dialogUseLog);
			} else {
				if (AppServer.getInstance().getDialogUse()
						.containsKey(dialogUseLog.toDialogUseLogKey())) {
					closeDialogUse(dialogUseLog);
				} else {
					ExceptionHandlerServer
							.addToLogOnly("An attempt was made to unregister dialog "
									+ dialogUseLog
									+ " without it previously being registered");
				}
			}
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer
					.addToLogOnly("An exception has occurred: " + ex);
			return false;
		}
		return true;
	}

	/**
	 * This method opens a new dialog use log with the information in the
	 * instance of dialogUseLog.
	 */
	public void openDialogUse(DialogUseLog dialogUseLog) {
		try {
			// Open uses are kept per key in a list in the AppServer map, so opening the same
			// dialog twice stacks two entries, each with its own database row ID and open time.
			DialogUseLogKey dialogUseLogKey = dialogUseLog.toDialogUseLogKey();
			LinkedList<DialogUseLogValue> dialogUseLogValueList = null;

			if (AppServer.getInstance().getDialogUse()
					.containsKey(dialogUseLogKey)) {
				dialogUseLogValueList = AppServer.getInstance()
						.getDialogUse().get(dialogUseLogKey);
			}
			if (dialogUseLogValueList == null) {
				dialogUseLogValueList = new LinkedList<DialogUseLogValue>();
			}

			// One timestamp serves as open time and logged date, and is kept with the row ID for
			// the matching close.
			Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime.now());
			dialogUseLog.setOpenTimestamp(currentTimestamp);
			dialogUseLog.setLoggedDate(new Date(currentTimestamp.getTime()));
			long dialogUseLogID = pdDialogUseLog.create(dialogUseLog);

			DialogUseLogValue dialogUseLogValue = new DialogUseLogValue(
					dialogUseLogID, currentTimestamp);

			dialogUseLogValueList.add(dialogUseLogValue);

			AppServer.getInstance().getDialogUse()
					.put(dialogUseLogKey, dialogUseLogValueList);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly("An exception has occurred "
					+ "while trying to register the dialog use: " + ex);
		}
	}

	/**
	 * This method closes an already opened dialog use. If this is not possible
	 * (i.e. the opened dialog cannot be found), a log is entered.
	 */
	public void closeDialogUse(DialogUseLog dialogUseLog) {
		try {
			// Picks the first open use whose open date equals today; failing that the first in the
			// list, which is the oldest since opens are appended. That row is reloaded, stamped
			// with the close time, stored and removed from the list.
			DialogUseLogKey dialogUseLogKey = dialogUseLog.toDialogUseLogKey();
			LinkedList<DialogUseLogValue> dialogUseLogValueList = AppServer
					.getInstance().getDialogUse().get(dialogUseLogKey);

			if (dialogUseLogValueList == null || dialogUseLogValueList.isEmpty()) {
				ExceptionHandlerServer
						.addToLogOnly("An attempt was made to unregister dialog "
								+ dialogUseLog
								+ " without it previously being registered");
			} else {
				Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime
						.now());
				// find current dialog use log
				DialogUseLogValue dialogUseLogValue = null;

				for (DialogUseLogValue currentDialogUseLogValue : dialogUseLogValueList) {
					if (ABSDateUtils.compareSQLDates(
							new java.util.Date(currentDialogUseLogValue
									.getOpenTimestamp().getTime()),
							new java.util.Date(currentTimestamp.getTime())) == 0) {
						dialogUseLogValue = currentDialogUseLogValue;
						break;
					}
				}

				// no use opened today: close the oldest one
				if (dialogUseLogValue == null) {
					dialogUseLogValue = dialogUseLogValueList.get(0);
				}

				dialogUseLog.setID(dialogUseLogValue.getID());

				// refresh dialog use log from the server
				pdDialogUseLog.loadInfo(dialogUseLog);
				dialogUseLog.setCloseTimestamp(currentTimestamp);
				pdDialogUseLog.store(dialogUseLog);

				// remove just closed dialog use log
				dialogUseLogValueList.remove(dialogUseLogValue);

				// put the adjusted list into the cache
				AppServer.getInstance().getDialogUse()
						.put(dialogUseLogKey, dialogUseLogValueList);
			}
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(
					"An exception has occurred while trying to "
							+ "unregister the dialog use: " + ex);
		}
	}

	public EmailSetting getEmailSettingsForPlantAndDocType(long plantID,
			int docType) throws ServerArchipelException {
		ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
		// Delegates to the email utility bean, which resolves the settings for plant and document
		// type.
		return absEmailUtil.getEmailSettingsForPlantAndDocType(plantID, docType);
	}

	public void markContactsAsClosed(PlantProcess plantProcess)
			throws ServerArchipelException {
		long absLogProcessJobID = -1;
		int settingLogDestination = -1;
		int numberOfContactsNotUpdated = 0;
		ScheduledProcessLogFile log = null;

		settingLogDestination = ScheduledProcessLogFile
				.getSettingLogDestination(plantProcess.getPlant());
		// The log job ID is only used with a set log destination other than 1 and an attached log
		// job.
		if (settingLogDestination > -1
				&& settingLogDestination != 1
				&& plantProcess.getAbsLogProcessJob() != null) {
			absLogProcessJobID = plantProcess.getAbsLogProcessJob().getID();
		}

		try {
			log = new ScheduledProcessLogFile(plantProcess.getProcess()
					.getLogFileName(), ABSStringUtils
					.getTimestampToString(plantProcess.getLastRun()), null, 0,
					absLogProcessJobID, settingLogDestination);

			log.addMessageLinePlusNewLine("");

			if (plantProcess.getSystemUserID() == 0) {
				plantProcess.setSystemUserID(1); // default to the system user with ID 1
			}
			// Contacts to close are selected per plant; those without a resolution (ID 0) get the
			// default resolution when one exists, and all are stamped with the process's system
			// user.
			List<ContactDetailsForUpdate> contactsThatWillBeMarkedAsClosed = pdContact
					.getContactsThatWillBeMarkedAsClosed(plantProcess
							.getPlant().getID());
			ContactResolution contactResolution = pdContactResolution
					.getDefaultContactResolution();
			String systemUserName = pdSysUserProfile
					.getUserNameByID(plantProcess.getSystemUserID());

			log.addMessageLinePlusNewLine(getResourceBundle().getString(
					"msgClosedContacts"));
			log.addMessageLinePlusNewLine(getMessageHeaderForContactCloseProcess());
			// The 106-character separator matches the header widths 16 + 30 + 30 + 10 + 20.
			log.addMessageLinePlusNewLine(ABSStringUtils.rightPad("", 106, '-'));

			for (ContactDetailsForUpdate contact : contactsThatWillBeMarkedAsClosed) {
				if (contact.getContactResolutionID() == 0
						&& contactResolution != null) {
					contact.setContactResolutionID(contactResolution.getID());
					contact.setContactResolutionDescription(contactResolution
							.getDescription());
				}
				contact.setSystemUserName(systemUserName);
				contact.setSystemUserID(plantProcess.getSystemUserID());
				// A failure on one contact is counted and logged with its database error code, and
				// the loop continues with the next contact.
				try {
					pdContact.processAutoCloseContact(contact);
					log.addLineContactUpdate(
							contact,
							getResourceBundle().getString(
									"msgCloseContactsClosedStatus"));
				} catch (ServerArchipelException e) {
					numberOfContactsNotUpdated++;
					contact.setContactResolutionDescription(getResourceBundle()
							.getString("msgCloseContactsError"));
					log.addLineContactUpdate(contact,
							getDatabaseErrorCode(e.getOriginalMessage()));
				}
			}
			log.addMessageLinePlusNewLine(ABSStringUtils
					.rightPad("", 106, '-'));
			// Totals: closed equals selected contacts minus errors, so 10 selected with 2 failures
			// reports 8 closed and 2 errors.
			log.addMessageLinePlusNewLine(ABSStringUtils.rightPad(
					getResourceBundle().getString("msgCloseContactsTotalClosed"), 15, ' ')
					+ (contactsThatWillBeMarkedAsClosed.size() - numberOfContactsNotUpdated));
			log.addMessageLinePlusNewLine(ABSStringUtils.rightPad(
					getResourceBundle().getString("msgCloseContactsTotalErrors"), 15, ' ')
					+ numberOfContactsNotUpdated);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (log != null) {
					log.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	private static String getDatabaseErrorCode(String message) {
		// Returns the text before the first colon, so "E123: duplicate key" gives "E123".
		int separatorIndex = message.indexOf(':');
		// messages without a code prefix are returned whole
		if (separatorIndex < 0) {
			return message;
		}
		return message.substring(0, separatorIndex);
	}

	private String getMessageHeaderForContactCloseProcess() {
		// Column widths 16, 30, 30, 10 and 20 must match the lines written by addLineContactUpdate
		// to keep the log aligned.
		return ABSStringUtils.rightPad(
				getResourceBundle().getString("msgCloseContactsCallNumber"), 16, ' ')
				+ ABSStringUtils.rightPad(
						getResourceBundle().getString("msgCloseContactsCustomer"), 30, ' ')
				+ ABSStringUtils.rightPad(
						getResourceBundle().getString("msgCloseContactsDepartment"), 30, ' ')
				+ ABSStringUtils.rightPad(
						getResourceBundle().getString("msgCloseContactsStatus"), 10, ' ')
				+ ABSStringUtils.rightPad(
						getResourceBundle().getString("msgCloseContactsResolution"), 20, ' ');
	}


	public List<MenuItem> getAllLicensedMenuItemsForDialogCodes(long userGroupID, long plantID,
	List<String> lastUsedDialogCodes) throws ServerArchipelException{
		
		List<MenuItem> menuItems = new ArrayList<>();
		
		// An empty code list returns an empty result without loading the menu tree.
		if(lastUsedDialogCodes.isEmpty()){
			return menuItems;
		}
		
		ArrayList<Menu> items = pdMenu.getMenuTreeForUserGroup(userGroupID, plantID);
		for (Menu m : items) {
			for (MenuGroup mg : m.getMenuGroups()) {
				for (MenuItem mi : mg.getMenuItems()) {
					// Every menu item whose dialog code is in the list is added, so a dialog
					// appearing in several groups yields several items.
					if (lastUsedDialogCodes.contains(mi.getDialogs().getCode())) {						
						menuItems.add(mi);
					}
				}				
			}
		}
		return menuItems;
	}
	
	public boolean isSwitchBoardConsPointDlgReadOnly(long customerID,
			boolean filteredByBusinessUnit) throws ServerArchipelException {
		boolean existCustomerBUDefPerBUUserGroup = false;

		// When filtered by business unit the customer definition is taken as present; otherwise
		// the data layer checks the current user group.
		if (!filteredByBusinessUnit) {
			existCustomerBUDefPerBUUserGroup = pdCustomer
					.existsCustomersForBUPerUserGroup(customerID);
		} else {
			existCustomerBUDefPerBUUserGroup = true;
		}

		return isSwitchBoardConsPointDlgReadOnlyForUserGroup(customerID,
				existCustomerBUDefPerBUUserGroup);
	}

	private boolean isSwitchBoardConsPointDlgReadOnlyForUserGroup(
			long customerID, boolean existCustomerBUDefPerBUUserGroup)
			throws ServerArchipelException {
		// Read-only when the StandardDelivery dialog is not accessible, the user group's dashboard
		// department is 1, or no customer business unit definition exists.
		return !isDialogAccessibleForUserGroup("StandardDelivery", customerID)
				|| getSession().getSysUserProfile().getUserGroup()
						.getDashboardDepartment() == 1
				|| !existCustomerBUDefPerBUUserGroup;
	}

	public boolean isDialogAccessibleForUserGroup(String dialogCode,
			long customerID) throws ServerArchipelException {
		boolean isROnly = false;
		long menuItemID = 0;
		// Accessible only when the dialog appears in at least one menu item for the user group and
		// none of them is read-only. Example: items 5 and 9 with 9 read-only return false; no
		// items also return false.
		long processingPlantID = getProcessingPlantForCustomer(customerID);
		
		List<Long> menuItemsIDs = pdMenu
				.getMenuItemsIDsIfDialogDefinedForUserGroup(getSession()
						.getSysUserProfile().getUserGroup().getID(),
						dialogCode, processingPlantID);

		if (menuItemsIDs != null && !menuItemsIDs.isEmpty()) {
			for (long l : menuItemsIDs) {
				menuItemID = l;
				isROnly = pdMenuItem.isMenuItemReadOnly(getSession()
						.getSysUserProfile().getUserGroup().getID(),
						menuItemID);
				if (isROnly) {
					return false;
				}					
			}
			return true;
		}

		return false;
	}
	
	private long getProcessingPlantForCustomer(long customerID)
	throws ServerArchipelException {
		long processingPlantID = -1;

		// Customer -1 uses the session's plant; otherwise the plant of the customer's processing
		// business unit, or -1 when none is found.
		if (customerID != -1) {
			BusinessUnit procBu = pdCustomerActivities
					.getProcessingBUForCustomer(customerID, false);

			if (procBu != null) {
				processingPlantID = pdBusinessUnit
						.getPlantIdForBusinessUnitId(procBu.getID());
			}
		} else {
			processingPlantID = getSession().getCurrentPlantID();
		}

		return processingPlantID;
	}

	public void validateEmailsForTelesevicesExport() throws ServerArchipelException {
		ABSResourceBundle resP = ABSResourceBundle.getBundle(
				"ProcessTeleservicesExport_Res",
				ABSStringUtils.getLocale(getSession().getCurrentLanguage()
						.getCode()));
		// check to see if the settings for mailing are completed
		String toEmailAddress = AppServer
				.getStringSettingValue("ORACLETSEMAILADDRESS");
		// Both ORACLETSEMAILADDRESS and CUSTOMERSERVICEEMAIL must be non-blank valid addresses;
		// each failure raises a localized message naming the setting or the address.
		if (toEmailAddress == null || "".equals(toEmailAddress.trim())) {
			throw new ServerArchipelException(MessageFormat.format(
					resP.getString("msgMissingEmail"),
					"ORACLETSEMAILADDRESS"));
		} else {
			boolean isValid = ABSStringUtils.isValidEmail(toEmailAddress);
			if (!isValid) {
				throw new ServerArchipelException(MessageFormat.format(
						resP.getString("msgInvalidEmail"), toEmailAddress));
			}
		}
		String fromEmailAddress = AppServer
				.getStringSettingValue("CUSTOMERSERVICEEMAIL");
		if (fromEmailAddress == null || "".equals(fromEmailAddress.trim())) {
			throw new ServerArchipelException(MessageFormat.format(
					resP.getString("msgMissingEmailFrom"),
					"CUSTOMERSERVICEEMAIL"));
		} else {
			boolean isValid = ABSStringUtils.isValidEmail(fromEmailAddress);
			if (!isValid) {
				throw new ServerArchipelException(MessageFormat.format(
						resP.getString("msgInvalidEmailFrom"), fromEmailAddress));
			}
		}
		ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
		// Any failure of the system email check is wrapped with the localized setup-error prefix
		// and its message.
		try {
			DTOEmail dtoEmail = new DTOEmail();
			absEmailUtil.validateEmailSystemSettings(getSession(), dtoEmail);
		} catch (Exception e) {
			throw new ServerArchipelException(
					resP.getString("msgErrorEmailSetup") + " "
							+ e.getMessage());
		}
	}

	public MailSender buildMailSender() throws ServerArchipelException {
		ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
		DTOEmail dtoEmail = new DTOEmail();
		// The validation call fills the DTO, whose SMTP server, port, credentials and STARTTLS
		// flag are then copied onto the sender it provides.
		absEmailUtil.validateEmailSystemSettings(getSession(), dtoEmail);
		MailSender mailSender = dtoEmail.getMailSender();
		mailSender.setSmtpServer(dtoEmail.getSmtpServerName());
		mailSender.setMailPort(dtoEmail.getMailPort());
		mailSender.setUserName(dtoEmail.getMailUserName());
		mailSender.setPassword(dtoEmail.getMailUserPass());
		mailSender.setUseSTARTTLS(dtoEmail.isEmailViaSecureSMTPs());
		return mailSender;
	}

	public void sendEmailForTelesevicesExport(MailSender mailSender,
			TeleservicesExport tsExport, String toEmailAddress,
			String fromEmailAddress) throws ServerArchipelException,
			SendEmailException {
		ABSResourceBundle resP = ABSResourceBundle.getBundle(
				"ProcessTeleservicesExport_Res",
				ABSStringUtils.getLocale(getSession().getCurrentLanguage()
						.getCode()));
		if (mailSender != null) {

			// The fallback subject is used when the contact has no teleservices data; a null
			// sender raises a localized exception without sending.
			String subject = "Email Subject missing from ContactTeleservices";
			if (tsExport.getContact().getContactTeleservices() != null) {
				subject = tsExport.getContact().getContactTeleservices().getSubjectEmail();
			}
			String body = tsExport.buildEmailBody();

			mailSender.sendEmail(toEmailAddress, fromEmailAddress, subject,
					body);
		} else {
			throw new ServerArchipelException(
					resP.getString("msgNullEmailSender"));
		}
	}

	public void updateTeleservicesRecord(TeleservicesExport tsExport,
			int newStatusID) throws ServerArchipelException {
		// refresh export from the server
		pdTeleservicesExport.loadInfo(tsExport);
		// update status of export
		tsExport.setStatus(newStatusID);
		tsExport.setEmailSentTimestamp(new Timestamp(System
				.currentTimeMillis()));
		pdTeleservicesExport.storeInfo(tsExport);
	}

	public void closeContact(Contact contact, SysUserProfile sysUser)
			throws ServerArchipelException {
		ContactDetailsForUpdate contactDetailsForUpdate = new ContactDetailsForUpdate();

		// A contact without a resolution is sent with resolution ID 0; the same auto-close call as
		// markContactsAsClosed does the update.
		contactDetailsForUpdate.setContactID(contact.getID());
		contactDetailsForUpdate.setCallNumber(contact.getCallNumber());
		contactDetailsForUpdate
				.setContactResolutionID(contact.getContactResolution() != null ? contact
						.getContactResolution().getID() : 0);
		contactDetailsForUpdate.setSystemUserID(sysUser.getID());
		contactDetailsForUpdate.setSystemUserName(sysUser.getName());
		pdContact.processAutoCloseContact(contactDetailsForUpdate);
	}

}
