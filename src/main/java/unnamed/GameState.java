package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class GameState {
    public static Object ACTIVE;
    public static boolean menuOpen;
    public static Object overlay;
    public static boolean paused;
}
