package com.ef.efekta.services.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 *
 * Similar to java.util.concurrent.LinkedBlockingQueue, but this class doesn't consume
 * any objects put into it, it just limits the number of objects stored within
 * a synchronized list: add() blocks while the list is full, remove() frees a place again.
 *
 * The remove() method returns not boolean but the removed object.
 *
 *  */

public class BlockingList<T> {
  /**
   * Holds the items; the semaphore limits how many can be held at once.
   */
  private final List<T> items = Collections.synchronizedList(new ArrayList<T>());
  private final Semaphore semaphore;

  public BlockingList(final int concurrencyLevel) {
    // concurrencyLevel is the maximum number of items held at the same time.
    semaphore = new Semaphore(concurrencyLevel);
  }



  /**
   * @return <code>true</code> if the object is added
   */
  public boolean add(final T o) throws InterruptedException {
      // Blocks until a slot is free. The permit is given back if the add does not succeed or
      // throws.
      semaphore.acquire();
      boolean added = false;
      try {
        added = items.add(o);
        return added;
      } finally {
        if (!added) {
          semaphore.release();
        }
      }
  }


  /**
   * Asserts that release is done only if remove is actually done.
   * @param i the index
   * @return if an element was successfully removed, the element, otherwise null
   */
  public T remove(final int i) {
      // Throws IndexOutOfBoundsException for a bad index. A stored null is removed without
      // returning its permit.
      final T item = items.remove(i);
      if (item != null) {
        semaphore.release();
      }
      return item;
  }


  public T get(final int i) {
    return items.get(i);
  }


  public int indexOf(final T item) {
    return items.indexOf(item);
  }


  public boolean contains(final T item) {
    return items.contains(item);
  }

  public void addAt(final int index, final T o) throws InterruptedException {
	  // Takes a permit as add does, since remove gives one back for every item.
	  semaphore.acquire();
	  try {
		  items.add(index, o);
	  } catch (IndexOutOfBoundsException e) {
		  semaphore.release();
		  throw e;
	  }
  }


  public T removeIfPresent(final T item) {
    T retval = null;
    // Holding the list's lock makes the check and the remove one step for other synchronized
    // calls.
    synchronized (items) {
      if (contains(item)) {
        retval = remove(indexOf(item));
      }
    }
    return retval;
  }

  
  public boolean putIfAbsent(final T item) throws InterruptedException {
    boolean retval = false;
    synchronized (items) {
      // Only adds when a permit can be taken at once, so nothing blocks inside this lock;
      // otherwise it returns false.
      if (!contains(item) && semaphore.tryAcquire()) {
        retval = items.add(item);
      }
    }
    return retval;
  }

}
