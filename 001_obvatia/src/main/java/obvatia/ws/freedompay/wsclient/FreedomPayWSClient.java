package obvatia.ws.freedompay.wsclient;

import java.net.MalformedURLException;
import java.net.URL;

import com.freedompay.types.FreewayService;
import com.freedompay.types.ReplyMessage;
import com.freedompay.types.RequestMessage;

import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.ws.util.SOAPLoggingHandler;

/**
 * Client of the FreedomPay Freeway service: sends a request to the host set in the system
 * setting CREDITCARDHOST and logs the request and the reply in the web service log.
 */
public class FreedomPayWSClient {

	/**
	 * Submits the request and returns the gateway's reply.
	 * @throws MalformedURLException if CREDITCARDHOST is not a valid URL
	 */
	public ReplyMessage callFreewayService(RequestMessage requestMessage, LoggingDataDTO loggingDataDTO)
			throws ServerArchipelException, MalformedURLException {
		String host = AppServer.getStringSettingValue("CREDITCARDHOST");
		// A missing setting is reported as MalformedURLException, so callers handle a missing host
		// and a bad one the same way.
		if (host == null) {
			throw new MalformedURLException("CREDITCARDHOST is not set");
		}
		URL url = new URL(host);
		SOAPLoggingHandler logger = Main.getBean(SOAPLoggingHandler.class);
		// getBean returns a new handler each time because of its prototype scope, so this call's
		// logging data does not tag another call's entries.
		logger.setLoggingDataDTO(loggingDataDTO);
		// The request is logged before it is submitted, so it stays in the log even when submit
		// throws.
		logger.writeToWebServiceLog("REQUEST", "SENT", "reference " + requestMessage.getMerchantReferenceCode() + " to " + url);
		ReplyMessage reply = new FreewayService(url).submit(requestMessage);
		// The entry's code is the gateway's decision. The request id is added only when the reply
		// has one.
		logger.writeToWebServiceLog("RESPONSE", reply.getDecision(), "reason code " + reply.getReasonCode()
				+ (reply.getRequestID() != null ? ", request " + reply.getRequestID() : ""));
		return reply;
	}
}
