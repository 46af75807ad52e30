package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * AccountReceivableOracle
 */
@Service
public class AccountReceivableOracle {

}
