/*
 * Pairs a text label with an integer count, both publicly mutable.
 */
package app.orders;

public final class LabelCount {
	
	public String  label = "";
	public int  count = 0;
	
	public LabelCount(  String labelP, int countP ) {
		count = countP;
		label = labelP;
	}
	
}
