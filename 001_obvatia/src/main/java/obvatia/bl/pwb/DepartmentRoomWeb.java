/*
 * Persistent type with no fields of its own; it carries only the identity handled by
 * PersistentObject.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: department room web.
 */
public class DepartmentRoomWeb extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DepartmentRoomWeb() {
	}

	public DepartmentRoomWeb(long id) {
		super(id);
	}

}
