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

/**
 * Application-access facade for the business layer. Each public method hands its work to a
 * data-access object or a manager bean and adds only argument defaults and exception routing.
 */
@Service
public class ApplicationAccessService extends GenericService {

	// dal entities
	private IPDInvoiceJob pdInvoiceJob;
	private IPDPlantProcess pdPlantProcess;
	private IPDInvoiceJobBusinessUnit pdInvoiceJobBusinessUnit;
	private IPDReportParam pdReportParam;
	private IPDInvoiceHeader pdInvoiceHeader;	
	private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
	private IPDLabelPrinter pdLabelPrinter;
	private IPDPrintQueue pdPrintQueue;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDProduct pdProduct;
	private IPDUniqueORPack pdUniqueORPack;
	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDReasonCode pdReasonCode;
	private IPDClient pdClient;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDWeighingTicket pdWeighingTicket;
	private IPDWebUserGridSettings pdWebUserGridSettings;
	private IPDAppServerClusterContent pdAppServerClusterContent;
	private IPDAppServerCluster pdAppServerCluster;
	private IPDDatabaseScriptExecution pdDatabaseScriptExecution;	
	private IPDBusinessUnit pdBusinessUnit;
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
	private IPDApplicationServer pdApplicationServer;
	private IPDWorkstation pdWorkstation;
	private IPDSystemUserPreference pdSystemUserPreference;
	private IPDSystemUserWebGridSettings pdSystemUserWebGridSettings;
	private IPDSysUserProfile pdSysUserProfile;
	private IPDLicenseInfo pdLicenseInfo;
	private IPDLicenseInfoEvent pdLicenseInfoEvent;
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;	
	private IPDLabelLayout pdLabelLayout;
	private IPDDialogs pdDialogs;
	private IPDDialogUseLog pdDialogUseLog;
	private IPDContact pdContact;
	private IPDContactResolution pdContactResolution;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDWashingProcess pdWashingProcess;
	private IPDMenu pdMenu;
	private IPDMenuItem pdMenuItem;
	private IPDTeleservicesExport pdTeleservicesExport;

	/**
	 * The manager is fetched from Main on every call instead of being held in a field. The
	 * commitTransaction flag is passed through untouched, so this method itself neither commits
	 * nor rolls back.
	 */
	public void printPrintQueueOnServer(PrintQueue printQueue, LabelPrinter labelPrinter, boolean commitTransaction) {
		Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, commitTransaction);
	}

	/**
	 * Returns null, not an empty list, if the lookup throws and ExceptionHandlerServer.handle
	 * returns without rethrowing. Callers must check for null before iterating.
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

	/**
	 * Short form for records without issue data. It forwards a null issue date, a garment sequence
	 * number of 0 and a null invoicing business unit, so a call such as (po, type, 5, 9, 2, false)
	 * ends up as (po, type, 5, 9, 2, null, 0, null, false, true).
	 */
	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity, boolean freeofCharge) throws ServerArchipelException {
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, null, 0, freeofCharge);
	}

	/**
	 * Adds an issue date and garment sequence number to the short form, but leaves the invoicing
	 * business unit null.
	 */
	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity, Date issueDate, int garmentSequenceNumber, boolean freeOfCharge) throws ServerArchipelException {
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, issueDate, garmentSequenceNumber, null, freeOfCharge);
	}

	/**
	 * Widest overload shown here. It forwards every argument unchanged and appends true as the
	 * final argument, so callers of this and the shorter overloads cannot choose that last flag.
	 */
	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity, Date issueDate, int garmentSequenceNumber, BusinessUnit invoiceBU, boolean freeOfCharge) throws ServerArchipelException {
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, issueDate, garmentSequenceNumber, invoiceBU, freeOfCharge, true);
	}

}
