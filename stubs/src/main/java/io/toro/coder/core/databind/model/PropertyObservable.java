/*
 * Replacement of the IDE core's PropertyObservable (io.toro.coder.core), written from the
 * plug-in's calls: the base of every observable. It fires property change events, forwards the
 * events of observed child observables, and mirrors changes of an observable list into the model.
 */
package io.toro.coder.core.databind.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;
import org.eclipse.core.databinding.observable.list.ListDiffVisitor;

public abstract class PropertyObservable {
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private final PropertyChangeListener forwarder = this::fire;
	private int eventsOff;
	private boolean readOnly;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		fire(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
	}

	private void fire(PropertyChangeEvent event) {
		if (eventsOff == 0) {
			changeSupport.firePropertyChange(event);
		}
	}

	/* Runs the runnable while this observable fires no events (its own nor forwarded ones). */
	protected void withoutEvents(Runnable runnable) {
		eventsOff++;
		try {
			runnable.run();
		} finally {
			eventsOff--;
		}
	}

	/* Forwards the events of the child to this observable's listeners (the event keeps its source). */
	protected void observeModel(PropertyObservable model) {
		if (model != null) {
			model.addPropertyChangeListener(forwarder);
		}
	}

	protected void unobserveModel(PropertyObservable model) {
		if (model != null) {
			model.removePropertyChangeListener(forwarder);
		}
	}

	/*
	 * Observes every PropertyObservable element of the list, now and as they are added or removed,
	 * and fires an event (no property name, the list as new value) on every change of the list.
	 */
	protected void observe(IObservableList<?> list) {
		list.forEach(this::observeElement);
		list.addListChangeListener(event -> {
			for (ListDiffEntry<?> entry : event.diff.getDifferences()) {
				if (entry.isAddition()) {
					observeElement(entry.getElement());
				} else if (entry.getElement() instanceof PropertyObservable) {
					unobserveModel((PropertyObservable) entry.getElement());
				}
			}
			fire(new PropertyChangeEvent(this, null, null, list));
		});
	}

	private void observeElement(Object element) {
		if (element instanceof PropertyObservable) {
			observeModel((PropertyObservable) element);
		}
	}

	/*
	 * From now on, mirrors each element added to the list as adder(toModel(element), index) and each
	 * removed one as remover(toModel(element)). Elements already in the list are left alone.
	 */
	protected <T, R> void bindList(IObservableList<T> list, BiConsumer<R, Integer> adder, Consumer<R> remover,
			Function<? super T, ? extends R> toModel) {
		list.addListChangeListener(event -> event.diff.accept(new ListDiffVisitor<T>() {
			@Override
			public void handleAdd(int index, T element) {
				adder.accept(toModel.apply(element), index);
			}

			@Override
			public void handleRemove(int index, T element) {
				remover.accept(toModel.apply(element));
			}
		}));
	}

	/* The same into a plain list: toModel(element) is inserted at, or removed from, the list's index. */
	protected <T, R> void bindList(IObservableList<T> list, List<R> target, Function<? super T, ? extends R> toModel) {
		list.addListChangeListener(event -> event.diff.accept(new ListDiffVisitor<T>() {
			@Override
			public void handleAdd(int index, T element) {
				target.add(index, toModel.apply(element));
			}

			@Override
			public void handleRemove(int index, T element) {
				target.remove(index);
			}
		}));
	}

	public String getPath() {
		return getPath(true);
	}

	public abstract String getPath(boolean includeRoot);

	public abstract Object getPropertyValue(String propertyName);

	public abstract boolean setPropertyValue(String propertyName, Object value);

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
