package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.vertexinc.tax.VertexTaxClient;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Address;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDVertexTransactionLog;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;

/**
 * US sales taxes by the Vertex tax engine: the taxable lines of an invoice are sent with the
 * ship-from (the plant) and ship-to (the invoice address) places, and one tax line per tax of the
 * answer is added to the invoice. Credit invoices are logged for Vertex's transaction register.
 */
@Service
@Scope("prototype")
public class VertexCalculateTaxService extends GenericService {

	private IPDInvoiceLine pdInvoiceLine;
	private IPDInvoiceLineType pdInvoiceLineType;
	private IPDPlant pdPlant;
	private IPDAddress pdAddress;
	private IPDVertexTransactionLog pdVertexTransactionLog;

	/**
	 * Kept between calls. Prototype scope gives each injection its own instance, so this value is
	 * not shared across beans.
	 */
	private Address shipFrom;

	/** Loads the plant of the invoice's business unit and its address: the ship-from place of the taxes. */
	public void loadPlantAndDepotInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Without a business unit or plant, shipFrom stays as it was and lines go out without a
		// ship-from postal code.
		if (invoiceHeader.getInvoiceBusinessUnit() == null || invoiceHeader.getInvoiceBusinessUnit().getPlant() == null) {
			return;
		}
		// Loading comes first so the address is read from the loaded plant.
		pdPlant.load(invoiceHeader.getInvoiceBusinessUnit().getPlant());
		shipFrom = invoiceHeader.getInvoiceBusinessUnit().getPlant().getAddress();
		if (shipFrom != null) {
			pdAddress.loadInfo(shipFrom);
		}
	}

	/** Adds the tax lines Vertex calculates for the invoice's lines. */
	public void createInvoiceLinesForTypeTax(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Once loaded, shipFrom is not reloaded, so a later invoice on the same instance gets the
		// same ship-from.
		if (shipFrom == null) {
			loadPlantAndDepotInfo(invoiceHeader);
		}
		List<VertexTaxClient.RequestLine> request = new ArrayList<>();
		if (invoiceHeader.getInvoiceLines() != null) {
			for (Object o : invoiceHeader.getInvoiceLines()) {
				InvoiceLine line = (InvoiceLine) o;
				// Tax lines already on the invoice are left out so they are not taxed again; lines
				// with no type are sent.
				if (line.getInvoiceLineType() != null && line.getInvoiceLineType().getType() == InvoiceManualMaintenance.LINETYPE_TAX) {
					continue;
				}
				VertexTaxClient.RequestLine r = new VertexTaxClient.RequestLine();
				r.productClass = line.getCode();
				r.amount = line.getAmount();
				r.shipFromPostalCode = shipFrom != null ? shipFrom.getZipCode() : null;
				// A missing invoice address sends a null ship-to postal code.
				r.shipToPostalCode = invoiceHeader.getAddress() != null ? invoiceHeader.getAddress().getZipCode() : null;
				request.add(r);
			}
		}
		for (VertexTaxClient.TaxLine tax : new VertexTaxClient().calculate(request)) {
			InvoiceLineVarious line = new InvoiceLineVarious();
			line.setInvoiceHeader(invoiceHeader);
			line.setInvoiceLineType(pdInvoiceLineType.getInvoiceLineTypeForType(InvoiceManualMaintenance.LINETYPE_TAX));
			line.setCode(tax.taxCode);
			line.setDescription(tax.jurisdiction);
			line.setPercentage(tax.rate);
			line.setPrice(tax.amount);
			line.setAmount(tax.amount);
			// With quantity 1, the price times quantity equals the amount, both being the tax
			// amount.
			line.setBilledQty(1);
			// Marks the line as produced by Vertex.
			line.setVertexGeneratedLine(true);
			line.setID(pdInvoiceLine.create(line));
		}
	}

	/**
	 * Logs the credit of the original invoice in the Vertex batch, so the register gets the
	 * credited amounts of the route.
	 */
	public VertexTransactionLog createVertexTransactionLogDataForCreditFlow(InvoiceHeader creditInvoiceHeader, InvoiceHeader originalInvoiceHeader,
			long batchControlID, long routeID) throws ServerArchipelException {
		VertexTransactionLog log = new VertexTransactionLog();
		log.setBatchID(batchControlID);
		log.setInvoiceHeader(creditInvoiceHeader);
		log.setOriginalInvoiceHeader(originalInvoiceHeader);
		log.setRouteID(routeID);
		// The returned log carries the ID the create call gave it.
		log.setID(pdVertexTransactionLog.create(log));
		return log;
	}
}
