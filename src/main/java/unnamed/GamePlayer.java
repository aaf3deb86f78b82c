package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class GamePlayer {
    public static boolean chatPending;
    public int[] keyStates;
    public static GamePlayer getInstance() { return null; }
    public void refresh() {  }
}
