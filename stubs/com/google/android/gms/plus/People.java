/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the Google+ people API.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

public class People {
    public interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return null;
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, int orderBy, String pageToken) {
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            @Override
            public Status getStatus() {
                return new Status(4);
            }

            @Override
            public PersonBuffer getPersonBuffer() {
                return new PersonBuffer(new ArrayList<Person>());
            }
        });
    }
}
