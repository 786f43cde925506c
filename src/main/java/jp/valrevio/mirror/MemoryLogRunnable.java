/*
 * Writes one debug line giving the runtime's free, used, total and maximum heap in kilobytes,
 * where used is total minus free; MemoryLogTask posts one each tick.
 */
package jp.valrevio.mirror;

import android.util.Log;

class MemoryLogRunnable implements Runnable
{
	final MemoryLogTask task;

	MemoryLogRunnable( MemoryLogTask task )
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		Runtime runtime = Runtime.getRuntime();
		Log.d( "MEMORY", "free:" + (int)(runtime.freeMemory()/1024) + " / used:" + (int)((runtime.totalMemory()-runtime.freeMemory())/1024) + " / total:" + (int)(runtime.totalMemory()/1024) + " / max:" + (int)(runtime.maxMemory()/1024));
	}
}
