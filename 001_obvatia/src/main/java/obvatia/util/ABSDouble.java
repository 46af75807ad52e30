package obvatia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount rounded to a number of decimals, half up.
 */
public class ABSDouble {

	private final BigDecimal value;

	/** @param roundHalfUp round half up, else truncate */
	public ABSDouble(double amount, int decimals, boolean roundHalfUp) {
		// BigDecimal.valueOf uses the double's shortest decimal form, so 2.675 rounds half up to
		// 2.68. DOWN truncates toward zero: -1.239 at 2 decimals gives -1.23.
		this.value = BigDecimal.valueOf(amount).setScale(decimals, roundHalfUp ? RoundingMode.HALF_UP : RoundingMode.DOWN);
	}

	public double getValue() {
		return value.doubleValue();
	}

	public int intValue() {
		// Drops the decimals.
		return value.intValue();
	}
}
