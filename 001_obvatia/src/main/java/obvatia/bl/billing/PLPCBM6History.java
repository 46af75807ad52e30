package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object PLPCBM6History.
 */
public class PLPCBM6History extends PersistentObject {

	private static final long serialVersionUID = 1L;

}
