/*
 * Wraps an ArrayList as a List whose element count is mirrored in the AtomicInteger this class
 * extends. Each call that can change the length delegates first and then writes the mirror with
 * lazySet(items.size()). size and isEmpty read only the mirror, while other queries go straight to
 * the ArrayList. Iterators and subList views are wrapped so that structural changes made through
 * them refresh the mirror too. Only the count is atomic; the ArrayList itself is not synchronized.
 */
package net.pelvevik.androidcolocator.queue;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public final class AtomicSizedList<T> extends AtomicInteger implements List<T>, RandomAccess {
    /**
     * Needed because AtomicInteger is Serializable; the ArrayList field is serialized along with
     * the count.
     */
    private static final long serialVersionUID = 3972397474470203923L;

    final ArrayList<T> items;

    public AtomicSizedList() {
        items = new ArrayList<>();
    }

    @Override
    public boolean add(T t) {
        boolean b = items.add(t);
        // The count is recomputed from the list rather than incremented, so the mirror matches the
        // list after every call, including an addAll that adds nothing.
        lazySet(items.size());
        return b;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        boolean b = items.addAll(collection);
        lazySet(items.size());
        return b;
    }

    @Override
    public void clear() {
        items.clear();
        lazySet(0);
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashing use the element list instead of the identity-based versions
        // AtomicInteger inherits from Object, so this list equals any List holding the same
        // elements in the same order.
        if (o instanceof AtomicSizedList) {
            return items.equals(((AtomicSizedList<?>)o).items);
        }
        return items.equals(o);
    }

    @Override
    public T get(int i) {
        return items.get(i);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        // lazySet is an ordered but not immediately fenced write, so a thread other than the
        // writer may briefly still see the previous count.
        return get() == 0;
    }

    @Override
    public Iterator<T> iterator() {
        // Even the plain iterator is a counted ListIterator, so Iterator.remove keeps the mirror
        // in step.
        return counted(items.listIterator());
    }

    @Override
    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {
        return counted(items.listIterator());
    }

    @Override
    public boolean remove(Object o) {
        boolean b = items.remove(o);
        lazySet(items.size());
        return b;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean b = items.removeAll(collection);
        lazySet(items.size());
        return b;
    }

    @Override
    public boolean removeIf(Predicate<? super T> filter) {
        boolean b = items.removeIf(filter);
        lazySet(items.size());
        return b;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean b = items.retainAll(collection);
        lazySet(items.size());
        return b;
    }

    @Override
    public T set(int i, T t) {
        // Replacing an element leaves the length unchanged, so the mirror is not touched.
        return items.set(i, t);
    }

    @Override
    public int size() {
        return get();
    }

    @Override
    public List<T> subList(int i, int i1) {
        // add and remove on the view refresh the mirror from the parent's full size. For example,
        // removing one element through a view of indexes 2 to 5 of an 8-element list sets the
        // count to 7.
        final List<T> view = items.subList(i, i1);
        return new AbstractList<T>() {
            @Override public T get(int index) { return view.get(index); }
            @Override public int size() { return view.size(); }
            @Override public T set(int index, T t) { return view.set(index, t); }
            @Override public void add(int index, T t) { view.add(index, t); lazySet(items.size()); }
            @Override public T remove(int index) { T t = view.remove(index); lazySet(items.size()); return t; }
        };
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public String toString() {
        return items.toString();
    }

    @Override
    public ListIterator<T> listIterator(int i) {
        return counted(items.listIterator(i));
    }

    @Override
    public <E> E[] toArray(E[] a) {
        return items.toArray(a);
    }

    @Override
    public void add(int index, T element) {
        items.add(index, element);
        lazySet(items.size());
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        boolean b = items.addAll(index, c);
        lazySet(items.size());
        return b;
    }

    @Override
    public T remove(int index) {
        T t = items.remove(index);
        lazySet(items.size());
        return t;
    }

    /**
     * Forwards each call to the wrapped iterator; only remove and add can change the length, so
     * only they rewrite the count afterwards.
     */
    private ListIterator<T> counted(final ListIterator<T> it) {
        return new ListIterator<T>() {
            @Override public boolean hasNext() { return it.hasNext(); }
            @Override public T next() { return it.next(); }
            @Override public boolean hasPrevious() { return it.hasPrevious(); }
            @Override public T previous() { return it.previous(); }
            @Override public int nextIndex() { return it.nextIndex(); }
            @Override public int previousIndex() { return it.previousIndex(); }
            @Override public void remove() { it.remove(); lazySet(items.size()); }
            @Override public void set(T t) { it.set(t); }
            @Override public void add(T t) { it.add(t); lazySet(items.size()); }
        };
    }

}
