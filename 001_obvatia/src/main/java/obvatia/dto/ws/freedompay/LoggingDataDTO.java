/*
 * Logging context for a call: the bill-to customer number, a function name, a transaction ID and a
 * username, each a plain field with no validation.
 */
package obvatia.dto.ws.freedompay;

import java.io.Serializable;

/**
 * Data transfer object: LoggingDataDTO.
 */
public class LoggingDataDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long billToCustomerNumber;
	/**
	 * Free text; nothing here restricts which function names are recorded.
	 */
	private String function;
	private long transactionID;

	public long getBillToCustomerNumber() {
		return billToCustomerNumber;
	}

	public void setBillToCustomerNumber(long billToCustomerNumber) {
		this.billToCustomerNumber = billToCustomerNumber;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public long getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(long transactionID) {
		this.transactionID = transactionID;
	}

	/**
	 * Declared after the other accessors; it is null until set, like function.
	 */
	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
