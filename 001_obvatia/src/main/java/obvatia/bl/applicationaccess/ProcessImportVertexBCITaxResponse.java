package obvatia.bl.applicationaccess;

/**
 * ProcessImportVertexBCITaxResponse.
 */
public class ProcessImportVertexBCITaxResponse {
}
