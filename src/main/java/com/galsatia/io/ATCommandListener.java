package com.galsatia.io;

/**
 * Receives the unsolicited result codes and the line-signal changes of an
 * <tt>ATCommand</tt> instance.
 */
public interface ATCommandListener {
	/** An unsolicited result code, as the raw buffered text. */
	public void ATEvent(String strEvent);

	public void RINGChanged(boolean SignalState);

	public void DSRChanged(boolean SignalState);

	public void DCDChanged(boolean SignalState);

	public void CONNChanged(boolean SignalState);
}
