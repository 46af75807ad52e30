package obvatia.bl.wof;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * What else an issue of a garment from stock for a work order records: the scan, the issue
 * history, the sales history of sold garments, the dispenser transaction and the wearer's budget.
 */
@Service
@Scope("prototype")
public class WOFRelatedInfoProcessing extends GenericService {

	/** Dispenser transaction type of a garment issued to the wearer. */
	private static final int GD_ISSUE = 2;

	/** The out scan of the issued item (on the route when the issue was scanned by route). */
	public Scan createUniqueItemScan(UniqueItemNonPool uniqueItem, long workOrderID, Route route) throws ServerArchipelException {
		Scan scan = new Scan();
		scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		scan.setPrimaryID(uniqueItem.getPrimaryID());
		scan.setBusinessUnit(getSession().getCurrentBusinessUnit());
		// Server clock, not the database's CURRENT_TIMESTAMP.
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		scan.setCustomerOwned(uniqueItem.isCustomerOwned());
		scan.setRoute(route);
		// An item with no wearer gets a scan with no wearer link.
		if (uniqueItem.getWearerEmployment() != null) {
			scan.setWearerEmploymentLink(new WearerEmploymentLink(uniqueItem.getWearerEmployment().getID()));
		}
		// The generated ID is set back on the scan so that callers can pass it on, e.g. as the
		// scanID of createWebServiceTransaction.
		scan.setID(genericCreate(scan));
		return scan;
	}

	/** The stock room the item was last received into; null when it never was. */
	public StockRoom getUniqueItemStockRoom(UniqueItemNonPool uniqueItem) throws ServerArchipelException {
		// The newest stock transaction of the item comes first.
		long id = MappedPD.queryLong("select C.STOCKROOM_ID from STOCKTRANSACTION T join STOCKRESERVATIONPERGRADE B"
				+ " on B.STOCKRESERVATIONPERGRADE_ID = T.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM C"
				+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where T.UNIQUEITEM_ID = ? order by T.TRANSACTIONTIMESTAMP desc",
				uniqueItem.getID());
		// A result of 0 or less is taken to mean the item has no stock transaction.
		return id > 0 ? new StockRoom(id) : null;
	}

	/** Records the issue for the web service clients (WEBSERVICETRANSACTION): the item, whether it was new, the scan. */
	public void createWebServiceTransaction(UniqueItemNonPool uniqueItem, boolean created, long scanID) throws ServerArchipelException {
		MappedPD.execute("insert into WEBSERVICETRANSACTION (WEBSERVICETRANSACTION_ID, UNIQUEITEM_ID, SCAN_ID, CREATED, TIMESTAMP)"
				+ " values (WEBSERVICETRANSACTION_SEQ.nextval, ?, ?, ?, CURRENT_TIMESTAMP)", uniqueItem.getID(), scanID, created);
	}

	/** The issue history row of the item for the work order line. */
	public IssueHistory createIssueHistoryForIssueGarmentFromStock(InfoDataForIssueGarmentFromStockDTO info, UniqueItemNonPool uniqueItem,
			StockRoom stockRoom) throws ServerArchipelException {
		// One Calendar reading, so date, year, week and day all describe the same instant.
		// WEEK_OF_YEAR follows the default locale's week rules, and DAY_OF_WEEK runs from Sunday =
		// 1 to Saturday = 7.
		Calendar now = Calendar.getInstance();
		IssueHistory ih = new IssueHistory();
		ih.setUniqueItem(uniqueItem);
		ih.setPrimaryID(uniqueItem.getPrimaryID());
		ih.setProduct(uniqueItem.getProduct());
		ih.setSizeDefinition(uniqueItem.getSizeDefinition());
		ih.setWearerEmployment(info.getWearerEmployment());
		// info must carry a work order line, or this throws NullPointerException.
		ih.setWorkOrder(info.getWorkOrderLine().getWorkOrder());
		ih.setIssueGrade(info.getQualityGrade());
		ih.setStockRoom(stockRoom);
		// One row per item, so the quantity is always 1.
		ih.setQuantity(1);
		ih.setCustomerOwned(uniqueItem.isCustomerOwned());
		ih.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
		ih.setAssignDate(new Timestamp(now.getTimeInMillis()));
		ih.setAssignYear(now.get(Calendar.YEAR));
		ih.setAssignWeek(now.get(Calendar.WEEK_OF_YEAR));
		ih.setAssignDay(now.get(Calendar.DAY_OF_WEEK));
		// The generated ID is set back so the caller can use the returned history, e.g. for emblem
		// processing.
		ih.setID(genericCreate(ih));
		return ih;
	}

