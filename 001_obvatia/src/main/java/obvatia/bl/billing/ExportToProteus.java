package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ExportToProteus
 */
@Service
public class ExportToProteus {

}
