package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The export of purchase orders to the Kardex shuttle.
 */
@Service
public class ExportPOKardexShuttle {

}
