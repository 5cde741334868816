package io.toro.coder.gloop.core.gloovy;

import groovy.lang.Script;

import groovyjarjarasm.asm.Opcodes;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.FieldNode;
import org.codehaus.jdt.groovy.model.GroovyCompilationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.groovy.search.AbstractSimplifiedTypeLookup;
import org.eclipse.jdt.groovy.search.TypeLookupResult;
import org.eclipse.jdt.groovy.search.VariableScope;

/**
 * To resolve GROOVY script when we refer active GLOOP Model properties, we need to provide TYPE lookup of these
 * model properties.
 * This class will resolve all such properties of the ACTIVE GLOOP Model.
 */
public class GloovyScriptTypeLookup extends AbstractSimplifiedTypeLookup
{
	/**
	 * Metadata key that ties a ClassNode back to its GloopObject. Only nodes carrying it are
	 * resolved by lookupTypeAndDeclaration.
	 */
	public static final String KEY_NODE_META_GLOOP_OBJECT = "gloopObject";

	/**
	 * the ACTIVE GLOOP model whose properties are made lookup-able.
	 * Shared by all instances; set through {@link #setActiveContextModel(GloopModel)}.
	 */
	private static GloopModel contextModel;

	private CoderGloopResolver gloopResolver;

	public static void setActiveContextModel( GloopModel model )
	{
		contextModel = model;
	}

	/**
	 * first point of entry where we need to initialize. Setup property of active GLOOP model
	 * to make lookup-able.
	 */
	@Override
	public void initialize( GroovyCompilationUnit unit, VariableScope topLevelScope )
	{

		// With no active model, no variables are added and gloopResolver is not set, so referenced
		// models are never resolved.
		if( contextModel != null )
		{
			//resolver for the resource of the compilation unit, used to load referenced models
			gloopResolver = CoderGloopResolver.from( (IFile) unit.getResource() );


			for( GloopObject<?> child : contextModel.getGloopProperties() )
			{
				ClassNode typeClass = ASTUtil.getClassType( child );
				// Tagging the node lets member access on this property, like a.b, be resolved
				// later.
				typeClass.putNodeMetaData( KEY_NODE_META_GLOOP_OBJECT, child );

				//add it at top level scope
				topLevelScope.addVariable( child.getName(), typeClass, new ClassNode( Script.class ) );

			}

		}

	}

	protected TypeAndDeclaration lookupTypeAndDeclaration( ClassNode declaringType, String name, VariableScope scope )
	{
		if( declaringType.getNodeMetaData().containsKey( KEY_NODE_META_GLOOP_OBJECT ) )
		{
			GloopObject<?> parent = declaringType.getNodeMetaData( KEY_NODE_META_GLOOP_OBJECT );

			if( parent instanceof GloopModel )
			{
				GloopModel parentModel = (GloopModel) parent;

				// A reference model is loaded lazily before hasProperty, since its properties are
				// absent until it is resolved.
				if( !parentModel.isReferenceModelLoaded() && gloopResolver != null )
				{
					parentModel.resolveModel( gloopResolver );
				}

				if( parentModel.hasProperty( name ) )
				{
					GloopObject<?> child = null;
					// Array models are searched by property name; others are fetched by the name
					// with "$Gloop" appended.
					if( parentModel.isArray() )
					{
						  child = (GloopObject<?>) parentModel.getGloopProperties().stream()
								 .filter( p -> Objects.equals( p.getName(), name ) ).findFirst().orElse( null );

					}
					else
					{
						child = (GloopObject<?>) parentModel.get( name + "$Gloop" );
					}

					if( child != null )
					{

						ClassNode typeClass = ASTUtil.getClassType( child );

						// Tagging the child too lets longer chains such as a.b.c resolve one step
						// at a time.
						typeClass.putNodeMetaData( KEY_NODE_META_GLOOP_OBJECT, child );

						FieldNode fieldNode = new FieldNode( name, Opcodes.ACC_PUBLIC, typeClass, declaringType, null );
						fieldNode.setDeclaringClass( declaringType );
						fieldNode.setSourcePosition( scope.getCurrentNode() );
						scope.addVariable( fieldNode );

						String comment = child.getComments();

						// Hover text falls back to the property name when the comment is blank.
						if( StringUtils.isBlank( comment ) )
						{
							comment = child.getName(); //fall back to the property name
						}

						return new TypeAndDeclaration( fieldNode.getType(), fieldNode, declaringType, comment, TypeLookupResult.TypeConfidence.EXACT );

					}
				}
			}

		}

		// Returning null leaves the name to other lookups.
		return null;

	}

}
