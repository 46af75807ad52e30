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

	public String generateIdCode(int value) throws ServerArchipelException {
		// ID codes of one type are numbered from their own sequence, ten digits.
		return String.format("%010d", pdUniqueItem.getSequenceNextVal("IDCODE" + value + "_SEQ"));
	}

	public String generateIdCodeBU(int value, long value2, String text) throws ServerArchipelException {
		// The code of the business unit's own range: its number in front of the sequence number.
		String code = generateIdCode(value);
		return value2 > 0 ? value2 + code.substring(Math.min(code.length(), String.valueOf(value2).length())) : code;
	}

	public int undoOutscanSortBatch(String text, int value) throws ServerArchipelException {
		return Main.getBean(ScanProcedures.class).undoOutscanSortBatch(text, new Timestamp(System.currentTimeMillis()), value);
	}

	public int computeRepairHistoryStatus(Object value, ReasonCode reasonCode) throws ServerArchipelException {
		// Repairs are charged (0) to a customer with variable services unless the item's reason code
		// charges nothing; otherwise not charged (1).
		boolean variableServices = value instanceof Number ? ((Number) value).intValue() > 0 : Boolean.TRUE.equals(value);
		return variableServices && (reasonCode == null || reasonCode.getID() <= 0 || reasonCode.isChargeResidualValue()) ? 0 : 1;
	}

	public void createRepairHistoryForVariableServices(boolean value, OutOfCirculationHistory outOfCirculationHistory, boolean value2) throws ServerArchipelException {
		// An item leaving circulation (value: ragged) of a customer with variable services gets a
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
		rh.setCustomerOwned(value2);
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

	public long getConfiguredLabelPrinterID(long value) throws ServerArchipelException {
		// The label printer of the session's workstation set up for the label layout; -1 when none.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("labelLayout", SelectionCriteria.EQUAL, Long.valueOf(value), 9);
		sc.addCondition("workstation", SelectionCriteria.EQUAL, Long.valueOf(getSession().getWorkstationID()), 9);
		ArrayList<LabelPrinter> printers = genericGetAll(sc, LabelPrinter.class);
		return printers.isEmpty() ? -1L : printers.get(0).getID();
	}

	public ProductListPerCustomer getProductListPerCustomer(long value, long value2, long value3, long value4, Object value5) throws ServerArchipelException {
		// The product list line of customer value for product, size and finishing method, valid on
		// the date value5 (a date, or a yyyymmdd number; today when absent).
		Date date = value5 instanceof Date ? (Date) value5
				: value5 instanceof Number ? ABSDateUtils.fromLongToDate(((Number) value5).longValue()) : new Date(System.currentTimeMillis());
		return pdProductListPerCustomer.getProductListPerCustomer(date, value, value2, value3, value4);
	}

	public boolean isAssignIDCodeToSecondary(long value, int value2, String text) throws ServerArchipelException {
		// The business unit's setting says whether an item of ID code type value2 gets its code as
		// secondary ID; a code already in use there never does.
		BusinessUnit bu = genericLoadInfo(value, BusinessUnit.class);
		return bu != null && AppServer.getInstance().getIntSettingValue(bu.getPlant(), "ASSIGNIDCODETOSECONDARY") == value2
				&& pdUniqueItem.getUniqueItemByIDCode(value, text, false, false) == null;
	}

	public ResidualValueHistory undoRagResidualValueHistory(UniqueItem uniqueItem, ProductListPerCustomer productListPerCustomer, OutOfCirculationHistory outOfCirculationHistory, int value, ResidualValueAmtPerc value2, double value3) throws ServerArchipelException {
		// An undone rag: the residual value history line of the item (type value) is written back
		// with the percentages of the undo.
		if (outOfCirculationHistory == null) {
			return null;
		}
		ResidualValueHistory rvh = new ResidualValueHistory();
		rvh.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		rvh.setResidualValueScheme(productListPerCustomer == null ? null : productListPerCustomer.getResidualValueScheme());
		rvh.setTransactionType(value);
		rvh.setResidualValuePercentage(value2 == null ? value3 : value2.getEnteredPercentage());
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

	public ArrayList getEndDateFullRent(long value, Date date, UniqueItem uniqueItem) throws ServerArchipelException {
		// [end date of full rent, residual value scheme] of customer value's item issued on the date:
		// the scheme's calculation weeks after the first issue.
		ArrayList result = new ArrayList(2);
		long schemeID = pdProductListPerCustomer.getResidualValueSchemeID(value, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
				uniqueItem.getFinishingMethod() == null ? -1L : uniqueItem.getFinishingMethod().getID());
		ResidualValueScheme rvs = schemeID > 0 ? genericLoadInfo(schemeID, ResidualValueScheme.class) : null;
		result.add(rvs == null || date == null ? null : ABSDateUtils.getDatePlusDays(date, rvs.getCalculationWeeks() * 7));
		result.add(rvs);
		return result;
	}

	public ArrayList issueNonPoolItemFromStockWO(long value, Object value2, long value3, long value4, long value5, long value6, long value7, boolean value8, long value9, long value10, long value11, Object value12, Object value13, Object value14, Object value15, Object value16, Object value17, Object value18, Object value19, boolean value20, Object value21, Object value22, Object value23, Object value24, Object value25, long value26, long value27, boolean value28, Object value29, Object value30, boolean value31, Object value32, Object value33, Object value34, Object value35, Object value36, boolean value37, boolean value38, int value39, int value40, Object value41, int value42, int value43, int value44, Object value45, Object value46, int value47, boolean value48) throws ServerArchipelException {
		// Issues value23 (quantity) items of the wearer inventory value3 from stock on work order line
		// value4, for the wearer employment value6; the print queues of the labels made are returned.
		WearerInventory wi = genericLoad(value3, WearerInventory.class);
		WearerEmployment we = genericLoadInfo(value6, WearerEmployment.class);
		int quantity = value23 instanceof Number ? ((Number) value23).intValue() : 1;
		ArrayList queue = new ArrayList();
		ScanProcedures sp = Main.getBean(ScanProcedures.class);
		for (int i = 0; i < quantity; i++) {
			ArrayList q = sp.issueNonPoolNonUniqueItem(wi, we, (Date) value13, (Date) value15, new ReasonCode(value9), Boolean.TRUE.equals(value16), 0,
					value26, value27, -1L, -1L, false, null, null, null, value4);
			if (q != null) {
				queue.addAll(q);
			}
		}
		return queue;
	}

	public Object issueSalesItem(long value, long value2, Object value3, int value4, long value5, ArrayList arrayList, ArrayList arrayList2, boolean value6, long value7, String text, boolean value8, int value9, int value10, int value11) throws ServerArchipelException {
		// value4 sales items of work order line value leave the stock of business unit value2: the
		// caller chose the stock reservations of that unit's stock room (arrayList, each with its
		// share in qtyNonUniqueOrdered). Each share leaves its reservation's non-unique stock with a
		// stock transaction of the line; without reservations one transaction of the line records
		// the issue. The id of the last transaction is returned.
		long id = -1;
		if (arrayList != null) {
			for (Object o : arrayList) {
				StockReservationPerGrade srg = (StockReservationPerGrade) o;
				int qty = (int) srg.getQtyNonUniqueOrdered();
				if (qty > 0) {
					pdStockData.addToNonUniqueQuantity(srg.getID(), -qty);
					id = createSalesIssueTransaction(srg, -qty, value, value3);
				}
			}
		}
		return Long.valueOf(id > 0 ? id : createSalesIssueTransaction(null, -value4, value, value3));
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

	public boolean isValidForStockTransfer(long value, String text) throws ServerArchipelException {
		// An item may be transferred when it was received on purchase order value and is in stock.
		UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(-1L, text, true, true);
		return ui != null && ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getPurchaseOrderLine() != null
				&& ui.getUniqueItemFixedInfo().getPurchaseOrderLine().getPurchaseOrderHeader() != null
				&& ui.getUniqueItemFixedInfo().getPurchaseOrderLine().getPurchaseOrderHeader().getID() == value
				&& ui.getStatus() != null && "10".equals(ui.getStatus().getCode());
	}

	public boolean uniqueItemExists(String text, long value, boolean value2) throws ServerArchipelException {
		// With value2 the code is looked up over all business units.
		return pdUniqueItem.getUniqueItemByIDCode(value2 ? -1L : value, text, false, value2) != null;
	}

	public int getNextSequenceWI(long value) throws ServerArchipelException {
		// The next garment sequence number of the wearer inventory value.
		return pdUniqueItem.getMaxGarmentSequenceNumber(value) + 1;
	}

	public Object issueNonPoolItemDirect(int value, Object value2, int value3, long value4, long value5, boolean value6, long value7, long value8, long value9, int value10, Object value11, Date date, Object value12, boolean value13, boolean value14, boolean value15, boolean value16, String text, int value17, Object value18, Object value19, int value20, int value21, boolean value22, int value23, boolean value24, Object value25, Object value26, Object value27, Object value28, Object value29, Object value30, long value31, long value32, long value33, Object value34, int value35, Object value36, boolean value37) throws ServerArchipelException {
		// Issues the item with ID code text straight to wearer inventory value4 of wearer employment
		// value31 (customer value32), with value washes: status assigned ("30") and an issue history.
		// A new ID code makes the garment: the inventory's product and size, issued to the wearer
		// (POOLITEM 2) with the stay of an issue, grade value8 and reason code value7.
		UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(value5, text, true, false);
		Date today = new Date(System.currentTimeMillis());
		if (ui == null) {
			WearerInventory wi = genericLoadInfo(value4, WearerInventory.class);
			ui = new UniqueItemNonPool();
			ui.setPrimaryID(text);
			ui.setProduct(wi.getProduct());
			ui.setSizeDefinition(wi.getSizeDefinition());
			ui.setFinishingMethod(wi.getFinishingMethod());
			ui.setBusinessUnit(new BusinessUnit(value5));
			ui.setPoolItem(2);
			ui.setStay(new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
			ui.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
			ui.setUniqueItemFixedInfo(new UniqueItemFixedInfo());
			ui.getUniqueItemFixedInfo().setQualityGrade(new QualityGrade(value8));
			ui.getUniqueItemFixedInfo().setReasonCode(new ReasonCode(value7));
			ui.getUniqueItemFixedInfo().setFirstIssueDate(today);
			ui.getUniqueItemFixedInfo().setLastIssueDate(today);
		}
		if (!(ui instanceof UniqueItemNonPool)) {
			throw new ServerArchipelException("No garment with ID code " + text);
		}
		UniqueItemNonPool item = (UniqueItemNonPool) ui;
		item.setWearerInventory(new WearerInventory(value4));
		item.setWearerEmployment(new WearerEmployment(value31));
		item.setCustomer(new Customer(value32));
		item.setCustomerOwned(value37);
		item.setWashesTotal(value);
		item.setPrevStatus(item.getStatus());
		item.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "30", getSession().getLocale())));
		if (item.getID() <= 0) {
			pdUniqueItem.create(item);
		} else {
			pdUniqueItem.store(item);
		}
		IssueHistory ih = item.makeIssueHistory(getSession().toUserSession(), today, value8, !value37);
		genericCreate(ih);
		return item;
	}

}
