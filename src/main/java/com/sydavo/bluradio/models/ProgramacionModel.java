/*
 * Holds one record made of eight strings and three ints, each reached only through a plain getter
 * and setter. The start and end times are kept twice, once as strings and once as ints. Nothing
 * here parses, validates or links one form to the other.
 */
package com.sydavo.bluradio.models;

public class ProgramacionModel {

    /**
     * With no constructor declared, each of these strings starts null.
     */
    String entity_id, program, f_start, f_end, field_schedule, field_speakers;

    String description, field_logo;
    /**
     * These ints default to 0, and since they are int each can hold at most 2147483647. Nothing in
     * this class keeps f_start in step with f_start_unix, or f_end with f_end_unix, so a caller
     * that changes one form must set the other too.
     */
    int weekday,f_start_unix,f_end_unix;

    public int getF_end_unix() {
        return f_end_unix;
    }

    public void setF_end_unix(int f_end_unix) {
        this.f_end_unix = f_end_unix;
    }

    public int getF_start_unix() {
        return f_start_unix;
    }

    public void setF_start_unix(int f_start_unix) {
        this.f_start_unix = f_start_unix;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getField_logo() {
        return field_logo;
    }

    public void setField_logo(String field_logo) {
        this.field_logo = field_logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getField_speakers() {
        return field_speakers;
    }

    public void setField_speakers(String field_speakers) {
        this.field_speakers = field_speakers;
    }

    public String getField_schedule() {
        return field_schedule;
    }

    public void setField_schedule(String field_schedule) {
        this.field_schedule = field_schedule;
    }

    public String getF_end() {
        return f_end;
    }

    public void setF_end(String f_end) {
        this.f_end = f_end;
    }

    public String getF_start() {
        return f_start;
    }

    public void setF_start(String f_start) {
        this.f_start = f_start;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }
}
