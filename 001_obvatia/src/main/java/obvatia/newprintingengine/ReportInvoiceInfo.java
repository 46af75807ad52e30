package obvatia.newprintingengine;

/**
 * ReportInvoiceInfo.
 */
public class ReportInvoiceInfo {
}
