package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The scheduled creation of the delivery documents of route controls.
 */
@Service
public class ProcessCreateDeliveryDocs {

}
