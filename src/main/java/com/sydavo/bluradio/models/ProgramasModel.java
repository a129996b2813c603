package com.sydavo.bluradio.models;

public class ProgramasModel {

    String tid, name, image_program, image_player, schedule;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage_program(String image_program) {
        this.image_program = image_program;
    }

    public String getImage_player() {
        return image_player;
    }

    public void setImage_player(String image_player) {
        this.image_player = image_player;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }
}
