/*
 * Holds one abstract record as package-private, snake_case fields with no methods: ids for the
 * abstract, hall, categories and users, display text, start and end strings, selection and
 * presentation types, update counters, integer flags and a sync time string. AgendaFragment reads
 * abs_id from list items to open the detail screen.
 */
package com.zenrivik.apos;

public class Abstract_v1 {

    Integer abs_id;
    Integer fk_abs_id;
    Integer hall_id;
    String hall;
    String parent_category;
    Integer category_id;
    Integer parent_category_id;

    String category;
    String title;
    /**
     * The abstract number is an Integer here, while Abstract keeps AbsNo as a String.
     */
    Integer abs_no;
    String authors;
    String judges;
    String level;
    String synopsis;
    String start_by;
    String end_by;
    String comments;
    String resume;
    Integer selection_type_id;
    String selection_type;
    Integer sno;
    Integer keynote_abs_id;
    Integer user_id;
    String user_name;
    Integer order_by;
    Integer evaluation_order_by;

    String abs_type;

    Integer presentation_type_id;
    String presentation_type;

    Integer auto_id;
    Integer update_count;
    Integer mark_update_count;
    Integer mark_id;
    Integer m1;
    Integer m2;
    Integer m3;
    Integer m4;
    Integer m5;
    Integer marks_total;
    Integer is_in_agenda;
    Integer status_id;
    Integer is_in_india;
    Integer is_searched;
    Integer ci_ca_user_id;
    String ci_ca_user_name;
    String pa_user_name;
    Integer pa_user_id;
    Integer can_delete_agenda;
    Integer is_already_published;

    /**
     * The sync time is kept as text, not as a Date.
     */
    String sync_at;

    Integer platform_id;

    Integer is_consider_hp;
    String misc1;
    String misc2;
    String name_in_grid;
    Integer lab_research;
    Integer panel_discussion;

}
