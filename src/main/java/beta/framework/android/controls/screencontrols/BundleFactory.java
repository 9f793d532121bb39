/*
 * A fluent builder around one Android Bundle: each typed add writes one key with the matching put
 * call and returns the same factory for chaining. build hands out the bundle itself, not a copy.
 * The Object overload picks a typed overload at runtime from the value's class, sends arrays to
 * addArray by component type, and throws WrongClassTypeException for types it cannot place.
 * Several put calls need newer API levels, which only the Object path checks.
 */
package beta.framework.android.controls.screencontrols;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import beta.framework.android.exceptions.bundlefactory.WrongClassTypeException;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleFactory {

 /**
  * Created once in the constructor and never replaced, so every add and build works on the same
  * instance.
  */
 private Bundle args;

 public BundleFactory() {
  this.args = new Bundle();
 }

 /**
  * Returns the live bundle; an add made after build also changes the bundle that was already
  * returned.
  */
 public Bundle build() {
  return args;
 }

    public BundleFactory add(String key, String str) {
        args.putString(key, str);
        return this;
    }

    public BundleFactory add(String key, Parcelable parcelable) {
        args.putParcelable(key, parcelable);
        return this;
    }

    public BundleFactory add(String key, Serializable serializable) {
        args.putSerializable(key, serializable);
        return this;
    }

    public BundleFactory add(String key, boolean value) {
        args.putBoolean(key, value);
        return this;
    }

    /**
     * Primitive long and float, so such values are not widened to the double overload. A boxed
     * Long or Float goes through the Serializable overload and reads back the same.
     */
    public BundleFactory add(String key, long longValue) {
        args.putLong(key, longValue);
        return this;
    }

    public BundleFactory add(String key, Parcelable[] value) {
        args.putParcelableArray(key, value);
        return this;
    }

    public BundleFactory add(String key, byte[] value) {
        args.putByteArray(key, value);
        return this;
    }

    public BundleFactory add(String key, char value) {
        args.putChar(key, value);
        return this;
    }

    public BundleFactory add(String key, char[] value) {
        args.putCharArray(key, value);
        return this;
    }

    public BundleFactory add(String key, CharSequence value) {
        args.putCharSequence(key, value);
        return this;
    }

    public BundleFactory add(String key, CharSequence[] value) {
        args.putCharSequenceArray(key, value);
        return this;
    }

    public BundleFactory add(String key, float value) {
        args.putFloat(key, value);
        return this;
    }

    public BundleFactory add(String key, float[] value) {
        args.putFloatArray(key, value);
        return this;
    }

    /**
     * These are named methods rather than add overloads because ArrayList generics are erased, so
     * the four list types could not be told apart as overloads.
     */
    public BundleFactory addParcelableArrayList(String key, ArrayList<? extends Parcelable> list) {
        args.putParcelableArrayList(key, list);
        return this;
    }

    public BundleFactory addIntegerArrayList(String key, ArrayList<Integer> list) {
        args.putIntegerArrayList(key, list);
        return this;
    }

    public BundleFactory addCharSequenceArrayList(String key, ArrayList<CharSequence> list) {
        args.putCharSequenceArrayList(key, list);
        return this;
    }

    public BundleFactory addStringArrayList(String key, ArrayList<String> list) {
        args.putStringArrayList(key, list);
        return this;
    }

    public BundleFactory add(String key, short value) {
        args.putShort(key, value);
        return this;
    }

    public BundleFactory add(String key, short[] value) {
        args.putShortArray(key, value);
        return this;
    }

    /**
     * Callers must be on API 21 or above, where putSize and putSizeF exist.
     */
    public BundleFactory add(String key, Size value) {
        args.putSize(key, value);
        return this;
    }

    public BundleFactory add(String key, SizeF value) {
        args.putSizeF(key, value);
        return this;
     }

    public BundleFactory add(String key, SparseArray<? extends Parcelable> value) {
        args.putSparseParcelableArray(key, value);
        return this;
    }

    public BundleFactory add(String key, boolean[] value) {
        args.putBooleanArray(key, value);
        return this;
    }

    public BundleFactory add(String key, double value) {
        args.putDouble(key, value);
        return this;
    }

    public BundleFactory add(String key, double[] value) {
        args.putDoubleArray(key, value);
        return this;
    }

    public BundleFactory add(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    public BundleFactory add(String key, int[] value) {
        args.putIntArray(key, value);
        return this;
    }

    public BundleFactory add(String key, long[] value) {
        args.putLongArray(key, value);
        return this;
    }

    /**
     * Callers must be on API 18 or above, where putBinder exists.
     */
    public BundleFactory add(String key, IBinder value) {
        args.putBinder(key, value);
        return this;
    }

    public BundleFactory add(String key, Bundle value) {
        args.putBundle(key, value);
        return this;
    }

    /**
     * Merges every entry of the given bundle into this one; when a key is already present, the
     * incoming value replaces it.
     */
    public BundleFactory add(PersistableBundle persistableBundle) {
        args.putAll(persistableBundle);
        return this;
    }

    /**
     * Merges every entry of another bundle; when a key clashes, the incoming value wins.
     */
    public BundleFactory add(Bundle bundle) {
        args.putAll(bundle);
        return this;
    }

    /**
     * Checks the runtime class in a fixed order (array, ArrayList, Parcelable, SparseArray,
     * Serializable, CharSequence, IBinder, then Size and SizeF on API 21 or above), and the first
     * match wins. For example, a String matches Serializable before CharSequence and is stored
     * with putSerializable; getString still reads it, since it casts the stored object. Unlike the
     * typed overloads, this one returns void, so it cannot be chained. A null obj fails at
     * getClass with a NullPointerException.
     */
    public void add(String key, Object obj) throws WrongClassTypeException {
        Class<? extends Object> type = obj.getClass();

        if(type.isArray()) {
            addArray(key, obj);
        } else if(ArrayList.class.isAssignableFrom(type)) {
            add(key, (Serializable) obj);
        } else if(Parcelable.class.isAssignableFrom(type)) {
            add(key, (Parcelable) obj);
        } else if(SparseArray.class.isAssignableFrom(type)) {
            // Any exception raised while storing the sparse array is rethrown as
            // WrongClassTypeException with the value's simple class name.
            try {
                add(key, (SparseArray) obj);
            } catch (Exception e) {
                throw new WrongClassTypeException(obj.getClass().getSimpleName());
            }
        } else if(Serializable.class.isAssignableFrom(type)) {
            add(key, (Serializable) obj);
        } else if(CharSequence.class.isAssignableFrom(type)) {
            add(key, (CharSequence) obj);
        } else if(IBinder.class.isAssignableFrom(type)) {
            // Below API 18 an IBinder is neither stored nor rejected; the call simply returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                add(key, (IBinder) obj);
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Reached only by types that no earlier check matched; on API 21 or above only Size
            // and SizeF are accepted, and below API 21 every such type is rejected.
            if(Size.class.isAssignableFrom(type)) {
                add(key, (Size) obj);
            } else if(SizeF.class.isAssignableFrom(type)) {
                try {
                    add(key, (SizeF) obj);
                } catch (Exception e) {
                    throw new WrongClassTypeException(obj.getClass().getSimpleName());
                }
            } else {
                throw new WrongClassTypeException(obj.getClass().getSimpleName());
            }
        } else {
            throw new WrongClassTypeException(obj.getClass().getSimpleName());
        }
    }

    /**
     * Routes an array by its component type. A primitive array such as int[] is Serializable and
     * is stored with putSerializable, not putIntArray; getIntArray can still read it, since it
     * casts the stored object.
     */
    private void addArray(String key, Object obj) throws WrongClassTypeException {
        Class<?> type = obj.getClass().getComponentType();

        if(type.isPrimitive()) {
            add(key, (Serializable) obj);
            return;
        } else if(Serializable.class.isAssignableFrom(type)) {
            add(key, (Serializable[]) obj);
            return;
        } else if(Parcelable.class.isAssignableFrom(type)) {
            add(key, (Parcelable[]) obj);
            return;
        }

        // Reached only by element types that are CharSequence but neither Serializable nor
        // Parcelable, for example a declared CharSequence[].
        if(CharSequence.class.isAssignableFrom(type)) {
            add(key, (CharSequence[]) obj);
            return;
        }

        // For example, an Object[] ends here, because Object is none of the types checked above.
        throw new WrongClassTypeException(obj.getClass().getSimpleName());

    }
}
