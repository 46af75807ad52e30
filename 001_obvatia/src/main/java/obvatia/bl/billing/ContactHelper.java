package obvatia.bl.billing;

/**
 * ContactHelper
 */
public class ContactHelper {

}
