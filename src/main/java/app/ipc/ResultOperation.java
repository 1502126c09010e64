/*
 * Operation base that adds a callback-holder listener and an untyped result slot.
 */
package app.ipc;

import app.player.CallbackHolder;

public abstract class ResultOperation extends Operation {
   public CallbackHolder listener;

   public Object result;
}
