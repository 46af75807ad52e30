package obvatia.bl.invgen.line.sales;


/**
 * TODO
 */
public interface DescriptionForEmblemUserDefinedInterface {
}
