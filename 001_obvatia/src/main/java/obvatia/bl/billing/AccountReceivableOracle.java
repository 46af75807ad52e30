package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The accounts-receivable interface with an Oracle financial system: customer and invoice exports, late-charge import.
 */
@Service
public class AccountReceivableOracle {

}
