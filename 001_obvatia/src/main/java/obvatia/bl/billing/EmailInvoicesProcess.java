package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * EmailInvoicesProcess
 */
@Service
public class EmailInvoicesProcess {

}
