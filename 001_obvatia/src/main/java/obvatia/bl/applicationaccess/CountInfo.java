package obvatia.bl.applicationaccess;

/**
 * CountInfo.
 */
public class CountInfo {
}
