package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class FriendList {
    public static void add(int a0, GameScreen a1) {  }
    public static void enter(int a0, World a1) {  }
    public static FriendList getInstance() { return null; }
    public void refresh() {  }
    public void setEntries(Vector a0) {  }
}
