/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): a Google+ person.
 */
package com.google.android.gms.plus.model.people;

public class Person {
    private final String id;
    private final String displayName;

    public Person(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "Person{" + id + ", " + displayName + "}";
    }
}
