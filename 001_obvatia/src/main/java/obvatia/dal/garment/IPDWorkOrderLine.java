package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dal.IPDPOChild;
import obvatia.dto.webx.WorkOrderLineRouteCheckInDTO;
import obvatia.dto.wof.response.WorkOrderFulfillmentDTO;
import obvatia.dto.wof.response.WorkOrderFulfillmentModificationDTO;
import obvatia.dto.wof.response.WorkOrderLineDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * IPDWorkOrderLine defines operations that must be implemented for
 * persistent management of WorkOrderLine objects.
 *
 */
public interface IPDWorkOrderLine extends IPDPOChild<WorkOrderLine>
{
	/**
	 * Writes one WorkOrderLine through a PreparedStatement the caller has prepared, so many lines
	 * can share one statement. The caller owns the statement, and the SQLException comes straight
	 * back to it. sibblingIndex is the line's position under the container, parentOid is the
	 * owning work order, and the long returned is the value this implementation produces for the
	 * line. What withoutEV skips cannot be read from this signature.
	 */
	public long createOrStore(PreparedStatement					pstmt,
							  long							sibblingIndex,
							  PersistentObject				container,
							  long							parentOid,
							  boolean						withoutEV)
		throws SQLException;
	
	/**
	 * Records one modification for a work order line. The row is keyed by the line oid and the
	 * short _code, and _quantityOrigin keeps the quantity as it stood before the change. Before
	 * creating, check getUniqueWorkOrderLineModification with the same oid and code, or use
	 * updateWorkOrderLineModification, so the same pair is not stored twice.
	 */
	public void createWorkOrderLineModification(long	_oid,
												short	_code,
												long	_quantityOrigin)
		throws ServerArchipelException;
	
	/**
	 * Counterpart of createWorkOrderLineModification. It addresses the same (_oid, _code) pair and
	 * overwrites _quantityOrigin. Use it when a modification for that pair already exists.
	 */
	public void updateWorkOrderLineModification(long	_oid,
												short	_code,
												long	_quantityOrigin)
		throws ServerArchipelException;
	
	/**
	 * Looks up the single modification identified by the line oid and code. The name implies that
	 * at most one modification exists per (oid, code) pair, and the create and update methods
	 * above rely on that.
	 */
	public WorkOrderLineModification getUniqueWorkOrderLineModification(long	_oid,
																		short	_code)
		throws ServerArchipelException;
	
	/**
	 * Stores every modification in alModifications against the line _oid. The list is a raw
	 * ArrayList, so its element type is not checked at compile time. Every element must be
	 * something the implementation can store as a modification of this line.
	 */
	public void storeAllModifications(long 	_oid,
                                      java.util.ArrayList					alModifications)
		throws ServerArchipelException;
		
	/**
	 * To update quantity for a WorkOrderLine
	 * 
	 * @param oid
	 * @param quantity
	 * @throws ServerArchipelException
	 */					   
	public void updateQuantity(long oid, int quantity) throws ServerArchipelException;
	
	
	/**
	 * 
	 * Select all WorkOrderLines for which quantityShipped is less than quantity (we want to ship corrective or replenishment quantities)
	 * 
	 * @param oidParent
	 * @param oidBusinessUnit
	 * @param oidStockRoom
	 * @param alWebPurchaseOrders
	 * @param status
	 * @return
	 * @throws ServerArchipelException
	 */
	public java.util.ArrayList loadAllForIssue(long oidParent,long oidBusinessUnit, long oidStockRoom,boolean	alWebPurchaseOrders,
									           int status)
		throws ServerArchipelException;
	
	/**
	 * 
	 * @param oidWorkOrderLine
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<WorkOrderLineModification> loadAllModifications(long oidWorkOrderLine)
		throws ServerArchipelException;
	
	/**
	 *
	 * @param oidWorkOrderLine
	 * @param onHoldStatus
	 * @param oidStockRoom
	 * @param checkAgePeriod
	 * @param oidSize
	 * @param oidColor
	 * @return
	 * @throws ServerArchipelException
	 */
	public java.util.ArrayList getReservationsPerWorkOrderLine(long oidWorkOrderLine, boolean onHoldStatus, long oidStockRoom, boolean checkAgePeriod, long	oidSize, long oidColor)
		throws ServerArchipelException;
	
	/**
	 * Reports whether the given priority is found for this work order line. Pair it with
	 * getHighestPriorityReserved, which returns the top priority value for the same line.
	 */
	public boolean isPriorityFound(long oidWorkOrderLine,int priority)
		throws ServerArchipelException;

