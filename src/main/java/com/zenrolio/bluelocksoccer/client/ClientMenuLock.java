/*
 * Holds a client-wide menu lock flag; changing it through set also replaces any open
 * RedkeyMenuScreen with a new instance of that screen.
 */
package com.zenrolio.bluelocksoccer.client;

import net.minecraft.client.Minecraft;

public final class ClientMenuLock {
   private static boolean locked;

   private ClientMenuLock() {
   }

   public static boolean isLocked() {
      return locked;
   }

   public static void set(boolean value) {
      locked = value;
      Minecraft mc = Minecraft.m_91087_();
      if (mc.f_91080_ instanceof RedkeyMenuScreen) {
         mc.m_91152_(new RedkeyMenuScreen());
      }
   }
}
