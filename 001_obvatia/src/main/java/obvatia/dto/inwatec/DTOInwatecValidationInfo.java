package obvatia.dto.inwatec;

import java.io.Serializable;

/**
 * Data transfer bean DTOInwatecValidationInfo.
 */
public class DTOInwatecValidationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

}
