package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ExportPOKardexShuttle
 */
@Service
public class ExportPOKardexShuttle {

}
