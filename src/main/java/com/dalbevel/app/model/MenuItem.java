/*
 * Plain holder for one menu entry: its type, text, image name, target storyboard identifier and
 * name, and URL.
 */
package com.dalbevel.app.model;

public class MenuItem {
	public String menuType;
	public String menuText;
	public String menuImageName;
	public String storyBoardIdentifier;
	public String storyBoardName;
	public String url;
	
	public MenuItem()
	{
		
	}
}
