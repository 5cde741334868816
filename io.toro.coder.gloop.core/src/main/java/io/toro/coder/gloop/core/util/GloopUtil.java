package io.toro.coder.gloop.core.util;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable.HttpMethod;
import io.toro.coder.gloop.core.model.AsyncableStep;
import io.toro.coder.gloop.core.model.BlockStepChildObservable;
import io.toro.coder.gloop.core.model.BlockStepObservable;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.model.GloopArrayItem;
import io.toro.coder.gloop.core.model.GloopChoicesObservable;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.GloovyStepObservable;
import io.toro.coder.gloop.core.model.InvokeStepObservable;
import io.toro.coder.gloop.core.model.InvokeableContextObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.IterateStepObservable;
import io.toro.coder.gloop.core.model.MapStepObservable;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.coder.gloop.core.model.NestableStepObservable;
import io.toro.coder.gloop.core.model.SetStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.gloop.develop.model.FluxServiceMetadata;
import io.toro.gloop.develop.model.GloopCodeServiceMetadata;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.object.property.GloopBoolean;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.Step;
import io.toro.gloop.service.step.block.BlockStep;
import io.toro.gloop.service.step.block.BlockStepChild;
import io.toro.gloop.service.step.block.BlockStepType;
import io.toro.gloop.service.step.breakstep.BreakStep;
import io.toro.gloop.service.step.concurrent.ConcurrentStep;
import io.toro.gloop.service.step.expression.AbstractExpressionStep;
import io.toro.gloop.service.step.expression.ExpressionStep;
import io.toro.gloop.service.step.fork.ForkStep;
import io.toro.gloop.service.step.invoke.InvokeCodeStep;
import io.toro.gloop.service.step.invoke.InvokeFluxStep;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;
import io.toro.gloop.service.step.invoke.InvokeStep;
import io.toro.gloop.service.step.iterate.IterateStep;
import io.toro.gloop.service.step.nestable.NestableExpressionStep;
import io.toro.gloop.service.step.nestable.NestableStep;
import io.toro.gloop.service.step.set.SetStep;
import io.toro.gloop.service.step.whilestep.WhileStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.lang.model.SourceVersion;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.MultiList;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A collection of utility methods for Gloop.
 */
public abstract class GloopUtil {

	/**
	 * These are the methods that carry a request body, as used by hasBodyMethods.
	 */
	private static final EnumSet<HttpMethod> METHOD_WITH_BODY = EnumSet.of(HttpMethod.POST, HttpMethod.PUT, HttpMethod.PATCH);

	/**
	 * Together with abstract, the private constructor keeps this class from being instantiated.
	 */
	private GloopUtil() {

	}

	/**
	 * Returns true if the specified file is a valid Gloop model.
	 * 
	 * 
	 * @param file The file to check.
	 */
	public static boolean isGloopModelFile(IFile file) {
		// The extension check is case-sensitive. A file without an extension never matches.
		return GloopCoreConstants.MODEL_EXT.equals(file.getFileExtension());
	}

	/**
	 * Returns true if the specified file is a valid Gloop service.
	 * 
	 * 
	 * @param file The file to check.
	 */
	public static boolean isGloopServiceFile(IFile file) {
		// The extension check is case-sensitive, like the model file check.
		return GloopCoreConstants.GLOOP_EXT.equals(file.getFileExtension());
	}

	/**
	 * Indicates if the specified name is already used by a child of the given
	 * model.
	 * 
	 * @param model The model that should be checking for name collisions
	 * @param name  The (candidate) name to be used for a new property
	 * @return Returns true, if a child with the name already exists.
	 */
	public static boolean containsProperty(GloopModelObservable model, String name) {
		// Objects.equal is null-safe, so a null candidate name matches a child with a null name.
		return getChildrenList(model).stream().anyMatch(o -> Objects.equal(o.getName(), name));
	}

	/**
	 * Indicates if the specified name is already used by a child of the given
	 * model, ignoring the given property.
	 * 
	 * @param model The model that should be checking for name collisions
	 * @param skip  An existing property that will not be checked if it declares the
	 *              same name
	 * @param name  The (candidate) name to be used for a new property
	 * @return Returns true, if another child with the name already exists.
	 */
	public static boolean containsProperty(GloopModelObservable model, GloopObjectObservable<?> skip, String name) {
		// skip is compared by identity, so only that exact instance is ignored.
		return getChildrenList(model).stream().anyMatch(o -> o != skip && Objects.equal(o.getName(), name));
	}

	public static String generateUniqueName(GloopModelObservable parent, String name) {
		return generateUniqueName(getChildrenList(parent), name);
	}

	public static String generateUniqueName(List<GloopPropertyObservable> siblings, String name) {
		List<String> names = siblings.stream().map(GloopPropertyObservable::getName).collect(Collectors.toList());
		return generateUniqueStringName(names, name);
	}

	public static String generateUniqueStringName(List<String> siblings, String name) {
		// A Java keyword gets "1" appended before the uniqueness check, so the result can serve as
		// an identifier. For example, "class" becomes "class1", and if "class1" is taken the loop
		// below yields "class11", not "class2".
		if (SourceVersion.isKeyword(name)) {
			name = name + "1";
		}
		if (!hasName(siblings, name)) {
			return name;
		}

		String candidate;
		int i = 1;
		do {
			// The counter starts at 1 and is post-incremented. With siblings "name" and "name1",
			// the candidates are "name1" (taken) and then "name2", which is returned.
			candidate = name + i++;
		} while (hasName(siblings, candidate));
		return candidate;
	}

	public static boolean hasName(List<String> siblings, String name) {
		return siblings.stream().anyMatch(n -> Objects.equal(n, name));
	}

