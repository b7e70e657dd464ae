package com.fenvetra.ee.agent.util;

/**
 * Interface with the expectation that classes implement it can perform cleanup.
 * This SPI should be used in conjunction with ThreadMapContainer
 */
public interface AnteMortemCleanable
{	
	/**
	 * Frees/Nulls out all resources.
	 */
	public void anteMortemCleanup();
}
