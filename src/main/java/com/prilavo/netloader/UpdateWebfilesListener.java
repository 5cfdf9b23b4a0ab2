package com.prilavo.netloader;

/**
 *
 * <p>Title: UpdateWebfilesListener</p>
 * <p>Description: This interface can be used by an object which wants to receive update progress notifications from UpdateWebfiles.</p>
 * <p>UpdateWebfiles then calls the appropriate method. In the progress methods, the implementing code should display the progress message
 * to the user.
 * <P>
 * Because writing to webpage run in a different thread, it is not saved that methods of the listener will
 * be called from the main JAVA thread. Therefore, it is not possible to for example hide or show a component
 * from a method from this interface. You can however inform the main-JAVA thread of the event, and it can then
 * display/hide the component.
 * <P>
 */
public interface UpdateWebfilesListener {

	/** Called when webpage update ends */
	public void webpageUpdated();

	/** Update progress message */
	public void progressMessage(String strMsg);
	
	/** Update progress message */
	public void progressMessageSameLine(String strMsg);
	
	/** This is called by the program updating webpage often, and allows a class implementing this listener to
	 * indicate if update should be cancelled  */
	public boolean cancelCheck();

}
