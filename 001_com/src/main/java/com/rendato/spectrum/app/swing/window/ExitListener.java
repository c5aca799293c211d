package com.rendato.spectrum.app.swing.window;

/**
 * Forces the object to honor the exit and handle the responsibility of knowing the state of
 * the application and deciding when to exit or when to continue running the application.
 * 
 *
 */
public interface ExitListener {
	
	/**
	 * Called when the user exits the application. The implementing class is responsible
	 * for saving the changes made and for deciding whether the application is closed.
	 */
	void exiting();
}
