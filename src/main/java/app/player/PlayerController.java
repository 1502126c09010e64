/*
 * A single entry point: each command is an untyped Function1, and the implementation applies it to
 * the player.
 */
package app.player;

import kotlin.jvm.functions.Function1;

/**
 * A player the portal's bridges drive (PlayerImpl): a command runs against its ExoPlayer on the
 * player's handler.
 */
public interface PlayerController {
    void sendCommand(Function1 command);
}
