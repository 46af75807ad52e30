/*
 * Extends the generic DialogUseLog delegate with a void loadInfo that takes only the object, so
 * any result reaches the caller through that object.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.DialogUseLog;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of DialogUseLog.
 */
public interface IPDDialogUseLog extends IPersistenceDelegate<DialogUseLog> {

	void loadInfo(DialogUseLog po) throws ServerArchipelException;
}
