/*
 * Keeps an ordered list of service descriptors with no duplicates, backed by a synchronized list.
 * The first element is the next item to handle. getNext only peeks, so callers must remove an item
 * themselves to move on to the next one.
 */
package com.galvator.boha.usbprinterlib.wireless.managers.helpers;

import com.galvator.boha.usbprinterlib.wireless.managers.NetServiceDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetServiceQueue {
    final List<NetServiceDescriptor> array;

    public NetServiceQueue() {
        this.array = Collections.synchronizedList(new ArrayList<>(8));
    }

    public boolean add(NetServiceDescriptor element) {
        if (null == element) return false;
        // contains and add run under one lock, so two threads adding equal descriptors cannot both
        // insert. Equality comes from NetServiceDescriptor's equals.
        synchronized (this.array) {
            if (!this.array.contains(element)) {
                return this.array.add(element);
            }
        }
        // Reached when the element is already present, so duplicates report false just like null.
        return false;
    }

    public boolean remove(NetServiceDescriptor item) {
        if (null == item) return false;
        return this.array.remove(item);
    }

    public NetServiceDescriptor getNext() {
        // Returns the head without removing it, and null when the list is empty.
        return this.array.isEmpty() ? null : this.array.get(0);
    }

    public boolean isResolving() {
        // Iterating a synchronized list is not itself locked, so it is done holding the list's lock.
        synchronized (this.array) {
            for (NetServiceDescriptor item : this.array) {
                if (item.getIsResolving()) return true;
            }
        }
        return false;
    }

    public void clear() {
        this.array.clear();
    }
}
