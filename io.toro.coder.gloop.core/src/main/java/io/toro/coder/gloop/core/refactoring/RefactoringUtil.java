package io.toro.coder.gloop.core.refactoring;

import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.BlockStepObservable;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeableContextObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.NestableStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.service.step.block.BlockStepType;
import io.toro.gloop.service.step.concurrent.ConcurrentStep;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class RefactoringUtil {

	private RefactoringUtil() {}

	/**
	 * A copy of path with its leading oldPath replaced, keeping the tail. Example: path [a,b,c]
	 * with oldPath [a] and replacement [x,y] gives [x,y,b,c].
	 */
	public static String[] replacePathCopy(String[] path, String[] oldPath, String[] replacement) {
		String[] copy = Arrays.copyOf(replacement, replacement.length + path.length - oldPath.length);
		System.arraycopy(path, oldPath.length, copy, replacement.length, path.length - oldPath.length);
		return copy;
	}

	/**
	 * Overwrites in place only the first min(path.length, replacement.length) entries. Example:
	 * path [a,b,c] with replacement [x,y] becomes [x,y,c].
	 */
	public static void replacePath(String[] path, String[] replacement) {
		for (int i = 0; i < path.length && i < replacement.length; ++i) {
			path[i] = replacement[i];
		}
	}

	/**
	 * Prefers the step that owns a declared variable. Otherwise falls back to the service of the
	 * root model's parent invokeable. Returns null when neither applies, and callers then skip
	 * refactoring.
	 */
	public static InvokeableObservable<?> getTargetInvokeable(GloopObjectObservable<?> gloopObject) {
		// Consider Gloop properties of input/output model, window model etc
		GloopModelObservable root = GloopUtil.getRootModel(gloopObject);
		GloopServiceObservable gloopService = null;
		if (root instanceof InvokeableContextObservable) {
			InvokeableObservable<?> parent = ((InvokeableContextObservable) root).getParentInvokeable();
			gloopService = GloopUtil.getGloopService(parent);
		}

		// Consider declared variables
		if (GloopUtil.isDeclaredVariableDescendant(gloopObject)) {
			DeclaredVariableObservable declaredVariable = GloopUtil.getDeclaredVariableParent(gloopObject);
			// A declared variable with no parent step falls through to the service result, which
			// may be null.
			if (declaredVariable != null && declaredVariable.getParentStep() != null) {
				//We have a safe target invokeable
				return declaredVariable.getParentStep();
			}
		}
		return gloopService;
	}

	/**
	 * For a service, returns all its top-level steps. Otherwise returns the target and its
	 * following siblings, or an empty list when the parent cannot hold steps.
	 */
	public static List<StepObservable<?>> getInitialSteps(InvokeableObservable<?> target) {
		if (target instanceof GloopServiceObservable) {
			return GloopUtil.getChildren(target);
		}

		// Do we need to use the parent invokeable here?
		InvokeableObservable<?> parent = target.getParent();

		//special PTC step handling
		if (parent instanceof BlockStepObservable) {
			BlockStepObservable blockStep = (BlockStepObservable) parent;
			// For non-plain block types, the siblings are taken from the try step.
			if (blockStep.getBlockType() != BlockStepType.BLOCK) {
				parent = blockStep.getTryStep();
			}
		}

		// Recurses with the concurrent step itself as the target, so the walk starts from that
		// step in its own parent.
		if (parent.getInvokeable() instanceof ConcurrentStep) {
			//Not possible for now to determine order, so use all the steps
			return getInitialSteps(parent);
		}

		//TODO Still need to handle "onError", "exceptionMatchers" and "PTC"
		if (!(parent instanceof NestableStepObservable) && !(parent instanceof GloopServiceObservable)) {
			return Collections.emptyList();
		}

		List<StepObservable<?>> children = GloopUtil.getChildren(parent);
		int index = children.indexOf(target);
		// A target not found among the children means every child is returned.
		if (index < 0) {
			return children;
		}

		// This is a view backed by the children list, not a copy.
		return children.subList(index, children.size());
	}

	/**
	 * Depth-first, pre-order walk. Returns false to stop the caller's walk when this step unloads
	 * the path, or when the monitor is cancelled. Disabled steps and their children are skipped,
	 * but the walk goes on. The monitor may be null.
	 */
	public static boolean visitSteps(StepObservable<?> step, String[] path, Consumer<StepObservable<?>> visitor, IProgressMonitor monitor) {
		if (!step.isEnabled()) {
			return true;
		}

		// The visitor still sees the step that unloads the path before the walk stops.
		visitor.accept(step);

		if (step instanceof AbstractContextEditingStepObservable) {
			AbstractContextEditingStepObservable<?> contextStep = (AbstractContextEditingStepObservable<?>) step;
			for (String[] unloadPath : contextStep.getRemovedVariables()) {
				if (Arrays.equals(path, unloadPath)) {
					//Once "unloaded" this will no longer affect following steps in the loop
					return false;
				}
			}
		}

		if (step instanceof NestableStepObservable) {
			for (StepObservable<?> child : GloopUtil.getChildren(step)) {
				// Cancellation is only checked after each child's subtree has been visited.
				if (!visitSteps(child, path, visitor, monitor) || (monitor != null && monitor.isCanceled())) {
					return false;
				}
			}
		}

		return true;
	}
}
