package obvatia.bl.garment;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.contract.ContractService;
import obvatia.bl.session.AppServer;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Expected dates of garment work orders: a garment leaves the stock room after the internal
 * shipping days (plant setting INTERNALSHIPPINGDAYS) plus the pre-wash days, and reaches the
 * customer on the next delivery day of the customer's route after that.
 */
@Service
@Scope("prototype")
public class ExpectedDeliveryDateHelper {

	private ContractService contractService;

	/** The day the garments leave the stock room: the minimum date plus shipping and pre-wash days. */
	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long stockRoomID, long customerID, long businessUnitID,
			long lminimumFutureDate, int preWash) throws ServerArchipelException {
		DTOWorkOrderDelivery dto = new DTOWorkOrderDelivery();
		dto.setDefaultDeliveryDate(shippingDate(lminimumFutureDate, preWash));
		return dto;
	}

	/** The next delivery day of the customer (department) on or after the internal shipping date. */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long stockRoomID, long customerID, long wearerID,
			long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long processingBusinessUnitID, int preWash,
			long departmentID, int typeOfMerchandise, int deliveryPointID) throws ServerArchipelException {
		DTOWorkOrderDelivery dto = new DTOWorkOrderDelivery();
		Date shipping = shippingDate(lminimumFutureDate, preWash);
		Date delivery = contractService.getNextDeliveryDateWithRouteStop(shipping, customerID, departmentID, 2, true, deliveryPointID);
		// When the route yields no delivery day, the shipping date itself is returned.
		dto.setDefaultDeliveryDate(delivery == null ? shipping : delivery);
		return dto;
	}

	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(long stockRoomID, long customerID, long wearerID,
			long productID, long businessUnitID, long lminimumFutureDate, int preWash, long departmentID, int typeOfMerchandise)
			throws ServerArchipelException {
		// PSFM uses its own business unit as the processing unit, no PO delivery terms and
		// delivery point -1.
		return calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID, wearerID, businessUnitID, lminimumFutureDate,
				false, businessUnitID, preWash, departmentID, typeOfMerchandise, -1);
	}

	/** The expected delivery date of the work order from its needed date. */
	public Date computeWorkOrderExpectedDeliveryDate(WorkOrder wo) throws ServerArchipelException {
		// Without a needed date the calculation starts from the current time.
		long from = wo.getNeededDate() == null ? System.currentTimeMillis() : wo.getNeededDate().getTime();
		// Missing objects are passed as -1 and the pre-wash days as 0.
		return calculateExpectedDeliveryDateForExtendedCustomerService(wo.getProcessingStockRoom() == null ? -1 : wo.getProcessingStockRoom().getID(),
				wo.getCustomer() == null ? -1 : wo.getCustomer().getID(), -1, -1, from, false, -1, 0,
				wo.getDistributionPoint() == null ? -1 : wo.getDistributionPoint().getDepartment().getID(), 0, -1).getDefaultDeliveryDate();
	}

	private Date shippingDate(long lminimumFutureDate, int preWash) throws ServerArchipelException {
		// Read from the settings on every call, so a changed setting applies to the next
		// calculation.
		int shippingDays = AppServer.getIntSettingValue("INTERNALSHIPPINGDAYS");
		// A minimum date of 0 or less means today.
		Date from = lminimumFutureDate > 0 ? ABSDateUtils.fromLongToDate(lminimumFutureDate) : new Date(System.currentTimeMillis());
		// Negative values count as 0: from day D with 2 shipping days and pre-wash 1 the result is
		// D+3; with pre-wash -1 it is D+2.
		return ABSDateUtils.getDatePlusDays(from, Math.max(0, shippingDays) + Math.max(0, preWash));
	}
}
