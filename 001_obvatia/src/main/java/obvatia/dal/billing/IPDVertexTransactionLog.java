package obvatia.dal.billing;

import obvatia.bl.billing.VertexTransactionLog;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for the Vertex transaction log (what was sent to the Vertex register).
 */
public interface IPDVertexTransactionLog extends IPersistenceDelegate<VertexTransactionLog> {
}
