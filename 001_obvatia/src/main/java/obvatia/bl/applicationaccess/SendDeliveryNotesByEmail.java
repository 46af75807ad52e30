package obvatia.bl.applicationaccess;

/**
 * SendDeliveryNotesByEmail.
 */
public class SendDeliveryNotesByEmail {
}
