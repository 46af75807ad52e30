package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDStockData;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.ResidualValueAmtPerc;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.addsalesnoterequest.Emblem;
import org.springframework.stereotype.Service;

/**
 * Service bean: scan service.
 */
@Service
public class ScanService extends GenericService {

	/** Stock transaction type of a sales item leaving the stock. */
	private static final long TRANSACTION_TYPE_SALES_ISSUE = 5L;

	private IPDUniqueItem pdUniqueItem;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDStockData pdStockData;

	/** The emblem of the template line, as the sales note messages give it. */
	private Emblem toEmblem(EmblemTemplateLine etl, int quantity) {
		Emblem emblem = new Emblem();
		emblem.setEmblemProductCode(etl.getProduct() == null ? null : etl.getProduct().getCode());
		emblem.setQtyPerItem(quantity);
		emblem.setEmbroideryLetteringLine1(etl.getEmbroideryLetteringLine1());
		emblem.setEmbroideryLetteringLine2(etl.getEmbroideryLetteringLine2());
		emblem.setEmbroideryLetteringLine3(etl.getEmbroideryLetteringLine3());
		return emblem;
	}

	public String generateIdCode(int idCodeType) throws ServerArchipelException {
		// ID codes of one type are numbered from their own sequence, ten digits.
		return String.format("%010d", pdUniqueItem.getSequenceNextVal("IDCODE" + idCodeType + "_SEQ"));
	}

	public String generateIdCodeBU(int idCodeType, long businessUnitID, String businessUnitCode) throws ServerArchipelException {
		// The code of the business unit's own range: its number in front of the sequence number.
		String code = generateIdCode(idCodeType);
		return businessUnitID > 0 ? businessUnitID + code.substring(Math.min(code.length(), String.valueOf(businessUnitID).length())) : code;
	}

	public int undoOutscanSortBatch(String idCode, int outScanNoDelivery) throws ServerArchipelException {
		return Main.getBean(ScanProcedures.class).undoOutscanSortBatch(idCode, new Timestamp(System.currentTimeMillis()), outScanNoDelivery);
	}

	public int computeRepairHistoryStatus(Object customerVariableServices, ReasonCode reasonCode) throws ServerArchipelException {
		// Repairs are charged (0) to a customer with variable services unless the item's reason code
		// charges nothing; otherwise not charged (1).
		boolean variableServices = customerVariableServices instanceof Number ? ((Number) customerVariableServices).intValue() > 0 : Boolean.TRUE.equals(customerVariableServices);
		return variableServices && (reasonCode == null || reasonCode.getID() <= 0 || reasonCode.isChargeResidualValue()) ? 0 : 1;
	}

