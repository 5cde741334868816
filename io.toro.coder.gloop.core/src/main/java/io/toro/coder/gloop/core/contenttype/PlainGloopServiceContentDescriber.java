package io.toro.coder.gloop.core.contenttype;

import io.toro.coder.gloop.core.GloopCoreConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.core.internal.content.TextContentDescriber;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;

/**
 * This is a describer to determine whether a file is an PlainGloop
 */
public class PlainGloopServiceContentDescriber extends TextContentDescriber
{
	private final static QualifiedName PLAIN_GLOOP_CONTENT_TYPE = new QualifiedName( GloopCoreConstants.ID_PLUGIN, "plainGloopContentType" );

	/**
	 * algorithm description to determine what is a plain GLOOP file
	 * - an empty file is not a plain GLOOP file
	 * - second line refers to type of gloop code service
	 * - if second line is present and does NOT contain "customSql" string, it is a plainGloop
	 * - otherwise the result is indeterminate
	 */

	@Override
	public int describe( Reader contents, IContentDescription description ) throws IOException
	{
		// The result is ignored; the superclass is called only for what it records in the
		// description.
		super.describe( contents, description );

		// A property set by an earlier call short-circuits the check, so the file is not read
		// again.
		if( description != null
				&& description.getProperty( PLAIN_GLOOP_CONTENT_TYPE ) != null
				&& description.getProperty( PLAIN_GLOOP_CONTENT_TYPE ) == Boolean.TRUE )
		{
			return VALID;
		}

		BufferedReader buffReader = new BufferedReader( contents );
		String line = buffReader.readLine();
		if( line == null )
		{
			return INVALID;
		}

		// Only the second line decides. A one-line file, or one whose second line contains
		// "customSql", is INDETERMINATE rather than INVALID.
		line = buffReader.readLine();
		if( line != null && !line.contains( "customSql" ) )
		{
			if( description != null )
			{
				description.setProperty( PLAIN_GLOOP_CONTENT_TYPE, Boolean.TRUE );
			}

			return VALID;
		}

		return INDETERMINATE;
	}

	@Override
	public int describe( InputStream contents, IContentDescription description ) throws IOException
	{
		super.describe( contents, description );
		// The superclass has already read from the stream, so it is rewound before the line-based
		// check reads it again.
		contents.reset();
		return describe( new InputStreamReader( contents ), description );
	}

}
