package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * Card payments through the Orbital gateway (batch files out and in).
 */
@Service
public class ProcessCreditCardTransactionOrbital {

}
