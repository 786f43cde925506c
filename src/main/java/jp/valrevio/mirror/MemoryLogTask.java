/*
 * On every Timer tick, posts a new MemoryLogRunnable to the given Handler, so the logging runs on
 * that Handler's thread instead of the Timer's.
 */
package jp.valrevio.mirror;

import android.os.Handler;

import java.util.TimerTask;

class MemoryLogTask extends TimerTask
{
	final MainActivity activity;
	final Handler handler;

	MemoryLogTask( MainActivity activity, Handler handler )
	{
		super();

		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		this.handler.post( new MemoryLogRunnable( this ) );
	}
}
