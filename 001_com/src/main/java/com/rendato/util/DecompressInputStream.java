package com.rendato.util;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Inflates a stream deflated by a DeflaterOutputStream, with the caller's Inflater; the caller
 * ends the Inflater after closing this stream.
 */
public class DecompressInputStream extends InflaterInputStream
{
	public DecompressInputStream( InputStream in, Inflater inflater, int bufferSize )
	{
		super( in, inflater, bufferSize ) ;
	}
}
