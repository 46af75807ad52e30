package obvatia.dal.garment;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.ExpectedDeliveryDateHelper;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.product.IPDModification;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {

	// attributes
	private ResourceBundle res;
	private DeliveryService deliveryService;
	
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDEmblemTemplate pdEmblemTemplate;
	private IPDModification pdModification;
	private IPDDepartment pdDepartment;
	protected String charsetName = "";
	
	private int difCircMethod = 0;
	private boolean hasAdvancedPurchasing;
	private boolean hasExtendedCustomerService;
	
	/**
	 * Add quantity to a given WorkOrderLine
	 * 
	 * @param reserve reserve stock
	 * @param wo WorkOrder object
	 * @param wi WearerInventory object
	 * @param orderedQty ordered quantity
	 * @param test test flag
	 * @param line WorkOrderLine object
	 * @return updated WorkOrderLine object
	 * @exception ServerArchipelException error in storing object
	 */
	protected WorkOrderLine updateExistingWOL(ReserveProductSizeGradeOnStock reserve, WorkOrder wo,
			WearerInventory wi, int orderedQty, boolean test, WorkOrderLine line) throws ServerArchipelException {

		line.setInstructions(wi.getRemark());
		// Quantities accumulate: an existing line ordered 3 that receives orderedQty 2 becomes 5,
		// and each emblem's requested quantity rises by the same 2.
		line.setQuantityOrdered(line.getQuantityOrdered() + orderedQty);
		// In test mode only the in-memory line is changed; nothing is stored, reserved or
		// synchronized with back orders.
		if (!test) {
			List<WorkOrderLineEmblem> emblems = line.getAllEmblems();
			if (emblems != null) {
				for (WorkOrderLineEmblem e : emblems) {
					e.setQtyRequested(e.getQtyRequested() + orderedQty);
					// Flagged 'U' so storing the line updates these existing emblem rows instead
					// of inserting them.
					e.setDbFlag('U');
				}
			}
			
			// Stored before any reservation so the reservation and back-order steps work from the
			// persisted line.
			pdWorkOrderLine.store(line);

			// deliver from stock (2): reserve only the added quantity
			if (wo.getDeliverFrom() == 2L) {
				// The line was already stored with the summed quantity; the ordered and cancelled
				// values are swapped to only the added quantity with zero cancelled so the
				// reservation covers just the increment, then restored so the in-memory line again
				// matches what was stored.
				int prevOrdered = line.getQuantityOrdered();
				int prevCancelled = line.getQuantityCancelled();
				line.setQuantityOrdered(orderedQty);
				line.setQuantityCancelled(0);
				reserve.makeWorkOrderLineReservation(line, wo);
				line.setQuantityOrdered(prevOrdered);
				line.setQuantityCancelled(prevCancelled);
			} else if (hasAdvancedPurchasing) {
				if (wo.getDeliverFrom() == 1L) {
					BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
					backOrderProcessing.synchronizeBackOrderWOLForDirectPurchaseOrder(line);
				}
			}
			
			// Emblem reservations are synchronized after the garment reservation, using the
			// increased requested quantities set above.
			if (emblems != null) {
				// create emblem reservation records for different stocks
				Iterator<WorkOrderLineEmblem> itEmblem = emblems.iterator();
				while (itEmblem.hasNext()) {
					WorkOrderLineEmblem emblem = itEmblem.next();
					reserve.syncronizeEmblemReservations(emblem);
				}
			}
		}
		
		return line;
	} 
	
	/**
	 * Create WorkOrderLineModification objects
	 * 
	 * @param wi WearerInventory object
	 * @param line WorkOrderLine object 
	 */
	protected void createWOLModifications(WearerInventory wi, WorkOrderLine line) {
		ArrayList<WearerInventoryModification> modifications = wi.getAllModifications();
		if (modifications != null && !modifications.isEmpty()) {
			ArrayList<WorkOrderLineModification> wolModif = new ArrayList<WorkOrderLineModification>();
			Iterator<WearerInventoryModification> modificationIterator = modifications.iterator();
			while(modificationIterator.hasNext()) {
				WearerInventoryModification wim = modificationIterator.next();
				// Each inventory modification keeps its own sequence number on the work order
				// line; an empty or null list leaves the line's modifications untouched.
				WorkOrderLineModification wolm = new WorkOrderLineModification(wim, wim.getSequenceNumber());
				wolm.setStockWithStandardSize(wim.isStockWithStandardSize());
				wolModif.add(wolm);
			}
			line.setAllWorkOrderLineModification(wolModif);
		}
	}
	
	/**
	 * Create the workorderlinesemblems
	 * 
	 * @param we WearerEmployment object
	 * @param wi WearerInventory object
	 * @param line WorkOrderLine object
	 * @throws ServerArchipelException error in creating Work Order Line Emblem lines
	 */
	protected void createWOLEmblems(WearerEmployment we, WearerInventory wi, WorkOrderLine line) throws ServerArchipelException {
		// Without an emblem template the line gets no emblems and the template is not loaded.
		if ( wi.getEmblemTemplate() == null ) return;

		// The template is loaded first so its emblem lines are available to read below.
		pdEmblemTemplate.load(wi.getEmblemTemplate()) ;
		List emblems = wi.getEmblemTemplate().getAllEmblems();
		if (emblems!=null) {
			ArrayList workorderlinesemblems = new ArrayList();
			Iterator emblemIterator = emblems.iterator();
			while (emblemIterator.hasNext()) {
				EmblemTemplateLine emblemLine = (EmblemTemplateLine)emblemIterator.next();
				WorkOrderLineEmblem wolEmblem = new WorkOrderLineEmblem();
				wolEmblem.setEmblemTemplateLine(emblemLine);
				wolEmblem.setProduct(null);
				wolEmblem.setSizeDefinition(null);
				wolEmblem.setAttachmentBy(emblemLine.getAttachmentBy());
				// Requested emblems scale with the line quantity: 2 per garment on a line ordered
				// 4 gives 8. The line's ordered quantity must therefore be set before this is
				// called.
				wolEmblem.setQtyRequested(emblemLine.getQtyPerGarment()*line.getQuantityOrdered());
				wolEmblem.setQtyIssued(0);
				wolEmblem.setPlacement(emblemLine.getPlacement());
				// Flagged 'I' because these emblems are new rows to be inserted.
				wolEmblem.setDbFlag('I');
				// embroidery lettering, using the wearer information
				wolEmblem.setEmbroideryLettering(emblemLine.isEmbroideryLettering());
				if (emblemLine.isEmbroideryLettering()) {
					// Emblem type 2 takes its lettering from the wearer employment; every other
					// lettering type copies the fixed text of the template line.
					if (emblemLine.getEmblemType()==2) {
						wolEmblem.setEmbroideryLetteringLine1(we.getEmbroideryLetteringLine1());
						wolEmblem.setEmbroideryLetteringLine2(we.getEmbroideryLetteringLine2());
						wolEmblem.setEmbroideryLetteringLine3(we.getEmbroideryLetteringLine3());
					} else {
						wolEmblem.setEmbroideryLetteringLine1(emblemLine.getEmbroideryLetteringLine1());
						wolEmblem.setEmbroideryLetteringLine2(emblemLine.getEmbroideryLetteringLine2());
						wolEmblem.setEmbroideryLetteringLine3(emblemLine.getEmbroideryLetteringLine3());
					}
				}

				workorderlinesemblems.add(wolEmblem);
			}
			line.setAllEmblems(workorderlinesemblems);
		}
	}

	/**
	 * Calculate the workorderline expectedDate  & shipping date based on the extended customer service
	 * 
	 * @param customer, we, wo, line
	 */
	protected void calculateAndSetWOLExpectedDateAndShippingDate(Customer customer, WearerEmployment we, WorkOrder wo, WorkOrderLine line) throws ServerArchipelException {

		long stockRoomID = wo.getProcessingStockRoom().getID();
		long customerID = customer.getID();
		long wearerID = we.getWearer().getID();
		// -1 stands for "no business unit" and is passed on to the date helpers as such; the
		// department uses -1 the same way when there is no distribution point or department.
		long businessUnitID = -1;
		if (wo.getBusinessUnit() != null)
			businessUnitID = wo.getBusinessUnit().getID();
		long departmentID = (we.getDistributionPoint()!=null && we.getDistributionPoint().getDepartment()!=null)?we.getDistributionPoint().getDepartment().getID():-1;
		int preWash = line.getPrewash();
		long lminimumFutureDate=ABSDateUtils.fromDateToLong(new java.sql.Date(System.currentTimeMillis()));
		long productID = line.getProduct().getID();
		int typeOfMerchandise = line.getProduct().getTypeOfMerchandise();
		
		DTOWorkOrderDelivery dto = null;
		
		ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);

		// The two dates are computed independently: if the expected date fails, the error is
		// handled and the shipping date is still attempted, leaving the failed date unchanged on
		// the line.
		try{
			dto = expectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(stockRoomID, customerID, productID, wearerID, businessUnitID, lminimumFutureDate, preWash, departmentID, typeOfMerchandise);
			line.setExpectedDate(dto.getDefaultDeliveryDate());
		} catch(ServerArchipelException e){
			ExceptionHandlerServer.handle(e);			
		}

		try{
			dto = expectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerService(stockRoomID, customerID, businessUnitID, lminimumFutureDate, preWash);
			line.setInternalShippingDate(dto.getDefaultDeliveryDate());
		} catch(ServerArchipelException e){
			ExceptionHandlerServer.handle(e);			
		}
	}
	
	
	public void setDiffCircMethod (int difCircMethod) {
		this.difCircMethod = difCircMethod;
	}
	

	
	/**
	 * Check the inactive modifications.
	 * 
	 * @param proxyPL
	 * @param logFile
	 * @param wol
	 */
	private void checkInactiveModifications(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, WorkOrderLine wol, Date workOrderNeededDate) throws ServerArchipelException {
		if (wol==null)
			return;
		
		ArrayList modificationWorkOrderLines = wol.getAllWorkOrderLineModification();
		if (modificationWorkOrderLines!=null) {
			Iterator wolModificationIterator = modificationWorkOrderLines.iterator();
			Date currentDate = new Date(System.currentTimeMillis());
			// The reference date is the earlier of today and the needed date; a modification
			// counts as inactive if its inactive date lies before that reference date.
			Date referenceDate = (workOrderNeededDate!=null && ABSDateUtils.compareSQLDates(currentDate,workOrderNeededDate)==1)?workOrderNeededDate:currentDate;
			while (wolModificationIterator.hasNext()) {
				WorkOrderLineModification wolm = (WorkOrderLineModification)wolModificationIterator.next();
				// A failure loading one modification is handled and the check continues with the
				// rest.
				try { 
					pdModification.loadInfo(wolm);
					if (ABSDateUtils.compareSQLDates(referenceDate, wolm.getDateInactive())==1) {
						String message = res.getString("msgModification")+" "+wolm.getCode()+" "+res.getString("msgInactive");
						logFile.addLine(message);
						// Each inactive modification is written both to the process log and to the
						// progress listener.
						proxyPL.setErrorMessage(message);
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}
		}
	}

	/**
	 * Log file for a run, written under the log folder in a "processes" subfolder. Lines end with
	 * CRLF and are flushed after every write. start must be called before addLine or end, because
	 * the writer only exists after start.
	 */
	private class ProcessLogFile {

		private String path;
		private String fileName;
		/**
		 * Fixed when the log object is created, not when start is called.
		 */
		private final String startMsg = res.getString("msg_repl_Started_at") + " " + new java.util.Date();

		private OutputStreamWriter fileOutput = null;

		public ProcessLogFile(String processName) throws ServerArchipelException {
			try {
				path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
				File dir = new File(path);
				if (!dir.isDirectory()){
					if (dir.mkdirs()) {
						path = dir.getPath();
					}
				}
				
				// The name is the process name plus a timestamp, for example
				// name_20240102_0304050607.txt style, so runs do not overwrite each other.
				fileName = processName + "_" + getTimestampMsToString(new Timestamp(System.currentTimeMillis())) + ".txt";
				
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

		}

		private String getTimestampMsToString(Timestamp ts) {

			Calendar cal = ABSCalendar.getInstance();
			if (ts != null)
				cal.setTime(new java.util.Date(ts.getTime()));
			// Month is zero-based in Calendar, hence the +1. Each part is padded to two
			// characters, and milliseconds are too, so values of 100 or more give three digits.
			return cal.get(Calendar.YEAR)
					+ ABSStringUtils.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
					+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) + "_"
					+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
					+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))
					+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.SECOND)))
					+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.MILLISECOND)));
		}

		private void start() throws ServerArchipelException {

			try {
				// charsetName defaults to an empty string and must be set to a valid name first;
				// otherwise forName fails and the error is handled here.
				Charset asciiCharset = Charset.forName(charsetName);
				fileOutput = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar
						+ fileName, false), asciiCharset);

				fileOutput.write(startMsg);
				fileOutput.write("\r\n");
    			fileOutput.write("\r\n");
				fileOutput.flush();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

		}

		public void end() throws ServerArchipelException {

			try {
				fileOutput.write("\r\n");
				fileOutput.write(res.getString("msg_repl_Finished_at") + " " + new java.util.Date());
				fileOutput.flush();
				fileOutput.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

		}

		public void addLine(String msg) throws ServerArchipelException {

			try {
				fileOutput.write(msg);
				fileOutput.write("\r\n");
				fileOutput.flush();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

		}

	}
	
	
	protected int getSystemSettingDefaultRequestedDeliveryDays(){
		int defaultRequestedDeliveryDays = 0;
		try{
			// A missing or unreadable setting falls back to 0 days.
			defaultRequestedDeliveryDays = AppServer.getIntSettingValue("DEFAULTREQUESTEDDELDAYS");
		} catch(Exception e){			
			ExceptionHandler.handle(e);
			defaultRequestedDeliveryDays = 0;
		}
		return defaultRequestedDeliveryDays ;
	}
	

	/**
	 * Calculate the expected needed date based on systemsetting, extendedcustomerservice
	 * 
	 * @return the expected needed date
	 */
	protected java.sql.Date calculateWONeededDate(long customerID, long wearerEmploymentID, long wearerID, java.sql.Date wearerInventoryStartDate, String workOrderStatusCode) throws ServerArchipelException {
		// Without extended customer service, or for work order status "05", the needed date is the
		// maximum date.
		if (hasExtendedCustomerService) {
			if (! "05".equals(workOrderStatusCode)) {
				Date today = Date.valueOf(LocalDate.now());	
				// The earliest allowed date is taken from today and the inventory start date, with
				// the start date allowed to be null.
				Date minFutureDate = ABSDateUtils.getMinDateAcceptNull(today, wearerInventoryStartDate);
				long departmentID = pdDepartment.getDepartmentIDForWearerEmployment(wearerEmploymentID);
				return deliveryService.getNeededDateForWOrkOrderGeneration(ABSDateUtils.fromDateToLong(minFutureDate), customerID, departmentID, 2, true,  wearerID, getSystemSettingDefaultRequestedDeliveryDays());
			}
		} 
		return ABSDateUtils.getABSMaxDate();
	}
	
	/**
	 * Builds a one-selection replacement request from the unique item's existing replacement work
	 * order. It copies that order's dates, stockroom, reference and remark, then runs the common
	 * replacement routine.
	 */
	public ArrayList<WorkOrder> generateWOReplForItemReturnToStockInBatch(ReasonCode rc,
			ReasonCode rcFree, CallbackObject pl, DTOUniqueItemReturnToStock uiDTO, ProxyCallbackProgressListenerWithLogger proxyPL, DTOWoReplacement dto) throws ServerArchipelException {
		UniqueItem ui = uiDTO.getUniqueItem();
		dto.setUi(ui);
		dto.setOrderedDate(ui.getReplacementWorkOrder().getEntryDate());
		dto.setRequestedDate(ui.getReplacementWorkOrder().getRequestDate());
		dto.setReasonCode(rc);
		dto.setReasonCodeFreeOfCharge(rcFree);
		ReplacementRenewal rr = buildReplacementRenewal(ui,  dto.getOrderedDate());
		ArrayList<ReplacementRenewal> replacementRenewalList = new ArrayList<ReplacementRenewal>();
		replacementRenewalList.add(rr);
		dto.setSelections(replacementRenewalList);
		long stockroomID = ui.getReplacementWorkOrder().getProcessingStockRoom().getID();
		dto.setStockroomID(stockroomID);
		String customerReference = ui.getReplacementWorkOrder().getReferenceNumber();
		dto.setCustomerReference(customerReference);
		String remark = ui.getReplacementWorkOrder().getRemark();
		dto.setRemark(remark);
		long customerID = ui.getCustomer().getID();
		dto.setCustomerID(customerID);
		boolean customerOwned = ui.isCustomerOwned();
		dto.setCustomerOwned(customerOwned);
		// A related customer only counts when present with a positive ID.
		boolean customerRelated = (ui.getRelatedCustomer()!=null && ui.getRelatedCustomer().getID()>0);
		dto.setCustomerRelated(customerRelated);		
		dto.setDlgCode("ReturnToStockOrRagInBatch");
		dto.setBusinessUnit(ui.getBusinessUnit());
		
		return replaceSelectionsOnTrans(pl, true, -1L, null, 1, null, -1L, false, proxyPL, dto, null);
	}


	/**
	 * Builds a single selection for the given unique item.
	 * @param ui unique item, a non-pool item
	 * @param orderedDate start date of the selection
	 * @return the replacement renewal selection
	 */
	public ReplacementRenewal buildReplacementRenewal(UniqueItem ui,  java.sql.Date orderedDate)  {
		ReplacementRenewal rr = new ReplacementRenewal();
		// The item must be a UniqueItemNonPool with a wearer employment; otherwise the cast or the
		// sequence lookup fails.
		rr.setWearerEmployment(((UniqueItemNonPool) ui).getWearerEmployment());
		rr.setEmploymentNr(((UniqueItemNonPool) ui).getWearerEmployment().getSequenceNumber());
		rr.setProduct(ui.getProduct());
		rr.setSize(ui.getSizeDefinition());
		rr.setFinishingMethod(ui.getFinishingMethod());
		// -1 marks an item without a wearer inventory.
		rr.setWearerInventoryId((((UniqueItemNonPool) ui).getWearerInventory()!=null)?((UniqueItemNonPool) ui).getWearerInventory().getID():-1);
		rr.addUniqueID(ui.getID());
		rr.setStartDate(orderedDate);
		return rr;
	}



}
