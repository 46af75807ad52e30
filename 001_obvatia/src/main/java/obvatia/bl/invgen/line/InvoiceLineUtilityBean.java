package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.VertexBatchControl;
import obvatia.bl.billing.VertexCalculateTaxService;
import obvatia.bl.billing.VertexTransactionLog;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDVertexBatchControl;
import obvatia.dal.billing.IPDVertexTransactionLog;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Helpers the invoice line generators share: descriptions in the customer's language, whether a
 * delivered item belongs to a product line, and the Vertex tax batch of a route control's invoices.
 */
@Service
@Scope("prototype")
public class InvoiceLineUtilityBean extends GenericService {

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDVertexBatchControl pdVertexBatchControl;
	private IPDVertexTransactionLog pdVertexTransactionLog;
	private IPDSizeDefinition pdSizeDefinition;

	/**
	 * Puts the invoices of the route control in one Vertex batch: each invoice gets its tax lines
	 * from Vertex and a transaction log entry of the batch. Status 1 is a quotation, 0 a posting.
	 * Returns the log entries (empty when the route control has no invoices).
	 */
	public List<VertexTransactionLog> getVertexTransactionLogList(RouteControl routeControl, int batchStatus, boolean quotation,
			ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		ArrayList numbers = pdInvoiceHeader.getInvoiceNumbersForRouteControls(Collections.singletonList(routeControl));
		List<VertexTransactionLog> result = new ArrayList<>();
		if (numbers == null || numbers.isEmpty()) {
			return result;
		}
		VertexBatchControl batch = new VertexBatchControl();
		batch.setBatchStatus(batchStatus);
		batch.setPlantID(getSession().getCurrentBusinessUnit().getPlant().getID());
		long batchID = pdVertexBatchControl.create(batch);
		VertexCalculateTaxService taxService = Main.getBean(VertexCalculateTaxService.class);
		for (Object number : numbers) {
			InvoiceHeader ih = pdInvoiceHeader.getInvoiceHeaderByNumber(((Number) number).longValue());
			if (ih == null) {
				continue;
			}
			if (quotation) {
				taxService.createInvoiceLinesForTypeTax(ih);
			}
			VertexTransactionLog log = new VertexTransactionLog();
			log.setBatchID(batchID);
			log.setInvoiceHeader(ih);
			log.setRouteID(routeControl.getRoute() != null ? routeControl.getRoute().getID() : 0);
			log.setID(pdVertexTransactionLog.create(log));
			result.add(log);
			if (proxyPL != null) {
				proxyPL.setMessage("Vertex batch " + batchID + ": invoice " + number);
			}
		}
		return result;
	}

	/** Sets the product's description to the one in the language. */
	public void updateStrDescription(Product product, Language language, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		invoiceEntities.updateStrDescription(product, language);
	}

	/** Loads the size with its descriptions. */
	public void updateStrDescription(SizeDefinition sizeDefinition, Language language, InvoiceEntities invoiceEntities)
			throws ServerArchipelException {
		invoiceEntities.updateStrDescription(sizeDefinition, language);
	}

	/** Loads the finishing method with its descriptions. */
	public void updateStrDescription(FinishingMethod finishingMethod, Language language, InvoiceEntities invoiceEntities)
			throws ServerArchipelException {
		invoiceEntities.getFinishingMethodFromList(finishingMethod);
	}

	public void loadSizeDefinitionFromList(SizeDefinition sizeDefinition) throws ServerArchipelException {
		if (sizeDefinition != null && sizeDefinition.getID() > 0) {
			pdSizeDefinition.loadInfo(sizeDefinition);
		}
	}

	/**
	 * Whether a delivered product, size and finishing method belong to the product line: the same
	 * product, and the line's size and finishing method where it has them.
	 */
	public boolean lineBelongToPLPC(ProductListPerCustomer plpc, Product product, SizeDefinition size, FinishingMethod fm) {
		if (product == null || plpc.getProduct() == null || plpc.getProduct().getID() != product.getID()) {
			return false;
		}
		if (plpc.getSizeDefinition() != null && size != null && plpc.getSizeDefinition().getID() != size.getID()) {
			return false;
		}
		return plpc.getFinishingMethod() == null || fm == null || plpc.getFinishingMethod().getID() == fm.getID();
	}
}
