package obvatia.dal.garment;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * SizeUtility.
 */
@Service
@Scope("prototype")
public class SizeUtility {

}
