package obvatia.ws.util;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Writes the requests, responses and errors of the payment web service calls to the web service
 * log, tagged with the caller's logging data (transaction, function, customer, user).
 */
@Service
@Scope("prototype")
public class SOAPLoggingHandler extends GenericService {

	/** Log type of the entries written for SOAP calls. */
	public static final String LOG_TYPE = "SOAP";

	private IPDWebServiceLog pdWebServiceLog;

	/**
	 * Holds per-call state. The prototype scope gives every getBean caller its own instance.
	 */
	private LoggingDataDTO loggingDataDTO;

	public LoggingDataDTO getLoggingDataDTO() {
		return loggingDataDTO;
	}

	public void setLoggingDataDTO(LoggingDataDTO loggingDataDTO) {
		this.loggingDataDTO = loggingDataDTO;
	}

	/**
	 * Adds one entry to the web service log.
	 * @param transactionType REQUEST or RESPONSE
	 * @param code the status of the call (the gateway's decision, or ERROR)
	 * @param message the text to log
	 */
	public void writeToWebServiceLog(String transactionType, String code, String message) throws ServerArchipelException {
		WebServiceLog log = new WebServiceLog();
		log.setCode(code);
		StringBuilder sb = new StringBuilder(transactionType);
		// Without logging data the entry has no reference, and the message holds only the type and
		// the text, e.g. "RESPONSE: reason code 100".
		if (loggingDataDTO != null) {
			// String.valueOf turns the transaction id into the reference text.
			log.setReference(String.valueOf(loggingDataDTO.getTransactionID()));
			sb.append(' ').append(loggingDataDTO.getFunction())
				.append(" customer ").append(loggingDataDTO.getBillToCustomerNumber())
				.append(" user ").append(loggingDataDTO.getUsername());
		}
		log.setLogType(LOG_TYPE);
		// With logging data a message reads like "REQUEST <function> customer <n> user <name>:
		// <text>".
		sb.append(": ").append(message);
		log.setMessage(sb.toString());
		pdWebServiceLog.create(log);
	}
}
