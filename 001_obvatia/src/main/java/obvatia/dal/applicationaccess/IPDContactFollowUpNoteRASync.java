package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ContactFollowUpNoteRASync.
 */
public interface IPDContactFollowUpNoteRASync {


}
