/*
 * Serializable transfer class with no fields beyond its serialization version.
 */
package obvatia.bl.wof;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class WorkOrderValidationInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

}
