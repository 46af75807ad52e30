package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * InvoiceFinalization
 */
@Service
public class InvoiceFinalization {

}
