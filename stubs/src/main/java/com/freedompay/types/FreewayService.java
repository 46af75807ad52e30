package com.freedompay.types;

import java.math.BigInteger;
import java.net.URL;
import java.util.function.Function;

/**
 * Stand-in for the FreedomPay Freeway SOAP service (outside payment gateway, not available here).
 * Every request is answered "REJECT" (declined) unless a test sets its own responder through
 * {@link #setResponder(Function)}; no approval is ever made up here.
 */
public class FreewayService {

	private static volatile Function<RequestMessage, ReplyMessage> responder;

	private final URL url;

	public FreewayService(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	/** Lets a test decide the answers; null restores the default decline. */
	public static void setResponder(Function<RequestMessage, ReplyMessage> newResponder) {
		responder = newResponder;
	}

	/** Sends the request; without a responder the gateway declines it. */
	public ReplyMessage submit(RequestMessage request) {
		Function<RequestMessage, ReplyMessage> r = responder;
		if (r != null) {
			return r.apply(request);
		}
		ReplyMessage reply = new ReplyMessage();
		reply.setDecision("REJECT");
		reply.setReasonCode(BigInteger.valueOf(3022));
		reply.setRequestID(request.getMerchantReferenceCode());
		return reply;
	}
}
