/* Replacement of the Gloop runtime's GloopModel (a property holding child properties, optionally a reference to a named model), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import io.toro.gloop.Gloop;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.GloopObjectUtils;
import io.toro.gloop.resolver.GloopResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.gson.Gson;

public class GloopModel extends GloopObject<GloopModel> {

	private static final String OBJECT_SUFFIX = "$Gloop";

	private List<GloopObject<?>> children = new ArrayList<>();
	private String reference;
	private GloopModel referenceModel;
	private List<GloopObject<?>> referenceProperties = new ArrayList<>();
	private boolean allowExtraProperties;
	private String inputType;

	public GloopModel(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "model";
	}

	@Override
	public Class<GloopModel> getTypeClass() {
		return GloopModel.class;
	}

	public void addChild(GloopObject<?> child) {
		addChild(child, children.size());
	}

	public void addChild(GloopObject<?> child, int index) {
		children.add(index, child);
		child.setParent(this);
	}

	@SuppressWarnings("rawtypes")
	public void addChildren(Collection<? extends GloopObject> objects) {
		for (Object child : objects.toArray()) {
			addChild((GloopObject<?>) child);
		}
	}

	public void removeChild(GloopObject<?> child) {
		children.removeIf(c -> c == child);
	}

	// The reference model's properties first, then the model's own ones; a copy of the list.
	public List<GloopObject<?>> getGloopProperties() {
		return getGloopProperties(true);
	}

	public List<GloopObject<?>> getGloopProperties(boolean includeReference) {
		List<GloopObject<?>> all = new ArrayList<>();
		if (includeReference) {
			all.addAll(referenceProperties);
		}
		all.addAll(children);
		return all;
	}

	public List<GloopObject<?>> getReferenceProperties() {
		return new ArrayList<>(referenceProperties);
	}

	public boolean hasProperty(String name) {
		return find(name) != null;
	}

	// get("x") is the value of property x; get("x$Gloop") is property x itself.
	public Object get(String name) {
		if (name != null && name.endsWith(OBJECT_SUFFIX)) {
			return find(name.substring(0, name.length() - OBJECT_SUFFIX.length()));
		}
		GloopObject<?> child = find(name);
		return child == null ? null : child.getValue();
	}

	private GloopObject<?> find(String name) {
		for (GloopObject<?> child : getGloopProperties()) {
			if (Objects.equals(child.getName(), name)) {
				return child;
			}
		}
		return null;
	}

	public boolean getAllowExtraProperties() {
		return allowExtraProperties;
	}

	public void setAllowExtraProperties(boolean allowExtraProperties) {
		this.allowExtraProperties = allowExtraProperties;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getReference() {
		return reference;
	}

	public boolean isReference() {
		return reference != null && !reference.isEmpty();
	}

	// A new reference name drops the model loaded for the old one.
	public void setReference(String reference) {
		if (!Objects.equals(this.reference, reference)) {
			this.reference = reference;
			setReferenceModel(null);
		}
	}

	public GloopModel getReferenceModel() {
		return referenceModel;
	}

	public boolean isReferenceModelLoaded() {
		return referenceModel != null;
	}

	// The reference properties are copies of the referenced model's properties, parented here.
	public void setReferenceModel(GloopModel referenceModel) {
		this.referenceModel = referenceModel;
		referenceProperties = new ArrayList<>();
		if (referenceModel != null) {
			for (GloopObject<?> property : referenceModel.getGloopProperties()) {
				GloopObject<?> copy = property.clone();
				copy.setParent(this);
				referenceProperties.add(copy);
			}
		}
	}

	// Loads the referenced model through the resolver (Gloop's when null); nothing happens without a reference or when it is not found.
	public void resolveModel(GloopResolver resolver) {
		GloopResolver r = resolver != null ? resolver : Gloop.getResolver();
		if (!isReference() || r == null) {
			return;
		}
		try {
			GloopModel model = r.resolveModel(reference);
			if (model != null) {
				setReferenceModel(model);
			}
		} catch (GloopException e) {
			throw new IllegalStateException("Failed to resolve model '" + reference + "'", e);
		}
	}

	// A model's value is the model itself (its children hold the values); an array's value is a list
	// of models. Setting another model or a map copies the children's values by name.
	@Override
	public void setValue(Object value) {
		if (isArray() || value == null || value instanceof List) {
			super.setValue(value);
			return;
		}
		if (value instanceof GloopModel && value != this) {
			for (GloopObject<?> child : getGloopProperties()) {
				GloopObject<?> source = ((GloopModel) value).find(child.getName());
				if (source != null) {
					child.setValue(source.getValue());
				}
			}
		} else if (value instanceof Map) {
			for (GloopObject<?> child : getGloopProperties()) {
				if (((Map<?, ?>) value).containsKey(child.getName())) {
					child.setValue(((Map<?, ?>) value).get(child.getName()));
				}
			}
		}
		super.setValue(this);
	}

	// An array item given as a map becomes a single-valued copy of this model holding those values;
	// an item that belongs to another model is copied, so two arrays never share one.
	@Override
	public GloopModel convert(Object value) {
		if (value instanceof GloopModel) {
			GloopModel model = (GloopModel) value;
			if (model != this && model.getParent() != null && model.getParent() != this) {
				model = model.clone();
				model.setParent(this);
			}
			return model;
		}
		if (value instanceof Map) {
			GloopModel item = clone();
			item.setArray(false);
			item.setParent(this);
			item.setValue(value);
			return item;
		}
		throw new IllegalArgumentException("not a model: " + value);
	}

	@Override
	public long size() {
		return isArray() ? super.size() : children.size() + referenceProperties.size();
	}

	// A deep copy: children (and the loaded reference's properties) are cloned and parented to the copy.
	@Override
	public GloopModel clone() {
		GloopModel copy = (GloopModel) super.clone();
		if (copy.getRawValue() == this) {
			copy.setValue(copy);
		}
		copy.children = new ArrayList<>();
		for (GloopObject<?> child : children) {
			copy.addChild(child.clone());
		}
		copy.referenceProperties = new ArrayList<>();
		for (GloopObject<?> property : referenceProperties) {
			GloopObject<?> c = property.clone();
			c.setParent(copy);
			copy.referenceProperties.add(c);
		}
		return copy;
	}

	public GloopModel cloneWithReference() {
		return clone();
	}

	// Reads a .model file: {"model": {...a property of type model...}}.
	public static GloopModel unmarshall(InputStream in) throws IOException {
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Map<?, ?> map = new Gson().fromJson(reader, Map.class);
			Object model = map == null ? null : map.get("model");
			if (!(model instanceof Map)) {
				throw new IOException("not a model file: no \"model\" object");
			}
			return (GloopModel) GloopObjectUtils.fromMap((Map<?, ?>) model, "model");
		}
	}
}
