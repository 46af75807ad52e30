package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

/**
 * The functions of contact persons (no query of them is used yet).
 */
@Repository
public class PDContactPersonFunction implements IPDContactPersonFunction {
}
