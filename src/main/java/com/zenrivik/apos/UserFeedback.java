/*
 * Holds one feedback record, filled from the matching keys of a feedbacks.json object.
 */
package com.zenrivik.apos;

public class UserFeedback {
    Integer user_id;
    String user_name;
    String abs_type;
    Integer abs_id;
    Integer abs_no;
    String rating;
    String suggestion;
    String notes;
    String submitted_on;
    String title;
}
