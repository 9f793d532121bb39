/*
 * Lets an enum act as a navigation key. The constant's own field is found by name through
 * reflection, and its ScreenHolder and BundleArgs annotations supply the screen class, the
 * back-stack flags and the argument keys and types. getScreen builds a fresh instance of the
 * declared class, and createBundleArgs type-checks arguments before passing them to a
 * BundleFactory. requestCode hands out numbers from one shared counter and records each in two
 * static maps, so a code can be turned back into its constant name.
 */
package beta.framework.android.controls.screencontrols;

import android.os.Bundle;
import android.util.SparseArray;

import beta.framework.android.exceptions.bundlefactory.ArgumentClassMissmatchInstanceException;
import beta.framework.android.exceptions.screenI.NoScreenDefaultPublicConstructorException;
import beta.framework.android.exceptions.screenI.NotDeclaredScreenException;
import beta.framework.android.exceptions.screenI.NotEnumException;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * This interface <b>should be implemented</b> and <b>used</b> by Enum which
 * will be used to navigate between screens
 * <p>
 *
 */
public interface ScreenI {
	/**
	 * Filled lazily by requestCode and shared by every implementing enum, keyed by the constant
	 * name alone.
	 */
	public final static HashMap<String, Integer> requestCodes = new HashMap<String, Integer>();

	// This sparse array is used to get enum name by request code
	public final static SparseArray<String> requestCodesNames = new SparseArray<String>();

	static String getScreenEnumNameByRequestCode(int requestCode) {
		if (requestCodesNames.indexOfKey(requestCode) < 0) {
			return null;
		}
		return requestCodesNames.get(requestCode);
	}

	/**
	 * Creates a new screen instance through getScreen just to read its class name.
	 */
	default String getSreenObjectName() {
		Object object = getScreen();
		if (object == null) {
			return null;
		}
		return object.getClass().getSimpleName();
	}

	/**
	 * Any failure here surfaces as NotDeclaredScreenException: a NotEnumException from
	 * getEnumName, a missing field, or a field without the annotation.
	 */
	default ScreenHolder getScreenHolderAnnotation() throws NotDeclaredScreenException {

		Class<? extends ScreenI> clazz = this.getClass();
		try {
			Field field = clazz.getDeclaredField(getEnumName());
			if (!field.isAnnotationPresent(ScreenHolder.class)) {

				throw new NotDeclaredScreenException();
			}
			return field.getAnnotation(ScreenHolder.class);
		} catch (Exception e) {
			throw new NotDeclaredScreenException();
		}
	}

	/**
	 * Uses the same lookup, but an absent annotation or any failure yields null, which
	 * createBundleArgs treats as having no declared arguments.
	 */
	default public BundleArgs getBundleArgsAnnotation() {
		Class<? extends ScreenI> clazz = this.getClass();
		try {
			Field field = clazz.getDeclaredField(getEnumName());
			if (!field.isAnnotationPresent(BundleArgs.class)) {

				return null;
			}
			return field.getAnnotation(BundleArgs.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each flag accessor repeats the reflective lookup on every call, so an undeclared constant
	 * throws NotDeclaredScreenException here too.
	 */
	default public boolean dontAddToBackstack() {
		return getScreenHolderAnnotation().dontAddToBackstack();
	}

	default public boolean isUnique() {
		return getScreenHolderAnnotation().unique();
	}

	default public boolean shouldCleanBackStack() {
		return getScreenHolderAnnotation().shouldCleanBackStack();
	}

	default public boolean ignoreOverrideScreen() {
		return getScreenHolderAnnotation().ignoreOverrideScreen();
	}

	/**
	 * A missing or non-public no-argument constructor becomes
	 * NoScreenDefaultPublicConstructorException; other failures, such as an abstract class or a
	 * throwing constructor, return null.
	 */
	default public Object getScreen() throws NoScreenDefaultPublicConstructorException {

		Class<?> clazz = getScreenHolderAnnotation().value();

		try {
			return clazz.getConstructor().newInstance();
		} catch (NoSuchMethodException e) {
			throw new NoScreenDefaultPublicConstructorException();
		} catch (SecurityException e) {
			throw new NoScreenDefaultPublicConstructorException();
		} catch (Exception e) {

			return null;
		}

	}

	default public int requestCode() {

		String enumName = getEnumName();
		if (enumName == null) {
			return 0;
		}
		if (requestCodes.containsKey(enumName)) {
			return requestCodes.get(enumName);
		}

		// Pre-increment from 1000: the first new constant gets 1001 and the next 1002, while a
		// repeat call returns the stored code; both maps are updated so lookups work in either
		// direction.
		int currentValue = ++RequestCodeCounter.requestCodeCount;
		requestCodes.put(enumName, currentValue);
		requestCodesNames.put(currentValue, enumName);
		return currentValue;
	}

	default public boolean isSimpleActivity() {
		return !shouldCleanBackStack();
	}

	default public boolean alwaysStartForResult() {
		return getScreenHolderAnnotation().alwaysStartForResult();
	}

	/**
	 * Used for convert ScreenI to enum String
	 *
	 * @return String with MAIN by example if inherit by enum <code>MAIN</code>
	 */
	default public String getEnumName() throws NotEnumException {

		if (!(this instanceof Enum<?>)) {
			throw new NotEnumException();
		}
		return ((Enum<?>) this).name();
	}

	/**
	 *
	 * This method creates BundleArgs based on BundleArgs annotation for screen
	 *
	 * @throws ArgumentClassMissmatchInstanceException
	 *             when passing argument with different type than default
	 */
	default public Bundle createBundleArgs(Object... objects) {
		if (objects == null || objects.length == 0) {
			return null;
		}

		BundleArgs bundleArgs = getBundleArgsAnnotation();
		if (bundleArgs == null) {
			return null;
		}
		String[] keys = bundleArgs.keys();
		Class<?>[] types = bundleArgs.types();
		BundleFactory factory = new BundleFactory();

		// Pairs keys, types and arguments by index up to the shortest array, so two keys with
		// three arguments drop the third.
		for (int i = 0, maxi = Math.min(Math.min(keys.length, types.length), objects.length); i < maxi; i++) {
			String key = keys[i];
			Class<?> type = types[i];
			Object value = objects[i];
			// A null argument leaves its key out instead of failing the type check.
			if (value == null) {
				continue;
			}
			// Boxed numbers and booleans are accepted for primitive types
			if (type.isAssignableFrom(value.getClass())
					|| (type.isPrimitive() && (Number.class.isAssignableFrom(value.getClass())
							|| Boolean.class.isAssignableFrom(value.getClass())))) {
				// For example, type int.class with an Integer 5 passes via the Number test, as
				// would a Long or a Double.
				factory.add(key, value);
			} else {
				throw new ArgumentClassMissmatchInstanceException(value.getClass().getSimpleName(),
						type.getSimpleName());
			}
		}

		return factory.build();
	}

	/**
	 * Interface fields are implicitly final, so the mutable counter lives in this implicitly
	 * static nested class.
	 */
	class RequestCodeCounter {
		public static int requestCodeCount = 1000;
	}
}
