/* Replacement of the Gloop runtime's StepUtils: makes steps from their JSON maps (as Gson parses them), written from the plug-in's calls. */
package io.toro.gloop.service.step;

import io.toro.gloop.object.GloopContextPath;
import io.toro.gloop.object.GloopObjectUtils;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.step.block.BlockStep;
import io.toro.gloop.service.step.block.BlockStepChild;
import io.toro.gloop.service.step.block.BlockStepType;
import io.toro.gloop.service.step.breakstep.BreakStep;
import io.toro.gloop.service.step.concurrent.ConcurrentStep;
import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep;
import io.toro.gloop.service.step.contextediting.DeclaredVariable;
import io.toro.gloop.service.step.expression.AbstractExpressionStep;
import io.toro.gloop.service.step.fork.ForkStep;
import io.toro.gloop.service.step.gloovy.GloovyStep;
import io.toro.gloop.service.step.invoke.InvokeCodeStep;
import io.toro.gloop.service.step.invoke.InvokeFluxStep;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;
import io.toro.gloop.service.step.invoke.InvokeStep;
import io.toro.gloop.service.step.iterate.IterateStep;
import io.toro.gloop.service.step.map.MapStep;
import io.toro.gloop.service.step.mapline.MaplineStep;
import io.toro.gloop.service.step.nestable.NestableExpressionStep;
import io.toro.gloop.service.step.nestable.NestableStep;
import io.toro.gloop.service.step.random.RandomStep;
import io.toro.gloop.service.step.set.SetStep;
import io.toro.gloop.service.step.whilestep.WhileStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class StepUtils {

	private StepUtils() {
	}

	/* A step of the kind named by the map's "type", with its fields and child steps read from the map. */
	public static AbstractGloopStep from(Map<String, ?> map) {
		AbstractGloopStep step = create((String) map.get("type"));
		read(step, map);
		return step;
	}

	private static AbstractGloopStep create(String type) {
		switch (type == null ? "" : type) {
		case "map":
			return new MapStep();
		case "fork":
			return new ForkStep();
		case "block":
			return new BlockStep();
		case "blockStepC":
			return new BlockStepChild();
		case "iterate":
			return new IterateStep();
		case "while":
			return new WhileStep();
		case "random":
			return new RandomStep();
		case "concurrent":
			return new ConcurrentStep();
		case "gloovy":
			return new GloovyStep();
		case "break":
			return new BreakStep();
		case "invokeCode":
			return new InvokeCodeStep();
		case "invokeGloop":
			return new InvokeGloopStep();
		case "invokeFlux":
			return new InvokeFluxStep(null);
		case "mapline":
			return new MaplineStep();
		case "set":
			return new SetStep();
		default:
			throw new IllegalArgumentException("unknown step type: " + type);
		}
	}

	@SuppressWarnings("unchecked")
	private static void read(AbstractGloopStep step, Map<?, ?> map) {
		step.setLabel(string(map, "label"));
		step.setComments(string(map, "comments"));
		step.setEnabled(bool(map, "enabled", true));
		if (step instanceof NestableStep) {
			NestableStep nestable = (NestableStep) step;
			for (Map<?, ?> child : maps(map, "children")) {
				nestable.addChild(from((Map<String, ?>) child), nestable.getChildren().size());
			}
		}
		if (step instanceof NestableExpressionStep) {
			((NestableExpressionStep) step).setExpression(string(map, "expression"));
			((NestableExpressionStep) step).setEvaluate(bool(map, "evaluate", false));
		}
		if (step instanceof AbstractExpressionStep) {
			((AbstractExpressionStep) step).setExpression(string(map, "expression"));
			((AbstractExpressionStep) step).setEvaluate(bool(map, "evaluate", false));
		}
		if (step instanceof IterateStep) {
			IterateStep iterate = (IterateStep) step;
			iterate.setInput(new GloopContextPath(path(map.get("input"))));
			iterate.setOutput(new GloopContextPath(path(map.get("output"))));
			iterate.setAppend(bool(map, "append", false));
			iterate.setDelay(map.get("delay") == null ? 0 : ((Number) map.get("delay")).intValue());
			iterate.setCloseInputCursor(bool(map, "closeInputCursor", false));
			iterate.setCloseOutputCursor(bool(map, "closeOutputCursor", false));
		}
		if (step instanceof WhileStep) {
			((WhileStep) step).setRepeatOnError(bool(map, "repeatOnError", false));
		}
		if (step instanceof BlockStep) {
			BlockStep block = (BlockStep) step;
			String type = string(map, "blockType");
			block.setBlockType(type == null ? BlockStepType.BLOCK : BlockStepType.valueOf(type));
			if (map.get("catch") instanceof Map) {
				read(block.getCatchStepChild(), (Map<?, ?>) map.get("catch"));
			}
			if (map.get("finally") instanceof Map) {
				read(block.getFinallyStepChild(), (Map<?, ?>) map.get("finally"));
			}
		}
		if (step instanceof ConcurrentStep) {
			((ConcurrentStep) step).setAsync(bool(map, "async", false));
		}
		if (step instanceof AbstractContextEditingStep) {
			AbstractContextEditingStep editing = (AbstractContextEditingStep) step;
			for (Map<?, ?> declared : maps(map, "addedVariables")) {
				editing.getAddedVariables().add(new DeclaredVariable(path(declared.get("path")),
						new ArrayList<>(properties(declared.get("variables")))));
			}
			if (map.get("removedVariables") != null) {
				for (Object path : (List<?>) map.get("removedVariables")) {
					editing.getRemovedVariables().add(path(path));
				}
			}
		}
		if (step instanceof GloovyStep) {
			((GloovyStep) step).setGloovyScript(string(map, "gloovyScript"));
		}
		if (step instanceof MapStep) {
			lines(step, map.get("lines"), ((MapStep) step).getLines());
		}
		if (step instanceof MaplineStep) {
			MaplineStep line = (MaplineStep) step;
			line.setFrom(path(map.get("from")));
			line.setTo(path(map.get("to")));
			line.setPriority(map.get("priority") == null ? 0 : ((Number) map.get("priority")).intValue());
		}
		if (step instanceof SetStep) {
			((SetStep) step).setExpression(string(map, "expression"));
			((SetStep) step).setEvaluate(bool(map, "evaluate", false));
		}
		if (step instanceof InvokeStep) {
			InvokeStep invoke = (InvokeStep) step;
			invoke.setAsync(bool(map, "async", false));
			invoke.setReturnType(string(map, "returnType"));
			invoke.setOriginalComments(string(map, "originalComments"));
			lines(step, map.get("inputs"), invoke.getInputs());
			lines(step, map.get("outputs"), invoke.getOutputs());
			if (map.get("input") != null) {
				invoke.setInputModel(model("input", map.get("input")));
			}
			if (map.get("output") != null) {
				invoke.setOutputModel(model("output", map.get("output")));
			}
		}
		if (step instanceof InvokeCodeStep) {
			InvokeCodeStep code = (InvokeCodeStep) step;
			code.setClassName(string(map, "className"));
			code.setMethodName(string(map, "methodName"));
			code.setParameters(strings(map.get("parameters")));
			code.setExceptions(strings(map.get("exceptions")));
		}
		if (step instanceof InvokeGloopStep) {
			((InvokeGloopStep) step).setName(string(map, "name"));
		}
		if (step instanceof InvokeFluxStep) {
			((InvokeFluxStep) step).setName(string(map, "name"));
		}
	}

	/* Map lines: steps of type "mapline" (the default) or "set", owned by the given step. */
	private static void lines(AbstractGloopStep owner, Object json, List<MaplineStep> lines) {
		if (json == null) {
			return;
		}
		for (Object item : (List<?>) json) {
			Map<?, ?> map = (Map<?, ?>) item;
			AbstractGloopStep line = map.get("type") == null ? new MaplineStep() : create((String) map.get("type"));
			read(line, map);
			line.setParent(owner);
			lines.add((MaplineStep) line);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Collection<GloopObject<?>> properties(Object json) {
		return (Collection) GloopObjectUtils.from(json);
	}

	private static GloopModel model(String name, Object json) {
		GloopModel model = new GloopModel(name);
		model.addChildren(properties(json));
		return model;
	}

	/* A path is a list of names or a dotted string; null stays null. */
	private static String[] path(Object json) {
		if (json == null) {
			return null;
		}
		if (json instanceof String) {
			return ((String) json).split("\\.");
		}
		return strings(json).toArray(new String[0]);
	}

	private static List<String> strings(Object json) {
		List<String> strings = new ArrayList<>();
		if (json != null) {
			for (Object item : (List<?>) json) {
				strings.add(String.valueOf(item));
			}
		}
		return strings;
	}

	private static List<Map<?, ?>> maps(Map<?, ?> map, String key) {
		List<Map<?, ?>> maps = new ArrayList<>();
		if (map.get(key) != null) {
			for (Object item : (List<?>) map.get(key)) {
				maps.add((Map<?, ?>) item);
			}
		}
		return maps;
	}

	private static String string(Map<?, ?> map, String key) {
		Object value = map.get(key);
		return value == null ? null : String.valueOf(value);
	}

	private static boolean bool(Map<?, ?> map, String key, boolean otherwise) {
		Object value = map.get(key);
		return value == null ? otherwise : value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
	}
}
