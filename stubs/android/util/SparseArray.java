package android.util;

import java.util.HashMap;

/**
 * Stand-in for Android's android.util.SparseArray on the desktop: maps ints to values.
 */
public class SparseArray<E> {

    private final HashMap<Integer, E> mValues = new HashMap<>();

    public void put(int key, E value) {
        mValues.put(key, value);
    }

    public E get(int key) {
        return mValues.get(key);
    }
}
