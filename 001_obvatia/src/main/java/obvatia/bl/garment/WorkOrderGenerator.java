package obvatia.bl.garment;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * WorkOrderGenerator.
 */
@Service
@Scope("prototype")
public class WorkOrderGenerator {

}