	/**
	 * 
	 * @param _oid
	 * @param _oidWorkOrder
	 * @param _oidParentWorkOrder
	 * @param _oidPurchaseOrder
	 * @param _oidPurchaseRequest
	 * @param _version
	 * @throws ServerArchipelException
	 */
	public void updateWorkOrders(long	_oid,
			 					 long 	_oidWorkOrder,
                                 long	_oidParentWorkOrder,
                                 long	_oidPurchaseOrder,
                                 long	_oidPurchaseRequest,
                                 int	_version)
		throws ServerArchipelException;
	
	/**
	 * Clears the purchase request link on the lines linked to the purchase requests of the stock
	 * room stockRoomID. This undoes updatePurchaseRequest and updateWOLPurchaseRequest.
	 */
	public void clearPurchaseRequestInfo(long	stockRoomID)
		throws ServerArchipelException;
	
	/**
	 * Clears the purchase order line link on the work order line. This undoes
	 * updatePurchaseOrderLine and updateWOLPurchaseOrderLine.
	 */
	public void clearPurchaseOrderLineInfo(long oidWorkOrderLine) 
		throws ServerArchipelException;
	
	
	/**
	 * We load the work order lines for a work order related to a Purchase Request
	 * or for a purchase order
	 */
	public ArrayList<WorkOrderLine> getPurchaseWorkOrderLines(
						long  oidWorkOrder, boolean checkActive, boolean loadFillInfo, int loadState, SelectionCriteria criteria)
		throws ServerArchipelException;
	
	
	/**
	 * We load the work order lines for a work order related to a Purchase Request
	 * or for a purchase order
	 * @param oidWorkOrder
	 * @param oidPurchase
	 * @return
	 */
	public ArrayList getPurchaseWorkOrderLines(long oidWorkOrder, long oidPurchase)
		throws ServerArchipelException;
	
	
	/**
	 * Sets the expected delivery date of one line. The _version parameter lets the implementation
	 * check the row version, so concurrent edits need a current version. The two-argument overload
	 * further down takes no version.
	 */
	public void updateExpectedDate(	long				_oid,
			    					java.sql.Date		_expectedDeliveryDate,
			    					int					_version)
		throws ServerArchipelException;

	/**
	 * Updates the expected delivery date of all WO lines of the specified WO
	 * @param oidWorkOrder
	 * @param _expectedDeliveryDate
	 * @throws ServerArchipelException
	 */
	public void updateExpectedDateForWorkOrder(long	oidWorkOrder,java.sql.Date	_expectedDeliveryDate)
			throws ServerArchipelException;
	
	/**
	 * Updates the internal shipping date of all WO lines of the specified WO
	 * @param oidWorkOrder
	 * @param _internalShippingDate
	 * @throws ServerArchipelException
	 */
	public void updateInternalShippingDateForWorkOrder(long	oidWorkOrder,java.sql.Date	_internalShippingDate)
			throws ServerArchipelException;
	
	
	/**
	 * Links the line _oid to the purchase request _oidPurchaseRequest, passing the caller's
	 * _version. The int returned lets the caller see the outcome of the update, so check it rather
	 * than assume the link was written.
	 */
	public int updatePurchaseRequest( long					_oid,
					                  long					_oidPurchaseRequest,
					                  int					_version)
		throws ServerArchipelException;
	
	/**
	 * Links the lines of the purchase request purchaseRequestID to a purchase order line. Unlike
	 * updatePurchaseRequest it takes no version and returns nothing.
	 */
	public void updatePurchaseOrderLine(long					purchaseRequestID,
                                        long					_oidPurchaseOrderLine)
		throws ServerArchipelException;
	
	/**
	 * Loads the lines selected by selectionCriteria that are candidates for purchase request
	 * generation. What loadAll widens in that selection cannot be read from the signature. The
	 * result is a raw ArrayList.
	 */
	public java.util.ArrayList getWOLForPRGeneration(SelectionCriteria selectionCriteria,
   										 			 boolean loadAll)
		throws ServerArchipelException;
	
	/** This method loads all the work order line info (including customer, expected delivery date, workorderline
	 * quantities, work order oid, filled method, etc)and work orders info needed on work orders tab on GUI
	 */ 
	public ArrayList<WorkOrderLine> getCollectionWithWOInfo(SelectionCriteria selectionCriteria)
		throws ServerArchipelException;
	
	/**
	 * Loads the lines of one work order for web use. oidUnderCharge further narrows which lines
	 * are returned.
	 */
	public ArrayList<WorkOrderLine> getCollectionForWEB(long oidWorkOrder, long oidUnderCharge)
		throws ServerArchipelException; 
	
	/**
	 * Changes the finishing method of a line on behalf of a user and an employee. The master
	 * company, business unit, customer and both requester oids come with the request. The raw
	 * ArrayList returned is whatever result list the implementation produces for this change.
	 */
	public java.util.ArrayList changeFinishingMethod(long	oidWorkOrderLine,
													 long	oidFinishingMethod,
			                                         long	oidMasterCompany,
			                                         long	oidBusinessUnit,
			                                         long	oidUserAsker,
			                                         long	oidCustomer,
			                                         long	oidEmployeeAsking)
		throws ServerArchipelException;
	
