package obvatia.bl.billing;

import java.sql.Date;
import java.time.LocalDate;

/**
 * Date rules of invoice headers.
 */
public final class InvoiceHeaderUtil {

	/** Payment terms type: the due date is counted from the end of the month. */
	public static final int PAYMENTTERMS_END_OF_MONTH = 2;

	private InvoiceHeaderUtil() {
	}

	/**
	 * The due date of an invoice: the reference date plus the net payment days, or, for terms
	 * counted from the end of the month, the last day of the month the net payment months after the
	 * reference date, plus the net payment days.
	 */
	public static Date getPaymentTermsDueDate(int paymentTermsType, int netPaymentDays, int netPaymentMonths, java.util.Date referenceDate) {
		// Read in the default time zone, dropping the time of day; a null reference date throws.
		LocalDate ref = new Date(referenceDate.getTime()).toLocalDate();
		if (paymentTermsType == PAYMENTTERMS_END_OF_MONTH) {
			LocalDate month = ref.plusMonths(netPaymentMonths);
			// E.g. 31 January, one month, 10 days: plusMonths lands in February, whose last day
			// plus 10 is 10 March in any year.
			return Date.valueOf(month.withDayOfMonth(month.lengthOfMonth()).plusDays(netPaymentDays));
		}
		return Date.valueOf(ref.plusDays(netPaymentDays));
	}
}
