package com.evvenix.module.user.bean;

/**
 * A city of the city picker (asset area.json): its id, its name and its name in pinyin (enname),
 * by whose first letter the list is sorted and grouped.
 */
public class CityBean {

    private String id;
    private String name;
    private String enname;

    public CityBean() {
    }

    public CityBean(String id, String name, String enname) {
        this.id = id;
        this.name = name;
        this.enname = enname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnname() {
        return enname;
    }

    public void setEnname(String enname) {
        this.enname = enname;
    }
}
