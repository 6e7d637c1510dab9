/*
 * One entry of the change-vehicle list: the plate number and whether it is the currently bound
 * vehicle, both kept as strings.
 */
package cn.zalmelio.driver.bean;

/**
 * 换绑车辆列表的条目
 */
public class ChangeCarBean {

    private String car_num_;          // 车牌号
    private String current_binding_;  // 是否当前绑定（"true"/"false"）

    public String getCar_num_() {
        return car_num_;
    }

    public void setCar_num_(String car_num_) {
        this.car_num_ = car_num_;
    }

    public void setCurrent_binding_(String current_binding_) {
        this.current_binding_ = current_binding_;
    }
}
