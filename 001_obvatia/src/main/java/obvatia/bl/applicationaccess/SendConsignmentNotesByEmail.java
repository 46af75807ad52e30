package obvatia.bl.applicationaccess;

/**
 * SendConsignmentNotesByEmail.
 */
public class SendConsignmentNotesByEmail {
}
