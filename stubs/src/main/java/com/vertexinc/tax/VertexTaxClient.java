package com.vertexinc.tax;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the Vertex tax calculation service (outside tax engine, not available here).
 * Without a responder set by a test it calculates no tax lines: every request gets an empty
 * answer, so no tax is invented.
 */
public class VertexTaxClient {

	/** One line of a quotation request: the taxable amount of a product class, shipped from/to a place. */
	public static class RequestLine {
		public String productClass;
		public double amount;
		public String shipFromPostalCode;
		public String shipToPostalCode;
		public String shipToState;
	}

	/** One tax of the answer. */
	public static class TaxLine {
		public String jurisdiction;
		public String taxCode;
		public double rate;
		public double amount;
	}

	private static volatile Function<List<RequestLine>, List<TaxLine>> responder;

	public static void setResponder(Function<List<RequestLine>, List<TaxLine>> newResponder) {
		responder = newResponder;
	}

	public List<TaxLine> calculate(List<RequestLine> request) {
		Function<List<RequestLine>, List<TaxLine>> r = responder;
		return r == null ? new ArrayList<>() : r.apply(request);
	}
}
