/*
 * FIFO queue backed by an ArrayList, with an optional capacity: when the queue is full, enqueue
 * drops the oldest element to make room, and a capacity of 0 means unbounded. front and back peek
 * without removing, and they and dequeue return null on an empty queue. toJSON and toString render
 * the elements via toString in queue order.
 */
package com.zalvovan.columbus.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CCQueue<T> {
    int capacity;
    List<T> storage;
    public CCQueue() {
        capacity = 0;
        storage = new ArrayList<T>();
    }
    
    public CCQueue(int capacity) {
        this.capacity = capacity;
        storage = new ArrayList<T>();
    }
    
    public void enqueue(T object) {
        // With capacity 3 holding a, b, c, enqueue(d) removes a and leaves b, c, d.
        if (capacity != 0 && size() >= capacity) {
            dequeue();
        }
        
        storage.add(object);
    }
    
    public T dequeue() {
        T object = null;
        
        if (!empty()) {
            object = front();
            // Removing index 0 shifts every remaining element, so each dequeue takes time linear
            // in the size.
            storage.remove(0);
        }
        
        return object;
    }
    
    public boolean empty() {
        return storage.isEmpty();
    }
    
    public int size() {
        return storage.size();
    }
    
    // peek()
    public T front() {
        return (empty() ? null : storage.get(0));
    }
    
    public T back() {
        return (empty() ? null : storage.get(size() - 1));
    }
    
    public JSONArray toJSON() {
        JSONArray jsonArr = new JSONArray();
        
        for (T object : storage) {
            // A null element throws NullPointerException here.
            jsonArr.put(object.toString());
        }
        
        return jsonArr;
    }
    
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (T object : storage) {
            // Newlines go only between elements, with none after the last.
            if (stringBuilder.length() != 0) stringBuilder.append("\n");
            stringBuilder.append(object.toString());
        }
        
        return stringBuilder.toString();
    }
}
