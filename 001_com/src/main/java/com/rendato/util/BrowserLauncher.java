/*
 * Opens a URL with the browse action of java.awt.Desktop where that is supported. Otherwise it
 * runs the usual opener command, chosen from os.name. A malformed URL fails as an IOException
 * before anything is launched.
 */
package com.rendato.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the system's web browser.
 */
public class BrowserLauncher
{
	private BrowserLauncher()
	{
	}

	public static void openURL( String url ) throws IOException
	{
		URI uri ;
		try
		{
			uri = new URI( url ) ;
		}
		catch ( URISyntaxException e )
		{
			throw new IOException( "Invalid URL: " + url, e ) ;
		}
		if ( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.BROWSE ) )
		{
			Desktop.getDesktop().browse( uri ) ;
			return ;
		}
		// Lowercasing lets names beginning "Windows" or "Mac" in any case match; every other name
		// falls to xdg-open.
		String os = System.getProperty( "os.name", "" ).toLowerCase() ;
		String [] cmd ;
		if ( os.startsWith( "windows" ) )
		{
			cmd = new String [] { "rundll32", "url.dll,FileProtocolHandler", url } ;
		}
		else if ( os.startsWith( "mac" ) )
		{
			cmd = new String [] { "open", url } ;
		}
		else
		{
			cmd = new String [] { "xdg-open", url } ;
		}
		// exec does not wait for the command, so a failing opener raises nothing here.
		Runtime.getRuntime().exec( cmd ) ;
	}
}
