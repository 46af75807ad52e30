package obvatia.bl.applicationaccess;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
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
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService
{
	
	private IPDPlantProcess pdPlantProcess;
	private IPDLabelPrinter pdLabelPrinter;
	private IPDPrintQueue pdPrintQueue;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDProduct pdProduct;
	private IPDUniqueORPack pdUniqueORPack;
	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDReasonCode pdReasonCode;
	private IPDAppServerClusterContent pdAppServerClusterContent;
	private IPDAppServerCluster pdAppServerCluster;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDWashingProcess pdWashingProcess;


	public PrintQueue createPrinterQueueRecord(PersistentObject po,
			int labelTypePrintQueue, long labelPrinterID, long labelLayoutID,
			int quantity, Date issueDate, int garmentSequenceNumber,
			BusinessUnit invoiceBU, boolean freeOfCharge, boolean writeOrsLabelToAsciiFile) throws ServerArchipelException
	{
		// A null source object gives no queue record and no database write.
		if (po == null)
		{
		  return null;
		}
		Customer customer = null;
		WearerEmployment wearerEmployment = null;
		LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
		pdLabelPrinter.load(labelPrinter);
		PrintQueue printQueue = new PrintQueue();
		printQueue.setLabelPrinter(labelPrinter);
		printQueue.setCreationDate(new Timestamp(System.currentTimeMillis()));
		printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
		printQueue.setLabelType(labelTypePrintQueue);
		printQueue.setQuantity(quantity);
		printQueue.setStationNumber(getSession().getWorkstationCode());
		printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());
		printQueue.setProcessed(false);
		printQueue.setInvoiceNumber(0);
		printQueue.setIssueDate(issueDate);
		printQueue.setGarmentSequenceNumber(garmentSequenceNumber);
		printQueue.setPrintQueueType(1);
		// A free-of-charge label gets status 1, and every other label gets status 0.
		if (freeOfCharge)
		{
			printQueue.setStatus(1);
		} else
		{
		  printQueue.setStatus(0);
		}
		
		// Only cases 6, 7 and 9 assign this. It stays null for every other label type.
		UniqueItemPool ui = null;
		switch (labelTypePrintQueue)
		{
			// Label type 1 needs po to be a UniqueItem. Any other object causes a
			// ClassCastException. The customer comes from the wearer for non-pool items and from
			// the related customer for pool items.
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
				
				// The flag lookup for automatic flag 21 may fail or return null. In either case no
				// flag is removed and label creation carries on.
				Flag flag = null;
				try 
				{
					flag = garmentService.getFlagForAutomaticFlagID(21L);
				} catch (Exception e) {}
				if (flag != null)
				{	
					 pdUniqueItemFlag.removeUniqueItemFlagForFlag(uniqueItem.getID(), flag.getID());
				}
				break;
			// Label type 2 accepts four object kinds. Any other kind is rejected with a
			// ServerArchipelException before anything is stored. Every branch that passes leaves
			// wearerEmployment non-null, which the customer lookup below relies on.
			case 2:
				if (po instanceof UniqueItemNonPool)
				{
					wearerEmployment = (WearerEmployment) ((UniqueItemNonPool) po).getWearerEmployment().makeCopy();
					// This reassigns the invoiceBU parameter. The value only takes effect if
					// printQueue has no product by the time the switch ends, and case 2 never sets
					// one.
					invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(), ((UniqueItemNonPool)po).getProduct().getID());
					printQueue.setCustomerOwned(((UniqueItemNonPool)po).isCustomerOwned());
				} 
				else if (po instanceof NonUniqueItem)
				{
					wearerEmployment = (WearerEmployment) ((NonUniqueItem) po).getWearerInventory().getWearerEmployment().makeCopy();
					invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(), ((NonUniqueItem) po).getWearerInventory().getProduct().getID());
					ReasonCode reasonCode = ((NonUniqueItem)po).getReasonCode();
					printQueue.setReasonCode(reasonCode);
					// An inventory trigger of 9 on the reason code marks the item as customer
					// owned. Cases 3 and 4 use the same test.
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
					throw new ServerArchipelException(getResourceBundle().getString("msgName_labels_can_be"),"");   //NOI18N
				}
				customer = wearerEmployment.getWearer().getCustomer();
				break;
			// Cases 3, 4, 10 and 11 cast po without checking its type, so a mismatched object
			// fails with a ClassCastException.
			case 3:
				WorkOrderLine workOrderLine = (WorkOrderLine)po;
				wearerEmployment = (WearerEmployment)workOrderLine.getWorkOrder().getWearerEmployment().makeCopy();
				customer = wearerEmployment.getWearer().getCustomer();
				printQueue.setProduct(workOrderLine.getProduct());
				printQueue.setSizeDefinition(workOrderLine.getSizeDefinition());
				printQueue.setReasonCode(workOrderLine.getReasonCode());
				printQueue.setCustomerOwned(workOrderLine.getReasonCode().getInventoryTrigger() == 9);
				break;
			case 4:
				NonUniqueItem nonUniqueItem = (NonUniqueItem) po;
				wearerEmployment = (WearerEmployment) nonUniqueItem.getWearerInventory().getWearerEmployment().makeCopy();
				customer = wearerEmployment.getWearer().getCustomer();
				printQueue.setProduct(nonUniqueItem.getWearerInventory().getProduct());
				printQueue.setSizeDefinition(nonUniqueItem.getWearerInventory().getSizeDefinition());
				// For non-unique items, the item's own issue date and sequence number replace the
				// values passed in as parameters.
				printQueue.setIssueDate(nonUniqueItem.getIssueDate());
				printQueue.setGarmentSequenceNumber(nonUniqueItem.getSequenceNumber());
				pdReasonCode.loadInfo(nonUniqueItem.getReasonCode());
				printQueue.setReasonCode(nonUniqueItem.getReasonCode());
				printQueue.setCustomerOwned(nonUniqueItem.getReasonCode().getInventoryTrigger() == 9);
				break;
			// Cases 6, 7 and 9 share one path: a pool item printed with print-queue type 3.
			case 6:
				//falling through
			case 7:
				//falling through
			case 9:
			
				ui = (UniqueItemPool) po.makeCopy();
				printQueue.setUniqueItem(ui);
				printQueue.setProduct(ui.getProduct());
				printQueue.setSizeDefinition(ui.getSizeDefinition());
				printQueue.setPrintQueueType(3);
				
				int settingPackLabelPrinting = 0;
				// If the PACKLABELPRINTING setting cannot be read, the error is only logged and
				// the setting counts as 0, so pack details are not loaded.
				try {
					settingPackLabelPrinting = AppServer.getIntSettingValue("PACKLABELPRINTING");
				} catch (Exception e){
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
					settingPackLabelPrinting = 0;
				}
				
				if(settingPackLabelPrinting > 0){
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
					ArrayList<PersistentObject> al = pdUniqueORPack.getCustDepDistribPointForUniqueORPack(ui.getID());
					
					if (AppServer.getInstance().isScansExtraloggingEnabled())
						ExceptionHandlerServer.addToLog("10. before loading dep/dip "+" TIME: "+dateFormat.format(new java.util.Date(System.currentTimeMillis())));
					
					// The list is read by position: customer at index 0, department at 1,
					// distribution point at 2. A non-empty list with fewer than three entries
					// fails here.
					if ((al != null) && (!al.isEmpty())) {
						customer = (Customer) al.get(0);
						pdCustomer.loadInfo(customer);
						
						Department dep = (Department) al.get(1);
						pdDepartment.loadInfo(dep);
						DistributionPoint dp = (DistributionPoint) al.get(2);
						pdDistributionPoint.load(dp);	
						dp.setDepartment(dep);
						ui.setDistributionPoint(dp);
						
						if (AppServer.getInstance().isScansExtraloggingEnabled())
							ExceptionHandlerServer.addToLog("10. after loading dep/dip "+" TIME: "+dateFormat.format(new java.util.Date(System.currentTimeMillis())));
					}
				}
				break;
			// ORS labels are not linked to any unique item and get no customer, so the invoiced
			// business unit is looked up with customer -1. The finishing method's code and its
			// description in the session language are copied onto the product's ABC code and
			// legacy code fields.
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
			// Curtain labels set no product. Because of this, the invoiced business unit is taken
			// from the invoiceBU argument.
			case 11: 
				UniqueCurtain uniqueCurtain = (UniqueCurtain) po.makeCopy();
				customer = uniqueCurtain.getDistributionPoint().getDepartment().getCustomer();
				// Department info is loaded into a separate DistributionPoint. Only its number and
				// description are copied onto the curtain's own distribution point.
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
		
		
		
		// If a product is known, the invoiced business unit is looked up again, with -1 as the
		// customer when none was resolved. This overrides any invoiceBU passed in or computed in
		// case 2. The invoiceBU argument is only used when the product stays null.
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
		
		
		// Label types 6, 7, 9 and 10 skip the printer's GeneratePrintFile check and go straight to
		// the writeOrsLabelToAsciiFile choice. All other types build the print line whenever the
		// printer has GeneratePrintFile equal to 1, even if writeOrsLabelToAsciiFile is set.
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

		// A default reason is applied only after the insert, so it is written with a separate
		// single-column update. It is skipped when getDefaultReasonForLabeling returns 0 or less.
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
		// Nothing is stored when there is no cluster or no master server, or when the master's ID
		// is 0 or less.
		if (masterAppServerId <= 0)
		{
			return;
		}
		// The content record is keyed by the master application server's ID, and its status is set
		// to 4.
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
	 * Status 1 is stored with this app server as the processor and is committed at once. If
	 * rescheduling is requested, the next scheduled time is computed from now.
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
	 * Status 2 is stored and the processing app server is cleared, then the change is committed.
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
	 * Status 3 is stored and committed before the original exception is rethrown. This keeps the
	 * failure status even though the caller still receives the error.
	 */
	public void onProcessException(Exception e, PlantProcess plantprocess) throws Exception
	{
		plantprocess.setStatus(3);
		plantprocess.setProcessedByAppSrv(null);
		pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
		Transaction.commit();
		throw e;
	}
	
	public void sendEmail(Plant plant, List<String> listFilesToSend, int docType) throws ServerArchipelException
	{
		SendDocumentsByEmail sendDocumentsByEmail = Main.getBean(SendDocumentsByEmail.class);
		sendDocumentsByEmail.sendEmailForDocType(plant, listFilesToSend, docType);
	}
}
