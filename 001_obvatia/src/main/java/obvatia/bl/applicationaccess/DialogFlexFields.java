package obvatia.bl.applicationaccess;

/**
 * DialogFlexFields.
 */
public class DialogFlexFields {
}
