/*
 * Drains a sequence into a list whose type depends on how many elements it has.
 */
package app.util.sequence;

import app.util.ListUtils;

import collections.EmptyList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SequenceUtils extends BaseSequence {

	/**
	 * Zero elements return the shared EmptyList.INSTANCE, one returns ListUtils.singletonList, and
	 * two or more return a new ArrayList; three elements, for example, fill the ArrayList in
	 * iteration order.
	 */
	public static List toList(ItemSequence sequence) {
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = iterator.next();
        if (!iterator.hasNext()) {
            return ListUtils.singletonList(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        return arrayList;
    }
}
