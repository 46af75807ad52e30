package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ProcessCreateDeliveryDocs
 */
@Service
public class ProcessCreateDeliveryDocs {

}
