/*
 * Plain data holder for the order-status data a web page passes in: shipping note and serial
 * numbers, start and end region codes, coordinates and address text, plate number, driver name,
 * and an int state command. Every field has a getter and setter pair, which suits property-based
 * JSON binding. No logic or validation is done here, so callers receive whatever values the page
 * sent.
 */
package cn.zalmelio.driver.bean;

/**
 * 交管SDK任务单状态（网页 shearchTruckOrderStatus 传来的 data）
 */
public class ShearchTruckOrderStatusBean {

    /**
     * String fields stay null when the incoming data omits them.
     */
    private String shippingNoteNumber; // 运单号
    private String serialNumber; // 分单号
    private String startCountrySubdivisionCode; // 起点行政区划代码
    private String endCountrySubdivisionCode; // 终点行政区划代码
    /**
     * The coordinates are primitive doubles, so an omitted value reads as 0.0 rather than null and
     * cannot be told apart from a real zero.
     */
    private double startLongitude; // 起点经度
    private double startLatitude; // 起点纬度
    private double endLongitude; // 终点经度
    private double endLatitude; // 终点纬度
    private String startLocationText; // 起点地址
    private String endLocationText; // 终点地址
    private String sdkCarNumber; // 车牌号
    private String sdkDriverName; // 司机姓名
    /**
     * As a primitive, state defaults to 0 when omitted, which is none of the four listed commands.
     */
    private int state; // 1 开启定位，2 暂停定位，3 重启定位，4 取消定位

    public String getShippingNoteNumber() {
        return shippingNoteNumber;
    }

    public void setShippingNoteNumber(String shippingNoteNumber) {
        this.shippingNoteNumber = shippingNoteNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getStartCountrySubdivisionCode() {
        return startCountrySubdivisionCode;
    }

    public void setStartCountrySubdivisionCode(String startCountrySubdivisionCode) {
        this.startCountrySubdivisionCode = startCountrySubdivisionCode;
    }

    public String getEndCountrySubdivisionCode() {
        return endCountrySubdivisionCode;
    }

    public void setEndCountrySubdivisionCode(String endCountrySubdivisionCode) {
        this.endCountrySubdivisionCode = endCountrySubdivisionCode;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public String getStartLocationText() {
        return startLocationText;
    }

    public void setStartLocationText(String startLocationText) {
        this.startLocationText = startLocationText;
    }

    public String getEndLocationText() {
        return endLocationText;
    }

    public void setEndLocationText(String endLocationText) {
        this.endLocationText = endLocationText;
    }

    public String getSdkCarNumber() {
        return sdkCarNumber;
    }

    public void setSdkCarNumber(String sdkCarNumber) {
        this.sdkCarNumber = sdkCarNumber;
    }

    public String getSdkDriverName() {
        return sdkDriverName;
    }

    public void setSdkDriverName(String sdkDriverName) {
        this.sdkDriverName = sdkDriverName;
    }

    public int getState() {
        return state;
    }

    /**
     * No range check is done, so any int the page sends is stored as is.
     */
    public void setState(int state) {
        this.state = state;
    }
}
