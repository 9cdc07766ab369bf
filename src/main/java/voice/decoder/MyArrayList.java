/*
 * An ArrayList with first, last and a pollFirst that returns null when empty; first and last throw
 * on an empty list.
 */
package voice.decoder;

import java.util.ArrayList;

class MyArrayList<E> extends ArrayList<E> {
    MyArrayList() {
    }

    MyArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    E first() {
        return get(0);
    }

    E last() {
        return get(size() - 1);
    }

    E pollFirst() {
        return isEmpty() ? null : remove(0);
    }
}
