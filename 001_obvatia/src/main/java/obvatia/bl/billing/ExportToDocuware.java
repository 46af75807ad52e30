package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ExportToDocuware
 */
@Service
public class ExportToDocuware {

}
