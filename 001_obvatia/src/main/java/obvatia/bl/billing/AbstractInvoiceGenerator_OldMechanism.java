package obvatia.bl.billing;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Shared helpers of the invoice line generators.
 */
public class AbstractInvoiceGenerator_OldMechanism {

	/**
	 * Orders special charges by code, with the charge that applies to the other special charges
	 * last, since its amount depends on theirs.
	 */
	public static class MySpecialChargeComparator implements Comparator<SpecialCharge>, Serializable {

		private static final long serialVersionUID = 1L;

		private final SpecialCharge appliedToSpecialCharges;

		public MySpecialChargeComparator(SpecialCharge appliedToSpecialCharges) {
			this.appliedToSpecialCharges = appliedToSpecialCharges;
		}

		@Override
		public int compare(SpecialCharge s1, SpecialCharge s2) {
			boolean last1 = isApplied(s1);
			boolean last2 = isApplied(s2);
			// Whether a charge is the applied-to one decides first. Code order only settles ties.
			if (last1 != last2) {
				return last1 ? 1 : -1;
			}
			// A null code compares as empty, so it sorts before any non-empty code.
			String c1 = s1.getCode() == null ? "" : s1.getCode();
			String c2 = s2.getCode() == null ? "" : s2.getCode();
			return c1.compareTo(c2);
		}

		private boolean isApplied(SpecialCharge s) {
			// Matched by ID, not by reference, so another instance of the same charge also goes
			// last. With codes "B" and "A" and "A" as the applied-to charge, the order is B, then
			// A.
			return appliedToSpecialCharges != null && s.getID() == appliedToSpecialCharges.getID();
		}
	}
}
