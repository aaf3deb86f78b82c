package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class RuntimeFlags {
    public static int chatViewMode;
    public static boolean touchScreen;
    public static int state;
    public static boolean active;
    public static CompactMenu remoteMenu;
    public static void clearState() {  }
}
