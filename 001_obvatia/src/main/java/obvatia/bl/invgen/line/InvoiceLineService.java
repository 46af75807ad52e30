package obvatia.bl.invgen.line;

/**
 * The invoice line generators as a service: its name marks the log entries of line generators
 * that have no name of their own (e.g. the BM6 rent lines).
 */
public final class InvoiceLineService {

	/**
	 * The class holds no state and cannot be instantiated.
	 */
	private InvoiceLineService() {
	}
}
