package obvatia.bl.invgen.line.sales;

/**
 * The description of a user defined emblem on a sales line, by emblem type: 1 company emblem,
 * 2 name emblem, any other an other emblem.
 */
public interface DescriptionForEmblemUserDefinedInterface {

	default String getLineDescription(int emblemType) {
		// Any other type, including 0 and negatives, is an other emblem.
		switch (emblemType) {
			case 1:
				return "Company emblem";
			case 2:
				return "Name emblem";
			default:
				return "Other emblem";
		}
	}
}
