package obvatia.dto.bpa.request;

/**
 * Bulk Packing Assistant request: a scan or quantity for a route control.
 */
public class BPAShortageRequestDTO extends BPAPackingRequestDTO {

	/**
	 * Has no fields of its own; serialization writes only the base class's fields.
	 */
	private static final long serialVersionUID = 1L;
}
