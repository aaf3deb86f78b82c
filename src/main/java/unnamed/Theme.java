package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Theme {
    public static int headerHeight;
    public int background;
    public int border;
    public int style;
    public static void drawRule(int a0, int a1, int a2, int a3, int a4, Graphics a5) {  }
    public static Theme get() { return null; }
    public void drawBackground(Graphics a0) {  }
    public void drawFrame(Graphics a0, int a1, int a2, int a3, int a4) {  }
    public void drawFrameInset(Graphics a0, int a1, int a2, int a3, int a4) {  }
    public void drawHighlight(Graphics a0, int a1, int a2, int a3, int a4) {  }
    public void drawSoftKeys(Graphics a0, Button a1, Button a2, Button a3) {  }
    public void setSoftKeys(Button a0, Button a1, Button a2) {  }
    public void drawPanel(Graphics a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10, int a11, int a12, int a13, String a14) {  }
    public int getInputMode() { return 0; }
    public void handleButtons(Button a0, Button a1, int a2) {  }
    public void paintBar(Graphics a0) {  }
    public void paintButtons(Graphics a0, Button a1, Button a2, int a3) {  }
}
