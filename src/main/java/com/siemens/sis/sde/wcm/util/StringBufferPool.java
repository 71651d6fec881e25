/*
 * Recycles StringBuffer objects for callers. getBuffer pops a returned buffer when one is
 * available; otherwise it creates a new one until 30 exist, and after that it blocks until
 * returnBuffer pushes one back. Both methods lock the singleton, and returned buffers are emptied
 * before reuse.
 */
package com.siemens.sis.sde.wcm.util;

import com.siemens.sis.sde.wcm.tracer.Logger;

import java.util.Stack;

/**
 * <p>Title: EHS6</p>
 */

public final class StringBufferPool {
   //-----------------------------------------------------------------------------------------------------
   // Public constants
   //-----------------------------------------------------------------------------------------------------
   public static final StringBufferPool INSTANCE = new StringBufferPool();

   //-----------------------------------------------------------------------------------------------------
   // Private data
   //-----------------------------------------------------------------------------------------------------
   private final static byte MAX_POOL_SIZE = 30;
   /**
    * Counts buffers created so far; it only rises, so after 30 creations every request is served
    * from the stack.
    */
   private       byte        poolSize      = 0;

   private final Stack       sbStack = new Stack();

   //-----------------------------------------------------------------------------------------------------
   // Constructors
   //-----------------------------------------------------------------------------------------------------
   private StringBufferPool() {
   }

   //-----------------------------------------------------------------------------------------------------
   // Public Functions
   //-----------------------------------------------------------------------------------------------------
   public synchronized StringBuffer getBuffer()
   {
      Logger.debug("30.getBuffer: Current pool size is " + poolSize);

      if (sbStack.empty() == true)
      {
         if (poolSize < MAX_POOL_SIZE) {
            ++poolSize;
            return new StringBuffer();
         } else {
	        Logger.warn("30.getBuffer: Waiting for free StringBuffer.");
            synchronized (this) {
               // another waiter may have taken the returned buffer already
               while (sbStack.empty()) {
	              // wait releases the lock so returnBuffer can push. An interrupt is logged and
	              // waiting resumes, and the loop re-checks because notifyAll wakes every waiter.
	              try { this.wait(); } catch (InterruptedException ex) { Logger.info("30.getBuffer: InterruptedException"); }
               }
               return (StringBuffer)sbStack.pop();
            }
		 }
      }
      return (StringBuffer)sbStack.pop();
   }

   public void returnBuffer(StringBuffer item)
   {
      Logger.debug("30.returnBuffer: Returning one StringBuffer.");
      synchronized (this) {
         // Cleared before pushing so the next getBuffer caller receives an empty buffer.
         item.setLength(0);
         sbStack.push(item);
         notifyAll();
      }
   }
}
