package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ContactResolution.
 */
public interface IPDContactResolution {

	Object getDefaultContactResolution() throws ServerArchipelException;
}
