/*
 * Turns AWT keyboard events into program events sent through KInt.keEvent, and defines the key
 * codes those events carry, including the mouse button codes that KMouseListener sends. keyPressed
 * and keyReleased run the AWT key code through keKeyValue and then split digits and letters from
 * all other keys. keyTyped forwards printable characters instead of key codes. Each handler that
 * forwards an event also records the time in UI.setMostRecentEventTime. A static flag set by
 * setDebugOnKey lets typed keys change the log level.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KKeyListener extends KeyAdapter {

   /**
    * Mouse buttons share this code space: KMouseListener sends K_LBUTT, K_RBUTT and K_MBUTT as the
    * key code of its key down and up events, so these values must stay distinct from the keyboard
    * codes below.
    */
   public static final int K_LBUTT = 1;
   public static final int K_RBUTT = 2;
   public static final int K_MBUTT = 4;
   public static final int K_BACK = 8;
   public static final int K_TAB = 9;

   public static final int K_ENTER = 13;

   public static final int K_SHIFT = 16;
   public static final int K_CTL = 17;
   public static final int K_MENU = 18;

   public static final int K_ESC = 27;

   public static final int K_SPACE = 32;
   public static final int K_PGUP = 33;
   public static final int K_PGDN = 34;
   public static final int K_END = 35;
   public static final int K_HOME = 36;
   public static final int K_LFCURS = 37;
   public static final int K_UPCURS = 38;
   public static final int K_RTCURS = 39;
   public static final int K_DNCURS = 40;

   public static final int K_INS = 45;
   public static final int K_DEL = 46;

   public static final int K_0 = 48;
   public static final int K_1 = 49;
   public static final int K_2 = 50;
   public static final int K_3 = 51;
   public static final int K_4 = 52;
   public static final int K_5 = 53;
   public static final int K_6 = 54;
   public static final int K_7 = 55;
   public static final int K_8 = 56;
   public static final int K_9 = 57;

   public static final int K_A = 65;
   public static final int K_B = 66;
   public static final int K_C = 67;
   public static final int K_D = 68;
   public static final int K_E = 69;
   public static final int K_F = 70;
   public static final int K_G = 71;
   public static final int K_H = 72;
   public static final int K_I = 73;
   public static final int K_J = 74;
   public static final int K_K = 75;
   public static final int K_L = 76;
   public static final int K_M = 77;
   public static final int K_N = 78;
   public static final int K_O = 79;
   public static final int K_P = 80;
   public static final int K_Q = 81;
   public static final int K_R = 82;
   public static final int K_S = 83;
   public static final int K_T = 84;
   public static final int K_U = 85;
   public static final int K_V = 86;
   public static final int K_W = 87;
   public static final int K_X = 88;
   public static final int K_Y = 89;
   public static final int K_Z = 90;

   public static final int K_NUMPAD0 = 96;
   public static final int K_NUMPAD1 = 97;
   public static final int K_NUMPAD2 = 98;
   public static final int K_NUMPAD3 = 99;
   public static final int K_NUMPAD4 = 100;
   public static final int K_NUMPAD5 = 101;
   public static final int K_NUMPAD6 = 102;
   public static final int K_NUMPAD7 = 103;
   public static final int K_NUMPAD8 = 104;
   public static final int K_NUMPAD9 = 105;
   public static final int K_MULTIPLY = 106;
   public static final int K_NUMPADADD = 107;
   public static final int K_SEPARATOR = 108;
   public static final int K_NUMPADSUB = 109;
   public static final int K_DECIMAL = 110;
   public static final int K_NUMPADDIV = 111;

   public static final int K_F1 = 112;
   public static final int K_F2 = 113;
   public static final int K_F3 = 114;
   public static final int K_F4 = 115;
   public static final int K_F5 = 116;
   public static final int K_F6 = 117;
   public static final int K_F7 = 118;
   public static final int K_F8 = 119;
   public static final int K_F9 = 120;
   public static final int K_F10 = 121;
   public static final int K_F11 = 122;
   public static final int K_F12 = 123;

   public static final int K_NUMLOCK = 144;
   public static final int K_SCROLL = 145;

   public static final int K_EQPLUS = 187;
   public static final int K_UNDERSUB = 189;
   public static final int K_SLASH = 191;

   /* these should not conflict with other keycodes */
   public static final int K_BACKBUTT = 0x8001;
   public static final int K_FWDBUTT = 0x8002;

   /**
    * Read only by keyTyped, and set only by setDebugOnKey.
    */
   private static boolean debugOnKey = false;

   public void keyTyped(KeyEvent e) {
      Log.fine("Key Typed event happened");
      // Typed events carry a character rather than a key code, so the key code mapping is not
      // applied.
      int i_key = e.getKeyChar();

      // Only uppercase 'F' and 'I' match, because the typed character is compared with 70 and 73;
      // lowercase 'f' and 'i' are 102 and 105. Both letters are above space, so they are still
      // forwarded as characters below.
      if (debugOnKey) {
         if (i_key == K_F)
            Log.setLevelFine();
         else if (i_key == K_I)
            Log.setLevelInfo();
      }

      // Control characters below space and DEL (127) are dropped here, including Tab, Backspace,
      // Escape and Enter. They reach the program only through keyPressed and keyReleased.
      if (i_key >= K_SPACE && i_key != 127) {
         Log.info("Calling KEEVENT_CHAR");
         KInt.keEvent(KInt.KEEVENT_CHAR, i_key, 1, 0);
         UI.setMostRecentEventTime();
      }
   }

   public void keyPressed(KeyEvent e) {
      Log.fine("Key Pressed event happened");
      // The mapped code decides the event kind. For example, VK_MINUS (45) comes back as 189,
      // which is outside both ranges, so it goes out as KEEVENT_KEY_DOWN.
      int i_key = keKeyValue(e.getKeyCode());

      // Digits are 48 to 57 and letters 65 to 90. Numpad digits (96 to 105) fall outside these
      // ranges and are sent as plain key events.
      if ((i_key>=K_0 && i_key<=K_9) || (i_key>=K_A && i_key<=K_Z)) {
         Log.info("Calling KEEVENT_ALPHAKEY_DOWN");
         KInt.keEvent(KInt.KEEVENT_ALPHAKEY_DOWN, i_key, 1, 0);
      } else {
         Log.info("Calling KEEVENT_KEY_DOWN");
         KInt.keEvent(KInt.KEEVENT_KEY_DOWN, i_key, 1, 0);
      }

      UI.setMostRecentEventTime();
   }

   public void keyReleased(KeyEvent e) {
      Log.fine("Key Released event happened");
      // Uses the same mapping and range test as keyPressed, so each release matches its press in
      // event kind and code.
      int i_key = keKeyValue(e.getKeyCode());

      if ((i_key>=K_0 && i_key<=K_9) || (i_key>=K_A && i_key<=K_Z)) {
         Log.info("Calling KEEVENT_ALPHAKEY_UP");
         KInt.keEvent(KInt.KEEVENT_ALPHAKEY_UP, i_key, 1, 0);
      } else {
         Log.info("Calling KEEVENT_KEY_UP");
         KInt.keEvent(KInt.KEEVENT_KEY_UP, i_key, 1, 0);
      }

      UI.setMostRecentEventTime();
   }

   /**
    * Maps key codes; values not listed pass through unchanged.
    */
   private static int keKeyValue(int key) {
      // map the few Java key codes that differ from the program's key codes
      Log.fine("key code", key);

      // VK_INSERT (155) and VK_DELETE (127) become K_INS (45) and K_DEL (46), so VK_MINUS (45) and
      // VK_PERIOD (46) move to the program's codes for those keys, as VK_EQUALS and VK_SLASH do.
      switch (key) {
         case KeyEvent.VK_ENTER: key = K_ENTER; break;   // Enter was returning the '\n' char
         case KeyEvent.VK_INSERT: key = K_INS; break;
         case KeyEvent.VK_DELETE: key = K_DEL; break;
         case KeyEvent.VK_MINUS: key = K_UNDERSUB; break;
         // 190 has no named constant here. Moving the period key leaves 46 free for K_DEL.
         case KeyEvent.VK_PERIOD: key = 190; break;  // period key
         case KeyEvent.VK_EQUALS: key = K_EQPLUS; break;
         case KeyEvent.VK_SLASH: key = K_SLASH; break;
      }
      return key;
   }
   
   /**
    * Turns on the log-level keys in keyTyped. Nothing here clears the flag again.
    */
   public static void setDebugOnKey() {
      debugOnKey = true;
   }

   public static String getCVSID() {
      return "$Id: KKeyListener.java,v 1.5 2003/01/21 15:47:21 Morgan Alex Exp $";
   }
}
