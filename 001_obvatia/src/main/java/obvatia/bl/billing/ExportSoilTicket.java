package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The export of the soil tickets of a route control.
 */
@Service
public class ExportSoilTicket {

}
