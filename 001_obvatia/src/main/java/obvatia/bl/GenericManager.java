package obvatia.bl;

/**
 * Base of the managers, the beans the clients call: a {@link GenericService} whose methods are the
 * entry points of the transactions.
 */
public abstract class GenericManager extends GenericService {
}
