/*
 * Supplies a title string, and getTitle always returns an empty one.
 */
package nc.starter.ui;

public class TitleConfigParser{
	
	public String getTitle(){
		return "";
	}

}
