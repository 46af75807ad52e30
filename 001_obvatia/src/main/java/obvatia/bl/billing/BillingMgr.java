package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.invgen.InvoiceGeneratorDirectUS;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.exceptions.ServerArchipelException;

/**
 * Billing entry points used by the route document generation: direct invoices and soil tickets
 * of route controls, and the parameters of their reports.
 */
@Service
public class BillingMgr extends GenericManager {

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDSoilTicket pdSoilTicket;

	/**
	 * Generates the direct invoices of each route control (and, when asked, its soil tickets);
	 * returns what the generator reports per route control.
	 */
	public ArrayList generateRCInvoices(CallbackObject callbackObject, int documentType, List<RouteControl> routeControls, boolean invoices,
			boolean routeList, boolean soilTickets, boolean hasSoilCountInterface, Date invoiceDate) throws ServerArchipelException {
		obvatia.bl.invgen.InvoiceParametersForDirectDTO dto = new obvatia.bl.invgen.InvoiceParametersForDirectDTO();
		dto.setInvoiceDate(invoiceDate == null ? null : new java.sql.Date(invoiceDate.getTime()));
		dto.setInvoices(invoices);
		dto.setRoutelist(routeList);
		dto.setSoiltickets(soilTickets);
		dto.setExportsoilticket(soilTickets && !hasSoilCountInterface);
		InvoiceGeneratorDirectUS generator = Main.getBean(InvoiceGeneratorDirectUS.class);
		return generator.doGenerate(routeControls, dto, callbackObject);
	}

	public ArrayList getInvoiceNumbersForRouteControls(List<RouteControl> routeControls) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoiceNumbersForRouteControls(routeControls);
	}

	public ArrayList getSoilTicketIDsForRouteControls(List<RouteControl> routeControls) throws ServerArchipelException {
		return pdSoilTicket.getSoilTicketNumbersForRouteControls(routeControls, false);
	}

	public InvoiceHeader getInvoiceHeaderByNumber(long invoiceNumber) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoiceHeaderByNumber(invoiceNumber);
	}

	/**
	 * The parameters of the direct-invoice report: one per invoice number, then the flags for the
	 * original, the copy and the duplicate print as 1 / 0.
	 */
	public ArrayList<ReportParam> paramReportsPrintDirectInvoice(ArrayList invoiceNumbers, boolean original, boolean copy, boolean duplicate) {
		ArrayList<ReportParam> params = new ArrayList<>();
		for (Object number : invoiceNumbers) {
			params.add(new ReportParam(((Number) number).longValue()));
		}
		params.add(new ReportParam(original ? 1 : 0));
		params.add(new ReportParam(copy ? 1 : 0));
		params.add(new ReportParam(duplicate ? 1 : 0));
		return params;
	}
}
