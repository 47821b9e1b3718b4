/*
 * Row data for lists: an image, a title, a subtitle and two ids, all public strings set by the
 * constructor, which takes the image first.
 */
package com.quasalin.tvcalendar.library.classes;

public class CListArrayItem  {
	public String title;
	public String subtitulo;
	public String id;

	public String imgoffer;
	public String idimg;
	
	public CListArrayItem(String imgoffer, String title, String subtitulo, String id,String idimg)	{	
		this.imgoffer=imgoffer;
		this.title = title;
		this.subtitulo = subtitulo;
		this.id = id;

		this.idimg=idimg;

	}
	

}
