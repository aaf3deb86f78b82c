package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class SpriteSheet {
    public SpriteSheet(Image a0, int a1, int a2) {}
    public Image frame;
    public static SpriteSheet load(String a0, int a1, int a2) { return null; }
    public void drawFrame(int a0, int a1, int a2, int a3, Graphics a4) {  }
    public void drawFrameAnchored(int a0, int a1, int a2, int a3, int a4, Graphics a5) {  }
}