	/** A sold garment: a sales history line of the customer for the work order line. */
	public void createGarmentSalesHistory(WearerEmployment wearerEmployment, Customer customer, boolean customerOwned, QualityGrade qualityGrade,
			UniqueItemNonPool uniqueItem, WorkOrderLine workOrderLine, StockRoom stockRoom) throws ServerArchipelException {
		// Same single Calendar reading and week rules as the issue history.
		Calendar now = Calendar.getInstance();
		GarmentSalesHistory gsh = new GarmentSalesHistory();
		gsh.setWearerEmployment(wearerEmployment);
		gsh.setCustomer(customer);
		gsh.setCustomerRelated(customerOwned);
		gsh.setQualityGrade(qualityGrade);
		gsh.setUniqueItem(uniqueItem);
		gsh.setPrimaryID(uniqueItem.getPrimaryID());
		gsh.setProduct(uniqueItem.getProduct());
		gsh.setSizeDefinition(uniqueItem.getSizeDefinition());
		gsh.setWorkOrderLine(workOrderLine);
		gsh.setStockRoom(stockRoom);
		gsh.setQuantity(1);
		gsh.setSalesdate(new Timestamp(now.getTimeInMillis()));
		gsh.setYear(now.get(Calendar.YEAR));
		gsh.setWeek(now.get(Calendar.WEEK_OF_YEAR));
		gsh.setDay(now.get(Calendar.DAY_OF_WEEK));
		genericCreate(gsh);
	}

	/** A garment issued to a wearer served by a dispenser: the dispenser is told to hold it for the wearer. */
	public void createGDTransactionForIssueGarmentFromStock(WearerInventory wearerInventory, WearerEmployment wearerEmployment,
			UniqueItemNonPool uniqueItem) throws ServerArchipelException {
		// A wearer without a dispenser gets no dispenser transaction; this is not an error.
		if (wearerEmployment == null || wearerEmployment.getGarmentDispenser() == null) {
			return;
		}
		obvatia.bl.garment.GDTransaction gdt = new obvatia.bl.garment.GDTransaction();
		gdt.setGarmentDispenserCode(wearerEmployment.getGarmentDispenser().getCode());
		gdt.setPrimaryID(uniqueItem.getPrimaryID());
		gdt.setGdTransactionType(GD_ISSUE);
		gdt.setBusinessUnit(getSession().getCurrentBusinessUnit());
		genericCreate(gdt);
	}

	/** The issue is booked on the wearer's garment budget of the year (WEARERBUDGETTRANSACTION). */
	public void updateWearerGarmentBudgetForIssue(long wearerEmploymentID, WorkOrderLine workOrderLine, long workOrderNumber, long customerID,
			int quantity) throws ServerArchipelException {
		// TRANSACTIONDATE comes from the server clock and TIMESTAMP from the database clock, so
		// the two can differ. The quantity is booked as given, with no check against a budget
		// here.
		MappedPD.execute("insert into WEARERBUDGETTRANSACTION (WEARERBUDGETTRANSACTION_ID, WEAREREMPLOYMENT_ID, CUSTOMER_ID, WORKORDERLINE_ID,"
				+ " WORKORDERNUMBER, QUANTITY, TRANSACTIONDATE, TIMESTAMP) values (WEARERBUDGETTRANSACTION_SEQ.nextval, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
				wearerEmploymentID, customerID, workOrderLine.getID(), workOrderNumber, quantity, new Date(System.currentTimeMillis()));
	}
}