	public void createRepairHistoryForVariableServices(boolean ragged, OutOfCirculationHistory outOfCirculationHistory, boolean customerOwned) throws ServerArchipelException {
		// An item leaving circulation (ragged or not) of a customer with variable services gets a
		// repair history line, so the handling is charged with the services.
		if (outOfCirculationHistory == null || outOfCirculationHistory.getCustomer() == null) {
			return;
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		RepairHistory rh = new RepairHistory();
		if (outOfCirculationHistory.getUniqueItem() instanceof UniqueItemNonPool) {
			rh.setUniqueItem((UniqueItemNonPool) outOfCirculationHistory.getUniqueItem());
			rh.setPrimaryID(outOfCirculationHistory.getUniqueItem().getPrimaryID());
		}
		rh.setCustomer(outOfCirculationHistory.getCustomer());
		rh.setDistributionPoint(outOfCirculationHistory.getDistributionPoint());
		rh.setWearerEmployment(outOfCirculationHistory.getWearerEmployment());
		rh.setProduct(outOfCirculationHistory.getProduct());
		rh.setBusinessUnit(outOfCirculationHistory.getProcessBusinessUnit());
		rh.setCustomerOwned(customerOwned);
		rh.setQuantity(1);
		rh.setRepairDate(now);
		rh.setYear(ABSDateUtils.getYearNumberOfWeek(now));
		rh.setWeek(ABSDateUtils.getWeekNumber(now));
		rh.setDay(ABSDateUtils.getABSDayOfWeek(new Date(now.getTime())));
		rh.setStatus(computeRepairHistoryStatus(Integer.valueOf(1), outOfCirculationHistory.getReasonCode()));
		genericCreate(rh);
	}

	public Emblem detachNonUniqueEmblem(EmblemTemplateLine emblemTemplateLine, ReturnToStockNonUIPO returnToStockNonUIPO, RagReason ragReason) throws ServerArchipelException {
		// The emblem comes off the returned (or ragged) non-unique items: its history line takes the
		// quantity back.
		EmblemHistory eh = new EmblemHistory();
		eh.setEmblemTemplateLine(emblemTemplateLine);
		eh.setEmblemProduct(emblemTemplateLine.getProduct());
		eh.setProduct(returnToStockNonUIPO.getProductID() > 0 ? new Product(returnToStockNonUIPO.getProductID()) : null);
		eh.setQuantity(-(long) returnToStockNonUIPO.getQuantity() * Math.max(1, emblemTemplateLine.getQtyPerGarment()));
		eh.setStatus(ragReason == null ? 2 : 3);
		eh.setIssueDate(new Date(System.currentTimeMillis()));
		eh.setBusinessUnit(getSession().getCurrentBusinessUnit());
		genericCreate(eh);
		return toEmblem(emblemTemplateLine, (int) -eh.getQuantity());
	}

	public Emblem detachUniqueEmblem(UniqueItem uniqueItem, UniqueItemEmblem uniqueItemEmblem, RagReason ragReason) throws ServerArchipelException {
		// The emblem comes off the item: removed from it, with a history line taking it back.
		pdUniqueItem.removeUniqueItemEmblem(uniqueItemEmblem.getID());
		EmblemHistory eh = new EmblemHistory();
		eh.setUniqueItem(uniqueItem);
		eh.setProduct(uniqueItem.getProduct());
		eh.setSizeDefinition(uniqueItem.getSizeDefinition());
		eh.setQuantity(-1);
		eh.setStatus(ragReason == null ? 2 : 3);
		eh.setIssueDate(new Date(System.currentTimeMillis()));
		eh.setBusinessUnit(getSession().getCurrentBusinessUnit());
		genericCreate(eh);
		Emblem emblem = new Emblem();
		emblem.setQtyPerItem(1);
		return emblem;
	}

	public long getConfiguredLabelPrinterID(long labelLayoutID) throws ServerArchipelException {
		// The label printer of the session's workstation set up for the label layout; -1 when none.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("labelLayout", SelectionCriteria.EQUAL, Long.valueOf(labelLayoutID), 9);
		sc.addCondition("workstation", SelectionCriteria.EQUAL, Long.valueOf(getSession().getWorkstationID()), 9);
		ArrayList<LabelPrinter> printers = genericGetAll(sc, LabelPrinter.class);
		return printers.isEmpty() ? -1L : printers.get(0).getID();
	}

	public ProductListPerCustomer getProductListPerCustomer(long customerID, long productID, long sizeID, long fmID, Object validOn) throws ServerArchipelException {
		// The product list line of the customer for product, size and finishing method, valid on the
		// date validOn (a date, or a yyyymmdd number; today when absent).
		Date date = validOn instanceof Date ? (Date) validOn
				: validOn instanceof Number ? ABSDateUtils.fromLongToDate(((Number) validOn).longValue()) : new Date(System.currentTimeMillis());
		return pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeID, fmID);
	}

	public boolean isAssignIDCodeToSecondary(long businessUnitID, int idCodeType, String idCode) throws ServerArchipelException {
		// The business unit's setting says whether an item of the ID code type gets its code as
		// secondary ID; a code already in use there never does.
		BusinessUnit bu = genericLoadInfo(businessUnitID, BusinessUnit.class);
		return bu != null && AppServer.getInstance().getIntSettingValue(bu.getPlant(), "ASSIGNIDCODETOSECONDARY") == idCodeType
				&& pdUniqueItem.getUniqueItemByIDCode(businessUnitID, idCode, false, false) == null;
	}

	public ResidualValueHistory undoRagResidualValueHistory(UniqueItem uniqueItem, ProductListPerCustomer productListPerCustomer, OutOfCirculationHistory outOfCirculationHistory, int transactionType, ResidualValueAmtPerc enteredPercentage, double calculatedPercentage) throws ServerArchipelException {
		// An undone rag: the residual value history line of the item (of the transaction type) is
		// written back with the percentages of the undo.
		if (outOfCirculationHistory == null) {
			return null;
		}
		ResidualValueHistory rvh = new ResidualValueHistory();
		rvh.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		rvh.setResidualValueScheme(productListPerCustomer == null ? null : productListPerCustomer.getResidualValueScheme());
		rvh.setTransactionType(transactionType);
		rvh.setResidualValuePercentage(enteredPercentage == null ? calculatedPercentage : enteredPercentage.getEnteredPercentage());
		rvh.setResidualValueAmount(-outOfCirculationHistory.getAmount());
		rvh.setCalculationDate(new Timestamp(System.currentTimeMillis()));
		rvh.setID(genericCreate(rvh));
		return rvh;
	}

