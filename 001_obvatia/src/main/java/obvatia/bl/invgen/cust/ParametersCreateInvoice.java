/*
 * Carries what storing one invoice needs from its generator: the generator itself, the customer's
 * invoice parameters and the delivery notes; being prototype scoped, each bean lookup gets its own
 * holder.
 */
package obvatia.bl.invgen.cust;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;

/**
 * What storing an invoice needs from its generator: the customer's parameters and the delivery
 * notes the invoice is made from.
 */
@Service
@Scope("prototype")
public class ParametersCreateInvoice {

	private AbstractCustomerInvoiceGenerator<?> custInvGen;
	private InvoiceParametersForCustomerDTO parameters;
	private ArrayList<?> deliveryNotes = new ArrayList<>();

	public void setDefaultParameters(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceParametersForCustomerDTO parameters) {
		this.custInvGen = custInvGen;
		this.parameters = parameters;
	}

	/**
	 * A null list becomes a fresh empty one, so with the empty list the field starts with,
	 * getDeliveryNotes never returns null and callers can loop over it unchecked.
	 */
	public void setDeliveryNote(ArrayList<?> deliveryNotes) {
		this.deliveryNotes = deliveryNotes != null ? deliveryNotes : new ArrayList<>();
	}

	public ArrayList<?> getDeliveryNotes() {
		return deliveryNotes;
	}

	public AbstractCustomerInvoiceGenerator<?> getCustInvGen() {
		return custInvGen;
	}

	public InvoiceParametersForCustomerDTO getParameters() {
		return parameters;
	}
}
