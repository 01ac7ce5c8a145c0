/*
 * Plain holder for one tsunami history entry. TsunamiHistoryAdapter reads its announce time,
 * height, place and level, while area has a setter only.
 */
package jp.meldara.list;

public class TsunamiHistoryRecord {
    private int id;
    /**
     * Utils maps 1 and 2 to their own icon and name. Any other value, including 0 when the level
     * is never set, gets the default resources.
     */
    private int level;
    private String announced;
    private String area;
    private String place;
    private String height;

    public int getId(){
        return id;
    }
    public void setId(int id){
        this.id = id;
    }
    public String getAnnounced(){
        return announced;
    }
    public void setAnnounced(String announced){
        this.announced = announced;
    }
    public void setArea(String area){
        this.area = area;
    }
    public int getLevel(){
        return level;
    }
    public void setLevel(int level){
        this.level = level;
    }
    public String getPlace()
    {
        return place;
    }
    public void setPlace(String place){
        this.place = place;
    }
    
    public void setHeight(String height){
        this.height = height;
    }
    public String getHeight()
    {
        return height;
    }
}
