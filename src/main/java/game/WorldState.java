package game;

import java.util.*;
import javax.microedition.lcdui.*;
import unnamed.*;

public class WorldState {
    public static Point anchor;
    public static int areaWidth;
    public static int margin;
    public static void clearMarker() {}
    public static void onReached(short a0, int a1) {}
}
