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

	/** The first delivery date of customer p1 on or after date p0 (department p2, type of merchandise p3, delivery point p5), from the customer's delivery schemes. */
	public java.sql.Date getNextDeliveryDateWithRouteStop(Date p0, long p1, long p2, int p3, boolean p4, long p5) throws ServerArchipelException {
		return deliverySchemeProcedures().getNextDeliveryDate(p0, p1, p2, p3, p4, false);
	}

	/**
	 * The first delivery date from date p0 (milliseconds) of customer p1 (department p2, type of
	 * merchandise p3) on which it has a route stop for delivery point p6 (-1 any), with that stop
	 * and its route; without one the date is 0 and the ids -1. The wearer p5 has no stops of its own.
	 */
	public DTODeliveryDateWithRouteStop getNextDeliveryDateWithRouteStopFromWearer(long p0, long p1, long p2, int p3, boolean p4, long p5, long p6, boolean p7) throws ServerArchipelException {
		DTODeliveryDateWithRouteStop dto = new DTODeliveryDateWithRouteStop();
		dto.setPlannedOutStopID(-1);
		dto.setPlannedOutRouteID(-1);
		java.sql.Date d = deliverySchemeProcedures().getNextDeliveryDate(new Date(p0), p1, p2, p3, p4, false);
		for (int i = 0; d != null && i < 366; i++) {
			obvatia.bl.delivery.RouteStop rs = deliverySchemeProcedures().getRouteStopForCustomer(d, p1, p6, null, 0);
			if (rs != null) {
				dto.setLplannedOutDate(d.getTime());
				dto.setPlannedOutStopID(rs.getID());
				dto.setPlannedOutRouteID(rs.getRoute() == null ? -1 : rs.getRoute().getID());
				break;
			}
			d = deliverySchemeProcedures().getNextDeliveryDate(java.sql.Date.valueOf(d.toLocalDate().plusDays(1)), p1, p2, p3, p4, false);
		}
		return dto;
	}

	/** As getNextDeliveryDateWithRouteStop, inside the caller's transaction. */
	public java.sql.Date getNextDeliveryDateWithinTrans(Date p0, long p1, long p2, int p3, boolean p4, boolean p5, long p6, long p7) throws ServerArchipelException {
		return deliverySchemeProcedures().getNextDeliveryDate(p0, p1, p2, p3, p4, p5);
	}

	/**
	 * The item is back: a temporary rent stop still open on its wearer inventory line ends on the
	 * date (items without a wearer inventory line have none).
	 */
	public void setTemporaryRentStopEndDate(UniqueItem p0, Date p1) throws ServerArchipelException {
		if (!(p0 instanceof obvatia.bl.scan.UniqueItemNonPool) || ((obvatia.bl.scan.UniqueItemNonPool) p0).getWearerInventory() == null || p1 == null) {
			return;
		}
		obvatia.dal.garment.MappedPD.execute("update WEARERINVENTORY set TEMPORARYRENTSTOPENDDATE = ? where WEARERINVENTORY_ID = ?"
				+ " and TEMPORARYRENTSTOPSTARTDATE is not null and TEMPORARYRENTSTOPENDDATE is null", new java.sql.Timestamp(p1.getTime()),
				((obvatia.bl.scan.UniqueItemNonPool) p0).getWearerInventory().getID());
	}

	/** The weeks of delivery history the average standard deliveries are calculated over. */
	private static final int AVERAGE_WEEKS = 8;

	/**
	 * Scheduled process: the standard delivery amounts of the plant's customers become the average
	 * quantities delivered per day over the last {@value #AVERAGE_WEEKS} weeks.
	 */
	public void averageCalculationStandardDeliveries(PlantProcess p0) throws ServerArchipelException {
		java.sql.Date since = java.sql.Date.valueOf(java.time.LocalDate.now().minusWeeks(AVERAGE_WEEKS));
		obvatia.dal.customer.IPDStandardDeliveryLine pdLine = Main.getBean(obvatia.dal.customer.IPDStandardDeliveryLine.class);
		for (Object customer : Main.getBean(obvatia.dal.customer.IPDCustomer.class).getAllCustomersForAverageCalcDelStd(p0.getPlant().getID())) {
			pdLine.averageStandardDeliveryAmounts(((obvatia.bl.PersistentObject) customer).getID(), since);
		}
	}

	/**
	 * The replacement price of the garment by the replacement price type of its product-list row's residual value
	 * scheme: 2 the price of its first use, 3 that of its last use (both kept in its fixed info), otherwise (1) the
	 * price of the product-list row valid today, 0 when it has none.
	 */
	public double calculateActualReplacementPrice(ProductListPerCustomer p0, UniqueItemFixedInfo p1) throws ServerArchipelException {
		int type = p0 == null || p0.getResidualValueScheme() == null ? 0 : p0.getResidualValueScheme().getReplacementPriceType();
		if (type == 2) {
			return p1.getHistReplacementPriceFirstUse();
		}
		if (type == 3) {
			return p1.getHistReplacementPriceLastUse();
		}
		GenericPrice price = findPrice(PRICE_TYPE_REPLACEMENT, p0, new Date());
		return price == null ? 0 : price.getPrice();
	}

	/**
	 * A new (not yet stored) garment dispenser transaction of type p0 for customer p1, product code p2
	 * and size code p3, created now with status GD 10 (new). Callers fill the item's data and store it;
	 * p4 and p5 (passed as null by every caller) are not used.
	 */
	public GDTransaction createGDTransaction(int p0, Customer p1, String p2, String p3, Object p4, Object p5) throws ServerArchipelException {
		GDTransaction gdTransaction = new GDTransaction();
		gdTransaction.setGdTransactionType(p0);
		gdTransaction.setCustomer(p1);
		gdTransaction.setProductCode(p2);
		gdTransaction.setSizeCode(p3);
		gdTransaction.setCreationDate(new java.sql.Timestamp(System.currentTimeMillis()));
		gdTransaction.setStatus(new obvatia.bl.delivery.Status(AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale())));
		return gdTransaction;
	}

	/** The price of the given price type (1 wash, 2 rent, 3 replacement...) of the product-list row valid on the date, customer-specific before general. */
	public GenericPrice findPrice(int p0, ProductListPerCustomer p1, Date p2) throws ServerArchipelException {
		return pdPrices.findPrice(p0, p1, p2 == null ? null : new java.sql.Date(p2.getTime()), false);
	}

	/**
	 * The customer's business is lost (its lost date is stored with the customer): its participations
	 * in contracts still running end on the lost date (today when it has none).
	 */
	public void recordLostBusiness(CallbackObject p0, Customer p1, LostBusiness p2) throws ServerArchipelException {
		java.sql.Date lost = p1.getLostDate() != null ? p1.getLostDate() : new java.sql.Date(System.currentTimeMillis());
		obvatia.dal.garment.MappedPD.execute("update CONTRACTCUSTOMER set ENDDATE = ? where CUSTOMER_LINK_ID = ? and (ENDDATE is null or ENDDATE > ?)", lost,
				p1.getID(), lost);
	}
}
