package obvatia.bl.invgen;

import obvatia.exceptions.ServerArchipelException;

/**
 * Raised when an invoice cannot be generated from the data found (a missing price, a billing
 * method that does not fit the line type...).
 */
public class InvoiceGenerationException extends ServerArchipelException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps only the message; no cause exception is passed on.
	 */
	public InvoiceGenerationException(String message)
	{
		super(message);
	}
}
