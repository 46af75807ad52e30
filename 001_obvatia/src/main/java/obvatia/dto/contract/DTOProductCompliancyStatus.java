package obvatia.dto.contract;

import java.io.Serializable;

/**
 * D t o product compliancy status.
 */
public class DTOProductCompliancyStatus implements Serializable {

	private static final long serialVersionUID = 1L;
}
