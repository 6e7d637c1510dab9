package cn.zalmelio.driver.net;

/**
 * @package_name: cn.zalmelio.driver.net
 * @desc 所有接口链接
 */
public interface Url {

    /**
     * @desc 最外层域名
     */
    String host = "https://m.fleet.example/";

    /**
     * @desc 主页
     */
    String MainreallyUrl = "https://m.fleet.example/public/WebDefault?CLIENTID=n_";

    /**
     * @desc 用于post请求——获取车辆综合信息
     */
    String SearchOrderState = "https://m.fleet.example/services-fpl/SvrArrangeCar.download?sid=";

    /**
     * @desc 换绑车辆//用于post请求——查询全部车辆列表
     */
    String ChangeCar = "https://m.fleet.example/services-fpl/SvrDriverCarBinding.searchBindingList?sid=";

    /**
     * @desc 换绑车辆//用于post请求——确认选择
     */
    String ChangeNowCar = "https://m.fleet.example/services-fpl/SvrDriverCarBinding.append?sid=";

    String GaodeMoreUrl = host + "public/";

    /**
     * @desc 用于get请求——查询运单车牌一览
     */
    String GetCarNum = "http://203.0.113.10/app/pushData?uuid=";

    String GetCarNumother = "&plateNumber=";

    String GetCarPhone = "&phone=";

    String WbSocketUrlloc = "ws://203.0.113.10/ping";
}
