package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class TileMap {
    public static Vector backLayer;
    public static int colorIndex;
    public static Vector frontLayer;
    public static int mapState;
    public static Vector markers;
    public static Vector midLayer;
    public static int scrollOffset;
    public static int scrollY;
    public static Image shadowImage;
    public static Vector sprites;
    public static Vector topLayer;
    public static Member findMember(int a0) { return null; }
    public static UILayoutHandler findObject(int a0) { return null; }
    public static boolean isBlocked(int a0, int a1) { return false; }
    public static void remove(UILayoutHandler a0) {  }
    public static void setMode(byte a0) {  }
}
