package obvatia.bl.ors;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOOrLabelsPerWorkstation implements Serializable {

	private static final long serialVersionUID = 1L;

}
