/*
 * Serializable class with no fields beyond its serialVersionUID.
 */
package obvatia.dto.billing;

import java.io.Serializable;

/**
 * Data transfer object: DTOInvoiceHeaderForExportStralfors.
 */
public class DTOInvoiceHeaderForExportStralfors implements Serializable {

	private static final long serialVersionUID = 1L;

}
