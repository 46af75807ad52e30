package obvatia.bl.applicationaccess;

/**
 * ProcessRefreshCreditCardTokens.
 */
public class ProcessRefreshCreditCardTokens {
}
