package obvatia.bl.applicationaccess;

/**
 * ApplicationAccessServiceProcessor.
 */
public class ApplicationAccessServiceProcessor {
}
