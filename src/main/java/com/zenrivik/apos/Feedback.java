/*
 * Plain holder for one feedback record's fields, with no behavior.
 */
package com.zenrivik.apos;

public class Feedback 
{
	Integer feedback_id,abs_id,user_id;
	String suggestions, abs_type, rating, feedback_for, platform_id;
	String created_at, updated_at;
	Integer deleted_at;
	
}