	/**
	 * Update a WO line. quantity_substituted is incremented with quantity.
	 * Quantity_backorder is decremented with quantity.
	 * @param oidWorkOrderLine
	 * @param quantity
	 * @throws ServerArchipelException
	 */
	public void updateSubstituteQuantity(long oidWorkOrderLine, int quantity)
		throws ServerArchipelException;
	
	/**
	 * Get a workorderline which does not exist in rental. Therefore it is new workorderline.
	 * @param oidPreviousWorkOrderLine
	 * @param oidItem
	 * @param oidWorkOrder
	 * @param oidColor
	 * @param oidStockRoom
	 * @return
	 * @throws ServerArchipelException
	 */
 	public WorkOrderLine getWorkOrderLineForReplacement (long	oidPreviousWorkOrderLine,
														 long	oidItem,
								              			 long	oidWorkOrder,
								              			 long	oidColor,
								              			 long	oidStockRoom)
		throws ServerArchipelException;

	/** Gets the lines to invoice for sales credit notes
 		@param beBU, custClient, oidSalesOrder
     	@return List of WorkOrderLine
     @throws ServerArchipelException
     */
	public java.util.List getLinesToInvoiceForSalesCreditNotes( BusinessUnit beBU
			                      ,Customer custClient
			                      ,long oidSalesOrder
			 		              ,boolean newFeatures
			                      ,boolean	fromConsignment)
	    throws ServerArchipelException;
	
