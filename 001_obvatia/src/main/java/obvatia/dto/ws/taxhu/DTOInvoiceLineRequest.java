/*
 * Serializable type whose only member is its serialVersionUID constant.
 */
package obvatia.dto.ws.taxhu;

import java.io.Serializable;

/**
 * Data transfer object: DTOInvoiceLineRequest.
 */
public class DTOInvoiceLineRequest implements Serializable {

	private static final long serialVersionUID = 1L;

}
