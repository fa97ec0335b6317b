/*
 * Immutable pair of a job category id and its name, both strings, such as the rows of a dropdown.
 */
package com.garbetro.rc.beans;

public class JobCat {
    private String id;
    private String jobs_name;

    public JobCat(String id, String jobs_name) {
        this.id = id;
        this.jobs_name = jobs_name;
    }

    public String getId() {
        return id;
    }

    public String getJobs_name() {
        return jobs_name;
    }
}
