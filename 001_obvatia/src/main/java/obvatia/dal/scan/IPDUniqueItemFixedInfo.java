package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

public interface IPDUniqueItemFixedInfo extends IPersistenceDelegate<UniqueItemFixedInfo> {

	/**
	 * update the last issuedate of a ui
	 * @param uniqueItemId
	 * @param issueDate
	 * @throws ServerArchipelException
	 */
	public void updateLastIssueDate(long uniqueItemId, Date issueDate) throws ServerArchipelException;
	
	/**
	 * Update loss chargeDate for the unique items charged on the given loss invoice line.
	 * @param lossInvoiceLineID
	 * @param lossChargeDate
	 * @throws ServerArchipelException
	 */
	public void updateLossChargeDate(long lossInvoiceLineID, Date lossChargeDate) throws ServerArchipelException;
	
	/**
	 * Update the location for the given uiFixedInfo.
	 * @param uiFixedInfoId
	 * @param locationId
	 * @throws ServerArchipelException
	 */
	public void updateStockRoomLocation (long uiFixedInfoId, long locationId) throws ServerArchipelException;
	
	/**
	 * Return the one uniqueItemFixedInfo inclusief some other tables:  workOrderLine (for given uniqueItem)
	 * 
	 * for purchase info
	 * 
	 * @param uniqueItemId
	 * @return PersistentObject
	 * @throws ServerArchipelException
	 */
	public PersistentObject getUniqueItemForLossCharge (long uniqueItemId) throws ServerArchipelException;
		
	/**
	 * update rewashEmployee with given id.
	 * @param id : uniqueItemId
	 * @param rtId = rwAshEmployee's id
	 * @throws ServerArchipelException
	 */
	public void updateRewashEmployeeID (long id, long rtId) throws ServerArchipelException;
	
	/**
	 * Save the invoice line into the uniqueItemFixedInfo of the given objects. 
	 * create a seb invoice ids separated by ,
	 * invoiceLineId1,invoiceLineId2,...
	 * Keep in mind that the isSupplierRecharged=TRUE and recharge has linkSettlement and purchase has linkWorkOrder AND linkWorkOrderLine
	 * Also keep in mind that the corresponding reinvoice of a wearer is created.
	 * We don't add factor for actual charging.
	 * @param allVH : the wearerInventories
	 * @param canceledInvoices : true if theres need to set the invoicelinesDuplicate, false if not
	 * @throws ServerArchipelException  
	 */
	public void updateLossInvoiceLine (List<WearerInventory> allVH, boolean canceledInvoices) throws ServerArchipelException;
	
	/**
	 * Save the invoice line into the uniqueItemFixedInfo of the given objects.
	 * create a seb invoice ids separated by , 
	 * 		invoiceLineId1,invoiceLineId2,...
	 * Keep in mind that the isSupplierRecharged=TRUE and recharge has linkSettlement and purchase has linkWorkOrder AND linkWorkOrderLine
	 * Also keep in mind that the corresponding reinvoice of a wearer is created.
	 * We don't add factor for actual charging.
	 *    
	 * @param allVH : the wearerInventories
	 * @param reinvoiceDate : the reinvoice date for the new invoice and the uniqueITemFixedInfo    
	 * @param canceledInvoices : true if theres need to set the invoicelinesDuplicate, false if not
	 * @throws ServerArchipelException  
	 */
	public void updateLossInvoiceLine (List<WearerInventory> allVH, Date reinvoiceDate, boolean canceledInvoices) throws ServerArchipelException;
	
	/**
	 * Save the invoice line into the uniqueItemFixedInfo of the given objects.
	 * create a seb invoice ids separated by , 
	 * 		invoiceLineId1,invoiceLineId2,...
	 * Keep in mind that the isSupplierRecharged=TRUE and recharge has linkSettlement and purchase has linkWorkOrder AND linkWorkOrderLine
	 * Also keep in mind that the corresponding reinvoice of a wearer is created.
	 * We don't add factor for actual charging.
	 *    
	 * @param allVH : the wearerInventories
	 * @param reinvoiceDate : the reinvoice date for the new invoice and the uniqueITemFixedInfo
	 * @param canceledInvoices : true if theres need to set the invoicelinesDuplicate, false if not
	 * @param isItemDefect : true if is defect, false if not
	 * @throws ServerArchipelException  
	 */
	public void updateLossInvoiceLine (List<WearerInventory> allVH, Date reinvoiceDate, boolean canceledInvoices, boolean isItemDefect) throws ServerArchipelException;
	
