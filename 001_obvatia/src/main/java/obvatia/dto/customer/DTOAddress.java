/*
 * A serializable type built from five strings; it declares no instance fields, only its
 * serialization version.
 */
package obvatia.dto.customer;

import java.io.Serializable;

/**
 * Data transfer object: address.
 */
public class DTOAddress implements Serializable {

	private static final long serialVersionUID = 1L;
	public DTOAddress(String p0, String p1, String p2, String p3, String p4) {
	}
}
