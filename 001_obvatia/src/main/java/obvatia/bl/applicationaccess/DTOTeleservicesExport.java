/*
 * Extends a service desk export with three strings about the customer's routes (days,
 * descriptions, numbers) for the e-mail to show. The fields are plain values with no checks.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
/**
 * A service desk export with what the e-mail shows of the customer's routes.
 */
public class DTOTeleservicesExport extends TeleservicesExport {

	private static final long serialVersionUID = 1L;

	private String customerRoutesDays;
	private String customerRoutesDescriptions;
	private String customerRoutesNumbers;

	public DTOTeleservicesExport() {
	}

	/**
	 * Hands the ID to the TeleservicesExport constructor; the route fields stay null until set.
	 */
	public DTOTeleservicesExport(long id) {
		super(id);
	}

	public String getCustomerRoutesDays() {
		return customerRoutesDays;
	}

	public void setCustomerRoutesDays(String customerRoutesDays) {
		this.customerRoutesDays = customerRoutesDays;
	}

	public String getCustomerRoutesDescriptions() {
		return customerRoutesDescriptions;
	}

	public void setCustomerRoutesDescriptions(String customerRoutesDescriptions) {
		this.customerRoutesDescriptions = customerRoutesDescriptions;
	}

	public String getCustomerRoutesNumbers() {
		return customerRoutesNumbers;
	}

	public void setCustomerRoutesNumbers(String customerRoutesNumbers) {
		this.customerRoutesNumbers = customerRoutesNumbers;
	}
}
