package obvatia.dto.ra;

import java.util.List;

/**
 * Contact changes made on the device since the last sync, and the contacts it closed.
 */
public class ContactDataSyncRequest extends RARequestDTO {

	private static final long serialVersionUID = 1L;

	private List<TransactionDTO> transactions;
	/**
	 * Elements are boxed Longs, so a null entry throws NullPointerException when unboxed to long;
	 * both lists stay null until set.
	 */
	private List<Long> closedContactIDs;

	public List<TransactionDTO> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<TransactionDTO> transactions) {
		this.transactions = transactions;
	}

	public List<Long> getClosedContactIDs() {
		return closedContactIDs;
	}

	public void setClosedContactIDs(List<Long> closedContactIDs) {
		this.closedContactIDs = closedContactIDs;
	}
}
