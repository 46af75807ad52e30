/*
 * Serializable type declaring just its serialVersionUID constant and no fields.
 */
package obvatia.dto.ws.taxhu;

import java.io.Serializable;

/**
 * Data transfer object: DTOInvoiceVATSummary.
 */
public class DTOInvoiceVATSummary implements Serializable {

	private static final long serialVersionUID = 1L;

}
