/*
 * Holds the icon, title and subtitle for one row that MainListAdapter draws. All three stay null
 * until set.
 */
package jp.meldara.list;

import android.graphics.Bitmap;

public class MainListItem
{
	private Bitmap icon;
	private String title;
	private String subtitle;

	public Bitmap getIcon() {
    	return icon;
    }

	public void setIcon(Bitmap icon) {
    	this.icon = icon;
    }

	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return title;
	}

	public void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}

	public String getSubtitle(){
		return subtitle;
	}
}
