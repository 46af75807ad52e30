/*
 * A serializable type built from four ints; it declares no instance fields, only its serialization
 * version.
 */
package obvatia.dto.customer;

import java.io.Serializable;

/**
 * Data transfer object: master account.
 */
public class DTOMasterAccount implements Serializable {

	private static final long serialVersionUID = 1L;
	public DTOMasterAccount(int p0, int p1, int p2, int p3) {
	}
}
