/*
 * Declares one argument-free lookup that returns a ContactResolution or fails with
 * ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ContactResolution.
 */
public interface IPDContactResolution {

	obvatia.bl.applicationaccess.ContactResolution getDefaultContactResolution() throws ServerArchipelException;
}
