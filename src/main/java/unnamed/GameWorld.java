package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class GameWorld {
    public static int columns;
    public static Point origin;
    public static Vector[] spawnPools;
}
