/*
 * Holds the display values for one tsunami list row: a bitmap icon, plus prefecture, area, time
 * and height as text. These text fields match the like-named columns of tsunami_sub, which stores
 * a level in place of an icon.
 */
package jp.meldara.list;

import android.graphics.Bitmap;

public class TsunamiListItem
{
	private Bitmap icon;
	private String prefecture;
	private String area;
	private String time;
	private String height;

	public Bitmap getIcon(){
		return icon;
	}

	public void setIcon(Bitmap icon){
		this.icon = icon;
	}

	public void setPrefecture(String prefecture){
		this.prefecture = prefecture;
	}

	public String getPrefecture(){
		return prefecture;
	}
	
	public String getArea(){
		return area;
	}
	public void setArea(String area){
		this.area = area;
	}
	
	public String getTime(){
		return time;
	}
	public void setTime(String time){
		this.time = time;
	}

	public void setHeight(String height){
		this.height = height;
	}
	public String getHeight(){
		return height;
	}
}
