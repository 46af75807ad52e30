package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ExportSoilTicket
 */
@Service
public class ExportSoilTicket {

}
