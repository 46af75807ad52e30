package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of WebUserDialog.
 */
public interface IPDWebUserDialog {


}
