package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ChatManager {
    public ChatManager() {}
    public static boolean pending;
    public static void setPrivacy(byte a0) {  }
    public void onMessage(int a0, byte a1, String[] a2, short[] a3) {  }
}
