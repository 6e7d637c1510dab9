/*
 * A single name string shown as one row of the top pop-up list.
 */
package cn.zalmelio.driver.bean;

/**
 * 顶部弹出列表的条目
 */
public class Info {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
