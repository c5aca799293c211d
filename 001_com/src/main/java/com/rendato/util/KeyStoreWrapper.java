/*
 * Loads one keystore file of the platform default type when constructed and keeps it in memory.
 * The alias queries, certificate import, merge from another keystore and save all work on that
 * copy, and nothing reaches disk until saveKeystore is called. If loading fails the keystore stays
 * null, and every method then returns its empty result (null, false or 0) instead of throwing. The
 * password given here also protects keys merged in later and is the default for saving.
 */
package com.rendato.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

public class KeyStoreWrapper
{
	public final String DEFAULT_KEYSTORE_PASS = "changeit";
	/**
	 * keystorePass starts at the default and is replaced only by a non-empty constructor argument;
	 * keystoreName is kept so the no-argument save writes back to the same file.
	 */
	private String keystoreName , keystorePass = DEFAULT_KEYSTORE_PASS;
	private KeyStore keystore;
	
	public KeyStoreWrapper( final String keystoreFileName , final String keystorePassword )
	{
		keystoreName = keystoreFileName;
		if ( keystorePassword != null && !keystorePassword.isEmpty() )
		{
			keystorePass = keystorePassword;
		}

		FileInputStream fis = null;
		
		try
		{
			// Any failure here, such as a missing file, a wrong password or an unreadable format,
			// is printed and leaves keystore null, which the other methods check before using it.
			fis = new FileInputStream( keystoreFileName );
			keystore = KeyStore.getInstance( KeyStore.getDefaultType() );
			keystore.load( fis , keystorePass.toCharArray() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			keystore = null;
		}
		finally
		{
			if ( fis != null )
			{
				try
				{
					fis.close();
				}
				catch ( IOException e )
				{
					// nothing to do
				}
			}
		}
	}
	
	/**
	 * Returns null, not an empty enumeration, when the keystore failed to load or listing the
	 * aliases throws.
	 */
	public Enumeration<String> getAliases()
	{
		Enumeration<String> aliasList = null;
		if ( keystore != null )
		{
			try
			{
				aliasList = keystore.aliases();
			}
			catch ( KeyStoreException ex )
			{
				ex.printStackTrace();
			}
		}
		return aliasList;
	}
	
	public boolean importCert( final String certFileName , final String aliasName , final boolean override )
	{
		boolean succ = false;
		if ( keystore != null )
		{
			FileInputStream cfis = null;	
			try
			{
				cfis = new FileInputStream( certFileName );
				CertificateFactory certificateFactory = CertificateFactory.getInstance( "X.509" );
				Certificate cert = certificateFactory.generateCertificate( cfis );
				// The entry is written when override is set or the alias is absent, so with
				// override false an existing alias keeps its certificate.
				if ( override || ( !override && !keystore.containsAlias( aliasName ) ) )
				{
					keystore.setCertificateEntry( aliasName , cert );
				}
				// Reached once the certificate parses, so the result is true even when the alias
				// already existed and nothing was written.
				succ = true;
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			finally
			{
				if ( cfis != null )
				{
					try
					{
						cfis.close();
					}
					catch ( IOException e )
					{
						// nothing to do
					}
				}
			}
		}
		return succ;
	}
	
	public boolean saveKeystore()
	{
		return saveKeystore( null , null );
	}
	
	/**
	 * A null file name saves back to the loaded file, and a null or empty password reuses
	 * keystorePass; keystorePass itself is not changed, so a later save without a password still
	 * uses the old one.
	 */
	public boolean saveKeystore( String newKeystoreFileName , String newPassword )
	{
		boolean succ = false;
		if ( newKeystoreFileName == null )
		{
			newKeystoreFileName = keystoreName;
		}
		if ( newPassword == null || newPassword.isEmpty() )
		{
			newPassword = keystorePass;
		}
		if ( keystore != null )
		{
			FileOutputStream ksos = null;
			try
			{
				ksos = new FileOutputStream( newKeystoreFileName );
				keystore.store( ksos , newPassword.toCharArray() );
				succ = true;
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			finally
			{
				if ( ksos != null )
				{
					try
					{
						ksos.close();
					}
					catch ( IOException e )
					{
						// nothing to do
					}
				}
			}
		}
		return succ;
	}
	
	public boolean importFromKeystore( final String importKeystoreFileName , String importKeystorePass )
	{
		boolean succ = false;

		FileInputStream fis = null;	
		KeyStore importKeystore = null;
		if ( importKeystorePass == null || importKeystorePass.isEmpty() )
		{
			importKeystorePass = DEFAULT_KEYSTORE_PASS;
		}
		try
		{
			fis = new FileInputStream( importKeystoreFileName );
			importKeystore = KeyStore.getInstance( KeyStore.getDefaultType() );
			importKeystore.load( fis , importKeystorePass.toCharArray() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			importKeystore = null;
		}
		finally
		{
			if ( fis != null )
			{
				try
				{
					fis.close();
				}
				catch ( IOException e )
				{
					// nothing to do
				}
			}
		}
		if ( importKeystore != null && keystore != null )
		{
			try
			{
				Enumeration<String> importAliasEnu = importKeystore.aliases();
				while ( importAliasEnu.hasMoreElements() )
				{
					final String importAlias = importAliasEnu.nextElement();
					// Aliases already present here are skipped, and entries that are neither
					// certificate nor key entries are ignored.
					if ( !keystore.containsAlias( importAlias ) )
					{
						if ( importKeystore.isCertificateEntry( importAlias ) )
						{
							keystore.setCertificateEntry( importAlias , importKeystore.getCertificate( importAlias ) );
						}
						else if ( importKeystore.isKeyEntry( importAlias ) )
						{
							final Certificate[] certChain = importKeystore.getCertificateChain( importAlias );
							// The private key is recovered with the source store's password and
							// re-protected with this store's password; if recovery throws, the
							// loop stops, entries already copied stay in memory and the result is
							// false.
							keystore.setKeyEntry( importAlias , importKeystore.getKey( importAlias , importKeystorePass.toCharArray() ) , keystorePass.toCharArray() , certChain );
						}
					}
				}
				succ = true;
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
		return succ;
	}
	
	public boolean aliasExist( final String aliasName )
	{
		boolean exist = false;
		if ( keystore != null )
		{
			try
			{
				exist = keystore.containsAlias( aliasName );
			}
			catch ( KeyStoreException e )
			{
				// treated as not existing
			}
		}
		return exist;
	}
	
	public int size()
	{
		int noEntries = 0;
		if ( keystore != null )
		{
			try
			{
				noEntries = keystore.size();
			}
			catch ( KeyStoreException e )
			{
				// treated as empty
			}
		}
		return noEntries;
	}
	
}
