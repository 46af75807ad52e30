package obvatia.bl;

/**
 * An amount for one day of the week (1 = Monday ... 7 = Sunday), e.g. of a standard delivery line.
 */
public class AmountPerDay extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int day;
	private double amount;

	public AmountPerDay() {
	}

	/**
	 * Takes the day as given (1 = Monday to 7 = Sunday) with the amount for that day.
	 */
	public AmountPerDay(int day, double amount) {
		this.day = day;
		this.amount = amount;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
