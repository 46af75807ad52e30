package obvatia.bl.applicationaccess;

/**
 * A label waiting to be printed, of any kind.
 */
public interface IPrintQueue {

	LabelPrinter getLabelPrinter();

	/**
	 * The label's print text is held as a StringBuilder, not a String.
	 */
	void setStringBuilderToPrint(StringBuilder stringBuilderToPrint);

	StringBuilder getStringBuilderToPrint();
}
