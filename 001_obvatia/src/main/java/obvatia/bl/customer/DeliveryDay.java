package obvatia.bl.customer;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

/**
 * Delivery day.
 */
public class DeliveryDay extends PersistentObject {

	private int days;
	private Supplier supplier;
	private byte dayNumber;
	private char deliveryType;

	public DeliveryDay() {
	}

	public DeliveryDay(long id) {
		super(id);
	}

	public byte getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(byte dayNumber) {
		this.dayNumber = dayNumber;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public char getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(char deliveryType) {
		this.deliveryType = deliveryType;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	/**
	 * Whether one of the days falls on the weekday of the date (day number 1 for Monday up to 7 for
	 * Sunday), leaving out the days of the excluded delivery type.
	 */
	public static boolean isDayOfType(List<?> days, Date date, int excludedType) {
		if (days == null || date == null) {
			return false;
		}
		// Calendar.getInstance uses the default time zone, so the weekday is the one in the JVM's
		// zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar numbers Sunday 1 up to Saturday 7, so this maps it to Monday 1 up to Sunday 7.
		// Sunday gives 7 and Wednesday (Calendar 4) gives 3.
		int weekday = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : cal.get(Calendar.DAY_OF_WEEK) - 1;
		for (Object o : days) {
			// Every element must be a DeliveryDay; any other type throws ClassCastException.
			DeliveryDay day = (DeliveryDay) o;
			if (day.getDayNumber() == weekday && day.getDeliveryType() != excludedType) {
				return true;
			}
		}
		return false;
	}
}
