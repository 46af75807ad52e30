package obvatia.dal.applicationaccess;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the route assistant sync of the contact follow-up notes (no query of its own is used yet).
 */
@Repository
public class PDContactFollowUpNoteRASync implements IPDContactFollowUpNoteRASync {
}
