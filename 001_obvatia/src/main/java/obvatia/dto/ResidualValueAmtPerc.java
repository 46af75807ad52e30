package obvatia.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A residual value entered either as a percentage of a price or as a custom amount.
 */
public class ResidualValueAmtPerc implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double enteredPercentage;
	/**
	 * Boxed, so that null marks a percentage and non-null marks a custom amount.
	 */
	private final Double customAmount;

	public ResidualValueAmtPerc(double enteredPercentage) {
		this.enteredPercentage = enteredPercentage;
		this.customAmount = null;
	}

	/**
	 * A custom amount, not tied to a percentage, when custom is true; otherwise an entered percentage.
	 */
	public ResidualValueAmtPerc(double amount, boolean custom) {
		// With custom true the percentage is 0. For example, (12.5, true) gives amount 12.5 and
		// percentage 0.
		this.enteredPercentage = custom ? 0 : amount;
		this.customAmount = custom ? amount : null;
	}

	public boolean isCustomAmount() {
		return customAmount != null;
	}

	public double getEnteredPercentage() {
		return enteredPercentage;
	}

	/** The custom amount (0 when the value is a percentage). */
	public double getAmount() {
		return isCustomAmount() ? customAmount : 0;
	}

	/** The amount for this price: the custom amount, or the percentage of the price. */
	public double getAmount(double price) {
		// For example, 20 percent of a price of 45 gives 9.0.
		return isCustomAmount() ? customAmount : price * enteredPercentage / 100d;
	}

	/** The percentage of this price: the entered one, or the custom amount's share of the price. */
	public double getPercentage(double price) {
		if (!isCustomAmount()) {
			return enteredPercentage;
		}
		// A price of 0 gives 0 instead of dividing by zero. For example, a custom amount of 9 on a
		// price of 45 gives 20.
		return price == 0 ? 0 : customAmount * 100d / price;
	}

	public double getRoundedAmount(double price, int decimals) {
		// Rounds HALF_UP on the decimal form of the double. For example, 2.345 with 2 decimals
		// gives 2.35.
		return BigDecimal.valueOf(getAmount(price)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}
}
