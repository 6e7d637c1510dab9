/*
 * Builds every service address once, at interface initialization: five bases read a system
 * property with a default, and each endpoint string appends a fixed path to one base.
 */
package cn.zalmelio.driver.net;

/**
 * @package_name: cn.zalmelio.driver.net
 * @desc 所有接口链接
 */
public interface Url {

    /**
     * @desc 最外层域名
     */
    String host = System.getProperty("driver.host", "https://m.fleet.example/");

    /**
     * @desc 各服务器地址：系统属性可改（默认为代码原来的地址），运行与测试指向本机
     */
    String portal = System.getProperty("driver.portal", "https://m.portal.example/");

    /**
     * Setting a property after Url is first used changes neither this base nor the strings built
     * from it.
     */
    String carrier = System.getProperty("driver.carrier", "https://m.carrier-app.example/");

    String center = System.getProperty("driver.center", "https://m.driver-app.example/center/services/");

    String collect = System.getProperty("driver.collect", "http://203.0.113.10/");

    /**
     * @desc 主页
     */
    String MainreallyUrl = portal + "public/WebDefault?CLIENTID=n_";

    /**
     * @desc 用于post请求——获取车辆综合信息
     */
    String SearchOrderState = portal + "services-fpl/SvrArrangeCar.download?sid=";

    /**
     * @desc 换绑车辆//用于post请求——查询全部车辆列表
     */
    String ChangeCar = carrier + "services-fpl/SvrDriverCarBinding.searchBindingList?sid=";

    /**
     * @desc 换绑车辆//用于post请求——确认选择
     */
    String ChangeNowCar = carrier + "services-fpl/SvrDriverCarBinding.append?sid=";

    String GaodeMoreUrl = portal + "public/";

    /**
     * @desc 用于get请求——查询运单车牌一览
     */
    String GetCarNum = collect + "app/pushData?uuid=";

    /**
     * Starts with & so it fits only after GetCarNum plus a uuid value.
     */
    String GetCarNumother = "&plateNumber=";

    String GetCarPhone = "&phone=";

    /**
     * @desc 获取版本列表
     */
    String Clients = center + "SvrInstall.clients";

    String WbSocketUrlloc = collect.replaceFirst("^http", "ws") + "ping";
}
