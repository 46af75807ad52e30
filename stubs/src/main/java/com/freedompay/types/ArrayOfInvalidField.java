package com.freedompay.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FreedomPay Freeway SOAP type ArrayOfInvalidField (outside payment gateway, not available here).
 */
public class ArrayOfInvalidField {

	private final List<String> list = new ArrayList<>();

	/** The live list, filled by the caller as with JAX-WS generated types. */
	public List<String> getInvalidField() {
		return list;
	}
}
