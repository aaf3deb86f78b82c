package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class NoticeManager {
    public static NoticeManager current;
    public static void close() {  }
    public static NoticeManager getInstance() { return null; }
    public void show(boolean a0, String a1) {  }
    public void showLists(Vector a0, Vector a1, int a2, byte a3) {  }
}
