package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class PlayerInfoScreen {
    public static boolean ready;
    public static PlayerInfoScreen getInstance() { return null; }
    public void load(SpriteSheet a0, byte[] a1, Vector a2, byte a3, int a4, Button a5) {  }
    public void start() {  }
}
