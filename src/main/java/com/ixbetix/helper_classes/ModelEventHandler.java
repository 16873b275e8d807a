package com.ixbetix.helper_classes;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * A static registry from string keys to weakly held listeners. No synchronization is done, so
 * registering and triggering are expected on one thread.
 */
public class ModelEventHandler {
	// listener for model events
	public static interface ModelEventListener<T> extends Serializable {
		public void modelEventOccurred(T input);
	}

	/**
	 * Created lazily. Keys are removed once their list becomes empty.
	 */
	private static HashMap<String, List<WeakReference<ModelEventListener>>> sListeners;

	private static HashMap<String, List<WeakReference<ModelEventListener>>> getListeners(){
		if (sListeners == null) {
			sListeners = new HashMap<>();
		}

		return sListeners;
	}

	// listeners are held by weak reference
	public static void registerForCustomEvent(String key, ModelEventListener listener) {
		if (!getListeners().containsKey(key)) {
			getListeners().put(key, new ArrayList<WeakReference<ModelEventListener>>());
		}

		getListeners().get(key).add(new WeakReference<ModelEventListener>(listener));
	}

	private static String generateStandardEventKey(Class class_, int eventNumber) {
		// For example, ETMFoodObject with event number 2 gives "ETMFoodObject_2". Only the simple
		// name is used, so same-named classes in different packages share keys.
		return class_.getSimpleName() + "_" + Integer.toString(eventNumber);
	}

	// register for an event of the given class and event number
	public static void registerForEvent(Class class_, int eventNumber, ModelEventListener listener) {
		registerForCustomEvent(generateStandardEventKey(class_, eventNumber), listener);
	}

	/**
	 * Input is passed to every live listener as is, including null. Listeners must not register or
	 * unregister on the same key while being called, because the list is being iterated.
	 */
	public static void triggerCustomEvent(String eventKey, Object input) {
		List<WeakReference<ModelEventListener>> listeners = getListeners().get(eventKey);

		if (listeners != null) {
			ListIterator<WeakReference<ModelEventListener>> iterator = listeners.listIterator();

			// execute listeners and remove if the instance is null
			while (iterator.hasNext()) {
				WeakReference<ModelEventListener> listenerRef = iterator.next();
				ModelEventListener listener = listenerRef.get();

				if (listener != null) {
					listener.modelEventOccurred(input);
				} else {
					iterator.remove();
				}
			}

			// remove empty listener ref lists
			if (listeners.size() == 0) {
				getListeners().remove(eventKey);
			}
		}
	}

	public static void triggerEvent(Class class_, int eventNumber, Object input) {
		triggerCustomEvent(generateStandardEventKey(class_, eventNumber), input);
	}

	// removes the given listener along with any cleared references
	public static void unregisterForCustomEvent(String eventKey, ModelEventListener listener) {
		List<WeakReference<ModelEventListener>> listeners = getListeners().get(eventKey);

		if (listeners != null) {
			ListIterator<WeakReference<ModelEventListener>> iterator = listeners.listIterator();

			// remove the listener and any cleared references
			while (iterator.hasNext()) {
				WeakReference<ModelEventListener> listenerRef = iterator.next();
				ModelEventListener checkListener = listenerRef.get();

				// Matching is by identity, so every entry for this instance is removed.
				if (checkListener == null || checkListener == listener) {
					iterator.remove();
				}
			}

			// remove empty listener ref lists
			if (listeners.size() == 0) {
				getListeners().remove(eventKey);
			}
		}
	}
}
