package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * ExportToGalaxie.
 */
@Service
public class ExportToGalaxie extends GenericService {

}