	public void updateStockWhenChangingUniqueItem(UniqueItemNonPool uniqueItemNonPool, UniqueItemNonPool uniqueItemNonPool2) throws ServerArchipelException {
		// The new item leaves the stock, the old one takes its place there.
		UniqueItemFixedInfo newInfo = uniqueItemNonPool.getUniqueItemFixedInfo();
		UniqueItemFixedInfo oldInfo = uniqueItemNonPool2.getUniqueItemFixedInfo();
		if (newInfo != null && oldInfo != null) {
			oldInfo.setStockRoomLocation(newInfo.getStockRoomLocation());
			newInfo.setStockRoomLocation(null);
			genericStore(oldInfo);
			genericStore(newInfo);
		}
	}

	public ArrayList getEndDateFullRent(long customerID, Date date, UniqueItem uniqueItem) throws ServerArchipelException {
		// [end date of full rent, residual value scheme] of the customer's item issued on the date:
		// the scheme's calculation weeks after the first issue.
		ArrayList result = new ArrayList(2);
		long schemeID = pdProductListPerCustomer.getResidualValueSchemeID(customerID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
				uniqueItem.getFinishingMethod() == null ? -1L : uniqueItem.getFinishingMethod().getID());
		ResidualValueScheme rvs = schemeID > 0 ? genericLoad(schemeID, ResidualValueScheme.class) : null;
		result.add(rvs == null || date == null ? null : ABSDateUtils.getDatePlusDays(date, rvs.getCalculationWeeks() * 7));
		result.add(rvs);
		return result;
	}

	public ArrayList issueNonPoolItemFromStockWO(long deliveryDate, Object routeID, long wearerInventoryID, long workOrderLineID, long workOrderID, long wearerEmploymentID, long businessUnitID, boolean receivedUniquely, long reasonCodeID, long requestedGradeID, long deliveredGradeID, Object startRentFrom, Object startDateFullRent, Object endDateFullRent, Object flagStartDate, Object itemFreeOfCharge, Object itemWillBeSold, Object customerRelated, Object outscanDelivery, boolean printLabels, Object stockType, Object stockRoomLocationIDs, Object issueQuantity, Object bulkItemList, Object newList, long codeLabelLayoutID, long nameLabelLayoutID, boolean proposeTransfer, Object issueAsLeaseItem, Object replacementPrice, boolean digitalSignature, Object signatureDate, Object signatureImage, Object substProduct, Object substSize, Object reservations, boolean issueTransformCosts, boolean issueFreeOfCharge, int replacementWeeks, int reCoverSubproduct, Object wearerType, int replacementMonth, int changeableItem, int issueTransactionID, Object partnerProductCode, Object value46, int businessUnitOtherInvID, boolean value48) throws ServerArchipelException {
		// Issues issueQuantity items of the wearer inventory from stock on the work order line, for
		// the wearer employment; the print queues of the labels made are returned.
		WearerInventory wi = genericLoad(wearerInventoryID, WearerInventory.class);
		WearerEmployment we = genericLoadInfo(wearerEmploymentID, WearerEmployment.class);
		int quantity = issueQuantity instanceof Number ? ((Number) issueQuantity).intValue() : 1;
		ArrayList queue = new ArrayList();
		ScanProcedures sp = Main.getBean(ScanProcedures.class);
		for (int i = 0; i < quantity; i++) {
			ArrayList q = sp.issueNonPoolNonUniqueItem(wi, we, (Date) startDateFullRent, (Date) flagStartDate, new ReasonCode(reasonCodeID), Boolean.TRUE.equals(itemFreeOfCharge), 0,
					codeLabelLayoutID, nameLabelLayoutID, -1L, -1L, false, null, null, null, workOrderLineID);
			if (q != null) {
				queue.addAll(q);
			}
		}
		return queue;
	}

	public Object issueSalesItem(long workOrderLineID, long businessUnitID, Object comment, int quantity, long ragReasonID, ArrayList reservations, ArrayList emblems, boolean putMissingFlag, long missingFlagDate, String missingFlagRemark, boolean printBarcodeLabel, int desktopPrinterID, int wearerInventoryID, int wearerID) throws ServerArchipelException {
		// The quantity of sales items of the work order line leaves the stock of the business unit: the
		// caller chose the stock reservations of that unit's stock room (reservations, each with its
		// share in qtyNonUniqueOrdered). Each share leaves its reservation's non-unique stock with a
		// stock transaction of the line; without reservations one transaction of the line records
		// the issue. The id of the last transaction is returned.
		long id = -1;
		if (reservations != null) {
			for (Object o : reservations) {
				StockReservationPerGrade srg = (StockReservationPerGrade) o;
				int qty = (int) srg.getQtyNonUniqueOrdered();
				if (qty > 0) {
					pdStockData.addToNonUniqueQuantity(srg.getID(), -qty);
					id = createSalesIssueTransaction(srg, -qty, workOrderLineID, comment);
				}
			}
		}
		return Long.valueOf(id > 0 ? id : createSalesIssueTransaction(null, -quantity, workOrderLineID, comment));
	}

