package obvatia.forms.scan;

/**
 * OutOfCirculationHistoryPerCustomer.
 */
public class OutOfCirculationHistoryPerCustomer {
}
