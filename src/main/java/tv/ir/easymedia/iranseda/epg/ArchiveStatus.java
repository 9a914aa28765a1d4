/*
 * Maps an archive state's integer code to a display label and a color resource id; an unknown code
 * falls back to NONE, which is shown in black.
 */
package tv.ir.easymedia.iranseda.epg;

import tv.ir.easymedia.iranseda.R;

public enum ArchiveStatus
{
	ARCHIVED(1, "آرشیو شد"),
	PROGRESSING(2, "درحال آرشیو"),
	NONE(3, "   --   ");
	
	private int code;
	private String label;
	
	private ArchiveStatus(int code, String label)
	{
		this.code = code;
		this.label = label;
	}
	
	public static ArchiveStatus fromCode(int code)
	{
		for (ArchiveStatus e : values())
		{
			if (e.code == code)
			{
				return e;
			}
		}
		return NONE;
	}
	
	public final String getLabel()
	{
		return label;
	}
	
	public final int getColor()
	{
		int color;
		// Looking up this constant's own code returns this constant, because each code is
		// distinct.
		switch (ArchiveStatus.fromCode(code))
		{
			case ARCHIVED:
				color = R.color.RED_DARK;
				break;
			case PROGRESSING:
				color = R.color.RED;
				break;
			default:
				color = R.color.BLACK;
				break;
		}
		return color;
	}
}
