/*
 * Called by GameRenderer once per GL frame; the renderer ignores the result.
 */
package com.selnedor.game;

public interface IFramePainter
{
	boolean drawFrame();
}
