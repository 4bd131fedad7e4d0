/*
 * Keeps a circular doubly linked list around a sentinel header, taking node entries from a
 * per-list object pool and returning them on removal. add inserts before the header, at the tail.
 * removeFirst and poll take header.next, the head, so elements come out in insertion order. Every
 * link change updates size and modCount.
 */
package com.telvorix.androidgamesdk;

import com.telvorix.androidgamesdk.util.objectpool.ObjectPool;
import com.telvorix.androidgamesdk.util.objectpool.PoolObject;
import com.telvorix.androidgamesdk.util.objectpool.PoolObjectFactory;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class PooledLinkedList<E> extends AbstractSequentialList<E> implements Serializable {

	private static class Entry<E> implements PoolObject, Serializable {
		E value;
		Entry<E> next;
		Entry<E> prev;

		Entry(E element, Entry<E> next, Entry<E> previous) {
			this.value = element;
			this.next = next;
			this.prev = previous;
		}

		@Override
		public void onRelease() {
		}

		@Override
		public void onObtain() {
		}
	}

	private static class EntryPoolFactory<E> implements PoolObjectFactory, Serializable {

		@Override
		public PoolObject createPoolObject() {
			return new Entry<E>(null, null, null);
		}

	}

	/**
	 * The sentinel's value stays null, and in an empty list both its links point to itself, so no
	 * end needs a null check.
	 */
	private final Entry<E> header = new Entry<E>(null, null, null);

	private int size = 0;

	// Pool of Entry Objects
	private final ObjectPool entryPool = new ObjectPool(new EntryPoolFactory<E>(), 200);

	public PooledLinkedList() {
		// The header entry points to itself
		header.prev = header.next = header;
	}

	public E removeFirst() {
		return unlink(header.next);
	}

	@Override
	public boolean add(E object) {
		insertBefore(object, header);
		return true;
	}

	@Override
	public void clear() {
		Entry<E> entry = header.next;
		while (entry != header) {
			Entry<E> next = entry.next;
			entry.prev = null;
			entry.next = null;
			entry.value = null;
			entry = next;
		}
		header.prev = header.next = header;
		size = 0;
		modCount++;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.AbstractSequentialList#listIterator(int)
	 */
	@Override
	public ListIterator<E> listIterator(int location) {
		throw new UnsupportedOperationException("Not Implemented!");
	}

	public E poll() {
		if (size == 0) {
			return null;
		}
		// On an empty list removeFirst would pass the header to unlink and throw, so poll returns
		// null instead.
		return removeFirst();
	}

	@Override
	public boolean remove(Object object) {
		if (object == null) {
			for (Entry<E> entry = header.next; entry != header; entry = entry.next) {
				if (entry.value == null) {
					unlink(entry);
					return true;
				}
			}
		} else {
			for (Entry<E> entry = header.next; entry != header; entry = entry.next) {
				if (object.equals(entry.value)) {
					unlink(entry);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int size() {
		return size;
	}

	private E unlink(Entry<E> entry) {
		if (entry == header) {
			throw new NoSuchElementException();
		}
		// Links and value are cleared before release, so a pooled entry keeps no reference to
		// nodes or elements.
		E result = entry.value;
		entry.prev.next = entry.next;
		entry.next.prev = entry.prev;
		entry.prev = entry.next = null; // Help the GC
		entry.value = null;
		size--;
		modCount++;
		entryPool.release(entry);
		return result;
	}

	private Entry<E> insertBefore(E e, Entry<E> entry) {
		Entry<E> newEntry = obtainEntry(e, entry, entry.prev);
		// obtainEntry has already pointed the new entry at its neighbours; these lines point the
		// neighbours back. On an empty list, header.next and header.prev both become the new
		// entry.
		newEntry.prev.next = newEntry;
		newEntry.next.prev = newEntry;
		size++;
		modCount++;
		return newEntry;
	}

	private Entry<E> obtainEntry(E value, Entry<E> next, Entry<E> prev){
		@SuppressWarnings("unchecked")
		final Entry<E> entry = (Entry<E>) entryPool.obtain();
		entry.value = value;
		entry.next = next;
		entry.prev = prev;
		return entry;
	}

}
