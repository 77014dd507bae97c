package com.ixvidex.driver.models;

/**
 * A selectable assignment sound: its label, its raw resource name, its raw resource id (the value
 * stored in preferences and played) and whether it repeats.
 */
public class SoundModel {

    private String name;
    private String file;
    private Integer id;
    private boolean loop;

    public SoundModel() {
    }

    public String getFile() {
        return file;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SoundModel(String name, String file, int id, boolean loop) {
        this.name = name;
        this.file = file;
        this.id = id;
        this.loop = loop;
    }
}
