package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The EDIFACT (OIO) export of invoices.
 */
@Service
public class EDIFaktSystem {

}
