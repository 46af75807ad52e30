/*
 * Serializable type with no fields or methods beyond its serial version.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Data transfer object: TaxLinesInVertexDTO.
 */
public class TaxLinesInVertexDTO implements Serializable {

	private static final long serialVersionUID = 1L;

}
