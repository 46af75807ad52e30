package com.freedompay.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FreedomPay Freeway SOAP type ArrayOfItem (outside payment gateway, not available here).
 */
public class ArrayOfItem {

	private final List<Item> list = new ArrayList<>();

	/** The live list, filled by the caller as with JAX-WS generated types. */
	public List<Item> getItem() {
		return list;
	}
}
