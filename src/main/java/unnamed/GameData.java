package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class GameData {
    public static int mode;
    public byte[][] table;
    public static void applyMapUpdate(byte[] a0) {  }
    public static void completeMap(byte[] a0) {  }
    public static GameData get(int a0) { return null; }
    public static ItemType getItemType(byte a0) { return null; }
    public static void loadPath(byte a0, short[] a1, int a2, int a3) {  }
    public static void loadTiles(short a0, short a1, byte[] a2) {  }
    public static void reset() {  }
}
