/*
 * Declares nothing besides its serialVersionUID, so an instance carries no data of its own.
 */
package obvatia.dto.multiread;

import java.io.Serializable;

/**
 * Data transfer bean VariableServiceShortcutDetails.
 */
public class VariableServiceShortcutDetails implements Serializable {

	private static final long serialVersionUID = 1L;

}
