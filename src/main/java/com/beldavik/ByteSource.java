package com.beldavik;

/**
 * Sample source for the AudioIO class.  This exposes a single function to
 * return values.
 */
public interface ByteSource {
	
	/**
	 * Returns the next sample value, or -1 for no pending samples.
	 * 
	 * @return The sample value
	 *
	 */
	public int nextSample( );
}
