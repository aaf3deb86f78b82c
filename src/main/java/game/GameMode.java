package game;

import java.util.*;
import javax.microedition.lcdui.*;
import unnamed.*;

public class GameMode {
    public static int tileX;
    public static int tileY;
    public static int columns;
    public static boolean canMoveTo(int a0, int a1) { return false; }
    public static int tileAt(int a0, int a1) { return 0; }
}
