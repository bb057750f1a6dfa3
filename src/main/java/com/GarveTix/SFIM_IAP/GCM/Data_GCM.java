/*
 * Turns a push-message Bundle into the values a notification is built from: title, text, optional
 * image URL, badge count, sound, title and text colors, and a small icon resource. A caller makes
 * an empty instance, calls FromBundle with the data and a Context, then reads the public fields.
 * Keys missing from the bundle leave the declared defaults, except the sound, which falls back to
 * the default notification sound. Image is not filled here; the code that downloads ImgURL sets
 * it.
 */
package com.GarveTix.SFIM_IAP.GCM;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class Data_GCM 
{
	public static final String _NAME_TITLE = "fttbar";
	public static final String _NAME_MESSAGE = "alert";
	public static final String _NAME_IMAGE_URL = "fttimagesrc";
	public static final String _NAME_BADGE = "badge";
	public static final String _NAME_SOUND = "sound";
	public static final String _NAME_FONT_COLOR = "fttstyle";

	public static final String _RESLUT_MESSAGE_SUCCESS = "0";
	
	public String Title = "";
	public String Message = "";
	public String ImgURL = "";
	public int Badge = 0;
	/**
	 * Set to true only when the style key is present but holds null.
	 */
	public boolean isSytle = false;
	public String Color_Title = "";
	public String Color_Message = "";
	public int SmallIconID = 0;
	public boolean isImageNoti = false;
	public Bitmap Image = null;
	public Uri SoundURI = null;

	public Data_GCM()
	{
		
	}
	
	public void FromBundle(Bundle data, Context ctx)
	{
		if(data.containsKey(_NAME_TITLE))
			this.Title = data.getString(_NAME_TITLE);
		
		if(data.containsKey(_NAME_MESSAGE))
			this.Message = data.getString(_NAME_MESSAGE);		
		
		if(data.containsKey(_NAME_IMAGE_URL))
		{
			// A key that is present with a null value leaves ImgURL as "" and isImageNoti false.
			if(data.getString(_NAME_IMAGE_URL) != null)
			{
				this.ImgURL = data.getString(_NAME_IMAGE_URL);		
				this.isImageNoti = true;	
			}			
		}
		
		if(data.containsKey(_NAME_BADGE))
		{
			// Push values arrive as strings; one that is not a number leaves 0.
			try { this.Badge = Integer.parseInt(String.valueOf(data.get(_NAME_BADGE))); }
			catch (NumberFormatException e) { }
		}

		if(data.containsKey(_NAME_SOUND))
		{
			// The sound is named as a raw resource of the app.
			int soundID = ctx.getResources().getIdentifier(data.getString(_NAME_SOUND), "raw", ctx.getPackageName());
			Uri u = soundID == 0 ? null : Uri.parse("android.resource://" + ctx.getPackageName() + "/" + soundID);
			
			// A sound the app lacks, or no sound key at all, falls back to the default notification sound.
			if(u == null)
				this.SoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			else
				this.SoundURI = u;
		}
		else
			this.SoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
		
		if(data.containsKey(_NAME_FONT_COLOR))
		{
			if(data.getString(_NAME_FONT_COLOR) == null)
				this.isSytle = true;
			else
			{
				// Example: "bc:FF0000,tc:00FF00" splits into "bc:FF0000" and "tc:00FF00", giving
				// Color_Title "FF0000" and Color_Message "00FF00". The reversed form "FF0000:bc"
				// gives the same title color. Entries matching neither form are skipped, and a
				// later entry of the same kind overwrites an earlier one.
				String[] _StyleSplit = data.getString(_NAME_FONT_COLOR).split(",");

				for(String str : _StyleSplit)
				{
					String[] _tc = null;

					if (str.startsWith("bc:") || str.endsWith(":bc"))
					{
						_tc = str.split(":");

						if(_tc[0].equals("bc"))								
							this.Color_Title = _tc[1];
						else
							this.Color_Title = _tc[0];
					}
					else if (str.contains("tc"))
					{
						_tc = str.split(":");

						if(_tc[0].equals("tc"))
							this.Color_Message = _tc[1];
						else
							this.Color_Message = _tc[0];
					}
				}
			}
		}

		Resources resource = ctx.getResources();
		
		// Before Lollipop the plain icon is used, and from Lollipop on the white variant. A name
		// that is not found gives ID 0.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			this.SmallIconID = resource.getIdentifier("ic_stat_ic_notification", "drawable", ctx.getPackageName());
		else
			this.SmallIconID = resource.getIdentifier("ic_stat_ic_notification_white", "drawable", ctx.getPackageName());
	}
}
