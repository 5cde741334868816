package io.toro.coder.gloop.core.gloovy;

import groovyjarjarasm.asm.Opcodes;

import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;

import org.codehaus.groovy.ast.ClassNode;

/**
 * static util functions to help i/o AST tree.
 *  - to get Groovy Class Node from GLOOP property
 */
public abstract class ASTUtil
{
	/**
	 * A private constructor on an abstract class means there can be no instances, only the static
	 * helpers.
	 */
	private ASTUtil()
	{
	}

	/**
	 * get AST class node from GLOOP property
	 *
	 * @param gloopObject the GLOOP property
	 * @return the class node of the property's type; for object properties whose class cannot be
	 *         loaded, a node built from the object class name
	 */
	public static ClassNode getClassType( GloopObject<?> gloopObject)
	{
		Class<?> typeClass = null;

		if( gloopObject instanceof GloopObjectObject )
		{
			GloopObjectObject gloopObjectObject = (GloopObjectObject) gloopObject;
			// Loading the object's class can fail. The fallback builds a node from the class name
			// alone, public and with no superclass.
			try
			{
				Class<?> clazz = gloopObjectObject.getTypeClass();
				return new ClassNode( clazz );
			}
			catch( Exception e )
			{
				String className = gloopObjectObject.getObjectClassName();
				return new ClassNode( className, Opcodes.ACC_PUBLIC, null );
			}
		}
		else
		{
			typeClass = gloopObject.getTypeClass();
			return new ClassNode( typeClass );
		}
	}
}
