package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

/**
 * The delivery schemes of first deliveries (no query of them is used yet).
 */
@Repository
public class PDFirstDeliveryScheme implements IPDFirstDeliveryScheme {
}
