/*
 * A serializable transfer bean with no fields, carried only as a type.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOWorkOrderLineApproval implements Serializable {

	private static final long serialVersionUID = 1L;

}
