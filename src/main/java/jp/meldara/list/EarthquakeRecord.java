/*
 * Plain data holder whose ten fields match the columns of the earthquake_main table in
 * DatabaseHelper one for one, with scale standing for max_scale. Every value except id is kept as
 * text, so numeric checks such as the scale colour threshold parse it at display time.
 */
package jp.meldara.list;

/**
 * Holds one earthquake history entry.
 *
 */
public class EarthquakeRecord {
    private int id;
    private String issuedDate;
    private String receivedDate;
    private String focus;
    /**
     * Kept as text. EarthquakeHistoryAdapter converts it with Utils.parseIntSafe, so any
     * non-numeric scale is treated as 5.
     */
    private String scale;
    private String magnitude;
    private String depth;
    private String focusDetail;
    /**
     * receivedDate, gpsNorth and gpsEast have setters only in this class, so they can be written
     * here but not read back through it.
     */
    private String gpsNorth;
    private String gpsEast;

    public int getId(){
        return id;
    }
    public void setId(int id){
        this.id = id;
    }
    public String getIssuedDate(){
        return issuedDate;
    }
    public void setIssuedDate(String issuedDate){
        this.issuedDate = issuedDate;
    }
    public String getFocus(){
        return focus;
    }
    public void setFocus(String focus){
        this.focus = focus;
    }
    public String getScale(){
        return scale;
    }
    public void setScale(String scale){
        this.scale = scale;
    }
    public String getMagnitude(){
        return magnitude;
    }
    public void setMagnitude(String magnitude){
        this.magnitude = magnitude;
    }
    public String getDepth(){
        return depth;
    }
    public void setDepth(String depth){
        this.depth = depth;
    }
    
    public void setReceivedDate(String receivedDate){
        this.receivedDate = receivedDate;
    }
    
    public void setGpsNorth(String gpsNorth){
        this.gpsNorth = gpsNorth;
    }
    public void setGpsEast(String gpsEast){
        this.gpsEast = gpsEast;
    }
    public void setFocusDetail(String focusDetail){
        this.focusDetail = focusDetail;
    }
    public String getFocusDetail()
    {
        return this.focusDetail;
    }
}
