package obvatia.dto.bpa.request;

/**
 * Bulk Packing Assistant request: a scan or quantity for a route control.
 */
public class BPAAddReplacementMatRequestDTO extends BPAPackingRequestDTO {

	/**
	 * Adds no fields; it carries its own version id, apart from the base class's.
	 */
	private static final long serialVersionUID = 1L;
}
