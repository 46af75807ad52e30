package obvatia.bl.invgen.cust;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.pwb.ClientDeliveryNote;

/**
 * The state of the invoice of one residential client (PWB) while its lines are made: the
 * client's parameters, the latest delivery note invoiced (its address and date go on the header)
 * and the temporary IDs of the new lines.
 */
@Service
@Scope("prototype")
public class ClientInvoiceGenerator extends GenericService {

	private InvoiceParametersForClientDTO invoiceParametersForClientDTO;
	private ClientDeliveryNote latestClientDeliveryNote;
	/**
	 * Starts at -1 and only goes down, so each call hands out a different negative ID: -1, then
	 * -2, then -3.
	 */
	private long crtTemporarDummyID = -1;

	public InvoiceParametersForClientDTO getInvoiceParametersForClientDTO() {
		return invoiceParametersForClientDTO;
	}

	public void setInvoiceParametersForClientDTO(InvoiceParametersForClientDTO invoiceParametersForClientDTO) {
		this.invoiceParametersForClientDTO = invoiceParametersForClientDTO;
	}

	public ClientDeliveryNote getLatestClientDeliveryNote() {
		return latestClientDeliveryNote;
	}

	public void setLatestClientDeliveryNote(ClientDeliveryNote latestClientDeliveryNote) {
		this.latestClientDeliveryNote = latestClientDeliveryNote;
	}

	/** A new negative ID for a line not stored yet. */
	public long incrementCrtTemporarDummyID() {
		// Post-decrement: the current value is returned first and then lowered, so the first call
		// gives -1, not -2.
		return crtTemporarDummyID--;
	}
}
