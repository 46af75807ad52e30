package obvatia.bl.applicationaccess;

/**
 * BusinessUnitPerUserGroup.
 */
public class BusinessUnitPerUserGroup {
}
