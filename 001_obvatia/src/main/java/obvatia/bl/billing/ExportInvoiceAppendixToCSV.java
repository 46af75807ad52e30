package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ExportInvoiceAppendixToCSV
 */
@Service
public class ExportInvoiceAppendixToCSV {

}
