package obvatia.dal.customer;

/**
 * P d response code translation.
 */
public class PDResponseCodeTranslation {

}
