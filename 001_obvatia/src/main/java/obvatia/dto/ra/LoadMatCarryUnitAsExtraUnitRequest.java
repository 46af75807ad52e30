/*
 * Request that names a carry unit by its code, together with the route control and stop it is
 * loaded on, plus a list of transactions sent with it. Device and user context come from the
 * fields inherited from RARequestDTO.
 */
package obvatia.dto.ra;

import java.util.List;

/**
 * A mat carry unit scanned on the truck as an extra unit of a route.
 */
public class LoadMatCarryUnitAsExtraUnitRequest extends RARequestDTO {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private long stopID;
	private String carryUnitCode;
	private List<TransactionDTO> transactions;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public String getCarryUnitCode() {
		return carryUnitCode;
	}

	public void setCarryUnitCode(String carryUnitCode) {
		this.carryUnitCode = carryUnitCode;
	}

	/**
	 * Returns the held list itself, so changes made through it show in this request; it is null
	 * until set.
	 */
	public List<TransactionDTO> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<TransactionDTO> transactions) {
		this.transactions = transactions;
	}
}
