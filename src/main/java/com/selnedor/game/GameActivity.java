/*
 * An empty subclass of GameActivityBase that the engine activity extends.
 */
package com.selnedor.game;

import com.selnedor.game.shared.GameActivityBase;

public abstract class GameActivity extends GameActivityBase
{
}
