package com.melriro.globaltrackingalgorithm.activity;

import java.util.ArrayList;

/**
 * Keeps the newest values up to a fixed capacity; adding to a full window drops the oldest value.
 * Index 0 is the oldest value kept.
 */
public class SlidingWindow<T> {

	private final int capacity;
	private final ArrayList<T> values;

	public SlidingWindow(int capacity) {
		this.capacity = capacity;
		this.values = new ArrayList<>(capacity);
	}

	public synchronized void add(T value) {
		if (capacity <= 0) {
			return;
		}
		if (values.size() >= capacity) {
			values.remove(0);
		}
		values.add(value);
	}

	public synchronized T get(int index) {
		return values.get(index);
	}

	public synchronized int size() {
		return values.size();
	}

	public synchronized void clear() {
		values.clear();
	}
}
