package obvatia.bl.contract;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPricesPDHelper;
import org.springframework.stereotype.Service;
import java.util.Date;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.LostBusiness;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTODeliveryDateWithRouteStop;

/**
 * Contract service.
 */
@Service
public class ContractService extends GenericService {

	/** Price type of replacement prices. */
	public static final int PRICE_TYPE_REPLACEMENT = 3;

	private IPricesPDHelper pdPrices;

	private DeliverySchemeProcedures deliverySchemeProcedures() {
		return Main.getBean(DeliverySchemeProcedures.class);
	}

	/** The first delivery date of the customer on or after the date (for the department, type of merchandise and delivery point), from the customer's delivery schemes. */
	public java.sql.Date getNextDeliveryDateWithRouteStop(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean p4, long deliveryPointID) throws ServerArchipelException {
		return deliverySchemeProcedures().getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, p4, false);
	}

	/**
	 * The first delivery date from dateMillis (milliseconds) of the customer (for the department and
	 * type of merchandise) on which it has a route stop for the delivery point (-1 any), with that stop
	 * and its route; without one the date is 0 and the ids -1. The wearer has no stops of its own.
	 */
	public DTODeliveryDateWithRouteStop getNextDeliveryDateWithRouteStopFromWearer(long dateMillis, long customerID, long departmentID, int typeOfMerchandise, boolean p4, long wearerID, long deliveryPointID, boolean p7) throws ServerArchipelException {
		DTODeliveryDateWithRouteStop dto = new DTODeliveryDateWithRouteStop();
		dto.setPlannedOutStopID(-1);
		dto.setPlannedOutRouteID(-1);
		java.sql.Date d = deliverySchemeProcedures().getNextDeliveryDate(new Date(dateMillis), customerID, departmentID, typeOfMerchandise, p4, false);
		for (int i = 0; d != null && i < 366; i++) {
			obvatia.bl.delivery.RouteStop rs = deliverySchemeProcedures().getRouteStopForCustomer(d, customerID, deliveryPointID, null, 0);
			if (rs != null) {
				dto.setLplannedOutDate(d.getTime());
				dto.setPlannedOutStopID(rs.getID());
				dto.setPlannedOutRouteID(rs.getRoute() == null ? -1 : rs.getRoute().getID());
				break;
			}
			d = deliverySchemeProcedures().getNextDeliveryDate(java.sql.Date.valueOf(d.toLocalDate().plusDays(1)), customerID, departmentID, typeOfMerchandise, p4, false);
		}
		return dto;
	}

	/** As getNextDeliveryDateWithRouteStop, inside the caller's transaction. */
	public java.sql.Date getNextDeliveryDateWithinTrans(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean p4, boolean p5, long p6, long p7) throws ServerArchipelException {
		return deliverySchemeProcedures().getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, p4, p5);
	}

	/**
	 * The item is back: a temporary rent stop still open on its wearer inventory line ends on the
	 * date (items without a wearer inventory line have none).
	 */
	public void setTemporaryRentStopEndDate(UniqueItem uniqueItem, Date date) throws ServerArchipelException {
		if (!(uniqueItem instanceof obvatia.bl.scan.UniqueItemNonPool) || ((obvatia.bl.scan.UniqueItemNonPool) uniqueItem).getWearerInventory() == null || date == null) {
			return;
		}
		obvatia.dal.garment.MappedPD.execute("update WEARERINVENTORY set TEMPORARYRENTSTOPENDDATE = ? where WEARERINVENTORY_ID = ?"
				+ " and TEMPORARYRENTSTOPSTARTDATE is not null and TEMPORARYRENTSTOPENDDATE is null", new java.sql.Timestamp(date.getTime()),
				((obvatia.bl.scan.UniqueItemNonPool) uniqueItem).getWearerInventory().getID());
	}

	/** The weeks of delivery history the average standard deliveries are calculated over. */
	private static final int AVERAGE_WEEKS = 8;

	/**
	 * Scheduled process: the standard delivery amounts of the plant's customers become the average
	 * quantities delivered per day over the last {@value #AVERAGE_WEEKS} weeks.
	 */
	public void averageCalculationStandardDeliveries(PlantProcess plantProcess) throws ServerArchipelException {
		java.sql.Date since = java.sql.Date.valueOf(java.time.LocalDate.now().minusWeeks(AVERAGE_WEEKS));
		obvatia.dal.customer.IPDStandardDeliveryLine pdLine = Main.getBean(obvatia.dal.customer.IPDStandardDeliveryLine.class);
		for (Object customer : Main.getBean(obvatia.dal.customer.IPDCustomer.class).getAllCustomersForAverageCalcDelStd(plantProcess.getPlant().getID())) {
			pdLine.averageStandardDeliveryAmounts(((obvatia.bl.PersistentObject) customer).getID(), since);
		}
	}

	/**
	 * The replacement price of the garment by the replacement price type of its product-list row's residual value
	 * scheme: 2 the price of its first use, 3 that of its last use (both kept in its fixed info), otherwise (1) the
	 * price of the product-list row valid today, 0 when it has none.
	 */
	public double calculateActualReplacementPrice(ProductListPerCustomer productListPerCustomer, UniqueItemFixedInfo uniqueItemFixedInfo) throws ServerArchipelException {
		int type = productListPerCustomer == null || productListPerCustomer.getResidualValueScheme() == null ? 0 : productListPerCustomer.getResidualValueScheme().getReplacementPriceType();
		if (type == 2) {
			return uniqueItemFixedInfo.getHistReplacementPriceFirstUse();
		}
		if (type == 3) {
			return uniqueItemFixedInfo.getHistReplacementPriceLastUse();
		}
		GenericPrice price = findPrice(PRICE_TYPE_REPLACEMENT, productListPerCustomer, new Date());
		return price == null ? 0 : price.getPrice();
	}

	/**
	 * A new (not yet stored) garment dispenser transaction of the type for the customer, product code
	 * and size code, created now with status GD 10 (new). Callers fill the item's data and store it;
	 * p4 and p5 (passed as null by every caller) are not used.
	 */
	public GDTransaction createGDTransaction(int gdTransactionType, Customer customer, String productCode, String sizeCode, Object p4, Object p5) throws ServerArchipelException {
		GDTransaction gdTransaction = new GDTransaction();
		gdTransaction.setGdTransactionType(gdTransactionType);
		gdTransaction.setCustomer(customer);
		gdTransaction.setProductCode(productCode);
		gdTransaction.setSizeCode(sizeCode);
		gdTransaction.setCreationDate(new java.sql.Timestamp(System.currentTimeMillis()));
		gdTransaction.setStatus(new obvatia.bl.delivery.Status(AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale())));
		return gdTransaction;
	}

	/** The price of the given price type (1 wash, 2 rent, 3 replacement...) of the product-list row valid on the date, customer-specific before general. */
	public GenericPrice findPrice(int priceType, ProductListPerCustomer productListPerCustomer, Date date) throws ServerArchipelException {
		return pdPrices.findPrice(priceType, productListPerCustomer, date == null ? null : new java.sql.Date(date.getTime()), false);
	}

	/**
	 * The customer's business is lost (its lost date is stored with the customer): its participations
	 * in contracts still running end on the lost date (today when it has none).
	 */
	public void recordLostBusiness(CallbackObject callbackObject, Customer customer, LostBusiness lostBusiness) throws ServerArchipelException {
		java.sql.Date lost = customer.getLostDate() != null ? customer.getLostDate() : new java.sql.Date(System.currentTimeMillis());
		obvatia.dal.garment.MappedPD.execute("update CONTRACTCUSTOMER set ENDDATE = ? where CUSTOMER_LINK_ID = ? and (ENDDATE is null or ENDDATE > ?)", lost,
				customer.getID(), lost);
	}
}