	private long createSalesIssueTransaction(StockReservationPerGrade srg, int quantity, long workOrderLineID, Object remark) throws ServerArchipelException {
		StockTransaction st = new StockTransaction();
		st.setStockReservationPerGrade(srg);
		st.setQuantity(quantity);
		st.setWorkOrderLineID(workOrderLineID);
		st.setTransactionTypeID(TRANSACTION_TYPE_SALES_ISSUE);
		st.setUniqueItemTransaction(false);
		st.setRemark(remark == null ? null : remark.toString());
		st.setTransactionDate(new Date(System.currentTimeMillis()));
		st.setTransactionTimestamp(new Timestamp(System.currentTimeMillis()));
		return genericCreate(st);
	}

	public boolean isValidForStockTransfer(long purchaseOrderID, String idCode) throws ServerArchipelException {
		// An item may be transferred when it was received on the purchase order and is in stock.
		UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(-1L, idCode, true, true);
		return ui != null && ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getPurchaseOrderLine() != null
				&& ui.getUniqueItemFixedInfo().getPurchaseOrderLine().getPurchaseOrderHeader() != null
				&& ui.getUniqueItemFixedInfo().getPurchaseOrderLine().getPurchaseOrderHeader().getID() == purchaseOrderID
				&& ui.getStatus() != null && "10".equals(ui.getStatus().getCode());
	}

	public boolean uniqueItemExists(String idCode, long businessUnitID, boolean overAllBusinessUnits) throws ServerArchipelException {
		// With overAllBusinessUnits the code is looked up over all business units.
		return pdUniqueItem.getUniqueItemByIDCode(overAllBusinessUnits ? -1L : businessUnitID, idCode, false, overAllBusinessUnits) != null;
	}

	public int getNextSequenceWI(long wearerInventoryID) throws ServerArchipelException {
		// The next garment sequence number of the wearer inventory.
		return pdUniqueItem.getMaxGarmentSequenceNumber(wearerInventoryID) + 1;
	}

	public Object issueNonPoolItemDirect(int washesTotal, Object value2, int value3, long wearerInventoryID, long businessUnitID, boolean value6, long reasonCodeID, long qualityGradeID, long deliveredGradeID, int value10, Object value11, Date date, Object value12, boolean value13, boolean value14, boolean value15, boolean value16, String idCode, int value17, Object value18, Object value19, int value20, int value21, boolean value22, int value23, boolean value24, Object value25, Object value26, Object value27, Object value28, Object value29, Object value30, long wearerEmploymentID, long customerID, long productListPerCustomerID, Object value34, int value35, Object value36, boolean customerOwned) throws ServerArchipelException {
		// Issues the item with the ID code straight to the wearer inventory of the wearer employment
		// (of the customer), with washesTotal washes: status assigned ("30") and an issue history.
		// A new ID code makes the garment: the inventory's product and size, issued to the wearer
		// (POOLITEM 2) with the stay of an issue, the quality grade and the reason code.
		UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(businessUnitID, idCode, true, false);
		Date today = new Date(System.currentTimeMillis());
		if (ui == null) {
			WearerInventory wi = genericLoadInfo(wearerInventoryID, WearerInventory.class);
			ui = new UniqueItemNonPool();
			ui.setPrimaryID(idCode);
			ui.setProduct(wi.getProduct());
			ui.setSizeDefinition(wi.getSizeDefinition());
			ui.setFinishingMethod(wi.getFinishingMethod());
			ui.setBusinessUnit(new BusinessUnit(businessUnitID));
			ui.setPoolItem(2);
			ui.setStay(new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
			ui.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
			ui.setUniqueItemFixedInfo(new UniqueItemFixedInfo());
			ui.getUniqueItemFixedInfo().setQualityGrade(new QualityGrade(qualityGradeID));
			ui.getUniqueItemFixedInfo().setReasonCode(new ReasonCode(reasonCodeID));
			ui.getUniqueItemFixedInfo().setFirstIssueDate(today);
			ui.getUniqueItemFixedInfo().setLastIssueDate(today);
		}
		if (!(ui instanceof UniqueItemNonPool)) {
			throw new ServerArchipelException("No garment with ID code " + idCode);
		}
		UniqueItemNonPool item = (UniqueItemNonPool) ui;
		item.setWearerInventory(new WearerInventory(wearerInventoryID));
		item.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
		item.setCustomer(new Customer(customerID));
		item.setCustomerOwned(customerOwned);
		item.setWashesTotal(washesTotal);
		item.setPrevStatus(item.getStatus());
		item.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "30", getSession().getLocale())));
		if (item.getID() <= 0) {
			pdUniqueItem.create(item);
		} else {
			pdUniqueItem.store(item);
		}
		IssueHistory ih = item.makeIssueHistory(getSession().toUserSession(), today, qualityGradeID, !customerOwned);
		genericCreate(ih);
		return item;
	}

}
