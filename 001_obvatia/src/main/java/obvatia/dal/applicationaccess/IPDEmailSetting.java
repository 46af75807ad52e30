package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of EmailSetting.
 */
public interface IPDEmailSetting {


}
