package obvatia.dal.garment;

/**
 * SQProcessHelper.
 */
public class SQProcessHelper {

}
