/* Replacement of the Gloop runtime's GloopService (a service made of steps), written from the plug-in's calls. */
package io.toro.gloop.service;

import io.toro.gloop.object.GloopObjectUtils;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.Step;
import io.toro.gloop.service.step.StepUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GloopService extends AbstractGloopService implements Step {

	private List<AbstractGloopStep> steps = new ArrayList<>();

	public GloopService(String name) {
		setName(name);
	}

	public String getType() {
		return "gloop";
	}

	public List<AbstractGloopStep> getSteps() {
		return steps;
	}

	public void addChild(Step step, int index) {
		AbstractGloopStep child = (AbstractGloopStep) step;
		steps.add(index, child);
		child.setParent(this);
	}

	public void removeChild(Step step) {
		steps.remove(step);
		if (((AbstractGloopStep) step).getParent() == this) {
			((AbstractGloopStep) step).setParent(null);
		}
	}

	/* The service from the object under a .gloop file's "gloopService" key. */
	@SuppressWarnings("unchecked")
	static GloopService from(Map<?, ?> map) {
		GloopService service = new GloopService((String) map.get("name"));
		service.setComments((String) map.get("comments"));
		service.setInput(model("input", map.get("input")));
		service.setOutput(model("output", map.get("output")));
		service.setPaths(strings(map.get("urlPaths")));
		service.setMethods(strings(map.get("httpMethods")));
		service.setBodyParameter((String) map.get("bodyParameter"));
		service.setValidateInput(Boolean.TRUE.equals(map.get("validateInput")));
		service.setValidateOutput(Boolean.TRUE.equals(map.get("validateOutput")));
		if (map.get("steps") != null) {
			for (Object step : (List<?>) map.get("steps")) {
				service.addChild(StepUtils.from((Map<String, ?>) step), service.steps.size());
			}
		}
		return service;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static GloopModel model(String name, Object properties) {
		GloopModel model = new GloopModel(name);
		model.addChildren((Collection<? extends GloopObject>) GloopObjectUtils.from(properties));
		return model;
	}

	private static List<String> strings(Object list) {
		List<String> strings = new ArrayList<>();
		if (list != null) {
			for (Object item : (List<?>) list) {
				strings.add(String.valueOf(item));
			}
		}
		return strings;
	}
}
