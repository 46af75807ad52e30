package obvatia.bl.applicationaccess;

/**
 * ProcessCreateCreditCardTransactions.
 */
public class ProcessCreateCreditCardTransactions implements java.io.Serializable {

	private static final long serialVersionUID = 1L;



	public ProcessCreateCreditCardTransactions() {
	}

	// TODO /*?*/Object doProcess(PlantProcess p0)   e.g. processCreditCardTransaction.doProcess(plantProcess); } 
}
