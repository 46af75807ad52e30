package obvatia.bl.customer;

import obvatia.util.ABSDateUtils;
import java.util.List;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Standard delivery line.
 */
public class StandardDeliveryLine extends PersistentObject {

	public StandardDeliveryLine() {
	}

	public StandardDeliveryLine(long id) {
		super(id);
	}

	private ArrayList allAmounts;
	private Date dateActive;
	private Date dateInactive;
	/** The temporary stops of the rent of this line. */
	private List<TemporaryDeliveryStop> allTemporaryStops = new ArrayList<>();
	private CustomerDeliverySchemePerWeek deliveryScheme;
	private int fixedRentQuantity;
	private int freeQtyFrequency;
	private ProductListPerCustomer productListPerCustomer;
	private ProductListPerDistributionPoint productListPerDistrPoint;
	private double qtyFreeOfCharge;
	private Season season;

	/** Whether the line is active on the date: from its active date up to, not including, its inactive date. */
	public boolean isActive(Date date) {
		// With both dates null every date counts as active, even a null one; with either date set,
		// a null date throws a NullPointerException.
		return (dateActive == null || !date.before(dateActive)) && (dateInactive == null || date.before(dateInactive));
	}

	public ArrayList getAllAmounts() {
		return allAmounts;
	}

	public void setAllAmounts(ArrayList allAmounts) {
		this.allAmounts = allAmounts;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	/** The temporary stop set for the date itself, or null. */
	public TemporaryDeliveryStop getDateStop(Date date) {
		for (TemporaryDeliveryStop stop : allTemporaryStops) {
			// Only stops with a date count here, since week stops have none; when several fall on
			// the day, the first in list order wins.
			if (stop.getStopDate() != null && ABSDateUtils.getDaysBetween(stop.getStopDate(), date) == 0) {
				return stop;
			}
		}
		return null;
	}

	public CustomerDeliverySchemePerWeek getDeliveryScheme() {
		return deliveryScheme;
	}

	public int getFixedRentQuantity() {
		return fixedRentQuantity;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public ProductListPerDistributionPoint getProductListPerDistrPoint() {
		return productListPerDistrPoint;
	}

	public double getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public Season getSeason() {
		return season;
	}

	/** The temporary stop set for the week of the date in every year, or null. */
	public TemporaryDeliveryStop getWeekStop(Date date) {
		int week = ABSDateUtils.getWeekNumber(date);
		for (TemporaryDeliveryStop stop : allTemporaryStops) {
			// Year 0 marks a stop of this week in every year; the first such stop in list order is
			// returned.
			if (stop.getStopDate() == null && stop.getYear() == 0 && stop.getWeek() == week) {
				return stop;
			}
		}
		return null;
	}

	/** The temporary stop set for the week of the date in its year, or null. */
	public TemporaryDeliveryStop getYearWeekStop(Date date) {
		int week = ABSDateUtils.getWeekNumber(date);
		int year = ABSDateUtils.getYearNumberOfWeek(date);
		for (TemporaryDeliveryStop stop : allTemporaryStops) {
			// Both week and year must match, so a stop for a week of one year does not apply to
			// the same week of another year.
			if (stop.getStopDate() == null && stop.getYear() == year && stop.getWeek() == week) {
				return stop;
			}
		}
		return null;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public List<TemporaryDeliveryStop> getAllTemporaryStops() {
		return allTemporaryStops;
	}

	public void setAllTemporaryStops(List<TemporaryDeliveryStop> allTemporaryStops) {
		this.allTemporaryStops = allTemporaryStops;
	}
}
