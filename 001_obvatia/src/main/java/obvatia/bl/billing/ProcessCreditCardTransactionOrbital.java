package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ProcessCreditCardTransactionOrbital
 */
@Service
public class ProcessCreditCardTransactionOrbital {

}
