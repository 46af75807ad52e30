package obvatia.bl.applicationaccess;

/**
 * SendDocumentsByEmail.
 */
public class SendDocumentsByEmail {
}