	/**
	 * Returns true if the specified {@link GloopPropertyObservable} should be
	 * considered read only.
	 * 
	 * A {@link GloopObjectObservable} is read only if it's itself read only, if the
	 * declared variable it belongs to is read only, if the root of that declared
	 * variable is read only, or if its parent is read only.
	 * 
	 * A {@link GloopArrayItem} is read only only if its parent is read only.
	 * 
	 * @param property The property to check for read only status.
	 * @return True if the given {@link GloopPropertyObservable} is read only.
	 */
	public static boolean isReadOnly(GloopPropertyObservable property) {
		if (property.isReadOnly()) {
			return true;
		}
		if (property instanceof GloopObjectObservable) {
			GloopObjectObservable<?> objectObservable = (GloopObjectObservable<?>) property;
			DeclaredVariableObservable declaredVariable = getDeclaredVariableParent(objectObservable);
			// Once a declared variable is found, it or its declared root decides the result, and
			// the parent chain below is not consulted. The parent check applies only when there is
			// no declared variable or no root.
			if (declaredVariable != null) {
				// The property is considered read only if the declared variable is read only
				if (declaredVariable.isReadOnly()) {
					return true;
				} else {
					GloopObjectObservable<?> root = getDeclaredVariableRoot(objectObservable);
					if (root != null) {
						// Otherwise the declared variable root decides
						return root.isReadOnly();
					}
				}
			}
			// Check parent as well, if any
			if (objectObservable.getParent() != null && isReadOnly(objectObservable.getParent())) {
				return true;
			}
			return false;
		} else if (property instanceof GloopArrayItem) {
			GloopArrayItem item = (GloopArrayItem) property;
			if (item.getParent() != null && isReadOnly(item.getParent())) {
				// Check parent if any
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns true if the specified {@link InvokeableObservable} should be
	 * considered read only.
	 * 
	 * An {@link InvokeableObservable} is read only if it's itself read only or, for
	 * a {@link StepObservable}, if its parent {@link InvokeableObservable} is read
	 * only.
	 * 
	 * @param invokeable The invokeable to check for read only status.
	 * @return True if the given {@link InvokeableObservable} is read only.
	 */
	public static boolean isReadOnly(InvokeableObservable<?> invokeable) {
		if (invokeable.isReadOnly()) {
			return true;
		}
		if (invokeable instanceof StepObservable) {
			StepObservable<?> step = (StepObservable<?>) invokeable;
			if (step.getParent() != null && isReadOnly(step.getParent())) {
				// Check parent as well, if any
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Determines if the given {@link GloopPropertyObservable} is modifiable. This
	 * is basically if the property is not read only and if the property is not a
	 * reference property.
	 * 
	 * @param property The {@link GloopPropertyObservable} to check.
	 * @return True if the given {@link GloopPropertyObservable} is modifiable.
	 */
	public static boolean isModifiable(GloopPropertyObservable property) {
		return !isReadOnly(property)
				&& !(property instanceof GloopObjectObservable && ((GloopObjectObservable<?>) property).isReferenceProperty());
	}

	/**
	 * Returns the type class for the specified {@link GloopObject}.
	 * 
	 * 
	 * @param gloopObject The gloopObject to get the type class from.
	 * @return Returns the type class for the specified {@link GloopObject}. If the
	 *         object is of type {@link GloopObjectObject} the object class name is
	 *         used instead of {@link GloopObject#getTypeClass()}. Falls back to
	 *         "Object" on failure.
	 */
	public static String getTypeClassName(GloopObject<?> gloopObject) {
		try {
			// An object-typed property reports its declared object class name rather than its type
			// class.
			if (gloopObject instanceof GloopObjectObject) {
				return ((GloopObjectObject) gloopObject).getObjectClassName();
			}
			return gloopObject.getTypeClass().getName();
		} catch (Exception e) {
			// Any failure reports the simple name "Object", not a fully qualified name.
			return Object.class.getSimpleName();
		}
	}

	/**
	 * Returns the children of a {@link GloopObjectObservable}. The list will always
	 * contain all children and in the order of:
	 * 
	 * 1. Reference properties if it's a {@link GloopModelObservable} and it's not
	 * an array or has no array items <br/>
	 * 2. Properties if it's a {@link GloopModelObservable} and it's not an array
	 * or has no array items <br/>
	 * 3. Array items
	 * 
	 * @param object The {@link GloopObjectObject} to get the children list from.
	 * @return An {@link IObservableList} with all children.
	 */
	@Deprecated
	public static IObservableList<GloopPropertyObservable> getChildren(GloopObjectObservable<?> object) {
		List<IObservableList<? extends GloopPropertyObservable>> lists = new ArrayList<>();
		if (object instanceof GloopModelObservable) {
			GloopModelObservable model = (GloopModelObservable) object;
			// An array model that already has items exposes only those items. An array model with
			// no items, or a non-array model, also exposes its reference properties and
			// properties, in that order and ahead of the items.
			if (!model.isArray() || model.getArrayItems().isEmpty()) {
				lists.add(model.getReferenceProperties());
				lists.add(model.getProperties());
			}
		}
		lists.add(object.getArrayItems());
		// MultiList joins the lists without copying them, so the result follows later changes to
		// them. The raw cast widens the element type.
		return (IObservableList) new MultiList(lists);
	}
	
	/**
	 * Returns the reference properties followed by the properties of the given
	 * model as an {@link Iterable}, without creating a new list. Array items are
	 * not included. An empty {@link Iterable} is returned for a null model.
	 * 
	 * @param model The model to get the children definitions from.
	 * @return An {@link Iterable} with all properties definitions.
	 */
	public static Iterable<GloopPropertyObservable> getChildrenIterator(GloopModelObservable model) {
		// A null model gives an empty iterable rather than null, so callers can loop without a
		// check.
		if (model == null) return Iterables.concat();
		return Iterables.concat(model.getReferenceProperties(), model.getProperties());
	}
	
	/**
	 * Similar to {@link #getChildren(GloopObjectObservable)} but does not create an
	 * {@link IObservableList} and instead returns a {@link List} directly.
	 * 
	 * @param object The {@link GloopObjectObject} to get the children list from.
	 * @return The {@link List} with all children.
	 */
	public static List<GloopPropertyObservable> getChildrenList(GloopObjectObservable<?> object) {
		ArrayList<GloopPropertyObservable> children = new ArrayList<>();
		if (object instanceof GloopModelObservable) {
			GloopModelObservable model = (GloopModelObservable) object;
			// This keeps the same ordering and array rule as getChildren, so both views list
			// children identically.
			if (!model.isArray() || model.getArrayItems().isEmpty()) {
				children.addAll(model.getReferenceProperties());
				children.addAll(model.getProperties());
			}
		}
		children.addAll(object.getArrayItems());
		return children;
	}

	/**
	 * Returns a lits of the nested children of the given {@link BlockStepObservable}.
	 * This is the first level children only of the block. This works by distnguishing between
	 * {@link BlockStepType#BLOCK} and {@link BlockStepType#TRY_CATCH} or {@link BlockStepType#TRY_FINALLY} as they're
	 * both represented by the same {@link BlockStepObservable}.
	 * 
	 * @param blockStep The {@link BlockStepObservable} to get the children from.
	 * @return The {@link List} with all children.
	 */
	public static List<StepObservable<?>> getBlockStepChildren(BlockStepObservable blockStep) {
		ArrayList<StepObservable<?>> children = new ArrayList<>();
		// There is no default branch, so any other block type yields an empty list.
		switch (blockStep.getBlockType()) {
		case BLOCK:
			children.addAll(blockStep.getSteps());
			break;
		case TRY_CATCH:
			children.add(blockStep.getTryStep());
			children.add(blockStep.getCatchStep());
			break;
		case TRY_FINALLY:
			children.add(blockStep.getTryStep());
			children.add(blockStep.getFinallyStep());
			break;
		case TRY_CATCH_FINALLY:
			children.add(blockStep.getTryStep());
			children.add(blockStep.getCatchStep());
			children.add(blockStep.getFinallyStep());
			break;
		}
		return children;
	}

	/**
	 * Returns a lits of the nested children of the given {@link BlockStep}.
	 * This is the first level children only of the block. This works by distnguishing between
	 * {@link BlockStepType#BLOCK} and {@link BlockStepType#TRY_CATCH} or {@link BlockStepType#TRY_FINALLY} as they're
	 * both represented by the same {@link BlockStep}.
	 * 
	 * @param blockStep The {@link BlockStep} to get the children from.
	 * @return The {@link List} with all children.
	 */
	public static List<AbstractGloopStep> getBlockStepChildren(BlockStep blockStep) {
		ArrayList<AbstractGloopStep> children = new ArrayList<>();
		switch (blockStep.getBlockType()) {
		case BLOCK:
			children.addAll(blockStep.getChildren());
			break;
		case TRY_CATCH:
			children.add(blockStep.getBlockStepChild());
			children.add(blockStep.getCatchStepChild());
			break;
		case TRY_FINALLY:
			children.add(blockStep.getBlockStepChild());
			children.add(blockStep.getFinallyStepChild());
			break;
		case TRY_CATCH_FINALLY:
			children.add(blockStep.getBlockStepChild());
			children.add(blockStep.getCatchStepChild());
			children.add(blockStep.getFinallyStepChild());
			break;
		}
		return children;
	}

	/**
	 * Indicates if the given parent is a parent of the given {@link GloopPropertyObservable}.
	 * 
	 * @param parent The parent to test.
	 * @param child  The {@link GloopPropertyObservable} to test on.
	 * @return True if the given parent is a parent of the given {@link GloopPropertyObservable}.
	 */
	public static boolean isParent(GloopObjectObservable<?> parent, GloopPropertyObservable child) {
		if (parent == null || child == null) {
			return false;
		}
		// Only strict ancestors count; an object is never its own parent. The recursion ends with
		// false once the chain runs out of parents.
		if (parent == child) {
			return false;
		}
		if (child.getParent() == parent) {
			return true;
		} else {
			return isParent(parent, child.getParent());
		}
	}


	/**
	 * Indicates if the given parent is a parent of the given {@link InvokeableObservable}.
	 * 
	 * @param parent The parent to test.
	 * @param child  The {@link InvokeableObservable} to test on.
	 * @return True if the given parent is a parent of the given {@link InvokeableObservable}.
	 */
	public static boolean isParent(InvokeableObservable<?> parent, InvokeableObservable<?> child) {
		if (parent == null || child == null) {
			return false;
		}
		if (parent == child) {
			return false;
		}
		// The try child of a non-BLOCK block step is treated as a parent of every non-child step
		// directly under that block step, even though the block step is their real parent.
		if (child.getParent() instanceof BlockStepObservable
				&& !(child instanceof BlockStepChildObservable)
				&& parent instanceof BlockStepChildObservable) {
			// Steps of the try part of a non-BLOCK block step are direct children of
			// the block step, so the try child counts as their parent.
			BlockStepObservable blockStep = (BlockStepObservable) child.getParent();
			if (blockStep.getBlockType() != BlockStepType.BLOCK
					&& ((BlockStepChildObservable) parent).isTryStep()) {
				return true;
			}
		}
		if (child.getParent() == parent) {
			return true;
		} else {
			return isParent(parent, child.getParent());
		}
	}

	/**
	 * Indicates if the given parent is a parent of the given {@link AbstractGloopStep}.
	 * 
	 * @param parent The parent to test.
	 * @param child  The {@link AbstractGloopStep} to test on.
	 * @return True if the given parent is a parent of the given {@link AbstractGloopStep}.
	 */
	public static boolean isParent(AbstractGloopStep parent, AbstractGloopStep child) {
		if (parent == null || child == null) {
			return false;
		}
		if (parent == child) {
			return false;
		}
		if (child.getParent() instanceof BlockStep
				&& !(child instanceof BlockStepChild)
				&& parent instanceof BlockStepChild) {
			// Steps of the try part of a non-BLOCK block step are direct children of
			// the block step, so the try child counts as their parent.
			BlockStep blockStep = (BlockStep) child.getParent();
			if (blockStep.getBlockType() != BlockStepType.BLOCK
					&& parent == blockStep.getBlockStepChild()) {
				return true;
			}
			// Catch and finally children only count as a parent if they list the step among their
			// own children. The try child, by contrast, matches any such step.
			if (parent == blockStep.getCatchStepChild() && blockStep.getCatchStepChild().getChildren().contains(child)) {
				return true;
			}
			if (parent == blockStep.getFinallyStepChild() && blockStep.getFinallyStepChild().getChildren().contains(child)) {
				return true;
			}
		}
		// The walk stops at the service, so the cast below only ever sees a step parent. A step
		// whose chain never reaches a service ends when its parent is null, through the null check
		// above.
		if (child.getParent() instanceof GloopService) {
			return false;
		}
		if (child.getParent() == parent) {
			return true;
		} else {
			return isParent(parent, (AbstractGloopStep) child.getParent());
		}
	}

	/**
	 * Returns the root parent {@link GloopModelObservable} or the model itself
	 * if it has no parent.
	 * 
	 * @param gloopObject The {@link GloopObjectObservable} to use.
	 * @return The root parent {@link GloopModelObservable} or the model itself
	 *         if it has no parent; null if the root is not a model.
	 */
	public static GloopModelObservable getRootModel(GloopObjectObservable<?> gloopObject) {
		GloopObjectObservable<?> parent = gloopObject.getParent();
		if (parent != null) {
			return getRootModel(parent);
		} else if (gloopObject instanceof GloopModelObservable) {
			return (GloopModelObservable) gloopObject;
		}
		return null;
	}

	/**
	 * Returns the parent {@link GloopModelObservable} if it is a reference model,
	 * otherwise the root model of the parent.
	 * 
	 * @param gloopObject The {@link GloopObjectObservable} to use.
	 * @return The parent reference model, the root model of the parent, or null if
	 *         there is no parent.
	 */
	public static GloopModelObservable getRootReferenceModel(GloopObjectObservable<?> gloopObject) {
		GloopObjectObservable<?> parent = gloopObject.getParent();
		if (parent != null) {
			// A non-null parent must be a GloopModelObservable, or this cast fails.
			if (((GloopModelObservable) parent).isReferenceModel()) {
				return (GloopModelObservable) parent;
			}
			return getRootModel(parent);
		}
		return null;
	}

	/**
	 * Returns the path of the specified {@link PropertyObservable} split by the dot
	 * character. If the path is blank, {@link PropertyObservable#getPath()} is
	 * returned as the only element.
	 *
	 * @param property    The {@link PropertyObservable} to get the path from.
	 * @param includeRoot If the root name should be included as the first element.
	 * @return The path elements.
	 */
	public static String[] getPath(PropertyObservable property, boolean includeRoot) {
		String path = property.getPath(includeRoot);
		if (StringUtils.isBlank(path)) {
			// Fall back option
			return new String[] { property.getPath() };
		} else {
			// split takes a regular expression, so the dot is escaped. For example, "a.b.c" gives
			// ["a", "b", "c"].
			return path.split("\\.");
		}
	}

	/**
	 * Returns if the given <i>subPath</i> elements equal the leading elements of
	 * the given <i>path</i>.
	 * 
	 * @param subPath The subpath to check. It should not be longer than <i>path</i> to have any results.
	 * @param path The path to check if <i>subPath</i> is a subpath of.
	 * @return True if the given <i>subPath</i> is a subpath of the given <i>path</i> and false otherwise.
	 */
	public static boolean isSubPath(String[] subPath, String[] path) {
		// An empty subPath matches every path. For example, ["a","b"] is a subpath of
		// ["a","b","c"] but not of ["a"].
		if (subPath.length > path.length) {
			// If the subPath is longer than it can't match the path
			return false;
		}
		for (int i = 0; i < subPath.length; i++) {
			if (!subPath[i].equals(path[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns a list of {@link GloopPropertyObservable} for the given model.
	 * <p>
	 * Note: Reference models whose reference properties are still empty get them
	 * loaded during the search.
	 * 
	 * @param model         The model to use.
	 * @param matcher       A matcher. This method will return properties for this predicate to return.
	 * @param searchChildren If arrays and object properties should be searched recursively.
	 * @return A list of {@link GloopPropertyObservable} for the given model.
	 */
	public static List<GloopPropertyObservable> findProperties(GloopResolver gloopResolver, GloopModelObservable model,
			boolean searchChildren, Function<GloopPropertyObservable, Boolean> matcher) {
		List<GloopPropertyObservable> matches = new ArrayList<>();
		for (GloopPropertyObservable child : getChildrenIterator(model)) {
			// Each top-level child starts with an empty reference list, so loading tracking never
			// crosses between top-level children.
			findProperties(gloopResolver, child, searchChildren, matcher, new ArrayList<>(), matches);
		}
		return matches;
	}

	/**
	 * Returns a list of {@link GloopPropertyObservable} whose lower cased name
	 * contains the given name.
	 * 
	 * @param model              The {@link GloopModelObservable}.
	 * @param name               The name to filter on.
	 * @return A list of {@link GloopPropertyObservable} whose lower cased name
	 *         contains the given name.
	 */
	public static List<GloopPropertyObservable> findProperties(GloopResolver gloopResolver, GloopModelObservable model,
			String name) {
		// Only the property name is lower-cased, so the name given must already be lower case to
		// match case-insensitively.
		return findProperties(gloopResolver, model, true,
				p -> p.getName() != null && p.getName().toLowerCase().contains(name));
	}

	/**
	 * Returns a list of {@link GloopPropertyObservable} whose lower cased name
	 * starts with the given name.
	 * 
	 * @param gloopResolver      The {@link GloopResolver}.
	 * @param model              The {@link GloopModelObservable}.
	 * @param searchChildren     If arrays and object properties should be searched recursively.
	 * @param name               The name to filter on.
	 * @return A list of {@link GloopPropertyObservable} for a property that starts with the name.
	 */
	public static List<GloopPropertyObservable> findPropertiesByPartialName(GloopResolver gloopResolver,
			GloopModelObservable model, boolean searchChildren, String name) {
		return findProperties(gloopResolver, model, searchChildren,
				p -> p.getName() != null && p.getName().toLowerCase().startsWith(name));
	}

	/**
	 * Returns a list of arrays for the given model.
	 * 
	 * @param gloopResolver The {@link GloopResolver}.
	 * @param model         The {@link GloopModelObservable}.
	 * @return A list of arrays for the given model.
	 */
	public static List<GloopObjectObservable<?>> findArrays(GloopResolver gloopResolver, GloopModelObservable model) {
		return findProperties(gloopResolver, model, true,
				p -> p instanceof GloopObjectObservable && ((GloopObjectObservable<?>) p).isArray()).stream()
						.map(GloopObjectObservable.class::cast).collect(Collectors.toList());
	}

	/**
	 * Searches for a property by path. If a blank path is given, the model itself
	 * is returned. Children are searched recursively.
	 * 
	 * @param gloopResolver {@link GloopResolver} to resolve the arrays with.
	 * @param model         The model to find the property in.
	 * @param path          The path to search for.
	 * @return The found property.
	 */
	public static Optional<GloopPropertyObservable> findPropertyByPath(GloopResolver gloopResolver,
			GloopModelObservable model, String path) {
		if (StringUtils.isBlank(path)) {
			return Optional.of(model);
		}
		// Paths are compared without the root, so the path given must not start with the root
		// name.
		return findProperties(gloopResolver, model, true, p -> Objects.equal(p.getPath(false), path)).stream()
				.findFirst();
	}

	/**
	 * Return a {@link Boolean} value out of a {@link GloopBoolean}. If the value is
	 * <code>null</code>, it will return <code>false</code>.
	 * 
	 * @param gloopBoolean A {@link GloopBoolean} to get the value from.
	 * @return A {@link Boolean} value out of a {@link GloopBoolean}.
	 */
	public static boolean getBooleanValue(GloopBoolean gloopBoolean) {
		// A null value is treated as false.
		return gloopBoolean.getValue() == null ? false : gloopBoolean.getValue();
	}

	/**
	 * Indicates if the specified {@link GloopObjectObservable} is considered full
	 * with respect to the max array size. If no max array size is specified, the
	 * array is considered never to be full. Non-array objects are always full.
	 * 
	 * 
	 * @param object The {@link GloopObjectObservable}.
	 * @return True if no more items can be added to this array, false otherwise.
	 */
	public static boolean isArrayFull(GloopObjectObservable<?> object) {
		// Non-array objects count as full, and so do arrays with a max size that is already
		// reached. For example, with a max of 3, a size of 2 is not full and a size of 3 is.
		if (object.getMaxArraySize() == null && object.isArray()) {
			return false;
		}
		if (object.isArray() && object.getMaxArraySize() > object.getArraySize()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true if the given object is a valid choice. This is simply checking
	 * if the {@link GloopChoicesObservable#getChoices()} contains the object value,
	 * unless other values are allowed. If
	 * {@link GloopChoicesObservable#getChoices()} is null or empty this method will
	 * return true as well.
	 * 
	 * @param gloopChoice The {@link GloopChoicesObservable} to get the value from.
	 * @param value       The value to check.
	 * @return True if the given object is a valid choice.
	 */
	public static boolean isValidChoice(GloopChoicesObservable<?, ?> gloopChoice, Object value) {
		Set<?> choices = gloopChoice.getChoices();
		if (choices == null || choices.isEmpty()) {
			return true;
		}
		// Allowing other values accepts any value, but only once choices are non-empty; empty or
		// null choices accept everything anyway.
		if (gloopChoice.isAllowOtherValues() || choices.contains(value)) {
			return true;
		}
		return false;
	}

	/**
	 * Filters the given children by first parent: a child is dropped if one of the
	 * given models is one of its parents.
	 * 
	 * 
	 * @param children The children to filter.
	 * @return The filtered list of children.
	 */
	public static List<GloopPropertyObservable> filterByFirstParent(List<GloopPropertyObservable> children) {
		// An empty input is returned as the same instance, not a new list.
		if (children.isEmpty()) {
			return children;
		}
		List<GloopPropertyObservable> unfilteredList = new ArrayList<>();
		List<GloopPropertyObservable> filteredList = new ArrayList<>();
		// Elements that are not properties, including null, are left out of the result.
		for (Object o : children) {
			if (o instanceof GloopPropertyObservable) {
				unfilteredList.add((GloopPropertyObservable) o);
			}
		}
	
		List<GloopModelObservable> models = unfilteredList.stream().filter(GloopModelObservable.class::isInstance)
				.map(GloopModelObservable.class::cast).collect(Collectors.toList());
		for (GloopPropertyObservable objectObservable : unfilteredList) {
			// A property is kept only if none of the models in the list is one of its ancestors.
			// This compares every pair, so the cost grows with the square of the list size.
			if (models.stream().noneMatch(parent -> GloopUtil.isParent(parent, objectObservable))) {
				filteredList.add(objectObservable);
			}
		}
	
		return filteredList;
	}

	/**
	 * Filters the given steps by first parent: a step is dropped if one of the
	 * given steps is one of its parents.
	 * 
	 * 
	 * @param children The children to filter.
	 * @param nestableOnly Only include nestable parent steps.
	 * @return The filtered list of children.
	 */
	public static List<StepObservable<?>> filterStepsByFirstParent(List<StepObservable<?>> children, boolean nestableOnly) {
		if (children.isEmpty()) {
			return children;
		}
		List<StepObservable<?>> unfilteredList = new ArrayList<>();
		List<StepObservable<?>> filteredList = new ArrayList<>();
		for (Object o : children) {
			if (o instanceof StepObservable) {
				unfilteredList.add((StepObservable<?>) o);
			}
		}

		// Without nestableOnly, every listed step may act as a parent.
		List<StepObservable<?>> parents = unfilteredList;
		if (nestableOnly) {
			parents = parents.stream()
					.filter(NestableStepObservable.class::isInstance)
					.map(NestableStepObservable.class::cast)
					.collect(Collectors.toList());
		}
		for (StepObservable<?> step : unfilteredList) {
			if (parents.stream().noneMatch(parent -> GloopUtil.isParent(parent, step))) {
				filteredList.add(step);
			}
		}
		return filteredList;
	}

	/**
	 * Filters the given steps by first parent, considering only nestable steps as
	 * parents.
	 * 
	 * 
	 * @param children The children to filter.
	 * @return The filtered list of children.
	 */
	public static List<StepObservable<?>> filterStepsByFirstParent(List<StepObservable<?>> children) {
		return filterStepsByFirstParent(children, true);
	}


	/**
	 * Indicates if the given {@link InvokeableObservable} has an enabled step with
	 * the given label. This uses {@link GloopUtil#getSteps(InvokeableObservable)} to
	 * search for steps.
	 * 
	 * @param invokeable The {@link InvokeableObservable}.
	 * @param label      The label to find.
	 * @return True if the given {@link InvokeableObservable} has a labeled step
	 *         associated, false otherwise.
	 */
	public static boolean hasLabel(InvokeableObservable<?> invokeable, String label) {
		// Only direct, enabled steps are compared; labels of nested steps and of disabled steps
		// are ignored.
		return getSteps(invokeable).stream().filter(StepObservable::isEnabled).map(StepObservable::getLabel)
				.anyMatch(k -> Objects.equal(k, label));
	}

	/**
	 * Returns the steps for the given parent Invokeable.
	 * 
	 * @param parent The parent {@link InvokeableObservable} to get the steps from.
	 * @return A {@link List} of {@link StepObservable} for the given parent
	 *         {@link InvokeableObservable}.
	 */
	public static List<StepObservable<?>> getSteps(InvokeableObservable<?> parent) {
		// Only direct steps are returned; a block step yields its own steps rather than its try,
		// catch and finally parts.
		if (parent instanceof GloopServiceObservable) {
			return ((GloopServiceObservable) parent).getSteps();
		} else if (parent instanceof NestableStepObservable) {
			return ((NestableStepObservable<?>) parent).getSteps();
		}
		return Collections.emptyList();
	}

	public static List<StepObservable<?>> getChildren(InvokeableObservable<?> parent) {
		ArrayList<StepObservable<?>> children = new ArrayList<>();
		if (parent instanceof GloopServiceObservable) {
			// This branch returns the service's step list as given by getSteps. The other branches
			// fill a new list, with block steps resolved to their parts.
			return ((GloopServiceObservable) parent).getSteps();
		} else if (parent instanceof NestableStepObservable) {
			NestableStepObservable<?> nestableStep = (NestableStepObservable<?>) parent;
			if (nestableStep instanceof BlockStepObservable) {
				BlockStepObservable blockStep = (BlockStepObservable) nestableStep;
				children.addAll(getBlockStepChildren(blockStep));
			} else {
				children.addAll(nestableStep.getSteps());
			}
		}
		return children;
	}

	public static List<AbstractGloopStep> getChildren(Step parent) {
		ArrayList<AbstractGloopStep> children = new ArrayList<>();
		if (parent instanceof GloopService) {
			children.addAll(((GloopService) parent).getSteps());
		} else if (parent instanceof NestableStep) {
			NestableStep nestableStep = (NestableStep) parent;
			if (nestableStep instanceof BlockStep) {
				BlockStep blockStep = (BlockStep) nestableStep;
				children.addAll(getBlockStepChildren(blockStep));
			} else {
				children.addAll(nestableStep.getChildren());
			}
		}
		return children;
	}

	public static String getReturnType(InvokeStepObservable<?> step) {
		String returnType = step.getReturnType();
		// A missing return type is reported as "void".
		if (returnType == null) {
			returnType = "void";
		}
		return returnType;
	}

	/**
	 * Returns the {@link GloopServiceObservable} of the step or invokable. If the
	 * step/invokeable is the service, it's returned.
	 * 
	 * @param invokeable The {@link InvokeableObservable} to get the service from.
	 * @return The {@link GloopServiceObservable} of the step or invokable. If the
	 *         step/invokeable is the service, it's returned.
	 */
	public static GloopServiceObservable getGloopService(InvokeableObservable<?> invokeable) {
		if (invokeable == null) {
			return null;
		}
		if (invokeable instanceof GloopServiceObservable) {
			return (GloopServiceObservable) invokeable;
		}
		// A step's parent must be a step or the service for this cast to hold. A missing parent
		// ends with null through the null check.
		return invokeable.getParent() instanceof GloopServiceObservable ? (GloopServiceObservable) invokeable.getParent()
				: getGloopService((StepObservable<?>) invokeable.getParent());
	}

	/**
	 * Returns the {@link GloopService} the given step belongs to.
	 * 
	 * @param step The {@link AbstractGloopStep} to get the service from.
	 * @return The {@link GloopService} of the step, or null if the step is null.
	 */
	public static GloopService getGloopService(AbstractGloopStep step) {
		if (step == null) {
			return null;
		}
		return step.getParent() instanceof GloopService ? (GloopService) step.getParent()
				: getGloopService((AbstractGloopStep) step.getParent());
	}

	/**
	 * Indicates if the given {@link StepObservable} has any parents of a specific
	 * type.
	 * 
	 * @param step The step.
	 * @param type The type the the step must have as an parent.
	 * @return True if the given {@link StepObservable} has any parents of a
	 *         specific type. False otherwise.
	 */
	public static boolean hasStepTypeAsParent(StepObservable<?> step, Class<? extends Step> type) {
		if (step.getParent() == null || step.getParent() instanceof GloopServiceObservable) {
			return false;
		}
		// This compares the exact class, so a parent whose class only extends the given type does
		// not match. That is why the iterate and while checks in collectValidLabels are
		// independent of each other.
		return step.getParent().getInvokeable().getClass() == type ? true
				: hasStepTypeAsParent((StepObservable<?>) step.getParent(), type);
	}

	/**
	 * Indicates if the given {@link AbstractGloopStep} has any parents of a specific
	 * type.
	 * 
	 * @param step The step.
	 * @param type The type the the step must have as an parent.
	 * @return True if the given {@link AbstractGloopStep} has any parents of a
	 *         specific type. False otherwise.
	 */
	public static boolean hasStepTypeAsParent(AbstractGloopStep step, Class<? extends Step> type) {
		if (step.getParent() == null || step.getParent() instanceof GloopService) {
			return false;
		}
		return step.getParent().getClass() == type ? true
				: hasStepTypeAsParent((AbstractGloopStep) step.getParent(), type);
	}

	/**
	 * Collects all labels from all parents of the given {@link StepObservable} until
	 * a {@link GloopServiceObservable} is reached.
	 * 
	 * @param step The step to collect the labels from.
	 * @return Returns the given collector set.
	 */
	public static Set<String> collectParentLabel(StepObservable<?> step, Set<String> collector) {
		if (step.getParent() == null || step.getParent() instanceof GloopServiceObservable) {
			return collector;
		}
		StepObservable<?> parent = (StepObservable<?>) step.getParent();
		// Blank labels are skipped. The walk stops at the service or at a missing parent.
		if (StringUtils.isNotBlank(parent.getLabel())) {
			collector.add(parent.getLabel());
		}
		return collectParentLabel(parent, collector);
	}

	/**
	 * Collects the labels the given break step may refer to: the built-in labels
	 * and the labels of its parents.
	 * 
	 * @param step The step to collect the labels for.
	 * @return Returns the given collector set.
	 */
	public static Set<String> collectValidLabels(BreakStep step, Set<String> collector) {
		// The built-in labels are always valid. The iterate and while labels are added only when
		// such a step is an enclosing parent.
		Collections.addAll(collector, GloopCoreConstants.GLOOP_PARENT, GloopCoreConstants.GLOOP_SERVICE, GloopCoreConstants.GLOOP_ALL);
		if (GloopUtil.hasStepTypeAsParent(step, IterateStep.class)) {
			collector.add(GloopCoreConstants.GLOOP_ITERATE);
		}
		if (GloopUtil.hasStepTypeAsParent(step, WhileStep.class)) {
			collector.add(GloopCoreConstants.GLOOP_WHILE);
		}
		collectParentLabel(step, collector);
		return collector;
	}

	/**
	 * Collects all labels from all parents of the given {@link AbstractGloopStep} until
	 * a {@link GloopService} is reached.
	 * 
	 * @param step The step to collect the labels from.
	 * @return Returns the given collector set.
	 */
	public static Set<String> collectParentLabel(AbstractGloopStep step, Set<String> collector) {
		if (step.getParent() == null || step.getParent() instanceof GloopService) {
			return collector;
		}
		AbstractGloopStep parent = (AbstractGloopStep) step.getParent();
		if (StringUtils.isNotBlank(parent.getLabel())) {
			collector.add(parent.getLabel());
		}
		return collectParentLabel(parent, collector);
	}

	private static void findProperties(GloopResolver gloopResolver, GloopPropertyObservable property, boolean searchChildren,
			Function<GloopPropertyObservable, Boolean> matcher, List<String> references, List<GloopPropertyObservable> matches) {
		// The matcher runs before the recursion, so an ancestor always appears in the result list
		// before its descendants.
		if (matcher.apply(property)) {
			matches.add(property);
		}
		if (property instanceof GloopObjectObservable
				|| (property instanceof GloopArrayItem
				 		// If it's an array item we need to check within the raw object property
						&& ((GloopArrayItem) property).getRawValue() instanceof GloopObjectObservable
				)) {
			if (!searchChildren) {
				return;
			}
			GloopObjectObservable<?> object = property instanceof GloopObjectObservable
					? (GloopObjectObservable<?>) property
					: (GloopObjectObservable<?>) ((GloopArrayItem) property).getRawValue();
			if (object.isArray()) {
				for (GloopArrayItem item : object.getArrayItems()) {
					// Each branch gets its own copy of the loaded references. A reference loaded
					// in one subtree therefore does not block loading in a sibling subtree, only
					// further down the same path.
					findProperties(gloopResolver, item, searchChildren, matcher, new ArrayList<>(references), matches);
				}
			}
			if (object instanceof GloopModelObservable) {
				GloopModelObservable model = (GloopModelObservable) object;
				// This mutates the model: reference properties are loaded into it during the
				// search. The references check stops the same reference from being loaded again
				// down one path.
				if (model.isReferenceModel() && model.getReferenceProperties().isEmpty()
						&& !references.contains(model.getReference())) {
					// If the reference properties are not yet loaded, load them once per reference
					// along the current path
					GloopObservableFactory.loadReferenceProperties(gloopResolver, false, model);
					references.add(model.getReference());
				}
				for (GloopPropertyObservable child : getChildrenIterator(model)) {
					findProperties(gloopResolver, child, searchChildren, matcher, new ArrayList<>(references), matches);
				}
			}
		}
	}

	/**
	 * Indicates if the given {@link InvokeableObservable} can have child steps,
	 * that is if it's a {@link GloopServiceObservable} or a
	 * {@link NestableStepObservable}.
	 * 
	 * @param invokeable The {@link InvokeableObservable}.
	 * @return True if the given {@link InvokeableObservable} is a Parent.
	 */
	public static boolean isParent(InvokeableObservable<?> invokeable) {
		if (invokeable instanceof GloopServiceObservable || invokeable instanceof NestableStepObservable) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the given Invokeable has an iterate step among its parents.
	 * 
	 * @param invokeable The {@link InvokeableObservable}.
	 * @return True if the given Invokeable has an iterate step among its parents.
	 */
	public static boolean hasIterateParent(InvokeableObservable<?> invokeable) {
		InvokeableObservable<?> parent = invokeable.getParent();
		if (parent == null) {
			return false;
		}
		if (parent instanceof IterateStepObservable) {
			return true;
		}
		return hasIterateParent(parent);
	}

	/**
	 * Converts the given {@link Object} (a service or service metadata) into an
	 * {@link InvokeStep}.
	 * 
	 * @param object The {@link Object} get the data from.
	 * @return A {@link InvokeStep}, or null if the object is not supported.
	 */
	public static InvokeStep convertToInvokeStep(Object object) {
		// Branch order matters. The generic GloopServiceMetadata branch comes last, so the code
		// and flux metadata types are handled by their own branches first if they extend it. Any
		// other object yields null.
		InvokeStep step = null;
		if (object instanceof AbstractGloopService) {
			AbstractGloopService gloopService = (AbstractGloopService) object;
			InvokeGloopStep gloopStep = new InvokeGloopStep();
			gloopStep.setGloopService(gloopService);
			gloopStep.setInputModel(gloopService.getInput());
			gloopStep.setOutputModel(gloopService.getOutput());
			gloopStep.setOriginalComments(gloopService.getComments());
			gloopStep.setName(gloopService.getName());
			step = gloopStep;
		} else if (object instanceof GloopCodeServiceMetadata) {
			GloopCodeServiceMetadata metadata = (GloopCodeServiceMetadata) object;
			InvokeCodeStep codeStep = new InvokeCodeStep(metadata.getClassName(), metadata.getMethodName(),
					metadata.getParameters().toArray(new String[0]));
			codeStep.setInputModel(metadata.getInput());
			codeStep.setOutputModel(metadata.getOutput());
			codeStep.setOriginalComments(metadata.getComments());
			codeStep.setReturnType(metadata.getReturnType());
			codeStep.setExceptions(metadata.getExceptions());
			step = codeStep;
		} else if (object instanceof FluxServiceMetadata) {
			FluxServiceMetadata metadata = (FluxServiceMetadata) object;
			InvokeFluxStep fluxStep = new InvokeFluxStep(metadata.getName());
			fluxStep.setOriginalComments(metadata.getComments());
			// Only the input model is copied for flux steps, and only when present; no output
			// model is set.
			if (metadata.getInput() != null) {
				fluxStep.setInputModel(metadata.getInput());
			}
			step = fluxStep;
		} else if (object instanceof GloopServiceMetadata) {
			GloopServiceMetadata metadata = (GloopServiceMetadata) object;
			// A new GloopService is built from the metadata, so the step does not refer to an
			// existing service instance.
			GloopService gloopService = new GloopService(metadata.getName());
			gloopService.setInput(metadata.getInput());
			gloopService.setOutput(metadata.getOutput());
			gloopService.setComments(metadata.getComments());
			InvokeGloopStep gloopStep = new InvokeGloopStep();
			gloopStep.setGloopService(gloopService);
			gloopStep.setInputModel(metadata.getInput());
			gloopStep.setOutputModel(metadata.getOutput());
			gloopStep.setName(gloopService.getName());
			gloopStep.setOriginalComments(gloopService.getComments());
			step = gloopStep;
		}
		return step;
	}

	public static GloopCodeServiceMetadata converToMetadata(InvokeCodeStep step) {
		return new GloopCodeServiceMetadata(step.getClassName(), step.getOriginalComments(),
				step.getInputModel(), step.getOutputModel(), false, step.getParameters(), step.getClassName(),
				step.getMethodName(), step.getReturnType(), "", step.getLineNumber(), step.getExceptions(), false);
	}

	public static GloopServiceMetadata converToMetadata(InvokeGloopStep step) {
		GloopServiceMetadata metadata = new GloopServiceMetadata();
		metadata.setComments(step.getOriginalComments());
		metadata.setInput(step.getInputModel());
		metadata.setOutput(step.getOutputModel());
		metadata.setName(step.getName());
		return metadata;
	}

	public static FluxServiceMetadata converToMetadata(InvokeFluxStep step) {
		FluxServiceMetadata metadata = new FluxServiceMetadata();
		metadata.setComments(step.getOriginalComments());
		metadata.setInput(step.getInputModel());
		metadata.setOutput(step.getOutputModel());
		// The flux namespace is stored as the metadata name, mirroring convertToInvokeStep, which
		// creates the flux step from the metadata name.
		metadata.setName(step.getNamespace());
		return metadata;
	}

	/**
	 * Returns true if the given {@link Collection} contains any {@link HttpMethod}
	 * that is capable to send a body with. In other words, returns false if the
	 * given collection only contains methods that does not support and/or expect a
	 * body.
	 * 
	 * <ul>
	 * <li>POST</li>
	 * <li>PUT</li>
	 * <li>PATCH</li>
	 * </ul>
	 * 
	 * @return True if the given {@link Collection} contains any {@link HttpMethod}
	 *         that is capable of sending a body otherwise false.
	 */
	public static boolean hasBodyMethods(Collection<HttpMethod> httpMethods) {
		// One body method is enough; an empty collection gives false.
		return httpMethods.stream().anyMatch(METHOD_WITH_BODY::contains);
	}

	/**
	 * Searches for a {@link SetStepObservable} in the given list of {@link MaplineStepObservable} lines.
	 * The {@link SetStepObservable} must have the path of the given {@link GloopObjectObservable} as its target.
	 * 
	 * @param lines  List of lines to search.
	 * @param object The {@link GloopObjectObservable} to use.
	 * @return A {@link SetStepObservable} if it's found, else {@link Optional#empty()}.
	 */
	public static Optional<SetStepObservable> findSetStep(List<MaplineStepObservable<?>> lines,
			GloopObjectObservable<?> object) {
		String[] objPath = getPath(object, false);
		for (MaplineStepObservable<?> line : lines) {
			if (line instanceof SetStepObservable) {
				// The first SetStep whose target path equals the object's path, element by
				// element, is returned.
				if (Arrays.equals(line.getTo(), objPath)) {
					return Optional.of((SetStepObservable) line);
				}
			}
		}
		return Optional.empty();
	}

	public static boolean isDeclaredVariableChildren(GloopObjectObservable<?> object) {
		return object.isDeclared();
	}

	/**
	 * Indicates if the given {@link GloopObjectObservable} is a declared variable
	 * within it's parent tree.
	 * 
	 * @param object The {@link GloopObjectObservable} to check.
	 * @return True if the given {@link GloopObjectObservable} is a declared
	 *         variable.
	 */
	public static boolean isDeclaredVariableDescendant(GloopObjectObservable<?> object) {
		if (object.isDeclared()) {
			return true;
		}
		if (object.getParent() == null) {
			return false;
		}
		return isDeclaredVariableDescendant(object.getParent());
	}

	/**
	 * Indicates if the given {@link GloopObjectObservable} was declared within the
	 * given {@link AbstractContextEditingStepObservable}.
	 * 
	 * @param contextStep The step to test on.
	 * @param object      The {@link GloopObjectObservable} to use.
	 * @return True if the given {@link GloopObjectObservable} was declared within
	 *         the given {@link AbstractContextEditingStepObservable}.
	 */
	public static boolean isDeclaredWithinStep(AbstractContextEditingStepObservable<?> contextStep,
			GloopObjectObservable<?> object) {
		return isDeclaredWithinStep(contextStep.getDeclaredVariables(), object);
	}

	/**
	 * Indicates if the given {@link GloopObjectObservable} was declared within the
	 * given {@link DeclaredVariableObservable}'s.
	 * 
	 * @param declaredVariables The list of {@link DeclaredVariableObservable}'s to test it.
	 * @param object           The {@link GloopObjectObservable} to use.
	 * @return True if the given {@link GloopObjectObservable} was declared within
	 *         the one of the {@link DeclaredVariableObservable}'s.
	 */
	public static boolean isDeclaredWithinStep(List<DeclaredVariableObservable> declaredVariables,
			GloopObjectObservable<?> object) {
		DeclaredVariableObservable declaredVariable = getDeclaredVariableParent(object);
		if (declaredVariable == null) {
			return false;
		}
		// Membership uses the list's contains, that is, equals on the declared variable.
		return declaredVariables.contains(declaredVariable);
	}

	/**
	 * Returns the parent {@link DeclaredVariableObservable} of the given
	 * {@link GloopObjectObservable}. {@link GloopObjectObservable#getDeclaredParent()} will be
	 * used if the given {@link GloopObjectObservable} is declared. Else, its parent is searched.
	 * Reference properties cause this method to return null.
	 * 
	 * @param object The {@link GloopObjectObservable} to use.
	 * @return The parent {@link DeclaredVariableObservable} of the given
	 *         {@link GloopObjectObservable}.
	 */
	public static DeclaredVariableObservable getDeclaredVariableParent(GloopObjectObservable<?> object) {
		return getDeclaredVariableParent(object, false);
	}

	/**
	 * Returns the parent {@link DeclaredVariableObservable} of the given
	 * {@link GloopObjectObservable}. {@link GloopObjectObservable#getDeclaredParent()} will be
	 * used if the given {@link GloopObjectObservable} is declared. Else,
	 * {@link #getDeclaredVariableParent(GloopObjectObservable)} is invoked for it's parent.
	 * 
	 * @param object           The {@link GloopObjectObservable} to use.
	 * @param ignoreReferences If false, a given reference property causes this method to return null.
	 * @return The parent {@link DeclaredVariableObservable} of the given
	 *         {@link GloopObjectObservable}.
	 */
	public static DeclaredVariableObservable getDeclaredVariableParent(GloopObjectObservable<?> object, boolean ignoreReferences) {
		if (object == null) {
			return null;
		}
		// Unless references are ignored, a reference property anywhere on the walk ends the search
		// with null.
		if (!ignoreReferences && object.isReferenceProperty()) {
			return null;
		}
		// Declared objects answer from their own declared parent. Otherwise the parent is tried,
		// and null is returned once the chain runs out.
		return object.isDeclared() ? object.getDeclaredParent() : getDeclaredVariableParent(object.getParent());
	}

	/**
	 * Returns the nearest declared {@link GloopObjectObservable}, starting with the
	 * given object and walking up its parents.
	 * 
	 * @param object The variable to use.
	 * @return The nearest declared {@link GloopObjectObservable}, or null if none is
	 *         found or a reference property is reached.
	 */
	public static GloopObjectObservable<?> getDeclaredVariableRoot(GloopObjectObservable<?> object) {
		if (object == null) {
			return null;
		}
		// A reference property ends the search with null even when a declared ancestor exists
		// above it.
		if (object.isReferenceProperty()) {
			return null;
		}
		if (object.isDeclared()) {
			return object;
		}
		return getDeclaredVariableRoot(object.getParent());
	}

	/**
	 * Gets the last {@link StepObservable} from the given {@link List} of
	 * {@link StepObservable}'s. If the last step is a {@link NestableStepObservable}
	 * with children, the last step is searched recursively within those children.
	 * 
	 * @param steps The steps to get the last step from.
	 * @return Optional containing the last {@link StepObservable} or and empty.
	 */
	public static Optional<StepObservable<?>> getLastStep(List<StepObservable<?>> steps) {
		if (steps.isEmpty()) {
			return Optional.empty();
		}
		// The search descends into the last child. For a try/catch block step this is the catch or
		// finally part, not the try part. A nestable step with no children is itself returned.
		StepObservable<?> lastStep = steps.get(steps.size() - 1);
		if (lastStep instanceof NestableStepObservable) {
			NestableStepObservable<?> nestableStep = (NestableStepObservable<?>) lastStep;
			List<? extends StepObservable<?>> children = null;
			if (nestableStep instanceof BlockStepObservable) {
				BlockStepObservable blockStep = (BlockStepObservable) nestableStep;
				children = getBlockStepChildren(blockStep);
			} else {
				children = nestableStep.getSteps();
			}
			if (!children.isEmpty()) {
				// The raw cast is needed because a List of a wildcard subtype cannot be passed as
				// a List of StepObservable directly.
				return getLastStep((List<StepObservable<?>>) (List) children);
			}
		}
		return Optional.of(lastStep);
	}

	/**
	 * Searches for a {@link StepObservable} that matches the given line.
	 * 
	 * @param invokeable The {@link InvokeableObservable} to search in.
	 * @param stepLine        The line of the step itself (invokeable line).
	 * @param mapLine         The line of the map (if any) associated with the step.
	 *                        If -1, no mapline needs to be found.
	 * @return Optional if it's found or not.
	 */
	public static Optional<StepObservable<?>> findStepByLine(InvokeableObservable<?> invokeable, int stepLine, int mapLine) {
		// The service itself has no line number, so only its steps are searched. The search is
		// depth-first and stops at the first match.
		if (invokeable instanceof GloopServiceObservable) {
			for (StepObservable<?> step : ((GloopServiceObservable) invokeable).getSteps()) {
				Optional<StepObservable<?>> result = findStepByLine(step, stepLine, mapLine);
				if (result.isPresent()) {
					return result;
				}
			}
		}
		if (invokeable instanceof StepObservable) {
			StepObservable<?> step = (StepObservable<?>) invokeable;
			// When mapLine is a valid index into the map step's lines, that line is returned
			// instead of the step. An out-of-range index falls back to the step itself. For
			// example, a map step with 3 lines and mapLine 5 returns the step.
			if (step.getLineNumber() == stepLine) {
				// If -1, no mapline needs to be found
				if (mapLine != -1 && step instanceof MapStepObservable) {
					MapStepObservable mapStep = (MapStepObservable) step;
					if (mapLine < mapStep.getLines().size()) {
						return Optional.of(mapStep.getLines().get(mapLine));
					}
				}
				return Optional.of(step);
			} else {
				if (step instanceof NestableStepObservable) {
					// getChildren resolves block steps to their try, catch and finally parts, so
					// those are searched as well.
					for (StepObservable<?> child : getChildren(step)) {
						Optional<StepObservable<?>> result = findStepByLine(child, stepLine, mapLine);
						if (result.isPresent()) {
							return result;
						}
					}
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Returns a list of {@link InvokeableContextObservable}. See
	 * {@link GloopContextUtil#getContextForStep(GloopResolver, InvokeableObservable, boolean)}
	 * for more information.
	 * 
	 * @param gloopResolver The {@link GloopResolver}.
	 * @param targetInvokeable     The Invokeable.
	 * @param includeSpecialProperties Passed on to {@link GloopContextUtil}.
	 * @return A list of {@link InvokeableContextObservable}.
	 */
	public static InvokeableContextObservable[] getContextForStep(GloopResolver gloopResolver, InvokeableObservable<?> targetInvokeable,
			boolean includeSpecialProperties) {
		return GloopContextUtil.getContextForStep(gloopResolver, targetInvokeable, includeSpecialProperties);
	}
	
	/**
	 * Attempts to find the owning {@link AbstractContextEditingStepObservable} of
	 * the given object.
	 * 
	 * @param object The object to get the {@link AbstractContextEditingStepObservable} from.
	 * @return The owning {@link AbstractContextEditingStepObservable} of the given
	 *         object.
	 */
	public static AbstractContextEditingStepObservable<?> getContextEditingStep(Object object) {
		if (object instanceof DeclaredVariableObservable) {
			return ((DeclaredVariableObservable) object).getParentStep();
		} else if (object instanceof GloopObjectObservable) {
			// An object outside any declared variable, or behind a reference property, yields null
			// here.
			DeclaredVariableObservable declaredVariable = GloopUtil.getDeclaredVariableParent((GloopObjectObservable<?>) object);
			if (declaredVariable != null) {
				return declaredVariable.getParentStep();
			}
		} else if (object instanceof MaplineStepObservable) {
			// A map line's parent must be a context editing step for this cast to succeed.
			return (AbstractContextEditingStepObservable<?>) ((MaplineStepObservable<?>) object).getParent();
		} else if (object instanceof AbstractContextEditingStepObservable) {
			return (AbstractContextEditingStepObservable<?>) object;
		}
		return null;
	}

	/**
	 * Indicates if the given {@link StepObservable} is disabled within it's parent
	 * chain.
	 * 
	 * @param step The step to check.
	 * @return True if the given step is disabled
	 */
	public static boolean isDisabled(StepObservable<?> step) {
		if (!step.isEnabled()) {
			return true;
		}
		InvokeableObservable<?> parent = step.getParent();
		if (parent == null || parent instanceof GloopServiceObservable) {
			return false;
		}
		// The walk stops at the service, so a service-level flag never disables a step.
		return isDisabled((StepObservable<?>) step.getParent());
	}

	/**
	 * Collects all {@link StepObservable}'s from the given {@link InvokeableObservable}, including
	 * child steps of children. It will also include the {@link MaplineStepObservable}'s of
	 * {@link MapStepObservable}'s and {@link InvokeStepObservable}'s.
	 *  
	 * @param invokeable The {@link InvokeableObservable} to search within.
	 * @return The given collector.
	 */
	public static List<StepObservable<?>> collectSteps(InvokeableObservable<?> invokeable, List<StepObservable<?>> collector) {
		// Order: the step itself, then all nested steps depth-first, then its own map lines. The
		// lines of a map or invoke step therefore come after any nested steps.
		if (invokeable instanceof StepObservable) {
			collector.add((StepObservable<?>) invokeable);
		}
		for (StepObservable<?> child : getChildren(invokeable)) {
			collectSteps(child, collector);
		}
		if (invokeable instanceof MapStepObservable) {
			collector.addAll(((MapStepObservable) invokeable).getLines());
		} else if (invokeable instanceof InvokeStepObservable) {
			collector.addAll(((InvokeStepObservable<?>) invokeable).getInputLines());
			collector.addAll(((InvokeStepObservable<?>) invokeable).getOutputLines());
		}
		return collector;
	}

	/**
	 * Returns a {@link List} of {@link MaplineStepObservable} of the given {@link StepObservable}
	 * if it's a {@link MapStepObservable} or {@link InvokeStepObservable}. 
	 * 
	 * @param step The {@link StepObservable} to get the maplines from.
	 * @return A {@link List} of {@link MaplineStepObservable}'s.
	 */
	public static List<MaplineStepObservable<?>> getInputLines(StepObservable<?> step) {
		if (step instanceof MapStepObservable) {
			return ((MapStepObservable) step).getLines();
		} else if (step instanceof InvokeStepObservable) {
			return ((InvokeStepObservable<?>) step).getInputLines();
		}
		return Collections.emptyList();
	}

	/**
	 * Returns a {@link List} of {@link MaplineStepObservable} of the given {@link StepObservable}
	 * if it's a {@link MapStepObservable} or {@link InvokeStepObservable}. 
	 * 
	 * @param step The {@link StepObservable} to get the maplines from.
	 * @return A {@link List} of {@link MaplineStepObservable}'s.
	 */
	public static List<MaplineStepObservable<?>> getOutputLines(StepObservable<?> step) {
		if (step instanceof MapStepObservable) {
			return ((MapStepObservable) step).getLines();
		} else if (step instanceof InvokeStepObservable) {
			return ((InvokeStepObservable<?>) step).getOutputLines();
		}
		return Collections.emptyList();
	}

	/**
	 * Returns true if the given element is or can be adapted to a {@link StepObservable}. This includes
	 * {@link GloovyStepObservable.GloovyScriptLine} as well.
	 * 
	 * @param element The element to check.
	 * @return True if the given element is (or can be adpated to) a {@link StepObservable}.
	 */
	public static boolean isAdaptableToStep(Object element) {
		if (element instanceof StepObservable || element instanceof GloovyStepObservable.GloovyScriptLine) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the given element is or can be adapted to a {@link InvokeableObservable}. This includes
	 * {@link GloovyStepObservable.GloovyScriptLine} as well.
	 * 
	 * @param element The element to check.
	 * @return True if the given element is (or can be adpated to) a {@link InvokeableObservable}.
	 */
	public static boolean isAdaptableToInvokeable(Object element) {
		if (element instanceof InvokeableObservable || element instanceof GloovyStepObservable.GloovyScriptLine) {
			return true;
		}
		return false;
	}

	/**
	 * Adapts the given element to a {@link StepObservable}. This is done by using {@link IAdaptable}, or if the
	 * given element already is a {@link StepObservable} it will be directly return.
	 * 
	 * @param element The element to adapt.
	 * @return A {@link StepObservable} of the given element and if not possible, null.
	 */
	public static StepObservable<?> adaptToStep(Object element) {
		if (element instanceof StepObservable) {
			return (StepObservable<?>) element;
		} else if (element instanceof IAdaptable) {
			// The adapter may return null when no adaptation exists.
			return ((IAdaptable) element).getAdapter(StepObservable.class);
		}
		return null;
	}

	/**
	 * Adapts the given element to a {@link InvokeableObservable}. This is done by using {@link IAdaptable}, or if the
	 * given element already is a {@link InvokeableObservable} it will be directly return.
	 * 
	 * @param element The element to adapt.
	 * @return A {@link InvokeableObservable} of the given element and if not possible, null.
	 */
	public static InvokeableObservable<?> adaptToInvokeable(Object element) {
		if (element instanceof InvokeableObservable) {
			return (InvokeableObservable<?>) element;
		} else if (element instanceof IAdaptable) {
			return ((IAdaptable) element).getAdapter(InvokeableObservable.class);
		}
		return null;
	}

	/**
	 * Indicates if the given {@link StepObservable} is async. That is, if it implements {@link AsyncableStep}
	 * and has {@link AsyncableStep#isAsync()} to true.
	 * @param step The {@link StepObservable} to check.
	 * @return True if the step is async, false otherwise.
	 */
	public static boolean isAsync(StepObservable<?> step) {
		if (step instanceof AsyncableStep) {
			return ((AsyncableStep) step).isAsync();
		}
		return false;
	}

	/**
	 * Indicates if the given {@link AbstractGloopStep} is async. That is, if it's an {@link InvokeStep}
	 * or a {@link ConcurrentStep} that is async.
	 * @param step The {@link AbstractGloopStep} to check.
	 * @return True if the step is async, false otherwise.
	 */
	public static boolean isAsync(AbstractGloopStep step) {
		if (step instanceof InvokeStep) {
			return ((InvokeStep) step).isAsync();
		} else if (step instanceof ConcurrentStep) {
			return ((ConcurrentStep) step).isAsync();
		}
		return false;
	}

	public static String getMetadataParameters(GloopServiceMetadata metadata) {
		if (metadata instanceof GloopCodeServiceMetadata) {
			// Code service parameters are listed by their short names, separated by commas.
			return String
					.join(", ",
							((GloopCodeServiceMetadata) metadata).getParameters().stream()
									.map(p -> CoderResourceUtil.getNameFromNamespace(p)).collect(Collectors.toList()));
		}
		String output = "";
		if (metadata.getInput() != null && metadata.getInput().getGloopProperties() != null) {
			List<String> parameters = new ArrayList<>();
			metadata.getInput().getGloopProperties().forEach(gloopObject -> {
				// Model inputs are shown as "GloopModel"; other inputs by the short name of their
				// type class.
				if (gloopObject instanceof GloopModel) {
					parameters.add("GloopModel");
				} else {
					parameters.add(CoderResourceUtil.getNameFromNamespace(GloopUtil.getTypeClassName(gloopObject)));
				}
			});
			output += String.join(", ", parameters);
		}
		return output;
	}

	/**
	 * Returns the reference model that is relevant for this gloopObject. Walks up
	 * the object graph until a parent reference model is found whose loaded
	 * reference model has a property with the name of the current object.
	 * 
	 * @param gloopObject The {@link GloopObjectObservable} to use.
	 * @return The nearest reference {@link GloopModelObservable} above this node.
	 */
	public static GloopModelObservable getReferenceModel(GloopObjectObservable<?> gloopObject) {
		// The walk ends with null at the first parent that is not a model, including a missing
		// parent.
		if (gloopObject == null || !(gloopObject.getParent() instanceof GloopModelObservable)) {
			return null;
		}
		GloopModelObservable model = (GloopModelObservable) gloopObject.getParent();

		// A parent reference model is only chosen when its loaded reference model declares a
		// property with this object's name; otherwise the search continues upward.
		if (model.isReferenceModel() && model.getGloopObject().isReferenceModelLoaded()
				&& model.getGloopObject().getReferenceModel().hasProperty(gloopObject.getName())) {
			return model;
		}
		return getReferenceModel(model);
	}

	public static void setExpression(ExpressionStep step, String expression) {
		// A plain IterateStep is left untouched, while a WhileStep passes this guard. Both checks
		// are needed because the instanceof tests below would otherwise match an IterateStep.
		if (step instanceof IterateStep && !(step instanceof WhileStep)) return;
		if (step instanceof AbstractExpressionStep) {
			((AbstractExpressionStep) step).setExpression(expression);
		} else if (step instanceof NestableExpressionStep) {
			((NestableExpressionStep) step).setExpression(expression);
		} else if (step instanceof SetStep) {
			((SetStep) step).setExpression(expression);
		}
	}

	public static void setEvaluate(ExpressionStep step, boolean evaluate) {
		// A ForkStep never takes an evaluate flag, even though it may also match one of the
		// branches below.
		if (step instanceof ForkStep) return;
		if (step instanceof IterateStep && !(step instanceof WhileStep)) return;
		if (step instanceof AbstractExpressionStep) {
			((AbstractExpressionStep) step).setEvaluate(evaluate);
		} else if (step instanceof NestableExpressionStep) {
			((NestableExpressionStep) step).setEvaluate(evaluate);
		} else if (step instanceof SetStep) {
			((SetStep) step).setEvaluate(evaluate);
		}
	}

	public static String getRawDefaultValue(GloopObject<?> property) {
		// A null default value becomes the empty string; any other value is converted with
		// String.valueOf.
		return property.getRawDefaultValue() == null ? "" : String.valueOf(property.getRawDefaultValue());
	}

	/**
	 * Sets the value of the target {@link GloopObjectObservable} with the source
	 * {@link GloopObjectObservable}.
	 * 
	 * @param target        The target {@link GloopObjectObservable} to set the value with.
	 * @param source        The source {@link GloopObjectObservable} to get the value
	 *                      from.
	 * @param gloopResolver The {@link GloopResolver}.
	 */
	public static void setValue(GloopObjectObservable<?> target, GloopObjectObservable<?> source,
			GloopResolver gloopResolver) {
		if (target instanceof GloopModelObservable && source instanceof GloopModelObservable) {
			GloopModelObservable targetModel = (GloopModelObservable) target;
			GloopModelObservable sourceModel = (GloopModelObservable) source;
			// For a non-array target, values are copied by property name. Source properties with
			// no matching target are added as clones only when the target allows extra properties;
			// otherwise they are dropped.
			if (!targetModel.isArray()) {
				// Target model is not an array - set the values by matching property names
				for (GloopObjectObservable<?> sourceProperty : sourceModel.getProperties()) {
					GloopObjectObservable<?> targetProperty = targetModel.getChild(sourceProperty.getName());
					if (targetProperty != null) {
						GloopUtil.setValue(targetProperty, sourceProperty, gloopResolver);
					} else if (targetModel.isAllowExtraProperties()) {
						GloopObjectObservable<?> clone = GloopObservableFactory.clone(gloopResolver, sourceProperty);
						clone.setParent(targetModel);
						targetModel.getProperties().add(clone);
					}
				}
			} else {
				// Check if the source is an array as well
				if (sourceModel.isArray()) {
					// Only array items holding a model are cloned across; items with any other raw
					// value are skipped.
					for (GloopArrayItem sourceItem : source.getArrayItems()) {
						Object value = sourceItem.getRawValue();
						if (value instanceof GloopModelObservable) {
							GloopModelObservable model = (GloopModelObservable) value;
							GloopModelObservable clone = GloopObservableFactory.clone(gloopResolver, model);
							clone.setParent(targetModel);
							target.addArrayItem(clone);
						}
					}
				} else {
					// Clone the whole model into the array
					GloopModelObservable clone = GloopObservableFactory.clone(gloopResolver, sourceModel);
					clone.setParent(targetModel);
					// A non-array source model becomes one new item of the target array.
					targetModel.addArrayItem(clone);
				}
			}
		} else if (target.isArray()) {
			if (source.isArray()) {
				for (GloopArrayItem sourceItem : source.getArrayItems()) {
					// Items are appended, so existing target items are kept. Raw values are passed
					// over as they are, without cloning.
					target.addArrayItem(sourceItem.getRawValue());
				}
			} else {
				target.addArrayItem(source.getGloopObject().getRawValue());
			}
		} else {
			target.setValue(source.getGloopObject().getRawValue());
		}
	}

	/**
	 * Filters the given collection of {@link MaplineStepObservable}'s and returns a
	 * list of valid {@link MaplineStepObservable}'s. A map line is considered
	 * valid only if the {@link MaplineStepObservable#getFrom()} exists within the
	 * source container model and the {@link MaplineStepObservable#getTo()} exist
	 * within the target container model. If the
	 * {@link MaplineStepObservable} is a {@link SetStepObservable} only
	 * {@link MaplineStepObservable#getTo()} is checked.
	 * 
	 * @param gloopResolver {@link GloopResolver} for this {@link GloopServiceObservable}.
	 * @param inputModel    The source input container model for the given maplines.
	 * @param outputModel   The source output container model for the given maplines.
	 * @param maplines      The maplines to filter.
	 * @return A list of valid {@link MaplineStepObservable}'s.
	 */
	public static List<MaplineStepObservable<?>> filterValidMaplines(GloopResolver gloopResolver,
			GloopModelObservable inputModel,
			GloopModelObservable outputModel,
			List<MaplineStepObservable<?>> maplines) {
		List<MaplineStepObservable<?>> validMaplines = new ArrayList<>();
		for (MaplineStepObservable<?> mapline : maplines) {
			// Only check from for non SetStepObservable
			if (mapline instanceof SetStepObservable || GloopContextUtil.findGloopObject(gloopResolver, inputModel, mapline.getFrom(), 0).isPresent()) {
				// Always check TO
				if (GloopContextUtil.findGloopObject(gloopResolver, outputModel, mapline.getTo(), 0).isPresent()) {
					validMaplines.add(mapline);
				}
			}
		}
		return validMaplines;
	}

	/**
	 * Get a map of conflicting amps to other maplines.
	 * 
	 * If any of the maplines use the same output path as another
	 * mapline, they are seen as conflicting.
	 * 
	 * @param maplines Maplines to check.
	 * @param otherMaplines Other maplines to check against.
	 * @return Map of conflicting maplines with the given maplines as the key and the other maplines as values.
	 */
	public static Map<MaplineStepObservable<?>, MaplineStepObservable<?>> getConflictingMaplines(
			Collection<MaplineStepObservable<?>> maplines,
			Collection<MaplineStepObservable<?>> otherMaplines) {
		// If either side is empty, an immutable empty map is returned, so callers must not add to
		// it.
		if (maplines.isEmpty() || otherMaplines.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<MaplineStepObservable<?>, MaplineStepObservable<?>> conflicts = new LinkedHashMap<>();
		for (MaplineStepObservable<?> mapline : maplines) {
			for (MaplineStepObservable<?> otherMapline : otherMaplines) {
				// Matching uses element-wise path equality. Because put replaces, each mapline
				// keeps only the last other mapline it conflicts with. If a conflicts with x and
				// then y, the map holds a to y. The LinkedHashMap keeps the keys in the order of
				// maplines.
				if (Arrays.equals(mapline.getTo(), otherMapline.getTo())) {
					conflicts.put(mapline, otherMapline);
				}
			}
		}
		return conflicts;
	}

}
