/*
 * Checks how a payment is matched to a settle transaction in lists keyed by invoice ID: only an
 * entry of the settle type with the payment's stop ID is returned, and null when none exists.
 */
package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import obvatia.dto.ra.TransactionDTO;

/**
 * An uploaded payment is applied only with the settle transaction of its own stop.
 */
class RAMobileInvoicingHelperTest {

	private static TransactionDTO transaction(int type, long stopID, long invoiceID) {
		TransactionDTO t = new TransactionDTO();
		t.setType(type);
		t.setStopID(stopID);
		t.setInvoiceID(invoiceID);
		return t;
	}

	@Test
	void settleTransactionOfTheSameStopIsFound() {
		TransactionDTO payment = transaction(752, 7L, 100L);
		TransactionDTO otherStop = transaction(RAMobileInvoicingHelper.SETTLE_TRANSACTION_TYPE, 8L, 200L);
		TransactionDTO sameStop = transaction(RAMobileInvoicingHelper.SETTLE_TRANSACTION_TYPE, 7L, 300L);
		Map<Long, List<TransactionDTO>> perInvoice = new HashMap<>();
		perInvoice.put(200L, Arrays.asList(otherStop));
		perInvoice.put(300L, Arrays.asList(transaction(703, 7L, 300L), sameStop));
		// The payment names invoice 100, yet the match is found under key 300; the settle of stop
		// 8 and the type-703 entry of stop 7 are passed over.
		assertSame(sameStop, RAMobileInvoicingHelper.getSettleTransaction(payment, perInvoice));
	}

	@Test
	void noSettleTransactionGivesNull() {
		Map<Long, List<TransactionDTO>> perInvoice = new HashMap<>();
		perInvoice.put(100L, Arrays.asList(transaction(703, 7L, 100L)));
		// The only entry shares stop 7 but has type 703, not the settle type.
		assertNull(RAMobileInvoicingHelper.getSettleTransaction(transaction(752, 7L, 100L), perInvoice));
	}
}
