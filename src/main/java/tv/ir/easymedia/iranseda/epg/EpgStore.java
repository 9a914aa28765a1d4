package tv.ir.easymedia.iranseda.epg;

import android.content.Context;

import java.util.ArrayList;

/**
 * The program list is a single instance that each parse reuses; each parse begins a new record.
 */
public class EpgStore
{
	protected Context context;
	protected ArrayList programs;
	protected EpgRecord record;
	
	public EpgStore()
	{
		programs = new ArrayList();
		record = new EpgRecord();
	}
	
	public final void clearPrograms()
	{
		programs.clear();
	}
	
	public final ArrayList getPrograms()
	{
		return programs;
	}
	
	public final EpgRecord getRecord()
	{
		return record;
	}
}
