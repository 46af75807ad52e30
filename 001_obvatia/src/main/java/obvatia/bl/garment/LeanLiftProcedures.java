package obvatia.bl.garment;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * LeanLiftProcedures.
 */
@Service
@Scope("prototype")
public class LeanLiftProcedures {

}
