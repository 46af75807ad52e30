package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * Export to galaxie.
 */
@Service
public class ExportToGalaxie extends GenericService {

}
