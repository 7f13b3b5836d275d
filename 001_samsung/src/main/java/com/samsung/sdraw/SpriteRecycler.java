/*
 * Holds one lazily created recycler that collects sprites in a concurrent queue and empties it on
 * a background thread.
 */
package com.samsung.sdraw;

import java.util.concurrent.ConcurrentLinkedQueue;

class SpriteRecycler 
{
	private static class InstanceHolder
	{
		private static final SpriteRecycler instance = new SpriteRecycler();
	}

	public static SpriteRecycler getInstance()
	{
		return InstanceHolder.instance;
	}
	
	protected ConcurrentLinkedQueue<AbstractSprite> pendingSprites = null;
	protected boolean draining = false;

	private SpriteRecycler()
	{
		pendingSprites = new ConcurrentLinkedQueue<AbstractSprite>();
	}
	
	private void drainPending()
	{
		// Polls until the queue is empty, discarding each sprite, and clears the flag afterwards.
		do {
			draining = true;
		} while(pendingSprites.poll() != null);
		
		draining = false;
	}
	
	public void enqueue(AbstractSprite sprite)
	{
		pendingSprites.add(sprite);
		
		// A new drain thread is started only when the flag is clear.
		if (!draining)
		{
			Thread drainThread = new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	drainPending();
	            };
	        });
			drainThread.start();
		}
		
	}
}
