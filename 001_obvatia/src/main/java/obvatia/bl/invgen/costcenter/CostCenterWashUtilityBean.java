package obvatia.bl.invgen.costcenter;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * TODO
 */
@Service
@Scope("prototype")
public class CostCenterWashUtilityBean extends GenericService {
}
