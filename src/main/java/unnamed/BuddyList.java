package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class BuddyList {
    public static byte defaultState;
    public static byte lastState;
    public static byte pendingState;
    public static int selected;
    public byte pageIndex;
    public static BuddyList getInstance() { return null; }
    public void refresh() {  }
    public void setEntries(Vector a0) {  }
    public void show() {  }
}
