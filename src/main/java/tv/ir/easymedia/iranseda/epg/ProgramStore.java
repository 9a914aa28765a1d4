/*
 * Base holder for a named program list; getPrograms returns the live list itself, so later clear
 * or load calls change what callers already hold.
 */
package tv.ir.easymedia.iranseda.epg;

import android.content.Context;

import java.util.ArrayList;

public class ProgramStore
{
	protected Context context;
	protected String name;
	protected ArrayList programs;
	
	public ProgramStore(Context context, String name)
	{
		this.programs = new ArrayList();
		
		this.context = context;
		this.name = name;
	}
	
	public final void clear()
	{
		programs.clear();
	}
	
	public final ArrayList getPrograms()
	{
		return programs;
	}
}
