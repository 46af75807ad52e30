package obvatia.bl.applicationaccess;

/**
 * ContactFollowUpTeleservice.
 */
public class ContactFollowUpTeleservice {
}
