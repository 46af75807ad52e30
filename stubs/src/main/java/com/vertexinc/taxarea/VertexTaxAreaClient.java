package com.vertexinc.taxarea;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the Vertex tax area lookup (outside service that finds the tax areas, i.e. the
 * taxing jurisdictions, of a postal address; not available here). Without a responder set by a
 * test every lookup finds no tax area, so no area is invented.
 */
public class VertexTaxAreaClient {

	/** The address to look up. */
	public static class Lookup {
		public String street;
		public String city;
		public String state;
		public String postalCode;
		public String country;
	}

	/** One tax area found for the address. */
	public static class TaxArea {
		public long taxAreaId;
		public int confidence;
		public String jurisdictions;
	}

	private static volatile Function<Lookup, List<TaxArea>> responder;

	public static void setResponder(Function<Lookup, List<TaxArea>> newResponder) {
		responder = newResponder;
	}

	public List<TaxArea> lookup(Lookup address) {
		Function<Lookup, List<TaxArea>> r = responder;
		return r == null ? new ArrayList<>() : r.apply(address);
	}
}
