package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The interface with the Axapta ERP: payment conditions, work orders and products in, invoices out.
 */
@Service
public class AxaptaInterface {

}