	/** Credit note for change transaction
	 	@param businessUnit, customer, alSalesOrder 
    	@return List of WorkOrderLine
    @throws ServerArchipelException
    */  	
	public java.util.List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnit
			                      ,Customer customer
			                      ,java.util.List alSalesOrder		 		             
			                      ,boolean	fromConsignment)
		  		throws ServerArchipelException;
	
	/* Credit note for change transaction
 		@param beBU, custClient, dateFrom, dateTo 
    	@return List of WorkOrderLine
     */ 
	public java.util.List getLinesToInvoiceForSalesCreditNotes( BusinessUnit beBU
                ,Customer custClient
                ,Date dateFrom
                ,Date dateTo
                ,boolean proforma
                ,java.util.List exportableTypeIDList
	            ,boolean isChangeTransaction)
		throws ServerArchipelException;

	
	/**
	 * Returns the highest priority reserved on the line. It is the companion of isPriorityFound.
	 */
	public int getHighestPriorityReserved(long oidWorkOrderLine)
		throws ServerArchipelException;

	/*
	 * For updation of order confirmation details from Axapta
	 * 
	 */
	public int updateWorkOrderLineFromAxapta(long oid,String orderConfirmationDigit1,String orderConfirmationDigit2,String orderConfirmationBock,
			                                 String orderConfirmationItem,Date orderConfirmationDelivery,Date latestExpectedShippingDate)
		throws ServerArchipelException;
	
	/*To check if Work order is for sales order or rental order
	 */
	public boolean isSales(long oid,long oidWorkOrder)
		throws ServerArchipelException;
   
	/**
	 * Finds the line of a work order used for rental quantity adjustment, keyed by the perso
	 * emblem type oid.
	 */
	public WorkOrderLine getWorkOrderLineForRentalQuantityAdjustment(long oidEmblemTypePersoEmblem,long oidWorkOrder)
		throws ServerArchipelException;
	
	/**
	 * Writes only the price and discount fields of the given line. Other changed fields on the
	 * object are not part of the method's contract.
	 */
	public void updatePriceAndDiscount(WorkOrderLine workOrderLine)
		throws ServerArchipelException;
	
	/**
	 * Returns the origin of the line's parent as an int code.
	 */
	public int getParentOrigin (long oidWorkOrderLine)
		throws ServerArchipelException;

	/** Loads the work order lines for the mounting order report
	 * @param _oid
	 * @throws ServerArchipelException
	 */
	public java.util.ArrayList getWorkOrderLinesForMountingOrder(long _oid)
		throws ServerArchipelException;
	
	/**
	 * To check if there are work orders for the given POs
	 * @param alHeaderOids
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existsWOsForPurchaseOrderHeaders(List<Long> alHeaderOids)
		throws ServerArchipelException;
	
	/**
	 * 
	 * @param oidWorkOrder
	 * @param checkActive - in case of GUI
	 * @return
	 * @throws ServerArchipelException
	 */
	public java.util.ArrayList loadAll(long oidWorkOrder, boolean checkActive)
		throws ServerArchipelException;
	
	/**
	 * 
	 * @param oidWorkOrder
	 * @return
	 * @throws ServerArchipelException
	 */
	public java.util.ArrayList getWOLsForRegisterStockMovements(long oidWorkOrder)
		throws ServerArchipelException;
	
	/**
	 * This overload adds filterFinishingMethod to the two-argument loadAll(oidWorkOrder,
	 * checkActive). The overloads differ only in which filters apply, so pick by the exact set of
	 * flags needed.
	 */
	public java.util.ArrayList loadAll(long oidWorkOrder,boolean checkActive, boolean filterFinishingMethod)
		throws ServerArchipelException;
	
	/**
	* Update workOrderLineDocument QuantityIssuedSale With total Of WorkOrderLineAllocation WebAllocationQuantity
	* @param stockPickingID
	* @return
	* @throws ServerArchipelException
	*/	
	public int updateIssuedQuantitiesForActiveStockPicking(long stockPickingID)
		throws ServerArchipelException;
	
	
	/**
	 * This method loads all work order lines for a given work order related to PurchaseOrder.
	 * Link to PURCHASE - filled method will be taken from WorkOrderLine and not from the property
	 * PURCHASEBYBU.
	 * It will be used by WS.
	 */
	
	public java.util.ArrayList getPurchaseWorkOrderLinesWebSrv(long  oidWorkOrder )
			throws ServerArchipelException;

	/** Gets all the work order lines having stock picking with StockRoomGarment.
	 * @param oidActiveStockRoom
	 * @return
	 * @throws ServerArchipelException
	 */
	public java.util.ArrayList getSRGForPickedSN(long oidActiveStockRoom)
			throws ServerArchipelException;

	/**
	 * This method is used to check whether work order line is linked to at least one
	 * active pick list row.
	 */
	public boolean isWorkOrderLineLinkedToPickList(long oidWorkOrderLine, ArrayList lstPickListRowOids)
			throws ServerArchipelException;
	
	/** Get WOL conditions qtySubTotal > 0 and quantityFilledAsset > 0 and quntitySubTotalLocked = 0 and quntiyAssetLocked = 0
	 * OID for bom item on WOL. 
	 */
	public WorkOrderLine getStockDeliveryLine(long oidPreviousWorkOrderLine
				                         ,long oidItem
				                         ,long oidStockRoom
				                         ,long oidLocation)
			throws ServerArchipelException;
	
	/** Updates the quantity for the lines whose oids are in alOids
	 */
	public int updateQtyFilledForActiveStock( ArrayList alOids )
			throws ServerArchipelException;
	
	/** Sets all reservations on the given WOL to zero.
	 */
	public void removeWorkOrderlineReservationsForWOL(long oidWOL) throws ServerArchipelException;
	
	/** Gets the parent work order number
	 * @param oidWOL
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getParentWONumber(long oidWOL) throws ServerArchipelException;
	
	/** Gets the sales employee
	 * @param workOrderLineOid
	 * @param customerOid
	 * @param businessUnitOid
	 * @param itemOid
	 * @param parentWOOid
	 * @param filledWO
	 * @return Employee
	 * @throws ServerArchipelException
	 */
	public Employee findSalesEmployee(long workOrderLineOid,long customerOid,long businessUnitOid,long itemOid,long parentWOOid,int filledWO) throws ServerArchipelException;
	
	/**
	 * Gets the sales employee for a credit note
	 * @param workOrderLineOid
	 * @param customerOid
	 * @param businessUnitOid
	 * @param itemOid
	 * @param parentWOOid
	 * @param filledWO
	 * @return
	 * @throws ServerArchipelException
	 */
	public Employee findSalesEmployeeForCredit(long workOrderLineOid,long customerOid,long businessUnitOid,long itemOid,long parentWOOid,int filledWO) throws ServerArchipelException;
	
	/**
	 * To get Outstanding quantity on WOL = (QtySubtotal-QtyFilled)
	 * @param oid WOL ID
	 * @return outstanding quantity
	 * @throws ServerArchipelException
	 */
	public long getOutstandingQuantitiesForCancelWOL(long oid)
				throws ServerArchipelException;

	/**
	 * Gets the list of work orders under the given PO header
	 * @param oidPOHeader
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<Long> getWorkOrderIDsPerPurchaseOrderIDs (long oidPOHeader) throws ServerArchipelException;
	
	/**
	 * To get work order IDs for report.
	 * @param oidMasterCompany
	 * @param strOrderBy
	 * @param alParameters Parameters - Range date on WorkOrderLine Created, Is Range Date Busy Dates
	 * @return
	 * @throws ServerArchipelException
	 */
	public java.util.ArrayList getWorkOrderIDsForReport(long oidMasterCompany,String strOrderBy,ArrayList alParameters) 
			throws ServerArchipelException;
	
	/** Gets the parent work order ID of a work order line
	 * @param wolOid= workOrderLineOid
	 * @throws ServerArchipelException
	 */
	public long getParentWOID (long wolOid) throws ServerArchipelException;
	

	/**
	 * Gets the outstanding work order line IDs for an item, employee and business unit
	 * @param itemId
	 * @param employeeId
	 * @param businessUnitId
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<Long> getOtstandingWorkOrderLineIDs(long itemId,long employeeId,long businessUnitId) throws ServerArchipelException;
	
	/**
	 * Creates or updates the work order line for a push order
	 * @param workOrder
	 * @param quantity, stockroomOid, itemOid, logonBusinessUnitOid, stockRoomOid, freshCreate, customerOid
	 * @return created/updated work order line
	 * @throws ServerArchipelException
	 */
	public WorkOrderLine createOrUpdateWOLForPushOrder(WorkOrder workOrder,int quantity,long stockroomOid,long itemOid,long logonBusinessUnitOid,long stockRoomOid,boolean freshCreate,long customerOid)
			throws ServerArchipelException;
	
	/**
	 * Gets the WOL of the sourcing WO created for the push to the local receiving business unit,
	 * based on the source WO belonging to the business unit
	 * @param oidWorkOrder
	 * @param oidBusinessUnit
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<WorkOrderLine> getLinesForPushNU(long oidWorkOrder,long oidBusinessUnit)throws ServerArchipelException;

	/**
	 * 
	 * @param oidWorkOrder
	 * @param checkActive - in case of GUI
	 * @return
	 * @throws ServerArchipelException
	 */
	public java.util.ArrayList loadAll(long oidWorkOrder
			                          ,boolean checkActive
			                          ,boolean filterPersoEmb
			                          ,boolean excludeSubstitutedQty)
		throws ServerArchipelException;
	
	/**
	 * CAUTION PAS UTILISER POUR LA COTRISATION PO IL FAUT UTILISER loadAll(long oidWorkOrder,boolean checkActive)
	 * 
	 * @param oidWorkOrder
	 * @param checkActive - in case of GUI
	 * @return
	 * @throws ServerArchipelException
	 */
	public java.util.ArrayList loadAll(long oidWorkOrder
			                          ,boolean checkActive
			                          ,boolean filterPersoEmb
			                          ,boolean excludeSubstitutedQty
			                          ,boolean usePrevMonthFilter)
		throws ServerArchipelException;
	
	/**
	 * 
	 * @param oidWorkOrder
	 * @param checkActive - in case of GUI
	 * @param filterPersoEmb - for direct stitching
	 * @param excludeSubstitutedQty
	 * @param usePrevMonthFilter
	 * @return
	 * @throws ServerArchipelException
	 */
	public java.util.ArrayList loadAll(long oidWorkOrder
											, boolean checkActive
											, boolean filterPersoEmb
											, boolean excludeSubstitutedQty
											, boolean usePrevMonthFilter
											, boolean filterOnItemType)
		throws ServerArchipelException;
	
	
	/**
	 *  Method to get collection of WOL - For ProForma view - consignment
     * @param beBU, custClient, beCustomerAcctDoc
     * @param boolean alTypeOutstanding,
     * @param java.util.ArrayList alActivity
     * @param java.sql.Date dateFrom
 	 * @param java.sql.Date dateTo
     * @return ArrayList of WorkOrderLine Objects
     * @throws ServerArchipelException 
     */
    public java.util.ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit beBU
		                              ,Customer custClient
		                              ,long beCustomerAcctDoc		
		                              ,boolean	alTypeOutstanding
		                              ,java.util.ArrayList<CustomerActivities> alActivity
		                              ,Date dateFrom
		                              ,Date dateTo)
	    throws ServerArchipelException; 
    
	/** Method to get collection of WOL based on receivable outstanding amount 
	     * for ProForma view ONLY. 
	     * @param beBU, custClient, alOpenActivityOid, beCustomerAcctDoc
	     * @return ArrayList of Open WOL 
	     * @throws ServerArchipelException 
	     */           
	    public java.util.ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(BusinessUnit beBU
			                              ,Customer custClient
			                              ,java.util.ArrayList alOpenActivityOid
			                              ,long beCustomerAcctDoc)
		    throws ServerArchipelException;
	    
	    
	    /** For ProForma Invoice:
		     * Method to get distinct collection of WOL based on receivable outstanding amount 
		     * 
		     * @param java.util.ArrayList alOpenActivityOid
		     * @param java.sql.Date invoiceDate
		     * @return ArrayList of WorkOrderLine
		     * @throws ServerArchipelException
		     */   
    public java.util.ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit beBU
            				, Customer custClient
            				, java.util.ArrayList alOpenActivityOid
            				, boolean newFeatures
            				, Date invoiceDate) 
            		throws ServerArchipelException;
    
    
    /**
     * Checks whether a modification exists for the work order line
     * @param workOrderLineId
     */
    public boolean existsWorkOrderLineModification(long workOrderLineId) throws ServerArchipelException;
    
    /**
	 * @param woGA_oid
	 * @param request_oid
	 * @throws ServerArchipelException
	 */
	public int updateWOLPurchaseRequest( long	woGA_oid, long request_oid)
			throws ServerArchipelException;

	
	/**
	 * @param purchaseRequestID
	 * @param pOL_oid
	 * @throws ServerArchipelException
	 */
	public void updateWOLPurchaseOrderLine( long	purchaseRequestID, long pOL_oid)
			throws ServerArchipelException;
	
	/** Returns true if there exists one WOL linked to the passed purchase request
	 * @param oidPurchaseRequest
	 * @throws ServerArchipelException
	 */
	public boolean existsUniqueWorkOrderLineForPR( long	oidPurchaseRequest)
		throws ServerArchipelException;
	
	/**
	 * Returns how many units are still to pick for a line. quantityMax is the upper bound the
	 * result is measured against, for the given item and stock room.
	 */
	public int getDifferenceToPickForWorkOrderLine(long workOrderLineId,int quantityMax,long itemID,long stockRoomId)
		throws ServerArchipelException;
	
	/**
	 * @param criteria
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<Long> getWorkOrderLineIDs(SelectionCriteria criteria)
		throws ServerArchipelException;
	
	/**
	 * @param oidPurchase purchase request or purchase order oid.
	 * @param oidWorkOrderLine
	 * @param onPurchaseRequest, set to true if the oid passed in is a Purchase Request
	 * @param isWOPurchaseRequestLine, set to true if the line is of a purchase request
	 * @param isPOWOLLine, set to true if the oid passed in is of a PO and its line
   	 * @throws ServerArchipelException 
	 */
	public boolean linkedToPurchReqOrPurchOrder(long oidPurchase,
												long oidWorkOrderLine,
												boolean onPurchaseRequest,
												boolean isWOPurchaseRequestLine, 
												boolean isPOWOLLine)
			throws ServerArchipelException;
	
    /**
     * Get wol for processing cancel PO by loading wol from oidPurchaseOrder 
     * and oidWorkOrderLine.
     * @param oidWorkOrderLine 
     * @param oidPurchaseOrder
     * @throws ServerArchipelException 
     */
    public WorkOrderLine getWOLForCancelPO(long oidWorkOrderLine, long oidPurchaseOrder, long personAuthenticationOID, boolean doCancelWOL, long externalInternalPaymentTypeOID) 
    		throws ServerArchipelException;
    
    /**
	 * Loads the work order lines to issue for a work order, stock room and item
	 * @param oidWorkOrder
	 * @param oidStockRoom
	 * @param itemId
	 * @return
	 */
	public java.util.ArrayList loadAllForIssue(long oidWorkOrder, long oidStockRoom, long itemId)
			throws ServerArchipelException;
	
	/** Credit note for change transaction
 		@param businessUnit, customer, oidSalesOrder 
    	@return List of WorkOrderLine
    @throws ServerArchipelException
    */  	
	public java.util.List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnit
			                      ,Customer customer
			                      ,long oidSalesOrder
			 		              ,boolean newFeatures
			                      ,boolean	fromConsignment
			                      ,boolean doSmtByCBV)
		  		throws ServerArchipelException;
    
	
	/** 
	 * Gets the processing business unit of a work order line
	 * @param oidWorkOrderLine
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getProcessingBusinessUnitForWOL(long oidWorkOrderLine)
			throws ServerArchipelException;
	
	/**
	 * Method to check how much need to wash for given Work Order Line.
	 * @param oidWOL
	 * @param dateToken
	 * @param itemOid
	 * @param stockRoomOid
	 * @param businessUnitOid
	 * @param cosID
	 * @return int
	 * @throws ServerArchipelException
	 */
	public int calculateWOLPrewash(long oidWOL,Date dateToken,long itemOid,long stockRoomOid,long businessUnitOid,long cosID)
		throws ServerArchipelException;
	
	// Gets the back order quantity from the reservations
	public long getBackOrderQtyForWOL(long oidWOL)
			throws ServerArchipelException;
	
	/**
	 * Checks whether the work order line is linked to a purchase requisition
	 * @param oidWorkOrderLine
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean isWOLLinkedToPurchaseRequisition(long oidWorkOrderLine)
		throws ServerArchipelException;
	
	/* Creates a replenishment WOL from a purchase requisition
	* */
	public WorkOrderLine createWOLReplenishmentForPurchaseRequisition(	PurchaseRequisition	purchaseRequisition,
																		WorkOrder 			workOrder,									
																		int					sequ,
																		long				oidItem)
		throws ServerArchipelException;
	
	/**
	 * Creates a replenishment line from a template wol and returns the persisted line, which may
	 * be a different object from the argument.
	 */
	public WorkOrderLine createWOLForReplenishment(WorkOrderLine wol)
		throws ServerArchipelException;

	/**
	 * Finds the replenishment line for a work order, item and color. Use it before
	 * createWOLForReplenishment so the same line is not created twice.
	 */
	public WorkOrderLine loadWOLForReplenishment(long oidWorkOrder, long oidItem, long oidColor)
		throws ServerArchipelException;
	

	/**
	 * Recomputes the ordered quantity of the work order line _oidWOL, using the caller's version.
	 */
	public void updateQuantityOrdered( long	_oidWOL, int version )
		throws ServerArchipelException;
	
	/** update reason code only, without updating MCStamp and version increment
	 * @param wol
	 * @throws ServerArchipelException
	 */
	public void updateReasonCode(WorkOrderLine wol)  throws ServerArchipelException;
	
	/**
	 * Creates all WorkOrderLineModifications related to given WorkOrderline and Works order
	 * @param oidWorkOrderLine - oid of WorkOrderLine
	 */
	public boolean createWorkOrderLineModifications(	long	oidWorkOrderLine,
														long	oidWorkOrder,
														long	oidUserAsker,
														long	oidMasterCompany,
														long	oidBusinessUnit
														)
		throws ServerArchipelException;
	
	// Creates a WOL for an internal purchase order
	public WorkOrderLine createWOLForInternalPO(	long				oidWorkOrder
													,long				oidFinishingMethod
													,long				oidContext
													,long				oidCurrency
													,long				oidItem
													,long				oidColor
													,String				orderConfermationDigit1
													,int				quantityFilled
													,String				stringInsert
													,int				status)													
			throws ServerArchipelException;
	
	/**
	 * Finds the line of a work order that matches an item and context for the given purchase order
	 * line.
	 */
	public WorkOrderLine getWorkOrderLineForPOL(long oidItem, long oidContext, long oidWorkOrder, PurchaseOrderLine pol) 
			throws ServerArchipelException;
		
	/**
	 * Updates the filled quantity and sets the completion date of a line in one call, checked
	 * against version.
	 */
	public void updateQuantityFilledAndCompletionDate( long	_oidWOL, int version )
			throws ServerArchipelException;
	
	/*
	 * PO confirmation window
	 * Get all wol based on workordeid and status
	 */															
	public List<WorkOrderLine> getWOLInfoForPOConfirmationForAdvancedPurchasing(long oidWorkOrder, int qtyExceptionOrStatus)
			throws ServerArchipelException;
	
	/*
	 * Updating only expected delivery date without status for advanced purchase
	 * order confirmation window
	 */
	public void updateExpectedDateForAdvancedPurchasing(long				_oid,
														java.sql.Date		_expectedDeliveryDate)
			throws ServerArchipelException;
	
	/**
	 * method to get all work order line info we need to display on the GUI
	 * Customer service
	 * @param oidWorkOrder
	 * @param loggedInBusinessUnitOid
	 */
	public List<WorkOrderLine> getWOLInfoForExpectedDateForCustomerService(long oidWorkOrder, long loggedInBusinessUnitOid) throws ServerArchipelException;
	
	// Updates the internal shipping date and expected delivery date on the WOL of a work order
	public void updateInternalShippingDateAndExpectedDeliveryDate(	long				oidWorkOrder,
	java.sql.Date		_expectedShippingDate,
	java.sql.Date		_expectedDeliveryDate)
		throws ServerArchipelException;
	
	// Updates the cancelled quantity
	public void updateCancelledQuantity(long				_oidWOL,
                							int					_cancelledQuantity)
		throws ServerArchipelException;
	
	/**
	 * Returns the ordered quantity of one line.
	 */
	public int getOrderedQuantity( long wolID )
		throws ServerArchipelException;
	
	/**
	 * Returns the highest replenishment sequence used on the work order. Callers add 1 to get the
	 * next sequence, for example 3 gives 4, and then pass it as sequ to
	 * createWOLReplenishmentForPurchaseRequisition.
	 */
	public int getMaxReplenishmentSeq(long oidWorkOrder)
			throws ServerArchipelException;
	
	/**
	 * Lists the replenishment lines of the work order for ordering-stock-room purchasing.
	 */
	public java.util.List<WorkOrderLine>getReplenishmentForPOHOrderingStockroom(long oidWorkOrder)
		throws ServerArchipelException;
	
	// Updates the rental start date for a work order
	public void updateStartRentDateForWorkOrder(long	oidWorkOrder ,
            Date rentalStartDate,
			boolean checkSameStartDate)
			throws ServerArchipelException; 
	
	
	/**
	 * Finds the line that a stock room shipping scan matches, by stock room, item, work order and
	 * size.
	 */
	public WorkOrderLine getWorkOrderLineForStockroomShippingScan(long oidStockRoom, long oidItem, long oidWorkOrder, long oidSize)
			throws ServerArchipelException;
	
	/**
	 * Overload without a version. Unlike the three-argument form, it cannot pass a row version.
	 */
	public void updateExpectedDate(	long				_oid,
			java.sql.Date		_expectedDeliveryDate
)
throws ServerArchipelException;
	
	/**
	 * Sets the internal shipping date of one line. The per-work-order variant is
	 * updateInternalShippingDateForWorkOrder.
	 */
	public void updateInternalShippingDate(	long				_oid,
			java.sql.Date		_internalShippingDate)