	/**
	 * Returns TRUE if isOutOfService is already set to TRUE or one of the OOS fields is filled.
	 *   
	 * @param uniqueItemFixedInfoId
	 * @return boolean
	 * @throws ServerArchipelException  
	 */
	 public boolean checkOutOfService (long uniqueItemFixedInfoId) throws ServerArchipelException ;
	 
	 /**
	  * tries to get a FIFO price via the work order
	  * @param uiFixedInfo
	  * @param stockRoomID
	  * @param workOrderID
	  * @param productID
	  * @param sizeID
	  * @param qualityGradeID
	  * @param orderDate
	  * @throws ServerArchipelException
	  */
	 public void getFIFOPurchaseInfoViaWO (UniqueItemFixedInfo uiFixedInfo, long stockRoomID, long workOrderID, long productID, long sizeID, long qualityGradeID, Date orderDate) throws ServerArchipelException;
	 
	 /**
	  * try to retrieve the price from the linked WorkOrderLine
	  * @param uiFixedInfo
	  * @param workOrderLineID
	  * @param date
	  * @throws ServerArchipelException
	  */
	 public void getPurchaseInfoDirectViaWOL (UniqueItemFixedInfo uiFixedInfo, long workOrderLineID, Date date) throws ServerArchipelException;
	 
	 /**
	  * tries to get the oldest FIFO price
	  *  
	  * @param uiFixedInfo
	  * @param stockRoomID
	  * @param productID
	  * @param sizeID
	  * @param qualityGradeID
	  * @param date
	  * @throws ServerArchipelException
	  */
	 public void getOldestFIFOPurchaseInfo(UniqueItemFixedInfo uiFixedInfo, long stockRoomID, long productID, long sizeID, long qualityGradeID, Date date) throws ServerArchipelException;
	 
	 /**
	  * try to get the recharge from the default supplier
	  *  
	  * @param uiFixedInfo
	  * @param bbTo
	  * @param productID
	  * @param sizeID
	  * @param date
	  * @throws ServerArchipelException
	  */
	 public void getDefaultSupplierPurchaseInfo(UniqueItemFixedInfo uiFixedInfo, long bbTo, long productID, long sizeID, Date date) throws ServerArchipelException;

	/**
	 * Set all invoice links from 'recharge' and 'purchase' to 0
	 *
	 * @param vH     = WearerInventory
	 * @param amount
	 * @throws ServerArchipelException
	 */
	   public void resetToZeroLossInvoiceLineFromSettlement(List<WearerInventory> vH, double amount) throws ServerArchipelException;
	   
	/**
	 * Update the remark of given uniueItem
	 * @param uniqueItemId
	 * @param remark
	 * @throws ServerArchipelException
	 */
	public void updateRemark (long uniqueItemId, String remark) throws ServerArchipelException;
	   
	/**
	 * Copy the link and number value of the invoiceLine, given into the according uniqueItemFixedInfo Page 1-3  
	 * 
	 * @param invoiceLine 
	 * @param tUniqueItems
	 * @throws ServerArchipelException
	 */
	public void setDamageInvoiceLink (InvoiceLine invoiceLine, List<String> tUniqueItems) throws ServerArchipelException;

	/**
	 * set lossChargeInvoiceLink for given uniqueItem    
	 * 
	 * @param lossChargeInvoiceLink (invoice Line)
	 * @param tUniqueItems
	 * @throws ServerArchipelException
	 */
	public void setLossChargeInvoiceLink (long lossChargeInvoiceLink, List<String> tUniqueItems) throws ServerArchipelException;
	
	/**
	 * Set all invoice links from 'recharge' and 'purchase' to 0
	 * 
	 * @param vH
	 * @throws ServerArchipelException
	 */
	public void resetToZeroLossInvoiceLineForItemsReturnedFromRA(List<WearerInventory> vH) throws ServerArchipelException;
	
}
