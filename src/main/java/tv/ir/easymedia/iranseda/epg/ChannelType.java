/*
 * Radio or TV channel kind matched against server labels; fromLabel is case-sensitive and returns
 * null for any other label.
 */
package tv.ir.easymedia.iranseda.epg;

public enum ChannelType
{
	TV("TV"),
	RADIO("Radio");
	
	private String label;
	
	private ChannelType(String label)
	{
		this.label = label;
	}
	
	public final String getLabel()
	{
		return label;
	}
	
	public static ChannelType fromLabel(final String label)
	{
		for (ChannelType e : values())
		{
			if (e.label.equals(label))
			{
				return e;
			}
		}
		return null;
	}
}
