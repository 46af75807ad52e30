package obvatia.dto.bpa.response;

/**
 * Bulk Packing Assistant answer: the packing line as it now stands.
 */
public class BPAScanCustomerLogoMatResponseDTO extends BPAPackingLineResponseDTO {

	/**
	 * Adds no fields; its payload is the base class's line id and counts.
	 */
	private static final long serialVersionUID = 1L;
}
