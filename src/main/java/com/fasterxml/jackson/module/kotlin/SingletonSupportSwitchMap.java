package com.fasterxml.jackson.module.kotlin;

// Maps SingletonSupport ordinals to the case indices of a switch over them.
public final class SingletonSupportSwitchMap {
   /**
    * Indexed by ordinal; ordinals with no case keep the default 0, so a switch treats them as
    * unmatched.
    */
   public static final int[] $SwitchMap$com$fasterxml$jackson$module$kotlin$SingletonSupport = new int[SingletonSupport.values().length];

   static {
      // Case indices start at 1 because 0 is reserved for constants absent from the switch.
      $SwitchMap$com$fasterxml$jackson$module$kotlin$SingletonSupport[SingletonSupport.DISABLED.ordinal()] = 1;
      $SwitchMap$com$fasterxml$jackson$module$kotlin$SingletonSupport[SingletonSupport.CANONICALIZE.ordinal()] = 2;
   }
}
