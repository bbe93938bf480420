/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the Google+ people API.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import standin.PlayServices;

/**
 * loadVisible ignores orderBy and pageToken, and its result is built at call time with a success
 * status, whereas the real call fetches from the service asynchronously.
 */
public class People {
    public interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        PlayServices.check(client, Plus.API);
        return PlayServices.person;
    }

    /** The people the signed-in person sees, in one page. */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, int orderBy, String pageToken) {
        PlayServices.check(client, Plus.API);
        final PersonBuffer people = new PersonBuffer(PlayServices.visiblePeople);
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            @Override
            public Status getStatus() {
                return new Status(CommonStatusCodes.SUCCESS);
            }

            @Override
            public PersonBuffer getPersonBuffer() {
                return people;
            }
        });
    }
}