throws ServerArchipelException;

	// Gets the list for the approve-cancellation page
	public List<DTOWorkOrderLineApproval> getCollectionForApproval(SelectionCriteria criteria, boolean customerAccountBalanceStatus) throws ServerArchipelException;
	
    /**
     * Returns true when every line under the parent work order is approved.
     */
    public boolean areAllWorkOrderLinesApproved(long	oidParentWO)
            throws ServerArchipelException;
   
    // Gets the correction quantity
    public long getCorrectedQty(long oidWOL)
    	throws ServerArchipelException;
    
    // Gets the linked WOL for a purchase request
    public String getLinkedWOLForPurchaseRequest(long oidPR)
    	throws ServerArchipelException;
    
    /** Report for printing garment pick lists
	 * @param oidMasterCompany
	 * @param filteredWorkOrders
	 * @return ArrayList of work order IDs
	 * @throws ServerArchipelException
	 */
	public ArrayList<Object> getWorkOrderIDsForGarmentPickListReport(long oidMasterCompany, ArrayList<WorkOrder> filteredWorkOrders)
			throws ServerArchipelException;
	
	/**
	 * Display issue as on work order use this method
	 */
	public List<WorkOrderLineRouteCheckInDTO> getWorkOrderLinesForWebOrdersTab(long oidWorkOrder, SelectionCriteria criteria, String alias,long oidCurAcct)
			throws ServerArchipelException;

	public long getPlpcIdFromWorkOrderLineId(long oidWorkOrderLine)
			throws ServerArchipelException;
	
	/**
	 * WebX
	 * @param dto
	 * @throws ServerArchipelException
	 */
	public void updateReasonCodeForWebX(WorkOrderLineRouteCheckInDTO dto)
			throws ServerArchipelException;

	/**
	 * Builds the line collection from criteria whose content is not fixed in advance. The list
	 * returned is raw.
	 */
	public List dynamicGetCollectionForWOSC(SelectionCriteria criteria)
			throws ServerArchipelException;
	
	/**
	 * Same lookup as the single-argument form. checkMasterSlave adds a master/slave check to it.
	 */
	public long getPlpcIdFromWorkOrderLineId(long oidWorkOrderLine, boolean checkMasterSlave)
			throws ServerArchipelException;
 
	/**
	 * Decides from the employee oid whether a name label is printed.
	 */
	public boolean shouldPrintNameLabel(long oidEmloyee)
			throws ServerArchipelException;
	
	/** 
	 * @param oidWorkOrder
	 * @param dateStamp
	 * @throws ServerArchipelException
	 */
	public int getIssueAsForWorkOrderLineList(long oidWorkOrder, Date dateStamp)
			throws ServerArchipelException;
	
	/**
	 * @param oidWorkOrder
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<WorkOrderFulfillmentDTO> getWOLReservationListOnPickListForWorkOrder(long oidWorkOrder)
			throws ServerArchipelException;
	
	
	/**
	 * Get the list of WOL togther with the qty for preparation on Sent Stock room
	 * @param oidWorkOrder
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<WorkOrderFulfillmentDTO> getWOLPreparationListForWorkOrder(long oidWorkOrder)
			throws ServerArchipelException;
	
	/**
	 * is there any reservation for WO
	 * @param oidWorkOrder
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existsWorkOrderLineReservationToIssueForWorkOrder(long oidWorkOrder)
			throws ServerArchipelException;
	
	/**
	 * Get the WOL for the current Work Order and return a list of DTO
	 * @param oidWorkOrder
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<WorkOrderLineDTO> getWorkOrderLineList(long oidWorkOrder)
			throws ServerArchipelException;
	
	/**
	 * Get the list of modifications requested for the current WorkOrderLines
	 * 
	 * @param wolIds
	 * @return
	 * @throws ServerArchipelException 
	 */
	public Map<Long, List<WorkOrderFulfillmentModificationDTO>> getRequestedWorkOrderLineModifications(List<Long> wolIds)
		throws ServerArchipelException;
	
	/**
	  * Creates all lines when new lines are require, update WO and creates compositions for sales kit line
	  * @param workOrder
	  * @throws ServerArchipelException
	  */
	public void createAllLines(WorkOrder workOrder)
	 		throws ServerArchipelException;


}
